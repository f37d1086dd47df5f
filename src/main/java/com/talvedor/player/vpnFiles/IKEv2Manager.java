/*
 * Drives an IKEv2 connection through the platform VpnManager on Android 11 and later, keeping one
 * in-memory state string for the whole process and broadcasting each change locally. connect
 * builds a system profile from an Ikev2Profile and provisions it, then either opens the system
 * consent screen or starts the VPN and stores the profile through SharedPreferenceIkev2.
 * disconnect stops and deletes the provisioned profile and clears the stored name. Every state
 * change goes through setState, so receivers of ACTION_IKEV2_STATE see the same value that
 * getStatus returns.
 */
package com.talvedor.player.vpnFiles;

import android.content.Context;
import android.content.Intent;
import android.net.Ikev2VpnProfile;
import android.net.VpnManager;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Singleton IKEv2 VPN manager using the Android VpnManager API.
 */
public class IKEv2Manager {

    private static final String TAG = "IKEv2Manager";

    /**
     * Action and extra key of the local broadcast sent by setState; the extra carries one of the
     * STATE_ strings below.
     */
    public static final String ACTION_IKEV2_STATE = "ikev2ConnectionState";
    public static final String EXTRA_STATE = "state";

    public static final String STATE_CONNECTING = "CONNECTING";
    public static final String STATE_CONNECTED = "CONNECTED";
    public static final String STATE_DISCONNECTING = "DISCONNECTING";
    public static final String STATE_DISCONNECTED = "DISCONNECTED";
    public static final String STATE_ERROR = "ERROR";
    public static final String STATE_UNSUPPORTED = "UNSUPPORTED";

    private static volatile IKEv2Manager instance;
    private Context appContext;
    /**
     * Starts as DISCONNECTED and is held only in memory, so a new process reports disconnected
     * whatever the system VPN is doing.
     */
    private String currentState = STATE_DISCONNECTED;
    private String activeProfileName = "";

    private IKEv2Manager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field: only the first caller's context is kept,
     * reduced to the application context, and later contexts are ignored.
     */
    public static IKEv2Manager getInstance(Context context) {
        if (instance == null) {
            synchronized (IKEv2Manager.class) {
                if (instance == null) {
                    instance = new IKEv2Manager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run at least once.
     */
    public static IKEv2Manager getInstance() {
        return instance;
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Static, so callers can check without a Context; it is false while the singleton has not been
     * created.
     */
    public static boolean isIkev2Connected() {
        return instance != null && STATE_CONNECTED.equals(instance.currentState);
    }

    public String getStatus() {
        return currentState;
    }

    public String getActiveProfileName() {
        return activeProfileName;
    }

    public void connect(Ikev2Profile profile) throws Exception {
        // This check sits outside the try, so an unsupported version ends in UNSUPPORTED rather
        // than being turned into ERROR.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            setState(STATE_UNSUPPORTED);
            throw new Exception("IKEv2 requires Android 11 or higher");
        }

        setState(STATE_CONNECTING);

        try {
            String serverAddress = profile.getServerAddress();
            String remoteId = profile.getRemoteId();
            // A null or empty remote ID falls back to the server address.
            if (remoteId == null || remoteId.isEmpty()) {
                remoteId = serverAddress;
            }
            String username = profile.getUsername();
            String password = profile.getPassword();

            // Uses username/password authentication with a null server root CA. The profile is
            // marked as neither bypassable nor metered.
            Ikev2VpnProfile vpnProfile = new Ikev2VpnProfile.Builder(serverAddress, remoteId)
                    .setAuthUsernamePassword(username, password, null)
                    .setBypassable(false)
                    .setMetered(false)
                    .build();

            VpnManager vpnManager = (VpnManager) appContext.getSystemService(Context.VPN_MANAGEMENT_SERVICE);
            if (vpnManager == null) {
                setState(STATE_ERROR);
                throw new Exception("VpnManager not available");
            }

            // provisionVpnProfile returns an Intent while user consent is still missing and null
            // once it is granted. The consent screen needs FLAG_ACTIVITY_NEW_TASK because it is
            // started from the application context. connect then throws, the generic catch sets
            // ERROR, and the caller has to call connect again after the user agrees.
            Intent consentIntent = vpnManager.provisionVpnProfile(vpnProfile);
            if (consentIntent != null) {
                consentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(consentIntent);
                throw new Exception("VPN permission required. Please allow VPN access, then connect again.");
            }

            // State becomes CONNECTED as soon as the start request returns, without waiting for
            // the system to report the tunnel up.
            vpnManager.startProvisionedVpnProfile();

            activeProfileName = profile.getProfileName();

            // The profile and its name are persisted only after the start call has succeeded.
            SharedPreferenceIkev2 prefs = new SharedPreferenceIkev2(appContext);
            prefs.saveProfile(profile);
            prefs.saveConnectedProfileName(profile.getProfileName());

            setState(STATE_CONNECTED);
            Log.d(TAG, "IKEv2 connected: " + serverAddress);

        } catch (SecurityException se) {
            Log.e(TAG, "IKEv2 security error: " + se.getMessage());
            setState(STATE_ERROR);
            throw new Exception("VPN permission denied. Please allow VPN access.");
        } catch (Exception e) {
            Log.e(TAG, "IKEv2 connect failed: " + e.getMessage());
            setState(STATE_ERROR);
            throw e;
        }
    }

    public void disconnect() {
        // Nothing could have been provisioned below Android 11, so only the state is reset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            setState(STATE_DISCONNECTED);
            return;
        }

        setState(STATE_DISCONNECTING);

        try {
            VpnManager vpnManager = (VpnManager) appContext.getSystemService(Context.VPN_MANAGEMENT_SERVICE);
            if (vpnManager != null) {
                // The provisioned profile is stopped and then deleted, so the next connect must
                // provision it again.
                vpnManager.stopProvisionedVpnProfile();
                vpnManager.deleteProvisionedVpnProfile();
            }
        } catch (Exception e) {
            Log.e(TAG, "IKEv2 disconnect error: " + e.getMessage());
        } finally {
            // Runs even if stopping failed, so the local name, the stored name and the state
            // always end up cleared.
            activeProfileName = "";

            SharedPreferenceIkev2 prefs = new SharedPreferenceIkev2(appContext);
            prefs.clearConnectedProfileName();

            setState(STATE_DISCONNECTED);
            Log.d(TAG, "IKEv2 disconnected");
        }
    }

    /**
     * The field is updated before the broadcast, so a receiver that calls getStatus already sees
     * the new value.
     */
    private void setState(String state) {
        this.currentState = state;
        broadcastState(state);
    }

    private void broadcastState(String state) {
        Intent intent = new Intent(ACTION_IKEV2_STATE);
        intent.putExtra(EXTRA_STATE, state);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }
}
