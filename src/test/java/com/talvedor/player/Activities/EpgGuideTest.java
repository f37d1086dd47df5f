/*
 * Robolectric tests that log in to the stub server, open the TV guide from the dashboard and check
 * which programme titles reach the programme list. Guide data arrives by three routes covered
 * here: xmltv.php loaded in the background, per-channel get_simple_data_table requests when the
 * each-load preference is set, and an EPG source saved through EpgSourceManager and assigned to a
 * channel. Each test starts from dashboard(), opens the guide with openGuide, and reads rows with
 * LiveTvTest's item and name helpers and the local texts helper. Titles are checked against the
 * NEWS, SPORT and WORLD lists with containsAll, which an empty list also passes.
 */
package com.talvedor.player.Activities;

import static com.talvedor.player.Activities.LiveTvTest.item;
import static com.talvedor.player.Activities.LiveTvTest.name;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.AppTest;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.EpgSource;
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.R;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.EpgSourceManager;
import com.talvedor.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// TV guide: a channel's programmes from xmltv.php, from get_simple_data_table (load each), from an assigned EPG source.
@RunWith(RobolectricTestRunner.class)
public class EpgGuideTest {
    /**
     * Programme titles the stub channels may show; order and count are not checked, only that
     * every shown title belongs to the list.
     */
    private static final List<String> NEWS = Arrays.asList("Morning Headlines", "Business Hour", "News at Noon", "Weather Watch"),
            SPORT = Arrays.asList("Football Live", "Sports Desk", "Tennis Highlights"),
            WORLD = Arrays.asList("World Report", "Documentary: Rivers");

    /** The dashboard once the background loads are done. */
    static NewDashboardActivity dashboard() throws Exception {
        // Returns only after Constants.isEpgLoaded turns true, so each test opens the guide after
        // the background guide load has set that flag.
        NewDashboardActivity dashboard = AppTest.startLoggedIn("demo", "demo123", NewDashboardActivity.class);
        AppTest.waitFor(() -> Constants.isEpgLoaded);
        return dashboard;
    }

    static EpgCategoryActivity openGuide(NewDashboardActivity dashboard) throws Exception {
        // The click starts the guide, and AppTest.next returns the EpgCategoryActivity it started
        // from this dashboard.
        dashboard.findViewById(R.id.epg).performClick();
        return AppTest.next(dashboard, EpgCategoryActivity.class);
    }

