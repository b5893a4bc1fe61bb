/*
 * Picks which of four candidate package names is installed on the device. It checks them in a
 * fixed order and returns the first one the package manager knows about, or the first candidate
 * when none is found.
 */
package com.aldatra.weex.yktApp.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ServiceHelp {

    public static String getPackageName(Context context) {
        String[] packages = {"com.finshell.wallet", "com.coloros.wallet", "com.heytap.wallet", "com.nearme.wallet"};
        // Default when no candidate is installed, so the result is never null.
        String packageName = packages[0];
        for (int i = 0; i < packages.length; i++) {
            PackageInfo packageInfo = getPackageInfo(context, packages[i]);
            if (packageInfo != null) {
                packageName = packages[i];
                break;
            }
        }
        return packageName;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo pi = null;
        if (packageName != null && !packageName.isEmpty()) {
            try {
                pi = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return pi;
    }
}
