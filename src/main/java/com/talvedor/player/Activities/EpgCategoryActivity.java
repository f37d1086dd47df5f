/*
 * Shows a three-pane TV guide: a category list, the EPG-capable live channels of the chosen
 * category, and the programme listing of the tapped channel. Categories and streams come from the
 * in-memory Constants.AllData cache, or, in load-each mode, are fetched per category from the
 * player_api endpoint and merged back into that cache. Programme rows for a tap come from one of
 * three places: an EPG source the user assigned to the channel through EpgSourceManager, the
 * server's data table endpoint, or the cached EPG entries keyed by epg_channel_id. Mutable list
 * fields are shared between UI callbacks, Volley listeners and worker threads that post back with
 * runOnUiThread, and onCreate must build views in initiate before SetListener wires them.
 */
package com.talvedor.player.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.talvedor.player.R;
import com.talvedor.player.Adapter.EPGCategoryAdapter;
import com.talvedor.player.Adapter.EPGStreamAdapter;
import com.talvedor.player.Adapter.StreamDetailsAdapter;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.LiveCategoryGetterSetter;
import com.talvedor.player.GetterSetter.LiveEpg;
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.GetterSetter.StreamDetailsGetterSetter;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.CLinearLayoutManager;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.FileUtils;
import com.talvedor.player.utility.KtUtil;
import com.talvedor.player.utility.ThemeUtil;
import com.talvedor.player.utility.ThrottledHttpUrlConnectionDownloader;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Receives the three adapter callbacks: category taps arrive in onCategoryClick, channel taps in
 * OnItemClickChannelItem, and programme-row taps in onItemClick.
 */
public class EpgCategoryActivity extends BaseActivity implements EPGCategoryAdapter.OnCategoryClick, EPGStreamAdapter.OnItemClickChannel, StreamDetailsAdapter.OnItemClick {

    /**
     * Category rows for the left list; initAdapterCategory rebuilds it with three synthetic
     * entries first (ids -1, -2, -3), so real categories start at index 3.
     */
    ArrayList<LiveCategoryGetterSetter> seriesCategoryGetterSetters = new ArrayList<>();
    EPGCategoryAdapter seriesCategoryAdapter;
    RelativeLayout mainAppLayout;
    EditText searchViewStreams, searchViewCats;
    /**
     * Read once in initiate and concatenated into every player_api request URL built below.
     */
    String userName, password, burl;
    TextView tvNoStream, tvNoRecord;
    RecyclerView SeriesCategoryRecyclerView, StreamsRecyclerView, StreamsDetailsRecyclerView;
    EPGStreamAdapter streamsAdapter;
    StreamDetailsAdapter streamDetailsAdapter;
    /**
     * Channels of the selected category. Each category change replaces it with a new list, and
     * get_live_streams compares references against it to drop responses for a category the user
     * has already left.
     */
    ArrayList<LiveStreamGetterSetter> streamsGetterSetters = new ArrayList<>();
    Dialog sortDialogue;
    /**
     * Programme rows for the selected channel, rebuilt on each channel tap before being handed to
     * streamDetailsAdapter.
     */
    ArrayList<StreamDetailsGetterSetter> streamDetailsGetterSetters = new ArrayList<>();
    /**
     * pbLoader spins while programme rows load; pbLoader2 spins while the channel list loads.
     */
    ProgressBar pbLoader, pbLoader2;
    ImageView logo, rootBgImage;
    Dialog logoutDialogue;
    @Override
    public void onItemClick(StreamDetailsGetterSetter streamDetailsGetterSetter) {

    }

    LinearLayout searchLayout1, searchLayout0;
    CardView itemSearch, itemHome, itemRefreshAll, itemRefreshTvGuide, itemSort, itemSettings, itemLogout;
    BlurView headBlur;
    RelativeLayout root;
    SharedPreferences prefManager;
    /**
     * Schedules the stream-readiness checks in waitForStreamsAndInit; onDestroy clears and nulls
     * it, which also stops a running check from posting the next one.
     */
    private Handler loadingHandler;
    /**
     * When true, category streams and channel EPG are fetched from the server on demand instead of
     * read from the preloaded cache; reread from ConfigPrefManager in onCreate and on every
     * onResume.
     */
    private boolean isLoadEach = false;
    /**
     * Sort key chosen in the sort dialog: Normal, A-Z, Z-A, or empty when nothing has been saved
     * yet.
     */
    String sort="";
    private Database database = null;
    /**
     * Creates the Database on first use and reuses it afterwards; only the favourites and
     * recently-watched branches of onCategoryClick reach it.
     */
    private Database getDatabaseInstance() {
        if (database == null) {
            database = new Database(this);
        }
        return database;
    }

    /**
     * Refreshed from the SharedPrefOthers user data on every onResume, defaulting to +0.
     */
    String timeShiftEpg ="+0";
    /**
     * Today's month (1 to 12, since Calendar.MONTH is zero-based and 1 is added) and day of month,
     * refreshed in onResume; get_EPG_Table keeps only listings whose display date matches these
     * two values.
     */
    int currentDay =0, currentMonth=0;
    /**
     * Whether the user switched each search bar on; the scroll listeners only show or hide a bar
     * while its flag is set.
     */
    private boolean isSearchShowing = false;
    private boolean isSearch0Showing = false;

