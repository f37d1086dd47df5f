/*
 * Stores one proxy profile in the private "proxy_pref" file, together with a proxy-active flag and
 * the active profile name. saveProfile and getProfile round-trip every ProxyProfile field.
 * setProxyActive and clearActiveProfile change the flag and name without touching the stored
 * profile. hasActiveProfile requires both the flag and a saved profile.
 */
package com.talvedor.player.vpnFiles;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceProxy {

    private final SharedPreferences preferences;

    public SharedPreferenceProxy(Context context) {
        preferences = context.getSharedPreferences("proxy_pref", Context.MODE_PRIVATE);
    }

    public void saveProfile(ProxyProfile profile) {
        // Twelve keys are written in one editor and applied together; a null string value removes
        // its key instead of storing it.
        preferences.edit()
                .putInt("id", profile.getId())
                .putString("profileName", profile.getProfileName())
                .putString("proxyType", profile.getProxyType())
                .putString("host", profile.getHost())
                .putInt("port", profile.getPort())
                .putString("username", profile.getUsername())
                .putString("password", profile.getPassword())
                .putString("source", profile.getSource())
                .putString("country", profile.getCountry())
                .putString("logo", profile.getLogo())
                .putBoolean("isActive", profile.isActive())
                .putLong("dateAdded", profile.getDateAdded())
                .apply();
    }

    public ProxyProfile getProfile() {
        // The presence of profileName is the only test for a saved profile.
        if (!preferences.contains("profileName")) return null;
        // Missing keys get defaults: proxyType "HTTP", port 0, source "local", isActive false.
        return new ProxyProfile(preferences.getInt("id", 0), preferences.getString("profileName", ""),
                preferences.getString("proxyType", "HTTP"), preferences.getString("host", ""),
                preferences.getInt("port", 0), preferences.getString("username", ""),
                preferences.getString("password", ""), preferences.getString("source", "local"),
                preferences.getString("country", ""), preferences.getString("logo", ""),
                preferences.getBoolean("isActive", false), preferences.getLong("dateAdded", 0));
    }

    public void setProxyActive(boolean active, String profileName) {
        // The flag and the name are written in the same apply, so they change together.
        preferences.edit().putBoolean("proxyActive", active).putString("activeProfileName", profileName).apply();
    }

    public boolean hasActiveProfile() {
        // If the flag is true but no profile was ever saved, this returns false.
        return preferences.getBoolean("proxyActive", false) && preferences.contains("profileName");
    }

    public void clearActiveProfile() {
        // Only the flag and name are reset; the saved profile stays, so getProfile still returns
        // it.
        preferences.edit().putBoolean("proxyActive", false).remove("activeProfileName").apply();
    }
}
