/*
 * Drives the parental-control flow from the dashboard's settings, using the fake server that
 * AppTest.startLoggedIn logs into. The PIN dialog opens the parental-control screen, whose live
 * tab lists each category with its lock switch. The test then confirms the hide-adult switch,
 * follows the restart through the splash screen to the dashboard and checks the rebuilt category
 * lists. The lists are read through Constants.AllData, and the locks and choices through the
 * "LPTV_PREF" preferences. A fresh parental-control screen then shows the stored choices.
 */
package com.talvedor.player.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvedor.player.AppTest;
import com.talvedor.player.Fragments.LiveCatFragment;
import com.talvedor.player.GetterSetter.LiveCategoryGetterSetter;
import com.talvedor.player.R;
import com.talvedor.player.utility.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParentalControlTest {

    private static void enterPin(Dialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.et_password)).setText(pin);
        // All attempts go through the same dialog's save button, so the dialog stays reusable
        // after a rejected PIN.
        dialog.findViewById(R.id.bt_save_password).performClick();
    }

    private static RecyclerView liveTab(ParentalControlActivity screen) {
        View decor = screen.getWindow().getDecorView();
        // Measuring and laying out the whole window at 1280 by 2000 makes the fragment's
        // RecyclerView bind its rows; findViewHolderForAdapterPosition gives null for rows that
        // are not laid out.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1280, 2000);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // The first LiveCatFragment found supplies the list; with none, the helper fails the
            // test.
            if (f instanceof LiveCatFragment) return f.requireView().findViewById(R.id.catRecycler);
        }
        throw new AssertionError("no live tab");
    }

    private static String row(RecyclerView list, int pos) {
        View item = list.findViewHolderForAdapterPosition(pos).itemView;
        // Joins the category name with " locked" when the row's switch is on, giving for example
        // "Adult XXX locked" or plain "News".
        return ((TextView) item.findViewById(R.id.txtCatName)).getText() + (((SwitchCompat) item.findViewById(R.id.switchLock)).isChecked() ? " locked" : "");
    }

    private static List<String> names(List<LiveCategoryGetterSetter> categories) {
        List<String> names = new ArrayList<>();
        for (LiveCategoryGetterSetter c : categories) names.add(c.getCategory_name());
        return names;
    }

    private static long categoryRequests() throws Exception {
        // Counts the server requests that asked for live categories, so a refetch after the
        // restart can be detected.
        return AppTest.server().requests().stream().filter(r -> r.contains("action=get_live_categories")).count();
    }

    @Test
    public void pinOpensParentalControlLocksAndHideAdultRestartsWithThemHidden() throws Exception {
        NewDashboardActivity dashboard = AppTest.startLoggedIn("demo", "demo123", NewDashboardActivity.class);
        // All three live categories are present before anything is hidden.
        assertEquals(3, Constants.AllData.getLiveCategoryGetterSetters(dashboard).size());
        dashboard.findViewById(R.id.settings_new).performClick();
        SettingActivity settings = AppTest.next(dashboard, SettingActivity.class);

        Dialog pin = SettingsTest.open(settings, R.id.rl_parental_card);
        enterPin(pin, "");
        assertEquals("Please Enter Password!!", ShadowToast.getTextOfLatestToast());
        // A wrong PIN shows a toast and leaves the dialog open for another try.
        enterPin(pin, "4321");
        assertEquals("Incorrect Password!!", ShadowToast.getTextOfLatestToast());
        assertTrue(pin.isShowing());
        enterPin(pin, "1234");
        assertFalse(pin.isShowing());
        ParentalControlActivity parental = AppTest.next(settings, ParentalControlActivity.class);

        // the panel's words_lock locked "Adult XXX"; the person locks Sports too
        RecyclerView live = liveTab(parental);
        assertEquals("News", row(live, 0));
        assertEquals("Adult XXX locked", row(live, 2));
        // Clicking row 1 stores the key "2" as true, so the stored key is not the row position.
        live.findViewHolderForAdapterPosition(1).itemView.performClick();
        SharedPreferences lptv = parental.getSharedPreferences("LPTV_PREF", 0);
        assertTrue(lptv.getBoolean("2", false));

        // "No" keeps the switch as it was; "Yes" stores the choice and restarts the start screen
        SwitchCompat hide = parental.findViewById(R.id.hideAudltCatsSwitch);
        assertFalse(hide.isChecked());
        // A click on the row flips the switch at once, before the confirm dialog is answered.
        parental.findViewById(R.id.hideAudltCats).performClick();
        assertTrue(hide.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertFalse(hide.isChecked());
        // "No" writes nothing, so the "hideCats" key stays absent.
        assertFalse(lptv.contains("hideCats"));
        parental.findViewById(R.id.hideAudltCats).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(lptv.getBoolean("hideCats", false));
        // Passing true as the default means that only a stored false makes this assertion pass.
        assertFalse(lptv.getBoolean("checkApiConfig", true));
        assertTrue(parental.isFinishing());

        // Taken before the restart, so the later comparison shows whether the restart fetched the
        // categories again.
        long requests = categoryRequests();
        Intent restart = Shadows.shadowOf(parental).peekNextStartedActivity();
        // The default is true, so this passes only when the restart intent carries the extra set
        // to false.
        assertFalse(restart.getBooleanExtra("isFromLogin", true));
        SplashActivity splash = AppTest.next(parental, SplashActivity.class);
        AppTest.next(splash, NewDashboardActivity.class);
        // After the restart, the visible list has dropped "Adult XXX" while the other list still
        // holds all three categories.
        assertEquals(List.of("News", "Sports"), names(Constants.AllData.getLiveCategoryGetterSetters(dashboard)));
        assertEquals(3, Constants.AllData.getHLiveCategoryGetterSetters(dashboard).size());
        // An unchanged count means the lists were rebuilt without a new category request.
        assertEquals(requests, categoryRequests());

        // the switch now shows the person's choice instead of the panel's hide_adult
        ParentalControlActivity again = Robolectric.buildActivity(ParentalControlActivity.class).setup().get();
        // A newly built screen reads the stored choice, so the switch starts checked.
        assertTrue(((SwitchCompat) again.findViewById(R.id.hideAudltCatsSwitch)).isChecked());
        assertEquals("Sports locked", row(liveTab(again), 1));
    }
}
