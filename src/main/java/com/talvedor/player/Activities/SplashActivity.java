/*
 * Starts the app: fetches the panel configuration, passes it through NativeCrypto.decryptNative,
 * picks a reachable server from its DNS list on a background thread, saves the settings and then
 * opens login or loads content. Content is loaded by loadItem as a chain of keys, one request at a
 * time. Each key is read from its cache file unless it is in network, and storeItem parses every
 * response into Constants.AllData through parseCategories, storeStreams or parseEpg. Category keys
 * load first and the dashboard opens after them. In all-at-once mode the stream lists and the EPG
 * keep loading in the background, and setLoaded flips the Constants flags that other screens wait
 * on.
 */
package com.talvedor.player.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.talvedor.player.GetterSetter.LiveCategoryGetterSetter;
import com.talvedor.player.GetterSetter.LiveEpg;
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.GetterSetter.MovieCategoryGetterSetter;
import com.talvedor.player.GetterSetter.MovieStreamsGetterSetter;
import com.talvedor.player.GetterSetter.SeriesCategoryGetterSetter;
import com.talvedor.player.GetterSetter.SeriesStreamsGetterSetter;
import com.talvedor.player.GetterSetter.XMLTVCallback;
import com.talvedor.player.GetterSetter.XMLTVProgrammePojo;
import com.talvedor.player.R;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.FileUtils;
import com.talvedor.player.utility.KtUtil;
import com.talvedor.player.utility.NativeCrypto;
import com.talvedor.player.utility.ThemeUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.core.Persister;

