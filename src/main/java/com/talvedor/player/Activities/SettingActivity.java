/*
 * Runs the settings screen: a column of cards, each of which either starts another activity or
 * opens a modal Dialog that reads a setting from preferences, lets the user change it and writes
 * it back on Save. onCreate calls initiate to bind views and rearrange the layout from
 * ConfigPrefManager flags, then SetListener to wire the cards, so views must be bound before
 * listeners attach. Several flows span two dialogs and share state through fields: a selector
 * dialog writes its pick into a field such as generalSettingsBillingCity, epgTimeShift,
 * epgTimezoneMode, multiScreenValue or playerSpinnerPos, and the parent dialog's Save button or
 * onItemClick reads it later. The theme image flow goes out to the system picker through request
 * codes 201 and 202 and returns in onActivityResult. onResume also builds the shared download
 * client in Constants whenever none exists yet.
 */
package com.talvedor.player.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvedor.player.R;
import com.talvedor.player.Adapter.PlayerSelectionAdapter;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.AppInfo;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.FileUtils;
import com.talvedor.player.utility.ThemeUtil;
import com.talvedor.player.utility.ThrottledHttpUrlConnectionDownloader;
import com.talvedor.player.utility.TmdbManager;
import com.talvedor.player.vpnFiles.VpnTypeSelectionActivity;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlayerSelectionAdapter.OnItemClick so the adapter built in showPlayersSpinnerDialog
 * can report the tapped player name back to onItemClick.
 */
public class SettingActivity extends BaseActivity implements PlayerSelectionAdapter.OnItemClick {

    /**
     * Card rows looked up in initiate and given click handlers in SetListener, so initiate has to
     * run first or those calls hit null fields.
     */
    LinearLayout rl_downloads, rl_general_settings_card, rl_epg_shift_card, rl_epg_source,
            rl_stream_format_card, rl_epg_channel_update_card,
            rl_automation_card, rl_parental_card, rl_dark_mode, cv_player_card_, rl_vpn, multiscreen, speed_test, cv_external_players,rl_tmdb_card,rl_version_history_card;
    /**
     * Selector-style TextViews that live inside dialogs; they are rebound each time their dialog
     * is built, so they always point at the views of the most recently opened instance.
     */
    TextView playerLiveSpinner, playerVodSpinner, playerSeriesSpinner, playerRecordingsSpinner, playerEpgSpinner,
            generalSettingsSpinner, epgTimeShiftSpinner;
    /**
     * Dialog fields are reassigned on every open, and the listeners inside each dialog read the
     * field, so they act on the latest instance of that dialog.
     */
    private Dialog GeneralSettingsDialog, EpgTimeShiftDialog, StreamFormatDialog, EpgTimelineDialog, EpgSourceDialog,
            AutomationDialog, SetPasswordDialog, VerifyPasswordDialog, PlayerSelectionDialog;
    private Dialog languageSpinnerDialog, epgTimeSpinnerDialog, playerSpinnerDialog,MultiScreenDialogue,MultiSettingDialog, UploadThemeImageDialog, ChangeThemeDialog;

    private ImageView imgLightPreview, imgDarkPreview;
    ImageView logo, multiScreenPic, rootBgImage;

