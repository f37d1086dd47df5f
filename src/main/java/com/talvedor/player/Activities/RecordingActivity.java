/*
 * Lists the .mp4 recordings in a directory the user picks and lets them choose a different
 * directory. onCreate requests permissions, binds the views and theme images, wires the click
 * listeners and colours the status bar; initiate ends by calling loadData, which scans the stored
 * path on a background task and hands ModelStatus entries to a RecordingAdapter. The directory is
 * read through SharedPrefOthers under the "path" key, and onSelectDirectory stores a new one,
 * updates the label and reloads. onResume builds the shared Fetch download instance in Constants
 * when none exists and reapplies fullscreen flags.
 */
package com.talvedor.player.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvedor.player.Adapter.RecordingAdapter;
import com.talvedor.player.GetterSetter.ModelStatus;
import com.talvedor.player.R;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.ThemeUtil;
import com.talvedor.player.utility.ThrottledHttpUrlConnectionDownloader;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class RecordingActivity extends BaseActivity implements DirectoryChooserFragment.OnFragmentInteractionListener {

    /**
     * Replaced with a new list on each loadData call. The background task fills that list, and the
     * adapter is given the same reference.
     */
    public ArrayList<ModelStatus> data = new ArrayList<>();
    ProgressBar pb_loader;
    RecyclerView my_recycler_view;
    LinearLayout buttonChange;
    ImageView logo;
    ImageView rootBgImage;

    RelativeLayout root;
    BlurView headBlur;
    TextView tv_recording_dir_change, tv_no_record_found;
    /**
     * Built once in initiate, shown by buttonChange, and dismissed by both chooser callbacks.
     */
    private DirectoryChooserFragment mDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only while Constants.fetch is null, so the TV flag, the Fetch setup and the theme
        // are applied once until that field is cleared. The Fetch configuration allows up to 3
        // concurrent downloads, reports progress every 1000 ms and passes 625000L to the throttled
        // downloader.
        if (Constants.fetch == null) {
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000L))
                    .setProgressReportingInterval(1000L)
                    .build();
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);

            ThemeUtil.INSTANCE.setTheme(this);
        }

        // Set on every resume, so the immersive fullscreen state is reapplied whenever the
        // activity comes back to the foreground.
        RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
        main_layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recording);


        // Dexter reports its result through a callback, so initiate and its loadData run without
        // waiting for it. SetListener has to follow initiate because it uses logo, buttonChange
        // and mDialog, which initiate assigns.
        setPermission();
        initiate();
        SetListener();


        windowManger();
    }

    private BlurAlgorithm getBlurAlgorithm() {
        // RenderEffectBlur is used on Android 12 (S) and newer, and RenderScriptBlur on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new RenderEffectBlur();
        } else {
            return new RenderScriptBlur(this);
        }
    }
    private void setUpBlurView() {
        // On TV the blur is skipped and headBlur stays unassigned.
        if (Constants.isRunningOnTv){
            return;
        }
        // Any failure while setting up the blur is printed and swallowed, so the rest of initiate
        // still runs.
        try {
            headBlur = findViewById(R.id.rl_settings);
            Drawable windowBackground = getWindow().getDecorView().getBackground();
            BlurAlgorithm blurAlgorithm = getBlurAlgorithm();
            // Blurs what lies behind it in root, clears each frame with the window background and
            // uses Constants.BLUR_VIEW_RADIUS. initiate assigns root before calling this method.
            headBlur.setupWith(root, blurAlgorithm)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurRadius(Constants.BLUR_VIEW_RADIUS);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    private void setPermission() {
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

                // A default Movies directory is stored only when all four permissions are granted
                // and no path is saved yet, so an existing choice is kept. The list is not
                // reloaded here.
                if (report.areAllPermissionsGranted()
                        && SharedPrefOthers.getLoginInstance(RecordingActivity.this).getUserData().getString("path", "").isEmpty()) {
                    SharedPrefOthers.getLoginInstance(RecordingActivity.this).setDirectory("/storage/emulated/0/Movies");
                }
            }

            // Empty: the token is neither continued nor cancelled.
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            }
        }).check();
    }

    private void SetListener() {


        logo.setOnClickListener(view -> {
            Intent main = new Intent(RecordingActivity.this, NewDashboardActivity.class);
            startActivity(main);
        });

        buttonChange.setOnClickListener(view -> {
            // Uses the framework fragment manager from getFragmentManager to show the chooser
            // fragment.
            mDialog.show(getFragmentManager(), null);
        });
    }

    private void initiate() {
        logo = (ImageView) findViewById(R.id.logo);
        rootBgImage = (ImageView) findViewById(R.id.rootBgImage);

        ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(this.getApplicationContext());
        // The theme background is loaded only when its URL is non-empty. The logo falls back to
        // the bundled drawable.
        if(!configPrefManager.getThemeBackground().isEmpty()) {
            Glide.with(this).load(configPrefManager.getThemeBackground()).into(rootBgImage);
        }

        if(!configPrefManager.getLogoUrl().isEmpty()) {
            Glide.with(this).load(configPrefManager.getLogoUrl()).into(logo);
        }else{
            logo.setImageResource(R.drawable.logo);
        }

        root = (RelativeLayout) findViewById(R.id.main_layout);
        // Any value other than "default" is treated as a file path and decoded into the root
        // background.
        if (!Constants.bgImage.equals("default")) {
            Drawable bg = Drawable.createFromPath(Constants.bgImage);
            root.setBackground(bg);
        }
        setUpBlurView();



        tv_recording_dir_change = findViewById(R.id.tv_recording_dir_change);
        tv_recording_dir_change.setText(SharedPrefOthers.getLoginInstance(this).getUserData().getString("path", ""));
        // "DialogSample" is the folder name the chooser offers when the user creates a new
        // directory.
        mDialog = DirectoryChooserFragment.newInstance(
                DirectoryChooserConfig.builder()
                        .newDirectoryName("DialogSample")
                        .build());
        tv_no_record_found = findViewById(R.id.tv_no_record_found);

        my_recycler_view = (RecyclerView) findViewById(R.id.my_recycler_view);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        buttonChange = findViewById(R.id.bt_change);

        // Called last because loadData uses pb_loader, my_recycler_view and tv_no_record_found,
        // all assigned above.
        loadData();
    }

    public void loadData() {
        pb_loader.setVisibility(View.VISIBLE);
        data = new ArrayList<>();

        String path = SharedPrefOthers.getLoginInstance(this).getUserData().getString("path", "");
        File directory = new File(path);
        // There are three outcomes. A missing directory shows the empty message. When listFiles
        // returns null, only the loader is hidden and the other views keep their state. Otherwise
        // the files are scanned.
        if (directory.exists()) {
            final File[] files = directory.listFiles();

            if (files != null) {
                Log.d("Files", "Size: " + files.length);

                new AsyncTask<Void, Void, Void>() {
                    String path = "";

                    protected Void doInBackground(Void... params) {
                        for (int i = 0; i < files.length; i++) {

                            // The suffix match is case-sensitive, and the title drops the last
                            // four characters. For example, "clip.mp4" becomes "clip", while
                            // "clip.MP4" is skipped.
                            if (files[i].getName().endsWith(".mp4")) {
                                ModelStatus modelCourse = new ModelStatus(
                                        files[i].getAbsolutePath(),
                                        files[i].getName().substring(0, files[i].getName().length() - 4),
                                        0

                                );

                                data.add(modelCourse);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        pb_loader.setVisibility(View.GONE);

                        if (data.isEmpty()) {
                            tv_no_record_found.setVisibility(View.VISIBLE);
                            my_recycler_view.setVisibility(View.GONE);
                        } else {
                            tv_no_record_found.setVisibility(View.GONE);
                            my_recycler_view.setVisibility(View.VISIBLE);
                        }
                        RecordingAdapter mAdapter = new RecordingAdapter(RecordingActivity.this, data);
                        my_recycler_view.setAdapter(mAdapter);
                        // A span count of 1 lays the grid out as a single column.
                        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(RecordingActivity.this, 1);
                        my_recycler_view.setLayoutManager(mLayoutManager);
                    }
                }.execute();
            } else {
                // listFiles returns null when the path is not a readable directory. Here the
                // loader is hidden and nothing else changes.
                pb_loader.setVisibility(View.GONE);
            }
        } else {
            pb_loader.setVisibility(View.GONE);
            my_recycler_view.setVisibility(View.GONE);
            tv_no_record_found.setVisibility(View.VISIBLE);
        }
    }  private void windowManger() {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set, and the translucent flag cleared, for
        // setStatusBarColor to take effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    @Override
    public void onSelectDirectory(String path) {

        // The new path is saved first, so the loadData call below reads it back and lists that
        // directory.
        SharedPrefOthers.getLoginInstance(this).setDirectory(path);
        tv_recording_dir_change.setText(path);
        loadData();

        mDialog.dismiss();
    }

    @Override
    public void onCancelChooser() {
        // Cancelling only closes the dialog, and the stored path stays as it was.
        mDialog.dismiss();
    }

}
