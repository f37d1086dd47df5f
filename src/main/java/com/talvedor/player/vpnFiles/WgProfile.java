/*
 * Room entity for one WireGuard profile row in table WgProfile. The DAO rebuilds rows through its
 * constructor and reads its getters for the values it writes on insert.
 */
package com.talvedor.player.vpnFiles;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "WgProfile")
public class WgProfile {
    /**
     * A new profile built with id 0 is inserted with NULL in this column, so SQLite assigns its
     * id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String profileName;
    private String configData;
    /**
     * NonNull fields become NOT NULL columns, and each default value is part of the table schema,
     * used when a row is written without that column.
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
    @NonNull
    @ColumnInfo(defaultValue = "")
    private String endpoint;
    /**
     * Stored as the integer 0 or 1; reading treats any nonzero value as true.
     */
    @ColumnInfo(name = "is_active", defaultValue = "0")
    private boolean isActive;
    @ColumnInfo(name = "date_added", defaultValue = "0")
    private long dateAdded;

    public WgProfile(int id, String profileName, String configData, @NonNull String source, @NonNull String country,
                     @NonNull String logo, @NonNull String endpoint, boolean isActive, long dateAdded) {
        this.id = id;
        this.profileName = profileName;
        this.configData = configData;
        this.source = source;
        this.country = country;
        this.logo = logo;
        this.endpoint = endpoint;
        this.isActive = isActive;
        this.dateAdded = dateAdded;
    }

    public int getId() { return id; }
    public String getProfileName() { return profileName; }
    public String getConfigData() { return configData; }
    @NonNull public String getSource() { return source; }
    @NonNull public String getCountry() { return country; }
    @NonNull public String getLogo() { return logo; }
    @NonNull public String getEndpoint() { return endpoint; }
    public boolean isActive() { return isActive; }
    public long getDateAdded() { return dateAdded; }
}
