package com.talvedor.player.utility;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Persists watch progress for playable content.
 * <p>
 * Storage layout:
 * key   = "watch_progress"
 * value = HashMap&lt;String, long[]&gt;   { cacheKey -> { positionMs, durationMs } }
 * cacheKey = "<type>_<id>"
 */
public class WatchProgressManager {

    private static final String TAG = "WatchProgress";
    private static final String CACHE_KEY = "watch_progress";

    private static volatile WatchProgressManager instance;
    private Context appContext;
    private HashMap<String, long[]> progressMap;
    private boolean initialized = false;

    private WatchProgressManager() {}

    public static WatchProgressManager getInstance() {
        if (instance == null) {
            synchronized (WatchProgressManager.class) {
                if (instance == null) {
                    instance = new WatchProgressManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads from disk only on the first call; later calls do nothing.
     */
    public void init(Context ctx) {
        if (initialized) return;
        appContext = ctx.getApplicationContext();
        @SuppressWarnings("unchecked")
        HashMap<String, long[]> saved =
                (HashMap<String, long[]>) FileUtils.readObjectFromFile(appContext, CACHE_KEY);
        progressMap = (saved != null) ? saved : new HashMap<>();
        initialized = true;
        Log.d(TAG, "Initialized with " + progressMap.size() + " entries");
    }

    // ── Write ──────────────────────────────────────────────────────────────

    /**
     * Saves current watch position immediately.
     *
     * @param type       content type prefix of the cache key
     * @param contentId  the id of the content
     * @param positionMs current playback position in ms
     * @param durationMs total duration in ms (0 = unknown, skip save)
     */
    public void saveProgress(String type, int contentId, long positionMs, long durationMs) {
        if (!initialized || progressMap == null) return;
        if (durationMs <= 0 || positionMs < 0) return;

        String key = type + "_" + contentId;
        progressMap.put(key, new long[]{positionMs, durationMs});

        // Cap at 500 entries to prevent unbounded growth
        if (progressMap.size() > 500) {
            // Remove the first key in iteration order
            String firstKey = progressMap.keySet().iterator().next();
            progressMap.remove(firstKey);
        }

        FileUtils.saveObjectToFile(appContext, CACHE_KEY, progressMap);
    }

    // ── Read ───────────────────────────────────────────────────────────────

    /**
     * Returns a fraction between 0.0 and 1.0 representing watch progress.
     * Returns -1 if no progress has been saved.
     */
    public float getProgress(String type, int contentId) {
        if (!initialized || progressMap == null) return -1f;
        String key = type + "_" + contentId;
        long[] val = progressMap.get(key);
        if (val == null || val.length < 2 || val[1] <= 0) return -1f;
        return Math.min((float) val[0] / (float) val[1], 1f);
    }

    /** Returns saved position in ms, or 0 if none. */
    public long getPositionMs(String type, int contentId) {
        if (!initialized || progressMap == null) return 0L;
        String key = type + "_" + contentId;
        long[] val = progressMap.get(key);
        if (val == null || val.length < 2 || val[0] <= 0) return 0L;
        return val[0];
    }

    /** Persists the current in-memory map to disk. */
    public void flush() {
        if (progressMap != null && appContext != null) {
            FileUtils.saveObjectToFile(appContext, CACHE_KEY, progressMap);
        }
    }
}
