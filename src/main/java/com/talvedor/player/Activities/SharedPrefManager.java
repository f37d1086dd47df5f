/*
 * Keeps one process-wide holder of a private preferences file named "shared_pref" that stores a
 * user's account and server details plus an activation-code flag. Login state is read from whether
 * a non-empty "username" is stored, so saveMarchentData must run with a non-empty username before
 * isUserLogin returns true. Each writer opens a fresh editor, keeps it in the shared field and
 * commits with apply. getUserData returns the preferences object itself, so callers read the other
 * stored fields by their key names.
 */
package com.talvedor.player.Activities;

import android.content.Context;
import android.content.SharedPreferences;

/** Stores and reads the logged-in user's data and login flags in shared preferences. **/

//singleton getLoginInstance()
public class SharedPrefManager {
    private static SharedPrefManager mInstance;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    /**
     * Only the first call's context opens the file; later calls ignore their argument and return
     * that same instance, and synchronized stops two first calls from building two instances.
     */
    public static synchronized SharedPrefManager getLoginInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    private SharedPrefManager(Context context) {
        sharedPrefs = context.getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
    }

    public boolean isUserLogin() {
        // A missing key and a stored empty string both read as "", so both mean logged out.
        String username = sharedPrefs.getString("username", "");
        if (username.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    public void logout() {
        editor = sharedPrefs.edit();
        // clear() removes every key in the file, so the activation flag also falls back to false.
        editor.clear();
        editor.apply();
    }

    public Boolean isActivationCodeLogin() {
        // Returns false until setActivationCodeLogin has stored a value.
        return sharedPrefs.getBoolean("isActivationCode", false);
    }

    public void setActivationCodeLogin(Boolean value) {
        editor = sharedPrefs.edit();
        // A null value throws on unboxing, since putBoolean takes a primitive boolean.
        editor.putBoolean("isActivationCode", value);
        editor.apply();
    }

    public SharedPreferences getUserData() {
        return sharedPrefs;
    }

    /**
     * Every argument must be non-null because each one is dereferenced. Empty strings are skipped
     * rather than written, so a field saved earlier keeps its old value: saving port "8080" and
     * later passing "" leaves "8080" stored.
     */
    public void saveMarchentData(String username, String password, String message, String auth, String status,
                                 String exp_date, String is_trial, String active_cons, String created_at,
                                 String max_connections, String url, String port,
                                 String https_port, String server_protocol, String rtmp_port,
                                 String timezone, String timestamp_now, String time_now) {

        editor = sharedPrefs.edit();
        if (!username.equalsIgnoreCase("")) {
            editor.putString("username", username);
        }
        if (!password.equalsIgnoreCase("")) {
            editor.putString("password", password);
        }
        if (!message.equalsIgnoreCase("")) {
            editor.putString("message", message);
        }
        if (!auth.equalsIgnoreCase("")) {
            editor.putString("auth", auth);
        }
        if (!status.equalsIgnoreCase("")) {
            editor.putString("status", status);
        }
        if (!exp_date.equalsIgnoreCase("")) {
            editor.putString("exp_date", exp_date);
        }
        if (!is_trial.equalsIgnoreCase("")) {
            editor.putString("is_trial", is_trial);
        }
        if (!active_cons.equalsIgnoreCase("")) {
            editor.putString("active_cons", active_cons);
        }
        if (!created_at.equalsIgnoreCase("")) {
            editor.putString("created_at", created_at);
        }
        if (!max_connections.equalsIgnoreCase("")) {
            editor.putString("max_connections", max_connections);
        }
        if (!url.equalsIgnoreCase("")) {
            editor.putString("url", url);
        }
        if (!port.equalsIgnoreCase("")) {
            editor.putString("port", port);
        }
        if (!https_port.equalsIgnoreCase("")) {
            editor.putString("https_port", https_port);
        }
        if (!server_protocol.equalsIgnoreCase("")) {
            editor.putString("server_protocol", server_protocol);
        }
        if (!rtmp_port.equalsIgnoreCase("")) {
            editor.putString("rtmp_port", rtmp_port);
        }
        if (!timezone.equalsIgnoreCase("")) {
            editor.putString("timezone", timezone);
        }
        if (!timestamp_now.equalsIgnoreCase("")) {
            editor.putString("timestamp_now", timestamp_now);
        }
        if (!time_now.equalsIgnoreCase("")) {
            editor.putString("time_now", time_now);
        }
        // All the puts above commit together, and reads through this preferences object see them
        // at once while the disk write runs in the background.
        editor.apply();
    }
}
