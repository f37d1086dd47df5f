/*
 * Tests the OpenVPN screen's two import paths: a zip fetched by URL from a local stub server, and
 * an .ovpn file picked through the content resolver. Each test then taps the imported server,
 * handles the credentials dialog and runs the shared connect-and-disconnect check. openScreen
 * resets VPN state before every test and opens VpnActivity from its card, and the DAO is used to
 * check what each step stored.
 */
package com.talvedor.player.vpnFiles;

import static org.junit.Assert.assertEquals;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import de.blinkt.openvpn.core.OpenVPNService;

@RunWith(RobolectricTestRunner.class)
public class OpenVpnScreenTest {
    private VpnActivity screen;
    private VpnDao dao;

    @Before
    public void openScreen() throws Exception {
        VpnScreens.reset();
        screen = VpnScreens.open(R.id.cardOpenVpn, VpnActivity.class);
        dao = VpnDatabaseClient.Companion.getInstance(screen).getVpnDatabase().dao();
    }

    // Connects the first server in the list, then disconnects it.
    private void connectAndDisconnect() throws Exception {
        // Expects a server item to have just been tapped, so that the next started activity is the
        // connection screen.
        VpnConnectionActivity connection = VpnScreens.next(screen, VpnConnectionActivity.class);
        TextView status = connection.findViewById(R.id.txtStatus);
        connection.findViewById(R.id.btnConnect).performClick();
        VpnScreens.grantVpn(connection);
        VpnScreens.waitFor(() -> connection.getString(R.string.vpn_connected).equals(status.getText().toString()));
        // Besides the UI text, the service-wide status must also read CONNECTED.
        assertEquals("CONNECTED", OpenVPNService.getStatus());
        // The name saved as connected is the server's country-name field, which for these imports
        // holds the file name.
        String name = dao.getServerFiles().get(0).getCountryName();
        assertEquals(name, new SharedPreferenceVpn(connection).getConnectedServerName());

        connection.findViewById(R.id.btnConnect).performClick();
        // Here the button disconnects with no confirm dialog, and the saved connected name is
        // cleared.
        VpnScreens.waitFor(() -> connection.getString(R.string.vpn_not_connected).equals(status.getText().toString()));
        assertNull(new SharedPreferenceVpn(connection).getConnectedServerName());
    }

    @Test
    public void importZipByUrlConnectWithoutCredentials() throws Exception {
        // Serves files from stubs/data on a free port; the finally block stops it even if the
        // import fails.
        StubServer server = StubServer.start(0, new File("stubs/data"));
        try {
            screen.findViewById(R.id.btnAddNew).performClick();
            Dialog add = VpnScreens.dialog();
            add.findViewById(R.id.rb_url).performClick();
            VpnScreens.type(add, R.id.et_server_url, server.baseUrl() + "/vpn/servers.zip");
            add.findViewById(R.id.btnImport).performClick();
            // Import only queues FileDownloadService. Robolectric does not run started services,
            // so the test builds the service and calls onHandleIntent itself with the same intent.
            Intent download = shadowOf(screen).getNextStartedService();
            Robolectric.buildIntentService(FileDownloadService.class, download).create().get().onHandleIntent(download);
            // Polls until the imported server shows up in the DAO instead of treating it as done
            // when onHandleIntent returns.
            VpnScreens.waitFor(() -> !dao.getServerFiles().isEmpty());
        } finally {
            server.stop();
        }
        ServerFile saved = dao.getServerFiles().get(0);
        // The server is named after the .ovpn entry in the zip, and its stored path points at a
        // real file on disk.
        assertEquals("Germany.ovpn", saved.getCountryName());
        assertTrue(new File(saved.getFilePath()).isFile());

        VpnScreens.item(screen, 0).itemView.performClick();
        // Continuing without credentials stores NA as the username.
        VpnScreens.dialog().findViewById(R.id.bt_continue_without).performClick();
        assertEquals("NA", dao.getServerFiles().get(0).getOvpnUserName());
        connectAndDisconnect();
    }

    @Test
    public void importFileEnterCredentialsConnectAndDisconnect() throws Exception {
        // Registers a content URI whose stream is a minimal client config. The import stores the
        // URI string itself as the file path.
        Uri uri = Uri.parse("content://files/paris.ovpn");
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream("client\nremote 127.0.0.1 1194\n".getBytes(StandardCharsets.UTF_8)));
        screen.findViewById(R.id.btnAddNew).performClick();
        VpnScreens.dialog().findViewById(R.id.bt_browse).performClick();
        // The browse button starts a picker for result; returning that same intent with RESULT_OK
        // and the URI completes the import before the next line.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(uri));
        assertEquals(uri.toString(), dao.getServerFiles().get(0).getFilePath());

        VpnScreens.item(screen, 0).itemView.performClick();
        Dialog credentials = VpnScreens.dialog();
        VpnScreens.type(credentials, R.id.tv_username, "ann");
        VpnScreens.type(credentials, R.id.tv_password, "secret");
        credentials.findViewById(R.id.bt_continue).performClick();
        assertEquals("ann", dao.getServerFiles().get(0).getOvpnUserName());
        connectAndDisconnect();
    }
}
