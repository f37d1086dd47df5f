/*
 * Robolectric tests of AccountInfoActivity, opened from the dashboard of a user logged in through
 * AppTest against the stub server. open, refresh and day are the shared steps. refresh clicks the
 * button, waits for the given toast, then checks that the button is back and the spinner hidden.
 * day formats epoch seconds for comparison with the screen's dates. The tests read the login
 * preferences to check what a refresh saved.
 */
package com.talvedor.player.Activities;

import static com.talvedor.player.Activities.DashboardTest.since;
import static com.talvedor.player.Activities.DashboardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talvedor.player.AppTest;
import com.talvedor.player.R;
import com.talvedor.player.utility.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// The account screen opened from the dashboard, its refresh against the stub server, its logout
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

    /**
     * The dashboard's account_info click must start AccountInfoActivity; AppTest.next returns the
     * activity that click started.
     */
    static AccountInfoActivity open(String user, String password) throws Exception {
        NewDashboardActivity d = AppTest.startLoggedIn(user, password, NewDashboardActivity.class);
        d.findViewById(R.id.account_info).performClick();
        return AppTest.next(d, AccountInfoActivity.class);
    }

    /**
     * Seconds are turned into milliseconds and formatted in the JVM's default zone with English
     * month names. A date near midnight can therefore differ by a day between zones.
     */
    static String day(long seconds) {
        return new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH).format(new Date(seconds * 1000));
    }

    static void refresh(AccountInfoActivity a, String toast) throws Exception {
        // Cleared first so an earlier toast with the same text cannot satisfy the wait at once.
        ShadowToast.reset();
        a.findViewById(R.id.btn_refresh).performClick();
        AppTest.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Checked after success and failure alike (the last test ends with a failed refresh), so
        // the button must come back in both cases.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_refresh).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progress_refresh).getVisibility());
    }

    @Test
    public void showsTheSavedAccountAndRefreshAsksTheServerAgain() throws Exception {
        AccountInfoActivity a = open("demo", "demo123");
        assertEquals("demo", text(a, R.id.tv_username));
        assertEquals("Active", text(a, R.id.tv_status));
        assertEquals("4", text(a, R.id.tv_max_connections));
        assertEquals("0", text(a, R.id.tv_active_conn));
        assertEquals(a.getString(R.string.no), text(a, R.id.tv_is_trial));
        // Before any refresh the expiry is blank; the date below arrives only with the server's
        // answer.
        assertEquals("", text(a, R.id.tv_expiry_date));

        // Request count taken now, so since(before) holds only what the refresh sent.
        int before = AppTest.server().requests().size();
        refresh(a, "Status refreshed");
        assertTrue(since(before).contains("GET /player_api.php?username=demo&password=demo123 200"));
        assertEquals(day(4102444800L), text(a, R.id.tv_expiry_date));
        assertEquals(day(1704067200L), text(a, R.id.tv_created_at));
        // The refresh saves the formatted date, not raw seconds, under exp_date.
        assertEquals(day(4102444800L), SharedPrefManager.getLoginInstance(a).getUserData().getString("exp_date", ""));
    }

    @Test
    public void logoutAsksThenClearsTheAccountAndGoesBackToLogin() throws Exception {
        AccountInfoActivity a = open("demo", "demo123");
        a.findViewById(R.id.logout).performClick();
        // Confirming in the dialog must start the login screen, clear the login flag and empty
        // LPTV_PREF entirely.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(LoginUsernamePasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SharedPrefManager.getLoginInstance(a).isUserLogin());
        assertTrue(a.getSharedPreferences("LPTV_PREF", 0).getAll().isEmpty());
    }

    @Test
    public void trialExpiredActivationCodeAndAFailedRefreshAreShown() throws Exception {
        AccountInfoActivity a = open("trial", "trial123");
        refresh(a, "Status refreshed");
        assertEquals("No Expiry", text(a, R.id.tv_expiry_date));
        assertEquals("Trial", text(a, R.id.tv_status_paid));
        assertEquals(a.getString(R.string.yes), text(a, R.id.tv_is_trial));

        a = open("expired", "expired123");
        refresh(a, "Status refreshed");
        assertEquals("Expired", text(a, R.id.tv_status));
        assertEquals(ContextCompat.getColor(a, R.color.red), ((TextView) a.findViewById(R.id.tv_status)).getCurrentTextColor());

        // Set before opening, so the screen labels the username as an activation code and adds the
        // device's MAC address in parentheses.
        SharedPrefManager.getLoginInstance(a).setActivationCodeLogin(true);
        a = open("2024000001", "Stub-Act1vation-Pass");
        assertEquals(a.getString(R.string.account_active_code), text(a, R.id.tv_username_label));
        assertEquals("2024000001 (" + Constants.getMacAddress(a) + ")", text(a, R.id.tv_username));

        // An address where nothing answers, so this refresh fails and shows the failure toast.
        a.getSharedPreferences("CONFIG_PREF", 0).edit().putString("burl", "http://127.0.0.1:9").commit();
        refresh(a, "Failed to refresh status");
    }
}
