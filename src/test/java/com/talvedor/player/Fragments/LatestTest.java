/*
 * Robolectric tests that drive the dashboard's latest-movies and latest-series pages against a
 * stub server. They cover built-in playback, downloads, toggling a series favourite, opening a
 * series' seasons, and blocking play or download by connection count and by the 24-hour download
 * limit, then hand playback to an external player. dashboard() resets the player choice and
 * download history before logging in. page() and item() find a page's list, wait for it to fill,
 * and lay it out so rows can be clicked. The login singleton is logged out after every test, and
 * the shared Constants.fetch downloader is cleaned up inside the test that uses it.
 */
package com.talvedor.player.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.Activities.DownloadedMoviesActivity;
import com.talvedor.player.Activities.NewDashboardActivity;
import com.talvedor.player.Activities.SeasonActivity;
import com.talvedor.player.Activities.SharedPrefOthers;
import com.talvedor.player.AppTest;
import com.talvedor.player.CustomPlayerUI.PlayerActivity;
import com.talvedor.player.R;
import com.talvedor.stubs.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import com.talvedor.player.Activities.SharedPrefManager;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.AppInfo;
import com.talvedor.player.GetterSetter.MovieStreamsGetterSetter;
import com.talvedor.player.utility.Constants;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LatestTest {
    /**
     * JUnit runs this after each test, including failed ones, so the next test's login starts from
     * a logged-out state.
     */
    @After
    public void logout() {
        SharedPrefManager.getLoginInstance(RuntimeEnvironment.getApplication()).logout(); // the singleton outlives the test
    }

    /**
     * Selecting the built-in player makes play clicks start PlayerActivity. Removing the
     * timestamps makes the 24-hour download count start at 0, so one confirmed download later
     * reads back as exactly 1.
     */
    static NewDashboardActivity dashboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefOthers.getLoginInstance(app).savePlayerMovie("Build-In Player");
        SharedPrefOthers.getLoginInstance(app).getUserData().edit().remove("downloadTimestamps").commit();
        return AppTest.startLoggedIn("demo", "demo123", NewDashboardActivity.class);
    }

    /**
     * Returns the list from the first attached fragment of the given type, after waiting until its
     * adapter has at least one row so position 0 exists. It fails with AssertionError when no such
     * fragment is attached.
     */
    static RecyclerView page(NewDashboardActivity dashboard, Class<? extends Fragment> type, int listId) throws Exception {
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                RecyclerView list = f.requireView().findViewById(listId);
                AppTest.waitFor(() -> list.getAdapter().getItemCount() > 0);
                return list;
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out, so without this
     * findViewHolderForAdapterPosition would return null. The list is given a fixed 1280x720 size,
     * large enough to hold the first row.
     */
    static View item(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 720);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * The id must name a TextView, otherwise the cast throws.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void latestMoviePlaysInTheBuiltInPlayerAndDownloads() throws Exception {
        NewDashboardActivity dashboard = dashboard();
        StubServer server = AppTest.server();
        RecyclerView movies = page(dashboard, LatestMoviesFragment.class, R.id.lmRecycler);
        assertEquals("Buffering Forever", text(item(movies, 0), R.id.name));

        // The built-in player was chosen in dashboard(), so the click should start PlayerActivity
        // with the stream id and the "latestMovie" type.
        item(movies, 0).findViewById(R.id.playCard).performClick();
        Intent play = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1102, play.getIntExtra("id", 0));
        assertEquals("latestMovie", play.getStringExtra("type"));

        // Downloading asks for confirmation first. Accepting it should open the downloads screen,
        // show a toast and add one entry to the 24-hour count.
        item(movies, 0).findViewById(R.id.downloadCard).performClick();
        AppTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        AppTest.next(dashboard, DownloadedMoviesActivity.class);
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SharedPrefOthers.getLoginInstance(dashboard).getDownloadsInLast24Hours());
        // The stub logs each request as method, path and status. The prefix "20" matches any 2xx
        // status, such as 200 or 206.
        AppTest.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /movie/demo/demo123/1102.mp4 20")));
        // The file is stored under the app-name folder, then Movies, then the category folder.
        File file = new File(dashboard.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), dashboard.getString(R.string.app_name) + "/Movies/Comedy/1102.mp4");
        AppTest.waitFor(file::exists);
    }

    @Test
    public void latestSeriesOpensItsSeasons() throws Exception {
        NewDashboardActivity dashboard = dashboard();
        StubServer server = AppTest.server();
        RecyclerView series = page(dashboard, LatestSeriesFragment.class, R.id.lsRecycler);
        assertEquals("Pixel Pals", text(item(series, 0), R.id.name));
        // taking the series off the favourites keeps the favourite movie with the same id
        Database db = new Database(dashboard);
        db.addFavMovie(new MovieStreamsGetterSetter(1, "Same Id", "", "", "movie", 502, "", "", "", "", 1, "mp4", 0, ""), "demo");
        // The first click adds the series as a favourite, and the second removes it again.
        item(series, 0).findViewById(R.id.favCard).performClick();
        assertEquals(1, db.getFavSeries("demo").size());
        item(series, 0).findViewById(R.id.favCard).performClick();
        assertTrue(db.getFavSeries("demo").isEmpty());
        assertEquals(1, db.getFavMovie("demo").size());
        item(series, 0).findViewById(R.id.playCard).performClick();
        // Opening a series passes its id, 502, and its category, 21, to the seasons screen, which
        // then asks the server for that series' info.
        SeasonActivity seasons = AppTest.next(dashboard, SeasonActivity.class);
        assertEquals(502, seasons.getIntent().getIntExtra("seriesID", 0));
        assertEquals(21, seasons.getIntent().getIntExtra("catId", 0));
        AppTest.waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("action=get_series_info&series_id=502 200")));
    }

    /**
     * The downloader reports its downloads through a callback. Idling the main looper runs the
     * queued work, so status[0] is filled before it is read. A single-element array lets the
     * lambda write the result. It returns null if the request is unknown.
     */
    static Status status(Request request) {
        Status[] status = {null};
        Constants.fetch.getDownloads(list -> {
            for (Download d : list) if (d.getId() == request.getId()) status[0] = d.getStatus();
        });
        shadowOf(Looper.getMainLooper()).idle();
        return status[0];
    }

    @Test
    public void oneConnectionWaitsForDownloadsThenLimitAndExternalPlayer() throws Exception {
        NewDashboardActivity dashboard = dashboard();
        StubServer server = AppTest.server();
        RecyclerView movies = page(dashboard, LatestMoviesFragment.class, R.id.lmRecycler);
        String wait = "Wait until previous downloads are completed!";
        CountDownLatch open = new CountDownLatch(1); // a download that hangs until the end
        // Port 0 lets the system pick a free loopback port. Each request blocks until the latch
        // opens or 30 seconds pass, then gets a 404 with no body (-1). The cached pool stops a
        // blocked handler from holding up other requests.
        HttpServer gate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gate.setExecutor(Executors.newCachedThreadPool());
        gate.createContext("/", ex -> {
            try {
                open.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        gate.start();
        File dir = new File(dashboard.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), dashboard.getString(R.string.app_name) + "/Movies/Action");
        Request held = new Request("http://127.0.0.1:" + gate.getAddress().getPort() + "/movie/demo/demo123/1001.mp4", "file://" + dir + "/1001.mp4");
        try {
            // This request stays unfinished, so it counts as an active download for the rest of
            // the try block.
            Constants.fetch.enqueue(held, null, null);
            AppTest.waitFor(() -> status(held) == Status.DOWNLOADING || status(held) == Status.QUEUED);
            // With max_connections at 1 and one download active, both play and download must be
            // refused with the wait toast.
            SharedPrefManager.getLoginInstance(dashboard).getUserData().edit().putString("max_connections", "1").commit();
            item(movies, 0).findViewById(R.id.playCard).performClick();
            AppTest.waitFor(() -> wait.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(dashboard).getNextStartedActivity());
            // Clearing the toast makes the next wait see a new toast, not the one left from the
            // play click.
            ShadowToast.reset();
            item(movies, 0).findViewById(R.id.downloadCard).performClick();
            AppTest.waitFor(() -> wait.equals(ShadowToast.getTextOfLatestToast()));
            // Download is refused before the confirmation dialog is shown.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // Removing the request, opening the latch and stopping the server with no delay
            // release the downloader and the handler threads before the later steps.
            Constants.fetch.remove(held.getId());
            open.countDown();
            gate.stop(0);
        }

        // served marks where this step's requests begin, so the check below looks only at requests
        // made after the download limit was hit.
        int served = server.requests().size();
        // Three timestamps inside the last 24 hours reach the limit of 3, so the confirmed
        // download below must be refused and fetch nothing under /movie/.
        for (int i = 0; i < 3; i++) SharedPrefOthers.getLoginInstance(dashboard).addDownloadTimestamp(System.currentTimeMillis());
        item(movies, 0).findViewById(R.id.downloadCard).performClick();
        AppTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals("Download limit reached (3 per 24 hours)", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().subList(served, server.requests().size()).stream().anyMatch(r -> r.contains("/movie/")));

        // With VLC installed, registered and selected, play should send an ACTION_VIEW intent to
        // that package carrying the stream URL instead of starting PlayerActivity.
        AppTest.installPlayer("org.videolan.vlc", "VLC");
        new Database(dashboard).addPlayer(new AppInfo("VLC", "org.videolan.vlc"));
        SharedPrefOthers.getLoginInstance(dashboard).savePlayerMovie("VLC");
        item(movies, 0).findViewById(R.id.playCard).performClick();
        // Peeking leaves the intent queued, so getNextStartedActivity below still returns it.
        AppTest.waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent play = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("org.videolan.vlc", play.getPackage());
        assertEquals(server.baseUrl() + "/movie/demo/demo123/1102.mp4", play.getDataString());
    }
}
