/*
 * Eagerly created singleton holding a thread-safe map keyed by string. The methods here only
 * report the map's size or empty it.
 */
package com.talvedor.player.utility;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Process-wide cache of TMDB poster URLs.
public class TmdbManager {
    private static final TmdbManager instance = new TmdbManager();
    private final Map<String, String> posters = new ConcurrentHashMap<>();

    private TmdbManager() {
    }

    public static TmdbManager getInstance() {
        return instance;
    }

    public int getCacheSize() {
        return posters.size();
    }

    public void clearCache() {
        posters.clear();
    }
}
