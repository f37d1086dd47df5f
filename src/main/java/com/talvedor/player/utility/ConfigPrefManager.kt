/*
 * Writes a batch of settings to the private CONFIG_PREF file in one edit and reads each back
 * through a typed getter with its own default, which the getter returns until a save writes that
 * key. String arrays are stored as JSON text and parsed back by array(). The tmdbUser pair written
 * by saveTmdbUserConfig is never touched by saveConfigData. Each getInstance call builds a new
 * object over the same file, so state lives in the file.
 */
package com.talvedor.player.utility

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import org.json.JSONArray

// The panel configuration that the splash screen downloads, kept in shared preferences.
class ConfigPrefManager private constructor(private val context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("CONFIG_PREF", Context.MODE_PRIVATE)

    companion object {
        // Prefers the application context so no Activity is held; each call builds a new manager,
        // unlike EpgSourceManager, which caches one.
        fun getInstance(context: Context): ConfigPrefManager =
            ConfigPrefManager(context.applicationContext ?: context)
    }

    /**
     * Some keys differ from the parameter names: bestDns is stored as burl, and customTitle and
     * customMessage as vpnTitle and vpnMessage, so readers must use the stored key names.
     */
    fun saveConfigData(
        downloadsAllowed: Boolean, tvEachLoad: Boolean, mobEachLoad: Boolean, themeColor: String,
        logoUrl: String, themeBackground: String, introVideo: String, bestDns: String,
        adultLock: Boolean, hideAdult: Boolean, adultPin: String, wordsLock: Array<String?>,
        showUsernamePassword: Boolean, showActivationCode: Boolean, allowMethodSwitch: Boolean,
        primaryMethod: String, fixedCodeLength: Int, vpnEnabled: Boolean, customTitle: String,
        customMessage: String, blockedPackages: Array<String?>, matchEnabled: Boolean, matchLink: String,
        appVersion: String, appLinks: String, configList: List<*>?, list2: List<*>?, list3: List<*>?,
        list4: List<*>?, tmdbKey: String, tmdbActive: Boolean, footerText: String
    ) {
        // apply updates the in-memory values at once and writes the file in the background, so
        // getters called right after already see the new values.
        prefs.edit()
            .putBoolean("downloadsAllowed", downloadsAllowed)
            .putBoolean("tvEachLoad", tvEachLoad)
            .putBoolean("mobEachLoad", mobEachLoad)
            .putString("themeColor", themeColor)
            .putString("logoUrl", logoUrl)
            .putString("themeBackground", themeBackground)
            .putString("introVideo", introVideo)
            .putString("burl", bestDns)
            .putBoolean("adultLock", adultLock)
            .putBoolean("hideAdult", hideAdult)
            .putString("adultPin", adultPin)
            .putString("wordsLock", JSONArray(wordsLock.filterNotNull()).toString())
            .putBoolean("showUsernamePassword", showUsernamePassword)
            .putBoolean("showActivationCode", showActivationCode)
            .putBoolean("allowMethodSwitch", allowMethodSwitch)
            .putString("primaryMethod", primaryMethod)
            .putInt("fixedCodeLength", fixedCodeLength)
            .putBoolean("vpnEnabled", vpnEnabled)
            .putString("vpnTitle", customTitle)
            .putString("vpnMessage", customMessage)
            .putString("blockedPackages", JSONArray(blockedPackages.filterNotNull()).toString())
            .putBoolean("matchEnabled", matchEnabled)
            .putString("matchLink", matchLink)
            .putString("appVersion", appVersion)
            .putString("appLinks", appLinks)
            .putString("tmdbKey", tmdbKey)
            .putBoolean("tmdbActive", tmdbActive)
            .putString("footerText", footerText)
            .apply()
    }

    /**
     * Uses its own keys, so a later saveConfigData leaves this choice in place.
     */
    fun saveTmdbUserConfig(key: String, enabled: Boolean) {
        prefs.edit().putString("tmdbUserKey", key).putBoolean("tmdbUserEnabled", enabled).apply()
    }

    val burl: String get() = str("burl")
    /**
     * A device reporting the leanback feature reads tvEachLoad, any other reads mobEachLoad;
     * either is false until saved.
     */
    val isLoadEach: Boolean
        get() = prefs.getBoolean(
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) "tvEachLoad" else "mobEachLoad", false)
    val themeBackground: String get() = str("themeBackground")
    val logoUrl: String get() = str("logoUrl")
    val isDownloadsAllowed: Boolean get() = prefs.getBoolean("downloadsAllowed", false)
    fun lockAdult(): Boolean = prefs.getBoolean("adultLock", false)
    fun hideAdult(): Boolean = prefs.getBoolean("hideAdult", false)
    val wordsLock: Array<String> get() = array("wordsLock")
    val adultPin: String get() = str("adultPin")
    /**
     * These three default to true, so they read as enabled before any configuration is saved.
     */
    fun showUsernamePassword(): Boolean = prefs.getBoolean("showUsernamePassword", true)
    fun showActivationCode(): Boolean = prefs.getBoolean("showActivationCode", true)
    fun allowMethodSwitch(): Boolean = prefs.getBoolean("allowMethodSwitch", true)
    val primaryMethod: String get() = str("primaryMethod")
    val fixedCodeLength: Int get() = prefs.getInt("fixedCodeLength", 0)
    val isVpnDetectionEnabled: Boolean get() = prefs.getBoolean("vpnEnabled", true)
    val blockedPackages: Array<String> get() = array("blockedPackages")
    val vpnAlertTitle: String get() = str("vpnTitle")
    val vpnAlertMessage: String get() = str("vpnMessage")
    val isMatchShadulesEnabled: Boolean get() = prefs.getBoolean("matchEnabled", false)
    val matchLink: String get() = str("matchLink")
    // The user's choice in Settings wins over the panel's tmdb_active.
    val isTmdbEnabled: Boolean get() = prefs.getBoolean("tmdbUserEnabled", prefs.getBoolean("tmdbActive", false))
    /**
     * Empty until saveTmdbUserConfig runs; separate from the tmdbKey that saveConfigData writes.
     */
    val tmdbUserKey: String get() = str("tmdbUserKey")
    // configuration.app_version: a JSON array of {platform, version, date, whats_new}
    val versionHistory: String? get() = prefs.getString("appVersion", null)

    /**
     * A missing key gives the empty string, and the elvis covers the nullable platform return, so
     * these getters never yield null.
     */
    private fun str(key: String): String = prefs.getString(key, "") ?: ""

    /**
     * A missing key parses as "[]" and yields an empty array; saveConfigData writes a JSON array
     * under both keys read through here.
     */
    private fun array(key: String): Array<String> {
        val json = JSONArray(prefs.getString(key, "[]"))
        return Array(json.length()) { json.optString(it) }
    }
}
