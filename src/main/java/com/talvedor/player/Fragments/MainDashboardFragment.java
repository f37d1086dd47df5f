/*
 * Drives the player's main dashboard: content cards open their screens after a connectivity check
 * and a check that Constants.AllData holds categories of that type. Cached counts from the
 * LPTV_PREF preferences appear under the cards through loadCount on creation, on resume and after
 * an EPG reload. Tapping a count row re-fetches that type from player_api.php through Volley,
 * categories first and then streams unless load-each mode is on. It parses the JSON into
 * Constants.AllData, persists the new count and restores the row in a finish method that clears a
 * per-type busy flag. initiate must bind views before SetListener runs.
 */
package com.talvedor.player.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.talvedor.player.Activities.AccountInfoActivity;
import com.talvedor.player.Activities.CatchUpActivity;
import com.talvedor.player.Activities.ChannelLiveActivity;
import com.talvedor.player.Activities.EpgCategoryActivity;
import com.talvedor.player.Activities.LoginUsernamePasswordActivity;
import com.talvedor.player.Activities.MovieStreamActivity;
import com.talvedor.player.Activities.MultiScreenActivity;
import com.talvedor.player.Activities.MultiScreenFiveActivity;
import com.talvedor.player.Activities.MultiScreenFourActivity;
import com.talvedor.player.Activities.MultiScreenOneActivity;
import com.talvedor.player.Activities.MultiScreenThreeActivity;
import com.talvedor.player.Activities.MultiScreenTwoActivity;
import com.talvedor.player.Activities.NewDashboardActivity;
import com.talvedor.player.Activities.RecordingActivity;
import com.talvedor.player.Activities.SeriesCategoryActivity;
import com.talvedor.player.Activities.SettingActivity;
import com.talvedor.player.Activities.SharedPrefManager;
import com.talvedor.player.Activities.SharedPrefOthers;
import com.talvedor.player.Activities.SingeltonVolley;
import com.talvedor.player.Activities.SplashActivity;
import com.talvedor.player.Activities.WebViewActivity;
import com.talvedor.player.GetterSetter.LiveCategoryGetterSetter;
import com.talvedor.player.GetterSetter.LiveEpg;
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.GetterSetter.MovieCategoryGetterSetter;
import com.talvedor.player.GetterSetter.MovieStreamsGetterSetter;
import com.talvedor.player.GetterSetter.SeriesCategoryGetterSetter;
import com.talvedor.player.GetterSetter.SeriesStreamsGetterSetter;
import com.talvedor.player.GetterSetter.XMLTVCallback;
import com.talvedor.player.GetterSetter.XMLTVProgrammePojo;
import com.talvedor.player.Provider.ProviderChecker;
import com.talvedor.player.R;
import com.talvedor.player.utility.CheckInternetConnection;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.FileUtils;
import com.talvedor.player.utility.KtUtil;
import com.talvedor.player.vpnFiles.ProxyManager;
import com.talvedor.player.vpnFiles.VpnTypeSelectionActivity;
import com.talvedor.player.vpnFiles.WireGuardManager;

import de.blinkt.openvpn.core.OpenVPNService;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Every view field below except live_tv and ivFootball is bound in initiate, so they stay null
 * until onViewCreated has run; SetListener and onResume use them directly and rely on that order.
 * The reload flags further down allow one request chain per content type at a time.
 */
public class MainDashboardFragment extends Fragment {

    /**
     * Host activity, set in onAttach only when it implements MainFragmentClickListener; while it
     * is null, the football tap does nothing off TV and the multi-screen card falls back to
     * showMultiDialogue once live categories exist.
     */
    private MainFragmentClickListener callback;
    private OpenVPNService vpnService = new OpenVPNService();
    /**
     * Copy of ConfigPrefManager.isLoadEach taken in initiate; false makes the EPG reload row
     * visible, and true lets onResume refresh counts even when Constants.AllData is null.
     */
    private boolean isLoadEach = false;
    /**
     * Handed unchanged to ProviderChecker in onViewCreated.
     */
    private String packageName = "com.talvedor.player";
    /**
     * CheckLiveAutomation, CheckEPGAutomation and Value are read from SharedPrefOthers user data
     * in initiate and again on every onResume, defaulting to an empty string when a key is absent.
     */
    String CheckLiveAutomation = "";
    String CheckEPGAutomation = "";
    String Value = "";
    /**
     * Dashboard cards; live_tv and ivFootball come from onCreateView, the rest from initiate.
     */
    CardView account_info, switchUser, settingsNew, movies, series, live_tv, ivFootball, iconVpnDisconnected, iconVpnConnected, iv_recording;
    TextView expiration_date;
    /**
     * Count labels written by loadCount from cached preferences and by the finish methods after a
     * reload.
     */
    TextView ChannelsCount, MoviesCount, SeriesCount, txtEpgCount;

    /**
     * channelsLayout1, 2 and 3 are the live, movies and series count rows; each doubles as a
     * reload button and is made INVISIBLE while its progress bar runs.
     */
    LinearLayout EpgLayout, CatchUpLayout, channelsLayout1, channelsLayout2, channelsLayout3;

    /**
     * Recreated on every show call, so each field holds only the most recent dialog instance.
     */
    Dialog logoutDialogue, MultiDialogue;
    /**
     * Login user data from SharedPrefManager; initiate reads exp_date from it.
     */
    SharedPreferences prefManager;
    /**
     * progress1 to progress3 pair with channelsLayout1 to 3 during reloads; progressEpg marks a
     * running EPG reload.
     */
    ProgressBar progress1, progress2, progress3, progressEpg;
    LinearLayout MultiScreen;
    RelativeLayout root;
    ImageView logo, rootBgImage;

    /**
     * Actions the fragment hands to its host activity.
     */
    public interface MainFragmentClickListener {
        void onMultiScreenClick();
        void onFootballClick();
    }

    /**
     * Captures the host as callback when it implements the listener; any other host leaves
     * callback unchanged, which is null on first attach.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MainFragmentClickListener) {
            callback = (MainFragmentClickListener) context;
        }
    }

    /**
     * Inflates the dashboard and binds only the live TV and football cards here; live_tv is also
     * assigned to the static NewDashboardActivity.live_tv field, which makes it reachable from
     * that class. Every other view is bound later by initiate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_dashboard, container, false);

        live_tv = view.findViewById(R.id.live_tv);
        ivFootball = view.findViewById(R.id.iv_football);

        // When isMatchShadulesEnabled is false, the football card keeps its layout visibility and
        // gets no click listener.
        boolean show = ConfigPrefManager.Companion.getInstance(
                requireContext()
        ).isMatchShadulesEnabled();

        NewDashboardActivity.live_tv = live_tv;
        if (show) {

            ivFootball.setVisibility(View.VISIBLE);
            // On TV the football card opens WebViewActivity directly and returns; elsewhere it
            // defers to the host's onFootballClick and does nothing if no host listener was
            // captured.
            ivFootball.setOnClickListener(v -> {
                if (Constants.isRunningOnTv) {
                    startActivity(new Intent(requireActivity(), WebViewActivity.class));
                    return;
                }
                if (callback != null) {
                    callback.onFootballClick();
                }
            });

        }

        return view;
    }

    /**
     * The order is required: initiate binds the views that SetListener attaches listeners to, so
     * reversing the two calls would throw a NullPointerException on the first setOnClickListener.
     * Ripple touch handling is installed only when Constants.isRunningOnTv is false.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ProviderChecker receives the context and packageName before initiate binds the views.
        new ProviderChecker().cPjdskfnsdfbudfipafbbsd(requireContext(), packageName);
        initiate(view);
        SetListener();
        if (!Constants.isRunningOnTv) {
            // The listed cards all get the same touch listener; any entry that initiate could not
            // find is skipped inside enableRippleInViewPager.
            enableRippleInViewPager(live_tv, movies, series, MultiScreen, EpgLayout, CatchUpLayout,
                    settingsNew, switchUser, account_info, iconVpnConnected, iconVpnDisconnected, iv_recording, ivFootball, reloadEpgLayout);
        }
    }

    /**
     * Installs one shared touch listener that, on ACTION_DOWN, asks the direct parent to stop
     * intercepting the gesture, so a scrolling container does not take the touch away before the
     * card's pressed state and ripple appear. Other actions get no special handling. Returning
     * false leaves every event to the view's own click and ripple handling. Null views are
     * skipped.
     */
    private void enableRippleInViewPager(View... views) {
        View.OnTouchListener touchListener = (v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                ViewParent parent = v.getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
            }
            return false; // allow click + ripple
        };

