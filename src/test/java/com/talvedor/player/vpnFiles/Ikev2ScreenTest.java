/*
 * Drives the IKEv2 screens end to end through the VpnScreens helpers. It adds a profile through
 * the dialog, taps it to activate it and open the connection screen, and connects after granting
 * VPN permission. It then disconnects through a confirm dialog. At each step it checks the DAO,
 * IKEv2Manager's state, the saved preferences and the status text.
 */
package com.talvedor.player.vpnFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.talvedor.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Ikev2ScreenTest {

    @Test
    public void addActivateConnectAndDisconnect() throws Exception {
        // Runs first so that index 0 in the DAO and in the list below refers to the profile this
        // test adds.
        VpnScreens.reset();
        IKEv2ManagerActivity manager = VpnScreens.open(R.id.cardIkev2, IKEv2ManagerActivity.class);
        manager.findViewById(R.id.btnAddNew).performClick();
        Dialog add = VpnScreens.dialog();
        VpnScreens.type(add, R.id.etIkev2Name, "home");
        VpnScreens.type(add, R.id.etIkev2Server, "vpn.home.lan");
        VpnScreens.type(add, R.id.etIkev2Username, "ann");
        VpnScreens.type(add, R.id.etIkev2Password, "secret");
        add.findViewById(R.id.btnSaveIkev2).performClick();
        Ikev2ProfileDao dao = VpnDatabaseClient.Companion.getInstance(manager).getVpnDatabase().ikev2ProfileDao();
        // The value typed into the server field is stored as the profile's remote id.
        assertEquals("vpn.home.lan", dao.getAllProfiles().get(0).getRemoteId());

        // One tap both marks the profile active in the database and starts the connection activity
        // that next() picks up.
        VpnScreens.item(manager, 0).itemView.performClick();
        assertTrue(dao.getAllProfiles().get(0).isActive());
        IKEv2ConnectionActivity connection = VpnScreens.next(manager, IKEv2ConnectionActivity.class);
        TextView status = connection.findViewById(R.id.txtStatus);
        assertEquals("home", ((TextView) connection.findViewById(R.id.serverName)).getText().toString());

        connection.findViewById(R.id.btnConnect).performClick();
        VpnScreens.grantVpn(connection);
        // The connection completes asynchronously, so the test polls the status text until it
        // shows the connected string.
        VpnScreens.waitFor(() -> connection.getString(R.string.ikev2_connected).equals(status.getText().toString()));
        assertTrue(IKEv2Manager.isIkev2Connected());
        assertEquals("home", new SharedPreferenceIkev2(connection).getConnectedProfileName());

        // The same button toggles. While connected it asks for confirmation, and only confirming
        // with yes disconnects and clears the saved profile name.
        connection.findViewById(R.id.btnConnect).performClick();
        VpnScreens.dialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(IKEv2Manager.isIkev2Connected());
        assertNull(new SharedPreferenceIkev2(connection).getConnectedProfileName());
        assertEquals(connection.getString(R.string.ikev2_disconnected), status.getText().toString());
    }
}
