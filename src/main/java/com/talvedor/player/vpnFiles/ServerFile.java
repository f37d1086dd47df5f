/*
 * Describes one row of the ServerFile table: a saved OpenVPN server with a display name, optional
 * credentials, the location of its config file, and country and logo display fields. VpnDao_Impl
 * builds instances from rows, and SharedPreferenceVpn stores one as the selected server.
 * VpnConnectionActivity reads its path and credentials to start a connection. Only the two
 * credential fields can be changed after construction.
 */
package com.talvedor.player.vpnFiles;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "ServerFile")
public class ServerFile {
    /**
     * An id of 0 gets a fresh rowid on insert through nullif(?, 0).
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String countryName;
    /**
     * VpnConnectionActivity treats the literal value "NA" here, and in the password field, as no
     * credential and sends an empty string instead.
     */
    private String ovpnUserName;
    private String ovpnUserPassword;
    private String filePath;
    /**
     * Stored as 0 or 1. VpnDao's update query does not touch this column, so it keeps its
     * insert-time value.
     */
    @ColumnInfo(name = "is_remote_vpn", defaultValue = "0")
    private boolean isRemoteVpn;
    @NonNull
    @ColumnInfo(defaultValue = "")
    private String country;
    @NonNull
    @ColumnInfo(defaultValue = "")
    private String logo;

    public ServerFile(int id, String countryName, String ovpnUserName, String ovpnUserPassword, String filePath,
                      boolean isRemoteVpn, @NonNull String country, @NonNull String logo) {
        this.id = id;
        this.countryName = countryName;
        this.ovpnUserName = ovpnUserName;
        this.ovpnUserPassword = ovpnUserPassword;
        this.filePath = filePath;
        this.isRemoteVpn = isRemoteVpn;
        this.country = country;
        this.logo = logo;
    }

    public int getId() { return id; }
    public String getCountryName() { return countryName; }
    public String getOvpnUserName() { return ovpnUserName; }
    public void setOvpnUserName(String ovpnUserName) { this.ovpnUserName = ovpnUserName; }
    public String getOvpnUserPassword() { return ovpnUserPassword; }
    public void setOvpnUserPassword(String ovpnUserPassword) { this.ovpnUserPassword = ovpnUserPassword; }
    public String getFilePath() { return filePath; }
    public boolean isRemoteVpn() { return isRemoteVpn; }
    @NonNull public String getCountry() { return country; }
    @NonNull public String getLogo() { return logo; }
}
