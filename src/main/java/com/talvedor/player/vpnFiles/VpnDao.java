/*
 * Declares the Room operations on the ServerFile table: list every row, insert, delete by entity,
 * and rewrite the editable columns of one row by id. VpnDao_Impl implements it.
 */
package com.talvedor.player.vpnFiles;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface VpnDao {

    @Query("SELECT * FROM ServerFile")
    List<ServerFile> getServerFiles();

    @Insert
    void insertServerFile(ServerFile serverFile);

    @Delete
    void deleteServerFile(ServerFile serverFile);

    /**
     * Updates six columns by id; is_remote_vpn is not among them, and an unknown id changes
     * nothing.
     */
    @Query("UPDATE ServerFile SET countryName = :countryName, ovpnUserName = :ovpnUserName, ovpnUserPassword = :ovpnUserPassword, " +
            "filePath = :filePath, country = :country, logo = :logo WHERE id = :id")
    void updateServerFileData(int id, String countryName, String ovpnUserName, String ovpnUserPassword, String filePath,
                              String country, String logo);
}
