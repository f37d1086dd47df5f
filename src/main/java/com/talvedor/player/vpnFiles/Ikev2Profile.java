/*
 * Room entity for one IKEv2 VPN profile, stored as one row of table Ikev2Profile. The defaultValue
 * attributes set SQL column defaults, which apply only when a write leaves that column out; the
 * DAO's insert binds every column. Room builds objects through the eleven-argument constructor,
 * whose parameter names match the fields. Only source and dateAdded have setters.
 */
package com.talvedor.player.vpnFiles;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "Ikev2Profile")
public class Ikev2Profile {
    /**
     * The DAO inserts id 0 as NULL through nullif, so SQLite assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String profileName;
    private String serverAddress;
    @ColumnInfo(name = "remote_id", defaultValue = "")
    private String remoteId;
    @ColumnInfo(defaultValue = "")
    private String username;
    @ColumnInfo(defaultValue = "")
    private String password;
    /**
     * Tells "local" profiles from "remote" ones; the DAO's remote-only queries match the literal
     * 'remote'.
     */
    @ColumnInfo(defaultValue = "local")
    private String source;
    @ColumnInfo(defaultValue = "")
    private String country;
    @ColumnInfo(defaultValue = "")
    private String logo;
    /**
     * Stored as an integer; the DAO reads any non-zero value as true.
     */
    @ColumnInfo(name = "is_active", defaultValue = "0")
    private boolean isActive;
    /**
     * Stored as a long in column date_added.
     */
    @ColumnInfo(name = "date_added", defaultValue = "0")
    private long dateAdded;

    public Ikev2Profile(int id, String profileName, String serverAddress, String remoteId, String username,
                        String password, String source, String country, String logo, boolean isActive, long dateAdded) {
        this.id = id;
        this.profileName = profileName;
        this.serverAddress = serverAddress;
        this.remoteId = remoteId;
        this.username = username;
        this.password = password;
        this.source = source;
        this.country = country;
        this.logo = logo;
        this.isActive = isActive;
        this.dateAdded = dateAdded;
    }

    public int getId() { return id; }
    public String getProfileName() { return profileName; }
    public String getServerAddress() { return serverAddress; }
    public String getRemoteId() { return remoteId; }
    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getCountry() { return country; }
    public String getLogo() { return logo; }
    public boolean isActive() { return isActive; }
    public long getDateAdded() { return dateAdded; }
    public void setDateAdded(long dateAdded) { this.dateAdded = dateAdded; }
}
