/*
 * Runs the login screen for two sign-in methods, an activation code and a username with password,
 * and turns a successful server reply into stored session data before opening SplashActivity.
 * onCreate loads the layout and branding, then initiate binds the views and picks the visible form
 * from ConfigPrefManager flags, and SetListener wires the buttons. A username login sends one
 * Volley GET to player_api.php. A code login first fetches unique_password, passes it through
 * decryptPassword with decryptKey (set in onCreate), then sends the same kind of GET with the code
 * as the username. Both paths share progressBar, and each success writes the same set of defaults
 * through SharedPrefOthers.
 */
package com.talvedor.player.Activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.talvedor.player.R;
import com.talvedor.player.fetch.fetch2.Fetch;
import com.talvedor.player.fetch.fetch2.FetchConfiguration;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.Node;
import com.talvedor.player.utility.ThemeUtil;
import com.talvedor.player.utility.ThrottledHttpUrlConnectionDownloader;
import com.talvedor.player.vpnFiles.VpnTypeSelectionActivity;

import java.io.File;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class LoginUsernamePasswordActivity extends BaseActivity {

    /**
     * Input fields for the username form; initiate assigns them, and the editor-action listeners
     * chain focus from userName to password.
     */
    EditText userName, password;
    ImageView logo;

    /**
     * Click targets wired in SetListener; all four must be bound by initiate first, or
     * setOnClickListener is called on null.
     */
    Button login, loginWithCode, rl_bt_refresh, btnVpn;
    TextView macAddress;
    RelativeLayout root;
    /**
     * The two tab buttons; setSelectedTab compares its argument to these by reference to decide
     * which form to show.
     */
    RelativeLayout btnActivationCode, btnUserLogin;
    LinearLayout methodSwitchLayout;
    /**
     * The two form containers that setSelectedTab cross-fades; only one is meant to be visible
     * once a fade completes.
     */
    LinearLayout activeCodeLayout, userLoginLayout;
    /**
     * Indicator images under each tab; setSelectedTab shows the one for the selected tab and hides
     * the other immediately, without animation.
     */
    ImageView activeCodeSelection, userLoginSelection;
    TextView txtActiveCode, txtUserLogin;
    ImageView rootBgImage;
    /**
     * Assigned in onCreate from processValue and read only by LoginAccountServicePassCall when it
     * decodes unique_password.
     */
    private String decryptKey = "";
    /**
     * Made visible when a login request is queued; the failure branches hide it again, while a
     * successful login finishes the activity instead.
     */
    ProgressBar progressBar;
    /**
     * Activation code input; its text becomes the username of the second request in the code
     * login.
     */
    EditText rl_activeCode;

    /**
     * Navigate to LoginUsernamePasswordActivity and finish all activities of the caller's task affinity.
     */
    public static void goToLoginActivity(Activity activity) {
        // The login screen is started first, then finishAffinity closes the caller and the
        // activities below it in its task that share its affinity, so back from login does not
        // return to them.
        activity.startActivity(new Intent(activity, LoginUsernamePasswordActivity.class));
        activity.finishAffinity();
    }

    /**
     * Navigate to LoginUsernamePasswordActivity and finish the caller activity.
     *
     */
    public static void goToLoginActivity(Activity activity, boolean ignored) {
        activity.startActivity(new Intent(activity, LoginUsernamePasswordActivity.class));
        activity.finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Constants.fetch is static, so this block builds the Fetch instance, sets the TV flag and
        // applies the theme only on the first resume in the process; later resumes only reapply
        // the fullscreen flags below.
        if (Constants.fetch == null) {
            // Leanback support marks a TV device; dispatchKeyEvent and the editor-action listeners
            // change their behaviour based on this flag.
            Constants.isRunningOnTv = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
            // Downloads run at most three at a time with progress reported every 1000 ms;
            // 5*1000*1000/8 evaluates to 625,000, which is passed to
            // ThrottledHttpUrlConnectionDownloader.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                    .enableLogging(true)
                    .setDownloadConcurrentLimit(3)
                    .setHttpDownloader(new ThrottledHttpUrlConnectionDownloader(5*1000*1000/8))
                    .setProgressReportingInterval(1000)
                    .build();

            // Stored in Constants so every screen shares this one Fetch instance.
            Constants.fetch = Fetch.Impl.getInstance(fetchConfiguration);
            ThemeUtil.INSTANCE.setTheme(this);

            // onCreate already sets this background; it is applied again here only on the resume
            // that builds Fetch, right after ThemeUtil sets the theme.
            if (!Constants.bgImage.equals("default")) {
                root.setBackground(Drawable.createFromPath(Constants.bgImage));
            }
        }

        // Looks up the same main_layout view that onCreate stored in root.
        RelativeLayout rlMainLayout = findViewById(R.id.main_layout);
        // Runs on every resume, so the immersive, hidden-navigation state is restored after
        // returning from another activity; IMMERSIVE_STICKY lets a swipe show the system bars only
        // briefly.
        rlMainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Creates a new Node for each call and returns its result unchanged; exceptions propagate to
     * LoginAccountServicePassCall, whose catch stops the code login.
     */
    private String decryptPassword(String encryptedPassword, String key){ return new Node().decPasiashabLogojasdActiojfs(encryptedPassword, key); }

    /**
     * Also delegates to a new Node; onCreate keeps the returned value as decryptKey.
     */
    private String processValue(String key, String data){ return new Node().floccinaucinihilipilification(key, data); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; once content is set, Android
        // rejects the feature request with an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_username_password);

        logo = findViewById(R.id.iv_logo);
        root = findViewById(R.id.main_layout);

        // Constants.bgImage holds a file path unless it equals "default"; Drawable.createFromPath
        // decodes that file, and a null result from a failed decode clears the root background.
        if (!Constants.bgImage.equals("default")) {
            root.setBackground(Drawable.createFromPath(Constants.bgImage));
        }

        rootBgImage = findViewById(R.id.rootBgImage);
        // Branding comes from ConfigPrefManager: an empty string means no remote image is
        // configured.
        ConfigPrefManager prefManager = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        // A non-empty theme background is loaded by Glide into the separate rootBgImage view,
        // leaving the root layout's own background untouched.
        if (!prefManager.getThemeBackground().isEmpty()) {
            Glide.with(this)
                    .load(prefManager.getThemeBackground())
                    .into(rootBgImage);
        }

        // A configured logo URL is loaded by Glide; otherwise the bundled R.drawable.logo is
        // shown.
        if (!prefManager.getLogoUrl().isEmpty()) {
            Glide.with(this)
                    .load(prefManager.getLogoUrl())
                    .into(logo);
        } else {
            logo.setImageResource(R.drawable.logo);
        }

        // Order matters: initiate assigns every view field that SetListener and
        // setupScrollIndicator use, and animateLogo needs logo to be bound.
        initiate();
        SetListener();
        setupScrollIndicator();
        animateLogo(logo);
        windowManger();

        // Computes decryptKey once per activity instance from two literal arguments; a code login
        // needs this value, so it must be set before the user can submit.
        decryptKey = processValue("8hjzBAFkiFBJGrLHb6NmI1TbNopZIyzGIA//x7tYtuN+q0KWDyhwA5cV8O8f6cHj", "GWS3eDKYYoaZISBx");
    }

    /**
     * Shows a tap-to-scroll hint only while the form is taller than its ScrollView, and hides it
     * once the user reaches, or jumps to, the bottom.
     */
    private void setupScrollIndicator() {
        final ScrollView scrollView = findViewById(R.id.loginScrollView);
        final View scrollIndicator = findViewById(R.id.scrollIndicator);

        // Layouts that lack either view skip the hint entirely.
        if (scrollView == null || scrollIndicator == null) return;

        // Check if content overflows
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the overflow check runs on the first layout pass
                // only; later size changes, such as switching tabs, do not show the hint again.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                View child = scrollView.getChildAt(0);
                // Only the first child is measured, since a ScrollView hosts a single direct child
                // that holds the whole form.
                if (child != null && child.getHeight() > scrollView.getHeight()) {
                    scrollIndicator.setVisibility(View.VISIBLE);
                } else {
                    scrollIndicator.setVisibility(View.GONE);
                }
            }
        });

        // Hide when scrolled to bottom
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            View child = scrollView.getChildAt(0);
            if (child == null) return;

            // The hint hides within 50 px of the bottom: with a 1200 px form in an 800 px
            // ScrollView, the maximum scrollY is 400, so it hides once scrollY reaches 350.
            // Scrolling back up does not show it again.
            if (scrollView.getScrollY() >= (child.getHeight() - scrollView.getHeight() - 50)) {
                scrollIndicator.setVisibility(View.GONE);
            }
        });

        // Click to scroll down
        scrollIndicator.setOnClickListener(v -> {
            // post defers fullScroll until after pending layout work, so it scrolls to the real
            // measured bottom.
            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
            scrollIndicator.setVisibility(View.GONE);
        });
    }

    /**
     * Pulses the logo between 90% and 100% size: each 1000 ms pass reverses direction, so one full
     * shrink-and-grow takes 2 s and repeats indefinitely.
     */
    private void animateLogo(ImageView logo) {
        final ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(logo, "scaleX", 0.9f, 1.0f);
        final ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(logo, "scaleY", 0.9f, 1.0f);

        scaleAnimatorX.setDuration(1000);
        scaleAnimatorY.setDuration(1000);

        scaleAnimatorX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleAnimatorY.setRepeatCount(ObjectAnimator.INFINITE);

        scaleAnimatorX.setRepeatMode(ObjectAnimator.REVERSE);
        scaleAnimatorY.setRepeatMode(ObjectAnimator.REVERSE);

        scaleAnimatorX.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimatorY.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        // playTogether keeps the X and Y scales in step, so the logo keeps its aspect ratio
        // throughout.
        scaleAnimatorSet.playTogether(scaleAnimatorX, scaleAnimatorY);

        scaleAnimatorSet.start();
    }

    /**
     * Switches the visible form with a 200 ms fade-out of the other form followed by a 200 ms
     * fade-in, about 400 ms in total, while the tab indicators and text colours change at once;
     * any view other than the two tab buttons is ignored.
     */
    private void setSelectedTab(RelativeLayout selectedTab) {
        if (selectedTab == btnActivationCode) {
            // The incoming form is made visible only in withEndAction, after the fade-out
            // finishes, so both forms never show together; its alpha is reset to 0 first so the
            // fade-in starts from transparent.
            userLoginLayout.animate().alpha(0f).setDuration(200).withEndAction(() -> {
                userLoginLayout.setVisibility(View.GONE);
                activeCodeLayout.setAlpha(0f);
                activeCodeLayout.setVisibility(View.VISIBLE);
                activeCodeLayout.animate().alpha(1f).setDuration(200).start();
            }).start();
            
            userLoginSelection.setVisibility(View.GONE);
            activeCodeSelection.setVisibility(View.VISIBLE);
            // Text colours mark the active tab; the indicator images above carry the same state.
            txtActiveCode.setTextColor(ContextCompat.getColor(this, R.color.login_tab_selected_text));
            txtUserLogin.setTextColor(ContextCompat.getColor(this, R.color.login_tab_unselected_text));
        } 
        else if (selectedTab == btnUserLogin) {
            // Mirror of the branch above, with the two forms swapped.
            activeCodeLayout.animate().alpha(0f).setDuration(200).withEndAction(() -> {
                activeCodeLayout.setVisibility(View.GONE);
                userLoginLayout.setAlpha(0f);
                userLoginLayout.setVisibility(View.VISIBLE);
                userLoginLayout.animate().alpha(1f).setDuration(200).start();
            }).start();
            
            activeCodeSelection.setVisibility(View.GONE);
            userLoginSelection.setVisibility(View.VISIBLE);
            txtUserLogin.setTextColor(ContextCompat.getColor(this, R.color.login_tab_selected_text));
            txtActiveCode.setTextColor(ContextCompat.getColor(this, R.color.login_tab_unselected_text));
        }
    }

    // Handles activation code login with validation
    private void LoginButtonWithCode() {
        // Validates the code locally before any network traffic, and stops at the first failed
        // rule with a toast.
        String code = rl_activeCode.getText().toString();
        ConfigPrefManager prefManager = ConfigPrefManager.Companion.getInstance(this);
        // A value of 0 or below from getFixedCodeLength turns the length rule off.
        int requiredLength = prefManager.getFixedCodeLength();
        
        // Basic empty check
        if (code.isEmpty()) {
            Toast.makeText(this, "Please write your activation code", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Validate against fixed length if configured (> 0)
        if (requiredLength > 0 && code.length() != requiredLength) {
            // With a required length of 8, a 7-character code stops here; only the character count
            // is compared.
            Toast.makeText(this, "Activation code must be exactly " + requiredLength + " digits", Toast.LENGTH_SHORT).show();
            // setError also marks the field itself, so the hint remains after the toast
            // disappears.
            rl_activeCode.setError("Must be " + requiredLength + " digits");
            return;
        }
        
        // Passes only the raw code; the password comes from the server and decryptKey in the next
        // step.
        LoginAccountServicePassCall(code);
    }

    /**
     * Wires the click handlers; initiate must have assigned every button beforehand.
     */
    private void SetListener() {

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and the request both happen in StudentLoginButton; the click itself
                // only delegates.
                StudentLoginButton();
            }

        });

        loginWithCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginButtonWithCode();
            }

        });
        
        btnActivationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedTab(btnActivationCode);
            }
        });
        
        btnUserLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedTab(btnUserLogin);
            }
        });

        rl_bt_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The refresh button only shows this toast; no request is sent and no state
                // changes.
                Toast.makeText(LoginUsernamePasswordActivity.this, "Refreshed Successfully", Toast.LENGTH_SHORT).show();

            }
        });


        btnVpn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes extra_caller with the value "login" to VpnTypeSelectionActivity; this
                // activity is not finished, so back returns here.
                Intent i = new Intent(LoginUsernamePasswordActivity.this, VpnTypeSelectionActivity.class);
                i.putExtra("extra_caller", "login");
                startActivity(i);
            }
        });

    }

    /**
     * Deletes files under the app's data directory, found as the parent of getCacheDir(), skipping
     * only the top-level entry named lib; deleteFiles empties the directories but leaves them in
     * place.
     */
    public void clearApplicationData() {
        File cacheDirectory = getCacheDir();
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteFiles(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    /**
     * Recursively deletes files only: directories are walked but never removed themselves. A null
     * argument returns true.
     */
    public static boolean deleteFiles(File file) {
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    // The recursive call sits before && so it runs for every child even after a
                    // failure; with children a (deleted) and b (not deletable) the result is
                    // false, but both were attempted.
                    deletedAll = deleteFiles(new File(file, children[i])) && deletedAll;
                }
            } else {
                deletedAll = file.delete();
            }
        }

        return deletedAll;
    }


    /**
     * The result of deleteDir is ignored, so the toast appears whether or not every entry was
     * removed; only an exception skips it.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
            Toast.makeText(context, "Clear all cache", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first delete that removes each directory after its contents and stops at the first
     * failure, returning false; a null or nonexistent path also returns false. Called with
     * getCacheDir(), it also deletes the cache directory itself.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // File.delete removes a directory only when it is empty, which the loop guarantees
            // once every child has succeeded.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Binds the views, shows the MAC address text, and decides which login tabs are visible and
     * which is selected from ConfigPrefManager flags, then attaches keyboard actions to the three
     * text fields.
     */
    private void initiate() {

        rl_activeCode = findViewById(R.id.rl_activeCode);
        userName = findViewById(R.id.rl_email);
        // The password field is bound from the view id rl_remember_me.
        password = findViewById(R.id.rl_remember_me);

        login = findViewById(R.id.rl_bt_submit);
        loginWithCode = findViewById(R.id.rl_bt_submit_code);
        
        btnActivationCode = findViewById(R.id.activation_code);
        btnUserLogin = findViewById(R.id.user_login);
        activeCodeSelection = findViewById(R.id.activeCodeSelection);
        userLoginSelection = findViewById(R.id.userLoginSelection);
        methodSwitchLayout = findViewById(R.id.methodSwitchLayout);
        
        txtActiveCode = findViewById(R.id.activeCodeText);
        txtUserLogin = findViewById(R.id.userLoginText);
        
        activeCodeLayout = findViewById(R.id.activeCodeLayout);
        userLoginLayout = findViewById(R.id.userLoginLayout);

        macAddress = findViewById(R.id.macAddress);
        // The text comes from Constants.getMacAddress and is shown as is.
        macAddress.setText(Constants.getMacAddress(this));
        
        ConfigPrefManager prefManager = ConfigPrefManager.Companion.getInstance(this);
        boolean showActivationCode = prefManager.showActivationCode();
        boolean showUsernamePassword = prefManager.showUsernamePassword();
        
        if (!showActivationCode) {
            btnActivationCode.setVisibility(View.GONE);
        }
        if (!showUsernamePassword) {
            btnUserLogin.setVisibility(View.GONE);
        }
        
        // The switcher row appears only when switching is allowed and both methods are enabled;
        // hiding either tab is enough to hide the row.
        if (!prefManager.allowMethodSwitch() || !showActivationCode || !showUsernamePassword) {
            methodSwitchLayout.setVisibility(View.GONE);
        }
        
        // A single enabled method forces its own tab. With both enabled, or both disabled,
        // getPrimaryMethod decides: "activation_code" selects the code tab and any other value the
        // username tab. For example, both flags false with primary "activation_code" still shows
        // the code form, even though both tab buttons are hidden.
        if (showActivationCode && !showUsernamePassword) {
            setSelectedTab(btnActivationCode);
            rl_activeCode.requestFocus();
        } else if (showUsernamePassword && !showActivationCode) {
            setSelectedTab(btnUserLogin);
            userName.requestFocus();
        } else if (prefManager.getPrimaryMethod().equals("activation_code")) {
            setSelectedTab(btnActivationCode);
            rl_activeCode.requestFocus();
        } else {
            setSelectedTab(btnUserLogin);
            userName.requestFocus();
        }

        // These are bound after setSelectedTab has run above, which uses none of them; SetListener
        // and the login calls need them later.
        rl_bt_refresh = findViewById(R.id.rl_bt_refresh);
        btnVpn = findViewById(R.id.rl_bt_vpn);
        progressBar = findViewById(R.id.progressBar);

        // Next on the username keyboard moves focus to the password field; other actions return
        // false and fall through to the default handling.
        userName.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                password.requestFocus();
                return true;
            }
            return false;
        });

        // On TV, Done submits directly, since dispatchKeyEvent does not click text fields;
        // elsewhere it only hides the keyboard and clears focus, and the login button does the
        // submitting.
        password.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (Constants.isRunningOnTv) {
                    StudentLoginButton();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    v.clearFocus();
                }
                return true;
            }
            return false;
        });

        // Same behaviour for the activation code field, submitting through LoginButtonWithCode on
        // TV.
        rl_activeCode.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (Constants.isRunningOnTv) {
                    LoginButtonWithCode();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    v.clearFocus();
                }
                return true;
            }
            return false;
        });

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events on a TV device are intercepted; everything else, including the
        // matching key-up, goes to the default dispatch.
        if (!Constants.isRunningOnTv || event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.dispatchKeyEvent(event);
        }

        // On TV, enter/center keys click the focused view unless it is a text field
        int keyCode = event.getKeyCode();
        // Enter, numpad Enter and D-pad centre are treated as a click on the focused view.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            View currentFocus = getCurrentFocus();
            // Text fields are excluded so Enter reaches their editor-action listeners; with no
            // focused view the key takes the default path.
            if (currentFocus != null && !(currentFocus instanceof EditText)) {
                currentFocus.performClick();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Gives the status bar the colorPrimaryDark colour; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
     * set and FLAG_TRANSLUCENT_STATUS cleared for setStatusBarColor to take effect.
     */
    private void windowManger() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }


    private void StudentLoginButton() {

        // Neither value is trimmed, so whitespace-only input passes the checks below and is sent
        // as typed.
        String loginEmail = userName.getText().toString();
        String loginPassword = password.getText().toString();


        // The username is checked first, so a form with both fields empty shows only the username
        // toast.
        if (loginEmail.isEmpty()) {
            Toast.makeText(this, "Please write your valid userName...", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(loginPassword)) {
            Toast.makeText(this, "Please write your  password....", Toast.LENGTH_SHORT).show();
        } else {

            // The progress bar is shown inside LoginAccountServiceCall, not here.
            LoginAccountServiceCall(loginEmail, loginPassword);
        }

    }

    // Handle Network Services -----------------------

    private void LoginWithCodeServiceCall(final String loginEmail, final String loginPassword) {

        // Second step of the code login, called only from LoginAccountServicePassCall, whose
        // progress bar is already showing. Uri.encode percent-escapes both values, so characters
        // such as & or = cannot split the query, and getForceMacAddressParam appends its extra
        // parameter to the URL.
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                ConfigPrefManager.Companion.getInstance(this).getBurl() + "/player_api.php?username=" + Uri.encode(loginEmail) + "&password=" + Uri.encode(loginPassword) + Constants.getForceMacAddressParam(this),

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null or empty body counts as a failed login and is never parsed.
                        if (response != null && !response.isEmpty()) {
                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                // getJSONObject and getString throw JSONException when a key is
                                // missing, and the catch below turns that into the generic failure
                                // toast, so every listed field must be present, even for a Banned
                                // account.
                                JSONObject user_info = jsonObject.getJSONObject("user_info");

                                String auth = user_info.getString("auth");

                                // auth is compared as the string "1"; org.json getString also
                                // turns a numeric 1 into "1", so both forms pass.
                                if (auth.equals("1")) {

                                    String username = user_info.getString("username");
                                    String password = user_info.getString("password");
                                    String message = user_info.getString("message");
                                    String status = user_info.getString("status");
                                    String exp_date = user_info.getString("exp_date");
                                    String is_trial = user_info.getString("is_trial");
                                    String active_cons = user_info.getString("active_cons");
                                    String created_at = user_info.getString("created_at");
                                    String max_connections = user_info.getString("max_connections");


                                    // server_info is read only after auth passes, so a rejected
                                    // login does not need it.
                                    JSONObject server_info = jsonObject.getJSONObject("server_info");

                                    String url = server_info.getString("url");
                                    String port = server_info.getString("port");
                                    String https_port = server_info.getString("https_port");
                                    String server_protocol = server_info.getString("server_protocol");
                                    String rtmp_port = server_info.getString("rtmp_port");
                                    String timezone = server_info.getString("timezone");
                                    String timestamp_now = server_info.getString("timestamp_now");
                                    String time_now = server_info.getString("time_now");


                                    // status is matched ignoring case; Banned and Disabled show a
                                    // toast, hide the progress bar and leave the user on this
                                    // screen.
                                    if (status.equalsIgnoreCase("Banned")) {

                                        Toast.makeText(LoginUsernamePasswordActivity.this, "Activation code is Banned!", Toast.LENGTH_SHORT).show();

                                        progressBar.setVisibility(View.GONE);

                                    } else if (status.equalsIgnoreCase("Disabled")) {

                                        Toast.makeText(LoginUsernamePasswordActivity.this, "Activation code is Disabled!", Toast.LENGTH_SHORT).show();

                                        progressBar.setVisibility(View.GONE);

                                    } else if (status.equalsIgnoreCase("Active")) {

                                        // Expiry handling: any casing of Unlimited becomes
                                        // "Unlimited", the text "null" or an empty value becomes
                                        // "No Expiry", and anything else is read as Unix seconds
                                        // and formatted by getDate.
                                        if (exp_date.equalsIgnoreCase("Unlimited")) {

                                            exp_date = "Unlimited";

                                        } else if (exp_date.equalsIgnoreCase("null") || exp_date.isEmpty()) {

                                            exp_date = "No Expiry";

                                        } else {

                                            exp_date = getDate(Long.parseLong(exp_date));
                                        }

                                        // created_at is parsed as a number of seconds and
                                        // formatted the same way as the expiry.
                                        String createdDate = getDate(Long.parseLong(created_at));

                                        // saveMarchentData takes the account and server fields in
                                        // this order; the password stored is the one echoed in
                                        // user_info, not the text typed by the user.
                                        SharedPrefManager.getLoginInstance(LoginUsernamePasswordActivity.this).
                                                saveMarchentData(username, password, message, auth, status, exp_date, is_trial, active_cons, createdDate, max_connections,
                                                        url, port, https_port, server_protocol, rtmp_port, timezone, timestamp_now, time_now);

                                        final SharedPreferences sharedPreferences = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);

                                            // Save a timestamp one day ahead
                                            long savedTimeStamp = sharedPreferences.getLong("savedTimestamp", 0);

                                            // The stored time moves forward only after it has
                                            // passed: with the default 0, the first login always
                                            // sets it to now plus one day, and a login within that
                                            // day leaves it as is.
                                            if (Calendar.getInstance().getTimeInMillis() > savedTimeStamp) {

                                                Calendar calendar = Calendar.getInstance();

                                                calendar.add(Calendar.DATE, 1);

                                                getSharedPreferences("LPTV_PREF", MODE_PRIVATE).edit().putLong("savedTimestamp", calendar.getTimeInMillis()).apply();
                                            }

                                        // dataTimestamp follows the same rule with a 2-hour
                                        // window; only this code-login path writes it.
                                        long savedTimeStamp2 = sharedPreferences.getLong("dataTimestamp", 0);
                                        if (Calendar.getInstance().getTimeInMillis() > savedTimeStamp2) {
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.add(Calendar.HOUR_OF_DAY, 2);
                                            getSharedPreferences("LPTV_PREF", MODE_PRIVATE).edit().putLong("dataTimestamp", calendar.getTimeInMillis()).apply();
                                        }
                                        
                                        // Records that the session came from an activation code;
                                        // LoginAccountServiceCall stores false here instead.
                                        SharedPrefManager.getLoginInstance(LoginUsernamePasswordActivity.this).setActivationCodeLogin(true);
                                        // Fixed defaults for the download directory, user agent,
                                        // every player slot, stream format and EPG timezone mode
                                        // are written on each successful login.
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setDirectory("/storage/emulated/0/Movies");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).saveUserAgent(getString(R.string.app_name));
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).savePlayerLive("Build-In Player");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).savePlayerMovie("Build-In Player");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).savePlayerSeries("Build-In Player");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).savePlayerEPG("Build-In Player");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).savePlayerRecording("Build-In Player");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).saveStreamFormat("native");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).saveEpgTimezoneMode("auto");

                                        // Dynamic EPG Timeshift based on server timezone
                                        try {
                                            // TimeZone.getTimeZone returns GMT for an ID it does
                                            // not recognise instead of throwing, so an unknown
                                            // server zone is measured against GMT.
                                            TimeZone serverTz = TimeZone.getTimeZone(timezone);
                                            TimeZone localTz = TimeZone.getDefault();
                                            long now = System.currentTimeMillis();
                                            
                                            int serverOffsetMillis = serverTz.getOffset(now);
                                            int localOffsetMillis = localTz.getOffset(now);
                                            
                                            // Worked case: server zone at UTC+0 and device at
                                            // UTC+5:30 give (19,800,000 − 0) / 60,000 = 330
                                            // minutes, and integer division turns that into 5
                                            // hours; −210 minutes would become −3, because
                                            // division truncates toward zero.
                                            int offsetMinutes = (localOffsetMillis - serverOffsetMillis) / (1000 * 60);
                                            int offsetHours = offsetMinutes / 60;
                                            // Negative values already carry a minus sign, so only
                                            // non-negative ones get "+"; equal zones produce "+0".
                                            String autoOffset = (offsetHours >= 0 ? "+" : "") + offsetHours;
                                            
                                            SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setTimeShiftEPG(autoOffset);

                                        } catch (Exception e) {
                                            // The fallback "0" is stored only if a step in the try
                                            // block throws.
                                            SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setTimeShiftEPG("0");
                                        }
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).saveTimeLineEPG("AllChannels");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).saveTimeFormat("12Hours");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).saveAutomationLiveVod("true");
                                        // Both automation deadlines are set 24*60 minutes, that is
                                        // 86,400,000 ms, after the current time.
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).SaveLiveTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(24 * 60));
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).saveAutomationEPG("true");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).SaveEPGTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(24 * 60));
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setLiveSort("Normal");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setMovieSort("Normal");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setSeriesSort("Normal");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setSeriesCatSort("Normal");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setEpisodeSort("Normal");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setSeasonSort("Normal");
                                        
                                        // SplashActivity receives isFromLogin=true, and finish
                                        // removes the login screen so back does not return to it.
                                        Intent dashboardIntent = new Intent(LoginUsernamePasswordActivity.this, SplashActivity.class);
                                        dashboardIntent.putExtra("isFromLogin", true);
                                        startActivity(dashboardIntent);
                                        finish();
                                    }


                                } else {

                                    Toast.makeText(LoginUsernamePasswordActivity.this, "Wrong Credential!", Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.GONE);

                                }

                            } catch (JSONException e) {
                                // JSON failures are logged under two tags before the user sees the
                                // generic message.
                                Log.d("call", "LoginException: " + e);
                                Log.d("c", e + "\n" + e.getLocalizedMessage());

                                Toast.makeText(LoginUsernamePasswordActivity.this, "Login Failed. Please try again!", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            }

                        } else {

                            Toast.makeText(LoginUsernamePasswordActivity.this, "Login Failed. Please try again!", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    // A 404 from the server is reported as bad credentials before any other check.
                    if (error instanceof ServerError && error.networkResponse != null && error.networkResponse.statusCode == 404) {
                        // Handle 404 specifically
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Invalid credentials! Please check your username and password.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            Toast.makeText(
                                    LoginUsernamePasswordActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(
                                    LoginUsernamePasswordActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (
                            Objects.requireNonNull(error.getCause()).getMessage() != null
                                    && Objects.requireNonNull(error.getCause().getMessage()).contains("connection"))) {
                        // Reached for NetworkError, a ConnectException cause, or a cause message
                        // containing lowercase "connection"; the match is case-sensitive, so
                        // "Connection timed out" falls through to the timeout branch.
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                        // Parse failures are recognised either by Volley's ParseError type or by
                        // the type of the underlying cause.
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        // A direct ServerError with a 404 was already handled in the first branch,
                        // so this inner check matters only when the ServerError arrives as the
                        // cause.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                            Toast.makeText(LoginUsernamePasswordActivity.this, "Invalid credentials! Please check your login details.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginUsernamePasswordActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                        }
                        progressBar.setVisibility(View.GONE);
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof ConnectTimeoutException
                            || error.getCause() instanceof SocketException
                            || (error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("Connection timed out"))) {
                        // Any SocketException cause is reported as a timeout here, not only
                        // timeout exceptions.
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any exception thrown while the error is being classified, such as from
                    // reading a missing cause, ends here with a generic toast and the progress bar
                    // hidden.
                    Toast.makeText(LoginUsernamePasswordActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // Initial timeout 6000 ms, one retry, backoff multiplier 1: the retry's timeout grows by
        // 6000 × 1 to 12,000 ms, so a request can take about 18 s before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1));
        // Enqueued through SingeltonVolley using the application context.
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }



    /**
     * Username login: the same request and reply handling as LoginWithCodeServiceCall, except that
     * no MAC parameter is appended, the progress bar is shown here, setActivationCodeLogin stores
     * false, and dataTimestamp is not written.
     */
    private void LoginAccountServiceCall(final String loginEmail, final String loginPassword) {

        // Shown before the request is queued; the failure branches below hide it, and success
        // finishes the activity instead.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                ConfigPrefManager.Companion.getInstance(this).getBurl() + "/player_api.php?username=" + Uri.encode(loginEmail) + "&password=" + Uri.encode(loginPassword),

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Empty or null bodies take the failure path without parsing, as in the
                        // code login.
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject user_info = jsonObject.getJSONObject("user_info");

                                String auth = user_info.getString("auth");


                                // Only the string form "1" of auth continues; anything else shows
                                // the wrong-credential toast.
                                if (auth.equals("1")) {

                                    String username = user_info.getString("username");
                                    String password = user_info.getString("password");
                                    String message = user_info.getString("message");
                                    String status = user_info.getString("status");
                                    String exp_date = user_info.getString("exp_date");
                                    String is_trial = user_info.getString("is_trial");
                                    String active_cons = user_info.getString("active_cons");
                                    String created_at = user_info.getString("created_at");
                                    String max_connections = user_info.getString("max_connections");


                                    JSONObject server_info = jsonObject.getJSONObject("server_info");

                                    String url = server_info.getString("url");
                                    String port = server_info.getString("port");
                                    String https_port = server_info.getString("https_port");
                                    String server_protocol = server_info.getString("server_protocol");
                                    String rtmp_port = server_info.getString("rtmp_port");
                                    String timezone = server_info.getString("timezone");
                                    String timestamp_now = server_info.getString("timestamp_now");
                                    String time_now = server_info.getString("time_now");


                                    if (status.equalsIgnoreCase("Banned")) {

                                        Toast.makeText(LoginUsernamePasswordActivity.this, "Activation code is Banned!", Toast.LENGTH_SHORT).show();

                                        progressBar.setVisibility(View.GONE);

                                    } else if (status.equalsIgnoreCase("Disabled")) {

                                        Toast.makeText(LoginUsernamePasswordActivity.this, "Activation code is Disabled!", Toast.LENGTH_SHORT).show();

                                        progressBar.setVisibility(View.GONE);

                                    } else if (status.equalsIgnoreCase("Active")) {


                                        // A separate local keeps exp_date as the raw server text;
                                        // Unlimited is stored with the server's own casing here,
                                        // whereas the code path normalises it.
                                        String expiryDate;
                                        if (exp_date.equalsIgnoreCase("Unlimited")) {

                                            expiryDate = exp_date;

                                        } else if (exp_date.equalsIgnoreCase("null") || exp_date.isEmpty()) {

                                            expiryDate = "No Expiry";

                                        } else {

                                            expiryDate = getDate(Long.parseLong(exp_date));
                                        }

                                        // created_at is parsed as seconds and formatted by getDate
                                        // before being saved.
                                        String createdDate = getDate(Long.parseLong(created_at));

                                        SharedPrefManager.getLoginInstance(LoginUsernamePasswordActivity.this).
                                                saveMarchentData(username, password, message, auth, status, expiryDate, is_trial, active_cons, createdDate, max_connections, url, port, https_port,
                                                        server_protocol, rtmp_port, timezone, timestamp_now, time_now);

                                        final SharedPreferences sharedPreferences = getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE);

                                        // The same one-day rule as the code path; username logins
                                        // write no 2-hour dataTimestamp.
                                        long savedTimeStamp = sharedPreferences.getLong("savedTimestamp", 0);
                                        if (Calendar.getInstance().getTimeInMillis() > savedTimeStamp) {
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.add(Calendar.DATE, 1);
                                            getSharedPreferences("LPTV_PREF", MODE_PRIVATE).edit().putLong("savedTimestamp", calendar.getTimeInMillis()).apply();
                                        }

                                        // Marks the session as a username login, the opposite of
                                        // the code path.
                                        SharedPrefManager.getLoginInstance(LoginUsernamePasswordActivity.this).setActivationCodeLogin(false);
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).saveUserAgent(getString(R.string.app_name));
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setDirectory("/storage/emulated/0/Movies");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).savePlayerLive("Build-In Player");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).savePlayerMovie("Build-In Player");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).savePlayerSeries("Build-In Player");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).savePlayerEPG("Build-In Player");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).savePlayerRecording("Build-In Player");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).saveStreamFormat("native");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).saveEpgTimezoneMode("auto");

                                        // Dynamic EPG Timeshift based on server timezone
                                        try {
                                            // The same offset arithmetic as the code path: a
                                            // server at UTC−5 and a device at UTC+1 give
                                            // (3,600,000 + 18,000,000) / 60,000 = 360 minutes, so
                                            // "+6".
                                            TimeZone serverTz = TimeZone.getTimeZone(timezone);
                                            TimeZone localTz = TimeZone.getDefault();
                                            long now = System.currentTimeMillis();
                                            
                                            int serverOffsetMillis = serverTz.getOffset(now);
                                            int localOffsetMillis = localTz.getOffset(now);
                                            
                                            int offsetMinutes = (localOffsetMillis - serverOffsetMillis) / (1000 * 60);
                                            int offsetHours = offsetMinutes / 60;
                                            String autoOffset = (offsetHours >= 0 ? "+" : "") + offsetHours;
                                            
                                            SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setTimeShiftEPG(autoOffset);
                                        } catch (Exception e) {
                                            SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setTimeShiftEPG("0");
                                        }

                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).saveTimeLineEPG("AllChannels");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).saveTimeFormat("12Hours");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).saveAutomationLiveVod("true");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).SaveLiveTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(24 * 60));
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).saveAutomationEPG("true");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).SaveEPGTime(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(24 * 60));
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setLiveSort("Normal");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setMovieSort("Normal");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setSeriesSort("Normal");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setSeriesCatSort("Normal");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setEpisodeSort("Normal");
                                        SharedPrefOthers.getLoginInstance(LoginUsernamePasswordActivity.this).setSeasonSort("Normal");

                                        // Hands off to SplashActivity with the same isFromLogin
                                        // extra as the code path, and closes this screen.
                                        Intent dashboardIntent = new Intent(LoginUsernamePasswordActivity.this, SplashActivity.class);
                                        dashboardIntent.putExtra("isFromLogin", true);
                                        startActivity(dashboardIntent);
                                        finish();
                                    }


                                } else {
                                    Toast.makeText(LoginUsernamePasswordActivity.this, "Wrong Credential!", Toast.LENGTH_SHORT).show();
                                    progressBar.setVisibility(View.GONE);
                                }

                            } catch (JSONException e) {
                                Log.d("call", "LoginException: " + e);
                                Log.d("response_login", e + "-\n" + e.getLocalizedMessage());

                                Toast.makeText(LoginUsernamePasswordActivity.this, "Login Failed. Please try again!", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);

                            }

                        } else {
                            Toast.makeText(LoginUsernamePasswordActivity.this, "Login Failed. Please try again!", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    // Error mapping and branch order are identical to LoginWithCodeServiceCall;
                    // each later test runs only once every earlier one has failed.
                    if (error instanceof ServerError && error.networkResponse != null && error.networkResponse.statusCode == 404) {
                        // Handle 404 specifically
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Invalid credentials! Please check your username and password.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            Toast.makeText(
                                    LoginUsernamePasswordActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(
                                    LoginUsernamePasswordActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (
                            Objects.requireNonNull(error.getCause()).getMessage() != null
                                    && Objects.requireNonNull(error.getCause().getMessage()).contains("connection"))) {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                            Toast.makeText(LoginUsernamePasswordActivity.this, "Invalid credentials! Please check your login details.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginUsernamePasswordActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                        }
                        progressBar.setVisibility(View.GONE);
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof ConnectTimeoutException
                            || error.getCause() instanceof SocketException
                            || (error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Toast.makeText(LoginUsernamePasswordActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // Same 6000 ms, one-retry policy as the other requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1));
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Handle login with activation code and encrypted password
     * The password is decrypted with the key decoded in onCreate
     */
    private void LoginAccountServicePassCall(final String loginCode) {

        // Stays visible across both requests: LoginWithCodeServiceCall does not touch it until its
        // own reply or error arrives.
        progressBar.setVisibility(View.VISIBLE);
        // First step: fetches unique_password without any user input in the URL; the typed code is
        // sent only in the second request.
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                ConfigPrefManager.Companion.getInstance(this).getBurl() + "/player_api.php?action=getactivecodepass",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A reply without unique_password throws JSONException and ends in
                                // the generic failure toast.
                                String uniquePassword = jsonObject.getString("unique_password");

                                // Decrypt password using the decoded key
                                String decryptedPassword;
                                // Any exception from decryptPassword stops the flow with a long
                                // toast, and return skips the second request.
                                try {
                                    decryptedPassword = decryptPassword(uniquePassword, decryptKey);
                                } catch (Exception e) {
                                    Log.e("LoginDecrypt", "Decryption failed: " + e.getMessage());
                                    Toast.makeText(LoginUsernamePasswordActivity.this, "Your activation code decryption password is not correct!", Toast.LENGTH_LONG).show();
                                    progressBar.setVisibility(View.GONE);
                                    return;
                                }

                                // Use activation code as username and decrypted password
                                LoginWithCodeServiceCall(loginCode, decryptedPassword);

                            } catch (JSONException e) {
                                Log.d("call", "LoginException: " + e);
                                Log.d("c", e + "\n" + e.getLocalizedMessage());

                                Toast.makeText(LoginUsernamePasswordActivity.this, "Login Failed. Please try again!", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(LoginUsernamePasswordActivity.this, "Login Failed. Please try again!", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Same error mapping and branch order as the two login requests.
                    if (error instanceof ServerError && error.networkResponse != null && error.networkResponse.statusCode == 404) {
                        // Handle 404 specifically
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Invalid credentials! Please check your username and password.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error instanceof NoConnectionError) {
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            Toast.makeText(LoginUsernamePasswordActivity.this, "Server is not connected to internet.", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(LoginUsernamePasswordActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    } else if (error instanceof NetworkError || error.getCause() instanceof ConnectException || (
                            Objects.requireNonNull(error.getCause()).getMessage() != null
                                    && Objects.requireNonNull(error.getCause().getMessage()).contains("connection"))) {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Your device is not connected to internet.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error.getCause() instanceof MalformedURLException) {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Bad Request.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Parse Error (because of invalid json or xml).", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error.getCause() instanceof OutOfMemoryError) {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Out Of Memory Error.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "server couldn't find the authenticated request.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                        if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                            Toast.makeText(LoginUsernamePasswordActivity.this, "Invalid credentials! Please check your login details.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginUsernamePasswordActivity.this, "Server is not responding.", Toast.LENGTH_SHORT).show();
                        }
                        progressBar.setVisibility(View.GONE);
                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof ConnectTimeoutException
                            || error.getCause() instanceof SocketException
                            || (error.getCause().getMessage() != null
                            && error.getCause().getMessage().contains("Connection timed out"))) {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "Connection timeout error", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(LoginUsernamePasswordActivity.this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Toast.makeText(LoginUsernamePasswordActivity.this, "Something Went Wrong. Please Try Again!", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // Same retry policy as the two login requests, so each of the two steps can take about 18
        // s in the worst case.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1));
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }


    /**
     * Treats time as Unix seconds: multiplying by 1000 gives milliseconds, so 86400 becomes
     * 86,400,000 ms, one day after the epoch. The result is formatted with the pattern "MMMM dd,
     * yyyy": full month name, two-digit day and four-digit year.
     */
    private String getDate(long time) {

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000L);

        return DateFormat.format("MMMM dd, yyyy", cal).toString();
    }
}
