package com.aldatra.weex.yktApp.Utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {
    public static void log(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        log(tag, msg);
    }
}
