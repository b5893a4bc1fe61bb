/*
 * Runs an Inter callback's back() on the main thread through a Handler bound to the main looper.
 */
package com.aldatra.weex.yktApp.Utils;

import android.os.Handler;
import android.os.Looper;

import com.aldatra.weex.yktApp.event.Inter;

/**
 * 切回主线程执行
 */
public class MainHandlerUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void backMian(Inter inter) {
        // post always queues, so even on the main thread back() runs after the current message.
        handler.post(inter::back);
    }
}
