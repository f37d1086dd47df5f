/*
 * Keeps one IKEv2 profile, plus the name of the connected IKEv2 profile, in the private
 * "ikev2_pref" preferences file. saveProfile overwrites every field of the earlier profile.
 * getProfile rebuilds it and uses the presence of profileName as the test for whether one was ever
 * saved. The connected-name key is set, read and cleared on its own; VpnConnectionActivity clears
 * it once an OpenVPN connection comes up.
 */
package com.talvedor.player.vpnFiles;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceIkev2 {

    private final SharedPreferences preferences;

    public SharedPreferenceIkev2(Context context) {
        preferences = context.getSharedPreferences("ikev2_pref", Context.MODE_PRIVATE);
    }

    public void saveProfile(Ikev2Profile profile) {
        // All eleven keys go into one editor, so they change together. apply updates memory at
        // once and writes to disk in the background. Passing a null string to putString removes
        // that key, so a null profileName makes getProfile return null afterwards.
        preferences.edit()
                .putInt("id", profile.getId())
                .putString("profileName", profile.getProfileName())
                .putString("serverAddress", profile.getServerAddress())
                .putString("remoteId", profile.getRemoteId())
                .putString("username", profile.getUsername())
                .putString("password", profile.getPassword())
                .putString("source", profile.getSource())
                .putString("country", profile.getCountry())
                .putString("logo", profile.getLogo())
                .putBoolean("isActive", profile.isActive())
                .putLong("dateAdded", profile.getDateAdded())
                .apply();
    }

    public Ikev2Profile getProfile() {
        // Without profileName there is no saved profile. Otherwise any missing key falls back to
        // the default below, for example source becomes "local".
        if (!preferences.contains("profileName")) return null;
        return new Ikev2Profile(preferences.getInt("id", 0), preferences.getString("profileName", ""),
                preferences.getString("serverAddress", ""), preferences.getString("remoteId", ""),
                preferences.getString("username", ""), preferences.getString("password", ""),
                preferences.getString("source", "local"), preferences.getString("country", ""),
                preferences.getString("logo", ""), preferences.getBoolean("isActive", false),
                preferences.getLong("dateAdded", 0));
    }

    public void saveConnectedProfileName(String name) {
        preferences.edit().putString("connectedProfileName", name).apply();
    }

    public String getConnectedProfileName() {
        // Returns null when no connected name is stored.
        return preferences.getString("connectedProfileName", null);
    }

    public void clearConnectedProfileName() {
        preferences.edit().remove("connectedProfileName").apply();
    }
}
