/*
 * Room data access for the Ikev2Profile table, holding profiles whose source is either 'local' or
 * 'remote'. Most methods are single queries; syncRemoteIkev2Profiles combines them to make the
 * remote rows match a list fetched from a server by profile name, deleting missing ones, updating
 * matches and inserting new ones. Local rows are never touched by the sync.
 */
package com.talvedor.player.vpnFiles;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface Ikev2ProfileDao {

    @Query("SELECT * FROM Ikev2Profile ORDER BY profileName")
    List<Ikev2Profile> getAllProfiles();

    @Query("SELECT * FROM Ikev2Profile WHERE id = :id")
    Ikev2Profile getProfileById(int id);

    @Query("SELECT * FROM Ikev2Profile WHERE source = 'local' ORDER BY profileName")
    List<Ikev2Profile> getLocalProfiles();

    @Query("SELECT * FROM Ikev2Profile WHERE source = 'remote' ORDER BY profileName")
    List<Ikev2Profile> getRemoteProfiles();

    @Query("SELECT * FROM Ikev2Profile WHERE profileName = :name AND source = 'remote' LIMIT 1")
    Ikev2Profile getRemoteProfileByName(String name);

    /**
     * REPLACE overwrites any row whose key conflicts instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertProfile(Ikev2Profile profile);

    @Delete
    void deleteProfile(Ikev2Profile profile);

    /**
     * Calling deactivateAll before activateProfile leaves at most one row with is_active = 1.
     */
    @Query("UPDATE Ikev2Profile SET is_active = 0")
    void deactivateAll();

    @Query("UPDATE Ikev2Profile SET is_active = 1 WHERE id = :profileId")
    void activateProfile(int profileId);

    @Query("DELETE FROM Ikev2Profile WHERE profileName = :name AND source = 'remote'")
    void deleteRemoteProfileByName(String name);

    /**
     * Only connection fields and logo change; profileName, source, is_active and dateAdded stay as
     * stored.
     */
    @Query("UPDATE Ikev2Profile SET serverAddress = :serverAddress, remote_id = :remoteId, " +
            "username = :username, password = :password, logo = :logo WHERE id = :id")
    void updateRemoteProfile(int id, String serverAddress, String remoteId,
                              String username, String password, String logo);

    default void syncRemoteIkev2Profiles(List<Ikev2Profile> serverProfiles) {
        // A null or empty server list returns before any deletion, so all stored remote profiles
        // are kept.
        if (serverProfiles == null || serverProfiles.isEmpty()) return;

        List<Ikev2Profile> localRemotes = getRemoteProfiles();
        // Matching is by exact, case-sensitive profileName; a stored remote name missing from the
        // server list is deleted.
        for (Ikev2Profile local : localRemotes) {
            boolean found = false;
            for (Ikev2Profile server : serverProfiles) {
                if (local.getProfileName().equals(server.getProfileName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                deleteRemoteProfileByName(local.getProfileName());
            }
        }

        for (Ikev2Profile server : serverProfiles) {
            // The lookup runs after earlier inserts in this loop, so with two server entries both
            // named "A" the first is inserted and the second updates that new row.
            Ikev2Profile existing = getRemoteProfileByName(server.getProfileName());
            if (existing != null) {
                updateRemoteProfile(existing.getId(),
                        server.getServerAddress(),
                        server.getRemoteId(),
                        server.getUsername(),
                        server.getPassword(),
                        server.getLogo());
            } else {
                // The caller's object is changed in place so the saved row carries source 'remote'
                // and a timestamp in epoch milliseconds.
                server.setSource("remote");
                server.setDateAdded(System.currentTimeMillis());
                insertProfile(server);
            }
        }
    }
}
