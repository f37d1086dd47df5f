/*
 * Static helpers that each build one Android media, notification or window-insets object, or read
 * one value from a drawer layout, passing their arguments straight to the framework. They share no
 * state and need no call order.
 */
package androidx.tracing;

import android.app.Notification;
import android.media.AudioFocusRequest;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.PlaybackParams;
import android.media.session.MediaSessionManager;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Arguments map in order to package name, process id and user id.
     */
    public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(String str, int i, int i2) {
        return new MediaSessionManager.RemoteUserInfo(str, i, i2);
    }

    /**
     * The first value counts encrypted blocks and the second counts skipped clear blocks per
     * repetition.
     */
    public static MediaCodec.CryptoInfo.Pattern createCryptoInfoPattern(int i, int i2) {
        return new MediaCodec.CryptoInfo.Pattern(i, i2);
    }

    public static PlaybackParams createPlaybackParams() {
        return new PlaybackParams();
    }

    public static AudioFocusRequest.Builder createAudioFocusRequestBuilder(int i) {
        return new AudioFocusRequest.Builder(i);
    }

    public static AudioTrack.Builder createAudioTrackBuilder() {
        return new AudioTrack.Builder();
    }

    /**
     * The new builder starts with every setting of the given request.
     */
    public static AudioFocusRequest.Builder copyAudioFocusRequestBuilder(AudioFocusRequest audioFocusRequest) {
        return new AudioFocusRequest.Builder(audioFocusRequest);
    }

    /**
     * The result is null while the layout is not attached to a window.
     */
    public static WindowInsets getRootWindowInsets(DrawerLayout drawerLayout) {
        return drawerLayout.getRootWindowInsets();
    }

    public static Notification.DecoratedMediaCustomViewStyle createDecoratedMediaCustomViewStyle() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    /**
     * The empty body means a call returns at once with no effect.
     */
    public static void noOpFallback() {
    }

    public static void noOp() {
    }
}
