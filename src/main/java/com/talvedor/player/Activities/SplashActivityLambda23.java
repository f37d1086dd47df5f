package com.talvedor.player.Activities;

import java.util.List;

import org.json.JSONArray;

public final class SplashActivityLambda23 implements Runnable {
    public final SplashActivity activity;
    public final JSONArray dnsEntries;
    public final String logoUrl;
    public final String themeColor;
    public final JSONArray wordsLock;
    public final JSONArray blockedPackages;
    public final boolean downloadsAllowed;
    public final boolean tvEachLoad;
    public final boolean mobEachLoad;
    public final String themeBackground;
    public final String introVideo;
    public final String appVersion;
    public final String appLinks;
    public final boolean adultLock;
    public final boolean hideAdult;
    public final String adultPin;
    public final boolean showUsernamePassword;
    public final boolean showActivationCode;
    public final boolean allowMethodSwitch;
    public final String primaryMethod;
    public final int fixedCodeLength;
    public final boolean vpnEnabled;
    public final String customTitle;
    public final String customMessage;
    public final boolean matchEnabled;
    public final String matchLink;
    public final List dnsList;
    public final List wordsLockList;
    public final List blockedList;
    public final List extraList;
    public final String tmdbKey;
    public final boolean tmdbActive;
    public final String footerText;

    public SplashActivityLambda23(SplashActivity activity, JSONArray dnsEntries, String logoUrl, String themeColor,
                                  JSONArray wordsLock, JSONArray blockedPackages, boolean downloadsAllowed,
                                  boolean tvEachLoad, boolean mobEachLoad, String themeBackground, String introVideo,
                                  String appVersion, String appLinks, boolean adultLock, boolean hideAdult,
                                  String adultPin, boolean showUsernamePassword, boolean showActivationCode,
                                  boolean allowMethodSwitch, String primaryMethod,
                                  int fixedCodeLength, boolean vpnEnabled, String customTitle, String customMessage,
                                  boolean matchEnabled, String matchLink, List dnsList, List wordsLockList,
                                  List blockedList, List extraList, String tmdbKey, boolean tmdbActive,
                                  String footerText) {
        this.activity = activity;
        this.dnsEntries = dnsEntries;
        this.logoUrl = logoUrl;
        this.themeColor = themeColor;
        this.wordsLock = wordsLock;
        this.blockedPackages = blockedPackages;
        this.downloadsAllowed = downloadsAllowed;
        this.tvEachLoad = tvEachLoad;
        this.mobEachLoad = mobEachLoad;
        this.themeBackground = themeBackground;
        this.introVideo = introVideo;
        this.appVersion = appVersion;
        this.appLinks = appLinks;
        this.adultLock = adultLock;
        this.hideAdult = hideAdult;
        this.adultPin = adultPin;
        this.showUsernamePassword = showUsernamePassword;
        this.showActivationCode = showActivationCode;
        this.allowMethodSwitch = allowMethodSwitch;
        this.primaryMethod = primaryMethod;
        this.fixedCodeLength = fixedCodeLength;
        this.vpnEnabled = vpnEnabled;
        this.customTitle = customTitle;
        this.customMessage = customMessage;
        this.matchEnabled = matchEnabled;
        this.matchLink = matchLink;
        this.dnsList = dnsList;
        this.wordsLockList = wordsLockList;
        this.blockedList = blockedList;
        this.extraList = extraList;
        this.tmdbKey = tmdbKey;
        this.tmdbActive = tmdbActive;
        this.footerText = footerText;
    }

    @Override
    public final void run() {
        SplashActivity.processConfig(
                this.activity,
                this.dnsEntries,
                this.logoUrl,
                this.themeColor,
                this.wordsLock,
                this.blockedPackages,
                this.downloadsAllowed,
                this.tvEachLoad,
                this.mobEachLoad,
                this.themeBackground,
                this.introVideo,
                this.appVersion,
                this.appLinks,
                this.adultLock,
                this.hideAdult,
                this.adultPin,
                this.showUsernamePassword,
                this.showActivationCode,
                this.allowMethodSwitch,
                this.primaryMethod,
                this.fixedCodeLength,
                this.vpnEnabled,
                this.customTitle,
                this.customMessage,
                this.matchEnabled,
                this.matchLink,
                this.dnsList,
                this.wordsLockList,
                this.blockedList,
                this.extraList,
                this.tmdbKey,
                this.tmdbActive,
                this.footerText
        );
    }
}
