/*
 * Shows one stored WireGuard profile and lets the user connect, disconnect or switch the tunnel to
 * it. The profile comes from SharedPreferenceWg, and the live status comes from WireGuardManager
 * at create and resume time and from local "wgConnectionState" broadcasts while the screen is
 * resumed. A connect goes through prepareVpn, an optional dialog to stop OpenVPN, the system VPN
 * consent screen and then startWg, which connects on a worker thread and posts the result back to
 * the UI thread. The wgStarted flag is shared by the button handler, the receiver and the mismatch
 * check, and three helpers restyle the screen for the connected, connecting and disconnected
 * states.
 */
package com.talvedor.player.vpnFiles;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

public class WireGuardConnectionActivity extends AppCompatActivity {

    /**
     * Obtained as a singleton in initiate; every connect, disconnect and status query on this
     * screen goes through it.
     */
    private WireGuardManager wgManager;
    /**
     * Matched in onActivityResult to recognise the VPN consent result; results with other codes
     * are ignored.
     */
    private static final int VPN_REQUEST_CODE = 2;

    private TextView txtStatus;
    private Button btnConnect;
    /**
     * Set true only after a confirmed connect or a CONNECTED status or broadcast, and false on
     * error or disconnect; CONNECTING leaves it as it was. It decides whether the button connects
     * or disconnects.
     */
    private boolean wgStarted = false;
    private SharedPreferenceWg preference;
    /**
     * Reloaded from preferences on every onResume, so it can name a different profile than the
     * running tunnel; the separately saved connected name is what detects that.
     */
    private WgProfile profile;
    private CheckInternetConnection connection;

    // Server info
    private TextView serverNameText, endpointText, ipAddressText;

    // Protocol badge
    private TextView protocolBadge;

    // Header
    private ImageView rootBgImage;
    private BlurView headBlur;
    private RelativeLayout root;
    private View statusCircleBorder;
    private ImageView statusIcon;
    private CardView serverInfoCard;

    private CardView appOnlyCard;
    private SwitchCompat switchAppOnly;
    private TextView appOnlySubtitle;

    /**
     * Registered only between onResume and onPause, so broadcasts sent while paused are missed;
     * checkServiceRunning in onResume resynchronises. A null or unrecognised state is ignored.
     */
    BroadcastReceiver wgStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("state");
            if (state == null) return;
            switch (state) {
                case "CONNECTED":
                    wgStarted = true;
                    txtStatus.setText(getString(R.string.wg_connected));
                    btnConnect.setText(getString(R.string.wg_disconnect));
                    applyConnectedVisuals();
                    // Runs after the button text is set, so on a mismatch its switch-profile label
                    // replaces the disconnect label.
                    updateProfileMismatchUI();
                    break;
                case "CONNECTING":
                    txtStatus.setText(getString(R.string.wg_connecting));
                    btnConnect.setText(getString(R.string.connecting));
                    applyConnectingVisuals();
                    break;
                case "ERROR":
                    wgStarted = false;
                    txtStatus.setText(getString(R.string.wg_error));
                    btnConnect.setText(getString(R.string.wg_connect_now));
                    applyDisconnectedVisuals();
                    break;
                case "DISCONNECTED":
                    wgStarted = false;
                    txtStatus.setText(getString(R.string.wg_disconnected));
                    btnConnect.setText(getString(R.string.wg_connect_now));
                    applyDisconnectedVisuals();
                    updateProfileMismatchUI();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the framework rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wireguard_connection);

        // Views are bound here before setListeners attaches handlers to btnConnect, so swapping
        // these calls would dereference a null button.
        initiate();
        setListeners();
        windowManager();

