/*
 * Holds the loaded catalogue in memory: live, movie and series categories and streams, the newest
 * movie and series streams, and live programme-guide entries grouped per channel. Each collection
 * starts as an empty list or map, and its setter replaces it whole. The setter keeps the caller's
 * reference, not a copy, and the getter returns that same object, so changes made on either side
 * are seen by the other. Guide data arrives either as a flat list, which is grouped when set, or
 * as a ready map, and is read one channel at a time.
 */
package com.talvedor.player.GetterSetter;

import android.content.Context;

import com.talvedor.player.utility.KtUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllData {

    private List<LiveCategoryGetterSetter> liveCategoryGetterSetters = new ArrayList<>();
    /**
     * A second live category list kept apart from liveCategoryGetterSetters; each has its own
     * setter and getter, and neither is derived from the other.
     */
    private List<LiveCategoryGetterSetter> hLiveCategoryGetterSetters = new ArrayList<>();
    private List<LiveStreamGetterSetter> liveStreamGetterSetters = new ArrayList<>();
    /**
     * Guide entries keyed by channel id string; getLiveEpgGetterSetters, setFullLiveEpgMap and
     * getFullLiveEpgMap all work on this one map, so it must stay non-null for lookups to work.
     */
    private Map<String, List<LiveEpg>> liveEpgGetterSetters = new HashMap<>();

    private List<MovieCategoryGetterSetter> movieCategoryGetterSetters = new ArrayList<>();
    private List<MovieCategoryGetterSetter> hMovieCategoryGetterSetters = new ArrayList<>();
    private List<MovieStreamsGetterSetter> movieStreamsGetterSetters = new ArrayList<>();
    /**
     * Kept separate from movieStreamsGetterSetters; nothing here fills it from the full list, so
     * the caller must supply it.
     */
    private List<MovieStreamsGetterSetter> latestMovieStreamsGetterSetters = new ArrayList<>();

    private List<SeriesCategoryGetterSetter> seriesCategoryGetterSetters = new ArrayList<>();
    private List<SeriesCategoryGetterSetter> hSeriesCategoryGetterSetters = new ArrayList<>();
    private List<SeriesStreamsGetterSetter> seriesStreamsGetterSetters = new ArrayList<>();
    private List<SeriesStreamsGetterSetter> latestSeriesStreamsGetterSetters = new ArrayList<>();

    public List<MovieStreamsGetterSetter> getLatestMovieStreamsGetterSetters() {
        return latestMovieStreamsGetterSetters;
    }

    public void setLatestMovieStreamsGetterSetters(List<MovieStreamsGetterSetter> latestMovieStreamsGetterSetters) {
        this.latestMovieStreamsGetterSetters = latestMovieStreamsGetterSetters;
    }

    public List<SeriesStreamsGetterSetter> getLatestSeriesStreamsGetterSetters() {
        return latestSeriesStreamsGetterSetters;
    }

    public void setLatestSeriesStreamsGetterSetters(List<SeriesStreamsGetterSetter> latestSeriesStreamsGetterSetters) {
        this.latestSeriesStreamsGetterSetters = latestSeriesStreamsGetterSetters;
    }

    public List<LiveCategoryGetterSetter> getLiveCategoryGetterSetters(Context context) {
        return liveCategoryGetterSetters;
    }

    public void setLiveCategoryGetterSetters(List<LiveCategoryGetterSetter> liveCategoryGetterSetters) {
        this.liveCategoryGetterSetters = liveCategoryGetterSetters;
    }

    public List<LiveCategoryGetterSetter> getHLiveCategoryGetterSetters(Context context) {
        return hLiveCategoryGetterSetters;
    }

    public void setHLiveCategoryGetterSetters(List<LiveCategoryGetterSetter> hLiveCategoryGetterSetters) {
        this.hLiveCategoryGetterSetters = hLiveCategoryGetterSetters;
    }

    public List<LiveStreamGetterSetter> getLiveStreamGetterSetters() {
        return liveStreamGetterSetters;
    }

    public void setLiveStreamGetterSetters(List<LiveStreamGetterSetter> liveStreamGetterSetters) {
        this.liveStreamGetterSetters = liveStreamGetterSetters;
    }

    public List<LiveEpg> getLiveEpgGetterSetters(String channelId) {
        // A channel with no key yields a new empty list that is not stored, so adding to it leaves
        // the map unchanged; a key that is present but mapped to null still returns null.
        if (liveEpgGetterSetters.containsKey(channelId)) {
            return liveEpgGetterSetters.get(channelId);
        } else {
            return new ArrayList<>();
        }
    }

    public void setLiveEpgGetterSetters(List<LiveEpg> liveEpgGetterSetters) {
        // Replaces the whole map with the grouping KtUtil builds from the flat list, so channels
        // from earlier calls are dropped; its keys are what getLiveEpgGetterSetters must be called
        // with.
        this.liveEpgGetterSetters = KtUtil.Companion.getGroupedLiveEpg(liveEpgGetterSetters);
    }

    public Map<String, List<LiveEpg>> getFullLiveEpgMap() {
        return liveEpgGetterSetters;
    }

    /**
     * Takes the caller's map as is, with no grouping step, so it must already be keyed by channel
     * id and must not be null.
     */
    public void setFullLiveEpgMap(Map<String, List<LiveEpg>> epgMap) {
        this.liveEpgGetterSetters = epgMap;
    }

    public List<MovieCategoryGetterSetter> getMovieCategoryGetterSetters(Context context) {
        return movieCategoryGetterSetters;
    }

    public void setMovieCategoryGetterSetters(List<MovieCategoryGetterSetter> movieCategoryGetterSetters) {
        this.movieCategoryGetterSetters = movieCategoryGetterSetters;
    }

    public List<MovieCategoryGetterSetter> getHMovieCategoryGetterSetters(Context context) {
        return hMovieCategoryGetterSetters;
    }

    public void setHMovieCategoryGetterSetters(List<MovieCategoryGetterSetter> hMovieCategoryGetterSetters) {
        this.hMovieCategoryGetterSetters = hMovieCategoryGetterSetters;
    }

    public List<MovieStreamsGetterSetter> getMovieStreamsGetterSetters() {
        return movieStreamsGetterSetters;
    }

    public void setMovieStreamsGetterSetters(List<MovieStreamsGetterSetter> movieStreamsGetterSetters) {
        this.movieStreamsGetterSetters = movieStreamsGetterSetters;
    }

    public List<SeriesCategoryGetterSetter> getSeriesCategoryGetterSetters(Context context) {
        return seriesCategoryGetterSetters;
    }

    public void setSeriesCategoryGetterSetters(List<SeriesCategoryGetterSetter> seriesCategoryGetterSetters) {
        this.seriesCategoryGetterSetters = seriesCategoryGetterSetters;
    }

    public List<SeriesCategoryGetterSetter> getHSeriesCategoryGetterSetters(Context context) {
        return hSeriesCategoryGetterSetters;
    }

    public void setHSeriesCategoryGetterSetters(List<SeriesCategoryGetterSetter> hSeriesCategoryGetterSetters) {
        this.hSeriesCategoryGetterSetters = hSeriesCategoryGetterSetters;
    }

    public List<SeriesStreamsGetterSetter> getSeriesStreamsGetterSetters() {
        return seriesStreamsGetterSetters;
    }

    public void setSeriesStreamsGetterSetters(List<SeriesStreamsGetterSetter> seriesStreamsGetterSetters) {
        this.seriesStreamsGetterSetters = seriesStreamsGetterSetters;
    }
}
