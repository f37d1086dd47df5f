/*
 * Shows the stored proxy profiles in a two-column grid and lets the user add, activate,
 * deactivate, inspect, test and delete them. onCreate binds views and the DAO in initiate, then
 * wires buttons in setListeners and colours the status bar. onResume initialises shared app state
 * once if it is missing, reloads the profile list and refreshes the status line. Activation
 * changes write to the DAO and to ProxyManager, then call updateStatusBar and loadProfiles so the
 * header and cards match the database. profileList is the list last read from the DAO; the add
 * dialog's name check and the delete path both read it.
 */
package com.talvedor.player.vpnFiles;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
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
 * The adapter calls back into onProfileClick for a tap on a card and into onMenuClick for a card's
 * menu actions.
 */
public class ProxyManagerActivity extends AppCompatActivity implements ProxyProfileAdapter.OnProxyProfileClick {

    private ProxyProfileDao dao;
    private ProxyProfileAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private ProgressBar mProgressBar;
    private RecyclerView filesRecycler;
    private CardView btnAddNew, btnAddNew2, btnDisableAll;
    private LinearLayout emptyState;
    private View backButton;
    private TextView txtProxyStatus;
    private ProxyManager proxyManager;
    private RelativeLayout root, rvContainer;
    /**
     * Assigned only when setUpBlurView gets past its TV check, so it stays null on TV.
     */
    private BlurView headBlur;
    private ImageView rootBgImage;
    private Dialog addDialog;

    /**
     * Replaced on every loadProfiles call and passed to each new adapter.
     */
    private List<ProxyProfile> profileList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        this.requestWindowFeature(1);
        setContentView(R.layout.activity_proxy_manager);

