/*
 * Each call to setTheme reads the stored theme choice and sets AppCompat's process-wide default
 * night mode, which applies to all AppCompat activities. The light and dark choices also copy
 * their stored image name into Constants.bgImage.
 */
package com.talvedor.player.utility

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate

// Applies the theme chosen in LPTV_PREF "themeType" (0 system, 1 light, else dark) and its background image.
object ThemeUtil {
    fun setTheme(activity: Activity) {
        val prefs = activity.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE)
        // Any value other than 0 or 1, such as 2, selects dark.
        when (prefs.getInt("themeType", 0)) {
            0 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            1 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                // The image name is "default" when none is stored; system mode leaves bgImage as
                // it was.
                Constants.bgImage = prefs.getString("lightImage", "default")
            }
            else -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                Constants.bgImage = prefs.getString("darkImage", "default")
            }
        }
    }
}
