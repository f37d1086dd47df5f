/*
 * Checks the parental-control category tabs for live, movies, series and radio. Each tab is shown
 * alone in a bare AppCompatActivity over category data set in Constants.AllData. Lock state is a
 * boolean in LPTV_PREF keyed by the category id as a string, and the tabs share those keys.
 * Clicking a row flips the stored value and the row's switch. Showing a tab again reads the stored
 * values back.
 */
package com.talvedor.player.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.GetterSetter.AllData;
import com.talvedor.player.GetterSetter.LiveCategoryGetterSetter;
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.GetterSetter.MovieCategoryGetterSetter;
import com.talvedor.player.GetterSetter.SeriesCategoryGetterSetter;
import com.talvedor.player.R;
import com.talvedor.player.utility.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ParentalControlTabsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // This is the preferences file the fragments read and write, as the asserts on it show.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
        // Category 12 starts locked, so the first tab must show it checked before any click.
        prefs.edit().putBoolean("12", true).apply();
        // A fresh AllData replaces the shared static, so data left by other tests cannot change
        // what the tabs list.
        Constants.AllData = new AllData();
        Constants.AllData.setHLiveCategoryGetterSetters(new ArrayList<>(Arrays.asList(
                new LiveCategoryGetterSetter(11, "News", 0, 1, ""), new LiveCategoryGetterSetter(12, "Adult", 0, 1, ""),
                new LiveCategoryGetterSetter(13, "Radio FM", 0, 1, ""))));
        // The live tab still lists all three categories. The radio tab lists only 13, the category
        // that holds the radio_streams channel.
        Constants.AllData.setLiveStreamGetterSetters(new ArrayList<>(Arrays.asList(
                new LiveStreamGetterSetter(1, "News 24", "live", 101, "", "", 11, "0", 0, "", "0", ""),
                new LiveStreamGetterSetter(2, "FM 1", "radio_streams", 102, "", "", 13, "0", 0, "", "0", ""))));
        Constants.AllData.setHMovieCategoryGetterSetters(new ArrayList<>(Arrays.asList(
                new MovieCategoryGetterSetter(21, "Action", 0, 1, ""), new MovieCategoryGetterSetter(22, "Drama", 0, 1, ""))));
        Constants.AllData.setHSeriesCategoryGetterSetters(new ArrayList<>(Arrays.asList(
                new SeriesCategoryGetterSetter(31, "Kids", 0, 1, ""))));
    }

    /**
     * Every call builds a new activity. commitNow makes the view exist at once, and laying the
     * list out at 600×2000 binds all its rows.
     */
    private RecyclerView show(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView recycler = fragment.requireView().findViewById(R.id.catRecycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 600, 2000);
        return recycler;
    }

    private String name(RecyclerView recycler, int pos) {
        return ((TextView) recycler.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.txtCatName)).getText().toString();
    }

    private boolean shownLocked(RecyclerView recycler, int pos) {
        return ((SwitchCompat) recycler.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.switchLock)).isChecked();
    }

    private void toggle(RecyclerView recycler, int pos) {
        recycler.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    @Test
    public void eachTabLocksAndUnlocksItsCategories() {
        RecyclerView live = show(new LiveCatFragment());
        assertEquals(3, live.getAdapter().getItemCount());
        assertEquals("Adult", name(live, 1));
        assertTrue(shownLocked(live, 1));
        assertFalse(shownLocked(live, 0));
        // Row 1 (12) goes from locked to unlocked, and row 0 (11) from unlocked to locked.
        toggle(live, 1);
        toggle(live, 0);
        assertFalse(prefs.getBoolean("12", true));
        assertTrue(prefs.getBoolean("11", false));
        assertTrue(shownLocked(live, 0));

        RecyclerView movies = show(new MoviesCatFragment());
        toggle(movies, 1);
        assertTrue(prefs.getBoolean("22", false));
        // Only the clicked category is written; 21 was never touched and has no key at all.
        assertFalse(prefs.contains("21"));
        toggle(movies, 1);
        // The second click stores false rather than removing the key, since with a default of true
        // a missing key would read as true.
        assertFalse(prefs.getBoolean("22", true));

        RecyclerView series = show(new SeriesCatFragment());
        toggle(series, 0);
        assertTrue(prefs.getBoolean("31", false));

        RecyclerView radio = show(new RadioCatFragment());
        assertEquals(1, radio.getAdapter().getItemCount());
        assertEquals("Radio FM", name(radio, 0));
        toggle(radio, 0);
        // Radio uses the same key space, so locking 13 here shows up in the live tab below.
        assertTrue(prefs.getBoolean("13", false));

        // the state is read back per category when the tab is shown again
        RecyclerView liveAgain = show(new LiveCatFragment());
        // Row 0 (11) was locked in the live tab, row 1 (12) was unlocked there, and row 2 (13) was
        // locked in the radio tab.
        assertTrue(shownLocked(liveAgain, 0));
        assertFalse(shownLocked(liveAgain, 1));
        assertTrue(shownLocked(liveAgain, 2));
    }
}
