/*
 * The connect button does one of three things: it stops the running OpenVPN thread; it offers to
 * drop an active WireGuard or IKEv2 connection first; or it gets VpnService consent and calls
 * startVpn, which reads the config file and hands its text to OpenVpnApi. State comes back as
 * "connectionState" local broadcasts, which are received only between onResume and onPause. On
 * CONNECTED the screen records this server and clears the connected and active markers of the
 * other protocols, in both preferences and the database.
 */
package com.talvedor.player.vpnFiles;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvedor.player.R;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

// OpenVPN connect screen for the .ovpn file saved by VpnActivity in SharedPreferenceVpn.
public class VpnConnectionActivity extends AppCompatActivity {

    /**
     * The request code for the VpnService consent screen; onActivityResult acts only on this
     * value.
     */
    private static final int VPN_REQUEST_CODE = 1;

    private SharedPreferenceVpn preference;
    private ServerFile server;
    private TextView txtStatus;
    private Button btnConnect;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast is treated as a successful connection only when its "state" extra is
            // exactly "CONNECTED"; a null server skips the bookkeeping.
            if ("CONNECTED".equals(intent.getStringExtra("state")) && server != null) {
                preference.saveConnectedServerName(server.getCountryName());
                // This clears the other protocols' connected names, the proxy flag, and every
                // active row in the three profile tables, so only the OpenVPN server is shown as
                // in use.
                new SharedPreferenceWg(context).clearConnectedProfileName();
                new SharedPreferenceIkev2(context).clearConnectedProfileName();
                new SharedPreferenceProxy(context).clearActiveProfile();
                VpnDatabase db = VpnDatabaseClient.Companion.getInstance(context).getVpnDatabase();
                db.wgProfileDao().deactivateAll();
                db.ikev2ProfileDao().deactivateAll();
                db.proxyProfileDao().deactivateAll();
            }
            // Runs for every broadcast. It reads the status from OpenVPNService rather than from
            // the intent extra.
            showState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vpn_connection);

        preference = new SharedPreferenceVpn(this);
        // May be null when nothing was saved. The name label then keeps its layout text, and
        // startVpn shows a toast instead of connecting.
        server = preference.getServer();
        txtStatus = findViewById(R.id.txtStatus);
        btnConnect = findViewById(R.id.btnConnect);
        if (server != null) ((TextView) findViewById(R.id.serverName)).setText(server.getCountryName());

        findViewById(R.id.backButton).setOnClickListener(v -> finish());
        btnConnect.setOnClickListener(v -> {
            // Disconnecting clears the stored connected name right away; the button text changes
            // when showState next runs.
            if (isConnected()) {
                OpenVPNThread.stop();
                preference.clearConnectedServerName();
            } else if (WireGuardManager.isWireGuardConnected() || IKEv2Manager.isIkev2Connected()) {
                showDisconnectOtherVpnDialog();
            } else {
                prepareVpn();
            }
        });
    }

    private static boolean isConnected() {
        // Compares OpenVPNService's static status string; any other value, including null, counts
        // as not connected.
        return "CONNECTED".equals(OpenVPNService.getStatus());
    }

    private void showState() {
        txtStatus.setText(isConnected() ? R.string.vpn_connected : R.string.vpn_not_connected);
        btnConnect.setText(isConnected() ? R.string.vpn_disconnect_btn : R.string.vpn_connect);
    }

    private void showDisconnectOtherVpnDialog() {
        Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        dialog.setContentView(R.layout.playera_add_alert_box);
        ((TextView) dialog.findViewById(R.id.tv_description)).setText(R.string.vpn_disconnect_other_first);
        // Yes disconnects whichever other tunnel is up, clears the WireGuard connected name, and
        // then continues into the same consent path as a normal connect.
        dialog.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            dialog.dismiss();
            if (WireGuardManager.isWireGuardConnected()) {
                WireGuardManager.getInstance(this).disconnect();
                new SharedPreferenceWg(this).clearConnectedProfileName();
            }
            if (IKEv2Manager.isIkev2Connected()) IKEv2Manager.getInstance(this).disconnect();
            prepareVpn();
        });
        dialog.findViewById(R.id.btn_no).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void prepareVpn() {
        // prepare returns null once the user has already granted VPN consent; otherwise it returns
        // the system consent intent, whose answer arrives in onActivityResult.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            startActivityForResult(intent, VPN_REQUEST_CODE);
        } else {
            startVpn();
        }
    }

    private void startVpn() {
        if (server == null) {
            Toast.makeText(this, R.string.vpn_no_server, Toast.LENGTH_SHORT).show();
            return;
        }
        String path = server.getFilePath();
        StringBuilder config = new StringBuilder();
        try (InputStream in = path.startsWith("content://")
                ? getContentResolver().openInputStream(Uri.parse(path)) : new FileInputStream(path);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            // readLine drops line terminators, so each line gets '\n' back to keep the config one
            // entry per line.
            for (String line; (line = reader.readLine()) != null; ) config.append(line).append('\n');
            // For example, a stored user name of "NA" is sent as "" while any other value is sent
            // unchanged; the password is handled the same way.
            String user = "NA".equals(server.getOvpnUserName()) ? "" : server.getOvpnUserName();
            String password = "NA".equals(server.getOvpnUserPassword()) ? "" : server.getOvpnUserPassword();
            OpenVpnApi.startVpn(this, config.toString(), server.getCountry(), user, password);
            txtStatus.setText(R.string.wg_connecting);
        } catch (Exception e) {
            Toast.makeText(this, "VPN Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VPN_REQUEST_CODE) {
            // Only RESULT_OK continues to startVpn; a refusal shows a toast and starts nothing.
            if (resultCode == RESULT_OK) {
                startVpn();
            } else {
                Toast.makeText(this, R.string.wg_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts sent while the activity is paused are missed, so showState runs here to catch
        // up with the current status.
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, new IntentFilter("connectionState"));
        showState();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        super.onPause();
    }
}
