/*
 * Keeps per-user favourites and recently watched items in SQLite, along with external player apps.
 * Channels, movies and series share the items table, told apart by a kind value, and every public
 * wrapper goes through the private put, list and delete helpers with one of the kind constants.
 * Recently watched episodes keep their fields in separate columns of their own table. Every insert
 * uses conflict replacement, so a repeated key deletes the old row and inserts a new one; the read
 * methods order by rowid or ID, so this changes where the item appears.
 */
package com.talvedor.player.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvedor.player.GetterSetter.AppInfo;
import com.talvedor.player.GetterSetter.EpisodeGetterSetter;
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.GetterSetter.MovieStreamsGetterSetter;
import com.talvedor.player.GetterSetter.SeriesStreamsGetterSetter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Favourites and recently watched items per username (items kept as serialised objects), and external players. **/
public class Database extends SQLiteOpenHelper {
    /**
     * Values of the kind column that keep the five item lists apart in the one items table.
     */
    private static final String FAV_CHANNEL = "fav_channel", RW_CHANNEL = "rw_channel", FAV_MOVIE = "fav_movie",
            RW_MOVIE = "rw_movie", FAV_SERIES = "fav_series";

    public Database(Context context) {
        // The version stays 1, so onCreate runs only when player.db does not exist yet.
        super(context, "player.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key lets one id appear once per kind and user, e.g. stream 201 as both a
        // favourite and a recent channel of the same user.
        db.execSQL("CREATE TABLE items (kind TEXT, user TEXT, id INTEGER, data BLOB, PRIMARY KEY (kind, user, id))");
        // ID is the ordering key for recent episodes, and UNIQUE(user, EpisodeID) makes a repeat
        // watch replace the earlier row with one that has a higher ID.
        db.execSQL("CREATE TABLE episodes (ID INTEGER PRIMARY KEY AUTOINCREMENT, user TEXT, EpisodeID INTEGER, title TEXT,"
                + " kinopoisk_url TEXT, tmdb_id INTEGER, cover_big TEXT, movie_image TEXT, season INTEGER, seriesID INTEGER,"
                + " container_extension TEXT, UNIQUE (user, EpisodeID))");
        // The package name is the key, so adding a package again replaces its row, with the new
        // name, at the end of the rowid order.
        db.execSQL("CREATE TABLE players (pkgName TEXT PRIMARY KEY, appName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Re-adding an item replaces its row, so a recently watched item moves to the top (newest rowid first).
    private void put(String kind, int id, Serializable item, String user) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Items must be Serializable down to every field they hold; a write failure is rethrown as
        // an unchecked IllegalStateException.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(item);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ContentValues cv = new ContentValues();
        cv.put("kind", kind);
        cv.put("user", user);
        cv.put("id", id);
        cv.put("data", bytes.toByteArray());
        getWritableDatabase().insertWithOnConflict("items", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * newestFirst sorts by descending rowid, which put raises on every re-add; favourites use
     * ascending rowid, i.e. the order they were last added.
     */
    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> list(String kind, String user, boolean newestFirst) {
        ArrayList<T> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("items", new String[]{"data"}, "kind=? AND user=?",
                new String[]{kind, user}, null, null, newestFirst ? "rowid DESC" : "rowid")) {
            while (c.moveToNext()) {
                // A row whose bytes cannot be read back, e.g. after the stored class changed
                // incompatibly, is skipped so the rest of the list still loads; the cast is
                // unchecked, so the kind must match the element type the caller expects.
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(0)))) {
                    list.add((T) in.readObject());
                } catch (IOException | ClassNotFoundException ignored) {
                }
            }
        }
        return list;
    }

    private void delete(String kind, int id, String user) {
        // The id is bound as text; because the column has INTEGER affinity, SQLite converts the
        // bound text to a number, so it matches the stored value.
        getWritableDatabase().delete("items", "kind=? AND id=? AND user=?", new String[]{kind, String.valueOf(id), user});
    }

    /**
     * Channels are keyed by stream id, so adding the same channel twice leaves one row.
     */
    public ArrayList<LiveStreamGetterSetter> getFavChannels(String user) { return list(FAV_CHANNEL, user, false); }
    public void addFavChannel(LiveStreamGetterSetter s, String user) { put(FAV_CHANNEL, s.getStream_id(), s, user); }
    public void RemoveFavChannel(int streamId, String user) { delete(FAV_CHANNEL, streamId, user); }

