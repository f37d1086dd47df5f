/*
 * Obtains the ProxyManager instance with this application context at process start, before any
 * activity runs.
 */
package com.talvedor.player.Activities;

import com.talvedor.player.vpnFiles.ProxyManager;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ProxyManager.getInstance(this);
    }
}
