/*
 * Checks which dialog the login screen shows, depending on the network state and the installed
 * packages that Robolectric's shadows set up before launch. Each test logs out, changes the
 * connectivity and package shadows, and then runs the splash screen through to the login screen
 * with openLogin. The VPN dialog is expected only when one of the test's package names is
 * installed and a VPN network is connected. With no active network, the check-connection message
 * is expected instead.
 */
package com.talvedor.player.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.talvedor.player.AppTest;
import com.talvedor.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkDialogsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * vpnUp and the tests change the available networks through this manager's shadow.
     */
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Before
    public void loggedOut() throws Exception {
        // The value AppTest.server() returns is dropped, so the call is made only for its side
        // effects. Logging out first makes each launch end at the login screen.
        AppTest.server();
        SharedPrefManager.getLoginInstance(app).logout();
    }

    private LoginUsernamePasswordActivity openLogin() throws InterruptedException {
        // Runs the splash screen and returns the login screen it starts next. The network checks
        // are expected to have run by the time it is returned.
        return AppTest.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginUsernamePasswordActivity.class);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registers a package with only its name set, which is enough for the app to find it
        // installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void vpnUp() {
        // Id 77 is reused when the second test removes this network, so the two ids must stay
        // equal.
        Network vpn = ShadowNetwork.newInstance(77);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // Both the network info of type VPN and the VPN transport bit are set, so the network
        // reads as a connected VPN through either API.
        shadowOf(cm).addNetwork(vpn, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkCapabilities(vpn, caps);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void blockedVpnAppOnAnActiveVpnShowsThePanelsVpnDialog() throws Exception {
        install("com.blocked.vpn.two");
        vpnUp();
        LoginUsernamePasswordActivity login = openLogin();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("VPN detected", text(dialog, R.id.txtTitle));
        assertEquals("Please turn off your VPN app to use this service.", text(dialog, R.id.txtMessage));
        // Pressing the close-app button is expected to finish the login screen.
        dialog.findViewById(R.id.btnCloseApp).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void noVpnDialogWithoutBothABlockedAppAndAnActiveVpn() throws Exception {
        install("com.other.vpn");
        vpnUp();
        openLogin();
        // Only dialogs that carry the close-app button count, so other dialogs may still appear
        // without failing the test.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.btnCloseApp) != null));

        // Clears the dialogs of the first launch so they cannot affect the second check.
        ShadowDialog.reset();
        install("com.blocked.vpn.one");
        // With the VPN gone, the package named as blocked is installed but no VPN is up.
        shadowOf(cm).removeNetwork(ShadowNetwork.newInstance(77));
        openLogin();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.btnCloseApp) != null));
    }

    @Test
    public void noNetworkShowsTheCheckConnectionDialog() throws Exception {
        // A null active network info stands for no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginUsernamePasswordActivity login = openLogin();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.check_connection), text(dialog, R.id.txtMessage));
    }
}