        for (View v : views) {
            if (v != null) {
                v.setOnTouchListener(touchListener);
            }
        }
    }

    /**
     * Shows the cached counts from LPTV_PREF. A missing key yields the default "0", so a row shows
     * "0 Channels" rather than hiding; only a stored empty string leaves a row's visibility
     * untouched. The EPG label appears only for a positive count and a bound label, e.g. epgCount
     * 42 shows "EPG: 42 Channels", while 0 leaves it as laid out. Called from fetchData, onResume
     * and finishEpgReload.
     */
    private void loadCount() {
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);

        String tvChannels = sharedPreferences.getString("channelsCount", "0");
        if (!tvChannels.isEmpty()) {
            channelsLayout1.setVisibility(View.VISIBLE);
            ChannelsCount.setText(tvChannels + " Channels");
        }
        String moviesCount = sharedPreferences.getString("moviesCount", "0");
        if (!moviesCount.isEmpty()) {
            channelsLayout2.setVisibility(View.VISIBLE);
            MoviesCount.setText(moviesCount + " Movies");
        }
        String seriesCount = sharedPreferences.getString("seriesCount", "0");
        if (!seriesCount.isEmpty()) {
            channelsLayout3.setVisibility(View.VISIBLE);
            SeriesCount.setText(seriesCount + " Series");
        }
        
        int epgCount = sharedPreferences.getInt("epgCount", 0);
        if (epgCount > 0 && txtEpgCount != null) {
            txtEpgCount.setText("EPG: " + epgCount + " Channels");
            txtEpgCount.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Wires the card clicks. It must run after onCreateView and initiate, because each listener is
     * attached to a field they bind. One CheckInternetConnection instance serves all the listeners
     * that check connectivity.
     */
    private void SetListener() {

        CheckInternetConnection checkInternetConnection = new CheckInternetConnection();

        // Both VPN icons open the same VpnTypeSelectionActivity; initiate and onResume keep
        // exactly one of them visible, depending on whether OpenVPN, WireGuard or a proxy is
        // active.
        iconVpnConnected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity(), VpnTypeSelectionActivity.class);
                // Tags the launch with "dashboard" under extra_caller for the opened activity to
                // read.
                intent.putExtra("extra_caller", "dashboard");
                startActivity(intent);

            }
        });
        iconVpnDisconnected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity(), VpnTypeSelectionActivity.class);
                intent.putExtra("extra_caller", "dashboard");
                startActivity(intent);

            }
        });

        iv_recording.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(requireActivity(), RecordingActivity.class);
                startActivity(intent);
            }
        });


        // Multi-screen needs live categories but, unlike the content cards, makes no connectivity
        // check. It delegates to the host only when load-each mode is on, a host listener exists
        // and isLiveAllLoaded is still false. For example, load-each on with the flag false goes
        // to the host, while the same with the flag true, or load-each off, shows the local screen
        // picker.
        MultiScreen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Constants.AllData.getLiveCategoryGetterSetters(requireContext()).isEmpty()) {
                    showNoContentDialog("No Live content available.");
                } else {

                    boolean isAtomic = requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE)
                            .getBoolean("isLiveAllLoaded", false);
                    if (ConfigPrefManager.Companion.getInstance(requireContext()).isLoadEach()
                        && callback != null
                            && !isAtomic) {
                        callback.onMultiScreenClick();
                    } else {
                        showMultiDialogue();
                    }
                }
            }
        });


        account_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(requireActivity(), AccountInfoActivity.class));
            }
        });


        // EPG requires a connection first, then at least one live category; offline gives a toast
        // and no navigation.
        EpgLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkInternetConnection.netCheck(requireContext())) {

                    if (Constants.AllData.getLiveCategoryGetterSetters(requireContext()).isEmpty()) {
                        showNoContentDialog("No Live content available.");
                    } else {
                        startActivity(new Intent(requireActivity(), EpgCategoryActivity.class));
                    }
                } else {
                    Toast.makeText(requireContext(), "No Internet Available!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Catch-up uses the same gate as EPG, and both depend on the live category list.
        CatchUpLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkInternetConnection.netCheck(requireContext())) {
                    if (Constants.AllData.getLiveCategoryGetterSetters(requireContext()).isEmpty()) {
                        showNoContentDialog("No Live content available.");
                    } else {
                        startActivity(new Intent(requireActivity(), CatchUpActivity.class));
                    }
                } else {
                    Toast.makeText(requireContext(), "No Internet Available!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Movies checks the movie categories rather than the live list before opening
        // MovieStreamActivity.
        movies.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkInternetConnection.netCheck(requireContext())) {
                    if (Constants.AllData.getMovieCategoryGetterSetters(requireContext()).isEmpty()) {
                        showNoContentDialog("No Movies content available.");
                    } else {
                        startActivity(new Intent(requireActivity(), MovieStreamActivity.class));
                    }
                } else {
                    Toast.makeText(requireContext(), "No Internet Available!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Live TV uses the same connectivity-then-content gate before opening ChannelLiveActivity.
        live_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkInternetConnection.netCheck(requireContext())) {
                    if (Constants.AllData.getLiveCategoryGetterSetters(requireContext()).isEmpty()) {
                        showNoContentDialog("No Live content available.");
                    } else {
                        startActivity(new Intent(requireActivity(), ChannelLiveActivity.class));
                    }
                } else {
                    Toast.makeText(requireContext(), "No Internet Available!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Series gates on series categories; an empty list shows the no-content dialog, whose
        // reload button restarts SplashActivity.
        series.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkInternetConnection.netCheck(requireContext())) {
                    if (Constants.AllData.getSeriesCategoryGetterSetters(requireContext()).isEmpty()) {
                        showNoContentDialog("No Series content available.");
                    } else {
                        startActivity(new Intent(requireActivity(), SeriesCategoryActivity.class));
                    }
                } else {
                    Toast.makeText(requireContext(), "No Internet Available!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        settingsNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(requireActivity(), SettingActivity.class));
            }
        });

        // Logout is confirmed in a dialog before anything is cleared.
        switchUser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLogoutDialogue();
            }
        });

        // The count rows double as per-type reload buttons; the busy flags ignore taps while a
        // reload runs.
        channelsLayout1.setOnClickListener(v -> reloadLive());
        channelsLayout2.setOnClickListener(v -> reloadMovies());
        channelsLayout3.setOnClickListener(v -> reloadSeries());

    }

    /**
     * Chooses RenderEffectBlur on API 31 and above and RenderScriptBlur below it, the latter built
     * with the host activity as its context.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new RenderEffectBlur();           // Android 12+
        } else {
            return new RenderScriptBlur(requireActivity()); // Android ≤11
        }
    }

    /**
     * Shows a logout confirmation with a transparent window background, so only the layout's own
     * shapes show. Touching outside or pressing Back cannot cancel it except on TV. Confirming
     * signs out, clears LPTV_PREF and goes to login; declining only dismisses.
     */
    private void showLogoutDialogue() {


        logoutDialogue = new Dialog(requireActivity(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        logoutDialogue.setContentView(R.layout.custom_logout_dilogue);
        // Both sides are 95% of the display in pixels, truncated by the int cast; a 1080 × 1920
        // display gives 1026 × 1824.
        int width = (int) (requireActivity().getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (requireActivity().getResources().getDisplayMetrics().heightPixels * 0.95);
        logoutDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        logoutDialogue.getWindow().setLayout(width, height);
        logoutDialogue.setCancelable(false);
        if (Constants.isRunningOnTv) {
            logoutDialogue.setCancelable(true);
        }
        Button btn_yes = logoutDialogue.findViewById(R.id.btn_yes);
        Button btn_no = logoutDialogue.findViewById(R.id.btn_no);
        logoutDialogue.show();
        btn_yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the whole LPTV_PREF file also drops the cached counts, epgCount,
                // content-load selections and per-category lock flags written by this class, so
                // none of them carry over from these preferences to the next login.
                SharedPrefManager.getLoginInstance(requireActivity()).logout();
                requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE)
                        .edit()
                        .clear()
                        .apply();
                LoginUsernamePasswordActivity.goToLoginActivity(requireActivity());

            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logoutDialogue.dismiss();
            }
        });
    }


    /**
     * EPG reload row; shown and wired only when load-each mode is off.
     */
    LinearLayout reloadEpgLayout;

    /**
     * Binds the remaining views and fills them: background, logo, VPN icon state, preference
     * values, expiration date and cached counts. It ends by enabling the EPG reload row when
     * load-each mode is off.
     */
    private void initiate(View view) {
        root = view.findViewById(R.id.main_layout);
        // Constants.bgImage holds either "default" or a file path; Drawable.createFromPath returns
        // null for a file it cannot decode, which leaves the root with no background.
        if (!Constants.bgImage.equals("default")) {
            Drawable drawable = Drawable.createFromPath(Constants.bgImage);
            root.setBackground(drawable);
        }

        logo = view.findViewById(R.id.logo);
        rootBgImage = view.findViewById(R.id.rootBgImage);
        ConfigPrefManager configPref = ConfigPrefManager.Companion.getInstance(requireActivity());

        // A non-empty theme background URL is loaded by Glide into the separate rootBgImage view;
        // an empty one leaves that view as laid out.
        if (!configPref.getThemeBackground().isEmpty()) {
            Glide.with(requireActivity())
                    .load(configPref.getThemeBackground())
                    .into(rootBgImage);
        }

        // A configured remote logo replaces the bundled one; otherwise the bundled R.drawable.logo
        // is set explicitly.
        if (!configPref.getLogoUrl().isEmpty()) {
            Glide.with(requireActivity())
                    .load(configPref.getLogoUrl())
                    .into(logo);
        } else {
            logo.setImageResource(R.drawable.logo);
        }

        // Read here only; onResume does not refresh it, while the reload methods read the mode
        // from ConfigPrefManager afresh on each tap.
        isLoadEach = configPref.isLoadEach();

        channelsLayout1 = view.findViewById(R.id.cd_bottom);
        channelsLayout2 = view.findViewById(R.id.cd_bottom1);
        channelsLayout3 = view.findViewById(R.id.cd_bottom2);
        ChannelsCount = view.findViewById(R.id.txtTVChannelsCount);
        MoviesCount = view.findViewById(R.id.txtMoviesCount);
        SeriesCount = view.findViewById(R.id.txtSeriesCount);

        // Find progress bars
        progress1 = view.findViewById(R.id.progress1);
        progress2 = view.findViewById(R.id.progress2);
        progress3 = view.findViewById(R.id.progress3);
        progressEpg = view.findViewById(R.id.progressEpg);


        iconVpnConnected = view.findViewById(R.id.iconVpnConnected);
        iconVpnDisconnected = view.findViewById(R.id.iconVpnDisconnected);

        // The connected icon shows when any of three sources is active: OpenVPNService reporting
        // "CONNECTED", WireGuard or a proxy. onResume repeats this test, so the icon follows
        // changes made on other screens.
        if (OpenVPNService.getStatus().equals("CONNECTED") || WireGuardManager.isWireGuardConnected() || ProxyManager.isProxyActive()) {
            iconVpnConnected.setVisibility(View.VISIBLE);
            iconVpnDisconnected.setVisibility(View.GONE);
        } else {
            iconVpnConnected.setVisibility(View.GONE);
            iconVpnDisconnected.setVisibility(View.VISIBLE);
        }




        // The automation and screen values come from SharedPrefOthers, a different store from the
        // SharedPrefManager login data held in prefManager.
        CheckEPGAutomation = SharedPrefOthers.getLoginInstance(requireActivity()).getUserData().getString("automationEPG", "");
        prefManager = SharedPrefManager.getLoginInstance(requireActivity()).getUserData();


        //Checking automation for live
        CheckLiveAutomation = SharedPrefOthers.getLoginInstance(requireActivity()).getUserData().getString("automationLive", "");

        Value = SharedPrefOthers.getLoginInstance(requireActivity()).getUserData().getString("screen", "");


        account_info = view.findViewById(R.id.account_info);
        EpgLayout = view.findViewById(R.id.epg);
        txtEpgCount = view.findViewById(R.id.txtEpgCount);
        reloadEpgLayout = view.findViewById(R.id.reload_epg);
        CatchUpLayout = view.findViewById(R.id.catch_up);
        movies = view.findViewById(R.id.movies);
        series = view.findViewById(R.id.series);
        MultiScreen = view.findViewById(R.id.multiscreen);
        iv_recording = view.findViewById(R.id.iv_recording);
        expiration_date = view.findViewById(R.id.expiration_date);
        settingsNew = view.findViewById(R.id.settings_new);
        switchUser = view.findViewById(R.id.switch_user);


        // The expiration date is shown exactly as stored under exp_date, and is blank when absent.
        expiration_date.setText(prefManager.getString("exp_date", ""));

        // Load the saved content counts
        fetchData();

        // Only in all-at-once mode can the EPG be reloaded from the dashboard; the null check
        // covers a layout without that row.
        if (!isLoadEach && reloadEpgLayout != null) {
            reloadEpgLayout.setVisibility(View.VISIBLE);
            reloadEpgLayout.setOnClickListener(v -> reloadEpg());
        }

    }

    /**
     * Loads counts only once Constants.AllData exists; loadCount itself reads only preferences.
     */
    private void fetchData() {
        if (Constants.AllData != null) {
            loadCount();
        }
    }

    /**
     * Refreshes what can change while another screen is on top: the VPN icon, the three
     * SharedPrefOthers values and the counts. In load-each mode counts are reloaded even when
     * Constants.AllData is null.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (OpenVPNService.getStatus().equals("CONNECTED") || WireGuardManager.isWireGuardConnected() || ProxyManager.isProxyActive()) {
            iconVpnConnected.setVisibility(View.VISIBLE);
            iconVpnDisconnected.setVisibility(View.GONE);
        } else {
            iconVpnConnected.setVisibility(View.GONE);
            iconVpnDisconnected.setVisibility(View.VISIBLE);
        }

        CheckLiveAutomation = SharedPrefOthers.getLoginInstance(requireActivity()).getUserData().getString("automationLive", "");
        CheckEPGAutomation = SharedPrefOthers.getLoginInstance(requireActivity()).getUserData().getString("automationEPG", "");
        Value = SharedPrefOthers.getLoginInstance(requireActivity()).getUserData().getString("screen", "");

        if (isLoadEach || Constants.AllData != null) {
            loadCount();
        }

    }

    /**
     * Builds the multi-screen layout picker. Each layout needs more than a set number of
     * connections from max_connections, which defaults to "1". The default layout and screen1 need
     * over 3, screen2 and screen3 over 2, and screen4 and screen5 over 1. With 3 connections,
     * screen2 to screen5 open, while default and screen1 show "approved for 3 screens only".
     */
    private void showMultiDialogue() {
        MultiDialogue = new Dialog(requireActivity(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        MultiDialogue.setContentView(R.layout.screen_selector_popup);
        // 99% of the display, truncated; a 1920 × 1080 display gives 1900 × 1069.
        int width1 = (int) (requireActivity().getResources().getDisplayMetrics().widthPixels * 0.99);
        int height1 = (int) (requireActivity().getResources().getDisplayMetrics().heightPixels * 0.99);
        MultiDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        MultiDialogue.getWindow().setLayout(width1, height1);
        MultiDialogue.setCancelable(false);
        if (Constants.isRunningOnTv) {
            MultiDialogue.setCancelable(true);
        }
        LinearLayout screenPopup = MultiDialogue.findViewById(R.id.screenPopup);
        String max_con = SharedPrefManager.getLoginInstance(requireContext()).getUserData().getString("max_connections", "1");
        // Parsed once when the dialog opens, so every button below compares against the same
        // value.
        int max_connections = Integer.parseInt(max_con);
        // Back is consumed only on ACTION_UP, closing the dialog even off TV, where
        // setCancelable(false) would otherwise block it; the matching ACTION_DOWN returns false.
        MultiDialogue.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        MultiDialogue.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        CardView _default = MultiDialogue.findViewById(R.id.deafult);
        CardView _first = MultiDialogue.findViewById(R.id.screen1);
        CardView _second = MultiDialogue.findViewById(R.id.screen2);
        CardView _third = MultiDialogue.findViewById(R.id.screen3);
        CardView _fourth = MultiDialogue.findViewById(R.id.screen4);
        CardView _fifth = MultiDialogue.findViewById(R.id.screen5);
        ImageView img_cancel = MultiDialogue.findViewById(R.id.img_cancel);

        // Initial focus on the default layout gives directional navigation a starting card.
        _default.requestFocus();
        _default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (max_connections > 3) {
                    Intent in = new Intent(requireActivity(), MultiScreenActivity.class);
                    // Every layout activity is started with "Dialogue" under "key".
                    in.putExtra("key", "Dialogue");
                    startActivity(in);
                    // The picker closes only after a launch; a refused layout leaves it open with
                    // a toast.
                    MultiDialogue.dismiss();

                } else {

                    Toast.makeText(requireContext(), getToastMessage(max_connections), Toast.LENGTH_SHORT).show();

                }
            }
        });
        _first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (max_connections > 3) {
                    Intent intent = new Intent(requireActivity(), MultiScreenOneActivity.class);
                    intent.putExtra("key", "Dialogue");
                    startActivity(intent);
                    MultiDialogue.dismiss();

                } else {

                    Toast.makeText(requireContext(), getToastMessage(max_connections), Toast.LENGTH_SHORT).show();

                }
            }
        });
        _second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (max_connections > 2) {
                    Intent intent = new Intent(requireActivity(), MultiScreenTwoActivity.class);
                    intent.putExtra("key", "Dialogue");
                    startActivity(intent);
                    MultiDialogue.dismiss();

                } else {

                    Toast.makeText(requireContext(), getToastMessage(max_connections), Toast.LENGTH_SHORT).show();

                }

            }
        });
        _third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (max_connections > 2) {
                    Intent intent = new Intent(requireActivity(), MultiScreenThreeActivity.class);
                    intent.putExtra("key", "Dialogue");
                    startActivity(intent);
                    MultiDialogue.dismiss();

                } else {

                    Toast.makeText(requireContext(), getToastMessage(max_connections), Toast.LENGTH_SHORT).show();

                }


            }
        });


        _fourth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (max_connections > 1) {
                    Intent intent = new Intent(requireActivity(), MultiScreenFourActivity.class);
                    intent.putExtra("key", "Dialogue");
                    startActivity(intent);
                    MultiDialogue.dismiss();

                } else {

                    Toast.makeText(requireContext(), getToastMessage(max_connections), Toast.LENGTH_SHORT).show();

                }

            }
        });
        _fifth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (max_connections > 1) {
                    Intent intent = new Intent(requireActivity(), MultiScreenFiveActivity.class);
                    intent.putExtra("key", "Dialogue");
                    startActivity(intent);
                    MultiDialogue.dismiss();

                } else {

                    Toast.makeText(requireContext(), getToastMessage(max_connections), Toast.LENGTH_SHORT).show();

                }

            }
        });
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiDialogue.dismiss();
            }
        });
        MultiDialogue.show();

    }

    private Dialog NoContentDialog;

    /**
     * Shows a near-fullscreen message dialog with the given text. Reload restarts SplashActivity
     * with isFromLogin set and finishes the host activity; Close only dismisses. Back on key
     * release also dismisses, whatever the cancelable setting.
     */
    private void showNoContentDialog(String msg) {
        NoContentDialog = new Dialog(requireContext(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        NoContentDialog.setContentView(R.layout.dialog_nocontent);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        NoContentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        NoContentDialog.getWindow().setLayout(width, height);
        NoContentDialog.setCancelable(false);
        if (Constants.isRunningOnTv) NoContentDialog.setCancelable(true);
        ((TextView) NoContentDialog.findViewById(R.id.txtMessage)).setText(msg);
        NoContentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        NoContentDialog.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });

        NoContentDialog.findViewById(R.id.btnReload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSplash = new Intent(requireActivity(), SplashActivity.class);
                intentSplash.putExtra("isFromLogin", true);
                startActivity(intentSplash);
                requireActivity().finish();
            }
        });
        NoContentDialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoContentDialog.dismiss();
            }
        });
        NoContentDialog.show();
    }

    /**
     * Picks singular or plural wording: 1 gives "...for 1 screen only.", 2 gives "...for 2 screens
     * only.", and 0 also takes the plural form.
     */
    private String getToastMessage(int max_connections) {
        String message = "";
        if (max_connections == 1) {
            message = "Your subscription is approved for " + max_connections + " screen only.";
        } else {
            message = "Your subscription is approved for " + max_connections + " screens only.";
        }
        return message;

    }

    /**
     * Each call opens a fresh editor, so values put through separate calls are applied separately
     * rather than batched.
     */
    private SharedPreferences.Editor getSharedPreferencesEditor() {
        return requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit();
    }

    /**
     * Shows a dialog for the user to select which content types to fetch,
     * then saves the selection and restarts SplashActivity.
     */
    private void showContentSelectionAndReload() {
        // Offline, the selection dialog is not shown at all.
        if (!new CheckInternetConnection().netCheck(requireContext())) {
            Toast.makeText(requireContext(), "No Internet Available!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Load current preferences (default to live + movies + series, no EPG)
        SharedPreferences prefs = requireActivity()
                .getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);
        boolean wasLive = prefs.getBoolean("content_load_live", true);
        boolean wasMovies = prefs.getBoolean("content_load_movies", true);
        boolean wasSeries = prefs.getBoolean("content_load_series", true);
        boolean wasEpg = prefs.getBoolean("content_load_epg", false);

        // Build and show dialogue
        Dialog dlg = new Dialog(requireContext(), R.style.DarkDialogTheme);
        // FEATURE_NO_TITLE has to be requested before setContentView, or the window throws.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.dialog_content_selection);
        dlg.setCancelable(true);

        CheckBox cbLive   = dlg.findViewById(R.id.cb_live);
        CheckBox cbMovies = dlg.findViewById(R.id.cb_movies);
        CheckBox cbSeries = dlg.findViewById(R.id.cb_series);
        CheckBox cbEpg    = dlg.findViewById(R.id.cb_epg);
        
        LinearLayout itemLive = dlg.findViewById(R.id.item_live);
        LinearLayout itemMovies = dlg.findViewById(R.id.item_movies);
        LinearLayout itemSeries = dlg.findViewById(R.id.item_series);
        LinearLayout itemEpg = dlg.findViewById(R.id.item_epg);

        // Pre-check after current saved selection
        cbLive.setChecked(wasLive);
        // Checkbox state and row backgrounds start from the saved selection, and toggleClick keeps
        // them in step.
        cbMovies.setChecked(wasMovies);
        cbSeries.setChecked(wasSeries);
        cbEpg.setChecked(wasEpg);
        
        // Set initial backgrounds
        itemLive.setBackgroundResource(wasLive ? R.drawable.bg_content_item_selected : R.drawable.bg_content_item_unselected);
        itemMovies.setBackgroundResource(wasMovies ? R.drawable.bg_content_item_selected : R.drawable.bg_content_item_unselected);
        itemSeries.setBackgroundResource(wasSeries ? R.drawable.bg_content_item_selected : R.drawable.bg_content_item_unselected);
        itemEpg.setBackgroundResource(wasEpg ? R.drawable.bg_content_item_selected : R.drawable.bg_content_item_unselected);

        // One listener serves all four rows. The row id picks the checkbox and layout, and any id
        // other than live, movies or series falls to EPG. The checkbox is flipped first, so the
        // background matches its new state.
        View.OnClickListener toggleClick = v -> {
            CheckBox targetCb = cbLive;
            LinearLayout targetLl = itemLive;
            if (v.getId() == R.id.item_live) { targetCb = cbLive; targetLl = itemLive; }
            else if (v.getId() == R.id.item_movies) { targetCb = cbMovies; targetLl = itemMovies; }
            else if (v.getId() == R.id.item_series) { targetCb = cbSeries; targetLl = itemSeries; }
            else { targetCb = cbEpg; targetLl = itemEpg; }
            
            targetCb.setChecked(!targetCb.isChecked());
            targetLl.setBackgroundResource(targetCb.isChecked() ? R.drawable.bg_content_item_selected : R.drawable.bg_content_item_unselected);
        };
        
        itemLive.setOnClickListener(toggleClick);
        itemMovies.setOnClickListener(toggleClick);
        itemSeries.setOnClickListener(toggleClick);
        itemEpg.setOnClickListener(toggleClick);

        // Saves all four choices, writes at_once_data_loaded false and at_once_skip_dialog true,
        // then restarts SplashActivity on a cleared task and finishes this activity. The values
        // are put before the restart, and apply updates the in-memory preferences at once.
        dlg.findViewById(R.id.btnLoad).setOnClickListener(view -> {
            prefs.edit()
                 .putBoolean("content_load_live",   cbLive.isChecked())
                 .putBoolean("content_load_movies", cbMovies.isChecked())
                 .putBoolean("content_load_series", cbSeries.isChecked())
                 .putBoolean("content_load_epg",    cbEpg.isChecked())
                 .putBoolean("at_once_data_loaded",  false)
                 .putBoolean("at_once_skip_dialog",  true)
                 .apply();
            dlg.dismiss();
            // Restart SplashActivity with the saved selection
            Intent intent = new Intent(requireActivity(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            requireActivity().finish();
        });

        dlg.show();
    }

    // ── Granular reload per content type ──────────────────────────────────────

    boolean isReloadingLive   = false;
    /**
     * Per-type busy flags. Each is set when a reload starts and cleared only in its finish method,
     * so every exit from a reload chain must end there, or the row stays hidden with its progress
     * bar showing.
     */
    boolean isReloadingMovies = false;
    boolean isReloadingSeries = false;
    boolean isReloadingEpg    = false;

    /** Tapping TV Channels card: fetch categories + streams for Live only, refresh count. */
    private void reloadLive() {
        // Reloads live categories, then live streams unless load-each mode is on. A tap while a
        // reload runs returns silently.
        if (isReloadingLive) return;
        if (!new CheckInternetConnection().netCheck(requireContext())) {
            Toast.makeText(requireContext(), "No Internet Available!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The flag is set before any request, so repeat taps are ignored; INVISIBLE keeps the
        // row's space while progress1 shows.
        isReloadingLive = true;
        channelsLayout1.setVisibility(View.INVISIBLE);
        progress1.setVisibility(View.VISIBLE);

        // Context and config are captured once for the callbacks, which run later on the main
        // thread.
        final Context context = requireContext();
        final ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(context);
        // Credentials come from the login store and are empty when absent.
        String username = SharedPrefManager.getLoginInstance(requireActivity()).getUserData().getString("username", "");
        String password = SharedPrefManager.getLoginInstance(requireActivity()).getUserData().getString("password", "");
        String burl = configPrefManager.getBurl();
        boolean loadEach = configPrefManager.isLoadEach();

        // Category URL for the live action; whatever Constants.getMacAddressParam returns is
        // appended at the end.
        String catUrl = burl + "/player_api.php?username=" + username + "&password=" + password
                + "&action=get_live_categories" + Constants.getMacAddressParam(context);

        StringRequest catRequest = new StringRequest(Request.Method.GET, catUrl,
                response -> {
                    try {
                        // An empty body ends the reload showing "0 Channels" but leaves the stored
                        // channelsCount unchanged.
                        if (response == null || response.isEmpty()) {
                            finishLiveReload("0");
                            return;
                        }
                        // The raw JSON is saved to a file and to AllDataMap before parsing, so
                        // those copies are refreshed even if parsing fails.
                        FileUtils.saveDataToFile(context, "liveCategories", response);
                        Constants.AllDataMap.put("liveCategories", response);
                        parseLiveCategories(response, context, configPrefManager);

                        if (loadEach) {
                            // Sum the counts of top-level (parent_id == 0) categories
                            int channelCount = 0;
                            // In load-each mode the count is the sum of top-level (parent_id 0)
                            // category counts from the unfiltered H list, so hidden adult
                            // categories still count; top-level counts of 120 and 30 plus a child
                            // category of 10 give 150.
                            List<LiveCategoryGetterSetter> hLive = Constants.AllData.getHLiveCategoryGetterSetters(context);
                            if (hLive != null) {
                                for (LiveCategoryGetterSetter cat : hLive) {
                                    if (cat.getParent_id() == 0) channelCount += cat.getCount();
                                }
                            }
                            String total = String.valueOf(channelCount);
                            getSharedPreferencesEditor().putString("channelsCount", total).apply();
                            finishLiveReload(total);
                        } else {
                            // Fetch streams
                            String streamUrl = burl + "/player_api.php?username=" + username + "&password=" + password
                                    + "&action=get_live_streams" + Constants.getMacAddressParam(context);
                            // Outside load-each mode, a second request fetches the streams, and
                            // the count becomes the number of streams parsed.
                            StringRequest streamReq = new StringRequest(Request.Method.GET, streamUrl,
                                    stream -> {
                                        try {
                                            parseLiveStreams(stream);
                                            // A new ArrayList copy of the parsed streams is
                                            // written to the liveStreams file.
                                            FileUtils.saveObjectToFile(context, "liveStreams",
                                                    new ArrayList<>(Constants.AllData.getLiveStreamGetterSetters()));
                                            KtUtil.Companion.setLiveCategoriesCount(getSharedPreferencesEditor(),
                                                    username,
                                                    Constants.AllData.getLiveCategoryGetterSetters(context),
                                                    Constants.AllData.getLiveStreamGetterSetters());
                                            String total = String.valueOf(Constants.AllData.getLiveStreamGetterSetters().size());
                                            // Persisting channelsCount lets loadCount show the new
                                            // figure on later resumes.
                                            getSharedPreferencesEditor().putString("channelsCount", total).apply();
                                            finishLiveReload(total);
                                        } catch (Exception e) {
                                            // A parse failure shows "0 Channels"; network or queue
                                            // failures pass null and keep the previous text.
                                            finishLiveReload("0");
                                        }
                                    },
                                    error -> {
                                        Toast.makeText(context, "Failed to reload live streams", Toast.LENGTH_SHORT).show();
                                        finishLiveReload(null);
                                    }
                            );
                            // A 120000 ms timeout, one retry and multiplier 1.0: Volley grows the
                            // timeout by itself on retry, so the second try waits 240 s, and a
                            // silent server takes up to 360 s before the error callback.
                            streamReq.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
                            // If queueing throws, the reload is finished at once, so the row does
                            // not stay hidden.
                            try { SingeltonVolley.getInstance(context.getApplicationContext()).addToRequestQueue(streamReq); }
                            catch (Exception e) { finishLiveReload(null); }
                        }
                    } catch (Exception e) {
                        finishLiveReload(null);
                    }
                },
                error -> {
                    // Category errors toast and finish with null, leaving the old count text.
                    Toast.makeText(context, "Failed to reload live categories", Toast.LENGTH_SHORT).show();
                    finishLiveReload(null);
                }
        );
        catRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        try { SingeltonVolley.getInstance(context.getApplicationContext()).addToRequestQueue(catRequest); }
        catch (Exception e) { finishLiveReload(null); }
    }

    /**
     * Clears the busy flag and swaps progress1 back for the row. A null count means failure and
     * keeps the label; otherwise it shows e.g. "150 Channels". Runs on the main thread, where
     * Volley delivers responses.
     */
    private void finishLiveReload(String count) {
        isReloadingLive = false;
        progress1.setVisibility(View.GONE);
        channelsLayout1.setVisibility(View.VISIBLE);
        if (count != null) ChannelsCount.setText(count + " Channels");
    }

    /**
     * Builds two lists from the category JSON: the visible list, which drops locked categories
     * when hiding applies, and the H list, which keeps every category. A category is locked when
     * its name contains any configured locked word, and its id is then stored in LPTV_PREF as a
     * key whose value is lockAdult. Both lists are set on Constants.AllData only after the whole
     * array parses, so an entry that throws leaves the previous lists in place.
     */
    private void parseLiveCategories(String categoryJSON, Context context, ConfigPrefManager cfg) {
        boolean checkApiConfig = requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean("checkApiConfig", true);
        boolean hideCats = requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean("hideCats", false);
        boolean lockAdult = cfg.lockAdult();
        boolean hideAdult = cfg.hideAdult();
        String[] lockedWords = cfg.getWordsLock();

        ArrayList<LiveCategoryGetterSetter> liveCategoryGetterSetters = new ArrayList<>();
        ArrayList<LiveCategoryGetterSetter> hLiveCategoryGetterSetters = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(categoryJSON);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                int categoryId = obj.getInt("category_id");
                String categoryName = obj.getString("category_name");
                // The lock test uses the name before apostrophes are removed.
                boolean isLocked = Constants.containsAny(categoryName, lockedWords);
                // count falls back to stream_count, then to 0; both are read as strings and
                // parsed, so a non-numeric value aborts the whole parse.
                int count = obj.has("count") ? Integer.parseInt(obj.getString("count")) :
                        obj.has("stream_count") ? Integer.parseInt(obj.getString("stream_count")) : 0;
                String logo = obj.has("logo") ? obj.get("logo").toString() : "";
                // A JSON null logo arrives as the text "null" and is normalised to an empty
                // string.
                if (logo.equals("null")) logo = "";
                int parent_id = obj.getInt("parent_id");
                if (categoryName.contains("'")) categoryName = categoryName.replaceAll("'", "");
                if (isLocked) {
                    requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE)
                            .edit().putBoolean(String.valueOf(categoryId), lockAdult).apply();
                }
                // Hidden when locked and either the API config applies with hideAdult on, or it
                // does not and hideCats is on. With checkApiConfig true and hideAdult false, a
                // locked category stays visible but still gets its lock flag.
                if (!(isLocked && (checkApiConfig && hideAdult || (!checkApiConfig && hideCats)))) {
                    liveCategoryGetterSetters.add(
                            new LiveCategoryGetterSetter(categoryId, categoryName, parent_id, count, logo));
                }
                hLiveCategoryGetterSetters.add(
                        new LiveCategoryGetterSetter(categoryId, categoryName, parent_id, count, logo));
            }
            Constants.AllData.setLiveCategoryGetterSetters(liveCategoryGetterSetters);
            Constants.AllData.setHLiveCategoryGetterSetters(hLiveCategoryGetterSetters);
        } catch (Exception ignored) {}
    }

    /**
     * Parses live stream JSON into Constants.AllData. Fields read with get* are required, so one
     * entry missing stream_type, stream_id, stream_icon, added, tv_archive or tv_archive_duration
     * aborts the parse and leaves the previous list. opt* fields default to 0 or empty. A null or
     * empty response sets nothing.
     */
    private void parseLiveStreams(String response) {
        ArrayList<LiveStreamGetterSetter> liveStreamGetterSetters = new ArrayList<>();
        if (response != null && !response.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    int num = obj.optInt("num");
                    String name = obj.optString("name");
                    String stream_type = obj.getString("stream_type");
                    int stream_id = obj.getInt("stream_id");
                    String stream_icon = obj.getString("stream_icon");
                    int category_id = obj.optInt("category_id");
                    String added = obj.getString("added");
                    String epg_channel_id = obj.optString("epg_channel_id");
                    int custom_sid = obj.optInt("custom_sid");
                    String tv_archive = obj.getString("tv_archive");
                    String direct_source = obj.optString("direct_source");
                    String tv_archive_duration = obj.getString("tv_archive_duration");
                    // Apostrophes are removed from names; both branches build the same object.
                    if (name.contains("'")) {
                        name = name.replaceAll("'", "");
                        liveStreamGetterSetters.add(new LiveStreamGetterSetter(num, name, stream_type, stream_id, stream_icon, added, category_id, tv_archive, custom_sid, epg_channel_id, tv_archive_duration, direct_source));
                    } else {
                        liveStreamGetterSetters.add(new LiveStreamGetterSetter(num, name, stream_type, stream_id, stream_icon, added, category_id, tv_archive, custom_sid, epg_channel_id, tv_archive_duration, direct_source));
                    }
                }
                Constants.AllData.setLiveStreamGetterSetters(liveStreamGetterSetters);
            } catch (Exception ignored) {}
        }
    }

    /** Tapping Movies card: fetch categories + streams for VOD only, refresh count. */
    private void reloadMovies() {
        // Same two-step flow as reloadLive, using the VOD actions, progress2 and channelsLayout2,
        // and also refreshing the latest-movies list.
        if (isReloadingMovies) return;
        if (!new CheckInternetConnection().netCheck(requireContext())) {
            Toast.makeText(requireContext(), "No Internet Available!", Toast.LENGTH_SHORT).show();
            return;
        }

        isReloadingMovies = true;
        channelsLayout2.setVisibility(View.INVISIBLE);
        progress2.setVisibility(View.VISIBLE);

        final Context context = requireContext();
        final ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(context);
        String username = SharedPrefManager.getLoginInstance(requireActivity()).getUserData().getString("username", "");
        String password = SharedPrefManager.getLoginInstance(requireActivity()).getUserData().getString("password", "");
        String burl = configPrefManager.getBurl();
        boolean loadEach = configPrefManager.isLoadEach();

        String catUrl = burl + "/player_api.php?username=" + username + "&password=" + password
                + "&action=get_vod_categories" + Constants.getMacAddressParam(context);

        StringRequest catRequest = new StringRequest(Request.Method.GET, catUrl,
                response -> {
                    try {
                        if (response == null || response.isEmpty()) {
                            // An empty body shows "0 Movies" without touching the stored
                            // moviesCount.
                            finishMoviesReload("0");
                            return;
                        }
                        FileUtils.saveDataToFile(context, "movieCategories", response);
                        Constants.AllDataMap.put("movieCategories", response);
                        parseMovieCategories(response, context, configPrefManager);

                        if (loadEach) {
                            // Sum the counts of top-level (parent_id == 0) categories
                            int movieCount = 0;
                            // The load-each total is the sum of top-level counts in the unfiltered
                            // movie categories; 200 and 50 at parent_id 0 give 250.
                            List<MovieCategoryGetterSetter> hMovie = Constants.AllData.getHMovieCategoryGetterSetters(context);
                            if (hMovie != null) {
                                for (MovieCategoryGetterSetter cat : hMovie) {
                                    if (cat.getParent_id() == 0) movieCount += cat.getCount();
                                }
                            }

                            String total = String.valueOf(movieCount);
                            getSharedPreferencesEditor().putString("moviesCount", total).apply();
                            finishMoviesReload(total);
                        } else {
                            String streamUrl = burl + "/player_api.php?username=" + username + "&password=" + password
                                    + "&action=get_vod_streams" + Constants.getMacAddressParam(context);
                            StringRequest streamReq = new StringRequest(Request.Method.GET, streamUrl,
                                    stream -> {
                                        try {
                                            // Streams are parsed, cached to the movieStreams file
                                            // and counted before the latest list is derived from
                                            // the same parsed list.
                                            parseMovieStreams(stream);
                                            FileUtils.saveObjectToFile(context, "movieStreams",
                                                    new ArrayList<>(Constants.AllData.getMovieStreamsGetterSetters()));
                                            KtUtil.Companion.setMovieCategoriesCount(getSharedPreferencesEditor(),
                                                    username,
                                                    Constants.AllData.getMovieCategoryGetterSetters(context),
                                                    Constants.AllData.getMovieStreamsGetterSetters());
                                            String total = String.valueOf(Constants.AllData.getMovieStreamsGetterSetters().size());
                                            getSharedPreferencesEditor().putString("moviesCount", total).apply();
                                            // Refresh latest movies too
                                            List<MovieStreamsGetterSetter> latest = KtUtil.Companion.getLatestMovieStreams(Constants.AllData.getMovieStreamsGetterSetters());
                                            // KtUtil picks the latest movies from the full list;
                                            // its size is stored as latestMoviesCount beside
                                            // moviesCount.
                                            Constants.AllData.setLatestMovieStreamsGetterSetters(latest);
                                            getSharedPreferencesEditor().putString("latestMoviesCount", String.valueOf(latest.size())).apply();
                                            finishMoviesReload(total);
                                        } catch (Exception e) {
                                            finishMoviesReload("0");
                                        }
                                    },
                                    error -> {
                                        Toast.makeText(context, "Failed to reload movie streams", Toast.LENGTH_SHORT).show();
                                        finishMoviesReload(null);
                                    }
                            );
                            streamReq.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
                            try { SingeltonVolley.getInstance(context.getApplicationContext()).addToRequestQueue(streamReq); }
                            catch (Exception e) { finishMoviesReload(null); }
                        }
                    } catch (Exception e) {
                        finishMoviesReload(null);
                    }
                },
                error -> {
                    Toast.makeText(context, "Failed to reload movie categories", Toast.LENGTH_SHORT).show();
                    finishMoviesReload(null);
                }
        );
        catRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        try { SingeltonVolley.getInstance(context.getApplicationContext()).addToRequestQueue(catRequest); }
        catch (Exception e) { finishMoviesReload(null); }
    }

    /**
     * Movie counterpart of finishLiveReload: clears the flag, swaps progress2 for the row and, for
     * a non-null count, shows e.g. "250 Movies".
     */
    private void finishMoviesReload(String count) {
        isReloadingMovies = false;
        progress2.setVisibility(View.GONE);
        channelsLayout2.setVisibility(View.VISIBLE);
        if (count != null) MoviesCount.setText(count + " Movies");
    }

    /**
     * Same visible/H split and lock rules as parseLiveCategories, applied to VOD categories.
     */
    private void parseMovieCategories(String categoryJSON, Context context, ConfigPrefManager cfg) {
        boolean checkApiConfig = requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean("checkApiConfig", true);
        boolean hideCats = requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean("hideCats", false);
        boolean lockAdult = cfg.lockAdult();
        boolean hideAdult = cfg.hideAdult();
        String[] lockedWords = cfg.getWordsLock();

        ArrayList<MovieCategoryGetterSetter> movieCategoryGetterSetters = new ArrayList<>();
        ArrayList<MovieCategoryGetterSetter> hMovieCategoryGetterSetters = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(categoryJSON);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                int categoryId = obj.getInt("category_id");
                String categoryName = obj.getString("category_name");
                boolean isLocked = Constants.containsAny(categoryName, lockedWords);
                int parent_id = obj.getInt("parent_id");
                int count = obj.has("count") ? Integer.parseInt(obj.getString("count")) :
                        obj.has("stream_count") ? Integer.parseInt(obj.getString("stream_count")) : 0;
                String logo = obj.has("logo") ? obj.get("logo").toString() : "";
                if (logo.equals("null")) logo = "";
                if (categoryName.contains("'")) categoryName = categoryName.replaceAll("'", "");
                if (isLocked) {
                    requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE)
                            .edit().putBoolean(String.valueOf(categoryId), lockAdult).apply();
                }
                if (!(isLocked && (checkApiConfig && hideAdult || (!checkApiConfig && hideCats)))) {
                    movieCategoryGetterSetters.add(new MovieCategoryGetterSetter(categoryId, categoryName, parent_id, count, logo));
                }
                // Every parsed movie category, hidden or not, goes into the H list used for
                // load-each totals.
                hMovieCategoryGetterSetters.add(new MovieCategoryGetterSetter(categoryId, categoryName, parent_id, count, logo));
            }
            Constants.AllData.setMovieCategoryGetterSetters(movieCategoryGetterSetters);
            Constants.AllData.setHMovieCategoryGetterSetters(hMovieCategoryGetterSetters);
        } catch (Exception ignored) {}
    }

    /**
     * Parses VOD streams, skipping entries whose category_id is empty or the text "null", which is
     * how a JSON null reads through getString. num, stream_type, stream_id, stream_icon, added,
     * rating_5based and container_extension are required; a missing one aborts the parse and keeps
     * the previous list. genre and actors default to empty when absent.
     */
    private void parseMovieStreams(String response) {
        ArrayList<MovieStreamsGetterSetter> movieStreamsGetterSetters = new ArrayList<>();
        if (response != null && !response.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String categoryId = obj.getString("category_id");
                    // The empty and "null" checks run before getInt, so an entry without a
                    // category is skipped rather than aborting the parse.
                    if (!categoryId.isEmpty() && categoryId != null && !categoryId.equals("null")) {
                        int category_id = obj.getInt("category_id");
                        int num = obj.getInt("num");
                        String name = obj.optString("name");
                        String genre     = obj.has("genre")  ? obj.getString("genre")  : "";
                        String actors    = obj.has("actors") ? obj.getString("actors") : "";
                        String stream_type = obj.getString("stream_type");
                        int stream_id = obj.getInt("stream_id");
                        String stream_icon = obj.getString("stream_icon");
                        String rating = obj.optString("rating");
                        String added = obj.getString("added");
                        int custom_sid = obj.optInt("custom_sid");
                        String rating_5based = obj.getString("rating_5based");
                        String direct_source = obj.optString("direct_source");
                        String container_extension = obj.getString("container_extension");
                        // Only the name has apostrophes removed here.
                        if (name.contains("'")) {
                            name = name.replaceAll("'", "");
                            movieStreamsGetterSetters.add(new MovieStreamsGetterSetter(num, name, genre, actors, stream_type, stream_id, stream_icon, rating, rating_5based, added, category_id, container_extension, custom_sid, direct_source));
                        } else {
                            movieStreamsGetterSetters.add(new MovieStreamsGetterSetter(num, name, genre, actors, stream_type, stream_id, stream_icon, rating, rating_5based, added, category_id, container_extension, custom_sid, direct_source));
                        }
                    }
                }
                Constants.AllData.setMovieStreamsGetterSetters(movieStreamsGetterSetters);
            } catch (Exception ignored) {}
        }
    }

    /** Tapping Series card: fetch categories + streams for Series only, refresh count. */
    private void reloadSeries() {
        // Series counterpart of reloadLive: get_series_categories, then get_series for streams
        // unless load-each mode is on, using progress3 and channelsLayout3 and refreshing the
        // latest-series list.
        if (isReloadingSeries) return;
        if (!new CheckInternetConnection().netCheck(requireContext())) {
            Toast.makeText(requireContext(), "No Internet Available!", Toast.LENGTH_SHORT).show();
            return;
        }

        isReloadingSeries = true;
        channelsLayout3.setVisibility(View.INVISIBLE);
        progress3.setVisibility(View.VISIBLE);

        final Context context = requireContext();
        final ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(context);
        String username = SharedPrefManager.getLoginInstance(requireActivity()).getUserData().getString("username", "");
        String password = SharedPrefManager.getLoginInstance(requireActivity()).getUserData().getString("password", "");
        String burl = configPrefManager.getBurl();
        boolean loadEach = configPrefManager.isLoadEach();

        String catUrl = burl + "/player_api.php?username=" + username + "&password=" + password
                + "&action=get_series_categories" + Constants.getMacAddressParam(context);

        StringRequest catRequest = new StringRequest(Request.Method.GET, catUrl,
                response -> {
                    try {
                        if (response == null || response.isEmpty()) {
                            // An empty body shows "0 Series" and keeps the stored seriesCount.
                            finishSeriesReload("0");
                            return;
                        }
                        FileUtils.saveDataToFile(context, "seriesCategories", response);
                        Constants.AllDataMap.put("seriesCategories", response);
                        parseSeriesCategories(response, context, configPrefManager);

                        if (loadEach) {
                            // Sum the counts of top-level (parent_id == 0) categories
                            int seriesCount = 0;
                            // The load-each total sums top-level series category counts from the
                            // unfiltered list.
                            List<SeriesCategoryGetterSetter> hSeries = Constants.AllData.getHSeriesCategoryGetterSetters(context);
                            if (hSeries != null) {
                                for (SeriesCategoryGetterSetter cat : hSeries) {
                                    if (cat.getParent_id() == 0) seriesCount += cat.getCount();
                                }
                            }

                            String total = String.valueOf(seriesCount);
                            getSharedPreferencesEditor().putString("seriesCount", total).apply();
                            finishSeriesReload(total);
                        } else {
                            String streamUrl = burl + "/player_api.php?username=" + username + "&password=" + password
                                    + "&action=get_series" + Constants.getMacAddressParam(context);
                            StringRequest streamReq = new StringRequest(Request.Method.GET, streamUrl,
                                    stream -> {
                                        try {
                                            parseSeriesStreams(stream);
                                            FileUtils.saveObjectToFile(context, "seriesStreams",
                                                    new ArrayList<>(Constants.AllData.getSeriesStreamsGetterSetters()));
                                            KtUtil.Companion.setSeriesCategoriesCount(getSharedPreferencesEditor(),
                                                    username,
                                                    Constants.AllData.getSeriesCategoryGetterSetters(context),
                                                    Constants.AllData.getSeriesStreamsGetterSetters());
                                            String total = String.valueOf(Constants.AllData.getSeriesStreamsGetterSetters().size());
                                            getSharedPreferencesEditor().putString("seriesCount", total).apply();
                                            // Refresh latest series too
                                            List<SeriesStreamsGetterSetter> latest = KtUtil.Companion.getLatestSeriesStreams(Constants.AllData.getSeriesStreamsGetterSetters());
                                            // The latest-series list and latestSeriesCount are
                                            // refreshed from the same parsed streams.
                                            Constants.AllData.setLatestSeriesStreamsGetterSetters(latest);
                                            getSharedPreferencesEditor().putString("latestSeriesCount", String.valueOf(latest.size())).apply();
                                            finishSeriesReload(total);
                                        } catch (Exception e) {
                                            // A parse failure shows "0 Series"; errors and queue
                                            // failures keep the old label.
                                            finishSeriesReload("0");
                                        }
                                    },
                                    error -> {
                                        Toast.makeText(context, "Failed to reload series streams", Toast.LENGTH_SHORT).show();
                                        finishSeriesReload(null);
                                    }
                            );
                            streamReq.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
                            try { SingeltonVolley.getInstance(context.getApplicationContext()).addToRequestQueue(streamReq); }
                            catch (Exception e) { finishSeriesReload(null); }
                        }
                    } catch (Exception e) {
                        finishSeriesReload(null);
                    }
                },
                error -> {
                    Toast.makeText(context, "Failed to reload series categories", Toast.LENGTH_SHORT).show();
                    finishSeriesReload(null);
                }
        );
        catRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        try { SingeltonVolley.getInstance(context.getApplicationContext()).addToRequestQueue(catRequest); }
        catch (Exception e) { finishSeriesReload(null); }
    }

    /**
     * Clears the series flag, swaps progress3 for the row and shows a non-null count, e.g. "40
     * Series".
     */
    private void finishSeriesReload(String count) {
        isReloadingSeries = false;
        progress3.setVisibility(View.GONE);
        channelsLayout3.setVisibility(View.VISIBLE);
        if (count != null) SeriesCount.setText(count + " Series");
    }

    /** Fetches EPG (xmltv.php) and updates the saved epgCount in SharedPreferences. */
    private void reloadEpg() {
        // A running EPG reload makes further taps return silently; offline gives a toast.
        if (isReloadingEpg) return;
        if (!new CheckInternetConnection().netCheck(requireContext())) {
            Toast.makeText(requireContext(), "No Internet Available!", Toast.LENGTH_SHORT).show();
            return;
        }

        isReloadingEpg = true;
        // No row is hidden for EPG; only progressEpg is shown, when the layout has it.
        if (progressEpg != null) progressEpg.setVisibility(View.VISIBLE);

        final Context context = requireContext();
        final ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(context);
        String username = SharedPrefManager.getLoginInstance(requireActivity()).getUserData().getString("username", "");
        String password = SharedPrefManager.getLoginInstance(requireActivity()).getUserData().getString("password", "");
        String burl = configPrefManager.getBurl();
        // xmltv.php takes no action parameter, only the credentials and the getMacAddressParam
        // suffix.
        String catUrl = burl + "/xmltv.php?username=" + username + "&password=" + password
                + Constants.getMacAddressParam(context);

        StringRequest request = new StringRequest(Request.Method.GET, catUrl,
                response -> new Thread(() -> {
                    try {
                        if (response != null && !response.isEmpty()) {
                            parseEpgResponse(response, context);
                            // The EPG map is saved only after a non-empty response, as a HashMap
                            // copy of AllData.getFullLiveEpgMap().
                            FileUtils.saveObjectToFile(context, "liveEpg", new HashMap<>(Constants.AllData.getFullLiveEpgMap()));
                        }
                    } catch (Exception ignored) {}
                    new Handler(Looper.getMainLooper()).post(this::finishEpgReload);
                }).start(),
                error -> {
                    // Network errors finish directly, already on the main thread; loadCount then
                    // shows the unchanged epgCount.
                    Toast.makeText(context, "Failed to reload EPG", Toast.LENGTH_SHORT).show();
                    finishEpgReload();
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        try { SingeltonVolley.getInstance(context.getApplicationContext()).addToRequestQueue(request); }
        catch (Exception e) { finishEpgReload(); }
    }

    /** Parses the raw XMLTV string and updates Constants.AllData liveEpg list with programmes that have not ended. */
    private void parseEpgResponse(String response, Context context) {
        // Null or empty input returns without touching epgCount or AllData.
        if (response == null || response.isEmpty()) return;
        try {
            Serializer serializer = new Persister();
            // Simple XML's Persister maps the document onto XMLTVCallback; a parse exception is
            // swallowed and changes nothing.
            XMLTVCallback callback = serializer.read(XMLTVCallback.class, response);
            if (callback != null && callback.programmes != null && !callback.programmes.isEmpty()) {
                // incomingFormat reads XMLTV times as fourteen digits of date and time followed by
                // a zone offset; both formats use the default locale and time zone.
                SimpleDateFormat incomingFormat = new SimpleDateFormat("yyyyMMddHHmmss Z");
                // Round-tripping through outgoingFormat, which has minutes and an AM/PM marker but
                // no seconds, truncates each stop time to the minute; a programme ending at
                // 20:30:45 is compared as 20:30 and kept only if that is after now.
                SimpleDateFormat outgoingFormat = new SimpleDateFormat("dd\\MM\\yyyy hh:mm a");
                Date currentDate = Calendar.getInstance().getTime();
                List<LiveEpg> liveEpgs = new ArrayList<>();
                for (XMLTVProgrammePojo prog : callback.programmes) {
                    String stopTimeStr = prog.stop;
                    // Each programme is parsed in its own try, so one bad stop time skips only
                    // that entry.
                    try {
                        Date stopDate     = incomingFormat.parse(stopTimeStr);
                        String formatted  = outgoingFormat.format(stopDate);
                        Date parsed       = outgoingFormat.parse(formatted);
                        if (parsed.after(currentDate)) {
                            // Kept programmes keep their original start and stop strings; only the
                            // filter uses the parsed dates.
                            liveEpgs.add(new LiveEpg(prog.title, prog.desc, prog.start, prog.stop, prog.channel));
                        }
                    } catch (Exception e) { /* skip unparseable entries */ }
                }
                // Calculate count of channels with EPG
                Set<String> uniqueChannels = new HashSet<>();
                // epgCount counts distinct channel ids among kept programmes; three programmes on
                // channels "x", "x" and "y" give 2.
                for (LiveEpg epg : liveEpgs) {
                    uniqueChannels.add(epg.getChannelId());
                }
                // Written through the given context, then read back by loadCount in
                // finishEpgReload.
                context.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE)
                        .edit().putInt("epgCount", uniqueChannels.size()).apply();

                // Both epgCount and the list change only when the document had programmes; a guide
                // with no programmes leaves the previous values, while one whose programmes have
                // all ended sets a count of 0.
                Constants.AllData.setLiveEpgGetterSetters(liveEpgs);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Clears the EPG flag, hides progressEpg and reruns loadCount, so the label reflects the
     * epgCount just written; a count of 0 leaves the label as it was.
     */
    private void finishEpgReload() {
        isReloadingEpg = false;
        if (progressEpg != null) progressEpg.setVisibility(View.GONE);
        loadCount(); // Update UI with latest epgCount
    }

    /**
     * Series version of the category parser. category_id is read with get().toString(), so numeric
     * or string ids are accepted, and entries whose id is empty or "null" are skipped instead of
     * aborting the parse. The visible/H split and lock rules match parseLiveCategories.
     */
    private void parseSeriesCategories(String categoryJSON, Context context, ConfigPrefManager cfg) {
        boolean checkApiConfig = requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean("checkApiConfig", true);
        boolean hideCats = requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean("hideCats", false);
        boolean lockAdult = cfg.lockAdult();
        boolean hideAdult = cfg.hideAdult();
        String[] lockedWords = cfg.getWordsLock();

        ArrayList<SeriesCategoryGetterSetter> seriesCategoryGetterSetters = new ArrayList<>();
        ArrayList<SeriesCategoryGetterSetter> hSeriesCategoryGetterSetters = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(categoryJSON);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String categoryIdString = obj.get("category_id").toString();
                if (!categoryIdString.isEmpty() && !categoryIdString.equals("null")) {
                    int categoryId = Integer.parseInt(categoryIdString);
                    String categoryName = obj.getString("category_name");
                    boolean isLocked = Constants.containsAny(categoryName, lockedWords);
                    int parent_id = obj.getInt("parent_id");
                    int count = obj.has("count") ? Integer.parseInt(obj.getString("count")) :
                            obj.has("stream_count") ? Integer.parseInt(obj.getString("stream_count")) : 0;
                    String logo = obj.has("logo") ? obj.get("logo").toString() : "";
                    if (logo.equals("null")) logo = "";
                    if (categoryName.contains("'")) categoryName = categoryName.replaceAll("'", "");
                    if (isLocked) {
                        requireActivity().getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE)
                                .edit().putBoolean(String.valueOf(categoryId), lockAdult).apply();
                    }
                    if (!(isLocked && (checkApiConfig && hideAdult || (!checkApiConfig && hideCats)))) {
                        seriesCategoryGetterSetters.add(new SeriesCategoryGetterSetter(categoryId, categoryName, parent_id, count, logo));
                    }
                    hSeriesCategoryGetterSetters.add(new SeriesCategoryGetterSetter(categoryId, categoryName, parent_id, count, logo));
                }
            }
            Constants.AllData.setSeriesCategoryGetterSetters(seriesCategoryGetterSetters);
            Constants.AllData.setHSeriesCategoryGetterSetters(hSeriesCategoryGetterSetters);
        } catch (Exception ignored) {}
    }

    /**
     * Parses series JSON. Apart from category_id, which must be present and not empty or "null",
     * every field is read with opt* and defaults to 0 or empty text.
     */
    private void parseSeriesStreams(String response) {
        ArrayList<SeriesStreamsGetterSetter> seriesStreamsGetterSetters = new ArrayList<>();
        if (response != null && !response.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String categoryIdStr = obj.get("category_id").toString();
                    if (!categoryIdStr.isEmpty() && !categoryIdStr.equals("null")) {
                        int category_id = Integer.parseInt(categoryIdStr);
                        int num = obj.optInt("num");
                        String name = obj.optString("name");
                        int series_id = obj.optInt("series_id");
                        String cover = obj.optString("cover");
                        String plot = obj.optString("plot");
                        String cast = obj.optString("cast");
                        String director = obj.optString("director");
                        String genre = obj.optString("genre");
                        String releaseDate = obj.optString("releaseDate");
                        String lastModified = obj.optString("last_modified");
                        String rating = obj.optString("rating");
                        String rating5 = obj.optString("rating_5based");
                        String youtubeTrailer = obj.optString("youtube_trailer");
                        String episodeRunTime = obj.optString("episode_run_time");
                        String backdropPath = "";
                        try {
                            // backdrop_path may be an array or a string; an array is kept as its
                            // JSON text, and a string is taken as is.
                            org.json.JSONArray bp = obj.optJSONArray("backdrop_path");
                            backdropPath = (bp != null) ? bp.toString() : obj.optString("backdrop_path","");
                        } catch (Exception ignored) { backdropPath = obj.optString("backdrop_path",""); }
                        // Apostrophes are stripped from name, plot, cast, director and genre
                        // together whenever any one of them contains one; both branches build the
                        // same object.
                        if (name.contains("'") || plot.contains("'") || cast.contains("'") || director.contains("'") || genre.contains("'")) {
                            name = name.replaceAll("'", ""); plot = plot.replaceAll("'", "");
                            cast = cast.replaceAll("'", ""); director = director.replaceAll("'", "");
                            genre = genre.replaceAll("'", "");
                            seriesStreamsGetterSetters.add(new SeriesStreamsGetterSetter(num, name, series_id, cover, plot, cast, director, genre, releaseDate, lastModified, rating, rating5, backdropPath, youtubeTrailer, episodeRunTime, category_id));
                        } else {
                            seriesStreamsGetterSetters.add(new SeriesStreamsGetterSetter(num, name, series_id, cover, plot, cast, director, genre, releaseDate, lastModified, rating, rating5, backdropPath, youtubeTrailer, episodeRunTime, category_id));
                        }
                    }
                }
                // Set only after the full array parses; a failure partway through keeps the
                // previous series list.
                Constants.AllData.setSeriesStreamsGetterSetters(seriesStreamsGetterSetters);
            } catch (Exception ignored) {}
        }
    }
}
