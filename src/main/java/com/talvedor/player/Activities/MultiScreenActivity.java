/*
 * Runs up to four live TV channels side by side, each tile with its own ExoPlayer, and lets the
 * user pick, swap or clear the channel in each tile. A tile is a slot named "one" to "four":
 * tapping a filled slot unmutes it and mutes the rest, and tapping an empty one opens a
 * full-screen picker. The picker first lists categories, then the channels of the chosen category,
 * with a PIN check for locked categories. The picked stream id is stored per slot, and the
 * matching initializePlayer method builds the stream URL and prepares that slot's player. Pausing
 * or stopping releases every player but keeps the stream ids and positions, and onResume rebuilds
 * each slot that still has a stream id.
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
import java.util.ArrayList;

/**
 * Implements the category adapter's callback, so a tap on a category in the picker arrives at
 * onSelectCategory.
 */
public class MultiScreenActivity extends BaseActivity implements PopupCategoriesAdapter.ProductQuantityChange {

    /**
     * Base server address read from ConfigPrefManager in initiate; each stream URL built by the
     * initializePlayer methods starts with it.
     */
    String burl;
    /**
     * Each player field is null while its slot is empty or after a release, and every volume,
     * prepare and release call checks for null first.
     */
    private SimpleExoPlayer simpleExoplayerOne;
    private SimpleExoPlayer simpleExoplayerTwo;
    private SimpleExoPlayer simpleExoplayerThree;
    private SimpleExoPlayer simpleExoplayerFour;
    /**
     * A non-null id means the slot has a channel. Release keeps the id so onResume can rebuild the
     * player; only the remove menu action clears it.
     */
    private Integer streamIdOne, streamIdTwo, streamIdThree, streamIdFour;
    /**
     * ChannelDialogue is built again on each ShowCategoryLive call. loadData and the channel
     * callback reach the current one through this field.
     */
    Dialog MultiDialogue,ChannelDialogue;
    /**
     * The field names and slots don't line up one to one: app_video_box1_3 hosts slot "two" and
     * app_video_box1_2 hosts slot "three", as set up in initiate and setListener.
     */
    LinearLayout app_video_one,app_video_box1_2,app_video_box1_3,
    app_video_box1_4,ll_add_channel_1,ll_add_channel_2,ll_add_channel_3,ll_add_channel_4;
    PlayerView playerViewOne,playerViewTwo,playerViewThree,playerViewFour;
    /**
     * videoUrl and videoType are scratch fields shared by all four slots. Each initializePlayer
     * method writes them, and the prepare method it calls next reads videoType from here.
     */
    private String videoUrl;
    private String videoType;
    /**
     * Holds the launch extra "key" at first. After ShowCategoryLive runs it holds the name of the
     * slot the picker is filling, and the channel callback reads it.
     */
    String key = "", userName, password;;
    RecyclerView LiveCategoryRecyclerView;
    PopupCategoriesAdapter liveCategoryAdapter;
    /**
     * The category list for the picker: three synthetic entries, then the real categories. It is
     * rebuilt on each ShowCategoryLive call and reused when Back returns from channels to
     * categories.
     */
    ArrayList<LiveCategoryGetterSetter> servicesGetterSetters = new ArrayList<>();
    ArrayList<LiveStreamGetterSetter> liveStreamGetterSetters = new ArrayList<>();
    SharedPreferences prefManager;
    /**
     * Stream format setting read in initiate. Only "native" and ".m3u8" are compared against; any
     * other value, empty included, takes the plain URL branch.
     */
    String  StreamFormatCheck = "";
    ProgressBar pb_loader;
    TextView Name;
    /**
     * Created on first use by getDatabaseInstance, so the activity opens no database unless the
     * favourites or recent lists are requested.
     */
    private Database database = null;
    private ConfigPrefManager configPrefManager;
    private Dialog VerifyPasswordDialog;
    ImageView root, rootBgImage;

    /**
     * Lazily creates the Database for this activity and then returns the same instance on every
     * later call.
     */
    private Database getDatabaseInstance() {
        if (database == null) {
            database = new Database(this);
        }
        return database;

    }


