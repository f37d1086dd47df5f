/*
 * Robolectric test of the EPG source list screen, run against a fresh StubServer that serves
 * stubs/data. Helpers drive the screen: submit fills and sends the add dialog, menu long-presses a
 * row and fires a popup item, and confirm presses the positive button of the latest alert. waitFor
 * idles the main looper until a condition holds. The single test checks results through
 * EpgSourceManager, which holds the saved sources and the downloaded guide text under a key made
 * from the source name.
 */
package com.talvedor.player.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.GetterSetter.EpgSource;
import com.talvedor.player.R;
import com.talvedor.player.utility.EpgSourceManager;
import com.talvedor.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

// Custom EPG sources, opened from Settings.
@RunWith(RobolectricTestRunner.class)
public class EpgSourcesActivityTest {
    private StubServer server;
    private EpgSourcesActivity screen;
    private EpgSourceManager manager;

    @Before
    public void open() throws Exception {
        // Port 0 lets the server take a free port, which is why every URL is built from
        // server.baseUrl().
        server = StubServer.start(0, new File("stubs/data"));
        screen = Robolectric.buildActivity(EpgSourcesActivity.class).setup().get();
        manager = EpgSourceManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Polls every 20 ms for up to 15 seconds, idling the main looper on each pass so posted
     * callbacks run; the final assert makes a timeout fail the test instead of returning quietly.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void submit(int button, String name, String path) throws InterruptedException {
        // Resetting toasts makes the latest toast after this call belong to this submission.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_source_name)).setText(name);
        ((EditText) d.findViewById(R.id.et_epg_url)).setText(server.baseUrl() + path);
        d.findViewById(R.id.bt_update).performClick();
        // The progress bar going back to GONE marks the end of the download, whether it succeeded
        // or failed.
        waitFor(() -> d.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    private void menu(int position, int itemId) {
        RecyclerView list = screen.findViewById(R.id.rvEpgSources);
        // Idling first lets the RecyclerView lay out its children; getChildAt takes a child index,
        // which matches the adapter position only while the list sits at its top.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(position).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the work posted by the dialog's button finish before the
        // test checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addEditReloadAndDeleteSources() throws Exception {
        submit(R.id.btnAddNew2, "Stub Guide", "/epg/guide.xml");
        submit(R.id.btnAddNew, "Packed Guide", "/epg/packed.xml.gz");
        List<EpgSource> sources = manager.loadEpgSources();
        assertEquals(2, sources.size());
        assertEquals("EPG loaded successfully!", ShadowToast.getTextOfLatestToast());
        // The gzipped file is stored decompressed, so its text contains programme elements.
        assertTrue(manager.getEpgData("packedguide").contains("<programme"));
        assertFalse(sources.get(0).getLastUpdated().isEmpty());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rvEpgSources)).getAdapter().getItemCount());

        // A player_api response is not guide XML and gives a parse error; a missing file gives a
        // load error. Neither is saved, so the count stays at 2.
        submit(R.id.btnAddNew, "Broken", "/player_api.php?username=demo&password=demo123");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error parsing EPG"));
        submit(R.id.btnAddNew, "Missing", "/epg/missing.txt");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error loading EPG"));
        assertEquals(2, manager.loadEpgSources().size());

        // Menu item 1 opens the edit dialog filled with the first source's values.
        menu(0, 1);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Stub Guide", ((EditText) edit.findViewById(R.id.et_source_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_epg_url)).setText(server.baseUrl() + "/epg/renamed.xml.gz");
        edit.findViewById(R.id.bt_update).performClick();
        // The dialog closing marks the end of the save and the new URL's fetch.
        waitFor(() -> !edit.isShowing());
        assertEquals(server.baseUrl() + "/epg/renamed.xml.gz", manager.loadEpgSources().get(0).getUrl());
        assertTrue(server.requests().contains("GET /epg/renamed.xml.gz 200"));

        sources = manager.loadEpgSources();
        // Clearing lastUpdated lets the later check prove that the reload sets it again.
        sources.get(0).setLastUpdated("");
        manager.saveEpgSources(sources);
        menu(0, 2);
        confirm();
        waitFor(() -> "EPG reloaded successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(manager.loadEpgSources().get(0).getLastUpdated().isEmpty());
        // Two fetches of the renamed file: one from the edit and one from the reload.
        assertEquals(2, server.requests().stream().filter("GET /epg/renamed.xml.gz 200"::equals).count());

        // Menu item 3 deletes row 1, "Packed Guide", and its cached guide text, while "Stub Guide"
        // and its data remain.
        menu(1, 3);
        confirm();
        assertEquals(1, manager.loadEpgSources().size());
        assertEquals("Stub Guide", manager.loadEpgSources().get(0).getName());
        assertNull(manager.getEpgData("packedguide"));
        assertTrue(manager.getEpgData("stubguide").contains("<programme"));
    }
}
