/*
 * Filters, groups and looks up category and stream lists in memory, and writes per-category stream
 * counts to SharedPreferences. Every function takes its lists as arguments. Most return new lists
 * or maps. The favourite setters instead change isFave on the given items in place, and the count
 * setters write through the editor they are given. The EPG and catch-up category filters first
 * gather the category ids of the matching streams into a set and then keep the categories whose id
 * is in it. Category order is kept, and a category with no matching stream drops out.
 */
package com.talvedor.player.utility

import android.content.SharedPreferences
import com.talvedor.player.GetterSetter.FilterItem
import com.talvedor.player.GetterSetter.LiveCategoryGetterSetter
import com.talvedor.player.GetterSetter.LiveEpg
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter
import com.talvedor.player.GetterSetter.MovieCategoryGetterSetter
import com.talvedor.player.GetterSetter.MovieStreamsGetterSetter
import com.talvedor.player.GetterSetter.SeriesCategoryGetterSetter
import com.talvedor.player.GetterSetter.SeriesStreamsGetterSetter

// Stateless helpers over the category and stream lists. Lists are returned as java.util.ArrayList (callers cast).
class KtUtil {
    companion object {
        /**
         * Upper bound on what getLatestMovieStreams and getLatestSeriesStreams return; a list
         * shorter than this comes back whole.
         */
        private const val LATEST_COUNT = 20

        fun getLiveStreams(catId: Int, streams: List<LiveStreamGetterSetter>): List<LiveStreamGetterSetter> =
            streams.filter { it.category_id == catId }

        fun getFilteredEpgStreams(streams: List<LiveStreamGetterSetter>): List<LiveStreamGetterSetter> =
            streams.filter { hasEpg(it) }

        fun getFilteredEpgCategories(categories: List<LiveCategoryGetterSetter>, streams: List<LiveStreamGetterSetter>): List<LiveCategoryGetterSetter> {
            // For example, EPG streams in categories 3, 3 and 7 give the set {3, 7}, so categories
            // 3 and 7 are kept and category 5 is dropped.
            val ids = streams.filter { hasEpg(it) }.map { it.category_id }.toHashSet()
            return categories.filter { it.category_id in ids }
        }

        /**
         * A catch-up stream is one whose tv_archive text is exactly "1"; any other value, null
         * included, leaves the stream out.
         */
        fun getCatchupLiveStreams(catId: Int, streams: List<LiveStreamGetterSetter>): List<LiveStreamGetterSetter> =
            streams.filter { it.category_id == catId && it.tv_archive == "1" }

        /**
         * Same rule across all categories, with no category filter.
         */
        fun getCatchupLiveStreams(streams: List<LiveStreamGetterSetter>): List<LiveStreamGetterSetter> =
            streams.filter { it.tv_archive == "1" }

        fun getFilteredCatchupCategories(categories: List<LiveCategoryGetterSetter>, streams: List<LiveStreamGetterSetter>): List<LiveCategoryGetterSetter> {
            val ids = streams.filter { it.tv_archive == "1" }.map { it.category_id }.toHashSet()
            return categories.filter { it.category_id in ids }
        }

        fun getMovieStreams(catId: Int, movies: List<MovieStreamsGetterSetter>): List<MovieStreamsGetterSetter> =
            movies.filter { it.category_id == catId }

        fun getSeriesStreams(catId: Int, series: List<SeriesStreamsGetterSetter>): List<SeriesStreamsGetterSetter> =
            series.filter { it.category_id == catId }

        // Name search over all movies, leaving out categories locked in LPTV_PREF ("<categoryId>" = true).
        fun getFilteredMovieStreams(query: String, prefs: SharedPreferences, movies: List<MovieStreamsGetterSetter>): List<MovieStreamsGetterSetter> =
            movies.filter { it.name?.contains(query, true) == true && !prefs.getBoolean(it.category_id.toString(), false) }

        /**
         * Genres and actors are comma-separated strings; filterItems turns them into sorted,
         * de-duplicated FilterItems.
         */
        fun getMovieStreamsGenres(movies: List<MovieStreamsGetterSetter>): ArrayList<FilterItem> = filterItems(movies.map { it.genre })

        fun getMovieStreamsActors(movies: List<MovieStreamsGetterSetter>): ArrayList<FilterItem> = filterItems(movies.map { it.actors })

        fun getSeriesStreamsGenres(series: List<SeriesStreamsGetterSetter>): ArrayList<FilterItem> = filterItems(series.map { it.genre })

        /**
         * Series keep their actors in the cast field, not in actors.
         */
        fun getSeriesStreamsActors(series: List<SeriesStreamsGetterSetter>): ArrayList<FilterItem> = filterItems(series.map { it.cast })

        /**
         * Sorts newest first by added, parsed as a Long; a null or non-numeric value counts as 0
         * and sinks to the end. The sort is stable, so ties keep input order. The result is copied
         * into an ArrayList so callers can cast it.
         */
        fun getLatestMovieStreams(movies: List<MovieStreamsGetterSetter>): List<MovieStreamsGetterSetter> =
            ArrayList(movies.sortedByDescending { it.added?.toLongOrNull() ?: 0L }.take(LATEST_COUNT))

        /**
         * Same as the movie version but ordered by last_modified.
         */
        fun getLatestSeriesStreams(series: List<SeriesStreamsGetterSetter>): List<SeriesStreamsGetterSetter> =
            ArrayList(series.sortedByDescending { it.last_modified?.toLongOrNull() ?: 0L }.take(LATEST_COUNT))

        // Writes "<username>_<live|movie|series>_<categoryId>" = number of streams, and applies.
        fun setLiveCategoriesCount(editor: SharedPreferences.Editor, username: String, categories: List<LiveCategoryGetterSetter>, streams: List<LiveStreamGetterSetter>) =
            putCounts(editor, username + "_live_", categories.map { it.category_id }, streams.map { it.category_id })

        fun setMovieCategoriesCount(editor: SharedPreferences.Editor, username: String, categories: List<MovieCategoryGetterSetter>, movies: List<MovieStreamsGetterSetter>) =
            putCounts(editor, username + "_movie_", categories.map { it.category_id }, movies.map { it.category_id })

        fun setSeriesCategoriesCount(editor: SharedPreferences.Editor, username: String, categories: List<SeriesCategoryGetterSetter>, series: List<SeriesStreamsGetterSetter>) =
            putCounts(editor, username + "_series_", categories.map { it.category_id }, series.map { it.category_id })

        /**
         * Changes every movie with a matching stream_id, so duplicates all flip; with no match
         * nothing happens.
         */
        fun setMoviesFav(streamId: Int, fav: Boolean, movies: List<MovieStreamsGetterSetter>) =
            movies.filter { it.stream_id == streamId }.forEach { it.isFave = fav }

        /**
         * The items in a latest list are the same objects as in the list it was taken from, so
         * flipping either one shows in both.
         */
        fun setLatestMoviesFav(streamId: Int, fav: Boolean, movies: List<MovieStreamsGetterSetter>) = setMoviesFav(streamId, fav, movies)

        fun setSeriesFav(seriesId: Int, fav: Boolean, series: List<SeriesStreamsGetterSetter>) =
            series.filter { it.series_id == seriesId }.forEach { it.isFave = fav }

        fun setLatestSeriesFav(seriesId: Int, fav: Boolean, series: List<SeriesStreamsGetterSetter>) = setSeriesFav(seriesId, fav, series)

        // Download folders are named after the category (or series) name.
        fun getMovieCatName(catId: Int, categories: List<MovieCategoryGetterSetter>): String =
            categories.firstOrNull { it.category_id == catId }?.category_name ?: "Others"

        fun getSeriesCatName(catId: Int, categories: List<SeriesCategoryGetterSetter>): String =
            categories.firstOrNull { it.category_id == catId }?.category_name ?: "Others"

        /**
         * Reverse lookup from a folder name. The match is exact and case-sensitive, the first
         * match wins, and -1 means no category has that name.
         */
        fun getSeriesCatId(folderName: String, categories: List<SeriesCategoryGetterSetter>): Int =
            categories.firstOrNull { it.category_name == folderName }?.category_id ?: -1

        /**
         * The first series whose name equals the folder name, or -1 when none does.
         */
        fun getSeriesId(folderName: String, series: List<SeriesStreamsGetterSetter>): Int =
            series.firstOrNull { it.name == folderName }?.series_id ?: -1

        /**
         * Falls back to the id as text, so 42 becomes "42" when no movie matches.
         */
        fun getMovieName(streamId: Int, movies: List<MovieStreamsGetterSetter>): String =
            movies.firstOrNull { it.stream_id == streamId }?.name ?: streamId.toString()

        /**
         * Entries are grouped by channelId and keep their input order within each group; entries
         * with no channelId go under the empty-string key.
         */
        fun getGroupedLiveEpg(epg: List<LiveEpg>): Map<String, List<LiveEpg>> =
            epg.groupByTo(HashMap()) { it.channelId ?: "" }

        /**
         * The literal text "null" in any case, such as "NULL", counts as no EPG, as do null and
         * blank values.
         */
        private fun hasEpg(stream: LiveStreamGetterSetter): Boolean =
            !stream.epg_channel_id.isNullOrBlank() && !stream.epg_channel_id.equals("null", true)

        private fun putCounts(editor: SharedPreferences.Editor, prefix: String, categoryIds: List<Int>, streamCategoryIds: List<Int>) {
            // Counts are taken once, so each category needs only a map read. A category with no
            // streams is written as 0, and ids of categories that are not in the list are never
            // written.
            val counts = streamCategoryIds.groupingBy { it }.eachCount()
            categoryIds.forEach { editor.putInt(prefix + it, counts[it] ?: 0) }
            // apply() writes asynchronously and ends the edit, so callers need not commit.
            editor.apply()
        }

        /**
         * Example: ["Drama, Action", "action", null, "null"] splits and trims to Drama, Action and
         * action, and the null entry and the "null" text are dropped. distinct is case-sensitive,
         * so Action and action both stay. The case-insensitive sort then gives Action, action,
         * Drama.
         */
        private fun filterItems(values: List<String?>): ArrayList<FilterItem> =
            values.asSequence().filterNotNull().flatMap { it.split(',').asSequence() }.map { it.trim() }
                .filter { it.isNotEmpty() && it != "null" }.distinct().sortedWith(String.CASE_INSENSITIVE_ORDER)
                .mapTo(ArrayList()) { FilterItem(it) }
    }
}
