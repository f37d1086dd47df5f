/*
 * Audio renderer that reports its playback position shifted by an adjustable offset in
 * microseconds. Both constructors pass their arguments straight to MediaCodecAudioRenderer, and
 * only getPositionUs changes behaviour. When this renderer is the player's media clock, the
 * shifted position is the time the player reads.
 */
package com.talvedor.player.CustomPlayerUI;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

public class OffsetMediaCodecAudioRenderer extends MediaCodecAudioRenderer {

    /**
     * Volatile, so a value written on one thread is seen by the playback thread's next
     * getPositionUs read. It starts at zero, which means no shift.
     */
    private volatile long audioOffsetUs = 0L;

    public OffsetMediaCodecAudioRenderer(Context context,
                                         MediaCodecSelector mediaCodecSelector,
                                         Handler eventHandler,
                                         AudioRendererEventListener eventListener,
                                         AudioCapabilities audioCapabilities) {
        super(context, mediaCodecSelector, eventHandler, eventListener, audioCapabilities);
    }

    public OffsetMediaCodecAudioRenderer(Context context,
                                         MediaCodecSelector mediaCodecSelector,
                                         Handler eventHandler,
                                         AudioRendererEventListener eventListener,
                                         AudioSink audioSink) {
        super(context, mediaCodecSelector, eventHandler, eventListener, audioSink);
    }

    @Override
    public long getPositionUs() {
        // A parent position of 1,000,000 with an offset of -200,000 returns 800,000. Negative
        // results are not clamped.
        return super.getPositionUs() + audioOffsetUs;
    }

    /**
     * Takes effect on the next getPositionUs call, with no bounds check.
     */
    public void setAudioOffsetUs(long offsetUs) {
        this.audioOffsetUs = offsetUs;
    }

    public long getAudioOffsetUs() {
        return audioOffsetUs;
    }
}
