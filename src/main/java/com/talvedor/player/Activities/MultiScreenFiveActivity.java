/*
 * Plays two live streams side by side, each pane with its own ExoPlayer, and lets the user fill
 * either pane through a dialog that lists categories first and then channels. Tapping a pane gives
 * it the sound (volume 1 there, 0 on the other), or opens the picker if the pane is empty. A long
 * press lets the user replace or remove that pane's channel. The shared field key records which
 * pane ("one" or "two") the picker is filling, so onSelectCategory, loadData and the channel
 * callback depend on ShowCategoryLive or MultiMenu having set it first. Players are released on
 * pause, stop and back with their positions saved, and onResume rebuilds any pane whose stream id
 * is not -1.
 */
package com.talvedor.player.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvedor.player.R;
import com.talvedor.player.Adapter.PopupCategoriesAdapter;
import com.talvedor.player.Adapter.PopupStreamChannelAdapter;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.LiveCategoryGetterSetter;
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.KtUtil;
import com.talvedor.player.utility.ThemeUtil;
import com.talvedor.player.utility.ThrottledHttpUrlConnectionDownloader;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Implements the category adapter's callback, so a category tapped in the picker dialog arrives in
 * onSelectCategory.
 */
public class MultiScreenFiveActivity extends BaseActivity implements PopupCategoriesAdapter.ProductQuantityChange {
    /**
     * Screen-layout chooser, shown from initiate only when the launch key is "Home".
     */
    Dialog MultiDialogue;
    PlayerView playerViewOne;
    private SimpleExoPlayer simpleExoplayer;
    /**
     * Starts as the launch intent's "key" extra. After that it holds "one" or "two", naming the
     * pane that the open picker will fill.
     */
    String key = "";
    RecyclerView LiveCategoryRecyclerView;
    PopupCategoriesAdapter liveCategoryAdapter;
    Dialog ChannelDialogue;
    /**
     * Categories shown in the picker: three entries with ids -1, -2 and -3 first, then the real
     * live categories.
     */
    ArrayList<LiveCategoryGetterSetter> servicesGetterSetters = new ArrayList<>();
    TextView Name;
    ProgressBar pb_loader;
    /**
     * Channels of the category currently shown in the picker, replaced on every loadData call.
     */
    ArrayList<LiveStreamGetterSetter> liveStreamGetterSetters = new ArrayList<>();
    String userName;
    String password;
    String burl;
    /**
     * Stream format preference: "native" and ".m3u8" are matched explicitly, and any other value
     * takes the default URL branch.
     */
    String StreamFormatCheck = "";
    /**
     * Clickable containers of the two panes; app_video_one is pane "one" and app_video_box1_2 is
     * pane "two".
     */
    LinearLayout app_video_one, app_video_box1_2;
    PlayerView playerViewTwo;
    SharedPreferences prefManager;
    /**
     * Shared by both panes: each initialize method sets it just before calling its prepare method,
     * which reads it to choose the media source type.
     */
    private String videoType;
    private String videoUrl;
    private ConfigPrefManager configPrefManager;
    ImageView rootImg,
            rootBgImage;
    private Dialog VerifyPasswordDialog;
    private Database database = null;

