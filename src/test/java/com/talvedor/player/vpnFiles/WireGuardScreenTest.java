/*
 * Robolectric tests that drive the WireGuard screen, reached the way the user reaches it from the
 * VPN type selection. Each test resets the shared VPN state, opens the screen and takes the
 * profile DAO, then checks what an import stores there: either a file picked through the document
 * picker or a URL served by a local StubServer. The longest test then connects the saved profile
 * through WireGuardConnectionActivity and grants the VPN permission. It checks the status text,
 * the manager flag, the stored connected profile name and the type selection's status, then
 * disconnects.
 */
package com.talvedor.player.vpnFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.talvedor.player.R;
import com.talvedor.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WireGuardScreenTest {
    static final String CONF = "[Interface]\nPrivateKey = yAup8SN+mJEFao15oed8vzBId+xv2aVTQvLJtJ7mBbs=\nAddress = 10.8.0.2/32\n\n"
            + "[Peer]\nPublicKey = xTIBA5rboUvnH4htodjb6e697QjLERt1NAB4mZqp8Dg=\nAllowedIPs = 0.0.0.0/0\nEndpoint = 127.0.0.1:51820\n";

    private WireGuardActivity screen;
    private WgProfileDao dao;

    @Before
    public void openScreen() throws Exception {
        VpnScreens.reset();
        screen = VpnScreens.open(R.id.cardWireGuard, WireGuardActivity.class);
        dao = VpnDatabaseClient.Companion.getInstance(screen).getVpnDatabase().wgProfileDao();
    }

    private void pickFile(String content) {
        Uri uri = Uri.parse("content://files/home.conf");
        // The supplier builds a fresh stream on every call, so the screen can read the content
        // more than once.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        screen.findViewById(R.id.btnAddNew).performClick();
        VpnScreens.dialog().findViewById(R.id.bt_browse).performClick();
        // No picker is launched; the recorded request is answered with the uri, as if the user had
        // chosen the file.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void fileWithoutInterfaceIsRefused() {
        pickFile("[Peer]\nEndpoint = 127.0.0.1:51820\n");
        assertEquals(screen.getString(R.string.wg_invalid_config), ShadowToast.getTextOfLatestToast());
        assertTrue(dao.getAllProfiles().isEmpty());
    }

    @Test
    public void importFromUrlOnTheServer() throws Exception {
        // StubServer is given the stubs/data folder, a relative path resolved against the working
        // directory; the import URL names stub-wg.conf under /vpn.
        StubServer server = StubServer.start(0, new File("stubs/data"));
        try {
            screen.findViewById(R.id.btnAddNew).performClick();
            Dialog add = VpnScreens.dialog();
            add.findViewById(R.id.rb_url).performClick();
            VpnScreens.type(add, R.id.et_server_url, server.baseUrl() + "/vpn/stub-wg.conf");
            add.findViewById(R.id.btnImport).performClick();
            // The URL import is awaited by polling instead of being checked at once; stop sits in
            // finally, so the server goes down even when the wait fails.
            VpnScreens.waitFor(() -> !dao.getAllProfiles().isEmpty());
        } finally {
            server.stop();
        }
        WgProfile saved = dao.getAllProfiles().get(0);
        assertEquals("stub-wg", saved.getProfileName());
        assertEquals("127.0.0.1:51820", saved.getEndpoint());
        assertTrue(saved.getConfigData().startsWith("[Interface]"));
    }

    @Test
    public void importFileConnectAndDisconnect() throws Exception {
        pickFile(CONF);
        // Read with no waiting, so the file import is expected to finish within the picker result.
        WgProfile saved = dao.getAllProfiles().get(0);
        assertEquals("127.0.0.1:51820", saved.getEndpoint());
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.filesRecycler)).getAdapter().getItemCount());

        VpnScreens.item(screen, 0).itemView.findViewById(R.id.btnConnect).performClick();
        WireGuardConnectionActivity connection = VpnScreens.next(screen, WireGuardConnectionActivity.class);
        TextView status = connection.findViewById(R.id.txtStatus);
        connection.findViewById(R.id.btnConnect).performClick();
        // The status is awaited only after grantVpn answers the permission request that the
        // connect click started.
        VpnScreens.grantVpn(connection);
        VpnScreens.waitFor(() -> connection.getString(R.string.wg_connected).equals(status.getText().toString()));
        assertTrue(WireGuardManager.isWireGuardConnected());
        assertEquals(saved.getProfileName(), new SharedPreferenceWg(connection).getConnectedProfileName());
        TextView selectionState = Robolectric.buildActivity(VpnTypeSelectionActivity.class).setup().get().findViewById(R.id.statusWireGuard);
        assertEquals(connection.getString(R.string.vpn_connected), selectionState.getText().toString());

        connection.findViewById(R.id.btnConnect).performClick();
        VpnScreens.dialog().findViewById(R.id.btn_yes).performClick();
        // Checked without waiting, so confirming the dialog must disconnect and clear the stored
        // name on the main thread before the click returns.
        assertFalse(WireGuardManager.isWireGuardConnected());
        assertNull(new SharedPreferenceWg(connection).getConnectedProfileName());
        assertEquals(connection.getString(R.string.wg_disconnected), status.getText().toString());
    }
}
