/*
 * Shows the episodes of one series, or a locally stored list, in a five-column grid, and offers
 * sort, search, navigation, logout and per-episode feedback around it. When the "key" extra is
 * "main", the list comes from the Database; otherwise get_series_Info fetches the series over
 * Volley and keeps only the requested season's episodes. Every path fills the one shared
 * episodeGetterSetters list, sorts it in place by the saved "episodeSort" preference, and wraps it
 * in a freshly created EpisodeAdapter. onResume does this again each time the screen returns.
 * Feedback is a two-dialog flow: OnFeedbackClick opens the form, showFeedbackReasonsDialog and
 * OnReasonClick fill the shared feedbackReason field, and submitFeedback posts it.
 */
package com.talvedor.player.Activities;

import static com.talvedor.player.utility.Constants.BLUR_VIEW_RADIUS;
import static com.talvedor.player.utility.Constants.EPISODES_REASONS_LIST;
import static com.talvedor.player.utility.Constants.bgImage;
import static com.talvedor.player.utility.Constants.getMacAddressParam;
import static com.talvedor.player.utility.Constants.isRunningOnTv;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.talvedor.player.Adapter.EpisodeAdapter;
import com.talvedor.player.Adapter.FeedbackReasonsAdapter;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.EpisodeGetterSetter;
import com.talvedor.player.GetterSetter.FeedbackReason;
import com.talvedor.player.R;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the adapter's callbacks as well as the screen. EpisodeAdapter reports feedback taps and
 * item removals (onRemoveRw) here, and FeedbackReasonsAdapter reports which reason was picked.
 */
public class EpisodeActivity extends BaseActivity implements EpisodeAdapter.OnFeedbackClick, FeedbackReasonsAdapter.OnReasonClick, EpisodeAdapter.QuantityChange {

    EpisodeAdapter episodeAdapter;
    RecyclerView episodeStreamRecyclerView;
    GridLayoutManager gridLayoutManager;
    SharedPreferences prefManager;
    /**
     * The one list behind every adapter this screen creates. Sorting mutates it in place and then
     * notifies the adapter, so any replacement adapter must be built on this same instance for
     * sorts and removals to show.
     */
    ArrayList<EpisodeGetterSetter> episodeGetterSetters = new ArrayList<>();
    Dialog sortDialogue, logoutDialogue,FeedbackDialog,FeedbackReasonsDialog;
    /**
     * sort holds "Normal", "A-Z", "Z-A" or an empty string. feedbackReason carries the chosen
     * reason value from the reasons dialog to the submit button and is emptied after each submit.
     * key picks the local or the network source.
     */
    String burl, password, userName, sort = "",feedbackReason="",name="",key="";
    BlurView headBlur;
    /**
     * seriesID and season come from the launching Intent and are used only on the network path. A
     * season of 500 takes episodes from every season of the response.
     */
    int seriesID, season;
    ImageView logo;
    RelativeLayout root, mainAppLayout;
    CardView itemSearch, itemHome, itemRefreshAll, itemDownloads, itemSort, itemSettings, itemLogout, searchLayout1;
    EditText searchViewEpisodes;
    TextView seriesName;
    /**
     * Set only by the search toggle. While it is true, the scroll listener shows or hides the
     * search bar depending on whether the list is at its top.
     */
    private boolean isSearchShowing = false;

    ImageView rootBgImage;

