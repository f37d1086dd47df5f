/*
 * Shows a catch-up screen with three linked lists: live categories, the catch-up channels of the
 * chosen category, and the past programmes of the chosen channel, each of which can be played as a
 * timeshift stream. Picking a category fills the channel list from the in-memory store in
 * Constants.AllData or, in load-each mode, from a player_api request whose results are merged back
 * into that store. Picking a channel requests its archived programme table from the server, and
 * tapping a programme builds a timeshift URL for VideoViewActivity. A second EPG path reads
 * programmes from locally stored XMLTV sources through EpgSourceManager and can download a stale
 * source again, gzip or plain, on a worker thread before showing it once more. onCreate must find
 * every view and build the adapters in initiate before SetListener wires the toolbar and search
 * boxes, because those listeners dereference fields that initiate assigns.
 */
package com.talvedor.player.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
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
import com.talvedor.player.GetterSetter.EpgSource;
import com.talvedor.player.GetterSetter.LiveCategoryGetterSetter;
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.GetterSetter.StreamDetailsGetterSetter;
import com.talvedor.player.GetterSetter.XMLTVCallback;
import com.talvedor.player.GetterSetter.XMLTVProgrammePojo;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.CLinearLayoutManager;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.EpgSourceManager;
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
import java.nio.charset.StandardCharsets;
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
 * Implements the three adapter callbacks, so category rows call onCategoryClick, channel rows call
 * OnItemClickChannelItem and programme rows call onItemClick, and every list selection is handled
 * here.
 */
