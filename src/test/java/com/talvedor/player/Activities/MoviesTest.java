/*
 * Exercises MovieStreamActivity, reached from a logged-in dashboard, against the stub server's
 * JSON files. data rewrites a file under stubs/data by plain text replacement and records the
 * first content it saw, so restore can write it back after each test. restore also clears unlocked
 * categories and logs out. The static helpers lay out a RecyclerView at a fixed size so its view
 * holders exist, then read names, click rows, open a row's popup menu or pick from a dialog list.
 * Tests compare list contents, counts, toasts and the stub server's request log, using since to
 * look only at requests sent after a mark.
 */
package com.talvedor.player.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.AppTest;
import com.talvedor.player.R;
import com.talvedor.player.utility.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MoviesTest {
    /**
     * Maps each edited stub file to its text before this test's first edit. putIfAbsent keeps that
     * oldest text when one file is edited twice, as adultCategory does with movies.json.
     */
    private final Map<File, String> saved = new HashMap<>();

    /** Changes a stub data file for this test; @After puts it back. */
    void data(String name, String from, String to) throws Exception {
        // The path is relative, so tests must run with the directory holding stubs/data as the
        // working directory.
        File f = new File("stubs/data/" + name + ".json");
        String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        saved.putIfAbsent(f, text);
        // Fails at once if the anchor text is absent, rather than writing back an unchanged file.
        assertTrue(text.contains(from));
        // String.replace changes every occurrence of from, so each anchor used here has to be
        // unique in its file.
        Files.write(f.toPath(), text.replace(from, to).getBytes("UTF-8"));
    }

    @After
    public void restore() throws Exception {
        // Writes every saved original back, including when the test failed partway.
        for (Map.Entry<File, String> e : saved.entrySet()) Files.write(e.getKey().toPath(), e.getValue().getBytes("UTF-8"));
        Constants.unlockedCategoriesList.clear(); // a PIN holds until the app restarts
        SharedPrefManager.getLoginInstance(RuntimeEnvironment.getApplication()).logout(); // the singleton outlives the test
    }

    /** An "Adult XXX" category (locked by the panel's words_lock) listed first, with one movie. */
    void adultCategory() throws Exception {
        // Inserting right after the array's opening bracket makes the new entry first, with a
        // comma placed before the former first entry.
        data("movies", "\"categories\": [", "\"categories\": [{\"category_id\": \"9\", \"category_name\": \"Adult XXX\", \"parent_id\": 0},");
        data("movies", "\"movies\": [", "\"movies\": [{\"stream_id\": 901, \"name\": \"Night Shift\", \"category_id\": \"9\", \"genre\": \"Adult\","
                + " \"actors\": \"\", \"rating\": \"5\", \"container_extension\": \"mp4\", \"added\": \"1700000000\"},");
    }

    /**
     * Returns only the requests logged after the first mark entries. For example, with mark 12 and
     * 15 logged requests it returns the last 3. The result is a subList view of the returned list.
     */
    static List<String> since(int mark) throws Exception {
        List<String> all = AppTest.server().requests();
        return all.subList(mark, all.size());
    }

    static MovieStreamActivity openMovies() throws Exception {
        SharedPrefOthers others = SharedPrefOthers.getLoginInstance(RuntimeEnvironment.getApplication());
        // Fixing Normal sort and the built-in player before logging in means choices saved by
        // earlier tests cannot change list order or the activity a click starts.
        others.setMovieSort("Normal");
        others.savePlayerMovie("Build-In Player");
        NewDashboardActivity dashboard = AppTest.startLoggedIn("demo", "demo123", NewDashboardActivity.class);
        dashboard.findViewById(R.id.movies).performClick();
        MovieStreamActivity movies = AppTest.next(dashboard, MovieStreamActivity.class);
        // Returns only once the stream list has at least one row.
        AppTest.waitFor(() -> streams(movies).getAdapter().getItemCount() > 0);
        return movies;
    }

    static RecyclerView streams(MovieStreamActivity a) {
        return a.findViewById(R.id.channel_rcv);
    }

    static RecyclerView cats(MovieStreamActivity a) {
        return a.findViewById(R.id.category_rcv);
    }

    static View item(RecyclerView list, int pos) {
        // Measuring and laying out at 2000 by 6000 pixels binds enough rows that
        // findViewHolderForAdapterPosition finds the requested one. A position that is not laid
        // out gives null, and the itemView access then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 6000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Each row goes through item, so the list is measured and laid out again for every row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(text(item(list, i), R.id.name));
        return out;
    }

    static void category(MovieStreamActivity a, String name) {
        // A name missing from the category list gives indexOf -1, which item cannot resolve to a
        // row.
        item(cats(a), names(cats(a)).indexOf(name)).performClick();
    }

    static void menu(RecyclerView list, int pos, int itemId) {
        item(list, pos).findViewById(R.id.more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the chosen item id instead of clicking a shown
        // menu row. In these tests, ids 1, 2 and 3 stand for the favourite toggle, removal from
        // recently watched and reporting.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    static void pick(Dialog dialog, int listId, String name) {
        RecyclerView list = dialog.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = item(list, i);
            // Rows in some dialogs carry R.id.name and in others R.id.title, so the label id is
            // chosen per row from whichever view exists.
            if (((TextView) row.findViewById(row.findViewById(R.id.name) != null ? R.id.name : R.id.title)).getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        // Reached only when no row's text equals name.
        throw new AssertionError(name + " not listed");
    }

    static void pin(MovieStreamActivity movies, String pin) {
        category(movies, "Adult XXX");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-looper work so the PIN dialog's effects are visible to the assertions
        // that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadAllPanelListsPseudoAndServerCategoriesAndKeepsLockedOutOfAll() throws Exception {
        adultCategory();
        // Requests logged before this mark come from earlier setup. since(mark) then covers only
        // what opening the screen sent.
        int mark = AppTest.server().requests().size();
        MovieStreamActivity movies = openMovies();
        // Four fixed entries come before the panel's categories, and the inserted Adult XXX is
        // first among those.
        assertEquals(Arrays.asList("ALL", "FAVOURITES", "RECENTLY WATCHED", "RECENTLY ADDED", "Adult XXX", "Action", "Comedy"), names(cats(movies)));
        // Index 5 is Action. Adult XXX at index 4 is locked, so the initial selection skips it.
        assertTrue(item(cats(movies), 5).isSelected()); // the first unlocked one
        assertEquals(Arrays.asList("Last Keyframe", "Packet Storm", "Tiny Heist"), names(streams(movies)));
        // ALL shows a count of 6, yet its list below has five titles. The locked movie is counted
        // but not listed.
        assertEquals("6", text(item(cats(movies), 0), R.id.count));
        // With the panel's default load method, no request names a category.
        assertFalse(since(mark).stream().anyMatch(r -> r.contains("category_id=")));

        category(movies, "ALL");
        assertEquals(Arrays.asList("Buffering Forever", "The Laughing Codec", "Last Keyframe", "Packet Storm", "Tiny Heist"), names(streams(movies)));

        // A wrong PIN leaves the list on ALL's five movies. The correct PIN, 1234, then opens the
        // locked category.
        pin(movies, "0000");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.adapter_wrong_pin), ShadowToast.getTextOfLatestToast());
        assertEquals(5, streams(movies).getAdapter().getItemCount());
        pin(movies, "1234");
        assertEquals(Arrays.asList("Night Shift"), names(streams(movies)));
    }

    @Test
    public void loadEachPanelLoadsPerCategoryAndAllOnRequest() throws Exception {
        adultCategory();
        // Switching the panel's mob_content_load_method to each makes the screen fetch movies one
        // category at a time.
        data("panel", "\"mob_content_load_method\": \"all\"", "\"mob_content_load_method\": \"each\"");
        int mark = AppTest.server().requests().size();
        MovieStreamActivity movies = openMovies();
        assertEquals(Arrays.asList("Last Keyframe", "Packet Storm", "Tiny Heist"), names(streams(movies)));
        // Logged requests end with a space and a status, as in "GET path 200". The trailing space
        // therefore makes "category_id=10 " match category 10 only, and "get_vod_streams " match
        // only a request with no category.
        assertTrue(since(mark).stream().anyMatch(r -> r.contains("action=get_vod_streams&category_id=10 ")));
        assertFalse(since(mark).stream().anyMatch(r -> r.contains("action=get_vod_streams ")));

        category(movies, "ALL");
        Dialog ask = ShadowDialog.getLatestDialog();
        // Choosing ALL before everything is loaded opens this dialog instead of showing a list.
        assertEquals("Movies are not loaded completely.", text(ask.getWindow().getDecorView(), R.id.txtMessage1));
        int asked = AppTest.server().requests().size();
        ask.findViewById(R.id.btnReload).performClick();
        // The reload counts as finished only once this flag is true; the request log is checked
        // after that.
        AppTest.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("LPTV_PREF", 0).getBoolean("isMoviesAllLoaded", false));
        // The endsWith check finds the full, category-less request, answered with status 200.
        assertTrue(since(asked).stream().anyMatch(r -> r.endsWith("action=get_vod_streams 200")));
        category(movies, "ALL");
        assertEquals(5, streams(movies).getAdapter().getItemCount());
    }

    @Test
    public void searchFilterAndSort() throws Exception {
        MovieStreamActivity movies = openMovies();
        movies.findViewById(R.id.itemSort).performClick();
        // Each sort step looks up the latest dialog again, since the radio and save buttons belong
        // to the dialog opened by the itemSort click.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_atoz).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_save_password).performClick();
        assertEquals(Arrays.asList("Last Keyframe", "Packet Storm", "Tiny Heist"), names(streams(movies)));
        movies.findViewById(R.id.itemSort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_ztoa).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_save_password).performClick();
        assertEquals(Arrays.asList("Tiny Heist", "Packet Storm", "Last Keyframe"), names(streams(movies)));
        // Z-A reverses the A-Z order, and the choice persists in SharedPrefOthers, which
        // openMovies resets to Normal for the next test.
        assertEquals("Z-A", SharedPrefOthers.getLoginInstance(movies).getUserData().getString("movieSort", ""));

        movies.findViewById(R.id.itemFilter).performClick();
        movies.findViewById(R.id.genresFilter).performClick();
        pick(ShadowDialog.getLatestDialog(), R.id.playersRecycler, "Drama");
        assertEquals(Arrays.asList("Last Keyframe"), names(streams(movies)));
        movies.findViewById(R.id.actorsFilter).performClick();
        pick(ShadowDialog.getLatestDialog(), R.id.playersRecycler, "Bob Frame");
        // The two titles appear in Z-A order because the saved sort still applies to filtered
        // results.
        assertEquals(Arrays.asList("Tiny Heist", "Packet Storm"), names(streams(movies)));
        movies.findViewById(R.id.resetFilter).performClick();
        // Reset brings back all three titles of the selected category.
        assertEquals(3, streams(movies).getAdapter().getItemCount());

        movies.findViewById(R.id.itemSearch).performClick();
        ((EditText) movies.findViewById(R.id.search_view_movies)).setText("STORM");
        // The search ignores case: "STORM" matches Packet Storm. The filtered list is awaited
        // rather than checked at once.
        AppTest.waitFor(() -> names(streams(movies)).equals(Arrays.asList("Packet Storm")));
        // After switching to ALL, the same search field filters the wider list of five movies.
        category(movies, "ALL");
        ((EditText) movies.findViewById(R.id.search_view_movies)).setText("codec");
        assertEquals(Arrays.asList("The Laughing Codec"), names(streams(movies)));
        ((EditText) movies.findViewById(R.id.search_view_cat)).setText("com");
        AppTest.waitFor(() -> names(cats(movies)).equals(Arrays.asList("Comedy")));
    }

    @Test
    public void favouriteRecentAndPlay() throws Exception {
        MovieStreamActivity movies = openMovies();
        // In Normal order Tiny Heist is at position 2. The FAVOURITES count, at category row 1,
        // then reads 1.
        menu(streams(movies), 2, 1); // Tiny Heist: add to favourites
        assertEquals("1", text(item(cats(movies), 1), R.id.count));
        assertEquals(View.VISIBLE, item(streams(movies), 2).findViewById(R.id.fav).getVisibility());
        category(movies, "FAVOURITES");
        assertEquals(Arrays.asList("Tiny Heist"), names(streams(movies)));

        item(streams(movies), 0).performClick();
        Intent play = shadowOf(movies).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        // The play URL is the server base, then /movie/, the login's username and password, and
        // the stream id with its container extension.
        assertEquals(AppTest.server().baseUrl() + "/movie/demo/demo123/1001.mp4", play.getStringExtra("url"));
        assertEquals("Tiny Heist", play.getStringExtra("title"));
        category(movies, "RECENTLY WATCHED");
        assertEquals(Arrays.asList("Tiny Heist"), names(streams(movies)));

        menu(streams(movies), 0, 2); // remove from recently watched
        assertEquals(0, streams(movies).getAdapter().getItemCount());
        category(movies, "FAVOURITES");
        menu(streams(movies), 0, 1); // remove from favourites
        assertEquals(0, streams(movies).getAdapter().getItemCount());
        // Removing the only favourite brings the category count back to 0.
        assertEquals("0", text(item(cats(movies), 1), R.id.count));
    }

    @Test
    public void feedbackIsPostedAndTheServerAnswerShown() throws Exception {
        MovieStreamActivity movies = openMovies();
        menu(streams(movies), 1, 3); // Packet Storm: report
        Dialog feedback = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.btnSubmit).performClick();
        // With no reason selected the submit is refused by a toast, and the same dialog is used
        // for the second attempt.
        assertEquals("Please Select Reason!", ShadowToast.getTextOfLatestToast());

        feedback.findViewById(R.id.txtReason).performClick();
        pick(ShadowDialog.getLatestDialog(), R.id.reasonsRecycler, "Something else");
        assertEquals("Something else", text(feedback.getWindow().getDecorView(), R.id.txtReason));
        // Choosing "Something else" reveals the free-text field edtQuery.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.edtQuery).getVisibility());
        ((EditText) feedback.findViewById(R.id.edtQuery)).setText("no sound & no picture");
        feedback.findViewById(R.id.btnSubmit).performClick();
        // Waits until the server's answer appears as a toast.
        AppTest.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Thank you!"));
        assertEquals("Thank you! Your report (other) about \"Packet Storm\" was recorded.", ShadowToast.getTextOfLatestToast());
        // The logged request shows the reason sent as "other" and the message percent-encoded.
        // Spaces become %20 and & becomes %26, so the message cannot split the query.
        assertTrue(AppTest.server().requests().contains("POST /player_api.php?username=demo&password=demo123&action=feedback&reason=other"
                + "&custom_msg=no%20sound%20%26%20no%20picture&type=movies&stream_id=1002 200"));
    }
}
