/*
 * Drives the username/password and activation-code login forms under Robolectric against the stub
 * server. It checks the toast each refused answer produces, the screens reached on success and
 * what the login preferences hold afterwards. Each test starts with a cleared login singleton and
 * the LoginUsernamePasswordActivity obtained from a freshly built splash activity. submit fills
 * the two text fields and clicks the submit button, and toastFor also waits for a toast and
 * returns its text. Assertions compare exact toast strings and request lines recorded by the stub
 * server.
 */
package com.talvedor.player.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.talvedor.player.AppTest;
import com.talvedor.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private LoginUsernamePasswordActivity login;

    @Before
    public void openLogin() throws Exception {
        // Called before the splash activity is built. Its result is not kept here; later test code
        // calls it again to read the server's request log.
        AppTest.server();
        // Clears any login left in the singleton, because the setup expects the splash screen to
        // lead to the login screen.
        SharedPrefManager.getLoginInstance(RuntimeEnvironment.getApplication()).logout();
        login = AppTest.next(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginUsernamePasswordActivity.class);
    }

    /** StartTest and others expect a logged-out start: the login singleton outlives this test. */
    @After
    public void logOut() {
        SharedPrefManager.getLoginInstance(RuntimeEnvironment.getApplication()).logout();
    }

    private void submit(String user, String password) {
        // Resetting the toast record means toastFor waits for a toast raised by this submission,
        // not one left over from an earlier call.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.rl_email)).setText(user);
        ((EditText) login.findViewById(R.id.rl_remember_me)).setText(password);
        login.findViewById(R.id.rl_bt_submit).performClick();
    }

    private String toastFor(String user, String password) throws InterruptedException {
        submit(user, password);
        // Blocks until any toast is recorded. Because submit reset the record, this is the answer
        // to the current submission.
        AppTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void refusedAccountsGetTheirToastAndStayOnTheLoginScreen() throws Exception {
        assertEquals("Activation code is Banned!", toastFor("banned", "banned123"));
        assertEquals("Activation code is Disabled!", toastFor("disabled", "disabled123"));
        assertEquals("Wrong Credential!", toastFor("demo", "wrong"));
        // The doubled space between "your" and "password" is part of the matched text.
        assertEquals("Please write your  password....", toastFor("demo", ""));

        // The expired account raises no toast, so toastFor would wait in vain. Instead the test
        // waits until the server has seen this exact query, then gives the main looper twenty
        // rounds of 100 ms to deliver any reaction.
        submit("expired", "expired123");
        com.talvedor.stubs.StubServer server = AppTest.server();
        AppTest.waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("username=expired&password=expired123")));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // After that grace period there must be no toast, no started activity, and the user must
        // still be logged out.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SharedPrefManager.getLoginInstance(login).isUserLogin());
    }

    @Test
    public void activationCodeLogsInWithTheMacAndReachesTheDashboard() throws Exception {
        login.findViewById(R.id.activation_code).performClick();
        EditText code = login.findViewById(R.id.rl_activeCode);
        // Eight digits are refused with the length toast. The ten-digit code set next is accepted.
        code.setText("20240000");
        login.findViewById(R.id.rl_bt_submit_code).performClick();
        assertEquals("Activation code must be exactly 10 digits", ShadowToast.getTextOfLatestToast());

        code.setText("2024000001");
        login.findViewById(R.id.rl_bt_submit_code).performClick();
        // A successful code goes through the splash activity again before the dashboard opens.
        NewDashboardActivity dashboard = AppTest.next(AppTest.next(login, SplashActivity.class), NewDashboardActivity.class);
        assertTrue(SharedPrefManager.getLoginInstance(dashboard).isActivationCodeLogin());
        assertEquals("2024000001", SharedPrefManager.getLoginInstance(dashboard).getUserData().getString("username", ""));
        assertEquals("Unlimited", SharedPrefManager.getLoginInstance(dashboard).getUserData().getString("exp_date", ""));
        List<String> requests = AppTest.server().requests();
        assertTrue(requests.stream().anyMatch(r -> r.contains("action=getactivecodepass")));
        // The login request must carry the code as username, the stub's activation password and a
        // mac parameter.
        assertTrue(requests.stream().anyMatch(r -> r.contains("username=2024000001&password=Stub-Act1vation-Pass&mac=")));
        assertTrue(requests.stream().anyMatch(r -> r.contains("username=2024000001") && r.contains("action=get_live_categories&mac=")));
    }

    @Test
    public void theLoginAnswerIsSavedWithItsExpiryFormatted() throws Exception {
        // UTC is made the default zone so the formatted expiry date does not depend on the
        // machine's zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        submit("demo", "demo123");
        AppTest.next(login, SplashActivity.class);
        assertEquals("January 01, 2100", SharedPrefManager.getLoginInstance(login).getUserData().getString("exp_date", ""));
        // Clears the first login before the trial account submits on the same login screen.
        logOut();
        submit("trial", "trial123");
        AppTest.next(login, SplashActivity.class);
        assertEquals("No Expiry", SharedPrefManager.getLoginInstance(login).getUserData().getString("exp_date", ""));
        assertEquals("1", SharedPrefManager.getLoginInstance(login).getUserData().getString("is_trial", ""));
    }
}
