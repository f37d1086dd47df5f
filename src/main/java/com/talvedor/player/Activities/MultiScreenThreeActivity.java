/*
 * Shows up to three live channels side by side, each in its own ExoPlayer bound to one of three
 * PlayerViews, called slots "one", "two" and "three" in the code. Tapping an empty slot, or
 * choosing edit from its long-press menu, opens a category dialog. Picking a category lists its
 * channels, and picking a channel builds a stream URL from the saved login and server base,
 * prepares that slot's player and shows its view. The shared key field records which slot the
 * dialog is filling, and the shared videoUrl and videoType fields carry the URL and format from
 * each initializePlayer method into its matching prepare method. Players are released in onPause
 * and onStop, which saves their positions, and onResume rebuilds every slot that still has a
 * stream id.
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
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Implements the PopupCategoriesAdapter callback, so category taps in the dialog arrive at
 * onSelectCategory.
 */
public class MultiScreenThreeActivity extends BaseActivity implements PopupCategoriesAdapter.ProductQuantityChange {
    /**
     * root shows Constants.bgImage through Glide unless that value is "default"; rootBgImage shows
     * the configured theme background when one is set.
     */
    ImageView root;
    ImageView rootBgImage;
    private ConfigPrefManager configPrefManager;
    private Dialog VerifyPasswordDialog;
    LinearLayout ll_add_channel_1, ll_add_channel_2, ll_add_channel_3;
    SharedPreferences prefManager;
    PlayerView playerViewOne, playerViewTwo, playerViewThree;
    String userName, password, burl;
    /**
     * Slot one's player is simpleExoplayer, slot two's is simpleExoplayerOne and slot three's is
     * simpleExoplayerThree. Each is null while its slot is released or empty, and that null is
     * what onResume and the tap handlers test.
     */
    private SimpleExoPlayer simpleExoplayer, simpleExoplayerOne, simpleExoplayerThree;
    /**
     * Written by whichever initializePlayer method ran last and read by the matching prepare
     * method called right after it, so those two calls must stay back to back.
     */
    private String videoUrl;
    private String videoType;
    /**
     * app_video_one frames slot one, app_video_box1_3 frames slot two and app_video_box1_2 frames
     * slot three, as bound in initiate.
     */
    LinearLayout app_video_box1_3, app_video_box1_2, app_video_one;
    /**
     * Stream format preference read in initiate. ".m3u8" builds an HLS URL under /live/; "native"
     * and any other value build the same plain path URL.
     */
    String StreamFormatCheck = "";
    PopupCategoriesAdapter liveCategoryAdapter;
    private Database database = null;
    Dialog MultiDialogue, ChannelDialogue;
    RecyclerView LiveCategoryRecyclerView;
    /**
     * Name is the category dialog's title and also serves as its state: it holds the categories
     * string while categories are listed and a category name while channels are listed.
     */
    TextView Name;
    ProgressBar pb_loader;
    /**
     * Holds the launch intent's "key" extra until initiate checks it for "Home". After that,
     * ShowCategoryLive overwrites it with the name of the slot the channel picker will fill.
     */
    String key = "";
    /**
     * Positions in milliseconds, saved by the release methods and passed to seekTo when the
     * matching player is rebuilt; all start at 0.
     */
    private long playbackPosition = 0, playbackPositionOne = 0, playbackPositionThree = 0;
    /**
     * Stream id per slot, null when the slot has no channel. The remove menu item clears it so
     * that onResume does not rebuild that player.
     */
    private Integer streamIdOne, streamIdTwo, streamIdThree;
    /**
     * Backing list for the category grid: three synthetic entries with ids -1, -2 and -3, followed
     * by the real categories. ShowCategoryLive rebuilds it each time it runs.
     */
    ArrayList<LiveCategoryGetterSetter> servicesGetterSetters = new ArrayList<>();
    ArrayList<LiveStreamGetterSetter> liveStreamGetterSetters = new ArrayList<>();