    /**
     * Creates the Database on first use and reuses it after that.
     */
    private Database getDatabaseInstance() {
        if (database == null) {
            database = new Database(MultiScreenFiveActivity.this);
        }
        return database;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The shared Fetch downloader is built only while Constants.fetch is null. It allows 3
        // concurrent downloads, reports progress every 1000 ms, and uses a throttled downloader
        // set up with 625000L.
        if (Constants.fetch == null) {
                // Runs only in this null branch, so when Fetch already exists, isRunningOnTv keeps
                // whatever value it had before.
                Constants.isRunningOnTv = this.getPackageManager().hasSystemFeature("android.software.leanback");

                final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                        .enableLogging(true)
                        .setDownloadConcurrentLimit(3)
                        .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000L))
                        .setProgressReportingInterval(1000)
                        .build();

                Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
                ThemeUtil.INSTANCE.setTheme(this);
                if (!Constants.bgImage.equals("default")) {
                    Glide.with(this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(rootImg);
                }

        }
        FrameLayout main_layout = findViewById(R.id.main_layout);
        // Immersive flags are reapplied on every resume, because the system can clear them while
        // the activity is in the background.
        main_layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // A player is null after onPause releases it, and -1 marks an empty pane. So only panes
        // that had a channel are rebuilt, and each one resumes from the position saved at release.
        if (simpleExoplayer == null && streamIdOne != -1) {
            initializePlayer(streamIdOne);
        }
        if (simpleExoplayerOne == null && streamIdTwo != -1) {
            initializePlayerOne(streamIdTwo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window request no
        // longer takes effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vlcplayer_multiplayer5);
        rootImg = findViewById(R.id.rootImg);
        if (!Constants.bgImage.equals("default")) {
            Glide.with(this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(rootImg);
        }
        rootBgImage = findViewById(R.id.rootBgImage);
        configPrefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        // The theme background is loaded only when the stored value is non-empty; otherwise the
        // layout's own background stays.
        if (!configPrefManager.getThemeBackground().isEmpty()) {
            Glide.with(this).load(configPrefManager.getThemeBackground()).into(rootBgImage);
        }

        // initiate looks up the pane views that setListener attaches to, so it must run first.
        initiate();
        windowManger();
        setListener();
    }

    private void setListener() {
        // Example: pane one is playing and pane two is playing. Tapping pane one sets its volume
        // to 1 and pane two's to 0. If pane one had no player, the picker opens for "one" instead.
        app_video_one.setOnClickListener(view -> {

            if (simpleExoplayer != null) {
                simpleExoplayer.setVolume(1f);
            } else {
                ShowCategoryLive("one");
            }

            if (simpleExoplayerOne != null) {
                simpleExoplayerOne.setVolume(0f);
            }
            // On TV the highlight comes from focus; on touch devices the two backgrounds are
            // swapped by hand to mark the active pane.
            if (Constants.isRunningOnTv) {
                app_video_one.setFocusableInTouchMode(true);
                app_video_one.requestFocus();

            } else {
                app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
            }
        });


        app_video_box1_2.setOnClickListener(view -> {

            if (simpleExoplayer != null) {
                simpleExoplayer.setVolume(0f);

            }
            if (simpleExoplayerOne != null) {
                simpleExoplayerOne.setVolume(1f);

            } else {
                ShowCategoryLive("two");
            }
            if (Constants.isRunningOnTv) {
                app_video_box1_2.setFocusableInTouchMode(true);
                app_video_box1_2.requestFocus();
            } else {
                app_video_one.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
            }
        });


        // Returning true consumes the long press, so the ordinary click listener does not fire as
        // well.
        app_video_one.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("one", v);
                return true;
            }
        });

