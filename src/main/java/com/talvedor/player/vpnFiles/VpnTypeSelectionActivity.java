/*
 * Shows one card per VPN kind (OpenVPN, WireGuard, IKEv2, proxy) that opens that kind's screen,
 * and a status line for each card. onCreate wires the cards once. onResume rereads every status
 * from the managers' static checks each time the screen comes back to the front, so a change made
 * on a VPN screen shows after going back.
 */
package com.talvedor.player.vpnFiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talvedor.player.R;

import de.blinkt.openvpn.core.OpenVPNService;

// The way into the four VPN screens, with the state of each kind of VPN.
public class VpnTypeSelectionActivity extends AppCompatActivity {

    private TextView statusOpenVpn, statusWireGuard, statusIkev2, statusProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vpn_type_selection);

        statusOpenVpn = findViewById(R.id.statusOpenVpn);
        statusWireGuard = findViewById(R.id.statusWireGuard);
        statusIkev2 = findViewById(R.id.statusIkev2);
        statusProxy = findViewById(R.id.statusProxy);

        findViewById(R.id.backButton).setOnClickListener(v -> finish());
        findViewById(R.id.cardOpenVpn).setOnClickListener(v -> startActivity(new Intent(this, VpnActivity.class)));
        findViewById(R.id.cardWireGuard).setOnClickListener(v -> startActivity(new Intent(this, WireGuardActivity.class)));
        findViewById(R.id.cardProxy).setOnClickListener(v -> startActivity(new Intent(this, ProxyManagerActivity.class)));
        // On devices where IKEv2Manager reports no support, the card shows a toast instead of
        // opening its screen.
        findViewById(R.id.cardIkev2).setOnClickListener(v -> {
            if (IKEv2Manager.isSupported()) {
                startActivity(new Intent(this, IKEv2ManagerActivity.class));
            } else {
                Toast.makeText(this, R.string.ikev2_unsupported, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Putting the literal first keeps a null status from throwing; any status other than
        // CONNECTED reads as not connected.
        statusOpenVpn.setText("CONNECTED".equals(OpenVPNService.getStatus()) ? R.string.vpn_connected : R.string.vpn_not_connected);
        statusWireGuard.setText(WireGuardManager.isWireGuardConnected() ? R.string.vpn_connected : R.string.vpn_not_connected);
        statusIkev2.setText(!IKEv2Manager.isSupported() ? R.string.ikev2_unsupported
                : IKEv2Manager.isIkev2Connected() ? R.string.vpn_connected : R.string.vpn_not_connected);
        statusProxy.setText(ProxyManager.isProxyActive() ? R.string.vpn_status_active : R.string.proxy_disabled);
    }
}
