/*
 * Runs the IKEv2 connect screen: it loads the saved profile from SharedPreferenceIkev2, shows its
 * masked server details, and drives IKEv2Manager when the button is pressed. A connect press goes
 * through prepareVpn, which checks the network, offers to stop a running OpenVPN or WireGuard
 * tunnel, and asks for VPN permission before startIkev2 connects on a worker thread. The
 * ikev2Started flag is shared by the button handler, the status receiver and the visual helpers;
 * it is set from IKEv2Manager's status on create and resume, and from broadcasts while the screen
 * is in the foreground. Three helpers repaint the screen for the connected, connecting and
 * disconnected states, and updateProfileMismatchUI runs after them so its switch-profile label
 * wins.
 */
package com.talvedor.player.vpnFiles;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.talvedor.player.R;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.CheckInternetConnection;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.ThrottledHttpUrlConnectionDownloader;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

/**
 * IKEv2 VPN connection screen.
 */
public class IKEv2ConnectionActivity extends AppCompatActivity {

    /**
     * Request code for the system VPN consent screen; onActivityResult matches it before starting
     * the tunnel.
     */
    private static final int VPN_REQUEST_CODE = 3;

    /**
     * True while this screen believes the IKEv2 tunnel is up; it decides whether a button press
     * connects or disconnects.
     */
    private boolean ikev2Started = false;
    /**
     * Selected profile; it is read again in every onResume and written back in onStop, and it may
     * be null when nothing is saved.
     */
    private Ikev2Profile profile;
    private TextView txtStatus;
    private Button btnConnect;
    private RelativeLayout root;
    private ImageView rootBgImage;
    /**
     * Stores both the selected profile and the name of the profile that is actually connected; the
     * two can differ.
     */
    private SharedPreferenceIkev2 preference;
    private CheckInternetConnection connection;
    private IKEv2Manager ikev2Manager;

    private View statusCircleBorder;
    private ImageView statusIcon;
    private TextView serverNameText;
    private CardView serverInfoCard;
    private TextView serverAddressText;
    private TextView ipAddressText;
    private CardView switchProfileCard;
    private TextView connectedProfileText;
    private CardView unsupportedCard;
    private TextView protocolBadge;
    private CardView appOnlyCard;
    private SwitchCompat switchAppOnly;
    private TextView appOnlySubtitle;

    /** Blur view */
    private BlurView headBlur;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initiate must run before setListeners because the click handler and the focus call use
        // btnConnect, which initiate looks up.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ikev2_connection);

        initiate();
        setListeners();
        windowManager();

