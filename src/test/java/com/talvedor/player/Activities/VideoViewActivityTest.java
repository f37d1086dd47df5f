/*
 * Plays catch-up URLs from PlayerTestServer in VideoViewActivity once with an .m3u8 suffix and
 * once with .ts. Each run waits until the server has served the path and the player is ready. Each
 * run checks the title, that only the .m3u8 run yields an HLS manifest, and that the aspect ratio
 * button switches to zoom with the label "Crop". The user agent saved first must be the only one
 * the server saw, and the server is stopped in finally even when a check fails.
 */
package com.talvedor.player.Activities;

import static com.talvedor.player.CustomPlayerUI.PlayerTestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.talvedor.player.CustomPlayerUI.PlayerTestServer;
import com.talvedor.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    @Test
    public void playsCatchUpFromTheServerAsHlsOrTsBySuffix() throws Exception {
        PlayerTestServer server = new PlayerTestServer();
        try {
            SharedPrefOthers.getLoginInstance(RuntimeEnvironment.getApplication()).saveUserAgent("TalvedorTest/1.0");
            // The start is two hours back in London time, written as year-month-day, a colon, then
            // hour-minute joined by a dash, as the timeshift path expects.
            String start = ZonedDateTime.now(ZoneId.of("Europe/London")).minusHours(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm"));
            for (String ext : new String[]{".m3u8", ".ts"}) {
                String path = "/timeshift/demo/demo123/30/" + start + "/101" + ext;
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                        .putExtra("url", server.baseUrl() + path).putExtra("title", "Stub News 24");
                ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
                VideoViewActivity activity = controller.get();
                // Both must hold: the request reached the server and the player finished
                // preparing.
                waitFor(() -> server.served(path) && activity.player.getPlaybackState() == Player.STATE_READY);
                assertEquals("Stub News 24", ((TextView) activity.findViewById(R.id.title)).getText().toString());
                // The message names the suffix so a failure shows which run broke. The manifest is
                // an HlsManifest only for the .m3u8 URL.
                assertEquals(ext, ext.equals(".m3u8"), activity.player.getCurrentManifest() instanceof HlsManifest);

                activity.findViewById(R.id.aspect_ratio).performClick();
                assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, activity.exoPlayerView.getResizeMode());
                // The aspect ratio label is shown in the player's error message view.
                assertEquals("Crop", ((TextView) activity.findViewById(R.id.exo_error_message)).getText().toString());
                // The activity is taken down fully before the next suffix starts a new one.
                controller.pause().stop().destroy();
            }
            // A set, so repeated requests collapse; it must hold only the agent saved above.
            assertEquals(Collections.singleton("TalvedorTest/1.0"), new HashSet<>(server.userAgents));
        } finally {
            server.stop();
        }
    }
}
