/*
 * Shows a parental-control screen with four tabbed category lists and a switch that hides or shows
 * adult categories. Tapping the switch row flips the switch at once and opens a full-screen
 * confirmation dialog. Confirming saves the choice to the "LPTV_PREF" preferences and restarts the
 * app from SplashActivity. Declining puts the switch back. onCreate must run initiate before
 * SetListener, because SetListener reads views that initiate looks up. onResume builds the shared
 * Fetch downloader in Constants only when none exists yet, and hides the system bars again each
 * time.
 */
package com.talvedor.player.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.talvedor.player.R;
import com.talvedor.player.Adapter.ViewPagerAdapter;
import com.talvedor.player.Fragments.LiveCatFragment;
import com.talvedor.player.Fragments.MoviesCatFragment;
import com.talvedor.player.Fragments.RadioCatFragment;
import com.talvedor.player.Fragments.SeriesCatFragment;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.ThemeUtil;
import com.talvedor.player.utility.ThrottledHttpUrlConnectionDownloader;
import com.google.android.material.tabs.TabLayout;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;

public class ParentalControlActivity extends BaseActivity {

    RelativeLayout root;
    ViewPager viewPager;
    ViewPagerAdapter viewPagerAdapter;
    LinearLayout hideCats;
    SwitchCompat hideCatsSwitch;
    TabLayout tabLayout;
    View backButton;
    boolean isSettingChanged = false;
    ImageView rootBgImage;
    BlurView headBlur;
    /**
     * A new dialog is created on every toggle by showAlertDialog, and its listeners reach it
     * through this field.
     */
    private Dialog HideAlertDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // Constants.fetch is static and shared, so only the first activity resumed while it is
        // null builds it, and the theme is applied only in that case too.
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager()
                    .hasSystemFeature("android.software.leanback");
            FetchConfiguration fetchConfiguration
                    = new FetchConfiguration.Builder(this).enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(5000 * 125))
                    .setProgressReportingInterval(1000)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            ThemeUtil.INSTANCE.setTheme(this);

            //set background
            if (!Constants.bgImage.equals("default")) {
                // root is already set, because onCreate calls initiate before any onResume;
                // "default" keeps the layout's own background.
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }

        // Hide Virtual Buttons
        RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
        // Runs on every resume, not only the first, so the bars are hidden again whenever the
        // activity comes back to the foreground.
        main_layout.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * isChecked is the new state the switch already shows; Yes saves it, while No or Back sets the
     * switch back to !isChecked.
     */
    private void showAlertDialog(boolean isChecked) {
        this.HideAlertDialog = new Dialog(ParentalControlActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        this.HideAlertDialog.setContentView(R.layout.dialog_confirmation);
        // Takes 99% of the screen and truncates, e.g. 1920x1080 gives 1900x1069.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.99);
        HideAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        HideAlertDialog.getWindow().setLayout(width, height);
        // Because the dialog can't be cancelled, touching outside it can't close it without the
        // switch being reverted; Back is handled by the key listener below.
        HideAlertDialog.setCancelable(false);
        HideAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles one Back press once instead of on both down and
                // up, and returning true consumes it.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    HideAlertDialog.dismiss();
                    hideCatsSwitch.setChecked(!isChecked);
                    return true;
                }
                return false;
            }
        });

        HideAlertDialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting checkApiConfig to false makes SetListener read the local hideCats value
                // from now on instead of the server config.
                getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).edit().putBoolean("hideCats", isChecked).putBoolean("checkApiConfig", false).apply();
                Intent i = new Intent(ParentalControlActivity.this, SplashActivity.class);
                i.putExtra("isFromLogin", false);
                startActivity(i);
                // Clearing every activity in the task and opening SplashActivity reloads the app
                // with the new setting.
                finishAffinity();
            }
        });

        HideAlertDialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideAlertDialog.dismiss();
                hideCatsSwitch.setChecked(!isChecked);
            }
        });

        HideAlertDialog.show();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_parental_control_activitity);
        initiate();
        SetListener();
        windowManger();
    }

    /**
     * Uses RenderEffect on API 31 and up, and RenderScript below that.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new RenderEffectBlur()
                : new RenderScriptBlur(this);
    }

    private void setUpBlurView() {
        // No blur on TV devices; headBlur then stays null.
        if(Constants.isRunningOnTv){
            return;
        }
        // If blur setup fails, the trace is printed and the screen carries on without blur.
        try {
        headBlur = (BlurView)findViewById(R.id.rl_settings);

        final Drawable windowBackground = getWindow().getDecorView().getBackground();
        BlurAlgorithm blurAlgorithm = getBlurAlgorithm();
        // Blurs the content of root behind the header and clears each frame with the window
        // background.
        headBlur.setupWith(root, blurAlgorithm)
                .setFrameClearDrawable(windowBackground)
                .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
        }catch (Exception e){e.printStackTrace();}
    }

    private void SetListener() {
        // checkApiConfig stays true until the user confirms a change in the dialog.
        final boolean checkApiConfig = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean("checkApiConfig", true);
        final boolean hideCatsPref = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean("hideCats", false);;

        // CHECKED/UN-CHECKED FOR HIDE/SHOW ADULT CATS
        if (checkApiConfig) {
            // Until then, the initial switch state comes from the server-side hideAdult setting.
            hideCatsSwitch.setChecked(ConfigPrefManager.Companion.getInstance(this).hideAdult());
        } else {
            hideCatsSwitch.setChecked(hideCatsPref);

        }

        hideCats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the switch before asking, so the dialog only has to revert it on cancel.
                boolean isChecked = !hideCatsSwitch.isChecked();
                hideCatsSwitch.setChecked(isChecked);
                showAlertDialog(isChecked);
            }
        });
    }

    private void initiate() {
        root = (RelativeLayout) findViewById(R.id.main_layout);
        // Same background rule as in onResume: a file path replaces the background unless the
        // value is "default".
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        backButton = findViewById(R.id.backButton);
        rootBgImage = findViewById(R.id.rootBgImage);
        ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        // The theme image is loaded only when the config gives a non-empty value.
        if (!configPrefManager.getThemeBackground().isEmpty()) {
            Glide.with(this)
                    .load(configPrefManager.getThemeBackground())
                    .into(rootBgImage);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must come after root is assigned, since the blur uses root as its source.
        setUpBlurView();

        ArrayList<Fragment> mFragmentList = new ArrayList<>();
        ArrayList<String> mFragmentTitleList = new ArrayList<>();

        // Fragments and titles are matched by list index, and this order sets the tab order.
        mFragmentList.add(new LiveCatFragment());
        mFragmentList.add(new MoviesCatFragment());
        mFragmentList.add(new SeriesCatFragment());
        mFragmentList.add(new RadioCatFragment());
        mFragmentTitleList.add("LIVE CATEGORIES");
        mFragmentTitleList.add("MOVIES CATEGORIES");
        mFragmentTitleList.add("SERIES CATEGORIES");
        mFragmentTitleList.add("RADIO CATEGORIES");

        hideCatsSwitch = (SwitchCompat) findViewById(R.id.hideAudltCatsSwitch);
        hideCats = (LinearLayout) findViewById(R.id.hideAudltCats);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mFragmentList, mFragmentTitleList);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_invoices);
        // The tabs take their titles from the adapter's title list.
        tabLayout.setupWithViewPager(viewPager);
    }


    private void windowManger() {
        Window window = getWindow();
        // Makes the status bar draw its own background in colorPrimaryDark.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

}
