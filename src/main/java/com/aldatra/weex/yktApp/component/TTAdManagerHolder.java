package com.aldatra.weex.yktApp.component;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/** Holds the ad SDK's manager for the screens that show a banner. */
public class TTAdManagerHolder {

    /**
     * Fetches the SDK's manager on each call; nothing is cached here.
     */
    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
