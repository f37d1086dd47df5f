/*
 * Checks VPN data outside the screens. At app start, a saved active proxy is restored, and the
 * active WireGuard profile is switched off when that happens. A saved proxy without a host is
 * dropped instead. The DAO tests round-trip server files, proxies and IKEv2 profiles, including
 * how remote syncs replace earlier remote rows while leaving local ones alone.
 */
package com.talvedor.player.vpnFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VpnDataTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final VpnDatabase db = VpnDatabaseClient.Companion.getInstance(app).getVpnDatabase();

    private static ProxyProfile proxy(String name, String host, String source) {
        // Only name, host and source vary; the port is 3128, which shows up again in the restored
        // https.proxyPort.
        return new ProxyProfile(0, name, "HTTP", host, 3128, "", "", source, "", "", false, 0);
    }

    private static Ikev2Profile ikev2(String name, String server, String source) {
        return new Ikev2Profile(0, name, server, "", "u", "p", source, "", "", false, 0);
    }

    /**
     * Clears ProxyManager's static instance by reflection, so that app.onCreate builds a fresh
     * manager and restores saved state as it would on a cold start.
     */
    private void startApp() throws Exception {
        Field instance = ProxyManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app.onCreate();
    }

    @Test
    public void activeProxyIsRestoredAtAppStart() throws Exception {
        // An active WireGuard row plus its saved connected name set up the state that restoring a
        // proxy must clear.
        db.wgProfileDao().insertProfile(new WgProfile(0, "wg", "[Interface]", "local", "", "", "", true, 1));
        new SharedPreferenceWg(app).saveConnectedProfileName("wg");
        SharedPreferenceProxy pref = new SharedPreferenceProxy(app);
        pref.saveProfile(proxy("office", "127.0.0.5", "local"));
        pref.setProxyActive(true, "office");
        try {
            startApp();
            assertTrue(ProxyManager.isProxyActive());
            assertEquals("office", ProxyManager.getInstance().getActiveProfileName());
            assertEquals("127.0.0.5", System.getProperty("http.proxyHost"));
            assertEquals("3128", System.getProperty("https.proxyPort"));
            assertFalse(db.wgProfileDao().getAllProfiles().get(0).isActive());
            assertNull(new SharedPreferenceWg(app).getConnectedProfileName());

            ProxyManager.getInstance().disableProxy();
            assertNull(System.getProperty("http.proxyHost"));
            assertFalse(pref.hasActiveProfile());
        } finally {
            // Disables the proxy even if an assertion fails, so the system properties do not reach
            // other tests.
            ProxyManager.getInstance().disableProxy();
        }
    }

    @Test
    public void savedProxyWithoutHostIsDroppedAtAppStart() throws Exception {
        SharedPreferenceProxy pref = new SharedPreferenceProxy(app);
        // A saved active profile whose host is empty is not applied at start, and its active flag
        // is cleared.
        pref.saveProfile(proxy("broken", "", "local"));
        pref.setProxyActive(true, "broken");
        startApp();
        assertFalse(ProxyManager.isProxyActive());
        assertFalse(pref.hasActiveProfile());
        assertNull(System.getProperty("http.proxyHost"));
    }

    @Test
    public void daoRoundTrips() {
        VpnDao files = db.dao();
        files.insertServerFile(new ServerFile(0, "de.ovpn", "", "", "/x/de.ovpn", false, "", ""));
        ServerFile saved = files.getServerFiles().get(0);
        // Rewrites the row with the saved id, setting the username and password among the other
        // fields.
        files.updateServerFileData(saved.getId(), "de.ovpn", "ann", "pw", "/x/de.ovpn", "DE", "");
        assertEquals("ann", files.getServerFiles().get(0).getOvpnUserName());
        files.deleteServerFile(saved);
        assertTrue(files.getServerFiles().isEmpty());

        ProxyProfileDao proxies = db.proxyProfileDao();
        proxies.insertProfile(proxy("b", "h1", "local"));
        // Syncing the same remote name twice leaves one remote row, now with host h3 and stored
        // with source remote even though x was passed. The local row b is kept.
        proxies.syncRemoteProxyProfiles(Arrays.asList(proxy("a", "h2", "x")));
        proxies.syncRemoteProxyProfiles(Arrays.asList(proxy("a", "h3", "x")));
        List<ProxyProfile> all = proxies.getAllProfiles();
        assertEquals(2, all.size());
        assertEquals("h3", all.get(0).getHost());
        assertEquals("remote", all.get(0).getSource());
        proxies.activateProfile(all.get(1).getId());
        assertTrue(proxies.getProfileById(all.get(1).getId()).isActive());
        proxies.deactivateAll();
        assertFalse(proxies.getProfileById(all.get(1).getId()).isActive());

        Ikev2ProfileDao ikev2 = db.ikev2ProfileDao();
        ikev2.insertProfile(ikev2("home", "vpn.home", "local"));
        // A sync replaces the earlier remote set rather than adding to it, so corp is gone once
        // corp2 is synced.
        ikev2.syncRemoteIkev2Profiles(Arrays.asList(ikev2("corp", "vpn.corp", null)));
        ikev2.syncRemoteIkev2Profiles(Arrays.asList(ikev2("corp2", "vpn.corp2", null)));
        assertEquals(1, ikev2.getRemoteProfiles().size());
        Ikev2Profile home = ikev2.getLocalProfiles().get(0);
        assertEquals("vpn.home", home.getServerAddress());
        ikev2.activateProfile(home.getId());
        assertTrue(ikev2.getProfileById(home.getId()).isActive());
        ikev2.deactivateAll();
        assertFalse(ikev2.getProfileById(home.getId()).isActive());
        ikev2.deleteProfile(home);
        // After the local home profile is deleted only corp2 remains, which shows the remote syncs
        // left the local row in place until then.
        assertEquals(Arrays.asList("corp2"), Arrays.asList(ikev2.getAllProfiles().get(0).getProfileName()));
        assertEquals(1, ikev2.getAllProfiles().size());
    }
}
