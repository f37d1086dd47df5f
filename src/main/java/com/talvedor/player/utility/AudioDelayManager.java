/*
 * Keeps a per-item audio delay in milliseconds, keyed by a module name and an index, in a
 * process-wide singleton map that FileUtils persists under one cache key. init must run first;
 * before it does, saveDelay does nothing and getDelay returns 0. Each saveDelay rewrites the whole
 * map to storage.
 */
package com.talvedor.player.utility;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class AudioDelayManager {

    private static final String CACHE_KEY = "audio_delay";
    private static final String TAG = "AudioDelay";

    private HashMap<String, Long> delayMap;
    private Context appContext;
    private static volatile AudioDelayManager instance;
    private boolean initialized = false;

    private AudioDelayManager() {
    }

    public static AudioDelayManager getInstance() {
        if (instance == null) {
            synchronized (AudioDelayManager.class) {
                if (instance == null) {
                    instance = new AudioDelayManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Later calls are ignored, so the first context passed is the one kept.
        if (initialized) return;

        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an Activity.
        appContext = context.getApplicationContext();

        @SuppressWarnings("unchecked")
        HashMap<String, Long> cached = (HashMap<String, Long>) FileUtils.readObjectFromFile(appContext, CACHE_KEY);

        delayMap = cached != null ? cached : new HashMap<>();
        initialized = true;

        Log.d(TAG, "Initialized with " + delayMap.size() + " entries");
    }

    public void saveDelay(String moduleName, int index, long delayMs) {
        if (!initialized || delayMap == null) return;

        // For example, module "movies" with index 3 gives the key "movies_3".
        String key = moduleName + "_" + index;

        // A zero delay removes the entry, since getDelay already returns 0 for a missing key.
        if (delayMs == 0) {
            delayMap.remove(key);
        } else {
            delayMap.put(key, delayMs);

            // Caps the map at 500 entries by removing the first key the HashMap iterator yields;
            // HashMap iteration order is not insertion order.
            if (delayMap.size() > 500) {
                String oldestKey = delayMap.keySet().iterator().next();
                delayMap.remove(oldestKey);
            }
        }

        FileUtils.saveObjectToFile(appContext, CACHE_KEY, delayMap);
    }

    public long getDelay(String moduleName, int index) {
        if (!initialized || delayMap == null) return 0;
        String key = moduleName + "_" + index;
        Long v = delayMap.get(key);
        return v != null ? v : 0;
    }
}