    /** The texts of view `id` in every row of the list. */
    @SuppressWarnings("unchecked")
    static List<String> texts(RecyclerView list, int id) {
        // Row views are built and bound directly rather than read from laid-out children, so rows
        // outside any visible area are included too.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // View type 0 is passed for every position, so this helper assumes a single row layout
            // holding a TextView under id.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            out.add(((TextView) row.itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void guideFromXmltvAndEmptyViewForChannelWithoutGuide() throws Exception {
        // the guide's "Refresh guide" starts the app again, which loads xmltv.php in the background
        EpgCategoryActivity before = openGuide(dashboard());
        // Emptying the cached live EPG list means any programmes seen later must come from the
        // reload that this refresh triggers.
        Constants.AllData.setLiveEpgGetterSetters(new ArrayList<>());
        // Only requests logged after this count are searched below, so an xmltv.php fetch made
        // during the first login cannot satisfy the assertion.
        int served = AppTest.server().requests().size();
        before.findViewById(R.id.itemRefreshTvGuide).performClick();
        // The refresh goes through SplashActivity to a new NewDashboardActivity, which the rest of
        // the test uses.
        NewDashboardActivity dashboard = AppTest.next(AppTest.next(before, SplashActivity.class), NewDashboardActivity.class);
        AppTest.waitFor(() -> Constants.isEpgLoaded);
        assertTrue(AppTest.server().requests().subList(served, AppTest.server().requests().size())
                .contains("GET /xmltv.php?username=demo&password=demo123 200"));
        // Stream 103, "Local News", is stored as a favourite of user demo; it later shows first
        // after picking category 1 and has no programmes.
        new Database(dashboard).addFavChannel(new LiveStreamGetterSetter(3, "Local News", "live", 103, "", "", 1, "0", 0, "", "0", ""), "demo");

        EpgCategoryActivity guide = openGuide(dashboard);
        RecyclerView channels = guide.findViewById(R.id.streams_rcv), programmes = guide.findViewById(R.id.streamsDetailsRecycler);
        assertEquals("Stub News 24", name(channels, 0));
        item(channels, 0).performClick();
        List<String> shown = texts(programmes, R.id.title);
        // More than 4 rows, yet NEWS has only 4 titles, so at least one title must appear more
        // than once.
        assertTrue(shown.size() > 4);
        assertTrue(NEWS.containsAll(shown));
        assertEquals(View.GONE, guide.findViewById(R.id.tv_no_record_found).getVisibility());

        // Switching category keeps the same channel and programme RecyclerViews, which is why the
        // earlier references are reused.
        item(guide.findViewById(R.id.cats_rcv), 1).performClick();
        assertEquals("Local News", name(channels, 0));
        item(channels, 0).performClick();
        assertEquals(0, programmes.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.tv_no_record_found).getVisibility());
    }

    @Test
    public void loadEachGuideComesFromSimpleDataTable() throws Exception {
        NewDashboardActivity dashboard = dashboard();
        // the panel's content_load_method "each": the splash screen leaves the categories only
        RuntimeEnvironment.getApplication().getSharedPreferences("CONFIG_PREF", 0).edit().putBoolean("mobEachLoad", true).commit();
        // With the cached live streams cleared, the guide must fetch the category's channels
        // itself; the get_live_streams call for category 1 is checked below.
        Constants.AllData.setLiveStreamGetterSetters(new ArrayList<>());
        StubServer server = AppTest.server();

        EpgCategoryActivity guide = openGuide(dashboard);
        RecyclerView channels = guide.findViewById(R.id.streams_rcv), programmes = guide.findViewById(R.id.streamsDetailsRecycler);
        // Channels load asynchronously, so the test waits for both stub channels before asserting
        // on requests.
        AppTest.waitFor(() -> channels.getAdapter().getItemCount() == 2);
        assertTrue(server.requests().contains("GET /player_api.php?username=demo&password=demo123&action=get_live_streams&category_id=1 200"));
        item(channels, 0).performClick();
        // The programmes for stream 101 arrive asynchronously from get_simple_data_table.
        AppTest.waitFor(() -> programmes.getAdapter().getItemCount() > 0);
        assertTrue(server.requests().contains("GET /player_api.php?username=demo&password=demo123&action=get_simple_data_table&stream_id=101 200"));
        List<String> shown = texts(programmes, R.id.title);
        assertTrue(NEWS.containsAll(shown));
        assertTrue(item(programmes, 0).isSelected()); // what is on now comes first
        // The "MMM dd" pattern in the default locale gives the short month name and two-digit day;
        // every row's time must start with today's value.
        String today = new SimpleDateFormat("MMM dd", Locale.getDefault()).format(new Date());
        for (String time : texts(programmes, R.id.time)) assertTrue(time, time.startsWith(today));
    }

    /** A long press on the first channel row picks the first saved source, then the source's channel shown as `name`. */
    static void assign(RecyclerView channels, String name) throws Exception {
        // The long press opens a dialog of saved sources; item 0 is the first one saved.
        item(channels, 0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The hard-coded title ties this helper to a source named "My Guide"; the wait ends once
        // that source's channel dialog has replaced the source picker.
        AppTest.waitFor(() -> "My Guide".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog sourceChannels = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Channels are chosen by display name; indexOf gives -1 if the name is not among the
        // items.
        sourceChannels.clickOnItem(Arrays.asList(sourceChannels.getItems()).indexOf(name));
    }

    @Test
    public void assignedSourceGivesTheGuideAndUnassignedChannelShowsEmptyView() throws Exception {
        NewDashboardActivity dashboard = dashboard();
        String url = AppTest.server().baseUrl() + "/epg/guide.xml";
        EpgSourceManager sources = EpgSourceManager.getInstance(dashboard);
        // A last-updated stamp of the current time in "dd/MM/yyyy HH:mm" form; the stale-source
        // test uses an old stamp instead, and here the reload button stays hidden.
        sources.addEpgSource(new EpgSource("My Guide", url, new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date())));
        // The test downloads the XML itself and stores it under "myguide", the name lowercased
        // without spaces, as "packedguide" is for "Packed Guide" in EpgSourcesActivityTest.
        try (InputStream in = new URL(url).openStream()) {
            sources.saveEpgData("myguide", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        EpgCategoryActivity guide = openGuide(dashboard);
        RecyclerView channels = guide.findViewById(R.id.streams_rcv), programmes = guide.findViewById(R.id.streamsDetailsRecycler);
        assign(channels, "Sport One");
        AppTest.waitFor(() -> programmes.getAdapter().getItemCount() > 0);
        // The assignment is kept in EPG_ASSIGNMENTS under epg_<stream id>_channel; 101 is the
        // first row's stream, and "sport1.stub" is the source channel listed as "Sport One".
        assertEquals("sport1.stub", dashboard.getSharedPreferences("EPG_ASSIGNMENTS", 0).getString("epg_101_channel", ""));
        assertTrue(SPORT.containsAll(texts(programmes, R.id.title)));
        // given another channel of the source, it shows that one's programmes, not the ones kept from the first
        assign(channels, "World Report");
        // The non-empty check is needed because containsAll on an empty list would pass before the
        // new programmes arrive.
        AppTest.waitFor(() -> !texts(programmes, R.id.title).isEmpty() && WORLD.containsAll(texts(programmes, R.id.title)));
        assertEquals(View.GONE, guide.findViewById(R.id.btn_reload_epg).getVisibility());

        // The second row has the same name as the source channel but no assignment of its own, so
        // its programme list stays empty.
        assertEquals("World Report", name(channels, 1));
        item(channels, 1).performClick();
        assertEquals(0, programmes.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.tv_no_record_found).getVisibility());
    }

    @Test
    public void staleAssignedSourceOffersReloadThatFetchesItAgain() throws Exception {
        NewDashboardActivity dashboard = dashboard();
        StubServer server = AppTest.server();
        EpgSourceManager sources = EpgSourceManager.getInstance(dashboard);
        // The old last-updated stamp marks the source stale, and the URL points to a gzipped file
        // on the stub server.
        sources.addEpgSource(new EpgSource("Old Guide", server.baseUrl() + "/epg/old.xml.gz", "01/01/2020 10:00"));
        // An empty tv document is cached, so no programmes can show until the reload fetches the
        // file again.
        sources.saveEpgData("oldguide", "<tv></tv>");
        // The assignment for stream 102 is written straight into preferences, with one key for the
        // source name and one for its channel id.
        dashboard.getSharedPreferences("EPG_ASSIGNMENTS", 0).edit().putString("epg_102_source", "Old Guide")
                .putString("epg_102_channel", "world.stub").commit();

        EpgCategoryActivity guide = openGuide(dashboard);
        RecyclerView channels = guide.findViewById(R.id.streams_rcv), programmes = guide.findViewById(R.id.streamsDetailsRecycler);
        // Row 1 is the channel this assignment targets; the reload button appears asynchronously
        // while the list stays empty.
        item(channels, 1).performClick();
        View reload = guide.findViewById(R.id.btn_reload_epg);
        AppTest.waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals(0, programmes.getAdapter().getItemCount());
        reload.performClick();
        AppTest.waitFor(() -> programmes.getAdapter().getItemCount() > 0);
        assertTrue(server.requests().contains("GET /epg/old.xml.gz 200"));
        assertEquals("EPG reloaded successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(WORLD.containsAll(texts(programmes, R.id.title)));
        // After a successful reload the button is hidden again.
        assertEquals(View.GONE, reload.getVisibility());
    }
}