    /**
     * Sets up the shared Fetch client once per process and applies immersive full-screen flags on
     * every resume. It then rebuilds the player of each slot that has a stream id but lost its
     * player in onPause or onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Constants.fetch is static, so this block runs only while no earlier screen has created
        // it. Theme and background are reapplied only on that first pass.
        if (Constants.fetch == null) {
            // isRunningOnTv is assigned here and only inside this one-time block. On later resumes
            // it keeps the value from that first pass.
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature("android.software.leanback");
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000L))
                    .setProgressReportingInterval(1_000).build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            ThemeUtil.INSTANCE.setTheme(this);
            // Any value other than "default" is handed to Glide as the image source for the root
            // image, with bg_light shown until the image loads.
            if (!Constants.bgImage.equals("default")) {
                Glide.with(this)
                        .load(Constants.bgImage)
                        .placeholder(R.drawable.bg_light)
                        .into(root);
            }
        }
        ((FrameLayout) findViewById(R.id.main_layout)).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // A slot whose id is set but whose player is null was released by onPause or onStop.
        // Rebuilding it seeks back to the position saved at release.
        if (streamIdOne != null && simpleExoplayerOne == null) initializePlayer(streamIdOne);
        if (streamIdTwo != null && simpleExoplayerTwo == null) initializePlayerTwo(streamIdTwo);
        if (streamIdThree != null && simpleExoplayerThree == null) initializePlayerThree(streamIdThree);
        if (streamIdFour != null && simpleExoplayerFour == null) initializePlayerFour(streamIdFour);
    }





    /**
     * Inflates the layout, loads the two background images, and then wires the views in a fixed
     * order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vlcplayer_multiplayer);
        root = findViewById(R.id.rootImg);
        // The same check as in onResume: any bgImage value other than "default" is loaded into the
        // root image.
        if (!Constants.bgImage.equals("default")) {
            Glide.with(this)
                    .load(Constants.bgImage)
                    .placeholder(R.drawable.bg_light)
                    .into(root);
        }
        rootBgImage = findViewById(R.id.rootBgImage);
        configPrefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        // The theme background image goes into a separate view, rootBgImage, and is skipped when
        // the stored value is empty.
        if (!configPrefManager.getThemeBackground().isEmpty()) {
            Glide.with(this)
                    .load(configPrefManager.getThemeBackground())
                    .into(rootBgImage);
        }
        // initiate has to run first: it reads the credentials and looks up the tile views, and
        // setListener attaches listeners to those views.
        initiate();
        windowManger();
        setListener();

    }

    /**
     * Gives each tile a tap handler for audio focus or picking a channel, and a long-press handler
     * that opens the edit/remove menu.
     */
    private void setListener() {
        // Tapping slot one's tile unmutes slot one if it has a player, mutes the other three, and
        // marks this tile as current.
        app_video_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Volume 1 is full volume and 0 is mute. Only one slot is audible at a time.
                if (simpleExoplayerOne != null) {
                    simpleExoplayerOne.setVolume(1);
                }else {
                    // An empty slot opens the picker instead. ShowCategoryLive records "one" in
                    // key so the chosen channel lands in this slot.
                    ShowCategoryLive("one");
                }
                if (simpleExoplayerTwo != null) {
                    simpleExoplayerTwo.setVolume(0);
                }
                if (simpleExoplayerThree != null) {
                    simpleExoplayerThree.setVolume(0);
                }
                if (simpleExoplayerFour != null) {
                    simpleExoplayerFour.setVolume(0);
                }
                // On TV the current tile is shown through focus. On touch devices the tile gets
                // the focused shape and the other three the normal selector.
                if (Constants.isRunningOnTv) {
                    app_video_one.setFocusableInTouchMode(true);
                    app_video_one.requestFocus();
                }else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_4.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));

                }


            }
        });
        // The tile app_video_box1_2 is slot "three", so this handler unmutes or fills player
        // three.
        app_video_box1_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (simpleExoplayerOne != null) {
                    simpleExoplayerOne.setVolume(0);
                }
                if (simpleExoplayerTwo != null) {
                    simpleExoplayerTwo.setVolume(0);
                }
                if (simpleExoplayerThree != null) {
                    simpleExoplayerThree.setVolume(1);
                }else {
                    ShowCategoryLive("three");
                }
                if (simpleExoplayerFour != null) {
                    simpleExoplayerFour.setVolume(0);
                }
                if (Constants.isRunningOnTv) {
                    app_video_box1_2.setFocusableInTouchMode(true);
                    app_video_box1_2.requestFocus();
                }else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                    app_video_box1_4.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                }
            }
        });

        // The tile app_video_box1_3 is slot "two", so this handler unmutes or fills player two.
        app_video_box1_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (simpleExoplayerOne != null) {
                    simpleExoplayerOne.setVolume(0);
                }
                if (simpleExoplayerTwo != null) {
                    simpleExoplayerTwo.setVolume(1);
                }else {
                    ShowCategoryLive("two");
                }
                if (simpleExoplayerThree != null) {
                    simpleExoplayerThree.setVolume(0);
                }
                if (simpleExoplayerFour != null) {
                    simpleExoplayerFour.setVolume(0);
                }
                if (Constants.isRunningOnTv) {
                    app_video_box1_3.setFocusableInTouchMode(true);
                    app_video_box1_3.requestFocus();
                }else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_4.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                }
            }
        });
        // The tile app_video_box1_4 is slot "four".
        app_video_box1_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (simpleExoplayerOne != null) {
                    simpleExoplayerOne.setVolume(0);
                }
                if (simpleExoplayerTwo != null) {
                    simpleExoplayerTwo.setVolume(0);
                }
                if (simpleExoplayerThree != null) {
                    simpleExoplayerThree.setVolume(0);
                }
                if (simpleExoplayerFour != null) {
                    simpleExoplayerFour.setVolume(1);
                }else {
                    ShowCategoryLive("four");
                }
                if (Constants.isRunningOnTv) {
                    app_video_box1_4.setFocusableInTouchMode(true);
                    app_video_box1_4.requestFocus();
                }else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_4.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                }
            }
        });

        ///// CHANGE CHANNEL
        app_video_one.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press, so the tap handler doesn't also fire when
            // the finger lifts.
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("one", v);
                return true;
            }
        });


        // Long press on app_video_box1_3 opens the menu for slot "two", which matches its tap
        // handler.
        app_video_box1_3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("two",v);
                return true;
            }
        });


        // Long press on app_video_box1_2 opens the menu for slot "three".
        app_video_box1_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("three",v);
                return true;
            }
        });

        // Long press on app_video_box1_4 opens the menu for slot "four".
        app_video_box1_4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("four",v);
                return true;
            }
        });
    }

    /**
     * Opens a near-full-screen picker for the slot named by keys. It shows categories first, and
     * onSelectCategory and loadData later swap in the channels of the chosen category.
     */
    private void ShowCategoryLive(String keys) {
        // The slot name stays in the key field, because the channel callback in loadData uses it
        // to decide which player to start.
        key =keys;
        ChannelDialogue = new Dialog(MultiScreenActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        ChannelDialogue.setContentView(R.layout.categories_popup);
        // Each dialog size is 99% of the screen, truncated to an int. For example, on a 1920x1080
        // display the dialog is 1900 by 1069 pixels.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);

        ChannelDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ChannelDialogue.getWindow().setLayout(width, height);
        // Unlike the layout and PIN dialogs, this picker is cancelable, so an outside touch can
        // dismiss it.
        ChannelDialogue.setCancelable(true);
        LiveCategoryRecyclerView = ChannelDialogue.findViewById(R.id.my_recycler_view);
        pb_loader = ChannelDialogue.findViewById(R.id.pb_loader);
        Name = ChannelDialogue.findViewById(R.id.tv_settings);
        servicesGetterSetters = new ArrayList<>();
        // The synthetic ids are handled in loadData: -1 lists every stream, -2 reads favourites,
        // and -3 reads recently watched from the database.
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-1, "ALL", 0, 0, ""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-2, "FAVOURITES", 0, 0, ""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-3, "RECENTLY WATCHED", 0, 0, ""));
        // The real categories come from the shared AllData cache and are added after the three
        // synthetic entries.
        servicesGetterSetters.addAll(Constants.AllData.getLiveCategoryGetterSetters(MultiScreenActivity.this));
        ChannelDialogue.show();
        Name.setText(getString(R.string.categories));
        // The loader is shown and then hidden within this same call, because the category list is
        // built from cached data and nothing is loaded asynchronously.
        pb_loader.setVisibility(View.VISIBLE);
        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenActivity.this, servicesGetterSetters, MultiScreenActivity.this);
        GridLayoutManager mLayoutManager = new GridLayoutManager(MultiScreenActivity.this, 2);
        LiveCategoryRecyclerView.setLayoutManager(mLayoutManager);
        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        // On touch devices the list itself isn't focusable. On TV it stays focusable for D-pad
        // navigation.
        if (!Constants.isRunningOnTv) {
            LiveCategoryRecyclerView.setFocusable(false);
        }
        liveCategoryAdapter.notifyDataSetChanged();
        pb_loader.setVisibility(View.GONE);
        // Back is handled on ACTION_UP only, so one press acts once. The title text tells which
        // level is on screen.
        ChannelDialogue.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // A title other than the categories string means a channel list is showing.
                    // The category adapter is restored from servicesGetterSetters without
                    // rebuilding the list.
                    if (!Name.getText().equals(getString(R.string.categories))) {
                        Name.setText(R.string.categories);
                        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenActivity.this, servicesGetterSetters, MultiScreenActivity.this);
                        GridLayoutManager mLayoutManager = new GridLayoutManager(MultiScreenActivity.this, 2);
                        LiveCategoryRecyclerView.setLayoutManager(mLayoutManager);
                        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
                        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
                        if (!Constants.isRunningOnTv) {
                            LiveCategoryRecyclerView.setFocusable(false);
                        }
                        liveCategoryAdapter.notifyDataSetChanged();
                    } else if (Name.getText().equals(getString(R.string.categories))) {
                        // At the category level Back closes the picker and leaves the slot as it
                        // was.
                        ChannelDialogue.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Starts slot one on the given stream. It records the id, builds a new player, sets the URL
     * and type, prepares, and resumes from the saved position.
     */
    private void initializePlayer(int mStreamID) {
        // The id is stored before any playback setup, so onResume can rebuild this slot even if
        // the player is released before playback starts.
        streamIdOne = mStreamID;
        // ExoPlayer implements the Player interface
        simpleExoplayerOne = new SimpleExoPlayer.Builder(this).build();


        // Set the media source to be played.
        if (StreamFormatCheck.equals("native")) {
            // The "native" branch and the fallback branch build the same URL: base, user name,
            // password and stream id, followed by whatever getMacAddressParamForPlay returns.
            videoUrl = burl + "/" + userName + "/" + password + "/" + mStreamID + Constants.getMacAddressParamForPlay(this);
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            // For example, with base B, user u, password p and id 42, the URL is
            // "B/live/u/p/42.m3u8" plus the MAC parameter, and the type is "m3u8" so preparePlayer
            // uses HLS.
            videoUrl = burl + "/live/" + userName + "/" + password + "/" + mStreamID + ".m3u8" + Constants.getMacAddressParamForPlay(this);
            videoType = "m3u8";
        } else {
            // The type "embed" matches none of the cases in preparePlayer, so it falls through to
            // the progressive source.
            videoUrl = burl + "/" + userName + "/" + password + "/" + mStreamID + Constants.getMacAddressParamForPlay(this);
            videoType = "embed";
        }

        // preparePlayer reads the videoType field set just above, not its second argument, so this
        // order of steps has to be kept.
        preparePlayer(videoUrl, "");
        playerViewOne.setPlayer(simpleExoplayerOne);
        // playbackPosition is 0 on first use and holds the position saved by releasePlayer after a
        // pause or stop.
        simpleExoplayerOne.seekTo(playbackPosition);
        simpleExoplayerOne.setPlayWhenReady(true);

        // Each override here either calls super or has an empty body, so this listener leaves
        // playback unchanged.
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
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }


            @Override
            public void onPositionDiscontinuity(int reason) {

            }


            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }
        });

    }


    /**
     * Same steps as initializePlayer, for slot two: preparePlayerOne, playerViewTwo, and the
     * position saved in playbackPositionOne.
     */
    private void initializePlayerTwo(int mStreamID) {
        // Slot two's id is kept for rebuilds in onResume, as for slot one.
        streamIdTwo = mStreamID;
        // ExoPlayer implements the Player interface
        simpleExoplayerTwo = new SimpleExoPlayer.Builder(this).build();


        // Set the media source to be played.
        if (StreamFormatCheck.equals("native")) {
            // The URL shapes match slot one's, and the type again decides HLS or progressive in
            // preparePlayerOne.
            videoUrl = burl + "/" + userName + "/" + password + "/" + mStreamID + Constants.getMacAddressParamForPlay(this);
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            videoUrl = burl + "/live/" + userName + "/" + password + "/" + mStreamID + ".m3u8" + Constants.getMacAddressParamForPlay(this);
            videoType = "m3u8";
        } else {
            videoUrl = burl + "/" + userName + "/" + password + "/" + mStreamID + Constants.getMacAddressParamForPlay(this);
            videoType = "embed";
        }

        // preparePlayerOne is the prepare method for simpleExoplayerTwo, despite its name.
        preparePlayerOne(videoUrl, "");
        playerViewTwo.setPlayer(simpleExoplayerTwo);
        // Slot two's saved position is stored in playbackPositionOne by releasePlayerTwo.
        simpleExoplayerTwo.seekTo(playbackPositionOne);
        simpleExoplayerTwo.setPlayWhenReady(true);

        simpleExoplayerTwo.addListener(new Player.Listener() {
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
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }


            @Override
            public void onPositionDiscontinuity(int reason) {

            }


            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }
        });

    }


    /**
     * Same steps for slot three, which plays in playerViewThree (the video_view_2 view) and
     * resumes from playbackPositionThree.
     */
    private void initializePlayerThree(int mStreamID) {
        streamIdThree = mStreamID;
        // ExoPlayer implements the Player interface
        simpleExoplayerThree = new SimpleExoPlayer.Builder(this).build();


        // Set the media source to be played.
        if (StreamFormatCheck.equals("native")) {
            // Same URL rules as the other slots.
            videoUrl = burl + "/" + userName + "/" + password + "/" + mStreamID + Constants.getMacAddressParamForPlay(this);
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            videoUrl = burl + "/live/" + userName + "/" + password + "/" + mStreamID + ".m3u8" + Constants.getMacAddressParamForPlay(this);
            videoType = "m3u8";
        } else {
            videoUrl = burl + "/" + userName + "/" + password + "/" + mStreamID + Constants.getMacAddressParamForPlay(this);
            videoType = "embed";
        }

        // preparePlayerThree prepares simpleExoplayerThree from the type set just above.
        preparePlayerThree(videoUrl, "");
        playerViewThree.setPlayer(simpleExoplayerThree);
        simpleExoplayerThree.seekTo(playbackPositionThree);
        simpleExoplayerThree.setPlayWhenReady(true);

        simpleExoplayerThree.addListener(new Player.Listener() {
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
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }


            @Override
            public void onPositionDiscontinuity(int reason) {

            }


            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }
        });

    }

    /**
     * Same steps for slot four, resuming from playbackPositionFour.
     */
    private void initializePlayerFour(int mStreamID) {
        streamIdFour = mStreamID;
        // ExoPlayer implements the Player interface
        simpleExoplayerFour = new SimpleExoPlayer.Builder(this).build();


        // Set the media source to be played.
        if (StreamFormatCheck.equals("native")) {
            // The "native" and ".m3u8" branches match the other slots and append the MAC
            // parameter.
            videoUrl = burl + "/" + userName + "/" + password + "/" + mStreamID + Constants.getMacAddressParamForPlay(this);
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            videoUrl = burl + "/live/" + userName + "/" + password + "/" + mStreamID + ".m3u8" + Constants.getMacAddressParamForPlay(this);
            videoType = "m3u8";
        } else {
            // In this slot the fallback URL ends at the stream id; no MAC parameter follows it.
            videoUrl = burl + "/" + userName + "/" + password + "/" + mStreamID;
            videoType = "embed";
        }

        // preparePlayerFour reads the videoType set just above, so the URL and type have to be
        // assigned first.
        preparePlayerFour(videoUrl, "");
        playerViewFour.setPlayer(simpleExoplayerFour);
        simpleExoplayerFour.seekTo(playbackPositionFour);
        simpleExoplayerFour.setPlayWhenReady(true);

        simpleExoplayerFour.addListener(new Player.Listener() {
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
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }


            @Override
            public void onPositionDiscontinuity(int reason) {

            }


            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }
        });

    }



    /**
     * Reads the launch key, credentials, stream format and base URL, opens the layout picker when
     * launched with "Home", and looks up the four tiles with their player and placeholder views.
     */
    private void initiate() {

        // The intent is expected to carry a "key" extra, because it is compared with "Home" a few
        // lines below.
        key =  getIntent().getStringExtra("key");

        // Login prefs supply the user name and password that go into every stream URL path. An
        // absent value becomes an empty path segment.
        prefManager = SharedPrefManager.getLoginInstance(this).getUserData();
        // The stream format is read from a different preferences store than the credentials.
        StreamFormatCheck = SharedPrefOthers.getLoginInstance(this).getUserData().getString("StreamFormat", "");
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        // The base URL is read once here. Players built later use this value even if the stored
        // config changes.
        burl = ConfigPrefManager.Companion.getInstance(this).getBurl();
        // Only a "Home" launch shows the layout picker. The picker relaunches with key "Dialogue",
        // so the new screen doesn't show it again.
        if (key.equals("Home")){
            showMultiDialogue();
        }
        // Slot one's views: the add-channel placeholder, the player view, and the tile that takes
        // the taps.
        ll_add_channel_1 = findViewById(R.id.ll_add_channel_1);
        playerViewOne = findViewById(R.id.video_view_1);
        app_video_one = findViewById(R.id.app_video_box1_1);
        // Slot one starts as the current tile: it gets focus on TV and the focused shape
        // elsewhere.
        if (Constants.isRunningOnTv) {
            app_video_one.setFocusableInTouchMode(true);
            app_video_one.requestFocus();
        }else {
            app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
        }
        // Slot two uses the layout's "_3" views (placeholder, video view and tile). This matches
        // the tile the "two" listeners are attached to.
        ll_add_channel_2 = findViewById(R.id.ll_add_channel_3);
        playerViewTwo = findViewById(R.id.video_view_3);
        app_video_box1_3 = findViewById(R.id.app_video_box_3);
        // Slot three uses the layout's "_2" views.
        ll_add_channel_3 = findViewById(R.id.ll_add_channel_2);
        playerViewThree = findViewById(R.id.video_view_2);
        app_video_box1_2 = findViewById(R.id.app_video_box_2);
        // Slot four's ids match its number.
        ll_add_channel_4 = findViewById(R.id.ll_add_channel_4);
        playerViewFour = findViewById(R.id.video_view_4);
        app_video_box1_4 = findViewById(R.id.app_video_box_4);

    }


    /**
     * Builds a media source for videoUrl and prepares simpleExoplayerOne with it. The source kind
     * comes from the videoType field, not from vodVideoType.
     */
    public void preparePlayer(String videoUrl, String vodVideoType) {

        // Each prepare call makes a new bandwidth meter and data source factory, so the four slots
        // share no network state.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);
        Uri videoConnectedUri = Uri.parse(videoUrl);
        MediaSource mediaSource;

        // In this activity videoType is only ever set to "embed" or "m3u8", so only the HLS and
        // the final progressive branches are reached from here.
        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(videoConnectedUri);
        } else if (videoType.equals("dash")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoConnectedUri);
        } else if (videoType.equals("m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoConnectedUri);
        } else {

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(videoConnectedUri);
        }



        // The single source is wrapped in a MergingMediaSource with one child, so the player gets
        // that source's tracks.
        MergingMediaSource mergingMediaSource = new MergingMediaSource(mediaSource);
        // The player must already exist: the initializePlayer method builds it just before calling
        // here.
        simpleExoplayerOne.prepare(mergingMediaSource);
    }



    /**
     * Same source selection as preparePlayer, but it prepares simpleExoplayerTwo, which
     * initializePlayerTwo must have built first.
     */
    public void preparePlayerOne(String videoUrl, String vodVideoType) {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);
        Uri videoConnectedUri = Uri.parse(videoUrl);
        MediaSource mediaSource;

        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(videoConnectedUri);
        } else if (videoType.equals("dash")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoConnectedUri);
        } else if (videoType.equals("m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoConnectedUri);
        } else {

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(videoConnectedUri);
        }



        MergingMediaSource mergingMediaSource = new MergingMediaSource(mediaSource);
        simpleExoplayerTwo.prepare(mergingMediaSource);
    }


    /**
     * Same source selection, preparing simpleExoplayerThree.
     */
    public void preparePlayerThree(String videoUrl, String vodVideoType) {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);
        Uri videoConnectedUri = Uri.parse(videoUrl);
        MediaSource mediaSource;

        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(videoConnectedUri);
        } else if (videoType.equals("dash")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoConnectedUri);
        } else if (videoType.equals("m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoConnectedUri);
        } else {

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(videoConnectedUri);
        }



        MergingMediaSource mergingMediaSource = new MergingMediaSource(mediaSource);
        simpleExoplayerThree.prepare(mergingMediaSource);
    }


    /**
     * Same source selection, preparing simpleExoplayerFour.
     */
    public void preparePlayerFour(String videoUrl, String vodVideoType) {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);
        Uri videoConnectedUri = Uri.parse(videoUrl);
        MediaSource mediaSource;

        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(videoConnectedUri);
        } else if (videoType.equals("dash")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoConnectedUri);
        } else if (videoType.equals("m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoConnectedUri);
        } else {

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(videoConnectedUri);
        }



        MergingMediaSource mergingMediaSource = new MergingMediaSource(mediaSource);
        simpleExoplayerFour.prepare(mergingMediaSource);
    }



    /**
     * Shows the layout picker. Each card relaunches into one of the multi-screen activities with
     * key "Dialogue" and finishes this one.
     */
    private void showMultiDialogue() {
        MultiDialogue = new Dialog(MultiScreenActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        MultiDialogue.setContentView(R.layout.screen_selector_popup);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        MultiDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MultiDialogue.getWindow().setLayout(width, height);
        // Not cancelable, so an outside touch leaves it open. The key listener below lets Back
        // close it and stay on this four-slot screen.
        MultiDialogue.setCancelable(false);
        LinearLayout multi_layout = MultiDialogue.findViewById(R.id.screenPopup);
        // Back is handled on ACTION_UP only and returns true, so the activity doesn't also get the
        // key.
        MultiDialogue.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {
                    MultiDialogue.dismiss();
                    return true;
                }
                return false;
            }
        });
        CardView default_screen, screen_one, screen_two, screen_three, screen_four, screen_five;
        default_screen = MultiDialogue.findViewById(R.id.deafult);
        screen_one = MultiDialogue.findViewById(R.id.screen1);
        screen_two = MultiDialogue.findViewById(R.id.screen2);
        screen_three = MultiDialogue.findViewById(R.id.screen3);
        screen_four = MultiDialogue.findViewById(R.id.screen4);
        screen_five = MultiDialogue.findViewById(R.id.screen5);
        ImageView screenImage = MultiDialogue.findViewById(R.id.img_cancel);
        // The default card starts a new instance of this same four-slot activity. Because the key
        // is "Dialogue", the layout picker isn't shown again.
        default_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish is called right after startActivity, so this instance doesn't stay on the
                // back stack behind the chosen layout.
                Intent default_intent = new Intent(MultiScreenActivity.this, MultiScreenActivity.class);
                default_intent.putExtra("key", "Dialogue");
                startActivity(default_intent);
                finish();
                MultiDialogue.dismiss();

            }
        });
        // The other cards differ only in the target activity class.
        screen_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent default_intent = new Intent(MultiScreenActivity.this, MultiScreenOneActivity.class);
                default_intent.putExtra("key", "Dialogue");
                startActivity(default_intent);
                finish();
                MultiDialogue.dismiss();

            }
        });

        screen_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent default_intent = new Intent(MultiScreenActivity.this, MultiScreenTwoActivity.class);
                default_intent.putExtra("key", "Dialogue");
                startActivity(default_intent);
                finish();
                MultiDialogue.dismiss();

            }
        });
        screen_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent default_intent = new Intent(MultiScreenActivity.this, MultiScreenThreeActivity.class);
                default_intent.putExtra("key", "Dialogue");
                startActivity(default_intent);
                finish();
                MultiDialogue.dismiss();

            }
        });
        screen_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent default_intent = new Intent(MultiScreenActivity.this, MultiScreenFourActivity.class);
                default_intent.putExtra("key", "Dialogue");
                startActivity(default_intent);
                finish();
                MultiDialogue.dismiss();

            }
        });
        screen_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent default_intent = new Intent(MultiScreenActivity.this, MultiScreenFiveActivity.class);
                default_intent.putExtra("key", "Dialogue");
                startActivity(default_intent);
                finish();
                MultiDialogue.dismiss();

            }
        });
        // This image calls show on the dialog while it is already on screen.
        screenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiDialogue.show();
            }
        });


        // The dialog is shown during onCreate, before the tile views are looked up.
        MultiDialogue.show();
    }


    /**
     * Clears translucent status, lets the window draw the system bar backgrounds, and colours the
     * status bar. setStatusBarColor has no effect without the draw flag.
     */
    private void windowManger(){
        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }



    /**
     * All four players are released after the activity finishes, which also saves their positions.
     * Because release is null-checked, the later onPause and onStop calls do nothing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        releasePlayer();
        releasePlayerTwo();
        releasePlayerThree();
        releasePlayerFour();
    }

    /**
     * Stopping releases every player. The stream ids stay set, so onResume can rebuild them.
     */
    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
        releasePlayerTwo();
        releasePlayerThree();
        releasePlayerFour();
    }

    /**
     * Releasing here means a paused screen holds no players, and each onResume rebuilds them from
     * the stored ids and positions.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
        releasePlayerTwo();
        releasePlayerThree();
        releasePlayerFour();
    }

    /**
     * Saves slot one's position into playbackPosition, releases the player, and nulls the field so
     * later calls and the onResume check see an empty player.
     */
    private void releasePlayer() {
        if (simpleExoplayerOne != null) {
            // The position is read before release, because it isn't available once the player has
            // been released.
            playbackPosition = simpleExoplayerOne.getCurrentPosition();
            simpleExoplayerOne.release();
            simpleExoplayerOne = null;
        }
    }

    /**
     * Slot two's position goes into playbackPositionOne, the field initializePlayerTwo seeks to.
     */
    private void releasePlayerTwo() {
        if (simpleExoplayerTwo != null) {
            playbackPositionOne = simpleExoplayerTwo.getCurrentPosition();
            simpleExoplayerTwo.release();
            simpleExoplayerTwo = null;
        }
    }

    /**
     * Slot three: save into playbackPositionThree, release, then null.
     */
    private void releasePlayerThree() {
        if (simpleExoplayerThree != null) {
            playbackPositionThree = simpleExoplayerThree.getCurrentPosition();
            simpleExoplayerThree.release();
            simpleExoplayerThree = null;
        }
    }

    /**
     * Slot four: save into playbackPositionFour, release, then null.
     */
    private void releasePlayerFour() {
        if (simpleExoplayerFour != null) {
            playbackPositionFour = simpleExoplayerFour.getCurrentPosition();
            simpleExoplayerFour.release();
            simpleExoplayerFour = null;
        }
    }


    /**
     * Positions in milliseconds, one per slot. They start at 0 and are only written by the release
     * methods.
     */
    private long playbackPosition = 0;
    private long playbackPositionOne = 0;
    private long playbackPositionThree = 0;
    private long playbackPositionFour = 0;



    /**
     * Pops up the edit/remove menu anchored to the long-pressed tile. Edit opens the picker for
     * the slot; remove empties it and shows its placeholder.
     */
    public  void MultiMenu(final String key,View v) {
            ContextThemeWrapper ctw = new ContextThemeWrapper(MultiScreenActivity.this, R.style.MenuItems );
            PopupMenu popup =new PopupMenu(ctw, v);
            popup.inflate(R.menu.menu_multiplayer);
            // PopupMenu has no public way to force icons, so the internal "mPopup" helper is
            // reached by reflection and setForceShowIcon is called on it. Any failure is logged
            // and the menu opens without icons.
            try {
                Field field = PopupMenu.class.getDeclaredField("mPopup");
                field.setAccessible(true);
                Object menuPopupHelper = field.get(popup);
                menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class)
                        .invoke(menuPopupHelper, true);
            } catch (Exception e) {
                Log.w("TAG", "error forcing menu icons to show", e);
            }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {

                        // The picker opens before the slot's player is released. The stream id is
                        // kept, so if the activity resumes before a new pick, onResume plays the
                        // old channel again.
                        case R.id.nav_edit_channel:
                            if (key.equals("one")){
                                ShowCategoryLive("one");
                                releasePlayer();
                            }else if (key.equals("two")){
                                ShowCategoryLive("two");
                                releasePlayerTwo();
                            }else if (key.equals("three")){
                                ShowCategoryLive("three");
                                releasePlayerThree();
                            }else if (key.equals("four")){
                                ShowCategoryLive("four");
                                releasePlayerFour();
                            }
                            break;


                        // Remove releases the player and clears the stream id, so onResume won't
                        // rebuild the slot. It then swaps the player view for the add-channel
                        // placeholder.
                        case R.id.nav_remove_channel:
                            if (key.equals("one")){
                                releasePlayer();
                                // Nulling the id is what marks the slot as empty for good. Release
                                // alone would let onResume bring the old channel back.
                                streamIdOne = null;
                                playerViewOne.setVisibility(View.GONE);
                                ll_add_channel_1.setVisibility(View.VISIBLE);
                            }else if (key.equals("two")){
                                releasePlayerTwo();
                                streamIdTwo = null;
                                playerViewTwo.setVisibility(View.GONE);
                                ll_add_channel_2.setVisibility(View.VISIBLE);
                            }else if (key.equals("three")){
                                releasePlayerThree();
                                streamIdThree = null;
                                playerViewThree.setVisibility(View.GONE);
                                ll_add_channel_3.setVisibility(View.VISIBLE);
                            }else if (key.equals("four")){
                                releasePlayerFour();
                                streamIdFour = null;
                                playerViewFour.setVisibility(View.GONE);
                                ll_add_channel_4.setVisibility(View.VISIBLE);
                            }

                            break;


                        default:
                            break;
                    }
                    return true;
                }
            });
            popup.show();
        }


    /**
     * Called by the category adapter. The title is set to the category name first, which tells the
     * picker's Back handler that a channel level is active.
     */
    @Override
    public void onSelectCategory(int categoryId, String categoryName) {
        pb_loader.setVisibility(View.VISIBLE);
        Name.setText(categoryName);

        // Favourites (-2) and recent (-3) are never locked. Any other id, ALL (-1) included, is
        // locked when LPTV_PREF holds true under the id as a string, for example key "17" for
        // category 17.
        if (categoryId != -2 && categoryId != -3 && getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getBoolean(String.valueOf(categoryId), false)) {
            // unlockedCategoriesList is static, so a category unlocked once with the PIN stays
            // unlocked while the process lives.
            if (!Constants.unlockedCategoriesList.contains(categoryId)) {
                showVerifyPasswordDialog(categoryId, categoryName, userName, password);
            } else {
                loadData(categoryId);
            }
        } else {
            loadData(categoryId);
        }
    }

    /**
     * Replaces the picker's list with the channels of the category and attaches a callback that
     * plays the picked channel in the slot named by key.
     */
    private void loadData(int category_id){
        liveStreamGetterSetters = new ArrayList<>();
        // If the shared stream cache is empty, the list stays empty for every category, favourites
        // and recent included.
        if (Constants.AllData.getLiveStreamGetterSetters().size() > 0) {
            if (category_id == -1) {
                // ALL uses the shared cache list itself, cast to ArrayList, rather than a copy.
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) Constants.AllData.getLiveStreamGetterSetters();
            } else if (category_id == -2) {
                liveStreamGetterSetters = getDatabaseInstance().getFavChannels(userName);
            } else if (category_id == -3) {
                liveStreamGetterSetters = getDatabaseInstance().getRecentWatchChannels(userName);
            } else {
                // For a real category, KtUtil picks that category's streams out of the full cached
                // list.
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getLiveStreams(category_id, Constants.AllData.getLiveStreamGetterSetters());
            }
        }

        // The channel adapter replaces the category adapter in the same RecyclerView, so Back can
        // swap the categories back in.
        PopupStreamChannelAdapter liveChannelAdapter = new PopupStreamChannelAdapter(MultiScreenActivity.this, liveStreamGetterSetters, new PopupStreamChannelAdapter.ProductQuantityChangeChannel() {

            @Override
            public void onSelectChannel(int StreamId, String Name) {
                // key holds the slot name set by ShowCategoryLive. Starting the player also
                // records the stream id, and the placeholder is swapped for the player view before
                // the picker closes.
                if (key.equals("one")){
                    initializePlayer(StreamId);
                    ll_add_channel_1.setVisibility(View.GONE);
                    playerViewOne.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }else if (key.equals("two")){
                    initializePlayerTwo(StreamId);
                    ll_add_channel_2.setVisibility(View.GONE);
                    playerViewTwo.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }else if (key.equals("three")){
                    initializePlayerThree(StreamId);
                    ll_add_channel_3.setVisibility(View.GONE);
                    playerViewThree.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }else if (key.equals("four")){
                    initializePlayerFour(StreamId);
                    ll_add_channel_4.setVisibility(View.GONE);
                    playerViewFour.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }
            }
        });

        // Same two-column grid and focus rules as the category level.
        GridLayoutManager mLayoutManager = new GridLayoutManager(MultiScreenActivity.this, 2);
        LiveCategoryRecyclerView.setLayoutManager(mLayoutManager);
        LiveCategoryRecyclerView.setAdapter(liveChannelAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        if (!Constants.isRunningOnTv) {
            LiveCategoryRecyclerView.setFocusable(false);
        }
        liveChannelAdapter.notifyDataSetChanged();
        // The loader shown in onSelectCategory is hidden here after the list is set. On the locked
        // path it stays visible until the PIN is accepted.
        pb_loader.setVisibility(View.GONE);
    }

    /**
     * Asks for the adult PIN before a locked category is shown. On a match the category is marked
     * unlocked and its channels are loaded into the picker.
     */
    private void showVerifyPasswordDialog(int category_id, String name, String username, String password1) {
        VerifyPasswordDialog = new Dialog(MultiScreenActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        VerifyPasswordDialog.setContentView(R.layout.view_password_verification);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        VerifyPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        VerifyPasswordDialog.getWindow().setLayout(width, height);
        // Not cancelable, so an outside touch keeps it open. Back and the close button dismiss it
        // without loading anything.
        VerifyPasswordDialog.setCancelable(false);
        VerifyPasswordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    VerifyPasswordDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        VerifyPasswordDialog.findViewById(R.id.bt_save_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local password shadows the password field that holds the account password.
                // Only the typed text is compared with the stored adult PIN.
                String password = ((EditText) VerifyPasswordDialog.findViewById(R.id.et_password)).getText().toString();
                // Empty input only shows a toast and leaves the dialog open, so the user can try
                // again.
                if (password.isEmpty()) {
                    Toast.makeText(MultiScreenActivity.this, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(configPrefManager.getAdultPin())) {
                    Toast.makeText(MultiScreenActivity.this, "Incorrect Password!!", Toast.LENGTH_SHORT).show();
                } else {
                    VerifyPasswordDialog.dismiss();
                    // The id is recorded before loading, so the next onSelectCategory for it goes
                    // straight to loadData.
                    Constants.unlockedCategoriesList.add(category_id);
                    loadData(category_id);
                }
            }
        });
        // Closing leaves the picker on the categories' channel title with the loader still
        // visible, since loadData isn't called.
        VerifyPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerifyPasswordDialog.dismiss();
            }
        });
        VerifyPasswordDialog.show();
    }

}
