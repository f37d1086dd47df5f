/*
 * Describes one proxy row in the ProxyProfile table: connection details (type, host, port and
 * optional credentials), display fields, and an active flag. ProxyProfileDao_Impl builds instances
 * from rows, and SharedPreferenceProxy rebuilds one from saved keys. Both go through the single
 * all-fields constructor. After construction only source and dateAdded can be changed.
 */
package com.talvedor.player.vpnFiles;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "ProxyProfile")
public class ProxyProfile {
    /**
     * An id of 0 makes SQLite assign a new rowid, because the insert binds it through nullif(?,
     * 0).
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String profileName;
    private String proxyType;
    private String host;
    private int port;
    /**
     * The non-null text columns default to an empty string in the schema, except source, which
     * defaults to "local".
     */
    @NonNull
    @ColumnInfo(defaultValue = "")
    private String username;
    @NonNull
    @ColumnInfo(defaultValue = "")
    private String password;
    /**
     * The DAO filters on the literal values 'local' and 'remote'.
     */
    @NonNull
    @ColumnInfo(defaultValue = "local")
    private String source;
    @NonNull
    @ColumnInfo(defaultValue = "")
    private String country;
    @NonNull
    @ColumnInfo(defaultValue = "")
    private String logo;
    /**
     * Stored as an INTEGER 0 or 1. The DAO's deactivateAll and activateProfile statements write
     * this column directly by its snake_case name.
     */
    @ColumnInfo(name = "is_active", defaultValue = "0")
    private boolean isActive;
    /**
     * Defaults to 0 for rows that never had a value written.
     */
    @ColumnInfo(name = "date_added", defaultValue = "0")
    private long dateAdded;

    public ProxyProfile(int id, String profileName, String proxyType, String host, int port, @NonNull String username,
                        @NonNull String password, @NonNull String source, @NonNull String country, @NonNull String logo,
                        boolean isActive, long dateAdded) {
        this.id = id;
        this.profileName = profileName;
        this.proxyType = proxyType;
        this.host = host;
        this.port = port;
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
    public String getProxyType() { return proxyType; }
    public String getHost() { return host; }
    public int getPort() { return port; }
    @NonNull public String getUsername() { return username; }
    @NonNull public String getPassword() { return password; }
    @NonNull public String getSource() { return source; }
    public void setSource(@NonNull String source) { this.source = source; }
    @NonNull public String getCountry() { return country; }
    @NonNull public String getLogo() { return logo; }
    public boolean isActive() { return isActive; }
    public long getDateAdded() { return dateAdded; }
    public void setDateAdded(long dateAdded) { this.dateAdded = dateAdded; }
}
