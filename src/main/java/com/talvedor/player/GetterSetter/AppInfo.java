/*
 * Pairs an app's display name with its package name, as Database stores and lists external
 * players.
 */
package com.talvedor.player.GetterSetter;

public class AppInfo {
    String appName;
    String pkgName;

    public AppInfo(String appName, String pkgName) {
        this.appName = appName;
        this.pkgName = pkgName;
    }

    public String getAppName() { return appName; }
    public String getPkgName() { return pkgName; }
}
