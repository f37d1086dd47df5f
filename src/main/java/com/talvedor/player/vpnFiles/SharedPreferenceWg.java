/*
 * Stores one WireGuard profile, including its config text and endpoint, in the private "wg_pref"
 * file, alongside a separately managed connected-profile name. saveProfile overwrites all nine
 * fields in one apply. getProfile rebuilds the profile, or returns null when profileName was never
 * stored. VpnConnectionActivity clears the connected name when OpenVPN connects or when it
 * disconnects a WireGuard tunnel.
 */
package com.talvedor.player.vpnFiles;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceWg {

    private final SharedPreferences preferences;

    public SharedPreferenceWg(Context context) {
        preferences = context.getSharedPreferences("wg_pref", Context.MODE_PRIVATE);
    }

    public void saveProfile(WgProfile profile) {
        // The whole config text is stored as a single string value next to the other fields.
        preferences.edit()
                .putInt("id", profile.getId())
                .putString("profileName", profile.getProfileName())
                .putString("configData", profile.getConfigData())
                .putString("source", profile.getSource())
                .putString("country", profile.getCountry())
                .putString("logo", profile.getLogo())
                .putString("endpoint", profile.getEndpoint())
                .putBoolean("isActive", profile.isActive())
                .putLong("dateAdded", profile.getDateAdded())
                .apply();
    }

    public WgProfile getProfile() {
        // The presence of profileName is the only test for a saved profile.
        if (!preferences.contains("profileName")) return null;
        // Defaults for missing keys: empty strings, source "local", id 0, dateAdded 0, inactive.
        return new WgProfile(preferences.getInt("id", 0), preferences.getString("profileName", ""),
                preferences.getString("configData", ""), preferences.getString("source", "local"),
                preferences.getString("country", ""), preferences.getString("logo", ""),
                preferences.getString("endpoint", ""), preferences.getBoolean("isActive", false),
                preferences.getLong("dateAdded", 0));
    }

    public void saveConnectedProfileName(String name) {
        preferences.edit().putString("connectedProfileName", name).apply();
    }

    public String getConnectedProfileName() {
        return preferences.getString("connectedProfileName", null);
    }

    public void clearConnectedProfileName() {
        // Removes only the connected name and leaves the saved profile intact.
        preferences.edit().remove("connectedProfileName").apply();
    }
}