    /**
     * Cached in onResume from EpgSourceManager; when false, channel taps skip the assigned-source
     * lookup entirely.
     */
    private boolean epgSourcesExist = false;
    /**
     * Channel, source and EPG id of the last channel shown from an assigned source. The reload
     * button and processEpgResponseForReload use them to redraw that channel, and they are reset
     * to null or -1 whenever a tap takes another path.
     */
    private String currentAssignedSourceName = null;
    private int currentChannelId = -1;
    private String currentEpgChannelId = null;
    Button btnReloadEpg;
    /**
     * One Editor created on first use and reused, so every category-count update from
     * get_live_streams goes through the same editor instance.
     */
    private SharedPreferences.Editor spEditor = null;
    /**
     * Background and logo come from the config preferences, with the bundled logo when no logo URL
     * is set. The call order matters: initiate finds the views and builds the lists, and
     * SetListener dereferences those views, so swapping the two calls would throw a
     * NullPointerException.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Feature 1 is Window.FEATURE_NO_TITLE; window features must be requested before
        // setContentView adds content.
        requestWindowFeature(1);
        setContentView(R.layout.activity_epg_categories_new_flow);
        searchViewStreams=findViewById(R.id.search_view_streams);
        searchViewCats=findViewById(R.id.search_view_cats);
        logo = findViewById(R.id.logo);
        rootBgImage = findViewById(R.id.rootBgImage);
        ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        if(!configPrefManager.getThemeBackground().isEmpty()){
            Glide.with(this)
                    .load(configPrefManager.getThemeBackground())
                    .into(rootBgImage);
        }
        if(!configPrefManager.getLogoUrl().isEmpty()){
            Glide.with(this)
                    .load(configPrefManager.getLogoUrl())
                    .into(logo);
        }else{
            logo.setImageResource(R.drawable.logo);
        }
        isLoadEach = configPrefManager.isLoadEach();
        windowManger();
        initiate();
        SetListener();
    }




    /**
     * API 31 and above use RenderEffectBlur; older versions fall back to RenderScriptBlur, which
     * needs this activity as context.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        if (Build.VERSION.SDK_INT >= 31) {
            return new RenderEffectBlur();
        } else {
            return new RenderScriptBlur(this);
        }
    }

    /**
     * Blurs the settings header over root, so it must run after initiate assigns root. On TV it is
     * skipped, and any failure is only printed so the screen still opens without blur.
     */
    private void setUpBlurView() {
        if (Constants.isRunningOnTv) {
            return;
        }

        try {
            headBlur = findViewById(R.id.rl_settings);
            Drawable windowBackground = getWindow().getDecorView().getBackground();
            BlurAlgorithm blurAlgorithm = getBlurAlgorithm();

            headBlur.setupWith(root, blurAlgorithm)
                    .setFrameClearDrawable(windowBackground) // Optional
                    .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first block runs only while Constants.fetch is null, i.e. once per process: it detects a
     * leanback (TV) device, builds the shared Fetch downloader with up to three concurrent
     * downloads and progress reports every 1000 ms, applies the theme and sets the custom
     * background. root is already assigned because onCreate ran initiate before the first
     * onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);

            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000))
                    .setProgressReportingInterval(1000)
                    .build();

            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            ThemeUtil.INSTANCE.setTheme(this);
            if(!Constants.bgImage.equals("default")){
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }

        windowManger();
        hideNavigationBar();
        // Today's date is read in the device time zone on each resume, so get_EPG_Table filtering
        // follows a day change that happened while the screen was in the background.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        timeShiftEpg = SharedPrefOthers.getLoginInstance(this).getUserData().getString("setTimeShiftEPG", "+0");
        isLoadEach = ConfigPrefManager.Companion.getInstance(this).isLoadEach();
        // Rechecked on every resume so sources added or removed on another screen change how the
        // next channel tap loads its programmes.
        refreshEpgSourcesCache();
    }

    /**
     * Sets epgSourcesExist to true only for a non-null, non-empty source list; a null list counts
     * the same as an empty one.
     */
    private void refreshEpgSourcesCache() {
        com.talvedor.player.utility.EpgSourceManager manager = com.talvedor.player.utility.EpgSourceManager.getInstance(this);
        List<com.talvedor.player.GetterSetter.EpgSource> sources = manager.loadEpgSources();
        epgSourcesExist = sources != null && !sources.isEmpty();
    }

    /**
     * Builds a non-cancelable confirm dialog sized to 95% of the screen on each axis, e.g. 1824 x
     * 1026 px on a 1920 x 1080 display, over a transparent window background.
     */
    private void showLogoutDialogue() {
        logoutDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        logoutDialogue.setContentView(R.layout.custom_logout_dilogue);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        logoutDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        logoutDialogue.getWindow().setLayout(width, height);

        logoutDialogue.setCancelable(false);

        Button btn_yes = (Button) logoutDialogue.findViewById(R.id.btn_yes);
        Button btn_no = (Button) logoutDialogue.findViewById(R.id.btn_no);
        logoutDialogue.show();
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes logs out through SharedPrefManager, clears the whole LPTV_PREF preference
                // file, then leaves for the login screen.
                SharedPrefManager.getLoginInstance(EpgCategoryActivity.this).logout();
                SharedPreferences prefManager = getSharedPreferences("LPTV_PREF", 0);
                prefManager.edit().clear().apply();
                LoginUsernamePasswordActivity.goToLoginActivity(EpgCategoryActivity.this);
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialogue.dismiss();
            }
        });
    }



    /**
     * Puts the main layout into sticky immersive mode, so the status and navigation bars stay
     * hidden and only reappear briefly after a swipe from the edge.
     */
    private void hideNavigationBar()
    {
        View decorView = findViewById(R.id.main_layout);
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Wires the toolbar cards, the logo and both search boxes; every view it touches must already
     * have been found by initiate.
     */
    private void SetListener() {
        itemSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each bar toggles on its current visibility, not on its flag. Example: a bar is
                // shown, the list scrolls and its scroll listener hides it while the flag stays
                // true; the next tap finds it GONE and shows it again instead of closing it.
                if(searchLayout1.getVisibility()==View.VISIBLE){
                    searchLayout1.setVisibility(View.GONE);
                    isSearchShowing = false;
                } else{
                    searchLayout1.setVisibility(View.VISIBLE);
                    isSearchShowing = true;
                }
                if(searchLayout0.getVisibility()==View.VISIBLE){
                    searchLayout0.setVisibility(View.GONE);
                    isSearch0Showing = false;
                } else{
                    searchLayout0.setVisibility(View.VISIBLE);
                    isSearch0Showing = true;
                }
            }
        });
        // Home and the logo both open the dashboard on top of this screen without finishing it, so
        // back returns here.
        itemHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EpgCategoryActivity.this, NewDashboardActivity.class);
                startActivity(intent);
            }
        });
        // Refresh all and refresh TV guide behave the same: both start the splash screen with
        // isFromLogin set to true and finish every activity of this task with finishAffinity.
        itemRefreshAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EpgCategoryActivity.this, SplashActivity.class);
                intent.putExtra("isFromLogin",true);
                startActivity(intent);
                finishAffinity();
            }
        });
        itemRefreshTvGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EpgCategoryActivity.this, SplashActivity.class);
                intent.putExtra("isFromLogin",true);
                startActivity(intent);
                finishAffinity();
            }
        });
        itemSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialogue();
            }
        });
        itemSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EpgCategoryActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
        itemLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialogue();
            }
        });
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EpgCategoryActivity.this, NewDashboardActivity.class);
                startActivity(intent);
            }
        });

        searchViewStreams.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = searchViewStreams.getText().toString();
                // Filters the channel adapter on every keystroke; the null check covers typing
                // before initAdapterCategory has built the adapter, for example while
                // waitForStreamsAndInit is still polling.
                if (streamsAdapter != null) streamsAdapter.getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchViewCats.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = searchViewCats.getText().toString();
                // Same filtering for the category list; the adapter is null until
                // initAdapterCategory has run.
                if (seriesCategoryAdapter != null) seriesCategoryAdapter.getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Rebuilds the sort dialog on every open and preselects the saved epgSort value; an empty or
     * unknown saved value leaves all three options unchecked.
     */
    private void showSortDialogue() {
        sort = SharedPrefOthers.getLoginInstance(this).getUserData().getString("epgSort","");
        sortDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        sortDialogue.setContentView(R.layout.sort_layout);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        sortDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        sortDialogue.getWindow().setLayout(width, height);

        sortDialogue.setCancelable(false);
        Button btnSavePassword = (Button) sortDialogue.findViewById(R.id.bt_save_password);
        RadioGroup radioGroup = sortDialogue.findViewById(R.id.rg_radio);
        RadioButton rb_normal = sortDialogue.findViewById(R.id.rb_normal);
        RadioButton rb_atoz = sortDialogue.findViewById(R.id.rb_atoz);
        RadioButton rb_ztoa = sortDialogue.findViewById(R.id.rb_ztoa);
        RadioButton rb_lastadded = sortDialogue.findViewById(R.id.rb_lastadded);
        RadioButton rb_channel_asc = sortDialogue.findViewById(R.id.rb_channel_asc);
        RadioButton rb_channel_desc = sortDialogue.findViewById(R.id.rb_channel_desc);

        // Only Normal, A-Z and Z-A are offered on this screen; the other options in the shared
        // sort layout are hidden.
        rb_lastadded.setVisibility(View.GONE);
        rb_channel_asc.setVisibility(View.GONE);
        rb_channel_desc.setVisibility(View.GONE);

        if (sort.equals("Normal"))
        {
            rb_normal.setChecked(true);
        }
        else if(sort.equals("A-Z")){
            rb_atoz.setChecked(true);
        }
        else if(sort.equals("Z-A")){
            rb_ztoa.setChecked(true);
        }
        Button btnClose = (Button) sortDialogue.findViewById(R.id.bt_close);
        // Each of the three listeners unchecks the other two itself and records its choice in
        // sort; unchecking events are ignored, so sort always holds the option most recently
        // turned on.
        rb_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                {
                    sort = "Normal";
                    rb_atoz.setChecked(false);
                    rb_ztoa.setChecked(false);
                }
            }
        });
        rb_atoz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                {
                    sort = "A-Z";
                    rb_normal.setChecked(false);
                    rb_ztoa.setChecked(false);
                }
            }
        });
        rb_ztoa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked)
                {
                    sort = "Z-A";
                    rb_atoz.setChecked(false);
                    rb_normal.setChecked(false);
                }
            }
        });

        sortDialogue.show();
        // Save sorts streamsGetterSetters in place and refreshes the adapter. The order applies to
        // the list currently shown; lists built later by onCategoryClick are not re-sorted by this
        // dialog.
        btnSavePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sort.equals("Normal")){
                    // Normal orders by stream id, highest first: ids 12, 40, 7 become 40, 12, 7.
                    Collections.sort(streamsGetterSetters, new Comparator<LiveStreamGetterSetter>() {
                        public int compare(LiveStreamGetterSetter obj1, LiveStreamGetterSetter obj2) {

                            return Integer.compare(obj2.getStream_id(), obj1.getStream_id());
                        }
                    });
                    if (streamsAdapter != null) streamsAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                }
                else if(sort.equals("A-Z")){
                    // A-Z compares names ignoring case, so apple, Banana, cherry keep that order;
                    // Z-A below swaps the operands to reverse it to cherry, Banana, apple.
                    Collections.sort(streamsGetterSetters, new Comparator<LiveStreamGetterSetter>() {
                        public int compare(LiveStreamGetterSetter obj1, LiveStreamGetterSetter obj2) {

                            return obj1.getName().compareToIgnoreCase(obj2.getName());
                        }
                    });
                    if (streamsAdapter != null) streamsAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                }
                else if(sort.equals("Z-A")){
                    Collections.sort(streamsGetterSetters, new Comparator<LiveStreamGetterSetter>() {
                        public int compare(LiveStreamGetterSetter obj1, LiveStreamGetterSetter obj2) {

                            return obj2.getName().compareToIgnoreCase(obj1.getName());
                        }
                    });
                    if (streamsAdapter != null) streamsAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();

                }
                else {
                    // With no option chosen the dialog just closes and the list keeps its current
                    // order.
                    sortDialogue.dismiss();
                }
                // The choice is persisted even when empty or unchanged. Close below dismisses
                // without saving, and the next open rereads the saved value rather than the
                // unsaved selection.
                SharedPrefOthers.getLoginInstance(EpgCategoryActivity.this).setEpgSort(sort);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortDialogue.dismiss();
            }
        });

    }

    /**
     * Finds views, reads credentials and base URL, then builds the lists through
     * initAdapterCategory; must run before SetListener and onResume, which use the views assigned
     * here.
     */
    private void initiate(){
        root = findViewById(R.id.main_layout);
        // A custom background image path replaces the layout background unless the setting is
        // default.
        if(!Constants.bgImage.equals("default")){
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        // Placed after root is assigned because the blur header samples root.
        setUpBlurView();
        prefManager = SharedPrefManager.getLoginInstance(EpgCategoryActivity.this).getUserData();
        userName = prefManager.getString("username","");
        password = prefManager.getString("password","");
        burl = ConfigPrefManager.Companion.getInstance(EpgCategoryActivity.this).getBurl();

        findViewById(R.id.main_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        findViewById(R.id.main_layout).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        tvNoStream= findViewById(R.id.tv_noStream);
        tvNoRecord = findViewById(R.id.tv_no_record_found);
        pbLoader= findViewById(R.id.pb_loader);
        pbLoader2= findViewById(R.id.pb_loader2);
        StreamsDetailsRecyclerView = findViewById(R.id.streamsDetailsRecycler);
        StreamsRecyclerView= findViewById(R.id.streams_rcv);
        SeriesCategoryRecyclerView = findViewById(R.id.cats_rcv);
        mainAppLayout = findViewById(R.id.layout_app);

        searchLayout1 = findViewById(R.id.searchLayout1);
        searchLayout0 = findViewById(R.id.searchLayout0);
        itemSearch = findViewById(R.id.itemSearch);
        itemHome = findViewById(R.id.itemHome);
        itemRefreshAll = findViewById(R.id.itemRefreshAll);
        itemRefreshTvGuide = findViewById(R.id.itemRefreshTvGuide);
        itemSort = findViewById(R.id.itemSort);
        itemSettings = findViewById(R.id.itemSettings);
        itemLogout = findViewById(R.id.itemLogout);
        
        // Initialize reload button
        btnReloadEpg = findViewById(R.id.btn_reload_epg);
        // Reload only acts for a channel whose programmes came from an assigned source; every
        // other tap path sets currentAssignedSourceName to null, making this click do nothing.
        btnReloadEpg.setOnClickListener(v -> {
            if (currentAssignedSourceName != null) {
                reloadEpgSource(currentAssignedSourceName);
            }
        });
        
        // Runs last because it needs the recycler views, loaders and text views found above.
        initAdapterCategory();
    }

    /**
     * Opens the screen on the first real category, index 3, after ALL, FAVOURITES and RECENTLY
     * WATCHED. size>3 means at least one real category exists; with only the three synthetic rows
     * nothing is loaded and the channel list stays empty.
     */
    private void initAdapterLiveStream(List<LiveStreamGetterSetter> liveStreamGetterSetters) {
        if (seriesCategoryGetterSetters!= null && !seriesCategoryGetterSetters.isEmpty() && seriesCategoryGetterSetters.size()>3) {
            streamsGetterSetters = new ArrayList<>();
            int catId = seriesCategoryGetterSetters.get(3).getCategory_id();
            // In load-each mode a category with no cached streams is fetched from the server;
            // otherwise its streams are picked from the filtered list passed in and shown at once.
            if(isLoadEach && KtUtil.Companion.getLiveStreams(catId,Constants.AllData.getLiveStreamGetterSetters()).isEmpty()){
                get_live_streams(catId);
            } else{
                streamsGetterSetters = (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getLiveStreams(catId, liveStreamGetterSetters);
                setStreams();
            }
        }
    }

    /**
     * Fetches one category's streams with action get_live_streams, appends them to
     * streamsGetterSetters, merges them into Constants.AllData, updates category counts, saves the
     * raw response through FileUtils and records its path in AllDataMap, then shows the list
     * through setStreams on both success and error.
     */
    private void get_live_streams(int catId) {
        // Captures the list that is current when the request is sent; onCategoryClick assigns a
        // new list on every tap, so a reference mismatch on arrival means the user has moved to
        // another category.
        final ArrayList<LiveStreamGetterSetter> requestList = streamsGetterSetters;
        String get_series_url;
        // Query parameters carry username, password, action and category id, followed by whatever
        // Constants.getMacAddressParam appends.
        get_series_url = burl + "/player_api.php?username=" + userName + "&password=" + password + "&action=get_live_streams&category_id=" + catId+ Constants.getMacAddressParam(this);
        StringRequest get_all_series = new StringRequest(Request.Method.GET, get_series_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stale response: returning here also skips setStreams, so the newer category's
                // list and loader state are left untouched.
                if (requestList != streamsGetterSetters) {
                    return;
                }
				try{
					if(response != null && !response.isEmpty()){
						JSONArray jsonArray = new JSONArray(response);
						for (int currentPosition = 0; currentPosition < jsonArray.length(); currentPosition++) {
							JSONObject jsonObject = jsonArray.getJSONObject(currentPosition);
							// Local names differ from the JSON keys: seriesid holds name, name
							// holds stream_type, series_id holds stream_id and tmdbId holds
							// epg_channel_id. getString and getInt throw on a missing key and jump
							// to the empty catch; items already added stay in the list while the
							// cache merge and file save below are skipped.
							int num = jsonObject.optInt("num");
							String seriesid = jsonObject.optString("name");
							String name = jsonObject.getString("stream_type");
							int series_id = jsonObject.getInt("stream_id");
							String cover = jsonObject.getString("stream_icon");
							int categoryId = jsonObject.optInt("category_id");
							String last_modified = jsonObject.getString("added");
							String tmdbId = jsonObject.optString("epg_channel_id");
							int customSId = jsonObject.optInt("custom_sid");
							String tv_archive = jsonObject.getString("tv_archive");
							String direct_source = jsonObject.optString("direct_source");
							String tv_archive_duration = jsonObject.getString("tv_archive_duration");
							// Apostrophes are removed from channel names, e.g. Bob's News becomes
							// Bobs News.
							if (seriesid.contains("'")) {
								String streamnew = seriesid.replaceAll("'", "");
								streamsGetterSetters.add(new LiveStreamGetterSetter(num,streamnew,name,series_id,cover,last_modified,categoryId, tv_archive, customSId, tmdbId,tv_archive_duration,direct_source));
							}
							else {
								streamsGetterSetters.add(new LiveStreamGetterSetter(num,seriesid,name,series_id,cover,last_modified,categoryId, tv_archive, customSId, tmdbId,tv_archive_duration,direct_source));
							}
						}
						// Appending to the global stream list lets the next tap on this category
						// find its streams cached and skip the network request.
						List<LiveStreamGetterSetter> allStreamsList = Constants.AllData.getLiveStreamGetterSetters();
						allStreamsList.addAll(streamsGetterSetters);
						Constants.AllData.setLiveStreamGetterSetters(allStreamsList);
						KtUtil.Companion.setLiveCategoriesCount(getEditableSharedPreferences(), userName, Constants.AllData.getLiveCategoryGetterSetters(EpgCategoryActivity.this),Constants.AllData.getLiveStreamGetterSetters());
						String path = FileUtils.saveSingleApiResponse(EpgCategoryActivity.this,Constants.AllDataMap,"liveStreams",response,"stream_id");
						Constants.AllDataMap.put("liveStreams",path);
						 // After caching the full response, the visible list is narrowed with
						 // getFilteredEpgStreams, the same filter onCategoryClick applies to
						 // cached streams.
						 streamsGetterSetters = (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getFilteredEpgStreams(streamsGetterSetters);
					}
				}catch (Exception e)
                {}
               // Runs for empty responses and parse failures too, hiding the loader and showing
               // the empty-category text when nothing was added.
               setStreams();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The current list is shown first so the loader is hidden whichever error follows.
                setStreams();
                try {
                	// Checks run in order and the first match wins; Volley's NoConnectionError
                	// extends NetworkError, so it must be tested before the broader NetworkError
                	// branch. When it applies, the active network info tells an offline device
                	// apart from an unreachable server.
                	if (error instanceof NoConnectionError) {
                		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                                Toast.makeText(EpgCategoryActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(EpgCategoryActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                            }
                        } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (Objects.requireNonNull(error.getCause()).getMessage() != null && (Objects.requireNonNull(error.getCause().getMessage()).contains("connection")))) {
                            Toast.makeText(EpgCategoryActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(EpgCategoryActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(EpgCategoryActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(EpgCategoryActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(EpgCategoryActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        Toast.makeText(EpgCategoryActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof SocketException || (error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(EpgCategoryActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EpgCategoryActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Reached when a branch itself throws, for example Objects.requireNonNull on
                    // an error that carries no cause; errors other than NoConnectionError and
                    // NetworkError without a cause therefore end with this message.
                    Toast.makeText(EpgCategoryActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 120000 ms initial timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        get_all_series.setRetryPolicy(new DefaultRetryPolicy (120000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        try {
            SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(get_all_series);
        } catch (Exception e) {}
    }

    /**
     * Creates the LPTV_PREF editor on the first call and returns that same instance on every later
     * call.
     */
    private SharedPreferences.Editor getEditableSharedPreferences() {
        if (spEditor != null) return spEditor;
        spEditor = getSharedPreferences("LPTV_PREF", 0).edit();
        return spEditor;
    }

    /**
     * Used when the full stream set is loaded elsewhere but is not ready yet: shows a waiting
     * message, checks Constants.isLiveStreamsLoaded every 500 ms, then restores the list views and
     * rebuilds everything through initAdapterCategory. If loading never finishes the check repeats
     * until onDestroy clears the handler.
     */
    private void waitForStreamsAndInit() {
        pbLoader2.setVisibility(View.VISIBLE);
        tvNoStream.setVisibility(View.VISIBLE);
        tvNoStream.setText("Content is loading, please wait...");
        StreamsRecyclerView.setVisibility(View.GONE);
        
        loadingHandler = new Handler(Looper.getMainLooper());
        loadingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Constants.isLiveStreamsLoaded) {
                    pbLoader2.setVisibility(View.GONE);
                    tvNoStream.setVisibility(View.GONE);
                    StreamsRecyclerView.setVisibility(View.VISIBLE);
                    initAdapterCategory();
                } else {
                    // The null check lets onDestroy end the chain: once the field is null no
                    // further check is posted.
                    if (loadingHandler != null) {
                        loadingHandler.postDelayed(this, 500);
                    }
                }
            }
        }, 500);
    }

    /**
     * Builds both list adapters and loads the first category. When not in load-each mode and
     * streams are not loaded yet, it returns into waitForStreamsAndInit, which calls back here
     * once they are.
     */
    private void initAdapterCategory() {
        if(!isLoadEach && !Constants.isLiveStreamsLoaded){
            waitForStreamsAndInit();
            return;
        }
        // Streams narrowed by KtUtil's EPG filter; used both to filter the categories and as the
        // source for the first category's channels.
        List<LiveStreamGetterSetter> liveStreamFiltered = KtUtil.Companion.getFilteredEpgStreams(Constants.AllData.getLiveStreamGetterSetters());
        seriesCategoryGetterSetters = new ArrayList<>();
        // Synthetic rows; their ids -1, -2 and -3 are the values onCategoryClick branches on, so
        // changing them here needs the same change there.
        seriesCategoryGetterSetters.add(new LiveCategoryGetterSetter(-1, "ALL", 0, 0, ""));
        seriesCategoryGetterSetters.add(new LiveCategoryGetterSetter(-2, "FAVOURITES", 0, 0, ""));
        seriesCategoryGetterSetters.add(new LiveCategoryGetterSetter(-3, "RECENTLY WATCHED", 0, 0, ""));
        // In load-each mode streams may not be loaded yet, so all categories are listed
        // unfiltered; otherwise they pass through getFilteredEpgCategories against the filtered
        // streams.
        if(isLoadEach){
            seriesCategoryGetterSetters.addAll(Constants.AllData.getLiveCategoryGetterSetters(this));
        } else{
            List<LiveCategoryGetterSetter> liveCategoryGetterSetters = Constants.AllData.getLiveCategoryGetterSetters(this);
            liveCategoryGetterSetters = KtUtil.Companion.getFilteredEpgCategories(liveCategoryGetterSetters, liveStreamFiltered);
            seriesCategoryGetterSetters.addAll(liveCategoryGetterSetters);
        }
        seriesCategoryAdapter = new EPGCategoryAdapter(this, seriesCategoryGetterSetters, EpgCategoryActivity.this, 3);
        CLinearLayoutManager linearLayoutManager = new CLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        SeriesCategoryRecyclerView.setLayoutManager(linearLayoutManager);
        SeriesCategoryRecyclerView.setAdapter(seriesCategoryAdapter);
        SeriesCategoryRecyclerView.setNestedScrollingEnabled(false);
        // Outside TV the category list itself takes no focus.
        if(!Constants.isRunningOnTv) {
            SeriesCategoryRecyclerView.setFocusable(false);
        }
        SeriesCategoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While its search bar is enabled, the bar shows only when the first row is fully
                // visible; findFirstCompletelyVisibleItemPosition returns -1 when no row is fully
                // visible, which also hides it.
                if (isSearch0Showing) {
                    int topItemPosition = ((LinearLayoutManager) SeriesCategoryRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    if (topItemPosition == 0) {
                        searchLayout0.setVisibility(View.VISIBLE);
                    } else {
                        searchLayout0.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Created before initAdapterLiveStream, because setStreams calls setInfoList on this
        // adapter and would throw if it were still null.
        streamsAdapter = new EPGStreamAdapter(this, streamsGetterSetters, EpgCategoryActivity.this);
        StreamsRecyclerView.setAdapter(streamsAdapter);
        StreamsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isSearchShowing) {
                    int topItemPosition = ((LinearLayoutManager) StreamsRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    if (topItemPosition == 0) {
                        searchLayout1.setVisibility(View.VISIBLE);
                    } else {
                        searchLayout1.setVisibility(View.GONE);
                    }
                }
            }
        });
        initAdapterLiveStream(liveStreamFiltered);
        // The programme adapter starts with the current detail list; channel taps later replace
        // its content through setInfoList.
        streamDetailsAdapter = new StreamDetailsAdapter(this, streamDetailsGetterSetters, EpgCategoryActivity.this);
        StreamsDetailsRecyclerView.setAdapter(streamDetailsAdapter);
    }

    /**
     * Draws the status bar with colorPrimaryDark instead of a translucent overlay; also rerun on
     * every onResume.
     */
    private void windowManger() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(EpgCategoryActivity.this, R.color.colorPrimaryDark));
    }
    /**
     * Routes a category tap by id: -2 favourites and -3 recently watched come from the local
     * Database for the current user, -1 shows every filtered stream, and any other id is taken
     * from the cache or fetched when missing in load-each mode. Each branch assigns a fresh list,
     * which makes any get_live_streams response still in flight stale.
     */
    @Override
    public void onCategoryClick(int catPosition, int catId, String catName) {
        pbLoader2.setVisibility(View.VISIBLE);
        if (catId == -2) {
            // Favourites
            streamsGetterSetters = getDatabaseInstance().getFavChannels(userName);
            setStreams();
        } else if (catId == -3) {
            // Recently Watched - fetch from database
            streamsGetterSetters = getDatabaseInstance().getRecentWatchChannels(userName);
            setStreams();
        } else {
            streamsGetterSetters = new ArrayList<>();
            List<LiveStreamGetterSetter> liveStreamFiltered = KtUtil.Companion.getFilteredEpgStreams(Constants.AllData.getLiveStreamGetterSetters());
            // ALL is never fetched over the network, even in load-each mode. For a fetched
            // category pbLoader2 stays visible until its response or error calls setStreams.
            if(catId!=-1 && isLoadEach && KtUtil.Companion.getLiveStreams(catId,Constants.AllData.getLiveStreamGetterSetters()).isEmpty()){
                get_live_streams(catId);
            } else{
                if(catId == -1){
                    streamsGetterSetters = (ArrayList<LiveStreamGetterSetter>) liveStreamFiltered;
                } else{
                    // Lookup runs against the filtered list while the emptiness test above uses
                    // the unfiltered one, so a category whose cached streams all fail the EPG
                    // filter is not refetched and shows the empty message.
                    streamsGetterSetters = (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getLiveStreams(catId, liveStreamFiltered);
                }
                setStreams();
            }
        }
    }

    /**
     * Pushes streamsGetterSetters to the adapter and shows the no-channel text when the list is
     * empty; streamsAdapter must already exist, which holds once initAdapterCategory has run.
     */
    private void setStreams() {
        pbLoader2.setVisibility(View.VISIBLE);
        streamsAdapter.setInfoList(streamsGetterSetters);
        pbLoader2.setVisibility(View.GONE);
        if (!streamsGetterSetters.isEmpty()) {
            tvNoStream.setVisibility(View.GONE);
        } else {
            tvNoStream.setText(R.string.no_epg_channel_in_category);
            tvNoStream.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads programmes for the tapped channel, using user_id as the channel id for assignment
     * lookups and server requests. With sources present, a channel with both an assigned source
     * and an assigned channel id loads from that source, and one without shows no record. Without
     * sources, load-each mode asks the server and otherwise cached listings for the stream's
     * epg_channel_id are used.
     */
    @Override
    public void OnItemClickChannelItem(LiveStreamGetterSetter obj, int Position, int user_id, String channelName, boolean isPlusIcon) {
        // Hidden on every tap; only loadEpgFromAssignedSource shows it again, and only when the
        // source is stale.
        btnReloadEpg.setVisibility(View.GONE);
        if(epgSourcesExist){
            String assignedSource = getAssignedEpgSource(user_id);
            String assignedChannelId = getAssignedEpgChannel(user_id);
            if (assignedSource != null && !assignedSource.isEmpty() && assignedChannelId != null && !assignedChannelId.isEmpty()) {
                currentAssignedSourceName = assignedSource;
                currentChannelId = user_id;
                currentEpgChannelId = assignedChannelId;
                loadEpgFromAssignedSource(user_id, assignedSource, assignedChannelId);
            } else{
                currentAssignedSourceName = null;
                currentChannelId = -1;
                currentEpgChannelId = null;
                pbLoader.setVisibility(View.GONE);
                tvNoRecord.setVisibility(View.VISIBLE);
                streamDetailsGetterSetters = new ArrayList<>();
                streamDetailsAdapter.setInfoList(streamDetailsGetterSetters);
                // On TV, focus returns to EPGStreamAdapter.lastSelectedView so the remote keeps
                // navigating from the channel row just chosen.
                if (Constants.isRunningOnTv && EPGStreamAdapter.lastSelectedView!= null) {
                    EPGStreamAdapter.lastSelectedView.setFocusableInTouchMode(true);
                    EPGStreamAdapter.lastSelectedView.requestFocus();
                }
            }
        } else{
            currentAssignedSourceName = null;
            currentChannelId = -1;
            currentEpgChannelId = null;
            if(isLoadEach){
                get_EPG_Table(userName, password, user_id);
            } else{
                // Current time, used below to flag the entry that is airing now.
                Date epgDate = Calendar.getInstance().getTime();
                pbLoader.setVisibility(View.VISIBLE);
                tvNoRecord.setVisibility(View.GONE);
                streamDetailsGetterSetters = new ArrayList<>();
                // epg_channel_id may arrive as the literal text null or NULL; both count as
                // missing, like an empty or absent value.
                if(obj.getEpg_channel_id()!=null && !obj.getEpg_channel_id().isEmpty() && !obj.getEpg_channel_id().equals("null") && !obj.getEpg_channel_id().equals("NULL")){
                    List<LiveEpg> epgList = Constants.AllData.getLiveEpgGetterSetters(obj.getEpg_channel_id());
                    if (!epgList.isEmpty()){
                        StreamDetailsGetterSetter streamDetailsGetterSetter;
                        for(int i = 0; i< epgList.size(); i++){
                            String streamDate = "", streamTime = "";
                            boolean isPlaying = false;
                            try {
                                TimeZone tzTargetTimezoneIndia = SharedPrefOthers.getEpgDisplayTimezone(this);
                                // Start and stop are fourteen digits followed by a numeric offset
                                // such as +0100; parsing honours that offset, and the output
                                // formats then render the instant in the EPG display time zone
                                // from SharedPrefOthers.
                                SimpleDateFormat epgDate12HourFormat = new SimpleDateFormat("yyyyMMddHHmmss Z");
                                Date startDateTime = epgDate12HourFormat.parse(epgList.get(i).getStart());
                                Date endDateTime = epgDate12HourFormat.parse(epgList.get(i).getStop());
                                
                                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                                timeFormat.setTimeZone(tzTargetTimezoneIndia);
                                SimpleDateFormat timeHeading = new SimpleDateFormat("MMM dd");
                                timeHeading.setTimeZone(tzTargetTimezoneIndia);
                                streamDate = timeHeading.format(startDateTime);
                                streamTime = timeFormat.format(startDateTime) + " - " + timeFormat.format(endDateTime);
                                
                                // The now-playing test is strict: at the exact start or stop
                                // instant an entry is not flagged.
                                if (epgDate.after(startDateTime) && epgDate.before(endDateTime)) {
                                    isPlaying = true;
                                }
                            } catch (Exception e) {
                                // A parse failure still adds the programme, with empty date and
                                // time and the not-playing flag.
                                Log.e("call", "Exception: " + e.getMessage());
                            }
                            // The sixth argument is the now-playing flag as text, 1 or 0, the same
                            // form get_EPG_Table copies from the server's now_playing field.
                            streamDetailsGetterSetter = new StreamDetailsGetterSetter(0, epgList.get(i).getTitle(), epgList.get(i).getDesc(), streamDate, streamTime, String.valueOf(isPlaying ? 1 : 0), "", "");
                            streamDetailsGetterSetters.add(streamDetailsGetterSetter);
                        }
                        tvNoRecord.setVisibility(View.GONE);
                    } else{
                        tvNoRecord.setVisibility(View.VISIBLE);
                    }
                } else{
                    tvNoRecord.setVisibility(View.VISIBLE);
                }
                streamDetailsAdapter.setInfoList(streamDetailsGetterSetters);
                pbLoader.setVisibility(View.GONE);
                if (Constants.isRunningOnTv && EPGStreamAdapter.lastSelectedView!= null) {
                    EPGStreamAdapter.lastSelectedView.setFocusableInTouchMode(true);
                    EPGStreamAdapter.lastSelectedView.requestFocus();
                }
            }
        }
    }

    /**
     * Reads EPG_ASSIGNMENTS key epg_<channelId>_source, e.g. epg_42_source for channel 42; returns
     * null when nothing is assigned.
     */
    private String getAssignedEpgSource(int channelId) {
        android.content.SharedPreferences prefs = getSharedPreferences("EPG_ASSIGNMENTS", android.content.Context.MODE_PRIVATE);
        return prefs.getString("epg_" + channelId + "_source", null);
    }

    /**
     * Same store with key epg_<channelId>_channel, holding the channel id used inside the assigned
     * source's XML.
     */
    private String getAssignedEpgChannel(int channelId) {
        android.content.SharedPreferences prefs = getSharedPreferences("EPG_ASSIGNMENTS", android.content.Context.MODE_PRIVATE);
        return prefs.getString("epg_" + channelId + "_channel", null);
    }
    
    /**
     * Runs the lookup on a new thread and posts rows back with runOnUiThread. It first asks
     * EpgSourceManager for programmes saved for the channel; when none are found it parses the
     * named source's whole saved XML, keeps entries whose channel matches epgChannelId ignoring
     * case, and saves them for the channel so later taps skip the parse.
     */
    private void loadEpgFromAssignedSource(int channelId, String sourceName, String epgChannelId) {
        pbLoader.setVisibility(View.VISIBLE);
        tvNoRecord.setVisibility(View.GONE);
        streamDetailsGetterSetters = new ArrayList<>();
        
        // Missing or literal null ids end with the empty view at once, without starting a thread.
        if (epgChannelId == null || epgChannelId.isEmpty() || epgChannelId.equals("null") || epgChannelId.equals("NULL")) {
            pbLoader.setVisibility(View.GONE);
            tvNoRecord.setVisibility(View.VISIBLE);
            streamDetailsAdapter.setInfoList(streamDetailsGetterSetters);
            return;
        }
        
        com.talvedor.player.utility.EpgSourceManager manager = com.talvedor.player.utility.EpgSourceManager.getInstance(this);
        
        new Thread(() -> {
            try {
                List<com.talvedor.player.GetterSetter.XMLTVProgrammePojo> programmes = manager.loadProgrammesForChannel(channelId);
                
                if (programmes.isEmpty()) {
                    List<com.talvedor.player.GetterSetter.EpgSource> sources = manager.loadEpgSources();
                    String sourceKey = null;
                    // Source names match exactly here; an unknown name leaves sourceKey null, so
                    // the programme list stays empty and the empty view is shown.
                    for (com.talvedor.player.GetterSetter.EpgSource source : sources) {
                        if (source.getName().equals(sourceName)) {
                            sourceKey = source.getKey();
                            break;
                        }
                    }
                    
                    if (sourceKey != null) {
                        String epgContent = manager.getEpgData(sourceKey);
                        if (epgContent != null && !epgContent.isEmpty()) {
                            org.simpleframework.xml.core.Persister persister = new org.simpleframework.xml.core.Persister();
                            com.talvedor.player.GetterSetter.XMLTVCallback callback = persister.read(com.talvedor.player.GetterSetter.XMLTVCallback.class, epgContent);
                            
                            if (callback != null && callback.programmes != null) {
                                programmes = new ArrayList<>();
                                for (com.talvedor.player.GetterSetter.XMLTVProgrammePojo p : callback.programmes) {
                                    if (p.channel != null && p.channel.equalsIgnoreCase(epgChannelId)) {
                                        programmes.add(p);
                                    }
                                }
                                
                                // Saved even when no entry matched, in which case an empty list is
                                // stored for this channel.
                                manager.saveProgrammesForChannel(channelId, programmes);
                            }
                        }
                    }
                }
                
                ArrayList<StreamDetailsGetterSetter> tempList = new ArrayList<>();
                
                if (!programmes.isEmpty()) {
                    Date epgDate = Calendar.getInstance().getTime();
                    
                    // Formatters are created inside the worker because SimpleDateFormat is not
                    // thread-safe; they follow the same parse and display rules as the cached path
                    // in OnItemClickChannelItem.
                    TimeZone tzTargetTimezoneIndia = SharedPrefOthers.getEpgDisplayTimezone(this);
                    
                    SimpleDateFormat epgDate12HourFormat = new SimpleDateFormat("yyyyMMddHHmmss Z");
                    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                    timeFormat.setTimeZone(tzTargetTimezoneIndia);
                    SimpleDateFormat timeHeading = new SimpleDateFormat("MMM dd");
                    timeHeading.setTimeZone(tzTargetTimezoneIndia);
                    
                    for (com.talvedor.player.GetterSetter.XMLTVProgrammePojo programme : programmes) {
                        String streamDate = "", streamTime = "";
                        boolean isPlaying = false;
                        try {
                            Date startDateTime = epgDate12HourFormat.parse(programme.start);
                            Date endDateTime = epgDate12HourFormat.parse(programme.stop);
                            streamDate = timeHeading.format(startDateTime);
                            streamTime = timeFormat.format(startDateTime) + " - " + timeFormat.format(endDateTime);
                            
                            if (epgDate.after(startDateTime) && epgDate.before(endDateTime)) {
                                isPlaying = true;
                            }
                        } catch (Exception e) {
                            Log.e("EpgCategoryActivity", "Date parse error: " + e.getMessage());
                        }
                        
                        StreamDetailsGetterSetter details = new StreamDetailsGetterSetter(
                            0, programme.title, programme.desc, streamDate, streamTime, 
                            String.valueOf(isPlaying ? 1 : 0), "", ""
                        );
                        tempList.add(details);
                    }
                }
                
                // Views are only touched here on the UI thread; the stale check decides whether
                // the reload button appears for this source.
                runOnUiThread(() -> {
                    pbLoader.setVisibility(View.GONE);
                    if (tempList.isEmpty()) {
                        tvNoRecord.setVisibility(View.VISIBLE);
                    } else {
                        tvNoRecord.setVisibility(View.GONE);
                    }
                    streamDetailsAdapter.setInfoList(tempList);
                    
                    if (isSourceStale(sourceName)) {
                        btnReloadEpg.setVisibility(View.VISIBLE);
                    } else {
                        btnReloadEpg.setVisibility(View.GONE);
                    }
                    
                    if (Constants.isRunningOnTv && EPGStreamAdapter.lastSelectedView != null) {
                        EPGStreamAdapter.lastSelectedView.setFocusableInTouchMode(true);
                        EPGStreamAdapter.lastSelectedView.requestFocus();
                    }
                });
            } catch (Exception e) {
                // Any failure, including an XML parse error in the source data, shows the empty
                // view; the reload button still appears for a stale source so fresh data can be
                // fetched.
                Log.e("EpgCategoryActivity", "Error loading EPG: " + e.getMessage());
                runOnUiThread(() -> {
                    pbLoader.setVisibility(View.GONE);
                    tvNoRecord.setVisibility(View.VISIBLE);
                    streamDetailsAdapter.setInfoList(new ArrayList<>());
                    
                    if (isSourceStale(sourceName)) {
                        btnReloadEpg.setVisibility(View.VISIBLE);
                    } else {
                        btnReloadEpg.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * Requests the server's get_simple_data_table for one stream and shows only today's listings.
     * Titles and descriptions arrive Base64-encoded and are decoded as UTF-8; start and end are
     * read in the server time zone and displayed in the EPG display time zone.
     */
    @SuppressLint("SimpleDateFormat")
    public void get_EPG_Table(final String emailLogin_str, final String passwordLogin_str, int StreamID){
        pbLoader.setVisibility(View.VISIBLE);
        tvNoRecord.setVisibility(View.GONE);
        String get_series_url;
        get_series_url = burl + "/player_api.php?username=" + emailLogin_str + "&password=" + passwordLogin_str + "&action=get_simple_data_table&stream_id=" + StreamID+ Constants.getMacAddressParam(this);
        StringRequest get_all_series = new StringRequest(Request.Method.GET, get_series_url, new Response.Listener<String>() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onResponse(String response) {
                // A fresh list is built for each response before the listings are parsed into it.
                streamDetailsGetterSetters = new ArrayList<>();
                if(response != null && !response.isEmpty()){
                    try {
                        JSONObject jsObj = new JSONObject(response);
                        JSONArray jsonArray = jsObj.getJSONArray("epg_listings");

                        if (jsonArray.length() > 0) {
                            tvNoRecord.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonobject;
                                String streamDate = "", streamHeading = "", streamTime="",start="",end="",stop="",desc="",channel_id="",channel="", nowplaying="", has_archive="", title="";
                                int id=0, epg_id=0;
                                jsonobject = jsonArray.getJSONObject(i);
                                id = jsonobject.optInt("id");
                                epg_id = jsonobject.optInt("epg_id");
                                title = jsonobject.optString("title");
                                channel = jsonobject.optString("lang");
                                start = jsonobject.optString("start");
                                end = jsonobject.optString("end");
                                desc = jsonobject.optString("description");
                                channel_id = jsonobject.optString("channel_id");
                                stop = jsonobject.optString("start_timestamp");
                                stop = jsonobject.optString("stop_timestamp");
                                nowplaying = jsonobject.optString("now_playing");
                                has_archive = jsonobject.optString("has_archive");
                                // Invalid Base64 makes decode throw, which leaves the loop for the
                                // outer catch and skips setInfoList, so the previous rows stay on
                                // screen.
                                byte[] data = Base64.decode(title, Base64.DEFAULT);
                                title = new String(data, "UTF-8");
                                data = Base64.decode(desc, Base64.DEFAULT);
                                desc = new String(data, "UTF-8");
                                
                                try {
                                    TimeZone tzSourceTimezoneIndia = SharedPrefOthers.getServerTimezone(EpgCategoryActivity.this);
                                    TimeZone tzTargetTimezoneIndia = SharedPrefOthers.getEpgDisplayTimezone(EpgCategoryActivity.this);
                                    
                                    // start and end are yyyy-MM-dd HH:mm:ss wall-clock text in the
                                    // server zone; date and times are shown in the display zone,
                                    // so a late-evening show can land on the next day after
                                    // conversion.
                                    SimpleDateFormat epgDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    epgDateFormat.setTimeZone(tzSourceTimezoneIndia);
                                    Date dat = epgDateFormat.parse(start);
                                    Date datE = epgDateFormat.parse(end);
                                    
                                    SimpleDateFormat epgDF = new SimpleDateFormat("yyyy-MM-dd");
                                    epgDF.setTimeZone(tzTargetTimezoneIndia);
                                    streamDate = epgDF.format(dat);
                                    
                                    SimpleDateFormat TimeFormat = new SimpleDateFormat("hh:mm a");
                                    TimeFormat.setTimeZone(tzTargetTimezoneIndia);
                                    SimpleDateFormat TimeHeading = new SimpleDateFormat("MMM dd");
                                    TimeHeading.setTimeZone(tzTargetTimezoneIndia);
                                    streamTime = TimeFormat.format(dat) + " - " + TimeFormat.format(datE);
                                    streamHeading = TimeHeading.format(dat);
                                } catch (Exception e) {
                                }
                                
                                // An unparsable time leaves streamDate empty and the listing is
                                // dropped. The date splits on - into year, month and day, and only
                                // entries whose display month and day equal currentMonth and
                                // currentDay are kept; the year is not compared.
                                if(!streamDate.isEmpty()){

                                    String[] dateParts = streamDate.split("-");
                                    int month = Integer.parseInt(dateParts[1]);
                                    int dayOfMonth = Integer.parseInt(dateParts[2]);

                                    if(currentDay==dayOfMonth && currentMonth ==month){
                                        // Description cleanup: the first pattern blanks lines made
                                        // only of whitespace and the second deletes a newline at
                                        // the start of a line, so a\n  \nb becomes a\n\nb and then
                                        // a\nb.
                                        StreamDetailsGetterSetter streamDetailsGetterSetter = new StreamDetailsGetterSetter(id,title,desc.replaceAll("(?m)^\\s+$", "").replaceAll("(?m)^\\n", ""),streamHeading,streamTime,nowplaying,"","");
                                        streamDetailsGetterSetters.add(streamDetailsGetterSetter);

                                        // The now-playing entry, just appended last, is swapped
                                        // with index 0, which moves it to the top and the former
                                        // first row to the end; rows A, B, N become N, B, A.
                                        if(!nowplaying.isEmpty() && nowplaying.equals("1")){

                                            // Move the now-playing entry to the top of the list
                                            Collections.swap(streamDetailsGetterSetters, streamDetailsGetterSetters.size()-1, 0);

                                        }

                                    }

                                }

                            }
                        } else{
                            // An empty epg_listings array shows no record, and setInfoList below
                            // still replaces the old rows with the empty list.
                            tvNoRecord.setVisibility(View.VISIBLE);
                        }
                        streamDetailsAdapter.setInfoList(streamDetailsGetterSetters);
                    }catch (Exception e){Log.d("call", "Exception: " + e);}
                } else{
                    // A null or empty body, including the null parseNetworkResponse delivers for
                    // zero bytes, clears the list and shows no record.
                    tvNoRecord.setVisibility(View.VISIBLE);
                    streamDetailsAdapter.setInfoList(streamDetailsGetterSetters);
                }
                pbLoader.setVisibility(View.GONE);
                if (Constants.isRunningOnTv && EPGStreamAdapter.lastSelectedView!= null) {
                    EPGStreamAdapter.lastSelectedView.setFocusableInTouchMode(true);
                    EPGStreamAdapter.lastSelectedView.requestFocus();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error mapping as get_live_streams, except the unknown and fallback messages
                // append error text; the loader is hidden first and focus returns to the channel
                // row afterwards.
                pbLoader.setVisibility(View.GONE);
                try {
                	if (error instanceof NoConnectionError) {
                		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            Toast.makeText(EpgCategoryActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(EpgCategoryActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (Objects.requireNonNull(error.getCause()).getMessage() != null && Objects.requireNonNull(error.getCause().getMessage()).contains("connection"))) {
                        Toast.makeText(EpgCategoryActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) { 
                        Toast.makeText(EpgCategoryActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();  
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) { 
                        Toast.makeText(EpgCategoryActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();  
                    } else if (error.getCause() instanceof OutOfMemoryError) { 
                        Toast.makeText(EpgCategoryActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();  
                    } else if (error instanceof AuthFailureError) {         
                        Toast.makeText(EpgCategoryActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();  
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {             
                        Toast.makeText(EpgCategoryActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();  
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof SocketException || (error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {  
                        Toast.makeText(EpgCategoryActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();  
                    } else { 
                        Toast.makeText(EpgCategoryActivity.this, "An unknown error occurred."+"\n"+error.getLocalizedMessage(), Toast.LENGTH_SHORT).show(); 
                    }
                } catch (Exception e) {   
                    Toast.makeText(EpgCategoryActivity.this, e+"\nSomething Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();  
                }
                if (Constants.isRunningOnTv && EPGStreamAdapter.lastSelectedView!= null) {
                    EPGStreamAdapter.lastSelectedView.setFocusableInTouchMode(true);
                    EPGStreamAdapter.lastSelectedView.requestFocus();
                }
            }
        }) {
            // A missing or zero-length body is delivered as a successful null response, which
            // onResponse handles in its empty branch; other bodies use the default string parsing.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                if (response.data == null || response.data.length == 0) return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                else return super.parseNetworkResponse(response);
            }
            // Sends JSON Accept and Content-Type headers with this GET request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                return params;
            }
        };
        // 80000 ms initial timeout, shorter than the 120000 ms used for stream list requests.
        get_all_series.setRetryPolicy(new DefaultRetryPolicy (80000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(get_all_series);
    }
    
    /**
     * A source is stale when its lastUpdated, in dd/MM/yyyy HH:mm as written by
     * processEpgResponseForReload, is 24 or more whole hours old. Hours are floored: 23 h 59 min
     * gives 23 and is fresh, while 86,400,000 ms gives 24 and is stale. Missing or unparsable
     * stamps count as stale; an unknown source name, or a future stamp with a negative difference,
     * counts as fresh.
     */
    private boolean isSourceStale(String sourceName) {
        com.talvedor.player.utility.EpgSourceManager manager = com.talvedor.player.utility.EpgSourceManager.getInstance(this);
        java.util.List<com.talvedor.player.GetterSetter.EpgSource> sources = manager.loadEpgSources();
        for (com.talvedor.player.GetterSetter.EpgSource source : sources) {
            if (source.getName().equals(sourceName)) {
                String lastUpdated = source.getLastUpdated();
                if (lastUpdated == null || lastUpdated.isEmpty()) return true;
                try {
                    // Parsed with the default locale and time zone, the same settings used when
                    // the stamp is written.
                    java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm", java.util.Locale.getDefault());
                    java.util.Date date = sdf.parse(lastUpdated);
                    if (date != null) {
                        long diff = System.currentTimeMillis() - date.getTime();
                        long hours = diff / (1000 * 60 * 60);
                        return hours >= 24;
                    }
                    return false;
                } catch (java.text.ParseException e) {
                    android.util.Log.e("EpgCategoryActivity", "Error parsing lastUpdated: " + e.getMessage());
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Finds the source by exact name, shows a non-cancelable progress dialog, and picks the loader
     * by URL: anything ending in .gz, compared in lower case such as guide.XML.GZ, is downloaded
     * and inflated by hand, and everything else is fetched as text through Volley. Both paths end
     * in processEpgResponseForReload or dismiss the dialog with a message.
     */
    private void reloadEpgSource(String sourceName) {
        com.talvedor.player.utility.EpgSourceManager manager = com.talvedor.player.utility.EpgSourceManager.getInstance(this);
        java.util.List<com.talvedor.player.GetterSetter.EpgSource> sources = manager.loadEpgSources();
        com.talvedor.player.GetterSetter.EpgSource targetSource = null;
        for (com.talvedor.player.GetterSetter.EpgSource source : sources) {
            if (source.getName().equals(sourceName)) {
                targetSource = source;
                break;
            }
        }
        if (targetSource == null) {
            Toast.makeText(this, "Source not found", Toast.LENGTH_SHORT).show();
            return;
        }
        
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Reloading EPG...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        String url = targetSource.getUrl();
        if (url.toLowerCase().endsWith(".xml.gz") || url.toLowerCase().endsWith(".gz")) {
            downloadAndDecompressGzipForReload(targetSource, progressDialog);
        } else {
            loadEpgFromApiForReload(targetSource, progressDialog);
        }
    }

    /**
     * Plain-text fetch with a 120000 ms initial timeout; a queueing failure dismisses the dialog
     * so the screen is not left blocked behind it.
     */
    private void loadEpgFromApiForReload(com.talvedor.player.GetterSetter.EpgSource source, ProgressDialog progressDialog) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, source.getUrl(),
                response -> processEpgResponseForReload(source, response, progressDialog),
                error -> {
                    progressDialog.dismiss();
                    Toast.makeText(EpgCategoryActivity.this, "Error reloading EPG: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        try {
            SingeltonVolley.getInstance(this).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs on its own thread because network I/O is not allowed on the Android main thread. An
     * HTTP 200 body is inflated with GZIPInputStream in 4096-byte reads into memory and decoded as
     * UTF-8; any other status or an exception dismisses the dialog on the UI thread with a
     * message.
     */
    private void downloadAndDecompressGzipForReload(com.talvedor.player.GetterSetter.EpgSource source, ProgressDialog progressDialog) {
        new Thread(() -> {
            java.net.HttpURLConnection connection = null;
            java.io.InputStream inputStream = null;
            java.util.zip.GZIPInputStream gzipInputStream = null;
            java.io.ByteArrayOutputStream baos = null;
            try {
                java.net.URL obj = new java.net.URL(source.getUrl());
                connection = (java.net.HttpURLConnection) obj.openConnection();
                connection.setConnectTimeout(120000);
                connection.setReadTimeout(120000);
                connection.setRequestMethod("GET");
                connection.connect();
                int status = connection.getResponseCode();
                if (status == java.net.HttpURLConnection.HTTP_OK) {
                    inputStream = new java.io.BufferedInputStream(connection.getInputStream());
                    gzipInputStream = new java.util.zip.GZIPInputStream(inputStream);
                    baos = new java.io.ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = gzipInputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    String xmlResponse = baos.toString("UTF-8");
                    // Handed to the UI thread, from which processEpgResponseForReload starts its
                    // own parsing thread.
                    runOnUiThread(() -> processEpgResponseForReload(source, xmlResponse, progressDialog));
                } else {
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        Toast.makeText(EpgCategoryActivity.this, "Failed to download EPG file", Toast.LENGTH_SHORT).show();
                    });
                }
            } catch (Exception e) {
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    Toast.makeText(EpgCategoryActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            } finally {
                // Streams are closed and the connection released whatever happened above; errors
                // while closing are ignored.
                try {
                    if (baos != null) baos.close();
                    if (gzipInputStream != null) gzipInputStream.close();
                    if (inputStream != null) inputStream.close();
                    if (connection != null) connection.disconnect();
                } catch (Exception e) {}
            }
        }).start();
    }

    /**
     * Parses the XML first, so malformed data throws before anything is saved and lastUpdated
     * stays unchanged. On success it stores the raw text under the source key, stamps lastUpdated
     * with the current time, extracts programmes on a further thread, and redraws the channel last
     * shown from an assigned source.
     */
    private void processEpgResponseForReload(com.talvedor.player.GetterSetter.EpgSource source, String response, ProgressDialog progressDialog) {
        if (response != null && !response.isEmpty()) {
            new Thread(() -> {
            try {
                org.simpleframework.xml.core.Persister persister = new org.simpleframework.xml.core.Persister();
                com.talvedor.player.GetterSetter.XMLTVCallback callback = persister.read(com.talvedor.player.GetterSetter.XMLTVCallback.class, response);
                
                com.talvedor.player.utility.EpgSourceManager manager = com.talvedor.player.utility.EpgSourceManager.getInstance(this);
                // Raw text is stored under the source key; loadEpgFromAssignedSource reads it back
                // by that key with getEpgData when a channel has no saved programmes.
                manager.saveEpgData(source.getKey(), response);
                
                // This stamp format must match the parser in isSourceStale; if they differ every
                // stamp fails to parse and every source reads as stale.
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm", java.util.Locale.getDefault());
                String currentDateTime = sdf.format(new java.util.Date());
                java.util.List<com.talvedor.player.GetterSetter.EpgSource> sources = manager.loadEpgSources();
                for (int i = 0; i < sources.size(); i++) {
                    // Names match ignoring case here, while reloadEpgSource and isSourceStale
                    // compare them exactly.
                    if (sources.get(i).getName().equalsIgnoreCase(source.getName())) {
                        sources.get(i).setLastUpdated(currentDateTime);
                        break;
                    }
                }
                manager.saveEpgSources(sources);
                
                // Extraction is not awaited. The redraw below may run before it finishes; when the
                // channel then has no saved programmes, loadEpgFromAssignedSource falls back to
                // the raw data saved above.
                new Thread(() -> {
                    manager.extractAndSaveProgrammesForSourceFromParsed(source.getName(), callback);
                }).start();
                
                runOnUiThread(() -> {
                progressDialog.dismiss();
                Toast.makeText(EpgCategoryActivity.this, "EPG reloaded successfully!", Toast.LENGTH_SHORT).show();
                
                btnReloadEpg.setVisibility(View.GONE);
                
                // currentChannelId is -1 after any tap that did not use an assigned source, so
                // nothing is redrawn in that case.
                if (currentChannelId != -1 && currentEpgChannelId != null) {
                    loadEpgFromAssignedSource(currentChannelId, source.getName(), currentEpgChannelId);
                }
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                progressDialog.dismiss();
                Toast.makeText(EpgCategoryActivity.this, "Error parsing EPG: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
            }).start();
        } else {
            // An empty or null body is rejected without parsing, saving or touching lastUpdated.
            progressDialog.dismiss();
            Toast.makeText(EpgCategoryActivity.this, "Empty response received", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels any pending stream-readiness check so its runnable cannot touch the views of a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (loadingHandler != null) {
            loadingHandler.removeCallbacksAndMessages(null);
            loadingHandler = null;
        }
        super.onDestroy();
    }
}
