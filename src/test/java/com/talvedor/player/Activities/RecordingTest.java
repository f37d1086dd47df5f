/*
 * Tests the recordings screen against real folders made under Robolectric's external storage
 * directory, with the folder path kept in SharedPrefOthers user data. The first test lists the
 * chosen folder, plays a file through the player chosen for recordings and then through the
 * built-in player. It then picks another folder in the directory-chooser dialog and checks the
 * empty state for an empty folder and for a missing one. The second test grants only the
 * permissions the package declares and checks the default folder. tearDown clears the user data so
 * choices made in one test do not reach the next.
 */
package com.talvedor.player.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.AppTest;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.AppInfo;
import com.talvedor.player.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // commit writes synchronously, so the cleared data is in place before the next test
        // starts.
        SharedPrefOthers.getLoginInstance(app).getUserData().edit().clear().commit();
    }

    private static File folder(File parent, String name, String... files) throws Exception {
        File dir = new File(parent, name);
        // mkdirs returns false when the folder already exists, so each name must be new within a
        // test.
        assertTrue(dir.mkdirs());
        for (String f : files) assertTrue(new File(dir, f).createNewFile());
        return dir;
    }

    private static RecyclerView list(RecordingActivity screen, int count) throws Exception {
        RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        // The list fills in the background, so the helper waits until the adapter exists and holds
        // the expected count.
        AppTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // measure(0, 0) measures with UNSPECIFIED specs; the 1000 by 1000 layout then binds rows
        // so they can be looked up by position.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private static String name(RecyclerView list, int pos) {
        return ((TextView) list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void recordingsOfTheFolderAreListedPlayedAndTheFolderChanged() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Of these three files the list is expected to show one entry, "Evening News", without its
        // ".mp4" ending.
        File old = folder(storage, "Old", "Evening News.mp4", "notes.txt", "clip.ts");
        File recorded = folder(storage, "Recorded", "Match.mp4", "Film.mp4");
        folder(storage, "Empty");
        SharedPrefOthers.getLoginInstance(app).setDirectory(old.getPath());
        // with the permissions granted the chosen folder stays
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The VLC package is installed on the device and added to the player table, and then named
        // as the recording player, so a click should hand the file to it.
        AppTest.installPlayer("org.videolan.vlc", "VLC");
        try (Database db = new Database(app)) {
            db.addPlayer(new AppInfo("VLC", "org.videolan.vlc"));
        }
        SharedPrefOthers.getLoginInstance(app).savePlayerRecording("VLC");

        NewDashboardActivity dashboard = AppTest.startLoggedIn("demo", "demo123", NewDashboardActivity.class);
        dashboard.findViewById(R.id.iv_recording).performClick();
        RecordingActivity screen = AppTest.next(dashboard, RecordingActivity.class);
        AppTest.assertText(old.getPath(), screen, R.id.tv_recording_dir_change);
        RecyclerView list = list(screen, 1);
        assertEquals("Evening News", name(list, 0));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_record_found).getVisibility());

        // played by the player chosen for recordings, else by the built-in one
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        // The intent is aimed at VLC's package and carries the file path as its data.
        assertEquals("org.videolan.vlc", play.getPackage());
        assertEquals(new File(old, "Evening News.mp4").getPath(), play.getData().toString());
        // Naming "Build-In Player" switches playback to VideoViewActivity, which receives the path
        // in the "url" extra instead of as data.
        SharedPrefOthers.getLoginInstance(app).savePlayerRecording("Build-In Player");
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(old, "Evening News.mp4").getPath(), play.getStringExtra("url"));

        // the folder chooser: open "Recorded", confirm
        screen.findViewById(R.id.bt_change).performClick();
        // Runs the posted main-thread work so the chooser dialog is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView dirs = chooser.findViewById(net.rdrei.android.dirchooser.R.id.directoryList);
        // Finds the position of "Recorded" by scanning the adapter's items, so the test does not
        // depend on the order the chooser lists folders in.
        int pos = 0;
        while (!"Recorded".equals(dirs.getAdapter().getItem(pos))) pos++;
        dirs.performItemClick(null, pos, pos);
        chooser.findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        // Confirming stores the new folder under "path" and updates the label, and the list
        // refills with the two ".mp4" files.
        assertEquals(recorded.getPath(), SharedPrefOthers.getLoginInstance(app).getUserData().getString("path", ""));
        AppTest.assertText(recorded.getPath(), screen, R.id.tv_recording_dir_change);
        list(screen, 2);

        RecordingActivity reopened = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        list = list(reopened, 2);
        // Compared as sets because the order in which files are listed is not fixed.
        assertEquals(new TreeSet<>(List.of("Film", "Match")), new TreeSet<>(List.of(name(list, 0), name(list, 1))));

        // a folder without recordings, or one that does not exist, says so
        for (String path : new String[]{new File(storage, "Empty").getPath(), new File(storage, "Gone").getPath()}) {
            SharedPrefOthers.getLoginInstance(app).setDirectory(path);
            RecordingActivity none = Robolectric.buildActivity(RecordingActivity.class).setup().get();
            // The loader is hidden once loading ends, so the empty state is checked only after
            // that.
            AppTest.waitFor(() -> none.findViewById(R.id.pb_loader).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, none.findViewById(R.id.tv_no_record_found).getVisibility());
            assertEquals(View.GONE, none.findViewById(R.id.my_recycler_view).getVisibility());
        }
    }

    @Test
    public void grantedWhatThePackageDeclaresTheRecordingsFolderIsMovies() throws Exception {
        // a device grants only the permissions that the manifest declares
        String[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(declared);

        NewDashboardActivity dashboard = AppTest.startLoggedIn("demo", "demo123", NewDashboardActivity.class);
        dashboard.findViewById(R.id.iv_recording).performClick();
        RecordingActivity screen = AppTest.next(dashboard, RecordingActivity.class);
        // With no folder chosen before, the stored path is expected to be the Movies folder under
        // "/storage/emulated/0", and the same path is shown on screen.
        assertEquals("/storage/emulated/0/Movies", SharedPrefOthers.getLoginInstance(app).getUserData().getString("path", ""));
        AppTest.assertText("/storage/emulated/0/Movies", screen, R.id.tv_recording_dir_change);
    }
}
