/*
 * isBlockedVpnActive returns false at once when detection is off or the list is null. Otherwise it
 * asks isVpnActive, and only when a VPN is found does it probe each listed package.
 */
package com.talvedor.player.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class VpnUtils {

    // True when detection is on, a VPN carries traffic and one of the blocked VPN apps is installed.
    public static boolean isBlockedVpnActive(Context context, boolean detectionEnabled, String[] blockedPackages) {
        if (!detectionEnabled || blockedPackages == null || !isVpnActive(context)) return false;
        PackageManager pm = context.getPackageManager();
        for (String pkg : blockedPackages) {
            // Null and empty entries are skipped.
            if (pkg == null || pkg.isEmpty()) continue;
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so reaching the return means it is installed; the first such package ends the
                // search.
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    private static boolean isVpnActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        // Every network is checked, not only the default one, so a VPN on any of them counts.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return true;
        }
        return false;
    }
}