    ProgressBar pb_loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Constants.mFragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_episode_detail);
        // Looked up before initiate and SetListener because SetListener attaches the filter
        // watcher to it.
        searchViewEpisodes = findViewById(R.id.search_view_episodes);
        windowManger();
        // initiate must run before SetListener, since it assigns every toolbar CardView that
        // SetListener attaches click listeners to.
        initiate();
        SetListener();
    }

    private BlurAlgorithm getBlurAlgorithm() {
        // API 31 (S) and later use the RenderEffect-based blur; older releases fall back to
        // RenderScript, which needs this Context.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S)
            return new RenderEffectBlur();
        else
            return new RenderScriptBlur(this);
    }

    private void hideNavigationBar() {

        View decorView = findViewById(R.id.main_layout);
        // The flags are OR-ed into one mask. With IMMERSIVE_STICKY, bars revealed by a swipe hide
        // again by themselves. onResume calls this so the mode is reapplied every time the screen
        // returns to the foreground.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    private void showLogoutDialogue() {
        logoutDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        logoutDialogue.setContentView(R.layout.custom_logout_dilogue);
        // The dialog takes 95% of each screen dimension, truncated to int. For example, 1920x1080
        // pixels gives 1824x1026.
        int dialogWindowWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int dialogWindowHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        logoutDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        logoutDialogue.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);
        // Not cancelable, so Back or an outside tap cannot close it; only the two buttons act.
        logoutDialogue.setCancelable(false);
        Button btYes = logoutDialogue.findViewById(R.id.btn_yes);
        Button btNo = logoutDialogue.findViewById(R.id.btn_no);
        logoutDialogue.show();
        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the login record, then wipes the whole "LPTV_PREF" file, then hands over
                // to the login screen through its static helper.
                SharedPrefManager.getLoginInstance(EpisodeActivity.this).logout();
                getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit().clear().apply();
                LoginUsernamePasswordActivity.goToLoginActivity(EpisodeActivity.this);
            }
        });
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialogue.dismiss();
            }
        });

    }

    private void setUpBlurView() {

        // On TV no blur is set up and headBlur stays unassigned.
        if (isRunningOnTv) return;

        try {
            BlurAlgorithm algorithm;
            headBlur = findViewById(R.id.header);
            Drawable windowBackground = getWindow().getDecorView().getBackground();
            algorithm = getBlurAlgorithm();

            // Blurs the content of root behind the header, so root must already be assigned;
            // initiate assigns it just before calling this. The window background is used to clear
            // each frame before it is drawn.
            headBlur.setupWith(root, algorithm)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurRadius(BLUR_VIEW_RADIUS);

        } catch (Exception e) {
            // Any setup failure is only printed, and the screen carries on without the blur.
            e.printStackTrace();
        }

    }

    private void SetListener() {

        itemSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both opens and closes the search bar, keeping isSearchShowing in step
                // with the bar's visibility.
                if (searchLayout1.getVisibility() == View.VISIBLE) {
                    searchLayout1.setVisibility(View.GONE);
                    isSearchShowing = false;
                } else {
                    searchLayout1.setVisibility(View.VISIBLE);
                    isSearchShowing = true;
                }

            }
        });
        itemHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EpisodeActivity.this, NewDashboardActivity.class);
                startActivity(intent);
            }
        });
        itemRefreshAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts through the splash screen with "isFromLogin" set. finishAffinity then
                // closes this activity and every one below it in the task, so Back cannot return
                // here.
                Intent intent = new Intent(EpisodeActivity.this, SplashActivity.class);
                intent.putExtra("isFromLogin", true);
                startActivity(intent);
                finishAffinity();
            }
        });
        itemDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EpisodeActivity.this, DownloadsActivity.class);
                startActivity(intent);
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
                Intent intent = new Intent(EpisodeActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
        itemLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialogue();
            }
        });

        searchViewEpisodes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Reads the whole field rather than the changed span. It filters through whichever
                // adapter is current at that keystroke, which is the one most recently created by
                // initiate, the network callback or onResume.
                String string = searchViewEpisodes.getText().toString();
                episodeAdapter.getFilter().filter(string);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showSortDialogue() {
        // Loads the saved choice so the matching radio button starts checked. An empty or unknown
        // value leaves all three unchecked.
        sort = SharedPrefOthers.getLoginInstance(EpisodeActivity.this).getUserData().getString("episodeSort", "");
        sortDialogue = new Dialog(EpisodeActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        sortDialogue.setContentView(R.layout.sort_layout);
        int dialogWindowWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int dialogWindowHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        sortDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sortDialogue.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);
        sortDialogue.setCancelable(false);
        Button btSave = sortDialogue.findViewById(R.id.bt_save_password);
        RadioButton rb_atoz = sortDialogue.findViewById(R.id.rb_atoz);
        RadioButton rb_ztoa = sortDialogue.findViewById(R.id.rb_ztoa);
        RadioButton rb_normal = sortDialogue.findViewById(R.id.rb_normal);
        RadioButton rbLastAdded = sortDialogue.findViewById(R.id.rb_lastadded);
        RadioButton rbChannelAsc = sortDialogue.findViewById(R.id.rb_channel_asc);
        RadioButton rbChannelDesc = sortDialogue.findViewById(R.id.rb_channel_desc);
        // Only the three title and ID orders apply to episodes, so the other options in the shared
        // layout are hidden.
        rbLastAdded.setVisibility(View.GONE);
        rbChannelAsc.setVisibility(View.GONE);
        rbChannelDesc.setVisibility(View.GONE);
        Button btClose = sortDialogue.findViewById(R.id.bt_close);
        if (sort.equals("Normal")) {

            rb_normal.setChecked(true);
        } else if (sort.equals("A-Z")) {
            rb_atoz.setChecked(true);
        } else if (sort.equals("Z-A")) {
            rb_ztoa.setChecked(true);
        }
        // Each listener unchecks the other two by hand, so once the user picks, exactly one of the
        // three stays checked and sort holds its key.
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
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sort.equals("Normal")) {
                    // "Normal" orders by episode ID, highest first, because obj2 is compared with
                    // obj1. IDs 3, 10, 7 become 10, 7, 3.
                    Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                        public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                            return Integer.compare(obj2.getEpisodeID(), obj1.getEpisodeID());
                        }
                    });
                    episodeAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                } else if (sort.equals("A-Z")) {
                    Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                        public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                            // compareTo is case-sensitive, so uppercase letters sort before
                            // lowercase: "Zeta" comes before "alpha".
                            return obj1.getTitle().compareTo(obj2.getTitle());
                        }
                    });
                    episodeAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                } else if (sort.equals("Z-A")) {

                    Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                        public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                            // Reverse order, ignoring case: "beta", "Alpha", "Gamma" become
                            // "Gamma", "beta", "Alpha".
                            return obj2.getTitle().compareToIgnoreCase(obj1.getTitle());
                        }
                    });
                    episodeAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();

                } else {
                    // With no recognised choice, the dialog simply closes without reordering.
                    sortDialogue.dismiss();
                }
                // Persisted after every save, even when nothing changed. get_series_Info and
                // onResume read this value to reapply the order.
                SharedPrefOthers.getLoginInstance(EpisodeActivity.this).setEpisodeSort(sort);
            }
        });
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing does not persist anything. The sort field may keep an unsaved pick, but
                // it is reloaded from preferences the next time the dialog opens.
                sortDialogue.dismiss();
            }
        });
    }

    private void initiate() {
        logo = findViewById(R.id.logo);
        rootBgImage = findViewById(R.id.rootBgImage);
        ConfigPrefManager preferenceManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        // An empty theme background skips the image load. An empty logo URL falls back to the
        // bundled logo drawable.
        if(!preferenceManager.getThemeBackground().isEmpty())
            Glide.with(this).load(preferenceManager.getThemeBackground()).into(rootBgImage);
        if(!preferenceManager.getLogoUrl().isEmpty())
            Glide.with(this).load(preferenceManager.getLogoUrl()).into(logo);
        else
            logo.setImageResource(R.drawable.logo);
        // Tapping the logo closes this screen and returns to the previous one.
        logo.setOnClickListener(view -> finish());
        root = findViewById(R.id.main_layout);
        // "default" is the marker for no custom background; any other value is used as a file path
        // for the drawable.
        if (!bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(bgImage));
        }
        // Must come after root is assigned, because the blur setup samples root.
        setUpBlurView();
        // The launching Intent must carry a non-null "key" extra, because key.equals is called on
        // it further down.
        key = getIntent().getStringExtra("key");
        name = getIntent().getStringExtra("name");
        // Credentials and the base URL are cached in fields here for get_series_Info.
        prefManager = SharedPrefManager.getLoginInstance(EpisodeActivity.this).getUserData();
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        burl = ConfigPrefManager.Companion.getInstance(this).getBurl();
        episodeStreamRecyclerView = findViewById(R.id.my_recycler_view);
        episodeStreamRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only while search is open. If the first item is fully visible (position 0),
                // the list is at the top and the bar is shown; otherwise it is hidden.
                // isSearchShowing stays true, so the bar comes back when the user scrolls to the
                // top again. The cast assumes a GridLayoutManager is set.
                if (isSearchShowing) {
                    int position = ((GridLayoutManager) episodeStreamRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    if (position == 0) {

                        searchLayout1.setVisibility(View.VISIBLE);
                    } else
                        searchLayout1.setVisibility(View.GONE);
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
            }
        });

        mainAppLayout = findViewById(R.id.layout_app);
        seriesName = findViewById(R.id.tv_settings);
        pb_loader = findViewById(R.id.pb_loader);
        seriesName.setText(name);
        itemSearch = findViewById(R.id.itemSearch);
        searchLayout1 = findViewById(R.id.searchLayout1);
        itemHome = findViewById(R.id.itemHome);
        itemRefreshAll = findViewById(R.id.itemRefreshAll);
        itemDownloads = findViewById(R.id.itemDownloads);
        // The Downloads entry is hidden when the configuration does not allow downloads.
        if(!preferenceManager.isDownloadsAllowed())
            itemDownloads.setVisibility(View.GONE);
        itemSort = findViewById(R.id.itemSort);
        itemSettings = findViewById(R.id.itemSettings);
        itemLogout = findViewById(R.id.itemLogout);

        // "main" shows rows read from the local Database for this username and makes no network
        // call, so the loader is hidden at once.
        if (key.equals("main")) {
            episodeGetterSetters = new Database(this).getRecWatchSeries(userName);
            episodeAdapter = new EpisodeAdapter(this, episodeGetterSetters, "grid",this,this);
            gridLayoutManager = new GridLayoutManager(EpisodeActivity.this, 5);
            episodeStreamRecyclerView.setLayoutManager(gridLayoutManager);
            episodeStreamRecyclerView.setAdapter(episodeAdapter);
            episodeStreamRecyclerView.setNestedScrollingEnabled(false);
            if (!isRunningOnTv) episodeStreamRecyclerView.setFocusable(false);
            episodeAdapter.notifyDataSetChanged();
            pb_loader.setVisibility(View.GONE);
        }else {
            // Missing extras default to 0, which matches no season key except a literal "0".
            season = getIntent().getIntExtra("season", 0);
            seriesID = getIntent().getIntExtra("seriesID", 0);

            get_series_Info(userName, password, seriesID);
        }
    }

    private void windowManger() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    private void get_series_Info(final String emailLogin_str, final String passwordLogin_str, int sid) {

        pb_loader.setVisibility(View.VISIBLE);
        // Initial per-request timeout in milliseconds, passed to the retry policy below.
        int socketTimeout = 30000;
        // Builds a GET URL by concatenation. Username, password and series id are inserted as they
        // are, and the device parameter from getMacAddressParam is appended last.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, burl+ "/player_api.php?username=" + emailLogin_str + "&password=" + passwordLogin_str + "&action=get_series_info&series_id=" + sid +getMacAddressParam(this), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // A null response comes from the parseNetworkResponse override when the body
                    // is empty; in that case nothing is parsed.
                    if (response != null && !response.isEmpty()) {

                        JSONObject jsonResponse = new JSONObject(response);
                        // "episodes" is an object whose keys are season numbers as strings, each
                        // holding an array of episodes. If it is missing, getJSONObject throws and
                        // the catch below reports the failure.
                        JSONObject episodesArray = jsonResponse.getJSONObject("episodes");
                        for (Iterator<String> seasonKeys = episodesArray.keys(); seasonKeys.hasNext(); ) {
                            String seasonKey = seasonKeys.next();
                            JSONArray singleArray = episodesArray.getJSONArray(seasonKey);
                            // Season 500 collects every season's array. Any other value keeps only
                            // the key equal to String.valueOf(season): season 3 matches key "3"
                            // only. Episodes are appended in the order the JSON keys are iterated.
                            if (season == 500) {
                                for (int j = 0; j < singleArray.length(); j++) {
                                    JSONObject seriesObject = singleArray.getJSONObject(j);
                                    int episodeId = seriesObject.optInt("id");
                                    String episodeTitle = seriesObject.optString("title");
                                    int episodeSeason = seriesObject.optInt("season");
                                    String containerExtension = seriesObject.optString("container_extension");
                                    String added = seriesObject.optString("added");
                                    String directSource = seriesObject.optString("direct_source");
                                    int custom_sid = seriesObject.optInt("custom_sid");

                                    // getJSONObject throws when an episode has no "info" object.
                                    // That ends the whole parse in the catch, before the adapter
                                    // is rebuilt.
                                    JSONObject eInfo = seriesObject.getJSONObject("info");
                                    String kinopoiskUrl = eInfo.optString("kinopoisk_url");
                                    int tmdbId = eInfo.optInt("tmdb_id");
                                    String name = eInfo.optString("name");
                                    String oName = eInfo.optString("o_name");
                                    String coverBig = eInfo.optString("cover_big");
                                    String movieImage = eInfo.optString("movie_image");
                                    String releaseDate = eInfo.optString("releasedate");
                                    String episodeRunTime = eInfo.optString("episode_run_time");
                                    String youtubeTrailer = eInfo.optString("youtube_trailer");
                                    String director = eInfo.optString("director");
                                    String actors = eInfo.optString("actors");
                                    String cast = eInfo.optString("cast");
                                    String description = eInfo.optString("description");
                                    String plot = eInfo.optString("plot");
                                    String age = eInfo.optString("age");
                                    String mpaaRating = eInfo.optString("mpaa_rating");
                                    String rating_count_kinopoisk = eInfo.optString("rating_count_kinopoisk");
                                    String country = eInfo.optString("country");
                                    String genre = eInfo.optString("genre");
                                    String duration_secs = eInfo.optString("duration_secs");
                                    String duration = eInfo.optString("duration");
                                    String bitrate = eInfo.optString("bitrate");
                                    String rating = eInfo.optString("rating");
                                    int service_cus_sid = eInfo.optInt("custom_sid");
                                    String service_added = eInfo.optString("added");
                                    int service_season = eInfo.optInt("season");
                                    String service_directSource = eInfo.optString("direct_source");
                                    // Each entry records the series id passed in as sid, together
                                    // with the episode's own id, title, images, season and
                                    // container extension.
                                    episodeGetterSetters.add(new EpisodeGetterSetter(-1, episodeId, episodeTitle, kinopoiskUrl, tmdbId, coverBig, movieImage, episodeSeason, sid, containerExtension));
                                }
                            } else {
                                if (seasonKey.equals(String.valueOf(season))) {
                                    for (int j = 0; j < singleArray.length(); j++) {

                                        JSONObject seriesObject = singleArray.getJSONObject(j);
                                        int episodeId = seriesObject.optInt("id");
                                        String episodeTitle = seriesObject.optString("title");
                                        int episodeSeason = seriesObject.optInt("season");
                                        String containerExtension = seriesObject.optString("container_extension");
                                        String added = seriesObject.optString("added");

                                        String directSource = seriesObject.optString("direct_source");
                                        int custom_sid = seriesObject.optInt("custom_sid");

                                        JSONObject eInfo = seriesObject.getJSONObject("info");
                                        String kinopoiskUrl = eInfo.optString("kinopoisk_url");
                                        int tmdbId = eInfo.optInt("tmdb_id");
                                        String name = eInfo.optString("name");
                                        String oName = eInfo.optString("o_name");
                                        String coverBig = eInfo.optString("cover_big");
                                        String movieImage = eInfo.optString("movie_image");
                                        String releaseDate = eInfo.optString("releasedate");
                                        String episodeRunTime = eInfo.optString("episode_run_time");
                                        String youtubeTrailer = eInfo.optString("youtube_trailer");
                                        String director = eInfo.optString("director");
                                        String actors = eInfo.optString("actors");
                                        String cast = eInfo.optString("cast");
                                        String description = eInfo.optString("description");
                                        String plot = eInfo.optString("plot");
                                        String age = eInfo.optString("age");
                                        String mpaaRating = eInfo.optString("mpaa_rating");
                                        String rating_count_kinopoisk = eInfo.optString("rating_count_kinopoisk");
                                        String country = eInfo.optString("country");
                                        String genre = eInfo.optString("genre");
                                        String duration_secs = eInfo.optString("duration_secs");
                                        String duration = eInfo.optString("duration");
                                        String bitrate = eInfo.optString("bitrate");
                                        String rating = eInfo.optString("rating");
                                        int service_cus_sid = eInfo.optInt("custom_sid");
                                        String service_added = eInfo.optString("added");
                                        int service_season = eInfo.optInt("season");
                                        String service_directSource = eInfo.optString("direct_source");
                                        episodeGetterSetters.add(new EpisodeGetterSetter(-1, episodeId, episodeTitle, kinopoiskUrl, tmdbId, coverBig, movieImage, episodeSeason, sid, containerExtension));

                                    }
                                }
                            }
                        }

                        // The adapter and layout manager are rebuilt only after the loop, so the
                        // grid shows the complete list at once.
                        episodeAdapter = new EpisodeAdapter(EpisodeActivity.this, episodeGetterSetters, "grid",EpisodeActivity.this,EpisodeActivity.this);
                        gridLayoutManager = new GridLayoutManager(EpisodeActivity.this, 5);
                        episodeStreamRecyclerView.setLayoutManager(gridLayoutManager);
                        episodeStreamRecyclerView.setAdapter(episodeAdapter);
                        episodeStreamRecyclerView.setNestedScrollingEnabled(false);
                        if (!isRunningOnTv) episodeStreamRecyclerView.setFocusable(false);
                        episodeAdapter.notifyDataSetChanged();

                        pb_loader.setVisibility(View.GONE);

                        // The saved order is applied after the adapter is attached, sorting in
                        // place and then notifying it. With no saved choice, the response order is
                        // kept.
                        if(SharedPrefOthers.getLoginInstance(EpisodeActivity.this).getUserData().getString( "episodeSort", "").equals("Normal")){
                            Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                                public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                                    return Integer.compare(obj2.getEpisodeID(), obj1.getEpisodeID());
                                }
                            });
                            episodeAdapter.notifyDataSetChanged();
                        }else if(SharedPrefOthers.getLoginInstance(EpisodeActivity.this).getUserData().getString( "episodeSort", "").equals("A-Z")){
                            Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                                public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                                    return obj1.getTitle().compareTo(obj2.getTitle());
                                }
                            });
                            episodeAdapter.notifyDataSetChanged();
                        }else if(SharedPrefOthers.getLoginInstance(EpisodeActivity.this).getUserData().getString( "episodeSort", "").equals("Z-A")) {
                            Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                                public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                                    return obj2.getTitle().compareToIgnoreCase(obj1.getTitle());
                                }
                            });
                            episodeAdapter.notifyDataSetChanged();
                        }

                    }
                } catch (JSONException e) {
                    // Malformed JSON leaves any partially collected episodes in the list and shows
                    // the exception message.
                    Log.d("call", "LoginException: " + e);
                    Toast.makeText(EpisodeActivity.this, "Failed" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The raw error is always toasted first, before the classified message below.
                    Toast.makeText(EpisodeActivity.this, "tt" + error, Toast.LENGTH_SHORT).show();
                    // NoConnectionError is a subclass of Volley's NetworkError, so it is tested
                    // first. If the device still has an active or connecting network, the fault is
                    // reported as the server's; otherwise as the device's.
                    if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            Toast.makeText(EpisodeActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(EpisodeActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (Objects.requireNonNull(error.getCause()).getMessage() != null && Objects.requireNonNull(error.getCause().getMessage()).contains("connection"))) {
                        Toast.makeText(EpisodeActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(EpisodeActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(EpisodeActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(EpisodeActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(EpisodeActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        Toast.makeText(EpisodeActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();

                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof SocketException || (error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(EpisodeActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EpisodeActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Anything thrown while classifying the error ends here and produces two
                    // toasts.
                    Toast.makeText(EpisodeActivity.this, "" + e, Toast.LENGTH_SHORT).show();
                    Toast.makeText(EpisodeActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // An empty body is delivered as a null response
                if (response.data == null || response.data.length == 0) {
                    // An empty body becomes a successful null result, so onResponse receives null
                    // rather than an empty string and skips parsing.
                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                // JSON Accept and Content-Type headers are sent even though this GET has no body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                return params;

            }


        };
        // 30 seconds for the first attempt, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide singleton queue. Volley delivers both listeners on the main
        // thread, so they can touch views directly.
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when the global Fetch instance is unset. It then rebuilds the shared globals:
        // the fragment manager, the TV flag from the leanback feature, the downloader and the
        // theme.
        if (Constants.fetch == null) {
            Constants.mFragmentManager = getSupportFragmentManager();
            Constants.isRunningOnTv = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            // Allows at most 3 concurrent downloads and reports progress every 1000 ms. 5000 *
            // 1000 / 8 evaluates to 625000, which is the throttled downloader's argument.
            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(5000 * 1000 / 8))
                    .setProgressReportingInterval(1000L)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            ThemeUtil.INSTANCE.setTheme(this);
            // root is already assigned here, because onCreate always runs before the first
            // onResume.
            if (!bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(bgImage));
            }
        }
        hideNavigationBar();
        // Reapplies the saved order on every resume. On the network path the first resume usually
        // sees an empty list, since the request is still in flight; the response handler sorts
        // again when it arrives.
        if(SharedPrefOthers.getLoginInstance(EpisodeActivity.this).getUserData().getString( "episodeSort", "").equals("Normal")){
            Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                    return Integer.compare(obj2.getEpisodeID(), obj1.getEpisodeID());
                }
            });
        }else if(SharedPrefOthers.getLoginInstance(EpisodeActivity.this).getUserData().getString( "episodeSort", "").equals("A-Z")){
            Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                    return obj1.getTitle().compareTo(obj2.getTitle());
                }
            });
        }else if(SharedPrefOthers.getLoginInstance(EpisodeActivity.this).getUserData().getString( "episodeSort", "").equals("Z-A")) {
            Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter>() {
                public int compare(EpisodeGetterSetter obj1, EpisodeGetterSetter obj2) {
                    return obj2.getTitle().compareToIgnoreCase(obj1.getTitle());
                }
            });
        }
        // A new adapter and layout manager are installed on each resume, built over the same
        // shared list, so the grid reflects any changes made while another screen was in front.
        episodeAdapter = new EpisodeAdapter(EpisodeActivity.this, episodeGetterSetters, "grid",EpisodeActivity.this,EpisodeActivity.this);
        gridLayoutManager = new GridLayoutManager(EpisodeActivity.this, 5);
        episodeStreamRecyclerView.setLayoutManager(gridLayoutManager);
        episodeStreamRecyclerView.setAdapter(episodeAdapter);
        episodeStreamRecyclerView.setNestedScrollingEnabled(false);
        if (!isRunningOnTv) episodeStreamRecyclerView.setFocusable(false);
        episodeAdapter.notifyDataSetChanged();

    }

    @Override
    public void onRemoveRw(int streamId, int pos) {
        // Positions at or past the end are ignored. Only the backing list changes here; this
        // method does not notify the adapter.
        if (episodeGetterSetters.size() > pos) {
            episodeGetterSetters.remove(pos);
        }
    }

    @Override
    public void OnFeedbackClick(int streamId) {
        FeedbackDialog = new Dialog(EpisodeActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        FeedbackDialog.setContentView(R.layout.dialog_feedback);
        // Uses 99% of each screen dimension, slightly larger than the other dialogs' 95%.
        int dialogWindowWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int dialogWindowHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        FeedbackDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        FeedbackDialog.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);

        FeedbackDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Only the release of Back closes the dialog. Returning true consumes that event,
                // and every other key passes through unhandled.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Dismiss the dialog when the back button is released.
                    FeedbackDialog.dismiss();
                    return true;
                }
                // Otherwise, do nothing else
                else return false;
            }
        });
        // On TV the reason field takes focus so that remote navigation starts on it.
        if(isRunningOnTv){
            FeedbackDialog.findViewById(R.id.txtReason).setFocusableInTouchMode(true);
            FeedbackDialog.findViewById(R.id.txtReason).requestFocus();
        }
        FeedbackDialog.findViewById(R.id.txtReason).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackReasonsDialog();
            }
        });
        FeedbackDialog.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read even when the text box is hidden. OnReasonClick clears it on every pick, so
                // for any reason other than "other" the message sent is empty.
                String msg = ((EditText) FeedbackDialog.findViewById(R.id.edtQuery)).getText().toString();
                // A reason is required. Without one the dialog stays open and only a toast
                // appears.
                if (feedbackReason.isEmpty()) {
                    Toast.makeText(EpisodeActivity.this, "Please Select Reason!", Toast.LENGTH_SHORT).show();
                } else {
                    FeedbackDialog.dismiss();
                    submitFeedback(streamId,feedbackReason,msg);
                    // Emptied after submitting so the next feedback form starts with no reason
                    // chosen.
                    feedbackReason="";
                }
            }
        });
        FeedbackDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without submitting leaves feedbackReason as it is; the field is emptied
                // only by a submit.
                FeedbackDialog.dismiss();
            }
        });
        FeedbackDialog.show();
    }

    private void showFeedbackReasonsDialog() {
        FeedbackReasonsDialog = new Dialog(EpisodeActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        FeedbackReasonsDialog.setContentView(R.layout.feedback_reasons);
        int dialogWindowWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int dialogWindowHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        FeedbackReasonsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        FeedbackReasonsDialog.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);
        // The shared episode reason list feeds the adapter, and this activity receives the picks
        // through OnReasonClick.
        FeedbackReasonsAdapter reasonsAdapter = new FeedbackReasonsAdapter(this, EPISODES_REASONS_LIST, EpisodeActivity.this);
        RecyclerView reasonsRecycler = FeedbackReasonsDialog.findViewById(R.id.reasonsRecycler);
        reasonsRecycler.setAdapter(reasonsAdapter);
        FeedbackReasonsDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Same Back handling as the feedback form: the release closes only this list,
                // returning to the form below it.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Dismiss the dialog when the back button is released.
                    FeedbackReasonsDialog.dismiss();
                    return true;
                }
                // Otherwise, do nothing else
                else return false;
            }
        });
        // Tapping the background view outside the list closes it without a choice.
        FeedbackReasonsDialog.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackReasonsDialog.dismiss();
            }
        });

        FeedbackReasonsDialog.show();
    }

    @Override
    public void OnReasonClick(FeedbackReason feedbackReason) {
        // The value is kept for submission, while the human-readable title is shown in the form.
        // This requires the feedback form to exist, which holds because the reasons dialog is only
        // opened from it.
        this.feedbackReason=feedbackReason.getValue();
        ((TextView)FeedbackDialog.findViewById(R.id.txtReason)).setText(feedbackReason.getTitle());
        // Only the "other" reason reveals the free-text label and box; any other choice hides
        // them.
        if(feedbackReason.getValue().equals("other")){
            FeedbackDialog.findViewById(R.id.edtQuery).setVisibility(View.VISIBLE);
            FeedbackDialog.findViewById(R.id.txtQuery).setVisibility(View.VISIBLE);
        }else {
            FeedbackDialog.findViewById(R.id.edtQuery).setVisibility(View.GONE);
            FeedbackDialog.findViewById(R.id.txtQuery).setVisibility(View.GONE);
        }
        ((EditText) FeedbackDialog.findViewById(R.id.edtQuery)).setText("");
        FeedbackReasonsDialog.dismiss();
    }

    /**
     * Suppresses lint's hardware-identifier warning for this method, whose URL ends with the
     * output of getMacAddressParam.
     */
    @SuppressLint("HardwareIds")
    private void submitFeedback(int streamId,String reason,String msg) {
        // Credentials are read fresh from preferences rather than from the cached fields. Only
        // custom_msg is passed through Uri.encode; the reason value is inserted as it is, so
        // reason values must already be URL-safe. The type is fixed to "series".
        String url = ConfigPrefManager.Companion.getInstance(this).getBurl() + "/player_api.php?username=" + SharedPrefManager.getLoginInstance(this).getUserData().getString("username", "") + "&password=" + SharedPrefManager.getLoginInstance(this).getUserData().getString("password", "") + "&action=feedback&reason=" + reason + "&custom_msg=" + Uri.encode(msg) + "&type=series&stream_id="+streamId+getMacAddressParam(this);
        StringRequest stringRequest;
        // A POST whose parameters all travel in the query string; no request body is set.
        stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response != null && !response.isEmpty()) {
                        JSONObject obj = new JSONObject(response);
                        // Missing "status" or "msg" keys throw JSONException and lead to the fixed
                        // notice in the catch.
                        String status = obj.getString("status");
                        String msg = obj.getString("msg");
                        if (status.equals("success")) {
                            // getString returns the text "null" for a JSON null, so that case is
                            // treated like an empty message and gets the fixed notice. A non-empty
                            // message from the server is shown as it is.
                            if(msg.isEmpty()||msg.equals("null"))
                                Toast.makeText(EpisodeActivity.this, "Your provide use outdate version, the feedback feature not supported please contact to provide to update there software.",Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(EpisodeActivity.this, msg, Toast.LENGTH_LONG).show();
                        } else {
                            // Any status other than "success" gets the same fixed notice.
                            Toast.makeText(EpisodeActivity.this, "Your provide use outdate version, the feedback feature not supported please contact to provide to update there software.", Toast.LENGTH_LONG).show();
                        }

                    }
                } catch (JSONException e) {
                    Log.d("call", "Exception: " + e);
                    Toast.makeText(EpisodeActivity.this, "Your provide use outdate version, the feedback feature not supported please contact to provide to update there software.", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Uses the same error classification as get_series_Info, minus the initial
                    // raw-error toast.
                    if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            Toast.makeText(EpisodeActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(EpisodeActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (Objects.requireNonNull(error.getCause()).getMessage() != null && Objects.requireNonNull(error.getCause().getMessage()).contains("connection"))) {
                        Toast.makeText(EpisodeActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(EpisodeActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(EpisodeActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(EpisodeActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(EpisodeActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        Toast.makeText(EpisodeActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();

                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof ConnectTimeoutException || error.getCause() instanceof SocketException || (error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(EpisodeActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EpisodeActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Anything thrown while classifying the error shows only the generic retry
                    // message.
                    Toast.makeText(EpisodeActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // 120 seconds, converted to 120000 ms, for the first attempt, with Volley's default
        // retries and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(120),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sent on the same singleton request queue as the episode fetch.
        SingeltonVolley.getInstance(this).addToRequestQueue(stringRequest);
    }
}
