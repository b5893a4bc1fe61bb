// Stand-in for the Weex SDK: its log helper, on android.util.Log.
package com.taobao.weex.utils;

import android.util.Log;

public class WXLogUtils {
    public static void e(String msg) {
        Log.e("weex", String.valueOf(msg));
    }

    public static void eTag(String tag, Throwable e) {
        Log.e(tag, "", e);
    }
}
