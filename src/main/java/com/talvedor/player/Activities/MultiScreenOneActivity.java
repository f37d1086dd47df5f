/*
 * Runs a four-tile live TV screen where each tile can play its own stream in its own ExoPlayer.
 * Tapping an empty tile stores the tile's slot name in key and opens a category dialog. Picking a
 * category, after a password check for locked ones, swaps in a channel list; picking a channel
 * builds a stream URL and starts that slot's player. Only the tapped tile's player has sound.
 * Players are released on pause and stop with their positions saved, and onResume rebuilds every
 * slot whose stream id is still set.
 */
package com.talvedor.player.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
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
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MultiScreenOneActivity extends BaseActivity implements PopupCategoriesAdapter.ProductQuantityChange {
    /**
     * Slot being edited, "one" to "four" once a tile is tapped or long-pressed. It is first filled
     * from the launching intent, where "Home" opens the layout picker. The channel callback built
     * in loadData reads it at tap time to choose which player to start.
     */
    String key = "";
    /**
     * Login preferences; initiate reads username and password from here once, and both go into
     * every stream URL.
     */
    SharedPreferences prefManager;
    /**
     * Layout picker, created only when the launch key is "Home".
     */
    Dialog MultiDialogue;
    private Dialog VerifyPasswordDialog;
    ImageView root;
    private ConfigPrefManager configPrefManager;
    ImageView rootBgImage;
    RecyclerView LiveCategoryRecyclerView;
    /**
     * Read once in initiate. Each initializePlayer method joins burl, userName and password into
     * the stream URL, and password is also the code a locked category is unlocked with.
     */
    String userName, password, burl;
    /**
     * Title of the category dialog, whose text doubles as state: the categories string means the
     * category grid is showing, and any other text means a channel list is showing.
     */
    TextView Name;
    PopupCategoriesAdapter liveCategoryAdapter;
    /**
     * Rebuilt by every ShowCategoryLive call; the channel callback in loadData dismisses it after
     * a pick.
     */
    Dialog ChannelDialogue;
    ProgressBar pb_loader;
    /**
     * Three fixed entries with ids -1, -2 and -3, followed by the real categories; rebuilt each
     * time the picker opens.
     */
    ArrayList<LiveCategoryGetterSetter> servicesGetterSetters = new ArrayList<>();
    ArrayList<LiveStreamGetterSetter> liveStreamGetterSetters = new ArrayList<>();
    /**
     * Format setting: "native", ".m3u8" or any other value picks the URL shape in the four
     * initializePlayer methods.
     */
    String StreamFormatCheck = "";
    int count = 0;
    LinearLayout app_video_one;
    PlayerView playerViewOne, playerViewTwo, playerViewThree, playerViewFour;
    /**
     * Add-channel placeholders, hidden when their tile gets a channel and shown again when the
     * channel is removed.
     */
    LinearLayout ll_add_channel_1, ll_add_channel_2, ll_add_channel_3, ll_add_channel_4;
    /**
     * Tiles for slots two, three and four. Their number suffixes follow the layout ids, not the
     * slot order: box1_3 is slot two and box1_2 is slot three.
     */
    LinearLayout app_video_box1_2, app_video_box1_3, app_video_box1_4;
    private Database database = null;
    /**
     * Opens the Database on first use and reuses it afterwards; only loadData needs it, for the
     * favourites and recently watched lists.
     */
    private Database getDatabaseInstance() {
        if (database == null) {
            database = new Database(this);
        }
        return database;
    }

    /**
     * Builds the shared download manager if no screen has done so yet. It also reapplies the
     * fullscreen and immersive flags to main_layout on every resume, then restarts the tiles that
     * onPause released.
     */
    @Override
    protected void onResume() {
        super.onResume();
         // Constants.fetch is shared across screens, so this block runs only while it is still
         // null. The TV flag, theme and background are set inside that same one-time block.
         if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            // At most three concurrent downloads, each through a throttled downloader built with
            // the value shown, with a progress reporting interval of 1000.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(MultiScreenOneActivity.this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000L))
                    .setProgressReportingInterval(1000)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            ThemeUtil.INSTANCE.setTheme(MultiScreenOneActivity.this);
            // A bgImage of "default" keeps the layout's own background. Any other value is loaded
            // into root, with bg_light shown while it loads.
            if (!Constants.bgImage.equals("default"))
                Glide.with(this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(root);
        }
        ((FrameLayout) findViewById(R.id.main_layout)).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        // A non-null stream id with a null player means the slot was released while it still had a
        // channel. Rebuilding it seeks to the saved position. Example: slot one paused at 42000 ms
        // stores playbackPosition 42000, and this call starts the same stream there.
        if (streamIdOne != null && simpleExoplayer == null) initializePlayer(streamIdOne);
        if (streamIdTwo != null && simpleExoplayerOne == null) initializePlayerTwo(streamIdTwo);
        if (streamIdThree != null && simpleExoplayerThree == null) initializePlayerThree(streamIdThree);
        if (streamIdFour != null && simpleExoplayerFour == null) initializePlayerFour(streamIdFour);
    }
    /**
     * Sets up the window before the content, then the views, backgrounds, intent and preference
     * state, and finally the tile listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts window features requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vlcplayer_multiplayer1);
        root = findViewById(R.id.rootImg);
        // Same "default" rule as in onResume.
        if(!Constants.bgImage.equals("default"))
        Glide.with(this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(root);
        rootBgImage = findViewById(R.id.rootBgImage);
        configPrefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        // The theme background is optional; an empty value leaves rootBgImage as the layout set
        // it.
        if (!configPrefManager.getThemeBackground().isEmpty())
            Glide.with(this).load(configPrefManager.getThemeBackground()).into(rootBgImage);
        // initiate must run before setListener, because the listeners attach to tile views that
        // initiate looks up.
        initiate();
        windowManger();
        setListener();

    }

    /**
     * Wires tap and long-press handlers to the four tiles. A tap gives that tile's player volume 1
     * and every other player volume 0, so only one tile is heard. If the tapped tile's player is
     * null, the tap opens the channel picker instead. The tap then marks the tile as selected. A
     * long-press opens the edit/remove menu for that slot.
     */
    private void setListener() {
        app_video_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null player means the slot is empty or was released, so the tap starts channel
                // selection instead of unmuting.
                if (simpleExoplayer != null) {
                    simpleExoplayer.setVolume(1);
                } else {
                    ShowCategoryLive("one");
                }
                if (simpleExoplayerOne != null)
                    simpleExoplayerOne.setVolume(0);
                if (simpleExoplayerThree != null)
                    simpleExoplayerThree.setVolume(0);
                if (simpleExoplayerFour != null)
                    simpleExoplayerFour.setVolume(0);

                // On TV the tile takes focus and the focus state shows the selection. On touch
                // devices the focused shape is drawn on this tile and the other three are reset to
                // the selector.
                if (Constants.isRunningOnTv) {
                    app_video_one.setFocusableInTouchMode(true);
                    app_video_one.requestFocus();
                } else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_4.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));

                }
            }
        });
        // Slot two: this tile drives simpleExoplayerOne and the "two" key.
        app_video_box1_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simpleExoplayer != null)
                    simpleExoplayer.setVolume(0);
                if (simpleExoplayerOne != null) {
                    simpleExoplayerOne.setVolume(1);
                } else {
                    ShowCategoryLive("two");
                }
                if (simpleExoplayerThree != null)
                    simpleExoplayerThree.setVolume(0);
                if (simpleExoplayerFour != null)
                    simpleExoplayerFour.setVolume(0);

                if (Constants.isRunningOnTv) {
                    app_video_box1_3.setFocusableInTouchMode(true);
                    app_video_box1_3.requestFocus();
                } else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_4.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));

                }
            }
        });
        // Slot three: this tile drives simpleExoplayerThree and the "three" key, on the layout's
        // box_2 view.
        app_video_box1_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simpleExoplayer != null)
                    simpleExoplayer.setVolume(0);
                if (simpleExoplayerOne != null)
                    simpleExoplayerOne.setVolume(0);
                if (simpleExoplayerThree != null) {
                    simpleExoplayerThree.setVolume(1);
                } else {
                    ShowCategoryLive("three");
                }
                if (simpleExoplayerFour != null)
                    simpleExoplayerFour.setVolume(0);

                if (Constants.isRunningOnTv) {
                    app_video_box1_2.setFocusableInTouchMode(true);
                    app_video_box1_2.requestFocus();
                } else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                    app_video_box1_4.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));

                }
            }
        });
        // Slot four: this tile drives simpleExoplayerFour and the "four" key.
        app_video_box1_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simpleExoplayer != null)
                    simpleExoplayer.setVolume(0);
                if (simpleExoplayerOne != null)
                    simpleExoplayerOne.setVolume(0);
                if (simpleExoplayerThree != null)
                    simpleExoplayerThree.setVolume(0);
                if (simpleExoplayerFour != null) {
                    simpleExoplayerFour.setVolume(1);
                } else {
                    ShowCategoryLive("four");
                }

                if (Constants.isRunningOnTv) {
                    app_video_box1_4.setFocusableInTouchMode(true);
                    app_video_box1_4.requestFocus();
                } else {
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_4.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));

                }
            }
        });
        // Returning true consumes the long-press so no tap follows. The slot name tells MultiMenu
        // which player to replace or release.
        app_video_one.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MultiMenu("one", view);

                return true;
            }
        });
        app_video_box1_3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MultiMenu("two", view);

                return true;
            }
        });
        app_video_box1_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MultiMenu("three", view);

                return true;
            }
        });
        app_video_box1_4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MultiMenu("four", view);

                return true;
            }
        });

    }

    /**
     * RenderEffectBlur needs API 31; older devices get the RenderScript blur, which is built with
     * this context.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //Android 12 and up
            return new RenderEffectBlur();
        } else {
            return new RenderScriptBlur(this);
        }
    }

    /**
     * Opens the category picker for a tile. keys goes into the key field first, because the
     * channel callback built later in loadData reads key to choose the slot. Choosing a category
     * calls back onSelectCategory on this activity.
     */
    private void ShowCategoryLive(String keys) {
        key = keys;
        ChannelDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);

        ChannelDialogue.setContentView(R.layout.categories_popup);
        // The dialog takes 99% of each screen side, truncated by the int cast; a 1920x1080 display
        // gives 1900x1069.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);

        ChannelDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ChannelDialogue.getWindow().setLayout(width, height);
        ChannelDialogue.setCancelable(true);

        LiveCategoryRecyclerView = ((RecyclerView) ChannelDialogue.findViewById(R.id.my_recycler_view));
        pb_loader = ChannelDialogue.findViewById(R.id.pb_loader);
        Name = ((TextView) ChannelDialogue.findViewById(R.id.tv_settings));
        // A fresh list on every opening, so the fixed entries are not added twice.
        servicesGetterSetters = new ArrayList<>();
        // onSelectCategory and loadData recognise these negative ids: -1 is every stream, -2
        // favourites and -3 recently watched.
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-1, "ALL", 0, 0, ""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-2, "FAVOURITES", 0, 0, ""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-3, "RECENTLY WATCHED", 0, 0, ""));
        // The real categories come after the fixed entries, so they start at index 3.
        servicesGetterSetters.addAll(Constants.AllData.getLiveCategoryGetterSetters(MultiScreenOneActivity.this));
        ChannelDialogue.show();
        LiveCategoryRecyclerView.setVisibility(View.VISIBLE);
        Name.setText(getString(R.string.categories));
        // The loader is shown and hidden in this same call, because the categories already sit in
        // memory and nothing is waited on in between.
        pb_loader.setVisibility(View.VISIBLE);
        // This activity is the selection callback, so choosing a category lands in
        // onSelectCategory.
        liveCategoryAdapter = new PopupCategoriesAdapter(this, servicesGetterSetters, (PopupCategoriesAdapter.ProductQuantityChange) this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        LiveCategoryRecyclerView.setLayoutManager(layoutManager);
        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        // On touch devices the grid itself is made unfocusable; on TV it keeps its default
        // focusability.
        if (!Constants.isRunningOnTv) {
            LiveCategoryRecyclerView.setFocusable(false);
        }
        liveCategoryAdapter.notifyDataSetChanged();
        pb_loader.setVisibility(View.GONE);
        // Back is acted on at ACTION_UP. Returning true there keeps the dialog's own back handling
        // from also cancelling it. Other keys return false and pass through.
        ChannelDialogue.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // A category name in the title means a channel list is showing, so back
                    // rebuilds the category grid from servicesGetterSetters. The categories title
                    // means the grid is showing, so back closes the dialog.
                    if (!Name.getText().equals(getString(R.string.categories))) {
                        Name.setText(R.string.categories);
                        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenOneActivity.this, servicesGetterSetters, (PopupCategoriesAdapter.ProductQuantityChange) MultiScreenOneActivity.this);
                        GridLayoutManager layoutManager = new GridLayoutManager(MultiScreenOneActivity.this, 2);
                        LiveCategoryRecyclerView.setLayoutManager(layoutManager);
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
     * Starts slot one on StreamID. With base B, user u, password p and id 77, ".m3u8" gives
     * B/live/u/p/77.m3u8, and "native" or any other value gives B/u/p/77. Each is followed by
     * whatever Constants.getMacAddressParamForPlay returns. videoUrl and videoType are shared by
     * all four slots, so they are set here just before preparePlayer reads them.
     */
    private void initializePlayer(int StreamID) {
        // Stored first so onResume can rebuild this slot from the id after a release.
        streamIdOne = StreamID;
        simpleExoplayer = new SimpleExoPlayer.Builder(MultiScreenOneActivity.this).build();
        switch (StreamFormatCheck) {
            case "native":
                videoUrl = burl + "/" + userName + "/" + password + "/" + StreamID + Constants.getMacAddressParamForPlay(MultiScreenOneActivity.this);
                videoType = "embed";
                break;
            case ".m3u8":
                videoUrl = burl + "/" + "live" + "/" + userName + "/" + password + "/" + StreamID + ".m3u8" + Constants.getMacAddressParamForPlay(MultiScreenOneActivity.this);
                // This value makes preparePlayer build an HLS source. "embed" matches no named
                // type and ends in its progressive branch.
                videoType = "m3u8";
                break;

            default:
                videoUrl = burl + "/" + userName + "/" + password + "/" + StreamID + Constants.getMacAddressParamForPlay(MultiScreenOneActivity.this);
                videoType = "embed";
                break;
        }
        // The player is prepared before the view is attached and before the seek.
        preparePlayer(videoUrl, "");

        playerViewOne.setPlayer(simpleExoplayer);
        // Resumes from the position releasePlayer saved; 0 if this slot's player was never
        // released.
        simpleExoplayer.seekTo(playbackPosition);
        simpleExoplayer.setPlayWhenReady(true);
        simpleExoplayer.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {


            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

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
            public void onPositionDiscontinuity(int reason) {
            }

        });

    }

    /**
     * Same steps as initializePlayer, for slot two: simpleExoplayerOne, playerViewTwo,
     * playbackPositionOne and preparePlayerOne.
     */
    private void initializePlayerTwo(int StreamID) {
        streamIdTwo = StreamID;
        simpleExoplayerOne = new SimpleExoPlayer.Builder(MultiScreenOneActivity.this).build();
        switch (StreamFormatCheck) {
            case "native":
                videoUrl = burl + "/" + userName + "/" + password + "/" + StreamID + Constants.getMacAddressParamForPlay(MultiScreenOneActivity.this);
                videoType = "embed";
                break;
            case ".m3u8":
                videoUrl = burl + "/" + "live" + "/" + userName + "/" + password + "/" + StreamID + ".m3u8" + Constants.getMacAddressParamForPlay(MultiScreenOneActivity.this);
                videoType = "m3u8";
                break;

            default:
                videoUrl = burl + "/" + userName + "/" + password + "/" + StreamID + Constants.getMacAddressParamForPlay(MultiScreenOneActivity.this);
                videoType = "embed";
                break;
        }
        preparePlayerOne(videoUrl, "");

        playerViewTwo.setPlayer(simpleExoplayerOne);
        simpleExoplayerOne.seekTo(playbackPositionOne);
        simpleExoplayerOne.setPlayWhenReady(true);
        simpleExoplayerOne.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {


            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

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
            public void onPositionDiscontinuity(int reason) {
            }

        });

    }

    /**
     * Same steps as initializePlayer, for slot three: simpleExoplayerThree, playerViewThree and
     * playbackPositionThree.
     */
    private void initializePlayerThree(int StreamID) {
        streamIdThree = StreamID;
        simpleExoplayerThree = new SimpleExoPlayer.Builder(MultiScreenOneActivity.this).build();
        switch (StreamFormatCheck) {
            case "native":
                videoUrl = burl + "/" + userName + "/" + password + "/" + StreamID + Constants.getMacAddressParamForPlay(MultiScreenOneActivity.this);
                videoType = "embed";
                break;
            case ".m3u8":
                videoUrl = burl + "/" + "live" + "/" + userName + "/" + password + "/" + StreamID + ".m3u8" + Constants.getMacAddressParamForPlay(MultiScreenOneActivity.this);
                videoType = "m3u8";
                break;

            default:
                videoUrl = burl + "/" + userName + "/" + password + "/" + StreamID + Constants.getMacAddressParamForPlay(MultiScreenOneActivity.this);
                videoType = "embed";
                break;
        }
        preparePlayerThree(videoUrl, "");

        playerViewThree.setPlayer(simpleExoplayerThree);
        simpleExoplayerThree.seekTo(playbackPositionThree);
        simpleExoplayerThree.setPlayWhenReady(true);
        simpleExoplayerThree.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {


            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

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
            public void onPositionDiscontinuity(int reason) {
            }

        });

    }

    /**
     * Same steps as initializePlayer, for slot four: simpleExoplayerFour, playerViewFour and
     * playbackPositionFour.
     */
    private void initializePlayerFour(int StreamID) {
        streamIdFour = StreamID;
        simpleExoplayerFour = new SimpleExoPlayer.Builder(MultiScreenOneActivity.this).build();
        switch (StreamFormatCheck) {
            case "native":
                videoUrl = burl + "/" + userName + "/" + password + "/" + StreamID + Constants.getMacAddressParamForPlay(MultiScreenOneActivity.this);
                videoType = "embed";
                break;
            case ".m3u8":
                videoUrl = burl + "/" + "live" + "/" + userName + "/" + password + "/" + StreamID + ".m3u8" + Constants.getMacAddressParamForPlay(MultiScreenOneActivity.this);
                videoType = "m3u8";
                break;

            default:
                videoUrl = burl + "/" + userName + "/" + password + "/" + StreamID + Constants.getMacAddressParamForPlay(MultiScreenOneActivity.this);
                videoType = "embed";
                break;
        }
        preparePlayerFour(videoUrl, "");

        playerViewFour.setPlayer(simpleExoplayerFour);
        simpleExoplayerFour.seekTo(playbackPositionFour);
        simpleExoplayerFour.setPlayWhenReady(true);
        simpleExoplayerFour.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {


            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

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
            public void onPositionDiscontinuity(int reason) {
            }

        });

    }

    /**
     * Reads the launch key, credentials, stream format and base address, opens the layout picker
     * when the key is "Home", and looks up the four tiles. The launching intent is expected to
     * carry a "key" string. The picker's cards pass "Dialogue", which skips the picker on the next
     * screen.
     */
    private void initiate() {
        Intent intent = getIntent();
        key = intent.getStringExtra("key");
        prefManager = SharedPrefManager.getLoginInstance(MultiScreenOneActivity.this).getUserData();
        // The format comes from a separate preferences file. An absent value gives "", which takes
        // the default URL branch.
        StreamFormatCheck = SharedPrefOthers.getLoginInstance(MultiScreenOneActivity.this).getUserData().getString("StreamFormat", "");
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        // burl is the base that every stream URL starts with.
        burl = ConfigPrefManager.Companion.getInstance(MultiScreenOneActivity.this).getBurl();
        if (key.equals("Home")) {
            showMultiDialogue();
        }
        ll_add_channel_1 = findViewById(R.id.ll_add_channel_1);
        playerViewOne = (PlayerView) findViewById(R.id.video_view_1);
        app_video_one = (LinearLayout) findViewById(R.id.app_video_box1_1);
        // Slot one starts as the selected tile: it gets focus on TV and the focused shape
        // elsewhere, matching the first tap handler.
        if (Constants.isRunningOnTv) {
            app_video_one.setFocusableInTouchMode(true);
            app_video_one.requestFocus();
        } else {
            app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
        }

        // Slot two binds the layout's _3 views and slot three binds the _2 views. The handlers,
        // players and placeholders all follow the slot, not the id number.
        ll_add_channel_2 = findViewById(R.id.ll_add_channel_3);
        playerViewTwo = (PlayerView) findViewById(R.id.video_view_3);
        app_video_box1_3 = (LinearLayout) findViewById(R.id.app_video_box_3);

        ll_add_channel_3 = findViewById(R.id.ll_add_channel_2);
        playerViewThree = (PlayerView) findViewById(R.id.video_view_2);
        app_video_box1_2 = (LinearLayout) findViewById(R.id.app_video_box_2);

        ll_add_channel_4 = findViewById(R.id.ll_add_channel_4);
        playerViewFour = (PlayerView) findViewById(R.id.video_view_4);
        app_video_box1_4 = (LinearLayout) findViewById(R.id.app_video_box_4);
    }

    /**
     * Wraps videoURL in a media source chosen by the videoType field and prepares slot one's
     * player with it. "m3u8" gives HLS and "dash" gives DASH. "mp4", or any other value including
     * "embed", gives a progressive source with the default extractors.
     */
    public void preparePlayer(String videoURL, String StreamType) {
        // Each call builds its own bandwidth meter and data source factory; the user agent is made
        // from this context and "ExoPlayer2".
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(MultiScreenOneActivity.this, Util.getUserAgent(MultiScreenOneActivity.this, "ExoPlayer2"), bandwidthMeter);
        BaseMediaSource videoSource;
        Uri videoUri;
        videoUri = Uri.parse(videoURL);
        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        } else if (videoType.equals("dash")) {

            videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);

        } else if (videoType.equals("m3u8")) {
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);

        } else {

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        }


        // A merge of one source plays just that source. simpleExoplayer must already exist, which
        // initializePlayer ensures by building it before calling here.
        MediaSource[] mediaSourceArray = {videoSource};
        MergingMediaSource mergedSource = new MergingMediaSource(mediaSourceArray);

        simpleExoplayer.prepare(mergedSource);
    }

    /**
     * Same as preparePlayer, but prepares simpleExoplayerOne, the slot two player.
     */
    public void preparePlayerOne(String videoURL, String StreamType) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(MultiScreenOneActivity.this, Util.getUserAgent(MultiScreenOneActivity.this, "ExoPlayer2"), bandwidthMeter);
        BaseMediaSource videoSource;
        Uri videoUri;
        videoUri = Uri.parse(videoURL);
        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        } else if (videoType.equals("dash")) {

            videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);

        } else if (videoType.equals("m3u8")) {
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);

        } else {

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        }


        MediaSource[] mediaSourceArray = {videoSource};
        MergingMediaSource mergedSource = new MergingMediaSource(mediaSourceArray);

        simpleExoplayerOne.prepare(mergedSource);
    }

    /**
     * Same as preparePlayer, but prepares simpleExoplayerThree.
     */
    public void preparePlayerThree(String videoURL, String StreamType) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(MultiScreenOneActivity.this, Util.getUserAgent(MultiScreenOneActivity.this, "ExoPlayer2"), bandwidthMeter);
        BaseMediaSource videoSource;
        Uri videoUri;
        videoUri = Uri.parse(videoURL);
        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        } else if (videoType.equals("dash")) {

            videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);

        } else if (videoType.equals("m3u8")) {
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);

        } else {

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        }


        MediaSource[] mediaSourceArray = {videoSource};
        MergingMediaSource mergedSource = new MergingMediaSource(mediaSourceArray);

        simpleExoplayerThree.prepare(mergedSource);
    }

    /**
     * Same as preparePlayer, but prepares simpleExoplayerFour.
     */
    public void preparePlayerFour(String videoURL, String StreamType) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(MultiScreenOneActivity.this, Util.getUserAgent(MultiScreenOneActivity.this, "ExoPlayer2"), bandwidthMeter);
        BaseMediaSource videoSource;
        Uri videoUri;
        videoUri = Uri.parse(videoURL);
        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        } else if (videoType.equals("dash")) {

            videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);

        } else if (videoType.equals("m3u8")) {
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);

        } else {

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(videoUri);
        }


        MediaSource[] mediaSourceArray = {videoSource};
        MergingMediaSource mergedSource = new MergingMediaSource(mediaSourceArray);

        simpleExoplayerFour.prepare(mergedSource);
    }

    /**
     * Shows the layout picker. Each card starts one of the multi-screen activities with key
     * "Dialogue", so the new screen skips the picker, and then finishes this one; screen1 restarts
     * this same class. Back or the cancel image only dismiss it, leaving the four empty tiles.
     */
    private void showMultiDialogue() {
        MultiDialogue = new Dialog(MultiScreenOneActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        MultiDialogue.setContentView(R.layout.screen_selector_popup);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        MultiDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MultiDialogue.getWindow().setLayout(width, height);
        // Touching outside does not close it; only back and the cancel image do.
        MultiDialogue.setCancelable(false);
        LinearLayout screenPopup = MultiDialogue.findViewById(R.id.screenPopup);
        CardView deafult = MultiDialogue.findViewById(R.id.deafult);
        CardView screen1 = MultiDialogue.findViewById(R.id.screen1);
        CardView screen2 = MultiDialogue.findViewById(R.id.screen2);
        CardView screen3 = MultiDialogue.findViewById(R.id.screen3);
        CardView screen4 = MultiDialogue.findViewById(R.id.screen4);
        CardView screen5 = MultiDialogue.findViewById(R.id.screen5);
        ImageView cancelImage = MultiDialogue.findViewById(R.id.img_cancel);
        MultiDialogue.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    MultiDialogue.dismiss();
                    return true;
                }

                return false;
            }
        });
        deafult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed after finish(), since finishing the activity does not
                // close a shown dialog.
                Intent intent = new Intent(MultiScreenOneActivity.this, MultiScreenActivity.class);
                intent.putExtra("key", "Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MultiScreenOneActivity.this, MultiScreenOneActivity.class);
                intent.putExtra("key", "Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MultiScreenOneActivity.this, MultiScreenTwoActivity.class);
                intent.putExtra("key", "Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MultiScreenOneActivity.this, MultiScreenThreeActivity.class);
                intent.putExtra("key", "Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MultiScreenOneActivity.this, MultiScreenFourActivity.class);
                intent.putExtra("key", "Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        screen5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MultiScreenOneActivity.this, MultiScreenFiveActivity.class);
                intent.putExtra("key", "Dialogue");
                startActivity(intent);
                finish();
                MultiDialogue.dismiss();
            }
        });
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultiDialogue.dismiss();
            }
        });
        MultiDialogue.show();
    }

    /**
     * Clears status bar translucency and enables system-bar drawing, which Android requires before
     * setStatusBarColor takes effect; the color is colorPrimaryDark.
     */
    private void windowManger() {
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    /**
     * Positions are still saved when releasing here. The release methods skip null players, so the
     * onPause and onStop that follow finish() find nothing left to release.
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
     * onPause always runs before this, so these calls normally find null players; each release
     * method skips a null one.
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
     * Every slot is released whenever the activity leaves the foreground. Stream ids stay set, so
     * onResume rebuilds the same channels.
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
     * Saves the position before release, because the player can't be queried afterwards. Setting
     * the field to null tells onResume and the tap handlers that this slot has no player.
     */
    private void releasePlayer() {
        if (simpleExoplayer != null) {
            playbackPosition = simpleExoplayer.getCurrentPosition();
            simpleExoplayer.release();
            simpleExoplayer = null;
        }
    }

    /**
     * Slot two counterpart: saves into playbackPositionOne and clears simpleExoplayerOne.
     */
    private void releasePlayerTwo() {
        if (simpleExoplayerOne != null) {
            playbackPositionOne = simpleExoplayerOne.getCurrentPosition();
            simpleExoplayerOne.release();
            simpleExoplayerOne = null;
        }
    }

    /**
     * Slot three counterpart of releasePlayer.
     */
    private void releasePlayerThree() {
        if (simpleExoplayerThree != null) {
            playbackPositionThree = simpleExoplayerThree.getCurrentPosition();
            simpleExoplayerThree.release();
            simpleExoplayerThree = null;
        }
    }

    /**
     * Slot four counterpart of releasePlayer.
     */
    private void releasePlayerFour() {
        if (simpleExoplayerFour != null) {
            playbackPositionFour = simpleExoplayerFour.getCurrentPosition();
            simpleExoplayerFour.release();
            simpleExoplayerFour = null;
        }
    }

    /**
     * One player per slot, where simpleExoplayerOne serves slot two. null means the slot is empty
     * or released.
     */
    private SimpleExoPlayer simpleExoplayer, simpleExoplayerOne, simpleExoplayerThree, simpleExoplayerFour;
    /**
     * Channel id per slot, boxed so that null can mean no channel. onResume rebuilds only slots
     * whose id is non-null, and remove sets the id back to null.
     */
    private Integer streamIdOne, streamIdTwo, streamIdThree, streamIdFour;
    /**
     * Shared scratch values. Each initializePlayer method writes both, and its prepare method
     * reads videoType right afterwards, so they only describe the last slot started.
     */
    private String videoType, videoUrl;
    /**
     * Saved positions in milliseconds, one per slot, written by the release methods and read by
     * the next seekTo. playbackPositionOne belongs to slot two.
     */
    private long playbackPosition = 0;
    private long playbackPositionOne = 0;
    private long playbackPositionThree = 0;
    private long playbackPositionFour = 0;

    /**
     * Shows a tile's long-press menu with edit and remove actions. key here is the parameter, not
     * the field; ShowCategoryLive copies it into the field when editing.
     */
    public void MultiMenu(String key, View view) {
        Context wrapper = new ContextThemeWrapper(MultiScreenOneActivity.this, R.style.MenuItems);
        PopupMenu popup = new PopupMenu(wrapper, view);
        popup.inflate(R.menu.menu_multiplayer);
        try {
            // Force the popup to show item icons via the hidden helper
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class).invoke(menuPopupHelper, true);
        } catch (Exception e) {
            Log.w("TAG", "error forcing menu icons to show", e);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @SuppressLint("NonConstantResourceId")
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Edit opens the picker and releases that slot's player but keeps its stream
                    // id. If the picker closes without a choice, the next onResume restarts the
                    // old channel.
                    case R.id.nav_edit_channel:
                        if (key.equals("one")) {
                            ShowCategoryLive("one");
                            releasePlayer();
                        } else if (key.equals("two")) {
                            ShowCategoryLive("two");
                            releasePlayerTwo();

                        } else if (key.equals("three")) {
                            ShowCategoryLive("three");
                            releasePlayerThree();
                        } else if (key.equals("four")) {
                            ShowCategoryLive("four");
                            releasePlayerFour();
                        }
                        break;

                    // Remove releases the player and nulls the id so onResume won't restore it,
                    // then swaps the video view for the add-channel placeholder.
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
                        } else if (key.equals("four")) {
                            releasePlayerFour();
                            streamIdFour = null;
                            playerViewFour.setVisibility(View.GONE);
                            ll_add_channel_4.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // Returns true for every item, so the click counts as handled even for ids not
                // listed above.
                return true;
            }
        });
        popup.show();
    }


    /**
     * Callback from the category grid. FAVOURITES (-2) and RECENTLY WATCHED (-3) load directly.
     * Every other id, including ALL (-1), is checked in LPTV_PREF, where a true boolean under the
     * id's string marks the category locked. Example: id 12 reads key "12"; if that is true and 12
     * isn't in Constants.unlockedCategoriesList, the password dialog opens instead of the channel
     * list.
     */
    @Override
    public void onSelectCategory(int CategoryID, String CategoryName) {
        // The title changes before loading; the back handler uses this new title to know that a
        // channel list is showing. If the password dialog opens instead, the loader stays visible
        // until loadData runs.
        pb_loader.setVisibility(View.VISIBLE);
        Name.setText(CategoryName);
        SharedPreferences sharedPreferences;
        boolean lockedChannels;
        switch (CategoryID) {
            case -2:
            case -3:
                loadData(CategoryID);
                break;
            default:
                sharedPreferences = getSharedPreferences("LPTV_PREF", 0);
                String variableName = String.valueOf(CategoryID);
                lockedChannels = sharedPreferences.getBoolean(variableName, false);
                if (lockedChannels) {
                    if (!Constants.unlockedCategoriesList.contains(CategoryID)) {
                        // The login password is passed as the code the dialog checks the typed
                        // text against.
                        showVerifyPasswordDialog(CategoryID, CategoryName, userName, password);
                        break;
                    } else {
                        loadData(CategoryID);
                        break;
                    }
                } else {
                    loadData(CategoryID);
                    break;
                }

        }

    }

    /**
     * Fills the channel list for cateId and shows it in the recycler view the categories used.
     * When the global stream list is empty nothing is loaded for any id, and an empty grid is
     * shown. -1 uses the global list as returned, -2 and -3 read this user's rows from the
     * database, and other ids go through KtUtil.Companion.getLiveStreams.
     */
    private void loadData(int cateId) {
        liveStreamGetterSetters = new ArrayList<>();

        if (Constants.AllData.getLiveStreamGetterSetters().size() > 0) {
            if (cateId == -1)
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) Constants.AllData.getLiveStreamGetterSetters();
            else if (cateId == -2)
                liveStreamGetterSetters = getDatabaseInstance().getFavChannels(userName);
            else if (cateId == -3)
                liveStreamGetterSetters = getDatabaseInstance().getRecentWatchChannels(userName);
            else
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getLiveStreams(cateId, Constants.AllData.getLiveStreamGetterSetters());

        }
        // This local shadows the liveCategoryAdapter field, so the field keeps the category
        // adapter. The callback reads the key field at tap time, starts that slot's player, swaps
        // the placeholder for the video view and closes the picker. A key outside "one" to "four"
        // does nothing.
        PopupStreamChannelAdapter liveCategoryAdapter = new PopupStreamChannelAdapter(MultiScreenOneActivity.this, liveStreamGetterSetters, new PopupStreamChannelAdapter.ProductQuantityChangeChannel() {
            @Override
            public void onSelectChannel(int StreamId, String name) {
                if (key.equals("one")) {
                    initializePlayer(StreamId);
                    ll_add_channel_1.setVisibility(View.GONE);
                    playerViewOne.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                } else
                    if (key.equals("two")) {
                    initializePlayerTwo(StreamId);
                    ll_add_channel_2.setVisibility(View.GONE);
                    playerViewTwo.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                } else
                        if (key.equals("three")) {
                    initializePlayerThree(StreamId);
                    ll_add_channel_3.setVisibility(View.GONE);
                    playerViewThree.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                } else if (key.equals("four")) {
                    initializePlayerFour(StreamId);
                    ll_add_channel_4.setVisibility(View.GONE);
                    playerViewFour.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }
            }
        });
        // Same two-column grid setup as the category list, so the channels replace the categories
        // in place.
        GridLayoutManager layoutManager = new GridLayoutManager(MultiScreenOneActivity.this, 2);
        LiveCategoryRecyclerView.setLayoutManager(layoutManager);
        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        if (!Constants.isRunningOnTv) {
            LiveCategoryRecyclerView.setFocusable(false);
        }
        liveCategoryAdapter.notifyDataSetChanged();
        pb_loader.setVisibility(View.GONE);
    }

    /**
     * Asks for the code before a locked category opens. Touching outside does not close it; back
     * or close dismiss it without loading. The save button compares the typed text with password,
     * which here is the login password. Empty or different input shows a toast and keeps the
     * dialog open. A match records cateId in Constants.unlockedCategoriesList, so later picks of
     * it skip the prompt while the list holds it, then loads the channels.
     */
    private void showVerifyPasswordDialog(int cateId, String channelName, String userName, String password) {
        VerifyPasswordDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        VerifyPasswordDialog.setContentView(R.layout.view_password_verification);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        VerifyPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        VerifyPasswordDialog.getWindow().setLayout(width, height);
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
            public void onClick(View view) {
                String editTextVal = ((EditText) VerifyPasswordDialog.findViewById(R.id.et_password))
                        .getText().toString();
                // An empty field is reported separately from a wrong one; both leave the dialog
                // open for another try.
                if (editTextVal.isEmpty()) {
                    Toast.makeText(MultiScreenOneActivity.this, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
                } else if (!editTextVal.equals(password)) {
                    Toast.makeText(MultiScreenOneActivity.this, "Incorrect Password!!", Toast.LENGTH_SHORT).show();
                } else {
                    VerifyPasswordDialog.dismiss();
                    // The id is recorded before loading, so onSelectCategory takes the unlocked
                    // branch the next time this category is chosen.
                    Constants.unlockedCategoriesList.add(cateId);
                    loadData(cateId);
                }
            }
        });

        // Closing loads nothing; the picker stays on whatever it showed before, with the chosen
        // category's title.
        VerifyPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                VerifyPasswordDialog.dismiss();
            }
        });
        VerifyPasswordDialog.show();
    }

}