public class CatchUpActivity extends BaseActivity implements
        EPGCategoryAdapter.OnCategoryClick,EPGStreamAdapter.OnItemClickChannel,
        StreamDetailsAdapter.OnItemClick
{

    RelativeLayout mainAppLayout;
    /**
     * The details recycler holds programmes, the streams recycler holds channels and the category
     * recycler holds LiveCategoryGetterSetter rows.
     */
    RecyclerView StreamsDetailsRecyclerView, StreamsRecyclerView, SeriesCategoryRecyclerView;
    EPGCategoryAdapter seriesCategoryAdapter;
    EPGStreamAdapter streamsAdapter;
    StreamDetailsAdapter streamDetailsAdapter;

    ProgressBar pbLoader, pbLoader2;
    TextView tvNoStream, tvNoRecord;
    /**
     * initAdapterCategory fills this with three synthetic entries first, ids -1, -2 and -3, so
     * server categories start at index 3; initAdapterLiveStream and onCategoryClick both rely on
     * that layout.
     */
    ArrayList<LiveCategoryGetterSetter> seriesCategoryGetterSetters = new ArrayList<>();
    /**
     * Channels for the category picked last. Category clicks assign a new list here, and
     * get_live_streams compares its captured reference with this field to drop responses that
     * arrive after the user has moved on.
     */
    ArrayList<LiveStreamGetterSetter> streamsGetterSetters = new ArrayList<>();
    /**
     * Programmes of the selected channel; get_EPG_Table rebuilds it on each response before
     * handing it to streamDetailsAdapter.
     */
    ArrayList<StreamDetailsGetterSetter> streamDetailsGetterSetters = new ArrayList<>();

    /**
     * Holds "Normal", "A-Z" or "Z-A" after a radio pick, or whatever the "epgSort" preference held
     * when the sort dialog opened.
     */
    String sort = "";
    Dialog sortDialogue;
    SharedPreferences prefManager;
    /**
     * username, password and burl are read once in initiate and then concatenated into every
     * player_api and timeshift URL built here.
     */
    String userName;
    String password;
    String burl;
    EditText searchViewStreams, searchViewCats;
    RelativeLayout root;
    ImageView rootBgImage, logo;

    /**
     * Created on first use by getDatabaseInstance, so the screen only opens the database when
     * favourites or recent channels are asked for.
     */
    private Database database = null;

    /**
     * Lazily creates the Database bound to this activity and returns the same instance on later
     * calls; it runs on the main thread only, so no locking is done.
     */
    private Database getDatabaseInstance() {
        if (database == null) {
            database = new Database(this);
        }
        return database;
    }
    /**
     * Toolbar cards whose click handlers are attached in SetListener; they stay null until
     * initiate has looked them up.
     */
    CardView itemSearch,itemHome,itemRefreshAll,itemRefreshTvGuide,itemSort,itemSettings,itemLogout;
    Dialog logoutDialogue;
    LinearLayout searchLayout1, searchLayout0;

    /**
     * Assigned only in setUpBlurView and only when not running on a TV.
     */
    BlurView headBlur;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, which is why it comes
        // between super.onCreate and the layout inflation.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_catch_up);
        searchViewStreams = findViewById(R.id.search_view_streams);
        searchViewCats = findViewById(R.id.search_view_cats);
        logo = findViewById(R.id.logo);
        rootBgImage = findViewById(R.id.rootBgImage);
        ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        // An empty theme background leaves the layout's own image in place; only a non-empty value
        // is handed to Glide.
        if(!configPrefManager.getThemeBackground().isEmpty()){
            Glide.with(this).load(configPrefManager.getThemeBackground()).into(rootBgImage);
        }
        // A configured logo URL wins; otherwise the bundled R.drawable.logo is shown, so the logo
        // view never stays blank.
        if(!configPrefManager.getLogoUrl().isEmpty()){
            Glide.with(this).load(configPrefManager.getLogoUrl()).into(logo);
        }else {
            logo.setImageResource(R.drawable.logo);
        }

        // Read loadEach from prefs and configure adapter behavior accordingly
        isLoadEach = configPrefManager.isLoadEach();

        // initiate must run before SetListener because the listeners dereference itemSearch, logo,
        // the search fields and both adapters, all of which initiate assigns.
        windowManger();
        initiate();
        SetListener();
    }
    /**
     * Chooses the blur implementation by API level: from API 31 the platform RenderEffect is used,
     * below it the RenderScript blur that needs a Context.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        if (Build.VERSION.SDK_INT >= 31) {
            return new RenderEffectBlur();
        } else {
            return new RenderScriptBlur(CatchUpActivity.this);
        }
    }
    /**
     * Ties headBlur to root so the header blurs whatever is drawn behind it; root must already be
     * set, which initiate ensures by assigning it before calling here.
     */
    private void setUpBlurView() {
        // TVs skip the blur entirely, so headBlur stays null there.
        if (Constants.isRunningOnTv) {
            return;
        }
        // Any failure while finding or configuring the blur view is only printed, so a layout
        // without rl_settings still opens the screen unblurred.
        try {
            headBlur = findViewById(R.id.rl_settings);
            // The window background is used as the clear drawable so transparent areas of the
            // blurred frame are filled instead of left empty.
            final Drawable windowBackground = getWindow().getDecorView().getBackground();

            BlurAlgorithm blurAlgorithm = getBlurAlgorithm();
            //Set up the blur view with updated info
            headBlur.setupWith(root, blurAlgorithm)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        // Runs after onCreate on first show, so root and the adapters already exist when this
        // method touches them.
        super.onResume();
        // Constants.fetch is a process-wide singleton; this block runs only while it is still
        // null, so TV detection, Fetch setup and the theme are applied once per process rather
        // than on every resume.
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);

            // Allows three downloads at once, reports progress every 1000 units of the library's
            // interval, and passes 5000000 / 8, which evaluates to 625000, to the throttled
            // downloader.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(5000000 / 8))
                    .setProgressReportingInterval(1000)
                    .build();
            //        Singleton
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            ThemeUtil.INSTANCE.setTheme(this);
            // "default" means no custom background; any other value is treated as a file path and
            // decoded into a drawable.
            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }
        // Window flags and the hidden navigation bar are reapplied on each resume because the
        // system can restore the bars while the activity is in the background.
        windowManger();
        hideNavigationBar();

        // Ensure timeshift-related prefs that may change while the app is backgrounded are refreshed
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // Calendar.MONTH is zero-based, so one is added: a MONTH value of 2 becomes currentMonth
        // 3.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Falls back to "+0" when no time-shift offset has been stored.
        timeShiftEpg = SharedPrefOthers.getLoginInstance(this).getUserData().getString("setTimeShiftEPG", "+0");

        // Rebind isLoadEach in case Settings changed the ConfigPrefManager value
        isLoadEach = ConfigPrefManager.Companion.getInstance(this).isLoadEach();

        // Refresh EPG sources availability
        refreshEpgSourcesCache();
    }

    /**
     * Cached editor for the "LPTV_PREF" file, created by getEditableSharedPreferences on first
     * need and reused afterwards.
     */
    private SharedPreferences.Editor spEditor = null;
    /**
     * When true, categories are listed without filtering and a category's streams are fetched from
     * the server the first time they are missing from Constants.AllData.
     */
    private boolean isLoadEach = false;

    /**
     * Set by refreshEpgSourcesCache on every resume; true only when at least one EPG source is
     * stored.
     */
    private boolean epgSourcesExist = false;

    /**
     * A null or empty source list both count as no sources, so the flag never throws on a fresh
     * install.
     */
    private void refreshEpgSourcesCache() {
        List<com.talvedor.player.GetterSetter.EpgSource> sources = com.talvedor.player.utility.EpgSourceManager.getInstance(this).loadEpgSources();
        epgSourcesExist = (sources != null && !sources.isEmpty());
    }
    /**
     * Opens a non-cancelable confirmation sized to 95 percent of the screen in each direction, for
     * example 1824 by 1026 pixels on a 1920 by 1080 display.
     */
    private void showLogoutDialogue() {
        logoutDialogue = new Dialog(this, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        logoutDialogue.setContentView(R.layout.custom_logout_dilogue);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        // The transparent window background lets the custom layout's own shape show instead of the
        // dialog theme's frame.
        logoutDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        logoutDialogue.getWindow().setLayout(width, height);
        logoutDialogue.setCancelable(false);
        Button btnYes = logoutDialogue.findViewById(R.id.btn_yes);
        Button btnNo = logoutDialogue.findViewById(R.id.btn_no);

        // The dialog is shown before the buttons get listeners; this is harmless because clicks
        // are only dispatched on later UI events.
        logoutDialogue.show();

        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Logging out clears the login data and also wipes the whole "LPTV_PREF" file, the
                // same file getEditableSharedPreferences writes category counts into.
                SharedPrefManager.getLoginInstance(CatchUpActivity.this).logout();

                getSharedPreferences("LPTV_PREF", 0).edit().clear().apply();
                LoginUsernamePasswordActivity.goToLoginActivity(CatchUpActivity.this);
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logoutDialogue.dismiss();
            }
        });

    }
    /**
     * Applies immersive-sticky full-screen flags on main_layout so the navigation and status bars
     * hide and reappear only briefly after a swipe.
     */
    private void hideNavigationBar() {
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
     * Attaches click handlers to the toolbar cards and the logo, and text watchers to both search
     * boxes; it needs every field assigned in initiate.
     */
    private void SetListener() {

        itemSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The two search bars are toggled independently, and the flags recorded here tell
                // the scroll listeners in initAdapterCategory whether to show or hide each bar
                // while scrolling.
                if (searchLayout1.getVisibility() == View.VISIBLE) {
                    searchLayout1.setVisibility(View.GONE);
                    isSearchShowing = false;
                } else {
                    searchLayout1.setVisibility(View.VISIBLE);
                    isSearchShowing = true;
                }
                if (searchLayout0.getVisibility() == View.VISIBLE) {
                    searchLayout0.setVisibility(View.GONE);
                    isSearch0Showing = false;
                } else {
                    searchLayout0.setVisibility(View.VISIBLE);
                    isSearch0Showing = true;
                }

            }
        });

        itemHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(CatchUpActivity.this, NewDashboardActivity.class);
                startActivity(intent);
            }
        });

        // Reloads everything by restarting at SplashActivity with isFromLogin set; finishAffinity
        // clears this task so the user cannot navigate back to the stale screen.
        itemRefreshAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For catch-up: navigate to splash to reload all data
                Intent intent;
                intent = new Intent(CatchUpActivity.this, SplashActivity.class);
                intent.putExtra("isFromLogin", true);
                startActivity(intent);
                finishAffinity();
            }
        });

        // Uses the same full splash reload as Refresh All instead of a guide-only refresh, so both
        // buttons behave identically here.
        itemRefreshTvGuide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For catch-up: refresh full data (same as Refresh All) to reload EPG
                Intent intent;
                intent = new Intent(CatchUpActivity.this, SplashActivity.class);
                intent.putExtra("isFromLogin", true);
                startActivity(intent);
                finishAffinity();
            }
        });

        itemSort.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSortDialogue();
            }
        });

        itemSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(CatchUpActivity.this, SettingActivity.class);

                startActivity(intent);
            }
        });

        itemLogout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLogoutDialogue();
            }
        });

        // Tapping the logo opens the dashboard exactly as the Home card does.
        logo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(CatchUpActivity.this, NewDashboardActivity.class);
                startActivity(intent);
            }
        });

        searchViewStreams.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each keystroke reruns the channel adapter's filter with the full current text, so
            // deleting characters widens the match again.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = searchViewStreams.getText().toString();
                streamsAdapter.getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchViewCats.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Filters the category adapter the same way, on every change to the category search
            // box.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = searchViewCats.getText().toString();
                seriesCategoryAdapter.getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Opens the sort dialog preselected from the stored "epgSort" value; only Normal, A-Z and Z-A
     * are offered, and the choice is applied to the channel list on submit.
     */
    private void showSortDialogue() {
        sort = SharedPrefOthers.getLoginInstance(CatchUpActivity.this).getUserData().getString("epgSort", "");
        sortDialogue = new Dialog(CatchUpActivity.this, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        sortDialogue.setContentView(R.layout.sort_layout);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        sortDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sortDialogue.getWindow().setLayout(width, height);
        // The dialog cannot be dismissed by tapping outside, so it closes only through the submit
        // or cancel buttons.
        sortDialogue.setCancelable(false);
        Button submit = sortDialogue.findViewById(R.id.bt_save_password);
        RadioGroup rg_radio = sortDialogue.findViewById(R.id.rg_radio);
        RadioButton rb_normal = sortDialogue.findViewById(R.id.rb_normal);
        RadioButton rb_atoz = sortDialogue.findViewById(R.id.rb_atoz);
        RadioButton rb_ztoa = sortDialogue.findViewById(R.id.rb_ztoa);

        RadioButton rb_lastadded = sortDialogue.findViewById(R.id.rb_lastadded);
        RadioButton rb_channel_asc = sortDialogue.findViewById(R.id.rb_channel_asc);
        RadioButton rb_channel_desc = sortDialogue.findViewById(R.id.rb_channel_desc);

        // The last-added and channel-number options from the shared layout are hidden, so only the
        // three sorts handled on submit can be picked.
        rb_lastadded.setVisibility(View.GONE);
        rb_channel_asc.setVisibility(View.GONE);
        rb_channel_desc.setVisibility(View.GONE);

        // A stored value that matches none of the three names leaves every radio button unchecked.
        if (sort.equals("Normal")) {
            rb_normal.setChecked(true);
        } else if (sort.equals("A-Z")) {
            rb_atoz.setChecked(true);
        } else if (sort.equals("Z-A")) {
            rb_ztoa.setChecked(true);
        }
        Button cancel = sortDialogue.findViewById(R.id.bt_close);

        // Each radio listener records its own choice and unchecks the other two by hand, keeping
        // exactly one selected even if the layout does not group them.
        rb_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sort = "Normal";
                    rb_atoz.setChecked(false);
                    rb_ztoa.setChecked(false);
                }
            }
        });

        rb_atoz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sort = "A-Z";
                    rb_normal.setChecked(false);
                    rb_ztoa.setChecked(false);
                }
            }
        });

        rb_ztoa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sort = "Z-A";
                    rb_atoz.setChecked(false);
                    rb_normal.setChecked(false);
                }
            }
        });

        sortDialogue.show();
        // Sorts streamsGetterSetters in place, notifies the adapter, dismisses, and then stores
        // the choice; cancel closes without saving anything.
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sort.equals("Normal")) {
                    // "Normal" orders by stream id from highest to lowest, for example ids 7, 12
                    // and 3 become 12, 7, 3.
                    Collections.sort(streamsGetterSetters, new Comparator<LiveStreamGetterSetter>() {
                        public int compare(LiveStreamGetterSetter obj1, LiveStreamGetterSetter obj2) {
                            return Integer.compare(obj2.getStream_id(), obj1.getStream_id());
                        }
                    });
                    streamsAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();

                } else if (sort.equals("A-Z")) {
                    Collections.sort(streamsGetterSetters, new Comparator<LiveStreamGetterSetter>() {
                        public int compare(LiveStreamGetterSetter obj1, LiveStreamGetterSetter obj2) {
                            // Case-insensitive comparison puts "abc" and "ABC" side by side, so
                            // A-Z does not split names by letter case.
                            return obj1.getName().compareToIgnoreCase(obj2.getName());
                        }
                    });
                    streamsAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                } else if (sort.equals("Z-A")) {
                    Collections.sort(streamsGetterSetters, new Comparator<LiveStreamGetterSetter>() {
                        public int compare(LiveStreamGetterSetter obj1, LiveStreamGetterSetter obj2) {
                            return obj2.getName().compareToIgnoreCase(obj1.getName());
                        }
                    });
                    streamsAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                } else {
                    sortDialogue.dismiss();


                }
                SharedPrefOthers.getLoginInstance(CatchUpActivity.this).setEpgSort(sort);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                sortDialogue.dismiss();
            }
        });
    }

    /**
     * Updated by the search toggle in SetListener; when false, the scroll listeners leave the
     * matching search bar alone.
     */
    private boolean isSearchShowing = false;
    private boolean isSearch0Showing = false;

    /**
     * Finds every view, applies the background and blur, reads credentials and the base URL, wires
     * the reload and format controls, and finally builds the lists through initAdapterCategory.
     */
    private void initiate() {
        root = findViewById(R.id.main_layout);
        // Same background rule as onResume, applied here as well because onResume only applies it
        // on the first Fetch setup.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        // Must follow the root lookup above, because the blur view is set up against root.
        setUpBlurView();

        // Reads from the login preferences; missing values become empty strings, which then go
        // into the request URLs as they are.
        prefManager = SharedPrefManager.getLoginInstance(CatchUpActivity.this).getUserData();

        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        // burl is the server base that every player_api and timeshift path below is appended to.
        burl = ConfigPrefManager.Companion.getInstance(CatchUpActivity.this).getBurl();
        ((RelativeLayout) findViewById(R.id.main_layout)).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        ((RelativeLayout) findViewById(R.id.main_layout)).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        tvNoStream = findViewById(R.id.tv_noStream);
        tvNoRecord = findViewById(R.id.tv_no_record_found);
        pbLoader = findViewById(R.id.pb_loader);
        pbLoader2 = findViewById(R.id.pb_loader2);
        StreamsDetailsRecyclerView = findViewById(R.id.streamsDetailsRecycler);
        StreamsRecyclerView = findViewById(R.id.streams_rcv);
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

        btnReloadEpg = findViewById(R.id.btn_reload_epg);
        // The reload button only acts when an assigned source name is known; with null the click
        // does nothing.
        btnReloadEpg.setOnClickListener(v -> {
            if (currentAssignedSourceName != null) {
                reloadEpgSource(currentAssignedSourceName);
            }
        });


        LinearLayout itemFormat = findViewById(R.id.dateTimeLayout);
        // The date-time strip opens the catch-up format chooser rather than a date picker.
        itemFormat.setOnClickListener(v -> {
            showCatchupFormatDialog();
        });

        // Must come last, because building the lists uses the recyclers and loaders found above.
        initAdapterCategory();
    }
    /**
     * Loads the first real server category, found at index 3 after the three synthetic rows, so
     * the channel list is not empty on open; with three or fewer rows nothing is loaded.
     */
    private void initAdapterLiveStream(List<LiveStreamGetterSetter> liveStreamGetterSetters) {
        if (seriesCategoryGetterSetters != null && seriesCategoryGetterSetters.size() > 3) {

            streamsGetterSetters=new ArrayList<>();
            int category_id = seriesCategoryGetterSetters.get(3).getCategory_id();

            // In load-each mode, if the stored streams hold nothing for this category under
            // getCatchupLiveStreams, a network fetch fills the list asynchronously; otherwise the
            // supplied list is filtered to this category at once.
            if (isLoadEach &&  KtUtil.Companion.getCatchupLiveStreams(category_id, Constants.AllData.getLiveStreamGetterSetters()).isEmpty()) {
                get_live_streams(category_id);
            } else {
                // The cast expects getCatchupLiveStreams to return an ArrayList, since the field
                // is typed as ArrayList.
                streamsGetterSetters= (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getCatchupLiveStreams(category_id, liveStreamGetterSetters);
                setStreams();
            }
        }
    }

    /**
     * Builds the category list, the channel adapter and the programme adapter, and then loads the
     * first real category; the adapters are created before initAdapterLiveStream because
     * setStreams and the network callback call streamsAdapter.
     */
    private void initAdapterCategory() {

        // Stream list passed through getCatchupLiveStreams; it is used both to filter categories
        // and as the source for the first category's channels.
        List<LiveStreamGetterSetter> liveStreamGetterSetters= KtUtil.Companion.getCatchupLiveStreams(Constants.AllData.getLiveStreamGetterSetters());

        seriesCategoryGetterSetters = new ArrayList<>();
        // Synthetic categories: -1 ALL, -2 FAVOURITES and -3 RECENTLY WATCHED; onCategoryClick
        // dispatches on exactly these ids.
        seriesCategoryGetterSetters.add(new LiveCategoryGetterSetter(-1, "ALL", 0, 0, ""));
        seriesCategoryGetterSetters.add(new LiveCategoryGetterSetter(-2, "FAVOURITES", 0, 0, ""));
        seriesCategoryGetterSetters.add(new LiveCategoryGetterSetter(-3, "RECENTLY WATCHED", 0, 0, ""));

        // In load-each mode streams may not be loaded yet, so every category is listed unfiltered;
        // otherwise categories are passed through getFilteredCatchupCategories with the catch-up
        // stream list.
        if(isLoadEach) {
            seriesCategoryGetterSetters.addAll(Constants.AllData.getLiveCategoryGetterSetters(this));
        } else {
            seriesCategoryGetterSetters.addAll( KtUtil.Companion.getFilteredCatchupCategories(Constants.AllData.getLiveCategoryGetterSetters(this), liveStreamGetterSetters));
        }

        seriesCategoryAdapter = new EPGCategoryAdapter(CatchUpActivity.this, seriesCategoryGetterSetters, CatchUpActivity.this, 3);
        SeriesCategoryRecyclerView.setAdapter(seriesCategoryAdapter);
        RecyclerView.LayoutManager verticalLayoutManager = new CLinearLayoutManager(CatchUpActivity.this, RecyclerView.VERTICAL, false);
        SeriesCategoryRecyclerView.setLayoutManager(verticalLayoutManager);
        SeriesCategoryRecyclerView.setNestedScrollingEnabled(false);
        // On phones and tablets the category list itself does not take focus; on TV it stays
        // focusable for remote navigation.
        if (!Constants.isRunningOnTv) {
            SeriesCategoryRecyclerView.setFocusable(false);
        }

        SeriesCategoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While the category search is switched on, its bar shows only when the first row
                // is fully visible and hides once the list scrolls away from the top.
                if (isSearch0Showing) {
                    // The cast assumes the layout manager extends LinearLayoutManager;
                    // CLinearLayoutManager is what was set just above.
                    int firstVisible = ((LinearLayoutManager) SeriesCategoryRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    if (firstVisible == 0) {
                        searchLayout0.setVisibility(View.VISIBLE);
                    } else {
                        searchLayout0.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        streamsAdapter = new EPGStreamAdapter(CatchUpActivity.this, streamsGetterSetters, CatchUpActivity.this);
        StreamsRecyclerView.setAdapter(streamsAdapter);
        StreamsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Same top-of-list rule for the channel search bar, driven by isSearchShowing.
                if (isSearchShowing) {
                    int firstVisible = ((LinearLayoutManager) StreamsRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    if (firstVisible == 0) {
                        searchLayout1.setVisibility(View.VISIBLE);
                    } else {
                        searchLayout1.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Loads the first real category's channels, now that streamsAdapter exists.
        initAdapterLiveStream(liveStreamGetterSetters);

        streamDetailsAdapter = new StreamDetailsAdapter(this, streamDetailsGetterSetters, CatchUpActivity.this);
        StreamsDetailsRecyclerView.setAdapter(streamDetailsAdapter);
        // Refreshes the category rows after all adapters are attached.
        seriesCategoryAdapter.notifyDataSetChanged();
    }

    /**
     * Clears translucent-status mode and lets the window paint the status bar itself in
     * colorPrimaryDark.
     */
    private void windowManger() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    /**
     * Refreshed on every resume from the "setTimeShiftEPG" preference, with "+0" when none is
     * stored.
     */
    String timeShiftEpg = "+0";
    int currentDay = 0, currentMonth = 0;

    /**
     * Shows channels for a category: -2 reads favourites and -3 recent channels from the database
     * for the current user, -1 shows every catch-up channel, and any other id filters the stream
     * store or fetches from the server in load-each mode.
     */
    @Override
    public void onCategoryClick(int position, int CatId, String CatName) {
        // Shown at once; setStreams hides it, either now or when get_live_streams finishes.
        pbLoader2.setVisibility(View.VISIBLE);

        if (CatId == -2) {
            streamsGetterSetters= getDatabaseInstance().getFavChannels(userName);

            setStreams();
        }
        else if (CatId == -3) {
            streamsGetterSetters= getDatabaseInstance().getRecentWatchChannels(userName);

            setStreams();

        }
        else {
            // A fresh list is assigned before a fetch so that a later click replaces it again and
            // the pending response sees a different reference and is ignored.
            streamsGetterSetters = new ArrayList<>();
            List<LiveStreamGetterSetter> liveStreamGetterSetters= KtUtil.Companion.getCatchupLiveStreams(Constants.AllData.getLiveStreamGetterSetters());

            // Only real categories can trigger a fetch; ALL always uses what is already loaded,
            // even in load-each mode.
            if (CatId != -1 && isLoadEach && KtUtil.Companion.getCatchupLiveStreams(CatId, Constants.AllData.getLiveStreamGetterSetters()).isEmpty()) {
                get_live_streams(CatId);
            } else {
                if(CatId==-1) {
                    streamsGetterSetters= (ArrayList<LiveStreamGetterSetter>) liveStreamGetterSetters;
                } else {
                    streamsGetterSetters= (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getCatchupLiveStreams(CatId, liveStreamGetterSetters);
                }
                setStreams();
            }
        }
    }

    /**
     * Pushes streamsGetterSetters into the adapter and shows the empty-category message when it
     * has no rows.
     */
    private void setStreams() {
        pbLoader2.setVisibility(View.VISIBLE);
        streamsAdapter.setInfoList(streamsGetterSetters);
        pbLoader2.setVisibility(View.GONE);

        if (streamsGetterSetters.size() > 0) {
            tvNoStream.setVisibility(View.GONE);
        } else {
            tvNoStream.setText(R.string.no_catchup_channel_in_category);
            tvNoStream.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests one category's live streams, appends them to the current channel list, merges them
     * into Constants.AllData, stores the raw response through FileUtils, and then shows the
     * catch-up subset.
     */
    private void get_live_streams(int category_id)
    {
        // Captures the list that is current when the request starts; the response is applied only
        // while the field still holds this same object.
        final ArrayList<LiveStreamGetterSetter> requestList = streamsGetterSetters;
        StringRequest stringRequest =
                new StringRequest(Request.Method.GET,
                        burl + "/player_api.php?username=" + userName   + "&password=" + password + "&action=get_live_streams&category_id=" + category_id+ Constants.getMacAddressParam(this),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // A newer category click has replaced the list, so this response
                                // is dropped and the loader is left to that newer request.
                                if (requestList != streamsGetterSetters) {
                                    return;
                                }
                                try {
                                    // Keys read with getString or getInt are required: one missing
                                    // key throws, the rest of the array and the merge are skipped,
                                    // and setStreams still shows the rows appended before the
                                    // failure.
                                    if (response != null && !response.isEmpty()) {
                                        JSONArray jsonarray = new JSONArray(response);
                                        for (int i = 0; i < jsonarray.length(); i++) {
                                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                                            int num = jsonobject.optInt("num");
                                            String tvArchiveDuration;
                                            String name = jsonobject.optString("name");
                                            String stream_type = jsonobject.getString("stream_type");
                                            int stream_id = jsonobject.getInt("stream_id");
                                            String stream_icon = jsonobject.getString("stream_icon");
                                            int category_id = jsonobject.optInt("category_id");
                                            String added = jsonobject.getString("added");
                                            String epg_channel_id = jsonobject.optString("epg_channel_id");
                                            int custom_sid = jsonobject.optInt("custom_sid");
                                            String tv_archive = jsonobject.getString("tv_archive");
                                            String direct_source = jsonobject.optString("direct_source");
                                            tvArchiveDuration = jsonobject.getString("tv_archive_duration");
                                            // Apostrophes are removed from names, for example
                                            // "Rock 'n' Roll" becomes "Rock n Roll"; both branches
                                            // then add the same constructed entry.
                                            if (name.contains("'")) {
                                                name = name.replaceAll("'", "");
                                                streamsGetterSetters.add(new LiveStreamGetterSetter(num, name, stream_type, stream_id, stream_icon, added, category_id, tv_archive, custom_sid, epg_channel_id, tvArchiveDuration, direct_source));

                                            } else {
                                                streamsGetterSetters.add(new LiveStreamGetterSetter(num, name, stream_type, stream_id, stream_icon, added, category_id, tv_archive, custom_sid, epg_channel_id, tvArchiveDuration, direct_source));

                                            }

                                        }
                                        // Appends the new streams to the stored list and sets it
                                        // back, so the next click on this category finds them
                                        // locally and does not fetch again.
                                        List<LiveStreamGetterSetter> mergedList= Constants.AllData.getLiveStreamGetterSetters();
                                        mergedList.addAll(streamsGetterSetters);
                                        Constants.AllData.setLiveStreamGetterSetters(mergedList);
                                        // Recomputes per-category counts into LPTV_PREF from the
                                        // merged stream store, keyed by the current user.
                                        KtUtil.Companion.setLiveCategoriesCount(getEditableSharedPreferences(),userName,Constants.AllData.getLiveCategoryGetterSetters(CatchUpActivity.this),Constants.AllData.getLiveStreamGetterSetters());

                                        // Save this cached response
                                        String newPath = FileUtils.saveSingleApiResponse(CatchUpActivity.this, Constants.AllDataMap, "liveStreams", response, "stream_id");
                                        // The map keeps the path returned by FileUtils under
                                        // "liveStreams", so later loads can find the saved
                                        // response.
                                        Constants.AllDataMap.put("liveStreams", newPath);

                                        // Narrows the list with getCatchupLiveStreams only after
                                        // merging, so the full response goes into the store while
                                        // just the result of that filter is displayed.
                                        streamsGetterSetters = (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getCatchupLiveStreams(streamsGetterSetters);
                                    }
                                } catch (Exception ignored) {
                                }
                                setStreams();

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The list is refreshed before the message so the loader is hidden even
                        // when building the message throws.
                        setStreams();
                        try {
                            // NoConnectionError is split by the device's own network state: with
                            // no active network the device is blamed, otherwise the server.
                            if (error instanceof NoConnectionError) {
                                ConnectivityManager cm = (ConnectivityManager) CatchUpActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                                if (!(activeNetwork != null && activeNetwork.isConnectedOrConnecting())) {
                                    Toast.makeText(CatchUpActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(CatchUpActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                                }
                            } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (Objects.requireNonNull(error.getCause()).getMessage() != null && Objects.requireNonNull(error.getCause().getMessage()).contains("connection"))) {
                                Toast.makeText(CatchUpActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof MalformedURLException) {
                                Toast.makeText(CatchUpActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                                Toast.makeText(CatchUpActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof OutOfMemoryError) {
                                Toast.makeText(CatchUpActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(CatchUpActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                                Toast.makeText(CatchUpActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof SocketException || (error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                                Toast.makeText(CatchUpActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CatchUpActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(CatchUpActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Allows 120000 milliseconds per attempt with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // An exception while queueing is swallowed, which leaves the loader visible.
        try {
            SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        } catch (Exception ignored) {
        }
    }
    /**
     * Returns one cached editor for "LPTV_PREF", so repeated count updates share a single editor
     * object.
     */
    private SharedPreferences.Editor getEditableSharedPreferences() {
        if (spEditor != null) {
            return spEditor;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("LPTV_PREF", 0);
        spEditor = sharedPreferences.edit();
        return spEditor;
    }

    /**
     * Stays -1 until a channel is recorded; processEpgResponseForReload redraws programmes only
     * when it holds another value and an EPG channel id is known.
     */
    private int currentChannelId = -1;

    @Override
    public void OnItemClickChannelItem(LiveStreamGetterSetter streamsGetterSetter, final int position, final  int streamId, final String streamName , boolean fromKeypad) {
        btnReloadEpg.setVisibility(android.view.View.GONE);
        get_EPG_Table(userName, password, streamId);
    }

    /**
     * Get the assigned EPG source name for a channel
     */

    private String getAssignedEpgSource(int channelId) {
        // Assignments are stored per channel under keys like "epg_42_source" for channel 42; null
        // means the channel has no assigned source.
        return getSharedPreferences("EPG_ASSIGNMENTS", 0).getString("epg_" + channelId + "_source", null);
    }

    /**
     * Get the assigned EPG channel ID for a channel
     */

    private String getAssignedEpgChannel(int channelId) {
        // The companion key "epg_42_channel" holds the XMLTV channel id used to pick programmes
        // out of the source.
        return getSharedPreferences("EPG_ASSIGNMENTS", 0).getString("epg_" + channelId + "_channel", null);
    }

    /**
     * Load EPG from the assigned source for a channel
     * Displays EPG data from the parsed source files
     */

    private void loadEpgFromAssignedSource(int channelId, String sourceName, String epgChannelId, int archiveDays) {
        pbLoader.setVisibility(View.VISIBLE);
        tvNoRecord.setVisibility(View.GONE);

        // Initialize the list to avoid null issues
        streamDetailsGetterSetters = new ArrayList<>();

        // Null, empty and the literal strings "null" and "NULL" all mean no EPG channel, so the
        // empty state is shown without starting the worker.
        if (epgChannelId == null || epgChannelId.isEmpty() || epgChannelId.equals("null") || epgChannelId.equals("NULL")) {
            // No EPG channel assigned, show original data
            pbLoader.setVisibility(View.GONE);
            tvNoRecord.setVisibility(View.VISIBLE);
            streamDetailsAdapter.setInfoList(streamDetailsGetterSetters);
            return;
        }

        EpgSourceManager epgManager = EpgSourceManager.getInstance(this);

        // Try to load EPG from the assigned source
        new Thread(() -> {
            // Every failure inside the worker, including a bad stored XML document, lands in the
            // catch below, which shows the empty state on the UI thread.
            try {
                // First try to load from programme metadata (fastest)
                List<XMLTVProgrammePojo> programmes = epgManager.loadProgrammesForChannel(channelId);

                // If no programmes found, try to extract from parsed source
                if (programmes.isEmpty()) {
                    // Get the source key
                    List<EpgSource> sources = epgManager.loadEpgSources();
                    // Finds the storage key of the source with this exact name; without a match
                    // nothing more is loaded and the empty state follows.
                    String sourceKey = null;
                    for (EpgSource source : sources) {
                        if (source.getName().equals(sourceName)) {
                            sourceKey = source.getKey();
                            break;
                        }
                    }

                    if (sourceKey != null) {
                        // Load the parsed EPG data
                        String epgData = epgManager.getEpgData(sourceKey);
                        if (epgData != null && !epgData.isEmpty()) {
                            // Parses the full stored XMLTV document, then keeps programmes whose
                            // channel matches epgChannelId ignoring case.
                            XMLTVCallback callback = new org.simpleframework.xml.core.Persister().read(XMLTVCallback.class, epgData);
                            if (callback != null && callback.programmes != null) {
                                // Extract programmes for this specific channel
                                programmes = new ArrayList<>();
                                for (XMLTVProgrammePojo p : callback.programmes) {
                                    if (p.channel != null && p.channel.equalsIgnoreCase(epgChannelId)) {
                                        programmes.add(p);
                                    }
                                }
                                // Save them for faster future access
                                epgManager.saveProgrammesForChannel(channelId, programmes);
                            }
                        }
                    }
                }

                // Convert XMLTV programmes to StreamDetailsGetterSetter
                final List<StreamDetailsGetterSetter> newDetails = new ArrayList<>();
                // The window runs from now minus archiveDays days up to now; with archiveDays 2, a
                // programme that started three days ago or starts in an hour is skipped.
                if (!programmes.isEmpty()) {
                    Date currentDate = Calendar.getInstance().getTime();
                    Calendar archiveCutoffCal = Calendar.getInstance();
                    archiveCutoffCal.add(Calendar.DAY_OF_YEAR, -archiveDays);
                    Date archiveCutoffDate = archiveCutoffCal.getTime();

                    TimeZone deviceTimeZone = SharedPrefOthers.getEpgDisplayTimezone(this);
                    TimeZone serverTimeZone = SharedPrefOthers.getServerTimezone(this);

                    // XMLTV times are read with their own offset through the Z pattern, so the
                    // parsed instants are absolute before being shown in the display zone.
                    java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyyMMddHHmmss Z");
                    java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("hh:mm a");
                    format.setTimeZone(deviceTimeZone);
                    java.text.SimpleDateFormat dateFormatDisplay = new java.text.SimpleDateFormat("MMM dd");
                    dateFormatDisplay.setTimeZone(deviceTimeZone);
                    // The start is written back in the server's time zone as
                    // year-month-day:hour-minute, the form onItemClick puts into the timeshift
                    // URL.
                    java.text.SimpleDateFormat targetFormat = new java.text.SimpleDateFormat("yyyy-MM-dd:HH-mm");
                    targetFormat.setTimeZone(serverTimeZone);

                    for (XMLTVProgrammePojo p : programmes) {
                        String day = "";
                        String time = "";
                        String nowPlaying = "0";
                        String duration = "";
                        String startEpoch = "";
                        try {
                            Date startTime = dateFormat.parse(p.start);
                            Date stopTime = dateFormat.parse(p.stop);

                            // Skip programmes that have not started yet or started before the archive window
                            if (startTime != null && (currentDate.before(startTime) || startTime.before(archiveCutoffDate))) {
                                continue;
                            }

                            day = dateFormatDisplay.format(startTime);
                            time = format.format(startTime) + " - " + format.format(stopTime);
                            // Marked as playing only while now lies strictly between start and
                            // stop.
                            boolean isRunning = currentDate.after(startTime) && currentDate.before(stopTime);
                            nowPlaying = isRunning ? "1" : "0";
                            // Duration is in whole minutes, for example a start and stop 90
                            // minutes apart give "90".
                            duration = String.valueOf((stopTime.getTime() - startTime.getTime()) / (60 * 1000));
                            startEpoch = targetFormat.format(startTime);
                        } catch (Exception e) {
                            // Programmes with unreadable times are still listed with the fields that could be set
                            Log.e("CatchUpActivity", "Date parse error: " + e.getMessage());
                        }
                        // Programmes whose times could not be parsed are still added, with empty
                        // day, time, duration and start and a "0" playing flag.
                        newDetails.add(new StreamDetailsGetterSetter(
                                channelId,
                                p.title,
                                p.desc,
                                day,
                                time,
                                nowPlaying,
                                duration,
                                startEpoch
                        ));
                    }
                }

                // Update UI on main thread
                runOnUiThread(() -> {
                    pbLoader.setVisibility(View.GONE);
                    if (newDetails.isEmpty()) {
                        tvNoRecord.setVisibility(View.VISIBLE);
                    } else {
                        tvNoRecord.setVisibility(View.GONE);
                    }
                    streamDetailsAdapter.setInfoList(newDetails);
                    // Show reload button only if the source is older than 24 hours
                    if (isSourceStale(sourceName)) {
                        btnReloadEpg.setVisibility(android.view.View.VISIBLE);
                    } else {
                        btnReloadEpg.setVisibility(android.view.View.GONE);
                    }

                    // Focus back to channel list if on TV
                    if (Constants.isRunningOnTv && EPGStreamAdapter.lastSelectedView != null) {
                        EPGStreamAdapter.lastSelectedView.setFocusableInTouchMode(true);
                        EPGStreamAdapter.lastSelectedView.requestFocus();
                    }
                });

            } catch (Exception e) {
                Log.e("CatchUpActivity", "Error loading EPG: " + e.getMessage());

                runOnUiThread(() -> {
                    pbLoader.setVisibility(View.GONE);
                    tvNoRecord.setVisibility(View.VISIBLE);
                    streamDetailsAdapter.setInfoList(new ArrayList<>());
                    if (isSourceStale(sourceName)) {
                        btnReloadEpg.setVisibility(android.view.View.VISIBLE);
                    } else {
                        btnReloadEpg.setVisibility(android.view.View.GONE);
                    }
                });
            }
        }).start();
    }


    /**
     * Requests the server's programme table for one stream, keeps finished programmes with an
     * archive, decodes their Base64 text, converts times to display and URL forms, and shows them
     * in reverse of the received order.
     */
    public void get_EPG_Table(final String emailLogin_str, final String passwordLogin_str, int streamId) {
        pbLoader.setVisibility(View.VISIBLE);
        tvNoRecord.setVisibility(View.GONE);

        // Overridden below so an empty body becomes a null success instead of an error, and so
        // JSON Accept and Content-Type headers are sent.
        StringRequest stringRequest =
                new StringRequest(Request.Method.GET,
                        burl + "/player_api.php?username=" + emailLogin_str + "&password=" + passwordLogin_str + "&action=get_simple_data_table&stream_id=" + streamId+Constants.getMacAddressParam(this),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                streamDetailsGetterSetters = new ArrayList<>();
                                // A null or empty body, which parseNetworkResponse turns into
                                // null, shows the no-record state with an empty list.
                                if (response != null && !response.isEmpty()) {
                                    //if no error response

                                    try {
                                        JSONObject mainObject = new JSONObject(response);
                                        JSONArray jsonArray = mainObject.getJSONArray("epg_listings");
                                        if (jsonArray.length() > 0) {
                                            tvNoRecord.setVisibility(View.GONE);
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject object = jsonArray.getJSONObject(i);
                                                int id = object.optInt("id");
                                                int epg_id = object.optInt("epg_id");
                                                String title = object.optString("title");
                                                String day = "";
                                                String lang = object.optString("lang");
                                                String time = "";
                                                String startFormatted = "";
                                                String start = object.optString("start");
                                                String end = object.optString("end");
                                                String description = object.optString("description");
                                                String channel_id = object.optString("channel_id");
                                                String start_timestamp = object.optString("start_timestamp");
                                                String stop_timestamp = object.optString("stop_timestamp");
                                                String nowPlaying = object.optString("now_playing");
                                                String hasArchive = object.optString("has_archive");


                                                // Title and description arrive Base64-encoded and
                                                // are decoded as UTF-8 text.
                                                byte[] data = Base64.decode(title, Base64.DEFAULT);
                                                title = new String(data, StandardCharsets.UTF_8);

                                                byte[] data1 = Base64.decode(description, Base64.DEFAULT);
                                                description = new String(data1, StandardCharsets.UTF_8);

                                                long unixTimestamp = System.currentTimeMillis() / 1000L;
                                                // Programmes whose stop time is still ahead of the
                                                // current Unix second are skipped, so only finished
                                                // programmes are listed; a non-numeric timestamp
                                                // throws here and the outer catch only logs it.
                                                if (Long.parseLong(stop_timestamp) > unixTimestamp) {
                                                    continue;
                                                }

                                                // Timestamps are in seconds, so dividing by 60 gives
                                                // minutes: a start and stop 3600 apart give "60".
                                                String duration = String.valueOf((Long.parseLong(stop_timestamp) - Long.parseLong(start_timestamp)) / 60);

                                                try {
                                                    TimeZone serverTimeZone = SharedPrefOthers.getServerTimezone(CatchUpActivity.this);
                                                    TimeZone deviceTimeZone = SharedPrefOthers.getEpgDisplayTimezone(CatchUpActivity.this);
                                                    // start and end are read as wall-clock times in the
                                                    // server's zone; the same zone is used to write
                                                    // startFormatted, so the URL keeps server time while
                                                    // the list shows the display zone.
                                                    java.text.SimpleDateFormat sourceFormat_ = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    sourceFormat_.setTimeZone(serverTimeZone);
                                                    java.text.SimpleDateFormat sourceFormat = new java.text.SimpleDateFormat("yyyy-MM-dd:HH-mm");
                                                    sourceFormat.setTimeZone(serverTimeZone);

                                                    Date startTime = sourceFormat_.parse(start);
                                                    Date stopTime = sourceFormat_.parse(end);
                                                    startFormatted = sourceFormat.format(startTime);

                                                    java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("hh:mm a");
                                                    format.setTimeZone(deviceTimeZone);
                                                    java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("MMM dd");
                                                    dateFormat.setTimeZone(deviceTimeZone);

                                                    time = format.format(startTime) + " - " + format.format(stopTime);
                                                    day = dateFormat.format(startTime);
                                                } catch (Exception e) {
                                                    Log.e("CatchUpActivity", "Date parse error: " + e.getMessage());
                                                }

                                                // Only programmes flagged with has_archive "1"
                                                // become rows.
                                                if (hasArchive.equals("1")) {
                                                    // The first replace blanks lines made only of
                                                    // whitespace and the second drops empty lines, so
                                                    // "A\n  \nB" becomes "A\nB".
                                                    streamDetailsGetterSetters.add(new StreamDetailsGetterSetter(streamId, title, description.replaceAll("(?m)^\\s+$", "").replaceAll("(?m)^\\n", ""), day, time, nowPlaying, duration, startFormatted));
                                                }
                                            }
                                        }
                                        if (streamDetailsGetterSetters.isEmpty()) {
                                            tvNoRecord.setVisibility(View.VISIBLE);
                                        } else {
                                            tvNoRecord.setVisibility(View.GONE);
                                            // Reverse the order so newest items appear on top
                                            Collections.reverse(streamDetailsGetterSetters);
                                        }

                                        streamDetailsAdapter.setInfoList(streamDetailsGetterSetters);
                                    } catch (Exception e) {
                                        Log.d("call", "Exception: " + e);
                                    }
                                } else {
                                    tvNoRecord.setVisibility(View.VISIBLE);
                                    streamDetailsAdapter.setInfoList(streamDetailsGetterSetters);
                                }

                                // Runs for every successful response, with or without rows.
                                pbLoader.setVisibility(View.GONE);

                                // Focus back to channel list if on TV
                                if (Constants.isRunningOnTv && EPGStreamAdapter.lastSelectedView != null) {
                                    EPGStreamAdapter.lastSelectedView.setFocusableInTouchMode(true);
                                    EPGStreamAdapter.lastSelectedView.requestFocus();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The loader is hidden first so it disappears even if building the message
                        // throws.
                        pbLoader.setVisibility(View.GONE);
                        try {
                            if (error instanceof NoConnectionError) {
                                ConnectivityManager cm = (ConnectivityManager) CatchUpActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                                if (!(activeNetwork != null && activeNetwork.isConnectedOrConnecting())) {
                                    Toast.makeText(CatchUpActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(CatchUpActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                                }
                            } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (Objects.requireNonNull(error.getCause()).getMessage() != null && Objects.requireNonNull(error.getCause().getMessage()).contains("connection"))) {
                                Toast.makeText(CatchUpActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof MalformedURLException) {
                                Toast.makeText(CatchUpActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();

                            } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                                Toast.makeText(CatchUpActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();

                            } else if (error.getCause() instanceof OutOfMemoryError) {
                                Toast.makeText(CatchUpActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();

                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(CatchUpActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();

                            } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                                Toast.makeText(CatchUpActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();

                            } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof SocketException || (error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                                Toast.makeText(CatchUpActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CatchUpActivity.this, "An unknown error occurred.\n" + error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(CatchUpActivity.this, e + "\nSomething Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                        }
                        // Focus back to channel list if on TV
                        if (Constants.isRunningOnTv && EPGStreamAdapter.lastSelectedView != null) {
                            EPGStreamAdapter.lastSelectedView.setFocusableInTouchMode(true);
                            EPGStreamAdapter.lastSelectedView.requestFocus();
                        }
                    }
                }) {
                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        // An empty body would otherwise go through the default string parsing;
                        // returning success with null lets onResponse show the empty state.
                        if (response.data == null || response.data.length == 0) {
                            return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                        }
                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<>();
                        params.put("Accept", "application/json");
                        params.put("Content-Type", "application/json");
                        return params;
                    }
                };

        // Allows 80000 milliseconds per attempt with Volley's default retries and backoff.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(80000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    @Override
    public void onItemClick(StreamDetailsGetterSetter liveStreamGetterSetter) {
        Intent intent;
        // The extension comes from showCatchupFormatDialog's preference and defaults to ".m3u8".
        String format = SharedPrefOthers.getLoginInstance(CatchUpActivity.this).getUserData().getString("CatchupFormat", ".m3u8");

        intent = new Intent(CatchUpActivity.this, VideoViewActivity.class);
        intent.putExtra("title", liveStreamGetterSetter.getTitle());
        intent.putExtra("url", burl + "/timeshift/" + userName + "/" + password + "/"+
                "" + liveStreamGetterSetter.getDuration() + "/"
                + liveStreamGetterSetter.getStart() + "/"
                + liveStreamGetterSetter.getStream_id()
                + "" + format);
        startActivity(intent);
    }
    /**
     * Lets the user pick the catch-up extension; a stored ".ts" preselects MPEG-TS and every other
     * value preselects HLS.
     */
    private void showCatchupFormatDialog() {
        String fmt = SharedPrefOthers.getLoginInstance(this).getUserData().getString("CatchupFormat", ".m3u8");
        final String[] values = new String[]{".ts", ".m3u8"};
        String[] labels = new String[]{"MPEG-TS (.ts)", "HLS (.m3u8)"};
        int checkedItem = fmt.equals(".ts") ? 0 : 1;

        new AlertDialog.Builder(this, R.style.DarkAlertDialog)
                .setTitle("Catchup Stream Format")
                .setSingleChoiceItems(labels, checkedItem, (dialog, which) -> {
                    // The choice is saved and applied as soon as a row is tapped, with no separate
                    // confirm button; Cancel leaves the stored value unchanged.
                    SharedPrefOthers.getLoginInstance(this).saveCatchupFormat(values[which]);
                    Toast.makeText(this, "Catchup format set to " + labels[which], Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    // Reload button for manual EPG refresh
    Button btnReloadEpg;
    /**
     * Name of the EPG source behind the current programmes; the reload button does nothing while
     * this is null.
     */
    private String currentAssignedSourceName = null;
    /**
     * Archive window in days used when programmes are redrawn after a reload; defaults to 2.
     */
    private int currentArchiveDays = 2;
    /**
     * XMLTV channel id used with currentChannelId to redraw programmes after a reload.
     */
    private String currentEpgChannelId = null;

    /**
     * Decides whether the named source needs reloading: true when its lastUpdated is missing,
     * unreadable or at least 24 whole hours old, false when it is newer or no source has that
     * exact name.
     */
    private boolean isSourceStale(String sourceName) {
        List<EpgSource> sources = EpgSourceManager.getInstance(this).loadEpgSources();
        for (EpgSource source : sources) {
            if (source.getName().equals(sourceName)) {
                String lastUpdated = source.getLastUpdated();
                if (lastUpdated != null && !lastUpdated.isEmpty()) {
                    try {
                        // Uses the same "dd/MM/yyyy HH:mm" pattern that
                        // processEpgResponseForReload writes, so stored values parse back.
                        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm", java.util.Locale.getDefault());
                        Date lastUpdatedDate = format.parse(lastUpdated);
                        if (lastUpdatedDate != null) {
                            long diffMillis = System.currentTimeMillis() - lastUpdatedDate.getTime();
                            // Whole hours are counted by integer division, so 23 hours 59 minutes
                            // counts as 23 and is not stale, while exactly 24 hours is.
                            return (diffMillis / (1000 * 60 * 60)) >= 24;
                        }
                        return false;
                    } catch (java.text.ParseException e) {
                        Log.e("CatchUpActivity", "Error parsing lastUpdated: " + e.getMessage());
                    }
                }
                // Reached when lastUpdated is empty or failed to parse, so such sources are always
                // offered for reload.
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the named source and downloads it again, routing URLs that end in ".gz", in any
     * letter case, to the gzip path and all others to a plain Volley request.
     */
    private void reloadEpgSource(String sourceName) {
        List<EpgSource> sources = EpgSourceManager.getInstance(this).loadEpgSources();
        EpgSource targetSource = null;
        for (EpgSource source : sources) {
            if (source.getName().equals(sourceName)) {
                targetSource = source;
                break;
            }
        }
        if (targetSource == null) {
            Toast.makeText(this, "Source not found", Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress dialog cannot be cancelled, so each path that follows dismisses it on
        // success or failure.
        android.app.ProgressDialog progressDialog = new android.app.ProgressDialog(this);
        progressDialog.setMessage("Reloading EPG...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        final EpgSource finalSource = targetSource;
        if (finalSource.getUrl().toLowerCase().endsWith(".xml.gz") || finalSource.getUrl().toLowerCase().endsWith(".gz")) {
            downloadAndDecompressGzipForReload(finalSource, progressDialog);
        } else {
            loadEpgFromApiForReload(finalSource, progressDialog);
        }
    }

    /**
     * Fetches an uncompressed source as a string on Volley and hands it on; errors dismiss the
     * dialog and show Volley's message.
     */
    private void loadEpgFromApiForReload(EpgSource source, android.app.ProgressDialog progressDialog) {
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.GET,
                source.getUrl(),
                response -> processEpgResponseForReload(source, response, progressDialog),
                error -> {
                    progressDialog.dismiss();
                    Toast.makeText(CatchUpActivity.this, "Error reloading EPG: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                });
        // 120000 milliseconds per attempt, the same limit as the stream request.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(120000, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        try {
            SingeltonVolley.getInstance(this).addToRequestQueue(stringRequest);
        } catch (Exception e) {
            progressDialog.dismiss();
        }
    }

    /**
     * Downloads a gzip source on a worker thread, inflates it fully in memory in 4096-byte chunks,
     * decodes it as UTF-8, and passes the text to processEpgResponseForReload on the main thread.
     */
    private void downloadAndDecompressGzipForReload(EpgSource source, android.app.ProgressDialog progressDialog) {
        new Thread(() -> {
            java.net.HttpURLConnection connection = null;
            java.io.InputStream inputStream = null;
            java.util.zip.GZIPInputStream gzipInputStream = null;
            java.io.ByteArrayOutputStream baos = null;
            try {
                java.net.URL url = new java.net.URL(source.getUrl());
                connection = (java.net.HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(120000);
                connection.setReadTimeout(120000);
                connection.setRequestMethod("GET");
                connection.connect();
                // Any status other than 200 is reported as a failed download, without reading the
                // body.
                if (connection.getResponseCode() == java.net.HttpURLConnection.HTTP_OK) {
                    inputStream = new java.io.BufferedInputStream(connection.getInputStream());
                    gzipInputStream = new java.util.zip.GZIPInputStream(inputStream);
                    baos = new java.io.ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = gzipInputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, bytesRead);
                    }
                    String xml = baos.toString("UTF-8");
                    // Handing off on the UI thread keeps processEpgResponseForReload's caller on
                    // the main thread, as on the Volley path.
                    runOnUiThread(() -> processEpgResponseForReload(source, xml, progressDialog));
                } else {
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        Toast.makeText(CatchUpActivity.this, "Failed to download EPG file", Toast.LENGTH_SHORT).show();
                    });
                }
            } catch (Exception e) {
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    Toast.makeText(CatchUpActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            } finally {
                // Resources are closed in reverse order of opening, and any close failure is
                // ignored so it cannot hide the earlier result.
                try {
                    if (baos != null) baos.close();
                    if (gzipInputStream != null) gzipInputStream.close();
                    if (inputStream != null) inputStream.close();
                    if (connection != null) connection.disconnect();
                } catch (Exception ignored) {}
            }
        }).start();
    }

    /**
     * Parses, stores and timestamps a downloaded source on a worker thread, then redraws the
     * current channel's programmes when one is known; an empty or null response only reports an
     * error.
     */
    private void processEpgResponseForReload(EpgSource source, String response, android.app.ProgressDialog progressDialog) {
        if (response != null && !response.isEmpty()) {
            new Thread(() -> {
            try {
                // Parsing comes before saving, so an invalid document throws before saveEpgData
                // and the previously stored data is left unchanged.
                XMLTVCallback epgCallback = new org.simpleframework.xml.core.Persister().read(XMLTVCallback.class, response);
                EpgSourceManager epgManager = EpgSourceManager.getInstance(this);
                epgManager.saveEpgData(source.getKey(), response);
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm", java.util.Locale.getDefault());
                String currentDate = sdf.format(new java.util.Date());
                List<EpgSource> sources = epgManager.loadEpgSources();
                for (int i = 0; i < sources.size(); i++) {
                    // Matches the source name ignoring case, whereas isSourceStale matches it
                    // exactly.
                    if (sources.get(i).getName().equalsIgnoreCase(source.getName())) {
                        sources.get(i).setLastUpdated(currentDate);
                        break;
                    }
                }
                // The new lastUpdated is saved so isSourceStale reports the source as fresh
                // afterwards.
                epgManager.saveEpgSources(sources);
                // Per-channel programme extraction runs on its own thread and is not awaited
                // before the UI update below.
                new Thread(() -> epgManager.extractAndSaveProgrammesForSourceFromParsed(source.getName(), epgCallback)).start();
                runOnUiThread(() -> {
                progressDialog.dismiss();
                Toast.makeText(CatchUpActivity.this, "EPG reloaded successfully!", Toast.LENGTH_SHORT).show();
                // The source was just refreshed, so the reload button is hidden right away.
                btnReloadEpg.setVisibility(android.view.View.GONE);
                // Programmes are redrawn only when both a channel id and an EPG channel id are
                // known.
                if (currentChannelId != -1 && currentEpgChannelId != null) {
                    loadEpgFromAssignedSource(currentChannelId, source.getName(), currentEpgChannelId, currentArchiveDays);
                }
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                progressDialog.dismiss();
                Toast.makeText(CatchUpActivity.this, "Error parsing EPG: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
            }).start();
        } else {
            progressDialog.dismiss();
            Toast.makeText(CatchUpActivity.this, "Empty response received", Toast.LENGTH_SHORT).show();
        }
    }

}
