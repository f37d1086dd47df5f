/*
 * Shows up to three live TV channels side by side, each tile backed by its own ExoPlayer instance.
 * The field key records which tile ("one", "two" or "three") the user is working on. Tapping an
 * empty tile opens a category-then-channel picker, and picking a channel builds a stream URL from
 * the saved server base, credentials and stream id, then starts that tile's player. Tapping a tile
 * that already plays makes it the only audible one, and a long press offers changing or removing
 * its channel. Players are released in onPause and onStop with their positions saved, and onResume
 * rebuilds every tile that still has a stored stream id.
 */
package com.talvedor.player.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import com.talvedor.player.Adapter.PopupCategoriesAdapter;
import com.talvedor.player.Adapter.PopupStreamChannelAdapter;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.LiveCategoryGetterSetter;
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.R;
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
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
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
import java.util.ArrayList;

/**
 * Acts as the PopupCategoriesAdapter.ProductQuantityChange listener, so a category picked in the
 * popup grid comes back through onSelectCategory.
 */
public class MultiScreenTwoActivity extends BaseActivity implements PopupCategoriesAdapter.ProductQuantityChange {

    RecyclerView LiveCategoryRecyclerView;
    /**
     * ChannelDialogue is rebuilt on each ShowCategoryLive call and is also reused by loadData,
     * which swaps its grid from categories to channels. MultiDialogue holds the layout selector
     * shown only for a "Home" launch.
     */
    Dialog ChannelDialogue,MultiDialogue;
    PopupCategoriesAdapter liveCategoryAdapter;
    ProgressBar pb_loader;
    LinearLayout ll_add_channel_1,ll_add_channel_2,ll_add_channel_3;
    TextView Name;
    SharedPreferences prefManager;
    /**
     * key starts as the intent extra and is then overwritten with a tile tag by ShowCategoryLive.
     * burl, userName and password are read once in initiate and reused for every stream URL.
     */
    String userName, password, key = "",burl;
    ArrayList<LiveCategoryGetterSetter> servicesGetterSetters = new ArrayList<>();
    ArrayList<LiveStreamGetterSetter> liveStreamGetterSetters = new ArrayList<>();
    LinearLayout app_video_one,app_video_box1_3,app_video_box1_2;
    /**
     * Holds the saved StreamFormat preference. Only "native" and ".m3u8" are matched explicitly,
     * and any other value takes the same URL shape as "native".
     */
    String StreamFormatCheck="";
    ImageView root,rootBgImage;
    private Database database = null;
    /**
     * Creates the Database on first use only, so favourites and recently watched lookups in
     * loadData share one instance for the activity's lifetime.
     */
    private Database getDatabaseInstance() {
        if (database == null) {
            database = new Database(this);

        }
        return database;
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Constants.fetch is static and shared by the whole app, so this block runs only while no
        // Fetch instance exists yet. It also records whether the device reports the leanback (TV)
        // feature, which later decides between focus handling and background highlighting.
        if (Constants.fetch == null) {

            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);

            // Builds the shared download client with logging on, at most 3 concurrent downloads, a
            // ThrottledHttpUrlConnectionDownloader created with 625000L, and a progress reporting
            // interval of 1000.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000L))
                    .setProgressReportingInterval(1000)
                    .build();

            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            // The theme and the background image reload happen here only on the same first-time
            // path that creates Fetch, so they do not run on every resume.
            ThemeUtil.INSTANCE.setTheme(this);
            if (!Constants.bgImage.equals("default"))
                Glide.with(MultiScreenTwoActivity.this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(root);
        }
        ((FrameLayout) findViewById(R.id.main_layout)).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // onPause and onStop release all players but keep the stream ids, so each tile that had a
        // channel is rebuilt here. The null checks on the players stop a second player from being
        // created for a tile whose player is still alive. On the first resume after onCreate all
        // ids are null, so nothing starts.
        if (streamIdOne != null && simpleExoplayer == null) initializePlayer(streamIdOne);
        if (streamIdTwo != null && simpleExoplayerOne == null) initializePlayerTwo(streamIdTwo);
        if (streamIdThree != null && simpleExoplayerThree == null) initializePlayerThree(streamIdThree);

    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before setContentView, because Android only accepts
        // window features before the content is set.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vlcplayer_multiplayer2);
        // The root image gets the global background when one is configured. rootBgImage separately
        // gets the theme background from ConfigPrefManager, which is also kept in the
        // configPrefManager field for the adult PIN check.
        root = findViewById(R.id.rootImg);
        if (!Constants.bgImage.equals("default"))
            Glide.with(this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(root);
        rootBgImage = findViewById(R.id.rootBgImage);
        configPrefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        if (!configPrefManager.getThemeBackground().isEmpty())
            Glide.with(this).load(configPrefManager.getThemeBackground()).into(rootBgImage);
        // initiate must run before setListener, because it looks up the three tile views that the
        // listeners are attached to.
        initiate();
        windowManger();
        setListener();
    }

    /**
     * Wires all three tiles the same way. A click either focuses audio on an existing player or
     * opens the channel picker for that tile, and a long click opens the edit and remove menu for
     * that tile's tag.
     */
    private void setListener() {
        app_video_one.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View v) {

                // Sets this tile's volume to 1 and mutes the other two, so only the selected tile
                // is heard. If this tile has no player yet, the picker opens for slot "one"
                // instead.
                if (simpleExoplayer != null) {
                    simpleExoplayer.setVolume(1f);
                } else {
                    ShowCategoryLive("one");
                }
                if (simpleExoplayerOne != null) {
                    simpleExoplayerOne.setVolume(0f);
                }
                if (simpleExoplayerThree != null) {
                    simpleExoplayerThree.setVolume(0f);
                }

                // On TV the selected tile takes focus so the focus selector shows it. On touch
                // devices the focused shape is applied by hand and both other tiles are reset to
                // the normal selector.
                if (Constants.isRunningOnTv) {
                    app_video_one.setFocusableInTouchMode(true);
                    app_video_one.requestFocus();
                } else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                }
            }
        });
        // Tile app_video_box_3 is slot "two" and maps to simpleExoplayerOne, so its view ids and
        // its player name do not share the same number.
        app_video_box1_3.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View v) {
                if (simpleExoplayer != null) {
                    simpleExoplayer.setVolume(0f);
                }
                if (simpleExoplayerOne != null) {
                    simpleExoplayerOne.setVolume(1f);
                } else {
                    ShowCategoryLive("two");
                }
                if (simpleExoplayerThree != null) {
                    simpleExoplayerThree.setVolume(0f);
                }
                if (Constants.isRunningOnTv) {
                    app_video_box1_3.setFocusableInTouchMode(true);
                    app_video_box1_3.requestFocus();
                } else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                }

            }
        });

        // Tile app_video_box_2 is slot "three" and maps to simpleExoplayerThree. It unmutes only
        // that player and mutes the other two.
        app_video_box1_2.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(View v) {
                if (simpleExoplayer != null) {
                    simpleExoplayer.setVolume(0f);
                }
                if (simpleExoplayerOne != null) {
                    simpleExoplayerOne.setVolume(0f);
                }
                if (simpleExoplayerThree != null) {
                    simpleExoplayerThree.setVolume(1f);
                } else {
                    ShowCategoryLive("three");
                }
                if (Constants.isRunningOnTv) {
                    app_video_box1_2.setFocusableInTouchMode(true);
                    app_video_box1_2.requestFocus();
                } else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                }
            }
        });
        // Returning true consumes the long press, so the plain click listener does not also fire
        // on this gesture.
        app_video_one.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("one",v);
                return true;
            }
        });
        app_video_box1_3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("two",v);
                return true;
            }
        });
        app_video_box1_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("three",v);
                return true;
            }
        });

    }

    /**
     * Opens the picker for one tile. The tag passed in is kept in key, and loadData's channel
     * callback later uses it to decide which player to start.
     */
    private void ShowCategoryLive(String keys) {
        key = keys;
        ChannelDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        ChannelDialogue.setContentView(R.layout.categories_popup);
        // The dialog covers 99% of the screen, truncated to whole pixels. For example, 1920x1080
        // becomes 1900x1069.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        ChannelDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ChannelDialogue.getWindow().setLayout(width, height);
        ChannelDialogue.setCancelable(true);
        LiveCategoryRecyclerView = ChannelDialogue.findViewById(R.id.my_recycler_view);
        pb_loader = ChannelDialogue.findViewById(R.id.pb_loader);
        Name = ChannelDialogue.findViewById(R.id.tv_settings);
        // The list is rebuilt on every open, starting with three fixed entries. Their negative ids
        // -1, -2 and -3 are the values that onSelectCategory and loadData treat as all channels,
        // favourites and recently watched.
        servicesGetterSetters = new ArrayList<>();
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-1, "ALL", 0, 0, ""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-2, "FAVOURITES", 0, 0, ""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-3, "RECENTLY WATCHED", 0, 0, ""));
        // Real categories are appended after the three fixed entries, so the fixed ones always
        // fill the first grid positions.
        servicesGetterSetters.addAll(Constants.AllData.getLiveCategoryGetterSetters(this));
        ChannelDialogue.show();
        Name.setText(getString(R.string.categories));
        pb_loader.setVisibility(View.VISIBLE);
        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenTwoActivity.this, servicesGetterSetters, MultiScreenTwoActivity.this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(MultiScreenTwoActivity.this, 2);
        LiveCategoryRecyclerView.setLayoutManager(gridLayoutManager);
        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        // On touch devices the grid itself cannot take focus, while on TV it stays focusable so a
        // remote can move through it.
        if (!Constants.isRunningOnTv) {
            LiveCategoryRecyclerView.setFocusable(false);
        }

        liveCategoryAdapter.notifyDataSetChanged();
        pb_loader.setVisibility(View.GONE);
        // The dialog title tells the two pages apart. Any title other than the categories string
        // means a channel list is showing, so Back rebuilds the category grid from
        // servicesGetterSetters. Back on the category page closes the dialog.
        ChannelDialogue.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Acting only on ACTION_UP, and returning true for it, means one Back press is
                // handled once rather than on both key down and key up.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    if (!Name.getText().equals(getString(R.string.categories))) {
                        Name.setText(R.string.categories);
                        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenTwoActivity.this, servicesGetterSetters, MultiScreenTwoActivity.this);

                        GridLayoutManager gridLayoutManager = new GridLayoutManager(MultiScreenTwoActivity.this, 2);
                        LiveCategoryRecyclerView.setLayoutManager(gridLayoutManager);
                        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
                        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
                        if (!Constants.isRunningOnTv) {
                            LiveCategoryRecyclerView.setFocusable(false);
                        }
                        liveCategoryAdapter.notifyDataSetChanged();
                    } else {
                        if (Name.getText().equals(getString(R.string.categories))) {
                            ChannelDialogue.dismiss();

                        }
                    }
                    return true;
                }
                return false;
            }
        });

    }
    /**
     * Three views, players and saved positions form parallel triples. Player simpleExoplayer
     * serves slot "one" in playerViewOne, simpleExoplayerOne serves slot "two" in playerViewTwo,
     * and simpleExoplayerThree serves slot "three" in playerViewThree.
     */
    PlayerView playerViewOne, playerViewTwo,playerViewThree;
    private SimpleExoPlayer simpleExoplayer, simpleExoplayerOne,simpleExoplayerThree;
    /**
     * videoUrl and videoType are shared by all three tiles. Each initializePlayer variant sets
     * them right before calling its prepare method, which reads videoType to choose a media
     * source.
     */
    private String videoUrl;
    private String videoType;
    /**
     * Filled by the release methods from getCurrentPosition and applied with seekTo when a tile's
     * player is created again. These are playback positions in milliseconds.
     */
    private long playbackPosition = 0 , playbackPositionOne = 0,playbackPositionThree=0;
    /**
     * Boxed Integer so null can mean the tile is empty. onResume restores only non-null ids, and
     * the remove menu item sets them back to null.
     */
    private Integer streamIdOne, streamIdTwo, streamIdThree;
    private void initializePlayer(int streaID) {
        // The id is stored before anything else so that a later onResume can recreate this tile
        // even after its player has been released.
        streamIdOne = streaID;
        simpleExoplayer = new SimpleExoPlayer.Builder(this).build();
        // Builds the URL from burl, credentials and id, followed by whatever
        // Constants.getMacAddressParamForPlay returns. With base B, user u, password p and id 42,
        // ".m3u8" gives B/live/u/p/42.m3u8, while "native" or any other value gives B/u/p/42. Type
        // "embed" matches none of the named branches in preparePlayer, so it plays as a
        // progressive stream.
        if (StreamFormatCheck.equals("native")){
            videoUrl=burl+"/"+userName+"/"+password+"/"+streaID+Constants.getMacAddressParamForPlay(MultiScreenTwoActivity.this);
            videoType = "embed";
        }
        else if (StreamFormatCheck.equals(".m3u8")){
            videoUrl=burl+"/live/"+userName+"/"+password+"/"+streaID+".m3u8"+Constants.getMacAddressParamForPlay(MultiScreenTwoActivity.this);
            videoType = "m3u8";
        }
        else {
            videoUrl=burl+"/"+userName+"/"+password+"/"+streaID+Constants.getMacAddressParamForPlay(MultiScreenTwoActivity.this);
            videoType = "embed";
        }

        // The player must already exist when preparePlayer runs, because preparePlayer calls
        // prepare on the simpleExoplayer field directly rather than on a parameter.
        preparePlayer(videoUrl, "");
        playerViewOne.setPlayer(simpleExoplayer);
        // Seeks to the last position saved for this tile, which is 0 until releasePlayer has run
        // once.
        simpleExoplayer.seekTo(playbackPosition);
        simpleExoplayer.setPlayWhenReady(true);
        simpleExoplayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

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

            @Override
            public void onLoadingChanged (boolean isLoading){
            }
        });

    }
    /**
     * Same steps as initializePlayer, applied to slot "two", which uses simpleExoplayerOne,
     * playerViewTwo and playbackPositionOne.
     */
    private void initializePlayerTwo(int streaID) {
        streamIdTwo = streaID;
        simpleExoplayerOne = new SimpleExoPlayer.Builder(this).build();
        if (StreamFormatCheck.equals("native")){
            videoUrl=burl+"/"+userName+"/"+password+"/"+streaID+Constants.getMacAddressParamForPlay(MultiScreenTwoActivity.this);
            videoType = "embed";
        }
        else if (StreamFormatCheck.equals(".m3u8")){
            videoUrl=burl+"/live/"+userName+"/"+password+"/"+streaID+".m3u8"+Constants.getMacAddressParamForPlay(MultiScreenTwoActivity.this);
            videoType = "m3u8";
        }
        else {
            videoUrl=burl+"/"+userName+"/"+password+"/"+streaID+Constants.getMacAddressParamForPlay(MultiScreenTwoActivity.this);
            videoType = "embed";
        }
        preparePlayerOne(videoUrl, "");
        playerViewTwo.setPlayer(simpleExoplayerOne);
        simpleExoplayerOne.seekTo(playbackPositionOne);
        simpleExoplayerOne.setPlayWhenReady(true);
        simpleExoplayerOne.addListener(new Player.Listener() {
            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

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

            @Override
            public void onLoadingChanged (boolean isLoading){
            }
        });
    }
    /**
     * Same steps as initializePlayer, applied to slot "three", which uses simpleExoplayerThree,
     * playerViewThree and playbackPositionThree.
     */
    private void initializePlayerThree(int streaID) {
        streamIdThree = streaID;
        simpleExoplayerThree = new SimpleExoPlayer.Builder(this).build();
        if (StreamFormatCheck.equals("native")){
            videoUrl=burl+"/"+userName+"/"+password+"/"+streaID+Constants.getMacAddressParamForPlay(MultiScreenTwoActivity.this);
            videoType = "embed";
        }
        else if (StreamFormatCheck.equals(".m3u8")){
            videoUrl=burl+"/live/"+userName+"/"+password+"/"+streaID+".m3u8"+Constants.getMacAddressParamForPlay(MultiScreenTwoActivity.this);
            videoType = "m3u8";
        }
        else {
            videoUrl=burl+"/"+userName+"/"+password+"/"+streaID+Constants.getMacAddressParamForPlay(MultiScreenTwoActivity.this);
            videoType = "embed";
        }
        preparePlayerThree(videoUrl, "");
        playerViewThree.setPlayer(simpleExoplayerThree);
        simpleExoplayerThree.seekTo(playbackPositionThree);
        simpleExoplayerThree.setPlayWhenReady(true);
        simpleExoplayerThree.addListener(new Player.Listener() {
            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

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

            @Override
            public void onLoadingChanged (boolean isLoading){
            }
        });
    }

    /**
     * Reads the intent extra and saved credentials, then binds the three tiles. It must run before
     * setListener and before any player is created, since both use the views and fields set here.
     */
    private void initiate() {
        key = getIntent().getStringExtra("key");
        // Username and password come from the login preferences, and the stream format from a
        // separate preference store. Missing keys fall back to empty strings.
        prefManager = SharedPrefManager.getLoginInstance(this).getUserData();
        StreamFormatCheck=SharedPrefOthers.getLoginInstance(this).getUserData().getString("StreamFormat","");
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        burl=ConfigPrefManager.Companion.getInstance(this).getBurl();
        // Only a launch tagged "Home" shows the layout selector. The selector itself relaunches
        // activities with "Dialogue", so coming back through it does not show the selector again.
        if (key.equals("Home")) {
            showMultiDialogue();
        }
        ll_add_channel_1  = findViewById(R.id.ll_add_channel_1);
        playerViewOne = findViewById(R.id.video_view_1);
        app_video_one = findViewById(R.id.app_video_box1_1);

        // The first tile takes focus at startup so that a TV remote has a starting point.
        app_video_one.setFocusableInTouchMode(true);
        app_video_one.requestFocus();

        // Slot "two" is bound to the *_3 layout ids and slot "three" to the *_2 ids, matching the
        // pairing used by the click listeners.
        ll_add_channel_2= findViewById(R.id.ll_add_channel_3);
        playerViewTwo = findViewById(R.id.video_view_3);
        app_video_box1_3 = findViewById(R.id.app_video_box_3);

        ll_add_channel_3= findViewById(R.id.ll_add_channel_2);
        playerViewThree = findViewById(R.id.video_view_2);
        app_video_box1_2 = findViewById(R.id.app_video_box_2);
    }

    /**
     * Chooses the media source from the shared videoType field, not from the type parameter. "mp4"
     * and any unmatched value use a progressive source with default extractors, "dash" uses DASH,
     * and "m3u8" uses HLS. The result goes to simpleExoplayer.
     */
    public void preparePlayer(String videoUrl, String type) {
        // A new bandwidth meter and data source factory are built on every call, and the user
        // agent is derived from the app context with "ExoPlayer2".
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);
        Uri uri = Uri.parse(videoUrl);
        MediaSource mediaSource;
        if (videoType.equals("mp4")) {
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(uri);
        } else if (videoType.equals("dash")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else if (videoType.equals("m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else {
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(uri);
        }
        // The single source is wrapped in a MergingMediaSource before prepare is called on the
        // player.
        mediaSource = new MergingMediaSource(mediaSource);
        simpleExoplayer.prepare(mediaSource);
    }
    /**
     * Same source selection as preparePlayer, prepared on simpleExoplayerOne for slot "two".
     */
    public void preparePlayerOne(String videoUrl, String type) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);
        Uri uri = Uri.parse(videoUrl);
        MediaSource mediaSource;
        if (videoType.equals("mp4")) {
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(uri);
        } else if (videoType.equals("dash")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else if (videoType.equals("m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else {
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(uri);
        }

        mediaSource = new MergingMediaSource(mediaSource);
        simpleExoplayerOne.prepare(mediaSource);
    }
    /**
     * Same source selection as preparePlayer, prepared on simpleExoplayerThree for slot "three".
     */
    public void preparePlayerThree(String videoUrl, String type) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);
        Uri uri = Uri.parse(videoUrl);
        MediaSource mediaSource;
        if (videoType.equals("mp4")) {
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(uri);
        } else if (videoType.equals("dash")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else if (videoType.equals("m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else {
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(uri);
        }

        mediaSource = new MergingMediaSource(mediaSource);
        simpleExoplayerThree.prepare(mediaSource);
    }

    /**
     * Offers the available multi-screen layouts. Each card starts its activity with key "Dialogue"
     * and finishes this one, so the current tiles are dropped rather than carried over.
     */
    private void showMultiDialogue() {
        MultiDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        MultiDialogue.setContentView(R.layout.screen_selector_popup);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        MultiDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MultiDialogue.getWindow().setLayout(width, height);
        // Setting cancelable to false blocks the default cancel on Back and on outside touches.
        // The key listener below still closes the dialog explicitly on Back, and img_cancel closes
        // it too.
        MultiDialogue.setCancelable(false);

        LinearLayout screenPopup = MultiDialogue.findViewById(R.id.screenPopup);
        CardView deafult = MultiDialogue.findViewById(R.id.deafult);
        CardView screen1 = MultiDialogue.findViewById(R.id.screen1);
        CardView screen2 = MultiDialogue.findViewById(R.id.screen2);
        CardView screen3 = MultiDialogue.findViewById(R.id.screen3);
        CardView screen4 = MultiDialogue.findViewById(R.id.screen4);
        CardView screen5 = MultiDialogue.findViewById(R.id.screen5);

        ImageView img_cancel = MultiDialogue.findViewById(R.id.img_cancel);
        MultiDialogue.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    MultiDialogue.dismiss();
                    return true;
                }
                return false;
            }
        });
        // The default card opens MultiScreenActivity. The remaining cards open the numbered
        // layouts, and screen2 starts this same class again.
        deafult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MultiScreenTwoActivity.this,MultiScreenActivity.class);
                intent.putExtra("key","Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();

            }
        });
        screen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MultiScreenTwoActivity.this,MultiScreenOneActivity.class);
                intent.putExtra("key","Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();

            }
        });
        screen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MultiScreenTwoActivity.this,MultiScreenTwoActivity.class);
                intent.putExtra("key","Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MultiScreenTwoActivity.this,MultiScreenThreeActivity.class);
                intent.putExtra("key","Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MultiScreenTwoActivity.this,MultiScreenFourActivity.class);
                intent.putExtra("key","Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MultiScreenTwoActivity.this,MultiScreenFiveActivity.class);
                intent.putExtra("key","Dialogue");
                finish();
                startActivity(intent);
                MultiDialogue.dismiss();
            }
        });
        // Closing the selector leaves this activity open with all three tiles empty.
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiDialogue.dismiss();
            }
        });
        MultiDialogue.show();

    }

    /**
     * Clears translucent status and lets the window draw the system bar background, which
     * setStatusBarColor requires in order to take effect.
     */
    private void windowManger() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    /**
     * The release calls also run in onPause and onStop. Each release method checks for null and
     * nulls its field afterwards, so the repeated calls do nothing the second time.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        releasePlayer();
        releasePlayerTwo();
        releasePlayerThree();
    }

    /**
     * Releasing here as well as in onPause covers a stop that arrives without a matching pause
     * release still pending. Both paths save each position first.
     */
    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
        releasePlayerTwo();
        releasePlayerThree();
    }

    /**
     * Every tile is released on pause, so playback stops when the activity leaves the foreground,
     * and onResume later rebuilds the tiles from their stored ids.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
        releasePlayerTwo();
        releasePlayerThree();
    }

    /**
     * Saves the position before release, because reading it after release would not be possible on
     * a released player. Nulling the field is what lets onResume and the click handler see the
     * tile as needing a new player.
     */
    private void releasePlayer() {
        if (simpleExoplayer != null) {
            playbackPosition = simpleExoplayer.getCurrentPosition();
            simpleExoplayer.release();
            simpleExoplayer = null;
        }
    }
    private void releasePlayerTwo() {
        if (simpleExoplayerOne != null) {
            playbackPositionOne = simpleExoplayerOne.getCurrentPosition();
            simpleExoplayerOne.release();
            simpleExoplayerOne = null;
        }
    }
    private void releasePlayerThree() {
        if (simpleExoplayerThree != null) {
            playbackPositionThree = simpleExoplayerThree.getCurrentPosition();
            simpleExoplayerThree.release();
            simpleExoplayerThree = null;
        }
    }
    /**
     * Builds the per-tile long-press menu. key here is a parameter that shadows the field, so the
     * menu acts on the tile that was long-pressed regardless of which tile the picker last served.
     */
    public void MultiMenu(String key, View v) {
        // Wrapping the context in MenuItems applies that style only to this popup.
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MenuItems);
        PopupMenu popup = new PopupMenu(ctw, v);
        popup.inflate(R.menu.menu_multiplayer);
        // Force the popup menu to show item icons
        try {
            // PopupMenu does not show icons by default, so reflection reaches its internal mPopup
            // and calls setForceShowIcon. If either member is not found, the exception is logged
            // and the menu still shows, just without icons.
            Field mFieldPopup = PopupMenu.class.getDeclaredField("mPopup");
            mFieldPopup.setAccessible(true);
            Object mPopup = mFieldPopup.get(popup);
            mPopup.getClass()
                    .getDeclaredMethod("setForceShowIcon", boolean.class)
                    .invoke(mPopup, true);
        } catch (Exception e) {
            Log.w("TAG", "error forcing menu icons to show", e);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @SuppressLint("NonConstantResourceId")
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Edit opens the picker and releases the current player but keeps the stream
                    // id, so a later onResume brings the old channel back if no new one is picked.
                    case R.id.nav_edit_channel:
                        if (key.equals("one")) {
                            ShowCategoryLive("one");
                            releasePlayer();
                        }else
                            if (key.equals("two")) {
                            ShowCategoryLive("two");
                                releasePlayerTwo();
                        }else
                            if (key.equals("three")) {
                            ShowCategoryLive("three");
                                releasePlayerThree();
                        }
                        break;
                    // Remove releases the player, clears the id so onResume does not restore it,
                    // and swaps the video view for the add-channel placeholder of that tile.
                    case R.id.nav_remove_channel:
                        if (key.equals("one")) {
                            releasePlayer();
                            streamIdOne = null;
                            playerViewOne.setVisibility(View.GONE);
                            ll_add_channel_1.setVisibility(View.VISIBLE);
                        } else if (key.equals("two")) {
                            releasePlayerTwo();
                            streamIdTwo = null;
                            playerViewTwo.setVisibility(View.GONE);
                            ll_add_channel_2.setVisibility(View.VISIBLE);
                        } else if (key.equals("three")) {
                            releasePlayerThree();
                            streamIdThree = null;
                            playerViewThree.setVisibility(View.GONE);
                            ll_add_channel_3.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                // Returning true marks every item as handled, including ids that match no case.
                return true;

            }
        });
        popup.show();
    }

    /**
     * Receives a category picked in the popup. The favourites (-2) and recently watched (-3)
     * entries skip the lock check, and all other ids, including -1, go through it.
     */
    @Override
    public void onSelectCategory(int Catid, String CatName) {
        pb_loader.setVisibility(View.VISIBLE);
        Name.setText(CatName);
        if (Catid == -2 || Catid == -3) {
            loadData(Catid);
        } else {
            String catID = String.valueOf(Catid);
            // A category counts as locked when the "LPTV_PREF" preferences hold true under its id
            // as a string. For example, id 7 is looked up under "7".
            boolean checkCat = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getBoolean(catID, false);
            if (checkCat) {
                // Constants.unlockedCategoriesList is static, so once a category has been unlocked
                // with the PIN it stays open for the rest of the process without asking again.
                if (!Constants.unlockedCategoriesList.contains(Catid)) {
                    showVerifyPasswordDialog(Catid, CatName, userName, password);
                } else {
                    loadData(Catid);
                }
            } else
                loadData(Catid);
        }
    }
    /**
     * Replaces the category grid in ChannelDialogue with the channels for Catid. If the global
     * live stream list is empty, every id, including favourites, ends up with an empty list.
     */
    private void loadData(int Catid) {
        liveStreamGetterSetters = new ArrayList<>();

        if (Constants.AllData.getLiveStreamGetterSetters().size() > 0) {
            // -1 shows the whole global list itself rather than a copy. -2 and -3 read favourites
            // and recently watched from the database for the current user, and any other id is
            // filtered from the global list by KtUtil.
            if (Catid == -1) {
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) Constants.AllData.getLiveStreamGetterSetters();
            } else if (Catid == -2) {
                liveStreamGetterSetters = getDatabaseInstance().getFavChannels(userName);
            }
            else if (Catid == -3){
                liveStreamGetterSetters = getDatabaseInstance().getRecentWatchChannels(userName);
            }
            else {
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getLiveStreams(Catid,Constants.AllData.getLiveStreamGetterSetters());
            }
        }

        // The channel callback reads the key field to pick the tile. It starts that tile's player,
        // hides the add-channel placeholder, shows the video view and closes the picker. A key
        // outside the three tags leaves everything unchanged.
        PopupStreamChannelAdapter liveChannelAdapter = new PopupStreamChannelAdapter(this, liveStreamGetterSetters, new PopupStreamChannelAdapter.ProductQuantityChangeChannel() {
            @Override
            public void onSelectChannel(int StreamID, String StreamName) {
                if (key.equals("one")) {
                    initializePlayer(StreamID);
                    ll_add_channel_1.setVisibility(View.GONE);
                    playerViewOne.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }else  if (key.equals("two")) {
                    initializePlayerTwo(StreamID);
                    ll_add_channel_2.setVisibility(View.GONE);
                    playerViewTwo.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                } else if (key.equals("three")) {
                    initializePlayerThree(StreamID);
                    ll_add_channel_3.setVisibility(View.GONE);
                    playerViewThree.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }
            }

        });
        // The channel grid reuses the same RecyclerView and two-column layout as the category
        // page. That is why the dialog's Back handler can restore categories by setting the
        // adapter again.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(MultiScreenTwoActivity.this, 2);
        LiveCategoryRecyclerView.setLayoutManager(gridLayoutManager);
        LiveCategoryRecyclerView.setAdapter(liveChannelAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        if (!Constants.isRunningOnTv) {
            LiveCategoryRecyclerView.setFocusable(false);
        }
        liveChannelAdapter.notifyDataSetChanged();
        // The loader is hidden only at the end, after the adapter has been attached.
        pb_loader.setVisibility(View.GONE);
    }

    /**
     * Kept as a field so the button and key listeners can dismiss the dialog that is currently
     * showing.
     */
    private Dialog VerifyPasswordDialog;
    /**
     * Set in onCreate and read by the PIN check, so onCreate must run before any password dialog
     * opens.
     */
    private ConfigPrefManager configPrefManager;
    private void showVerifyPasswordDialog(int catId, String catName, String username, String uPass) {
        VerifyPasswordDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        VerifyPasswordDialog.setContentView(R.layout.view_password_verification);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        VerifyPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        VerifyPasswordDialog.getWindow().setLayout(width, height);
        // Setting cancelable to false means only the explicit Back handler and the close button
        // dismiss this dialog. In those cases the category is not unlocked and the channel list is
        // not loaded.
        VerifyPasswordDialog.setCancelable(false);

        VerifyPasswordDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                    VerifyPasswordDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        VerifyPasswordDialog.findViewById(R.id.bt_save_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text is read at click time, so each tap checks the current field
                // contents.
                String typedPass = ((EditText) (VerifyPasswordDialog.findViewById(R.id.et_password))).getText().toString();

                // An empty entry and a wrong entry show different toasts and both keep the dialog
                // open. Only an exact match with the adult PIN from ConfigPrefManager continues.
                if (typedPass.isEmpty()) {
                    Toast.makeText(MultiScreenTwoActivity.this, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
                } else if (!typedPass.equals(configPrefManager.getAdultPin())) {
                    Toast.makeText(MultiScreenTwoActivity.this, "Incorrect Password!!", Toast.LENGTH_SHORT).show();
                } else {
                    VerifyPasswordDialog.dismiss();
                    // The id is recorded before loading, so the next selection of this category
                    // skips the dialog.
                    Constants.unlockedCategoriesList.add(catId);
                    loadData(catId);
                }
            }
        });
        // Closing here leaves ChannelDialogue titled with the category name while it still lists
        // categories, so the next Back press there restores the category grid instead of closing.
        VerifyPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerifyPasswordDialog.dismiss();
            }
        });
        VerifyPasswordDialog.show();
    }



}
