/*
 * Shows the IKEv2 profiles stored through the Room DAO in a two-column grid and lets the user add,
 * inspect, delete or pick one, or disconnect. onCreate finds the views and wires listeners.
 * onResume reloads the list and the status line every time the screen returns, and when the shared
 * Fetch instance is missing it also rebuilds it and reapplies the saved theme. Picking a profile
 * marks it active in the database and opens IKEv2ConnectionActivity, while connection state is
 * read from the IKEv2Manager singleton. loadProfiles keeps profileList, the adapter and the
 * empty-state visibility in step after each change.
 */
package com.talvedor.player.vpnFiles;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvedor.player.R;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.ThrottledHttpUrlConnectionDownloader;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists saved IKEv2 profiles and lets the user add, connect to, or delete them.
 */
public class IKEv2ManagerActivity extends AppCompatActivity implements Ikev2ProfileAdapter.OnIkev2ProfileClick {

    private RelativeLayout root;
    private ImageView rootBgImage;
    private View backButton;
    private ProgressBar mProgressBar;

    private CardView btnAddNew;
    private CardView btnAddNew2;
    private LinearLayout emptyState;
    private RecyclerView filesRecycler;
    private RelativeLayout rvContainer;

    private TextView txtIkev2Status;
    private CardView btnDisconnect;

    /**
     * Recreated by every loadProfiles call. The span lookup reads its item count, so it is null
     * until the first load.
     */
    private Ikev2ProfileAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * In-memory copy of the DAO rows, replaced by loadProfiles. The add dialog checks names
     * against it, and delete removes from it directly.
     */
    private List<Ikev2Profile> profileList = new ArrayList<>();
    private Ikev2ProfileDao dao;

    private BlurView headBlur;
    private Dialog addDialog;