/** Launcher: panel config (PanelConfigListener), best DNS, then login or the content load and the dashboard. */
public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";
    /**
     * One day in milliseconds; added to the current time to schedule the next automatic live and
     * EPG refresh.
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    // content_load pref, categories key, streams key, categories action, streams action
    private static final String[][] TYPES = {
            {"content_load_live", "liveCategories", "liveStreams", "get_live_categories", "get_live_streams"},
            {"content_load_movies", "movieCategories", "movieStreams", "get_vod_categories", "get_vod_streams"},
            {"content_load_series", "seriesCategories", "seriesStreams", "get_series_categories", "get_series"}};

    TextView txtError, txtApiNum;
    ProgressBar progressBar;
    ImageView centeredLogo;
    /**
     * Set by callers such as the refresh button to force a reload from the server instead of the
     * cache files.
     */
    private boolean isFromLogin;
    // Keys that must come from the server; the others are read from the cache files when present.
    final Set<String> network = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Checked before anything else reads Constants.isRunningOnTv.
        Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        String language = getSharedPreferences("language", MODE_PRIVATE).getString("my_lang", "");
        // Language and theme are applied before super.onCreate and setContentView, so the first
        // inflated layout already uses them.
        if (!language.isEmpty()) SettingActivity.setLanguage(this, language);
        ThemeUtil.INSTANCE.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        txtError = findViewById(R.id.txtError);
        txtApiNum = findViewById(R.id.txtApiNum);
        progressBar = findViewById(R.id.progressBar);
        centeredLogo = findViewById(R.id.centeredLogo);
        String logoUrl = ConfigPrefManager.Companion.getInstance(this).getLogoUrl();
        if (logoUrl.isEmpty()) centeredLogo.setImageResource(R.drawable.logo);
        else Glide.with(this).load(logoUrl).into(centeredLogo);
        isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);

        txtApiNum.setText(R.string.splash_connecting);
        // The panel URL comes from resources; success goes to PanelConfigListener and any failure
        // shows the generic panel error.
        StringRequest request = new StringRequest(Request.Method.GET, getString(R.string.panel_url),
                new PanelConfigListener(this), error -> showError(getString(R.string.splash_panel_error)));
        // 15 s timeout and one retry for the panel request.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    void showError(String message) {
        // Replaces the progress views with the error text; nothing is retried from here, so the
        // user has to restart.
        txtError.setText(message);
        txtApiNum.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        centeredLogo.setVisibility(View.GONE);
        txtError.setVisibility(View.VISIBLE);
    }

    /**
     * Overloads Activity.getString: a String argument is treated as Base64 and decoded to UTF-8
     * text, while an int argument still resolves a resource string.
     */
    public static String getString(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** Milliseconds until the server at dns answers over HTTP, or -1 when it does not. */
    long getDnsPing(String dns) {
        // Timed with elapsedRealtime, so a wall-clock change during the request does not skew the
        // result.
        long start = SystemClock.elapsedRealtime();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(dns + "/player_api.php").openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Any HTTP status counts as answering, error codes included; only a connect or read
            // failure within 5 s each gives -1.
            connection.getResponseCode();
            return SystemClock.elapsedRealtime() - start;
        } catch (IOException e) {
            return -1;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** The first entry (in random order) that answers within 10 s, or "". */
    String pickDns(JSONArray dnsEntries) {
        List<String> dnsList = new ArrayList<>();
        for (int i = 0; i < dnsEntries.length(); i++) dnsList.add(dnsEntries.optString(i));
        // Shuffling gives each start a different order, so load is not always sent to the same
        // server first.
        Collections.shuffle(dnsList);
        AtomicReference<String> best = new AtomicReference<>("");
        CountDownLatch latch = new CountDownLatch(1);
        // At most 4 pings run at once and the rest queue; Math.max keeps the pool size at 1 for an
        // empty list. Example: 10 entries use 4 threads.
        ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, Math.min(dnsList.size(), 4)));
        for (String dns : dnsList) {
            executor.submit(() -> {
                // compareAndSet lets only the first server to answer win and release the latch;
                // later answers are ignored.
                if (getDnsPing(dns) >= 0 && best.compareAndSet("", dns)) latch.countDown();
            });
        }
        try {
            // Waits at most 10 s; if nothing answered, best stays "" and saveConfigData shows the
            // no-server error.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        // Interrupts pings still running once a winner is found or the wait ends.
        executor.shutdownNow();
        return best.get();
    }

    private static String[] toArray(JSONArray array) {
        // A null array gives an empty String array instead of an exception.
        String[] out = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < out.length; i++) out[i] = array.optString(i);
        return out;
    }

    /** Same job as PanelConfigListener's DNS check, for ProcessConfigRunnable (runs off the UI thread). */
    static void processConfig(SplashActivity a, JSONArray dnsEntries, String logoUrl, String themeColor, JSONArray wordsLock,
                              JSONArray blockedPackages, boolean downloadsAllowed, boolean tvEachLoad, boolean mobEachLoad,
                              String themeBackground, String introVideo, String appVersion, String appLinks, boolean adultLock,
                              boolean hideAdult, String adultPin, boolean showUsernamePassword, boolean showActivationCode,
                              boolean allowMethodSwitch, String primaryMethod, int fixedCodeLength, boolean vpnEnabled,
                              String customTitle, String customMessage, boolean matchEnabled, String matchLink, List dnsList,
                              List wordsLockList, List blockedList, List extraList, String tmdbKey, boolean tmdbActive,
                              String footerText) {
        // Runs off the UI thread, so view updates are posted with runOnUiThread.
        a.runOnUiThread(() -> a.txtApiNum.setText("Checking DNS..."));
        String bestDns = a.pickDns(dnsEntries);
        String[] words = toArray(wordsLock), blocked = toArray(blockedPackages);
        a.runOnUiThread(() -> {
            // The activity may have been closed during the up to 10 s of pinging; nothing is saved
            // then.
            if (a.isFinishing() || a.isDestroyed()) return;
            a.saveConfigData(downloadsAllowed, tvEachLoad, mobEachLoad, themeColor, logoUrl, themeBackground, introVideo,
                    bestDns, adultLock, hideAdult, adultPin, words, showUsernamePassword, showActivationCode,
                    allowMethodSwitch, primaryMethod, fixedCodeLength, vpnEnabled, customTitle, customMessage, blocked,
                    matchEnabled, matchLink, appVersion, appLinks, dnsList, wordsLockList, blockedList, extraList,
                    tmdbKey, tmdbActive, footerText);
        });
    }

    void saveConfigData(boolean downloadsAllowed, boolean tvEachLoad, boolean mobEachLoad, String themeColor, String logoUrl,
                        String themeBackground, String introVideo, String bestDns, boolean adultLock, boolean hideAdult,
                        String adultPin, String[] wordsLock, boolean showUsernamePassword, boolean showActivationCode,
                        boolean allowMethodSwitch, String primaryMethod, int fixedCodeLength, boolean vpnEnabled,
                        String customTitle, String customMessage, String[] blockedPackages, boolean matchEnabled,
                        String matchLink, String appVersion, String appLinks, List configList, List l2, List l3, List l4,
                        String tmdbKey, boolean tmdbActive, String footerText) {
        // With no reachable server nothing is saved and the splash stops on an error.
        if (bestDns == null || bestDns.isEmpty()) {
            showError(getString(R.string.splash_no_server));
            return;
        }
        ConfigPrefManager.Companion.getInstance(this).saveConfigData(downloadsAllowed, tvEachLoad, mobEachLoad, themeColor,
                logoUrl, themeBackground, introVideo, bestDns, adultLock, hideAdult, adultPin, wordsLock,
                showUsernamePassword, showActivationCode, allowMethodSwitch, primaryMethod, fixedCodeLength, vpnEnabled,
                customTitle, customMessage, blockedPackages, matchEnabled, matchLink, appVersion, appLinks, configList,
                l2, l3, l4, tmdbKey, tmdbActive, footerText);
        // A saved login goes straight to loading content; otherwise the login screen opens.
        if (!SharedPrefManager.getLoginInstance(this).isUserLogin()) {
            LoginUsernamePasswordActivity.goToLoginActivity(this, true);
            return;
        }
        loadContent();
    }

    private static boolean isDue(SharedPreferences others, String automation, String timeKey) {
        // Due when the automation setting is the string "true" and its stored next-run time has
        // passed; a missing time reads as 0, so the first run after enabling is due at once.
        return "true".equals(others.getString(automation, "")) && System.currentTimeMillis() > others.getLong(timeKey, 0);
    }

    /**
     * Categories first, then the dashboard; in "all at once" mode the streams and the EPG follow in the background.
     * isFromLogin (or a due automation) reloads from the server, otherwise the cache files are used.
     */
    private void loadContent() {
        SharedPreferences lp = getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
        SharedPrefOthers others = SharedPrefOthers.getLoginInstance(this);
        boolean each = ConfigPrefManager.Companion.getInstance(this).isLoadEach();
        boolean liveDue = isDue(others.getUserData(), "automationLive", "liveTime");
        boolean epgDue = isDue(others.getUserData(), "automationEPG", "epgTime");
        // Fresh means the server is asked for this start's data; otherwise cache files are used
        // where they exist.
        boolean fresh = isFromLogin || liveDue;
        // Schedules the next automatic refresh one day ahead, at the moment this one starts.
        if (liveDue) others.SaveLiveTime(System.currentTimeMillis() + DAY_MS);
        if (epgDue) others.SaveEPGTime(System.currentTimeMillis() + DAY_MS);

        List<String> categories = new ArrayList<>(), rest = new ArrayList<>();
        // TYPES rows hold the content_load pref, categories key, streams key, categories action
        // and streams action at indices 0 to 4. Category keys always load before the dashboard;
        // stream keys go into the background list only in all-at-once mode.
        for (String[] type : TYPES) {
            categories.add(type[1]);
            if (!each) rest.add(type[2]);
            // A fresh load uses the server for a type in load-each mode, or when that type's
            // content_load pref is true (the default).
            if (fresh && (each || lp.getBoolean(type[0], true))) {
                network.add(type[1]);
                network.add(type[2]);
            }
        }
        // The EPG is loaded only in all-at-once mode.
        if (!each) {
            rest.add("liveEpg");
            // && binds before ||, so the EPG comes from the server when (fresh and
            // content_load_epg) or when only epgDue holds. Example: not fresh but EPG automation
            // due still fetches it.
            if (fresh && lp.getBoolean("content_load_epg", true) || epgDue) network.add("liveEpg");
        } else if (fresh) {
            // A fresh start in load-each mode empties the stream lists and clears the "all loaded"
            // flags, so screens fetch per category again.
            Constants.AllData.setLiveStreamGetterSetters(new ArrayList<>());
            Constants.AllData.setMovieStreamsGetterSetters(new ArrayList<>());
            Constants.AllData.setSeriesStreamsGetterSetters(new ArrayList<>());
            lp.edit().putBoolean("isLiveAllLoaded", false).putBoolean("isMoviesAllLoaded", false)
                    .putBoolean("isSeriesAllLoaded", false).apply();
        }
        loadItem(categories, 0, () -> {
            // The dashboard opens as soon as categories are in; the background chain keeps running
            // on this finished activity's callbacks.
            startActivity(new Intent(this, NewDashboardActivity.class));
            finish();
            // Flags are cleared before any screen can check them, so the live screen's polling
            // waits until each key's setLoaded(true).
            for (String key : rest) setLoaded(key, false);
            loadItem(rest, 0, () -> {
                // at_once_data_loaded is set only after the whole background chain, including the
                // EPG, has finished.
                if (!each) lp.edit().putBoolean("at_once_data_loaded", true).apply();
            });
        });
    }

    /**
     * Base URL is the DNS chosen at startup; credentials come from the saved login.
     */
    private String urlFor(String key) {
        SharedPreferences user = SharedPrefManager.getLoginInstance(this).getUserData();
        String base = ConfigPrefManager.Companion.getInstance(this).getBurl();
        String credentials = "username=" + user.getString("username", "") + "&password=" + user.getString("password", "");
        // The EPG comes from xmltv.php; other keys map to actions through TYPES, and an unknown
        // key gives an empty action.
        if (key.equals("liveEpg")) return base + "/xmltv.php?" + credentials + Constants.getMacAddressParam(this);
        String action = "";
        for (String[] type : TYPES) {
            if (type[1].equals(key)) action = type[3];
            if (type[2].equals(key)) action = type[4];
        }
        return base + "/player_api.php?" + credentials + "&action=" + action + Constants.getMacAddressParam(this);
    }

    /** Loads items[index] (cache or server), then the next one; runs callback after the last. */
    void loadItem(List<?> items, int index, Runnable callback) {
        // Past the end of the list: the chain is done and callback runs once.
        if (index >= items.size()) {
            callback.run();
            return;
        }
        String key = (String) items.get(index);
        // Progress text shows the position within the current chain, e.g. 2 of 3 for the
        // categories.
        txtApiNum.setText(getString(R.string.splash_loading, index + 1, items.size()));
        if (!network.contains(key)) {
            // The EPG cache is a serialized map, not JSON text; a missing or wrong-type file
            // leaves AllData's map unchanged, and the key is still marked loaded.
            if (key.equals("liveEpg")) {
                Object epg = FileUtils.readObjectFromFile(this, "liveEpg");
                if (epg instanceof Map) Constants.AllData.setFullLiveEpgMap((Map<String, List<LiveEpg>>) epg);
                setLoaded(key, true);
                loadItem(items, index + 1, callback);
                return;
            }
            String cached = FileUtils.readDataFromFile(this, key);
            // Cached text goes through the same parse path as a response; storeItem does not
            // rewrite the file, because the key is not in network.
            if (cached != null) {
                onItemResponse(this, key, items, index, callback, cached);
                return;
            }
            // No cache file: the key falls back to the server and joins network, so storeItem
            // saves the response as the new cache.
            network.add(key);
        }
        StringRequest request = new StringRequest(Request.Method.GET, urlFor(key),
                new ItemResponseListener(this, key, items, index, callback),
                new ItemErrorListener(this, key, items, index, callback));
        // 120 s timeout and one retry, as large lists can take long.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    static void onItemResponse(SplashActivity a, String key, List items, int index, Runnable callback, String response) {
        // A parse failure is only logged; the item is still marked loaded and the chain moves on,
        // so one bad response cannot stop the splash.
        try {
            a.storeItem(key, response);
        } catch (Exception e) {
            Log.e(TAG, key + ": " + e);
        }
        setLoaded(key, true);
        a.loadItem(items, index + 1, callback);
    }

    /** A failed request falls back to the cached copy, else the item is skipped. */
    static void onItemError(SplashActivity a, String key, List items, int index, Runnable callback, VolleyError error) {
        Log.e(TAG, key + ": " + error);
        // Removed from network so storeItem does not rewrite the cache file with the same cached
        // text it is about to parse.
        a.network.remove(key);
        // The EPG cache is an object file that readDataFromFile cannot return as text, so a failed
        // EPG request gets no fallback.
        String cached = key.equals("liveEpg") ? null : FileUtils.readDataFromFile(a, key);
        if (cached != null) {
            onItemResponse(a, key, items, index, callback, cached);
            return;
        }
        // Marked loaded even without data, so screens polling the flag stop waiting.
        setLoaded(key, true);
        a.loadItem(items, index + 1, callback);
    }

    static void setLoaded(String key, boolean loaded) {
        // Only stream keys and liveEpg have flags; category keys fall through unchanged.
        switch (key) {
            case "liveStreams": Constants.isLiveStreamsLoaded = loaded; break;
            case "movieStreams": Constants.isMovieStreamsLoaded = loaded; break;
            case "seriesStreams": Constants.isSeriesStreamsLoaded = loaded; break;
            case "liveEpg": Constants.isEpgLoaded = loaded; break;
        }
    }

    /** Parses a response into Constants.AllData; a server response is also written to the cache. */
    void storeItem(String key, String response) throws Exception {
        Context c = getApplicationContext();
        // EPG responses are parsed and then saved as an object file; only server responses reach
        // this method for liveEpg, since loadItem reads its cache directly.
        if (key.equals("liveEpg")) {
            parseEpg(c, response);
            FileUtils.saveObjectToFile(c, "liveEpg", new HashMap<>(Constants.AllData.getFullLiveEpgMap()));
            return;
        }
        if (key.endsWith("Categories")) {
            parseCategories(c, key, response);
            // The raw category JSON is also kept in AllDataMap under its key.
            Constants.AllDataMap.put(key, response);
        } else {
            storeStreams(c, key, response);
        }
        // Only keys still in network, i.e. data from the server, rewrite the cache file.
        if (network.contains(key)) FileUtils.saveDataToFile(c, key, response);
    }

    /** As MainDashboardFragment: words_lock names lock the category; locked ones are hidden by hide_adult/hideCats. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void parseCategories(Context c, String key, String json) throws JSONException {
        SharedPreferences lp = c.getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
        ConfigPrefManager cfg = ConfigPrefManager.Companion.getInstance(c);
        // With checkApiConfig (default true) the panel's hide_adult decides; otherwise the user's
        // own hideCats setting does.
        boolean hide = lp.getBoolean("checkApiConfig", true) ? cfg.hideAdult() : lp.getBoolean("hideCats", false);
        String[] words = cfg.getWordsLock();
        ArrayList shown = new ArrayList(), all = new ArrayList();
        int total = 0;
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // category_id is read through toString, so a number or a string both work; empty or
            // "null" entries are skipped.
            String idText = o.get("category_id").toString();
            if (idText.isEmpty() || idText.equals("null")) continue;
            int id = Integer.parseInt(idText);
            String name = o.getString("category_name");
            // The lock test uses the name before apostrophes are stripped.
            boolean locked = Constants.containsAny(name, words);
            name = name.replace("'", "");
            int parent = o.getInt("parent_id");
            // The count may come as "count" or "stream_count", parsed from its string form; with
            // neither it is 0.
            int count = o.has("count") ? Integer.parseInt(o.getString("count"))
                    : o.has("stream_count") ? Integer.parseInt(o.getString("stream_count")) : 0;
            String logo = o.has("logo") ? o.get("logo").toString() : "";
            if (logo.equals("null")) logo = "";
            // The lock flag is stored under the id as a string with the panel's lockAdult value,
            // which ChannelLiveActivity.isLocked reads.
            if (locked) lp.edit().putBoolean(String.valueOf(id), cfg.lockAdult()).apply();
            Object category = key.equals("liveCategories") ? new LiveCategoryGetterSetter(id, name, parent, count, logo)
                    : key.equals("movieCategories") ? new MovieCategoryGetterSetter(id, name, parent, count, logo)
                    : new SeriesCategoryGetterSetter(id, name, parent, count, logo);
            all.add(category);
            // A category is hidden only when it is both locked and hiding is on; the full list
            // still keeps it.
            if (!(locked && hide)) shown.add(category);
            // Only top-level categories (parent 0) add to the total. Example: parent count 10 and
            // child count 4 give a total of 10.
            if (parent == 0) total += count;
        }
        String countKey;
        if (key.equals("liveCategories")) {
            Constants.AllData.setLiveCategoryGetterSetters(shown);
            Constants.AllData.setHLiveCategoryGetterSetters(all);
            countKey = "channelsCount";
        } else if (key.equals("movieCategories")) {
            Constants.AllData.setMovieCategoryGetterSetters(shown);
            Constants.AllData.setHMovieCategoryGetterSetters(all);
            countKey = "moviesCount";
        } else {
            Constants.AllData.setSeriesCategoryGetterSetters(shown);
            Constants.AllData.setHSeriesCategoryGetterSetters(all);
            countKey = "seriesCount";
        }
        // The total is stored as a string under the type's count key.
        lp.edit().putString(countKey, String.valueOf(total)).apply();
    }

    /** A full stream list: AllData, per-category counts, totals, latest lists and the "all loaded" flag. */
    static void storeStreams(Context c, String key, String json) throws JSONException {
        // One editor collects every value and is applied once at the end.
        SharedPreferences.Editor editor = c.getSharedPreferences("LPTV_PREF", MODE_PRIVATE).edit();
        String user = SharedPrefManager.getLoginInstance(c).getUserData().getString("username", "");
        JSONArray array = new JSONArray(json);
        if (key.equals("liveStreams")) {
            ArrayList<LiveStreamGetterSetter> list = parseLiveStreams(array);
            Constants.AllData.setLiveStreamGetterSetters(list);
            KtUtil.Companion.setLiveCategoriesCount(editor, user, Constants.AllData.getLiveCategoryGetterSetters(c), list);
            // The channel count is overwritten with the number of streams parsed; isLiveAllLoaded
            // tells ChannelLiveActivity not to ask before showing ALL.
            editor.putString("channelsCount", String.valueOf(list.size())).putBoolean("isLiveAllLoaded", true);
        } else if (key.equals("movieStreams")) {
            ArrayList<MovieStreamsGetterSetter> list = parseMovieStreams(array);
            Constants.AllData.setMovieStreamsGetterSetters(list);
            KtUtil.Companion.setMovieCategoriesCount(editor, user, Constants.AllData.getMovieCategoryGetterSetters(c), list);
            List<MovieStreamsGetterSetter> latest = KtUtil.Companion.getLatestMovieStreams(list);
            Constants.AllData.setLatestMovieStreamsGetterSetters(latest);
            editor.putString("moviesCount", String.valueOf(list.size()))
                    .putString("latestMoviesCount", String.valueOf(latest.size())).putBoolean("isMoviesAllLoaded", true);
        } else {
            // Any key other than liveStreams and movieStreams is handled as series.
            ArrayList<SeriesStreamsGetterSetter> list = parseSeriesStreams(array);
            Constants.AllData.setSeriesStreamsGetterSetters(list);
            KtUtil.Companion.setSeriesCategoriesCount(editor, user, Constants.AllData.getSeriesCategoryGetterSetters(c), list);
            List<SeriesStreamsGetterSetter> latest = KtUtil.Companion.getLatestSeriesStreams(list);
            Constants.AllData.setLatestSeriesStreamsGetterSetters(latest);
            editor.putString("seriesCount", String.valueOf(list.size()))
                    .putString("latestSeriesCount", String.valueOf(latest.size())).putBoolean("isSeriesAllLoaded", true);
        }
        editor.apply();
    }

    static ArrayList<LiveStreamGetterSetter> parseLiveStreams(JSONArray array) throws JSONException {
        ArrayList<LiveStreamGetterSetter> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // optInt and optString fall back to defaults for missing fields, while the getString
            // and getInt fields throw and abort the whole list; apostrophes are stripped from
            // names.
            list.add(new LiveStreamGetterSetter(o.optInt("num"), o.optString("name").replace("'", ""),
                    o.getString("stream_type"), o.getInt("stream_id"), o.getString("stream_icon"), o.getString("added"),
                    o.optInt("category_id"), o.getString("tv_archive"), o.optInt("custom_sid"),
                    o.optString("epg_channel_id"), o.getString("tv_archive_duration"), o.optString("direct_source")));
        }
        return list;
    }

    static ArrayList<MovieStreamsGetterSetter> parseMovieStreams(JSONArray array) throws JSONException {
        ArrayList<MovieStreamsGetterSetter> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            String categoryId = o.getString("category_id");
            // Movies with an empty or "null" category_id are skipped.
            if (categoryId.isEmpty() || categoryId.equals("null")) continue;
            list.add(new MovieStreamsGetterSetter(o.getInt("num"), o.optString("name").replace("'", ""),
                    o.has("genre") ? o.getString("genre") : "", o.has("actors") ? o.getString("actors") : "",
                    o.getString("stream_type"), o.getInt("stream_id"), o.getString("stream_icon"), o.optString("rating"),
                    o.getString("rating_5based"), o.getString("added"), o.getInt("category_id"),
                    o.getString("container_extension"), o.optInt("custom_sid"), o.optString("direct_source")));
        }
        return list;
    }

    static ArrayList<SeriesStreamsGetterSetter> parseSeriesStreams(JSONArray array) throws JSONException {
        ArrayList<SeriesStreamsGetterSetter> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            String categoryId = o.get("category_id").toString();
            if (categoryId.isEmpty() || categoryId.equals("null")) continue;
            // backdrop_path may be an array, stored as its JSON text, or a plain string.
            JSONArray backdrop = o.optJSONArray("backdrop_path");
            list.add(new SeriesStreamsGetterSetter(o.optInt("num"), o.optString("name").replace("'", ""),
                    o.optInt("series_id"), o.optString("cover"), o.optString("plot").replace("'", ""),
                    o.optString("cast").replace("'", ""), o.optString("director").replace("'", ""),
                    o.optString("genre").replace("'", ""), o.optString("releaseDate"), o.optString("last_modified"),
                    o.optString("rating"), o.optString("rating_5based"),
                    backdrop != null ? backdrop.toString() : o.optString("backdrop_path", ""),
                    o.optString("youtube_trailer"), o.optString("episode_run_time"), Integer.parseInt(categoryId)));
        }
        return list;
    }

    /** xmltv.php: programmes that have not ended, grouped per channel; epgCount = channels with a programme. */
    static void parseEpg(Context c, String xml) throws Exception {
        // The Simple XML Persister maps the XMLTV document onto XMLTVCallback.
        XMLTVCallback tv = new Persister().read(XMLTVCallback.class, xml);
        List<LiveEpg> list = new ArrayList<>();
        Set<String> channels = new HashSet<>();
        // XMLTV times are 14 digits of date and time followed by a space and a numeric UTC offset.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        Date now = new Date();
        if (tv.programmes != null) {
            for (XMLTVProgrammePojo p : tv.programmes) {
                try {
                    // Keeps programmes whose stop time is after now, so ones already airing stay;
                    // entries with an unparsable stop time are skipped.
                    if (format.parse(p.stop).after(now)) {
                        list.add(new LiveEpg(p.title, p.desc, p.start, p.stop, p.channel));
                        channels.add(p.channel);
                    }
                } catch (ParseException ignored) {
                }
            }
        }
        Constants.AllData.setLiveEpgGetterSetters(list);
        // epgCount counts distinct channel ids among the kept programmes.
        c.getSharedPreferences("LPTV_PREF", MODE_PRIVATE).edit().putInt("epgCount", channels.size()).apply();
    }

    /**
     * Handles the panel response on the main thread, where Volley delivers it.
     */
    static class PanelConfigListener implements Response.Listener<String> {
        final SplashActivity activity;

        PanelConfigListener(final SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // An empty body shows its own error and never reaches the decryption step.
            if (response == null || response.isEmpty()) {
                this.activity.txtError.setText("Api Response is Empty.");
                this.activity.txtApiNum.setVisibility(View.GONE);
                this.activity.progressBar.setVisibility(View.GONE);
                this.activity.centeredLogo.setVisibility(View.GONE);
                this.activity.txtError.setVisibility(View.VISIBLE);
                return;
            }
            try {
                String jsonStrMayBe = response;
                // The body is passed through NativeCrypto.decryptNative with a key from
                // getString(String) before JSON parsing; any failure in this block lands in the
                // catch and shows the exception's message.
                JSONObject jSONObject = new JSONObject(NativeCrypto.decryptNative(jsonStrMayBe, SplashActivity.getString("dVBKOWttSGxKUUNFdnRobQ==")));
                if (jSONObject.getString("status").equals("success")) {
                    JSONObject configuration = jSONObject.getJSONObject("configuration");
                    final String logoUrl = configuration.getString("logo_url");
                    final String tvContentLoadMethod = configuration.optString("tv_content_load_method", "");
                    final String mobContentLoadMethod = configuration.optString("mob_content_load_method", "");
                    // "each" means load per category, any other value means all at once; the two
                    // flags are for TV and mobile, and isLoadEach chooses between them later.
                    final boolean tvEachLoad = tvContentLoadMethod.equals("each");
                    final boolean mobEachLoad = mobContentLoadMethod.equals("each");
                    String themeBackground = configuration.getString("theme_background");
                    String introVideo = configuration.getString("intro_video");
                    // getJSONObject and getJSONArray sections are required and throw if missing;
                    // the optX values fall back to the defaults shown.
                    final JSONArray dnsEntries = jSONObject.getJSONArray("dns_entries");

                    JSONObject adultSettings = jSONObject.getJSONObject("adult_settings");
                    String appVersion = configuration.optString("app_version", "");
                    String appLinks = configuration.optString("app_links", "");
                    boolean adultLock = adultSettings.optBoolean("adult_lock", false);
                    boolean hideAdult = adultSettings.optBoolean("hide_adult", false);
                    String adultPin = adultSettings.optString("adult_pin", "");
                    final JSONArray wordsLock = adultSettings.optJSONArray("words_lock");

                    JSONObject authentication = jSONObject.getJSONObject("authentication");
                    boolean showUsernamePassword = authentication.optBoolean("show_username_password", true);
                    boolean showActivationCode = authentication.optBoolean("show_activation_code", true);
                    boolean allowMethodSwitch = authentication.optBoolean("allow_method_switch", true);
                    String primaryMethod = authentication.optString("primary_method", "");
                    int fixedCodeLength = authentication.optInt("fixed_code_length", 0);

                    JSONObject vpnDetection = jSONObject.getJSONObject("security_settings").getJSONObject("vpn_detection");
                    boolean vpnEnabled = vpnDetection.optBoolean("enabled", true);
                    String customTitle = vpnDetection.optString("custom_title", "");
                    String customMessage = vpnDetection.optString("custom_message", "");
                    final JSONArray blockedPackages = vpnDetection.getJSONArray("blocked_packages");

                    JSONObject matchSchedule = jSONObject.getJSONObject("match_shadules");
                    boolean matchEnabled = matchSchedule.optBoolean("enable", false);
                    String matchLink = matchSchedule.optString("link", "");

                    final String themeColor = configuration.has("theme_color") ? configuration.getString("theme_color") : "";
                    // downloads_allowed defaults to false when absent.
                    final boolean downloadsAllowed = configuration.has("downloads_allowed") ? configuration.getBoolean("downloads_allowed") : false;

                    String tmdbKey = configuration.optString("tmdb_key", "");
                    boolean tmdbActive = configuration.optBoolean("tmdb_active", false);

                    String logoUrl2 = logoUrl == null ? "" : logoUrl;
                    String themeColor2 = themeColor == null ? "" : themeColor;
                    String themeBackground2 = themeBackground == null ? "" : themeBackground;
                    String introVideo2 = introVideo == null ? "" : introVideo;

                    // Passed along empty.
                    final ArrayList configList = new ArrayList<>();
                    // The DNS check can block for up to 10 s, so it runs on a new thread instead
                    // of the main thread.
                    new Thread(() -> checkDnsAndSave(dnsEntries, wordsLock, blockedPackages, downloadsAllowed,
                                    tvEachLoad, mobEachLoad, themeColor2, logoUrl2, themeBackground2, introVideo2,
                                    adultLock, hideAdult, adultPin, showUsernamePassword, showActivationCode,
                                    allowMethodSwitch, primaryMethod, fixedCodeLength, vpnEnabled,
                                    customTitle, customMessage, matchEnabled, matchLink, appVersion, appLinks, configList,
                                    tmdbKey, tmdbActive)).start();
                } else {
                    // A non-success status shows the server's message, or a fixed text when there
                    // is none.
                    String message = jSONObject.has("message") ? jSONObject.getString("message") : "Unable to fetch data.";
                    this.activity.txtError.setText(message);
                    this.activity.txtApiNum.setVisibility(View.GONE);
                    this.activity.progressBar.setVisibility(View.GONE);
                    this.activity.centeredLogo.setVisibility(View.GONE);
                    this.activity.txtError.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                this.activity.txtError.setText(e.getLocalizedMessage());
                this.activity.txtApiNum.setVisibility(View.GONE);
                this.activity.progressBar.setVisibility(View.GONE);
                this.activity.centeredLogo.setVisibility(View.GONE);
                this.activity.txtError.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Runs on the background thread started by onResponse: pings the servers, converts the
         * arrays and hands everything to the UI thread.
         */
        private void checkDnsAndSave(JSONArray dnsEntries, JSONArray wordsLockArray, JSONArray blockedPackagesArray,
                                     boolean downloadsAllowed, boolean tvEachLoad, boolean mobEachLoad,
                                     String themeColor, String logoUrl, String themeBackground, String introVideo,
                                     boolean adultLock, boolean hideAdult, String adultPin,
                                     boolean showUsernamePassword, boolean showActivationCode,
                                     boolean allowMethodSwitch, String primaryMethod, int fixedCodeLength,
                                     boolean vpnEnabled, String customTitle, String customMessage,
                                     boolean matchEnabled, String matchLink, String appVersion, String appLinks,
                                     List configList, String tmdbKey, boolean tmdbActive) {
            // Entries that getString rejects are skipped, so dnsList may be shorter than
            // dnsEntries.
            List<String> dnsList = new ArrayList<>();
            for (int i = 0; i < dnsEntries.length(); i++) {
                try {
                    dnsList.add(dnsEntries.getString(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Collections.shuffle(dnsList);

            activity.runOnUiThread(() -> activity.txtApiNum.setText("Checking DNS..."));

            // The first DNS entry that answers a ping wins
            AtomicReference<String> fastestDns = new AtomicReference<>("");
            CountDownLatch latch = new CountDownLatch(1);
            // At most 4 pings at once; Math.max keeps the pool valid for an empty list.
            ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, Math.min(dnsList.size(), 4)));

            for (String dns : dnsList) {
                executor.submit(() -> {
                    try {
                        long ping = activity.getDnsPing(dns);
                        if (ping >= 0) {
                            // Only the first server to answer is stored and releases the latch.
                            if (fastestDns.compareAndSet("", dns)) {
                                latch.countDown();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

            try {
                // Returns as soon as one server answered, or after 10 s with fastestDns still "".
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }

            // Interrupts pings still in flight.
            executor.shutdownNow();

            String finalBestDns = fastestDns.get();

            // Convert JSONArray to String arrays
            String[] wordsLock = null;
            // A null array becomes an empty String array; an element that getString rejects leaves
            // a null slot.
            if (wordsLockArray != null) {
                wordsLock = new String[wordsLockArray.length()];
                for (int i = 0; i < wordsLockArray.length(); i++) {
                    try {
                        wordsLock[i] = wordsLockArray.getString(i);
                    } catch (JSONException e) {
                    }
                }
            } else {
                wordsLock = new String[0];
            }

            String[] blockedArray = null;
            if (blockedPackagesArray != null) {
                blockedArray = new String[blockedPackagesArray.length()];
                for (int i = 0; i < blockedPackagesArray.length(); i++) {
                    try {
                        blockedArray[i] = blockedPackagesArray.getString(i);
                    } catch (JSONException e) {
                    }
                }
            } else {
                blockedArray = new String[0];
            }

            String finalBestDns2 = finalBestDns;
            String[] finalWordsLock = wordsLock;
            String[] finalBlockedArray = blockedArray;
            // Saving touches views and starts activities, so it is posted to the UI thread.
            activity.runOnUiThread(() -> saveConfigOnUi(downloadsAllowed, tvEachLoad, mobEachLoad,
                            themeColor, logoUrl, themeBackground, introVideo, finalBestDns2,
                            adultLock, hideAdult, adultPin, finalWordsLock,
                            showUsernamePassword, showActivationCode,
                            allowMethodSwitch, primaryMethod, fixedCodeLength,
                            vpnEnabled, customTitle, customMessage, finalBlockedArray,
                            matchEnabled, matchLink, appVersion, appLinks, configList,
                            tmdbKey, tmdbActive));
        }

        private void saveConfigOnUi(boolean downloadsAllowed, boolean tvEachLoad, boolean mobEachLoad,
                                    String themeColor, String logoUrl, String themeBackground, String introVideo,
                                    String bestDns, boolean adultLock, boolean hideAdult, String adultPin,
                                    String[] wordsLock, boolean showUsernamePassword, boolean showActivationCode,
                                    boolean allowMethodSwitch, String primaryMethod, int fixedCodeLength,
                                    boolean vpnEnabled, String customTitle, String customMessage,
                                    String[] blockedPackages, boolean matchEnabled, String matchLink,
                                    String appVersion, String appLinks, List configList,
                                    String tmdbKey, boolean tmdbActive) {
            // The activity may have closed during the DNS check; nothing is saved then.
            if (activity.isFinishing() || activity.isDestroyed()) return;
            // The three trailing lists are passed empty and the footer text as "".
            activity.saveConfigData(downloadsAllowed, tvEachLoad, mobEachLoad, themeColor, logoUrl,
                    themeBackground, introVideo, bestDns, adultLock, hideAdult, adultPin,
                    wordsLock, showUsernamePassword, showActivationCode, allowMethodSwitch,
                    primaryMethod, fixedCodeLength, vpnEnabled, customTitle, customMessage,
                    blockedPackages, matchEnabled, matchLink, appVersion, appLinks, configList,
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), tmdbKey, tmdbActive, "");
        }
    }

    /**
     * Carries one chain position into Volley's success callback; it is a raw Listener, so the
     * response is cast to String.
     */
    public static final class ItemResponseListener implements Response.Listener {
        public final SplashActivity activity;
        public final String key;
        public final List items;
        public final int index;
        public final Runnable callback;

        public ItemResponseListener(SplashActivity activity, String key, List items, int index, Runnable callback) {
            this.activity = activity;
            this.key = key;
            this.items = items;
            this.index = index;
            this.callback = callback;
        }

        @Override
        public final void onResponse(Object obj) {
            SplashActivity.onItemResponse(this.activity, this.key, this.items, this.index, this.callback, (String) obj);
        }
    }

    /**
     * Error counterpart carrying the same chain position, so onItemError can fall back to the
     * cache and continue the chain.
     */
    public static final class ItemErrorListener implements Response.ErrorListener {
        public final SplashActivity activity;
        public final String key;
        public final List items;
        public final int index;
        public final Runnable callback;

        public ItemErrorListener(SplashActivity activity, String key, List items, int index, Runnable callback) {
            this.activity = activity;
            this.key = key;
            this.items = items;
            this.index = index;
            this.callback = callback;
        }

        @Override
        public final void onErrorResponse(VolleyError volleyError) {
            SplashActivity.onItemError(this.activity, this.key, this.items, this.index, this.callback, volleyError);
        }
    }

    /**
     * Holds every config value, so processConfig can run as a Runnable on another thread.
     */
    public static final class ProcessConfigRunnable implements Runnable {
        public final SplashActivity activity;
        public final JSONArray dnsEntries;
        public final String logoUrl;
        public final String themeColor;
        public final JSONArray wordsLock;
        public final JSONArray blockedPackages;
        public final boolean downloadsAllowed;
        public final boolean tvEachLoad;
        public final boolean mobEachLoad;
        public final String themeBackground;
        public final String introVideo;
        public final String appVersion;
        public final String appLinks;
        public final boolean adultLock;
        public final boolean hideAdult;
        public final String adultPin;
        public final boolean showUsernamePassword;
        public final boolean showActivationCode;
        public final boolean allowMethodSwitch;
        public final String primaryMethod;
        public final int fixedCodeLength;
        public final boolean vpnEnabled;
        public final String customTitle;
        public final String customMessage;
        public final boolean matchEnabled;
        public final String matchLink;
        public final List dnsList;
        public final List wordsLockList;
        public final List blockedList;
        public final List extraList;
        public final String tmdbKey;
        public final boolean tmdbActive;
        public final String footerText;

        public ProcessConfigRunnable(SplashActivity activity, JSONArray dnsEntries, String logoUrl, String themeColor,
                                     JSONArray wordsLock, JSONArray blockedPackages, boolean downloadsAllowed,
                                     boolean tvEachLoad, boolean mobEachLoad, String themeBackground, String introVideo,
                                     String appVersion, String appLinks, boolean adultLock, boolean hideAdult,
                                     String adultPin, boolean showUsernamePassword, boolean showActivationCode,
                                     boolean allowMethodSwitch, String primaryMethod,
                                     int fixedCodeLength, boolean vpnEnabled, String customTitle, String customMessage,
                                     boolean matchEnabled, String matchLink, List dnsList, List wordsLockList,
                                     List blockedList, List extraList, String tmdbKey, boolean tmdbActive,
                                     String footerText) {
            this.activity = activity;
            this.dnsEntries = dnsEntries;
            this.logoUrl = logoUrl;
            this.themeColor = themeColor;
            this.wordsLock = wordsLock;
            this.blockedPackages = blockedPackages;
            this.downloadsAllowed = downloadsAllowed;
            this.tvEachLoad = tvEachLoad;
            this.mobEachLoad = mobEachLoad;
            this.themeBackground = themeBackground;
            this.introVideo = introVideo;
            this.appVersion = appVersion;
            this.appLinks = appLinks;
            this.adultLock = adultLock;
            this.hideAdult = hideAdult;
            this.adultPin = adultPin;
            this.showUsernamePassword = showUsernamePassword;
            this.showActivationCode = showActivationCode;
            this.allowMethodSwitch = allowMethodSwitch;
            this.primaryMethod = primaryMethod;
            this.fixedCodeLength = fixedCodeLength;
            this.vpnEnabled = vpnEnabled;
            this.customTitle = customTitle;
            this.customMessage = customMessage;
            this.matchEnabled = matchEnabled;
            this.matchLink = matchLink;
            this.dnsList = dnsList;
            this.wordsLockList = wordsLockList;
            this.blockedList = blockedList;
            this.extraList = extraList;
            this.tmdbKey = tmdbKey;
            this.tmdbActive = tmdbActive;
            this.footerText = footerText;
        }

        @Override
        public final void run() {
            SplashActivity.processConfig(
                    this.activity,
                    this.dnsEntries,
                    this.logoUrl,
                    this.themeColor,
                    this.wordsLock,
                    this.blockedPackages,
                    this.downloadsAllowed,
                    this.tvEachLoad,
                    this.mobEachLoad,
                    this.themeBackground,
                    this.introVideo,
                    this.appVersion,
                    this.appLinks,
                    this.adultLock,
                    this.hideAdult,
                    this.adultPin,
                    this.showUsernamePassword,
                    this.showActivationCode,
                    this.allowMethodSwitch,
                    this.primaryMethod,
                    this.fixedCodeLength,
                    this.vpnEnabled,
                    this.customTitle,
                    this.customMessage,
                    this.matchEnabled,
                    this.matchLink,
                    this.dnsList,
                    this.wordsLockList,
                    this.blockedList,
                    this.extraList,
                    this.tmdbKey,
                    this.tmdbActive,
                    this.footerText
            );
        }
    }
}
