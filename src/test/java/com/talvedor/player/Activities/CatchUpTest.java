/*
 * Robolectric tests of CatchUpActivity, opened from the dashboard on the stub server. Expected
 * rows and URLs are worked out from the server's own EPG answer through get(), not from the app's
 * code. The first test forces a device zone so the timeshift start must come from the saved server
 * zone. The second switches the format to .ts. It then checks that only ended, archived programmes
 * are listed and that a channel without archive shows the empty view.
 */
package com.talvedor.player.Activities;

import static com.talvedor.player.Activities.EpgGuideTest.texts;
import static com.talvedor.player.Activities.LiveTvTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.AppTest;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.R;
import com.talvedor.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.TimeZone;

// Catch-up: archived channels only; a past programme plays in VideoViewActivity from its timeshift URL.
@RunWith(RobolectricTestRunner.class)
public class CatchUpTest {

    static JSONObject get(StubServer server, String query) throws Exception {
        // Always logs in as demo/demo123; query must start with "&" to add parameters.
        try (InputStream in = new URL(server.baseUrl() + "/player_api.php?username=demo&password=demo123" + query).openStream()) {
            // The reply is wrapped under "a", so object and array answers both parse as one
            // JSONObject.
            return new JSONObject("{\"a\":" + new String(in.readAllBytes(), StandardCharsets.UTF_8) + "}");
        }
    }

