// Stand-in for the ByteDance ad SDK's download listener (see TTAdSdk).
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long currentBytes, long totalBytes, String fileName, String appName);

    void onDownloadPaused(long currentBytes, long totalBytes, String fileName, String appName);

    void onDownloadFailed(long currentBytes, long totalBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
