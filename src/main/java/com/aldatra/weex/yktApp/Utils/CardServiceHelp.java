/*
 * Runs InputInter.Method() on a new background thread and posts its string result, tagged with
 * this helper's tag, to the callback on the main thread. The callback is read only when the result
 * is delivered, so it can be set after start as long as that happens before delivery.
 */
package com.aldatra.weex.yktApp.Utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 钱包服务调用：在子线程执行 InputInter.Method()，结果连同标记回到主线程
 */
public class CardServiceHelp {
    /**
     * Shared by every instance and bound to the main looper, so callbacks always run on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final InputInter mInputInter;
    private final String mTag;
    private OnServiceCallBackString<String> mCallBack;

    public CardServiceHelp(InputInter inputInter, String tag) {
        this.mInputInter = inputInter;
        this.mTag = tag;
    }

    public void setOnServiceCallBackString(OnServiceCallBackString<String> callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Each call starts a fresh thread, so calling start twice runs Method() twice and delivers two
     * results.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = mInputInter.Method();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A callback that is still null at delivery time means the result is
                        // silently dropped.
                        if (mCallBack != null) {
                            mCallBack.onServiceCallBackString(mTag, data);
                        }
                    }
                });
            }
        }).start();
    }

    public interface OnServiceCallBackString<T> {
        void onServiceCallBackString(String tag, T data);
    }
}