        // In touch mode a view that is not focusable in touch mode cannot take focus, so this lets
        // the requestFocus below land on the button on TV.
        if (Constants.isRunningOnTv) {
            btnConnect.setFocusableInTouchMode(true);
        }
        btnConnect.requestFocus();
    }

    private BlurAlgorithm getBlurAlgorithm() {
        // RenderEffect-based blur needs API 31 (S) or higher; older devices fall back to the
        // RenderScript blur.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new RenderEffectBlur();
        } else {
            return new RenderScriptBlur(this);
        }
    }

    private void setUpBlurView() {
        // Skipped on TV, leaving headBlur null; any failure during setup is printed and swallowed
        // so the screen still opens without blur.
        if (Constants.isRunningOnTv) return;
        try {
            headBlur = findViewById(R.id.rl_settings);
            Drawable windowBackground = getWindow().getDecorView().getBackground();
            BlurAlgorithm algorithm = getBlurAlgorithm();
            // The window background is used to clear each blurred frame before the content of root
            // is drawn into it.
            headBlur.setupWith(root, algorithm)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initiate() {
        root = findViewById(R.id.main_layout);
        // Constants.bgImage is either the "default" marker or a file path; only a path replaces
        // the layout's background.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }

        setUpBlurView();

        rootBgImage = findViewById(R.id.rootBgImage);
        ConfigPrefManager prefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        // An empty theme background string leaves rootBgImage as the layout defines it.
        if (!prefManager.getThemeBackground().isEmpty()) {
            Glide.with(this).load(prefManager.getThemeBackground()).into(rootBgImage);
        }

        txtStatus = findViewById(R.id.txtStatus);
        btnConnect = findViewById(R.id.btnConnect);
        statusCircleBorder = findViewById(R.id.statusCircleBorder);
        statusIcon = findViewById(R.id.statusIcon);

        serverNameText = findViewById(R.id.serverName);
        serverInfoCard = findViewById(R.id.serverInfoCard);
        endpointText = findViewById(R.id.endpointText);
        ipAddressText = findViewById(R.id.ipAddressText);
        switchProfileCard = findViewById(R.id.switchProfileCard);
        connectedProfileText = findViewById(R.id.connectedProfileText);
        protocolBadge = findViewById(R.id.protocolBadge);

        // App-only mode
        appOnlyCard = findViewById(R.id.appOnlyCard);
        switchAppOnly = findViewById(R.id.switchAppOnly);
        appOnlySubtitle = findViewById(R.id.appOnlySubtitle);
        // findViewById returns null when the id is absent from the layout, hence the guard; the
        // card starts hidden.
        if (appOnlyCard != null) {
            appOnlyCard.setVisibility(View.GONE); // Hidden by default
        }

        // Initialize
        preference = new SharedPreferenceWg(this);
        // May be null when nothing is stored; every later use checks for that.
        profile = preference.getProfile();
        connection = new CheckInternetConnection();
        wgManager = WireGuardManager.getInstance(this);

        if (profile != null && serverNameText != null) {
            String name = profile.getProfileName();
            if (name != null && !name.isEmpty()) {
                // Only a non-empty name overwrites the text, so the layout's placeholder stays
                // otherwise.
                serverNameText.setText(name);
            }
        }

        if (profile != null && endpointText != null) {
            String ep = profile.getEndpoint();
            if (ep != null && !ep.isEmpty()) {
                // The endpoint is shown only through ProxyManager.maskAddress, never as the raw
                // value.
                endpointText.setText(ProxyManager.maskAddress(ep));
            }
        }

        // Placed last because it reads wgManager, preference and profile, all assigned just above.
        checkServiceRunning();
    }

    private void setListeners() {
        View backButton = findViewById(R.id.backButton);
        if (backButton != null) {
            backButton.setOnClickListener(v -> finish());
        }

        // Three cases: connected to another profile (e.g. "Home" running, "Work" shown)
        // disconnects and then calls prepareVpn, which takes its connect branch because
        // disconnectWg cleared wgStarted; connected to the same profile, or either name empty,
        // asks for confirmation; not connected starts the connect flow.
        btnConnect.setOnClickListener(v -> {
            if (wgStarted) {
                String connectedName = preference.getConnectedProfileName();
                String currentName = profile != null ? profile.getProfileName() : "";
                if (connectedName != null && !connectedName.isEmpty()
                        && currentName != null && !currentName.isEmpty()
                        && !connectedName.equals(currentName)) {
                    disconnectWg();
                    prepareVpn();
                } else {
                    confirmDisconnect();
                }
            } else {
                prepareVpn();
            }
        });
    }

    // ─── Connected state ────────────────────────────────────

    private TextView connectedProfileText;
    private CardView switchProfileCard;

    private void checkServiceRunning() {
        // Any value other than "CONNECTED", including null, counts as disconnected. Only the
        // connected branch sets texts; the other branch restyles and leaves the texts as they
        // were.
        String status = wgManager.getStatus();
        if ("CONNECTED".equals(status)) {
            wgStarted = true;
            applyConnectedVisuals();
            txtStatus.setText(getString(R.string.wg_connected));
            btnConnect.setText(getString(R.string.wg_disconnect));
            updateProfileMismatchUI();
        } else {
            wgStarted = false;
            applyDisconnectedVisuals();
        }
    }

    // ─── VPN flow ───────────────────────────────────────────

    private void prepareVpn() {
        // Doubles as a toggle: with the tunnel up it disconnects instead.
        if (!wgStarted) {
            // Without a network only a toast is shown and nothing is started.
            if (connection.netCheck(this)) {
                new OpenVPNService();
                String openvpnStatus = OpenVPNService.getStatus();
                // A running OpenVPN tunnel must be stopped first, so the user is asked before
                // WireGuard is started.
                if ("CONNECTED".equals(openvpnStatus)) {
                    showDisconnectOpenVpnDialog();
                } else {
                    // prepare returns an Intent when the user still has to grant VPN consent and
                    // null when this app is already prepared; in that case startWg runs directly.
                    Intent intent = VpnService.prepare(this);
                    if (intent != null) {
                        startActivityForResult(intent, VPN_REQUEST_CODE);
                    } else {
                        startWg();
                    }
                }
            } else {
                Toast.makeText(WireGuardConnectionActivity.this, "No internet connection!", Toast.LENGTH_SHORT).show();
            }
        } else {
            disconnectWg();
        }
    }

    private void startWg() {
        // Both a non-empty config and a non-empty name are required; otherwise only a toast is
        // shown and the UI is not touched.
        if (profile == null || profile.getConfigData() == null || profile.getConfigData().isEmpty()
                || profile.getProfileName() == null || profile.getProfileName().isEmpty()) {
            Toast.makeText(this, getString(R.string.wg_no_config), Toast.LENGTH_SHORT).show();
            return;
        }

        // Connecting visuals are applied at once, before the worker thread, so the user sees
        // progress while connect runs.
        txtStatus.setText(getString(R.string.wg_connecting));
        applyConnectingVisuals();
        btnConnect.setText(getString(R.string.connecting));

        // connect runs off the UI thread, and every view change is posted back with runOnUiThread.
        new Thread(() -> {
            try {
                boolean isFullTunnel = true; // Always full tunnel
                wgManager.connect(profile.getProfileName(), profile.getConfigData(), isFullTunnel);
                runOnUiThread(() -> {
                    // The activity may have finished while connecting; returning here avoids
                    // touching views of a closed screen.
                    if (isFinishing() || isDestroyed()) return;
                    wgStarted = true;
                    // After a successful connect, records of other protocols are cleared: the
                    // OpenVPN server name, the IKEv2 profile name and the active proxy. All IKEv2
                    // and proxy rows are also marked inactive, so only WireGuard is recorded as
                    // connected.
                    SharedPreferenceVpn preferenceVpn = new SharedPreferenceVpn(this);
                    preferenceVpn.clearConnectedServerName();
                    SharedPreferenceIkev2 preferenceIkev2 = new SharedPreferenceIkev2(this);
                    preferenceIkev2.clearConnectedProfileName();
                    SharedPreferenceProxy preferenceProxy = new SharedPreferenceProxy(this);
                    preferenceProxy.clearActiveProfile();
                    VpnDatabase db = VpnDatabaseClient.Companion.getInstance(this).getVpnDatabase();
                    db.ikev2ProfileDao().deactivateAll();
                    db.proxyProfileDao().deactivateAll();
                    // This saved name is what the button handler and updateProfileMismatchUI
                    // compare with the shown profile.
                    preference.saveConnectedProfileName(profile.getProfileName());
                    txtStatus.setText(getString(R.string.wg_connected));
                    btnConnect.setText(getString(R.string.wg_disconnect));
                    applyConnectedVisuals();
                    // Comes after the texts are set, so a mismatch label can override the
                    // disconnect text.
                    updateProfileMismatchUI();
                    Toast.makeText(this, "Connected", Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) return;
                    wgStarted = false;
                    txtStatus.setText(getString(R.string.wg_error));
                    btnConnect.setText(getString(R.string.wg_connect_now));
                    applyDisconnectedVisuals();
                    Toast.makeText(this, "VPN Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    private void disconnectWg() {
        try {
            // If disconnect throws, the saved name, the flag and the UI stay unchanged and only a
            // toast reports the error.
            wgManager.disconnect();
            preference.clearConnectedProfileName();
            wgStarted = false;
            txtStatus.setText(getString(R.string.wg_disconnected));
            btnConnect.setText(getString(R.string.wg_connect_now));
            applyDisconnectedVisuals();
            // With wgStarted now false there is never a mismatch, so this hides the switch card.
            updateProfileMismatchUI();
        } catch (Exception e) {
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void confirmDisconnect() {
        // Showing a dialog on a finishing activity fails because its window token is gone, hence
        // the early return.
        if (isFinishing() || isDestroyed()) return;
        Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        dialog.setContentView(R.layout.playera_add_alert_box);

        // The dialog window takes 95% of each screen dimension, e.g. 1080x1920 px gives 1026x1824
        // after truncation.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(width, height);
        }
        // Back and outside taps do not close it; only the two buttons do.
        dialog.setCancelable(false);

        TextView description = dialog.findViewById(R.id.tv_description);
        Button yesButton = dialog.findViewById(R.id.btn_yes);
        Button noButton = dialog.findViewById(R.id.btn_no);
        description.setText(R.string.wg_connection_close_confirm);
        dialog.show();
        yesButton.setOnClickListener(v -> {
            dialog.dismiss();
            disconnectWg();
        });
        noButton.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Uses the same alert layout as confirmDisconnect. Yes stops OpenVPN, clears its saved server
     * name and then repeats the consent-or-start step of prepareVpn.
     */
    private void showDisconnectOpenVpnDialog() {
        if (isFinishing() || isDestroyed()) return;
        Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        dialog.setContentView(R.layout.playera_add_alert_box);

        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(width, height);
        }
        dialog.setCancelable(false);

        TextView description = dialog.findViewById(R.id.tv_description);
        Button yesButton = dialog.findViewById(R.id.btn_yes);
        Button noButton = dialog.findViewById(R.id.btn_no);
        description.setText(R.string.wg_disconnect_openvpn_first);
        dialog.show();
        yesButton.setOnClickListener(v -> {
            dialog.dismiss();
            // A failure while stopping OpenVPN is printed and swallowed, so the WireGuard start is
            // still attempted.
            try {
                new OpenVPNThread();
                OpenVPNThread.stop();
                SharedPreferenceVpn preferenceVpn = new SharedPreferenceVpn(this);
                preferenceVpn.clearConnectedServerName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = VpnService.prepare(this);
            if (intent != null) {
                startActivityForResult(intent, VPN_REQUEST_CODE);
            } else {
                startWg();
            }
        });
        noButton.setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means consent was granted and the connect proceeds; any other result, such as
        // the user declining, only shows a toast.
        if (requestCode == VPN_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                startWg();
            } else {
                Toast.makeText(this, getString(R.string.wg_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // ─── Profile mismatch ───────────────────────────────────

    private void updateProfileMismatchUI() {
        // Nothing to show or hide when the card or its text is absent from the layout.
        if (switchProfileCard == null || connectedProfileText == null) return;

        String connectedName = preference.getConnectedProfileName();
        // A null profile maps to an empty name, which can never produce a mismatch.
        String currentName = profile != null ? profile.getProfileName() : "";

        // Example: tunnel up, connected "Home", shown "Work" gives a mismatch, so the card shows
        // the wg_connected_to text with "Home" and the button gets wg_switch_profile formatted
        // with "Work". Equal names, an empty name or a down tunnel hide the card.
        boolean mismatch = wgStarted
                && connectedName != null && !connectedName.isEmpty()
                && currentName != null && !currentName.isEmpty()
                && !connectedName.equals(currentName);

        if (mismatch) {
            switchProfileCard.setVisibility(View.VISIBLE);
            connectedProfileText.setText(getString(R.string.wg_connected_to, connectedName));
            btnConnect.setText(getString(R.string.wg_switch_profile, currentName));
        } else {
            switchProfileCard.setVisibility(View.GONE);
        }
    }

    // ─── IP fetch ───────────────────────────────────────────

    private void fetchPublicIp() {
        // Network I/O is not allowed on the main thread on Android, so the lookup runs on its own
        // thread.
        new Thread(() -> {
            try {
                java.net.URL url = new java.net.URL("https://api.ipify.org");
                java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
                // Both connect and read give up after 5000 ms; any failure is printed and the
                // shown address stays as before.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                java.io.BufferedReader reader = new java.io.BufferedReader(
                        new java.io.InputStreamReader(conn.getInputStream()));
                // Only the first response line is used; a null or empty line leaves the text
                // unchanged.
                String ip = reader.readLine();
                reader.close();
                conn.disconnect();
                if (ip != null && !ip.isEmpty()) {
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) return;
                        if (ipAddressText != null) {
                            // The public address is shown only in masked form.
                            ipAddressText.setText(ProxyManager.maskAddress(ip));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    // ─── Visual helpers ─────────────────────────────────────

    private void applyConnectedVisuals() {
        int green = Color.parseColor("#4CAF50");

        // 3 dp converted to pixels, e.g. density 2.0 gives 6 px; the cast truncates fractions.
        int strokeWidth = (int) (3 * getResources().getDisplayMetrics().density);

        // The stroke changes only when the background is a GradientDrawable; any other drawable is
        // left as is.
        if (statusCircleBorder != null && statusCircleBorder.getBackground() instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) statusCircleBorder.getBackground();
            gd.setStroke(strokeWidth, green);
        }
        if (statusIcon != null) {
            statusIcon.setImageResource(R.drawable.ic_shield_check);
            statusIcon.setColorFilter(green);
        }

        // Every call starts a new lookup, and this helper runs from the receiver,
        // checkServiceRunning and startWg.
        fetchPublicIp();

        if (txtStatus != null) txtStatus.setTextColor(green);
        if (serverInfoCard != null) serverInfoCard.setVisibility(View.VISIBLE);

        if (btnConnect != null) {
            GradientDrawable btnBg = new GradientDrawable();
            btnBg.setColor(Color.parseColor("#F44336"));
            // 28 dp corner radius, e.g. 84 px at density 3.0.
            btnBg.setCornerRadius(28 * getResources().getDisplayMetrics().density);
            btnConnect.setBackground(btnBg);
        }
    }

    /**
     * Reverts to the idle style: shield-off icon, white text and icon tint, hidden server card and
     * an outlined button.
     */
    private void applyDisconnectedVisuals() {
        int grey = Color.parseColor("#555555");

        int strokeWidth = (int) (3 * getResources().getDisplayMetrics().density);

        if (statusCircleBorder != null && statusCircleBorder.getBackground() instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) statusCircleBorder.getBackground();
            gd.setStroke(strokeWidth, grey);
        }
        if (statusIcon != null) {
            statusIcon.setImageResource(R.drawable.ic_shield_off);
            statusIcon.setColorFilter(Color.WHITE);
        }
        if (txtStatus != null) txtStatus.setTextColor(Color.WHITE);
        if (serverInfoCard != null) serverInfoCard.setVisibility(View.GONE);

        if (btnConnect != null) {
            GradientDrawable outlineBtnBg = new GradientDrawable();
            outlineBtnBg.setColor(Color.TRANSPARENT);
            // 1.5 dp outline, e.g. 3 px at density 2.0, truncated by the cast.
            outlineBtnBg.setStroke((int)(1.5f * getResources().getDisplayMetrics().density), Color.parseColor("#80FFFFFF"));
            outlineBtnBg.setCornerRadius(28 * getResources().getDisplayMetrics().density);
            btnConnect.setBackground(outlineBtnBg);
        }
    }

    /**
     * Applied both by startWg before the worker thread and by the receiver's CONNECTING state; the
     * server card is hidden until a connect is confirmed.
     */
    private void applyConnectingVisuals() {
        int amber = Color.parseColor("#FFC107");

        int strokeWidth = (int) (3 * getResources().getDisplayMetrics().density);

        if (statusCircleBorder != null && statusCircleBorder.getBackground() instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) statusCircleBorder.getBackground();
            gd.setStroke(strokeWidth, amber);
        }
        if (statusIcon != null) {
            statusIcon.setImageResource(R.drawable.ic_vpn_key);
            statusIcon.setColorFilter(amber);
        }
        if (txtStatus != null) txtStatus.setTextColor(amber);
        if (serverInfoCard != null) serverInfoCard.setVisibility(View.GONE);

        if (btnConnect != null) {
            GradientDrawable btnBg = new GradientDrawable();
            btnBg.setColor(amber);
            btnBg.setCornerRadius(28 * getResources().getDisplayMetrics().density);
            btnConnect.setBackground(btnBg);
        }
    }

    // ─── Window manager ─────────────────────────────────────

    private void windowManager() {
        Window window = getWindow();
        // setStatusBarColor takes effect only when the window draws system bar backgrounds and the
        // status bar is not translucent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(wgStateReceiver, new IntentFilter("wgConnectionState"));
        // The stored profile may have changed while this screen was away, so it and its labels are
        // reloaded.
        profile = preference.getProfile();

        if (profile != null && serverNameText != null) {
            String name = profile.getProfileName();
            if (name != null && !name.isEmpty()) serverNameText.setText(name);
        }
        if (profile != null && endpointText != null) {
            String ep = profile.getEndpoint();
            if (ep != null && !ep.isEmpty()) endpointText.setText(ProxyManager.maskAddress(ep));
        }

        checkServiceRunning();
        // checkServiceRunning only updates the mismatch card on its connected branch; this call
        // also hides it when the tunnel is down.
        updateProfileMismatchUI();

        // When no shared Fetch instance exists yet, this block sets the TV flag, builds the
        // download client, applies the saved night mode and picks the background image.
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature("android.software.leanback");

            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000L))
                    .setProgressReportingInterval(1000L)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            SharedPreferences sp = getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
            int themeId = sp.getInt("themeType", 0);
            // themeType 0 follows the system and keeps the current bgImage; 1 is light and reads
            // lightImage; any other value is dark and reads darkImage.
            switch (themeId) {
                case 0:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    break;
                case 1:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    Constants.bgImage = sp.getString("lightImage", "default");
                    break;
                default:
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    Constants.bgImage = sp.getString("darkImage", "default");
                    break;
            }
            // initiate ran before bgImage was set here, so the background is applied again.
            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }
        final RelativeLayout rootLayout = findViewById(R.id.main_layout);
        // Immersive fullscreen flags are applied again on every resume.
        rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    protected void onPause() {
        // Unregistered before super, mirroring the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wgStateReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The current profile is written back when the screen stops; a null profile is skipped.
        if (profile != null) preference.saveProfile(profile);
        super.onStop();
    }
}
