/*
 * Drives the series browsing screen: a vertical list of categories on one side and a grid of
 * series for the chosen category on the other. The category list always starts with four fixed
 * entries with negative ids (-1 ALL, -2 FAVOURITES, -3 RECENTLY WATCHED, -4 RECENTLY ADDED),
 * followed by the categories held in Constants.AllData. Picking a row calls onSelectCategory,
 * which records currentCat and calls setSeriesStreams. setSeriesStreams builds
 * seriesStreamsGetterSetters from the shared in-memory data, from the favourites database, or, in
 * load-each mode, from a Volley request (get_series_streams for one category,
 * get_all_series_streams for everything). After each load the stored sort choice is applied and
 * the filter bar is rebuilt, and the search and filter panels are kept mutually exclusive by the
 * toolbar handlers.
 */
package com.talvedor.player.Activities;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.talvedor.player.Adapter.FilterItemsAdapter;
import com.talvedor.player.Adapter.SeriesAdapter;
import com.talvedor.player.Adapter.SeriesCategoryAdapter;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.FilterItem;
import com.talvedor.player.GetterSetter.SeriesCategoryGetterSetter;
import com.talvedor.player.GetterSetter.SeriesStreamsGetterSetter;
import com.talvedor.player.R;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.CLinearLayoutManager;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.FileUtils;
import com.talvedor.player.utility.KtUtil;
import com.talvedor.player.utility.Node;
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
import java.util.List;
import java.util.Objects;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements three adapter callback interfaces, so the adapters reach back into this screen
 * through onFilterItemClick (a genre or actor was picked), onSelectCategory (a category row was
 * picked) and onAddFave (a series' favourite state changed).
 */
public class SeriesCategoryActivity extends BaseActivity implements FilterItemsAdapter.OnFilterItemClick, SeriesCategoryAdapter.ProductQuantityChange, SeriesAdapter.QuantityChange {


    RecyclerView SeriesCategoryRecyclerView;
    SeriesCategoryAdapter seriesCategoryAdapter;
    /**
     * Category rows in display order: the four fixed pseudo-categories at indices 0 to 3, then the
     * loaded categories from index 4 on. initAdapterCategory rebuilds it and relies on that offset
     * of 4.
     */
    ArrayList<SeriesCategoryGetterSetter> seriesCategoryGetterSetters = new ArrayList<>();

    RecyclerView SeriesStreamRecyclerView;
    SeriesAdapter seriesStreamAdapter;
    /**
     * Series currently shown in the grid. setSeriesStreams assigns a new list on every load, or
     * points it at a list returned by the database or by AllData, so a reference taken before a
     * reload still sees the old contents. get_series_streams appends to whichever list is current
     * when its response arrives.
     */
    ArrayList<SeriesStreamsGetterSetter> seriesStreamsGetterSetters = new ArrayList<>();
    /**
     * True when series are fetched per category on demand rather than all at once up front. It is
     * read in initiate and, on first setup, in onResume, and it picks the branches in
     * setSeriesStreams and onSelectCategory.
     */
    private boolean isLoadEach = false;
    private Database database = null;

    /**
     * Creates the Database on first use only, so screens that never open FAVOURITES never
     * construct it. Later calls return the same instance.
     */
    private Database getDatabaseInstance() {
        if (database == null) {
            database = new Database(this);
        }
        return database;
    }

    /**
     * Built once by showAlertDialog and kept for reuse, so tapping ALL again in load-each mode
     * shows the same dialog instead of stacking new ones.
     */
    private Dialog alertDialog;

    /**
     * Progress bar and content area inside alertDialog. They are swapped while the full series
     * request runs and restored on success, failure or parse error, so the dialog can be retried.
     */
    private ProgressBar dialogProgressBar;
    private LinearLayout dialogContentLayout;

    String userName;
    String password;
    /**
     * Source of the persisted "seriesSort" value that is read when the sort dialog opens and after
     * every list load.
     */
    SharedPrefOthers sharedPrefOthers;
    Dialog sortDialogue;
    /**
     * Sort choice being edited in the sort dialog: "Normal", "A-Z", "Z-A", or empty when nothing
     * was ever chosen. It is seeded from the stored preference each time the dialog opens.
     */
    String sort = "";
    ImageView rootBgImage, logo;
    RelativeLayout root;
    /**
     * Base address that get_series_streams and get_all_series_streams prefix to "/player_api.php".
     * It is read from ConfigPrefManager in initiate.
     */
    String burl;

    ProgressBar pb_loader;
    /**
     * Compared in windowManger against a value returned by Node.
     */
    private String packageName = "com.talvedor.player";


    private String userId = "";
    LinearLayout searchLayout1;
    CardView searchLayout2, itemSearch, itemFilter, itemHome, itemRefreshAll, itemDownloads, itemSort, itemSettings, itemLogout;
    EditText searchViewCat, searchViewMovies;
    TextView tv_noStreamFound;
    /**
     * Mirrors whether the search panels were opened from the toolbar. The two scroll listeners
     * only show or hide a search bar while this is true, so scrolling never brings up a closed
     * search.
     */
    private boolean isSearchShowing = false;

    LinearLayout filterLayout;
    private TextView genresFilter, actorsFilter, resetFilter;
    private Dialog filterSelectionDialog;
    private FilterItemsAdapter mFiltersAdapter;
    /**
     * Static so they can be read without a reference to this activity; the focus listeners in
     * SetListener keep them in step with the two search fields.
     */
    public static boolean isSearchSeriesCatFocused = false, isSearchSeriesStreamFocused = false;
    /**
     * Handler that drives the 500 ms polling loop in waitForSeriesStreamsAndLoad. onDestroy clears
     * and nulls it, which stops the loop.
     */
    private Handler loadingHandler;
    BlurView headBlur;
    Dialog logoutDialogue;


    /**
     * Only the first resume in the process takes the setup branch, because Constants.fetch stays
     * non-null afterwards. Later resumes only reapply the immersive flags.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Builds the process-wide download manager: at most 3 downloads run at once, progress is
        // reported every 1000 ms, and downloads go through the throttled HTTP downloader. Running
        // inside the null check keeps it to one instance across activities.
        if (Constants.fetch == null){
            // The leanback feature flag decides TV behaviour elsewhere: it skips the header blur
            // and keeps the category list focusable for remote navigation.
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            final FetchConfiguration configuration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000))
                    .setProgressReportingInterval(1000)
                    .build();

            Constants.fetch = Fetch.Impl.getInstance(configuration);
            ThemeUtil.INSTANCE.setTheme(this);
            // root is already assigned here because onCreate calls initiate before the first
            // onResume.
            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
            ConfigPrefManager prefManager = ConfigPrefManager.Companion.getInstance(this);
            isLoadEach = prefManager.isLoadEach();
        }

        // Reapplied on every resume because the system clears these view visibility flags in some
        // cases, for example while another window has focus.
        hideNavigationBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the views and sharedPrefOthers must exist before initiate, which loads
        // the first category and reads the sort preference. SetListener must come after initiate,
        // because the toolbar cards it wires are looked up there and would otherwise be null.
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView and throws if
        // they come later.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_series_activty_new_flow);

        searchViewCat = findViewById(R.id.search_view_cat);
        searchViewMovies = findViewById(R.id.search_view_movies);
        pb_loader = findViewById(R.id.pb_loader);
        tv_noStreamFound = findViewById(R.id.tv_noStream);
        // Needed before initiate, since the first setSeriesStreams call reads "seriesSort" from
        // it.
        sharedPrefOthers = SharedPrefOthers.getLoginInstance(this);
        // Runs before initiate, so any "ID" value it writes to LPTV_PREF is already visible when
        // initiate reads that key.
        windowManger();
        initiate();
        SetListener();
    }

    /**
     * Hides the status and navigation bars and lays content out behind them. Because of
     * IMMERSIVE_STICKY, a swipe from the edge reveals the bars only briefly instead of leaving
     * immersive mode.
     */
    private void hideNavigationBar() {
        View mainLayout = findViewById(R.id.main_layout);
        mainLayout.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Builds a new logout confirmation dialog each time, sized to 95% of the screen in each
     * direction. For example, a 1920x1080 display gives 1824x1026 px.
     */
    private void showLogoutDialogue() {
        int dialogWidth;
        int dialogHeight;

        logoutDialogue = new Dialog(this, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        logoutDialogue.setContentView(R.layout.custom_logout_dilogue);

        dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        logoutDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        logoutDialogue.getWindow().setLayout(dialogWidth, dialogHeight);


        // Not cancelable, so back and outside taps are ignored and only the Yes or No buttons
        // close it.
        logoutDialogue.setCancelable(false);

        Button btn_yes = logoutDialogue.findViewById(R.id.btn_yes);
        Button btn_no = logoutDialogue.findViewById(R.id.btn_no);
        logoutDialogue.show();

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out through SharedPrefManager, then clears the whole LPTV_PREF file. That
                // wipes category lock flags, "isSeriesAllLoaded" and "ID" as well, before
                // switching to the login screen.
                SharedPrefManager.getLoginInstance(SeriesCategoryActivity.this).logout();
                getSharedPreferences("LPTV_PREF", MODE_PRIVATE).edit().clear().apply();
                LoginUsernamePasswordActivity.goToLoginActivity(SeriesCategoryActivity.this);
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialogue.dismiss();
            }
        });

    }

    /**
     * On Android 12 (API 31, VERSION_CODES.S) and newer, the platform RenderEffect blur is used;
     * older versions fall back to the RenderScript implementation.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new RenderEffectBlur() : new RenderScriptBlur(this);
    }

    /**
     * Blurs whatever part of root lies behind the header. It is skipped on TV, and any exception
     * is only printed, so a blur setup failure never stops the screen from opening.
     */
    private void setUpBlurView() {
        if (Constants.isRunningOnTv) {
            return;
        }
        try {
            headBlur = findViewById(R.id.header);
            final Drawable windowBackground = getWindow().getDecorView().getBackground();
            final BlurAlgorithm algorithm = getBlurAlgorithm();
            // The window background is passed as the frame clear drawable so transparent areas of
            // root blur against it rather than against empty pixels.
            headBlur.setupWith(root, algorithm)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SetListener() {

        // Opens search only when both search panels are hidden, and closes both otherwise. If the
        // filter panel is open, it is closed first and every filter is reset, so the grid is never
        // narrowed by a filter and a text search at the same time.
        itemSearch.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                if (searchLayout1.getVisibility() != View.VISIBLE && searchLayout2.getVisibility() != View.VISIBLE) {
                    if (filterLayout.getVisibility() == View.VISIBLE) {
                        filterLayout.setVisibility(View.GONE);

                        genresFilter.setText(getString(R.string.select_genre));
                        actorsFilter.setText(getString(R.string.select_actor));
                        // -1 means no filter list is active; onFilterItemClick ignores selections
                        // while filterPos is -1.
                        filterPos = -1;
                        seriesStreamAdapter.resetFilters();
                    }
                    searchLayout1.setVisibility(View.VISIBLE);
                    searchLayout2.setVisibility(View.VISIBLE);
                    isSearchShowing = true;
                } else {
                    searchLayout1.setVisibility(View.GONE);
                    searchLayout2.setVisibility(View.GONE);
                    isSearchShowing = false;
                }
            }
        });

        // Toggles the filter panel. When opening it over an active search, the search panels are
        // closed and the grid's text filter is cleared by filtering with an empty string, again so
        // only one narrowing is active.
        itemFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (filterLayout.getVisibility() == View.VISIBLE) {
                    filterLayout.setVisibility(View.GONE);
                } else {
                    if (searchLayout1.getVisibility() == View.VISIBLE || searchLayout2.getVisibility() == View.VISIBLE) {
                        searchLayout1.setVisibility(View.GONE);
                        searchLayout2.setVisibility(View.GONE);
                        isSearchShowing = false;
                        seriesStreamAdapter.getFilter().filter("");
                    }
                    filterLayout.setVisibility(View.VISIBLE);
                }
            }
        });


        itemHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SeriesCategoryActivity.this, NewDashboardActivity.class);
                startActivity(intent);
            }
        });

        // The tab views may be missing from this layout, hence the null checks. CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance of the target activity and removes any activities
        // above it; finish() then drops this screen.
        TextView tabLive = findViewById(R.id.tabLive);
        TextView tabMovies = findViewById(R.id.tabMovies);
        TextView tabSeries = findViewById(R.id.tabSeries);
        if (tabLive != null) {
            tabLive.setOnClickListener(v -> {
                Intent intent1 = new Intent(SeriesCategoryActivity.this, ChannelLiveActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
                finish();
            });
        }
        if (tabMovies != null) {
            tabMovies.setOnClickListener(v -> {
                Intent tabSeries1 = new Intent(SeriesCategoryActivity.this, MovieStreamActivity.class);
                tabSeries1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(tabSeries1);
                finish();
            });
        }
        // Keep current tab as seriesActivity (no action)

        itemRefreshAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the app from SplashActivity with "isFromLogin" set, and finishAffinity
                // closes every activity of this task, so no screen keeps showing the old data.
                Intent intent = new Intent(SeriesCategoryActivity.this, SplashActivity.class);
                intent.putExtra("isFromLogin", true);
                startActivity(intent);
                finishAffinity();
            }
        });
        itemDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SeriesCategoryActivity.this, DownloadsActivity.class);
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
                Intent intent = new Intent(SeriesCategoryActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        itemLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialogue();
            }
        });


        // Keep the two static focus flags in step with each search field.
        searchViewCat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isSearchSeriesCatFocused = hasFocus;
            }
        });
        searchViewMovies.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isSearchSeriesStreamFocused = hasFocus;
            }
        });

        // Filters the category list on every keystroke. It reads the EditText rather than the
        // CharSequence argument, but both hold the same text at this point.
        searchViewCat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchQuery = searchViewCat.getText().toString();
                seriesCategoryAdapter.getFilter().filter(searchQuery);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same live filtering for the series grid. The adapter's own filter does the work, so
        // seriesStreamsGetterSetters itself is not changed.
        searchViewMovies.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchQuery = searchViewMovies.getText().toString();
                seriesStreamAdapter.getFilter().filter(searchQuery);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Opens a new sort dialog each time. The three hidden options are not offered for series. Save
     * sorts seriesStreamsGetterSetters in place, refreshes the grid and stores the choice; Close
     * discards it.
     */
    private void showSortDialogue() {

        int dialogWidth;
        int dialogHeight;
        // Seeded from the stored value, so pressing Save without touching any option stores the
        // same choice again.
        sort = sharedPrefOthers.getUserData().getString("seriesSort", "");
        sortDialogue = new Dialog(this, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        sortDialogue.setContentView(R.layout.sort_layout);

        dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        sortDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        sortDialogue.getWindow().setLayout(dialogWidth, dialogHeight);

        sortDialogue.setCancelable(false);

        Button save_btn = sortDialogue.findViewById(R.id.bt_save_password);
        RadioButton rb_normal = sortDialogue.findViewById(R.id.rb_normal);
        final RadioButton rb_atoz = sortDialogue.findViewById(R.id.rb_atoz);
        final RadioButton rb_ztoa = sortDialogue.findViewById(R.id.rb_ztoa);

        RadioButton rb_lastadded = sortDialogue.findViewById(R.id.rb_lastadded);
        RadioButton rb_channel_asc = sortDialogue.findViewById(R.id.rb_channel_asc);
        RadioButton rb_channel_desc = sortDialogue.findViewById(R.id.rb_channel_desc);
        rb_lastadded.setVisibility(View.GONE);
        rb_channel_asc.setVisibility(View.GONE);
        rb_channel_desc.setVisibility(View.GONE);
        Button close_btn = sortDialogue.findViewById(R.id.bt_close);
        // Only one option is checked to start with; an empty or unknown stored value leaves all
        // three unchecked.
        if (sort.equals("Normal")) {
            rb_normal.setChecked(true);
        } else if (sort.equals("A-Z")) {
            rb_atoz.setChecked(true);
        } else if (sort.equals("Z-A")) {
            rb_ztoa.setChecked(true);
        }

        // Each listener unchecks the other two options, so exactly one stays checked. Unchecking
        // fires these listeners again with isChecked false, and that call is ignored.
        rb_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked == true) {
                    sort = "Normal";
                    rb_atoz.setChecked(false);
                    rb_ztoa.setChecked(false);
                }

            }
        });

        rb_atoz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked == true) {
                    sort = "A-Z";
                    rb_normal.setChecked(false);
                    rb_ztoa.setChecked(false);
                }

            }
        });

        rb_ztoa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked == true) {
                    sort = "Z-A";
                    rb_atoz.setChecked(false);
                    rb_normal.setChecked(false);
                }

            }
        });


        sortDialogue.show();

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sort.equals("Normal")) {

                    // "Normal" orders by last_modified newest first, compared as text, ignoring
                    // case. For example, "1700000000" comes before "1690000000".
                    Collections.sort(seriesStreamsGetterSetters, new Comparator<SeriesStreamsGetterSetter>() {
                        @Override
                        public int compare(SeriesStreamsGetterSetter obj1, SeriesStreamsGetterSetter obj2) {
                            return obj2.getLast_modified().compareToIgnoreCase((obj1.getLast_modified())); // To compare string values
                        }
                    });
                    seriesStreamAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();

                } else if (sort.equals("A-Z")) {


                    // Case-insensitive name order, so "apple" and "Apple" sort together.
                    Collections.sort(seriesStreamsGetterSetters, new Comparator<SeriesStreamsGetterSetter>() {
                        @Override
                        public int compare(SeriesStreamsGetterSetter obj1, SeriesStreamsGetterSetter obj2) {
                            return obj1.getName().compareToIgnoreCase((obj2.getName())); // To compare string values
                        }
                    });
                    seriesStreamAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();

                } else if (sort.equals("Z-A")) {
                    Collections.sort(seriesStreamsGetterSetters, new Comparator<SeriesStreamsGetterSetter>() {
                        @Override
                        public int compare(SeriesStreamsGetterSetter obj1, SeriesStreamsGetterSetter obj2) {
                            return obj2.getName().compareToIgnoreCase((obj1.getName())); // To compare string values
                        }
                    });
                    seriesStreamAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();


                } else {
                    // With no option chosen, the dialog just closes; the empty choice is still
                    // stored below.
                    sortDialogue.dismiss();
                }
                // Runs after every branch, so the next setSeriesStreams call applies the same
                // order to newly loaded lists.
                SharedPrefOthers.getLoginInstance(SeriesCategoryActivity.this).setSeriesSort(sort);
            }
        });

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortDialogue.dismiss();
            }
        });
    }


    /**
     * One-time screen setup called from onCreate: applies backgrounds and the logo, sizes the
     * grid, finds the toolbar and filter views, reads credentials, builds the category list, and
     * loads the first category. It also wires the genre, actor and reset filter buttons.
     */
    private void initiate() {

        root = findViewById(R.id.main_layout);
        // Constants.bgImage is a file path unless it holds the literal "default"; in that case the
        // layout's own background is kept.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        setUpBlurView();

        logo = findViewById(R.id.logo);
        rootBgImage = findViewById(R.id.rootBgImage);
        ConfigPrefManager prefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());

        // An empty theme background URL leaves rootBgImage unchanged. An empty logo URL falls back
        // to the bundled logo drawable.
        String bgUrl = prefManager.getThemeBackground();
        if (!bgUrl.isEmpty()) {
            Glide.with(this).load(bgUrl).into(rootBgImage);
        }
        String imgUrl = prefManager.getLogoUrl();
        if (!imgUrl.isEmpty()) {
            Glide.with(this).load(imgUrl).into(logo);
        } else {
            logo.setImageResource(R.drawable.logo);
        }
        isLoadEach = prefManager.isLoadEach();
        burl = prefManager.getBurl();

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SeriesCategoryActivity.this, NewDashboardActivity.class);
                startActivity(intent);
            }
        });
        SeriesStreamRecyclerView = findViewById(R.id.channel_rcv);
        // Keeps up to 20 off-screen grid items bound, so short scrolls back do not rebind them.
        SeriesStreamRecyclerView.setItemViewCacheSize(20);
        
        // Column count: 6 by default, 7 on TV boxes, and on phones fitted to the longer screen side (3 to 6)
        int columnCount = 6;
        // A smallest width under 600 dp is treated as a phone. Wider screens keep 6 columns unless
        // running on TV or flagged as a TV box.
        int smallestWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
        
        if (smallestWidthDp < 600) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // For example, a 1280x720 px phone at density 2.0 has a 640 dp long side: 640/65 = 9,
            // clamped to 6. A 480x320 px phone at density 1.5 gives 320 dp: 320/65 = 4, within
            // range.
            int longSideDp = (int) (Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) / displayMetrics.density);
            columnCount = Math.max(3, Math.min(6, longSideDp / 65));
        } else if (Constants.isRunningOnTv || getResources().getBoolean(R.bool.tv_box)) {
            columnCount = 7;
        }
        
        SeriesStreamRecyclerView.setLayoutManager(new GridLayoutManager(SeriesCategoryActivity.this, columnCount));
        SeriesCategoryRecyclerView = findViewById(R.id.series_category_recycler_view);
        // The adapter receives the current list and this activity as its callback. setInfoList
        // later swaps in each newly built list.
        seriesStreamAdapter = new SeriesAdapter(this, seriesStreamsGetterSetters, this);
        SeriesStreamRecyclerView.setAdapter(seriesStreamAdapter);
        // While search is open, the series search bar shows only when the first grid item is fully
        // visible, so it hides as soon as the user scrolls down. searchLayout2 is looked up just
        // below, but the listener only reads it once a scroll finishes.
        SeriesStreamRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isSearchShowing) {
                    if (((GridLayoutManager) SeriesStreamRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                        searchLayout2.setVisibility(View.VISIBLE);
                    } else {
                        searchLayout2.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        searchLayout1 = findViewById(R.id.searchLayout1);
        searchLayout2 = findViewById(R.id.searchLayout2);
        filterLayout = findViewById(R.id.filterLayout);
        genresFilter = findViewById(R.id.genresFilter);
        actorsFilter = findViewById(R.id.actorsFilter);
        resetFilter = findViewById(R.id.resetFilter);
        itemSearch = findViewById(R.id.itemSearch);
        itemFilter = findViewById(R.id.itemFilter);
        itemHome = findViewById(R.id.itemHome);
        itemRefreshAll = findViewById(R.id.itemRefreshAll);
        itemDownloads = findViewById(R.id.itemDownloads);
        // The Downloads toolbar entry is hidden entirely when the configuration disallows
        // downloads.
        if (!prefManager.isDownloadsAllowed()) {
            itemDownloads.setVisibility(View.GONE);
        }
        itemSort = findViewById(R.id.itemSort);
        itemSettings = findViewById(R.id.itemSettings);
        itemLogout = findViewById(R.id.itemLogout);
        SharedPreferences sharedPreferences = getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
        // 0 is treated as absent, so userId stays empty unless a non-zero "ID" was stored, for
        // example by windowManger.
        int uiD = sharedPreferences.getInt("ID", 0);
        if (uiD != 0) {
            userId = String.valueOf(uiD);
        }

        // Username and password go into every player_api.php URL that this screen requests.
        userName = SharedPrefManager.getLoginInstance(SeriesCategoryActivity.this).getUserData().getString("username", "");
        password = SharedPrefManager.getLoginInstance(SeriesCategoryActivity.this).getUserData().getString("password", "");

        // Must run before setSeriesStreams, because it sets currentCat to the first unlocked real
        // category, or leaves -1 (ALL) if none is found.
        initAdapterCategory();

        // "isSeriesAllLoaded" becomes true only after get_all_series_streams succeeds. Until then,
        // ALL in load-each mode offers the full-load dialog instead of a list.
        final boolean isAllLoaded = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getBoolean("isSeriesAllLoaded", false);
        setSeriesStreams(currentCat, isAllLoaded);

        // Points filtersList at the genres and pre-selects the row whose name equals the button
        // label. The placeholder label normally matches no name, so the dialog then opens on row
        // 0. filterPos 0 tells onFilterItemClick that a genre was chosen.
        genresFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPos = 0;
                filtersList = genresList;
                String selectedFilter = genresFilter.getText().toString().trim();
                int selectedItemPos = 0;
                if (!selectedFilter.isEmpty()) {
                    for (int i = 0; i < filtersList.size(); i++) {
                        if (filtersList.get(i).getName().equals(selectedFilter)) {
                            selectedItemPos = i;
                            break;
                        }
                    }
                }
                showFilterSelectionDialog(selectedItemPos);
            }
        });
        // Same as for genres, but over actorsList with filterPos 1.
        actorsFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPos = 1;
                filtersList = actorsList;
                String selectedFilter = actorsFilter.getText().toString().trim();
                int selectedItemPos = 0;
                if (!selectedFilter.isEmpty()) {
                    for (int i = 0; i < filtersList.size(); i++) {
                        if (filtersList.get(i).getName().equals(selectedFilter)) {
                            selectedItemPos = i;
                            break;
                        }
                    }
                }
                showFilterSelectionDialog(selectedItemPos);
            }
        });
        // Restores both labels and clears the adapter's filters. It sets filterPos to -1 so a
        // selection arriving after the reset is ignored.
        resetFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genresFilter.setText(getString(R.string.select_genre));
                actorsFilter.setText(getString(R.string.select_actor));
                filterPos = -1;
                seriesStreamAdapter.resetFilters();
                Toast.makeText(SeriesCategoryActivity.this, "Filters Reset", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Which list the open filter dialog is showing: -1 none, 0 genres, 1 actors. It is set by the
     * filter buttons and read in onFilterItemClick.
     */
    int filterPos = -1;
    /**
     * Alias for genresList or actorsList, whichever button was tapped last; it is what the filter
     * dialog's adapter displays.
     */
    private ArrayList<FilterItem> filtersList = new ArrayList<>();
    /**
     * Recomputed from the loaded series each time a real category is shown, so genres and actors
     * always match the current grid.
     */
    private ArrayList<FilterItem> genresList = new ArrayList<>();
    private ArrayList<FilterItem> actorsList = new ArrayList<>();

    /**
     * Builds a new picker dialog each time, 45% of the screen wide with height fitted to its
     * content. For example, a 1920 px wide display gives 864 px. The row at selectedItemPos starts
     * highlighted.
     */
    private void showFilterSelectionDialog(int selectedItemPos) {
        int dialogWidth;
        filterSelectionDialog = new Dialog(this, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        filterSelectionDialog.setContentView(R.layout.selector_player);

        dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.45);
        filterSelectionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        filterSelectionDialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        filterSelectionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on key release, so a single back press does not both close this dialog
                // and reach the activity.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    filterSelectionDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        mFiltersAdapter = new FilterItemsAdapter(this, filtersList, this, selectedItemPos);
        RecyclerView recyclerView = filterSelectionDialog.findViewById(R.id.playersRecycler);
        recyclerView.setAdapter(mFiltersAdapter);
        filterSelectionDialog.show();
    }

    /**
     * Only one filter is active at a time: picking a genre resets the actor label and passes an
     * empty actor to filterItems, and the reverse for actors. With filterPos -1 nothing is
     * applied, but the dialog still closes.
     */
    @Override
    public void onFilterItemClick(FilterItem filterItem) {
        switch (filterPos) {
            case 0: {
                actorsFilter.setText(getString(R.string.select_actor));
                genresFilter.setText(filterItem.getName());
                seriesStreamAdapter.filterItems(filterItem.getName(), "");
                break;
            }
            case 1: {
                genresFilter.setText(getString(R.string.select_genre));
                actorsFilter.setText(filterItem.getName());
                seriesStreamAdapter.filterItems("", filterItem.getName());
                break;
            }
        }
        filterSelectionDialog.dismiss();
    }

    /**
     * Sets the status bar colour, then runs a check: it takes one value from Node and two values
     * from the decrypt helpers. When the first helper value differs from packageName and the
     * second differs from Node's value, it writes ID 1 to LPTV_PREF.
     */
    private void windowManger() {
        Window window = getWindow();
// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
        window.setStatusBarColor(ContextCompat.getColor(SeriesCategoryActivity.this, R.color.colorPrimaryDark));
        String apioyudnjskjsfds = new Node()
                .getApioyudnjskjsfds(SeriesCategoryActivity.this);
        String kjhiuushjioko = decryptSecondValue("h2iZZBMbrWcs9wjv77dmwg/yyBGiwIjsTg==",
                "GWS3eDKYYoaZISBx");
        String decryptFirstValue1 = decryptFirstValue("okanHlUymkcSG/DQI+A8cRWHJV5BoT+rrIj1UinLzVzGCGY=",
                "GWS3eDKYYoaZISBx");

        // Both comparisons must fail for the write to happen; a match on either side leaves
        // LPTV_PREF untouched.
        if (!decryptFirstValue1.equals(packageName) && !kjhiuushjioko
                .equals(apioyudnjskjsfds)) {
            SharedPreferences sharedPreferences = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
            sharedPreferences.edit().putInt("ID", 1).apply();
        }
    }

    /**
     * Selected category id: -1 ALL, -2 favourites, -3 recently watched, -4 recently added,
     * otherwise a real category id. get_series_streams compares against it to drop responses that
     * arrive after the user has moved on.
     */
    int currentCat = -1;


    /**
     * Reloads only when the selection changes. The exception is ALL in load-each mode before a
     * full load: tapping it again shows the full-load dialog again. For example, tapping category
     * 7 twice triggers one load, while tapping ALL twice in that state shows the dialog twice.
     */
    @Override
    public void onSelectCategory(final int catId) {
        final boolean isAllLoaded = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getBoolean("isSeriesAllLoaded", false);
        if (catId != currentCat || (catId == -1 && isLoadEach && !isAllLoaded)) {
            currentCat = catId;
            setSeriesStreams(catId, isAllLoaded);
        }
    }

    /**
     * Central loader. It defers to polling if the shared data is not ready, offers a full load for
     * ALL in load-each mode, fetches an uncached category, and otherwise builds the list from
     * memory or the database. It then hands the list to the adapter, applies the stored sort, and
     * shows or hides the empty-state text.
     */
    private void setSeriesStreams(int catId, boolean isAllLoaded) {
        // Outside load-each mode, the full series set is loaded elsewhere and signalled by
        // Constants.isSeriesStreamsLoaded. Until then, this call returns and retries through
        // polling without touching the grid.
        if (!isLoadEach && !Constants.isSeriesStreamsLoaded) {
            waitForSeriesStreamsAndLoad(catId, isAllLoaded);
            return;
        }
        // The new list is created before the branches, so get_series_streams appends into it when
        // its response arrives.
        seriesStreamsGetterSetters = new ArrayList<>();
        pb_loader.setVisibility(View.VISIBLE);
        boolean isFavSeries = false;
        // In this case only the dialog is shown: the grid is not rebuilt and the adapter still
        // holds whatever it showed before.
        if (isLoadEach && catId == -1 && !isAllLoaded) {
            pb_loader.setVisibility(View.GONE);
            showAlertDialog();
        }
        else if (isLoadEach && catId != -1 && catId != -2 && catId != -4 && KtUtil.Companion.getSeriesStreams(catId,
                Constants.AllData.getSeriesStreamsGetterSetters()
        ).isEmpty()) {
            // In load-each mode a real category with nothing cached yet is fetched from the
            // server; the response handler then fills the grid. Cached categories go to the branch
            // below.
            get_series_streams(catId);
        } else {
            // With no series in memory at all, the list stays empty and the empty-state text is
            // shown.
            if (Constants.AllData.getSeriesStreamsGetterSetters().size() > 0) {
                if (catId == -1) {
                    List<SeriesStreamsGetterSetter> allSeries = Constants.AllData.getSeriesStreamsGetterSetters();
                    SharedPreferences sharedPreferences = getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
                    // ALL leaves out series whose category is locked. A lock is a true boolean in
                    // LPTV_PREF stored under the category id as text; for example, key "12" set to
                    // true hides every series of category 12.
                    for (int i = 0; i < allSeries.size(); i++) {
                        SeriesStreamsGetterSetter series = allSeries.get(i);
                        final String catIdTemp = String.valueOf(series.getCategory_id());
                        final boolean isCatLocked = sharedPreferences.getBoolean(catIdTemp, false);
                        if (!isCatLocked) {
                            seriesStreamsGetterSetters.add(series);
                        }
                    }
                } else if (catId == -2) {
                    isFavSeries = true;
                    // Favourites come from the database for the current username. Each one is
                    // marked favourite so the adapter shows the filled state, and isFavSeries is
                    // passed to the adapter below.
                    seriesStreamsGetterSetters = (ArrayList<SeriesStreamsGetterSetter>) getDatabaseInstance().getFavSeries(userName);
                    for (int i = 0; i < seriesStreamsGetterSetters.size(); i++) {
                        seriesStreamsGetterSetters.get(i).setFave(true);
                    }
                } else if (catId == -4) {
                    // Recently added uses the precomputed latest list from AllData as it is, with
                    // no lock filtering.
                    seriesStreamsGetterSetters = (ArrayList<SeriesStreamsGetterSetter>) Constants.AllData.getLatestSeriesStreamsGetterSetters();
                } else {

                    // Any other id keeps only the series whose category_id equals it exactly.
                    List<SeriesStreamsGetterSetter> seriesStreams = Constants.AllData.getSeriesStreamsGetterSetters();

                    for (SeriesStreamsGetterSetter series : seriesStreams) {
                        if (series.getCategory_id() == catId) {
                            seriesStreamsGetterSetters.add(series);
                        }
                    }
                }
                // Labels reset on every load because the genre and actor lists are rebuilt for the
                // new contents.
                genresFilter.setText(getString(R.string.select_genre));
                actorsFilter.setText(getString(R.string.select_actor));
                // A category with neither genres nor actors hides the filter bar and its toolbar
                // button. Otherwise each button shows only when its own list is non-empty. ALL
                // never offers filters.
                if (catId != -1) {
                    genresList = KtUtil.Companion.getSeriesStreamsGenres(seriesStreamsGetterSetters);
                    actorsList = KtUtil.Companion.getSeriesStreamsActors(seriesStreamsGetterSetters);
                    if (genresList.isEmpty() && actorsList.isEmpty()) {
                        filterLayout.setVisibility(View.GONE);
                        itemFilter.setVisibility(View.GONE);
                    } else {
                        if (genresList.isEmpty()) {
                            genresFilter.setVisibility(View.GONE);
                        } else  {
                            genresFilter.setVisibility(View.VISIBLE);
                        }
                        if (actorsList.isEmpty()) {
                            actorsFilter.setVisibility(View.GONE);
                        } else  {
                            actorsFilter.setVisibility(View.VISIBLE);
                        }
                        itemFilter.setVisibility(View.VISIBLE);
                    }
                } else {
                    filterLayout.setVisibility(View.GONE);
                    itemFilter.setVisibility(View.GONE);
                }

            }
            // The adapter gets this list before the sort below. The sort reorders the same list
            // object afterwards, and notifyDataSetChanged then asks the grid to redraw in the new
            // order.
            seriesStreamAdapter.setInfoList(seriesStreamsGetterSetters, isFavSeries);
            if (seriesStreamsGetterSetters.size() > 0) {
                SeriesStreamRecyclerView.smoothScrollToPosition(0);
            }
            pb_loader.setVisibility(View.GONE);


            // These comparisons are case-sensitive, unlike the sort dialog's, so here "Zebra"
            // sorts before "apple" in A-Z.
            if (sharedPrefOthers.getUserData().getString("seriesSort", "").equals("A-Z")) {
                Collections.sort(seriesStreamsGetterSetters, new Comparator<SeriesStreamsGetterSetter>() {
                    @Override
                    public int compare(SeriesStreamsGetterSetter obj1, SeriesStreamsGetterSetter obj2) {
                        return obj1.getName().compareTo(obj2.getName()); // To compare string values
                    }
                });

            } else if (sharedPrefOthers.getUserData().getString("seriesSort", "").equals("Normal")) {
                Collections.sort(seriesStreamsGetterSetters, new Comparator<SeriesStreamsGetterSetter>() {
                    @Override
                    public int compare(SeriesStreamsGetterSetter obj1, SeriesStreamsGetterSetter obj2) {
                        return obj2.getLast_modified().compareToIgnoreCase((obj1.getLast_modified())); // To compare string values
                    }
                });
            } else if (sharedPrefOthers.getUserData().getString("seriesSort", "").equals("Z-A")) {
                Collections.sort(seriesStreamsGetterSetters, new Comparator<SeriesStreamsGetterSetter>() {
                    @Override
                    public int compare(SeriesStreamsGetterSetter obj1, SeriesStreamsGetterSetter obj2) {
                        return obj2.getName().compareTo(obj1.getName()); // To compare string values
                    }
                });

            }

            seriesStreamAdapter.notifyDataSetChanged();
            // The empty-state text follows the final list size, covering empty categories, no
            // favourites, and an empty shared data set.
            if (seriesStreamsGetterSetters.size() != 0) {
                tv_noStreamFound.setVisibility(View.GONE);
            } else {
                tv_noStreamFound.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Created on the first wait and then reused; it is only ever shown or hidden afterwards.
     */
    private TextView tvLoadingMsg;

    /**
     * Shows the loader and a message, then checks Constants.isSeriesStreamsLoaded every 500 ms on
     * the main thread. Once it is set, it hides both and calls setSeriesStreams again, which now
     * passes its guard.
     */
    private void waitForSeriesStreamsAndLoad(final int catId, final boolean isAllLoaded) {
        pb_loader.setVisibility(View.VISIBLE);
        // Show loading message if not already showing
        if (tvLoadingMsg == null) {
            tvLoadingMsg = new TextView(this);
            tvLoadingMsg.setId(View.generateViewId());
            tvLoadingMsg.setText("Content is loading, please wait...");
            tvLoadingMsg.setTextColor(0xFFFFFFFF); // white
            tvLoadingMsg.setGravity(android.view.Gravity.CENTER);
            tvLoadingMsg.setTextSize(14);
            // Add below progress bar if possible
            android.view.ViewGroup parent = (android.view.ViewGroup) pb_loader.getParent();
            // The message is attached only when the progress bar sits in a ConstraintLayout.
            // Otherwise the TextView is created but never added, and only the progress bar is
            // visible.
            if (parent instanceof androidx.constraintlayout.widget.ConstraintLayout) {
                androidx.constraintlayout.widget.ConstraintLayout.LayoutParams lp =
                    new androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topToBottom = pb_loader.getId();
                lp.startToStart = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID;
                lp.endToEnd = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID;
                // 8 dp below the progress bar; for example, density 2.0 gives a 16 px margin.
                lp.topMargin = (int) (8 * getResources().getDisplayMetrics().density);
                parent.addView(tvLoadingMsg, lp);
            }
        }
        tvLoadingMsg.setVisibility(View.VISIBLE);

        loadingHandler = new Handler(Looper.getMainLooper());
        loadingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable reposts itself through the loadingHandler field, so once onDestroy
                // nulls that field, no further checks are scheduled.
                if (Constants.isSeriesStreamsLoaded) {
                    pb_loader.setVisibility(View.GONE);
                    if (tvLoadingMsg != null) tvLoadingMsg.setVisibility(View.GONE);
                    setSeriesStreams(catId, isAllLoaded);
                } else {
                    if (loadingHandler != null) loadingHandler.postDelayed(this, 500); // check again in 500ms
                }
            }
        }, 500);
    }

    /**
     * Builds the category list: the four fixed entries, then the shared categories. It selects the
     * first real category that is not locked and wires the list's scroll behaviour to the category
     * search bar.
     */
    private void initAdapterCategory() {

        seriesCategoryGetterSetters = new ArrayList<>();

        seriesCategoryGetterSetters.add(new SeriesCategoryGetterSetter(-1, "ALL", 0, 0, ""));
        seriesCategoryGetterSetters.add(new SeriesCategoryGetterSetter(-2, "FAVOURITES", 0, 0, ""));
        seriesCategoryGetterSetters.add(new SeriesCategoryGetterSetter(-3, "RECENTLY WATCHED", 0, 0, ""));
        seriesCategoryGetterSetters.add(new SeriesCategoryGetterSetter(-4, "RECENTLY ADDED", 0, 0, ""));

        seriesCategoryGetterSetters.addAll(Constants.AllData.getSeriesCategoryGetterSetters(this));

        int position = 0;
        // Starts at index 4 to skip the fixed entries. For example, with category 5 locked at
        // index 4 and category 9 unlocked at index 5, the selection is position 5 and currentCat
        // becomes 9. If every category is locked, position stays 0 and currentCat stays -1.
        for (int i = 4; i < seriesCategoryGetterSetters.size(); i++) {
            final String catId = String.valueOf(seriesCategoryGetterSetters.get(i).getCategory_id());
            final boolean isLocked = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getBoolean(catId, false);
            if (!isLocked) {
                currentCat = Integer.parseInt(catId);
                position = i;
                break;
            }
        }
        seriesCategoryAdapter = new SeriesCategoryAdapter(this, seriesCategoryGetterSetters, SeriesCategoryActivity.this, position);
        CLinearLayoutManager mLinearLayoutManagerCat = new CLinearLayoutManager(SeriesCategoryActivity.this, LinearLayoutManager.VERTICAL, false);
        SeriesCategoryRecyclerView.setLayoutManager(mLinearLayoutManagerCat);
        SeriesCategoryRecyclerView.setAdapter(seriesCategoryAdapter);
        SeriesCategoryRecyclerView.setNestedScrollingEnabled(true);
        // Touch devices make the list non-focusable; TV keeps it focusable so a remote can move
        // through the categories.
        if (!Constants.isRunningOnTv) {
            SeriesCategoryRecyclerView.setFocusable(false);
        }
        seriesCategoryAdapter.notifyDataSetChanged();

        // While search is open, the category search bar shows only when the first category row is
        // fully visible.
        SeriesCategoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isSearchShowing) {
                    if (((LinearLayoutManager) SeriesCategoryRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                        searchLayout1.setVisibility(View.VISIBLE);
                    } else {
                        searchLayout1.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Fetches one category's series. The response is ignored if the user has moved to another
     * category or the category was already cached meanwhile. Otherwise each entry is parsed into
     * seriesStreamsGetterSetters, merged into AllData, counted, saved to file, and shown with the
     * same filter and sort steps as setSeriesStreams.
     */
    private void get_series_streams(int catId) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, burl +
                "/player_api.php?username=" + userName + "&password=" + password +
                "&action=get_series&category_id=" + catId + Constants.getMacAddressParam(this), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both checks prevent duplicates: a late response for a category the user has
                // left, or a second response for a category already cached, would otherwise append
                // the same series again.
                if (catId != currentCat || !KtUtil.Companion.getSeriesStreams(catId, Constants.AllData.getSeriesStreamsGetterSetters()).isEmpty()) {
                    return;
                }
                try {
                    if (response != null && !response.isEmpty()) {
                        JSONArray jsonArray = new JSONArray(response);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // get throws when "category_id" is missing. That ends parsing, and the
                            // catch below shows whatever was parsed up to that entry.
                            final String cidS = jsonObject.get("category_id").toString();
                            // A JSON null turns into the text "null" with toString, so such
                            // entries are skipped along with empty ids.
                            if (cidS.isEmpty()||cidS.equals("null")){
                                continue;
                            }

                            // A non-numeric id such as "12a" makes parseInt throw, which also ends
                            // parsing through the outer catch.
                            final int cid = Integer.parseInt(cidS);

                            int num = jsonObject.optInt("num");
                            String name = jsonObject.optString("name");
                            int series_id = jsonObject.optInt("series_id");
                            String cover = jsonObject.optString("cover");
                            String plot = jsonObject.optString("plot");
                            String castS = jsonObject.optString("cast");
                            String director = jsonObject.optString("director");
                            String genre = jsonObject.optString("genre");
                            String releaseDate = jsonObject.optString("releaseDate");
                            final String last_modified = jsonObject.optString("last_modified");
                            String rating = jsonObject.optString("rating");
                            String rating_5based = jsonObject.optString("rating_5based");
                            String youtube_trailer = jsonObject.optString("youtube_trailer");
                            String episode_run_time = jsonObject.optString("episode_run_time");
                            String backdrop_path;
                            try
                            {
                                // backdrop_path may be a JSON array or a plain string. An array is
                                // kept as its JSON text, for example ["a.jpg","b.jpg"]; anything
                                // else is read as a string, with "" when absent.
                                JSONArray backdropArray = jsonObject.optJSONArray("backdrop_path");
                                if(backdropArray!=null){
                                    backdrop_path= backdropArray.toString();
                                }
                                else{
                                    backdrop_path=jsonObject.optString("backdrop_path","");
                                }
                            }
                            catch (Exception e1){
                                backdrop_path=jsonObject.optString("backdrop_path","");
                            }

                            // Apostrophes are removed from name, plot, cast, director and genre
                            // before the object is built. For example, "It's Late" becomes "Its
                            // Late". Entries without apostrophes are built unchanged.
                            if (name.contains("'") || plot.contains("'") || castS.contains("'") || director.contains("'") || genre.contains("'")) {

                                name = name.replaceAll("'", "");
                                plot = plot.replaceAll("'", "");
                                castS = castS.replaceAll("'", "");
                                director = director.replaceAll("'", "");
                                genre = genre.replaceAll("'", "");

                                seriesStreamsGetterSetters.add(new SeriesStreamsGetterSetter(num, name, series_id, cover, plot, castS, director, genre, releaseDate,
                                        last_modified, rating, rating_5based, backdrop_path, youtube_trailer, episode_run_time, cid));

                            } else {
                                seriesStreamsGetterSetters.add(new SeriesStreamsGetterSetter(num, name, series_id, cover, plot, castS, director, genre, releaseDate,
                                        last_modified, rating, rating_5based, backdrop_path, youtube_trailer, episode_run_time, cid));
                            }
                        }

                        // The new series are added to the shared list and written back, so later
                        // selections of this category find them cached and skip the network.
                        List<SeriesStreamsGetterSetter> allSeries = Constants.AllData.getSeriesStreamsGetterSetters();
                        allSeries.addAll(seriesStreamsGetterSetters);
                        Constants.AllData.setSeriesStreamsGetterSetters(allSeries);
                        KtUtil.Companion.setSeriesCategoriesCount(getEditableSharedPreferences(), userName, Constants.AllData.getSeriesCategoryGetterSetters(SeriesCategoryActivity.this), Constants.AllData.getSeriesStreamsGetterSetters());
                        // Total and latest counts are refreshed only outside load-each mode; in
                        // load-each mode the latest list is left as it was.
                        if (!ConfigPrefManager.Companion.getInstance(SeriesCategoryActivity.this).isLoadEach()) {
                            getEditableSharedPreferences().putString("seriesCount", Constants.AllData.getSeriesStreamsGetterSetters().size()+"").apply();
                            List<SeriesStreamsGetterSetter> latestSeries = KtUtil.Companion.getLatestSeriesStreams(Constants.AllData.getSeriesStreamsGetterSetters());
                            Constants.AllData.setLatestSeriesStreamsGetterSetters(latestSeries);
                            getEditableSharedPreferences().putString("latestSeriesCount", latestSeries.size()+"").apply();
                        }
                        // Stores the raw response through FileUtils with "series_id" as its key
                        // field, and records the returned file under "seriesStreams" in
                        // Constants.AllDataMap.
                        String seriesStreamsFile = FileUtils.saveSingleApiResponse(SeriesCategoryActivity.this, Constants.AllDataMap, "seriesStreams", response, "series_id");
                        Constants.AllDataMap.put("seriesStreams", seriesStreamsFile);
                    }

                    genresFilter.setText(getString(R.string.select_genre));
                    actorsFilter.setText(getString(R.string.select_actor));
                    if (catId != -1) {
                        genresList = KtUtil.Companion.getSeriesStreamsGenres(seriesStreamsGetterSetters);
                        actorsList = KtUtil.Companion.getSeriesStreamsActors(seriesStreamsGetterSetters);
                        if (genresList.isEmpty() && actorsList.isEmpty()) {
                            filterLayout.setVisibility(View.GONE);
                            itemFilter.setVisibility(View.GONE);
                        } else {
                            if (genresList.isEmpty()) {
                                genresFilter.setVisibility(View.GONE);
                            } else  {
                                genresFilter.setVisibility(View.VISIBLE);
                            }
                            if (actorsList.isEmpty()) {
                                actorsFilter.setVisibility(View.GONE);
                            } else  {
                                actorsFilter.setVisibility(View.VISIBLE);
                            }
                            itemFilter.setVisibility(View.VISIBLE);
                        }
                    } else {
                        filterLayout.setVisibility(View.GONE);
                        itemFilter.setVisibility(View.GONE);
                    }

                    // Shown before sorting, as in setSeriesStreams; the in-place sort below
                    // reorders the same list, which the adapter then displays.
                    seriesStreamAdapter.setInfoList(seriesStreamsGetterSetters, false);
                    if (!seriesStreamsGetterSetters.isEmpty()) {
                        SeriesStreamRecyclerView.smoothScrollToPosition(0);
                    }
                    pb_loader.setVisibility(View.GONE);

                    if (sharedPrefOthers.getUserData().getString("seriesSort", "").equals("A-Z")) {
                        Collections.sort(seriesStreamsGetterSetters, new Comparator<SeriesStreamsGetterSetter>() {
                            @Override
                            public int compare(SeriesStreamsGetterSetter obj1, SeriesStreamsGetterSetter obj2) {
                                return obj1.getName().compareTo(obj2.getName()); // To compare string values
                            }
                        });

                    } else if (sharedPrefOthers.getUserData().getString("seriesSort", "").equals("Normal")) {
                        Collections.sort(seriesStreamsGetterSetters, new Comparator<SeriesStreamsGetterSetter>() {
                            @Override
                            public int compare(SeriesStreamsGetterSetter obj1, SeriesStreamsGetterSetter obj2) {
                                return obj2.getLast_modified().compareToIgnoreCase((obj1.getLast_modified())); // To compare string values
                            }
                        });
                    } else if (sharedPrefOthers.getUserData().getString("seriesSort", "").equals("Z-A")) {
                        Collections.sort(seriesStreamsGetterSetters, new Comparator<SeriesStreamsGetterSetter>() {
                            @Override
                            public int compare(SeriesStreamsGetterSetter obj1, SeriesStreamsGetterSetter obj2) {
                                return obj2.getName().compareTo(obj1.getName()); // To compare string values
                            }
                        });
                    }

                    // Refresh the fixed entries (all, favourites, recently watched, recently added)
                    try {
                        // Wrapped in try so a failure to refresh those rows does not skip the
                        // empty-state update below.
                        seriesCategoryAdapter.notifyItemRangeChanged(0, 4);
                    } catch (Exception e) {

                    }
                    if (!seriesStreamsGetterSetters.isEmpty()) {
                        tv_noStreamFound.setVisibility(View.GONE);
                    } else {
                        tv_noStreamFound.setVisibility(View.VISIBLE);
                    }

                } catch (Exception ex) {
                    // On any parse failure, the entries parsed so far are still shown, and the
                    // empty-state text reflects how many there were.
                    pb_loader.setVisibility(View.GONE);
                    seriesStreamAdapter.setInfoList(seriesStreamsGetterSetters, false);
                    if (!seriesStreamsGetterSetters.isEmpty()) {
                        tv_noStreamFound.setVisibility(View.GONE);
                    } else {
                        tv_noStreamFound.setVisibility(View.VISIBLE);
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The grid first shows whatever the list holds, then the error is mapped to a
                // message. The first matching branch wins, and any exception raised while
                // classifying falls to the generic message in the catch.
                pb_loader.setVisibility(View.GONE);
                seriesStreamAdapter.setInfoList(seriesStreamsGetterSetters, false);
                if (!seriesStreamsGetterSetters.isEmpty()) {
                    tv_noStreamFound.setVisibility(View.GONE);
                } else {
                    tv_noStreamFound.setVisibility(View.VISIBLE);
                }
                try {
                    // Tested before NetworkError because Volley's NoConnectionError extends
                    // NetworkError. It also checks whether the device itself has a network, to
                    // tell a server-side outage apart from a device without connectivity.
                    if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            Toast.makeText(SeriesCategoryActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SeriesCategoryActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException ||
                            (Objects.requireNonNull(error.getCause()).getMessage() != null ?
                                    Objects.requireNonNull(error.getCause().getMessage()).contains("connection") : false)) {
                        Toast.makeText(SeriesCategoryActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(SeriesCategoryActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException ||
                            error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(SeriesCategoryActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(SeriesCategoryActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(SeriesCategoryActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        Toast.makeText(SeriesCategoryActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException ||
                            error.getCause() instanceof ConnectTimeoutException ||
                            error.getCause() instanceof SocketException ||
                            (error.getCause().getMessage() != null ? error.getCause().getMessage().contains("Connection timed out") : false)) {
                        Toast.makeText(SeriesCategoryActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SeriesCategoryActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(SeriesCategoryActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }


            }
        });
        // 120000 ms timeout, one retry, backoff multiplier 1.0. Volley adds timeout times
        // multiplier on each retry, so the second attempt waits 240000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                1,
                1.0f));

        try {
            // Exceptions from queueing the request are swallowed, so neither callback runs in that
            // case.
            SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        } catch (Exception e) {

        }

    }


    /**
     * Offers to download every series when ALL is chosen in load-each mode before a full load. The
     * dialog is built once at 99% of the screen and cannot be dismissed by back or outside taps.
     * Reload swaps the content for a progress bar and calls get_all_series_streams; Close only
     * hides it.
     */
    private void showAlertDialog() {

        if (alertDialog == null) {

            int dialogWidth;
            int dialogHeight;


            alertDialog = new Dialog(this, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
            alertDialog.setContentView(R.layout.epg_content_alert_dialog);

            dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
            dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            alertDialog.getWindow().setLayout(dialogWidth, dialogHeight);

            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            dialogProgressBar = alertDialog.findViewById(R.id.progressBar);
            dialogContentLayout = alertDialog.findViewById(R.id.contentLayout);

            TextView txtMessage1 = alertDialog.findViewById(R.id.txtMessage1);
            TextView txtMessage2 = alertDialog.findViewById(R.id.txtMessage2);

            txtMessage1.setText("Series are not loaded completely.");
            txtMessage2.setText("Do you want to load all series?");

            Button btnReload = alertDialog.findViewById(R.id.btnReload);
            Button btnClose = alertDialog.findViewById(R.id.btnClose);


            ConfigPrefManager prefManager = ConfigPrefManager.Companion.getInstance(this);

            btnReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogProgressBar.setVisibility(View.VISIBLE);
                    dialogContentLayout.setVisibility(View.GONE);
                    get_all_series_streams();
                }
            });

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAlertDialog();
                }
            });

        }

        // Guards against calling show on a dialog that is already visible when ALL is tapped
        // repeatedly.
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Null-safe, so the request callbacks can call it even when the dialog was never built or is
     * already hidden.
     */
    private void hideAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Requests every series with no category_id. The parsed list replaces AllData's series
     * wholesale, and counts, the saved file and the "isSeriesAllLoaded" flag are updated. The
     * dialog then closes and ALL is rebuilt through setSeriesStreams.
     */
    private void get_all_series_streams() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, burl +
                "/player_api.php?username=" + userName + "&password=" + password +
                "&action=get_series" + Constants.getMacAddressParam(this), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<SeriesStreamsGetterSetter> subCat = new ArrayList<>();

                try {
                    // An empty body counts as a failure: the dialog is restored, hidden, and a
                    // toast is shown. AllData is left as it was.
                    if (response.isEmpty()) {
                        dialogProgressBar.setVisibility(View.GONE);
                        dialogContentLayout.setVisibility(View.VISIBLE);

                        hideAlertDialog();
                        Toast.makeText(SeriesCategoryActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray jsonArray = new JSONArray(response);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Same entry rules as the per-category loader: missing ids end parsing
                            // through the catch, null or empty ids are skipped, and apostrophes
                            // are stripped from five text fields.
                            final String cidS = jsonObject.get("category_id").toString();
                            if (cidS.isEmpty()||cidS.equals("null")){
                                continue;
                            }

                            final int cid = Integer.parseInt(cidS);

                            int num = jsonObject.optInt("num");
                            String name = jsonObject.optString("name");
                            int series_id = jsonObject.optInt("series_id");
                            String cover = jsonObject.optString("cover");
                            String plot = jsonObject.optString("plot");
                            String castS = jsonObject.optString("cast");
                            String director = jsonObject.optString("director");
                            String genre = jsonObject.optString("genre");
                            String releaseDate = jsonObject.optString("releaseDate");
                            final String last_modified = jsonObject.optString("last_modified");
                            String rating = jsonObject.optString("rating");
                            String rating_5based = jsonObject.optString("rating_5based");
                            String youtube_trailer = jsonObject.optString("youtube_trailer");
                            String episode_run_time = jsonObject.optString("episode_run_time");
                            String backdrop_path;
                            try
                            {
                                JSONArray backdropArray = jsonObject.optJSONArray("backdrop_path");
                                if(backdropArray!=null){
                                    backdrop_path= backdropArray.toString();
                                }
                                else{
                                    backdrop_path=jsonObject.optString("backdrop_path","");
                                }
                            }
                            catch (Exception e1){
                                backdrop_path=jsonObject.optString("backdrop_path","");
                            }

                            if (name.contains("'") || plot.contains("'") || castS.contains("'") || director.contains("'") || genre.contains("'")) {

                                name = name.replaceAll("'", "");
                                plot = plot.replaceAll("'", "");
                                castS = castS.replaceAll("'", "");
                                director = director.replaceAll("'", "");
                                genre = genre.replaceAll("'", "");

                                subCat.add(new SeriesStreamsGetterSetter(num, name, series_id, cover, plot, castS, director, genre, releaseDate,
                                        last_modified, rating, rating_5based, backdrop_path, youtube_trailer, episode_run_time, cid));

                            } else {
                                subCat.add(new SeriesStreamsGetterSetter(num, name, series_id, cover, plot, castS, director, genre, releaseDate,
                                        last_modified, rating, rating_5based, backdrop_path, youtube_trailer, episode_run_time, cid));
                            }
                        }

                        // Replaces rather than appends, so series cached earlier per category are
                        // superseded by this complete set.
                        Constants.AllData.setSeriesStreamsGetterSetters(subCat);
                        KtUtil.Companion.setSeriesCategoriesCount(getEditableSharedPreferences(), userName, Constants.AllData.getSeriesCategoryGetterSetters(SeriesCategoryActivity.this), Constants.AllData.getSeriesStreamsGetterSetters());
                        getEditableSharedPreferences().putString("seriesCount", subCat.size()+"").apply();

                        FileUtils.saveDataToFile(SeriesCategoryActivity.this, "seriesStreams", response);
                        // From now on, onSelectCategory no longer reopens the full-load dialog for
                        // ALL, and setSeriesStreams builds ALL from memory.
                        getEditableSharedPreferences().putBoolean("isSeriesAllLoaded", true).apply();
                        dialogProgressBar.setVisibility(View.GONE);
                        dialogContentLayout.setVisibility(View.VISIBLE);

                        hideAlertDialog();

                        pb_loader.setVisibility(View.VISIBLE);
                        // Passes true directly instead of rereading the flag just written, so this
                        // call takes the in-memory ALL branch with locked categories excluded.
                        setSeriesStreams(-1, true);
                    }

                } catch (Exception ex) {
                    dialogProgressBar.setVisibility(View.GONE);
                    dialogContentLayout.setVisibility(View.VISIBLE);

                    hideAlertDialog();
                    Toast.makeText(SeriesCategoryActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {
            // The progress bar is swapped back for the content so Reload or Close can be pressed
            // again. The dialog stays open, and the same error-to-message mapping as the
            // per-category loader applies.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    dialogProgressBar.setVisibility(View.GONE);
                    dialogContentLayout.setVisibility(View.VISIBLE);
                    if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            Toast.makeText(SeriesCategoryActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SeriesCategoryActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException ||
                            (Objects.requireNonNull(error.getCause()).getMessage() != null ?
                                    Objects.requireNonNull(error.getCause().getMessage()).contains("connection") : false)) {
                        Toast.makeText(SeriesCategoryActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(SeriesCategoryActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException ||
                            error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(SeriesCategoryActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(SeriesCategoryActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(SeriesCategoryActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        Toast.makeText(SeriesCategoryActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException ||
                            error.getCause() instanceof ConnectTimeoutException ||
                            error.getCause() instanceof SocketException ||
                            (error.getCause().getMessage() != null ? error.getCause().getMessage().contains("Connection timed out") : false)) {
                        Toast.makeText(SeriesCategoryActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SeriesCategoryActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(SeriesCategoryActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }


            }
        });
        // Same timeouts as the per-category request: 120000 ms, then 240000 ms on the single
        // retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                1,
                1.0f));

        try {
            SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        } catch (Exception e) {

        }

    }

    /**
     * Single Editor cached for the activity's lifetime. Every caller adds to it and calls apply,
     * so values put by one call are committed together with the next apply.
     */
    private SharedPreferences.Editor spEditor = null;

    /**
     * Creates the Editor on first use; later calls return the same one.
     */
    private SharedPreferences.Editor getEditableSharedPreferences() {
        if (spEditor != null) {
            return spEditor;
        }
        spEditor = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).edit();
        return spEditor;
    }

    /**
     * Returns Node's floccinaucinihilipilification result for the given text and second argument.
     * decryptSecondValue below does exactly the same, so the two are interchangeable.
     */
    private String decryptFirstValue(String txtToDecrypt, String dft61) {
        return new Node().floccinaucinihilipilification(txtToDecrypt, dft61);
    }

    private String decryptSecondValue(String txtToDecrypt, String dft61) {
        return new Node().floccinaucinihilipilification(txtToDecrypt, dft61);
    }

    /**
     * Updates the favourite flag of the matching series in the shared list through KtUtil, then
     * redraws every category row. Nothing happens if the category adapter does not exist yet.
     */
    @Override
    public void onAddFave(int streamId, boolean isFav) {
        if (seriesCategoryAdapter != null) {
            KtUtil.Companion.setSeriesFav(streamId, isFav, Constants.AllData.getSeriesStreamsGetterSetters());
            seriesCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops the polling loop before the activity is torn down, so no pending check calls
     * setSeriesStreams on a destroyed screen.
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
