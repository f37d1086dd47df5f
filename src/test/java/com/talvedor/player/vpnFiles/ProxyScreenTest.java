/*
 * Tests the proxy manager screen. A profile with an empty host is refused in the dialog, while a
 * valid one is saved, activated by tapping it, tested against a local listening socket and finally
 * cleared with the disable-all button. openScreen resets VPN state and opens the screen from its
 * card. clearProxy turns the proxy off after each test so the JVM-wide proxy properties do not
 * carry over.
 */
package com.talvedor.player.vpnFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.talvedor.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyScreenTest {
    private ProxyManagerActivity screen;

    @Before
    public void openScreen() throws Exception {
        VpnScreens.reset();
        screen = VpnScreens.open(R.id.cardProxy, ProxyManagerActivity.class);
    }

    @After
    public void clearProxy() {
        ProxyManager.getInstance(screen).disableProxy();
    }

    /**
     * Opens the add dialog, fills in name, host and port, and taps save. It returns the dialog so
     * the caller can check whether it stayed open.
     */
    private Dialog fill(String name, String host, String port) {
        screen.findViewById(R.id.btnAddNew).performClick();
        Dialog dialog = VpnScreens.dialog();
        VpnScreens.type(dialog, R.id.etProxyName, name);
        VpnScreens.type(dialog, R.id.etProxyHost, host);
        VpnScreens.type(dialog, R.id.etProxyPort, port);
        dialog.findViewById(R.id.btnSaveProxy).performClick();
        return dialog;
    }

    @Test
    public void emptyHostIsRefused() {
        Dialog dialog = fill("office", "", "3128");
        // Validation puts an error on the host field, keeps the dialog open and writes nothing to
        // the database.
        assertEquals(screen.getString(R.string.proxy_invalid_host), ((EditText) dialog.findViewById(R.id.etProxyHost)).getError());
        assertTrue(dialog.isShowing());
        assertTrue(VpnDatabaseClient.Companion.getInstance(screen).getVpnDatabase().proxyProfileDao().getAllProfiles().isEmpty());
    }

    @Test
    public void addActivateTestAndDeactivate() throws Exception {
        // A loopback socket with a backlog of 1 gives the proxy test a real port. It is never
        // accepted from, so a successful test needs no reply from it.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            fill("office", "127.0.0.1", String.valueOf(proxy.getLocalPort()));
            ProxyProfileDao dao = VpnDatabaseClient.Companion.getInstance(screen).getVpnDatabase().proxyProfileDao();
            List<ProxyProfile> saved = dao.getAllProfiles();
            // The dialog sets no type, so the profile is saved with the default http.
            assertEquals("http", saved.get(0).getProxyType());

            VpnScreens.item(screen, 0).itemView.performClick();
            assertTrue(ProxyManager.isProxyActive());
            // Activation sets JVM-wide system properties such as http.proxyPort.
            assertEquals(String.valueOf(proxy.getLocalPort()), System.getProperty("http.proxyPort"));
            assertTrue(dao.getAllProfiles().get(0).isActive());
            assertEquals(screen.getString(R.string.proxy_enabled) + ": office",
                    ((TextView) screen.findViewById(R.id.txtProxyStatus)).getText().toString());

            // Menu action 2 runs the connection test, whose result arrives as a toast, so the test
            // polls for it.
            screen.onMenuClick(2, saved.get(0));
            VpnScreens.waitFor(() -> screen.getString(R.string.proxy_test_success).equals(ShadowToast.getTextOfLatestToast()));
        }

        // Runs after the socket has closed. Disabling removes the system properties and the saved
        // active profile, and the status text switches to disabled.
        screen.findViewById(R.id.btnDisableAll).performClick();
        assertFalse(ProxyManager.isProxyActive());
        assertNull(System.getProperty("http.proxyHost"));
        assertFalse(new SharedPreferenceProxy(screen).hasActiveProfile());
        assertEquals(screen.getString(R.string.proxy_disabled), ((TextView) screen.findViewById(R.id.txtProxyStatus)).getText().toString());
    }
}
