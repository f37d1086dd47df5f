/*
 * Robolectric tests of NewDashboardActivity against the stub server. The static helpers here are
 * also imported by other test classes. The tests cover the counts after login and after a restart
 * through SplashActivity, each button's target screen, and the reload cards refetching content.
 * They also cover switch-user logout, empty content, a screen limit, an unreachable server, and
 * the mobEachLoad mode. They share the stub server's request log, LPTV_PREF, CONFIG_PREF and the
 * static Constants flags and data.
 */
package com.talvedor.player.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.talvedor.player.AppTest;
import com.talvedor.player.R;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.vpnFiles.VpnTypeSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

// The dashboard's counts, buttons, reload cards and logout, on the stub server's content
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    static Intent clickStarts(Activity activity, int id, Class<?> expected) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        activity.findViewById(id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // If the click starts nothing, started is null and this throws NullPointerException.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    static String text(Activity activity, int id) {
        // The view must be a TextView, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The requests the server got after the first `from` ones. */
    static List<String> since(int from) throws Exception {
        List<String> all = AppTest.server().requests();
        // from must not exceed the current count, or subList throws IndexOutOfBoundsException.
        return all.subList(from, all.size());
    }

    static SharedPreferences lptv(Activity activity) {
        // Mode 0 is MODE_PRIVATE, the mode the app uses for this file.
        return activity.getSharedPreferences("LPTV_PREF", 0);
    }

    /** The dashboard once the splash screen's background load of the stream lists is over. */
    static NewDashboardActivity loaded(String user, String password) throws Exception {
        NewDashboardActivity d = AppTest.startLoggedIn(user, password, NewDashboardActivity.class);
        // Waits on all three static load flags, which the background load sets.
        AppTest.waitFor(() -> Constants.isLiveStreamsLoaded && Constants.isMovieStreamsLoaded && Constants.isSeriesStreamsLoaded);
        return d;
    }

    static void assertCounts(Activity d) {
        // 6 channels, 5 movies and 2 series are the stub server's content for demo.
        assertEquals("6 Channels", text(d, R.id.txtTVChannelsCount));
        assertEquals("5 Movies", text(d, R.id.txtMoviesCount));
        assertEquals("2 Series", text(d, R.id.txtSeriesCount));
    }

    @Test
    public void showsTheCountsAndEachButtonOpensItsScreen() throws Exception {
        // the dashboard that opens after login, before the stream lists have come, counts the categories' items
        assertCounts(loaded("demo", "demo123"));
        // The sixth value is what the dashboard later shows as expiration_date.
        SharedPrefManager.getLoginInstance(RuntimeEnvironment.getApplication()).saveMarchentData("", "", "", "", "",
                "January 01, 2100", "", "", "", "", "", "", "", "", "", "", "", "");
        // the app opened again after the content load: the dashboard shows the counts that load stored
        NewDashboardActivity d = AppTest.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), NewDashboardActivity.class);
        assertCounts(d);
        assertEquals("January 01, 2100", text(d, R.id.expiration_date));

        clickStarts(d, R.id.live_tv, ChannelLiveActivity.class);
        clickStarts(d, R.id.movies, MovieStreamActivity.class);
        clickStarts(d, R.id.series, SeriesCategoryActivity.class);
        clickStarts(d, R.id.epg, EpgCategoryActivity.class);
        clickStarts(d, R.id.catch_up, CatchUpActivity.class);
        clickStarts(d, R.id.settings_new, SettingActivity.class);
        clickStarts(d, R.id.account_info, AccountInfoActivity.class);
        clickStarts(d, R.id.iv_recording, RecordingActivity.class);
        // The VPN button also tells the VPN screen it was opened from the dashboard.
        assertEquals("dashboard", clickStarts(d, R.id.iconVpnDisconnected, VpnTypeSelectionActivity.class)
                .getStringExtra("extra_caller"));

        d.findViewById(R.id.multiscreen).performClick();
        Dialog layouts = ShadowDialog.getLatestDialog();
        // Choosing two screens must start MultiScreenTwoActivity with key "Dialogue" and close the
        // layout dialog.
        layouts.findViewById(R.id.screen2).performClick();
        Intent multi = shadowOf(d).getNextStartedActivity();
        assertEquals(MultiScreenTwoActivity.class.getName(), multi.getComponent().getClassName());
        assertEquals("Dialogue", multi.getStringExtra("key"));
        assertFalse(layouts.isShowing());
    }

    @Test
    public void eachReloadCardFetchesItsContentAgainAndShowsTheNewCount() throws Exception {
        NewDashboardActivity d = loaded("demo", "demo123");
        // Counts are set to zero, so the wait below can only pass once every reload has written
        // fresh values.
        lptv(d).edit().putString("channelsCount", "0").putString("moviesCount", "0").putString("seriesCount", "0")
                .putInt("epgCount", 0).commit();
        int before = AppTest.server().requests().size();

        // The three reload cards; together they must refetch live, movie and series content, as
        // the action list below checks.
        d.findViewById(R.id.cd_bottom).performClick();
        d.findViewById(R.id.cd_bottom1).performClick();
        d.findViewById(R.id.cd_bottom2).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.reload_epg).getVisibility());
        d.findViewById(R.id.reload_epg).performClick();
        // All three counts, a positive EPG count and the hidden EPG spinner must hold together
        // before the labels are read.
        AppTest.waitFor(() -> "6".equals(lptv(d).getString("channelsCount", "")) && "5".equals(lptv(d).getString("moviesCount", ""))
                && "2".equals(lptv(d).getString("seriesCount", "")) && lptv(d).getInt("epgCount", 0) > 0
                && d.findViewById(R.id.progressEpg).getVisibility() == View.GONE);
        assertEquals("6 Channels", text(d, R.id.txtTVChannelsCount));
        assertEquals("5 Movies", text(d, R.id.txtMoviesCount));
        assertEquals("2 Series", text(d, R.id.txtSeriesCount));
        assertEquals("EPG: " + lptv(d).getInt("epgCount", 0) + " Channels", text(d, R.id.txtEpgCount));
        for (String action : new String[]{"get_live_categories", "get_live_streams", "get_vod_categories",
                "get_vod_streams", "get_series_categories", "get_series"}) {
            // Each action must appear with status 200 after `before`; the assertion message names
            // any that is missing.
            assertTrue(action, since(before).stream().anyMatch(r -> r.endsWith("&action=" + action + " 200")));
        }
        // The EPG reload fetches the xmltv.php guide for the logged-in user.
        assertTrue(since(before).stream().anyMatch(r -> r.startsWith("GET /xmltv.php?username=demo&password=demo123")));
    }

    @Test
    public void switchUserAsksThenClearsTheAccountAndGoesBackToLogin() throws Exception {
        NewDashboardActivity d = AppTest.startLoggedIn("demo", "demo123", NewDashboardActivity.class);
        d.findViewById(R.id.switch_user).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Declining only closes the dialog; the user stays logged in.
        ask.findViewById(R.id.btn_no).performClick();
        assertFalse(ask.isShowing());
        assertTrue(SharedPrefManager.getLoginInstance(d).isUserLogin());

        d.findViewById(R.id.switch_user).performClick();
        while (shadowOf(d).getNextStartedActivity() != null) ;
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(LoginUsernamePasswordActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        // Confirming finishes the dashboard, logs out and empties LPTV_PREF.
        assertTrue(d.isFinishing());
        assertFalse(SharedPrefManager.getLoginInstance(d).isUserLogin());
        assertTrue(lptv(d).getAll().isEmpty());
    }

    @Test
    public void emptyContentFewConnectionsAndFailedReloadsAreTold() throws Exception {
        NewDashboardActivity d = loaded("trial", "trial123");
        // the server allows the trial user one screen
        SharedPrefManager.getLoginInstance(d).saveMarchentData("", "", "", "", "", "", "", "", "", "1", "", "", "", "", "", "", "", "");
        d.findViewById(R.id.multiscreen).performClick();
        // Asking for four screens is refused with a toast, and no activity starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.screen4).performClick();
        assertEquals("Your subscription is approved for 1 screen only.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(d).getNextStartedActivity());

        // With no movie categories, the movies button opens a notice dialog instead of a screen.
        Constants.AllData.setMovieCategoryGetterSetters(new ArrayList<>());
        d.findViewById(R.id.movies).performClick();
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals("No Movies content available.", ((TextView) none.findViewById(R.id.txtMessage)).getText().toString());
        none.findViewById(R.id.btnReload).performClick();
        Intent reload = shadowOf(d).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), reload.getComponent().getClassName());
        // Reload there restarts SplashActivity with isFromLogin set.
        assertTrue(reload.getBooleanExtra("isFromLogin", false));

        // Points the base URL at an address where nothing answers, so this reload fails.
        d.getSharedPreferences("CONFIG_PREF", 0).edit().putString("burl", "http://127.0.0.1:9").commit();
        d.findViewById(R.id.cd_bottom).performClick();
        AppTest.waitFor(() -> "Failed to reload live categories".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the card is visible again and its spinner hidden, so the user can
        // retry.
        assertEquals(View.VISIBLE, d.findViewById(R.id.cd_bottom).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.progress1).getVisibility());
    }

    @Test
    public void loadEachModeLoadsTheChannelsBeforeMultiScreenAndCountsFromCategories() throws Exception {
        NewDashboardActivity d = loaded("demo", "demo123");
        // Turns on mobEachLoad and marks live content as not loaded, so multiscreen must first
        // fetch the live streams before showing its dialog.
        d.getSharedPreferences("CONFIG_PREF", 0).edit().putBoolean("mobEachLoad", true).commit();
        lptv(d).edit().putBoolean("isLiveAllLoaded", false).putString("channelsCount", "0").commit();
        int before = AppTest.server().requests().size();

        d.findViewById(R.id.multiscreen).performClick();
        AppTest.waitFor(() -> lptv(d).getBoolean("isLiveAllLoaded", false) && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(since(before).stream().anyMatch(r -> r.endsWith("&action=get_live_streams 200")));
        while (shadowOf(d).getNextStartedActivity() != null) ;
        // The id "deafult" starts MultiScreenActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.deafult).performClick();
        assertEquals(MultiScreenActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        // the reload card sums the top-level categories' counts and fetches no stream list
        lptv(d).edit().putString("channelsCount", "0").commit();
        before = AppTest.server().requests().size();
        d.findViewById(R.id.cd_bottom).performClick();
        // Waits for the stored count and the label to match.
        AppTest.waitFor(() -> "6".equals(lptv(d).getString("channelsCount", "")) && text(d, R.id.txtTVChannelsCount).equals("6 Channels"));
        // The count must come from the categories alone, with no get_live_streams request.
        assertFalse(since(before).stream().anyMatch(r -> r.contains("get_live_streams")));
    }
}