    /**
     * Created here with this activity's context; the manager keeps only the application context.
     */
    private IKEv2Manager ikev2Manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ikev2_manager);
        // initiate has to run first because setListeners uses the views and the manager it looks
        // up.
        initiate();
        setListeners();
        windowManager();

        // The screen still opens on older versions so profiles can be managed; connect there
        // throws and reports UNSUPPORTED.
        if (!IKEv2Manager.isSupported()) {
            Toast.makeText(this, "IKEv2 requires Android 11 or higher", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * RenderEffect blur is available from Android 12 (S); older versions fall back to
     * RenderScript.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new RenderEffectBlur()
                : new RenderScriptBlur(this);
    }

    private void setUpBlurView() {
        // On TV devices blur is skipped entirely and headBlur stays null.
        if (Constants.isRunningOnTv) {
            return;
        }
        // A failure while setting up blur is printed and ignored, so the screen still opens
        // without it.
        try {
            headBlur = findViewById(R.id.rl_settings);
            final Drawable windowBackground = getWindow().getDecorView().getBackground();
            BlurAlgorithm blurAlgorithm = getBlurAlgorithm();
            headBlur.setupWith(root, blurAlgorithm)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(v -> finish());

        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddIkev2Dialog();
            }
        });
        btnAddNew2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddIkev2Dialog();
            }
        });

        // Disconnects, clears every active flag in the database, then refreshes the status line
        // and rebuilds the list so no row still shows as active.
        btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ikev2Manager.disconnect();
                dao.deactivateAll();
                updateStatusBar();
                loadProfiles();
            }
        });
    }

    private void initiate() {
        root = findViewById(R.id.main_layout);
        // "default" means no custom background; any other value is treated as a file path.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        setUpBlurView();

        rootBgImage = findViewById(R.id.rootBgImage);
        ConfigPrefManager manager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        String mediaPath = manager.getThemeBackground();
        // An empty theme path leaves the layout's own image in place.
        if (!mediaPath.isEmpty()) {
            Glide.with(this).load(mediaPath).into(rootBgImage);
        }

        backButton = findViewById(R.id.backButton);
        mProgressBar = findViewById(R.id.progressBar);

        // The DAO and the manager are obtained here, before any listener or onResume can use them.
        dao = VpnDatabaseClient.Companion.getInstance(this).getVpnDatabase().ikev2ProfileDao();
        ikev2Manager = IKEv2Manager.getInstance(this);

        btnAddNew = findViewById(R.id.btnAddNew);
        btnAddNew2 = findViewById(R.id.btnAddNew2);
        emptyState = findViewById(R.id.emptyState);
        filesRecycler = findViewById(R.id.filesRecycler);
        rvContainer = findViewById(R.id.rvContainer);

        txtIkev2Status = findViewById(R.id.txtIkev2Status);
        btnDisconnect = findViewById(R.id.btnDisconnect);

        gridLayoutManager = new GridLayoutManager(this, 2);
        // A single profile spans both columns. With 1 item getSpanSize returns 2, so the card
        // fills the row. With 3 items each returns 1, and the third sits alone in the left column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null && adapter.getItemCount() == 1) {
                    return 2;
                }
                return 1;
            }
        });
        filesRecycler.setLayoutManager(gridLayoutManager);
    }

    private void loadProfiles() {
        // Called from onResume, after an add and after disconnect. It builds a new adapter from a
        // fresh DAO query instead of updating the old one.
        dao = VpnDatabaseClient.Companion.getInstance(this).getVpnDatabase().ikev2ProfileDao();
        profileList = dao.getAllProfiles();

        adapter = new Ikev2ProfileAdapter(this, profileList, this);
        filesRecycler.setAdapter(adapter);

        if (profileList.isEmpty()) {
            emptyState.setVisibility(View.VISIBLE);
            rvContainer.setVisibility(View.GONE);
        } else {
            emptyState.setVisibility(View.GONE);
            rvContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateStatusBar() {
        // Reads the static flag, which is true only after a connect call in this process reached
        // CONNECTED.
        if (IKEv2Manager.isIkev2Connected()) {
            String activeName = ikev2Manager.getActiveProfileName();
            // Shows the connected label followed by the active profile name, in green, and reveals
            // the disconnect button.
            txtIkev2Status.setText(getString(R.string.ikev2_connected) + ": " + activeName);
            txtIkev2Status.setTextColor(Color.parseColor("#4CAF50"));
            btnDisconnect.setVisibility(View.VISIBLE);
        } else {
            txtIkev2Status.setText(R.string.ikev2_disconnected);
            txtIkev2Status.setTextColor(Color.WHITE);
            btnDisconnect.setVisibility(View.GONE);
        }
    }

    private void windowManager() {
        Window window = getWindow();
        // Makes the status bar opaque and colours it with colorPrimaryDark.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    private void showAddIkev2Dialog() {
        // A dialog shown after the activity is finishing or destroyed would fail because its
        // window is gone.
        if (isFinishing() || isDestroyed()) return;

        addDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        addDialog.setContentView(R.layout.dialog_add_ikev2);

        // Both sizes are 99% of the display, truncated: a 1080-pixel-wide screen gives a width of
        // 1069.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);

        if (addDialog.getWindow() != null) {
            addDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            addDialog.getWindow().setLayout(width, height);
        }

        EditText etName = addDialog.findViewById(R.id.etIkev2Name);
        EditText etServer = addDialog.findViewById(R.id.etIkev2Server);
        EditText etRemoteId = addDialog.findViewById(R.id.etIkev2RemoteId);
        EditText etUsername = addDialog.findViewById(R.id.etIkev2Username);
        EditText etPassword = addDialog.findViewById(R.id.etIkev2Password);
        EditText etCountry = addDialog.findViewById(R.id.etIkev2Country);

        // Closing discards whatever was typed.
        addDialog.findViewById(R.id.btnClose).setOnClickListener(v -> addDialog.dismiss());

        addDialog.findViewById(R.id.btnSaveIkev2).setOnClickListener(v -> {
            // Every field is trimmed, so input of only spaces counts as empty.
            String name = etName.getText().toString().trim();
            String server = etServer.getText().toString().trim();
            String remoteId = etRemoteId.getText().toString().trim();
            String username = etUsername.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            String country = etCountry.getText().toString().trim();

            // Fields are checked in the order name, server, username, password; only the first
            // empty one gets an error and focus. Remote ID and country may stay empty.
            if (name.isEmpty()) {
                etName.setError(getString(R.string.ikev2_name));
                etName.requestFocus();
                return;
            }
            if (server.isEmpty()) {
                etServer.setError(getString(R.string.ikev2_invalid_server));
                etServer.requestFocus();
                return;
            }
            if (username.isEmpty()) {
                etUsername.setError(getString(R.string.ikev2_invalid_username));
                etUsername.requestFocus();
                return;
            }
            if (password.isEmpty()) {
                etPassword.setError(getString(R.string.ikev2_invalid_password));
                etPassword.requestFocus();
                return;
            }
            // Same fallback as IKEv2Manager.connect, but stored with the profile.
            if (remoteId.isEmpty()) remoteId = server;

            // Exact, case-sensitive comparison against the list loaded last, so "Home" and "home"
            // can both exist.
            for (Ikev2Profile p : profileList) {
                if (name.equals(p.getProfileName())) {
                    Toast.makeText(this, "Profile with this name already exists", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Built with id 0, "local", an empty string, false and the current time in
            // milliseconds, then inserted.
            Ikev2Profile newProfile = new Ikev2Profile(0, name, server, remoteId, username, password, "local", country, "", false, System.currentTimeMillis());
            dao.insertProfile(newProfile);
            // Reloads before dismissing so the new row and the list visibility are already
            // updated.
            loadProfiles();
            addDialog.dismiss();
        });

        addDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sets up process-wide state (TV flag, downloader, theme) only when Constants.fetch is
        // null; otherwise the whole block is skipped.
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            // Allows at most 3 concurrent downloads and reports progress every 1000 ms.
            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000L))
                    .setProgressReportingInterval(1000)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            // themeType 0 follows the system theme. 1 forces light and reads lightImage. Any other
            // value forces dark and reads darkImage.
            int[] count = {getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getInt("themeType", 0)};
            if (count[0] == 0) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            } else if (count[0] == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("lightImage", "default");
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("darkImage", "default");
            }
            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }

        RelativeLayout root = findViewById(R.id.main_layout);
        // Hides the status and navigation bars in sticky immersive mode; this is set again on
        // every resume.
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Runs on every resume, so coming back from IKEv2ConnectionActivity shows the current list
        // and state.
        loadProfiles();
        updateStatusBar();
    }

    @Override
    public void onProfileClick(Ikev2Profile profile) {
        // Stores the chosen profile in SharedPreferenceIkev2. deactivateAll runs before
        // activateProfile; in the other order it would clear the flag just set.
        new SharedPreferenceIkev2(this).saveProfile(profile);
        dao.deactivateAll();
        dao.activateProfile(profile.getId());
        startActivity(new Intent(this, IKEv2ConnectionActivity.class));
    }

    @Override
    public void onMenuClick(int itemId, Ikev2Profile profile) {
        // 1 shows details and 2 deletes; any other id does nothing.
        if (itemId == 1) {
            // Server and remote ID are shown only through ProxyManager.maskAddress, and an empty
            // remote ID is shown as the server.
            String mserver = ProxyManager.maskAddress(profile.getServerAddress());
            String remoteId = profile.getRemoteId() != null && !profile.getRemoteId().isEmpty() ? profile.getRemoteId() : profile.getServerAddress();
            Toast.makeText(this, "Name: " + profile.getProfileName() + "\nServer: " + mserver + "\nRemote ID: " + ProxyManager.maskAddress(remoteId) + "\nSource: " + profile.getSource(), Toast.LENGTH_LONG).show();
        } else if (itemId == 2) {
            // Disconnects only when this row is flagged active and the manager reports connected.
            if (profile.isActive() && IKEv2Manager.isIkev2Connected()) {
                ikev2Manager.disconnect();
                updateStatusBar();
            }
            // Removes the row from the database and from the list; notifyDataSetChanged redraws
            // the grid, and a single remaining profile then spans both columns.
            dao.deleteProfile(profile);
            profileList.remove(profile);
            adapter.notifyDataSetChanged();
            // Only the empty case changes visibility; otherwise the list stays shown.
            if (profileList.isEmpty()) {
                emptyState.setVisibility(View.VISIBLE);
                rvContainer.setVisibility(View.GONE);
            }
        }
    }
}
