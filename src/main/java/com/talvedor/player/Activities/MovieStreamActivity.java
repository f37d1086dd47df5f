/*
 * Shows the movie catalog as a category list beside a grid of streams, with search, genre/actor
 * filters, sorting, logout and per-stream feedback. The category list opens with four synthetic
 * rows (ids -1 ALL, -2 favourites, -3 recently watched, -4 recently added) ahead of the server
 * categories. Picking one calls setMovieStreams, which fills the grid from the shared
 * Constants.AllData cache, the local Database, or a per-category request in load-each mode. State
 * is shared with other screens through Constants statics and "LPTV_PREF" preferences. onCreate
 * must run windowManger, initiate, then SetListener, since the listeners use views initiate finds.
 */
package com.talvedor.player.Activities;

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
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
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
import com.talvedor.player.Adapter.FeedbackReasonsAdapter;
import com.talvedor.player.Adapter.FilterItemsAdapter;
import com.talvedor.player.Adapter.MovieCategoryAdapter;
import com.talvedor.player.Adapter.MovieStreamsAdapter;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.FeedbackReason;
import com.talvedor.player.GetterSetter.FilterItem;
import com.talvedor.player.GetterSetter.MovieCategoryGetterSetter;
import com.talvedor.player.GetterSetter.MovieStreamsGetterSetter;
import com.talvedor.player.R;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.CLinearLayoutManager;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.FileUtils;
import com.talvedor.player.utility.KtUtil;
import com.talvedor.player.utility.Test;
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
 * Adapters call back into this activity: category picks arrive in onSelectCategory, stream taps in
 * onItemClick, favourite and recently-watched changes in onAddFave and onRemoveRw, filter picks in
 * onFilterItemClick, and the two feedback steps in OnFeedbackClick and OnReasonClick.
 */
