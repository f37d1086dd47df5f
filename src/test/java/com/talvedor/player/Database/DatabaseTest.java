/*
 * Exercises Database's per-user tables for favourite and recently watched channels, movies and
 * series episodes, plus its list of external players. channel() and movie() build rows whose id
 * also appears in their text fields, so a read-back shows which row came out. Each check reads
 * back through a getter and relies on rows being matched by both user and id. Another user's rows,
 * and a row of another kind with the same id, must survive a removal.
 */
package com.talvedor.player.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvedor.player.GetterSetter.AppInfo;
import com.talvedor.player.GetterSetter.EpisodeGetterSetter;
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.GetterSetter.MovieStreamsGetterSetter;
import com.talvedor.player.GetterSetter.SeriesStreamsGetterSetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Database db = new Database(RuntimeEnvironment.getApplication());

    private static LiveStreamGetterSetter channel(int id) {
        // The id is reused as the stream id and inside the name and EPG id; channel(1), for
        // example, gives ch1 and epg1, which the asserts read back.
        return new LiveStreamGetterSetter(1, "ch" + id, "live", id, "", "", 3, "1", 0, "epg" + id, "7", "");
    }

    private static MovieStreamsGetterSetter movie(int id) {
        // The mkv container extension is read back from the favourite to show that stored fields
        // beyond id and name survive.
        return new MovieStreamsGetterSetter(1, "m" + id, "Drama", "A", "movie", id, "", "7", "3.5", "0", 4, "mkv", 0, "");
    }

    @Test
    public void channelsAreKeptPerUserAndApartFromRecent() {
        db.addFavChannel(channel(1), "ann");
        db.addFavChannel(channel(2), "bob");
        db.addRecentWatchChannel(channel(3), "ann");
        db.addRecentWatchChannel(channel(4), "ann");
        db.addRecentWatchChannel(channel(3), "ann");

        assertEquals(1, db.getFavChannels("ann").size());
        assertEquals("ch1", db.getFavChannels("ann").get(0).getName());
        assertEquals("epg1", db.getFavChannels("ann").get(0).getEpg_channel_id());
        assertEquals(2, db.getFavChannels("bob").get(0).getStream_id());
        // newest first, a re-watched channel moves to the top without a duplicate
        assertEquals(2, db.getRecentWatchChannels("ann").size());
        assertEquals(3, db.getRecentWatchChannels("ann").get(0).getStream_id());
        assertTrue(db.getRecentWatchChannels("bob").isEmpty());

        // Removing channel 1 for bob leaves ann's favourite with the same id in place, because
        // removal matches the user as well as the id.
        db.RemoveFavChannel(1, "bob");
        assertEquals(1, db.getFavChannels("ann").size());
        db.RemoveFavChannel(1, "ann");
        assertTrue(db.getFavChannels("ann").isEmpty());
    }

    @Test
    public void moviesSeriesAndEpisodes() {
        db.addFavMovie(movie(5), "ann");
        db.addRecWatchMovie(movie(5), "ann");
        db.addFavSeries(new SeriesStreamsGetterSetter(1, "s", 5, "", "", "", "", "", "", "", "", "", "", "", "", 2), "ann");
        // The same series is stored for two users, so the removal below can show it only touches
        // ann's row.
        db.addFavSeries(new SeriesStreamsGetterSetter(1, "s", 5, "", "", "", "", "", "", "", "", "", "", "", "", 2), "bob");

        // a series and a movie with the same id are removed apart
        db.RemoveFavSeries(5, "ann");
        assertTrue(db.getFavSeries("ann").isEmpty());
        assertEquals(1, db.getFavSeries("bob").size());
        assertEquals("mkv", db.getFavMovie("ann").get(0).getContainer_extension());
        db.addFavSeries(new SeriesStreamsGetterSetter(1, "s", 5, "", "", "", "", "", "", "", "", "", "", "", "", 2), "ann");
        // Removing movie 5 likewise leaves the series favourite with id 5, and ann's recently
        // watched movie stays until its own removal below.
        db.RemoveFavMovie(5, "ann");
        assertTrue(db.getFavMovie("ann").isEmpty());
        assertEquals(1, db.getFavSeries("ann").size());
        assertEquals(1, db.getRecWatchMovie("ann").size());
        db.RemoveRecWatchMovie(5, "ann");
        assertTrue(db.getRecWatchMovie("ann").isEmpty());

        // Two episodes of series 9 are added in order. The later one, E2, reads back first, and
        // removal by its episode id leaves E1.
        db.addRecWatchSeries(new EpisodeGetterSetter(-1, 70, "E1", "", 0, "", "", 1, 9, "mp4"), "ann");
        db.addRecWatchSeries(new EpisodeGetterSetter(-1, 71, "E2", "", 0, "", "", 1, 9, "mp4"), "ann");
        assertEquals(71, db.getRecWatchSeries("ann").get(0).getEpisodeID());
        assertEquals(9, db.getRecWatchSeries("ann").get(1).getSeriesID());
        assertTrue(db.getRecWatchSeries("bob").isEmpty());
        db.RemoveRecWatchSeries(71, "ann");
        assertEquals(1, db.getRecWatchSeries("ann").size());
    }

    @Test
    public void players() {
        // Players are keyed by package name: removing the first one's package leaves only the
        // second player.
        db.addPlayer(new AppInfo("VLC", "org.videolan.vlc"));
        db.addPlayer(new AppInfo("MX", "com.mxtech.videoplayer.ad"));
        db.RemovePlayer("org.videolan.vlc");
        assertEquals(1, db.getAllPlayer().size());
        assertEquals("com.mxtech.videoplayer.ad", db.getAllPlayer().get(0).getPkgName());
    }
}
