/*
 * Drives the series screens end to end against the shared stub server from AppTest. Each test logs
 * in through the splash screen and opens the series list from the dashboard. From there it moves
 * on with clicks, popup-menu actions and dialog buttons, picking up each newly started activity
 * with AppTest.next. Assertions read row texts from laid-out RecyclerViews, the favourite and
 * recently watched tables in Database, the latest toast or dialog, and the requests the stub
 * recorded.
 */
package com.talvedor.player.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.AppTest;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.MovieStreamsGetterSetter;
import com.talvedor.player.GetterSetter.SeriesStreamsGetterSetter;
import com.talvedor.player.R;
import com.talvedor.player.utility.Constants;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The series jobs, from the dashboard's Series button on: categories, search, filter, sort, favourite, details,
// seasons, episodes, recently watched, play, download and feedback.
@RunWith(RobolectricTestRunner.class)
public class SeriesJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Empty sort values put each list back in its default order. With no stored download
     * timestamps, the daily download limit starts from zero. The unlocked categories sit in a
     * static list, so without clearing it a category unlocked in one test would stay open for the
     * next.
     */
    @Before
    public void reset() {
        SharedPrefOthers.getLoginInstance(app).setSeriesSort("");
        SharedPrefOthers.getLoginInstance(app).setEpisodeSort("");
        SharedPrefOthers.getLoginInstance(app).setSeasonSort("");
        SharedPrefOthers.getLoginInstance(app).getUserData().edit().remove("downloadTimestamps").commit();
        Constants.unlockedCategoriesList.clear();
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Measures and lays out the whole window at a fixed 1920 by 4000 pixels so the RecyclerView
     * binds its rows. findViewHolderForAdapterPosition returns null for a row that is not laid
     * out, and reading itemView would then throw, so every row a test reads must fit in that
     * height.
     */
    private static View row(RecyclerView list, int pos) {
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1920, 4000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Reads the given view's text from every row in adapter order. Because each row call lays the
     * window out again, the result reflects the adapter as it is at that moment.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        return out;
    }

    /**
     * EpisodeActivity keeps its items in my_recycler_view, while the series and season screens use
     * channel_rcv; in both cases the row's name view is read.
     */
    private static List<String> shown(Activity screen) {
        return texts(list(screen, screen instanceof EpisodeActivity ? R.id.my_recycler_view : R.id.channel_rcv), R.id.name);
    }

    /**
     * True when any single recorded request contains every given part, such as both the method and
     * the path. The IOException is rethrown unchecked because this runs inside BooleanSupplier
     * lambdas, which cannot throw checked exceptions.
     */
    private static boolean requested(String... parts) {
        try {
            return AppTest.server().requests().stream().anyMatch(r -> Arrays.stream(parts).allMatch(r::contains));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // the dashboard, once the splash screen's background load of the series has ended
    private static NewDashboardActivity dashboard() throws Exception {
        NewDashboardActivity dashboard = AppTest.startLoggedIn("demo", "demo123", NewDashboardActivity.class);
        AppTest.waitFor(() -> Constants.isSeriesStreamsLoaded);
        return dashboard;
    }

    /**
     * The series list fills after the screen starts, so waiting for a non-empty adapter keeps
     * tests from reading an empty list.
     */
    private static SeriesCategoryActivity seriesScreen() throws Exception {
        NewDashboardActivity dashboard = dashboard();
        dashboard.findViewById(R.id.series).performClick();
        SeriesCategoryActivity screen = AppTest.next(dashboard, SeriesCategoryActivity.class);
        AppTest.waitFor(() -> list(screen, R.id.channel_rcv).getAdapter().getItemCount() > 0);
        return screen;
    }

    private static void category(SeriesCategoryActivity screen, int pos) {
        row(list(screen, R.id.series_category_recycler_view), pos).performClick();
    }

    private static SeriesDetailActivity details(SeriesCategoryActivity screen, int pos) throws Exception {
        row(list(screen, R.id.channel_rcv), pos).performClick();
        return AppTest.next(screen, SeriesDetailActivity.class);
    }

    /**
     * On the detail screen, the tv_add_to_fav view is the one that starts SeasonActivity. The
     * episode adapter may not exist yet when the screen starts, so the wait checks for null before
     * counting rows.
     */
    private static SeasonActivity seasons(SeriesDetailActivity detail) throws Exception {
        detail.findViewById(R.id.tv_add_to_fav).performClick();
        SeasonActivity season = AppTest.next(detail, SeasonActivity.class);
        AppTest.waitFor(() -> list(season, R.id.channel_rcv).getAdapter() != null && list(season, R.id.channel_rcv).getAdapter().getItemCount() > 0);
        return season;
    }

    /**
     * Returns the latest popup's menu after the row's more button opens it. Tests then run items
     * by id, and the same id does different things per screen: 1 toggles a favourite on the series
     * list but starts a download on the season screen.
     */
    private static android.view.Menu menu(View row) {
        row.findViewById(R.id.more).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    @Test
    public void categoriesSearchAndSort() throws Exception {
        SeriesCategoryActivity screen = seriesScreen();
        RecyclerView cats = list(screen, R.id.series_category_recycler_view);
        // Later calls pick categories by these positions: 0 ALL, 1 FAVOURITES, 2 RECENTLY WATCHED,
        // 3 RECENTLY ADDED, 4 Drama, 5 Kids.
        assertEquals(List.of("ALL", "FAVOURITES", "RECENTLY WATCHED", "RECENTLY ADDED", "Drama", "Kids"), texts(cats, R.id.name));
        assertEquals(List.of("2", "0", "0", "2", "1", "1"), texts(cats, R.id.count));
        // Before any category is picked, the list holds only Stub Street; picking ALL at position
        // 0 shows both series.
        assertEquals(List.of("Stub Street"), shown(screen));
        category(screen, 5);
        assertEquals(List.of("Pixel Pals"), shown(screen));
        category(screen, 0);
        assertEquals(List.of("Stub Street", "Pixel Pals"), shown(screen));

        screen.findViewById(R.id.itemSearch).performClick();
        ((EditText) screen.findViewById(R.id.search_view_movies)).setText("pix");
        AppTest.waitFor(() -> shown(screen).equals(List.of("Pixel Pals")));
        ((EditText) screen.findViewById(R.id.search_view_cat)).setText("kid");
        AppTest.waitFor(() -> texts(cats, R.id.name).equals(List.of("Kids")));
        ((EditText) screen.findViewById(R.id.search_view_movies)).setText("");
        AppTest.waitFor(() -> shown(screen).size() == 2);

        screen.findViewById(R.id.itemSort).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        // rb_atoz selects A to Z order and bt_save_password applies it. The choice is stored as
        // 'A-Z' under seriesSort, which reset() clears before the next test.
        sort.findViewById(R.id.rb_atoz).performClick();
        sort.findViewById(R.id.bt_save_password).performClick();
        assertEquals(List.of("Pixel Pals", "Stub Street"), shown(screen));
        assertEquals("A-Z", SharedPrefOthers.getLoginInstance(app).getUserData().getString("seriesSort", ""));
    }

    @Test
    public void filterByGenreAndActor() throws Exception {
        SeriesCategoryActivity screen = seriesScreen();
        // Position 3, RECENTLY ADDED, lists Pixel Pals before Stub Street.
        category(screen, 3);
        assertEquals(List.of("Pixel Pals", "Stub Street"), shown(screen));
        screen.findViewById(R.id.itemFilter).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.filterLayout).getVisibility());

        screen.findViewById(R.id.genresFilter).performClick();
        RecyclerView genres = ShadowDialog.getLatestDialog().findViewById(R.id.playersRecycler);
        assertEquals(List.of("Animation", "Drama", "Kids"), texts(genres, R.id.name));
        // Row 1 is Drama, which leaves only Stub Street and writes the genre's name onto the
        // genresFilter button.
        row(genres, 1).performClick();
        assertEquals(List.of("Stub Street"), shown(screen));
        AppTest.assertText("Drama", screen, R.id.genresFilter);

        screen.findViewById(R.id.actorsFilter).performClick();
        RecyclerView actors = ShadowDialog.getLatestDialog().findViewById(R.id.playersRecycler);
        assertEquals(List.of("Ada Pixel", "Dee Buffer", "Eve Stream"), texts(actors, R.id.name));
        // Row 2 is Eve Stream, whose only series is Pixel Pals. Since Pixel Pals is not Drama and
        // the genre button goes back to its select_genre prompt, choosing an actor replaces the
        // genre choice rather than combining with it.
        row(actors, 2).performClick();
        assertEquals(List.of("Pixel Pals"), shown(screen));
        AppTest.assertText(app.getString(R.string.select_genre), screen, R.id.genresFilter);

        screen.findViewById(R.id.resetFilter).performClick();
        assertEquals(2, shown(screen).size());
        assertEquals("Filters Reset", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsAndFavourite() throws Exception {
        SeriesCategoryActivity screen = seriesScreen();
        // a favourite movie whose id is the series' id stays when the series is removed
        Database db = new Database(app);
        db.addFavMovie(new MovieStreamsGetterSetter(1, "Same Id", "", "", "movie", 501, "", "", "", "", 1, "mp4", 0, ""), "demo");
        // Menu item 1 on the series list toggles the favourite: the first run adds Stub Street and
        // the second takes it out again.
        menu(row(list(screen, R.id.channel_rcv), 0)).performIdentifierAction(1, 0);
        assertEquals(1, db.getFavSeries("demo").size());
        menu(row(list(screen, R.id.channel_rcv), 0)).performIdentifierAction(1, 0);
        assertTrue(db.getFavSeries("demo").isEmpty());
        assertEquals(1, db.getFavMovie("demo").size());

        // Row 0 is Stub Street. Its details screen joins the cast with a comma and a space and
        // shows the release date as a plain string.
        SeriesDetailActivity detail = details(screen, 0);
        AppTest.assertText("Stub Street", detail, R.id.tv_movie_name);
        AppTest.assertText("Fay Muxer", detail, R.id.tv_director_info);
        AppTest.assertText("Drama", detail, R.id.tv_genre_info);
        AppTest.assertText("Ada Pixel, Dee Buffer", detail, R.id.tv_cast_info);
        AppTest.assertText("2021-03-01", detail, R.id.tv_release_date_info);

        // On this screen tv_detail_back_btn toggles the favourite and relabels itself. The stored
        // row keeps details such as the director, not just the id.
        detail.findViewById(R.id.tv_detail_back_btn).performClick();
        AppTest.assertText("Remove from favourites", detail, R.id.tv_detail_back_btn);
        List<SeriesStreamsGetterSetter> favs = new Database(app).getFavSeries("demo");
        assertEquals(1, favs.size());
        assertEquals(501, favs.get(0).getSeries_id());
        assertEquals("Fay Muxer", favs.get(0).getDirector());

        // Position 1 is FAVOURITES: it now lists the series, and its count in the category list
        // rises to 1.
        category(screen, 1);
        assertEquals(List.of("Stub Street"), shown(screen));
        assertEquals("1", texts(list(screen, R.id.series_category_recycler_view), R.id.count).get(1));
        // the favourite's details come from what was stored
        SeriesDetailActivity again = details(screen, 0);
        AppTest.assertText("Fay Muxer", again, R.id.tv_director_info);
        // Opened from favourites, the same button now removes the series. The movie favourite that
        // shares id 501 stays.
        again.findViewById(R.id.tv_detail_back_btn).performClick();
        assertEquals("Remove from favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(new Database(app).getFavSeries("demo").isEmpty());
        assertEquals(1, db.getFavMovie("demo").size());
    }

    @Test
    public void seasonsEpisodesPlayAndRecentlyWatched() throws Exception {
        SeriesCategoryActivity screen = seriesScreen();
        // The season screen opens on season 1, and its episode titles carry an E-number prefix
        // that the all-episodes list leaves out.
        SeasonActivity season = seasons(details(screen, 0));
        AppTest.assertText("Stub Street", season, R.id.tv_settings);
        AppTest.assertText("Director: Fay Muxer", season, R.id.tvDirector);
        RecyclerView seasons = list(season, R.id.series_season_recycler_view);
        assertEquals(List.of("Season 1", "Season 2"), texts(seasons, R.id.name));
        assertEquals(List.of("E1 · Stub Street - S01E01 - Moving In", "E2 · Stub Street - S01E02 - The Fence"), texts(list(season, R.id.channel_rcv), R.id.title));
        // Picking Season 2 replaces the episode list after a delay, so the test waits for the new
        // titles.
        row(seasons, 1).performClick();
        AppTest.waitFor(() -> texts(list(season, R.id.channel_rcv), R.id.title).equals(
                List.of("E1 · Stub Street - S02E01 - Winter", "E2 · Stub Street - S02E02 - Spring")));

        // Row 1 of season 2 starts the player with a URL made of the stub base, /series/, the
        // login and 50202.ts. The stub must then see that stream requested.
        row(list(season, R.id.channel_rcv), 1).performClick();
        VideoViewActivity player = AppTest.next(season, VideoViewActivity.class);
        assertEquals(AppTest.server().baseUrl() + "/series/demo/demo123/50202.ts", player.getIntent().getStringExtra("url"));
        assertEquals("Stub Street - S02E02 - Spring", player.getIntent().getStringExtra("title"));
        AppTest.waitFor(() -> requested("GET /series/demo/demo123/50202.ts"));

        // Position 2, RECENTLY WATCHED, opens EpisodeActivity instead of filtering in place.
        // Playing the episode above is what put it on that list.
        category(screen, 2);
        EpisodeActivity watched = AppTest.next(screen, EpisodeActivity.class);
        assertEquals(List.of("Stub Street - S02E02 - Spring"), shown(watched));
        // a recently watched episode can be taken off the list
        menu(row(list(watched, R.id.my_recycler_view), 0)).performIdentifierAction(1, 0);
        // Removal both empties the adapter and deletes this user's recently watched row from
        // Database.
        assertEquals(0, list(watched, R.id.my_recycler_view).getAdapter().getItemCount());
        assertTrue(new Database(app).getRecWatchSeries("demo").isEmpty());
    }

    @Test
    public void allEpisodesAndSearch() throws Exception {
        SeriesDetailActivity detail = details(seriesScreen(), 0);
        // tv_play opens EpisodeActivity with every episode of both seasons in season order. The
        // episode adapter is set later, hence the null wait.
        detail.findViewById(R.id.tv_play).performClick();
        EpisodeActivity episodes = AppTest.next(detail, EpisodeActivity.class);
        AppTest.waitFor(() -> list(episodes, R.id.my_recycler_view).getAdapter() != null);
        assertEquals(List.of("Stub Street - S01E01 - Moving In", "Stub Street - S01E02 - The Fence",
                "Stub Street - S02E01 - Winter", "Stub Street - S02E02 - Spring"), shown(episodes));
        // fetched episodes are not in the recently watched list: no removal offered
        assertNull(menu(row(list(episodes, R.id.my_recycler_view), 0)).findItem(1));

        episodes.findViewById(R.id.itemSearch).performClick();
        ((EditText) episodes.findViewById(R.id.search_view_episodes)).setText("win");
        AppTest.waitFor(() -> shown(episodes).equals(List.of("Stub Street - S02E01 - Winter")));
    }

    @Test
    public void downloadIsEnqueuedAndRefusedPastThreeADay() throws Exception {
        SeasonActivity season = seasons(details(seriesScreen(), 0));
        // Menu item 1 on a season row starts a download request. The confirm dialog appears later,
        // so the wait checks that it exists and already has btn_yes.
        menu(row(list(season, R.id.channel_rcv), 0)).performIdentifierAction(1, 0);
        AppTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // Confirming opens DownloadedSeriesActivity and shows a toast while Fetch starts the
        // download.
        AppTest.next(season, DownloadedSeriesActivity.class);
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
        // The file goes under the app's external Downloads folder, nested as app name, Series,
        // category, series, season, then episode title.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                app.getString(R.string.app_name) + "/Series/Drama/Stub Street/S1/Stub Street - S01E01 - Moving In");
        // A one-element array lets the lambda keep the matching Download between polls. Each poll
        // asks Fetch again and keeps the download whose URL ends in /50101.mp4, so the wait ends
        // only once that download reports COMPLETED.
        Download[] done = {null};
        AppTest.waitFor(() -> {
            Constants.fetch.getDownloads(l -> l.forEach(d -> done[0] = d.getUrl().endsWith("/50101.mp4") ? d : done[0]));
            return done[0] != null && done[0].getStatus() == Status.COMPLETED;
        });
        assertEquals(AppTest.server().baseUrl() + "/series/demo/demo123/50101.mp4", done[0].getUrl());
        assertTrue(file.length() > 0);

        // Since reset() cleared the timestamps, the first download plus these two make three
        // within 24 hours, so the next request must be refused.
        SharedPrefOthers prefs = SharedPrefOthers.getLoginInstance(app);
        prefs.addDownloadTimestamp(System.currentTimeMillis());
        prefs.addDownloadTimestamp(System.currentTimeMillis());
        // The old dialog is kept so the wait below can tell the new confirm dialog apart from it.
        Dialog first = ShadowDialog.getLatestDialog();
        menu(row(list(season, R.id.channel_rcv), 1)).performIdentifierAction(1, 0);
        AppTest.waitFor(() -> ShadowDialog.getLatestDialog() != first);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals("Download limit reached (3 per 24 hours)", ShadowToast.getTextOfLatestToast());
        // The refusal comes before any request, so the stub never sees the second episode's
        // stream.
        assertFalse(requested("/series/demo/demo123/50102"));
    }

    @Test
    public void feedbackIsPostedWithReasonAndMessage() throws Exception {
        SeasonActivity season = seasons(details(seriesScreen(), 0));
        // Menu item 2 on a season row opens the report dialog for that episode.
        menu(row(list(season, R.id.channel_rcv), 1)).performIdentifierAction(2, 0);
        Dialog feedback = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Select Reason!", ShadowToast.getTextOfLatestToast());

        feedback.findViewById(R.id.txtReason).performClick();
        // Row 4 of the reasons list is Something else, which is the choice that reveals the
        // free-text box.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.reasonsRecycler), 4).performClick();
        assertEquals("Something else", ((TextView) feedback.findViewById(R.id.txtReason)).getText().toString());
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.edtQuery).getVisibility());
        ((EditText) feedback.findViewById(R.id.edtQuery)).setText("No sound & no picture");
        feedback.findViewById(R.id.btnSubmit).performClick();
        // The POST carries the reason code 'other' and the form-encoded message. 'No sound & no
        // picture' becomes No+sound+%26+no+picture: spaces turn into plus signs and the ampersand
        // into %26, so it does not split the query. stream_id is the second episode of season 1.
        AppTest.waitFor(() -> requested("POST /player_api.php?username=demo&password=demo123&action=feedback&reason=other"
                + "&custom_msg=No+sound+%26+no+picture&type=series&stream_id=50102"));
        AppTest.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Thank you! Your report (other)"));
    }

    @Test
    public void lockedCategoryNeedsThePinAndStaysOutOfAll() throws Exception {
        NewDashboardActivity dashboard = dashboard();
        // The flag is written once the dashboard is up and before the series screen starts. With
        // it set, the Kids row at position 5 asks for a PIN, and ALL leaves that category's series
        // out.
        app.getSharedPreferences("LPTV_PREF", 0).edit().putBoolean("21", true).commit();
        dashboard.findViewById(R.id.series).performClick();
        SeriesCategoryActivity screen = AppTest.next(dashboard, SeriesCategoryActivity.class);
        AppTest.waitFor(() -> list(screen, R.id.channel_rcv).getAdapter().getItemCount() > 0);
        category(screen, 0);
        assertEquals(List.of("Stub Street"), shown(screen));

        category(screen, 5);
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(pin).getView()).setText("9999");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever work the click left queued before the toast and the
        // list are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.adapter_wrong_pin), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Stub Street"), shown(screen));

        category(screen, 5);
        pin = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(pin).getView()).setText("1234");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Pixel Pals"), shown(screen));
    }
}
