/*
 * Room DAO over table WgProfile: lists all rows ordered by name, adds one, deletes one by its id,
 * and clears every active flag.
 */
package com.talvedor.player.vpnFiles;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface WgProfileDao {

    @Query("SELECT * FROM WgProfile ORDER BY profileName")
    List<WgProfile> getAllProfiles();

    @Insert
    void insertProfile(WgProfile profile);

    @Delete
    void deleteProfile(WgProfile profile);

    @Query("UPDATE WgProfile SET is_active = 0")
    void deactivateAll();
}
