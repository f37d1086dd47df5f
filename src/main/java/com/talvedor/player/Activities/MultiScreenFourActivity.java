/*
 * Runs a two-pane live TV screen where each pane plays its own channel in its own ExoPlayer.
 * Tapping an empty pane opens a category dialog. Picking a category swaps the same list for that
 * category's channels, and picking a channel builds the stream URL from the stored login and
 * starts playback in that pane. The shared field key records which pane ("one" or "two") the
 * dialog is filling. The stream id fields and saved positions let onResume rebuild players that
 * onPause or onStop released. Long-pressing a pane offers to change or remove its channel, and
 * some categories require a PIN before they open.
 */
package com.talvedor.player.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.audiofx.LoudnessEnhancer;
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
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MultiScreenFourActivity extends BaseActivity implements PopupCategoriesAdapter.ProductQuantityChange {
    /**
     * Playback state is kept per pane: fields without a suffix (simpleExoplayer, playbackPosition,
     * streamIdOne) belong to pane one, while simpleExoplayerOne, playbackPositionOne and
     * streamIdTwo belong to pane two.
     */
    private DefaultTrackSelector trackSelectorOne, trackSelectorTwo;
    /**
     * Written by initializePlayer or initializePlayerTwo just before prepare is called;
     * preparePlayer reads videoType from this field, not from its own type argument.
     */
    private String videoUrl, videoType;
    private SimpleExoPlayer simpleExoplayer, simpleExoplayerOne;
    /**
     * A null id means the pane has no channel; a non-null id with a null player means playback was
     * released and onResume should rebuild it.
     */
    private Integer streamIdOne, streamIdTwo;
    Dialog ChannelDialogue, MultiDialogue;
    RecyclerView LiveCategoryRecyclerView;
    LinearLayout ll_add_channel_1, app_video_one, app_video_box1_3, ll_add_channel_2;
    ProgressBar pb_loader;
    PlayerView playerViewOne;
    PlayerView playerViewTwo;
    TextView Name;
    private Dialog VerifyPasswordDialog;
    private ConfigPrefManager configPrefManager;
    PopupCategoriesAdapter liveCategoryAdapter;
    LoudnessEnhancer loudnessEnhancerOne, loudnessEnhancerTwo;
    String userName, password, burl;
    ArrayList<LiveCategoryGetterSetter> servicesGetterSetters;
    ArrayList<LiveStreamGetterSetter> liveStreamGetterSetters = new ArrayList<>();
    /**
     * First holds the launching intent's "key" extra, then is overwritten with "one" or "two"
     * whenever the category dialog opens, so the channel callback in loadData knows which pane to
     * fill.
     */
    String key = "";
    private Database database = null;
    /**
     * Creates the Database on first use and then returns the same instance; only the favourites
     * and recently watched lookups in loadData call it.
     */
    private Database getDatabaseInstance() {
        if (database == null) {
            database = new Database(MultiScreenFourActivity.this);
        }
        return database;
    }
    String StreamFormatCheck = "";
    SharedPreferences prefManager;
    /**
     * Stream positions in milliseconds, saved when a player is released and passed to seekTo when
     * that pane's player is built again.
     */
    private long playbackPosition = 0, playbackPositionOne = 0;
    ImageView root;
    ImageView rootBgImage;

    {
        // Starts the category list non-null; ShowCategoryLive replaces it with a fresh list each
        // time the dialog opens.
        servicesGetterSetters = new ArrayList<>();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The shared Fetch instance is built only when no other screen has set it yet, using a
        // limit of 3 concurrent downloads, a ThrottledHttpUrlConnectionDownloader built with
        // 625000 and a 1000 ms progress interval. The TV flag is set in the same block.
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true).setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000))
                    .setProgressReportingInterval(1000).build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            //Theme Code
            ThemeUtil.INSTANCE.setTheme(this);
            if (!Constants.bgImage.equals("default")) {
                Glide.with(this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(root);
            }
        }
        // Immersive sticky flags are reapplied on every resume, because the system can show the
        // bars again while the activity is in the background.
        FrameLayout b = findViewById(R.id.main_layout);
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        b.setSystemUiVisibility(uiOptions);
        // Restores each pane that still has a channel but lost its player in onPause or onStop;
        // the new player seeks to the position saved at release.
        if (streamIdOne != null && simpleExoplayer == null) initializePlayer(streamIdOne);
        if (streamIdTwo != null && simpleExoplayerOne == null) initializePlayerTwo(streamIdTwo);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vlcplayer_multiplayer4);

        root = findViewById(R.id.rootImg);
        if (!Constants.bgImage.equals("default")) {
            Glide.with(this).load(Constants.bgImage).placeholder(R.drawable.bg_light).into(root);
        }

        rootBgImage = findViewById(R.id.rootBgImage);
        configPrefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        if (!configPrefManager.getThemeBackground().isEmpty()) {
            Glide.with(this).load(configPrefManager.getThemeBackground()).into(rootBgImage);
        }
        // initiate must run before setListener, because setListener attaches listeners to the pane
        // views that initiate looks up.
        initiate();
        windowManger();
        setListener();
    }

    private void setListener() {

        // A tap on pane one makes it the audible pane: its volume goes to 1 and pane two is muted.
        // If pane one has no player, the tap opens the channel picker for it instead.
        app_video_one.setOnClickListener(view -> {
            //show channel
            if(simpleExoplayer!=null){
                simpleExoplayer.setVolume(1);
            }else{
                ShowCategoryLive("one");
            }
            if(simpleExoplayerOne!=null){
                simpleExoplayerOne.setVolume(0);
            }
            // On TV the selected pane is shown by focus; on touch devices it is shown by swapping
            // the highlighted and plain backgrounds between the two panes.
            if (Constants.isRunningOnTv){
                app_video_one.setFocusableInTouchMode(true);
                app_video_one.requestFocus();
            }else {
                app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
                app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
            }
        });



        // Mirror of the pane one handler: pane two is unmuted and pane one muted, or the picker
        // opens for pane two when it has no player.
        app_video_box1_3.setOnClickListener(view -> {
            //show channel list
            if(simpleExoplayer!=null){
                simpleExoplayer.setVolume(0);
            }
            if(simpleExoplayerOne!=null){
                simpleExoplayerOne.setVolume(1);
            }else{
                ShowCategoryLive("two");
            }

            if (Constants.isRunningOnTv){
                app_video_box1_3.setFocusableInTouchMode(true);
                app_video_box1_3.requestFocus();
            }else {
                app_video_one.setBackground(getResources().getDrawable(R.drawable.selector_checkbox));
                app_video_box1_3.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
            }
        });


        // Returning true consumes the long press, so the click listener does not also fire.
        app_video_one.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MultiMenu("one",view);
                return true;
            }
        });


        app_video_box1_3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                MultiMenu("two",view);
                return true;
            }
        });



    }

    /**
     * Records the target pane in key, then shows a near full-screen dialog whose single
     * RecyclerView first lists categories and later, after onSelectCategory, that category's
     * channels.
     */
    private void ShowCategoryLive(String keys) {
        key = keys;

        ChannelDialogue = new Dialog(MultiScreenFourActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        ChannelDialogue.setContentView(R.layout.categories_popup);
        // The dialog takes 99% of each screen dimension, truncated to int; for example a 1920x1080
        // display gives 1900x1069.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.99);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.99);
        ChannelDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ChannelDialogue.getWindow().setLayout(width, height);
        ChannelDialogue.setCancelable(true);

        LiveCategoryRecyclerView = ChannelDialogue.findViewById(R.id.my_recycler_view);
        pb_loader = ChannelDialogue.findViewById(R.id.pb_loader);
        Name = ChannelDialogue.findViewById(R.id.tv_settings);
        // The list is rebuilt on each opening. Three entries with the negative ids -1, -2 and -3
        // come first, and onSelectCategory and loadData treat those ids as special; the real
        // categories follow.
        servicesGetterSetters = new ArrayList<>();
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-1,"ALL",0,0,""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-2,"FAVOURITES",0,0,""));
        servicesGetterSetters.add(new LiveCategoryGetterSetter(-3,"RECENTLY WATCHED",0,0,""));
        servicesGetterSetters.addAll(Constants.AllData.getLiveCategoryGetterSetters(MultiScreenFourActivity.this));


        ChannelDialogue.show();
        Name.setText(getString(R.string.categories));
        pb_loader.setVisibility(View.VISIBLE);

        // This activity is passed as the ProductQuantityChange listener, so a tap on a category
        // calls onSelectCategory.
        liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenFourActivity.this, servicesGetterSetters, MultiScreenFourActivity.this);
        // Two-column grid; the same layout setup is repeated in the back handler and in loadData
        // whenever the adapter is swapped.
        GridLayoutManager manager = new GridLayoutManager(MultiScreenFourActivity.this, 2);
        LiveCategoryRecyclerView.setLayoutManager(manager);
        LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        if (!Constants.isRunningOnTv) {
            LiveCategoryRecyclerView.setFocusable(false);
        }
        liveCategoryAdapter.notifyDataSetChanged();
        pb_loader.setVisibility(View.GONE);

        ChannelDialogue.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                // Back from a channel list returns to the categories; from the categories it closes the dialog.
                if(!Name.getText().equals(getString(R.string.categories))){
                    Name.setText(R.string.categories);

                    // A new adapter over the same servicesGetterSetters list restores the category
                    // grid without rebuilding the list.
                    liveCategoryAdapter = new PopupCategoriesAdapter(MultiScreenFourActivity.this, servicesGetterSetters, MultiScreenFourActivity.this);
                    GridLayoutManager manager1 = new GridLayoutManager(MultiScreenFourActivity.this, 2);
                    LiveCategoryRecyclerView.setLayoutManager(manager1);
                    LiveCategoryRecyclerView.setAdapter(liveCategoryAdapter);
                    LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
                    if (!Constants.isRunningOnTv) {
                        LiveCategoryRecyclerView.setFocusable(false);
                    }
                    liveCategoryAdapter.notifyDataSetChanged();
                }else{
                    if(Name.getText().equals(getString(R.string.categories))) {
                        ChannelDialogue.dismiss();
                    }
                }
                // Every back key-up is consumed, so the dialog's default cancel never runs on
                // back.
                return true;
            }
            return false;
        });
    }


    /**
     * Stores the stream id so onResume can restore it, builds the URL according to the saved
     * stream format, prepares the player, attaches it to pane one and starts it from
     * playbackPosition.
     */
    private void initializePlayer(int StreamID) {
        streamIdOne = StreamID;
        simpleExoplayer = new SimpleExoPlayer.Builder(MultiScreenFourActivity.this).build();

        // URL shapes: with ".m3u8", burl B, user u, password p and id 42 give B/live/u/p/42.m3u8,
        // typed "m3u8". "native" and any other value give B/u/p/42 with no extension, typed
        // "embed". Each form ends with the suffix from Constants.getMacAddressParamForPlay.
        if(StreamFormatCheck.equals("native")){
            videoUrl = burl+"/"+userName+"/"+password+"/"+StreamID + Constants.getMacAddressParamForPlay(MultiScreenFourActivity.this);
            videoType = "embed";
        }else if(StreamFormatCheck.equals(".m3u8")){
            videoUrl = burl+"/live/"+userName+"/"+password+"/"+StreamID+".m3u8"+Constants.getMacAddressParamForPlay(MultiScreenFourActivity.this);
            videoType = "m3u8";
        }else{
            videoUrl = burl+"/"+userName+"/"+password+"/"+StreamID+Constants.getMacAddressParamForPlay(MultiScreenFourActivity.this);
            videoType = "embed";
        }
        // Must follow the assignment of videoType, because preparePlayer chooses the media source
        // from that field.
        preparePlayer(videoUrl, "");
        // Bind the player to the view.
        playerViewOne.setPlayer(simpleExoplayer);
        // After a fresh pick this seeks to the last saved pane one position; that position is 0
        // until a player has been released once.
        simpleExoplayer.seekTo(playbackPosition);
        simpleExoplayer.setPlayWhenReady(true);
        simpleExoplayer.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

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


        });

    }



    /**
     * Same steps as initializePlayer, applied to pane two's player, view, stream id and saved
     * position.
     */
    private void initializePlayerTwo(int StreamID) {
        streamIdTwo = StreamID;
        simpleExoplayerOne = new SimpleExoPlayer.Builder(MultiScreenFourActivity.this).build();

        if(StreamFormatCheck.equals("native")){
            videoUrl = burl+"/"+userName+"/"+password+"/"+StreamID + Constants.getMacAddressParamForPlay(MultiScreenFourActivity.this);
            videoType = "embed";
        }else if(StreamFormatCheck.equals(".m3u8")){
            videoUrl = burl+"/live/"+userName+"/"+password+"/"+StreamID+".m3u8"+Constants.getMacAddressParamForPlay(MultiScreenFourActivity.this);
            videoType = "m3u8";
        }else{
            videoUrl = burl+"/"+userName+"/"+password+"/"+StreamID+Constants.getMacAddressParamForPlay(MultiScreenFourActivity.this);
            videoType = "embed";
        }
        // Must follow the assignment of videoType, which preparePlayerOne reads to choose the
        // media source.
        preparePlayerOne(videoUrl, "");
        // Bind the player to the view.
        playerViewTwo.setPlayer(simpleExoplayerOne);
        simpleExoplayerOne.seekTo(playbackPositionOne);
        simpleExoplayerOne.setPlayWhenReady(true);
        simpleExoplayerOne.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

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
        });

    }



    /**
     * Reads the intent key, the login credentials, the saved stream format and the base URL that
     * the player initializers combine into stream URLs, then looks up the pane views.
     */
    private void initiate() {
        // The code expects the launching intent to carry a "key" extra, since equals is called on
        // it below.
        key = getIntent().getStringExtra("key");
        prefManager = SharedPrefManager.getLoginInstance(MultiScreenFourActivity.this).getUserData();
        // An empty format falls through to the plain "embed" URL form in the initializers.
        StreamFormatCheck = SharedPrefOthers.getLoginInstance(this).getUserData().getString("StreamFormat","");
        userName = prefManager.getString("username","");
        password = prefManager.getString("password","");
        burl = ConfigPrefManager.Companion.getInstance(this).getBurl();

        // Only a "Home" launch shows the layout selector. The selector itself relaunches with
        // "Dialogue", so the new screen skips it.
        if(key.equals("Home")){
            showMultiDialogue();
        }
        ll_add_channel_1 = (LinearLayout)findViewById(R.id.ll_add_channel_1);
        playerViewOne = (PlayerView)findViewById(R.id.video_view_1);
        app_video_one = (LinearLayout)findViewById(R.id.app_video_box1_1);
        app_video_box1_3 = (LinearLayout)findViewById(R.id.app_video_box_3);
        // Pane one starts selected, matching a first tap that would make it audible.
        if (Constants.isRunningOnTv){
            app_video_one.setFocusableInTouchMode(true);
            app_video_one.requestFocus();

        }else {
            app_video_one.setBackground(getResources().getDrawable(R.drawable.shape_checkbox_focused));
        }
        ll_add_channel_2 = (LinearLayout)findViewById(R.id.ll_add_channel_3);
        playerViewTwo = (PlayerView)findViewById(R.id.video_view_3);
    }

    /**
     * Builds a media source for pane one's player from the videoType field. The initializers here
     * set only "m3u8" or "embed", so HLS is chosen for the first and the progressive extractor
     * fallback for the second.
     */
    public void preparePlayer(String url, String type) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(MultiScreenFourActivity.this,
                Util.getUserAgent(MultiScreenFourActivity.this, "ExoPlayer2"), bandwidthMeter);
        Uri url1 = Uri.parse(url);
        MediaSource videoSource;
        MediaSource[] mediaSources;


        if (videoType.equals("mp4")) { // MP4
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory).createMediaSource(url1);

        } else if (videoType.equals("dash")) { // DASH
            videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(url1);
        } else if (videoType.equals("m3u8")) { // HLS

            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(url1);

        } else { // MP4
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory).createMediaSource(url1);

        }
        // The single source is wrapped in a MergingMediaSource of one element before prepare.
        mediaSources = new MediaSource[]{videoSource};

        MergingMediaSource mergingMediaSource = new MergingMediaSource(mediaSources);

        simpleExoplayer.prepare(mergingMediaSource);
    }
    /**
     * Identical source selection to preparePlayer, but it prepares pane two's player.
     */
    public void preparePlayerOne(String url, String type) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(MultiScreenFourActivity.this,
                Util.getUserAgent(MultiScreenFourActivity.this, "ExoPlayer2"), bandwidthMeter);
        Uri url1 = Uri.parse(url);
        MediaSource videoSource;
        MediaSource[] mediaSources;


        if (videoType.equals("mp4")) { // MP4
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory).createMediaSource(url1);

        } else if (videoType.equals("dash")) { // DASH
            videoSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(url1);
        } else if (videoType.equals("m3u8")) { // HLS

            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(url1);

        } else { // MP4
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory).createMediaSource(url1);

        }
        mediaSources = new MediaSource[]{videoSource};

        MergingMediaSource mergingMediaSource = new MergingMediaSource(mediaSources);

        simpleExoplayerOne.prepare(mergingMediaSource);
    }

    /**
     * Shows a non-cancelable, near full-screen selector of layouts. Each card starts the matching
     * multi-screen activity and then finishes this one.
     */
    private void showMultiDialogue() {
        MultiDialogue = new Dialog(MultiScreenFourActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        MultiDialogue.setContentView(R.layout.screen_selector_popup);
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.99);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.99);
        MultiDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MultiDialogue.getWindow().setLayout(width, height);
        MultiDialogue.setCancelable(false);
        LinearLayout Close;
        CardView deafult,screen1,screen2,screen3,screen4,screen5;
        ImageView cancel;
        Close = MultiDialogue.findViewById(R.id.screenPopup);
        deafult = MultiDialogue.findViewById(R.id.deafult);
        screen1 = MultiDialogue.findViewById(R.id.screen1);
        screen2 = MultiDialogue.findViewById(R.id.screen2);
        screen3 = MultiDialogue.findViewById(R.id.screen3);
        screen4 = MultiDialogue.findViewById(R.id.screen4);
        screen5 = MultiDialogue.findViewById(R.id.screen5);
        cancel = MultiDialogue.findViewById(R.id.img_cancel);
        // Back is the only key that closes the selector, since setCancelable(false) blocks the
        // default cancel.
        MultiDialogue.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                MultiDialogue.dismiss();
                return true;
            }
            return false;
        });

        deafult.setOnClickListener(view -> {
            Intent intent = new Intent(MultiScreenFourActivity.this,MultiScreenActivity.class);
            // "Dialogue" is passed so the started screen is not treated as a "Home" launch.
            intent.putExtra("key", "Dialogue");
            startActivity(intent);
            // finish runs before dismiss; dismissing keeps the dialog from outliving the finishing
            // activity's window.
            finish();
            MultiDialogue.dismiss();

        });

        screen1.setOnClickListener(view -> {
            Intent intent = new Intent(MultiScreenFourActivity.this,MultiScreenOneActivity.class);
            intent.putExtra("key", "Dialogue");
            startActivity(intent);
            finish();
            MultiDialogue.dismiss();

        });

        screen2.setOnClickListener(view -> {
            Intent intent = new Intent(MultiScreenFourActivity.this,MultiScreenTwoActivity.class);
            intent.putExtra("key", "Dialogue");
            startActivity(intent);
            finish();
            MultiDialogue.dismiss();

        });

        screen3.setOnClickListener(view -> {
            Intent intent = new Intent(MultiScreenFourActivity.this,MultiScreenThreeActivity.class);
            intent.putExtra("key", "Dialogue");
            startActivity(intent);
            finish();
            MultiDialogue.dismiss();

        });

        // Selecting this same layout starts a new instance of this activity and finishes the
        // current one.
        screen4.setOnClickListener(view -> {
            Intent intent = new Intent(MultiScreenFourActivity.this,MultiScreenFourActivity.class);
            intent.putExtra("key", "Dialogue");
            startActivity(intent);
            finish();
            MultiDialogue.dismiss();

        });

        screen5.setOnClickListener(view -> {
            Intent intent = new Intent(MultiScreenFourActivity.this,MultiScreenFiveActivity.class);
            intent.putExtra("key", "Dialogue");
            startActivity(intent);
            finish();
            MultiDialogue.dismiss();

        });

        cancel.setOnClickListener(view -> {
            MultiDialogue.show();

        });

        MultiDialogue.show();
    }

    /**
     * Clears translucency and lets the window draw the status bar background, so that
     * setStatusBarColor takes effect.
     */
    private void windowManger(){
        Window window = MultiScreenFourActivity.this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }


    @Override
    public void onBackPressed() {
        // The activity finishes and then releases both players. Pause and stop also release them,
        // and the null checks make each later release a no-op.
        super.onBackPressed();
        finish();
        releasePlayer();
        releasePlayerTwo();

    }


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
     * Saves the position before release and nulls the field. The tap handlers, onResume and this
     * null check all read null as "no player".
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

    /**
     * Shows a change-or-remove menu for the pane given by key. Reflection on PopupMenu's private
     * mPopup helper calls setForceShowIcon(true) so that the item icons are drawn.
     */
    public void MultiMenu(String key, View v){


        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MenuItems);
        PopupMenu popup = new PopupMenu(ctw, v);

        popup.inflate(R.menu.menu_multiplayer);

        try {
            Field fMenuHelper = PopupMenu.class.getDeclaredField("mPopup");
            fMenuHelper.setAccessible(true);
            Object menuHelper = fMenuHelper.get(popup);

            // The boolean.class signature must match setForceShowIcon(boolean) exactly, or
            // getDeclaredMethod throws.
            Class[] argTypes = new Class[]{boolean.class};

            menuHelper.getClass().getDeclaredMethod("setForceShowIcon", argTypes).invoke(menuHelper, true);
        } catch (Exception e) {
            Log.w("TAG", "error forcing menu icons to show", e);
            popup.show();
            return;
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int menuItemId = menuItem.getItemId();
                switch (menuItemId) {
                    // Change: the picker opens for the pane and its current player is released, so
                    // the channel picked next gets a newly built player.
                    case R.id.nav_edit_channel:
                        if(key.equals("one")) {
                            ShowCategoryLive("one");
                            releasePlayer();
                        }else if(key.equals("two")){
                            ShowCategoryLive("two");
                            releasePlayerTwo();
                        }
                        return true;

                    // Remove: the player is released and the stream id cleared, so onResume will
                    // not restore the pane; the add placeholder then replaces the video view.
                    case R.id.nav_remove_channel:
                        if(key.equals("one")) {
                            releasePlayer();
                            streamIdOne = null;
                            ll_add_channel_1.setVisibility(View.VISIBLE);
                            playerViewOne.setVisibility(View.GONE);
                        }else if(key.equals("two")){
                            releasePlayerTwo();
                            streamIdTwo = null;
                            ll_add_channel_2.setVisibility(View.VISIBLE);
                            playerViewTwo.setVisibility(View.GONE);
                        }
                        return true;


                }

                // Every item id is reported as handled.
                return true;
            }
        });
        popup.show();
    }







    //Work for Category Click......

    @Override
    public void onSelectCategory(int CategoryID, String CategoryName) {
        // The title is set to the category name, and the back handler in ShowCategoryLive uses
        // that text to tell the channel level from the category level.
        pb_loader.setVisibility(View.VISIBLE);
        Name.setText(CategoryName);
        // Favourites (-2) and recently watched (-3) skip the lock check; "ALL" (-1) is checked
        // like a real category, under the key "-1".
        if (CategoryID != -2 && CategoryID != -3) {
            SharedPreferences sharedPreferences = MultiScreenFourActivity.this.getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
            // A category is locked when LPTV_PREF holds true under its id as a string. Once
            // unlocked in Constants.unlockedCategoriesList, it opens without the PIN until that
            // list is cleared.
            boolean languageExists = sharedPreferences.getBoolean(String.valueOf(CategoryID), false);
            if (languageExists) {
                if (!Constants.unlockedCategoriesList.contains(CategoryID))
                    showVerifyPasswordDialog(CategoryID, CategoryName, userName, password);
                else
                    loadData(CategoryID);
            } else
                loadData(CategoryID);
        } else {
            loadData(CategoryID);
        }
    }

    /**
     * Fills the shared RecyclerView with channels: all streams for -1, database favourites or
     * recent channels for the account for -2 and -3, and for other ids the streams that
     * KtUtil.getLiveStreams selects from the full list.
     */
    private void loadData(int CategoryID) {
        liveStreamGetterSetters = new ArrayList<>();
        // If the global stream list is empty, every category, including favourites and recent,
        // shows an empty list.
        if (Constants.AllData.getLiveStreamGetterSetters().size() > 0) {
            if (CategoryID == -1) {
                // The cast assumes the stream list held in Constants.AllData is an ArrayList at
                // runtime.
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) Constants.AllData.getLiveStreamGetterSetters();
            } else if (CategoryID == -2) {
                liveStreamGetterSetters = getDatabaseInstance().getFavChannels(userName);
            } else if (CategoryID == -3) {
                liveStreamGetterSetters = getDatabaseInstance().getRecentWatchChannels(userName);
            } else {
                liveStreamGetterSetters = (ArrayList<LiveStreamGetterSetter>) KtUtil.Companion.getLiveStreams(CategoryID, Constants.AllData.getLiveStreamGetterSetters());
            }
        }
        PopupStreamChannelAdapter adapter = new PopupStreamChannelAdapter(MultiScreenFourActivity.this,  liveStreamGetterSetters, new PopupStreamChannelAdapter.ProductQuantityChangeChannel() {
            @Override
            public void onSelectChannel(int StreamId, String StreamUrl) {

                // key was set by ShowCategoryLive, so the chosen channel goes to the pane that
                // opened the dialog; any other key value leaves the dialog open.
                if(key.equals("one")) {
                    initializePlayer(StreamId);
                    // The add placeholder is hidden and the video view shown for the pane that now
                    // has a channel.
                    ll_add_channel_1.setVisibility(View.GONE);
                    playerViewOne.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }else if(key.equals("two")){
                    initializePlayerTwo(StreamId);
                    ll_add_channel_2.setVisibility(View.GONE);
                    playerViewTwo.setVisibility(View.VISIBLE);
                    ChannelDialogue.dismiss();
                }
            }
        });
        GridLayoutManager manager = new GridLayoutManager(MultiScreenFourActivity.this, 2);
        LiveCategoryRecyclerView.setLayoutManager(manager);
        LiveCategoryRecyclerView.setAdapter(adapter);
        LiveCategoryRecyclerView.setNestedScrollingEnabled(false);
        if (!Constants.isRunningOnTv) {
            LiveCategoryRecyclerView.setFocusable(false);
        }
        adapter.notifyDataSetChanged();
        pb_loader.setVisibility(View.GONE);
        
    }



    /**
     * Shows a PIN prompt for a locked category. On a match the category is unlocked for later
     * visits and its channels are loaded into the open dialog.
     */
    private void showVerifyPasswordDialog(int categoryID, String categoryName, String username, String uPass) {
        VerifyPasswordDialog = new Dialog(MultiScreenFourActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        VerifyPasswordDialog.setContentView(R.layout.view_password_verification);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        VerifyPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        VerifyPasswordDialog.getWindow().setLayout(width, height);
        VerifyPasswordDialog.setCancelable(false);

        // Back closes only the PIN prompt and leaves the category dialog open.
        VerifyPasswordDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                VerifyPasswordDialog.dismiss();
                return true;
            }
            return false;
        });

        VerifyPasswordDialog.findViewById(R.id.bt_save_password).setOnClickListener(view -> {
            // This local password is the typed PIN; it shadows the account password field used in
            // stream URLs.
            String password = ((EditText) VerifyPasswordDialog.findViewById(R.id.et_password)).getText().toString();
            if (password.isEmpty())
                Toast.makeText(MultiScreenFourActivity.this, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
            else {
                // The typed PIN is compared with the adult PIN from ConfigPrefManager; a mismatch
                // keeps the prompt open for another try.
                if (!password.equals(configPrefManager.getAdultPin())) {
                    Toast.makeText(MultiScreenFourActivity.this, "Incorrect Password!!", Toast.LENGTH_SHORT).show();
                } else {
                    VerifyPasswordDialog.dismiss();
                    // Added before loading, so picking this category again skips the prompt.
                    Constants.unlockedCategoriesList.add(categoryID);
                    loadData(categoryID);
                }
            }
        });

        VerifyPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(view -> VerifyPasswordDialog.dismiss());
        VerifyPasswordDialog.show();
    }

}
