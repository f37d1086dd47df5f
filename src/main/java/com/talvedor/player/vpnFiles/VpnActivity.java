/*
 * Manages a list of VPN configuration entries kept in a local database. It shows them in a grid,
 * adds new ones by picking a document or by downloading and unzipping an archive from a URL, and
 * collects optional credentials before handing the chosen entry to VpnConnectionActivity through
 * SharedPreferenceVpn. onCreate builds a full-screen no-connection dialog and registers a receiver
 * that shows or hides it as connectivity changes, then finds the views and wires the buttons.
 * onResume sets up the shared Fetch instance and theme on first use and reloads the list from the
 * DAO. Inserts are followed by a full reload through getServerFiles, while edits and deletes
 * change filesList in place alongside the DAO call.
 */
package com.talvedor.player.vpnFiles;

import static com.talvedor.player.utility.Constants.BLUR_VIEW_RADIUS;
import static com.talvedor.player.utility.Constants.bgImage;
import static com.talvedor.player.utility.Constants.fetch;
import static com.talvedor.player.utility.Constants.isRunningOnTv;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvedor.player.R;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.FileUtils;
import com.talvedor.player.utility.ThrottledHttpUrlConnectionDownloader;

import eightbitlab.com.blurview.BlurAlgorithm;
import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderEffectBlur;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own adapter's click callback: onFileClick and onMenuClick receive the ServerFile
 * of the tapped grid item.
 */
public class VpnActivity extends AppCompatActivity implements VpnFilesAdapter.OnVpnFileClick {

    private CardView btnAddNew, btnAddNew2;
    private LinearLayout emptyState;
    private RelativeLayout rvContainer;
    private RecyclerView filesRecycler;
    private ProgressBar mProgressBar;
    private VpnFilesAdapter filesAdapter;
    private GridLayoutManager gridLayoutManager;
    View backButton;
    private VpnDao dao;
    /**
     * Both dialogs are rebuilt on every showDialog or verifyPasswordDialog call; these fields hold
     * the latest instance so listeners and the picker result can dismiss it.
     */
    private Dialog AddVpnDialog, VerifyPasswordDialog;

    private RadioButton rb_file;
    /**
     * Found inside the current add dialog; the import button uses this field's visibility to tell
     * URL mode from file mode.
     */
    private EditText etServerUrl;

    BlurView headBlur;
    ImageView rootBgImage;

    RelativeLayout root;
    /**
     * Full-screen connectivity dialog built in onCreate; tMessage, noWifiIcon and pBar are its
     * child views and stay null until then.
     */
    private Dialog progressDialog = null;
    private TextView tMessage = null;
    private ImageView noWifiIcon = null;
    private ProgressBar pBar = null;
    private boolean isConnected;
    /**
     * These two strings also act as state keys: showNoConnectionDialog compares the message with
     * equals to choose spinner or icon, so they must stay distinct.
     */
    private String checkConnectionMessage = "Please check your internet connection...";
    private String connecting = "Connecting...";

