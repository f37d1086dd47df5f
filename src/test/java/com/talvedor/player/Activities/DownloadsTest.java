package com.talvedor.player.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.talvedor.player.CustomPlayerUI.PlayerActivity;
import com.talvedor.player.Database.Database;
import com.talvedor.player.Fragments.DownloadingMoviesFragment;
import com.talvedor.player.GetterSetter.AllData;
import com.talvedor.player.GetterSetter.AppInfo;
import com.talvedor.player.GetterSetter.MovieStreamsGetterSetter;
import com.talvedor.player.GetterSetter.SeriesCategoryGetterSetter;
import com.talvedor.player.GetterSetter.SeriesStreamsGetterSetter;
import com.talvedor.player.R;
import com.talvedor.player.utility.Constants;
import com.talvedor.stubs.StubServer;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Drives the download screens against a real Fetch queue, with a local stub server supplying the
 * files.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private StubServer server;
    private HttpServer gate;
    /**
     * JUnit makes a new instance per test, so each test starts with a closed latch; one countDown
     * releases every request the gate holds.
     */
    private final CountDownLatch open = new CountDownLatch(1);
    private File root;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        server = StubServer.start(0, new File("stubs/data"));
        // holds each download until open, then sends it on to the server
        gate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Without an executor every exchange runs on the server's single dispatcher thread, so one
        // held request would block every other download.
        gate.setExecutor(Executors.newCachedThreadPool());
        gate.createContext("/", ex -> {
            try {
                // The 15-second cap keeps a never-opened gate from hanging forever; on timeout or
                // interrupt the request is still redirected.
                open.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // The path and query are kept, so a request for /movie/… on the gate becomes the same
            // path on the stub server.
            ex.getResponseHeaders().set("Location", server.baseUrl() + ex.getRequestURI());
            // A length of -1 sends the 302 with no body.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        gate.start();
        // a logged-in user, with the server's catalogue loaded
        app.getSharedPreferences("shared_pref", 0).edit().putString("username", "demo").putString("password", "demo123").apply();
        // "burl" points the app at the stub server instead of a real panel.
        app.getSharedPreferences("CONFIG_PREF", 0).edit().putString("burl", server.baseUrl()).apply();
        SharedPrefOthers.getLoginInstance(app).savePlayerMovie("Build-In Player");
        SharedPrefOthers.getLoginInstance(app).savePlayerSeries("Build-In Player");
        // Constants.AllData is static, so each test replaces it rather than inheriting another
        // test's catalogue.
        Constants.AllData = new AllData();
        // Stream 1001 in category "Action" is what gives the downloading row the title "Tiny
        // Heist"; 1002 has no entry.
        Constants.AllData.setMovieStreamsGetterSetters(Arrays.asList(new MovieStreamsGetterSetter(1, "Tiny Heist", "Action", "", "movie", 1001, "", "7.4", "3.7", "", 10, "mp4", 0, "")));
        Constants.AllData.setSeriesCategoryGetterSetters(Arrays.asList(new SeriesCategoryGetterSetter(20, "Drama", 0, 1, "")));
        // Series 501 sits in category 20, "Drama", which matches the first folder of the episode
        // path below.
        Constants.AllData.setSeriesStreamsGetterSetters(Arrays.asList(new SeriesStreamsGetterSetter(1, "Stub Street", 501, "", "", "", "", "", "", "", "8.1", "4", "", "", "45", 20)));
        // Downloads are written under <external Downloads>/<app name>, laid out as
        // Movies/<category>/<id>.<ext> or Series/<category>/<series>/<season>/<episode>.
        root = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), app.getString(R.string.app_name));
    }

    @After
    public void tearDown() {
        // Releases any handler still waiting before the gate stops, so its threads do not sit out
        // the 15 seconds.
        open.countDown();
        gate.stop(0);
        server.stop();
    }

    /**
     * At most 400 rounds of 25 ms, about 10 s; the main looper is idled each round so posted
     * callbacks and UI updates run.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns null when the queue no longer has a download with that id, for example after it was
     * deleted.
     */
    private static Status status(Request request) {
        Status[] status = {null};
        Constants.fetch.getDownloads(list -> {
            for (Download d : list) if (d.getId() == request.getId()) status[0] = d.getStatus();
        });
        // The getDownloads result is only taken as arrived once the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        return status[0];
    }

    /**
     * Two fixed-size passes let the RecyclerView bind its rows; 3000 px is tall enough that every
     * row used here exists.
     */
    private static RecyclerView list(Activity activity, int id) {
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1280, 3000);
        }
        return activity.findViewById(id);
    }

    /**
     * Throws a NullPointerException if that position has no bound row, so lists are fetched again
     * through list() after each change.
     */
    private static View row(RecyclerView list, int pos) {
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void rename(int pos, RecyclerView list, String name) {
        row(list, pos).findViewById(R.id.imgRename).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtFileName)).setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
    }

    private static void delete(View button) {
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
    }


    @Test
    public void movieDownloadsThenPlaysRenamesAndDeletes() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(DownloadedMoviesActivity.class).setup().get();
        File movie = new File(root, "Movies/Action/1001.mp4"), other = new File(root, "Movies/Action/1002.ts");
        // Both movies go through the gate, so they stay at 0% and queued until the latch opens.
        Request held = new Request("http://127.0.0.1:" + gate.getAddress().getPort() + "/movie/demo/demo123/1001.mp4", "file://" + movie);
        Request second = new Request(held.getUrl().replace("1001.mp4", "1002.ts"), "file://" + other);
        Constants.fetch.enqueue(held, null, null).enqueue(second, null, null);

        waitFor(() -> list(screen, R.id.recyclerView).getAdapter().getItemCount() == 2);
        RecyclerView downloading = list(screen, R.id.recyclerView);
        assertEquals("Tiny Heist", text(row(downloading, 0), R.id.txtTitle));
        // 1002 is not in the catalogue, so its row falls back to the file's id as its title.
        assertEquals("1002", text(row(downloading, 1), R.id.txtTitle));
        assertTrue(text(row(downloading, 0), R.id.txtProgress).startsWith("0%"));

        row(downloading, 0).findViewById(R.id.btnAction).performClick();
        waitFor(() -> text(row(list(screen, R.id.recyclerView), 0), R.id.btnAction).equals("Resume"));
        assertEquals(Status.PAUSED, status(held));
        assertEquals("PAUSED", text(row(list(screen, R.id.recyclerView), 0), R.id.txtStatus));

        // Deleting the second row removes it from the queue, so status() finds nothing and no file
        // is left.
        delete(row(list(screen, R.id.recyclerView), 1).findViewById(R.id.imgDelete));
        waitFor(() -> list(screen, R.id.recyclerView).getAdapter().getItemCount() == 1);
        assertEquals(null, status(second));

        // Resumed before the gate opens, so the paused download is requeued and then completes;
        // completed ones leave the downloading list.
        row(list(screen, R.id.recyclerView), 0).findViewById(R.id.btnAction).performClick();
        open.countDown();
        waitFor(() -> list(screen, R.id.recyclerView).getAdapter().getItemCount() == 0);
        assertEquals(Status.COMPLETED, status(held));
        assertTrue(movie.length() > 0);
        assertFalse(other.exists());

        // a failed download is tried again on retry
        Request missing = new Request(server.baseUrl() + "/movie/demo/demo123/9999.mp4", "file://" + new File(root, "Movies/Action/9999.mp4"));
        Constants.fetch.enqueue(missing, null, null);
        waitFor(() -> status(missing) == Status.FAILED);
        for (Object f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof DownloadingMoviesFragment) ((DownloadingMoviesFragment) f).onRetryDownload(missing.getId());
        // Two 404 lines are the first attempt and the retry.
        waitFor(() -> server.requests().stream().filter(r -> r.contains("9999.mp4 404")).count() == 2);
        // A fresh activity is built so the downloaded list is read from disk after the downloads
        // finished.
        FragmentActivity downloaded = Robolectric.buildActivity(DownloadedMoviesActivity.class).setup().get();
        RecyclerView movies = list(downloaded, R.id.moviesRecycler);
        assertEquals(1, movies.getAdapter().getItemCount());
        assertEquals("Tiny Heist", text(row(movies, 0), R.id.txtName));
        // About 3.3 × 1024 bytes, the size of the stub file served for 1001.mp4.
        assertEquals("3.3 KB", text(row(movies, 0), R.id.txtInfo));

        row(movies, 0).performClick();
        Intent play = shadowOf(downloaded).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the file's full path in "name", not a stream URL.
        assertEquals(movie.getPath(), play.getStringExtra("name"));
        assertEquals("downloaded", play.getStringExtra("type"));
        assertFalse(play.getBooleanExtra("isLive", true));

        rename(0, movies, "Heist: Redux");
        // The colon in the new name becomes a hyphen, and the .mp4 extension is kept.
        File renamed = new File(movie.getParentFile(), "Heist- Redux.mp4");
        assertTrue(renamed.exists());
        assertEquals("Heist- Redux", text(row(list(downloaded, R.id.moviesRecycler), 0), R.id.txtName));
        // a name that another file in the folder has is refused, and both files stay
        File taken = new File(movie.getParentFile(), "Taken.mp4");
        Files.write(taken.toPath(), new byte[2048]);
        rename(0, list(downloaded, R.id.moviesRecycler), "Taken");
        assertEquals("File name already exists!", ShadowToast.getTextOfLatestToast());
        assertTrue(renamed.exists());
        assertEquals(2048, taken.length());

        delete(row(list(downloaded, R.id.moviesRecycler), 0).findViewById(R.id.imgDelete));
        assertFalse(renamed.exists());
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.txtNoDownloaded).getVisibility());
    }

    @Test
    public void seriesShowAsFoldersAndPlayInTheChosenPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With VLC saved as a player and chosen for series, playback goes out as an ACTION_VIEW
        // intent to that package instead of PlayerActivity.
        new Database(app).addPlayer(new AppInfo("VLC", "org.videolan.vlc"));
        SharedPrefOthers.getLoginInstance(app).savePlayerSeries("VLC");
        // The episode file has no extension; its name is what the episode list shows.
        File episode = new File(root, "Series/Drama/Stub Street/S1/Moving In");
        // Sent straight to the server, so it completes without the gate.
        Request request = new Request(server.baseUrl() + "/series/demo/demo123/50101.mp4", "file://" + episode);
        FragmentActivity screen = Robolectric.buildActivity(DownloadedSeriesActivity.class).setup().get();
        Constants.fetch.enqueue(request, null, null);
        waitFor(() -> status(request) == Status.COMPLETED);
        // A completed series download does not stay in the downloading list.
        assertEquals(0, list(screen, R.id.recyclerView).getAdapter().getItemCount());
        FragmentActivity downloaded = Robolectric.buildActivity(DownloadedSeriesActivity.class).setup().get();
        assertEquals("1", ((TextView) downloaded.findViewById(R.id.txtTotalDownloaded)).getText().toString());
        String[] path = {"Drama", "Stub Street", "S1"};
        // Each level holds one folder, and clicking it goes one level down: category, series,
        // season.
        for (String folder : path) {
            RecyclerView folders = list(downloaded, R.id.seriesPathRecycler);
            assertEquals(1, folders.getAdapter().getItemCount());
            assertEquals(folder, text(row(folders, 0), R.id.txtName));
            row(folders, 0).performClick();
        }
        RecyclerView episodes = list(downloaded, R.id.episodesRecycler);
        assertEquals(View.GONE, downloaded.findViewById(R.id.seriesPathRecycler).getVisibility());
        assertEquals("Moving In", text(row(episodes, 0), R.id.txtName));

        row(episodes, 0).performClick();
        Intent play = shadowOf(downloaded).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("org.videolan.vlc", play.getPackage());
        assertEquals(episode.getPath(), play.getData().toString());

        rename(0, episodes, "Pilot");
        assertFalse(episode.exists());
        assertEquals("Pilot", text(row(list(downloaded, R.id.episodesRecycler), 0), R.id.txtName));
        delete(row(list(downloaded, R.id.episodesRecycler), 0).findViewById(R.id.imgDelete));
        // Deleting the only episode leaves the season folder in place, now empty.
        assertEquals(0, episode.getParentFile().list().length);

        // back to the seasons: the now empty season folder can go
        downloaded.findViewById(R.id.txtSeries).performClick();
        RecyclerView seasons = list(downloaded, R.id.seriesPathRecycler);
        assertEquals("S1", text(row(seasons, 0), R.id.txtName));
        delete(row(seasons, 0).findViewById(R.id.imgDelete));
        // Deleting the season row removes the folder itself.
        assertFalse(episode.getParentFile().exists());
        assertEquals(0, list(downloaded, R.id.seriesPathRecycler).getAdapter().getItemCount());
    }
}
