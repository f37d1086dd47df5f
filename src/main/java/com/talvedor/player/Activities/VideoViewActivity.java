/*
 * Plays one stream URL, passed in the launching intent, full screen in an ExoPlayer view, with a
 * single-stream control layout where next, previous, quality and picture-in-picture controls are
 * hidden or disabled. onCreate loads the VPN settings and builds the connection dialog, registers
 * a connectivity receiver, sets up the controls, picks a stream type from the URL's path extension
 * and calls initializePlayer. On each connectivity broadcast, checkInternetConnection either shows
 * the blocking VPN dialog or drives the connection dialog, which stops the player on loss and
 * dismisses itself and restarts playback a second after the network returns.
 */
package com.talvedor.player.Activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvedor.player.CustomPlayerUI.CustomStyledPlayerView;
import com.talvedor.player.CustomPlayerUI.Utils;
import com.talvedor.player.CustomPlayerUI.dtpv.DoubleTapPlayerView;
import com.talvedor.player.R;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.VpnUtils;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoViewActivity extends AppCompatActivity {
    /**
     * Stream address read from the "url" intent extra in onCreate; initializePlayer parses it
     * again to build the media source.
     */
    String url;
    /**
     * One of "mp4", "dash", "ts", "m3u8" or "embed", set in onCreate before initializePlayer,
     * which branches on it.
     */
    String urlType = "";
    CustomStyledPlayerView exoPlayerView;
    SimpleExoPlayer player;
    View frontView;
    private TextView exo_duration, exo_live;
    private TextView titleView;
    private TextView text_view_exo_player_live;
    LinearLayout ll_EPG1_date, ll_EPG2_date, layout_custom_progress, layout_real_progress;
    ImageView image_view_exo_player_back;
    private ImageButton image_view_exo_player_next, image_view_exo_player_previous, buttonAspectRatio, exoPlayPause;

    private Dialog vpnDialog, progressDialog = null;   //PROGRESS DIALOG TO SHOW INTERNET CCONNECTION ERROR MESSAGE
    private TextView tMessage = null;  // TEXT MESSAGE IN THE CONNECTION DIALOG, SET WHEN CONDITIONS MATCH
    private ImageView noWifiIcon = null;  //ERROR MESSAGE ICON BY DEFAULT NULL AND CONDITIONS MATCHES ICON SHOW IN DIALOG
    private ProgressBar pBar = null;     //CONNECTING PROGRESS BAR BY DEFAULT NULL AND CONDITIONS MATCHES PROGRESS BAR ICON SHOW IN DIALOG
    private String checkConnectionMessage = "Please check your internet connection...";  // USED TO SHOW NO INTERNET MESSAGE BY DEFAULT STEING AND CONDITIONS MATCHES SET NO INTERNET MESSAGE
    private boolean isConnected;
    private boolean isVpnDetectionEnabled = true;
    /**
     * Stays empty until onCreate loads the configured list, and is passed with
     * isVpnDetectionEnabled to VpnUtils on every connectivity check.
     */
    private String[] blockedPackages = new String[0];

    private String connecting = "Connecting...";   //CONNECTING MESSAGE, REPLACED FROM STRING RESOURCES

    /**
     * Runs checkInternetConnection on each connectivity change broadcast; registered in onCreate
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver mNetworkDetectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkInternetConnection();
        }
    };

    /**
     * The VPN check comes first, so while VpnUtils reports a blocked VPN the connection dialog is
     * left as it is and only the VPN dialog is shown. Otherwise the VPN dialog is dismissed and
     * the active network's state picks the message passed to showNoConnectionDialog. A null active
     * network counts as disconnected.
     */
    private void checkInternetConnection() {
        ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        // Check VPN state using VpnUtils
        if (VpnUtils.isBlockedVpnActive(this,isVpnDetectionEnabled,blockedPackages)) {
            showVpnDialog();
        }
        else {
            // Hide VPN dialog if it's visible
            hideVpnDialog();

            if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                isConnected = true;
                showNoConnectionDialog(connecting, true);
            } else {
                isConnected = false;
                showNoConnectionDialog(checkConnectionMessage, false);
            }
        }
    }

    /**
     * The dialog is built once and reused on later calls. Because it is not cancelable, it goes
     * away only when the app is closed through its button or when hideVpnDialog runs after a later
     * check.
     */
    private void showVpnDialog() {

        if (vpnDialog == null) {
            vpnDialog = new Dialog(this,R.style.Theme_AppCompat_DayNight_Dialog_Alert);
            vpnDialog.setContentView(R.layout.vpn_alert_dialog);
            vpnDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            vpnDialog.setCancelable(false);

            TextView titleText = vpnDialog.findViewById(R.id.txtTitle);
            TextView messageText = vpnDialog.findViewById(R.id.txtMessage);
            Button button = vpnDialog.findViewById(R.id.btnCloseApp);
            ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(this);
            titleText.setText(configPrefManager.getVpnAlertTitle());
            messageText.setText(configPrefManager.getVpnAlertMessage());

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this activity and every activity below it in the same task, which
                    // closes the app's screen stack rather than returning to the previous screen.
                    finishAffinity();
                }
            });
        }
        vpnDialog.setCanceledOnTouchOutside(false);

        if (!vpnDialog.isShowing()) {
            // Playback is stopped before the dialog appears, so the stream does not keep playing
            // behind the blocking VPN alert.
            if (player != null && player.isPlaying()) {
                player.stop();
            }
            vpnDialog.show();
        }
    }

    private void hideVpnDialog() {
        if (vpnDialog != null && vpnDialog.isShowing()) {
            vpnDialog.dismiss();
            // Dismissing a dialog can leave the system bars visible, so full-screen immersive mode
            // is applied again.
            hideSystemBars();
        }
    }

    /**
     * The dialog's icon and spinner are chosen by comparing text with the two stored messages. Any
     * other text changes only the label. When isNetwork is true, the dialog is never shown; it is
     * only dismissed if it is already up. When isNetwork is false, the dialog is shown only if it
     * is hidden, so repeated broadcasts do not stack it.
     */
    private void showNoConnectionDialog(String text, boolean isNetwork) {

        if (progressDialog != null) {
            // These views come from the dialog layout in onCreate; if any lookup returned null,
            // the label and icon are not updated.
            if (tMessage != null && noWifiIcon != null && pBar != null) {
                tMessage.setText(text);
                if(text.equals(connecting)) {
                    noWifiIcon.setVisibility(View.GONE);
                    pBar.setVisibility(View.VISIBLE);
                } else if(text.equals(checkConnectionMessage)) {
                    pBar.setVisibility(View.GONE);
                    noWifiIcon.setVisibility(View.VISIBLE);
                }
            }
            progressDialog.setCanceledOnTouchOutside(false);

            if (isNetwork) {
                // Example: the network drops, so the dialog shows the no-connection icon and the
                // player is stopped. When the network returns, the label switches to the
                // connecting spinner, and one second later the dialog closes, the bars are hidden
                // and the stopped player is prepared again and resumed.
                if (progressDialog.isShowing()) {
                    final int ONE_SECOND = 1000;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run(){
                            progressDialog.dismiss();
                            hideSystemBars();
                            // After stop(), the player must be prepared again before play() can
                            // load the media; a player that is still playing is left alone.
                            if (player != null && !player.isPlaying()){
                                player.prepare();
                                player.play();
                            }
                        }
                    }, 1 * ONE_SECOND);
                }
            }
            else {
                if (!progressDialog.isShowing()){
                    if (player != null && player.isPlaying()){
                        player.stop();
                    }
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Hides the status and navigation bars while keeping the layout stable. The sticky immersive
     * flag lets a swipe show the bars for a moment before they hide again.
     */
    private void hideSystemBars() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onDestroy() {
        // Stopping and releasing the player frees its decoders and network resources. Any
        // exception here is swallowed, so the receiver below is still unregistered.
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            }
        }catch (Exception ignored){}
        unregisterReceiver(mNetworkDetectReceiver);
        super.onDestroy();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        // The message strings are replaced by localized resources before the dialog is built,
        // because showNoConnectionDialog compares its text against these exact fields.
        checkConnectionMessage = getString(R.string.check_connection);   //SET CHECK NETWORK CONNECTION MESSAGE

        ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(this);
        isVpnDetectionEnabled = configPrefManager.isVpnDetectionEnabled();
        blockedPackages = configPrefManager.getBlockedPackages();


        //Network Alert Dialog with Progress Bar  for showing CONNECTING and NO NETWORK Connection! Message
        connecting = getString(R.string.connecting);   //SETTING CONNECTING MESSAGE FROM STRING RESOURCES
        isConnected = false;

        progressDialog = new Dialog(VideoViewActivity.this,R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        progressDialog.setContentView(R.layout.no_wifi_dialog);
        // The connection dialog covers 95% of each screen dimension; for example, on a 1920x1080
        // display it becomes 1824x1026 pixels.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.95);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.95);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.getWindow().setLayout(width,height);
        progressDialog.setCancelable(false);

        tMessage = progressDialog.findViewById(R.id.txtMessage);
        noWifiIcon = progressDialog.findViewById(R.id.icon);
        pBar = progressDialog.findViewById(R.id.progressBar);
        //Above code used to show message and icon and progress bar while check internet connection availble or not in app

        //Reciever for Network change state in app
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mNetworkDetectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), RECEIVER_EXPORTED);
        } else {
            registerReceiver(mNetworkDetectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        frontView = findViewById(R.id.frontView);
        exoPlayerView = (CustomStyledPlayerView)findViewById(R.id.exoPlayer);

        exoPlayPause = findViewById(R.id.exo_play_pause);
        // On TV there is no touch input, so focus is moved to play/pause to make the controls
        // reachable with a D-pad.
        if (Constants.isRunningOnTv)  {
            exoPlayPause.setFocusableInTouchMode(true);
            exoPlayPause.requestFocus();
        }

        exoPlayerView.setShowNextButton(true);
        exoPlayerView.setShowPreviousButton(true);
        exoPlayerView.setShowFastForwardButton(true);
        exoPlayerView.setShowRewindButton(true);
        exoPlayerView.setShowSubtitleButton(false);
        exoPlayerView.setControllerHideOnTouch(false);
        exoPlayerView.setControllerAutoShow(true);
        // Controls show automatically, do not hide on a touch of the player, and hide again after
        // 1.5 seconds.
        exoPlayerView.setControllerShowTimeoutMs(1500);

        exoPlayerView.setControllerVisibilityListener(new StyledPlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                // frontView covers the player only while the controls are hidden, so it receives
                // the taps that bring them back and stops blocking them once they are visible.
                if (visibility == View.VISIBLE)
                    frontView.setVisibility(View.GONE);
                else
                    frontView.setVisibility(View.VISIBLE);
            }
        });

        frontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle the controller
                if (exoPlayerView.isControllerFullyVisible()) {
                    exoPlayerView.hideController(); // Hide if fully visible
                } else {
                    exoPlayerView.showController(); // Show if not fully visible
                }
            }
        });

        exo_duration = exoPlayerView.findViewById(R.id.exo_duration);
        exo_live = exoPlayerView.findViewById(R.id.exo_live);
        layout_real_progress = exoPlayerView.findViewById(R.id.layout_real_progress);
        layout_custom_progress = exoPlayerView.findViewById(R.id.layout_custom_progress);
        ll_EPG1_date = exoPlayerView.findViewById(R.id.ll_EPG1_date_player);
        ll_EPG2_date = exoPlayerView.findViewById(R.id.ll_EPG2_date_player);
        image_view_exo_player_back = exoPlayerView.findViewById(R.id.image_view_exo_player_back);
        titleView = exoPlayerView.findViewById(R.id.title);
        text_view_exo_player_live = exoPlayerView.findViewById(R.id.text_view_exo_player_live);


        // Shows the standard seek bar and duration, and hides the live badge and the two date
        // rows, because this screen plays one plain stream.
        layout_real_progress.setVisibility(View.VISIBLE);
        layout_custom_progress.setVisibility(View.GONE);
        ll_EPG1_date.setVisibility(View.INVISIBLE);
        ll_EPG2_date.setVisibility(View.INVISIBLE);
        text_view_exo_player_live.setVisibility(View.GONE);
        exo_duration.setVisibility(View.VISIBLE);
        exo_live.setVisibility(View.GONE);

        ((DoubleTapPlayerView) exoPlayerView).setDoubleTapEnabled(false);



        // Each tap moves to the next resize mode in a cycle and shows its name as an on-screen
        // text: FIT, ZOOM, FIXED_HEIGHT, FIXED_WIDTH, FILL, then back to FIT. FILL and any other
        // mode fall into the last branch and go back to FIT.
        buttonAspectRatio = exoPlayerView.findViewById(R.id.aspect_ratio);
        exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        buttonAspectRatio.setOnClickListener(view -> {
            if (exoPlayerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                Utils.showText(exoPlayerView, getString(R.string.video_resize_crop));
            } else if (exoPlayerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
                exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                Utils.showText(exoPlayerView, getString(R.string.exo_fixed_height));
            } else if (exoPlayerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT) {
                exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                Utils.showText(exoPlayerView, getString(R.string.exo_fixed_width));
            } else if (exoPlayerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH) {
                exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                Utils.showText(exoPlayerView, getString(R.string.exo_fill));
            } else {
                exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                Utils.showText(exoPlayerView, getString(R.string.video_resize_fit));
            }
        });

        image_view_exo_player_next = exoPlayerView.findViewById(R.id.next_btn);
        image_view_exo_player_previous = exoPlayerView.findViewById(R.id.exo_prev_btn);
        // Only one stream is played, so next and previous are disabled even though the view is
        // told to show them.
        Utils.setButtonEnabled(this, image_view_exo_player_next, false);
        Utils.setButtonEnabled(this, image_view_exo_player_previous, false);

        ImageButton pipButton = exoPlayerView.findViewById(R.id.btn_pip);
        ImageButton qualitySelector = exoPlayerView.findViewById(R.id.exo_quality);
        qualitySelector.setVisibility(View.GONE);

        pipButton.setVisibility(View.GONE);

        image_view_exo_player_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        url = getIntent().getStringExtra("url");

        String path = Uri.parse(url).getPath();
        if (path == null) {
            path = url;
        }

        // Only all-lowercase or all-uppercase extensions match, so a path ending in ".Mp4" falls
        // through to "embed".
        if (path.endsWith(".mp4") || path.endsWith(".MP4")) {
            urlType = "mp4";
        } else if (path.endsWith(".dash") || path.endsWith(".mpd") || path.endsWith(".MPD")) {
            urlType = "dash";
        } else if (path.endsWith(".ts") || path.endsWith(".TS")) {
            urlType = "ts";
        } else if (path.endsWith(".m3u8") || path.endsWith(".M3U8")) {
            urlType = "m3u8";
        } else {
            urlType = "embed";
        }

        // The default single-stream title is used when the intent has no "title" extra.
        String title = getString(R.string.single_stream);
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        titleView.setText(title);
        initializePlayer();

    }

    /**
     * Builds a new player for urlType, attaches it to the view and starts playback from position
     * 0. It is called once from onCreate; a second call would replace the player field without
     * releasing the old one.
     */
    private void initializePlayer() {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        // The audio language preference follows the system locales in order. For example, an
        // English (US) then French device list gives ["eng", "fra"]. Below API 24, only the single
        // primary locale is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android N and up, api level 24
            LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
            List<String> languageList = new ArrayList<String>();
            for (int i = 0; i < localeList.size(); i++) {
                languageList.add(localeList.get(i).getISO3Language());
            }
            trackSelector.setParameters(trackSelector
                    .buildUponParameters()
                    .setPreferredAudioLanguages(languageList.toArray(new String[0])));
        } else {
            // Android N below older then api level 24
            Locale locale = Resources.getSystem().getConfiguration().locale;
            trackSelector.setParameters(trackSelector
                    .buildUponParameters()
                    .setPreferredAudioLanguage(locale.getISO3Language()));
        }

        // EXTENSION_RENDERER_MODE_ON lets extension renderers be used when present, but gives the
        // built-in decoders priority over them.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        // The same extractor factory, with its enlarged TS timestamp search window, is shared by
        // the progressive source and the player's default source factory.
        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory()
                .setTsExtractorTimestampSearchBytes(282000);

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        // Every request carries the user agent stored in the login preferences, or an empty string
        // if none is stored, and reports transfer speeds to the bandwidth meter.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                SharedPrefOthers.getLoginInstance(this).getUserData().getString("userAgent",""), bandwidthMeter);
        Uri videoURI = Uri.parse(url);
        BaseMediaSource mediaSource;

        // Check for different URL types and create media source accordingly
        if (urlType.equals("mp4")) {
            player = new SimpleExoPlayer.Builder(this, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(this, defaultExtractorsFactory))
                    .build();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(defaultExtractorsFactory)
                    .createMediaSource(videoURI);
        } else if (urlType.equals("dash")) {
            player = new SimpleExoPlayer.Builder(this, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                    .build();
            mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoURI);
        } else if (urlType.equals("m3u8")) {
            player = new SimpleExoPlayer.Builder(this, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                    .build();
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(videoURI);
        } else {
            player = new SimpleExoPlayer.Builder(this, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(this, defaultExtractorsFactory))
                    .build();
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(defaultExtractorsFactory)
                    .createMediaSource(videoURI);
        }

        exoPlayerView.setPlayer(player);
        // The media source is passed directly, so the builder's media source factory is not used
        // for this stream. resetPosition is true and resetState is false.
        player.prepare(mediaSource, true, false);
        // Together with play(), playback starts as soon as enough data is buffered, beginning at
        // position 0.
        player.setPlayWhenReady(true);
        player.seekTo(0L);
        player.play();
    }
}
