/*
 * Tests KtUtil's list helpers on plain stream objects, without Robolectric. It covers newest-first
 * movie selection capped at twenty, genre extraction from comma-separated strings, and live-stream
 * filters for EPG ids and catch-up archives.
 */
package com.talvedor.player.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvedor.player.GetterSetter.FilterItem;
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.GetterSetter.MovieStreamsGetterSetter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KtUtilTest {

    /**
     * The id sets both the name and the stream_id, genre and added are passed through, and every
     * other constructor argument is fixed.
     */
    private static MovieStreamsGetterSetter movie(int id, String genre, String added) {
        return new MovieStreamsGetterSetter(0, "M" + id, genre, "", "movie", id, "", "", "", added, 1, "mp4", 0, "");
    }

    private static LiveStreamGetterSetter live(int id, int cat, String archive, String epg) {
        return new LiveStreamGetterSetter(0, "L" + id, "live", id, "", "", cat, archive, 0, epg, "", "");
    }

    @Test
    public void latestAreNewestFirstCappedAndMutable() {
        List<MovieStreamsGetterSetter> movies = new ArrayList<>();
        // The added values 1001 to 1025 grow with the id, so newest-first puts id 25 at the head,
        // and the cap keeps 20 of the 25.
        for (int i = 1; i <= 25; i++) movies.add(movie(i, "", String.valueOf(1000 + i)));
        ArrayList<MovieStreamsGetterSetter> latest = (ArrayList<MovieStreamsGetterSetter>) KtUtil.Companion.getLatestMovieStreams(movies);
        assertEquals(20, latest.size());
        assertEquals(25, latest.get(0).getStream_id());
        // The result is an ArrayList even below the cap, which the cast above relies on.
        assertTrue(KtUtil.Companion.getLatestMovieStreams(movies.subList(0, 1)) instanceof ArrayList);
    }

    @Test
    public void genresAreSplitTrimmedAndUnique() {
        ArrayList<FilterItem> genres = KtUtil.Companion.getMovieStreamsGenres(
                Arrays.asList(movie(1, "Drama, action", "1"), movie(2, "Action,Drama", "2"), movie(3, null, "3")));
        assertEquals(3, genres.size());
        assertEquals("action", genres.get(0).getName());
    }

    @Test
    public void epgAndCatchupFilters() {
        // Stream 1 has a real EPG id and archive 1. Stream 2 has the literal string null and
        // archive 0, and stream 3, in category 20, has an empty EPG id and archive 1. Only stream
        // 1 passes the EPG filter, streams 1 and 3 pass catch-up, and only stream 3 does when
        // limited to category 20.
        List<LiveStreamGetterSetter> streams = Arrays.asList(live(1, 10, "1", "bbc.uk"), live(2, 10, "0", "null"), live(3, 20, "1", ""));
        assertEquals(1, KtUtil.Companion.getFilteredEpgStreams(streams).size());
        assertEquals(2, KtUtil.Companion.getCatchupLiveStreams(streams).size());
        assertEquals(1, KtUtil.Companion.getCatchupLiveStreams(20, streams).size());
    }
}
