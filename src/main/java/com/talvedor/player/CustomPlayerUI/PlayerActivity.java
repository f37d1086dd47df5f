/*
 * Plays one item in ExoPlayer. onCreate turns the type extra into a URL and an id, reads the saved
 * audio delay and resume position stored under that type and id, builds the player with a custom
 * audio renderer holding the delay, and starts playback. The delay dialog changes the renderer's
 * offset during playback and stores the new value. Double taps on the view seek, with SeekFeedback
 * showing the outcome, and onPause stores the watch position for non-live items.
 */
package com.talvedor.player.CustomPlayerUI;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.talvedor.player.Activities.SharedPrefManager;
import com.talvedor.player.Activities.SharedPrefOthers;
import com.talvedor.player.CustomPlayerUI.dtpv.DoubleTapPlayerView;
import com.talvedor.player.CustomPlayerUI.dtpv.PlayerDoubleTapListener;
import com.talvedor.player.CustomPlayerUI.dtpv.SeekListener;
import com.talvedor.player.GetterSetter.MovieStreamsGetterSetter;
import com.talvedor.player.R;
import com.talvedor.player.utility.AudioDelayManager;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.WatchProgressManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

/**
 * Built-in player. Extras: id, name, position, isLive, LiveCheck, type.
 * type "latestMovie": the movie at position in AllData's latest movies; "downloaded": the file whose path is name;
 * "live": the channel at the extra url, without resume.
 */
public class PlayerActivity extends AppCompatActivity {
    /**
     * The delay dialog offers 2 × 20 + 1 = 41 choices in 50 ms steps, from -1000 ms through 0 to
     * +1000 ms.
     */
    private static final int DELAY_STEP_MS = 50, DELAY_STEPS = 20;

    DoubleTapPlayerView playerView;
    SimpleExoPlayer player;
    /**
     * Assigned inside buildAudioRenderers while the player is built, then reused by setAudioDelay
     * to change the offset during playback.
     */
    OffsetMediaCodecAudioRenderer audioRenderer;
    private String type;
    private int contentId;
    private boolean isLive;
    /**
     * Milliseconds; read by the renderer factory when the player is built and replaced by
     * setAudioDelay.
     */
    private long audioDelayMs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        type = getIntent().getStringExtra("type");
        String name = getIntent().getStringExtra("name");
        isLive = getIntent().getBooleanExtra("isLive", false);
        contentId = getIntent().getIntExtra("id", 0);

