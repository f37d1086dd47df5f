/*
 * Plays one stream whose URL is built from the stored login and the configured base URL, showing a
 * loading spinner while the player buffers. `onCreate` sets the layout and calls `initiate`.
 * `initiate` builds `mUrl`, creates the player, calls `preparePlayer` and then attaches the state
 * listener. `preparePlayer` turns `mUrl` into a media source through `buildMediaSource`.
 * `onResume` creates the shared Fetch download manager in `Constants` and applies the theme, but
 * only while that static field is still null.
 */
package com.talvedor.player.Activities;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.talvedor.player.R;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.ThemeUtil;
import com.talvedor.player.utility.ThrottledHttpUrlConnectionDownloader;
import com.google.android.exoplayer2.PlaybackParameters;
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
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;

public class PlayerScreenActivity extends BaseActivity {

    /**
     * Created in `initiate`, then used by `preparePlayer`, the state listener and `onBackPressed`,
     * so it must exist before any of them runs.
     */
    SimpleExoPlayer simpleExoplayerOne;
    PlayerView playerView;
    int id;
    SharedPreferences prefManager;
    String userName;
    String password;
    ArrayList<String> videolist = new ArrayList<>();
    /**
     * Chooses the branch in `buildMediaSource`; the initial "embed" matches none of the named
     * types, so it leads to the final progressive branch.
     */
    String videoType = "embed";
    String burl;
    ProgressBar app_video_loading_1;
    ProgressBar pb_loader;

    /**
     * Filled by `initiate` and read by `preparePlayer`, so `initiate` must run first.
     */
    String mUrl;


    @Override
    protected void onResume() {
        super.onResume();
        // `Constants.fetch` is static, so only the first resume that finds it null sets the
        // leanback flag, builds the Fetch instance and applies the theme; later resumes skip all
        // three.
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager()
                    .hasSystemFeature("android.software.leanback");
            FetchConfiguration fetchConfiguration
                    = new FetchConfiguration.Builder(this).enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(5000 * 125))
                    .setProgressReportingInterval(1000)
                    .build();
            // Stores the instance in `Constants` so that later resumes see it as already set.
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            ThemeUtil.INSTANCE.setTheme(this);
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nst_multi_player_1);


        initiate();

    }

    private void initiate() {
        // Username and password default to empty strings when the login preferences hold no value.
        prefManager = SharedPrefManager.getLoginInstance(PlayerScreenActivity.this).getUserData();
        userName = prefManager.getString("username", "");
        password = prefManager.getString("password", "");
        ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(PlayerScreenActivity.this);
        burl = configPrefManager.getBurl();
        // The pieces are joined with no encoding; for example, a base "B/" with user "u" and
        // password "p" gives "B/u/p/60208".
        mUrl = burl + userName + "/" + password + "/60208";




        playerView = findViewById(R.id.video_view_1);
        app_video_loading_1 = findViewById(R.id.app_video_loading_1);
        // The player is built and bound to the view before `preparePlayer` calls `prepare` and
        // `seekTo` on it.
        simpleExoplayerOne = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(simpleExoplayerOne);
        // A start position of 0 plays from the beginning.
        preparePlayer(0);
        PlayerOneListener();
    }

    private void PlayerOneListener() {
        simpleExoplayerOne.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Buffering shows the spinner, and ready or ended hides it; the idle state leaves
                // it as it was.
                if (playbackState == Player.STATE_BUFFERING)
                    app_video_loading_1.setVisibility(View.VISIBLE);
                else if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED)
                    app_video_loading_1.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        simpleExoplayerOne.stop();
        simpleExoplayerOne.stop();
    }

    /**
     * Builds a fresh data source factory on each call, seeks to `seekTo` and sets play-when-ready,
     * so playback starts as soon as the source is ready.
     */
    public void preparePlayer(long seekTo) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(this,
                        Util.getUserAgent(this, "ExoPlayer2"), bandwidthMeter);
        Uri uri = Uri.parse(mUrl);

        MediaSource mediaSourceOne = buildMediaSource(uri, dataSourceFactory);

        // Wraps the single source in a `MergingMediaSource`.
        MediaSource mergedSource =
                new MergingMediaSource(mediaSourceOne);
        // Passing false twice keeps the player's current position and state instead of resetting
        // them, which lets the following `seekTo` set where playback starts.
        simpleExoplayerOne.prepare(mergedSource, false, false);
        simpleExoplayerOne.seekTo(seekTo);
        simpleExoplayerOne.setPlayWhenReady(true);
    }

    /**
     * Maps `videoType` to an ExoPlayer source: "dash" gives a DASH source and "m3u8" gives an HLS
     * source, while "mp4" and every other value give a progressive source with the default
     * extractors.
     */
    private MediaSource buildMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        if (videoType.equals("mp4")) {
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(uri);
            return mediaSource;
        }
        else if (videoType.equals("dash")) {
            DashMediaSource mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            return mediaSource;
        }
        else if (videoType.equals("m3u8")) {
            HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            return hlsMediaSource;
        }
        else {
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(uri);
            return mediaSource;
        }

    }
}
