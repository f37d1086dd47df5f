/*
 * Keeps app settings as strings and longs in the "shared_pref_others" preferences through a lazily
 * created singleton bound to the application context. Most setters write one string under a fixed
 * key with apply, and readers use getUserData directly. It also keeps a rolling comma-separated
 * list of download times. It builds the timezone used to show EPG times from the server timezone
 * held in SharedPrefManager.
 */
package com.talvedor.player.Activities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Stores the app settings (players, formats, sorts, EPG time, downloads) in their own shared preferences. **/

//singleton getLoginInstance()
public class SharedPrefOthers {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static SharedPrefOthers mInstance;
    SharedPreferences sharedPrefs;

    public static synchronized SharedPrefOthers getLoginInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefOthers(context);
        }
        return mInstance;
    }

    private SharedPrefOthers(Context context) {
        // The application context is kept so the static instance does not hold on to whichever
        // activity asked for it first.
        sharedPrefs = context.getApplicationContext().getSharedPreferences("shared_pref_others", Context.MODE_PRIVATE);
    }

    public SharedPreferences getUserData() {
        return sharedPrefs;
    }

    private void save(String key, String value) {
        // apply writes to disk in the background, but a read straight after through getUserData
        // already sees the new value in memory.
        sharedPrefs.edit().putString(key, value).apply();
    }

    public void setDirectory(String path) { save("path", path); }
    public void saveUserAgent(String userAgent) { save("userAgent", userAgent); }
    public void savePlayerLive(String player) { save("liveValue", player); }
    public void savePlayerMovie(String player) { save("movieValue", player); }
    public void savePlayerSeries(String player) { save("seriesValue", player); }
    public void savePlayerRecording(String player) { save("recordingValue", player); }
    public void savePlayerEPG(String player) { save("epgValue", player); }
    public void saveStreamFormat(String format) { save("StreamFormat", format); }
    public void saveCatchupFormat(String format) { save("CatchupFormat", format); }
    public void saveEpgTimezoneMode(String mode) { save("epgTimezoneMode", mode); }
    public void setTimeShiftEPG(String shift) { save("setTimeShiftEPG", shift); }
    public void saveTimeLineEPG(String timeLine) { save("timeLineEPG", timeLine); }
    public void saveTimeFormat(String timeFormat) { save("timeFormat", timeFormat); }
    public void saveAutomationLiveVod(String value) { save("automationLive", value); }
    public void saveAutomationEPG(String value) { save("automationEPG", value); }
    public void saveMultiScreen(String screen) { save("screen", screen); }
    public void setLiveSort(String sort) { save("liveSort", sort); }
    public void setMovieSort(String sort) { save("movieSort", sort); }
    public void setSeriesSort(String sort) { save("seriesSort", sort); }
    public void setSeriesCatSort(String sort) { save("seriesCatSort", sort); }
    public void setEpisodeSort(String sort) { save("episodeSort", sort); }
    public void setSeasonSort(String sort) { save("seasonSort", sort); }
    public void setEpgSort(String sort) { save("epgSort", sort); }

    public void SaveLiveTime(long time) { sharedPrefs.edit().putLong("liveTime", time).apply(); }
    public void SaveEPGTime(long time) { sharedPrefs.edit().putLong("epgTime", time).apply(); }

    /** Keeps the download times of the last 24 hours (comma separated) and returns how many there are. **/
    public int getDownloadsInLast24Hours() {
        long now = System.currentTimeMillis();
        StringBuilder kept = new StringBuilder();
        int count = 0;
        // An empty stored value splits into one empty string, which the isEmpty check skips.
        for (String s : sharedPrefs.getString("downloadTimestamps", "").split(",")) {
            // Example: with now 86,402,000 and stored "1000,5000000", the first time is 86,401,000
            // ms old and dropped, the second is 81,402,000 ms old and kept, so "5000000" is saved
            // and 1 returned.
            if (s.isEmpty() || now - Long.parseLong(s) >= DAY_MS) continue;
            kept.append(count++ == 0 ? "" : ",").append(s);
        }
        save("downloadTimestamps", kept.toString());
        return count;
    }

    public void addDownloadTimestamp(long time) {
        // Pruning first means the new time is appended to the pruned list, and the comma is added
        // only when something is left.
        String kept = getDownloadsInLast24Hours() == 0 ? "" : sharedPrefs.getString("downloadTimestamps", "") + ",";
        save("downloadTimestamps", kept + time);
    }

    public static TimeZone getServerTimezone(Context context) {
        // Reads the login preferences, not this class's own; TimeZone.getTimeZone returns GMT for
        // an ID it does not know.
        return TimeZone.getTimeZone(SharedPrefManager.getLoginInstance(context).getUserData().getString("timezone", "UTC"));
    }

    /** "auto": the device timezone; "manual": the server time shifted by the chosen whole hours. **/
    public static TimeZone getEpgDisplayTimezone(Context context) {
        SharedPreferences prefs = getLoginInstance(context).getUserData();
        if (!"manual".equals(prefs.getString("epgTimezoneMode", "auto"))) {
            return TimeZone.getDefault();
        }
        int hours;
        try {
            hours = Integer.parseInt(prefs.getString("setTimeShiftEPG", "0"));
        } catch (NumberFormatException e) {
            hours = 0;
        }
        // The server offset is taken at the current instant, so daylight saving applies as it is
        // now. For example, a server at +1 h with shift "2" gives 3,600,000 + 7,200,000 =
        // 10,800,000 ms, a fixed UTC+3 zone.
        int offset = getServerTimezone(context).getOffset(System.currentTimeMillis()) + hours * 3600000;
        return new SimpleTimeZone(offset, "EPG");
    }
}
