/*
 * Drives the live TV screen through Robolectric against the stub server, entering from the
 * dashboard as user demo. openLiveTv is the shared way in, and the item and name helpers force a
 * layout so RecyclerView rows exist before they are clicked or read. The tests check the stream
 * URL that each stream format and player choice produces, that a played channel is stored as a
 * favourite and shown in the favourites category, and that a locked category accepts only the
 * right PIN. The external-player choice is reset in a finally block whether or not the test
 * passes.
 */
package com.talvedor.player.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.AppTest;
import com.talvedor.player.CustomPlayerUI.PlayerActivity;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.AppInfo;
import com.talvedor.player.R;
import com.talvedor.player.utility.Constants;
import com.talvedor.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Live TV: a category, a channel that plays, the favourite, the PIN of a locked category.
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

    /**
     * Measuring and laying out at a fixed 1000 x 5000 px makes the RecyclerView create holders for
     * the rows that fit in that height; a row beyond it has no holder, and reading itemView from
     * the null result throws.
     */
    static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String name(RecyclerView list, int position) {
        // Category and channel rows both keep their label in a view with id name, so this reads
        // either kind of list.
        return ((TextView) item(list, position).findViewById(R.id.name)).getText().toString();
    }

    private static ChannelLiveActivity openLiveTv() throws Exception {
        // The dashboard opens logged in as demo, and AppTest.next returns the ChannelLiveActivity
        // started by the live_tv click.
        NewDashboardActivity dashboard = AppTest.startLoggedIn("demo", "demo123", NewDashboardActivity.class);
        dashboard.findViewById(R.id.live_tv).performClick();
        ChannelLiveActivity live = AppTest.next(dashboard, ChannelLiveActivity.class);
        // the splash screen may still be loading the channels, which the screen waits for
        RecyclerView channels = live.findViewById(R.id.channel_rcv);
        // Polls until the channel list has rows, so the later index lookups never meet an empty
        // adapter.
        AppTest.waitFor(() -> channels.getAdapter().getItemCount() > 0);
        return live;
    }

    @Test
    public void channelPlaysByStreamFormatAndBecomesFavourite() throws Exception {
        // With ".ts" the played URL has the form /live/<user>/<password>/<id>.ts, which the server
        // check below waits for.
        SharedPrefOthers.getLoginInstance(RuntimeEnvironment.getApplication()).saveStreamFormat(".ts");
        ChannelLiveActivity live = openLiveTv();
        RecyclerView categories = live.findViewById(R.id.category_rcv), channels = live.findViewById(R.id.channel_rcv);
        // In the stub data, category row 4 is Sports, and its first channel, stream 201, is the
        // one played.
        assertEquals("Sports", name(categories, 4));
        item(categories, 4).performClick();
        assertEquals("Sport One", name(channels, 0));
        item(channels, 0).performClick();
        PlayerActivity player = AppTest.next(live, PlayerActivity.class);
        assertFalse(player.isFinishing());
        StubServer server = AppTest.server();
        // Waits until the stub server has logged a successful request for the stream, not just
        // until the player holds the URL.
        AppTest.waitFor(() -> server.requests().contains("GET /live/demo/demo123/201.ts 200"));
        assertEquals("Sport One", ((TextView) player.findViewById(R.id.title)).getText().toString());

        // The live screen's favourite button adds the channel just played, so Database then holds
        // stream 201 for user demo.
        live.findViewById(R.id.itemFavourite).performClick();
        assertEquals(live.getString(R.string.live_fav_added), ShadowToast.getTextOfLatestToast());
        assertEquals(201, new Database(live).getFavChannels("demo").get(0).getStream_id());
        // After the add, category row 1 lists exactly that one channel.
        item(categories, 1).performClick();
        assertEquals(1, channels.getAdapter().getItemCount());
        assertEquals("Sport One", name(channels, 0));
    }

    @Test
    public void urlFollowsStreamFormatAndPlayerChoice() throws Exception {
        ChannelLiveActivity live = openLiveTv();
        View channel = item(live.findViewById(R.id.channel_rcv), 0);
        SharedPrefOthers others = SharedPrefOthers.getLoginInstance(live);
        String base = AppTest.server().baseUrl();
        // Each case pairs a stream format with the path expected after the base url: "native"
        // drops the /live prefix and the extension, while the other two keep both.
        String[][] cases = {{"native", "/demo/demo123/101"}, {".m3u8", "/live/demo/demo123/101.m3u8"}, {".ts", "/live/demo/demo123/101.ts"}};
        for (String[] c : cases) {
            others.saveStreamFormat(c[0]);
            channel.performClick();
            // getNextStartedActivity consumes the recorded start, so each pass reads only the
            // intent of its own click.
            Intent started = shadowOf(live).getNextStartedActivity();
            assertEquals(base + c[1], started.getStringExtra("url"));
            assertEquals("live", started.getStringExtra("type"));
        }

        new Database(live).addPlayer(new AppInfo("VLC", "org.videolan.vlc"));
        // The external player is chosen by its app name as stored in the players table.
        others.savePlayerLive("VLC");
        try {
            // the chosen player is not installed (any more): the screen says so and stays
            channel.performClick();
            assertNull(shadowOf(live).getNextStartedActivity());
            assertEquals(live.getString(R.string.live_load_failed), ShadowToast.getTextOfLatestToast());

            // Once the package is installed, the click sends an ACTION_VIEW intent aimed at it,
            // carrying the .ts URL because ".ts" was the format saved last in the loop.
            AppTest.installPlayer("org.videolan.vlc", "VLC");
            channel.performClick();
            Intent external = shadowOf(live).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, external.getAction());
            assertEquals("org.videolan.vlc", external.getPackage());
            assertEquals(base + "/live/demo/demo123/101.ts", external.getDataString());
        } finally {
            // Restores the built-in player choice whether or not the assertions above pass.
            others.savePlayerLive("Build-In Player");
        }
    }

    @Test
    public void lockedCategoryAsksForThePin() throws Exception {
        // The unlocked list is a static field, so it is emptied first to make sure the category
        // starts locked.
        Constants.unlockedCategoriesList.clear();
        ChannelLiveActivity live = openLiveTv();
        RecyclerView categories = live.findViewById(R.id.category_rcv), channels = live.findViewById(R.id.channel_rcv);
        assertEquals("Adult XXX", name(categories, 5));
        // The wrong PIN comes first, then the right one, and the latest dialog is looked up afresh
        // each time.
        for (String pin : new String[]{"0000", "1234"}) {
            item(categories, 5).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(dialog).getView()).setText(pin);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs pending main-looper tasks so the dialog's outcome is applied before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (pin.equals("0000")) {
                assertEquals(live.getString(R.string.adapter_wrong_pin), ShadowToast.getTextOfLatestToast());
                // A wrong PIN leaves the channel list as it was, with Stub News 24 as its first
                // row.
                assertEquals("Stub News 24", name(channels, 0));
            }
        }
        assertEquals("Late Night XXX", name(channels, 0));
        // After the right PIN, the category's id, 3, is in the static unlocked list.
        assertTrue(Constants.unlockedCategoriesList.contains(3));
    }
}
