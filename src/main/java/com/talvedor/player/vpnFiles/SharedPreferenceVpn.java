/*
 * Holds the selected OpenVPN server, stored as a ServerFile, and the name of the connected server
 * in the private "vpn_pref" file. saveServer overwrites all eight fields. getServer returns null
 * until a server has been saved. VpnConnectionActivity reads the server when it is created,
 * records the connected name on a CONNECTED broadcast, and clears the name when the user
 * disconnects.
 */
package com.talvedor.player.vpnFiles;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceVpn {

    private final SharedPreferences preferences;

    public SharedPreferenceVpn(Context context) {
        preferences = context.getSharedPreferences("vpn_pref", Context.MODE_PRIVATE);
    }

    public void saveServer(ServerFile server) {
        preferences.edit()
                .putInt("id", server.getId())
                .putString("countryName", server.getCountryName())
                .putString("ovpnUserName", server.getOvpnUserName())
                .putString("ovpnUserPassword", server.getOvpnUserPassword())
                .putString("filePath", server.getFilePath())
                .putBoolean("isRemoteVpn", server.isRemoteVpn())
                .putString("country", server.getCountry())
                .putString("logo", server.getLogo())
                .apply();
    }

    public ServerFile getServer() {
        // The presence of countryName marks a saved server; a null countryName passed to putString
        // removes the key, so getServer returns null.
        if (!preferences.contains("countryName")) return null;
        // Missing keys fall back to empty strings, 0 for id and false for isRemoteVpn.
        return new ServerFile(preferences.getInt("id", 0), preferences.getString("countryName", ""),
                preferences.getString("ovpnUserName", ""), preferences.getString("ovpnUserPassword", ""),
                preferences.getString("filePath", ""), preferences.getBoolean("isRemoteVpn", false),
                preferences.getString("country", ""), preferences.getString("logo", ""));
    }

    public void saveConnectedServerName(String name) {
        preferences.edit().putString("connectedServerName", name).apply();
    }

    public String getConnectedServerName() {
        // Returns null when no server is recorded as connected.
        return preferences.getString("connectedServerName", null);
    }

    public void clearConnectedServerName() {
        preferences.edit().remove("connectedServerName").apply();
    }
}
