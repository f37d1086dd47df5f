/*
 * Robolectric tests that drive SettingActivity by clicking its cards and the dialogs they open.
 * They check what each dialog writes to the SharedPrefOthers store, the "language" preferences and
 * ConfigPrefManager, and how the version history card reads the panel's version list. They also
 * follow the speed test and downloads screens. The fields record the default locale, the default
 * time zone and the saved server zone when each test instance is built. tearDown puts those back
 * and empties the SharedPrefOthers store, so a test that changes them cannot shape the next one.
 * The static helpers open() and text() are shared by the tests: open() clicks a card and takes the
 * newest dialog, and text() reads a TextView from a dialog or an activity.
 */
package com.talvedor.player.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.AppTest;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.AllData;
import com.talvedor.player.GetterSetter.AppInfo;
import com.talvedor.player.R;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same SharedPrefOthers store the settings dialogs write to, so assertions can read back
     * each saved key.
     */
    private final SharedPreferences others = SharedPrefOthers.getLoginInstance(app).getUserData();
    private final SharedPreferences user = SharedPrefManager.getLoginInstance(app).getUserData();
    /**
     * Read before any test body runs, so it holds the server zone as it was before a test rewrites
     * it (versionHistoryAndTimeShiftRules sets Asia/Kolkata).
     */
    private final String serverZone = user.getString("timezone", "");

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
        user.edit().putString("timezone", serverZone).commit();
        // Cleared in full, not key by key, so later checks that a key is absent (StreamFormat in
        // versionHistoryAndTimeShiftRules) do not see values saved by another test.
        others.edit().clear().commit();
    }

    /**
     * Depends on the card's click showing its dialog straight away. If no new dialog appears, the
     * dialog returned is whichever one was shown last.
     */
    static Dialog open(Activity screen, int card) {
        screen.findViewById(card).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static String text(Object from, int id) {
        // `from` must be a Dialog or an Activity, and the view must be a TextView or a subclass.
        // The spinner rows checked through this helper read as plain text.
        View view = from instanceof Dialog ? ((Dialog) from).findViewById(id) : ((Activity) from).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Opens the players list from the given row of the player dialog and clicks the player at pos. */
    private static RecyclerView pickPlayer(Dialog players, int row, int pos) {
        players.findViewById(row).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.playersRecycler);
        // The list dialog's RecyclerView has no view holders until it is measured and laid out.
        // The fixed 600x1000 box gives it room for the short player list so
        // findViewHolderForAdapterPosition does not return null.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        // A negative pos opens the list without picking, so the caller can inspect which row shows
        // as selected.
        if (pos >= 0) list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return list;
    }

    private SettingActivity settings() throws Exception {
        // Logs in through AppTest, so the dashboard and its settings button belong to a signed-in
        // session.
        NewDashboardActivity dashboard = AppTest.startLoggedIn("demo", "demo123", NewDashboardActivity.class);
        dashboard.findViewById(R.id.settings_new).performClick();
        return AppTest.next(dashboard, SettingActivity.class);
    }

    @Test
    public void eachSettingsDialogSavesWhatItSays() throws Exception {
        // The device zone is set before the activity exists, so the time shift dialog sees Tokyo
        // as the device zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // Adds one external player and closes the database. The player list later holds the
        // built-in entry plus VLC, which is why its count is 2.
        try (Database db = new Database(app)) {
            db.addPlayer(new AppInfo("VLC", "org.videolan.vlc"));
        }
        SettingActivity settings = settings();

        Dialog general = open(settings, R.id.rl_general_settings_card);
        ((EditText) general.findViewById(R.id.et_user_agent)).setText("StubAgent/2");
        general.findViewById(R.id.spinner1).performClick();
        // The row chosen from the language list; the next assertion pins it to French.
        ShadowDialog.getLatestDialog().findViewById(R.id.item8).performClick();
        assertEquals("French", text(general, R.id.spinner1));
        general.findViewById(R.id.btnSave).performClick();
        assertEquals("StubAgent/2", others.getString("userAgent", ""));
        assertEquals("fr", app.getSharedPreferences("language", 0).getString("my_lang", ""));
        // Saving the general settings restarts the app at SplashActivity rather than only closing
        // the dialog.
        assertEquals(SplashActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        Locale.setDefault(Locale.ENGLISH); // the next process starts in the device's language; the start applies the saved one
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Shows that starting SplashActivity applies the saved language over the English default
        // set just above.
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("Saved successfully!", ShadowToast.getTextOfLatestToast());

        // manual shift, then auto: device (Tokyo) minus server (UTC) hours
        Dialog shift = open(settings, R.id.rl_epg_shift_card);
        assertEquals("Server: UTC  |  Device: Asia/Tokyo", text(shift, R.id.tvTimezoneInfo));
        shift.findViewById(R.id.spinner1).performClick();
        // The row chosen here is pinned by the assertions below to "+3", stored with mode
        // "manual".
        ShadowDialog.getLatestDialog().findViewById(R.id.item16).performClick();
        shift.findViewById(R.id.btnSave).performClick();
        assertEquals("manual", others.getString("epgTimezoneMode", ""));
        assertEquals("+3", others.getString("setTimeShiftEPG", ""));
        shift = open(settings, R.id.rl_epg_shift_card);
        // Reopening the dialog shows the saved manual value, so the dialog reads its state back
        // from preferences.
        assertEquals("+3", text(shift, R.id.spinner1));
        shift.findViewById(R.id.spinner1).performClick();
        // The first row is Auto. With the device in Tokyo (+9) and the server in UTC (0), auto
        // mode saves 9 - 0 = "+9".
        ShadowDialog.getLatestDialog().findViewById(R.id.item0).performClick();
        shift.findViewById(R.id.btnSave).performClick();
        assertEquals("auto", others.getString("epgTimezoneMode", ""));
        assertEquals("+9", others.getString("setTimeShiftEPG", ""));

        Dialog format = open(settings, R.id.rl_stream_format_card);
        format.findViewById(R.id.rdbm3u8).performClick();
        format.findViewById(R.id.btnSave).performClick();
        assertEquals(".m3u8", others.getString("StreamFormat", ""));
        // The newly opened dialog marks the saved format's radio button as checked.
        assertTrue(((RadioButton) open(settings, R.id.rl_stream_format_card).findViewById(R.id.rdbm3u8)).isChecked());

        Dialog timeline = open(settings, R.id.rl_epg_channel_update_card);
        timeline.findViewById(R.id.rdbwithepg).performClick();
        timeline.findViewById(R.id.btnSave).performClick();
        assertEquals("WithEPG", others.getString("timeLineEPG", ""));

        // Taken before saving, so the scheduled liveTime and epgTime must fall at least 60000 ms,
        // one minute, after a moment earlier than the save.
        long now = System.currentTimeMillis();
        Dialog automation = open(settings, R.id.rl_automation_card);
        // Both boxes start unchecked, so each click turns them on and both keys read "true" after
        // saving.
        automation.findViewById(R.id.cb_automation_live_vod).performClick();
        automation.findViewById(R.id.cb_automation_epg).performClick();
        automation.findViewById(R.id.btnSave).performClick();
        assertEquals("true", others.getString("automationLive", ""));
        assertEquals("true", others.getString("automationEPG", ""));
        assertTrue(others.getLong("liveTime", 0) >= now + 60_000 && others.getLong("epgTime", 0) >= now + 60_000);
        automation = open(settings, R.id.rl_automation_card);
        assertTrue(((CheckBox) automation.findViewById(R.id.cb_automation_epg)).isChecked());
        // Unchecks only the live/VOD box; the EPG box keeps the checked state it was reopened
        // with.
        automation.findViewById(R.id.cb_automation_live_vod).performClick();
        automation.findViewById(R.id.btnSave).performClick();
        assertEquals("false", others.getString("automationLive", ""));

        // a player per content type: the built-in one, then the external players
        Dialog players = open(settings, R.id.cv_player_card_);
        // Row 0 is the built-in player and row 1 is VLC. Picking a row saves at once, with a toast
        // and no Save button, and the row label changes to the choice.
        assertEquals(2, pickPlayer(players, R.id.sp_vod, 1).getAdapter().getItemCount());
        assertEquals("VLC", others.getString("movieValue", ""));
        assertEquals("VLC", text(players, R.id.sp_vod));
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        pickPlayer(players, R.id.sp_recordings, 1);
        assertEquals("VLC", others.getString("recordingValue", ""));
        // Reopens the VOD list without picking; the saved VLC row is drawn as selected.
        RecyclerView again = pickPlayer(players, R.id.sp_vod, -1);
        assertTrue(again.findViewHolderForAdapterPosition(1).itemView.isSelected());
        // Closes the list left open by pickPlayer before using the players dialog again.
        ShadowDialog.getLatestDialog().dismiss();
        players.findViewById(R.id.btnReset).performClick();
        // Reset asks for confirmation first. Accepting sets all five content types back to the
        // built-in player and closes the players dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        for (String key : new String[]{"liveValue", "movieValue", "seriesValue", "recordingValue", "epgValue"}) {
            assertEquals("Build-In Player", others.getString(key, ""));
        }
        assertFalse(players.isShowing());

        Dialog layout = open(settings, R.id.multiscreen);
        layout.findViewById(R.id.btn_multi).performClick();
        // The layout picker saves the chosen screen under "screen" as the string "screen3".
        ShadowDialog.getLatestDialog().findViewById(R.id.screen3).performClick();
        layout.findViewById(R.id.btnSave).performClick();
        assertEquals("screen3", others.getString("screen", ""));

        Dialog tmdb = open(settings, R.id.rl_tmdb_card);
        // TMDB starts disabled when no key has been saved.
        assertFalse(((CheckBox) tmdb.findViewById(R.id.cb_tmdb_enable)).isChecked());
        tmdb.findViewById(R.id.cb_tmdb_enable).performClick();
        ((EditText) tmdb.findViewById(R.id.et_tmdb_api_key)).setText(" user-key ");
        tmdb.findViewById(R.id.btnSave).performClick();
        ConfigPrefManager config = ConfigPrefManager.Companion.getInstance(app);
        assertTrue(config.isTmdbEnabled());
        assertEquals("user-key", config.getTmdbUserKey());

        // the panel lists 1.0 as the newest Android version; 1.6.2 is installed
        assertEquals("(Old)", text(settings, R.id.tv_version_status_card));
        Dialog history = open(settings, R.id.rl_version_history_card);
        assertEquals("Update available: v1.0\nCurrent installed: v1.6.2", text(history, R.id.tv_version_status));
        // The stub panel's list yields one entry in the history dialog.
        assertEquals(1, ((LinearLayout) history.findViewById(R.id.ll_version_entries)).getChildCount());
    }

    @Test
    public void versionHistoryAndTimeShiftRules() {
        SharedPreferences config = app.getSharedPreferences("CONFIG_PREF", 0);
        // Three entries: one for ios, one for android with the installed version, and one with no
        // platform. Only two rows appear, so the ios entry is left out and the entry with no
        // platform is kept.
        config.edit().putString("appVersion", "[{\"platform\":\"ios\",\"version\":\"2.0\"},{\"platform\":\"android\",\"version\":\"1.6.2\","
                + "\"whats_new\":\"Recordings\"},{\"version\":\"1.5\",\"whats_new\":\"Guide\"}]").commit();
        // Built directly rather than through the dashboard, and read after the version list is
        // saved, because the status card is filled when the activity is created.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The newest Android version listed equals the installed 1.6.2, so the card reads
        // "(Updated)".
        assertEquals("(Updated)", text(settings, R.id.tv_version_status_card));
        // The downloads entry is hidden on an activity built this way.
        assertEquals(View.GONE, settings.findViewById(R.id.downloads).getVisibility());
        Dialog history = open(settings, R.id.rl_version_history_card);
        assertEquals("You are up to date (v1.6.2)", text(history, R.id.tv_version_status));
        LinearLayout entries = history.findViewById(R.id.ll_version_entries);
        assertEquals(2, entries.getChildCount());
        // The header row of the first entry, whose second child labels that version as installed.
        LinearLayout header = (LinearLayout) ((LinearLayout) entries.getChildAt(0)).getChildAt(0);
        assertEquals("Installed", ((TextView) header.getChildAt(1)).getText().toString());
        // The detail view of the older entry starts collapsed, and clicking its header row below
        // expands it.
        View older = ((LinearLayout) entries.getChildAt(1)).getChildAt(1);
        assertEquals(View.GONE, older.getVisibility());
        ((LinearLayout) entries.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, older.getVisibility());

        config.edit().remove("appVersion").commit();
        // Rebuilt after removing the list, since the status card is only set when the activity is
        // created.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.tv_version_status_card).getVisibility());
        assertEquals("No version history available", text(open(settings, R.id.rl_version_history_card), R.id.tv_version_status));

        // auto shift against a server west of the device; cancel and an unchanged choice save nothing
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Device in UTC (0) and server in Kolkata (+5:30) make auto mode give 0 - 5.5 = -5.5
        // hours. The expected "-5" shows the half hour is dropped toward zero.
        user.edit().putString("timezone", "Asia/Kolkata").commit();
        Dialog shift = open(settings, R.id.rl_epg_shift_card);
        // With no mode saved, the dialog opens on Auto.
        assertEquals("Auto", text(shift, R.id.spinner1));
        shift.findViewById(R.id.btnSave).performClick();
        assertEquals("-5", others.getString("setTimeShiftEPG", ""));
        Dialog format = open(settings, R.id.rl_stream_format_card);
        // Saving with no format chosen writes no StreamFormat key.
        format.findViewById(R.id.btnSave).performClick();
        assertFalse(others.contains("StreamFormat"));
        format = open(settings, R.id.rl_stream_format_card);
        format.findViewById(R.id.rdbts).performClick();
        // Cancel throws away the TS choice that was just clicked.
        format.findViewById(R.id.btnCancel).performClick();
        assertFalse(others.contains("StreamFormat"));
    }

    @Test
    public void speedTestReadsFromTheCurrentServer() throws Exception {
        SettingActivity settings = settings();
        settings.findViewById(R.id.speed_test).performClick();
        SpeetTestActivity speed = AppTest.next(settings, SpeetTestActivity.class);
        // The speed test screen shows the logged-in server's base URL.
        String base = AppTest.server().baseUrl();
        assertEquals(base, text(speed, R.id.txtServer));
        // The speed test starts by itself on opening; the text ends in " Mbps" once a reading is
        // done.
        AppTest.waitFor(() -> text(speed, R.id.txtSpeed).endsWith(" Mbps"));
        // The first movie's stream id plus its container extension form the file name the test
        // must have fetched. The request log must show that path with status 200.
        String movie = Constants.AllData.getMovieStreamsGetterSetters().get(0).getStream_id() + "."
                + Constants.AllData.getMovieStreamsGetterSetters().get(0).getContainer_extension();
        assertTrue(AppTest.server().requests().stream().anyMatch(r -> r.contains("/movie/demo/demo123/" + movie + " 200")));

        // without movies a live channel is read; a server that does not answer fails the test
        Constants.AllData.setMovieStreamsGetterSetters(new java.util.ArrayList<>());
        int channel = Constants.AllData.getLiveStreamGetterSetters().get(0).getStream_id();
        speed.findViewById(R.id.btnStart).performClick();
        AppTest.waitFor(() -> text(speed, R.id.txtSpeed).endsWith(" Mbps"));
        assertTrue(AppTest.server().requests().stream().anyMatch(r -> r.contains("/live/demo/demo123/" + channel + ".ts")));
        // The base URL is read again on each start, so pointing it at a port that does not answer
        // makes the next run fail.
        app.getSharedPreferences("CONFIG_PREF", 0).edit().putString("burl", "http://127.0.0.1:9").commit();
        speed.findViewById(R.id.btnStart).performClick();
        AppTest.waitFor(() -> text(speed, R.id.txtSpeed).equals("Speed test failed"));
        // After a failure the start button is enabled again, so the test can be rerun.
        assertTrue(speed.findViewById(R.id.btnStart).isEnabled());
        // Constants.AllData is static and shared. A fresh AllData keeps the emptied movie list out
        // of other tests.
        Constants.AllData = new AllData();
    }

    @Test
    public void downloadsOpensTheDownloadedMoviesAndSeries() throws Exception {
        SettingActivity settings = settings();
        settings.findViewById(R.id.downloads).performClick();
        DownloadsActivity downloads = AppTest.next(settings, DownloadsActivity.class);
        downloads.findViewById(R.id.cardMovies).performClick();
        // Each card starts its own screen; only the started intent's class is checked here, not
        // the screen itself.
        assertEquals(DownloadedMoviesActivity.class.getName(), shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());
        downloads.findViewById(R.id.cardSeries).performClick();
        assertEquals(DownloadedSeriesActivity.class.getName(), shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());
        downloads.findViewById(R.id.imgBack).performClick();
        assertTrue(downloads.isFinishing());
    }
}
