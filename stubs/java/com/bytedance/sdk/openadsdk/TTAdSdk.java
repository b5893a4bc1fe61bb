// Stand-in for the ByteDance (Pangle) ad SDK, an ad service: serves one plain house ad per request,
// a text view, so the app's ad code runs; no network, no tracking.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
