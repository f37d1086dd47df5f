/*
 * Base activity that watches network connectivity and blocked VPN use and covers the screen with
 * modal dialogs to match. Changes arrive from both the connectivity broadcast and a
 * default-network callback; while the activity is not resumed they only set
 * pendingConnectionCheck, and onResume then reruns checkInternetConnection. That check gives the
 * VPN test precedence: the VPN dialog stays up while a blocked VPN is active, and otherwise the
 * no-connection dialog shows while offline and is dismissed one second after a connection returns.
 * The receiver and callback registered in onCreate are released in onDestroy.
 */
package com.talvedor.player.utility;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talvedor.player.R;

public class BaseActivity extends AppCompatActivity {
    /**
     * One dialog serves both states: a spinner with the connecting text, or an icon with the
     * check-connection message.
     */
    private Dialog progressDialog = null;
    private boolean isConnected;
    /**
     * True only between onResume and onPause; dialog updates are applied only while it is true.
     */
    private boolean isActivityResumed = false;
    /**
     * Set when a connectivity event arrives while paused, and consumed once by the next onResume.
     */
    private boolean pendingConnectionCheck = false;
    private ConnectivityManager.NetworkCallback networkCallback;
    private Dialog vpnDialog;
    private BroadcastReceiver mNetworkDetectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isActivityResumed) {
                checkInternetConnection();
            } else {
                pendingConnectionCheck = true;
            }
        }
    };
    private TextView tMessage = null;
    private ImageView noWifiIcon = null;
    private ProgressBar pBar = null;
    /**
     * Both defaults are replaced with localized strings in onCreate; showNoConnectionDialog
     * compares messages against them to pick icon or spinner, so the two must differ.
     */
    private String checkConnectionMessage = "Please check your internet connection...";
    private boolean isVpnDetectionEnabled = true;
    private String[] blockedPackages = new String[0];
    private String connecting = "Connecting...";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isConnected = false;
        progressDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        progressDialog.setContentView(R.layout.no_wifi_dialog);

        // The dialog covers 95% of the screen, for example 1824 x 1026 on a 1920 x 1080 display.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);

        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.getWindow().setLayout(width, height);
        progressDialog.setCancelable(false);

        if (Constants.isRunningOnTv) {
            // The dialog is not cancelable, so on TV this listener is the only way to close it
            // with the back key.
            progressDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            });
        }

        checkConnectionMessage = getString(R.string.check_connection);
        // VPN settings are read once here, so a config change applies only to activities created
        // afterwards.
        isVpnDetectionEnabled = ConfigPrefManager.Companion.getInstance(BaseActivity.this).isVpnDetectionEnabled();
        blockedPackages = ConfigPrefManager.Companion.getInstance(BaseActivity.this).getBlockedPackages();
        connecting = getString(R.string.connecting);

        tMessage = progressDialog.findViewById(R.id.txtMessage);
        noWifiIcon = progressDialog.findViewById(R.id.icon);
        pBar = progressDialog.findViewById(R.id.progressBar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mNetworkDetectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mNetworkDetectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Network callbacks run off the main thread, so state changes and dialog work are
                // posted to the UI thread.
                runOnUiThread(() -> {
                    isConnected = true;
                    if (isActivityResumed) {
                        // This path only schedules the dialog's dismissal and does not rerun the
                        // VPN check.
                        showNoConnectionDialog(connecting, true);
                    } else {
                        pendingConnectionCheck = true;
                    }
                });
            }

            @Override
            public void onLost(Network network) {
                runOnUiThread(() -> {
                    isConnected = false;
                    if (isActivityResumed) {
                        showNoConnectionDialog(checkConnectionMessage, false);
                    } else {
                        pendingConnectionCheck = true;
                    }
                });
            }
        };

        connectivityManager.registerDefaultNetworkCallback(networkCallback);
        // Runs once at creation, before onResume, so the dialog can already appear on first
        // launch.
        checkInternetConnection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityResumed = true;
        if (pendingConnectionCheck) {
            pendingConnectionCheck = false;
            checkInternetConnection();
        }
        restoreFocus();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so events arriving from here on are deferred to the next
        // onResume.
        isActivityResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mNetworkDetectReceiver);
        if (networkCallback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        super.onDestroy();
    }

    private void checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // The VPN test comes first; while a blocked VPN is active the no-connection dialog is left
        // as it is.
        if (VpnUtils.isBlockedVpnActive(this, isVpnDetectionEnabled, blockedPackages)) {
            showVpnDialog();
        } else {
            hideVpnDialog();

            // Only the CONNECTED state counts as online; a null network or any other state such as
            // CONNECTING counts as offline.
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                isConnected = true;
                showNoConnectionDialog(connecting, true);
            } else {
                isConnected = false;
                showNoConnectionDialog(checkConnectionMessage, false);
            }
        }
    }

    private void showVpnDialog() {
        // Built once, then reused on later calls.
        if (vpnDialog == null) {
            vpnDialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
            vpnDialog.setContentView(R.layout.vpn_alert_dialog);
            vpnDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            vpnDialog.setCancelable(false);

            // On TV the dialog is cancelable so the back key can close it.
            if (Constants.isRunningOnTv) {
                vpnDialog.setCancelable(true);
            }

            TextView titleText = vpnDialog.findViewById(R.id.txtTitle);
            TextView messageText = vpnDialog.findViewById(R.id.txtMessage);
            Button closeAppButton = vpnDialog.findViewById(R.id.btnCloseApp);

            ConfigPrefManager config = ConfigPrefManager.Companion.getInstance(this);
            titleText.setText(config.getVpnAlertTitle());
            messageText.setText(config.getVpnAlertMessage());

            closeAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this activity and all activities below it in the same task.
                    finishAffinity();
                }
            });

        }
        vpnDialog.setCanceledOnTouchOutside(false);
        if (!vpnDialog.isShowing()) {
            vpnDialog.show();
        }
    }

    private void hideVpnDialog() {
        if (vpnDialog != null && vpnDialog.isShowing()) {
            vpnDialog.dismiss();
            // Dismissing the dialog can bring the system bars back, so immersive mode is applied
            // again.
            hideSystemBars();
        }
    }

    private void showNoConnectionDialog(String message, boolean isConnected) {
        if (progressDialog == null) return;

        progressDialog.setCanceledOnTouchOutside(false);

        if (tMessage != null && noWifiIcon != null && pBar != null) {
            tMessage.setText(message);
            // The message text decides the visuals; a message matching neither string leaves both
            // views as they were.
            if (message.equals(connecting)) {
                noWifiIcon.setVisibility(View.GONE);
                pBar.setVisibility(View.VISIBLE);
            } else if (message.equals(checkConnectionMessage)) {
                pBar.setVisibility(View.GONE);
                noWifiIcon.setVisibility(View.VISIBLE);
            }
        }

        // This parameter shadows the field of the same name, and only the parameter is read here.
        if (isConnected) {
            if (progressDialog.isShowing()) {
                // The dismissal waits 1000 ms, so the connecting spinner stays visible for a
                // second; it runs only if the dialog was already showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when the activity is finishing, so no dismissal or focus change
                        // runs on a closing window.
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                            hideSystemBars();
                            restoreFocus();
                        }
                    }
                }, 1000L);
            }

        } else {
            // Shown only if not already visible, so repeated offline events don't show it again.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void hideSystemBars() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    private void restoreFocus() {
        // On TV, when nothing holds focus, focus goes to the decor view and then to the content
        // view so D-pad input has a target.
        if (Constants.isRunningOnTv) {
            View decorView = getWindow().getDecorView();
            if (decorView.findFocus() == null) {
                decorView.requestFocus();
                View contentView = findViewById(android.R.id.content);
                if (contentView != null) {
                    contentView.requestFocus();
                }
            }
        }
    }
}
