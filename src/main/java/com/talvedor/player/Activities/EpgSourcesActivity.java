/*
 * Lists the saved EPG sources in a horizontal RecyclerView, lets the user add, edit, reload and
 * delete them, and downloads each source's XMLTV guide. A URL ending in ".gz" is fetched and
 * gunzipped on a worker thread, and any other URL goes through a Volley string request. Both paths
 * feed the XML into a parse step that runs off the UI thread; after it, the raw text is stored,
 * the source's last-updated time is stamped and programme extraction is started through
 * EpgSourceManager. A new source is persisted only after that parse succeeds, while an edited one
 * is updated before its download starts. A connectivity receiver registered in onCreate and
 * removed in onDestroy drives a full-screen no-connection dialog, and a custom thumb view mirrors
 * the list's horizontal scroll position.
 */
package com.talvedor.player.Activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.talvedor.player.R;
import com.talvedor.player.Adapter.EpgSourcesAdapter;
import com.talvedor.player.GetterSetter.EpgSource;
import com.talvedor.player.GetterSetter.LiveEpg;
import com.talvedor.player.GetterSetter.XMLTVCallback;
import com.talvedor.player.GetterSetter.XMLTVProgrammePojo;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.EpgSourceManager;
import com.talvedor.player.utility.ThrottledHttpUrlConnectionDownloader;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Activity for managing EPG (Electronic Program Guide) sources
 */
public class EpgSourcesActivity extends AppCompatActivity implements EpgSourcesAdapter.OnEpgSourceClickListener{

    private RecyclerView rvEpgSources;
    private RelativeLayout rvContainer;
    private LinearLayout emptyState;
    private View backButton;
    private CardView btnAddNew, btnAddNew2;
    private ProgressBar mainProgressBar;

    private EpgSourcesAdapter adapter;

    private RelativeLayout root;
    private BlurView headBlur;
    private Dialog progressDialog = null;
    private TextView tMessage=null;
    private ImageView noWifiIcon=null;
    private ProgressBar pBar=null;
    private String checkConnectionMessage="Please check your internet connection...";
    private String connecting="Connecting...";
    /**
     * Set by checkInternetConnection to the latest connectivity result; showNoConnectionDialog
     * decides by its own parameter of the same name, not by this field.
     */
    private boolean isConnected;

    private EpgSourceManager epgSourceManager;
    /**
     * Replaced by a fresh list from EpgSourceManager on each loadEpgSources call and handed to a
     * new adapter, so it mirrors the last persisted state rather than being edited in place.
     */
    private List<EpgSource> sourceList = new ArrayList<>();

    // Dialog reference for edit operations
    private Dialog epgDialog;
    /**
     * Holds the source passed to the most recent showAddEditDialog call, or null when that dialog
     * was opened for adding.
     */
    private EpgSource editingSource = null;
    private ImageView rootBgImage;
    /**
     * Parses XMLTV timestamps such as a programme's stop attribute, which carry seconds and a
     * numeric offset like +0100; the Z pattern requires that offset, so a stop value without it
     * throws and that programme is skipped.
     */
    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMddHHmmss Z");
    /**
     * Used for a round trip in processEpgResponse: formatting and reparsing with this pattern
     * drops the seconds and the offset, leaving a minute-resolution Date in the device's time zone
     * to compare with now.
     */
    SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

    // Custom scrollbar
    private View scrollbarThumb;
    private FrameLayout scrollbarContainer;
    /**
     * Cache of the last applied thumb geometry. The computed thumb width is always at least 60, so
     * the -1 start value never matches and the first computed layout is always applied.
     */
    private int lastThumbWidth = -1;
    private int lastThumbPosition = -1;

    /**
     * The no-connection dialog is built before the receiver is registered, so every broadcast
     * finds it ready. initViews must set root and the list before setupListeners and onResume use
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_epg_sources);

        // All persistence below goes through this instance: listing, adding, updating and deleting
        // sources, storing raw XML and extracting programmes.
        epgSourceManager = EpgSourceManager.getInstance(this);

        isConnected=false;
        setupNoConnectionDialog();
        // Paired with unregisterReceiver in onDestroy; each CONNECTIVITY_CHANGE broadcast rechecks
        // the active network.
        registerReceiver(mNetworkDetectReceiver,new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        initViews();
        setupListeners();

        windowManager();
    }

    /**
     * Builds the non-cancelable dialog used while offline, but does not show it, and caches its
     * message, icon and spinner views for showNoConnectionDialog.
     */
    private void setupNoConnectionDialog() {
        progressDialog =new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);

        progressDialog.setContentView(R.layout.no_wifi_dialog);

        // The dialog fills 95% of each screen dimension; for example, 1920x1080 pixels gives
        // 1824x1026 after truncation.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.95);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.95);

        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        progressDialog.getWindow().setLayout(width, height);
        progressDialog.setCancelable(false);