        app_video_box1_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("two", v);
                return true;
            }
        });
    }

    /**
     * Opens the picker for the given pane. The dialog is sized to 99% of the screen; on 1920x1080
     * that is (int)1900.8 by (int)1069.2, which gives 1900 by 1069.
     */
    private void ShowCategoryLive(String keys) {
        key = keys;

        ChannelDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);

        ChannelDialogue.setContentView(R.layout.categories_popup);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);

        ChannelDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ChannelDialogue.getWindow().setLayout(width, height);
        ChannelDialogue.setCancelable(true);
        LiveCategoryRecyclerView = ChannelDialogue.findViewById(R.id.my_recycler_view);
        pb_loader = ChannelDialogue.findViewById(R.id.pb_loader);
        Name = ChannelDialogue.findViewById(R.id.tv_settings);
        // The list is rebuilt on every opening, so the three extra entries are never added twice.
        servicesGetterSetters = new ArrayList<>();
        // These ids are not real categories: loadData reads -1 as all channels, -2 as favourites
        // and -3 as recently watched.
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-1, "ALL", 0, 0, ""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-2, "FAVOURITES", 0, 0, ""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-3, "RECENTLY WATCHED", 0, 0, ""));
        servicesGetterSetters.addAll(Constants.AllData.getLiveCategoryGetterSetters(this));
        ChannelDialogue.show();
        Name.setText(getString(R.string.categories));
        pb_loader.setVisibility(View.VISIBLE);

        // The activity is passed as the callback, so category taps reach onSelectCategory.
        liveCategoryAdapter = new PopupCategoriesAdapter(this, servicesGetterSetters, this);
        GridLayoutManager MyLayoutManager = new GridLayoutManager(this, 2);
        LiveCategoryRecyclerView.setLayoutManager(MyLayoutManager);
        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        if (!Constants.isRunningOnTv) {
            LiveCategoryRecyclerView.setFocusable(false);
        }
        liveCategoryAdapter.notifyDataSetChanged();

        pb_loader.setVisibility(View.GONE);

        ChannelDialogue.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Back from a channel list returns to the categories; back from the categories closes the dialog
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // The title text serves as the dialog's state: anything other than the
                    // categories label means a channel list is showing.
                    if (!Name.getText().equals(getString(R.string.categories))) {
                        Name.setText(R.string.categories);

                        // Shows the category list again by building a new adapter over the same
                        // servicesGetterSetters.
                        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenFiveActivity.this, servicesGetterSetters, MultiScreenFiveActivity.this);
                        GridLayoutManager MyLayoutManager = new GridLayoutManager(MultiScreenFiveActivity.this, 2);
                        LiveCategoryRecyclerView.setLayoutManager(MyLayoutManager);
                        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
                        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
                        if (!Constants.isRunningOnTv) {
                            LiveCategoryRecyclerView.setFocusable(false);
                        }
                        liveCategoryAdapter.notifyDataSetChanged();


                    } else if (Name.getText().equals(getString(R.string.categories))) {
                        ChannelDialogue.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });


    }


    /**
     * Builds a fresh player for pane one and records its stream id so onResume can restore it.
     * Example: with format ".m3u8" and stream 42, the URL is burl + "/live/" + userName + "/" +
     * password + "/42.m3u8" plus the play parameter, and videoType "m3u8" leads preparePlayer to
     * use HLS.
     */
    private void initializePlayer(int streamID) {


        simpleExoplayer = new SimpleExoPlayer.Builder(this).build();
        streamIdOne = streamID;

        // The "native" branch and the fallback branch build the same path without "/live/" and set
        // type "embed", which preparePlayer handles with its progressive default branch.
        if (StreamFormatCheck.equals("native")) {
            videoUrl = burl + "/" + userName + "/" + password + "/" + streamID + Constants.getMacAddressParamForPlay(this);
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            videoUrl = burl + "/live/" + userName + "/" + password + "/" + streamID + ".m3u8" + Constants.getMacAddressParamForPlay(this);
            videoType = "m3u8";
        } else {
            videoUrl = burl + "/" + userName + "/" + password + "/" + streamID + Constants.getMacAddressParamForPlay(this);
            videoType = "embed";
        }


        // preparePlayer prepares simpleExoplayer, so the player has to be created above before
        // this call.
        preparePlayer(videoUrl, "");
        playerViewOne.setPlayer(simpleExoplayer);
        // Seeks to the position saved by the last releasePlayer call; it stays 0 until a release
        // happens.
        simpleExoplayer.seekTo(playbackPosition);
        simpleExoplayer.setPlayWhenReady(true);


        simpleExoplayer.addListener(new Player.Listener() {
            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public boolean equals(Object obj) {
                return super.equals(obj);
            }

            @Override
            protected Object clone() throws CloneNotSupportedException {
                return super.clone();
            }

            @Override
            public String toString() {
                return super.toString();
            }

            @Override
            protected void finalize() throws Throwable {
                super.finalize();
            }



            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }



            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }
        });
    }

    /**
     * Saved position of pane one and its stream id. An id of -1 means the pane is empty and
     * onResume leaves it alone.
     */
    private long playbackPosition = 0;
    private int streamIdOne = -1;

    /**
     * Does the same as initializePlayer for pane two, with its own player, id and position fields.
     * videoUrl and videoType are shared with pane one and overwritten here.
     */
    private void initializePlayerOne(int streamID) {


        simpleExoplayerOne = new SimpleExoPlayer.Builder(this).build();
        streamIdTwo = streamID;
        if (StreamFormatCheck.equals("native")) {
            videoUrl = burl + "/" + userName + "/" + password + "/" + streamID + Constants.getMacAddressParamForPlay(this);
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            videoUrl = burl + "/live/" + userName + "/" + password + "/" + streamID + ".m3u8" + Constants.getMacAddressParamForPlay(this);
            videoType = "m3u8";
        } else {
            videoUrl = burl + "/" + userName + "/" + password + "/" + streamID + Constants.getMacAddressParamForPlay(this);
            videoType = "embed";
        }


        // preparePlayerOne reads the videoType set just above and prepares simpleExoplayerOne.
        preparePlayerOne(videoUrl, "");
        playerViewTwo.setPlayer(simpleExoplayerOne);
        simpleExoplayerOne.seekTo(playbackPositionOne);
        simpleExoplayerOne.setPlayWhenReady(true);


        simpleExoplayerOne.addListener(new Player.Listener() {
            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public boolean equals(Object obj) {
                return super.equals(obj);
            }

            @Override
            protected Object clone() throws CloneNotSupportedException {
                return super.clone();
            }

            @Override
            public String toString() {
                return super.toString();
            }

            @Override
            protected void finalize() throws Throwable {
                super.finalize();
            }



            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }



            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }
        });

    }

    /**
     * Reads the launch key, the login preferences, the stream format and the base URL, then looks
     * up the pane views. Every stream URL later built in this class uses these values.
     */
    private void initiate() {
        Intent k = getIntent();
        key = k.getStringExtra("key");
        prefManager = SharedPrefManager.getLoginInstance(this).getUserData();
        StreamFormatCheck = SharedPrefOthers.getLoginInstance(this).getUserData().getString("StreamFormat", "");
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        burl = ConfigPrefManager.Companion.getInstance(this).getBurl();
        // Only the "Home" launch key opens the layout chooser; the layout cards relaunch with
        // "Dialogue", which does not match here.
        if (key.equals("Home")) {
            showMultiDialogue();
        }
        playerViewOne = findViewById(R.id.video_view_1);
        app_video_one = findViewById(R.id.app_video_box1_1);
        app_video_box1_2 = findViewById(R.id.app_video_box_3);
        // Pane one starts as the active pane, with focus on TV and the highlighted background on
        // touch devices.
        if (Constants.isRunningOnTv) {
            app_video_one.setFocusableInTouchMode(true);
            app_video_one.requestFocus();

        } else {
            app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));

        }
        playerViewTwo = findViewById(R.id.video_view_3);


    }

    private SimpleExoPlayer simpleExoplayerOne;

    /**
     * Picks the media source type from this.videoType: "dash" uses DASH, "m3u8" uses HLS, and
     * "mp4" or any other value uses a progressive source with the default extractors. Called from
     * initializePlayer, it only ever sees "m3u8" or "embed".
     */
    public void preparePlayer(String videoUrl, String Type) {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);
        MediaSource videoSource;


        Uri videoUri = Uri.parse(videoUrl);
        if (this.videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        } else if (this.videoType.equals("dash")) {
            videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        } else if (this.videoType.equals("m3u8")) {
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        } else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        }



        // Wraps the single source; with only one child, no other tracks are merged in.
        MediaSource mediaSource = new MergingMediaSource(videoSource);
        simpleExoplayer.prepare(mediaSource);


    }


    /**
     * Same source selection as preparePlayer, but it prepares pane two's player, which must
     * already exist.
     */
    public void preparePlayerOne(String videoUrl, String Type) {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);
        MediaSource videoSource;


        Uri videoUri = Uri.parse(videoUrl);
        if (this.videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        } else if (this.videoType.equals("dash")) {
            videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        } else if (this.videoType.equals("m3u8")) {
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        } else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        }
        MediaSource mediaSource = new MergingMediaSource(videoSource);
        simpleExoplayerOne.prepare(mediaSource);


    }

    /**
     * Shows the layout chooser. Touching outside does not close it because it is not cancelable,
     * but the key listener still lets Back dismiss it.
     */
    private void showMultiDialogue() {

        MultiDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);

        MultiDialogue.setContentView(R.layout.screen_selector_popup);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);

        MultiDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MultiDialogue.getWindow().setLayout(width, height);
        MultiDialogue.setCancelable(false);
        LinearLayout layout = MultiDialogue.findViewById(R.id.screenPopup);
        CardView deafult = MultiDialogue.findViewById(R.id.deafult);
        CardView screen1 = MultiDialogue.findViewById(R.id.screen1);
        CardView screen2 = MultiDialogue.findViewById(R.id.screen2);
        CardView screen3 = MultiDialogue.findViewById(R.id.screen3);
        CardView screen4 = MultiDialogue.findViewById(R.id.screen4);
        CardView screen5 = MultiDialogue.findViewById(R.id.screen5);
        ImageView cancel = MultiDialogue.findViewById(R.id.img_cancel);

        MultiDialogue.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    MultiDialogue.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Each card opens another layout with key "Dialogue". All except screen1 also finish this
        // activity, so it does not stay behind the new one.
        deafult.setOnClickListener(view -> {
            Intent intent = new Intent(MultiScreenFiveActivity.this, MultiScreenActivity.class);
            intent.putExtra("key", "Dialogue");
            startActivity(intent);
            finish();
            MultiDialogue.dismiss();
        });

        // This card does not call finish, so the current activity stays in the back stack beneath
        // the new one.
        screen1.setOnClickListener(view -> {
            Intent intent = new Intent(MultiScreenFiveActivity.this, MultiScreenOneActivity.class);
            intent.putExtra("key", "Dialogue");
            startActivity(intent);
            MultiDialogue.dismiss();
        });

        screen2.setOnClickListener(view -> {
            Intent intent = new Intent(MultiScreenFiveActivity.this, MultiScreenTwoActivity.class);
            intent.putExtra("key", "Dialogue");
            startActivity(intent);
            finish();

            MultiDialogue.dismiss();
        });

        screen3.setOnClickListener(view -> {
            Intent intent = new Intent(MultiScreenFiveActivity.this, MultiScreenThreeActivity.class);
            intent.putExtra("key", "Dialogue");
            startActivity(intent);
            finish();
            MultiDialogue.dismiss();

        });

        screen4.setOnClickListener(view -> {
            Intent intent = new Intent(MultiScreenFiveActivity.this, MultiScreenFourActivity.class);
            intent.putExtra("key", "Dialogue");
            startActivity(intent);
            finish();
            MultiDialogue.dismiss();
        });

        // Relaunches this same class; finish runs before startActivity, so the current instance is
        // closed as the new one starts.
        screen5.setOnClickListener(view -> {
            Intent intent = new Intent(MultiScreenFiveActivity.this, MultiScreenFiveActivity.class);
            intent.putExtra("key", "Dialogue");
            finish();
            startActivity(intent);
            MultiDialogue.dismiss();
        });

        cancel.setOnClickListener(view -> {
            MultiDialogue.dismiss();
        });
        MultiDialogue.show();
    }

    /**
     * Draws the status bar background itself, using the primary dark color instead of a
     * translucent bar.
     */
    private void windowManger() {
        Window window = this.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }


    /**
     * Releasing both players saves their positions. The release methods check for null, so being
     * called again from onPause and onStop does nothing.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
        releasePlayer();
        releasePlayerTwo();
    }

    /**
     * Stopping the activity releases both players; if onPause already released them, the null
     * checks make this a no-op.
     */
    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
        releasePlayerTwo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
        releasePlayerTwo();
    }


    /**
     * Saves the position before releasing, then nulls the field; onResume uses that null to tell
     * that pane one needs rebuilding.
     */
    private void releasePlayer() {

        if (simpleExoplayer != null) {
            playbackPosition = simpleExoplayer.getCurrentPosition();

            simpleExoplayer.release();
            simpleExoplayer = null;
        }
    }

    private long playbackPositionOne = 0;
    private int streamIdTwo = -1;

    private void releasePlayerTwo() {

        if (simpleExoplayerOne != null) {
            playbackPositionOne = simpleExoplayerOne.getCurrentPosition();

            simpleExoplayerOne.release();
            simpleExoplayerOne = null;
        }
    }


    /**
     * Long-press menu for the pane named by key, offering to edit or remove that pane's channel.
     */
    public void MultiMenu(String key, View v) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MenuItems);
        PopupMenu popupMenu = new PopupMenu(ctw, v);
        popupMenu.inflate(R.menu.menu_multiplayer);

        // Force the popup to show the menu icons through its internal helper
        try {
            // If the field or method lookup fails, the exception is logged and the menu still
            // opens, just without icons.
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popupMenu);
            Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            Log.w("TAG", "error forcing menu icons to show", e);
        }


        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    // Opens the picker for the pane and releases its current player; a new player
                    // is built only when a channel is picked.
                    case R.id.nav_edit_channel:
                        if (key.equals("one")) {
                            ShowCategoryLive("one");
                            releasePlayer();
                        } else if (key.equals("two")) {
                            ShowCategoryLive("two");
                            releasePlayerTwo();
                        }

                        break;
                    // Resetting the id to -1 keeps onResume from rebuilding this pane.
                    case R.id.nav_remove_channel:
                        if (key.equals("one")) {
                            releasePlayer();
                            streamIdOne = -1;
                        } else if (key.equals("two")) {
                            releasePlayerTwo();
                            streamIdTwo = -1;
                        }
                        break;
                }

                return true;

            }
        });
        popupMenu.show();
    }

    /**
     * Locked categories are flagged in "LPTV_PREF" under the category id as a string. Example: id
     * 7 flagged true and not yet unlocked opens the PIN dialog. Ids -2 and -3 skip the check and
     * load at once.
     */
    @Override
    public void onSelectCategory(int categoryID, String categoryName) {
        // On the locked path the loader stays visible until a correct PIN leads to loadData.
        pb_loader.setVisibility(View.VISIBLE);
        Name.setText(categoryName);

        if (categoryID != -2 && categoryID != -3) {
            if (getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getBoolean(String.valueOf(categoryID), false)) {
                // Once unlocked, a category stays open for as long as
                // Constants.unlockedCategoriesList holds its id.
                if (!Constants.unlockedCategoriesList.contains(categoryID)) {
                    showVerifyPasswordDialog(categoryID, categoryName, userName, password);
                } else {
                    loadData(categoryID);
                }
            } else {
                loadData(categoryID);

            }
        } else {
            loadData(categoryID);
        }
    }

    /**
     * Fills the picker with channels for the category: -1 takes the whole global list, -2
     * favourites and -3 recently watched for the user, and any other id its matching streams.
     */
    private void loadData(int categoryID) {
        liveStreamGetterSetters = new ArrayList<>();

        // When the global stream list is empty, every category, favourites included, shows an
        // empty list.
        if (Constants.AllData.getLiveStreamGetterSetters().size() > 0) {

            if (categoryID == -1) {
                // Uses the global list object itself instead of a copy.
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) Constants.AllData.getLiveStreamGetterSetters();
            } else if (categoryID == -2) {
                liveStreamGetterSetters = getDatabaseInstance().getFavChannels(userName);
            } else if (categoryID == -3) {
                liveStreamGetterSetters = getDatabaseInstance().getRecentWatchChannels(userName);
            } else {
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getLiveStreams(categoryID, Constants.AllData.getLiveStreamGetterSetters());
            }
        }

        // The value passed back as positon goes straight into the stream URL as the stream id.
        PopupStreamChannelAdapter liveStreamAdapter = new PopupStreamChannelAdapter(this, liveStreamGetterSetters, new PopupStreamChannelAdapter.ProductQuantityChangeChannel() {
            @Override
            public void onSelectChannel(int positon, String name) {

                // key says which pane the picker was opened for; the chosen channel starts there
                // and the dialog closes.
                if (key.equals("one")) {
                    initializePlayer(positon);
                    playerViewOne.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                } else if (key.equals("two")) {
                    initializePlayerOne(positon);
                    playerViewTwo.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }
            }
        });
        GridLayoutManager MyLayoutManager = new GridLayoutManager(this, 2);
        LiveCategoryRecyclerView.setLayoutManager(MyLayoutManager);
        LiveCategoryRecyclerView.setAdapter(liveStreamAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        if (!Constants.isRunningOnTv) {
            LiveCategoryRecyclerView.setFocusable(false);
        }
        liveStreamAdapter.notifyDataSetChanged();
        pb_loader.setVisibility(View.GONE);
    }

    /**
     * Asks for the PIN before showing a locked category. An empty entry and a wrong entry each
     * show a toast and leave the dialog open.
     */
    private void showVerifyPasswordDialog(int categoryID, String categoryName, String userName, String password) {
        VerifyPasswordDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        VerifyPasswordDialog.setContentView(R.layout.view_password_verification);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);

        VerifyPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        VerifyPasswordDialog.getWindow().setLayout(width, height);
        VerifyPasswordDialog.setCancelable(false);


        VerifyPasswordDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    VerifyPasswordDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        VerifyPasswordDialog.findViewById(R.id.bt_save_password).setOnClickListener(view -> {
            // Compared as text against the stored PIN from configPrefManager.
            String pin = ((EditText) VerifyPasswordDialog.findViewById(R.id.et_password)).getText().toString();
            if (pin.isEmpty()) {
                Toast.makeText(this, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
            } else if (!pin.equals(configPrefManager.getAdultPin())) {
                Toast.makeText(this, "Incorrect Password!!", Toast.LENGTH_SHORT).show();
            } else {
                VerifyPasswordDialog.dismiss();
                // Records the unlock before loading, so the next selection of this category skips
                // the dialog.
                Constants.unlockedCategoriesList.add(categoryID);
                loadData(categoryID);
            }
        });
        VerifyPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(view -> {
            VerifyPasswordDialog.dismiss();
        });
        VerifyPasswordDialog.show();
    }

}
