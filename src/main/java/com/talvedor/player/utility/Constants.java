/*
 * Holds process-wide state in mutable static fields, fixed feedback reason lists for episodes,
 * movies and channels, and a few helpers. The URL-parameter builders call getMacAddress, which
 * tries the Wi-Fi MAC, then the wlan0 interface, then a colon-formatted slice of the Android ID,
 * and caches the first answer for the life of the process. The builders attach that identifier and
 * the URL-encoded app name to request URLs. mergeStreamsJson appends to one JSON array the objects
 * from another whose key value is not yet present.
 */
package com.talvedor.player.utility;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.talvedor.player.Activities.SharedPrefManager;
import com.talvedor.player.GetterSetter.AllData;
import com.talvedor.player.GetterSetter.FeedbackReason;
import com.talvedor.player.R;
import com.talvedor.player.fetch.fetch2.Fetch;

import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Constants {
    public static Fetch fetch;

    //use AllDataMap to store the active user details in map
    public static Map<String, String> AllDataMap = new HashMap<>();

    //AllData to save the view all products details
    public static AllData AllData = new AllData();

    //use bgImage to store the background image name
    public static String bgImage = "default";

    public static boolean isAppOpenVideoPlayed = false;

    //use this ArrayList to save the unlocked categories
    public static ArrayList<Integer> unlockedCategoriesList = new ArrayList<>();

    //use this FILEPATH string to save the file path...
    public static String FILEPATH = "";

    //use BLUR_VIEW_RADIUS to set the blur radius
    public static float BLUR_VIEW_RADIUS = 20;

    //use BLUR_VIEW_RADIUS2 to set the blur radius for server images..
    public static float BLUR_VIEW_RADIUS2 = 10;

    public static boolean isRunningOnTv = false;

    /**
     * These flags are volatile so that a write on one thread is visible to reads on other threads
     * without locking; volatile alone does not make a read-then-write sequence atomic.
     */
    public static volatile boolean isLiveStreamsLoaded = false;
    public static volatile boolean isMovieStreamsLoaded = false;
    public static volatile boolean isSeriesStreamsLoaded = false;
    public static volatile boolean isEpgLoaded = false;

    //use mFragmentManager to show any fragment dialog from Fragment class
    public static FragmentManager mFragmentManager = null;

    //feedback reasons shown for each content type
    public static ArrayList<FeedbackReason> EPISODES_REASONS_LIST = new ArrayList<FeedbackReason>() {{
        // Each reason pairs a display label, a short code and a drawable; double-brace
        // initialization builds an anonymous ArrayList subclass whose initializer runs these adds.
        // The episode and movie lists share codes, so only their labels differ.
        add(new FeedbackReason("Episode Not Working", "not_working", R.drawable.down));
        add(new FeedbackReason("Wrong Episode Output", "wrong_output", R.drawable.wrong_output));
        add(new FeedbackReason("Wrong Language", "wrong_language", R.drawable.wrong_lang));
        add(new FeedbackReason("Wrong Series Poster", "wrong_poster", R.drawable.wrong_poster));
        add(new FeedbackReason("Something else", "other", R.drawable.others));
    }};

    public static ArrayList<FeedbackReason> MOVIES_REASONS_LIST = new ArrayList<FeedbackReason>() {{
        add(new FeedbackReason("Movie Not Working", "not_working", R.drawable.down));
        add(new FeedbackReason("Wrong Movie Output", "wrong_output", R.drawable.wrong_output));
        add(new FeedbackReason("Wrong Language", "wrong_language", R.drawable.wrong_lang));
        add(new FeedbackReason("Wrong Movies Poster", "wrong_poster", R.drawable.wrong_poster));
        add(new FeedbackReason("Something else", "other", R.drawable.others));
    }};

    public static ArrayList<FeedbackReason> CHANNELS_REASONS_LIST = new ArrayList<FeedbackReason>() {{
        // Channels have seven reasons with codes of their own such as freeze, down, repeat and
        // epg, and wrong_logo reuses the poster drawable.
        add(new FeedbackReason("Channel Freeze Problem", "freeze", R.drawable.freeze));
        add(new FeedbackReason("Channel Down", "down", R.drawable.down));
        add(new FeedbackReason("Channel Repeat (Loop)", "repeat", R.drawable.repeat));
        add(new FeedbackReason("Wrong Channel Output", "wrong_output", R.drawable.wrong_output));
        add(new FeedbackReason("Wrong Channel Logo", "wrong_logo", R.drawable.wrong_poster));
        add(new FeedbackReason("Submit EPG Request", "epg", R.drawable.submit_req));
        add(new FeedbackReason("Something else", "other", R.drawable.others));
    }};

    /**
     * Cache for getMacAddress: null means not yet computed, while an empty string is a computed
     * result that later calls return as-is without retrying.
     */
    private static String MAC_ADDRESS = null;

    public static String getMacAddress(Context context) {
        if (MAC_ADDRESS == null) {
            String realMac = getRealMacAddress(context);

            // An empty real MAC falls back to the Android ID.
            if (realMac.isEmpty()) {
                // Use Android ID for unique device identifier
                String androidId = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID
                );

                // IDs shorter than 12 characters cannot fill six pairs, so they yield the empty
                // string.
                if (androidId != null && androidId.length() >= 12) {
                    // Example: "abcdef0123456789" is cut to "abcdef012345", upper-cased to
                    // "ABCDEF012345" and given a colon after every pair, "AB:CD:EF:01:23:45:"; the
                    // 17-character cut drops the trailing colon, giving "AB:CD:EF:01:23:45".
                    MAC_ADDRESS = androidId.substring(0, 12)
                            .toUpperCase()
                            .replaceAll("(.{2})", "$1:")
                            .substring(0, 17);
                } else {
                    MAC_ADDRESS = "";
                }
            } else {
                MAC_ADDRESS = realMac;
            }
        }
        return MAC_ADDRESS;
    }

    public static String getRealMacAddress(Context context) {
        // MAC address is restricted on Android 10+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return "";
        }

        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            if (wifiManager == null) return "";

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) return "";

            String mac = wifiInfo.getMacAddress();
            // A null MAC or this fixed value is treated as unavailable, and the network-interface
            // route is tried instead.
            if (mac != null && !mac.equals("02:00:00:00:00:00")) {
                return mac;
            }

            // Try alternate method
            return getMacFromNetworkInterface();

        } catch (Exception e) {
            // Any exception during lookup yields the empty string, which sends getMacAddress to
            // its Android ID fallback.
            return "";
        }
    }

    public static String getMacFromNetworkInterface() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, matched case-insensitively, is examined, and the
                // first match decides the result because every path through the rest of the loop
                // body returns.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) return "";

                StringBuilder sb = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X prints each byte as two upper-case hex digits, negative bytes as their
                    // unsigned value; bytes {0x1A, -1} become "1A:FF:", and the next step trims
                    // the trailing colon to "1A:FF".
                    sb.append(String.format("%02X:", b));
                }
                if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);

                String mac = sb.toString();
                if (mac != null && !mac.equals("null") && !mac.equals("02:00:00:00:00:00")) {
                    return mac;
                }
                return "";
            }
        } catch (Exception e) {
            // Ignore
        }
        // Reached when no wlan0 interface exists or enumeration throws.
        return "";
    }


    /**
     * Reads the login mode that decides whether getMacAddressParam and getMacAddressParamForPlay
     * add anything.
     */
    private static Boolean isActivationCodeLogin(Context context) {
        return SharedPrefManager
                .getLoginInstance(context)
                .isActivationCodeLogin();
    }


    public static String getMacAddressParam(Context context) {
        try {
            // Returns a fragment beginning with "&", for a URL that already has a query, only for
            // an activation-code login; otherwise, or on any exception, it returns empty. Example:
            // mac "AB:CD:EF:01:23:45" and app name "My App" give
            // "&mac=AB:CD:EF:01:23:45&appname=My+App", since URLEncoder turns spaces into plus
            // signs.
            if (isActivationCodeLogin(context)) {
                String appName = URLEncoder.encode(
                        context.getString(R.string.app_name),
                        "UTF-8"
                );
                return "&mac=" + getMacAddress(context)
                        + "&appname=" + appName;
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getForceMacAddressParam(Context context) {
        try {
            // Builds the same fragment as getMacAddressParam but skips the login-mode check.
            String appName = URLEncoder.encode(
                    context.getString(R.string.app_name),
                    "UTF-8"
            );
            return "&mac=" + getMacAddress(context)
                    + "&appname=" + appName;

        } catch (Exception ignored) {
        }
        return "";
    }


    /**
     * Builds QUERY parameter for player URL:
     * ?mac=...&appname=...
     */
    public static String getMacAddressParamForPlay(Context context) {
        try {
            // Matches getMacAddressParam except for the leading "?", so the fragment opens the
            // query string of a URL that has none.
            if (isActivationCodeLogin(context)) {
                String appName = URLEncoder.encode(
                        context.getString(R.string.app_name),
                        "UTF-8"
                );

                return "?mac=" + getMacAddress(context)
                        + "&appname=" + appName;
            }
        } catch (Exception ignored) {
        }
        return "";
    }


    /**
     * Case-insensitive substring test that is true as soon as any non-null word occurs in text;
     * null text, an empty array or only null words give false, an empty word matches any non-null
     * text, and a null array throws.
     */
    public static boolean containsAny(String text, String[] list) {
        for (String word : list) {
            if (text != null && word != null &&
                    text.toLowerCase().contains(word.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    static String mergeStreamsJson(
            String oldJson,
            String newJson,
            String uniqueKey
    ) {
        try {
            JSONArray oldArray =
                    oldJson == null || oldJson.isEmpty()
                            ? new JSONArray()
                            : new JSONArray(oldJson);

            JSONArray newArray =
                    newJson == null || newJson.isEmpty()
                            ? new JSONArray()
                            : new JSONArray(newJson);

            // Seeded with the keys of the old entries; old entries without the key add "", and
            // duplicates already inside oldJson are kept as they are.
            HashSet<String> existingIds = new HashSet<>();

            // Existing IDs
            for (int i = 0; i < oldArray.length(); i++) {
                JSONObject obj = oldArray.optJSONObject(i);
                if (obj != null) {
                    existingIds.add(obj.optString(uniqueKey, ""));
                }
            }

            // Add new non-duplicate entries
            for (int i = 0; i < newArray.length(); i++) {
                JSONObject obj = newArray.optJSONObject(i);
                if (obj == null) continue;

                String id = obj.optString(uniqueKey, "");
                // New objects whose key is missing or empty are dropped rather than appended.
                if (id.isEmpty()) continue;

                if (!existingIds.contains(id)) {
                    oldArray.put(obj);
                    // Recording the id also skips later duplicates inside newJson. Example: old
                    // [{id:1},{id:2}] and new [{id:2},{id:3},{id:3}] with key "id" give
                    // [{id:1},{id:2},{id:3}].
                    existingIds.add(id);
                }
            }

            // Null or empty inputs act as empty arrays, so two empty inputs yield "[]".
            return oldArray.toString();

        } catch (Exception e) {
            Log.e("FileMerge", "mergeLiveStreamsJson error: " + e.getMessage());
            // On a failure, oldJson is returned if it parses as an array; otherwise newJson is
            // returned unchanged.
            try {
                new JSONArray(oldJson);
                return oldJson;
            } catch (Exception ignored) {
                return newJson;
            }
        }
    }

}
