package com.talvedor.player.Activities;

import android.view.View;

import com.android.volley.Response;
import com.talvedor.player.utility.NativeCrypto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SplashActivityClosure2 implements Response.Listener<String> {
    final SplashActivity activity;

    SplashActivityClosure2(final SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        if (response == null || response.isEmpty()) {
            this.activity.txtError.setText("Api Response is Empty.");
            this.activity.txtApiNum.setVisibility(View.GONE);
            this.activity.progressBar.setVisibility(View.GONE);
            this.activity.centeredLogo.setVisibility(View.GONE);
            this.activity.txtError.setVisibility(View.VISIBLE);
            return;
        }
        try {
            String jsonStrMayBe = response;
            JSONObject jSONObject = new JSONObject(NativeCrypto.decryptNative(jsonStrMayBe, SplashActivity.getString("dVBKOWttSGxKUUNFdnRobQ==")));
            if (jSONObject.getString("status").equals("success")) {
                JSONObject configuration = jSONObject.getJSONObject("configuration");
                final String logoUrl = configuration.getString("logo_url");
                final String tvContentLoadMethod = configuration.optString("tv_content_load_method", "");
                final String mobContentLoadMethod = configuration.optString("mob_content_load_method", "");
                final boolean tvEachLoad = tvContentLoadMethod.equals("each");
                final boolean mobEachLoad = mobContentLoadMethod.equals("each");
                String themeBackground = configuration.getString("theme_background");
                String introVideo = configuration.getString("intro_video");
                final JSONArray dnsEntries = jSONObject.getJSONArray("dns_entries");

                JSONObject adultSettings = jSONObject.getJSONObject("adult_settings");
                String appVersion = configuration.optString("app_version", "");
                String appLinks = configuration.optString("app_links", "");
                boolean adultLock = adultSettings.optBoolean("adult_lock", false);
                boolean hideAdult = adultSettings.optBoolean("hide_adult", false);
                String adultPin = adultSettings.optString("adult_pin", "");
                final JSONArray wordsLock = adultSettings.optJSONArray("words_lock");

                JSONObject authentication = jSONObject.getJSONObject("authentication");
                boolean showUsernamePassword = authentication.optBoolean("show_username_password", true);
                boolean showActivationCode = authentication.optBoolean("show_activation_code", true);
                boolean allowMethodSwitch = authentication.optBoolean("allow_method_switch", true);
                String primaryMethod = authentication.optString("primary_method", "");
                int fixedCodeLength = authentication.optInt("fixed_code_length", 0);

                JSONObject vpnDetection = jSONObject.getJSONObject("security_settings").getJSONObject("vpn_detection");
                boolean vpnEnabled = vpnDetection.optBoolean("enabled", true);
                String customTitle = vpnDetection.optString("custom_title", "");
                String customMessage = vpnDetection.optString("custom_message", "");
                final JSONArray blockedPackages = vpnDetection.getJSONArray("blocked_packages");

                JSONObject matchSchedule = jSONObject.getJSONObject("match_shadules");
                boolean matchEnabled = matchSchedule.optBoolean("enable", false);
                String matchLink = matchSchedule.optString("link", "");

                final String themeColor = configuration.has("theme_color") ? configuration.getString("theme_color") : "";
                final boolean downloadsAllowed = configuration.has("downloads_allowed") ? configuration.getBoolean("downloads_allowed") : false;

                String tmdbKey = configuration.optString("tmdb_key", "");
                boolean tmdbActive = configuration.optBoolean("tmdb_active", false);

                String logoUrl2 = logoUrl == null ? "" : logoUrl;
                String themeColor2 = themeColor == null ? "" : themeColor;
                String themeBackground2 = themeBackground == null ? "" : themeBackground;
                String introVideo2 = introVideo == null ? "" : introVideo;

                final ArrayList configList = new ArrayList<>();
                new Thread(() -> checkDnsAndSave(dnsEntries, wordsLock, blockedPackages, downloadsAllowed,
                                tvEachLoad, mobEachLoad, themeColor2, logoUrl2, themeBackground2, introVideo2,
                                adultLock, hideAdult, adultPin, showUsernamePassword, showActivationCode,
                                allowMethodSwitch, primaryMethod, fixedCodeLength, vpnEnabled,
                                customTitle, customMessage, matchEnabled, matchLink, appVersion, appLinks, configList,
                                tmdbKey, tmdbActive)).start();
            } else {
                String message = jSONObject.has("message") ? jSONObject.getString("message") : "Unable to fetch data.";
                this.activity.txtError.setText(message);
                this.activity.txtApiNum.setVisibility(View.GONE);
                this.activity.progressBar.setVisibility(View.GONE);
                this.activity.centeredLogo.setVisibility(View.GONE);
                this.activity.txtError.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            this.activity.txtError.setText(e.getLocalizedMessage());
            this.activity.txtApiNum.setVisibility(View.GONE);
            this.activity.progressBar.setVisibility(View.GONE);
            this.activity.centeredLogo.setVisibility(View.GONE);
            this.activity.txtError.setVisibility(View.VISIBLE);
        }
    }

    private void checkDnsAndSave(JSONArray dnsEntries, JSONArray wordsLockArray, JSONArray blockedPackagesArray,
                                 boolean downloadsAllowed, boolean tvEachLoad, boolean mobEachLoad,
                                 String themeColor, String logoUrl, String themeBackground, String introVideo,
                                 boolean adultLock, boolean hideAdult, String adultPin,
                                 boolean showUsernamePassword, boolean showActivationCode,
                                 boolean allowMethodSwitch, String primaryMethod, int fixedCodeLength,
                                 boolean vpnEnabled, String customTitle, String customMessage,
                                 boolean matchEnabled, String matchLink, String appVersion, String appLinks,
                                 List configList, String tmdbKey, boolean tmdbActive) {
        List<String> dnsList = new ArrayList<>();
        for (int i = 0; i < dnsEntries.length(); i++) {
            try {
                dnsList.add(dnsEntries.getString(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Collections.shuffle(dnsList);

        activity.runOnUiThread(() -> activity.txtApiNum.setText("Checking DNS..."));

        // The first DNS entry that answers a ping wins
        AtomicReference<String> fastestDns = new AtomicReference<>("");
        CountDownLatch latch = new CountDownLatch(1);
        ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, Math.min(dnsList.size(), 4)));

        for (String dns : dnsList) {
            executor.submit(() -> {
                try {
                    long ping = activity.getDnsPing(dns);
                    if (ping >= 0) {
                        if (fastestDns.compareAndSet("", dns)) {
                            latch.countDown();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }

        executor.shutdownNow();

        String finalBestDns = fastestDns.get();

        // Convert JSONArray to String arrays
        String[] wordsLock = null;
        if (wordsLockArray != null) {
            wordsLock = new String[wordsLockArray.length()];
            for (int i = 0; i < wordsLockArray.length(); i++) {
                try {
                    wordsLock[i] = wordsLockArray.getString(i);
                } catch (JSONException e) {
                }
            }
        } else {
            wordsLock = new String[0];
        }

        String[] blockedArray = null;
        if (blockedPackagesArray != null) {
            blockedArray = new String[blockedPackagesArray.length()];
            for (int i = 0; i < blockedPackagesArray.length(); i++) {
                try {
                    blockedArray[i] = blockedPackagesArray.getString(i);
                } catch (JSONException e) {
                }
            }
        } else {
            blockedArray = new String[0];
        }

        String finalBestDns2 = finalBestDns;
        String[] finalWordsLock = wordsLock;
        String[] finalBlockedArray = blockedArray;
        activity.runOnUiThread(() -> saveConfigOnUi(downloadsAllowed, tvEachLoad, mobEachLoad,
                        themeColor, logoUrl, themeBackground, introVideo, finalBestDns2,
                        adultLock, hideAdult, adultPin, finalWordsLock,
                        showUsernamePassword, showActivationCode,
                        allowMethodSwitch, primaryMethod, fixedCodeLength,
                        vpnEnabled, customTitle, customMessage, finalBlockedArray,
                        matchEnabled, matchLink, appVersion, appLinks, configList,
                        tmdbKey, tmdbActive));
    }

    private void saveConfigOnUi(boolean downloadsAllowed, boolean tvEachLoad, boolean mobEachLoad,
                                String themeColor, String logoUrl, String themeBackground, String introVideo,
                                String bestDns, boolean adultLock, boolean hideAdult, String adultPin,
                                String[] wordsLock, boolean showUsernamePassword, boolean showActivationCode,
                                boolean allowMethodSwitch, String primaryMethod, int fixedCodeLength,
                                boolean vpnEnabled, String customTitle, String customMessage,
                                String[] blockedPackages, boolean matchEnabled, String matchLink,
                                String appVersion, String appLinks, List configList,
                                String tmdbKey, boolean tmdbActive) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.saveConfigData(downloadsAllowed, tvEachLoad, mobEachLoad, themeColor, logoUrl,
                themeBackground, introVideo, bestDns, adultLock, hideAdult, adultPin,
                wordsLock, showUsernamePassword, showActivationCode, allowMethodSwitch,
                primaryMethod, fixedCodeLength, vpnEnabled, customTitle, customMessage,
                blockedPackages, matchEnabled, matchLink, appVersion, appLinks, configList,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), tmdbKey, tmdbActive, "");
    }
}
