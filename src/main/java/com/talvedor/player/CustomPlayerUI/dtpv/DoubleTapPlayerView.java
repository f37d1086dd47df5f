/*
 * Turns touches on the player view into gestures. A double tap opens a seeking mode in which each
 * further tap jumps 10 s back on the left half or forward on the right half. The mode closes 650
 * ms after the last tap, and single taps outside it become clicks. The PlayerDoubleTapListener
 * hears the mode's start, each tap and its end, and the SeekListener hears when a seek hits either
 * end of the media.
 */
package com.talvedor.player.CustomPlayerUI.dtpv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.talvedor.player.CustomPlayerUI.CustomStyledPlayerView;

/** Player view that seeks 10 s back (left half) or forward (right half) on double taps; a single tap toggles the controller. */
public class DoubleTapPlayerView extends CustomStyledPlayerView {
    /**
     * SEEK_MS is the jump per tap; DOUBLE_TAP_DELAY is how long after a tap the seeking mode stays
     * open, both in milliseconds.
     */
    private static final long SEEK_MS = 10000, DOUBLE_TAP_DELAY = 650;

    private PlayerDoubleTapListener controller;
    private SeekListener seekListener;
    private boolean doubleTapEnabled = true;
    /**
     * True from the first double tap until finishDoubleTap runs; while true, single taps seek
     * instead of clicking.
     */
    private boolean doubleTapping = false;
    private final GestureDetectorCompat gestureDetector;
    private final Runnable finishDoubleTap = () -> {
        doubleTapping = false;
        if (controller != null) controller.onDoubleTapFinished();
    };

    public DoubleTapPlayerView(Context context) {
        this(context, null);
    }

    public DoubleTapPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleTapPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (doubleTapping && controller != null) controller.onDoubleTapProgressDown(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (doubleTapping) tap(e);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The detector reports this only when no second tap follows in time, so a double
                // tap never also clicks.
                if (!doubleTapping) performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTapping) {
                    doubleTapping = true;
                    if (controller != null) controller.onDoubleTapStarted(e.getX(), e.getY());
                }
                tap(e);
                return true;
            }
        });
    }

    public void setDoubleTapEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
    }

    public DoubleTapPlayerView controller(PlayerDoubleTapListener listener) {
        controller = listener;
        return this;
    }

    public void setSeekListener(SeekListener listener) {
        seekListener = listener;
    }

    private void tap(MotionEvent e) {
        if (controller != null) controller.onDoubleTapProgressUp(e.getX(), e.getY());
        Player player = getPlayer();
        if (player != null) {
            // The side is picked by tap position: on a 1000 px wide view, x = 300 seeks 10000 ms
            // back. From 5000 ms that gives -5000, which the first branch clamps to 0.
            long position = player.getCurrentPosition() + (e.getX() < getWidth() / 2f ? -SEEK_MS : SEEK_MS);
            long duration = player.getDuration();
            if (position <= 0) {
                player.seekTo(0);
                if (seekListener != null) seekListener.onVideoStartReached();
            } else if (duration != C.TIME_UNSET && position >= duration) {
                player.seekTo(duration);
                if (seekListener != null) seekListener.onVideoEndReached();
            } else {
                player.seekTo(position);
            }
        }
        // Each tap cancels and reposts the end of the mode, so the 650 ms count restarts from the
        // latest tap.
        removeCallbacks(finishDoubleTap);
        postDelayed(finishDoubleTap, DOUBLE_TAP_DELAY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With double taps off, the view's own touch handling runs unchanged; otherwise every
        // event goes to the detector and is consumed.
        if (!doubleTapEnabled) return super.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
