package com.talvedor.player.Activities;

import com.android.volley.Response;

import java.util.List;

public final class SplashActivityLambda15 implements Response.Listener {
    public final SplashActivity activity;
    public final String key;
    public final List items;
    public final int index;
    public final Runnable callback;

    public SplashActivityLambda15(SplashActivity activity, String key, List items, int index, Runnable callback) {
        this.activity = activity;
        this.key = key;
        this.items = items;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object obj) {
        SplashActivity.onItemResponse(this.activity, this.key, this.items, this.index, this.callback, (String) obj);
    }
}
