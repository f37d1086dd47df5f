/*
 * Shows one series' seasons and episodes, lets the user sort the seasons, report a problem with an
 * episode, and download an episode into app storage. On creation it reads the login and server
 * base URL from preferences, and the series id, category, name and cover from the launching
 * intent. get_series_Info then fetches the series info, fills the detail panel and the season
 * list, and chains into get_season_episodes, which lists the episodes of the season held in the
 * season field. Tapping a season sets that field and reloads the episodes. A download goes from
 * onEpisodeDownloadClick through isAnythingDownloading and a confirm dialog into downloadVideo,
 * all using the static Constants.fetch instance; feedback goes from OnFeedbackClick through the
 * reasons dialog to submitFeedback.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talvedor.player.R;
import com.talvedor.player.Adapter.Episode2Adapter;
import com.talvedor.player.Adapter.FeedbackReasonsAdapter;
import com.talvedor.player.Adapter.SeasonAdapter;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.EpisodeGetterSetter2;
import com.talvedor.player.GetterSetter.FeedbackReason;
import com.talvedor.player.GetterSetter.SeasonGetterSetter;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.FileUtils;
import com.talvedor.player.utility.Infoo;
import com.talvedor.player.utility.KtUtil;
import com.talvedor.player.utility.ThemeUtil;
import com.talvedor.player.utility.ThrottledHttpUrlConnectionDownloader;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Status;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as the callback target for the season list, the feedback reasons list and the episode
 * list's feedback and download actions, so those adapters call back into the methods below.
 */
public class SeasonActivity extends BaseActivity implements SeasonAdapter.OnSeasonClick, Episode2Adapter.OnFeedbackClick, FeedbackReasonsAdapter.OnReasonClick,Episode2Adapter.OnEpisodeDownloadClick {

    RecyclerView EpisodesRecyclerView, SeriesSeasonRecyclerView;
    String userName, password, burl;
    private Database database;
    /**
     * Season rows shown by the season list. get_series_Info replaces this list object on each
     * response, and the sort code reorders it in place before notifying the adapter that holds it.
     */
    ArrayList<SeasonGetterSetter> seasonGetterSetters = new ArrayList<>();
    /**
     * Episodes of the selected season. get_season_episodes swaps in a new list when a key matches
     * the selected season, and the episode adapter is rebuilt around whichever list is current.
     */
    ArrayList<EpisodeGetterSetter2> episodeGetterSetters = new ArrayList<>();
    Episode2Adapter episodeAdapter;
    SeasonAdapter seasonAdapter;
    LinearLayoutManager gridLayoutManager2;
    ProgressBar pb_loader;
    /**
     * Both come from the intent extras catId and seriesID and default to 0. CAT_ID is used only to
     * look up the category name that becomes a folder in the download path.
     */
    int CAT_ID = 0, seriesID;
    RelativeLayout mainAppLayout;
    SharedPreferences prefManager;
    Dialog sortDialogue;
    /**
     * Last choice made in the sort dialog. It starts empty and keeps its value between dialog
     * openings, so pressing Save before any option has been checked in this activity shows Nothing
     * Selected.
     */
    String sort = "";

    RelativeLayout root;
    ImageView rootBgImage;
    RatingBar ratingBar;
    TextView tvGenre, tvReleaseDate, tvDirector, tvCast;

    CardView itemHome, itemRefreshAll, itemDownloads, itemSettings, itemLogout;
    TextView tvName;
    ImageView coverImage, coverImageShadow;
    Dialog logoutDialogue, downloadAlertDialog;
    Dialog FeedbackDialog, FeedbackReasonsDialog;
    /**
     * Value of the reason picked in the reasons dialog. Empty means none is picked, which blocks
     * submit. It is reset only after a submit, not when the dialog is closed.
     */
    String feedbackReason = "";
    View backButton;
    LinearLayout seriesInfoPanel;
    ImageView seriesPoster;
    /**
     * Cover URL from the intent. It is the backdrop source, the poster fallback in
     * populateSeriesInfo, and a value handed to every episode adapter.
     */
    String coverImageUrl;
    public static FragmentManager fragmentManager;
    BlurView headBlur;
    /**
     * Season number whose episodes are listed. It starts at 1, is set to the first key of the
     * episodes object on load, and is set to the clicked value by onSeasonItemClick.
     */
    int season = 1;
    /**
     * Series name from the intent. It is shown as the screen title and used as a folder level in
     * the download path.
     */
    String name = "";

