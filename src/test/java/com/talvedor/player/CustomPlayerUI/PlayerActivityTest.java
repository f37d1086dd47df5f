/*
 * Plays a movie through PlayerActivity with ExoPlayer under Robolectric, checking resume, saving,
 * title, User-Agent and audio delay. The first test points the app's base URL at a
 * PlayerTestServer, so every player request passes its front and leaves a User-Agent behind. It
 * then checks that the movie is requested from the stub and that WatchProgressManager both feeds
 * and records the position. The other two tests play a WAV file written here and reached through a
 * "downloaded" intent. They check its duration and that AudioDelayManager keeps a per-file delay
 * that is applied again when the same file is reopened.
 */
package com.talvedor.player.CustomPlayerUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.talvedor.player.CustomPlayerUI.PlayerTestServer.waitFor;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.Player;
import com.talvedor.player.Activities.SharedPrefManager;
import com.talvedor.player.Activities.SharedPrefOthers;
import com.talvedor.player.GetterSetter.MovieStreamsGetterSetter;
import com.talvedor.player.R;
import com.talvedor.player.utility.AudioDelayManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.WatchProgressManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Test
    public void playsLatestMovieFromServerResumingAndSavingItsPosition() throws Exception {
        PlayerTestServer server = new PlayerTestServer();
        try {
            // burl in CONFIG_PREF is set to the front's address rather than the stub's, so the
            // User-Agent check at the end of this block sees the player's own requests.
            RuntimeEnvironment.getApplication().getSharedPreferences("CONFIG_PREF", 0).edit().putString("burl", server.baseUrl()).commit();
            SharedPrefManager.getLoginInstance(RuntimeEnvironment.getApplication()).getUserData().edit()
                    .putString("username", "demo").putString("password", "demo123").commit();
            SharedPrefOthers.getLoginInstance(RuntimeEnvironment.getApplication()).saveUserAgent("TalvedorTest/1.0");
            // The intent's position 1 is the second entry of this list, movie 1001, which is the
            // one that gets played.
            Constants.AllData.setLatestMovieStreamsGetterSetters(Arrays.asList(movie(1003, "Last Keyframe"), movie(1001, "Tiny Heist")));
            WatchProgressManager.getInstance().init(RuntimeEnvironment.getApplication());
            // 4000 ms of 6000 are stored under the same type and id the intent carries, which is
            // why the position check just after setup expects at least 4000.
            WatchProgressManager.getInstance().saveProgress("latestMovie", 1001, 4000, 6000);

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("id", 1001)
                    .putExtra("name", "Tiny Heist").putExtra("position", 1).putExtra("isLive", false)
                    .putExtra("LiveCheck", "Nothing").putExtra("type", "latestMovie");
            ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
            PlayerActivity activity = controller.get();
            assertTrue(activity.player.getCurrentPosition() >= 4000); // resumed where it was left
            // served() matches only a 2xx answer from the stub for the URL built from username,
            // password and id, so the redirect through the front must have been followed.
            waitFor(() -> server.served("/movie/demo/demo123/1001.mp4") && activity.player.getPlaybackState() == Player.STATE_READY);
            assertEquals("Tiny Heist", ((TextView) activity.playerView.findViewById(R.id.title)).getText().toString());
            // Reducing the list to a set means every request, whatever their number, carried the
            // User-Agent saved above.
            assertEquals(Collections.singleton("TalvedorTest/1.0"), new HashSet<>(server.userAgents));

            // Seeking back to 2000 and pausing must overwrite the stored 4000; a saved value in
            // [2000, 4000) shows that pause wrote the current position.
            activity.player.seekTo(2000);
            controller.pause();
            long saved = WatchProgressManager.getInstance().getPositionMs("latestMovie", 1001);
            assertTrue("saved " + saved, saved >= 2000 && saved < 4000);
        } finally {
            server.stop();
        }
    }

    @Test
    public void playsDownloadedFileFromDisk() throws Exception {
        File file = wav("Holiday.wav");
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, downloaded(file)).setup().get();
        // STATE_ENDED is above STATE_READY, so a file that has already finished playing also
        // satisfies this wait.
        waitFor(() -> activity.player.getPlaybackState() >= Player.STATE_READY); // the sound is raw PCM: Robolectric plays it at once
        assertEquals("Holiday.wav", ((TextView) activity.playerView.findViewById(R.id.title)).getText().toString());
        // 160000 one-byte samples at 8000 per second give 20 s, which is 20000 ms.
        assertEquals(20000, activity.player.getDuration());
        waitFor(() -> activity.player.getCurrentPosition() > 0);
    }

    @Test
    public void audioDelayIsKeptForThatStreamAndApplied() throws Exception {
        File file = wav("Delayed.wav");
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, downloaded(file)).setup();
        PlayerActivity activity = controller.get();
        assertEquals(0, activity.audioRenderer.getAudioOffsetUs());

        activity.playerView.findViewById(R.id.btn_audio_delay).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Index 26 minus the 20 negative entries is 6 steps, and 6 × 50 ms = 300 ms; the renderer
        // holds this as 300 × 1000 = 300000 µs.
        choices.performItemClick(choices, 26, 26); // 6 steps of 50 ms after the 20 negative ones
        assertEquals(300_000, activity.audioRenderer.getAudioOffsetUs());
        // The manager stores milliseconds, keyed by the "downloaded" type and the hash of the
        // file's path, which is what lets the next activity find the value again.
        assertEquals(300, AudioDelayManager.getInstance().getDelay("downloaded", file.getPath().hashCode()));
        // The first activity goes through its whole lifecycle before a second one is built, so the
        // value has to come back from the manager rather than from the old instance.
        controller.pause().stop().destroy();

        PlayerActivity again = Robolectric.buildActivity(PlayerActivity.class, downloaded(file)).setup().get();
        assertEquals(300_000, again.audioRenderer.getAudioOffsetUs());
        // A different path gives a different key, so this file starts with no offset.
        PlayerActivity other = Robolectric.buildActivity(PlayerActivity.class, downloaded(wav("Other.wav"))).setup().get();
        assertEquals(0, other.audioRenderer.getAudioOffsetUs());
    }

    /**
     * Only the id and name change between calls; every other constructor argument is fixed.
     */
    static MovieStreamsGetterSetter movie(int id, String name) {
        return new MovieStreamsGetterSetter(1, name, "", "", "movie", id, "", "", "", "", 1, "mp4", 0, "");
    }

    /**
     * The file's full path goes in the name extra, while the title the test expects shows only the
     * file's name.
     */
    static Intent downloaded(File file) {
        return new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("id", 0).putExtra("name", file.getPath())
                .putExtra("position", 0).putExtra("isLive", false).putExtra("LiveCheck", "Nothing").putExtra("type", "downloaded");
    }

    // 20 s of 8 kHz 8-bit mono PCM
    static File wav(String name) throws IOException {
        // 8000 samples per second for 20 s, one byte each, gives 160000 data bytes.
        int n = 8000 * 20;
        // A 44-byte header comes before the samples, and the bytes are little-endian as WAV
        // requires. The sample bytes are never written, so they stay zero from allocate.
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // The fields, in order, are RIFF size (36 + n), fmt size 16, format 1 (PCM) and 1 channel.
        // Then come rate 8000, byte rate 8000 × 1 × 1 and block align 1, then 8 bits per sample
        // and a data chunk of n bytes.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        // Each call overwrites any earlier file of that name in the app's files dir.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }
}
