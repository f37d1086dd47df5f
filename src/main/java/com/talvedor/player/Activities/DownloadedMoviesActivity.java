/*
 * Shows downloaded movies in two swipeable tabs, "Downloading" and "Downloaded", each backed by
 * its own fragment. onCreate loads the configured theme background and logo, applies any custom
 * background file, and blurs the header. The logo doubles as a back button. Each resume reapplies
 * immersive full-screen mode and builds the shared download client if no screen has created it
 * yet.
 */
package com.talvedor.player.Activities;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.talvedor.player.Adapter.ViewPagerAdapter;
import com.talvedor.player.Fragments.DownloadedMoviesFragment;
import com.talvedor.player.Fragments.DownloadingMoviesFragment;
import com.talvedor.player.R;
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

public class DownloadedMoviesActivity extends BaseActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    ViewPagerAdapter viewPagerAdapter;
    RelativeLayout root;
    BlurView headBlur;
    ImageView logo;
    ImageView rootBgImage;

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes find the shared client already set and skip this whole block, including
        // the TV-feature check.
        if(Constants.fetch == null){
            // Three concurrent downloads, each through the throttled HTTP downloader.
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature("android.software.leanback");
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000L))
                    .setProgressReportingInterval(1000L)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            ThemeUtil.INSTANCE.setTheme(this);
            // root was assigned in onCreate, which runs before onResume; "default" means no custom
            // background file.
            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }
        RelativeLayout layout = findViewById(R.id.main_layout);
        // The flags are set again on every resume so the bars hide once more after the user
        // returns; IMMERSIVE_STICKY lets a swipe reveal them only briefly.
        layout.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_movies);


        logo = findViewById(R.id.logo);
        rootBgImage = findViewById(R.id.rootBgImage);
        ConfigPrefManager prefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());

        // An empty theme background leaves rootBgImage as the layout defines it.
        if (!prefManager.getThemeBackground().isEmpty()) {
            Glide.with(this).load(prefManager.getThemeBackground()).into(rootBgImage);
        }

        // Without a configured logo URL the bundled logo drawable is shown.
        if (!prefManager.getLogoUrl().isEmpty()) {
            Glide.with(this).load(prefManager.getLogoUrl()).into(logo);
        } else
            logo.setImageResource(R.drawable.logo);

        // Tapping the logo closes this screen.
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // root must be set before setUpBlurView runs, since the header blurs its content.
        root = findViewById(R.id.main_layout);

        if(!Constants.bgImage.equals("default")){
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }

        setUpBlurView();

        ArrayList<Fragment> fragemntList = new ArrayList<>();
        ArrayList<String> pagerTitle = new ArrayList<>();

        // Fragments and titles are parallel lists matched by index, so index 0 is "Downloading"
        // and index 1 is "Downloaded".
        fragemntList.add(new DownloadingMoviesFragment());
        fragemntList.add(new DownloadedMoviesFragment());
        pagerTitle.add("Downloading");
        pagerTitle.add("Downloaded");
        viewPager = findViewById(R.id.pager);

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragemntList, pagerTitle);
        viewPager.setAdapter(viewPagerAdapter);


        //set Tab Layout
        tabLayout = findViewById(R.id.tab_layout_invoices);
        // The tabs are built from the pager's adapter, so their number and order follow the two
        // lists above.
        tabLayout.setupWithViewPager(viewPager);
    }


    private BlurAlgorithm getBlurAlgorithm() {
        // RenderEffect blur on Android 12 (API 31) and newer, RenderScript blur on older releases.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new RenderEffectBlur() : new RenderScriptBlur(this);
    }

    private void setUpBlurView() {
        // TV devices get no header blur.
        if(Constants.isRunningOnTv){
            return;
        }
        try {
            headBlur = findViewById(R.id.rl_settings);
            Drawable windowBackground = getWindow().getDecorView().getBackground();
            BlurAlgorithm blurAlgorithm = getBlurAlgorithm();
            // The header blurs root's content, using the window background to clear each frame;
            // any failure here is printed and ignored so the screen still opens.
            headBlur.setupWith(root, blurAlgorithm).setFrameClearDrawable(windowBackground).setBlurRadius(Constants.BLUR_VIEW_RADIUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
