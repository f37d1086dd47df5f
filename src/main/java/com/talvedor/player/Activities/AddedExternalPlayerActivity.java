/*
 * Lists the external players saved in the local database as a four-column grid, followed by one
 * extra "ADD PLAYER" tile. Tapping that last tile opens ExternalPlayerActivity. Tapping any other
 * tile asks for confirmation, then removes that player and restarts this screen so the grid is
 * rebuilt from the database. Each resume reapplies immersive full-screen mode, and also creates
 * the shared download client if none exists yet.
 */
package com.talvedor.player.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvedor.player.Adapter.AddedExternalPlayerAdapter;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.AppInfo;
import com.talvedor.player.R;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.ThemeUtil;
import com.talvedor.player.utility.ThrottledHttpUrlConnectionDownloader;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;

public class AddedExternalPlayerActivity extends BaseActivity implements AddedExternalPlayerAdapter.ProductQuantityChange {
    View backButton;
    RecyclerView recyclerView;
    AddedExternalPlayerAdapter externalPlayerAdapter;
    /**
     * Holds the saved players followed by the add tile; onSelectPlayer treats the last index as
     * the add tile, so nothing may be appended after initiate fills it.
     */
    ArrayList<AppInfo> appInfos = new ArrayList<>();
    LinearLayout ll_progressbar;

    ImageView rootBgImage;

    LinearLayout root;

    BlurView headBlur;

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume with no shared client runs this block, so the TV check and theme
        // setup inside it are skipped on later resumes.
        if(Constants.fetch == null){
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature("android.software.leanback");
            // At most three downloads run at once, and every HTTP transfer goes through the
            // throttled downloader.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000L))
                    .setProgressReportingInterval(1000L)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            ThemeUtil.INSTANCE.setTheme(this);
            // bgImage holds either the literal "default" or a file path, and only a path replaces
            // the background; root is already set because onCreate runs before onResume.
            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }
        LinearLayout layout = (LinearLayout)findViewById(R.id.main_layout);
        // Reapplied on every resume so the bars are hidden again when the user comes back; with
        // IMMERSIVE_STICKY a swipe shows them only briefly, without clearing these flags.
        layout.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_added_external_player);
        initiate();
        SetListener();

        windowManger();
    }

    /**
     * Android 12 (API 31) and newer use RenderEffect; older releases fall back to RenderScript.
     */
    private BlurAlgorithm getBlurAlgorithm() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new RenderEffectBlur() : new RenderScriptBlur(this);
    }

    private void setUpBlurView() {
        if(Constants.isRunningOnTv){
            return;
        }
        // Skipped on TV; any error while wiring the blur is printed and ignored, leaving the
        // header unblurred but the screen usable.
        try {
            headBlur = findViewById(R.id.rl_settings);
            Drawable windowBackground = getWindow().getDecorView().getBackground();
            BlurAlgorithm blurAlgorithm = getBlurAlgorithm();
            // The header blurs whatever root draws beneath it, clearing each frame with the window
            // background first.
            headBlur.setupWith(root, blurAlgorithm).setFrameClearDrawable(windowBackground).setBlurRadius(Constants.BLUR_VIEW_RADIUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SetListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initiate() {
        // root must be found before setUpBlurView, which blurs it.
        root = findViewById(R.id.main_layout);
        setUpBlurView();
        if(!Constants.bgImage.equals("default")){
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        rootBgImage = findViewById(R.id.rootBgImage);
        ConfigPrefManager prefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        if (!prefManager.getThemeBackground().isEmpty()) {
            Glide.with(this).load(prefManager.getThemeBackground()).into(rootBgImage);
        }

        backButton = findViewById(R.id.backButton);
        recyclerView = findViewById(R.id.recyclerView);
        ll_progressbar = findViewById(R.id.ll_progressbar);

        Database db = new Database(this);
        appInfos = db.getAllPlayer();
        // With two saved players the list has three entries, and position 2 is the add tile.
        appInfos.add(new AppInfo("ADD PLAYER", ""));

        externalPlayerAdapter = new AddedExternalPlayerAdapter(this, appInfos, this);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(externalPlayerAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        // Only non-TV devices make the grid non-focusable; on TV it keeps its default
        // focusability.
        if (!Constants.isRunningOnTv) recyclerView.setFocusable(false);
        externalPlayerAdapter.notifyDataSetChanged();
        // The list was read synchronously above, so the loading indicator can be hidden
        // immediately.
        ll_progressbar.setVisibility(View.GONE);

    }

    private void windowManger() {
        Window window = this.getWindow();
        // setStatusBarColor only takes effect with translucent status cleared and system bar
        // backgrounds enabled.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    @Override
    public void onSelectPlayer(int position, String app_name, String PackageName) {
        // The last position is the add tile appended in initiate.
        if (position == appInfos.size() - 1) {
            startActivity(new Intent(AddedExternalPlayerActivity.this, ExternalPlayerActivity.class));
            finish();
        } else {
            showLogoutDialogue(app_name, PackageName);
        }
    }

    private void showLogoutDialogue(String app_name, final String PackageName) {
        final Dialog logoutDialogue = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        logoutDialogue.setContentView(R.layout.playera_add_alert_box);

        // The dialog takes 95% of each screen dimension, e.g. 1824x1026 pixels on a 1920x1080
        // display.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);
        // The transparent window lets the layout's own background show; being non-cancelable, only
        // the two buttons close it.
        logoutDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        logoutDialogue.getWindow().setLayout(width, height);
        logoutDialogue.setCancelable(false);

        TextView desc = logoutDialogue.findViewById(R.id.tv_description);
        desc.setText(getResources().getString(R.string.are_you_sure_you_want_to_remove_palyer));
        Button btnYes = logoutDialogue.findViewById(R.id.btn_yes);
        btnYes.setText(getString(R.string.Remove));
        Button btnNo = logoutDialogue.findViewById(R.id.btn_no);

        logoutDialogue.show();

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is keyed by package name, and the activity then starts a fresh copy of
                // itself and finishes, so the grid is reloaded from the database rather than
                // edited in place.
                Database database = new Database(AddedExternalPlayerActivity.this);
                database.RemovePlayer(PackageName);
                Toast.makeText(AddedExternalPlayerActivity.this, getString(R.string.removed_external_player), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(AddedExternalPlayerActivity.this, AddedExternalPlayerActivity.class);
                AddedExternalPlayerActivity.this.startActivity(intent);
                AddedExternalPlayerActivity.this.finish();

            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialogue.dismiss();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}
