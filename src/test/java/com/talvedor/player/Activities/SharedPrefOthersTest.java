/*
 * Robolectric tests of SharedPrefOthers helpers: the rolling 24-hour count of download timestamps,
 * the server time zone read from the login store, and the EPG display zone built from the EPG mode
 * and shift. setUp empties both preference stores first, so each test begins from the default
 * values.
 */
package com.talvedor.player.Activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefOthersTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private SharedPrefOthers prefs;

    @Before
    public void setUp() {
        prefs = SharedPrefOthers.getLoginInstance(ctx);
        prefs.getUserData().edit().clear().commit();
        SharedPrefManager.getLoginInstance(ctx).getUserData().edit().clear().commit();
    }

    @Test
    public void downloadsCountOnlyTheLast24Hours() {
        long now = System.currentTimeMillis();
        assertEquals(0, prefs.getDownloadsInLast24Hours());
        // 25 hours ago lies outside the window; 23 hours ago and now lie inside it.
        prefs.addDownloadTimestamp(now - 25 * 3600_000L);
        prefs.addDownloadTimestamp(now - 23 * 3600_000L);
        prefs.addDownloadTimestamp(now);
        assertEquals(2, prefs.getDownloadsInLast24Hours());
        // The stored list no longer holds the 25-hour entry. The two newer ones stay
        // comma-separated in the order they were added.
        assertEquals((now - 23 * 3600_000L) + "," + now, prefs.getUserData().getString("downloadTimestamps", ""));
    }

    @Test
    public void timezones() {
        long now = System.currentTimeMillis();
        // With no server zone saved in the login store, UTC is used.
        assertEquals("UTC", SharedPrefOthers.getServerTimezone(ctx).getID());
        SharedPrefManager.getLoginInstance(ctx).getUserData().edit().putString("timezone", "Asia/Kolkata").commit();
        assertEquals("Asia/Kolkata", SharedPrefOthers.getServerTimezone(ctx).getID());

        // Without a saved mode the EPG uses the device zone.
        assertEquals(TimeZone.getDefault(), SharedPrefOthers.getEpgDisplayTimezone(ctx));
        prefs.setTimeShiftEPG("+2");
        // A saved shift alone changes nothing until the mode is set to "manual".
        assertEquals(TimeZone.getDefault(), SharedPrefOthers.getEpgDisplayTimezone(ctx));
        prefs.saveEpgTimezoneMode("manual");
        // Manual mode adds the shift to the server zone: Kolkata +5:30 plus 2 hours gives +7:30,
        // which is 27000000 ms.
        assertEquals(7 * 3600_000 + 1800_000, SharedPrefOthers.getEpgDisplayTimezone(ctx).getOffset(now));
        prefs.setTimeShiftEPG("-6");
        // +5:30 minus 6 hours leaves -0:30, which is -1800000 ms.
        assertEquals(-1800_000, SharedPrefOthers.getEpgDisplayTimezone(ctx).getOffset(now));
        prefs.setTimeShiftEPG("bad");
        // A shift that is not a number counts as zero, leaving the server's own +5:30.
        assertEquals(5 * 3600_000 + 1800_000, SharedPrefOthers.getEpgDisplayTimezone(ctx).getOffset(now));
    }
}
