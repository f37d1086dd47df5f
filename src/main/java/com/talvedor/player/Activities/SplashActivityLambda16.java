package com.talvedor.player.Activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public final class SplashActivityLambda16 implements Response.ErrorListener {
    public final SplashActivity activity;
    public final String key;
    public final List items;
    public final int index;
    public final Runnable callback;

    public SplashActivityLambda16(SplashActivity activity, String key, List items, int index, Runnable callback) {
        this.activity = activity;
        this.key = key;
        this.items = items;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        SplashActivity.onItemError(this.activity, this.key, this.items, this.index, this.callback, volleyError);
    }
}