        // Title starts as the name extra; url stays null unless one of the branches below resolves
        // it.
        String url = null, title = name;
        if ("downloaded".equals(type) && name != null) {
            url = name;
            title = new File(name).getName();
            contentId = name.hashCode(); // downloads all come with id 0: the path tells them apart
        } else if ("live".equals(type)) {
            url = getIntent().getStringExtra("url");
        } else if ("latestMovie".equals(type)) {
            List<MovieStreamsGetterSetter> movies = Constants.AllData.getLatestMovieStreamsGetterSetters();
            int position = getIntent().getIntExtra("position", 0);
            // A missing list or an out-of-range position leaves url null, which ends the activity
            // below.
            if (movies != null && position >= 0 && position < movies.size()) {
                MovieStreamsGetterSetter movie = movies.get(position);
                // The stream address is the configured base, then /movie/, the stored username and
                // password as path segments, and the stream id with the container extension,
                // ending in 123.mkv for stream 123 in an mkv container; missing credentials become
                // empty segments.
                url = ConfigPrefManager.Companion.getInstance(this).getBurl() + "/movie/"
                        + SharedPrefManager.getLoginInstance(this).getUserData().getString("username", "") + "/"
                        + SharedPrefManager.getLoginInstance(this).getUserData().getString("password", "") + "/"
                        + movie.getStream_id() + "." + movie.getContainer_extension();
            }
        }
        // An unknown or absent type, a download without a name, or an unresolved movie stops here
        // before any player exists, so onPause and onDestroy find player null.
        if (url == null) {
            Toast.makeText(this, R.string.player_nothing_to_play, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Both managers are initialised before the delay is read, and the delay is read before the
        // renderer factory below uses it.
        AudioDelayManager.getInstance().init(this);
        WatchProgressManager.getInstance().init(this);
        audioDelayMs = AudioDelayManager.getInstance().getDelay(type, contentId);

        playerView = findViewById(R.id.playerView);
        ((TextView) playerView.findViewById(R.id.title)).setText(title);
        playerView.findViewById(R.id.image_view_exo_player_back).setOnClickListener(v -> finish());
        for (int hidden : new int[]{R.id.next_btn, R.id.exo_prev_btn, R.id.aspect_ratio}) {
            playerView.findViewById(hidden).setVisibility(View.GONE);
        }
        View delayButton = playerView.findViewById(R.id.btn_audio_delay);
        delayButton.setVisibility(View.VISIBLE);
        delayButton.setOnClickListener(v -> showAudioDelayDialog());
        SeekFeedback feedback = new SeekFeedback();
        // One SeekFeedback object serves as the view's double-tap listener and as its seek-limit
        // listener.
        playerView.controller(feedback).setSeekListener(feedback);

        // buildAudioRenderers is overridden without calling super, so this offset renderer is the
        // only audio renderer the player gets.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this) {
            @Override
            protected void buildAudioRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector,
                                               boolean enableDecoderFallback, AudioSink audioSink, Handler eventHandler,
                                               AudioRendererEventListener eventListener, ArrayList<Renderer> out) {
                audioRenderer = new OffsetMediaCodecAudioRenderer(context, mediaCodecSelector, eventHandler, eventListener, audioSink);
                // The stored milliseconds times 1000, so 150 ms gives 150000.
                audioRenderer.setAudioOffsetUs(audioDelayMs * 1000);
                out.add(audioRenderer);
            }
        };
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                SharedPrefOthers.getLoginInstance(this).getUserData().getString("userAgent", ""));
        player = new SimpleExoPlayer.Builder(this, renderersFactory)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                .build();
        playerView.setPlayer(player);
        // Items opened with isLive true always start at 0; others resume at the position saved
        // under this type and id.
        long resumeMs = isLive ? 0 : WatchProgressManager.getInstance().getPositionMs(type, contentId);
        player.setMediaItem(MediaItem.fromUri(url), resumeMs);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Applies the new delay to the running renderer at once, saves it under this type and id for
     * the next visit, and shows the value over the video.
     */
    void setAudioDelay(long delayMs) {
        audioDelayMs = delayMs;
        audioRenderer.setAudioOffsetUs(delayMs * 1000);
        AudioDelayManager.getInstance().saveDelay(type, contentId, delayMs);
        Utils.showText(playerView, getString(R.string.audio_delay_value, delayMs));
    }

    private void showAudioDelayDialog() {
        String[] labels = new String[2 * DELAY_STEPS + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(R.string.audio_delay_value, (long) (i - DELAY_STEPS) * DELAY_STEP_MS);
        }
        // Maps the current delay back to its list row, clamped to 0..40. 150 ms gives 150 / 50 +
        // 20 = 23. Integer division truncates toward zero, so -75 ms gives -1 + 20 = 19, the -50
        // ms row. 5000 ms gives 120, clamped to 40.
        int checked = Math.max(0, Math.min(labels.length - 1, (int) (audioDelayMs / DELAY_STEP_MS) + DELAY_STEPS));
        new AlertDialog.Builder(this)
                .setTitle(R.string.audio_delay)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    // Row index back to milliseconds: row 0 gives (0 - 20) × 50 = -1000 ms, and
                    // row 20 gives 0.
                    setAudioDelay((long) (which - DELAY_STEPS) * DELAY_STEP_MS);
                    dialog.dismiss();
                })
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null && !isLive) {
            // A finished item is stored at 0 so the next visit starts from the beginning; items
            // opened as live are never stored.
            long position = player.getPlaybackState() == Player.STATE_ENDED ? 0 : player.getCurrentPosition();
            WatchProgressManager.getInstance().saveProgress(type, contentId, position, player.getDuration());
        }
    }

    @Override
    protected void onDestroy() {
        // player is null when onCreate finished early for lack of a URL.
        if (player != null) player.release();
        super.onDestroy();
    }

    // Double-tap seeking: shows where it landed
    private class SeekFeedback implements PlayerDoubleTapListener, SeekListener {
        @Override
        public void onDoubleTapFinished() {
            StringBuilder text = new StringBuilder();
            // Util.getStringForTime formats the position after seeking, so 75000 ms becomes 1:15.
            Utils.showText(playerView, Util.getStringForTime(text, new Formatter(text), player.getCurrentPosition()));
        }

        @Override
        public void onVideoStartReached() {
            Utils.showText(playerView, getString(R.string.player_start_reached));
        }

        @Override
        public void onVideoEndReached() {
            Utils.showText(playerView, getString(R.string.player_end_reached));
        }
    }
}
