/*
 * Covers the six multi-screen layouts with Robolectric. Before each test it starts a stub server
 * from stubs/data, points the login and config preferences at it, fetches the live categories and
 * streams from the server's player_api, and loads them into Constants.AllData directly. The tests
 * click a slot, choose a category and then a channel from the popup dialog, and check the slot's
 * PlayerView source, the requests the server saw, switching between layouts, removing a tile and
 * the adult PIN. The server is stopped after each test.
 */
package com.talvedor.player.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.talvedor.player.Adapter.PopupStreamChannelAdapter;
import com.talvedor.player.GetterSetter.LiveCategoryGetterSetter;
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.R;
import com.talvedor.player.utility.Constants;
import com.talvedor.stubs.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

// The multi-screen layouts, started from the dashboard's layout dialog with key="Dialogue".
@RunWith(RobolectricTestRunner.class)
public class MultiScreenTest {
    /**
     * The Robolectric application, whose SharedPreferences all the setup below writes to.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void logIn() throws Exception {
        // A fresh stub server for each test, serving files under stubs/data; its baseUrl is the
        // base of every expected URL.
        server = StubServer.start(0, new File("stubs/data"));
        SharedPrefManager.getLoginInstance(app).getUserData().edit().putString("username", "demo").putString("password", "demo123").commit();
        SharedPrefOthers.getLoginInstance(app).saveStreamFormat("native");
        // what the splash screen keeps from the panel (stubs/data/panel.json: adult_pin 1234) and the category lock it sets
        app.getSharedPreferences("CONFIG_PREF", 0).edit().putString("burl", server.baseUrl()).putString("adultPin", "1234").commit();
        // Category 3 is marked locked in LPTV_PREF, so the screens must ask for the adultPin
        // before showing its channels.
        app.getSharedPreferences("LPTV_PREF", 0).edit().putBoolean("3", true).commit();
        // The list is static and outlives a single test, so it is cleared to start with no
        // category unlocked.
        Constants.unlockedCategoriesList.clear();
        List<LiveCategoryGetterSetter> categories = new ArrayList<>();
        JSONArray a = new JSONArray(api("get_live_categories"));
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            // Each JSON object becomes a category built from its id, name, parent id and count,
            // with "" as the last argument.
            categories.add(new LiveCategoryGetterSetter(o.getInt("category_id"), o.getString("category_name"), o.getInt("parent_id"), o.getInt("count"), ""));
        }
        List<LiveStreamGetterSetter> streams = new ArrayList<>();
        a = new JSONArray(api("get_live_streams"));
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            // Streams take their num, name, stream id, category and EPG channel id from the JSON;
            // the other arguments are fixed literals.
            streams.add(new LiveStreamGetterSetter(o.getInt("num"), o.getString("name"), "live", o.getInt("stream_id"), "", "",
                    o.getInt("category_id"), "0", 0, o.getString("epg_channel_id"), "0", ""));
        }
        // The screens take their categories and channels from Constants.AllData, so the popup row
        // counts below follow these lists.
        Constants.AllData.setLiveCategoryGetterSetters(categories);
        Constants.AllData.setLiveStreamGetterSetters(streams);
    }

    @After
    public void stop() {
        server.stop();
    }

    private String api(String action) throws Exception {
        // Fetches one player_api action from the stub with the test login and returns the body as
        // UTF-8 text.
        try (InputStream in = new URL(server.baseUrl() + "/player_api.php?username=demo&password=demo123&action=" + action).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper so clicks, dialogs and adapter swaps finish
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView popupList() {
        // Idles first so the dialog opened by the last click exists; its my_recycler_view holds
        // categories, or channels once a category has been clicked.
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.my_recycler_view);
    }

    private static Activity open(Class<? extends Activity> screen) {
        // setup() takes the activity through create, start and resume, so its views take clicks at
        // once.
        return Robolectric.buildActivity(screen, new Intent().putExtra("key", "Dialogue")).setup().get();
    }

    @Test
    public void eachLayoutPlaysOneChannelPerSlotByStreamFormat() throws Exception {
        // Each row gives a layout, the stream format saved for it, its clickable slots and, in the
        // same order, the PlayerView of each slot.
        Object[][] screens = {
                {MultiScreenActivity.class, ".m3u8", new int[]{R.id.app_video_box1_1, R.id.app_video_box_2, R.id.app_video_box_3, R.id.app_video_box_4},
                        new int[]{R.id.video_view_1, R.id.video_view_2, R.id.video_view_3, R.id.video_view_4}},
                {MultiScreenOneActivity.class, "native", new int[]{R.id.app_video_box1_1, R.id.app_video_box_2, R.id.app_video_box_3, R.id.app_video_box_4},
                        new int[]{R.id.video_view_1, R.id.video_view_2, R.id.video_view_3, R.id.video_view_4}},
                {MultiScreenTwoActivity.class, ".ts", new int[]{R.id.app_video_box1_1, R.id.app_video_box_2, R.id.app_video_box_3},
                        new int[]{R.id.video_view_1, R.id.video_view_2, R.id.video_view_3}},
                {MultiScreenThreeActivity.class, ".m3u8", new int[]{R.id.app_video_box1_1, R.id.app_video_box_2, R.id.app_video_box_3},
                        new int[]{R.id.video_view_1, R.id.video_view_2, R.id.video_view_3}},
                {MultiScreenFourActivity.class, "native", new int[]{R.id.app_video_box1_1, R.id.app_video_box_3}, new int[]{R.id.video_view_1, R.id.video_view_3}},
                {MultiScreenFiveActivity.class, ".m3u8", new int[]{R.id.app_video_box1_1, R.id.app_video_box_3}, new int[]{R.id.video_view_1, R.id.video_view_3}},
        };
        // slot n: News (popup row 3) or Sports (row 4), then that category's channel n/2
        int[] channelIds = {101, 201, 102, 202};
        for (Object[] s : screens) {
            String format = (String) s[1];
            // The format is saved before the screen opens, so the layout builds its URLs with it.
            SharedPrefOthers.getLoginInstance(app).saveStreamFormat(format);
            Activity screen = open((Class<? extends Activity>) s[0]);
            int[] slots = (int[]) s[2], views = (int[]) s[3];
            List<String> paths = new ArrayList<>();
            for (int n = 0; n < slots.length; n++) {
                screen.findViewById(slots[n]).performClick();
                RecyclerView list = popupList();
                assertEquals("ALL, FAVOURITES, RECENTLY WATCHED + 3 categories", 6, list.getAdapter().getItemCount());
                // For slot 2 this picks row 3 + 2 % 2 = 3 (News) and then channel 2 / 2 = 1, i.e.
                // 102; slot 3 picks row 4 and channel 1, i.e. 202.
                list.getChildAt(3 + n % 2).performClick();
                popupList().getChildAt(n / 2).performClick();
                idle();
                PlayerView view = screen.findViewById(views[n]);
                // Only ".m3u8" keeps the /live prefix and extension; "native" and ".ts" both
                // expect the plain path, e.g. /demo/demo123/201 for slot 1 in the ".ts" row.
                String path = format.equals(".m3u8") ? "/live/demo/demo123/" + channelIds[n] + ".m3u8" : "/demo/demo123/" + channelIds[n];
                assertEquals(View.VISIBLE, view.getVisibility());
                // The source is read from the player's current media item, so this check does not
                // wait for any bytes.
                assertEquals(server.baseUrl() + path, view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
                paths.add("GET " + path + " 200");
            }
            // The requests are not all made when the clicks return, so the loop idles and sleeps
            // in 20 ms steps for up to 15 s until the server has logged every expected path.
            long end = System.currentTimeMillis() + 15000;
            while (!server.requests().containsAll(paths) && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(20);
            }
            assertTrue(s[0] + " fetched " + paths + ", server saw " + server.requests(), server.requests().containsAll(paths));
            // Finishing and idling ends this screen before the next layout is opened.
            screen.finish();
            idle();
        }
    }

    @Test
    public void eachLayoutsDialogOpensTheChosenLayout() {
        // Index n in this list is the layout that option n of the chooser dialog must start.
        List<Class<? extends Activity>> layouts = List.of(MultiScreenActivity.class, MultiScreenOneActivity.class, MultiScreenTwoActivity.class,
                MultiScreenThreeActivity.class, MultiScreenFourActivity.class, MultiScreenFiveActivity.class);
        int[] options = {R.id.deafult, R.id.screen1, R.id.screen2, R.id.screen3, R.id.screen4, R.id.screen5};
        for (Class<? extends Activity> from : layouts) {
            for (int n = 0; n < options.length; n++) {
                // With key "Home" the chooser dialog appears once the looper idles, without a slot
                // click.
                Activity screen = Robolectric.buildActivity(from, new Intent().putExtra("key", "Home")).setup().get();
                idle();
                ShadowDialog.getLatestDialog().findViewById(options[n]).performClick();
                // Every layout, the one already open included, must start the chosen class; the
                // message names the starting layout if a check fails.
                assertEquals(from.getSimpleName(), layouts.get(n).getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
                idle();
            }
        }
    }

    @Test
    public void removingOneTileKeepsTheOtherWhichPlaysAgainAfterAPause() {
        // The controller is kept so the test can drive pause, resume and destroy itself.
        ActivityController<MultiScreenActivity> controller = Robolectric.buildActivity(MultiScreenActivity.class, new Intent().putExtra("key", "Dialogue")).setup();
        Activity screen = controller.get();
        int[] slots = {R.id.app_video_box1_1, R.id.app_video_box_2};
        for (int n = 0; n < slots.length; n++) {
            screen.findViewById(slots[n]).performClick();
            // Both slots take a News channel: slot 0 its first channel, slot 1 its second.
            popupList().getChildAt(3).performClick();
            popupList().getChildAt(n).performClick();
            idle();
        }
        screen.findViewById(R.id.app_video_box1_1).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup menu is driven through its listener directly, choosing the remove-channel
        // item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.nav_remove_channel));
        // The removed slot returns to its add-channel view with its PlayerView hidden, while the
        // second slot's player stays out of the idle state.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_add_channel_1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.video_view_1).getVisibility());
        PlayerView kept = screen.findViewById(R.id.video_view_2);
        assertNotEquals(Player.STATE_IDLE, kept.getPlayer().getPlaybackState());

        // After a pause and a resume, the kept tile is active again and the removed one stays
        // idle.
        controller.pause().resume();
        assertNotEquals(Player.STATE_IDLE, kept.getPlayer().getPlaybackState());
        assertEquals(Player.STATE_IDLE, ((PlayerView) screen.findViewById(R.id.video_view_1)).getPlayer().getPlaybackState());
        // Takes the activity to destroyed so the test ends with no live screen.
        controller.pause().stop().destroy();
    }

    @Test
    public void lockedCategoryAsksForThePanelAdultPin() {
        Activity screen = open(MultiScreenActivity.class);
        screen.findViewById(R.id.app_video_box1_1).performClick();
        RecyclerView list = popupList();
        // Row 5 is category 3, which the setup marked locked.
        list.getChildAt(5).performClick(); // "Adult XXX"
        idle();
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.et_password)).setText("0000");
        pin.findViewById(R.id.bt_save_password).performClick();
        // A wrong PIN keeps the dialog open, leaves the popup on categories and unlocks nothing.
        assertEquals("Incorrect Password!!", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isShowing());
        assertFalse(list.getAdapter() instanceof PopupStreamChannelAdapter);
        assertTrue(Constants.unlockedCategoriesList.isEmpty());

        ((EditText) pin.findViewById(R.id.et_password)).setText("1234");
        pin.findViewById(R.id.bt_save_password).performClick();
        idle();
        assertFalse(pin.isShowing());
        // The right PIN, the adultPin 1234 saved in setup, closes the dialog, unlocks id 3 and
        // swaps in that category's one-channel list.
        assertTrue(Constants.unlockedCategoriesList.contains(3));
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        idle();
        // With the "native" format saved in setup, the stream URL has no /live prefix and no
        // extension.
        assertEquals(server.baseUrl() + "/demo/demo123/301",
                ((PlayerView) screen.findViewById(R.id.video_view_1)).getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());

        // unlocking one category leaves another locked one asking
        app.getSharedPreferences("LPTV_PREF", 0).edit().putBoolean("2", true).commit();
        // Key "2" is now locked as well, so on the second slot the Sports row must open the PIN
        // dialog instead of its channels.
        screen.findViewById(R.id.app_video_box_2).performClick();
        list = popupList();
        list.getChildAt(4).performClick(); // "Sports"
        idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_password));
        assertFalse(list.getAdapter() instanceof PopupStreamChannelAdapter);
    }
}
