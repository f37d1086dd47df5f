/*
 * Shows the logged-in account's details and lets the user refresh them from the server or log out.
 * onCreate finds the views, loads a background and logo, and paints the stored values through
 * updateUI. Every value comes from the SharedPreferences that SharedPrefManager returns for the
 * login. refreshStatus fetches fresh user and server info with a Volley GET, saves it through the
 * same manager, and calls updateUI again. The isRefreshing flag and the swap between the refresh
 * button and the progress bar keep only one request in flight at a time.
 */
package com.talvedor.player.Activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.talvedor.player.R;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.CheckInternetConnection;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.ThemeUtil;
import com.talvedor.player.utility.ThrottledHttpUrlConnectionDownloader;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class AccountInfoActivity extends BaseActivity {

    TextView tvUserName, tvUserNameLabel, tvStatus, tvAvatarInitial, tvAvatarName;
    TextView tvStatusPaid;
    ImageView imgBg;

    Button back, logout, refresh;
    BlurView headBlur;
    ViewGroup root;
    Dialog logoutDialogue;

    TextView tvIsTrail, tvActiveConnection, tvCreatedAt, tvExpriryDate, tvMaxConnection;
    ImageView rootBgImage, logo;

    SharedPreferences prefManager;
    ProgressBar progressRefresh;

    /**
     * Set while a refresh request is pending and cleared on both the success and error paths, so
     * repeated clicks on refresh are ignored until the request finishes.
     */
    boolean isRefreshing = false;

    /**
     * Copies of the last values read from preferences by updateUI, kept as empty strings until
     * then so the equals checks never see null.
     */
    String isTrail = "",
            status = "",
            expDate = "",
            createdAt = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_info);

        // initiate must run before SetListener because the listeners are attached to the buttons
        // that initiate looks up with findViewById.
        initiate();
        SetListener();
        windowManger();

        // On a TV the back button has to be focusable in touch mode, or requestFocus would not
        // give the remote a starting point.
        if (Constants.isRunningOnTv) {
            back.setFocusableInTouchMode(true);
        }
        back.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds shared state only when Constants.fetch is null. The Fetch instance is created
        // with at most three concurrent downloads, one-second progress reports, and a throttled
        // downloader built with the value 625000. The theme and custom background are reapplied at
        // the same time.
        if(Constants.fetch == null)
        {
            Constants.isRunningOnTv = this.getPackageManager().hasSystemFeature("android.software.leanback");
            final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000)
                    )
                    .setProgressReportingInterval(1000L)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            ThemeUtil.INSTANCE.setTheme(this);
            // A bgImage of "default" means no custom file, so the layout's own background is kept;
            // any other value is read as a file path.
            if(!Constants.bgImage.equals("default"))
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); // hide navigation bar
    }

    private void SetListener() {
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialogue();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refresh.setOnClickListener(view -> refreshStatus());
    }

    private void showLogoutDialogue() {
        // The dialog is not cancelable, so it closes only through the yes or no buttons. It is
        // sized to 95% of the screen in each direction, for example 1080 px wide gives 1026 px.
        logoutDialogue = new Dialog(this, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        logoutDialogue.setContentView(R.layout.custom_logout_dilogue);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);

        logoutDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        logoutDialogue.getWindow().setLayout(width, height);
        logoutDialogue.setCancelable(false);

        Button yes = (Button) logoutDialogue.findViewById(R.id.btn_yes);
        Button no = (Button) logoutDialogue.findViewById(R.id.btn_no);

        logoutDialogue.show();

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logging out clears the login data and also wipes every key in the "LPTV_PREF"
                // file before going to the login screen.
                SharedPrefManager.getLoginInstance(AccountInfoActivity.this).logout();
                SharedPreferences sharedPreferences = getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
                sharedPreferences.edit().clear().apply();
                LoginUsernamePasswordActivity.goToLoginActivity(AccountInfoActivity.this);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutDialogue.dismiss();
            }
        });
    }


    private eightbitlab.com.blurview.BlurAlgorithm getBlurAlgorithm() {
        // RenderEffect is used from API 31 (S) onward; older devices fall back to RenderScript.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new RenderEffectBlur()
                : new RenderScriptBlur(this);
    }

    private void setUpBlurView() {
        // No blur is set up on TVs, so headBlur stays null there.
        if (Constants.isRunningOnTv)
            return;

        // Any exception from the blur setup is only printed, so a device that cannot blur still
        // shows the screen without it.
        try {
            headBlur = findViewById(R.id.rl_settings);
            Drawable windowBackground = getWindow().getDecorView().getBackground();
            eightbitlab.com.blurview.BlurAlgorithm algorithm = getBlurAlgorithm();
            // The blur samples the root layout and clears each frame with the window's decor
            // background before drawing.
            headBlur.setupWith(root, algorithm)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurRadius(Constants.BLUR_VIEW_RADIUS);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initiate() {
        root = findViewById(R.id.main_layout);
        if(!Constants.bgImage.equals("default"))
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        setUpBlurView();

        rootBgImage = findViewById(R.id.rootBgImage);
        ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        // An empty theme background URL leaves rootBgImage as the layout set it; otherwise Glide
        // loads the URL into it.
        if(!configPrefManager.getThemeBackground().isEmpty()){
            Glide.with(this).load(configPrefManager.getThemeBackground()).into(rootBgImage);
        }
        logo = findViewById(R.id.logo);
        //now set logo
        if(!configPrefManager.getLogoUrl().isEmpty()){
            // Falls back to the bundled logo when no logo URL is configured.
            Glide.with(this).load(configPrefManager.getLogoUrl()).into(logo);
        }else {
            logo.setImageResource(R.drawable.logo);
        }
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); // hide navigation bar
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);


        // prefManager is also read by refreshStatus for the stored username and password, so it
        // must be set here before any refresh can run.
        prefManager = SharedPrefManager.getLoginInstance(this).getUserData();

        tvUserName = findViewById(R.id.tv_username);
        tvUserNameLabel = findViewById(R.id.tv_username_label);
        tvStatus = findViewById(R.id.tv_status);
        tvStatusPaid = findViewById(R.id.tv_status_paid);
        imgBg = findViewById(R.id.imgBg);

        tvAvatarInitial = findViewById(R.id.tv_avatar_initial);
        tvAvatarName = findViewById(R.id.tv_avatar_name);
        tvIsTrail = findViewById(R.id.tv_is_trial);
        tvActiveConnection = findViewById(R.id.tv_active_conn);
        tvCreatedAt = findViewById(R.id.tv_created_at);
        tvExpriryDate = findViewById(R.id.tv_expiry_date);
        tvMaxConnection = findViewById(R.id.tv_max_connections);

        logout = findViewById(R.id.logout);
        back = findViewById(R.id.btn_back_account_info);
        refresh = findViewById(R.id.btn_refresh);
        progressRefresh = findViewById(R.id.progress_refresh);

        // Called last because it writes into all the TextViews found above.
        updateUI();
    }

    private void updateUI() {

        // Re-reads the preferences on every call, so values saved by refreshStatus show up when
        // this runs again after a refresh.
        prefManager = SharedPrefManager.getLoginInstance(this).getUserData();

        status = prefManager.getString("status", "");
        isTrail = prefManager.getString("is_trial", "");
        expDate = prefManager.getString("exp_date", "");
        createdAt = prefManager.getString("created_at", "");

        String username = prefManager.getString("username", "");

        // For an activation-code login the MAC address is added after the code, for example
        // "ABC123 (mac)". Otherwise only the username is shown.
        if (SharedPrefManager.getLoginInstance(this).isActivationCodeLogin()) {
            tvUserNameLabel.setText(getString(R.string.account_active_code));
            tvUserName.setText(username + " (" + Constants.getMacAddress(this) + ")");
        } else {
            tvUserNameLabel.setText(getString(R.string.account_username));
            tvUserName.setText(username);
        }

        // An empty username leaves the avatar initial and name as the layout set them, which
        // avoids calling charAt(0) on an empty string.
        if (!username.isEmpty()) {
            tvAvatarInitial.setText(String.valueOf(username.charAt(0)).toUpperCase());
            tvAvatarName.setText(username);
        }

        tvStatus.setText(status);
        @ColorInt int greenColor = Color.parseColor("#0cdc78");
        @ColorInt int cyanColor = Color.parseColor("#0EBEF5");

        // Starts from the active, paid look and then overrides it below. For example, status
        // "Expired" with is_trial "1" ends with the expired image, a red status badge and an
        // orange "Trial" badge.
        imgBg.setImageResource(R.drawable.img_active);
        tvStatus.setTextColor(greenColor);
        tvStatus.setBackgroundResource(R.drawable.bg_badge_active);
        tvStatus.setBackgroundTintList(null);
        setDrawableTint(tvStatus, greenColor);
        tvStatusPaid.setText("Paid");
        tvStatusPaid.setTextColor(cyanColor);
        tvStatusPaid.setBackgroundResource(R.drawable.bg_badge_paid);
        tvStatusPaid.setBackgroundTintList(null);
        setDrawableTint(tvStatusPaid, cyanColor);

        // Any status other than "Active", in any letter case, counts as inactive.
        if (!status.equalsIgnoreCase("Active")) {
            imgBg.setImageResource(R.drawable.img_expired);
            @ColorInt int redColor = ContextCompat.getColor(this, R.color.red);
            tvStatus.setTextColor(redColor);
            tvStatus.setBackgroundResource(R.drawable.bg_badge_inactive);
            tvStatus.setBackgroundTintList(null);
            setDrawableTint(tvStatus, redColor);
        }

        // Only "0" and "1" change the trial label; any other value leaves it as it was.
        if (isTrail.equals("0"))
            tvIsTrail.setText(getResources().getString(R.string.no));
        else if (isTrail.equals("1")) {
            tvIsTrail.setText(getResources().getString(R.string.yes));
            @ColorInt int orangeColor = ContextCompat.getColor(this, R.color.color_orange);
            tvStatusPaid.setText("Trial");
            tvStatusPaid.setTextColor(orangeColor);
            tvStatusPaid.setBackgroundResource(R.drawable.bg_badge_trial);
            tvStatusPaid.setBackgroundTintList(null);
            setDrawableTint(tvStatusPaid, orangeColor);

            // The trial image replaces the active one only for an active account, so an expired
            // trial keeps the expired image set above.
            if (status.equalsIgnoreCase("Active")) {
                imgBg.setImageResource(R.drawable.img_trial);
            }
        }

        tvActiveConnection.setText(prefManager.getString("active_cons", ""));
        tvCreatedAt.setText(createdAt);
        tvExpriryDate.setText(expDate);
        tvMaxConnection.setText(prefManager.getString("max_connections", ""));
    }

    /**
     * Tints both the absolute and the relative compound drawables. mutate() keeps the tint on this
     * view's copy instead of on drawable state shared with other views.
     */
    private void setDrawableTint(TextView tv, @ColorInt int color) {
        for (Drawable d : tv.getCompoundDrawables()) {
            if (d != null) d.mutate().setTint(color);
        }
        for (Drawable d : tv.getCompoundDrawablesRelative()) {
            if (d != null) d.mutate().setTint(color);
        }
    }

    private void refreshStatus() {

        // Returns early while a refresh is pending, and also when there is no connection, so no
        // request is sent and the button and spinner stay as they are.
        if (isRefreshing) return;

        if (!new CheckInternetConnection().netCheck(this)) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            return;
        }

        isRefreshing = true;
        // Moves focus to the back button before the refresh button is hidden, so focus does not
        // sit on a view that is about to become GONE.
        back.requestFocus();
        refresh.setVisibility(View.GONE);
        progressRefresh.setVisibility(View.VISIBLE);

        String username = prefManager.getString("username", "");
        String password = prefManager.getString("password", "");

        ConfigPrefManager pref = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        // The URL carries the stored username, password and a MAC parameter as query values on the
        // configured base URL's player_api.php.
        String url = pref.getBurl() + "/player_api.php?username="
                + username + "&password=" + password + Constants.getMacAddressParam(this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        // Every field read here uses getString, so a missing user_info or
                        // server_info key throws. The catch below then shows the parse error and
                        // nothing is saved.
                        JSONObject object = new JSONObject(response);
                        JSONObject UserInfoObj = object.getJSONObject("user_info");
                        String statusAPI = UserInfoObj.getString("status");
                        String exp_dateAPI = UserInfoObj.getString("exp_date");
                        String is_triallAPI = UserInfoObj.getString("is_trial");
                        String active_consAPI = UserInfoObj.getString("active_cons");
                        String created_atAPI = UserInfoObj.getString("created_at");
                        String maxConnectionAPI = UserInfoObj.getString("max_connections");
                        String usernameAPI = UserInfoObj.getString("username");
                        String passwordAPI = UserInfoObj.getString("password");
                        String messageAPI = UserInfoObj.getString("message");
                        String authAPI = UserInfoObj.getString("auth");

                        String epDate = "";
                        String date = "";

                        // A numeric exp_date is treated as Unix seconds and formatted. "Unlimited"
                        // is kept as is, and "null" or an empty value becomes "No Expiry".
                        if (!exp_dateAPI.equalsIgnoreCase("Unlimited") && !exp_dateAPI.equalsIgnoreCase("null") && !exp_dateAPI.isEmpty()) {
                            long timestamp = Long.parseLong(exp_dateAPI);
                            date = getDate(timestamp);
                            epDate = date;
                        } else if (exp_dateAPI.equalsIgnoreCase("Unlimited")) {
                            epDate = "Unlimited";
                        } else {
                            epDate = "No Expiry";
                        }

                        // created_at has no such fallback. A non-numeric value throws
                        // NumberFormatException, which goes to the parse-failure path before
                        // anything is saved.
                        long timestamp = Long.parseLong(created_atAPI);
                        date = getDate(timestamp);

                        JSONObject server_info_obj = object.getJSONObject("server_info");
                        String url1 = server_info_obj.getString("url");
                        String port = server_info_obj.getString("port");
                        String https_port = server_info_obj.getString("https_port");
                        String server_protocol = server_info_obj.getString("server_protocol");
                        String rtmp_port = server_info_obj.getString("rtmp_port");
                        String timezone = server_info_obj.getString("timezone");
                        String timestamp_now = server_info_obj.getString("timestamp_now");
                        String time_now = server_info_obj.getString("time_now");

                        // Writes the fresh values before updateUI runs, because updateUI reads
                        // only from preferences, never from this response.
                        SharedPrefManager.getLoginInstance(this)
                                .saveMarchentData(usernameAPI, passwordAPI, messageAPI,
                                        authAPI, statusAPI, epDate, is_triallAPI,
                                        active_consAPI, date, maxConnectionAPI,
                                        url1, port, https_port, server_protocol,
                                        rtmp_port, timezone, timestamp_now, time_now);

                        // Update the UI with the fresh values
                        updateUI();
                        Toast.makeText(this, "Status refreshed", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Failed to parse response", Toast.LENGTH_SHORT).show();
                    } finally {
                        isRefreshing = false;
                        progressRefresh.setVisibility(View.GONE);
                        refresh.setVisibility(View.VISIBLE);
                    }
                },
                error -> {
                    // Network and HTTP errors from Volley reach this path instead, and it resets
                    // the same state as the finally block above.
                    error.printStackTrace();
                    Toast.makeText(this, "Failed to refresh status", Toast.LENGTH_SHORT).show();
                    isRefreshing = false;
                    progressRefresh.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                });

        // Gives each attempt a 120000 ms (two minute) timeout, with Volley's default retry count
        // and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Converts seconds to milliseconds before formatting in the device's time zone. For example,
     * 86400 becomes 86400000 ms, one day after the epoch, and is written as month name, two-digit
     * day and four-digit year.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000);
        String date = DateFormat.format("MMMM dd, yyyy", cal).toString();
        return date;
    }

    private void windowManger() {
        // Drops the translucent status bar flag and lets the window draw the bar background, so
        // the status bar shows the colorPrimaryDark color.
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }
}