    /**
     * Display name of the language last tapped in the language selector. It outlives the general
     * settings dialog, so reopening it shows and saves the same pick until the activity is
     * recreated; empty means nothing was picked, which makes Save skip the language change and
     * restart.
     */
    String generalSettingsBillingCity = "";
    /**
     * Manual EPG shift as the text of the tapped selector item; reloaded from preferences every
     * time the time-shift dialog opens, so an unsaved pick does not carry over.
     */
    String epgTimeShift = "";
    /**
     * Choices shown by the player selector: index 0 is the built-in player, then every database
     * player by name. Positions in this list are what showPlayersSpinnerDialog passes as the
     * preselected item.
     */
    ArrayList<String> playersArrayList;
    PlayerSelectionAdapter mPlayersAdapter;
    /**
     * Which of the five player slots is being edited while the selector is open: 0 live, 1 VOD, 2
     * series, 3 recordings, 4 EPG. It is reset to -1 on each open of the selection dialog and
     * onItemClick writes to the slot it names.
     */
    int playerSpinnerPos = -1;
    /**
     * Layout key picked in the screen selector; it is not cleared when the multi-screen dialog
     * reopens, and empty means Save writes nothing.
     */
    String multiScreenValue="";
    RelativeLayout root;
    /**
     * Rebuilt from the database each time the player selection dialog opens; the initial empty
     * list is only a placeholder until then.
     */
    ArrayList<AppInfo> appInfos = new ArrayList<>();
    BlurView headBlur;
    /**
     * Re-applies the immersive flags on each resume so the screen is fullscreen again after coming
     * back from another activity or from the picker, and on TV moves focus to the first card so
     * remote navigation starts there.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Constants.fetch is static, so this block runs only while no download client exists yet
        // in the process; every later resume, here or after returning from another screen, skips
        // it and reuses the stored client.
        if (Constants.fetch==null){
            // The leanback feature flag is stored here as well, so TV-only branches later in this
            // class see a value even when no other screen has set it.
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            // The client allows at most three downloads at once, reports progress every 1000 ms,
            // logs, and routes every transfer through the throttled connection downloader built
            // with the constant given.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true).setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000L))
                    .setProgressReportingInterval(1000)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            // Theme and custom background are applied only inside this first-time branch; on a
            // normal create, initiate has already set the background on root, which is why root is
            // non-null here.
            ThemeUtil.INSTANCE.setTheme(SettingActivity.this);
            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }
        RelativeLayout rootLayout = findViewById(R.id.main_layout);
        // LAYOUT_STABLE together with LAYOUT_HIDE_NAVIGATION keeps content from resizing when the
        // bars reappear, and IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide
        // again.
        rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (Constants.isRunningOnTv) {
            if (rl_general_settings_card != null) {
                rl_general_settings_card.setFocusableInTouchMode(true);
                rl_general_settings_card.requestFocus();
            }

        }
    }

    /**
     * requestWindowFeature has to come before setContentView, which Android enforces by throwing
     * otherwise. initiate binds every view before SetListener attaches handlers, and windowManger
     * only touches the window, so it can follow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);

        initiate();
        SetListener();
        windowManger();
        if (Constants.isRunningOnTv) {
            rl_general_settings_card.setFocusableInTouchMode(true);
        }
        // The focus request runs on every device; only on TV is the card first made focusable in
        // touch mode so it can actually hold focus.
        rl_general_settings_card.requestFocus();
    }
    /**
     * Uses RenderEffectBlur on Android 12 (API level S) and newer, and RenderScriptBlur with this
     * context on older releases.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                new RenderEffectBlur() :
                new RenderScriptBlur(this);
    }
    /**
     * Blurs the part of root that lies behind the header view headBlur. It is skipped entirely on
     * TV, and any exception is printed and swallowed, so a blur failure leaves a plain header
     * instead of crashing the screen.
     */
    private void setUpBlurView() {
        if(Constants.isRunningOnTv)return;
        try {
            root=findViewById(R.id.main_layout);
            headBlur=findViewById(R.id.rl_settings);

            final float radius = Constants.BLUR_VIEW_RADIUS;


            final View decorView = getWindow().getDecorView();

            // The window background is passed as the frame clear drawable so each blurred frame is
            // painted over it instead of over a transparent area.
            final Drawable windowBackground = decorView.getBackground();


            BlurAlgorithm blurAlgorithm = getBlurAlgorithm();

            headBlur.setupWith(root , blurAlgorithm)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurRadius(radius);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Binds views and fills them from preferences; it must run before SetListener. Order inside
     * matters: background and blur go on root first, and the downloads check rearranges cards that
     * are only found just above it.
     */
    private void initiate() {
        root = findViewById(R.id.main_layout);

        // Constants.bgImage holds either the literal "default" or a file path that is decoded into
        // a drawable.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        setUpBlurView();

        logo = findViewById(R.id.logo);
        rootBgImage = findViewById(R.id.rootBgImage);
        // ConfigPrefManager is read through its Companion singleton; theme background, logo URL,
        // the downloads flag and the version history all come from it.
        ConfigPrefManager prefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        String bgImage = prefManager.getThemeBackground();
        // An empty theme background URL leaves rootBgImage as laid out; otherwise Glide loads it
        // asynchronously, tied to this activity's lifecycle.
        if (!bgImage.isEmpty()) {
            Glide.with(SettingActivity.this).load(bgImage).into(rootBgImage);
        }

        String logoUrl = prefManager.getLogoUrl();
        // The logo falls back to the bundled drawable when no remote URL is configured.
        if (!logoUrl.isEmpty()) {
            Glide.with(SettingActivity.this).load(logoUrl).into(logo);
        } else {
            logo.setImageResource(R.drawable.logo);
        }

        rl_downloads = (LinearLayout) findViewById(R.id.downloads);
        rl_general_settings_card = (LinearLayout) findViewById(R.id.rl_general_settings_card);
        rl_epg_shift_card = (LinearLayout) findViewById(R.id.rl_epg_shift_card);
        rl_epg_source = (LinearLayout) findViewById(R.id.rl_epg_source);
        rl_stream_format_card = (LinearLayout) findViewById(R.id.rl_stream_format_card);
        rl_epg_channel_update_card = (LinearLayout) findViewById(R.id.rl_epg_channel_update_card);
        rl_automation_card = (LinearLayout) findViewById(R.id.rl_automation_card);
        rl_parental_card = (LinearLayout) findViewById(R.id.rl_parental_card);
        rl_vpn = (LinearLayout) findViewById(R.id.card_Vpn);
        cv_player_card_ = (LinearLayout) findViewById(R.id.cv_player_card_);
        cv_external_players = (LinearLayout) findViewById(R.id.cv_external_players);
        multiscreen = (LinearLayout) findViewById(R.id.multiscreen);
        speed_test = (LinearLayout) findViewById(R.id.speed_test);
        rl_tmdb_card = (LinearLayout) findViewById(R.id.rl_tmdb_card);
        rl_version_history_card = (LinearLayout) findViewById(R.id.rl_version_history_card);

        // When downloads are not allowed, hide their row and move the TMDB card above version history
        if (!prefManager.isDownloadsAllowed()) {
            rl_downloads.setVisibility(View.GONE);
            // Both parents are cast to LinearLayout, so the layout has to keep these cards
            // directly inside LinearLayouts or these casts throw.
            LinearLayout downloadsParent = (LinearLayout) rl_downloads.getParent();
            LinearLayout versionParent = (LinearLayout) rl_version_history_card.getParent();
            downloadsParent.removeView(rl_tmdb_card);       // move TMDB out
            downloadsParent.setVisibility(View.GONE);       // hide that row
            // Put TMDB BEFORE version history (index 0)
            if (versionParent.getChildCount() > 1) {
                // Example: if versionParent holds [version history, other] it becomes [version
                // history], and the insert below gives [TMDB, version history]; with a single
                // child nothing is removed first.
                versionParent.removeViewAt(1);
            }
            versionParent.addView(rl_tmdb_card, 0);  // insert at top
        }

        // Version status indicator
        TextView tv_version_status = (TextView) findViewById(R.id.tv_version_status_card);
        // Any failure in this block, a missing package or malformed JSON alike, is swallowed and
        // the indicator keeps its layout state.
        try {
            String currentVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String historyJson = prefManager.getVersionHistory();
            if (historyJson != null && !historyJson.isEmpty()) {
                JSONArray versions = new JSONArray(historyJson);
                String latestVersion = "";
                // The first entry whose platform is android, or which has no platform at all, is
                // taken as the newest, so the stored history is read as newest first.
                for (int i = 0; i < versions.length(); i++) {
                    JSONObject entry = versions.getJSONObject(i);
                    if (entry.optString("platform", "android").equalsIgnoreCase("android")) {
                        latestVersion = entry.optString("version", "");
                        break;
                    }
                }
                // Only an exact string match with the installed versionName counts as current; for
                // example a stored "2.1" against an installed "2.1.0" shows "(Old)". Nothing is
                // shown when no android entry has a version.
                if (!latestVersion.isEmpty()) {
                    if (latestVersion.equals(currentVer)) {
                        tv_version_status.setText("(Updated)");
                        tv_version_status.setTextColor(android.graphics.Color.parseColor("#4CAF50"));
                    } else {
                        tv_version_status.setText("(Old)");
                        tv_version_status.setTextColor(android.graphics.Color.parseColor("#F44336"));
                    }
                    tv_version_status.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ignored) {}

        TextView tv_copyright = (TextView) findViewById(R.id.tv_copyright);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tv_copyright.setText("Sample Media App - v" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            tv_copyright.setText("Sample Media App");
        }

    }

    /**
     * Handles request code 201 only. When the first result is a grant the gallery picker opens; an
     * empty grantResults array, as when the request is interrupted, is treated as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 201:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImageFromGallery();
                } else {
                    Toast.makeText(this, "Permission denied...!", Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * Attaches one click handler per card; called after initiate so every field used here is
     * already bound. Each card either starts an activity directly or opens one of the dialogs
     * further down.
     */
    private void SetListener() {
        rl_downloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, DownloadsActivity.class);
                startActivity(intent);
            }
        });




        rl_general_settings_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGeneralSettingsDialog();
            }
        });

        rl_epg_shift_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEpgTimeShiftDialog();
            }
        });

        rl_epg_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, EpgSourcesActivity.class);
                startActivity(intent);

            }
        });

        // Tapping the logo starts the dashboard activity on top of this one rather than finishing
        // this screen.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, NewDashboardActivity.class);
                startActivity(intent);
            }
        });


        rl_stream_format_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStreamFormatDialog();
            }
        });

        rl_epg_channel_update_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEpgTimelineDialog();
            }
        });

        rl_automation_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutomationDialog();
            }
        });

        speed_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, SpeetTestActivity.class);
                startActivity(intent);
            }
        });
        multiscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMultiSettingDialog();
            }
        });
        cv_player_card_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayerSelectionDialog();
            }
        });
        cv_external_players.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AddedExternalPlayerActivity.class);
                startActivity(intent);
            }
        });

        // The parental card always asks for the PIN first; ParentalControlActivity is only started
        // from the verification dialog once the PIN matches.
        rl_parental_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVerifyPasswordDialog();
            }
        });

        rl_vpn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, VpnTypeSelectionActivity.class);
                intent.putExtra("extra_caller", "dashboard");
                startActivity(intent);
            }
        });

        rl_tmdb_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTmdbSettingsDialog();
            }
        });

        rl_version_history_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVersionHistoryDialog();
            }
        });
    }

    /**
     * Builds a fresh dialog on each call, held only in a local variable. It shows the current
     * enable flag, the user key and the poster cache count; Save writes key and flag together in
     * one call, Clear cache acts at once without Save, and Cancel discards any edits.
     */
    private void showTmdbSettingsDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_tmdb_settings);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        CheckBox cbEnable = dialog.findViewById(R.id.cb_tmdb_enable);
        EditText etApiKey = dialog.findViewById(R.id.et_tmdb_api_key);
        TextView tvCacheInfo = dialog.findViewById(R.id.tv_tmdb_cache_info);
        Button btnSave = dialog.findViewById(R.id.btnSave);
        Button btnClearCache = dialog.findViewById(R.id.btnClearCache);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);

        ConfigPrefManager prefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        cbEnable.setChecked(prefManager.isTmdbEnabled());
        etApiKey.setText(prefManager.getTmdbUserKey());
        tvCacheInfo.setText("Cached posters: " + TmdbManager.getInstance().getCacheSize());

        btnSave.setOnClickListener(v -> {
            // Leading and trailing spaces are trimmed; an empty field is saved as an empty key,
            // alongside whatever the checkbox shows.
            String key = etApiKey.getText().toString().trim();
            boolean enabled = cbEnable.isChecked();
            prefManager.saveTmdbUserConfig(key, enabled);
            Toast.makeText(this, "TMDB settings saved", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });

        btnClearCache.setOnClickListener(v -> {
            TmdbManager.getInstance().clearCache();
            // The count label is set to 0 directly instead of asking TmdbManager for the size
            // again.
            tvCacheInfo.setText("Cached posters: 0");
            Toast.makeText(this, "TMDB cache cleared", Toast.LENGTH_SHORT).show();
        });

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Compares the installed version with the newest android entry of the stored history and lists
     * every android entry below the status line. With no history, or JSON that fails to parse, the
     * status line says so; the close button is wired on every path before the dialog shows.
     */
    private void showVersionHistoryDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_version_history);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvVersionStatus = dialog.findViewById(R.id.tv_version_status);
        LinearLayout llVersionEntries = dialog.findViewById(R.id.ll_version_entries);
        Button btnClose = dialog.findViewById(R.id.btnClose);
        ScrollView svVersionEntries = dialog.findViewById(R.id.sv_version_entries);

        // Cap the ScrollView height at 400dp
        int maxHeightPx = (int) (400 * getResources().getDisplayMetrics().density);
        // Measuring is deferred with post because the height is not known while this method is
        // still building the list. Example: at density 2.0 the cap is 800 px, so a taller list is
        // pinned to 800 px and scrolls inside it.
        svVersionEntries.post(() -> {
            if (svVersionEntries.getHeight() > maxHeightPx) {
                ViewGroup.LayoutParams lp = svVersionEntries.getLayoutParams();
                lp.height = maxHeightPx;
                svVersionEntries.setLayoutParams(lp);
            }
        });

        // Get current installed version
        String currentVersion = "unknown";
        // If the package cannot be read the version stays "unknown", which matches no entry, so no
        // row is marked as installed.
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {}

        // Read version history from prefs
        ConfigPrefManager prefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        String historyJson = prefManager.getVersionHistory();

        // Missing or empty history returns early with only the status text and a working close
        // button.
        if (historyJson == null || historyJson.isEmpty()) {
            tvVersionStatus.setText("No version history available");
            tvVersionStatus.setTextColor(ContextCompat.getColor(this, R.color.dialog_body_text));
            btnClose.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
            return;
        }

        try {
            JSONArray versions = new JSONArray(historyJson);

            // Find latest version for android
            String latestVersion = "";
            // Same rule as in initiate: the first android or platform-less entry is taken as the
            // latest.
            for (int i = 0; i < versions.length(); i++) {
                JSONObject entry = versions.getJSONObject(i);
                if (entry.optString("platform", "android").equalsIgnoreCase("android")) {
                    latestVersion = entry.optString("version", "");
                    break;
                }
            }

            // Status indicator with rounded bg
            float density = getResources().getDisplayMetrics().density;
            // Padding and corner radius are given in dp and scaled by density; at density 3.0 that
            // is 48 px sideways, 30 px vertically and a 24 px corner.
            int paddingH = (int) (16 * density);
            int paddingV = (int) (10 * density);
            tvVersionStatus.setPadding(paddingH, paddingV, paddingH, paddingV);
            GradientDrawable statusBg = new GradientDrawable();
            statusBg.setCornerRadius(8 * density);

            // An empty latest version, meaning no android entry, falls into the up-to-date branch,
            // as does an exact match with the installed versionName.
            if (!latestVersion.isEmpty() && !latestVersion.equals(currentVersion)) {
                tvVersionStatus.setText("Update available: v" + latestVersion + "\nCurrent installed: v" + currentVersion);
                tvVersionStatus.setTextColor(android.graphics.Color.parseColor("#D32F2F"));
                statusBg.setColor(android.graphics.Color.parseColor("#1AF44336"));
                tvVersionStatus.setBackground(statusBg);
            } else {
                tvVersionStatus.setText("You are up to date (v" + currentVersion + ")");
                tvVersionStatus.setTextColor(android.graphics.Color.parseColor("#2E7D32"));
                statusBg.setColor(android.graphics.Color.parseColor("#1A4CAF50"));
                tvVersionStatus.setBackground(statusBg);
            }

            // Build version entries
            for (int i = 0; i < versions.length(); i++) {
                JSONObject entry = versions.getJSONObject(i);
                if (!entry.optString("platform", "android").equalsIgnoreCase("android")) continue;

                String version = entry.optString("version", "");
                String date = entry.optString("date", "");
                String whatsNew = entry.optString("whats_new", "");

                // The installed and latest rows start expanded. When both are the same version one
                // row carries both flags, and addVersionEntry gives the installed styling
                // priority.
                boolean isCurrent = version.equals(currentVersion);
                boolean isLatest = version.equals(latestVersion);
                // Expand latest and current by default
                boolean shouldExpand = isCurrent || isLatest;

                addVersionEntry(llVersionEntries, version, date, whatsNew, isCurrent, isLatest, shouldExpand);
            }
        } catch (JSONException e) {
            tvVersionStatus.setText("No version history available");
            tvVersionStatus.setTextColor(ContextCompat.getColor(this, R.color.dialog_body_text));
        }

        btnClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Builds one collapsible row in code and appends it to container: a header with version,
     * optional badge, date and arrow, then the what's-new text and a 1 dp divider. isCurrent wins
     * over isLatest for colour and badge, so a version that is both shows Installed, and
     * expandByDefault sets the text visibility and the arrow together so they start in step.
     */
    private void addVersionEntry(LinearLayout container, String version, String date,
                                  String whatsNew, boolean isCurrent, boolean isLatest,
                                  boolean expandByDefault) {
        float density = getResources().getDisplayMetrics().density;

        // Container for each entry
        LinearLayout entryLayout = new LinearLayout(this);
        entryLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams entryParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        entryParams.bottomMargin = (int) (8 * density);
        entryLayout.setLayoutParams(entryParams);

        // Highlight installed version with rounded green background
        if (isCurrent) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(6 * density);
            bg.setColor(android.graphics.Color.parseColor("#0D4CAF50"));
            entryLayout.setBackground(bg);
            int pad = (int) (8 * density);
            entryLayout.setPadding(pad, (int) (4 * density), pad, (int) (4 * density));
        }

        // Header row: version + badge + date + expand arrow
        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        // headerPadding is also reused as the badge's horizontal padding below, so changing it
        // resizes both.
        int headerPadding = (int) (6 * density);
        headerLayout.setPadding(0, headerPadding, 0, headerPadding);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(headerParams);

        // Version text
        TextView tvVersion = new TextView(this);
        tvVersion.setText("v" + version);
        if (isCurrent) {
            tvVersion.setTextColor(android.graphics.Color.parseColor("#2E7D32"));
        } else if (isLatest) {
            tvVersion.setTextColor(android.graphics.Color.parseColor("#D32F2F"));
        } else {
            tvVersion.setTextColor(ContextCompat.getColor(this, R.color.dialog_title_text));
        }
        tvVersion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvVersion.setTypeface(null, Typeface.BOLD);
        tvVersion.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Badge for installed or latest
        boolean showBadge = false;
        TextView tvBadge = new TextView(this);
        if (isCurrent) {
            tvBadge.setText("Installed");
            tvBadge.setTextColor(android.graphics.Color.parseColor("#FFFFFF"));
            GradientDrawable badgeBg = new GradientDrawable();
            badgeBg.setCornerRadius(4 * density);
            badgeBg.setColor(android.graphics.Color.parseColor("#4CAF50"));
            tvBadge.setBackground(badgeBg);
            showBadge = true;
        } else if (isLatest) {
            tvBadge.setText("New");
            tvBadge.setTextColor(android.graphics.Color.parseColor("#FFFFFF"));
            GradientDrawable badgeBg = new GradientDrawable();
            badgeBg.setCornerRadius(4 * density);
            badgeBg.setColor(android.graphics.Color.parseColor("#F44336"));
            tvBadge.setBackground(badgeBg);
            showBadge = true;
        }
        // Badge styling is applied only when a badge will be attached; otherwise the TextView is
        // built but never added.
        if (showBadge) {
            tvBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tvBadge.setTypeface(null, Typeface.BOLD);
            int bPad = (int) (2 * density);
            tvBadge.setPadding(headerPadding, bPad, headerPadding, bPad);
            LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            badgeParams.leftMargin = (int) (8 * density);
            tvBadge.setLayoutParams(badgeParams);
        }

        // Spacer view to fill middle
        View spacer = new View(this);
        // Zero width with weight 1 makes the spacer take all free width, pushing the date and
        // arrow to the right edge.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(
                0, 0, 1f));

        // Date text on the right
        TextView tvDate = new TextView(this);
        tvDate.setText(date);
        tvDate.setTextColor(ContextCompat.getColor(this, R.color.dialog_body_text));
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dateParams.rightMargin = (int) (8 * density);
        tvDate.setLayoutParams(dateParams);

        // Expand/collapse arrow
        TextView tvArrow = new TextView(this);
        tvArrow.setText(expandByDefault ? "▲" : "▼");
        tvArrow.setTextColor(ContextCompat.getColor(this, R.color.dialog_body_text));
        tvArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        // Child order sets the left-to-right order; the badge slot is left out when there is none.
        headerLayout.addView(tvVersion);
        if (showBadge) headerLayout.addView(tvBadge);
        headerLayout.addView(spacer);
        headerLayout.addView(tvDate);
        headerLayout.addView(tvArrow);

        // Whats New text (collapsible)
        TextView tvWhatsNew = new TextView(this);
        tvWhatsNew.setText(whatsNew);
        tvWhatsNew.setTextColor(ContextCompat.getColor(this, R.color.dialog_body_text));
        tvWhatsNew.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvWhatsNew.setLineSpacing(0, 1.3f);
        int whatsNewPadding = (int) (4 * density);
        tvWhatsNew.setPadding(0, whatsNewPadding, 0, whatsNewPadding);
        tvWhatsNew.setVisibility(expandByDefault ? View.VISIBLE : View.GONE);

        // Thin divider line between entries
        View divider = new View(this);
        divider.setBackgroundColor(ContextCompat.getColor(this, R.color.dialog_divider));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (1 * density));
        divider.setLayoutParams(dividerParams);

        // Click to expand/collapse
        headerLayout.setOnClickListener(v -> {
            // The text's visibility is the only state, and the arrow is rewritten from it on every
            // tap so the two cannot drift apart.
            if (tvWhatsNew.getVisibility() == View.VISIBLE) {
                tvWhatsNew.setVisibility(View.GONE);
                tvArrow.setText("▼");
            } else {
                tvWhatsNew.setVisibility(View.VISIBLE);
                tvArrow.setText("▲");
            }
        });

        // Focusable and clickable so a D-pad can reach and toggle the header on TV as well as by
        // touch.
        headerLayout.setFocusable(true);
        headerLayout.setClickable(true);

        entryLayout.addView(headerLayout);
        entryLayout.addView(tvWhatsNew);
        entryLayout.addView(divider);

        container.addView(entryLayout);
    }

    /**
     * Asks for the PIN before ParentalControlActivity opens. An empty entry is rejected first;
     * otherwise the text is compared exactly with ConfigPrefManager's adult PIN, a match dismisses
     * and starts the activity, and a mismatch keeps the dialog open with a toast.
     */
    private void showVerifyPasswordDialog() {
        VerifyPasswordDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        VerifyPasswordDialog.setContentView(R.layout.view_password_verification);
        // The window is sized to 99% of the screen in pixels after int truncation; a 1920 x 1080
        // screen gives 1900 x 1069.
        final int dialogScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        final int dialogScreenHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        VerifyPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        VerifyPasswordDialog.getWindow().setLayout(dialogScreenWidth, dialogScreenHeight);
        // Not cancelable, so outside taps do nothing; the key listener below still closes it on
        // Back, reacting to key release only and consuming the event so the activity does not also
        // receive it.
        VerifyPasswordDialog.setCancelable(false);
        VerifyPasswordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    VerifyPasswordDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        VerifyPasswordDialog.findViewById(R.id.bt_save_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = ((EditText) VerifyPasswordDialog.findViewById(R.id.et_password))
                        .getText().toString();
                if (password.isEmpty()) {
                    Toast.makeText(SettingActivity.this, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
                } else {
                    String adultPin = ConfigPrefManager.Companion.getInstance(SettingActivity.this).getAdultPin();
                    if (password.equals(adultPin)) {
                        VerifyPasswordDialog.dismiss();
                        Intent intent = new Intent(SettingActivity.this, ParentalControlActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(SettingActivity.this, "Incorrect Password!!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        VerifyPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyPasswordDialog.dismiss();
            }
        });

        VerifyPasswordDialog.show();
    }

    /**
     * Collects a password twice and checks in order that the first is filled, the second is filled
     * and the two match exactly; each failed check shows one toast and keeps the dialog open. Only
     * when all pass is the value stored in the LPTV_PREF file under parentalPassword and
     * ParentalControlActivity started.
     */
    private void showSetPasswordDialog() {
        SetPasswordDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        SetPasswordDialog.setContentView(R.layout.view_password_prompt);
        final int dialogScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        final int dialogScreenHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        SetPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        SetPasswordDialog.getWindow().setLayout(dialogScreenWidth, dialogScreenHeight);
        SetPasswordDialog.setCancelable(false);
        SetPasswordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    SetPasswordDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        SetPasswordDialog.findViewById(R.id.bt_save_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = ((EditText) SetPasswordDialog.findViewById(R.id.tv_password))
                        .getText().toString();
                String confirmPassword = ((EditText) SetPasswordDialog.findViewById(R.id.tv_confirm_password))
                        .getText().toString();
                if (password.isEmpty()) {
                    Toast.makeText(SettingActivity.this, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
                } else if (confirmPassword.isEmpty()) {
                    Toast.makeText(SettingActivity.this, "Please Enter Confirm Password!!", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirmPassword)) {
                    Toast.makeText(SettingActivity.this, "Password Didn't Matched!!", Toast.LENGTH_SHORT).show();
                } else {
                    // apply writes to disk asynchronously, but the in-memory preferences hold the
                    // new value at once, so the activity started next can read it.
                    SharedPreferences lptvPref = getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
                    SharedPreferences.Editor editLptvPref = lptvPref.edit();
                    editLptvPref.putString("parentalPassword", password);
                    editLptvPref.apply();
                    SetPasswordDialog.dismiss();
                    Intent intent = new Intent(SettingActivity.this, ParentalControlActivity.class);
                    startActivity(intent);
                }
            }
        });

        SetPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetPasswordDialog.dismiss();
            }
        });
        SetPasswordDialog.show();
    }


    /**
     * Preview inside the upload dialog; a field rather than a local so onActivityResult can reload
     * it when another image is picked while the dialog is open.
     */
    private ImageView imgPreview;

    /**
     * Previews a picked image and saves its path as the light or dark theme image. The current
     * path lives in btnChange's tag: set here, replaced by onActivityResult when another image is
     * picked, and read back on Save.
     */
    private void showUploadThemeImageDialog(String path) {
        UploadThemeImageDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        UploadThemeImageDialog.setContentView(R.layout.dialog_uploadthemeimg);
        final int dialogScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        final int dialogScreenHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        UploadThemeImageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        UploadThemeImageDialog.getWindow().setLayout(dialogScreenWidth, dialogScreenHeight);
        UploadThemeImageDialog.setCancelable(false);

        // One-element array so the anonymous listeners can change it; 1 means light and 2 dark,
        // and Save treats any value other than 1 as dark.
        final int[] imageType = {1};

        imgPreview = UploadThemeImageDialog.findViewById(R.id.imgPreview);
        UploadThemeImageDialog.findViewById(R.id.btnChange).setTag(path);
        Glide.with(SettingActivity.this).load(path).placeholder(R.drawable.noposter).into(imgPreview);

        UploadThemeImageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    UploadThemeImageDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        RadioButton rdbLight = UploadThemeImageDialog.findViewById(R.id.rdbLight);
        rdbLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    imageType[0] = 1;
                }
            }
        });

        RadioButton rdbDark = UploadThemeImageDialog.findViewById(R.id.rdbDark);
        rdbDark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    imageType[0] = 2;
                }
            }
        });


        UploadThemeImageDialog.findViewById(R.id.btnChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Change reopens the picker; the result comes back through onActivityResult with
                // code 202 and updates this same dialog while it is still showing.
                pickImageFromGallery();
            }
        });


        UploadThemeImageDialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is read back from the tag instead of the method's argument, so an image
                // picked after the dialog opened is the one saved.
                String imgPath = UploadThemeImageDialog.findViewById(R.id.btnChange).getTag().toString();
                if (imageType[0] == 1) {
                    SharedPreferences lptvPref = getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
                    SharedPreferences.Editor editLptvPref = lptvPref.edit();
                    editLptvPref.putString("lightImage", imgPath);
                    editLptvPref.apply();

                    Glide.with(SettingActivity.this).load(imgPath).placeholder(R.drawable.noposter).into(imgLightPreview);
                } else {
                    SharedPreferences lptvPref = getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
                    SharedPreferences.Editor editLptvPref = lptvPref.edit();
                    editLptvPref.putString("darkImage", imgPath);
                    editLptvPref.apply();

                    Glide.with(SettingActivity.this).load(imgPath).placeholder(R.drawable.noposter).into(imgDarkPreview);
                }
                UploadThemeImageDialog.dismiss();
            }
        });


        UploadThemeImageDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadThemeImageDialog.dismiss();
            }
        });

        UploadThemeImageDialog.show();
    }


    /**
     * Opens the system image picker; request code 202 has to match the check in onActivityResult.
     * It is reached from the Change button and after permission request 201 is granted.
     */
    private void pickImageFromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, 202);
    }


    /**
     * Accepts a picked image only if it is at least 1500 px wide. inJustDecodeBounds fills
     * outWidth without allocating pixels, so a 1920 px image passes and a 1280 px one gets the
     * toast; if the stream cannot be opened or decoded, outWidth stays below the limit and the
     * toast shows as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // getting data from gallery
            if (requestCode == 202) {
                Uri uri = data.getData();
                // FileUtils.getPath turns the content Uri into the path used for preview and
                // storage, while the width check below still reads through the Uri itself.
                String path = FileUtils.getPath(SettingActivity.this, uri);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try {
                    BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                int width = options.outWidth;
                if (width >= 1500) {
                    // A showing upload dialog is updated in place, keeping its light or dark
                    // choice; otherwise a new dialog opens with this path.
                    if (UploadThemeImageDialog != null && UploadThemeImageDialog.isShowing()) {
                        UploadThemeImageDialog.findViewById(R.id.btnChange).setTag(path);
                        Glide.with(SettingActivity.this).load(path).placeholder(R.drawable.noposter).into(imgPreview);
                    } else {
                        showUploadThemeImageDialog(path);
                    }
                } else {
                    Toast.makeText(SettingActivity.this, "Image width should be more than 1500px!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void windowManger() {

        // Draw the status bar in colorPrimaryDark
        Window window = getWindow();
        // Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both
        // needed before setStatusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(SettingActivity.this, R.color.colorPrimaryDark));
    }

    /**
     * Edits the user agent and the app language. The user agent is always saved; the language
     * changes only when the name in generalSettingsBillingCity matches one of the thirteen names
     * below, in which case setLanguage stores the code and restartApp relaunches the app.
     */
    private void showGeneralSettingsDialog() {
        GeneralSettingsDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        GeneralSettingsDialog.setContentView(R.layout.dialog_generalsettings);
        final int dialogScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        final int dialogScreenHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        GeneralSettingsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        GeneralSettingsDialog.getWindow().setLayout(dialogScreenWidth, dialogScreenHeight);
        GeneralSettingsDialog.setCancelable(false);
        EditText et_user_agent = GeneralSettingsDialog.findViewById(R.id.et_user_agent);
        generalSettingsSpinner = GeneralSettingsDialog.findViewById(R.id.spinner1);


        // Read once from the login preferences with empty as default; the array is never written,
        // so the field simply shows the stored value.
        final String[] userAgent = {SharedPrefOthers.getLoginInstance(this).getUserData().getString("userAgent", "")};
        et_user_agent.setText(userAgent[0]);

        if (!generalSettingsBillingCity.isEmpty())//to Set Text from spinner item click listener(Language List)
            generalSettingsSpinner.setText(generalSettingsBillingCity);


        GeneralSettingsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    GeneralSettingsDialog.dismiss();
                    return true;
                }
                return false;
            }
        });


        GeneralSettingsDialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefOthers.getLoginInstance(SettingActivity.this).saveUserAgent(et_user_agent.getText().toString());
                // Names compare case-sensitively with the text of the tapped selector item; for
                // example "Polish" becomes "pl" and "Albanian" becomes "sq". An empty or unmatched
                // name skips both the language change and the restart.
                if (generalSettingsBillingCity.equals("English")) {
                    String languageToLoad = "en";
                    setLanguage(SettingActivity.this, languageToLoad);
                    restartApp();
                } else if (generalSettingsBillingCity.equals("Polish")) {
                    String languageToLoad = "pl";
                    setLanguage(SettingActivity.this, languageToLoad);
                    restartApp();
                } else if (generalSettingsBillingCity.equals("Portuguese")) {
                    String languageToLoad = "pt";
                    setLanguage(SettingActivity.this, languageToLoad);
                    restartApp();
                } else if (generalSettingsBillingCity.equals("Turkish")) {
                    String languageToLoad = "tr";
                    setLanguage(SettingActivity.this, languageToLoad);
                    restartApp();
                } else if (generalSettingsBillingCity.equals("Croatian")) {
                    String languageToLoad = "hr";
                    setLanguage(SettingActivity.this, languageToLoad);
                    restartApp();
                } else if (generalSettingsBillingCity.equals("Spanish")) {
                    String languageToLoad = "es";
                    setLanguage(SettingActivity.this, languageToLoad);
                    restartApp();
                } else if (generalSettingsBillingCity.equals("Arabic")) {
                    String languageToLoad = "ar";
                    setLanguage(SettingActivity.this, languageToLoad);
                    restartApp();
                } else if (generalSettingsBillingCity.equals("French")) {
                    String languageToLoad = "fr";
                    setLanguage(SettingActivity.this, languageToLoad);
                    restartApp();
                } else if (generalSettingsBillingCity.equals("German")) {
                    String languageToLoad = "de";
                    setLanguage(SettingActivity.this, languageToLoad);
                    restartApp();
                } else if (generalSettingsBillingCity.equals("Italian")) {
                    String languageToLoad = "it";
                    setLanguage(SettingActivity.this, languageToLoad);
                    restartApp();
                } else if (generalSettingsBillingCity.equals("Romanian")) {
                    String languageToLoad = "ro";
                    setLanguage(SettingActivity.this, languageToLoad);
                    restartApp();
                } else if (generalSettingsBillingCity.equals("Hungary")) {
                    String languageToLoad = "hu";
                    setLanguage(SettingActivity.this, languageToLoad);
                    restartApp();
                }else if (generalSettingsBillingCity.equals("Albanian")) {
                    String languageToLoad = "sq";
                    setLanguage(SettingActivity.this, languageToLoad);
                    restartApp();
                }
                // Also reached after restartApp, because starting the launch activity does not end
                // this method; the toast and dismissal run in every case.
                Toast.makeText(SettingActivity.this, "Saved successfully!", Toast.LENGTH_SHORT).show();
                GeneralSettingsDialog.dismiss();
            }
        });

        generalSettingsSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageSpinnerDialog();
            }
        });


        GeneralSettingsDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralSettingsDialog.dismiss();
            }
        });
        GeneralSettingsDialog.show();
    }

    /**
     * Selector sized to 95% of the screen; tapping the backdrop bgView or pressing Back closes it
     * without changing the pick.
     */
    private void showLanguageSpinnerDialog() {
        languageSpinnerDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        languageSpinnerDialog.setContentView(R.layout.selector_language);
        final int dialogScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        final int dialogScreenHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        languageSpinnerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        languageSpinnerDialog.getWindow().setLayout(dialogScreenWidth, dialogScreenHeight);

        languageSpinnerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    languageSpinnerDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        languageSpinnerDialog.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageSpinnerDialog.dismiss();
            }
        });

        // Items item1 to item13 share one listener, so adding a language needs a new item wired
        // here and a matching name in the Save mapping.
        languageSpinnerDialog.findViewById(R.id.item1).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item2).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item3).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item4).setOnClickListener(languageSpinnerItemClickListener);

        languageSpinnerDialog.findViewById(R.id.item5).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item6).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item7).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item8).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item9).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item10).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item11).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item12).setOnClickListener(languageSpinnerItemClickListener);
        languageSpinnerDialog.findViewById(R.id.item13).setOnClickListener(languageSpinnerItemClickListener);



        languageSpinnerDialog.show();
    }

    /**
     * Each item must be a TextView because the view is cast. Its displayed text becomes the
     * language name that Save maps to a code, and generalSettingsSpinner is the view bound by the
     * general dialog beneath this selector.
     */
    private View.OnClickListener languageSpinnerItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView textView = (TextView) v;
            generalSettingsBillingCity = textView.getText().toString();
            generalSettingsSpinner.setText(textView.getText().toString());

            languageSpinnerDialog.dismiss();
        }
    };
    /**
     * Switches the process default locale and this context's resources to languageToLoad, then
     * saves the code under my_lang in the language preferences file. A fresh Configuration is
     * used, so the locale is the only field filled in before updateConfiguration.
     */
    public static void setLanguage(Context context, String languageToLoad) {
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        // Save to SharedPreferences
        SharedPreferences.Editor editor = context.getSharedPreferences("language", Context.MODE_PRIVATE).edit();
        editor.putString("my_lang", languageToLoad);
        editor.apply();
    }
    /**
     * Starts the package's launch activity with FLAG_ACTIVITY_CLEAR_TOP, which clears any
     * activities above an existing instance of it in the task.
     */
    private void restartApp() {
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Chooses between an automatic EPG shift, derived from server and device time zones, and a
     * manual value. Mode and manual value are reloaded from preferences on each open; Save stores
     * the mode and the offset, while Cancel and Back leave preferences untouched.
     */
    private void showEpgTimeShiftDialog() {
        EpgTimeShiftDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        EpgTimeShiftDialog.setContentView(R.layout.dialog_epgtimeshift);
        final int dialogScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        final int dialogScreenHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        EpgTimeShiftDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        EpgTimeShiftDialog.getWindow().setLayout(dialogScreenWidth, dialogScreenHeight);
        EpgTimeShiftDialog.setCancelable(false);

        epgTimezoneMode = SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("epgTimezoneMode", "auto");
        epgTimeShift = SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("setTimeShiftEPG", "");
        epgTimeShiftSpinner = EpgTimeShiftDialog.findViewById(R.id.spinner1);

        TextView tvTimezoneInfo = EpgTimeShiftDialog.findViewById(R.id.tvTimezoneInfo);
        if ("auto".equals(epgTimezoneMode)) {
            epgTimeShiftSpinner.setText("Auto");
        } else {
            epgTimeShiftSpinner.setText(epgTimeShift);
        }

        // Show timezone info
        String providerTz = "";
        String deviceTz = "";
        // The server zone comes from SharedPrefManager's user data with UTC as default, and the
        // device zone from the JVM default; a failure hides only this line, not the dialog.
        try {
            SharedPrefManager prefs = SharedPrefManager.getLoginInstance(SettingActivity.this);
            providerTz = prefs.getUserData().getString("timezone", "UTC");
            deviceTz = java.util.TimeZone.getDefault().getID();
            tvTimezoneInfo.setText("Server: " + providerTz + "  |  Device: " + deviceTz);
            tvTimezoneInfo.setVisibility(android.view.View.VISIBLE);
        } catch (Exception e) {
            tvTimezoneInfo.setVisibility(android.view.View.GONE);
        }

        EpgTimeShiftDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    EpgTimeShiftDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        EpgTimeShiftDialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("auto".equals(epgTimezoneMode)) {
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).saveEpgTimezoneMode("auto");
                    // Also save the auto-calculated offset in whole hours
                    try {
                        // Any exception in this block keeps the previously stored shift, while the
                        // mode has already been saved as auto.
                        java.util.TimeZone providerTz2 = SharedPrefOthers.getServerTimezone(SettingActivity.this);
                        long now = System.currentTimeMillis();
                        int deviceOffset = java.util.TimeZone.getDefault().getOffset(now);
                        int providerOffset = providerTz2.getOffset(now);
                        // getOffset at the current instant includes daylight saving on both sides,
                        // and integer division truncates toward zero. Device 7,200,000 ms minus
                        // server 0 gives "+2"; device 0 minus server 18,000,000 gives "-5"; a
                        // 19,800,000 ms gap gives "+5", dropping the half hour; equal offsets give
                        // "+0".
                        int rawOffsetHours = (deviceOffset - providerOffset) / (1000 * 60 * 60);
                        String autoOffset = (rawOffsetHours >= 0 ? "+" : "") + rawOffsetHours;
                        SharedPrefOthers.getLoginInstance(SettingActivity.this).setTimeShiftEPG(autoOffset);
                    } catch (Exception e) { /* keep existing */ }
                } else {
                    // In manual mode nothing is saved unless a value was loaded or picked, yet the
                    // toast still shows and the dialog closes.
                    if (!epgTimeShift.isEmpty()) {
                        SharedPrefOthers.getLoginInstance(SettingActivity.this).saveEpgTimezoneMode("manual");
                        SharedPrefOthers.getLoginInstance(SettingActivity.this).setTimeShiftEPG(epgTimeShift);
                    }
                }
                Toast.makeText(SettingActivity.this, "Saved successfully!", Toast.LENGTH_SHORT).show();
                EpgTimeShiftDialog.dismiss();
            }
        });

        epgTimeShiftSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEpgTimeSpinnerDialog();
            }
        });

        EpgTimeShiftDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EpgTimeShiftDialog.dismiss();
            }
        });
        EpgTimeShiftDialog.show();
    }

    /**
     * Mode shared between the time-shift dialog and its selector, either "auto" or "manual". The
     * dialog reloads it from preferences on open and the selector may change it before Save reads
     * it.
     */
    private String epgTimezoneMode = "auto";

    /**
     * The item text "Auto" switches to auto mode and leaves epgTimeShift as it was; the text of
     * any other item becomes the manual shift verbatim.
     */
    private View.OnClickListener epgTimeSelectItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView textView = (TextView) v;
            String selected = textView.getText().toString();
            if ("Auto".equals(selected)) {
                epgTimezoneMode = "auto";
                epgTimeShiftSpinner.setText("Auto");
            } else {
                epgTimezoneMode = "manual";
                epgTimeShift = selected;
                epgTimeShiftSpinner.setText(selected);
            }

            epgTimeSpinnerDialog.dismiss();
        }
    };

    /**
     * Same selector pattern as the language list: the backdrop or Back dismisses without a pick.
     */
    private void showEpgTimeSpinnerDialog() {
        epgTimeSpinnerDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        epgTimeSpinnerDialog.setContentView(R.layout.selector_epgtime);
        final int dialogScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        final int dialogScreenHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        epgTimeSpinnerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        epgTimeSpinnerDialog.getWindow().setLayout(dialogScreenWidth, dialogScreenHeight);

        epgTimeSpinnerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    epgTimeSpinnerDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        epgTimeSpinnerDialog.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                epgTimeSpinnerDialog.dismiss();
            }
        });

        // Items item0 to item25, twenty-six in all, share one listener, so a new offset only needs
        // an item in the layout and a line here.
        epgTimeSpinnerDialog.findViewById(R.id.item0).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item1).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item2).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item3).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item4).setOnClickListener(epgTimeSelectItemClickListener);

        epgTimeSpinnerDialog.findViewById(R.id.item5).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item6).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item7).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item8).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item9).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item10).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item11).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item12).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item13).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item14).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item15).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item16).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item17).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item18).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item19).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item20).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item21).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item22).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item23).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item24).setOnClickListener(epgTimeSelectItemClickListener);
        epgTimeSpinnerDialog.findViewById(R.id.item25).setOnClickListener(epgTimeSelectItemClickListener);

        epgTimeSpinnerDialog.show();
    }


    /**
     * Chooses among "native", ".ts" and ".m3u8". The stored value checks its radio button before
     * the listeners are attached, so that first check does not go through them, and the array
     * already holds the stored value anyway.
     */
    private void showStreamFormatDialog() {
        StreamFormatDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        StreamFormatDialog.setContentView(R.layout.dialog_streamformat);
        final int dialogScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        final int dialogScreenHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        StreamFormatDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        StreamFormatDialog.getWindow().setLayout(dialogScreenWidth, dialogScreenHeight);
        StreamFormatDialog.setCancelable(false);

        // One-element array so the radio listeners below can replace the value from inside
        // anonymous classes.
        final String[] StreamFormatCheck = {SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("StreamFormat", "")};
        if (StreamFormatCheck[0].equals("native")) {
            ((RadioButton) StreamFormatDialog.findViewById(R.id.rdbDefault)).setChecked(true);
        } else if (StreamFormatCheck[0].equals(".ts")) {
            ((RadioButton) StreamFormatDialog.findViewById(R.id.rdbts)).setChecked(true);
        } else if (StreamFormatCheck[0].equals(".m3u8")) {
            ((RadioButton) StreamFormatDialog.findViewById(R.id.rdbm3u8)).setChecked(true);
        }


        StreamFormatDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    StreamFormatDialog.dismiss();
                    return true;
                }
                return false;
            }
        });


        ((RadioButton) StreamFormatDialog.findViewById(R.id.rdbDefault)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) StreamFormatCheck[0] = "native";
            }
        });

        ((RadioButton) StreamFormatDialog.findViewById(R.id.rdbts)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) StreamFormatCheck[0] = ".ts";
            }
        });

        ((RadioButton) StreamFormatDialog.findViewById(R.id.rdbm3u8)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) StreamFormatCheck[0] = ".m3u8";
            }
        });

        StreamFormatDialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save writes only a non-empty value, so with nothing stored and nothing picked it
                // just closes; the toast appears only when something was written.
                if (!StreamFormatCheck[0].isEmpty()) {
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).saveStreamFormat(StreamFormatCheck[0]);
                    Toast.makeText(SettingActivity.this, "Saved successfully!", Toast.LENGTH_SHORT).show();
                }
                StreamFormatDialog.dismiss();
            }
        });

        StreamFormatDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StreamFormatDialog.dismiss();
            }
        });
        StreamFormatDialog.show();
    }


    /**
     * Same pattern as the stream format dialog, with the values "AllChannels" and "WithEPG"; an
     * unrecognised stored value leaves both radio buttons unchecked.
     */
    private void showEpgTimelineDialog() {
        EpgTimelineDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        EpgTimelineDialog.setContentView(R.layout.dialog_epgtimeline);
        final int dialogScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        final int dialogScreenHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        EpgTimelineDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        EpgTimelineDialog.getWindow().setLayout(dialogScreenWidth, dialogScreenHeight);
        EpgTimelineDialog.setCancelable(false);

        final String[] TimeLineEPG = {SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("timeLineEPG", "")};
        if (TimeLineEPG[0].equals("AllChannels")) {
            ((RadioButton) EpgTimelineDialog.findViewById(R.id.rdballchannels)).setChecked(true);
        } else if (TimeLineEPG[0].equals("WithEPG")) {
            ((RadioButton) EpgTimelineDialog.findViewById(R.id.rdbwithepg)).setChecked(true);
        }

        EpgTimelineDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    EpgTimelineDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        ((RadioButton) EpgTimelineDialog.findViewById(R.id.rdbwithepg)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) TimeLineEPG[0] = "WithEPG";
            }
        });

        ((RadioButton) EpgTimelineDialog.findViewById(R.id.rdballchannels)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) TimeLineEPG[0] = "AllChannels";
            }
        });

        EpgTimelineDialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TimeLineEPG[0].isEmpty()) {
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).saveTimeLineEPG(TimeLineEPG[0]);
                    Toast.makeText(SettingActivity.this, "Saved successfully!", Toast.LENGTH_SHORT).show();
                }
                EpgTimelineDialog.dismiss();
            }
        });

        EpgTimelineDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EpgTimelineDialog.dismiss();
            }
        });
        EpgTimelineDialog.show();
    }

    /**
     * Toggles automatic refresh of live and VOD data and of EPG data, both stored as the strings
     * "true" and "false". Any stored value other than "true", including none, shows unchecked.
     */
    private void showAutomationDialog() {
        AutomationDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        AutomationDialog.setContentView(R.layout.dialog_automation);
        final int dialogScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        final int dialogScreenHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        AutomationDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        AutomationDialog.getWindow().setLayout(dialogScreenWidth, dialogScreenHeight);
        AutomationDialog.setCancelable(false);

        final String automationLive = SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("automationLive", "");
        final String automationEPG = SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("automationEPG", "");

        if (automationLive.equals("true")) {
            ((CheckBox) AutomationDialog.findViewById(R.id.cb_automation_live_vod)).setChecked(true);
        } else {
            ((CheckBox) AutomationDialog.findViewById(R.id.cb_automation_live_vod)).setChecked(false);
        }

        if (automationEPG.equals("true")) {
            ((CheckBox) AutomationDialog.findViewById(R.id.cb_automation_epg)).setChecked(true);
        } else {
            ((CheckBox) AutomationDialog.findViewById(R.id.cb_automation_epg)).setChecked(false);
        }

        AutomationDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    AutomationDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        AutomationDialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enabling also stores a next-run time one minute ahead; a save at 1,000,000 ms
                // stores 1,060,000. Each save with the box checked pushes that time out again, and
                // unchecking writes only "false", leaving the earlier time as stored.
                if (((CheckBox) AutomationDialog.findViewById(R.id.cb_automation_live_vod)).isChecked()) {
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).saveAutomationLiveVod("true");
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).SaveLiveTime((System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1)));
                } else {
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).saveAutomationLiveVod("false");
                }

                // The EPG refresh follows the same rule: a new time one minute ahead, then the
                // flag.
                if (((CheckBox) AutomationDialog.findViewById(R.id.cb_automation_epg)).isChecked()) {
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).SaveEPGTime((System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1)));
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).saveAutomationEPG("true");
                } else {
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).saveAutomationEPG("false");
                }
                AutomationDialog.dismiss();
            }
        });

        AutomationDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutomationDialog.dismiss();
            }
        });
        AutomationDialog.show();
    }

    /**
     * Lets each of five content types use the built-in player or one saved in the database. The
     * player list is rebuilt on each open; tapping a slot records it in playerSpinnerPos, finds
     * the stored name's index and opens the selector, whose pick arrives in onItemClick.
     */
    private void showPlayerSelectionDialog() {
        PlayerSelectionDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        PlayerSelectionDialog.setContentView(R.layout.dialog_playerselection);
        final int dialogScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        final int dialogScreenHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        PlayerSelectionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        PlayerSelectionDialog.getWindow().setLayout(dialogScreenWidth, dialogScreenHeight);
        PlayerSelectionDialog.setCancelable(false);

        playerSpinnerPos = -1;
        // Index 0 is always the built-in entry, so database players start at index 1; two saved
        // players give a list of three.
        appInfos = new Database(SettingActivity.this).getAllPlayer();
        playersArrayList = new ArrayList<>();
        // This literal is also what the reset writes, so a reset slot preselects index 0.
        playersArrayList.add("Build-In Player");
        for (int i = 0; i < appInfos.size(); i++) {
            playersArrayList.add(appInfos.get(i).getAppName());
        }

        playerLiveSpinner = (TextView) PlayerSelectionDialog.findViewById(R.id.sp_live);
        playerRecordingsSpinner = (TextView) PlayerSelectionDialog.findViewById(R.id.sp_recordings);
        playerVodSpinner = (TextView) PlayerSelectionDialog.findViewById(R.id.sp_vod);
        playerSeriesSpinner = (TextView) PlayerSelectionDialog.findViewById(R.id.sp_series);
        playerEpgSpinner = (TextView) PlayerSelectionDialog.findViewById(R.id.sp_epg);


        PlayerSelectionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    PlayerSelectionDialog.dismiss();
                    return true;
                }
                return false;
            }
        });


        PlayerSelectionDialog.findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showResetPlayersDialogue();
            }
        });

        playerLiveSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot number tells onItemClick which preference to write. The stored name is
                // matched exactly against the list; a name no longer present, or none stored,
                // preselects index 0.
                playerSpinnerPos = 0;
                int pos = 0;
                if (SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("liveValue", "") != null && !SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("liveValue", "").equals("")) {
                    for (int p = 0; p < playersArrayList.size(); p++) {
                        if (playersArrayList.get(p).equals(SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("liveValue", ""))) {
                            pos = p;
                            break;
                        }
                    }
                } else {
                    pos = 0;
                }

                showPlayersSpinnerDialog(pos);
            }
        });

        playerVodSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup for the VOD slot, using movieValue.
                playerSpinnerPos = 1;
                int pos = 0;
                if (SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("movieValue", "") != null && !SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("movieValue", "").equals("")) {
                    for (int p = 0; p < playersArrayList.size(); p++) {
                        if (playersArrayList.get(p).equals(SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("movieValue", ""))) {
                            pos = p;
                            break;
                        }
                    }
                } else {
                    pos = 0;
                }

                showPlayersSpinnerDialog(pos);
            }
        });

        playerSeriesSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup for the series slot, using seriesValue.
                playerSpinnerPos = 2;
                int pos = 0;
                if (SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("seriesValue", "") != null && !SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("seriesValue", "").equals("")) {
                    for (int p = 0; p < playersArrayList.size(); p++) {
                        if (playersArrayList.get(p).equals(SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("seriesValue", ""))) {
                            pos = p;
                            break;
                        }
                    }
                } else {
                    pos = 0;
                }

                showPlayersSpinnerDialog(pos);
            }
        });

        playerRecordingsSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup for the recordings slot, using recordingValue.
                playerSpinnerPos = 3;
                int pos = 0;
                if (SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("recordingValue", "") != null && !SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("recordingValue", "").equals("")) {
                    for (int p = 0; p < playersArrayList.size(); p++) {
                        if (playersArrayList.get(p).equals(SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("recordingValue", ""))) {
                            pos = p;
                            break;
                        }
                    }
                } else {
                    pos = 0;
                }

                showPlayersSpinnerDialog(pos);
            }
        });

        playerEpgSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup for the EPG slot, using epgValue.
                playerSpinnerPos = 4;
                int pos = 0;
                if (SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("epgValue", "") != null && !SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("epgValue", "").equals("")) {
                    for (int p = 0; p < playersArrayList.size(); p++) {
                        if (playersArrayList.get(p).equals(SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("epgValue", ""))) {
                            pos = p;
                            break;
                        }
                    }
                } else {
                    pos = 0;
                }

                showPlayersSpinnerDialog(pos);
            }
        });


        PlayerSelectionDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerSelectionDialog.dismiss();
            }
        });
        PlayerSelectionDialog.show();

    }

    /**
     * Asks for confirmation, then writes the built-in player name to all five slots and closes
     * both this prompt and the player selection dialog; No closes only the prompt. Listeners are
     * attached after show, but both happen on the UI thread before any tap can be handled.
     */
    private void showResetPlayersDialogue() {
        Dialog resetPlayersDialogue;
        resetPlayersDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        resetPlayersDialogue.setContentView(R.layout.playera_add_alert_box);
        final int dialogScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        final int dialogScreenHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        resetPlayersDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        resetPlayersDialogue.getWindow().setLayout(dialogScreenWidth, dialogScreenHeight);
        resetPlayersDialogue.setCancelable(false);

        TextView tv_msg = resetPlayersDialogue.findViewById(R.id.tv_description);
        tv_msg.setText(getResources().getString(R.string.are_you_sure_you_want_reset_player));


        Button btn_no = (Button) resetPlayersDialogue.findViewById(R.id.btn_no);
        Button btn_yes = (Button) resetPlayersDialogue.findViewById(R.id.btn_yes);
        btn_yes.setText(getString(R.string.yes));
        resetPlayersDialogue.show();
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPrefOthers.getLoginInstance(SettingActivity.this).savePlayerLive("Build-In Player");
                SharedPrefOthers.getLoginInstance(SettingActivity.this).savePlayerMovie("Build-In Player");
                SharedPrefOthers.getLoginInstance(SettingActivity.this).savePlayerSeries("Build-In Player");
                SharedPrefOthers.getLoginInstance(SettingActivity.this).savePlayerEPG("Build-In Player");
                SharedPrefOthers.getLoginInstance(SettingActivity.this).savePlayerRecording("Build-In Player");
                Toast.makeText(SettingActivity.this, "Reset Successfully", Toast.LENGTH_SHORT).show();
                resetPlayersDialogue.dismiss();
                PlayerSelectionDialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                resetPlayersDialogue.dismiss();
            }
        });
    }

    /**
     * Shows playersArrayList in a list 45% of the screen wide and as tall as its content. The
     * adapter gets this activity as its click callback and pos as the item to mark, which the
     * caller looked up from the slot's stored name.
     */
    private void showPlayersSpinnerDialog(int pos) {
        playerSpinnerDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        playerSpinnerDialog.setContentView(R.layout.selector_player);
        final int dialogScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.45);
        playerSpinnerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        playerSpinnerDialog.getWindow().setLayout(dialogScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        playerSpinnerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    playerSpinnerDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        mPlayersAdapter = new PlayerSelectionAdapter(SettingActivity.this, playersArrayList, SettingActivity.this, pos);
        RecyclerView playersRecycler = playerSpinnerDialog.findViewById(R.id.playersRecycler);
        playersRecycler.setAdapter(mPlayersAdapter);

        playerSpinnerDialog.show();
    }

    /**
     * Writes the picked name to the slot chosen before the selector opened and updates that slot's
     * text. Values outside 0 to 4 write nothing; the toast and dismissal run in every case.
     */
    @Override
    public void onItemClick(final String playerName) {
        switch (playerSpinnerPos) {
            case 0:
                SharedPrefOthers.getLoginInstance(SettingActivity.this).savePlayerLive(playerName);
                playerLiveSpinner.setText(playerName);
                break;
            case 1:
                SharedPrefOthers.getLoginInstance(SettingActivity.this).savePlayerMovie(playerName);
                playerVodSpinner.setText(playerName);
                break;
            case 2:
                SharedPrefOthers.getLoginInstance(SettingActivity.this).savePlayerSeries(playerName);
                playerSeriesSpinner.setText(playerName);
                break;
            case 3:
                SharedPrefOthers.getLoginInstance(SettingActivity.this).savePlayerRecording(playerName);
                playerRecordingsSpinner.setText(playerName);
                break;
            case 4:
                SharedPrefOthers.getLoginInstance(SettingActivity.this).savePlayerEPG(playerName);
                playerEpgSpinner.setText(playerName);
                break;
        }
        Toast.makeText(SettingActivity.this, "Saved Successfully", Toast.LENGTH_SHORT).show();
        playerSpinnerDialog.dismiss();
    }
    /**
     * Shows a preview of the stored layout key "screen" and lets the screen selector change it.
     * Save writes multiScreenValue only when it is non-empty, and because the field is not reset
     * on open, a pick from an earlier opening is saved again if Save is pressed without a new
     * pick.
     */
    private void showMultiSettingDialog() {
        MultiSettingDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        MultiSettingDialog.setContentView(R.layout.dialog_multisetting);
        final int dialogScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        final int dialogScreenHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        MultiSettingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MultiSettingDialog.getWindow().setLayout(dialogScreenWidth, dialogScreenHeight);
        MultiSettingDialog.setCancelable(false);

        multiScreenPic = MultiSettingDialog.findViewById(R.id.screen_pic);
        String multiscreen = SharedPrefOthers.getLoginInstance(SettingActivity.this).getUserData().getString("screen", "");
        // screen1 to screen5 map to their own images; every other stored value, including empty,
        // ends up with the default image.
        if (multiscreen != null) {
            if (multiscreen.equals("screen1")) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen1));
            } else if (multiscreen.equals("screen2")) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen2));
            } else if (multiscreen.equals("screen3")) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen3));
            } else if (multiscreen.equals("screen4")) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen4));
            } else if (multiscreen.equals("screen5")) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen5));
            } else if (multiscreen.equals("defalut") || multiscreen.isEmpty()) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_default_));
            } else {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_default_));
            }

        } else {
            multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_default_));
        }


        MultiSettingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    MultiSettingDialog.dismiss();
                    return true;
                }
                return false;
            }
        });


        MultiSettingDialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!multiScreenValue.isEmpty()) {
                    SharedPrefOthers.getLoginInstance(SettingActivity.this).saveMultiScreen(multiScreenValue);
                    Toast.makeText(SettingActivity.this, "Save successfully!", Toast.LENGTH_SHORT).show();
                }
                MultiSettingDialog.dismiss();
            }
        });

        MultiSettingDialog.findViewById(R.id.btn_multi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMultiScreenDialogue();
            }
        });


        MultiSettingDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiSettingDialog.dismiss();
            }
        });
        MultiSettingDialog.show();
    }

    /**
     * Grid of six layout cards; each sets the preview in the settings dialog, stores its key in
     * multiScreenValue for that dialog's Save, and closes. It relies on multiScreenPic, which is
     * bound when the settings dialog is built, so it only works when opened from there.
     */
    private void showMultiScreenDialogue() {
        MultiScreenDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        MultiScreenDialogue.setContentView(R.layout.screen_selector_popup);
        final int dialogScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        final int dialogScreenHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        MultiScreenDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MultiScreenDialogue.getWindow().setLayout(dialogScreenWidth, dialogScreenHeight);
        MultiScreenDialogue.setCancelable(false);


        CardView deafult = MultiScreenDialogue.findViewById(R.id.deafult);
        CardView screen1 = MultiScreenDialogue.findViewById(R.id.screen1);
        CardView screen2 = MultiScreenDialogue.findViewById(R.id.screen2);
        CardView screen3 = MultiScreenDialogue.findViewById(R.id.screen3);
        CardView screen4 = MultiScreenDialogue.findViewById(R.id.screen4);
        CardView screen5 = MultiScreenDialogue.findViewById(R.id.screen5);
        ImageView img_cancel = MultiScreenDialogue.findViewById(R.id.img_cancel);


        // Keys are written exactly as spelled in these handlers, and that exact text is what Save
        // persists.
        deafult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_default_));
                multiScreenValue = "deafult";
                MultiScreenDialogue.dismiss();
            }
        });

        screen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen1));
                multiScreenValue = "screen1";
                MultiScreenDialogue.dismiss();
            }
        });
        screen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen2));
                multiScreenValue = "screen2";
                MultiScreenDialogue.dismiss();


            }
        });
        screen3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen3));
                multiScreenValue = "screen3";
                MultiScreenDialogue.dismiss();
            }
        });
        screen4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen4));
                multiScreenValue = "screen4";
                MultiScreenDialogue.dismiss();
            }
        });
        screen5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiScreenPic.setImageDrawable(getResources().getDrawable(R.drawable.img_screen5));
                multiScreenValue = "screen5";
                MultiScreenDialogue.dismiss();
            }
        });


        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiScreenDialogue.dismiss();
            }
        });
        MultiScreenDialogue.show();


    }

    private void checkData() {
    }

}
