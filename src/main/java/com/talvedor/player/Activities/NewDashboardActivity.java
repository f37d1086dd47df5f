/*
 * Hosts a three-page ViewPager (home dashboard, latest movies, latest series) and, on TV, moves
 * focus to a view on the selected page. The page fragments fill the public static fields with
 * their focus targets, and onPageSelected reads them. The multi-screen button on the home fragment
 * fetches the live channel list and stores it. It then opens a dialog whose six layout buttons
 * each start a multi-screen activity when the account's max_connections allows it.
 */
package com.talvedor.player.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.talvedor.player.Adapter.ViewPagerAdapter;
import com.talvedor.player.Fragments.LatestMoviesFragment;
import com.talvedor.player.Fragments.LatestSeriesFragment;
import com.talvedor.player.Fragments.MainDashboardFragment;
import com.talvedor.player.R;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.FileUtils;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.ArrayList;

/** Home: the dashboard, latest movies and latest series pages. The fragments register their TV focus targets here. */
public class NewDashboardActivity extends BaseActivity implements MainDashboardFragment.MainFragmentClickListener {
    /**
     * The page fragments set these from outside; each stays null until a fragment assigns it,
     * which the page listener checks.
     */
    public static CardView live_tv, tv_play_movies, tv_play_series;
    public static DiscreteScrollView picker_movies, picker_series;

    /**
     * SCREEN_IDS, SCREENS and MIN_CONNECTIONS are read by the same index in showMultiDialogue, so
     * the three arrays must keep the same length and order.
     */
    private static final int[] SCREEN_IDS = {R.id.deafult, R.id.screen1, R.id.screen2, R.id.screen3, R.id.screen4, R.id.screen5};
    private static final Class<?>[] SCREENS = {MultiScreenActivity.class, MultiScreenOneActivity.class,
            MultiScreenTwoActivity.class, MultiScreenThreeActivity.class, MultiScreenFourActivity.class,
            MultiScreenFiveActivity.class};
    // A layout needs more than this many connections
    private static final int[] MIN_CONNECTIONS = {3, 3, 2, 2, 1, 1};

    ViewPager viewPager;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dashboard);
        progressBar = findViewById(R.id.progressBar);
        viewPager = findViewById(R.id.pager);
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        fragments.add(new MainDashboardFragment());
        fragments.add(new LatestMoviesFragment());
        fragments.add(new LatestSeriesFragment());
        titles.add(getString(R.string.dashboard_home));
        titles.add(getString(R.string.dashboard_latest_movies));
        titles.add(getString(R.string.dashboard_latest_series));
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments, titles));
        // A limit of 2 keeps all three fragments created, so the focus views they registered stay
        // in place while paging.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!Constants.isRunningOnTv) return;
                // Page 0 focuses the live TV card; pages 1 and 2 prefer their play card and fall
                // back to the picker when the card is null.
                View target = position == 0 ? live_tv
                        : position == 1 ? (tv_play_movies != null ? tv_play_movies : picker_movies)
                        : (tv_play_series != null ? tv_play_series : picker_series);
                if (target != null) target.requestFocus();
            }
        });
    }

    /** Load-each mode: the multi-screen players need every live channel, so load them all first. */
    @Override
    public void onMultiScreenClick() {
        SharedPreferences user = SharedPrefManager.getLoginInstance(this).getUserData();
        // The username and password come from SharedPrefManager's stored user data; a missing
        // value becomes an empty string in the query.
        String url = ConfigPrefManager.Companion.getInstance(this).getBurl() + "/player_api.php?username="
                + user.getString("username", "") + "&password=" + user.getString("password", "")
                + "&action=get_live_streams" + Constants.getMacAddressParam(this);
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            progressBar.setVisibility(View.GONE);
            try {
                // The channels are stored for the app and written to a file before the dialog
                // opens; a throw from either step shows the failure toast and no dialog.
                SplashActivity.storeStreams(this, "liveStreams", response);
                FileUtils.saveDataToFile(this, "liveStreams", response);
                showMultiDialogue();
            } catch (Exception e) {
                Toast.makeText(this, R.string.dashboard_channels_failed, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, R.string.dashboard_channels_failed, Toast.LENGTH_SHORT).show();
        });
        // Volley waits 120 s per attempt and retries once; the backoff multiplier of 1.0 keeps the
        // same timeout for the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    @Override
    public void onFootballClick() {
        startActivity(new Intent(this, WebViewActivity.class));
    }

    private void showMultiDialogue() {
        Dialog dialog = new Dialog(this, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        dialog.setContentView(R.layout.screen_selector_popup);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog takes 99% of the screen width and height; for example, 1920×1080 gives
        // 1900×1069 after int truncation.
        dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.99),
                (int) (getResources().getDisplayMetrics().heightPixels * 0.99));
        dialog.setCanceledOnTouchOutside(false);
        // With the default of 1, no layout passes, since every minimum is at least 1.
        int maxConnections = Integer.parseInt(SharedPrefManager.getLoginInstance(this).getUserData()
                .getString("max_connections", "1"));
        for (int i = 0; i < SCREEN_IDS.length; i++) {
            // screen copies i into an effectively final variable so each click lambda keeps its
            // own index.
            final int screen = i;
            dialog.findViewById(SCREEN_IDS[i]).setOnClickListener(v -> {
                if (maxConnections > MIN_CONNECTIONS[screen]) {
                    startActivity(new Intent(this, SCREENS[screen]).putExtra("key", "Dialogue"));
                    dialog.dismiss();
                } else {
                    // The plural string gets maxConnections both to choose its quantity form and
                    // as the number shown.
                    Toast.makeText(this, getResources().getQuantityString(R.plurals.dashboard_screens_only,
                            maxConnections, maxConnections), Toast.LENGTH_SHORT).show();
                }
            });
        }
        dialog.findViewById(R.id.img_cancel).setOnClickListener(v -> dialog.dismiss());
        // Focus starts on the first layout button so a remote can move through the choices.
        dialog.findViewById(R.id.deafult).requestFocus();
        dialog.show();
    }
}
