package com.talvedor.player.vpnFiles;

import java.util.List;

public interface ProxyProfileDao {

    void insertProfile(ProxyProfile profile);

    void deleteProfile(ProxyProfile profile);

    List<ProxyProfile> getAllProfiles();

    List<ProxyProfile> getLocalProfiles();

    List<ProxyProfile> getRemoteProfiles();

    ProxyProfile getProfileById(int id);

    ProxyProfile getRemoteProfileByName(String name);

    void deactivateAll();

    void activateProfile(int id);

    void deleteRemoteProfileByName(String profileName);

    void updateRemoteProfile(int id, String host, int port, String proxyType, String username, String password, String logo);

    /**
     * Insert or update remote profiles from the server list.
     * If a profile with the same name already exists, update it.
     * Otherwise, insert as new with source="remote".
     */
    default void syncRemoteProxyProfiles(List<ProxyProfile> serverProfiles) {
        if (serverProfiles == null || serverProfiles.isEmpty()) return;

        // Get existing remote profiles
        List<ProxyProfile> existing = getRemoteProfiles();

        // Remove remote profiles that are no longer on the server
        for (ProxyProfile ep : existing) {
            boolean found = false;
            for (ProxyProfile sp : serverProfiles) {
                if (ep.getProfileName().equals(sp.getProfileName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                deleteRemoteProfileByName(ep.getProfileName());
            }
        }

        // Upsert from server
        for (ProxyProfile sp : serverProfiles) {
            ProxyProfile existingProfile = getRemoteProfileByName(sp.getProfileName());
            if (existingProfile != null) {
                // Update connection params
                updateRemoteProfile(existingProfile.getId(),
                        sp.getHost(), sp.getPort(), sp.getProxyType(),
                        sp.getUsername(), sp.getPassword(), sp.getLogo());
            } else {
                // Insert new
                sp.setSource("remote");
                sp.setDateAdded(System.currentTimeMillis());
                insertProfile(sp);
            }
        }
    }
}
