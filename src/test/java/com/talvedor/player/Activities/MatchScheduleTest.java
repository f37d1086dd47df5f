/*
 * Checks the dashboard card with id iv_football and the WebViewActivity it opens, both driven by
 * the CONFIG_PREF values matchEnabled and matchLink. The first test logs in through AppTest and
 * follows the click to the URL the page loaded. The second test edits those preferences after
 * logging in, then builds fresh activities so they read the new values.
 */
package com.talvedor.player.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import com.talvedor.player.AppTest;
import com.talvedor.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// The panel's match schedule card on the dashboard and the page it opens
@RunWith(RobolectricTestRunner.class)
public class MatchScheduleTest {

    @Test
    public void theCardThePanelEnablesOpensThePanelsMatchPage() throws Exception {
        NewDashboardActivity d = AppTest.startLoggedIn("demo", "demo123", NewDashboardActivity.class);
        View card = d.findViewById(R.id.iv_football);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        WebViewActivity page = AppTest.next(d, WebViewActivity.class);
        WebView web = page.findViewById(R.id.webView);
        assertEquals(AppTest.server().baseUrl() + "/matches.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aDisabledScheduleHidesTheCardAndNoLinkClosesThePage() throws Exception {
        AppTest.startLoggedIn("demo", "demo123", NewDashboardActivity.class);
        SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("CONFIG_PREF", 0);
        // commit() writes synchronously, so the dashboard built on the next line sees matchEnabled
        // as false. The dashboard returned by startLoggedIn is not checked again.
        config.edit().putBoolean("matchEnabled", false).commit();
        NewDashboardActivity d = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        assertEquals(View.GONE, d.findViewById(R.id.iv_football).getVisibility());

        // An empty matchLink counts as no link. The page builds, shows the web_no_link toast and
        // finishes during setup.
        config.edit().putString("matchLink", "").commit();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertTrue(page.isFinishing());
        assertEquals(page.getString(R.string.web_no_link), ShadowToast.getTextOfLatestToast());
    }
}
