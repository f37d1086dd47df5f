/*
 * Robolectric tests of adapter rules. They cover MovieStreamsAdapter's genre, actor and text
 * filters, EPGCategoryAdapter's name filter, SeasonAdapter's click callback and
 * AdapterHelper.isLocked with the parental lock flags. The filter helper runs an Android Filter
 * and idles the main looper until its results are posted, because the filtering itself runs off
 * the main thread.
 */
package com.talvedor.player.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.Filterable;

import com.talvedor.player.GetterSetter.LiveCategoryGetterSetter;
import com.talvedor.player.GetterSetter.MovieStreamsGetterSetter;
import com.talvedor.player.GetterSetter.SeasonGetterSetter;
import com.talvedor.player.utility.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fills the constructor with fixed values; only the id, name, genre and actors differ between
     * movies.
     */
    private static MovieStreamsGetterSetter movie(int id, String name, String genre, String actors) {
        return new MovieStreamsGetterSetter(1, name, genre, actors, "movie", id, "", "7", "3.5", "0", 4, "mkv", 0, "");
    }

    private static void filter(Filterable f, String q) throws InterruptedException {
        final boolean[] done = {false};
        // Filter.filter works on a worker thread and posts its results to the main looper. The
        // listener only marks that the results have been published.
        f.getFilter().filter(q, count -> done[0] = true);
        // Up to 300 rounds of 10 ms, about three seconds, each idling the main looper so the
        // posted results get applied.
        for (int i = 0; i < 300 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the filter never finished, rather than checking a stale item count.
        assertTrue(done[0]);
    }

    @Test
    public void movieStreamsFilterByGenreActorAndName() throws Exception {
        ArrayList<MovieStreamsGetterSetter> list = new ArrayList<>(Arrays.asList(
                movie(1, "The Matrix", "Action, Sci-Fi", "Keanu Reeves"),
                movie(2, "Fight Club", "Drama", "Brad Pitt, Edward Norton"),
                movie(3, "Se7en", "Crime, Drama", "Brad Pitt")));
        MovieStreamsAdapter adapter = new MovieStreamsAdapter(app, new ArrayList<>(), null, null);
        adapter.setInfoList(list, false, false);

        // Genre matches inside a comma-separated list: "Crime, Drama" counts as Drama alongside
        // plain "Drama".
        adapter.filterItems("Drama", "");
        assertEquals(2, adapter.getItemCount());
        // The actor filter finds a name inside a list of actors too, giving Fight Club and Se7en.
        adapter.filterItems("", "Brad Pitt");
        assertEquals(2, adapter.getItemCount());
        adapter.filterItems("", "Keanu Reeves");
        assertEquals(1, adapter.getItemCount());
        // Clears both filters, bringing back all three movies.
        adapter.resetFilters();
        assertEquals(3, adapter.getItemCount());

        // The text filter ignores case: "MATRIX" finds "The Matrix".
        filter(adapter, "MATRIX");
        assertEquals(1, adapter.getItemCount());
        filter(adapter, "");
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void epgCategoriesFilterByName() throws Exception {
        ArrayList<LiveCategoryGetterSetter> cats = new ArrayList<>(Arrays.asList(
                new LiveCategoryGetterSetter(-1, "ALL", 0, 0, ""),
                new LiveCategoryGetterSetter(5, "Sports HD", 0, 3, ""),
                new LiveCategoryGetterSetter(6, "News", 0, 2, "")));
        // The list holds an ALL entry with id -1 plus two named categories.
        EPGCategoryAdapter adapter = new EPGCategoryAdapter(app, cats, null, 1);
        filter(adapter, "sport");
        // Only "Sports HD" stays, so the ALL entry is not kept when a query matches something
        // else.
        assertEquals(1, adapter.getItemCount());
        filter(adapter, "  ");
        // A query of spaces only counts as empty and brings back all three.
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void seasonClickPassesTheSeasonNumber() {
        final int[] got = {-1};
        ArrayList<SeasonGetterSetter> seasons = new ArrayList<>(Arrays.asList(
                new SeasonGetterSetter(-1, 3, 9, 10), new SeasonGetterSetter(-1, 7, 9, 8)));
        // The callback receives a season number, captured here for the check below.
        SeasonAdapter adapter = new SeasonAdapter(app, seasons, season -> got[0] = season);
        SeasonAdapter.DataHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        // Binds position 1, whose second constructor value is 7.
        adapter.onBindViewHolder(holder, 1);
        assertFalse(holder.itemView.isSelected());
        holder.itemView.performClick();
        // The value passed on click is the bound item's season number, 7, and not its position.
        assertEquals(7, got[0]);
    }

    @Test
    public void lockedCategoryNeedsThePinUntilOneIsUnlocked() {
        // The flags are keyed by category id as a string. Both 12 and -2 are flagged.
        app.getSharedPreferences("LPTV_PREF", 0).edit().putBoolean("12", true).putBoolean("-2", true).commit();
        Constants.unlockedCategoriesList.clear();
        assertTrue(AdapterHelper.isLocked(app, 12));
        assertFalse(AdapterHelper.isLocked(app, 13));
        // -2 reports unlocked even though its flag is set.
        assertFalse(AdapterHelper.isLocked(app, -2));
        // An id in the static unlocked list skips the PIN even while its flag stays set.
        Constants.unlockedCategoriesList.add(12);
        assertFalse(AdapterHelper.isLocked(app, 12));
        // The list is static and shared, so it is emptied again so other tests start without
        // unlocked ids.
        Constants.unlockedCategoriesList.clear();
    }
}
