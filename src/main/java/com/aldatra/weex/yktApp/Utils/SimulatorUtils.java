/*
 * Returns true when any build property matches a known emulator pattern, such as a generic
 * fingerprint, goldfish or ranchu hardware, or an sdk product name.
 */
package com.aldatra.weex.yktApp.Utils;

import android.os.Build;

/**
 * 模拟器检测：根据设备的编译属性判断
 */
public class SimulatorUtils {
    public static boolean isFeatures() {
        // The vbox and test-keys checks lowercase the fingerprint first; every other check is
        // case-sensitive.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
