/*
 * Applies a process-wide HTTP and HTTPS proxy by setting JVM system properties and a default
 * Authenticator. It saves the chosen profile so that the proxy is reapplied when the singleton is
 * first created. Enabling a proxy clears the connected names kept by the SharedPreferenceVpn,
 * SharedPreferenceWg and SharedPreferenceIkev2 stores and deactivates all stored Wg and Ikev2
 * profiles. Each state change is kept in memory and sent as a local broadcast. Static helpers
 * check that a proxy is reachable with a plain socket connect and mask an address for display.
 */
package com.talvedor.player.vpnFiles;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Socket;

public class ProxyManager {

    private static final String TAG = "ProxyManager";

    public static final String ACTION_PROXY_STATE = "proxyConnectionState";
    public static final String EXTRA_STATE = "state";

    public static final String STATE_DISABLED = "DISABLED";
    public static final String STATE_ACTIVE = "ACTIVE";
    public static final String STATE_ERROR = "ERROR";

    /**
     * Volatile is needed for the double-checked locking in getInstance, so that other threads
     * never see a partly built instance.
     */
    private static volatile ProxyManager instance;
    private Context appContext;

    private String currentState = STATE_DISABLED;
    private String activeProfileName = "";

    private ProxyManager(Context context) {
        // Only the application context is kept, so passing an Activity does not hold it in memory
        // for the life of the singleton.
        this.appContext = context.getApplicationContext();
        // Because the constructor restores the saved proxy, the first getInstance(Context) call
        // may already set system properties and broadcast a state.
        restoreProxy();
    }

    public static ProxyManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ProxyManager.class) {
                if (instance == null) {
                    instance = new ProxyManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run at least once.
     */
    public static ProxyManager getInstance() {
        return instance;
    }

    public static boolean isProxyActive() {
        // Reports false while no instance exists.
        return instance != null && STATE_ACTIVE.equals(instance.currentState);
    }

    public String getStatus() {
        return currentState;
    }

    public String getActiveProfileName() {
        return activeProfileName;
    }

    public void enableProxy(ProxyProfile profile) {
        try {
            String host = profile.getHost();
            int port = profile.getPort();
            String portStr = String.valueOf(port);

            // Both the http and https keys get the same host and port, so both schemes go through
            // one proxy.
            System.setProperty("http.proxyHost", host);
            System.setProperty("http.proxyPort", portStr);
            System.setProperty("https.proxyHost", host);
            System.setProperty("https.proxyPort", portStr);

            String username = profile.getUsername();
            String password = profile.getPassword();
            // Credentials are installed only when both username and password are non-empty.
            // Otherwise any earlier default authenticator is removed.
            if (username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        // Only proxy challenges get the credentials. A request from the target
                        // server gets null, so the proxy password is not sent to it.
                        if (getRequestorType() == RequestorType.PROXY) {
                            return new PasswordAuthentication(username, password.toCharArray());
                        }
                        return null;
                    }
                });
            } else {
                Authenticator.setDefault(null);
            }

            activeProfileName = profile.getProfileName();

            // The other connection records are cleared before the proxy profile is saved and
            // marked active.
            new SharedPreferenceVpn(appContext).clearConnectedServerName();
            new SharedPreferenceWg(appContext).clearConnectedProfileName();
            new SharedPreferenceIkev2(appContext).clearConnectedProfileName();
            VpnDatabaseClient.Companion.getInstance(appContext).getVpnDatabase().wgProfileDao().deactivateAll();
            VpnDatabaseClient.Companion.getInstance(appContext).getVpnDatabase().ikev2ProfileDao().deactivateAll();

            SharedPreferenceProxy prefProxy = new SharedPreferenceProxy(appContext);
            prefProxy.saveProfile(profile);
            prefProxy.setProxyActive(true, profile.getProfileName());

            setState(STATE_ACTIVE);
            Log.d(TAG, "Proxy enabled: " + host + ":" + port);
        } catch (Exception e) {
            // An exception from any step above, including the preference and database calls, ends
            // in STATE_ERROR instead of propagating.
            Log.e(TAG, "Failed to enable proxy: " + e.getMessage());
            setState(STATE_ERROR);
        }
    }

    public void disableProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        Authenticator.setDefault(null);

        activeProfileName = "";
        new SharedPreferenceProxy(appContext).clearActiveProfile();
        setState(STATE_DISABLED);
        Log.d(TAG, "Proxy disabled");
    }

    public static boolean testProxy(String host, int port) {
        // The connect blocks for up to 5000 ms. Success means only that a TCP connection opened;
        // no proxy protocol is exchanged.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 5000);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Proxy test failed: " + e.getMessage());
            return false;
        }
    }

    private void restoreProxy() {
        try {
            SharedPreferenceProxy prefProxy = new SharedPreferenceProxy(appContext);
            if (prefProxy.hasActiveProfile()) {
                ProxyProfile profile = prefProxy.getProfile();
                // A saved profile with an empty host or a port of zero or below is discarded
                // instead of applied.
                if (profile.getHost() != null && !profile.getHost().isEmpty() && profile.getPort() > 0) {
                    // enableProxy saves the profile again and broadcasts ACTIVE or ERROR.
                    enableProxy(profile);
                    Log.d(TAG, "Proxy restored: " + profile.getHost() + ":" + profile.getPort());
                } else {
                    prefProxy.clearActiveProfile();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to restore proxy: " + e.getMessage());
        }
    }

    private void setState(String state) {
        currentState = state;
        broadcastState(state);
    }

    private void broadcastState(String state) {
        Intent intent = new Intent(ACTION_PROXY_STATE);
        intent.putExtra(EXTRA_STATE, state);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    public static String maskAddress(String address) {
        if (address == null || address.isEmpty()) return address;

        String port = "";
        int colonIndex = address.lastIndexOf(':');
        // A colon at index 0 is not treated as a port separator. A suffix that does not parse as
        // an integer is kept as part of the address.
        if (colonIndex > 0) {
            String potentialPort = address.substring(colonIndex + 1);
            try {
                Integer.parseInt(potentialPort);
                port = ":" + potentialPort;
                address = address.substring(0, colonIndex);
            } catch (NumberFormatException e) {
                // not a port, keep the address as is
            }
        }

        // Addresses of six characters or fewer are hidden completely; for example "a.b:80" becomes
        // "***:80". This check also guarantees at least seven characters for the first-three and
        // last-three substrings below.
        if (address.length() <= 6) {
            return "***" + port;
        }

        String[] parts = address.split("\\.");
        if (parts.length == 4) {
            boolean allNumeric = true;
            for (String text : parts) {
                try {
                    int num = Integer.parseInt(text);
                    if (num < 0 || num > 255) { allNumeric = false; break; }
                } catch (NumberFormatException e) {
                    allNumeric = false;
                    break;
                }
            }
            // Only four numeric parts, each from 0 to 255, count as an IPv4 address. Anything else
            // falls through to the first-three and last-three mask.
            if (allNumeric) {
                return parts[0] + ".***.***." + parts[3] + port;
            }
        }

        return address.substring(0, 3) + "***" + address.substring(address.length() - 3) + port;
    }
}