        // initiate must run first because setListeners dereferences the buttons that initiate
        // looks up.
        initiate();
        setListeners();
        windowManager();
    }

    private BlurAlgorithm getBlurAlgorithm() {
        // Picks RenderEffectBlur on Android 12 (API 31) and above, and RenderScriptBlur on older
        // releases.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new RenderEffectBlur()
                : new RenderScriptBlur(this);
    }

    private void setUpBlurView() {
        // Blur is skipped on TV, leaving the header unblurred.
        if (Constants.isRunningOnTv) return;
        try {
            headBlur = findViewById(R.id.rl_settings);
            Drawable theme = getWindow().getDecorView().getBackground();
            BlurAlgorithm algo = getBlurAlgorithm();
            // The blur samples root as its source and clears each frame with the window
            // background. Any exception is only logged, so a blur failure does not abort onCreate.
            headBlur.setupWith(root, algo).setFrameClearDrawable(theme).setBlurRadius(Constants.BLUR_VIEW_RADIUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(v -> finish());

        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddProxyDialog();
            }
        });

        btnAddNew2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddProxyDialog();
            }
        });

        btnDisableAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns off the live proxy before clearing every profile's active flag. It then
                // refreshes the header and reloads the cards so they read the cleared flags.
                proxyManager.disableProxy();
                dao.deactivateAll();
                updateStatusBar();
                loadProfiles();
            }
        });
    }

    private void initiate() {
        root = findViewById(R.id.main_layout);
        // The string "default" means no custom image; anything else is treated as a file path.
        if (!Constants.bgImage.equals("default")) root.setBackground(Drawable.createFromPath(Constants.bgImage));
        setUpBlurView();
        rootBgImage = findViewById(R.id.rootBgImage);

        ConfigPrefManager configPref = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        String themeBgImage = configPref.getThemeBackground();
        // The theme image is loaded over the layout only when a path or URL is configured.
        if (!themeBgImage.isEmpty()) {
            Glide.with(this).load(themeBgImage).into(rootBgImage);
        }

        backButton = findViewById(R.id.backButton);
        mProgressBar = findViewById(R.id.progressBar);
        // The DAO is fetched here as well as in loadProfiles, so the button listeners can use it
        // before onResume runs.
        dao = VpnDatabaseClient.Companion.getInstance(this).getVpnDatabase().proxyProfileDao();
        proxyManager = ProxyManager.getInstance(this);

        btnAddNew = findViewById(R.id.btnAddNew);
        btnAddNew2 = findViewById(R.id.btnAddNew2);
        emptyState = findViewById(R.id.emptyState);
        filesRecycler = findViewById(R.id.filesRecycler);
        rvContainer = findViewById(R.id.rvContainer);
        txtProxyStatus = findViewById(R.id.txtProxyStatus);
        btnDisableAll = findViewById(R.id.btnDisableAll);

        gridLayoutManager = new GridLayoutManager(this, 2);
        // The span is computed at layout time from the current adapter. With one profile, that
        // card spans both columns. With three, the first row holds two cards and the third card
        // takes half a row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null && adapter.getItemCount() == 1) return 2;
                return 1;
            }
        });
        filesRecycler.setLayoutManager(gridLayoutManager);
    }

    private void loadProfiles() {
        dao = VpnDatabaseClient.Companion.getInstance(this).getVpnDatabase().proxyProfileDao();
        // Reads the full profile table through the DAO on the calling thread, which here is the
        // main thread.
        profileList = dao.getAllProfiles();
        adapter = new ProxyProfileAdapter(this, profileList, this);
        filesRecycler.setAdapter(adapter);

        // Switches between the empty-state panel and the list container.
        if (profileList.isEmpty()) {
            emptyState.setVisibility(View.VISIBLE);
            rvContainer.setVisibility(View.GONE);
        } else {
            emptyState.setVisibility(View.GONE);
            rvContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateStatusBar() {
        // The active check is static on ProxyManager, but the profile name comes from the instance
        // obtained in initiate. The disable-all button is shown only while a proxy is active.
        if (ProxyManager.isProxyActive()) {
            String name = proxyManager.getActiveProfileName();
            txtProxyStatus.setText(getString(R.string.proxy_enabled) + ": " + name);
            txtProxyStatus.setTextColor(Color.parseColor("#4CAF50"));
            btnDisableAll.setVisibility(View.VISIBLE);
        } else {
            txtProxyStatus.setText(R.string.proxy_disabled);
            txtProxyStatus.setTextColor(Color.WHITE);
            btnDisableAll.setVisibility(View.GONE);
        }
    }

    private void windowManager() {
        Window window = getWindow();
        // Setting FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and clearing the translucent flag is what lets
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    // region Add Proxy Dialog

    private void showAddProxyDialog() {
        // Avoids opening a dialog on an activity that is finishing or already destroyed.
        if (isFinishing() || isDestroyed()) return;

        addDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        addDialog.setContentView(R.layout.dialog_add_proxy);
        // Sizes are truncated to ints: a 1080 by 1920 screen gives 1069 by 1900.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        if (addDialog.getWindow() != null) {
            addDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            addDialog.getWindow().setLayout(width, height);
        }

        EditText etName = addDialog.findViewById(R.id.etProxyName);
        Spinner spType = addDialog.findViewById(R.id.spProxyType);
        EditText etHost = addDialog.findViewById(R.id.etProxyHost);
        EditText etPort = addDialog.findViewById(R.id.etProxyPort);
        SwitchCompat swAuth = addDialog.findViewById(R.id.swAuth);
        LinearLayout authLayout = addDialog.findViewById(R.id.authLayout);
        EditText etUsername = addDialog.findViewById(R.id.etUsername);
        EditText etPassword = addDialog.findViewById(R.id.etPassword);
        EditText etCountry = addDialog.findViewById(R.id.etCountry);

        // Setup proxy type spinner
        String[] types = {"HTTP", "HTTPS"};
        ArrayAdapter<String> spAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spType.setAdapter(spAdapter);

        // Toggle auth fields
        swAuth.setOnCheckedChangeListener((buttonView, isChecked) -> {
            authLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        // Close
        addDialog.findViewById(R.id.btnClose).setOnClickListener(v -> addDialog.dismiss());

        // Save
        addDialog.findViewById(R.id.btnSaveProxy).setOnClickListener(v -> {
            // Checks run in order: name, host, port, credentials, then duplicate name. The first
            // failure marks its field or shows a toast and returns, leaving the dialog open.
            String name = etName.getText().toString().trim();
            String host = etHost.getText().toString().trim();
            String portStr = etPort.getText().toString().trim();
            // The stored type is the lower-cased spinner label, so it is either "http" or "https".
            String type = spType.getSelectedItem().toString().toLowerCase();
            String username = etUsername.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            String country = etCountry.getText().toString().trim();

            if (name.isEmpty()) {
                etName.setError(getString(R.string.proxy_name));
                etName.requestFocus();
                return;
            }
            if (host.isEmpty()) {
                etHost.setError(getString(R.string.proxy_invalid_host));
                etHost.requestFocus();
                return;
            }

            int port;
            try {
                // "8080" passes. "0" and "70000" fail the range check. An empty field or "abc"
                // throws NumberFormatException and gets the same port error.
                port = Integer.parseInt(portStr);
                if (port < 1 || port > 65535) {
                    etPort.setError(getString(R.string.proxy_invalid_port));
                    etPort.requestFocus();
                    return;
                }
            } catch (NumberFormatException e) {
                etPort.setError(getString(R.string.proxy_invalid_port));
                etPort.requestFocus();
                return;
            }

            // Username and password are required only while the auth switch is on.
            if (swAuth.isChecked()) {
                if (username.isEmpty()) {
                    etUsername.setError(getString(R.string.proxy_username));
                    etUsername.requestFocus();
                    return;
                }
                if (password.isEmpty()) {
                    etPassword.setError(getString(R.string.proxy_password));
                    etPassword.requestFocus();
                    return;
                }
            }

            // The name check is exact and case-sensitive against the in-memory list, so "Home" and
            // "home" can coexist.
            for (ProxyProfile existing : profileList) {
                if (name.equals(existing.getProfileName())) {
                    Toast.makeText(ProxyManagerActivity.this, "Profile with this name already exists", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // With auth off, any text typed into the credential fields is stored as empty. New
            // profiles are marked local and inactive, and stamped with the current time in
            // milliseconds.
            ProxyProfile profile = new ProxyProfile(
                    0, name, type, host, port,
                    swAuth.isChecked() ? username : "",
                    swAuth.isChecked() ? password : "",
                    "local", country, "", false, System.currentTimeMillis()
            );

            // Reloading after the insert puts the new profile on screen and into profileList, so
            // the next duplicate check sees it.
            dao.insertProfile(profile);
            loadProfiles();
            addDialog.dismiss();
        });

        addDialog.show();
    }

    // endregion

    // region Lifecycle & Adapter Callbacks

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only while the shared Fetch instance is null. It then sets the TV flag, builds
        // Fetch with at most three concurrent downloads and 1000 ms progress reports, and applies
        // the saved theme.
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature("android.software.leanback");
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true).setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(5000 * 125L))
                    .setProgressReportingInterval(1000).build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            final int[] themeType = {getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getInt("themeType", 0)};

            // themeType 0 follows the system setting. 1 forces light mode and uses the light
            // image. Any other value forces dark mode and uses the dark image.
            if (themeType[0] == 0)
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            else if (themeType[0] == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("lightImage", "default");
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("darkImage", "default");
            }
            // The background is applied again because initiate ran before bgImage could be set in
            // this block.
            if (!Constants.bgImage.equals("default")) root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }

        RelativeLayout main_layout = findViewById(R.id.main_layout);
        // Immersive sticky mode hides the status and navigation bars. It is reapplied on every
        // resume so the bars stay hidden after returning to the screen.
        main_layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Reloading on each resume picks up profile changes made while the activity was in the
        // background.
        loadProfiles();
        updateStatusBar();
    }

    @Override
    public void onProfileClick(ProxyProfile profile) {
        // A tap on the active profile while the proxy runs turns it off. Otherwise the tapped
        // profile is activated, including when it is flagged active but no proxy is running.
        // deactivateAll runs before activateProfile so at most one profile stays flagged.
        if (profile.isActive() && ProxyManager.isProxyActive()) {
            proxyManager.disableProxy();
            dao.deactivateAll();
            updateStatusBar();
            loadProfiles();
            Toast.makeText(this, getString(R.string.proxy_disabled), Toast.LENGTH_SHORT).show();
        } else {
            dao.deactivateAll();
            dao.activateProfile(profile.getId());
            proxyManager.enableProxy(profile);
            updateStatusBar();
            loadProfiles();
            Toast.makeText(this, getString(R.string.proxy_enabled) + ": " + profile.getProfileName(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMenuClick(int action, ProxyProfile profile) {
        // Action 1 shows details, 2 tests reachability and 3 deletes; other values do nothing.
        if (action == 1) {
            String info = "Name: " + profile.getProfileName()
                    + "\nType: " + profile.getProxyType().toUpperCase()
                    + "\nHost: " + ProxyManager.maskAddress(profile.getHost())
                    + "\nPort: " + profile.getPort()
                    + "\nSource: " + profile.getSource();
            if (profile.getUsername() != null && !profile.getUsername().isEmpty()) {
                info += "\nAuth: Yes";
            }
            Toast.makeText(ProxyManagerActivity.this, info, Toast.LENGTH_LONG).show();
        } else if (action == 2) {
            Toast.makeText(ProxyManagerActivity.this, "Testing proxy...", Toast.LENGTH_SHORT).show();
            // The network test runs off the main thread and its result is posted back with
            // runOnUiThread. The toast is skipped if the activity has finished or been destroyed
            // meanwhile.
            new Thread(() -> {
                boolean result = ProxyManager.testProxy(profile.getHost(), profile.getPort());
                runOnUiThread(() -> {
                    if (!isFinishing() && !isDestroyed()) {
                        if (result) {
                            Toast.makeText(ProxyManagerActivity.this, R.string.proxy_test_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ProxyManagerActivity.this, R.string.proxy_test_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }).start();
        } else if (action == 3) {
            // The running proxy is switched off only when the profile being deleted is the active
            // one.
            if (profile.isActive() && ProxyManager.isProxyActive()) {
                proxyManager.disableProxy();
                updateStatusBar();
            }
            dao.deleteProfile(profile);
            // The profile is removed from profileList in place rather than reloaded from the DAO,
            // so the add dialog's name check stops seeing it.
            profileList.remove(profile);
            adapter.notifyDataSetChanged();
            // Only the empty case needs a visibility change, because a non-empty list is already
            // showing.
            if (profileList.isEmpty()) {
                emptyState.setVisibility(View.VISIBLE);
                rvContainer.setVisibility(View.GONE);
            }
        }
    }

    // endregion
}