        tMessage= progressDialog.findViewById(R.id.txtMessage);
        noWifiIcon=progressDialog.findViewById(R.id.icon);
        pBar=progressDialog.findViewById(R.id.progressBar);
    }

    /**
     * Kept as a field so the same instance is passed to both registerReceiver and
     * unregisterReceiver.
     */
    private final BroadcastReceiver mNetworkDetectReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkInternetConnection();
        }
    };

    /**
     * The network counts as up only when an active NetworkInfo exists and reports CONNECTED; a
     * null result, returned when no network is active, counts as offline.
     */
    private void checkInternetConnection() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            isConnected=true;
            showNoConnectionDialog(connecting,true);
        }else {
            isConnected=false;
            showNoConnectionDialog(checkConnectionMessage,false);
        }
    }

    /**
     * The boolean parameter shadows the isConnected field and alone decides between showing and
     * dismissing; the message text only picks which of the icon and the spinner is visible.
     */
    private void showNoConnectionDialog(String message,boolean isConnected) {
        // The dialog can only be missing if this is called before setupNoConnectionDialog has run
        // in onCreate.
        if (progressDialog == null) return;

        // The icon or spinner is chosen by comparing message with the two message fields; any
        // other text updates the label but leaves visibility unchanged.
        if (tMessage!=null&&noWifiIcon!=null&&pBar!=null){
            tMessage.setText(message);

            if (message.equals(connecting)){
                noWifiIcon.setVisibility(View.GONE);
                pBar.setVisibility(View.VISIBLE);
            }else if (message.equals(checkConnectionMessage)){
                pBar.setVisibility(View.GONE);
                noWifiIcon.setVisibility(View.VISIBLE);
            }
        }

        progressDialog.setCanceledOnTouchOutside(false);

        // When online, the dialog is dismissed only if it is showing, after a one-second delay
        // that keeps the "Connecting..." spinner briefly visible. When online and not showing,
        // only the label is updated.
        if (isConnected) {
            if (progressDialog.isShowing()) {
                // A receiver registered without a handler runs on the main thread, so this Handler
                // posts the dismissal there; immersive mode is applied again once the dialog
                // closes.
                new Handler().postDelayed(() -> {
                    progressDialog.dismiss();
                    hideSystemBars();
                }, 1000);
            }
        } else {
            // The isShowing check keeps repeated offline broadcasts from calling show on a dialog
            // that is already visible.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Immersive-sticky full-screen flags: the status and navigation bars are hidden, a swipe
     * reveals them temporarily, and the layout stays stable as they appear and disappear.
     */
    private void hideSystemBars() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    /**
     * Must run after setContentView. Besides finding views, it can apply two background images:
     * one from the path in Constants.bgImage onto root, and one from the theme preference into
     * rootBgImage through Glide.
     */
    private void initViews() {
        root=findViewById(R.id.main_layout);

        // "default" means no custom image; any other value is treated as a file path for
        // Drawable.createFromPath.
        if (!Constants.bgImage.equals("default")) {
            Drawable drawable = Drawable.createFromPath(Constants.bgImage);
            root.setBackground(drawable);
        }

        setupBlurView();

        rootBgImage = findViewById(R.id.rootBgImage);
        ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        // An empty theme background string skips Glide, leaving rootBgImage as the layout defines
        // it.
        if (!configPrefManager.getThemeBackground().isEmpty()){
            Glide.with(this).load(configPrefManager.getThemeBackground()).into(rootBgImage);
        }

        backButton = findViewById(R.id.backButton);
        btnAddNew = findViewById(R.id.btnAddNew);
        btnAddNew2 = findViewById(R.id.btnAddNew2);
        rvEpgSources = findViewById(R.id.rvEpgSources);
        rvContainer = findViewById(R.id.rvContainer);
        emptyState = findViewById(R.id.emptyState);
        mainProgressBar = findViewById(R.id.progressBar);

        // Setup horizontal RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // The list is horizontal and not reversed, which is why updateScrollbarPosition reads the
        // horizontal scroll metrics.
        rvEpgSources.setLayoutManager(layoutManager);

        // Setup custom scrollbar
        scrollbarContainer = findViewById(R.id.scrollbarContainer);
        scrollbarThumb = findViewById(R.id.scrollbarThumb);

        // Add scroll listener to update scrollbar
        rvEpgSources.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll event recomputes the custom thumb; the post after this listener
                // covers the first layout, before any scroll has happened.
                updateScrollbarPosition();
            }
        });

        // Initial update after layout
        rvEpgSources.post(()->updateScrollbarPosition());
    }

    /**
     * Update the scrollbar thumb position and size based on RecyclerView scroll state
     */
    private void updateScrollbarPosition() {
        // Maps the RecyclerView's horizontal scroll range, extent and offset onto the container
        // width. The thumb width is the visible fraction of the range, with a floor of 60 pixels,
        // and its left margin is the scrolled fraction of the remaining travel. The early checks
        // return if called before initViews has found all the views.
        if (scrollbarThumb == null || scrollbarContainer == null || rvEpgSources == null) return;

        LinearLayoutManager layoutManager = (LinearLayoutManager) rvEpgSources.getLayoutManager();
        if (layoutManager == null) return;

        int itemCount = rvEpgSources.getAdapter() != null ? rvEpgSources.getAdapter().getItemCount() : 0;

        if (itemCount == 0) {
            scrollbarContainer.setVisibility(View.GONE);
            return;
        }

        // Example: a range of 2000, an extent of 500 and an offset of 750 in a 300-pixel container
        // give ratio 0.25, thumb width max(75, 60) = 75, scroll ratio 750 / 1500 = 0.5, maximum
        // offset 225 and thumb position 112.
        int totalRange = rvEpgSources.computeHorizontalScrollRange();
        int visibleWidth = rvEpgSources.computeHorizontalScrollExtent();
        int scrollOffset = rvEpgSources.computeHorizontalScrollOffset();

        // Hide scrollbar if all items fit on screen
        if (totalRange <= visibleWidth) {
            scrollbarContainer.setVisibility(View.GONE);
            return;
        }

        scrollbarContainer.setVisibility(View.VISIBLE);

        int containerWidth = scrollbarContainer.getWidth();
        // A zero width means the container has not been laid out yet; the method returns and a
        // later scroll event recomputes the thumb.
        if (containerWidth == 0) return;

        // Calculate thumb width proportional to visible/total ratio
        float ratio = (float) visibleWidth / totalRange;
        // The 60-pixel floor keeps the thumb visible for long lists, where the proportional width
        // would shrink toward zero.
        int thumbWidth = Math.max((int) (containerWidth * ratio), 60); // minimum 60px

        // Calculate thumb position
        float scrollRatio = (float) scrollOffset / (totalRange - visibleWidth);
        int maxThumbOffset = containerWidth - thumbWidth;
        int thumbPosition = (int) (scrollRatio * maxThumbOffset);

        // Only update if values changed to avoid unnecessary layout requests
        if (thumbWidth == lastThumbWidth && thumbPosition == lastThumbPosition) {
            // Skipping identical values avoids a setLayoutParams call, and the layout pass it
            // triggers, on every scroll event that does not move the thumb by a whole pixel.
            return;
        }

        lastThumbWidth = thumbWidth;
        lastThumbPosition = thumbPosition;

        // Update thumb width and position
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollbarThumb.getLayoutParams();
        // Width and left margin are written to FrameLayout params, so the thumb must stay a direct
        // child of the FrameLayout container for the cast above to hold.
        params.width = thumbWidth;
        params.leftMargin = thumbPosition;
        scrollbarThumb.setLayoutParams(params);
    }

    /**
     * RenderEffectBlur is used on API level 31 (VERSION_CODES.S) and later; older devices fall
     * back to RenderScriptBlur.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new RenderEffectBlur();
        } else {
            return new RenderScriptBlur(this);
        }
    }

    private void setupBlurView() {
        headBlur = findViewById(R.id.rl_header);

        final float radius = Constants.BLUR_VIEW_RADIUS;
        final Drawable windowBackground = getWindow().getDecorView().getBackground();

        final BlurAlgorithm blurAlgorithm = getBlurAlgorithm();

        // The header blurs whatever root draws behind it, and the window background clears each
        // frame before drawing. root is assigned just before this call in initViews.
        headBlur.setupWith(root, blurAlgorithm)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(radius);
    }

    /**
     * Both add buttons open the dialog with null, which selects add mode; btnAddNew2 is the button
     * loadEpgSources focuses when the list is empty.
     */
    private void setupListeners() {
        backButton.setOnClickListener(v -> finish());
        btnAddNew.setOnClickListener(v -> {
            showAddEditDialog(null);
        });
        btnAddNew2.setOnClickListener(v -> {
            showAddEditDialog(null);
        });
    }

    private void windowManager(){
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets setStatusBarColor take effect, and translucent
        // status is cleared so the solid color shows.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    /**
     * Runs on every return to the activity. The setup inside the null check happens only while
     * Constants.fetch is unset, whereas the immersive flags and the source list are refreshed
     * every time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Constants.fetch==null){
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            // Builds the shared Fetch client once, with logging on, at most three concurrent
            // downloads, a progress reporting interval of 1000, and
            // ThrottledHttpUrlConnectionDownloader as the HTTP downloader.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(EpgSourcesActivity.this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000))
                    .setProgressReportingInterval(1000)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            // themeType from LPTV_PREF selects the night mode. 0 follows the system and keeps
            // Constants.bgImage as it is; 1 forces light mode and loads lightImage; any other
            // value forces dark mode and loads darkImage. Both images default to "default".
            int themeType = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getInt("themeType", 0);

            if (themeType == 0){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }
            else if (themeType == 1){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("lightImage", "default");
            }
            else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                Constants.bgImage = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getString("darkImage", "default");
            }

            // root was assigned by initViews in onCreate, which always runs before the first
            // onResume, so it is non-null here.
            if (!Constants.bgImage.equals("default")) {
                Drawable drawable = Drawable.createFromPath(Constants.bgImage);
                root.setBackground(drawable);
            }
        }

        // The same flag set as hideSystemBars, applied here through main_layout rather than
        // through the decor view.
        RelativeLayout main_layout=findViewById(R.id.main_layout);
        int uiOptions =
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        main_layout.setSystemUiVisibility(uiOptions);

        // Reloading on every resume rebuilds the list from storage, so it reflects whatever
        // EpgSourceManager holds at that moment.
        loadEpgSources();
    }

    @Override
    protected void onDestroy() {
        // Must stay paired with the registration in onCreate, because unregistering a receiver
        // that was never registered throws.
        unregisterReceiver(mNetworkDetectReceiver);
        super.onDestroy();
    }

    /**
     * Load EPG sources from preferences and display in horizontal RecyclerView
     */
    private void loadEpgSources() {
        // Reads the persisted list and replaces the adapter on each call instead of notifying the
        // old one. The scroll listener stays attached to the RecyclerView, so the custom scrollbar
        // keeps tracking the new adapter.
        sourceList = epgSourceManager.loadEpgSources();

        adapter = new EpgSourcesAdapter(this, sourceList, this);
        rvEpgSources.setAdapter(adapter);

        // With no sources, the list container is hidden and btnAddNew2 takes focus, giving key
        // navigation a starting point.
        if (sourceList.isEmpty()) {
            emptyState.setVisibility(View.VISIBLE);
            rvContainer.setVisibility(View.GONE);
            btnAddNew2.requestFocus();
        } else {
            emptyState.setVisibility(View.GONE);
            rvContainer.setVisibility(View.VISIBLE);
            // Focus is requested in a post because the children exist only after the RecyclerView
            // lays out the new adapter; if none are attached by then, focus is not moved.
            rvEpgSources.post(() -> {
                if (rvEpgSources.getChildCount() > 0) {
                    rvEpgSources.getChildAt(0).requestFocus();
                }
            });
        }
    }

    /**
     * Show add or edit dialog
     */
    private void showAddEditDialog(EpgSource sourceToEdit) {
        // Serves both modes. A non-null sourceToEdit fills in the name and URL and labels the
        // button as update; null leaves the fields empty and labels it save.
        editingSource = sourceToEdit;
        epgDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        epgDialog.setContentView(R.layout.dialog_epg_source);

        // The dialog takes 99% of each screen dimension; for example, 1920x1080 gives 1900x1069
        // after truncation.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);

        epgDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        epgDialog.getWindow().setLayout(width, height);

        TextView tv_dialog_text = epgDialog.findViewById(R.id.tv_epg_source);
        EditText et_source_name = epgDialog.findViewById(R.id.et_source_name);
        EditText et_epg_url = epgDialog.findViewById(R.id.et_epg_url);
        Button bt_update = epgDialog.findViewById(R.id.bt_update);
        Button bt_close = epgDialog.findViewById(R.id.bt_close);
        ProgressBar progressBar = epgDialog.findViewById(R.id.progressBar);
        View contentLayout = epgDialog.findViewById(R.id.contentLayout);

        // Setup dialog based on add/edit mode
        if (sourceToEdit != null) {
            tv_dialog_text.setText(R.string.edit_epg_source);
            et_source_name.setText(sourceToEdit.getName());
            et_epg_url.setText(sourceToEdit.getUrl());
            bt_update.setText(R.string.app_update);
        } else {
            tv_dialog_text.setText(R.string.add_epg_source);
            bt_update.setText(R.string.save);
        }

        // Submit button click
        bt_update.setOnClickListener(v1 -> {
            // Both fields are trimmed, so input of only spaces counts as empty and is rejected
            // with a toast before any duplicate check or network call.
            String name = et_source_name.getText().toString().trim();
            String url = et_epg_url.getText().toString().trim();

            if (name.isEmpty()) {
                Toast.makeText(EpgSourcesActivity.this, "Please enter a name", Toast.LENGTH_SHORT).show();
                return;
            }

            if (url.isEmpty()) {
                Toast.makeText(EpgSourcesActivity.this, "Please enter a URL", Toast.LENGTH_SHORT).show();
                return;
            }

            // Check for duplicate names
            if (sourceToEdit == null) {
                // Adding new source
                if (epgSourceManager.isNameExists(name)) {
                    Toast.makeText(EpgSourcesActivity.this, "A source with this name already exists", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // Editing existing source - allow same name if it's the same source
                if (epgSourceManager.isNameExists(name, sourceToEdit.getName())) {
                    Toast.makeText(EpgSourcesActivity.this, "A source with this name already exists", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Create source object
            EpgSource source = new EpgSource(name, url);

            // Captured here so the asynchronous load later knows whether it must persist the
            // source on success.
            boolean isNewSource = (sourceToEdit == null);

            if (sourceToEdit != null) {
                // Update existing source
                epgSourceManager.updateEpgSource(sourceToEdit.getName(), source);
                // An edited source is written before its new URL has been fetched, so the edit
                // stays saved even if the later download or parse fails.
                Toast.makeText(EpgSourcesActivity.this, "Source updated. Reloading EPG data...", Toast.LENGTH_SHORT).show();
                // Reload sources list after update
                loadEpgSources();
            } else {
                // Adding new source - don't save yet, only save after successful EPG load
                Toast.makeText(EpgSourcesActivity.this, "Loading EPG data...", Toast.LENGTH_SHORT).show();
            }

            // Load EPG data immediately
            loadEpgData(source, progressBar, contentLayout, epgDialog, isNewSource);

            // Don't close dialog immediately - wait for success/failure
        });

        // Cancel button click
        bt_close.setOnClickListener(v12 -> epgDialog.dismiss());

        // Submitting does not dismiss the dialog. processEpgResponse closes it on an empty
        // response or once parsing finishes, whether it succeeds or fails. A network error leaves
        // it open with the form visible again.
        epgDialog.show();
    }

    /**
     * Load EPG data from URL and process it
     * @param source The EPG source (already saved if editing)
     * @param progressBar Progress bar to show loading state
     * @param contentLayout Content layout to hide during loading
     * @param dialog Dialog to dismiss after successful load
     * @param isNewSource Whether this is a new source being added
     */
    private void loadEpgData(EpgSource source, ProgressBar progressBar, View contentLayout, Dialog dialog, boolean isNewSource) {
        // The path is chosen by URL suffix, compared in lower case, so "GUIDE.XML.GZ" is also
        // downloaded as gzip; a gzip body served from a URL without that suffix goes through
        // Volley instead.
        String url = source.getUrl();

        // Check if URL points to a gzip compressed file
        if (url.toLowerCase().endsWith(".xml.gz") || url.toLowerCase().endsWith(".gz")) {
            downloadAndDecompressGzip(source, url, progressBar, contentLayout, dialog, isNewSource);
        } else {
            // Use standard API call for non-gzip URLs
            loadEpgFromApi(source, url, progressBar, contentLayout, dialog, isNewSource);
        }
    }

    /**
     * Load EPG from standard API endpoint
     */
    private void loadEpgFromApi(EpgSource source, String url, ProgressBar progressBar, View contentLayout, Dialog dialog, boolean isNewSource) {
        // The form stays hidden behind the spinner until the response or error callback restores
        // it.
        progressBar.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        // Volley delivers both callbacks on the main thread, so processEpgResponse starts there
        // and moves the parse onto its own worker thread.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                response -> processEpgResponse(source, response, progressBar, contentLayout, dialog, isNewSource),
                error -> {
                    progressBar.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(EpgSourcesActivity.this, "Error loading EPG: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                });

        // DefaultRetryPolicy with one retry and a backoff multiplier of 1.0: the first attempt
        // times out after 120000 ms, and the retry's timeout grows by 120000 × 1.0 to 240000 ms.
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);

        try {
            SingeltonVolley.getInstance(this).addToRequestQueue(stringRequest);
        } catch (Exception e){
        }
    }

    /**
     * Download and decompress gzip EPG file
     */
    private void downloadAndDecompressGzip(EpgSource source, String gzipUrl, ProgressBar progressBar, View contentLayout, Dialog dialog, boolean isNewSource) {
        // Gzip sources bypass Volley. A plain HttpURLConnection on a new thread streams the body
        // through GZIPInputStream, and every view change goes back through runOnUiThread.
        progressBar.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        new Thread(() -> {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            GZIPInputStream gzipInputStream = null;
            ByteArrayOutputStream decompressedStream = null;

            try {
                // Create URL connection
                URL url = new URL(gzipUrl);
                // Both the connect and read timeouts are 120000 ms, the same as the Volley path's
                // first timeout, but this path makes a single attempt with no retry.
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(120000); // 2 minutes
                connection.setReadTimeout(120000);
                connection.setRequestMethod("GET");
                connection.connect();

                int responseCode = connection.getResponseCode();
                // Any status other than 200 restores the form and shows the code. The finally
                // block still closes everything after this return.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(EpgSourcesActivity.this, "Failed to download EPG file. Server returned: " + responseCode, Toast.LENGTH_SHORT).show();
                    });
                    return;
                }

                // Get input stream and decompress
                inputStream = new BufferedInputStream(connection.getInputStream());
                // GZIPInputStream reads the gzip header in its constructor, so a body that is not
                // gzip fails here and lands in the catch with an error toast.
                gzipInputStream = new GZIPInputStream(inputStream);
                decompressedStream = new ByteArrayOutputStream();

                // The whole decompressed document is accumulated in memory, 4096 bytes per read,
                // and decoded as UTF-8 into one string before parsing.
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = gzipInputStream.read(buffer)) != -1) {
                    decompressedStream.write(buffer, 0, bytesRead);
                }

                // Convert to string
                String decompressedXml = decompressedStream.toString("UTF-8");

                // Process the decompressed XML on UI thread
                runOnUiThread(() -> {
                    // processEpgResponse is entered on the UI thread, as on the Volley path,
                    // because its empty-response branch changes views directly; the parse still
                    // runs on a worker thread it starts.
                    processEpgResponse(source, decompressedXml, progressBar, contentLayout, dialog, isNewSource);
                });

            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(EpgSourcesActivity.this, "Error downloading EPG: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            } finally {
                // Runs after success, failure and the non-200 return alike, closing the streams
                // from outermost to innermost before disconnecting.
                try {
                    if (decompressedStream != null) decompressedStream.close();
                    if (gzipInputStream != null) gzipInputStream.close();
                    if (inputStream != null) inputStream.close();
                    if (connection != null) connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Process the EPG XML response
     */
    private void processEpgResponse(EpgSource source, String response, ProgressBar progressBar, View contentLayout, Dialog dialog, boolean isNewSource) {
        // A null or empty body dismisses the dialog without saving anything; otherwise Simple
        // XML's Persister parses the text on a worker thread.
        if (response != null && !response.isEmpty()) {
            // The worker never touches views. It stores either the parsed XMLTVCallback or the
            // thrown exception in parsed, and the UI-thread block rethrows the exception so one
            // catch handles both parse and save failures.
            new Thread(() -> {
            Object parsed;
            try {
                // Create serializer
                Serializer serializer = new Persister();

                // Read XML to POJO
                parsed = serializer.read(XMLTVCallback.class, response);
            } catch (Exception e) {
                parsed = e;
            }
            // parsed is reassigned in the catch, so it is copied into an effectively final local
            // that the lambda can capture.
            final Object parseResult = parsed;
            runOnUiThread(() -> {
            try {
                if (parseResult instanceof Exception) throw (Exception) parseResult;
                XMLTVCallback xmlTVCallback = (XMLTVCallback) parseResult;

                // With no programmes, the filtering is skipped, but the source is still saved and
                // stamped below.
                if (xmlTVCallback != null && xmlTVCallback.programmes != null && !xmlTVCallback.programmes.isEmpty()) {
                    // Collect programmes that have not ended yet
                    Date date = Calendar.getInstance().getTime();
                    // Collects the programmes that are still running or upcoming; only their count
                    // reaches the log.
                    List<LiveEpg> allEpgChannel = new ArrayList<>();

                    for (XMLTVProgrammePojo xmlTVProgrammePojo : xmlTVCallback.programmes) {
                        String time = xmlTVProgrammePojo.stop;
                        String time2;

                        try {
                            // The stop text is parsed to an instant, formatted in the device's
                            // zone without seconds, and reparsed, so a stop ending in 203045 +0000
                            // becomes that local minute with the 45 seconds dropped. A stop that
                            // fails either parse throws, and that programme is skipped.
                            time2 = outputFormat.format(inputFormat.parse(time));
                            Date date2 = outputFormat.parse(time2);

                            // The comparison is strictly after now, so a programme whose truncated
                            // stop equals or precedes the current moment is left out.
                            if (date2.after(date)) {
                                LiveEpg liveEpg = new LiveEpg(xmlTVProgrammePojo.title,
                                        xmlTVProgrammePojo.desc, xmlTVProgrammePojo.start,
                                        xmlTVProgrammePojo.stop, xmlTVProgrammePojo.channel);
                                allEpgChannel.add(liveEpg);
                            }
                        } catch (Exception ex) {
                            // Skip invalid date entries
                        }
                    }

                    Log.e("EpgSourcesActivity", "EPG programmes loaded: " + allEpgChannel.size());
                }

                // Only NOW save the source if it's new (after successful EPG load)
                if (isNewSource) {
                    epgSourceManager.addEpgSource(source);
                }

                // Key under which this source's data is stored
                String sourceKey = source.getKey();

                // Save the raw XML response
                epgSourceManager.saveEpgData(sourceKey, response);

                // Update the last-updated timestamp and persist it on the source
                String nowIso = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date());
                // The list is reloaded from storage so the timestamp lands on the persisted copy,
                // which for a new source already includes the add just made. The first name
                // matching case-insensitively gets a dd/MM/yyyy HH:mm stamp.
                java.util.List<com.talvedor.player.GetterSetter.EpgSource> sources = epgSourceManager.loadEpgSources();
                for (int i = 0; i < sources.size(); i++) {
                    com.talvedor.player.GetterSetter.EpgSource s = sources.get(i);
                    if (s.getName().equalsIgnoreCase(source.getName())) {
                        s.setLastUpdated(nowIso);
                        break;
                    }
                }
                // The whole list is written back; if no stored name matched, it is saved
                // unchanged.
                epgSourceManager.saveEpgSources(sources);

                // Extract and save programmes from the parsed POJO
                // Run extraction in background to avoid blocking UI
                final com.talvedor.player.GetterSetter.XMLTVCallback parsedCallback = xmlTVCallback;
                // Extraction receives the already parsed object, so the XML is not parsed twice.
                // It runs on its own thread and may still be running when the success toast and
                // the list refresh appear.
                new Thread(() -> {
                    epgSourceManager.extractAndSaveProgrammesForSourceFromParsed(source.getName(), parsedCallback);
                }).start();

                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                // Success! Dismiss dialog
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                Toast.makeText(EpgSourcesActivity.this, "EPG loaded successfully!", Toast.LENGTH_SHORT).show();

                // Reload sources list to show the new/updated source
                loadEpgSources();

            } catch (Exception e) {
                // Any exception ends here, whether it is the rethrown parse error or one from the
                // save calls. The dialog is closed either way, and an edited source keeps the
                // update written before the download.
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                // Don't save the source on failure
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                Toast.makeText(EpgSourcesActivity.this, "Error parsing EPG: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            });
            }).start();
        } else {
            // Reached on the calling thread, which is the UI thread on both download paths, so the
            // views are changed directly.
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            // Don't save the source on failure
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            Toast.makeText(EpgSourcesActivity.this, "Empty response received", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handle source item click
     */
    @Override
    public void onSourceClick(EpgSource source) {
        // A tap only shows the source name; editing, reloading and deleting come through
        // onMenuClick.
        Toast.makeText(this, "Source: " + source.getName(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Handle popup menu item clicks from options menu
     */
    @Override
    public void onMenuClick(int menuId, EpgSource source) {
        // Ids other than 1 to 3 fall through with no action. Reload and delete ask for
        // confirmation first, while edit opens the dialog directly.
        switch (menuId) {
            case 1: // Edit
                showAddEditDialog(source);
                break;
            case 2: // Reload
                showReloadConfirmationDialog(source);
                break;
            case 3: // Delete
                showDeleteConfirmationDialog(source);
                break;
        }
    }

    /**
     * Show reload confirmation dialog
     */
    private void showReloadConfirmationDialog(EpgSource source) {
        // Only the positive button starts reloadSource; Cancel just closes the prompt.
        new android.app.AlertDialog.Builder(this)
                .setTitle("Reload EPG Source")
                .setMessage("Are you sure you want to reload \"" + source.getName() + "\"?\n\nThis will fetch fresh EPG data from the source URL.")
                .setPositiveButton("Reload", (dialog, which) -> {
                    reloadSource(source);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Show delete confirmation dialog
     */
    private void showDeleteConfirmationDialog(EpgSource source) {
        new android.app.AlertDialog.Builder(this)
                .setTitle("Delete EPG Source")
                .setMessage("Are you sure you want to delete \"" + source.getName() + "\"?\n\nThis will also remove all EPG data associated with this source.")
                .setPositiveButton("Delete", (dialog, which) -> {
                    deleteSource(source);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Reload source data
     */
    private void reloadSource(EpgSource source) {
        // Set loading state on adapter for this item
        if (adapter != null) {
            // The adapter marks the row by name. Each failure path clears the mark: the Volley
            // error callback, a non-200 gzip response, a download exception, and the first step of
            // processEpgResponseForReload.
            adapter.setLoadingSource(source.getName());
        }

        Toast.makeText(this, "Reloading " + source.getName() + "...", Toast.LENGTH_SHORT).show();

        // Reload uses the same suffix rule as loadEpgData but has no dialog, so progress is shown
        // only through the row mark and toasts.
        String url = source.getUrl();
        if (url.toLowerCase().endsWith(".xml.gz") || url.toLowerCase().endsWith(".gz")) {
            downloadAndDecompressGzipForReload(source);
        } else {
            loadEpgFromApiForReload(source);
        }
    }

    /**
     * Load EPG from API for reload operation
     */
    private void loadEpgFromApiForReload(EpgSource source) {
        // Same request setup as loadEpgFromApi, with one retry whose timeout grows from 120000 to
        // 240000 ms, but a failure only clears the row mark and shows a toast.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, source.getUrl(),
                response -> processEpgResponseForReload(source, response),
                error -> {
                    // Clear loading state
                    if (adapter != null) {
                        adapter.clearLoadingState();
                    }
                    Toast.makeText(EpgSourcesActivity.this, "Error reloading EPG: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                });

        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);

        try {
            SingeltonVolley.getInstance(this).addToRequestQueue(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Download and decompress gzip EPG file for reload operation
     */
    private void downloadAndDecompressGzipForReload(EpgSource source) {
        // Follows downloadAndDecompressGzip without the dialog views. A non-200 status shows a
        // generic message without the status code, and errors while closing are ignored.
        new Thread(() -> {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            GZIPInputStream gzipInputStream = null;
            ByteArrayOutputStream decompressedStream = null;

            try {
                URL url = new URL(source.getUrl());
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(120000);
                connection.setReadTimeout(120000);
                connection.setRequestMethod("GET");
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    runOnUiThread(() -> {
                        if (adapter != null) {
                            adapter.clearLoadingState();
                        }
                        Toast.makeText(EpgSourcesActivity.this, "Failed to download EPG file", Toast.LENGTH_SHORT).show();
                    });
                    return;
                }

                inputStream = new BufferedInputStream(connection.getInputStream());
                gzipInputStream = new GZIPInputStream(inputStream);
                decompressedStream = new ByteArrayOutputStream();

                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = gzipInputStream.read(buffer)) != -1) {
                    decompressedStream.write(buffer, 0, bytesRead);
                }

                String decompressedXml = decompressedStream.toString("UTF-8");

                // Posted to the UI thread because processEpgResponseForReload first changes the
                // adapter's loading state.
                runOnUiThread(() -> processEpgResponseForReload(source, decompressedXml));

            } catch (Exception e) {
                runOnUiThread(() -> {
                    if (adapter != null) {
                        adapter.clearLoadingState();
                    }
                    Toast.makeText(EpgSourcesActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            } finally {
                try {
                    if (decompressedStream != null) decompressedStream.close();
                    if (gzipInputStream != null) gzipInputStream.close();
                    if (inputStream != null) inputStream.close();
                    if (connection != null) connection.disconnect();
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Process EPG response for reload operation
     */
    private void processEpgResponseForReload(EpgSource source, String response) {
        // Clear loading state
        if (adapter != null) {
            // The mark is cleared before parsing, so the row stops showing progress while the XML
            // is still being parsed and saved.
            adapter.clearLoadingState();
        }

        if (response != null && !response.isEmpty()) {
            // Unlike the add path, parsing and all storage writes run on this worker thread, and
            // only the toasts and the list refresh are posted back to the UI thread. No programme
            // filtering is done here.
            new Thread(() -> {
            try {
                // Parse XML and save data
                com.talvedor.player.GetterSetter.XMLTVCallback xmlTVCallback = new org.simpleframework.xml.core.Persister()
                        .read(com.talvedor.player.GetterSetter.XMLTVCallback.class, response);

                // Save the raw XML response
                String sourceKey = source.getKey();
                // The raw text is stored only after the parse succeeded, so malformed XML never
                // reaches saveEpgData.
                epgSourceManager.saveEpgData(sourceKey, response);

                // Update the last-updated timestamp
                String nowIso = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date());
                // The same case-insensitive, first-match timestamp update as in
                // processEpgResponse, in dd/MM/yyyy HH:mm form.
                java.util.List<com.talvedor.player.GetterSetter.EpgSource> sources = epgSourceManager.loadEpgSources();
                for (int i = 0; i < sources.size(); i++) {
                    com.talvedor.player.GetterSetter.EpgSource s = sources.get(i);
                    if (s.getName().equalsIgnoreCase(source.getName())) {
                        s.setLastUpdated(nowIso);
                        break;
                    }
                }
                epgSourceManager.saveEpgSources(sources);

                // Extract programmes in background
                final com.talvedor.player.GetterSetter.XMLTVCallback parsedCallback = xmlTVCallback;
                new Thread(() -> {
                    epgSourceManager.extractAndSaveProgrammesForSourceFromParsed(source.getName(), parsedCallback);
                }).start();

                // loadEpgSources replaces the adapter and changes views, so it runs on the UI
                // thread together with the toast.
                runOnUiThread(() -> {
                Toast.makeText(EpgSourcesActivity.this, "EPG reloaded successfully!", Toast.LENGTH_SHORT).show();

                // Reload sources list to update last updated time
                loadEpgSources();
                });

            } catch (Exception e) {
                // A failed parse or save only shows a toast; the row mark was already cleared when
                // this method began.
                runOnUiThread(() -> Toast.makeText(EpgSourcesActivity.this, "Error parsing EPG: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
            }).start();
        } else {
            // Runs on the UI thread, right after the row mark was cleared.
            Toast.makeText(EpgSourcesActivity.this, "Empty response received", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delete source and its data
     */
    private void deleteSource(EpgSource source) {
        // Removal of the source and its stored data is handled by EpgSourceManager. The list is
        // then rebuilt from storage, which shows the empty state if this was the last source.
        epgSourceManager.deleteEpgSource(source);
        Toast.makeText(this, "Source deleted", Toast.LENGTH_SHORT).show();
        loadEpgSources();
    }
}
