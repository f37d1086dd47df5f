// Stands in for ics-openvpn's de.blinkt.openvpn.core.OpenVPNService (the VpnService running OpenVPN): only the
// connection state, broadcast locally as "connectionState" with extra "state" like the library's service does.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class OpenVPNService {
    private static String status = "DISCONNECTED";
    private static Context context;

    public static String getStatus() {
        return status;
    }

    public static void setStatus(Context appContext, String state) {
        context = appContext.getApplicationContext();
        status = state;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("connectionState").putExtra("state", state));
    }

    static void stopped() {
        if (context != null) setStatus(context, "DISCONNECTED");
    }
}
