/*
 * Shows the saved WireGuard profiles in a grid and lets the user add profiles by picking a config
 * file or by downloading one from a URL. onCreate binds views and listeners. onResume runs the
 * one-time shared download and theme setup when Constants.fetch is still null, then reloads the
 * list from the DAO. Both import paths check for "[Interface]", derive a profile name and
 * endpoint, skip a name already in profileList, insert the profile and reload. profileList is the
 * shared state behind duplicate checks, deletion and the adapter's data.
 */
package com.talvedor.player.vpnFiles;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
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

import eightbitlab.com.blurview.BlurView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's click callback, so item taps and menu actions from WgProfileAdapter
 * come back to onProfileClick and onMenuClick here.
 */
public class WireGuardActivity extends AppCompatActivity implements WgProfileAdapter.OnWgProfileClick {

    private View backButton;
    private CardView btnAddNew, btnAddNew2;
    private WgProfileAdapter adapter;
    private RecyclerView filesRecycler;
    private LinearLayout emptyState;
    /**
     * Holds the most recently shown add dialog so the file-picker callback, which runs outside
     * showAddDialog, can dismiss it after an import.
     */
    private Dialog addDialog;
    private GridLayoutManager gridLayoutManager;
    /**
     * Replaced by each loadProfiles call with the DAO's current rows; the same list object is
     * handed to the adapter, so removing from it changes what the grid shows.
     */
    private List<WgProfile> profileList = new ArrayList<>();
    private RelativeLayout root;
    private ProgressBar mProgressBar;
    private ImageView rootBgImage;
    private WgProfileDao dao;
    private BlurView headBlur;
    private RelativeLayout rvContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wireguard);
        // initiate must run before setListeners, because the listeners are attached to views that
        // initiate looks up.
        initiate();
        setListeners();
        windowManager();
    }
    /**
     * Android 12 (API level S) and later get RenderEffectBlur; older versions get
     * RenderScriptBlur, which needs a Context.
     */
    private eightbitlab.com.blurview.BlurAlgorithm getBlurAlgorithm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new eightbitlab.com.blurview.RenderEffectBlur();
        } else {
            return new eightbitlab.com.blurview.RenderScriptBlur(this);
        }
    }

    /**
     * Blurs the content of root behind the header view; the blur is skipped on TV. Any exception
     * is only printed, so the screen still opens without the blur.
     */
    private void setUpBlurView() {
        if (Constants.isRunningOnTv) return;

        try {
            headBlur = findViewById(R.id.rl_settings);
            android.graphics.drawable.Drawable windowBackground = getWindow().getDecorView().getBackground();

            eightbitlab.com.blurview.BlurAlgorithm algorithm = getBlurAlgorithm();
            headBlur.setupWith(root, algorithm)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(view -> finish());
        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        btnAddNew2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
    }

    private void initiate() {
        // root is looked up first because setUpBlurView, called a few lines below, blurs against
        // it.
        root = findViewById(R.id.main_layout);
        // The "default" marker means no custom background; any other value is treated as a file
        // path and decoded into a drawable.
        if (!Constants.bgImage.equals("default")) {
            Drawable webImage = Drawable.createFromPath(Constants.bgImage);
            root.setBackground(webImage);
        }
        setUpBlurView();
        rootBgImage = findViewById(R.id.rootBgImage);
        ConfigPrefManager pref = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        if (!pref.getThemeBackground().isEmpty()) {
            Glide.with(this).load(pref.getThemeBackground()).into(rootBgImage);
        }
        backButton = findViewById(R.id.backButton);
        mProgressBar = findViewById(R.id.progressBar);
        dao = VpnDatabaseClient.Companion.getInstance(this).getVpnDatabase().wgProfileDao();
        btnAddNew = findViewById(R.id.btnAddNew);
        btnAddNew2 = findViewById(R.id.btnAddNew2);
        emptyState = findViewById(R.id.emptyState);
        filesRecycler = findViewById(R.id.filesRecycler);
        rvContainer = findViewById(R.id.rvContainer);
        gridLayoutManager = new GridLayoutManager(this, 2);
        // With exactly one profile, its card spans both columns; for example, 1 item gets span 2,
        // while 3 items get span 1 each. adapter is null until loadProfiles runs, and every item
        // then gets span 1.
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

    /**
     * Reads all profiles from the DAO on the calling thread and builds a new adapter each time.
     * The empty-state view and the list container are toggled so that only one of them is visible.
     */
    private void loadProfiles() {
        dao = VpnDatabaseClient.Companion.getInstance(this).getVpnDatabase().wgProfileDao();
        profileList = dao.getAllProfiles();
        adapter = new WgProfileAdapter(this, profileList, this);
        filesRecycler.setAdapter(adapter);

        if (profileList.isEmpty()) {
            emptyState.setVisibility(View.VISIBLE);
            rvContainer.setVisibility(View.GONE);
        } else {
            emptyState.setVisibility(View.GONE);
            rvContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null Constants.fetch means the process-wide setup has not run yet, so the download
        // client, TV flag and theme are initialised only once per process.
        if (null == Constants.fetch) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature("android.software.leanback");
            // The shared Fetch instance allows 3 concurrent downloads, reports progress every 1000
            // ms and uses ThrottledHttpUrlConnectionDownloader as its HTTP downloader.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000))
                    .setProgressReportingInterval(1000)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            // themeType 0 follows the system night mode and leaves bgImage unchanged. 1 forces
            // light mode and reads the "lightImage" path. Any other value forces dark mode and
            // reads "darkImage". A missing key falls back to "default".
            int[] themeType = {this.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getInt("themeType", 0)};
            if (themeType[0] == 0) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            } else if (themeType[0] == 1) {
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
        // This local root hides the field of the same name; it looks up the same layout view
        // again.
        RelativeLayout root = findViewById(R.id.main_layout);
        // Hides the status and navigation bars in sticky immersive mode, so they reappear only
        // briefly after a swipe.
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // Reloading on every resume keeps the grid in step with the database after returning from
        // another screen.
        loadProfiles();
    }

    private void windowManager() {
        Window window = getWindow();
        // The translucent-status flag is cleared and system-bar drawing is enabled, because
        // setStatusBarColor only takes effect with these flags set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    // ── File picker ──

    private androidx.activity.result.ActivityResultLauncher<Intent> resultLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Cancelled picks or results without an Intent are ignored. Otherwise the picked
        // document's Uri is read.
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Uri fileUri = result.getData().getData();
            // Keeps read access to the picked document after this activity ends, which
            // ACTION_OPEN_DOCUMENT grants as persistable.
            getContentResolver().takePersistableUriPermission(fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String fileName = getFileName(fileUri);
            try {
                // Reads the file line by line and rejoins the lines with "\n", so the stored
                // config has uniform line endings and no leading or trailing whitespace after
                // trim.
                InputStream inputStream = getContentResolver().openInputStream(fileUri);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder content = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line).append("\n");
                }
                reader.close();
                String configContent = content.toString().trim();

                // A file without an "[Interface]" section is rejected with a toast, and the dialog
                // stays open for another choice.
                if (!configContent.contains("[Interface]")) {
                    Toast.makeText(this, getString(R.string.wg_invalid_config), Toast.LENGTH_SHORT).show();
                    return;
                }

                String endpoint = extractEndpoint(configContent);

                // A trailing ".conf" is cut off, so "home.conf" becomes "home"; "home.txt" is kept
                // whole.
                String profileName = fileName.endsWith(".conf") ? fileName.substring(0, fileName.length() - 5) : fileName;
                // Skip profiles whose name is already present
                boolean exists = false;
                for (WgProfile profile : profileList) {
                    if (profileName.equals(profile.getProfileName())) {
                        exists = true;
                        break;
                    }
                }

                // A name already in profileList is skipped without a message, but the dialog is
                // still dismissed below.
                if (!exists) {
                    WgProfile newProfile = new WgProfile(
                            0, profileName, configContent, "local", "", "", endpoint,
                            false, System.currentTimeMillis());
                    dao.insertProfile(newProfile);
                    loadProfiles();
                }
                if (addDialog != null) addDialog.dismiss();
            } catch (Exception e) {
                Toast.makeText(this, "Error reading file: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    });

    /**
     * Falls back to "wireguard.conf" (profile name "wireguard") when the query returns no cursor
     * or no rows. The cursor is closed in finally even if reading the column fails.
     */
    private String getFileName(Uri uri) {
        String result = "wireguard.conf";
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Returns the value after the first '=' on the first line that, once trimmed and lowercased,
     * starts with "endpoint". For example, "Endpoint = host:51820" gives "host:51820". It returns
     * "" for null input or when there is no such line.
     */
    private String extractEndpoint(String configContent) {
        if (configContent == null) return "";
        String[] lines = configContent.split("\n");
        for (String line : lines) {
            line = line.trim();
            if (line.toLowerCase().startsWith("endpoint")) {
                // The limit of 2 keeps any later '=' characters inside the value instead of
                // splitting on them.
                String[] parts = line.split("=", 2);
                if (parts.length == 2) {
                    return parts[1].trim();
                }
            }
        }
        return "";
    }

    private void showAddDialog() {
        // Showing a dialog on a finishing or destroyed activity would fail, so the call returns
        // early.
        if (isFinishing() || isDestroyed()) return;
        addDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        addDialog.setContentView(R.layout.layout_add_server);
        // The dialog is sized to 99% of the screen's width and height; for example, a
        // 1080-pixel-wide screen gives 1069 pixels after truncation.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        if (addDialog.getWindow() != null) {
            addDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            addDialog.getWindow().setLayout(width, height);
        }
        RadioButton fileCheck = addDialog.findViewById(R.id.rb_file);
        EditText urlBox = addDialog.findViewById(R.id.et_server_url);
        TextView fileOrUrlTv = addDialog.findViewById(R.id.file_or_url);
        // The dialog starts in file mode, so the label is set to match before any radio change
        // fires.
        if (fileOrUrlTv != null) fileOrUrlTv.setText(R.string.wg_import_file);
        // The file radio switches between the URL box and the browse button. The visibility of the
        // URL box is what the Import button checks later.
        fileCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addDialog.findViewById(R.id.et_server_url).setVisibility(View.GONE);
                    addDialog.findViewById(R.id.bt_browse).setVisibility(View.VISIBLE);
                    if (fileOrUrlTv != null) fileOrUrlTv.setText(R.string.wg_import_file);
                } else {
                    addDialog.findViewById(R.id.et_server_url).setVisibility(View.VISIBLE);
                    addDialog.findViewById(R.id.bt_browse).setVisibility(View.GONE);
                    if (fileOrUrlTv != null) fileOrUrlTv.setText(R.string.wg_import_url);
                }
            }
        });
        addDialog.findViewById(R.id.btnClose).setOnClickListener(view -> {
            addDialog.dismiss();
        });
        // Opens the system document picker for any MIME type; the result arrives in
        // resultLauncher.
        addDialog.findViewById(R.id.bt_browse).setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            resultLauncher.launch(intent);
        });
        // Import only acts in URL mode. In file mode, the import happens through the browse
        // button, so Import just prompts the user to pick a file.
        addDialog.findViewById(R.id.btnImport).setOnClickListener(view -> {
            if (urlBox.getVisibility() == View.VISIBLE) {
                String url = urlBox.getText().toString();
                if (url.isEmpty()) {
                    Toast.makeText(this, "Please Enter URL!", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is closed before the download starts; from then on, progress is
                    // shown by mProgressBar.
                    addDialog.dismiss();
                    downloadConfigFromUrl(url);
                }
            } else {
                Toast.makeText(this, "Please Select a File!", Toast.LENGTH_SHORT).show();
            }
        });
        addDialog.show();
    }

    private void downloadConfigFromUrl(String url) {
        mProgressBar.setVisibility(View.VISIBLE);
        // Network I/O runs on a plain background thread. Every UI change is posted back through
        // runOnUiThread and is dropped if the activity is finishing or destroyed by then.
        new Thread(() -> {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                // Connect and read each time out after 10000 ms, and the timeout is reported
                // through the catch block below.
                con.setConnectTimeout(10000);
                con.setReadTimeout(10000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder content = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line).append("\n");
                }
                reader.close();
                con.disconnect();
                String configContent = content.toString().trim();
                if (!configContent.contains("[Interface]")) {
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) return;
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(this, getString(R.string.wg_invalid_config), Toast.LENGTH_SHORT).show();
                    });
                    return;
                }
                String endpoint = extractEndpoint(configContent);
                // The name comes from the last path segment; for example, ".../office.conf" gives
                // "office". A URL ending in '/' gives an empty name, which becomes "WireGuard".
                String fileName = url.substring(url.lastIndexOf('/') + 1);
                String profileName = fileName.endsWith(".conf") ? fileName.substring(0, fileName.length() - 5) : fileName;
                if (profileName.isEmpty()) profileName = "WireGuard";
                final String finalName = profileName;
                final String finalConfig = configContent;
                final String finalEndpoint = endpoint;
                // The duplicate check, insert and reload run on the UI thread, where profileList
                // and the adapter are otherwise changed.
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) return;
                    boolean exists = false;
                    for (WgProfile p : profileList) {
                        if (finalName.equals(p.getProfileName())) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        WgProfile newProfile = new WgProfile(
                                0, finalName, finalConfig, "local", "", "",
                                finalEndpoint, false, System.currentTimeMillis());
                        dao.insertProfile(newProfile);
                        loadProfiles();
                    }
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(this, "Downloaded", Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                // Any failure, including timeouts and HTTP errors thrown by getInputStream, hides
                // the progress bar and shows the exception message.
                runOnUiThread(() -> {
                    if (isFinishing() || isDestroyed()) return;
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(this, "Download failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    // ── Profile click ──

    @Override
    public void onProfileClick(WgProfile profile) {
        // The tapped profile is stored through SharedPreferenceWg before
        // WireGuardConnectionActivity starts.
        SharedPreferenceWg sharedPreferenceWg = new SharedPreferenceWg(this);
        sharedPreferenceWg.saveProfile(profile);
        startActivity(new Intent(this, com.talvedor.player.vpnFiles.WireGuardConnectionActivity.class));
    }

    @Override
    public void onMenuClick(int actionId, WgProfile profile) {
        if (actionId == 1) {
            String msg = "Name: " + profile.getProfileName();
            if (profile.getEndpoint() != null && !profile.getEndpoint().isEmpty()) {
                msg += "\nEndpoint: " + ProxyManager.maskAddress(profile.getEndpoint());
            }
            msg += "\nSource: " + profile.getSource();
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else if (actionId == 2) {
            // The row is deleted from the database, then removed from the list object the adapter
            // holds. notifyDataSetChanged redraws the grid, so a last remaining card again spans
            // both columns.
            dao.deleteProfile(profile);
            profileList.remove(profile);
            adapter.notifyDataSetChanged();
            // Only the switch to the empty state is handled here, since a delete can only shrink
            // the list.
            if (profileList.isEmpty()) {
                emptyState.setVisibility(View.VISIBLE);
                rvContainer.setVisibility(View.GONE);
            }
        }
    }
}