    @Test
    public void pastProgrammeOfArchivedChannelPlaysFromTimeshiftInServerTime() throws Exception {
        // The device zone is saved and put back in finally, so later tests run in the usual zone.
        TimeZone device = TimeZone.getDefault();
        // Tokyo as the device zone, so the URL's start time checked below must follow the saved
        // server zone, not the device's.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            NewDashboardActivity dashboard = EpgGuideTest.dashboard();
            StubServer server = AppTest.server();
            // what the login keeps from server_info
            String zone = get(server, "").getJSONObject("a").getJSONObject("server_info").getString("timezone");
            // Committed before the activity opens, so the catch-up screen reads it.
            SharedPrefManager.getLoginInstance(dashboard).getUserData().edit().putString("timezone", zone).commit();
            dashboard.findViewById(R.id.catch_up).performClick();
            CatchUpActivity catchUp = AppTest.next(dashboard, CatchUpActivity.class);

            RecyclerView channels = catchUp.findViewById(R.id.streams_rcv), programmes = catchUp.findViewById(R.id.streamsDetailsRecycler);
            // Three fixed entries come first, then the server's categories.
            assertEquals(Arrays.asList("ALL", "FAVOURITES", "RECENTLY WATCHED", "News", "Sports"), texts(catchUp.findViewById(R.id.cats_rcv), R.id.name));
            assertEquals(Arrays.asList("Stub News 24"), texts(channels, R.id.name));
            item(channels, 0).performClick();
            // Programmes load in the background, so the test waits for rows.
            AppTest.waitFor(() -> programmes.getAdapter().getItemCount() > 0);

            // the newest programme that has ended and is archived, as the server lists it
            JSONArray listings = get(server, "&action=get_simple_data_table&stream_id=101").getJSONObject("a").getJSONArray("epg_listings");
            JSONObject newest = null;
            long now = System.currentTimeMillis() / 1000;
            for (int i = 0; i < listings.length(); i++) {
                JSONObject p = listings.getJSONObject(i);
                // Ended means stop at or before now, with has_archive "1". Later matches overwrite
                // earlier ones, so the last one in list order is kept.
                if (p.getLong("stop_timestamp") <= now && p.getString("has_archive").equals("1")) newest = p;
            }
            // EPG titles arrive Base64-encoded and are decoded as UTF-8 to compare with the row
            // text.
            String title = new String(android.util.Base64.decode(newest.getString("title"), 0), StandardCharsets.UTF_8);
            // The first row must be that programme, so the app lists newest first.
            assertEquals(title, texts(programmes, R.id.title).get(0));

            item(programmes, 0).performClick();
            VideoViewActivity video = AppTest.next(catchUp, VideoViewActivity.class);
            // Whole minutes, e.g. start 1000 and stop 4600 give 60.
            long minutes = (newest.getLong("stop_timestamp") - newest.getLong("start_timestamp")) / 60;
            // Turns "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-dd:HH-mm" by cutting fixed positions.
            String s = newest.getString("start"), start = s.substring(0, 10) + ":" + s.substring(11, 13) + "-" + s.substring(14, 16);
            // Path format: /timeshift/user/password/minutes/start/streamId, with the default .m3u8
            // extension.
            String path = "/timeshift/demo/demo123/" + minutes + "/" + start + "/101.m3u8";
            assertEquals(server.baseUrl() + path, video.getIntent().getStringExtra("url"));
            assertEquals(title, video.getIntent().getStringExtra("title"));
            // Passes only once the player has actually fetched that path and got 200.
            AppTest.waitFor(() -> server.requests().contains("GET " + path + " 200"));
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void tsFormatOnlyEndedArchivedProgrammesAndEmptyViewForChannelWithoutArchive() throws Exception {
        NewDashboardActivity dashboard = EpgGuideTest.dashboard();
        // Stream 102 saved as demo's favourite, so the FAVOURITES category, chosen below by index
        // 1, lists it.
        new Database(dashboard).addFavChannel(new LiveStreamGetterSetter(2, "World Report", "live", 102, "", "", 1, "0", 0, "world.stub", "0", ""), "demo");
        dashboard.findViewById(R.id.catch_up).performClick();
        CatchUpActivity catchUp = AppTest.next(dashboard, CatchUpActivity.class);
        RecyclerView channels = catchUp.findViewById(R.id.streams_rcv), programmes = catchUp.findViewById(R.id.streamsDetailsRecycler);
        SharedPrefOthers others = SharedPrefOthers.getLoginInstance(catchUp);
        try {
            catchUp.findViewById(R.id.dateTimeLayout).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The dialog's first item is ".ts", saved under CatchupFormat.
            shadowOf(dialog).clickOnItem(0);
            assertEquals(".ts", others.getUserData().getString("CatchupFormat", ""));

            item(channels, 0).performClick();
            AppTest.waitFor(() -> programmes.getAdapter().getItemCount() > 0);
            JSONArray listings = get(AppTest.server(), "&action=get_simple_data_table&stream_id=101").getJSONObject("a").getJSONArray("epg_listings");
            int ended = 0;
            for (int i = 0; i < listings.length(); i++) {
                JSONObject p = listings.getJSONObject(i);
                if (p.getLong("stop_timestamp") <= System.currentTimeMillis() / 1000 && p.getString("has_archive").equals("1")) ended++;
            }
            // The row count must equal the server's ended-and-archived count worked out above.
            assertEquals(ended, programmes.getAdapter().getItemCount());
            // Ensures the filter dropped at least one programme; otherwise the equality above
            // would prove nothing.
            assertTrue(ended < listings.length());
            item(programmes, 0).performClick();
            // In .ts format the URL ends in the stream id with .ts instead of .m3u8.
            assertTrue(shadowOf(catchUp).getNextStartedActivity().getStringExtra("url").endsWith("/101.ts"));

            item(catchUp.findViewById(R.id.cats_rcv), 1).performClick();
            item(channels, 0).performClick();
            // Waits for the loader to hide, because an empty result gives no row count to wait on.
            AppTest.waitFor(() -> catchUp.findViewById(R.id.pb_loader).getVisibility() == View.GONE);
            assertEquals(0, programmes.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, catchUp.findViewById(R.id.tv_no_record_found).getVisibility());
        } finally {
            // Puts back the .m3u8 format the first test expects, even when an assertion fails.
            others.saveCatchupFormat(".m3u8");
        }
    }
}