public class MovieStreamActivity extends BaseActivity
                                 implements FilterItemsAdapter.OnFilterItemClick, MovieCategoryAdapter.ProductQuantityChange, MovieCategoryAdapter.OnClick, MovieStreamsAdapter.QuantityChange, MovieStreamsAdapter.OnFeedbackClick, FeedbackReasonsAdapter.OnReasonClick {

    /**
     * Server base URL from ConfigPrefManager, set in initiate; get_movie_streams and
     * get_all_movie_streams append "/player_api.php" and the query to it, so it must be set before
     * the first category load.
     */
    String burl;
    EditText searchViewCat, searchViewMovies;
    RecyclerView MovieCategoryRecyclerView;
    ProgressBar pb_loader;
    RecyclerView MovieStreamRecyclerView;
    ImageView logo,rootBgImage;
    RelativeLayout root;
    CardView searchLayout2, itemSearch, itemFilter, itemHome, itemSort, itemSettings, itemLogout, itemRefreshAll, itemDownloads;
    LinearLayout searchLayout1, filterLayout;
    Dialog logoutDialogue, sortDialogue, FeedbackDialog, FeedbackReasonsDialog;
    private Dialog filterSelectionDialog;

    /**
     * Rebuilt on every call to initAdapterCategory: the four synthetic rows come first, so server
     * categories always start at index 4.
     */
    ArrayList<MovieCategoryGetterSetter> movieCategoryGetterSetters = new ArrayList<>();
    /**
     * The list currently shown in the grid; setMovieStreams and get_movie_streams replace it with
     * a new list instead of clearing it, and the sort dialog sorts this field in place before
     * notifying the adapter.
     */
    ArrayList<MovieStreamsGetterSetter> movieStreamsGetterSetters = new ArrayList<>();
    MovieCategoryAdapter movieCategoryAdapter;
    MovieStreamsAdapter movieStreamsAdapter;
    /**
     * When true, streams are fetched per category on demand; when false, setMovieStreams waits
     * until Constants.isMovieStreamsLoaded reports that the full catalog is in memory.
     */
    private boolean isLoadEach = false;
    /**
     * First server category whose lock flag in "LPTV_PREF" is false, picked in
     * initAdapterCategory. If every category is locked it holds the last one checked; if there are
     * no server categories both values stay 0.
     */
    int UnlockedCatId = 0;
    int UnlockedCatPosition = 0;
    
    // Local database instance
    private Database database = null;
    
    RelativeLayout mainAppLayout;

    /**
     * Credentials read in initiate; they go into every request URL and key the favourites and
     * recently-watched queries on the Database.
     */
    String userName;
    String password;
    /**
     * Saved sort choice: "Normal", "A-Z", "Z-A", or "" when nothing has been saved, in which case
     * no sort is applied.
     */
    String sort ="";
    /**
     * Set by OnReasonClick and cleared after a submit; while it is empty the submit button only
     * shows a toast.
     */
    String feedbackReason = "";
    private String packageName = "com.talvedor.player";
    private String userId = "";

    BlurView headBlur;
    /**
     * Public and static so other classes can read which search box has focus; the focus listeners
     * in SetListener are the only writers shown here.
     */
    public static boolean isSearchMoviesCatFocused = false;
    public static boolean isSearchMoviesStreamFocused = false;
    /**
     * True while the search bars are open; both scroll listeners check it so they only show or
     * hide the bars during a search.
     */
    private boolean isSearchShowing = false;

    /**
     * Points at genresList or actorsList depending on which filter label was clicked;
     * showFilterSelectionDialog builds its adapter from it.
     */
    private ArrayList<FilterItem> filtersList = new ArrayList<>();
    private ArrayList<FilterItem> genresList = new ArrayList<>();
    private ArrayList<FilterItem> actorsList = new ArrayList<>();
    /**
     * 0 when the genre picker is open, 1 for the actor picker, -1 when no filter is active;
     * onFilterItemClick switches on it and ignores -1.
     */
    int filterPos = -1;
    private TextView genresFilter, actorsFilter, resetFilter;
    private FilterItemsAdapter mFiltersAdapter;
    private Dialog alertDialog;
    private android.widget.ProgressBar dialogProgressBar;
    private android.widget.LinearLayout dialogContentLayout;
    /**
     * Passed with the list to the adapter's setInfoList; setMovieStreams resets both to false and
     * sets one of them only for ids -2 and -3.
     */
    boolean isFavs = false;
    boolean isRw = false;
    /**
     * Category whose streams the grid should show. get_movie_streams compares against it to drop
     * late replies, and -1 makes the stream search rebuild from the full cache.
     */
    private int currentCatId = 0;
    
    /**
     * The message view is created once, on first wait, and reused; loadingHandler drives the
     * polling loop and onDestroy clears it.
     */
    private TextView tvLoadingMsg;
    private Handler loadingHandler;
    
    /**
     * Returns the database, creating it on first use
     */
    private Database getDatabaseInstance() {
        // Created on first use, so screens that never open favourites or recently watched never
        // build the Database.
        if (database == null) {
            database = new Database(this);
        }
        return database;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features can't be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_movie_streams);

        // Both search boxes are looked up here because SetListener attaches watchers to them,
        // while initiate looks up the other views.
        searchViewCat = findViewById(R.id.search_view_cat);
        searchViewMovies = findViewById(R.id.search_view_movies);
        windowManger();
        initiate();
        SetListener();
    }

    private BlurAlgorithm getBlurAlgorithm() {
        // API 31 (S) and later blur through RenderEffect; older versions fall back to
        // RenderScript.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new RenderEffectBlur();
        } else {
            return new RenderScriptBlur(this);
        }
    }

    private void setUpBlurView() {
        // On TV no blur is set up, so headBlur stays null there.
        if (Constants.isRunningOnTv){
            return;
        }
        try {
            headBlur = (BlurView) findViewById(R.id.header);
            final Drawable windowBackground = getWindow().getDecorView().getBackground();
            BlurAlgorithm algorithm = getBlurAlgorithm();
            // Blurs whatever root draws behind the header; initiate assigns root before calling
            // this. Any exception is printed and the header just stays unblurred.
            headBlur.setupWith(root, algorithm)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLogoutDialogue() {
        logoutDialogue = new Dialog(MovieStreamActivity.this, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        logoutDialogue.setContentView(R.layout.custom_logout_dilogue);
        // 95% of the screen in each direction, e.g. 1920x1080 gives a 1824x1026 dialog.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        logoutDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        logoutDialogue.getWindow().setLayout(width, height);
        // Not cancelable, so back and outside taps do nothing; only the two buttons close it.
        logoutDialogue.setCancelable(false);

        android.widget.Button btnyes = logoutDialogue.findViewById(R.id.btn_yes);
        android.widget.Button btnno = logoutDialogue.findViewById(R.id.btn_no);
        logoutDialogue.show();

        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs out the login store, then wipes the whole "LPTV_PREF" file, including lock
                // flags, counts and the stored ID, before going to the login screen.
                SharedPrefManager.getLoginInstance(MovieStreamActivity.this).logout();
                SharedPreferences prefs = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
                prefs.edit().clear().apply();
                LoginUsernamePasswordActivity.goToLoginActivity(MovieStreamActivity.this);
            }
        });
        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialogue.dismiss();
            }
        });
    }

    private void SetListener() {

        // If both search bars are hidden, they are opened and any active genre/actor filter is
        // dropped first; otherwise both are hidden. The stream search text is not cleared when
        // hiding.
        itemSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchLayout1.getVisibility() != View.VISIBLE && searchLayout2.getVisibility() != View.VISIBLE) {
                    if (filterLayout.getVisibility() == View.VISIBLE) {
                        filterLayout.setVisibility(View.GONE);
                        genresFilter.setText(getString(R.string.select_genre));
                        actorsFilter.setText(getString(R.string.select_actor));
                        filterPos = -1;
                        movieStreamsAdapter.resetFilters();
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

        // Opening the filter bar closes search and clears its query with an empty filter, so
        // search and filter are never active together.
        itemFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    filterLayout.setVisibility(View.GONE);
                } else {
                    if (searchLayout1.getVisibility() == View.VISIBLE || searchLayout2.getVisibility() == View.VISIBLE) {
                        searchLayout1.setVisibility(View.GONE);
                        searchLayout2.setVisibility(View.GONE);
                        isSearchShowing = false;
                        movieStreamsAdapter.getFilter().filter("");
                    }
                    filterLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Opens the dashboard on top of this screen without finishing it.
        itemHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MovieStreamActivity.this, NewDashboardActivity.class);
                startActivity(in);
            }
        });

        // The tabs may be absent from this layout, hence the null checks; CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance of the target screen, and finish removes this
        // one.
        android.widget.TextView tabLive = findViewById(R.id.tabLive);
        android.widget.TextView tabMovies = findViewById(R.id.tabMovies);
        android.widget.TextView tabSeries = findViewById(R.id.tabSeries);
        if (tabLive != null) {
            tabLive.setOnClickListener(v -> {
                Intent in = new Intent(MovieStreamActivity.this, ChannelLiveActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(in);
                finish();
            });
        }
        if (tabSeries != null) {
            tabSeries.setOnClickListener(v -> {
                Intent in = new Intent(MovieStreamActivity.this, SeriesCategoryActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(in);
                finish();
            });
        }

        // Restarts the splash screen with isFromLogin set and closes every activity in the task,
        // so the whole catalog is loaded again.
        itemRefreshAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MovieStreamActivity.this, SplashActivity.class);
                in.putExtra("isFromLogin", true); // set the boolean value to be sent
                startActivity(in);
                finishAffinity();
            }
        });

        itemDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MovieStreamActivity.this, DownloadsActivity.class);
                startActivity(in);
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
                Intent in = new Intent(MovieStreamActivity.this, SettingActivity.class);
                startActivity(in);
            }
        });

        itemLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialogue();
            }
        });

        // Filters categories on each keystroke through the category adapter's own Filter.
        searchViewCat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = searchViewCat.getText().toString();
                movieCategoryAdapter.getFilter().filter(query);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchViewCat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                isSearchMoviesCatFocused = b;
            }
        });
        searchViewMovies.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                isSearchMoviesStreamFocused = b;
            }
        });
        // Read once and captured by the watcher below, which hands it to the KtUtil search.
        SharedPreferences prefs = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
        searchViewMovies.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = searchViewMovies.getText().toString();
                // For ALL the search runs over the whole cache through KtUtil and hands the result
                // to the adapter as a new list; an empty query puts the full cached list back as
                // it is. Other categories use the adapter's Filter on the list already shown.
                if (currentCatId == -1){
                    if (query.isEmpty()) {
                        movieStreamsGetterSetters = (ArrayList<MovieStreamsGetterSetter>) Constants.AllData.getMovieStreamsGetterSetters();
                    }else {
                        movieStreamsGetterSetters = (ArrayList<MovieStreamsGetterSetter>) KtUtil.Companion.getFilteredMovieStreams(query, prefs, Constants.AllData.getMovieStreamsGetterSetters());
                        Log.e("EEEEEEEEEEE2", "query: "+ query);
                        Log.e("EEEEEEEEEEE2", "movieStreamsGetterSetters: "+ movieStreamsGetterSetters.size());
                    }
                    movieStreamsAdapter.setInfoList(movieStreamsGetterSetters, isFavs, isRw);
                }else {
                    movieStreamsAdapter.getFilter().filter(query);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void hideNavigationBar() {
        View decorView = findViewById(R.id.main_layout);
        // Hides the status and navigation bars in sticky immersive mode; onResume calls this each
        // time so the flags are set again after the screen returns.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOptions);
    }

    private void showSortDialogue() {
        // Reads the saved choice so the dialog opens with it checked; with "" none of the three
        // buttons is checked.
        sort = SharedPrefOthers.getLoginInstance(this).getUserData().getString("movieSort","");
        sortDialogue = new Dialog(MovieStreamActivity.this, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        sortDialogue.setContentView(R.layout.sort_layout);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        sortDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sortDialogue.getWindow().setLayout(width, height);
        sortDialogue.setCancelable(false);

        android.widget.Button btSavePassword = sortDialogue.findViewById(R.id.bt_save_password);

        RadioButton rb_normal = sortDialogue.findViewById(R.id.rb_normal);
        RadioButton rb_atoz = sortDialogue.findViewById(R.id.rb_atoz);
        RadioButton rb_ztoa = sortDialogue.findViewById(R.id.rb_ztoa);
        RadioButton rb_lastadded = sortDialogue.findViewById(R.id.rb_lastadded);
        RadioButton rb_channel_asc = sortDialogue.findViewById(R.id.rb_channel_asc);
        RadioButton rb_channel_dsc = sortDialogue.findViewById(R.id.rb_channel_desc);

        // Only the three name and id orders are offered for movies; the other three options are
        // hidden.
        rb_lastadded.setVisibility(View.GONE);
        rb_channel_asc.setVisibility(View.GONE);
        rb_channel_dsc.setVisibility(View.GONE);

        android.widget.Button btClose = sortDialogue.findViewById(R.id.bt_close);

        if (sort.equals("Normal")){
            rb_normal.setChecked(true);
        }else if(sort.equals("A-Z")){
            rb_atoz.setChecked(true);
        }else if(sort.equals("Z-A")) {
            rb_ztoa.setChecked(true);
        }

        // The buttons are unchecked by hand in each listener; an uncheck calls the other listener
        // with isChecked false, which does nothing, so the calls don't loop.
        rb_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    sort ="Normal";
                    rb_atoz.setChecked(false);
                    rb_ztoa.setChecked(false);
                }
            }
        });

        rb_atoz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    sort ="A-Z";
                    rb_normal.setChecked(false);
                    rb_ztoa.setChecked(false);
                }
            }
        });

        rb_ztoa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    sort ="Z-A";
                    rb_atoz.setChecked(false);
                    rb_normal.setChecked(false);
                }
            }
        });
        sortDialogue.show();

        btSavePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Normal sorts by stream id, highest first: ids 5, 12, 7 become 12, 7, 5. A-Z uses
                // case-sensitive compareTo, so "Zorro" sorts before "alien"; Z-A compares ignoring
                // case, reversed.
                if (sort.equals("Normal")){
                    Collections.sort(movieStreamsGetterSetters, new Comparator<MovieStreamsGetterSetter>() {
                        @Override
                        public int compare(MovieStreamsGetterSetter obj1, MovieStreamsGetterSetter obj2) {
                            return Integer.compare(obj2.getStream_id(), obj1.getStream_id());
                        }
                    });
                    movieStreamsAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                }else if (sort.equals("A-Z")){
                    Collections.sort(movieStreamsGetterSetters, new Comparator<MovieStreamsGetterSetter>() {
                        @Override
                        public int compare(MovieStreamsGetterSetter obj1, MovieStreamsGetterSetter obj2) {
                            return obj1.getName().compareTo(obj2.getName());
                        }
                    });
                    movieStreamsAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                }else if (sort.equals("Z-A")){
                    Collections.sort(movieStreamsGetterSetters, new Comparator<MovieStreamsGetterSetter>() {
                        @Override
                        public int compare(MovieStreamsGetterSetter obj1, MovieStreamsGetterSetter obj2) {
                            return obj2.getName().compareToIgnoreCase(obj1.getName());
                        }
                    });
                    movieStreamsAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                }else {
                    // With nothing chosen the dialog just closes, and the line below still saves
                    // the current value, which may be "".
                    sortDialogue.dismiss();
                }
                // Saved for the "movieSort" key that setMovieStreams and get_movie_streams read to
                // reapply the order after each load.
                SharedPrefOthers.getLoginInstance(MovieStreamActivity.this).setMovieSort(sort);
            }
        });

        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortDialogue.dismiss();
            }
        });
    }

    private void initiate() {

        root = (RelativeLayout) findViewById(R.id.main_layout);

        // Constants.bgImage holds a file path unless it is "default".
        if (!Constants.bgImage.equals("default"))
            root.setBackground(Drawable.createFromPath(Constants.bgImage));

        setUpBlurView();

        logo = findViewById(R.id.logo);
        rootBgImage = findViewById(R.id.rootBgImage);
        
        // Load theme background from ConfigPrefManager
        ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        // An empty theme background URL leaves the layout's own background in place.
        if (!configPrefManager.getThemeBackground().isEmpty()) {
            Glide.with(MovieStreamActivity.this).load(configPrefManager.getThemeBackground()).into(rootBgImage);
        }
        
        // Load logo from ConfigPrefManager
        if (!configPrefManager.getLogoUrl().isEmpty()) {
            Glide.with(MovieStreamActivity.this).load(configPrefManager.getLogoUrl()).into(logo);
        } else {
            logo.setImageResource(R.drawable.logo);
        }
        // burl and isLoadEach must be set here, before the first setMovieStreams call further
        // down.
        burl = configPrefManager.getBurl();
        isLoadEach = configPrefManager.isLoadEach();

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MovieStreamActivity.this,NewDashboardActivity.class);
                startActivity(in);
            }
        });

        MovieCategoryRecyclerView = (RecyclerView) findViewById(R.id.category_rcv);

        MovieStreamRecyclerView = (RecyclerView) findViewById(R.id.channel_rcv);
        // Keeps up to 20 off-screen item views so short scrolls don't rebind them.
        MovieStreamRecyclerView.setItemViewCacheSize(20);
        // Responsive spans: mobile 3 to 6, ~65dp per card
        int spanCountLive;
        // Under 600dp smallest width, the longer screen side in dp is divided by 65 and clamped to
        // 3..6: 320px at density 1 gives 4 columns, 2400px at 2.75 gives 872dp, 13, clamped to 6.
        // Larger screens get 7 on TV or tv_box builds and 6 otherwise.
        int smallestWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
        if (smallestWidthDp < 600) {
            android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
            int availWidthDp = (int) (Math.max(dm.widthPixels, dm.heightPixels) / dm.density);
            spanCountLive = Math.max(3, Math.min(6, availWidthDp / 65));
        } else if (Constants.isRunningOnTv || getResources().getBoolean(R.bool.tv_box)) {
            spanCountLive = 7;
        } else {
            spanCountLive = 6;
        }
        RecyclerView.LayoutManager layoutManagerLive = new GridLayoutManager(this, spanCountLive);
        MovieStreamRecyclerView.setLayoutManager(layoutManagerLive);

        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        
        // Starts with the empty list; setMovieStreams later supplies the real one through
        // setInfoList.
        movieStreamsAdapter = new MovieStreamsAdapter(this, movieStreamsGetterSetters, this, this);
        MovieStreamRecyclerView.setAdapter(movieStreamsAdapter);

        // searchLayout2 is assigned a few lines below; the listener only reads it on scroll, after
        // initiate has finished.
        MovieStreamRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isSearchShowing) {
                    GridLayoutManager llManager = (GridLayoutManager) MovieStreamRecyclerView.getLayoutManager();
                    int firstVisiblePos = llManager.findFirstCompletelyVisibleItemPosition();
                    // The search bar shows only when the first item is fully visible, i.e. the
                    // grid is at its top; when no item is fully visible the position is -1 and the
                    // bar hides.
                    if (firstVisiblePos == 0) {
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
        
        mainAppLayout = findViewById(R.id.layout_app);

        searchLayout2 = (CardView) findViewById(R.id.searchLayout2);
        searchLayout1 = (LinearLayout) findViewById(R.id.searchLayout1);
        filterLayout = (LinearLayout) findViewById(R.id.filterLayout);

        genresFilter = (TextView) findViewById(R.id.genresFilter);
        actorsFilter = (TextView) findViewById(R.id.actorsFilter);
        resetFilter = (TextView) findViewById(R.id.resetFilter);

        itemSearch = findViewById(R.id.itemSearch);
        itemFilter = findViewById(R.id.itemFilter);
        itemHome = findViewById(R.id.itemHome);
        itemRefreshAll = findViewById(R.id.itemRefreshAll);
        itemDownloads = findViewById(R.id.itemDownloads);
        // Downloads entry is hidden when the config disallows downloads.
        if (!configPrefManager.isDownloadsAllowed()) itemDownloads.setVisibility(View.GONE);
        itemSort = findViewById(R.id.itemSort);
        itemSettings = findViewById(R.id.itemSettings);
        itemLogout = findViewById(R.id.itemLogout);

        userName = SharedPrefManager.getLoginInstance(this).getUserData().getString("username","").toString();
        password = SharedPrefManager.getLoginInstance(this).getUserData().getString("password","").toString();
        // userId reads "ID" after windowManger has run, so it sees any value windowManger wrote.
        userId = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("ID","").toString();

        // initAdapterCategory must run first because it computes UnlockedCatId; currentCatId is
        // set before loading so a late reply for this id is not discarded.
        initAdapterCategory();
        currentCatId = UnlockedCatId;
        setMovieStreams(UnlockedCatId);

        genresFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preselects the entry whose name matches the label; while the label still shows
                // the placeholder text nothing matches and position 0 is used.
                int pos = 0;
                filterPos = 0;
                filtersList = genresList;
                String name = genresFilter.getText().toString().trim();
                if (!name.isEmpty()) {
                    for (int i = 0; i < filtersList.size(); i++) {
                        if (filtersList.get(i).getName().equals(name)) {
                            pos = i;
                            break;
                        }
                    }
                }
                showFilterSelectionDialog(pos);
            }
        });

        actorsFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the genre picker but over actorsList, with filterPos 1.
                int pos = 0;
                filterPos = 1;
                filtersList = actorsList;
                String name = actorsFilter.getText().toString().trim();
                if (!name.isEmpty()) {
                    for (int i = 0; i < filtersList.size(); i++) {
                        if (filtersList.get(i).getName().equals(name)) {
                            pos = i;
                            break;
                        }
                    }
                }
                showFilterSelectionDialog(pos);
            }
        });

        // Restores both placeholder labels and clears the adapter's genre/actor filter; the search
        // bar is left alone.
        resetFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genresFilter.setText(getString(R.string.select_genre));
                actorsFilter.setText(getString(R.string.select_actor));
                filterPos = -1;
                movieStreamsAdapter.resetFilters();
                Toast.makeText(MovieStreamActivity.this, "Filters Reset", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Width is 45% of the screen, e.g. 864px on a 1920px display, with height fitting the list. A
     * new dialog and adapter are built on every open.
     */
    private void showFilterSelectionDialog(int pos) {
        filterSelectionDialog = new Dialog(MovieStreamActivity.this, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        filterSelectionDialog.setContentView(R.layout.selector_player);

        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.45);

        filterSelectionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        filterSelectionDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        filterSelectionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the dialog on key-up and consumes the event; key-down is returned
                // unhandled.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        filterSelectionDialog.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });

        mFiltersAdapter = new FilterItemsAdapter(this, filtersList, this, pos);
        RecyclerView playersRecycler = filterSelectionDialog.findViewById(R.id.playersRecycler);
        playersRecycler.setAdapter(mFiltersAdapter);
        filterSelectionDialog.show();
    }

    @Override
    public void onFilterItemClick(FilterItem model) {
        switch (filterPos) {
            case 0:
                actorsFilter.setText(getString(R.string.select_actor));
                genresFilter.setText(model.getName());
                movieStreamsAdapter.filterItems(model.getName(), "");
                break;
            case 1:
                genresFilter.setText(getString(R.string.select_genre));
                actorsFilter.setText(model.getName());
                movieStreamsAdapter.filterItems("", model.getName());
                break;
        }
        filterSelectionDialog.dismiss();
    }

    /**
     * Hides the grid and polls every 500 ms until Constants.isMovieStreamsLoaded is true, then
     * calls setMovieStreams again, which now gets past its first check. If the flag turns true at
     * 1.2 s the checks run at 0.5, 1.0 and 1.5 s, and the grid loads at 1.5 s.
     */
    private void waitForMovieStreamsAndLoad(final int catId) {
        // Show loading state while waiting
        pb_loader.setVisibility(View.VISIBLE);
        MovieStreamRecyclerView.setVisibility(View.GONE);
        if (tvLoadingMsg == null) {
            tvLoadingMsg = new TextView(this);
            tvLoadingMsg.setId(View.generateViewId());
            tvLoadingMsg.setText("Content is loading, please wait...");
            tvLoadingMsg.setTextColor(0xFFFFFFFF);
            tvLoadingMsg.setGravity(android.view.Gravity.CENTER);
            tvLoadingMsg.setTextSize(14f);
            android.view.ViewGroup parent = (android.view.ViewGroup) pb_loader.getParent();
            // The message is only attached when the loader sits in a ConstraintLayout; otherwise
            // the view is created but never added, and showing it has no visible effect.
            if (parent instanceof androidx.constraintlayout.widget.ConstraintLayout) {
                androidx.constraintlayout.widget.ConstraintLayout.LayoutParams lp = new androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(
                        androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
                lp.topToBottom = pb_loader.getId();
                lp.startToStart = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID;
                lp.endToEnd = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID;
                // 8dp in pixels, e.g. 16px at density 2.
                lp.topMargin = (int) (8 * getResources().getDisplayMetrics().density);
                parent.addView(tvLoadingMsg, lp);
            }
        }
        tvLoadingMsg.setVisibility(View.VISIBLE);
        
        // Poll for completion
        if (loadingHandler != null) {
            // Cancels any earlier polling loop, so a second category pick during the wait leaves
            // only one loop, which loads the latest catId.
            loadingHandler.removeCallbacksAndMessages(null);
        }
        loadingHandler = new Handler(Looper.getMainLooper());
        loadingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Constants.isMovieStreamsLoaded) {
                    // Streams loaded - show content
                    pb_loader.setVisibility(View.GONE);
                    if (tvLoadingMsg != null) {
                        tvLoadingMsg.setVisibility(View.GONE);
                    }
                    MovieStreamRecyclerView.setVisibility(View.VISIBLE);
                    setMovieStreams(catId);
                } else {
                    // Not loaded yet - check again after 500ms
                    if (loadingHandler != null) {
                        // Posts the same runnable again; the null check stops the loop once
                        // onDestroy has cleared loadingHandler.
                        loadingHandler.postDelayed(this, 500);
                    }
                }
            }
        }, 500);
    }

    /**
     * Chooses the stream source by mode and id. Outside load-each mode, nothing loads until the
     * full catalog is ready. In load-each mode, ALL before a full load opens the load-all prompt,
     * and a real category missing from the cache is fetched. Everything else is built from memory
     * or the Database, then filtered and sorted.
     */
    private void setMovieStreams(int catId) {
        // Check if streams are loaded, if not wait and retry
        if (!isLoadEach && !Constants.isMovieStreamsLoaded) {
            waitForMovieStreamsAndLoad(catId);
            return;
        }
        
        movieStreamsGetterSetters = new ArrayList<>();
        isFavs = false;
        isRw = false;

        SharedPreferences prefs = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
        boolean isLoadComplete = prefs.getBoolean("isMoviesAllLoaded",false);
        // Only the loader is hidden here; the grid keeps its old content until the user reloads or
        // closes the prompt.
        if (isLoadEach && catId == -1 && !isLoadComplete){
            pb_loader.setVisibility(View.GONE);
            showAlertDialog();
        }else if (isLoadEach && catId != -1 && catId != -2 && catId != -3 && catId != -4 && KtUtil.Companion.getMovieStreams(catId, Constants.AllData.getMovieStreamsGetterSetters()).isEmpty()){
            get_movie_streams(catId);
        }else {
            // With an empty cache the building step is skipped for every id, including -2 and -3,
            // and the adapter receives the empty list.
            if (Constants.AllData.getMovieStreamsGetterSetters().size() > 0){

                if (catId == -1){
                    List<MovieStreamsGetterSetter> allStreams = Constants.AllData.getMovieStreamsGetterSetters();
                    for (int i = 0; i < allStreams.size(); i++){
                        MovieStreamsGetterSetter item = allStreams.get(i);
                        String catIdStr = String.valueOf( item.getCategory_id());
                        // A stream is left out of ALL when its category id is stored as true in
                        // "LPTV_PREF", the same lock flag initAdapterCategory checks; mode 0
                        // equals MODE_PRIVATE.
                        boolean isLock = getSharedPreferences("LPTV_PREF", 0).getBoolean(catIdStr, false);
                        if (!isLock)
                            movieStreamsGetterSetters.add(item);
                    }
                }else if (catId == -2){
                    isFavs = true;
                    // Favourites come from the Database for this user, and each is marked
                    // favourite so the adapter shows that state.
                    movieStreamsGetterSetters = getDatabaseInstance().getFavMovie(userName);
                    for (int i = 0; i < movieStreamsGetterSetters.size(); i++){
                        movieStreamsGetterSetters.get(i).setFave(true);
                    }
                }else if (catId == -3){
                    isRw = true;
                    // Recently watched comes from the Database and sets isRw, which the adapter
                    // uses together with onRemoveRw.
                    movieStreamsGetterSetters = getDatabaseInstance().getRecWatchMovie(userName);
                }else if (catId == -4){
                    movieStreamsGetterSetters = (ArrayList<MovieStreamsGetterSetter>) Constants.AllData.getLatestMovieStreamsGetterSetters();
                }else {
                    // Keeps streams whose category_id equals catId exactly; e.g. catId 12 keeps
                    // only streams in category 12.
                    List<MovieStreamsGetterSetter> allStreams = Constants.AllData.getMovieStreamsGetterSetters();
                    for (MovieStreamsGetterSetter item : allStreams){
                        if (item.getCategory_id() == catId){
                            movieStreamsGetterSetters.add(item);
                        }
                    }
                }

                // A new list invalidates the old filter choice, so both labels go back to their
                // placeholders.
                genresFilter.setText(getString(R.string.select_genre));
                actorsFilter.setText(getString(R.string.select_actor));

                // Genre and actor lists come from the streams just shown. The filter entry is
                // hidden when both are empty, and each label hides when its own list is empty. ALL
                // always hides filtering.
                if (catId != -1){
                    genresList = KtUtil.Companion.getMovieStreamsGenres(movieStreamsGetterSetters);
                    actorsList = KtUtil.Companion.getMovieStreamsActors(movieStreamsGetterSetters);
                    if (genresList.isEmpty() && actorsList.isEmpty()){
                        filterLayout.setVisibility(View.GONE);
                        itemFilter.setVisibility(View.GONE);
                    }else {
                        if (genresList.isEmpty())
                            genresFilter.setVisibility(View.GONE);
                        else
                            genresFilter.setVisibility(View.VISIBLE);

                        if (actorsList.isEmpty())
                            actorsFilter.setVisibility(View.GONE);
                        else
                            actorsFilter.setVisibility(View.VISIBLE);
                        itemFilter.setVisibility(View.VISIBLE);
                    }
                }else {
                    filterLayout.setVisibility(View.GONE);
                    itemFilter.setVisibility(View.GONE);
                }
            }
            // The adapter gets the list before sorting; the sort works in place on the same field
            // and is followed by notifyDataSetChanged. With no saved sort the list keeps its
            // source order.
            movieStreamsAdapter.setInfoList(movieStreamsGetterSetters, isFavs, isRw);
            pb_loader.setVisibility(View.GONE);
            if (SharedPrefOthers.getLoginInstance(MovieStreamActivity.this).getUserData().getString("movieSort","").equals("Normal")){
                Collections.sort(movieStreamsGetterSetters, new Comparator<MovieStreamsGetterSetter>() {
                    @Override
                    public int compare(MovieStreamsGetterSetter obj1, MovieStreamsGetterSetter obj2) {
                        return Integer.compare(obj2.getStream_id(), obj1.getStream_id());
                    }
                });
                movieStreamsAdapter.notifyDataSetChanged();
            }else if (SharedPrefOthers.getLoginInstance(MovieStreamActivity.this).getUserData().getString("movieSort","").equals("A-Z")){
                Collections.sort(movieStreamsGetterSetters, new Comparator<MovieStreamsGetterSetter>() {
                    @Override
                    public int compare(MovieStreamsGetterSetter obj1, MovieStreamsGetterSetter obj2) {
                        return obj1.getName().compareTo(obj2.getName());
                    }
                });
                movieStreamsAdapter.notifyDataSetChanged();
            }else if (SharedPrefOthers.getLoginInstance(MovieStreamActivity.this).getUserData().getString("movieSort","").equals("Z-A")){
                Collections.sort(movieStreamsGetterSetters, new Comparator<MovieStreamsGetterSetter>() {
                    @Override
                    public int compare(MovieStreamsGetterSetter obj1, MovieStreamsGetterSetter obj2) {
                        return obj2.getName().compareToIgnoreCase(obj1.getName());
                    }
                });
                movieStreamsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Prepends the four synthetic rows, adds the cached server categories, and scans from index 4
     * for the first unlocked one. With locked, unlocked, locked at indices 4, 5, 6, the scan stops
     * at 5 and that row is highlighted.
     */
    private void initAdapterCategory() {
        movieCategoryGetterSetters = new ArrayList<>();
        movieCategoryGetterSetters.add(new MovieCategoryGetterSetter(-1,"ALL",0,0,""));
        movieCategoryGetterSetters.add(new MovieCategoryGetterSetter(-2,"FAVOURITES",0,0,""));
        movieCategoryGetterSetters.add(new MovieCategoryGetterSetter(-3,"RECENTLY WATCHED",0,0,""));
        movieCategoryGetterSetters.add(new MovieCategoryGetterSetter(-4,"RECENTLY ADDED",0,0,""));
        movieCategoryGetterSetters.addAll(Constants.AllData.getMovieCategoryGetterSetters(MovieStreamActivity.this));
        for (int i = 4; i < movieCategoryGetterSetters.size(); i++){
            UnlockedCatId = movieCategoryGetterSetters.get(i).getCategory_id();
            UnlockedCatPosition = i;
            String catIdStr = String.valueOf(UnlockedCatId);
            boolean isLock = getSharedPreferences("LPTV_PREF", 0).getBoolean(catIdStr, false);
            if (!isLock){
                break;
            }
        }

        movieCategoryAdapter = new MovieCategoryAdapter(MovieStreamActivity.this, movieCategoryGetterSetters,this, this, UnlockedCatPosition);
        // Vertical list; on TV it stays focusable so D-pad navigation can reach it.
        CLinearLayoutManager llv = new CLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        MovieCategoryRecyclerView.setLayoutManager(llv);
        MovieCategoryRecyclerView.setAdapter(movieCategoryAdapter);
        MovieCategoryRecyclerView.setNestedScrollingEnabled(false);
        if (!Constants.isRunningOnTv)
            MovieCategoryRecyclerView.setFocusable(false);
        movieCategoryAdapter.notifyDataSetChanged();
        MovieCategoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isSearchShowing) {
                    // Same rule as the grid listener: searchLayout1 shows only while the first
                    // category row is fully visible.
                    LinearLayoutManager llManager = (LinearLayoutManager) MovieCategoryRecyclerView.getLayoutManager();
                    int firstVisiblePos = llManager.findFirstCompletelyVisibleItemPosition();
                    if (firstVisiblePos == 0) {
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
     * Colours the status bar, then compares two values that Test decodes from fixed strings with a
     * value Test reads at runtime and with the hardcoded packageName. Only when both comparisons
     * fail is "ID" in "LPTV_PREF" set to "1". This runs before initiate, which reads "ID" into
     * userId.
     */
    private void windowManger() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        String actualValue = new Test().getApioyudnjskjsfds(this);
        String expectedValue = getDecryptedValue("h2iZZBMbrWcs9wjv77dmwg/yyBGiwIjsTg==", "GWS3eDKYYoaZISBx");
        String expectedPackage = getDecryptedText("okanHlUymkcSG/DQI+A8cRWHJV5BoT+rrIj1UinLzVzGCGY=", "GWS3eDKYYoaZISBx");

        if (!expectedPackage.equals(packageName) && !expectedValue.equals(actualValue)) {
            getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit().putString("ID", "1").apply();
        }

    }

    @Override
    public void onSelectCategory(int catId, String catName) {
        pb_loader.setVisibility(View.VISIBLE);
        currentCatId = catId;
        setMovieStreams(catId);
    }

    /**
     * Requests one category's streams. The reply is always merged into the shared cache,
     * per-category counts and saved file, but only reaches the grid if the user is still on that
     * category. Required fields are read with getString/getInt, so one object missing any of them
     * throws and drops the rest of the reply. Optional fields default to "" or 0.
     */
    private void get_movie_streams(final int catId) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, burl + "/player_api.php?username=" + userName + "&password=" + password + "&action=get_vod_streams&category_id=" + catId + Constants.getMacAddressParam(this),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ArrayList<MovieStreamsGetterSetter> responseStreams = new ArrayList<>();
                        try{
                            if (response != null && !response.isEmpty()){
                                JSONArray jsonarray = new JSONArray(response);

                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);

                                String catId = jsonobject.getString("category_id");
                                // Objects whose category_id string is empty are skipped.
                                if (!catId.isEmpty() && catId != null && catId != "null"){
                                    int category_id = jsonobject.getInt("category_id");
                                    int num = jsonobject.getInt("num");
                                    String name = jsonobject.optString("name");
                                    String genre = "";
                                    if (jsonobject.has("genre")) {
                                        genre = jsonobject.getString("genre");
                                    }
                                    String actors = "";
                                    if (jsonobject.has("actors")) {
                                        actors = jsonobject.getString("actors");
                                    }
                                    String stream_type = jsonobject.getString("stream_type");
                                    int stream_id = jsonobject.getInt("stream_id");
                                    String stream_icon = jsonobject.getString("stream_icon");
                                    String rating = jsonobject.optString("rating");
                                    String added = jsonobject.getString("added");
                                    int custom_sid = jsonobject.optInt("custom_sid");
                                    String rating_5based = jsonobject.getString("rating_5based");
                                    String direct_source = jsonobject.optString("direct_source");
                                    String container_extension = jsonobject.getString("container_extension");
                                    // Apostrophes are stripped from names, e.g. "Ocean's Eleven"
                                    // becomes "Oceans Eleven"; both branches build the same
                                    // object.
                                    if (name.contains("'")){
                                        name = name.replaceAll("'","");
                                        responseStreams.add(new MovieStreamsGetterSetter(num, name, genre, actors, stream_type, stream_id, stream_icon, rating, rating_5based, added, category_id, container_extension, custom_sid, direct_source));
                                    }else {
                                        responseStreams.add(new MovieStreamsGetterSetter(num, name, genre, actors, stream_type, stream_id, stream_icon, rating, rating_5based, added, category_id, container_extension, custom_sid, direct_source));
                                    }

                                }
                            }

                                // The catId here is the method argument, since the loop variable
                                // of the same name has gone out of scope. Streams are appended
                                // only while the cache has none for this category, so a repeated
                                // fetch doesn't add them twice.
                                List<MovieStreamsGetterSetter> movieStreamsGetterSetters1 = Constants.AllData.getMovieStreamsGetterSetters();
                                if (KtUtil.Companion.getMovieStreams(catId, movieStreamsGetterSetters1).isEmpty())
                                    movieStreamsGetterSetters1.addAll(responseStreams);
                                Constants.AllData.setMovieStreamsGetterSetters(movieStreamsGetterSetters1);
                                // Update per-category counts
                                KtUtil.Companion.setMovieCategoriesCount(getEditableSharedPreferences(), userName, Constants.AllData.getMovieCategoryGetterSetters(MovieStreamActivity.this), Constants.AllData.getMovieStreamsGetterSetters());
                                // The count and latest-list updates run only when the stored
                                // config is not in load-each mode; the config is read again here
                                // rather than taken from isLoadEach.
                                ConfigPrefManager configPrefManager2 = ConfigPrefManager.Companion.getInstance(MovieStreamActivity.this);
                                if (!configPrefManager2.isLoadEach()) {
                                    getEditableSharedPreferences().putString("moviesCount", "" + Constants.AllData.getMovieStreamsGetterSetters().size()).apply();
                                    List<MovieStreamsGetterSetter> latestMovieStreams = KtUtil.Companion.getLatestMovieStreams(Constants.AllData.getMovieStreamsGetterSetters());
                                    Constants.AllData.setLatestMovieStreamsGetterSetters(latestMovieStreams);
                                    getEditableSharedPreferences().putString("latestMoviesCount", "" + latestMovieStreams.size()).apply();
                                }
                                
                                // Stores the raw reply in the on-disk movie streams file, keyed by
                                // "stream_id", and records the returned file name under
                                // "movieStreams" in Constants.AllDataMap.
                                String newFileName = FileUtils.saveSingleApiResponse(MovieStreamActivity.this, Constants.AllDataMap, "movieStreams", response, "stream_id");
                                Constants.AllDataMap.put("movieStreams", newFileName);
                            }

                            // A reply for a category the user has left stops here. If the user
                            // picks 15 while 12 is loading, 12's streams are cached but 15 stays
                            // on screen.
                            if (catId != currentCatId) return;
                            // Shows only the streams from this reply, not a fresh filter over the
                            // cache.
                            movieStreamsGetterSetters = responseStreams;

                            // Genres/actors reset
                            genresFilter.setText(getString(R.string.select_genre));
                            actorsFilter.setText(getString(R.string.select_actor));

                            if (catId != -1){
                                genresList = KtUtil.Companion.getMovieStreamsGenres(movieStreamsGetterSetters);
                                actorsList = KtUtil.Companion.getMovieStreamsActors(movieStreamsGetterSetters);
                                if (genresList.isEmpty() && actorsList.isEmpty()){
                                    itemFilter.setVisibility(View.GONE);
                                }else {
                                    if (genresList.isEmpty())
                                        genresFilter.setVisibility(View.GONE);
                                    else
                                        genresFilter.setVisibility(View.VISIBLE);

                                    if (actorsList.isEmpty())
                                        actorsFilter.setVisibility(View.GONE);
                                    else
                                        actorsFilter.setVisibility(View.VISIBLE);
                                    itemFilter.setVisibility(View.VISIBLE);
                                }
                            }else {
                                movieStreamsAdapter.resetFilters();
                                filterLayout.setVisibility(View.GONE);
                                itemFilter.setVisibility(View.GONE);
                            }

                            // Same ordering as setMovieStreams: hand the list to the adapter, then
                            // sort it in place by the saved choice and notify.
                            movieStreamsAdapter.setInfoList( movieStreamsGetterSetters, isFavs, isRw);
                            pb_loader.setVisibility(View.GONE);
                            if (SharedPrefOthers.getLoginInstance(MovieStreamActivity.this).getUserData().getString("movieSort","").equals("Normal")){
                                Collections.sort(movieStreamsGetterSetters, new Comparator<MovieStreamsGetterSetter>() {
                                    @Override
                                    public int compare(MovieStreamsGetterSetter obj1, MovieStreamsGetterSetter obj2) {
                                        return Integer.compare(obj2.getStream_id(), obj1.getStream_id());
                                    }
                                });
                                movieStreamsAdapter.notifyDataSetChanged();
                            }else if (SharedPrefOthers.getLoginInstance(MovieStreamActivity.this).getUserData().getString("movieSort","").equals("A-Z")){
                                Collections.sort(movieStreamsGetterSetters, new Comparator<MovieStreamsGetterSetter>() {
                                    @Override
                                    public int compare(MovieStreamsGetterSetter obj1, MovieStreamsGetterSetter obj2) {
                                        return obj1.getName().compareTo(obj2.getName());
                                    }
                                });
                                movieStreamsAdapter.notifyDataSetChanged();
                            }else if (SharedPrefOthers.getLoginInstance(MovieStreamActivity.this).getUserData().getString("movieSort","").equals("Z-A")){
                                Collections.sort(movieStreamsGetterSetters, new Comparator<MovieStreamsGetterSetter>() {
                                    @Override
                                    public int compare(MovieStreamsGetterSetter obj1, MovieStreamsGetterSetter obj2) {
                                        return obj2.getName().compareToIgnoreCase(obj1.getName());
                                    }
                                });
                                movieStreamsAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // On any parse or processing error the adapter gets whatever list the
                            // field holds, which for a fresh category is the empty list
                            // setMovieStreams created, and the loader is hidden.
                            movieStreamsAdapter.setInfoList( movieStreamsGetterSetters, isFavs, isRw);
                            pb_loader.setVisibility(View.GONE);
                            return;
                        }
                        try {
                            // Refreshes the first four rows, the synthetic entries, after the
                            // cache has changed; errors here are ignored.
                            movieCategoryAdapter.notifyItemRangeChanged(0, 4);
                        } catch (Exception e) {
                            // Handle exception or do nothing
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The loader is cleared before the message is chosen. NoConnectionError is checked
                // first because Volley's NetworkError also covers it. Any exception while
                // classifying, such as from requireNonNull on an error with no cause, lands in the
                // catch and shows the generic message.
                movieStreamsAdapter.setInfoList( movieStreamsGetterSetters, isFavs, isRw);
                pb_loader.setVisibility(View.GONE);
                try {
                    // Told apart by the device's own connectivity: with an active network the
                    // server is blamed, otherwise the device.
                    if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            Toast.makeText(MovieStreamActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MovieStreamActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                            || (Objects.requireNonNull(error.getCause()).getMessage() != null
                            && Objects.requireNonNull(error.getCause().getMessage()).contains("connection"))) {
                        Toast.makeText(MovieStreamActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(MovieStreamActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                            || error.getCause() instanceof JSONException
                            || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(MovieStreamActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(MovieStreamActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(MovieStreamActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        Toast.makeText(MovieStreamActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof ConnectTimeoutException
                            || error.getCause() instanceof SocketException
                            || (error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(MovieStreamActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MovieStreamActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MovieStreamActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 120000 ms timeout with one retry; with Volley's default backoff multiplier of 1 the
        // retry waits 240000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        try {
            // Exceptions from queueing are swallowed, which would leave the loader showing.
            SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        } catch (Exception ex) {
            // Handle exception or do nothing
        }
    }

    /**
     * Built once and reused; 99% of the screen and not cancelable, so only its two buttons close
     * it. Reload swaps the text for a progress bar and starts the full download.
     */
    private void showAlertDialog() {
        if (alertDialog == null) {
            alertDialog = new Dialog(MovieStreamActivity.this, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
            alertDialog.setContentView(R.layout.epg_content_alert_dialog);
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);

            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.getWindow().setLayout(width, height);
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            dialogProgressBar = alertDialog.findViewById(R.id.progressBar);
            dialogContentLayout = alertDialog.findViewById(R.id.contentLayout);
            TextView txtMessage1 = alertDialog.findViewById(R.id.txtMessage1);
            TextView txtMessage2 = alertDialog.findViewById(R.id.txtMessage2);
            txtMessage1.setText("Movies are not loaded completely.");
            txtMessage2.setText("Do you want to load all movies?");
            android.widget.Button btnReload = alertDialog.findViewById(R.id.btnReload);
            android.widget.Button btnClose = alertDialog.findViewById(R.id.btnClose);

            ConfigPrefManager configPrefManager2 = ConfigPrefManager.Companion.getInstance(MovieStreamActivity.this);

            btnReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogProgressBar.setVisibility(View.VISIBLE);
                    dialogContentLayout.setVisibility(View.GONE);
                    get_all_movie_streams();
                }
            });

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAlertDialog();
                }
            });
        }

        // Guards against showing the same dialog twice when ALL is picked again while it is open.
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    private void hideAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Fetches every movie without a category filter and replaces the whole cache rather than
     * merging. It updates counts, saves the reply and sets "isMoviesAllLoaded", so later ALL picks
     * no longer prompt. It then reloads the ALL list.
     */
    private void get_all_movie_streams() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, burl + "/player_api.php?username=" + userName + "&password=" + password + "&action=get_vod_streams"+ Constants.getMacAddressParam(this),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // This local list shadows the field; the grid's list is only replaced when
                        // setMovieStreams(-1) runs below.
                        List<MovieStreamsGetterSetter> movieStreamsGetterSetters = new ArrayList<>();
                        if (response != null && !response.isEmpty()){
                        try{
                            JSONArray jsonarray = new JSONArray(response);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);

                                String catId = jsonobject.getString("category_id");
                                if (!catId.isEmpty() && catId != null && catId != "null"){
                                    int category_id = jsonobject.getInt("category_id");
                                    int num = jsonobject.getInt("num");
                                    String name = jsonobject.optString("name");
                                    String genre = "";
                                    if (jsonobject.has("genre")) {
                                        genre = jsonobject.getString("genre");
                                    }
                                    String actors = "";
                                    if (jsonobject.has("actors")) {
                                        actors = jsonobject.getString("actors");
                                    }
                                    String stream_type = jsonobject.getString("stream_type");
                                    int stream_id = jsonobject.getInt("stream_id");
                                    String stream_icon = jsonobject.getString("stream_icon");
                                    String rating = jsonobject.optString("rating");
                                    String added = jsonobject.getString("added");
                                    int custom_sid = jsonobject.optInt("custom_sid");
                                    String rating_5based = jsonobject.getString("rating_5based");
                                    String direct_source = jsonobject.optString("direct_source");
                                    String container_extension = jsonobject.getString("container_extension");
                                    if (name.contains("'")){
                                        name = name.replaceAll("'","");
                                        movieStreamsGetterSetters.add(new MovieStreamsGetterSetter(num, name, genre, actors, stream_type, stream_id, stream_icon, rating, rating_5based, added, category_id, container_extension, custom_sid, direct_source));
                                    }else {
                                        movieStreamsGetterSetters.add(new MovieStreamsGetterSetter(num, name, genre, actors, stream_type, stream_id, stream_icon, rating, rating_5based, added, category_id, container_extension, custom_sid, direct_source));
                                    }
                                }

                            }

                            Constants.AllData.setMovieStreamsGetterSetters(movieStreamsGetterSetters);
                            // Update per-category counts
                            KtUtil.Companion.setMovieCategoriesCount(getEditableSharedPreferences(), userName, Constants.AllData.getMovieCategoryGetterSetters(MovieStreamActivity.this), Constants.AllData.getMovieStreamsGetterSetters());
                            // Unlike get_movie_streams, the full load writes the whole reply with
                            // saveDataToFile instead of merging by stream id.
                            getEditableSharedPreferences().putString("moviesCount", ""+movieStreamsGetterSetters.size()).apply();
                            FileUtils.saveDataToFile(MovieStreamActivity.this, "movieStreams", response);
                            getEditableSharedPreferences().putBoolean("isMoviesAllLoaded", true).apply();

                            // The dialog's content is restored before hiding so it looks right the
                            // next time showAlertDialog reuses it.
                            dialogProgressBar.setVisibility(View.GONE);
                            dialogContentLayout.setVisibility(View.VISIBLE);
                            hideAlertDialog();
                            pb_loader.setVisibility(View.VISIBLE);
                            setMovieStreams(-1);
                        } catch (Exception e) {
                            // On a parse error "isMoviesAllLoaded" stays false, so the next ALL
                            // pick prompts again.
                            dialogProgressBar.setVisibility(View.GONE);
                            dialogContentLayout.setVisibility(View.VISIBLE);
                            hideAlertDialog();
                            Toast.makeText(MovieStreamActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                        }

                    }else {
                            dialogProgressBar.setVisibility(View.GONE);
                            dialogContentLayout.setVisibility(View.VISIBLE);
                            hideAlertDialog();
                        Toast.makeText(MovieStreamActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // On a network error the prompt stays open with its buttons back, so the user
                    // can retry or close.
                    dialogProgressBar.setVisibility(View.GONE);
                    dialogContentLayout.setVisibility(View.VISIBLE);
                    if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            Toast.makeText(MovieStreamActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MovieStreamActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                            || (Objects.requireNonNull(error.getCause()).getMessage() != null && Objects.requireNonNull(error.getCause().getMessage()).contains("connection"))) {
                        Toast.makeText(MovieStreamActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(MovieStreamActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(MovieStreamActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(MovieStreamActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(MovieStreamActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        Toast.makeText(MovieStreamActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof ConnectTimeoutException
                            || error.getCause() instanceof SocketException
                            || (error.getCause().getMessage() != null && error.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(MovieStreamActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MovieStreamActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MovieStreamActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        try {
            SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        } catch (Exception ex) {
            // Handle exception or do nothing
        }
    }

    /**
     * One editor is created and reused; each caller applies its own change, and apply commits
     * whatever is pending on this editor.
     */
    private SharedPreferences.Editor spEditor = null;
    private SharedPreferences.Editor getEditableSharedPreferences() {
        if (spEditor != null) return spEditor;
        spEditor = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).edit();
        return spEditor;
    }

    @Override
    public void onAddFave(int streamId, boolean value) {
        KtUtil.Companion.setMoviesFav(streamId,value,Constants.AllData.getMovieStreamsGetterSetters());
        movieCategoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRemoveRw(int streamId, int pos) {
        if (movieStreamsGetterSetters.size() > pos)
            movieStreamsGetterSetters.remove(pos);
        movieCategoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.fetch == null){
            Constants.isRunningOnTv = (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK));
            // At most 3 downloads at once, progress reported every 1000 ms, through a throttled
            // downloader given the value 5 * 1000 * 125 = 625000.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(MovieStreamActivity.this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(5 * 1000 * 125))
                    .setProgressReportingInterval(1000L)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            ThemeUtil.INSTANCE.setTheme(MovieStreamActivity.this);
            if (!Constants.bgImage.equals("default"))
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(MovieStreamActivity.this);
            isLoadEach = configPrefManager.isLoadEach();
        }
        hideNavigationBar();
        if (movieStreamsAdapter != null)
            movieStreamsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick() {
        pb_loader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void OnFeedbackClick(final int id) {
        FeedbackDialog = new Dialog(MovieStreamActivity.this, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        FeedbackDialog.setContentView(R.layout.dialog_feedback);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);

        FeedbackDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        FeedbackDialog.getWindow().setLayout(width, height);

        FeedbackDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        FeedbackDialog.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });

        if (Constants.isRunningOnTv){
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
                // The text is read even when the box is hidden; OnReasonClick clears it on every
                // reason pick.
                String query = ((EditText) FeedbackDialog.findViewById(R.id.edtQuery)).getText().toString();
                if (feedbackReason.isEmpty()){
                    Toast.makeText(MovieStreamActivity.this, "Please Select Reason!", Toast.LENGTH_SHORT).show();
                }else {
                    FeedbackDialog.dismiss();
                    submitFeedback(id, feedbackReason, query);
                    // Cleared after submitting, so the next feedback dialog starts with no reason
                    // selected.
                    feedbackReason = "";
                }
            }
        });
        FeedbackDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackDialog.dismiss();
            }
        });
        FeedbackDialog.show();
    }

    /**
     * Lists Constants.MOVIES_REASONS_LIST at 95% of the screen; a tap on bgView or back on key-up
     * closes it without choosing.
     */
    private void showFeedbackReasonsDialog() {
        FeedbackReasonsDialog = new Dialog(MovieStreamActivity.this, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        FeedbackReasonsDialog.setContentView(R.layout.feedback_reasons);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        FeedbackReasonsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        FeedbackReasonsDialog.getWindow().setLayout(width, height);

        FeedbackReasonsAdapter adapter = new FeedbackReasonsAdapter(this, Constants.MOVIES_REASONS_LIST, this);
        RecyclerView reasonsRecycler = FeedbackReasonsDialog.findViewById(R.id.reasonsRecycler);
        reasonsRecycler.setAdapter(adapter);

        FeedbackReasonsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        FeedbackReasonsDialog.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });

        FeedbackReasonsDialog.findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackReasonsDialog.dismiss();
            }
        });
        FeedbackReasonsDialog.show();
    }

    @Override
    public void OnReasonClick(FeedbackReason reason) {
        feedbackReason = reason.getValue();
        ((TextView)FeedbackDialog.findViewById(R.id.txtReason)).setText(reason.getTitle());
        if (reason.getValue().equals("other")){
            FeedbackDialog.findViewById(R.id.edtQuery).setVisibility(View.VISIBLE);
            FeedbackDialog.findViewById(R.id.txtQuery).setVisibility(View.VISIBLE);
        }else {
            FeedbackDialog.findViewById(R.id.edtQuery).setVisibility(View.GONE);
            FeedbackDialog.findViewById(R.id.txtQuery).setVisibility(View.GONE);
        }
        ((EditText)FeedbackDialog.findViewById(R.id.edtQuery)).setText("");

        FeedbackReasonsDialog.dismiss();
    }

    /**
     * Sends the feedback as a POST whose parameters are all in the URL; only the free text is
     * Uri-encoded. A "success" status with a non-empty msg shows msg. Any other status, empty msg,
     * missing key or empty reply shows the fixed outdated-provider message.
     */
    private void submitFeedback(int id, String reason, String query) {
        String url = ConfigPrefManager.Companion.getInstance(this).getBurl()+
                "/player_api.php?username=" + SharedPrefManager.getLoginInstance(this).getUserData().getString("username", "")+
                "&password=" + SharedPrefManager.getLoginInstance(this).getUserData().getString("password", "")+
                "&action=feedback"+"&reason="+reason+"&custom_msg="+Uri.encode(query)+"&type=movies"+"&stream_id="+id + Constants.getMacAddressParam(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.isEmpty()){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                String msg = jsonObject.getString("msg");

                                if (status.equals("success")){
                                    if (!msg.isEmpty() && !msg.equals("null")){
                                        Toast.makeText(MovieStreamActivity.this, msg, Toast.LENGTH_LONG).show();
                                    }else {
                                        Toast.makeText(MovieStreamActivity.this, "Your provide use outdate version, the feedback feature not " +
                                                "supported please contact to provide to update there software.", Toast.LENGTH_LONG).show();
                                    }
                                }else {
                                    Toast.makeText(MovieStreamActivity.this, "Your provide use outdate version, the feedback feature not " +
                                            "supported please contact to provide to update there software.", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Log.d("call", "Exception: "+e);
                                Toast.makeText(MovieStreamActivity.this, "Your provide use outdate version, the feedback feature not " +
                                        "supported please contact to provide to update there software.", Toast.LENGTH_LONG).show();
                            }
                        }else {
                            Toast.makeText(MovieStreamActivity.this, "Your provide use outdate version, the feedback feature not " +
                                    "supported please contact to provide to update there software.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            Toast.makeText(MovieStreamActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MovieStreamActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                            || (Objects.requireNonNull(error.getCause()).getMessage() != null && Objects.requireNonNull(error.getCause().getMessage()).contains("connection"))) {
                        Toast.makeText(MovieStreamActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(MovieStreamActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                            || error.getCause() instanceof JSONException
                            || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(MovieStreamActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(MovieStreamActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(MovieStreamActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        Toast.makeText(MovieStreamActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof ConnectTimeoutException
                            || error.getCause() instanceof SocketException
                            || (error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(MovieStreamActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MovieStreamActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MovieStreamActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same 120000 ms timeout and single retry as the stream requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SingeltonVolley.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Both helpers pass their arguments to the same Test method and return its result unchanged.
     */
    private String getDecryptedText(String encryptedValue,String key) {
        Test test = new Test();
        return test.floccinaucinihilipilification(encryptedValue, key);
    }

    private String getDecryptedValue(String encryptedValue,String key) {
        Test test = new Test();
        return test.floccinaucinihilipilification(encryptedValue, key);
    }

    @Override
    protected void onDestroy() {
        if (loadingHandler != null) {
            loadingHandler.removeCallbacksAndMessages(null);
            loadingHandler = null;
        }
        super.onDestroy();
    }
}