    /**
     * Newest first, since every add moves the channel to the top.
     */
    public ArrayList<LiveStreamGetterSetter> getRecentWatchChannels(String user) { return list(RW_CHANNEL, user, true); }
    public void addRecentWatchChannel(LiveStreamGetterSetter s, String user) { put(RW_CHANNEL, s.getStream_id(), s, user); }

    public ArrayList<MovieStreamsGetterSetter> getFavMovie(String user) { return list(FAV_MOVIE, user, false); }
    public void addFavMovie(MovieStreamsGetterSetter m, String user) { put(FAV_MOVIE, m.getStream_id(), m, user); }

    public void RemoveFavMovie(int id, String user) { delete(FAV_MOVIE, id, user); }

    public ArrayList<MovieStreamsGetterSetter> getRecWatchMovie(String user) { return list(RW_MOVIE, user, true); }
    public void addRecWatchMovie(MovieStreamsGetterSetter m, String user) { put(RW_MOVIE, m.getStream_id(), m, user); }
    public void RemoveRecWatchMovie(int streamId, String user) { delete(RW_MOVIE, streamId, user); }

    public List<SeriesStreamsGetterSetter> getFavSeries(String user) { return list(FAV_SERIES, user, false); }
    /**
     * Series favourites are keyed by series id, the same id RemoveFavSeries deletes by.
     */
    public void addFavSeries(SeriesStreamsGetterSetter s, String user) { put(FAV_SERIES, s.getSeries_id(), s, user); }
    public void RemoveFavSeries(int seriesId, String user) { delete(FAV_SERIES, seriesId, user); }

    public ArrayList<EpisodeGetterSetter> getRecWatchSeries(String user) {
        ArrayList<EpisodeGetterSetter> list = new ArrayList<>();
        // The column order here must match the EpisodeGetterSetter constructor arguments read
        // below; ID DESC puts the latest watch first.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT ID, EpisodeID, title, kinopoisk_url, tmdb_id, cover_big, movie_image,"
                + " season, seriesID, container_extension FROM episodes WHERE user=? ORDER BY ID DESC", new String[]{user})) {
            while (c.moveToNext()) {
                list.add(new EpisodeGetterSetter(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getInt(4),
                        c.getString(5), c.getString(6), c.getInt(7), c.getInt(8), c.getString(9)));
            }
        }
        return list;
    }

    /**
     * The table's own ID is left to AUTOINCREMENT, so no ID value from the episode is written.
     */
    public void addRecWatchSeries(EpisodeGetterSetter e, String user) {
        ContentValues cv = new ContentValues();
        cv.put("user", user);
        cv.put("EpisodeID", e.getEpisodeID());
        cv.put("title", e.getTitle());
        cv.put("kinopoisk_url", e.getKinopoisk_url());
        cv.put("tmdb_id", e.getTmdb_id());
        cv.put("cover_big", e.getCover_big());
        cv.put("movie_image", e.getMovie_image());
        cv.put("season", e.getSeason());
        cv.put("seriesID", e.getSeriesID());
        cv.put("container_extension", e.getContainer_extension());
        // Adding the same EpisodeID again for the user deletes the old row and inserts one with a
        // larger ID, moving it to the front of getRecWatchSeries.
        getWritableDatabase().insertWithOnConflict("episodes", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void RemoveRecWatchSeries(int episodeId, String user) {
        // Deletes by the episode's EpisodeID, not by the table's ID column.
        getWritableDatabase().delete("episodes", "EpisodeID=? AND user=?", new String[]{String.valueOf(episodeId), user});
    }

    public ArrayList<AppInfo> getAllPlayer() {
        ArrayList<AppInfo> list = new ArrayList<>();
        // Rows come in rowid order, and the first selected column, appName, is passed as AppInfo's
        // first argument.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT appName, pkgName FROM players ORDER BY rowid", null)) {
            while (c.moveToNext()) list.add(new AppInfo(c.getString(0), c.getString(1)));
        }
        return list;
    }

    public void addPlayer(AppInfo app) {
        ContentValues cv = new ContentValues();
        cv.put("pkgName", app.getPkgName());
        cv.put("appName", app.getAppName());
        getWritableDatabase().insertWithOnConflict("players", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void RemovePlayer(String packageName) {
        getWritableDatabase().delete("players", "pkgName=?", new String[]{packageName});
    }
}