    /**
     * Order matters here. The layout must be set before initiate looks up views, and initiate must
     * run before SetListener, which attaches listeners to the menu cards that initiate found.
     * initiate also starts the first network load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_series_season);
        database = new Database(SeasonActivity.this);
        // Publishes this activity's fragment manager through the shared Constants field;
        // downloadVideo and the Fetch setup paths set it again.
        Constants.mFragmentManager = getSupportFragmentManager();
        windowManger();
        initiate();
        SetListener();

    }

    /**
     * Asks for confirmation in a non-cancelable dialog sized to 95% of the screen. Only Yes goes
     * on to downloadVideo with the same URL and episode; No just closes the dialog.
     */
    private void showDownloadAlertDialogue(String m3uUrl, EpisodeGetterSetter2 episodeGetterSetter2) {
        // Reads the storage choice saved under path in LPTV_PREF, defaulting to phone, and passes
        // it on to downloadVideo.
        String pathh = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getString("path", "phone");
        downloadAlertDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        downloadAlertDialog.setContentView(R.layout.alert_download_limit);
        // 95% of the display in each direction; a 1920x1080 display gives a 1824x1026 dialog
        // window.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        downloadAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        downloadAlertDialog.getWindow().setLayout(width, height);
        // Non-cancelable, so back and touches outside do not close it; the two buttons are the
        // only way out.
        downloadAlertDialog.setCancelable(false);
        Button btnYes = downloadAlertDialog.findViewById(R.id.btn_yes);
        Button btnNo = downloadAlertDialog.findViewById(R.id.btn_no);

        downloadAlertDialog.show();
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the download starts, so the loader shown by
                // downloadVideo is visible on the screen beneath.
                downloadAlertDialog.dismiss();
                downloadVideo(pathh, m3uUrl, episodeGetterSetter2);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadAlertDialog.dismiss();
            }
        });
    }

    /**
     * Queues the episode file with the shared Fetch instance unless the count of downloads in the
     * last 24 hours has reached 3. The destination folder sits under the app's external Downloads
     * directory and is built from the category, the series name and the season.
     */
    private void downloadVideo(String pathh, String m3uUrl, EpisodeGetterSetter2 episodeGetterSetter2) {
        SharedPrefOthers sharedPrefOthers = SharedPrefOthers.getLoginInstance(SeasonActivity.this);
        // Counts 0 to 2 let the download through; 3 or more fall to the limit toast in the else
        // branch.
        if(!(sharedPrefOthers.getDownloadsInLast24Hours() >= 3) ) {
            pb_loader.setVisibility(View.VISIBLE);
            // Looks up the category name for CAT_ID in the cached series categories; the result
            // becomes one folder level in the path.
            String cat_name = KtUtil.Companion.getSeriesCatName(CAT_ID, Constants.AllData.getSeriesCategoryGetterSetters(SeasonActivity.this));
            try {
                // Pauses the calling thread for one second before the path is built; an interrupt
                // only prints the stack trace and the method carries on.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // For category Drama, series Show and season 2 this gives /<app
            // name>/Series/Drama/Show/S2, which is then appended to the Downloads directory.
            String dest = "/" + getString(R.string.app_name) + "/Series/" + cat_name + "/" + name + "/S" + episodeGetterSetter2.getSeason();
            // App-specific external storage, which can be null when that storage is unavailable;
            // isInsideFolder treats a null base as outside.
            File downloadsDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            String path = downloadsDir + dest;
            // Both the folder and the final file must resolve inside the Downloads directory.
            // Category, series or title text containing .. segments or separators could otherwise
            // point elsewhere, so either failing check stops the download with a toast.
            if (!isInsideFolder(downloadsDir, new File(path))
                    || !isInsideFolder(downloadsDir, new File(path + "/" + episodeGetterSetter2.getTitle()))) {
                pb_loader.setVisibility(View.GONE);
                Toast.makeText(SeasonActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                return;
            }
            // mkdir creates only the last level, so it succeeds only when every parent folder
            // already exists; its result is not checked.
            if (!new File(path).exists())
                new File(path).mkdir();
            String file = "file://" + path + "/" + episodeGetterSetter2.getTitle();
            // Whitespace around the stream URL is trimmed before the request is built.
            String url = m3uUrl.trim();
            com.tonyodev.fetch2.Request request = new com.tonyodev.fetch2.Request(url, file);
            request.setPriority(com.tonyodev.fetch2.Priority.HIGH);
            request.setNetworkType(NetworkType.ALL);
            // Builds the shared Fetch instance if no earlier path has. This configuration allows 3
            // concurrent downloads and uses ThrottledHttpUrlConnectionDownloader, while onResume
            // and isAnythingDownloading build theirs without it, so the active configuration
            // depends on which of them runs first.
            if (Constants.fetch == null) {
                Constants.mFragmentManager = getSupportFragmentManager();
                Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
                FetchConfiguration fetchConfiguration1 = new FetchConfiguration.Builder(SeasonActivity.this)
                        .enableLogging(true)
                        .setDownloadConcurrentLimit(3)
                        .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625_000L))
                        .setProgressReportingInterval(1000)
                        .build();
                Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration1);
            }
            // The timestamp is stored before the enqueue result is known, so a request that fails
            // to queue still counts toward the 24-hour limit.
            sharedPrefOthers.addDownloadTimestamp(System.currentTimeMillis());
            // On success the callback shows a toast, hides the loader and opens
            // DownloadedSeriesActivity; on error it only hides the loader and shows a toast.
            Constants.fetch.enqueue(request, updatedRequest -> {
                //Request was successfully enqueued for download.
                Toast.makeText(SeasonActivity.this, "Downloading...", Toast.LENGTH_SHORT).show();
                pb_loader.setVisibility(View.GONE);
                startActivity(new Intent(SeasonActivity.this, DownloadedSeriesActivity.class));

            }, error -> {
                //An error occurred enqueuing the request.
                pb_loader.setVisibility(View.GONE);
                Toast.makeText(SeasonActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            });
        }else {
            Toast.makeText(SeasonActivity.this, "Download limit reached (3 per 24 hours)", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tells whether target resolves to a path under base. Canonical paths are compared, so ..
     * segments and symbolic links are resolved first. A null base or an I/O error while resolving
     * gives false.
     */
    private static boolean isInsideFolder(File base, File target) {
        if (base == null) {
            return false;
        }
        try {
            // The trailing separator stops a sibling that shares the prefix from passing. With
            // base /data/Download, /data/Downloads/x fails while /data/Download/x passes, and the
            // base itself fails too.
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode, so a swipe shows them briefly
     * before they hide again; onResume reapplies the flags on each return.
     */
    private void hideNavigationBar() {
        final int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE;

        // The flags are set on the root layout, so initiate must already have run, as it does from
        // onCreate before any resume.
        View contentView = findViewById(R.id.main_layout);
        contentView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Confirms logout. Yes logs out the stored login, clears every key in LPTV_PREF and sends the
     * user to the login screen; No closes the dialog.
     */
    private void showLogoutDialogue() {
        logoutDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        logoutDialogue.setContentView(R.layout.custom_logout_dilogue);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        logoutDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        logoutDialogue.getWindow().setLayout(width, height);
        logoutDialogue.setCancelable(false);
        Button btnYes = logoutDialogue.findViewById(R.id.btn_yes);
        Button btnNo = logoutDialogue.findViewById(R.id.btn_no);

        logoutDialogue.show();
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPrefManager.getLoginInstance(SeasonActivity.this).logout();
                SharedPreferences pref = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
                // Clearing LPTV_PREF also drops the saved download path read by
                // showDownloadAlertDialogue.
                pref.edit().clear().apply();
                LoginUsernamePasswordActivity.goToLoginActivity(SeasonActivity.this);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialogue.dismiss();
            }
        });
    }

    /**
     * Picks RenderEffectBlur on Android 12 (API 31) and later, and RenderScriptBlur below it,
     * where RenderEffect is not available.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new RenderEffectBlur();
        } else {
            return new RenderScriptBlur(this);
        }
    }

    /**
     * Blurs the content of root behind the top bar. It is skipped on TV, and any failure is only
     * printed, so the screen still opens without blur.
     */
    private void setUpBlurView() {
        if (Constants.isRunningOnTv)
            return;
        try {
            headBlur = findViewById(R.id.top);
            final float radius = Constants.BLUR_VIEW_RADIUS;
            // The window background is used to clear each frame before root is drawn into the
            // blur.
            final Drawable windowBackground = getWindow().getDecorView().getBackground();
            BlurAlgorithm algrm = getBlurAlgorithm();

            headBlur.setupWith(root, algrm)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurRadius(radius);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies immersive mode, makes sure the shared Fetch instance exists, reapplies the stored
     * season order to the current list and refreshes the episode list, so changes made on other
     * screens show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideNavigationBar();
        // The theme and custom background are reapplied only inside this block, that is, only when
        // the Fetch instance was missing and gets built here.
        if (Constants.fetch == null) {
            Constants.mFragmentManager = getSupportFragmentManager();
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            FetchConfiguration fetchConfiguration1 = new FetchConfiguration.Builder(SeasonActivity.this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration1);
            ThemeUtil.INSTANCE.setTheme(this);
            if(!Constants.bgImage.equals("default")){
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }
        // Each of the three branches rebuilds the season adapter; an empty or unknown seasonSort
        // leaves the existing adapter untouched.
        if (SharedPrefOthers.getLoginInstance(this).getUserData().getString("seasonSort", "").equals("Normal")) {
            seasonAdapter = new SeasonAdapter(this, seasonGetterSetters, SeasonActivity.this);
            SeriesSeasonRecyclerView.setAdapter(seasonAdapter);
            seasonAdapter.notifyDataSetChanged();
        } else if (SharedPrefOthers.getLoginInstance(this).getUserData().getString("seasonSort", "").equals("A-Z")) {
            // Compares season numbers as text, so seasons 1, 2 and 10 sort A-Z as 1, 10, 2.
            Collections.sort(seasonGetterSetters, new Comparator<SeasonGetterSetter>() {
                public int compare(SeasonGetterSetter obj1, SeasonGetterSetter obj2) {
                    return String.valueOf(obj1.getSeason()).compareToIgnoreCase(String.valueOf(obj2.getSeason()));
                }
            });
            seasonAdapter = new SeasonAdapter(this, seasonGetterSetters, SeasonActivity.this);
            SeriesSeasonRecyclerView.setAdapter(seasonAdapter);
            seasonAdapter.notifyDataSetChanged();
        } else if (SharedPrefOthers.getLoginInstance(this).getUserData().getString("seasonSort", "").equals("Z-A")) {
            // Same text comparison with the arguments swapped, so seasons 1, 2 and 10 become 2,
            // 10, 1.
            Collections.sort(seasonGetterSetters, new Comparator<SeasonGetterSetter>() {
                public int compare(SeasonGetterSetter obj1, SeasonGetterSetter obj2) {
                    return String.valueOf(obj2.getSeason()).compareToIgnoreCase(String.valueOf(obj1.getSeason()));
                }
            });
            seasonAdapter = new SeasonAdapter(this, seasonGetterSetters, SeasonActivity.this);
            SeriesSeasonRecyclerView.setAdapter(seasonAdapter);
            seasonAdapter.notifyDataSetChanged();

        }
        // Reapplies the status bar colour, since another screen may have changed the window flags.
        windowManger();
        // episodeAdapter stays null until the first episode response has arrived.
        if (episodeAdapter != null) {
            episodeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires the side menu cards. It needs initiate to have found them first, and the Downloads
     * card gets its listener even when initiate has hidden it.
     */
    private void SetListener() {
        itemHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SeasonActivity.this, NewDashboardActivity.class);
                startActivity(intent); }
        });

        itemRefreshAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts from the splash screen flagged as coming from login; finishAffinity
                // closes this activity and the ones below it in the task, so the reload starts
                // with a fresh stack.
                Intent intent = new Intent(SeasonActivity.this, SplashActivity.class);
                intent.putExtra("isFromLogin", true);
                startActivity(intent);
                finishAffinity();
            }
        });

        itemDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SeasonActivity.this, DownloadsActivity.class);
                startActivity(intent);
            }
        });
        itemSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SeasonActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
        itemLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialogue();
            }
        });
    }

    /**
     * Offers Normal, A-Z and Z-A for the seasons; the other three options in the shared sort
     * layout are hidden.
     */
    private void showSortDialogue() {
        sortDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        sortDialogue.setContentView(R.layout.sort_layout);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        sortDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sortDialogue.getWindow().setLayout(width, height);
        sortDialogue.setCancelable(false);
        Button btnYes = sortDialogue.findViewById(R.id.bt_save_password);
        RadioGroup radioGroup = sortDialogue.findViewById(R.id.rg_radio);
        RadioButton rb_normal = sortDialogue.findViewById(R.id.rb_normal);
        RadioButton rb_lastadded = sortDialogue.findViewById(R.id.rb_lastadded);
        RadioButton rb_channel_asc = sortDialogue.findViewById(R.id.rb_channel_asc);
        RadioButton rb_channel_desc = sortDialogue.findViewById(R.id.rb_channel_desc);
        rb_lastadded.setVisibility(View.GONE);
        rb_channel_asc.setVisibility(View.GONE);
        rb_channel_desc.setVisibility(View.GONE);
        Button btnNo = sortDialogue.findViewById(R.id.bt_close);
        // Preselects the stored order. The change listener is registered only after this, so the
        // preselection stores nothing and leaves the sort field as it was.
        if (SharedPrefOthers.getLoginInstance(this).getUserData().getString("seasonSort", "").equals("Normal")) {
            radioGroup.check(R.id.rb_normal);
        } else if (SharedPrefOthers.getLoginInstance(this).getUserData().getString("seasonSort", "").equals("A-Z")) {
            radioGroup.check(R.id.rb_atoz);
        } else if (SharedPrefOthers.getLoginInstance(this).getUserData().getString("seasonSort", "").equals("Z-A")) {
            radioGroup.check(R.id.rb_ztoa);
        }
        // A choice is saved to preferences as soon as it is checked, before Save is pressed, so
        // Close keeps it and onResume applies it on the next return.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_normal) {
                    sort = "Normal";
                    SharedPrefOthers.getLoginInstance(SeasonActivity.this).setSeasonSort(sort);
                } else if (i == R.id.rb_atoz) {
                    sort = "A-Z";
                    SharedPrefOthers.getLoginInstance(SeasonActivity.this).setSeasonSort(sort);
                } else if (i == R.id.rb_ztoa) {
                    sort = "Z-A";
                    SharedPrefOthers.getLoginInstance(SeasonActivity.this).setSeasonSort(sort);
                }
            }
        });
        sortDialogue.show();


        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Normal only refreshes the view. The current order stays until the list is
                // rebuilt from the server, so an earlier A-Z or Z-A order remains until then.
                if (sort.equals("Normal")) {
                    seasonAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                } else if (sort.equals("A-Z")) {
                    // Same text comparison as onResume, so seasons 1, 2 and 10 come out as 1, 10,
                    // 2.
                    Collections.sort(seasonGetterSetters, new Comparator<SeasonGetterSetter>() {
                        public int compare(SeasonGetterSetter obj1, SeasonGetterSetter obj2) {
                            return String.valueOf(obj1.getSeason()).compareToIgnoreCase(String.valueOf(obj2.getSeason()));
                        }
                    });
                    seasonAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                } else if (sort.equals("Z-A")) {
                    Collections.sort(seasonGetterSetters, new Comparator<SeasonGetterSetter>() {
                        public int compare(SeasonGetterSetter obj1, SeasonGetterSetter obj2) {
                            return String.valueOf(obj2.getSeason()).compareToIgnoreCase(String.valueOf(obj1.getSeason()));
                        }
                    });
                    seasonAdapter.notifyDataSetChanged();
                    sortDialogue.dismiss();
                } else {
                    Toast.makeText(SeasonActivity.this, "Nothing Selected", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortDialogue.dismiss();
            }
        });
    }

    /**
     * Finds the views, applies the background and blur, sets up both lists, reads the login, base
     * URL and intent extras, loads the cover and starts get_series_Info. It must run before
     * SetListener and before any network callback touches the views.
     */
    private void initiate() {
        root = findViewById(R.id.main_layout);
        // A bgImage other than default is treated as a file path and decoded into the root
        // background.
        if(!Constants.bgImage.equals("default")){
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        setUpBlurView();

        // backButton
        backButton = findViewById(R.id.backButton);
        rootBgImage = findViewById(R.id.rootBgImage);
        ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        // An empty theme background leaves rootBgImage as the layout defines it.
        if( !configPrefManager.getThemeBackground().isEmpty()){
            Glide.with(this).load(configPrefManager.getThemeBackground()).into(rootBgImage);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        coverImage = findViewById(R.id.coverImage);
        coverImageShadow = findViewById(R.id.coverImageShadow);
        EpisodesRecyclerView = findViewById(R.id.channel_rcv);
        SeriesSeasonRecyclerView = findViewById(R.id.series_season_recycler_view);

        // Episodes are laid out in a 2-column grid, seasons in a vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        EpisodesRecyclerView.setLayoutManager(gridLayoutManager);
        EpisodesRecyclerView.setNestedScrollingEnabled(false);
        // On touch devices the list itself takes no focus; on TV it stays focusable.
        if (!Constants.isRunningOnTv)
            EpisodesRecyclerView.setFocusable(false);

        gridLayoutManager2 = new LinearLayoutManager(SeasonActivity.this, LinearLayoutManager.VERTICAL, false);
        SeriesSeasonRecyclerView.setLayoutManager(gridLayoutManager2);
        SeriesSeasonRecyclerView.setNestedScrollingEnabled(false);
        if (!Constants.isRunningOnTv)
            SeriesSeasonRecyclerView.setFocusable(false);

        new Infoo().ldiufsdhfidfjosdfudsfdsfdofidinsudd(this, "com.talvedor.player");

        // Credentials come from the stored login and are later placed into request URLs unchanged.
        prefManager = SharedPrefManager.getLoginInstance(SeasonActivity.this).getUserData();
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        burl = ConfigPrefManager.Companion.getInstance(SeasonActivity.this).getBurl();
        // A missing seriesID extra gives 0, and that id is still sent to the server.
        seriesID = getIntent().getIntExtra("seriesID", 0);
        CAT_ID = getIntent().getIntExtra("catId", 0);
        // name is null when the extra is missing; it is shown and used in the download path as
        // received.
        name = getIntent().getStringExtra("name");
        // Get cover image URL from intent
        coverImageUrl = getIntent().getStringExtra("cover");
        
        // getStringExtra returns null without a cover extra, so callers must pass one; an empty
        // string selects the placeholder branch. Glide shows a 30% thumbnail first and sizes the
        // result to 800x450, with the loading and no-poster theme drawables as placeholder and
        // error images.
        if (!coverImageUrl.isEmpty()) {
            // Load coverImage with actual series poster
            Glide.with(SeasonActivity.this)
                    .load(coverImageUrl)
                    .placeholder(FileUtils.getAttributeDrawable(SeasonActivity.this, R.attr.loading_poster_backdrop))
                    .error(FileUtils.getAttributeDrawable(SeasonActivity.this, R.attr.no_poster_backdrop))
                    .override(800, 450)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .thumbnail(0.3f)
                    .into(coverImage);
        } else {
            // Fallback to default dummy image if no cover URL
            coverImage.setImageDrawable(FileUtils.getAttributeDrawable(SeasonActivity.this, R.attr.no_poster_backdrop));
        }

        pb_loader = findViewById(R.id.pb_loader);
        
        // Initialize series info panel
        seriesInfoPanel = findViewById(R.id.seriesInfoPanel);
        seriesPoster = findViewById(R.id.seriesPoster);
        ratingBar = findViewById(R.id.ratingBar);
        tvGenre = findViewById(R.id.tvGenre);
        tvReleaseDate = findViewById(R.id.tvReleaseDate);
        tvDirector = findViewById(R.id.tvDirector);
        tvCast = findViewById(R.id.tvCast);
        
        mainAppLayout = findViewById(R.id.layout_app);
        tvName = findViewById(R.id.tv_settings);
        tvName.setText(name);
        itemHome = findViewById(R.id.itemHome);
        itemRefreshAll = findViewById(R.id.itemRefreshAll);
        itemDownloads = findViewById(R.id.itemDownloads);
        // Hides the Downloads menu card when the server configuration does not allow downloads.
        if(!configPrefManager.isDownloadsAllowed()){
            itemDownloads.setVisibility(View.GONE);
        }
        itemSettings = findViewById(R.id.itemSettings);
        itemLogout = findViewById(R.id.itemLogout);

        // Starts the first load with the series id read from the intent above.
        get_series_Info(userName, password, seriesID);
    }

    /**
     * Paints the status bar in colorPrimaryDark. Translucent status is cleared and system bar
     * backgrounds are enabled because setStatusBarColor only takes effect under those flags.
     */
    private void windowManger() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    /**
     * Fetches get_series_info for series sid with a GET whose URL carries the login and the extra
     * parameter from Constants.getMacAddressParam. It fills the info panel, builds one season row
     * per key of the episodes object, then starts get_season_episodes.
     */
    private void get_series_Info(final String emailLogin_str, final String passwordLogin_str, final int sid) {
        pb_loader.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET,
                burl + "/player_api.php?username=" + emailLogin_str + "&password=" + passwordLogin_str + "&action=get_series_info&series_id=" + sid + Constants.getMacAddressParam(this),

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty body goes to the server-down toast, and the loader stays
                        // visible in that case.
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getJSONObject throws when info or episodes is missing; that
                                // lands in the JSONException catch, which only logs.
                                JSONObject seriesInfo = jsonObject.getJSONObject("info");
                                seriesInfo.optInt("category_id");

                                populateSeriesInfo(seriesInfo);

                                JSONObject seasonsObject = jsonObject.getJSONObject("episodes");
                                seasonGetterSetters = new ArrayList<>();
                                // Each key is a season number and each value that season's episode
                                // array. SeasonGetterSetter gets -1, the season, the series id and
                                // the episode count, so key 2 with 8 episodes gives (-1, 2, sid,
                                // 8).
                                for (Iterator<String> it = seasonsObject.keys(); it.hasNext(); ) {
                                    String seasonKey = it.next();
                                    // Integer.parseInt throws NumberFormatException on a
                                    // non-numeric key, which the JSONException catch below does
                                    // not handle.
                                    int seasonNumber = Integer.parseInt(seasonKey);
                                    JSONArray seasonEpisodes = seasonsObject.getJSONArray(seasonKey);
                                    seasonGetterSetters.add(new SeasonGetterSetter(-1, seasonNumber, sid, seasonEpisodes.length()));
                                }
                                
                                // Automatically select the first season
                                if (!seasonGetterSetters.isEmpty()) {
                                    season = seasonGetterSetters.get(0).getSeason(); // Select first season
                                }
                                
                                // A new adapter around the new list, since the earlier adapter
                                // still holds the previous list object.
                                seasonAdapter = new SeasonAdapter(SeasonActivity.this, seasonGetterSetters, SeasonActivity.this);
                                SeriesSeasonRecyclerView.setAdapter(seasonAdapter);
                                // The loader is hidden here, and get_season_episodes shows it
                                // again at once.
                                pb_loader.setVisibility(View.GONE);
                                
                                // Now load episodes for the selected season
                                get_season_episodes(emailLogin_str, passwordLogin_str, seriesID);

                                // Applies the stored order to the fresh list the new adapter
                                // already holds; sorting in place and then notifying redraws it.
                                if (SharedPrefOthers.getLoginInstance(SeasonActivity.this).getUserData().getString("seasonSort", "").equals("Normal")) {
                                    seasonAdapter.notifyDataSetChanged();

                                } else if (SharedPrefOthers.getLoginInstance(SeasonActivity.this).getUserData().getString("seasonSort", "").equals("A-Z")) {
                                    Collections.sort(seasonGetterSetters, new Comparator<SeasonGetterSetter>() {
                                        public int compare(SeasonGetterSetter obj1, SeasonGetterSetter obj2) {
                                            return String.valueOf(obj1.getSeason()).compareToIgnoreCase(String.valueOf(obj2.getSeason()));
                                        }
                                    });
                                    seasonAdapter.notifyDataSetChanged();

                                } else if (SharedPrefOthers.getLoginInstance(SeasonActivity.this).getUserData().getString("seasonSort", "").equals("Z-A")) {
                                    Collections.sort(seasonGetterSetters, new Comparator<SeasonGetterSetter>() {
                                        public int compare(SeasonGetterSetter obj1, SeasonGetterSetter obj2) {
                                            return String.valueOf(obj2.getSeason()).compareToIgnoreCase(String.valueOf(obj1.getSeason()));
                                        }
                                    });
                                    seasonAdapter.notifyDataSetChanged();

                                }
                            } catch (JSONException e) {
                                Log.e("EXCEPTION", e.getMessage());
                            }
                        } else {
                            Toast.makeText(SeasonActivity.this, getString(R.string.server_down_error), Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Shows the raw error text, prefixed with tt, before the specific
                            // message chosen below.
                            Toast.makeText(SeasonActivity.this, "tt" + error, Toast.LENGTH_SHORT).show();
                            // The checks run in order and the first match wins: no connection,
                            // network or connection-worded causes, bad URL, parse, out of memory,
                            // auth, server, timeout, then a fallback. When the error has no cause,
                            // requireNonNull in the second condition throws, so the outer catch
                            // shows its generic messages instead.
                            if (error instanceof NoConnectionError) {
                                // For a no-connection error, an active network means the device is
                                // online but the server is unreachable, and no active network
                                // means the device is offline.
                                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = null;
                                if (cm != null) {
                                    activeNetwork = cm.getActiveNetworkInfo();
                                }
                                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                                    Toast.makeText(SeasonActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SeasonActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                                }
                            } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                                    || (Objects.requireNonNull(error.getCause()).getMessage() != null
                                    && Objects.requireNonNull(error.getCause().getMessage()).contains("connection"))) {
                                Toast.makeText(SeasonActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof MalformedURLException) {
                                Toast.makeText(SeasonActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                                    || error.getCause() instanceof JSONException
                                    || error.getCause() instanceof XmlPullParserException) {
                                Toast.makeText(SeasonActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof OutOfMemoryError) {
                                Toast.makeText(SeasonActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(SeasonActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                                Toast.makeText(SeasonActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                                    || error.getCause() instanceof ConnectTimeoutException
                                    || error.getCause() instanceof SocketException
                                    || (error.getCause().getMessage() != null
                                    && error.getCause().getMessage().contains("Connection timed out"))) {
                                Toast.makeText(SeasonActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SeasonActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // Shows the exception text, then a generic retry message.
                            Toast.makeText(SeasonActivity.this, "" + e, Toast.LENGTH_SHORT).show();
                            Toast.makeText(SeasonActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // 30 seconds per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Goes on the shared request queue held by SingeltonVolley.
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Fills the detail panel from the info object. Each text view is set and shown only when its
     * field is present, not empty and not the text null, so missing fields keep the visibility the
     * layout gives. The panel itself is shown unless something throws, and any exception is only
     * logged.
     */
    private void populateSeriesInfo(JSONObject seriesInfo) {
        try {
            // Series Poster
            String posterUrl = seriesInfo.optString("cover", "");
            // Falls back to the intent cover when info has no cover; that value can still be null,
            // which the next check handles.
            if (posterUrl.isEmpty()) {
                posterUrl = coverImageUrl; // Fallback to cover image from intent
            }
            if (posterUrl != null && !posterUrl.isEmpty()) {
                Glide.with(SeasonActivity.this)
                    .load(posterUrl)
                    .placeholder(FileUtils.getAttributeDrawable(SeasonActivity.this, R.attr.loading_poster_thumbnail))
                    .error(FileUtils.getAttributeDrawable(SeasonActivity.this, R.attr.no_poster_thumbnail))
                    .override(200, 300)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .thumbnail(0.3f)
                    .into(seriesPoster);
            }

            // Rating
            String rating = seriesInfo.optString("rating", "");
            String rating5 = seriesInfo.optString("rating_5based", "");
            // The 5-based rating takes precedence. Values 0 and null count as missing, and an
            // unparsable number leaves the bar as it was.
            if (!rating5.isEmpty() && !rating5.equals("0") && !rating5.equals("null")) {
                try {
                    float rating5High = Float.parseFloat(rating5);
                    ratingBar.setRating(rating5High);
                    ratingBar.setVisibility(View.VISIBLE);
                } 
                catch (NumberFormatException e) {}
            }
            else if (!rating.isEmpty() && !rating.equals("0") && !rating.equals("null")) {
                try {
                    float rating10High = Float.parseFloat(rating);
                    // A 10-based rating is halved to fit the 5-star bar, so 7.6 shows as 3.8
                    // stars.
                    ratingBar.setRating(rating10High / 2f);
                    ratingBar.setVisibility(View.VISIBLE);
                }
                catch (NumberFormatException e) {}
            }

            // Genre
            String genre = seriesInfo.optString("genre", "");
            if (!genre.isEmpty() && !genre.equals("null")) {
                tvGenre.setText(genre);
                tvGenre.setVisibility(View.VISIBLE);
            }

            // Release Date
            String releaseDate = seriesInfo.optString("releaseDate", "");
            if (!releaseDate.isEmpty() && !releaseDate.equals("null")) {
                // The release date is shown as the server sends it, with only a prefix added.
                tvReleaseDate.setText("Released: " + releaseDate);
                tvReleaseDate.setVisibility(View.VISIBLE);
            }

            // Director
            String director = seriesInfo.optString("director", "");
            if (!director.isEmpty() && !director.equals("null")) {
                tvDirector.setText("Director: " + director);
                tvDirector.setVisibility(View.VISIBLE);
            }

            // Cast
            String cast = seriesInfo.optString("cast", "");
            if (!cast.isEmpty() && !cast.equals("null")) {
                tvCast.setText("Cast: " + cast);
                tvCast.setVisibility(View.VISIBLE);
            }

            // Show the series info panel
            seriesInfoPanel.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Log.e("SeasonActivity", "Error populating series info: " + e.getMessage());
        }
    }

    /**
     * Requests the same series info endpoint again and reads only its episodes object. It rebuilds
     * episodeGetterSetters from the array whose key equals the season field, then rebuilds the
     * episode adapter and applies the stored episode order.
     */
    private void get_season_episodes(final String emailLogin_str, final String passwordLogin_str, final int sid) {
        // The loader stays visible if the response is empty or the parse fails, since only the
        // success path hides it.
        pb_loader.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET,
                burl + "/player_api.php?username=" + emailLogin_str + "&password=" + passwordLogin_str + "&action=get_series_info&series_id=" + sid + Constants.getMacAddressParam(this),

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject jsonObjectEpisodes = jsonObject.getJSONObject("episodes");
                                // The season field is compared against each key; the local season
                                // declared inside the loops below shadows it only within those
                                // loops.
                                for (Iterator<String> it = jsonObjectEpisodes.keys(); it.hasNext(); ) {
                                    String key = it.next();
                                    int iKey = Integer.parseInt(key);
                                    JSONArray jsonEpisodes = jsonObjectEpisodes.getJSONArray(key);
                                    // When season is 500, every key rebuilds the list, so the list
                                    // ends up holding the episodes of the last key the iterator
                                    // yields.
                                    if (season == 500) {
                                        episodeGetterSetters = new ArrayList<>();
                                        for (int i = 0; i < jsonEpisodes.length(); i++) {
                                            JSONObject obj = jsonEpisodes.getJSONObject(i);
                                            int id = obj.optInt("id");
                                            // A missing episode_num falls back to the 1-based
                                            // position, so the third entry without one becomes
                                            // episode 3.
                                            int episode_num = obj.optInt("episode_num", i + 1);
                                            String title = obj.optString("title");
                                            // Season taken from the episode entry itself, 0 when
                                            // absent; this is the value the download path uses for
                                            // its S folder.
                                            int season = obj.optInt("season");
                                            String container_extension = obj.optString("container_extension");
                                            String added = obj.optString("added");
                                            String direct_source = obj.optString("direct_source");
                                            int custom_sid = obj.optInt("custom_sid");
                                            
                                            // Handle additional episode info
                                            JSONObject info = obj.optJSONObject("info");
                                            // With an info object, the cover, image, description,
                                            // duration, kinopoisk_url and tmdb_id values go into
                                            // the episode; the other values read here are not
                                            // stored. Any exception skips just that episode.
                                            if (info != null) {
                                                try {
                                                    String kinopoisk_url = info.optString("kinopoisk_url");
                                                    int tmdb_id = info.optInt("tmdb_id");
                                                    String info_name = info.optString("name");
                                                    String o_name = info.optString("o_name");
                                                    String cover_big = info.optString("cover_big");
                                                    String movie_image = info.optString("movie_image");
                                                    String releasedate = info.optString("releasedate");
                                                    String episode_run_time = info.optString("episode_run_time");
                                                    String youtube_trailer = info.optString("youtube_trailer");
                                                    String director = info.optString("director");
                                                    String actors = info.optString("actors");
                                                    String cast = info.optString("cast");
                                                    String description = info.optString("description");
                                                    String plot = info.optString("plot");
                                                    String age = info.optString("age");
                                                    String mpaa_rating = info.optString("mpaa_rating");
                                                    String rating_count_kinopoisk = info.optString("rating_count_kinopoisk");
                                                    String country = info.optString("country");
                                                    String genre = info.optString("genre");
                                                    String duration_secs = info.optString("duration_secs");
                                                    String duration = info.optString("duration");
                                                    String bitrate = info.optString("bitrate");
                                                    String rating = info.optString("rating");
                                                    int custom_sid_info = info.optInt("custom_sid");
                                                    String added_info = info.optString("added");
                                                    int season_info = info.optInt("season");
                                                    String direct_source_info = info.optString("direct_source");
                                                    
                                                    episodeGetterSetters.add(new EpisodeGetterSetter2(-1, id, title, kinopoisk_url, tmdb_id, cover_big, movie_image, season, sid, container_extension, description, duration));
                                                    // The episode number is set after construction,
                                                    // since the constructor takes no number.
                                                    episodeGetterSetters.get(episodeGetterSetters.size() - 1).setEpisodeNum(episode_num);
                                                } catch (Exception e) {}
                                            } else {
                                                // Without info, the episode gets empty strings and 0
                                                // for the detail values.
                                                episodeGetterSetters.add(new EpisodeGetterSetter2(-1, id, title, "", 0, "", "", season, sid, container_extension, "", ""));
                                                episodeGetterSetters.get(episodeGetterSetters.size() - 1).setEpisodeNum(episode_num);
                                            }
                                        }
                                    } else if (iKey == season) {
                                        episodeGetterSetters = new ArrayList<>();
                                        for (int i = 0; i < jsonEpisodes.length(); i++) {
                                            JSONObject obj = jsonEpisodes.getJSONObject(i);
                                            int id = obj.optInt("id");
                                            int episode_num = obj.optInt("episode_num", i + 1);
                                            String title = obj.optString("title");
                                            int season = obj.optInt("season");
                                            String container_extension = obj.optString("container_extension");
                                            String added = obj.optString("added");
                                            String direct_source = obj.optString("direct_source");
                                            int custom_sid = obj.optInt("custom_sid");
                                            
                                            // Handle additional episode info
                                            JSONObject info = obj.optJSONObject("info");
                                            if (info != null) {
                                                try {
                                                    String kinopoisk_url = info.optString("kinopoisk_url");
                                                    int tmdb_id = info.optInt("tmdb_id");
                                                    String info_name = info.optString("name");
                                                    String o_name = info.optString("o_name");
                                                    String cover_big = info.optString("cover_big");
                                                    String movie_image = info.optString("movie_image");
                                                    String releasedate = info.optString("releasedate");
                                                    String episode_run_time = info.optString("episode_run_time");
                                                    String youtube_trailer = info.optString("youtube_trailer");
                                                    String director = info.optString("director");
                                                    String actors = info.optString("actors");
                                                    String cast = info.optString("cast");
                                                    String description = info.optString("description");
                                                    String plot = info.optString("plot");
                                                    String age = info.optString("age");
                                                    String mpaa_rating = info.optString("mpaa_rating");
                                                    String rating_count_kinopoisk = info.optString("rating_count_kinopoisk");
                                                    String country = info.optString("country");
                                                    String genre = info.optString("genre");
                                                    String duration_secs = info.optString("duration_secs");
                                                    String duration = info.optString("duration");
                                                    String bitrate = info.optString("bitrate");
                                                    String rating = info.optString("rating");
                                                    int custom_sid_info = info.optInt("custom_sid");
                                                    String added_info = info.optString("added");
                                                    int season_info = info.optInt("season");
                                                    String direct_source_info = info.optString("direct_source");
                                                    
                                                    // Same mapping as the season-500 branch above.
                                                    episodeGetterSetters.add(new EpisodeGetterSetter2(-1, id, title, kinopoisk_url, tmdb_id, cover_big, movie_image, season, sid, container_extension, description, duration));
                                                    episodeGetterSetters.get(episodeGetterSetters.size() - 1).setEpisodeNum(episode_num);
                                                } catch (Exception e) {}
                                            } else {
                                                episodeGetterSetters.add(new EpisodeGetterSetter2(-1, id, title, "", 0, "", "", season, sid, container_extension, "", ""));
                                                episodeGetterSetters.get(episodeGetterSetters.size() - 1).setEpisodeNum(episode_num);
                                            }
                                        }
                                    }
                                }
                                
                                // The adapter gets the cover, series name and id, plus this
                                // activity as both of its listeners; it is replaced on every load.
                                episodeAdapter = new Episode2Adapter(SeasonActivity.this, episodeGetterSetters, coverImageUrl, name, seriesID, SeasonActivity.this, SeasonActivity.this);
                                EpisodesRecyclerView.setAdapter(episodeAdapter);
                                episodeAdapter.notifyDataSetChanged();
                                pb_loader.setVisibility(View.GONE);
                                
                                // episodeSort is read the same way as seasonSort; sorting the
                                // adapter's list in place and notifying reorders the grid.
                                if (SharedPrefOthers.getLoginInstance(SeasonActivity.this).getUserData().getString("episodeSort", "").equals("Normal")) {
                                    episodeAdapter.notifyDataSetChanged();

                                } else if (SharedPrefOthers.getLoginInstance(SeasonActivity.this).getUserData().getString("episodeSort", "").equals("A-Z")) {
                                    Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter2>() {
                                        public int compare(EpisodeGetterSetter2 obj1, EpisodeGetterSetter2 obj2) {
                                            // A-Z compares titles case-sensitively, so titles
                                            // starting with uppercase letters come before
                                            // lowercase ones, while Z-A below ignores case.
                                            return obj1.getTitle().compareTo(obj2.getTitle());
                                        }
                                    });
                                    episodeAdapter.notifyDataSetChanged();

                                } else if (SharedPrefOthers.getLoginInstance(SeasonActivity.this).getUserData().getString("episodeSort", "").equals("Z-A")) {
                                    Collections.sort(episodeGetterSetters, new Comparator<EpisodeGetterSetter2>() {
                                        public int compare(EpisodeGetterSetter2 obj1, EpisodeGetterSetter2 obj2) {
                                            return obj2.getTitle().compareToIgnoreCase(obj1.getTitle());
                                        }
                                    });
                                    episodeAdapter.notifyDataSetChanged();

                                }
                            } catch (JSONException e) {
                                Log.e("EXCEPTION1", e.getMessage());
                            }
                        } else {
                            Toast.makeText(SeasonActivity.this, getString(R.string.server_down_error), Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Same error mapping as in get_series_Info, without the raw error
                            // toast first.
                            if (error instanceof NoConnectionError) {
                                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = null;
                                if (cm != null) {
                                    activeNetwork = cm.getActiveNetworkInfo();
                                }
                                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                                    Toast.makeText(SeasonActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SeasonActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                                }
                            } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                                    || (Objects.requireNonNull(error.getCause()).getMessage() != null
                                    && Objects.requireNonNull(error.getCause().getMessage()).contains("connection"))) {
                                Toast.makeText(SeasonActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof MalformedURLException) {
                                Toast.makeText(SeasonActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                                    || error.getCause() instanceof JSONException
                                    || error.getCause() instanceof XmlPullParserException) {
                                Toast.makeText(SeasonActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                            } else if (error.getCause() instanceof OutOfMemoryError) {
                                Toast.makeText(SeasonActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof AuthFailureError) {
                                Toast.makeText(SeasonActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                                Toast.makeText(SeasonActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                            } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                                    || error.getCause() instanceof ConnectTimeoutException
                                    || error.getCause() instanceof SocketException
                                    || (error.getCause().getMessage() != null
                                    && error.getCause().getMessage().contains("Connection timed out"))) {
                                Toast.makeText(SeasonActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SeasonActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            Toast.makeText(SeasonActivity.this, "" + e, Toast.LENGTH_SHORT).show();
                            Toast.makeText(SeasonActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            // A response with no body succeeds with a null string instead of going through the
            // string parse, so onResponse receives null and shows the server-down toast.
            @NonNull
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return response.data != null && response.data.length != 0
                        ? super.parseNetworkResponse(response)
                        : Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }

            // Sends JSON Accept and Content-Type headers with this request only; get_series_Info
            // uses Volley's defaults.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // 30 seconds per attempt, the same as get_series_Info.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Stores the clicked value as the season and reloads. get_season_episodes compares it with the
     * season keys, so the episodes change only when the value equals one of those keys.
     */
    @Override
    public void onSeasonItemClick(int pos) {
        season = pos;
        get_season_episodes(userName, password, seriesID);
    }

    /**
     * Opens the feedback dialog for one episode, sized to 99% of the screen. Tapping the reason
     * field opens the reasons list, and Submit requires a reason before it sends.
     */
    @Override
    public void OnFeedbackClick(int episodeId) {
        FeedbackDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        FeedbackDialog.setContentView(R.layout.dialog_feedback);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        FeedbackDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        FeedbackDialog.getWindow().setLayout(width, height);

        // Back closes the dialog on key release; returning true consumes that event, and every
        // other key passes on.
        FeedbackDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    FeedbackDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // On TV the reason field takes focus, so it is the first control reached.
        if(Constants.isRunningOnTv){
            FeedbackDialog.findViewById(R.id.txtReason).setFocusableInTouchMode(true);
            FeedbackDialog.findViewById(R.id.txtReason).requestFocus();
        }

        FeedbackDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackDialog.dismiss();
            }
        });
        FeedbackDialog.findViewById(R.id.txtReason).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackReasonsDialog();
            }
        });

        FeedbackDialog.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The free text is read on submit even when its field is hidden; in that case it
                // holds the empty text that OnReasonClick set.
                String query = ((EditText) FeedbackDialog.findViewById(R.id.edtQuery)).getText().toString();
                if (feedbackReason.isEmpty()) {
                    Toast.makeText(SeasonActivity.this, "Please Select Reason!", Toast.LENGTH_SHORT).show();
                } else {
                    FeedbackDialog.dismiss();
                    submitFeedback(episodeId, feedbackReason, query);
                    // Cleared after sending, so the next dialog starts without a reason.
                    feedbackReason = "";
                }
            }
        });

        FeedbackDialog.show();
    }

    /**
     * Lists Constants.EPISODES_REASONS_LIST with this activity as the click callback. Back or a
     * tap on the background closes it without choosing a reason.
     */
    private void showFeedbackReasonsDialog() {
        FeedbackReasonsDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        FeedbackReasonsDialog.setContentView(R.layout.feedback_reasons);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        FeedbackReasonsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        FeedbackReasonsDialog.getWindow().setLayout(width, height);

        // Clicks come back to OnReasonClick, which fills in the feedback dialog that is still open
        // underneath.
        FeedbackReasonsAdapter reasonsAdapter = new FeedbackReasonsAdapter(this, Constants.EPISODES_REASONS_LIST, this);
        ((RecyclerView) FeedbackReasonsDialog.findViewById(R.id.reasonsRecycler)).setAdapter(reasonsAdapter);

        FeedbackReasonsDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    FeedbackReasonsDialog.dismiss();
                    return true;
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

    /**
     * Stores the reason value and shows its title in the feedback dialog; the free-text field is
     * shown only for the value other. It relies on FeedbackDialog and FeedbackReasonsDialog both
     * having been created.
     */
    @Override
    public void OnReasonClick(FeedbackReason feedbackReason) {
        this.feedbackReason = feedbackReason.getValue();
        ((TextView) FeedbackDialog.findViewById(R.id.txtReason)).setText(feedbackReason.getTitle());
        if (feedbackReason.getValue().equals("other")) {
            FeedbackDialog.findViewById(R.id.edtQuery).setVisibility(View.VISIBLE);
            FeedbackDialog.findViewById(R.id.txtQuery).setVisibility(View.VISIBLE);
        } else {
            FeedbackDialog.findViewById(R.id.edtQuery).setVisibility(View.GONE);
            FeedbackDialog.findViewById(R.id.txtQuery).setVisibility(View.GONE);
        }
        ((EditText) FeedbackDialog.findViewById(R.id.edtQuery)).setText("");
        FeedbackReasonsDialog.dismiss();
    }

    /**
     * Sends the report as a POST with every value in the query string, reading the base URL and
     * login fresh from preferences. It shows the server's msg on success and a fixed
     * outdated-server message in every other case.
     */
    private void submitFeedback(int vodID, String reason, String query) {

        String burl = ConfigPrefManager.Companion.getInstance(SeasonActivity.this).getBurl();
        String userName = SharedPrefManager.getLoginInstance(SeasonActivity.this).getUserData().getString("username", "");
        String password = SharedPrefManager.getLoginInstance(SeasonActivity.this).getUserData().getString("password", "");
        // The free-text message is user input and must be encoded for the query string
        String encodedQuery;
        try {
            encodedQuery = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedQuery = query;
        }
        // Reason, login and episode id are appended without encoding; type=series marks the report
        // as being about a series episode.
        String finalUrl = burl + "/player_api.php?username=" + userName + "&password=" + password + "&action=feedback&reason=" + reason + "&custom_msg=" + encodedQuery + "&type=series&stream_id=" + vodID + Constants.getMacAddressParam(this);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws when status or msg is missing, which leads to the same
                        // fixed message through the catch.
                        String status = jsonObject.getString("status");
                        String msg = jsonObject.getString("msg");
                        // Only status success with a msg that is non-empty and not the text null
                        // shows the server's own message.
                        if (status.equals("success")) {
                            if (msg.isEmpty() || msg.equals("null")) {
                                Toast.makeText(SeasonActivity.this, "Your provide use outdate version, the feedback feature not supported please contact to provide to update there software.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(SeasonActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(SeasonActivity.this, "Your provide use outdate version, the feedback feature not supported please contact to provide to update there software.", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Log.d("call", "Exception: " + e);
                        Toast.makeText(SeasonActivity.this, "Your provide use outdate version, the feedback feature not supported please contact to provide to update there software.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SeasonActivity.this, "Your provide use outdate version, the feedback feature not supported please contact to provide to update there software.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = null;
                        if (cm != null) {
                            activeNetwork = cm.getActiveNetworkInfo();
                        }
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            Toast.makeText(SeasonActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(SeasonActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException
                            || (Objects.requireNonNull(error.getCause()).getMessage() != null
                            && Objects.requireNonNull(error.getCause().getMessage()).contains("connection"))) {
                        Toast.makeText(SeasonActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(SeasonActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException
                            || error.getCause() instanceof JSONException
                            || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(SeasonActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(SeasonActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(SeasonActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        Toast.makeText(SeasonActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof ConnectTimeoutException
                            || error.getCause() instanceof SocketException
                            || (error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(SeasonActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SeasonActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Unlike the loading handlers, this catch shows only the generic message, not
                    // the exception text.
                    Toast.makeText(SeasonActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Waits up to 120 seconds per attempt, four times the timeout of the loading requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SingeltonVolley.getInstance(SeasonActivity.this).addToRequestQueue(stringRequest);
    }
    /**
     * URL_TEMP and EPISODE_TEMP hold the clicked URL and episode until the asynchronous check in
     * isAnythingDownloading finishes. The callback reads them at that time, so a second click in
     * between replaces them.
     */
    private String URL_TEMP= "";
    private EpisodeGetterSetter2 EPISODE_TEMP = null;
    /**
     * Stores the request and runs the busy check before any dialog opens.
     */
    @Override
    public void onEpisodeDownloadClick(String m3uUrl, EpisodeGetterSetter2 episodeGetterSetter2) {
        URL_TEMP = m3uUrl;
        EPISODE_TEMP = episodeGetterSetter2;
        isAnythingDownloading();
    }

    /**
     * Blocks a new download while any Fetch download whose file path contains the app name is
     * queued, downloading or paused; otherwise it opens the confirm dialog. Both branches run the
     * same check, and the first one builds the shared instance before checking.
     */
    private void isAnythingDownloading() {
        if (Constants.fetch == null) {
            Constants.mFragmentManager = getSupportFragmentManager();
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            // Built without the throttled downloader or the progress interval that downloadVideo
            // sets.
            FetchConfiguration fetchConfiguration1 = new FetchConfiguration.Builder(SeasonActivity.this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration1);
            Constants.fetch.getDownloads(result -> {
                for (int i = 0; i < result.size(); i++) {
                    if ((result.get(i).getStatus() == Status.QUEUED || result.get(i).getStatus() == Status.DOWNLOADING || result.get(i).getStatus() == Status.PAUSED)) {
                        // Only downloads whose path contains the app name count, which every path
                        // built by downloadVideo does.
                        if ((result.get(i).getFile() != null) && (result.get(i).getFile().contains(getString(R.string.app_name)))) {
                            Toast.makeText(SeasonActivity.this, "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();
                            // Returns from the callback at the first busy download, so the confirm
                            // dialog is not shown.
                            return;
                        }
                    }
                }
                // Reached only when no matching download is active; it uses the values stored by
                // the most recent click.
                showDownloadAlertDialogue(URL_TEMP,EPISODE_TEMP);
            });
        } else {
            Constants.fetch.getDownloads(result -> {
                for (int i = 0; i < result.size(); i++) {
                    if ((result.get(i).getStatus() == Status.QUEUED || result.get(i).getStatus() == Status.DOWNLOADING || result.get(i).getStatus() == Status.PAUSED)) {
                        if ((result.get(i).getFile() != null) && (result.get(i).getFile().contains(getString(R.string.app_name)))) {
                            Toast.makeText(SeasonActivity.this, "Wait until previous downloads are completed!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                showDownloadAlertDialogue(URL_TEMP,EPISODE_TEMP);
            });
        }
    }

}
