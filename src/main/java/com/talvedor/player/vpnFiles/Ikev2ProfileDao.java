package com.talvedor.player.vpnFiles;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface Ikev2ProfileDao {

    @Query("SELECT * FROM ikev2_profiles ORDER BY profileName")
    List<Ikev2Profile> getAllProfiles();

    @Query("SELECT * FROM ikev2_profiles WHERE id = :id")
    Ikev2Profile getProfileById(int id);

    @Query("SELECT * FROM ikev2_profiles WHERE sourceType = 'local' ORDER BY profileName")
    List<Ikev2Profile> getLocalProfiles();

    @Query("SELECT * FROM ikev2_profiles WHERE sourceType = 'remote' ORDER BY profileName")
    List<Ikev2Profile> getRemoteProfiles();

    @Query("SELECT * FROM ikev2_profiles WHERE profileName = :name AND sourceType = 'remote' LIMIT 1")
    Ikev2Profile getRemoteProfileByName(String name);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertProfile(Ikev2Profile profile);

    @Delete
    void deleteProfile(Ikev2Profile profile);

    @Query("UPDATE ikev2_profiles SET isActive = 0")
    void deactivateAll();

    @Query("UPDATE ikev2_profiles SET isActive = 1 WHERE id = :profileId")
    void activateProfile(int profileId);

    @Query("DELETE FROM ikev2_profiles WHERE profileName = :name AND sourceType = 'remote'")
    void deleteRemoteProfileByName(String name);

    @Query("UPDATE ikev2_profiles SET serverAddress = :serverAddress, remoteId = :remoteId, " +
            "username = :username, password = :password, logo = :logo WHERE id = :id")
    void updateRemoteProfile(int id, String serverAddress, String remoteId,
                              String username, String password, String logo);

    default void syncRemoteIkev2Profiles(List<Ikev2Profile> serverProfiles) {
        if (serverProfiles == null || serverProfiles.isEmpty()) return;

        List<Ikev2Profile> localRemotes = getRemoteProfiles();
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
            Ikev2Profile existing = getRemoteProfileByName(server.getProfileName());
            if (existing != null) {
                updateRemoteProfile(existing.getId(),
                        server.getServerAddress(),
                        server.getRemoteId(),
                        server.getUsername(),
                        server.getPassword(),
                        server.getLogo());
            } else {
                server.setSource("remote");
                server.setDateAdded(System.currentTimeMillis());
                insertProfile(server);
            }
        }
    }
}