        // On TV the button is made focusable in touch mode so the focus request below also takes
        // effect there.
        if (Constants.isRunningOnTv) btnConnect.setFocusableInTouchMode(true);
        btnConnect.requestFocus();
    }

    /**
     * BlurAlgorithm to apply blur effect
     */
    private BlurAlgorithm getBlurAlgorithm() {
        // RenderEffectBlur needs API 31 (S) or later; older releases fall back to the
        // RenderScript-based blur.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new RenderEffectBlur();
        } else {
            return new RenderScriptBlur(this);
        }
    }

    /**
     * function to setup blur View
     *
     * @noinspection deprecation
     */
    private void setUpBlurView() {
        // Blur is skipped on TV. On other devices it blurs the content of root, so root must be
        // assigned before this runs. Any failure is only logged, and the screen then works without
        // blur.
        if (!Constants.isRunningOnTv) {
            try {
                headBlur = findViewById(R.id.rl_settings);
                final Drawable windowBackground = getWindow().getDecorView().getBackground();
                BlurAlgorithm algorithm = getBlurAlgorithm();

                headBlur.setupWith(root, algorithm)
                        .setFrameClearDrawable(windowBackground)
                        .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * initiates views
     */
    private void initiate() {
        // The value "default" in Constants.bgImage means no custom background image; any other
        // value is used as a file path.
        root = findViewById(R.id.main_layout);
        if (!Constants.bgImage.equals("default"))
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        setUpBlurView();
        rootBgImage = findViewById(R.id.rootBgImage);
        ConfigPrefManager prefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        // A theme background is loaded with Glide only when the preference holds a non-empty
        // value.
        if (!prefManager.getThemeBackground().isEmpty())
            Glide.with(this).load(prefManager.getThemeBackground()).into(rootBgImage);
        txtStatus = findViewById(R.id.txtStatus);
        btnConnect = findViewById(R.id.btnConnect);

        statusCircleBorder = findViewById(R.id.statusCircleBorder);
        statusIcon = findViewById(R.id.statusIcon);
        serverNameText = findViewById(R.id.serverName);
        serverInfoCard = findViewById(R.id.serverInfoCard);
        serverAddressText = findViewById(R.id.serverAddressText);
        ipAddressText = findViewById(R.id.ipAddressText);
        switchProfileCard = findViewById(R.id.switchProfileCard);
        connectedProfileText = findViewById(R.id.connectedProfileText);
        unsupportedCard = findViewById(R.id.unsupportedCard);
        protocolBadge = findViewById(R.id.protocolBadge);
        appOnlyCard = findViewById(R.id.appOnlyCard);
        switchAppOnly = findViewById(R.id.switchAppOnly);
        appOnlySubtitle = findViewById(R.id.appOnlySubtitle);

        // App-only VPN option is hidden
        if (appOnlyCard != null) appOnlyCard.setVisibility(android.view.View.GONE);

        // Load saved profile
        preference = new SharedPreferenceIkev2(this);
        // getProfile may return null; every later use checks for that, and startIkev2 refuses to
        // connect without a profile.
        profile = preference.getProfile();

        connection = new CheckInternetConnection();
        ikev2Manager = IKEv2Manager.getInstance(this);

        // Display profile info
        if (profile != null && serverNameText != null) {
            String name = profile.getProfileName();
            if (name != null && !name.isEmpty()) {
                serverNameText.setText(name);
            }
        }
        // Show masked server address
        if (profile != null && serverAddressText != null) {
            String addr = profile.getServerAddress();
            if (addr != null && !addr.isEmpty()) {
                // Only a masked form of the server address is shown, never the raw value.
                serverAddressText.setText(ProxyManager.maskAddress(addr));
            }
        }

        // Show unsupported card and disable connect button when IKEv2 is not supported
        if (!IKEv2Manager.isSupported()) {
            if (unsupportedCard != null) unsupportedCard.setVisibility(View.VISIBLE);
            btnConnect.setEnabled(false);
            btnConnect.setAlpha(0.5f);
        }

        // Check if VPN is already running
        checkServiceRunning();
    }

    /**
     * sets listeners for button clicks
     */
    private void setListeners() {
        // Back button
        View backButton = findViewById(R.id.backButton);
        if (backButton != null) {
            // backButton is looked up only here and may be absent from the layout, hence the null
            // check.
            backButton.setOnClickListener(v -> finish());
        }

        btnConnect.setOnClickListener(v -> {
            // Not started means connect. When already connected, a press either switches profiles
            // or asks to disconnect.
            if (!ikev2Started) {
                prepareVpn();
            } else {
                String connectedName = preference.getConnectedProfileName();
                String selectedName = profile != null ? profile.getProfileName() : "";
                // Switching needs both names non-empty and different. For example, connected
                // "Home" with selected "Work" disconnects and reconnects; with connected "Work"
                // the disconnect dialog opens instead.
                if (connectedName != null && !connectedName.isEmpty() && selectedName != null && !selectedName.isEmpty() && !connectedName.equals(selectedName)) {
                    // Connected to a different profile — disconnect first, then connect the selected one
                    disconnectIkev2();
                    // disconnectIkev2 sets ikev2Started to false when it succeeds, so prepareVpn
                    // then takes its connect path instead of disconnecting again.
                    prepareVpn();
                } else {
                    confirmDisconnect();
                }
            }
        });
    }

    /**
     * Checks whether VPN is already running via IKEv2Manager.
     */
    private void checkServiceRunning() {
        // Any status other than "CONNECTED", including null or a connecting state, is shown as
        // disconnected.
        String status = ikev2Manager.getStatus();
        if ("CONNECTED".equals(status)) {
            ikev2Started = true;
            applyConnectedVisuals();
            txtStatus.setText(getString(R.string.ikev2_connected));
            btnConnect.setText(getString(R.string.ikev2_disconnect));
            // Called after the button text is set so that a mismatch can replace the label with
            // the switch-profile text.
            updateProfileMismatchUI();
        } else {
            ikev2Started = false;
            applyDisconnectedVisuals();
        }
    }

    /**
     * Prepares VPN connection — shows disconnect dialog or asks permission.
     */
    private void prepareVpn() {
        // Checks run in a fixed order: network first, then a running OpenVPN tunnel, then
        // WireGuard, and only then VPN permission.
        if (!ikev2Started) {
            if (connection.netCheck(this)) {
                // Check if OpenVPN is running
                OpenVPNService vpnService = new OpenVPNService();
                if ("CONNECTED".equals(vpnService.getStatus())) {
                    showDisconnectOtherVpnDialog(true);
                    // The return keeps IKEv2 from starting while another tunnel is up; the dialog
                    // restarts the flow once the user agrees.
                    return;
                }
                // Check if WireGuard is running
                if (WireGuardManager.isWireGuardConnected()) {
                    showDisconnectOtherVpnDialog(false);
                    return;
                }
                // VpnService.prepare returns null when this app already holds VPN permission, so
                // the tunnel can start straight away; otherwise the system consent screen opens
                // and onActivityResult continues.
                Intent intent = VpnService.prepare(this);
                if (intent != null) {
                    startActivityForResult(intent, VPN_REQUEST_CODE);
                } else {
                    startIkev2();
                }
            } else {
                Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show();
            }
        } else {
            disconnectIkev2();
        }
    }

    /**
     * Connects using IKEv2Manager.
     */
    private void startIkev2() {
        // Without a saved profile there is nothing to connect, so the UI stays in its current
        // state.
        if (profile == null) {
            Toast.makeText(this, getString(R.string.ikev2_no_profile), Toast.LENGTH_SHORT).show();
            return;
        }

        txtStatus.setText(getString(R.string.ikev2_connecting));
        applyConnectingVisuals();
        btnConnect.setText(getString(R.string.connecting));

        // connect runs off the UI thread. Its result is posted back with runOnUiThread, and the
        // activity is checked first because it may have closed while the connection was being set
        // up.
        new Thread(() -> {
            try {
                ikev2Manager.connect(profile);
                runOnUiThread(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        ikev2Started = true;
                        // Clear mutual exclusivity with OpenVPN/WireGuard/Proxy
                        new SharedPreferenceVpn(this).clearConnectedServerName();
                        new SharedPreferenceWg(this).clearConnectedProfileName();
                        new SharedPreferenceProxy(this).clearActiveProfile();
                        VpnDatabase db = VpnDatabaseClient.Companion.getInstance(this).getVpnDatabase();
                        db.wgProfileDao().deactivateAll();
                        db.proxyProfileDao().deactivateAll();
                        // Stores which profile is actually connected; updateProfileMismatchUI
                        // compares it with the selected profile.
                        preference.saveConnectedProfileName(profile.getProfileName());
                        txtStatus.setText(getString(R.string.ikev2_connected));
                        btnConnect.setText(getString(R.string.ikev2_disconnect));
                        applyConnectedVisuals();
                        updateProfileMismatchUI();
                        Toast.makeText(this, "Connected", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                // Any exception from connect puts the screen back in the disconnected state and
                // shows the exception message.
                runOnUiThread(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        ikev2Started = false;
                        txtStatus.setText(getString(R.string.ikev2_error));
                        btnConnect.setText(getString(R.string.ikev2_connect_now));
                        applyDisconnectedVisuals();
                        Toast.makeText(this, "VPN Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Disconnects IKEv2 VPN.
     */
    private void disconnectIkev2() {
        try {
            // If disconnect throws, the stored name, the flag and the UI are left unchanged and
            // only a toast is shown.
            ikev2Manager.disconnect();
            preference.clearConnectedProfileName();
            ikev2Started = false;
            txtStatus.setText(getString(R.string.ikev2_disconnected));
            btnConnect.setText(getString(R.string.ikev2_connect_now));
            applyDisconnectedVisuals();
            // With ikev2Started now false, this call always hides the switch-profile card.
            updateProfileMismatchUI();
        } catch (Exception e) {
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a confirmation dialog before disconnecting the active VPN.
     */
    private void confirmDisconnect() {
        // Dialogs are not shown on a finishing or destroyed activity, because showing a window
        // there can fail.
        if (!isFinishing() && !isDestroyed()) {
            Dialog dialog = new Dialog(IKEv2ConnectionActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
            dialog.setContentView(R.layout.playera_add_alert_box);
            // The dialog is sized to 95% of the screen; for example, a 1080×1920 px display gives
            // 1026×1824 px.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(width, height);
            }
            // Not cancelable, so the dialog closes only through its two buttons.
            dialog.setCancelable(false);

            TextView msg = dialog.findViewById(R.id.tv_description);
            Button yesButton = dialog.findViewById(R.id.btn_yes);
            Button cancelButton = dialog.findViewById(R.id.btn_no);

            msg.setText(R.string.ikev2_connection_close_confirm);
            dialog.show();

            yesButton.setOnClickListener(v -> {
                dialog.dismiss();
                disconnectIkev2();
            });
            cancelButton.setOnClickListener(v -> dialog.dismiss());
        }
    }

    /**
     * Shows dialog to disconnect another VPN type before connecting IKEv2.
     */
    private void showDisconnectOtherVpnDialog(boolean isOpenVpn) {
        // Uses the same alert layout and sizing as confirmDisconnect, with a different message and
        // action.
        if (!isFinishing() && !isDestroyed()) {
            Dialog dialog = new Dialog(IKEv2ConnectionActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
            dialog.setContentView(R.layout.playera_add_alert_box);
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(width, height);
            }
            dialog.setCancelable(false);

            TextView msg = dialog.findViewById(R.id.tv_description);
            Button yesButton = dialog.findViewById(R.id.btn_yes);
            Button cancelButton = dialog.findViewById(R.id.btn_no);

            msg.setText(R.string.ikev2_disconnect_other_first);
            dialog.show();

            yesButton.setOnClickListener(v -> {
                dialog.dismiss();
                try {
                    // Only the tunnel detected by prepareVpn is stopped, and its saved state is
                    // cleared. A failure is only logged, and IKEv2 preparation still goes ahead.
                    if (isOpenVpn) {
                        OpenVPNThread vpnThread = new OpenVPNThread();
                        vpnThread.stop();
                        new SharedPreferenceVpn(this).clearConnectedServerName();
                    } else {
                        WireGuardManager.getInstance(this).disconnect();
                        new SharedPreferenceWg(this).clearConnectedProfileName();
                        VpnDatabaseClient.Companion.getInstance(this)
                                .getVpnDatabase().wgProfileDao().deactivateAll();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Now prepare IKEv2 connection
                Intent intent = VpnService.prepare(this);
                if (intent != null) {
                    startActivityForResult(intent, VPN_REQUEST_CODE);
                } else {
                    startIkev2();
                }
            });
            cancelButton.setOnClickListener(v -> dialog.dismiss());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes pass through untouched. A denied consent leaves the screen
        // disconnected and only shows a toast.
        if (requestCode == VPN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                startIkev2();
            } else {
                Toast.makeText(this, getString(R.string.ikev2_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * BroadcastReceiver for IKEv2 status updates.
     */
    BroadcastReceiver ikev2StateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("state");
            // A missing "state" extra and any unlisted state value are ignored.
            if (state != null) {
                switch (state) {
                    case "CONNECTED":
                        ikev2Started = true;
                        txtStatus.setText(getString(R.string.ikev2_connected));
                        btnConnect.setText(getString(R.string.ikev2_disconnect));
                        applyConnectedVisuals();
                        updateProfileMismatchUI();
                        break;
                    case "DISCONNECTED":
                        ikev2Started = false;
                        txtStatus.setText(getString(R.string.ikev2_disconnected));
                        btnConnect.setText(getString(R.string.ikev2_connect_now));
                        applyDisconnectedVisuals();
                        updateProfileMismatchUI();
                        break;
                    // Both transitional states share the connecting look and leave ikev2Started as
                    // it was.
                    case "CONNECTING":
                    case "DISCONNECTING":
                        txtStatus.setText(getString(R.string.ikev2_connecting));
                        btnConnect.setText(getString(R.string.connecting));
                        applyConnectingVisuals();
                        break;
                    case "UNSUPPORTED":
                        ikev2Started = false;
                        txtStatus.setText(getString(R.string.ikev2_unsupported));
                        btnConnect.setText(getString(R.string.ikev2_connect_now));
                        // Unlike the other states, this one disables the button, and it stays
                        // disabled because nothing here enables it again.
                        btnConnect.setEnabled(false);
                        btnConnect.setAlpha(0.5f);
                        applyDisconnectedVisuals();
                        if (unsupportedCard != null) unsupportedCard.setVisibility(View.VISIBLE);
                        break;
                    case "ERROR":
                        ikev2Started = false;
                        txtStatus.setText(getString(R.string.ikev2_error));
                        btnConnect.setText(getString(R.string.ikev2_connect_now));
                        applyDisconnectedVisuals();
                        break;
                }
            }
        }
    };

    /**
     * Show or hide the "switch profile" card based on whether the currently-connected
     * IKEv2 profile differs from the selected profile. Also updates the connect button
     * label to show intent ("Switch to …").
     */
    private void updateProfileMismatchUI() {
        // Both views are optional in the layout; without them, neither the card nor the button
        // label is touched.
        if (switchProfileCard == null || connectedProfileText == null) return;
        String connectedName = preference.getConnectedProfileName();
        String selectedName = profile != null ? profile.getProfileName() : "";
        // A mismatch needs an active tunnel and two non-empty, different names. While disconnected
        // the card is always hidden.
        boolean mismatch = ikev2Started && connectedName != null && !connectedName.isEmpty()
                && selectedName != null && !selectedName.isEmpty()
                && !connectedName.equals(selectedName);
        if (mismatch) {
            switchProfileCard.setVisibility(View.VISIBLE);
            connectedProfileText.setText(getString(R.string.ikev2_connected_to, connectedName));
            // Overrides whatever label the caller set just before; this is why callers run this
            // method last.
            btnConnect.setText(getString(R.string.ikev2_switch_profile, selectedName));
        } else {
            switchProfileCard.setVisibility(View.GONE);
        }
    }

    /**
     * Fetch the public IP address in the background and display it.
     */
    private void fetchPublicIp() {
        // The network request runs on its own thread. The 5000 ms connect and read timeouts bound
        // how long it can hang. Only the first line of the reply is used, and it is shown masked.
        new Thread(() -> {
            try {
                java.net.URL url = new java.net.URL("https://api.ipify.org");
                java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                java.io.BufferedReader reader = new java.io.BufferedReader(
                        new java.io.InputStreamReader(conn.getInputStream()));
                String ip = reader.readLine();
                reader.close();
                conn.disconnect();
                // An empty reply or any exception leaves ipAddressText with its previous text.
                if (ip != null && !ip.isEmpty()) {
                    runOnUiThread(() -> {
                        // The result can arrive after the activity has closed, so it is discarded
                        // in that case.
                        if (!isFinishing() && !isDestroyed() && ipAddressText != null) {
                            ipAddressText.setText(ProxyManager.maskAddress(ip));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * UI: Apply connected state visuals (green ring, green icon, show server card, fetch IP).
     */
    private void applyConnectedVisuals() {
        int green = Color.parseColor("#4CAF50");
        float density = getResources().getDisplayMetrics().density;
        // Ring width is 3 dp converted to pixels and truncated; at density 2.0 this gives 6 px,
        // and the button corner radius 28 dp gives 56 px.
        int strokeWidth = (int) (3 * density);

        // The ring is recoloured only if its background is a GradientDrawable; any other drawable
        // keeps its look.
        if (statusCircleBorder != null && statusCircleBorder.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) statusCircleBorder.getBackground()).setStroke(strokeWidth, green);
        }
        if (statusIcon != null) {
            statusIcon.setImageResource(R.drawable.ic_shield_check);
            statusIcon.setColorFilter(green);
        }
        // Fetch and display public IP
        fetchPublicIp();
        if (txtStatus != null) {
            txtStatus.setTextColor(green);
        }
        if (serverInfoCard != null) serverInfoCard.setVisibility(View.VISIBLE);
        if (btnConnect != null) {
            // A new drawable is built for each state rather than changing the shared one, so the
            // three states never leave colours behind on each other.
            GradientDrawable btnBg = new GradientDrawable();
            btnBg.setColor(Color.parseColor("#F44336"));
            btnBg.setCornerRadius(28 * density);
            btnConnect.setBackground(btnBg);
        }
    }

    /**
     * UI: Apply disconnected/idle state visuals (neutral ring, white icon, hide server card).
     */
    private void applyDisconnectedVisuals() {
        int neutral = Color.parseColor("#555555");
        float density = getResources().getDisplayMetrics().density;
        int strokeWidth = (int) (3 * density);

        if (statusCircleBorder != null && statusCircleBorder.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) statusCircleBorder.getBackground()).setStroke(strokeWidth, neutral);
        }
        if (statusIcon != null) {
            statusIcon.setImageResource(R.drawable.ic_shield_off);
            statusIcon.setColorFilter(Color.WHITE);
        }
        if (txtStatus != null) {
            txtStatus.setTextColor(Color.WHITE);
        }
        if (serverInfoCard != null) serverInfoCard.setVisibility(View.GONE);
        if (btnConnect != null) {
            GradientDrawable btnBg = new GradientDrawable();
            btnBg.setColor(Color.TRANSPARENT);
            // A 1.5 dp outline; at density 2.0 the cast gives 3 px.
            btnBg.setStroke((int) (1.5f * density), Color.parseColor("#80FFFFFF"));
            btnBg.setCornerRadius(28 * density);
            btnConnect.setBackground(btnBg);
        }
    }

    /**
     * UI: Apply connecting state visuals (amber ring, amber icon, hide server card).
     */
    private void applyConnectingVisuals() {
        int amber = Color.parseColor("#FFC107");
        float density = getResources().getDisplayMetrics().density;
        int strokeWidth = (int) (3 * density);

        if (statusCircleBorder != null && statusCircleBorder.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) statusCircleBorder.getBackground()).setStroke(strokeWidth, amber);
        }
        if (statusIcon != null) {
            statusIcon.setImageResource(R.drawable.ic_vpn_key);
            statusIcon.setColorFilter(amber);
        }
        if (txtStatus != null) {
            txtStatus.setTextColor(amber);
        }
        // The server card is hidden while connecting and is shown again only by
        // applyConnectedVisuals.
        if (serverInfoCard != null) serverInfoCard.setVisibility(View.GONE);
        if (btnConnect != null) {
            GradientDrawable btnBg = new GradientDrawable();
            btnBg.setColor(amber);
            btnBg.setCornerRadius(28 * density);
            btnConnect.setBackground(btnBg);
        }
    }

    /**
     * Clearing the translucent-status flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both
     * needed for setStatusBarColor to take effect.
     */
    private void windowManager() {
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so broadcasts reach the UI only while the screen
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(ikev2StateReceiver,
                new IntentFilter("ikev2ConnectionState"));
        // Re-read profile from preferences to get any updates
        profile = preference.getProfile();
        if (profile != null && serverNameText != null) {
            String name = profile.getProfileName();
            if (name != null && !name.isEmpty()) {
                serverNameText.setText(name);
            }
        }
        if (profile != null && serverAddressText != null) {
            String addr = profile.getServerAddress();
            if (addr != null && !addr.isEmpty()) {
                serverAddressText.setText(ProxyManager.maskAddress(addr));
            }
        }
        // Resyncs ikev2Started and the visuals with IKEv2Manager, covering state changes missed
        // while the receiver was unregistered.
        checkServiceRunning();
        updateProfileMismatchUI();

        // Initialise Fetch and theme if not done yet
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this).enableLogging(true)
                    .setDownloadConcurrentLimit(3).setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(5000000 / 8)).setProgressReportingInterval(1000).build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            int[] theme = new int[]{getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getInt("themeType", 0)};
            if (theme[0] == 0) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            else if (theme[0] == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("lightImage", "default");
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("darkImage", "default");
            }
            // initiate ran before this and may have seen an older bgImage, so the background is
            // applied again here with the value just loaded.
            if (!Constants.bgImage.equals("default")) root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }

        final RelativeLayout mainLayout = findViewById(R.id.main_layout);
        // Hides the system bars in sticky immersive mode; this is set again on every resume.
        mainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, so no status broadcast reaches the views after the
        // pause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ikev2StateReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The selected profile is written back on stop, so it survives the activity being
        // destroyed; a null profile is not saved.
        if (profile != null) preference.saveProfile(profile);
        super.onStop();
    }

}