    /**
     * Runs on every connectivity broadcast once onCreate registers it, and re-evaluates the
     * network each time.
     */
    private BroadcastReceiver mNetworkDetectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkInternetConnection();
        }
    };

    /**
     * Treats the network as up only when an active network exists and its state is CONNECTED; a
     * missing network or any other state, such as CONNECTING, counts as offline and shows the
     * dialog.
     */
    private void checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                isConnected = true;

                showNoConnectionDialog(connecting, true);
                return;
            }
        }

        isConnected = false;
        showNoConnectionDialog(checkConnectionMessage, false);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
        // the activity.
        unregisterReceiver(mNetworkDetectReceiver);
        super.onDestroy();

    }

    /**
     * Hides status and navigation bars in sticky immersive mode, so a swipe reveals them only
     * briefly; called after the connectivity dialog closes to restore full screen.
     */
    private void hideSystemBars() {
        View decorView = getWindow().getDecorView();

        int uiOption = View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOption);
    }


    /**
     * The parameter shadows the isConnected field. Text and icon are updated whenever the dialog
     * views exist, but showing or dismissing depends only on the flag.
     */
    private void showNoConnectionDialog(String message, boolean isConnected) {

        if (progressDialog != null) {
            if (tMessage != null && noWifiIcon != null && pBar != null) {
                tMessage.setText(message);

                // Any message other than the two known strings changes only the text and leaves
                // both views as they were.
                if (message.equals(connecting)) {
                    noWifiIcon.setVisibility(View.GONE);
                    pBar.setVisibility(View.VISIBLE);
                } else if (message.equals(checkConnectionMessage)) {
                    pBar.setVisibility(View.GONE);
                    noWifiIcon.setVisibility(View.VISIBLE);
                }
            }

            progressDialog.setCanceledOnTouchOutside(false);

            if (isConnected) {

                // When already connected and the dialog is hidden, nothing is shown or dismissed.
                if (progressDialog.isShowing()) {
                    // Dismissal waits 1000 ms, so the "Connecting..." spinner stays visible for a
                    // second before the bars are hidden again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            hideSystemBars();
                        }
                    }, 1000);
                }
            } else {

                // The isShowing check avoids calling show on a dialog that is already up when
                // several offline broadcasts arrive.
                if (!progressDialog.isShowing()) progressDialog.show();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vpn);

        isConnected = false;

        progressDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        progressDialog.setContentView(R.layout.no_wifi_dialog);

        // Sizes the dialog to 95% of the screen, truncated to int; a 1920 x 1080 display gives
        // 1824 x 1026 pixels.
        int width2 = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height2 = (int) (getResources().getDisplayMetrics().heightPixels * .95);

        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        progressDialog.getWindow().setLayout(width2, height2);
        // Not cancelable, so the user cannot dismiss the offline dialog; only a later connected
        // broadcast closes it.
        progressDialog.setCancelable(false);

        // The views are looked up before the receiver is registered, because the receiver can run
        // as soon as registration happens and would otherwise find them null.
        tMessage = progressDialog.findViewById(R.id.txtMessage);
        noWifiIcon = progressDialog.findViewById(R.id.icon);
        pBar = progressDialog.findViewById(R.id.progressBar);

        registerReceiver(mNetworkDetectReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // initiate must run before SetListener, which calls setOnClickListener on views that
        // initiate finds.
        initiate();
        SetListener();

        windowManger();

    }

    /**
     * RenderEffectBlur is used from API 31 upward; older devices fall back to RenderScriptBlur.
     */
    private BlurAlgorithm getBlurAlgorithm(){
        if(Build.VERSION.SDK_INT >= 31)
            return new RenderEffectBlur();
        else
            return new RenderScriptBlur(this);
    }

    private void setUpBlurView(){

        // On TV the blur is never set up and headBlur stays null.
        if(isRunningOnTv){
            return;
        }
        try {

            headBlur = findViewById(R.id.rl_settings);

            // The window background is used as the frame clear drawable, so blurred areas with no
            // content behind them show that background.
            final Drawable windowsBg = getWindow().getDecorView().getBackground();

            BlurAlgorithm blurAlgorithm = getBlurAlgorithm();
            headBlur.setupWith(root, blurAlgorithm)
                    .setFrameClearDrawable(windowsBg)
                    .setBlurRadius(BLUR_VIEW_RADIUS);

        }catch (Exception e){
            // Any failure during setup is only logged; the screen works without blur.
            e.printStackTrace();
        }
    }


    private void SetListener() {

        // The back control closes this activity rather than calling the default back handling.
        backButton.setOnClickListener(view -> {
            finish();

        });

        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDialog();
            }
        });

        btnAddNew2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDialog();
            }
        });

    }

    private void initiate() {

        root = findViewById(R.id.main_layout);

        // "default" is the sentinel for no custom image; any other value is treated as a file path
        // and drawn as the root background.
        if(!bgImage.equals("default")){
            root.setBackground(Drawable.createFromPath(bgImage));
        }

        setUpBlurView();

        rootBgImage = findViewById(R.id.rootBgImage);

        ConfigPrefManager configPrefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());

        // An empty theme background leaves rootBgImage as the layout defines it; otherwise Glide
        // loads the stored value into it.
        if(!configPrefManager.getThemeBackground().isEmpty()){
            Glide.with(this).load(configPrefManager.getThemeBackground()).into(rootBgImage);
        }

        backButton = findViewById(R.id.backButton);
        mProgressBar = findViewById(R.id.progressBar);
        dao = VpnDatabaseClient.Companion.getInstance(this).getVpnDatabase().dao();

        btnAddNew = findViewById(R.id.btnAddNew);
        btnAddNew2 = findViewById(R.id.btnAddNew2);
        emptyState = findViewById(R.id.emptyState);
        filesRecycler = findViewById(R.id.filesRecycler);
        rvContainer = findViewById(R.id.rvContainer);

        // Two columns, but a single entry spans both: with one item getSpanSize returns 2 and the
        // card fills the row, with two or more each takes one column.
        gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (filesAdapter != null && filesAdapter.getItemCount() == 1) {
                    return 2;
                }
                return 1;
            }
        });

        filesRecycler.setLayoutManager(gridLayoutManager);

        // The download archive goes directly into the data directory, and its contents are
        // extracted into its "VpnFiles" subfolder.
        ZIP_PATH = FileUtils.getDataDir(getApplicationContext()).getAbsolutePath();
        UNZIP_PATH = FileUtils.getDataDir(getApplicationContext(), "VpnFiles").getAbsolutePath();
    }

    /**
     * Replaced wholesale by each getServerFiles call; the adapter receives this same list, so
     * in-place edits show after notifyDataSetChanged.
     */
    private List<ServerFile> filesList = new ArrayList<>();
    private String ZIP_PATH = "";
    private String UNZIP_PATH = "";

     /**
      * Hides the empty state and shows the spinner, then hands the URL to FileDownloadService; the
      * outcome arrives through listener.
      */
     private void downloadFile(String serverFilePath) {

        emptyState.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        try {
            // The archive is always saved under the fixed name "sample_download" in ZIP_PATH.
            String zipFile = new File(ZIP_PATH, "sample_download").getAbsolutePath();
            FileDownloadService.DownloadRequest downloadRequest = new FileDownloadService.DownloadRequest(serverFilePath, zipFile);
            downloadRequest.setRequiresUnzip(true);
            // The archive is kept after extraction.
            downloadRequest.setDeleteZipAfterExtract(false);

            // Extract into the VPN files directory
            downloadRequest.setUnzipAtFilePath(UNZIP_PATH);

            FileDownloadService.FileDownloader.getInstance(downloadRequest, listener).download(VpnActivity.this);
        }catch (Exception e) {
            mProgressBar.setVisibility(View.GONE);
            if (filesList.isEmpty())
            emptyState.setVisibility(View.VISIBLE);
            Toast.makeText(VpnActivity.this, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Progress and start callbacks do nothing; only failure and completion change the screen.
     */
    private FileDownloadService.OnDownloadStatusListener listener = new FileDownloadService.OnDownloadStatusListener() {

        @Override
        public void onDownloadProgress(int percentage) {

        }

        @Override
        public void onDownloadStarted() {

        }

        @Override
        public void onDownloadFailed() {
            if (filesList.isEmpty())
            emptyState.setVisibility(View.VISIBLE);
            Toast.makeText(VpnActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onDownloadCompleted() {
            Toast.makeText(VpnActivity.this, "Completed", Toast.LENGTH_SHORT).show();
            // Constants.FILEPATH is read as the path of the extracted file; an empty value means
            // nothing is added.
            if (!Constants.FILEPATH.isEmpty()) {
                String serverName = new File(Constants.FILEPATH).getName();
                boolean exists = false;
                // Duplicates are matched by file name against country names: for a path ending in
                // "/VpnFiles/us.ovpn" the name is "us.ovpn", and an existing entry with that name
                // prevents a second insert.
                for (int i=0; i<filesList.size();i++) {
                    if (serverName.equals(filesList.get(i).getCountryName())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    // Stores the file path; getServerFiles then rebuilds the list and adapter from
                    // the database.
                    ServerFile file = new ServerFile(0, serverName, "", "", Constants.FILEPATH, false, "", "");
                    dao.insertServerFile(file);
                    getServerFiles();
                }
            }
            mProgressBar.setVisibility(View.GONE);
            // Cleared after every completion so a later completion cannot reuse a stale path.
            Constants.FILEPATH = "";
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // fetch is a shared static; this block runs only while it is null, so TV detection, Fetch
        // setup and theme loading happen once until something resets it.
        if(fetch == null){

            isRunningOnTv = getPackageManager().hasSystemFeature("android.software.leanback");

            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(625000L))
                    .setProgressReportingInterval(1000L)
                    .build();

            fetch = Fetch.Impl.getInstance(fetchConfiguration);


            // Theme mode 0 follows the system, 1 forces light with "lightImage", and any other
            // value forces dark with "darkImage"; both images default to "default".
            int[] mode = new int[]{getSharedPreferences("LPTV_PREF", MODE_PRIVATE)
                    .getInt("themeType", 0)};

            if(mode[0] == 0){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }else if (mode[0] == 1){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                bgImage = getSharedPreferences("LPTV_PREF", MODE_PRIVATE)
                        .getString("lightImage", "default");
            }else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                bgImage = getSharedPreferences("LPTV_PREF", MODE_PRIVATE)
                        .getString("darkImage", "default");
            }
            // initiate has already painted the root with the earlier bgImage, so it is repainted
            // here with the image read for the current theme.
            if(!bgImage.equals("default")){
                root.setBackground(Drawable.createFromPath(bgImage));
            }

        }


        // Immersive flags are applied again on every resume, so the screen returns to full screen
        // after another activity or dialog.
        RelativeLayout layout =  findViewById(R.id.main_layout);
        layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_FULLSCREEN
                |View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // On TV, focus is moved into the grid so the remote can navigate it immediately.
        if (isRunningOnTv && filesRecycler != null) {
            filesRecycler.requestFocus();
        }
        // Reloaded on every resume, so entries added or changed elsewhere appear when returning
        // here.
        getServerFiles();
    }

    /**
     * Queries the DAO synchronously on the calling thread, builds a new adapter over the result
     * and toggles between the empty state and the grid.
     */
    private void getServerFiles() {

        dao = VpnDatabaseClient.Companion.getInstance(this).getVpnDatabase().dao();

        filesList = dao.getServerFiles();
        filesAdapter = new VpnFilesAdapter(this, filesList, this);
        filesRecycler.setAdapter(filesAdapter);
        if (filesList.isEmpty()) {
            emptyState.setVisibility(View.VISIBLE);
            rvContainer.setVisibility(View.GONE);
        }else {
            emptyState.setVisibility(View.GONE);
            rvContainer.setVisibility(View.VISIBLE);
            if (isRunningOnTv) {

            // Posted so focus is requested after the RecyclerView has laid out its children;
            // before layout getChildCount would still be 0.
            filesRecycler.post(() -> {

                if (filesRecycler.getChildCount() > 0) {
                    filesRecycler.getChildAt(0).requestFocus();
                }
            });                }

        }
    }

    /**
     * The translucent status flag is cleared and system bar backgrounds are enabled, because
     * setStatusBarColor only takes effect under those conditions.
     */
    private void windowManger() {

        final Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    /**
     * Registered as a field initializer, so registration happens before the activity is started,
     * as the Activity Result API requires.
     */
    private ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (result.getData() != null) {
                        Uri uri = result.getData().getData();
                        // A persistable read grant lets the stored URI string be opened again
                        // after the app restarts.
                        getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // Duplicates are detected by display name, so two different documents with
                        // the same name are treated as the same entry.
                        String serverName = getFileName(uri);
                        boolean exists = false;
                        for (ServerFile serverFile : filesList) {
                            if (serverName.equals(serverFile.getCountryName())) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            ServerFile file = new ServerFile(0, serverName, "", "", uri.toString(), false, "", "");
                            dao.insertServerFile(file);
                            getServerFiles();
                        }
                        // The launcher is started only from the add dialog's browse button, so
                        // AddVpnDialog is set when this runs; it is dismissed even when the file
                        // was a duplicate.
                        AddVpnDialog.dismiss();
                    }
                }
            });

    /**
     * Returns the provider's display name, or "vpn.ovpn" when the query returns no cursor or no
     * rows; the cursor is always closed in finally.
     */
    private String getFileName(Uri uri) {
        String result = "vpn.ovpn";
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider has no DISPLAY_NAME column, and
                // that exception propagates to the caller.
                int index = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                result = cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Builds a new add dialog on every call; listeners below refer to it through the AddVpnDialog
     * field.
     */
    private void showDialog() {
        AddVpnDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        AddVpnDialog.setContentView(R.layout.layout_add_server);
        // Uses 99% of the screen; on a 1920 x 1080 display that is 1900 x 1069 pixels after
        // truncation.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * .99);
        AddVpnDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        AddVpnDialog.getWindow().setLayout(width, height);

        rb_file = AddVpnDialog.findViewById(R.id.rb_file);
        etServerUrl = AddVpnDialog.findViewById(R.id.et_server_url);

        // Checking the file option swaps the URL field for the browse button and relabels the
        // prompt; unchecking swaps them back.
        rb_file.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    AddVpnDialog.findViewById(R.id.et_server_url).setVisibility(View.GONE);
                    AddVpnDialog.findViewById(R.id.bt_browse).setVisibility(View.VISIBLE);
                    ((TextView) AddVpnDialog.findViewById(R.id.file_or_url)).setText(R.string.certificate_file);
                }else {
                    AddVpnDialog.findViewById(R.id.et_server_url).setVisibility(View.VISIBLE);
                    AddVpnDialog.findViewById(R.id.bt_browse).setVisibility(View.GONE);
                    ((TextView) AddVpnDialog.findViewById(R.id.file_or_url)).setText(R.string.certificate_url);
                }
            }
        });

        AddVpnDialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddVpnDialog.dismiss();
            }
        });
        AddVpnDialog.findViewById(R.id.bt_browse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker accepts any MIME type and only openable documents; its result is
                // handled by resultLauncher.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                resultLauncher.launch(intent);
            }
        });
        AddVpnDialog.findViewById(R.id.btnImport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Import only acts in URL mode; in file mode the browse button does the work, so
                // import just shows a prompt.
                if (etServerUrl.getVisibility() == View.VISIBLE) {
                    String url = etServerUrl.getText().toString();

                    if (url.isEmpty()) {
                        Toast.makeText(VpnActivity.this, "Please Enter Url!!", Toast.LENGTH_SHORT).show();
                    }else {
                        // The dialog is closed before the download starts, so progress shows on
                        // the main screen.
                        AddVpnDialog.dismiss();
                        downloadFile(url);
                    }
                } else {
                    Toast.makeText(VpnActivity.this, "Please Select Something!!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        AddVpnDialog.show();
    }

    /**
     * Builds a new credentials dialog for one entry; both continue paths save credentials to the
     * DAO and SharedPreferenceVpn before opening VpnConnectionActivity.
     */
    private void verifyPasswordDialog(ServerFile serverFile) {
        VerifyPasswordDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        VerifyPasswordDialog.setContentView(R.layout.vpn_file_password);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * .99);
        VerifyPasswordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        VerifyPasswordDialog.getWindow().setLayout(width, height);
        // Not cancelable, so the key listener below provides back-key dismissal instead.
        VerifyPasswordDialog.setCancelable(false);

        // "NA" marks an entry saved without credentials; neither it nor an empty name is
        // pre-filled.
        if (!serverFile.getOvpnUserName().isEmpty() && !serverFile.getOvpnUserName().equals("NA")) {
            ((EditText) VerifyPasswordDialog.findViewById(R.id.tv_username)).setText(serverFile.getOvpnUserName());
            ((EditText) VerifyPasswordDialog.findViewById(R.id.tv_password)).setText(serverFile.getOvpnUserPassword());
        }

        VerifyPasswordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Handles back on key release only, so one press dismisses once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    VerifyPasswordDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        VerifyPasswordDialog.findViewById(R.id.bt_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = ((EditText) VerifyPasswordDialog.findViewById(R.id.tv_username)).getText().toString();
                String password = ((EditText) VerifyPasswordDialog.findViewById(R.id.tv_password)).getText().toString();

                if (username.isEmpty()) {
                    Toast.makeText(VpnActivity.this, "Please Enter Username!!", Toast.LENGTH_SHORT).show();
                }else if (password.isEmpty()) {
                    Toast.makeText(VpnActivity.this, "Please Enter Password!!", Toast.LENGTH_SHORT).show();
                }else {
                    // serverFile must be found in filesList: indexOf returns -1 for a missing
                    // entry and set would then throw.
                    int position = filesList.indexOf(serverFile);
                    serverFile.setOvpnUserName(username);
                    serverFile.setOvpnUserPassword(password);
                    filesList.set(position, serverFile);
                    // Updates the stored row with all fields, so the database matches the
                    // in-memory entry before the connection screen opens.
                    dao.updateServerFileData(serverFile.getId(), serverFile.getCountryName(), serverFile.getOvpnUserName(), serverFile.getOvpnUserPassword(), serverFile.getFilePath(), serverFile.getCountry(), serverFile.getLogo());

                    new SharedPreferenceVpn(VpnActivity.this).saveServer(serverFile);

                    VerifyPasswordDialog.dismiss();
                    Intent intent = new Intent(VpnActivity.this, VpnConnectionActivity.class);
                    startActivity(intent);
                }
            }
        });
        VerifyPasswordDialog.findViewById(R.id.bt_continue_without).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    int position = filesList.indexOf(serverFile);
                    // Storing "NA" rather than an empty name means onFileClick will not prompt for
                    // credentials on later taps.
                    serverFile.setOvpnUserName("NA");
                    serverFile.setOvpnUserPassword("NA");
                    filesList.set(position, serverFile);
                    dao.updateServerFileData(serverFile.getId(), serverFile.getCountryName(), serverFile.getOvpnUserName(), serverFile.getOvpnUserPassword(), serverFile.getFilePath(), serverFile.getCountry(), serverFile.getLogo());

                    new SharedPreferenceVpn(VpnActivity.this).saveServer(serverFile);

                    VerifyPasswordDialog.dismiss();
                    Intent intent = new Intent(VpnActivity.this, VpnConnectionActivity.class);
                    startActivity(intent);
            }
        });
        VerifyPasswordDialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerifyPasswordDialog.dismiss();
            }
        });
        VerifyPasswordDialog.show();
    }

    @Override
    public void onFileClick(ServerFile serverFile) {
        // An entry named "Add New" opens the add dialog rather than connecting.
        if (serverFile.getCountryName().equals("Add New")) {
            showDialog();
        }else {
            // An empty username means credentials were never asked for; any other value, including
            // "NA", connects directly.
            if (serverFile.getOvpnUserName().isEmpty()) {
                verifyPasswordDialog(serverFile);
            }else {
                new SharedPreferenceVpn(VpnActivity.this).saveServer(serverFile);

                startActivity(new Intent(VpnActivity.this, VpnConnectionActivity.class));
            }

        }
    }

    @Override
    public void onMenuClick(int itemId, ServerFile serverFile) {

        // Managed remote entries only offer an info toast on item 1; edit and delete apply to
        // local entries only.
        if (serverFile.isRemoteVpn()) {
            if (itemId == 1) {
                Toast.makeText(this, "Name: " + serverFile.getCountryName() + "\nSource: Managed\nFile: .ovpn", Toast.LENGTH_LONG).show();
            }
        }else {

        if (itemId == 1) {
            verifyPasswordDialog(serverFile);
        } else if (itemId == 2) {
            // Removes the entry from the database and from the shared list, then refreshes the
            // adapter; when the last one goes, the empty state replaces the grid.
            dao.deleteServerFile(serverFile);
            filesList.remove(serverFile);
            filesAdapter.notifyDataSetChanged();

            if (filesList.isEmpty()) {
                emptyState.setVisibility(View.VISIBLE);
                rvContainer.setVisibility(View.GONE);
            }
        }
    }
    }
}
