/*
 * An end-to-end Robolectric test of first launch and login against the stub server. A logged-out
 * SplashActivity fetches the panel and saves its base URL before passing to the login screen.
 * Submitting the demo credentials goes back through SplashActivity to the dashboard, leaving the
 * user logged in and live categories requested.
 */
package com.talvedor.player.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.talvedor.player.AppTest;
import com.talvedor.player.R;
import com.talvedor.player.utility.ConfigPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startSavesThePanelConfigThenLoginReachesTheDashboard() throws Exception {
        String base = AppTest.server().baseUrl();
        // Logs out first so the splash leads to the login screen instead of reusing a saved
        // session.
        SharedPrefManager.getLoginInstance(org.robolectric.RuntimeEnvironment.getApplication()).logout();
        SplashActivity splash = AppTest.show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        LoginUsernamePasswordActivity login = AppTest.next(splash, LoginUsernamePasswordActivity.class);
        // The base URL is saved before the login screen opens.
        assertEquals(base, ConfigPrefManager.Companion.getInstance(login).getBurl());

        ((EditText) login.findViewById(R.id.rl_email)).setText("demo");
        ((EditText) login.findViewById(R.id.rl_remember_me)).setText("demo123");
        login.findViewById(R.id.rl_bt_submit).performClick();
        // A successful login passes through SplashActivity again before the dashboard opens.
        SplashActivity reload = AppTest.next(login, SplashActivity.class);
        NewDashboardActivity dashboard = AppTest.next(reload, NewDashboardActivity.class);
        assertTrue(SharedPrefManager.getLoginInstance(dashboard).isUserLogin());
        assertTrue(AppTest.server().requests().stream().anyMatch(r -> r.contains("action=get_live_categories")));
    }
}
