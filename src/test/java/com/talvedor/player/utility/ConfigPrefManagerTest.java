/*
 * Exercises ConfigPrefManager, reached through its Kotlin companion's getInstance, against
 * Robolectric's shared preferences. The tests cover defaults before anything is saved, a full
 * saveConfigData round trip read back through the getters, a flag that depends on the device type,
 * and user TMDB settings layered over the saved panel values. Each test that saves uses the save
 * helper, so all of them store the same configuration except for the two per-device flags.
 */
package com.talvedor.player.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ConfigPrefManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes one fixed config through the long positional saveConfigData call; only tvEach and
     * mobEach change, as the second and third arguments. The assertions below tie each position to
     * a getter, so reordering saveConfigData's parameters would make them fail.
     */
    private void save(boolean tvEach, boolean mobEach) {
        ConfigPrefManager.Companion.getInstance(context).saveConfigData(true, tvEach, mobEach, "#fff", "http://logo",
                "http://bg", "http://intro", "http://dns:8080", true, false, "1234", new String[]{"adult", "xxx"},
                false, true, false, "activation_code", 12, false, "VPN", "Turn it off", new String[]{"com.vpn"},
                true, "http://match", "[{\"version\":\"1.0\"}]", "", new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), "panelKey", true, "");
    }

    @Test
    public void defaultsBeforeTheSplashSavesAConfig() {
        ConfigPrefManager cfg = ConfigPrefManager.Companion.getInstance(context);
        assertEquals("", cfg.getBurl());
        // With no saved config, every login-method switch reports true.
        assertTrue(cfg.showUsernamePassword() && cfg.showActivationCode() && cfg.allowMethodSwitch());
        assertTrue(cfg.isVpnDetectionEnabled());
        assertEquals(0, cfg.getBlockedPackages().length);
        assertFalse(cfg.isTmdbEnabled());
        assertNull(cfg.getVersionHistory());
    }

    @Test
    public void savedConfigReadsBack() {
        save(false, true);
        ConfigPrefManager cfg = ConfigPrefManager.Companion.getInstance(context);
        assertEquals("http://dns:8080", cfg.getBurl());
        assertEquals("http://bg", cfg.getThemeBackground());
        assertEquals("http://logo", cfg.getLogoUrl());
        assertTrue(cfg.isDownloadsAllowed() && cfg.lockAdult() && !cfg.hideAdult());
        assertArrayEquals(new String[]{"adult", "xxx"}, cfg.getWordsLock());
        assertEquals("1234", cfg.getAdultPin());
        // save() passes false, true, false in the positions read here as showUsernamePassword,
        // showActivationCode and allowMethodSwitch.
        assertTrue(!cfg.showUsernamePassword() && cfg.showActivationCode() && !cfg.allowMethodSwitch());
        assertEquals("activation_code", cfg.getPrimaryMethod());
        assertEquals(12, cfg.getFixedCodeLength());
        assertFalse(cfg.isVpnDetectionEnabled());
        assertArrayEquals(new String[]{"com.vpn"}, cfg.getBlockedPackages());
        assertEquals("VPN", cfg.getVpnAlertTitle());
        assertEquals("Turn it off", cfg.getVpnAlertMessage());
        assertTrue(cfg.isMatchShadulesEnabled());
        assertEquals("http://match", cfg.getMatchLink());
        assertEquals("[{\"version\":\"1.0\"}]", cfg.getVersionHistory());
    }

    @Test
    public void loadEachFollowsTheDeviceType() {
        save(false, true);
        // With tvEach false and mobEach true, a plain Robolectric device with no leanback feature
        // reads true, so the mobile value is the one used.
        assertTrue(ConfigPrefManager.Companion.getInstance(context).isLoadEach());
        // After FEATURE_LEANBACK is declared, the same stored config reports the tvEach value,
        // false, so the device type is checked when the flag is read, not when it is saved.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        assertFalse(ConfigPrefManager.Companion.getInstance(context).isLoadEach());
    }

    @Test
    public void userTmdbSettingsOverrideThePanel() {
        save(false, false);
        ConfigPrefManager cfg = ConfigPrefManager.Companion.getInstance(context);
        // With nothing set by the user, TMDB enablement follows the panel value stored by save(),
        // and the user key reads as empty.
        assertTrue(cfg.isTmdbEnabled());
        assertEquals("", cfg.getTmdbUserKey());
        // The user's key and switch take precedence over the panel: the panel's true is overridden
        // by the user's false.
        cfg.saveTmdbUserConfig("myKey", false);
        assertFalse(cfg.isTmdbEnabled());
        assertEquals("myKey", cfg.getTmdbUserKey());
    }
}
