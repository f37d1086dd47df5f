/*
 * Helpers for Robolectric tests of the VPN screens. reset wipes the process-wide singletons before
 * a test. open and next follow each activity launch by reading the intent the shadow recorded and
 * building that screen from it. The other helpers act on what a screen shows, and waitFor polls
 * while the main looper is drained.
 */
package com.talvedor.player.vpnFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

// Shared steps of the VPN screen tests.
final class VpnScreens {
    private VpnScreens() {
    }

    // The managers and the OpenVPN stand-in are process-wide; each test starts from a fresh state.
    static void reset() throws Exception {
        // Each class's static field named instance is looked up by name, so renaming it makes
        // reset throw NoSuchFieldException.
        for (Class<?> c : new Class<?>[]{ProxyManager.class, WireGuardManager.class, IKEv2Manager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field status = de.blinkt.openvpn.core.OpenVPNService.class.getDeclaredField("status");
        status.setAccessible(true);
        // Field.set needs the value to fit the field's type, so this works only while status
        // accepts a String.
        status.set(null, "DISCONNECTED");
    }

    // Opens a VPN screen the way the user does: the type selection, then one of its cards.
    static <T extends Activity> T open(int cardId, Class<T> screen) {
        // setup() runs create, start and resume and makes the window visible, so the cards can
        // take clicks.
        Activity selection = Robolectric.buildActivity(VpnTypeSelectionActivity.class,
                new Intent().putExtra("extra_caller", "dashboard")).setup().get();
        selection.findViewById(cardId).performClick();
        return next(selection, screen);
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the recorded intent off the queue; if nothing was started
        // it is null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    // Grants the VPN permission the screen asked for with VpnService.prepare.
    static void grantVpn(Activity activity) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
    }

    static RecyclerView.ViewHolder item(Activity activity, int position) {
        RecyclerView list = activity.findViewById(com.talvedor.player.R.id.filesRecycler);
        list.measure(0, 0);
        // Until the list is measured and laid out it has bound no holders, and
        // findViewHolderForAdapterPosition returns null; the fixed 1000x2000 box binds only the
        // rows that fit in it.
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 s; each round idles the main looper so callbacks
        // posted from other threads run, and the final assert fails the test on timeout.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
