/*
 * Robolectric test of choosing an external player: AddedExternalPlayerActivity lists the chosen
 * players followed by an "ADD PLAYER" tile, and ExternalPlayerActivity lists installed players not
 * yet chosen. The test registers a fake player through AppTest, then moves between the two screens
 * by building each one from the Intent the previous click started, and checks the stored choice
 * through Database.
 */
package com.talvedor.player.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.AppTest;
import com.talvedor.player.Database.Database;
import com.talvedor.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExternalPlayersTest {

    private static RecyclerView grid(Activity activity) {
        // Measuring and laying out at 1200 by 1200 gives the list real child views; without
        // layout, findViewHolderForAdapterPosition finds no holders.
        RecyclerView recycler = activity.findViewById(R.id.recyclerView);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1200, 1200);
        return recycler;
    }

    private static String label(RecyclerView recycler, int pos) {
        return ((TextView) recycler.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.txtPlayerName)).getText().toString();
    }

    private static Intent clickAndGetStarted(Activity activity, RecyclerView recycler, int pos) {
        recycler.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // Robolectric records the started Intent rather than launching the screen, so the test
        // builds the next screen from it.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void addListAndRemoveAnInstalledPlayer() throws Exception {
        AppTest.installPlayer("org.fake.videoplayer", "Fake Player");

        // Settings opens the list: only the "ADD PLAYER" tile, which opens the picker
        AddedExternalPlayerActivity added = Robolectric.buildActivity(AddedExternalPlayerActivity.class).setup().get();
        RecyclerView list = grid(added);
        assertEquals(1, list.getAdapter().getItemCount());
        Intent next = clickAndGetStarted(added, list, 0);
        assertEquals(ExternalPlayerActivity.class.getName(), next.getComponent().getClassName());
        // Opening the picker also finishes the list screen.
        assertTrue(added.isFinishing());

        ExternalPlayerActivity picker = Robolectric.buildActivity(ExternalPlayerActivity.class, next).setup().get();
        RecyclerView installed = grid(picker);
        assertEquals(1, installed.getAdapter().getItemCount());
        assertEquals("Fake Player", label(installed, 0));
        next = clickAndGetStarted(picker, installed, 0);
        assertEquals(AddedExternalPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("org.fake.videoplayer", new Database(picker).getAllPlayer().get(0).getPkgName());

        // listed before the "ADD PLAYER" tile; the picker no longer offers it
        added = Robolectric.buildActivity(AddedExternalPlayerActivity.class, next).setup().get();
        list = grid(added);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Fake Player", label(list, 0));
        // A fresh picker shows no rows because the only installed player is already added.
        assertEquals(0, grid(Robolectric.buildActivity(ExternalPlayerActivity.class).setup().get()).getAdapter().getItemCount());

        // a click on it asks, then removes it
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(new Database(added).getAllPlayer().isEmpty());
        // Removing the player restarts the list screen.
        assertEquals(AddedExternalPlayerActivity.class.getName(), shadowOf(added).getNextStartedActivity().getComponent().getClassName());
    }
}
