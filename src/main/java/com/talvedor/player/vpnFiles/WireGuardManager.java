/*
 * Keeps one WireGuard tunnel per process through a lazily created singleton that drives GoBackend.
 * connect takes down any earlier tunnel, cleans the name, can limit the config to this app's
 * package, parses it, brings the tunnel UP and then polls DNS before reporting CONNECTED. Each
 * change to currentState goes through setState, which also sends it as a local broadcast under
 * ACTION_WG_STATE with EXTRA_STATE, so listeners and isConnected see the same value.
 * getInstance(Context) must run first, or the no-argument getInstance returns null and
 * isWireGuardConnected returns false.
 */
package com.talvedor.player.vpnFiles;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;

public class WireGuardManager {

    private static final String TAG = "WireGuardManager";

    public static final String ACTION_WG_STATE = "wgConnectionState";
    public static final String EXTRA_STATE = "state";
    public static final String STATE_CONNECTED = "CONNECTED";
    public static final String STATE_DISCONNECTED = "DISCONNECTED";
    public static final String STATE_CONNECTING = "CONNECTING";
    public static final String STATE_DISCONNECTING = "DISCONNECTING";
    public static final String STATE_ERROR = "ERROR";

    /**
     * volatile makes the double-checked locking in getInstance work, so no thread sees a
     * half-built manager.
     */
    private static volatile WireGuardManager instance;

    /**
     * Stays null if the GoBackend constructor throws; connect then throws, and disconnect only
     * reports DISCONNECTED.
     */
    private GoBackend backend;
    private WgTunnel currentTunnel;
    private Context appContext;
    private String currentState = STATE_DISCONNECTED;

    private WireGuardManager(Context context) {
        // The singleton keeps the application context, so no Activity passed in is held for the
        // life of the process.
        this.appContext = context.getApplicationContext();
        try {
            this.backend = new GoBackend(appContext);
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize GoBackend: " + e.getMessage());
        }
    }