    /**
     * Creates the Database on first use and returns the same instance afterwards. Only loadData
     * calls it, for favourites and recently watched channels.
     */
    private Database getDatabaseInstance() {
        if (database == null) {
            database = new Database(this);
        }
        return database;
    }

    /**
     * Rebuilds every player that onPause or onStop released while its slot still holds a stream
     * id. It then runs a one-time setup while Constants.fetch is null, and reapplies the immersive
     * full-screen flags.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (simpleExoplayer == null && streamIdOne != null) {
            initializePlayer(streamIdOne);
        }
        if (simpleExoplayerOne == null && streamIdTwo != null) {
            initializePlayerTwo(streamIdTwo);
        }
        if (simpleExoplayerThree == null && streamIdThree != null) {
            initializePlayerThree(streamIdThree);
        }
        // Runs only while Constants.fetch is null, so TV detection, Fetch setup, theming and the
        // background reload happen once; later resumes skip them. initiate has already read
        // Constants.isRunningOnTv during onCreate before this block first runs.
        if (Constants.fetch == null) {
            //tv theme or mobile theme
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK))
                Constants.isRunningOnTv = true;
            else
                Constants.isRunningOnTv = false;
            // Configures Fetch with logging on, at most three concurrent downloads, progress
            // reported every 1000 ms, and a ThrottledHttpUrlConnectionDownloader constructed with
            // 5000000 / 8, which evaluates to 625000.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(5000000 / 8))
                    .setProgressReportingInterval(1000)
                    .build();
            // Storing the instance in Constants makes the field non-null, which keeps this block
            // from running again.
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            //theme
            ThemeUtil.INSTANCE.setTheme(this);

            // Same rule as in onCreate: any value other than "default" is loaded into root, with
            // bg_light as the placeholder.
            if (!Constants.bgImage.equals("default")) {
                Glide.with(this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(root);
            }
        }
        FrameLayout mContentView = findViewById(R.id.main_layout);
        // Reapplied on every resume so the status and navigation bars stay hidden after returning
        // from another screen. IMMERSIVE_STICKY lets a swipe show the bars briefly without
        // clearing these flags.
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Order matters here. requestWindowFeature must come before setContentView, and initiate must
     * bind the slot views before setListener attaches handlers to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vlcplayer_multiplayer3);
        root = findViewById(R.id.rootImg);
        if (!Constants.bgImage.equals("default")) {
            // Loading the background here shows it before the first onResume; onResume repeats the
            // load only during its one-time setup.
            Glide.with(this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(root);
        }
        rootBgImage = findViewById(R.id.rootBgImage);
        // Kept in a field because showVerifyPasswordDialog later reads getAdultPin from it.
        configPrefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        //theme bg
        if (!configPrefManager.getThemeBackground().isEmpty())
            Glide.with(this).load(configPrefManager.getThemeBackground()).into(rootBgImage);
        initiate();
        windowManger();
        setListener();
    }

    /**
     * Wires the three slot frames. A tap gives the tapped slot the sound by setting its volume to
     * 1 and the others to 0, or opens the channel picker if that slot has no player. It then
     * highlights the slot with focus on TV or with swapped backgrounds on touch devices. A long
     * press opens the slot's edit/remove menu.
     */
    private void setListener() {
        app_video_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one slot plays sound at a time. When slot one is empty, the tap opens the
                // picker for "one" and still mutes the other two players.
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
                if (Constants.isRunningOnTv) {
                    app_video_one.setFocusableInTouchMode(true);
                    app_video_one.requestFocus();
                } else {
                    // With no focus state on touch devices, selection is shown by giving the
                    // tapped frame shape_checkbox_focused and setting the other two back to
                    // selector_checkbox.
                    app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                    app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                    app_video_box1_2.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                }
            }
        });
        // Slot two's frame. Its player is simpleExoplayerOne, so the volumes across the three
        // fields are 0, 1, 0.
        app_video_box1_3.setOnClickListener(new View.OnClickListener() {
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
        // Slot three's frame. The volumes are 0, 0, 1, and the picker opens for "three" when
        // simpleExoplayerThree is null.
        app_video_box1_2.setOnClickListener(new View.OnClickListener() {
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
        // Returning true consumes the long press, so no click follows it.
        app_video_one.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("one", v);
                return true;
            }
        });
        app_video_box1_3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("two", v);
                return true;
            }
        });
        app_video_box1_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MultiMenu("three", v);
                return true;
            }
        });
    }

    /**
     * Records the slot being filled in key, then opens a near-full-screen dialog that lists
     * categories in a two-column grid. The first three entries are synthetic, with ids -1 "ALL",
     * -2 "FAVOURITES" and -3 "RECENTLY WATCHED", and onSelectCategory and loadData branch on those
     * ids.
     */
    private void ShowCategoryLive(String keys) {
        key = keys;
        ChannelDialogue = new Dialog(MultiScreenThreeActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        //noinspection ConstantConditions
        ChannelDialogue.setContentView(R.layout.categories_popup);
        // 99% of the screen in each direction, truncated by the int cast; for example, 1920 x 1080
        // pixels gives 1900 x 1069.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        ChannelDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ChannelDialogue.getWindow().setLayout(width, height);
        ChannelDialogue.setCancelable(true);
        LiveCategoryRecyclerView = ChannelDialogue.findViewById(R.id.my_recycler_view);
        pb_loader = ChannelDialogue.findViewById(R.id.pb_loader);
        Name = ChannelDialogue.findViewById(R.id.tv_settings);
        servicesGetterSetters = new ArrayList<>();
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-1, "ALL", 0, 0, ""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-2, "FAVOURITES", 0, 0, ""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-3, "RECENTLY WATCHED", 0, 0, ""));
        // Real categories are appended after the synthetic ones, so the first real category sits
        // at index 3.
        servicesGetterSetters.addAll(Constants.AllData.getLiveCategoryGetterSetters(this));
        ChannelDialogue.show();
        //set data
        Name.setText(getString(R.string.categories));
        pb_loader.setVisibility(View.VISIBLE);
        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenThreeActivity.this, servicesGetterSetters, this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        LiveCategoryRecyclerView.setLayoutManager(gridLayoutManager);
        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        // On touch devices the grid itself is made non-focusable; on TV it stays focusable for
        // D-pad navigation.
        if (!Constants.isRunningOnTv) {
            LiveCategoryRecyclerView.setFocusable(false);
        }
        liveCategoryAdapter.notifyDataSetChanged();
        pb_loader.setVisibility(View.GONE);
        ChannelDialogue.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is handled on key release. While a channel list is showing (the title
                // differs from the categories string), back rebuilds the category grid instead of
                // closing; from the category grid it dismisses. Returning true in both cases
                // replaces the dialog's default back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (!Name.getText().equals(getString(R.string.categories))) {
                        Name.setText(R.string.categories);
                        // The new adapter is built over the same servicesGetterSetters, so the
                        // three synthetic entries stay at the top.
                        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenThreeActivity.this, servicesGetterSetters, MultiScreenThreeActivity.this);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(MultiScreenThreeActivity.this, 2);
                        LiveCategoryRecyclerView.setLayoutManager(gridLayoutManager);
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
     * Builds a fresh player for slot one and records streamID so that onResume can rebuild it. For
     * ".m3u8" the URL is burl/live/username/password/id.m3u8; otherwise it is
     * burl/username/password/id. Both are followed by the string from
     * Constants.getMacAddressParamForPlay. For example, user u, password p, id 42 and format
     * ".m3u8" give the path /live/u/p/42.m3u8 and set videoType to "m3u8", which selects the HLS
     * source.
     */
    private void initializePlayer(int streamID) {
        streamIdOne = streamID;
        simpleExoplayer = new SimpleExoPlayer.Builder(this).build();
        // The "native" branch and the final else produce the same URL and the same "embed" type.
        if (StreamFormatCheck.equals("native")) {
            videoUrl = burl + "/" + userName + "/" + password + "/" + streamID + Constants.getMacAddressParamForPlay(this);
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            videoUrl = burl + "/live/" + userName + "/" + password + '/' + streamID + ".m3u8" + Constants.getMacAddressParamForPlay(this);
            videoType = "m3u8";
        } else {
            videoUrl = burl + "/" + userName + "/" + password + "/" + streamID + Constants.getMacAddressParamForPlay(this);
            videoType = "embed";
        }
        // Must come after videoUrl and videoType are set above, because preparePlayer chooses the
        // source from the videoType field; the type argument passed is an empty string.
        preparePlayer(videoUrl, "");
        playerViewOne.setPlayer(simpleExoplayer);
        // Resumes from the position saved by releasePlayer, or from 0 on the first start.
        simpleExoplayer.seekTo(playbackPosition);
        simpleExoplayer.setPlayWhenReady(true);
        // Every callback in this listener is empty, so attaching it does not change playback.
        simpleExoplayer.addListener(new Player.Listener() {

            @Override
            public void onPositionDiscontinuity(int reason) {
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
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

        });
    }

    /**
     * Follows the same URL rules as initializePlayer, for slot two. It sets streamIdTwo and
     * simpleExoplayerOne, prepares through preparePlayerOne, binds playerViewTwo and resumes from
     * playbackPositionOne.
     */
    private void initializePlayerTwo(int streamID) {
        streamIdTwo = streamID;
        simpleExoplayerOne = new SimpleExoPlayer.Builder(this).build();
        if (StreamFormatCheck.equals("native")) {
            videoUrl = burl + "/" + userName + "/" + password + "/" + streamID + Constants.getMacAddressParamForPlay(this);
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            videoUrl = burl + "/live/" + userName + "/" + password + '/' + streamID + ".m3u8" + Constants.getMacAddressParamForPlay(this);
            videoType = "m3u8";
        } else {
            videoUrl = burl + "/" + userName + "/" + password + "/" + streamID + Constants.getMacAddressParamForPlay(this);
            videoType = "embed";
        }
        preparePlayerOne(videoUrl, "");
        playerViewTwo.setPlayer(simpleExoplayerOne);
        simpleExoplayerOne.seekTo(playbackPositionOne);
        simpleExoplayerOne.setPlayWhenReady(true);
        simpleExoplayerOne.addListener(new Player.Listener() {

            @Override
            public void onPositionDiscontinuity(int reason) {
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
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }


        });
    }

    /**
     * Follows the same URL rules as initializePlayer, for slot three. It sets streamIdThree and
     * simpleExoplayerThree, prepares through preparePlayerThree, binds playerViewThree and resumes
     * from playbackPositionThree.
     */
    private void initializePlayerThree(int streamID) {
        streamIdThree = streamID;
        simpleExoplayerThree = new SimpleExoPlayer.Builder(this).build();
        if (StreamFormatCheck.equals("native")) {
            videoUrl = burl + "/" + userName + "/" + password + "/" + streamID + Constants.getMacAddressParamForPlay(this);
            videoType = "embed";
        } else if (StreamFormatCheck.equals(".m3u8")) {
            videoUrl = burl + "/live/" + userName + "/" + password + '/' + streamID + ".m3u8" + Constants.getMacAddressParamForPlay(this);
            videoType = "m3u8";
        } else {
            videoUrl = burl + "/" + userName + "/" + password + "/" + streamID + Constants.getMacAddressParamForPlay(this);
            videoType = "embed";
        }
        preparePlayerThree(videoUrl, "");
        playerViewThree.setPlayer(simpleExoplayerThree);
        simpleExoplayerThree.seekTo(playbackPositionThree);
        simpleExoplayerThree.setPlayWhenReady(true);
        simpleExoplayerThree.addListener(new Player.Listener() {

            @Override
            public void onPositionDiscontinuity(int reason) {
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
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }


        });
    }

    /**
     * Reads the launch key, the saved login and the server base, then binds the three slots'
     * views. Only a key of "Home" opens the layout chooser. Slot two is bound to the layout ids
     * ending in 3 and slot three to those ending in 2, so field names and layout ids do not match
     * by number.
     */
    private void initiate() {
        key = getIntent().getStringExtra("key");
        // The username and password read here go straight into each stream URL. The username is
        // also used to look up favourites and recent channels.
        prefManager = SharedPrefManager.getLoginInstance(this).getUserData();
        //format
        StreamFormatCheck = SharedPrefOthers.getLoginInstance(this).getUserData().getString("StreamFormat", "");
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        burl = ConfigPrefManager.Companion.getInstance(this).getBurl();
        // The chooser opens before the slot views are looked up; it uses only its own dialog
        // views, so it does not depend on the slot fields.
        if (key.equals("Home")) {
            showMultiDialogue();
        }
        ll_add_channel_1 = findViewById(R.id.ll_add_channel_1);
        playerViewOne = findViewById(R.id.video_view_1);
        app_video_one = findViewById(R.id.app_video_box1_1);
        // Matches the tap handler for slot one: on TV slot one starts focused, and elsewhere it
        // starts with the highlighted background.
        if (Constants.isRunningOnTv) {
            app_video_one.setFocusableInTouchMode(true);
            app_video_one.requestFocus();
        } else {
            app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
        }
        ll_add_channel_2 = findViewById(R.id.ll_add_channel_3);
        playerViewTwo = findViewById(R.id.video_view_3);
        app_video_box1_3 = findViewById(R.id.app_video_box_3);
        ll_add_channel_3 = findViewById(R.id.ll_add_channel_2);
        playerViewThree = findViewById(R.id.video_view_2);
        app_video_box1_2 = findViewById(R.id.app_video_box_2);
    }

    /**
     * Turns a URL into a media source for simpleExoplayer, chosen by the videoType field. "dash"
     * gives a DASH source and "m3u8" an HLS source; "mp4" and every other value, including
     * "embed", give a progressive source with default extractors. The result is wrapped in a
     * MergingMediaSource of that one source and passed to prepare, so simpleExoplayer must already
     * exist, as initializePlayer ensures.
     */
    public void preparePlayer(String file_url, String type) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        MediaSource videoSource;
        // Each call builds a new bandwidth meter and data source factory, with the user agent from
        // Util.getUserAgent for the name "ExoPlayer2".
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);
        Uri mp4VideoUri;
        mp4VideoUri = Uri.parse(file_url);
        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(mp4VideoUri);
        } else if (videoType.equals("dash")) {
            videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mp4VideoUri);
        } else if (videoType.equals("m3u8")) {
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mp4VideoUri);
        } else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(mp4VideoUri);
        }
        MergingMediaSource mergedSource = new MergingMediaSource(videoSource);
        simpleExoplayer.prepare(mergedSource);
    }

    /**
     * Selects the source exactly as preparePlayer does, also from the shared videoType field, but
     * prepares simpleExoplayerOne, which is slot two's player.
     */
    public void preparePlayerOne(String file_url, String type) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        MediaSource videoSource;
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);
        Uri mp4VideoUri;
        mp4VideoUri = Uri.parse(file_url);
        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(mp4VideoUri);
        } else if (videoType.equals("dash")) {
            videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mp4VideoUri);
        } else if (videoType.equals("m3u8")) {
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mp4VideoUri);
        } else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(mp4VideoUri);
        }
        MergingMediaSource mergedSource = new MergingMediaSource(videoSource);
        simpleExoplayerOne.prepare(mergedSource);
    }

    /**
     * Selects the source exactly as preparePlayer does, but prepares simpleExoplayerThree, which
     * is slot three's player.
     */
    public void preparePlayerThree(String file_url, String type) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        MediaSource videoSource;
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);
        Uri mp4VideoUri;
        mp4VideoUri = Uri.parse(file_url);
        if (videoType.equals("mp4")) {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(mp4VideoUri);
        } else if (videoType.equals("dash")) {
            videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mp4VideoUri);
        } else if (videoType.equals("m3u8")) {
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mp4VideoUri);
        } else {
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(mp4VideoUri);
        }
        MergingMediaSource mergedSource = new MergingMediaSource(videoSource);
        simpleExoplayerThree.prepare(mergedSource);
    }

    /**
     * Lets the user switch to another multi-screen layout. Each card starts the chosen activity
     * with key "Dialogue" and finishes this one. The third card starts a new copy of this class,
     * which skips the chooser because initiate opens it only for "Home".
     */
    private void showMultiDialogue() {
        //noinspection ConstantConditions
        MultiDialogue = new Dialog(MultiScreenThreeActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        MultiDialogue.setContentView(R.layout.screen_selector_popup);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        MultiDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MultiDialogue.getWindow().setLayout(width, height);
        // Not cancelable by default, so only the key listener below and the cancel image close it;
        // both leave the current three-screen layout in place.
        MultiDialogue.setCancelable(false);
        LinearLayout screenPopup = MultiDialogue.findViewById(R.id.screenPopup);
        CardView DefaultScreen = MultiDialogue.findViewById(R.id.deafult);
        CardView ScreenSingle = MultiDialogue.findViewById(R.id.screen1);
        CardView ScreenDouble = MultiDialogue.findViewById(R.id.screen2);
        CardView ScreenThree = MultiDialogue.findViewById(R.id.screen3);
        CardView ScreenFour = MultiDialogue.findViewById(R.id.screen4);
        CardView ScreenFive = MultiDialogue.findViewById(R.id.screen5);
        ImageView CancelPopup = MultiDialogue.findViewById(R.id.img_cancel);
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
        DefaultScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling finish after startActivity removes this screen, so back from the new
                // layout does not return here.
                Intent i = new Intent(MultiScreenThreeActivity.this, MultiScreenActivity.class);
                i.putExtra("key", "Dialogue");
                startActivity(i);
                finish();
                MultiDialogue.dismiss();
            }
        });
        ScreenSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MultiScreenThreeActivity.this, MultiScreenOneActivity.class);
                i.putExtra("key", "Dialogue");
                startActivity(i);
                finish();
                MultiDialogue.dismiss();
            }
        });
        ScreenDouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MultiScreenThreeActivity.this, MultiScreenTwoActivity.class);
                i.putExtra("key", "Dialogue");
                startActivity(i);
                finish();
                MultiDialogue.dismiss();
            }
        });
        ScreenThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MultiScreenThreeActivity.this, MultiScreenThreeActivity.class);
                i.putExtra("key", "Dialogue");
                startActivity(i);
                finish();
                MultiDialogue.dismiss();
            }
        });
        ScreenFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MultiScreenThreeActivity.this, MultiScreenFourActivity.class);
                i.putExtra("key", "Dialogue");
                startActivity(i);
                finish();
                MultiDialogue.dismiss();

            }
        });
        ScreenFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(MultiScreenThreeActivity.this, MultiScreenFiveActivity.class);
                i.putExtra("key", "Dialogue");
                // Here finish comes before startActivity; both still run within the same click, so
                // the new layout starts either way.
                finish();
                startActivity(i);
                MultiDialogue.dismiss();

            }
        });
        CancelPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiDialogue.dismiss();

            }
        });
        MultiDialogue.show();

    }

    /**
     * Clears the translucent-status flag and enables drawing of system bar backgrounds, which
     * setStatusBarColor needs in order to apply colorPrimaryDark.
     */
    private void windowManger() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    /**
     * Releases the first two players directly. Finishing also runs onPause and onStop, which
     * release all three, and each release method does nothing when its player is already null.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        releasePlayer();
        releasePlayerTwo();
    }

    /**
     * Works together with onResume: releasing saves each position and nulls the player, and the
     * null player is the condition onResume tests before rebuilding.
     */
    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
        releasePlayerTwo();
        releasePlayerThree();
    }

    /**
     * Releases all three here as well as in onStop; by the time onStop runs, the fields are null
     * and its calls do nothing, so each player is released once.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
        releasePlayerTwo();
        releasePlayerThree();
    }

    /**
     * Saves the current position, then releases slot one's player and nulls the field. streamIdOne
     * is kept so onResume can rebuild the player.
     */
    private void releasePlayer() {
        if (simpleExoplayer != null) {
            playbackPosition = simpleExoplayer.getCurrentPosition();
            simpleExoplayer.release();
            simpleExoplayer = null;
        }
    }

    /**
     * Same as releasePlayer, for slot two's simpleExoplayerOne and playbackPositionOne.
     */
    private void releasePlayerTwo() {
        if (simpleExoplayerOne != null) {
            playbackPositionOne = simpleExoplayerOne.getCurrentPosition();
            simpleExoplayerOne.release();
            simpleExoplayerOne = null;
        }
    }

    /**
     * Same as releasePlayer, for slot three's simpleExoplayerThree and playbackPositionThree.
     */
    private void releasePlayerThree() {
        if (simpleExoplayerThree != null) {
            playbackPositionThree = simpleExoplayerThree.getCurrentPosition();
            simpleExoplayerThree.release();
            simpleExoplayerThree = null;
        }
    }


    /**
     * Shows the edit/remove popup for the slot named by the key parameter ("one", "two" or
     * "three"). The parameter shadows the key field, so the field changes only when
     * ShowCategoryLive runs.
     */
    public void MultiMenu(String key, View v) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.MenuItems);
        PopupMenu popup = new PopupMenu(wrapper, v);
        //Inflating the Popup using xml file
        popup.inflate(R.menu.menu_multiplayer);
        // Gets the PopupMenu's private mPopup helper by reflection and calls
        // setForceShowIcon(true) so item icons appear. If the field or method is absent, the
        // exception is logged and the menu shows without icons.
        try {
            Field mPopup = PopupMenu.class.getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            Object menuPopupHelper = mPopup.get(popup);
            Class<?> classPopupHelper = menuPopupHelper.getClass();
            Method setForceIcons = classPopupHelper.getDeclaredMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            Log.w("TAG", "error forcing menu icons to show", e);
        }
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @SuppressLint("NonConstantResourceId")
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Edit opens the picker for the slot first, setting key, and then releases
                    // that slot's player while keeping its stream id. If no channel is chosen, a
                    // later onResume rebuilds the player from the kept id.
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
                        }
                        return true;
                    // Remove releases the player, clears the stream id so onResume leaves the slot
                    // empty, and replaces the player view with the add-channel placeholder.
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
                        return true;
                }
                // Item ids not matched above are still reported as handled.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Called by PopupCategoriesAdapter when a category is tapped. The title is set to the category
     * name first, which tells the dialog's back handler that a channel list is showing. Favourites
     * (-2) and recently watched (-3) skip the lock check. Every other id, including -1 "ALL", is
     * looked up as a boolean keyed by the id string in the LPTV_PREF preferences.
     */
    @Override
    public void onSelectCategory(int value, String name) {
        pb_loader.setVisibility(View.VISIBLE);
        Name.setText(name);

        if (value == -2 || value == -3) { // Fav or Recently
            loadData(value);
        } else {
            String catId = String.valueOf(value);
            boolean isLocked = getSharedPreferences("LPTV_PREF", MODE_PRIVATE).getBoolean(catId, false);
            if (isLocked) {
                // An id is added to Constants.unlockedCategoriesList after one correct PIN, so
                // later selections of that category skip the PIN dialog.
                if (!Constants.unlockedCategoriesList.contains(value))
                    showVerifyPasswordDialog(value, name, userName, password);
                else {
                    loadData(value);
                }
            } else {
                loadData(value);
            }
        }

    }

    /**
     * Fills the channel grid for a category id. -1 takes the whole stream list, -2 and -3 read
     * favourites and recent channels for userName from the database, and any other id is filtered
     * from the whole list by KtUtil.getLiveStreams. When the global stream list is empty, every
     * id, favourites included, shows an empty grid. The channel adapter replaces the category
     * adapter on the same RecyclerView.
     */
    private void loadData(int value) {
        liveStreamGetterSetters = new ArrayList<>();
        if (Constants.AllData.getLiveStreamGetterSetters().size() > 0) {
            if (value == -1) {
                // The cast requires the returned list to be an ArrayList; any other List type
                // throws ClassCastException here.
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) Constants.AllData.getLiveStreamGetterSetters();
            } else if (value == -2) {
                liveStreamGetterSetters = getDatabaseInstance().getFavChannels(userName);
            } else if (value == -3) {
                liveStreamGetterSetters = getDatabaseInstance().getRecentWatchChannels(userName);
            } else {
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getLiveStreams(value, Constants.AllData.getLiveStreamGetterSetters());
            }
        }
        PopupStreamChannelAdapter adapter = new PopupStreamChannelAdapter(MultiScreenThreeActivity.this, liveStreamGetterSetters, new PopupStreamChannelAdapter.ProductQuantityChangeChannel() {

            @Override
            public void onSelectChannel(int StreamId, String Name) {
                // Uses the slot recorded in key: it builds that slot's player for the chosen
                // stream, shows the player view in place of the placeholder and closes the dialog.
                if (key.equals("one")) {
                    initializePlayer(StreamId);
                    ll_add_channel_1.setVisibility(View.GONE);
                    playerViewOne.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                } else if (key.equals("two")) {
                    initializePlayerTwo(StreamId);
                    ll_add_channel_2.setVisibility(View.GONE);
                    playerViewTwo.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                } else if (key.equals("three")) {
                    initializePlayerThree(StreamId);
                    ll_add_channel_3.setVisibility(View.GONE);
                    playerViewThree.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();

                }
            }
        });
        // Uses the same two-column grid as the category list, so switching between categories and
        // channels keeps the layout.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        LiveCategoryRecyclerView.setLayoutManager(gridLayoutManager);
        LiveCategoryRecyclerView.setAdapter(adapter);

        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);

        if (!Constants.isRunningOnTv) {
            LiveCategoryRecyclerView.setFocusable(false);
        }
        adapter.notifyDataSetChanged();
        pb_loader.setVisibility(View.GONE);
    }

    /**
     * Asks for the adult PIN before listing a locked category. The entry is compared with
     * configPrefManager.getAdultPin(). An empty entry and a wrong PIN each show a toast and keep
     * the dialog open. A match dismisses it, records categoryId as unlocked and loads the
     * channels. Close and back just dismiss it, leaving the category dialog open.
     */
    private void showVerifyPasswordDialog(int categoryId, String categoryName, String username, String uPass) {
        VerifyPasswordDialog = new Dialog(MultiScreenThreeActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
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
            @Override
            public void onClick(View v) {
                // This local password shadows the field holding the login password; only the PIN
                // entry is compared here.
                String password = ((EditText) VerifyPasswordDialog.findViewById(R.id.et_password)).getText().toString();
                if (password.isEmpty()) {
                    Toast.makeText(MultiScreenThreeActivity.this, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(configPrefManager.getAdultPin())) {
                    Toast.makeText(MultiScreenThreeActivity.this, "Incorrect Password!!", Toast.LENGTH_SHORT).show();
                } else {
                    VerifyPasswordDialog.dismiss();
                    Constants.unlockedCategoriesList.add(categoryId);
                    loadData(categoryId);
                }
            }
        });
        VerifyPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyPasswordDialog.dismiss();
            }
        });
        VerifyPasswordDialog.show();
    }
}
