/*
 * Lazily creates one Volley RequestQueue on the application context and shares it; callers add
 * requests through addToRequestQueue. The synchronized getInstance keeps two threads from creating
 * two queues.
 */
package com.talvedor.player.Activities;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** One Volley request queue for the whole app. **/
public class SingeltonVolley {
    private static SingeltonVolley mInstance;
    private final RequestQueue requestQueue;

    private SingeltonVolley(Context context) {
        // Building on the application context keeps the long-lived queue from holding an activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized SingeltonVolley getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SingeltonVolley(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        requestQueue.add(req);
    }
}