    public static WireGuardManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WireGuardManager.class) {
                if (instance == null) {
                    instance = new WireGuardManager(context);
                }
            }
        }
        return instance;
    }

    public static WireGuardManager getInstance() {
        return instance;
    }

    public static boolean isWireGuardConnected() {
        return instance != null && instance.isConnected();
    }

    public String getStatus() {
        return currentState;
    }

    public boolean isConnected() {
        return STATE_CONNECTED.equals(currentState);
    }

    public void connect(String tunnelName, String configString) throws Exception {
        connect(tunnelName, configString, false);
    }

    public void connect(String tunnelName, String configString, boolean appOnly) throws Exception {
        if (backend == null) {
            throw new Exception("WireGuard backend not initialized");
        }

        // A failed teardown is only logged, so a new connect always goes ahead with the old tunnel
        // dropped.
        if (currentTunnel != null) {
            try {
                backend.setState(currentTunnel, Tunnel.State.DOWN, null);
            } catch (Exception e) {
                Log.w(TAG, "Failed to tear down previous tunnel: " + e.getMessage());
            }
            currentTunnel = null;
        }

        String safeName = sanitizeTunnelName(tunnelName);

        String effectiveConfig = configString;
        if (appOnly) {
            String packageName = appContext.getPackageName();
            effectiveConfig = injectIncludedApplications(configString, packageName);
        }

        // Config.parse throws on a malformed config before any CONNECTING broadcast or new tunnel
        // object.
        Config config = Config.parse(
            new java.io.ByteArrayInputStream(effectiveConfig.getBytes(java.nio.charset.StandardCharsets.UTF_8))
        );

        currentTunnel = new WgTunnel(safeName);
        setState(STATE_CONNECTING);

        try {
            Tunnel.State result = backend.setState(currentTunnel, Tunnel.State.UP, config);
            if (result == Tunnel.State.UP) {
                // Waits up to 5000 ms, but both branches set CONNECTED; a timeout only adds a
                // warning.
                if (waitForNetworkReady(5000)) {
                    setState(STATE_CONNECTED);
                } else {
                    Log.w(TAG, "Tunnel UP but network not reachable, proceeding anyway");
                    setState(STATE_CONNECTED);
                }
            } else {
                // A backend result other than UP gives ERROR but leaves currentTunnel set, so a
                // later disconnect still sends DOWN.
                setState(STATE_ERROR);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to connect: " + e.getMessage());
            setState(STATE_ERROR);
            // The tunnel is cleared before the exception is rethrown, so getActiveTunnelName
            // returns null after a failure.
            currentTunnel = null;
            throw e;
        }
    }

    public void disconnect() {
        if (backend != null && currentTunnel != null) {
            setState(STATE_DISCONNECTING);
            try {
                backend.setState(currentTunnel, Tunnel.State.DOWN, null);
            } catch (Exception e) {
                Log.e(TAG, "Failed to disconnect: " + e.getMessage());
            } finally {
                // finally clears the tunnel and reports DISCONNECTED even when the backend call
                // throws.
                currentTunnel = null;
                setState(STATE_DISCONNECTED);
            }
        } else {
            setState(STATE_DISCONNECTED);
        }
    }

    public String getActiveTunnelName() {
        return currentTunnel != null ? currentTunnel.getName() : null;
    }

    private void setState(String state) {
        currentState = state;
        broadcastState(state);
    }

    private void broadcastState(String state) {
        Intent intent = new Intent(ACTION_WG_STATE);
        intent.putExtra(EXTRA_STATE, state);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * Polls a DNS lookup every 200 ms until one succeeds; with fast lookups a 5000 ms timeout
     * allows about 25 tries. An interrupt restores the thread's flag and gives false.
     */
    private boolean waitForNetworkReady(long timeoutMs) {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < timeoutMs) {
            try {
                java.net.InetAddress test = java.net.InetAddress.getByName("dns.google");
                if (test != null) {
                    Log.d(TAG, "Network ready after " + (System.currentTimeMillis() - start) + "ms");
                    return true;
                }
            } catch (Exception ignored) {
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        Log.w(TAG, "Network readiness check timed out after " + timeoutMs + "ms");
        return false;
    }

    /**
     * Drops any line starting with IncludedApplications or ExcludedApplications, in any case, and
     * adds one IncludedApplications line after the first [Interface] header. Example:
     * "[Interface]\nExcludedApplications = x\nPrivateKey = k" becomes
     * "[Interface]\nIncludedApplications = pkg\nPrivateKey = k\n". With no [Interface] line
     * nothing is added, but the filtered lines are still removed.
     */
    private static String injectIncludedApplications(String configString, String packageName) {
        StringBuilder result = new StringBuilder();
        String[] lines = configString.split("\n");
        boolean injected = false;
        for (String line : lines) {
            String trimmed = line.trim();
            if (trimmed.toLowerCase().startsWith("includedapplications")
                    || trimmed.toLowerCase().startsWith("excludedapplications")) {
                continue;
            }
            result.append(line).append("\n");
            if (!injected && trimmed.equalsIgnoreCase("[Interface]")) {
                result.append("IncludedApplications = ").append(packageName).append("\n");
                injected = true;
            }
        }
        return result.toString();
    }

    /**
     * Removes characters outside letters, digits and _=+.- and then cuts the result to 15
     * characters. Example: "My VPN #1!" becomes "MyVPN1"; a name with no allowed characters
     * becomes "wgtunnel".
     */
    private String sanitizeTunnelName(String name) {
        String sanitized = name.replaceAll("[^a-zA-Z0-9_=+.\\-]", "");
        if (sanitized.isEmpty()) {
            sanitized = "wgtunnel";
        }
        if (sanitized.length() > 15) {
            sanitized = sanitized.substring(0, 15);
        }
        return sanitized;
    }

    /**
     * Each connect makes a new instance, and onStateChange compares by identity to tell the
     * current tunnel from a stale one.
     */
    private static class WgTunnel implements Tunnel {
        private final String name;

        WgTunnel(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void onStateChange(State newState) {
            Log.d(TAG, "Tunnel " + name + " state changed to: " + newState);
            WireGuardManager manager = instance;
            // Acts only when this object is still the manager's tunnel and the state is CONNECTED.
            // A DOWN from a stale tunnel, or one that comes while the state is CONNECTING,
            // DISCONNECTING or ERROR, changes nothing.
            if (newState == State.DOWN && manager != null && manager.currentTunnel == this
                    && STATE_CONNECTED.equals(manager.currentState)) {
                manager.currentTunnel = null;
                manager.setState(STATE_DISCONNECTED);
            }
        }
    }
}
