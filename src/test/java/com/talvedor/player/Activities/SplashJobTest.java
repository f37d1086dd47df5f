/*
 * Robolectric tests of SplashActivity's start-up panel fetch against the shared StubServer.
 * startWithPanel copies the stub data files into a temp directory, edits or removes panel.json
 * there and points the server at the copy. It then starts SplashActivity and polls until the given
 * condition holds, and always points the server back at stubs/data afterwards. The tests check
 * that panel URLs that do not answer are passed over and the panel's config is saved, and that
 * each way the panel can fail shows its own error text.
 */
package com.talvedor.player.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.talvedor.player.AppTest;
import com.talvedor.player.R;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class SplashJobTest {
    /**
     * A quoted JSON string with its trailing comma and space, so several copies can be joined
     * straight into an array ahead of the working entry.
     */
    private static final String DEAD = "\"http://127.0.0.1:1\", ";

    @Before
    public void loggedOut() {
        // Logged out, so a finished splash goes to the login screen and not the dashboard.
        SharedPrefManager.getLoginInstance(RuntimeEnvironment.getApplication()).logout();
    }

    /** Starts the app while the stub serves `panel` as panel.json (null: no panel.json), until `done` holds. */
    private static SplashActivity startWithPanel(String panel, Predicate<SplashActivity> done) throws Exception {
        StubServer server = AppTest.server();
        Path dir = Files.createTempDirectory("stubdata");
        // Works on a copy so panel.json can be rewritten without touching the stub files other
        // tests use.
        for (File f : new File("stubs/data").listFiles()) Files.copy(f.toPath(), dir.resolve(f.getName()));
        if (panel == null) Files.delete(dir.resolve("panel.json"));
        else Files.writeString(dir.resolve("panel.json"), panel);
        server.setDataDir(dir.toFile());
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // If the condition never holds, waitFor throws. The finally block still restores the
            // data directory.
            AppTest.waitFor(() -> done.test(splash));
            return splash;
        } finally {
            server.setDataDir(new File("stubs/data"));
        }
    }

    private static boolean errorShown(SplashActivity s) {
        // An error counts as shown only when the error text is visible and the progress bar is
        // gone.
        return s.txtError.getVisibility() == View.VISIBLE && s.progressBar.getVisibility() == View.GONE;
    }

    @Test
    public void deadDnsEntriesAreSkippedAndTheConfigIsSaved() throws Exception {
        // Puts three unreachable URLs in front of the single "$BASE" entry, leaving the working
        // one last.
        String panel = Files.readString(Path.of("stubs/data/panel.json")).replace("[\"$BASE\"]", "[" + DEAD + DEAD + DEAD + "\"$BASE\"]");
        SplashActivity splash = startWithPanel(panel, s -> shadowOf(s).peekNextStartedActivity() != null);
        assertEquals(LoginUsernamePasswordActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        ConfigPrefManager config = ConfigPrefManager.Companion.getInstance(splash);
        // The saved base URL is the stub server's own, so the three dead entries were skipped.
        assertEquals(AppTest.server().baseUrl(), config.getBurl());
        assertArrayEquals(new String[]{"com.blocked.vpn.one", "com.blocked.vpn.two"}, config.getBlockedPackages());
        assertEquals(10, config.getFixedCodeLength());
        assertEquals("1234", config.getAdultPin());
    }

    @Test
    public void panelFailuresShowTheirErrorText() throws Exception {
        // A panel with status "error" shows its message field as written.
        SplashActivity splash = startWithPanel("{\"status\": \"error\", \"message\": \"Service suspended\"}", SplashJobTest::errorShown);
        assertEquals("Service suspended", splash.txtError.getText().toString());

        splash = startWithPanel(null, SplashJobTest::errorShown);
        // With no panel.json at all, the generic panel error string resource is shown.
        assertEquals(splash.getString(R.string.splash_panel_error), splash.txtError.getText().toString());

        // Calls the listener directly, without the server, to reach its empty-response branch.
        new SplashActivity.PanelConfigListener(splash).onResponse("");
        assertEquals("Api Response is Empty.", splash.txtError.getText().toString());
        new SplashActivity.PanelConfigListener(splash).onResponse("not encrypted");
        String exceptionText = splash.txtError.getText().toString();
        // Text that cannot be parsed shows some non-empty exception text. That text must differ
        // from the empty-response message.
        assertFalse(exceptionText.isEmpty() || exceptionText.equals("Api Response is Empty."));
    }
}
