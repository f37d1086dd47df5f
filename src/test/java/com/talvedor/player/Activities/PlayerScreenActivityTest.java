/*
 * Checks that the player screen hides its loading spinner once its ExoPlayer reaches the ready
 * state. A stub IPTV server and a small redirecting front both listen on ports the OS picks. The
 * front's address is saved as the base URL, together with the login, before the activity is built,
 * so the activity reads both when it is created. Both servers are stopped in finally, whether or
 * not the wait or the assertion fails.
 */
package com.talvedor.player.Activities;

import static com.talvedor.player.CustomPlayerUI.PlayerTestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sun.net.httpserver.HttpServer;
import com.talvedor.player.R;
import com.talvedor.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenActivityTest {

    @Test
    public void spinnerHidesOnceTheStreamIsReady() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the OS choose a free port, and the redirect below builds its target from
        // stub.baseUrl(), so it follows whichever port was chosen.
        StubServer stub = StubServer.start(0, new File("stubs/data"));
        // the screen plays the fixed stream 60208, which the stub has not: a front sends it to channel 101
        HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front.createContext("/demo/demo123/60208", ex -> {
            ex.getResponseHeaders().set("Location", stub.baseUrl() + "/live/demo/demo123/101.ts");
            // A 302 with length -1 sends no body, so the only thing the player acts on is the
            // Location header pointing at the stub's channel stream.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        front.start();
        try {
            SharedPrefManager.getLoginInstance(app).getUserData().edit().putString("username", "demo").putString("password", "demo123").commit();
            // The base URL is built from the port the front actually got, with a trailing slash
            // before the stream path the screen appends.
            app.getSharedPreferences("CONFIG_PREF", 0).edit().putString("burl", "http://127.0.0.1:" + front.getAddress().getPort() + "/").commit();
            PlayerScreenActivity activity = Robolectric.buildActivity(PlayerScreenActivity.class).setup().get();
            Player player = ((PlayerView) activity.findViewById(R.id.video_view_1)).getPlayer();
            waitFor(() -> player.getPlaybackState() == Player.STATE_READY);
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.app_video_loading_1).getVisibility());
        } finally {
            front.stop(0);
            stub.stop();
        }
    }
}
