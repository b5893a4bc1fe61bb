/*
 * Requests one banner express ad for a code id from the ad SDK and, once it renders, shows it in
 * the given container. A load error empties and hides the container, and a render failure hides
 * it. A successful render replaces the container's content and makes it visible. The loaded ad is
 * held in a field, so it stays referenced after the callback ends.
 */
package com.aldatra.weex.yktApp.Utils;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * Loads one banner express ad for a code id into a container; the container is hidden when no ad
 * can be had.
 */
public class ADUtils {
    private final Activity mActivity;
    /**
     * Holds the most recent ad delivered to this instance; each successful load overwrites it.
     */
    private TTNativeExpressAd mTTAd;

    public ADUtils(Activity activity) {
        mActivity = activity;
    }

    public void initAD(String codeId, final FrameLayout container) {
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        // The slot asks for one ad only, with an accepted express view size of 600 by 110, and
        // allows deep links.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(600, 110)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.log("ADUtils", code + " " + message);
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // When no ad came back or the activity is finishing, nothing is touched and the
                // container stays as it was.
                if (ads == null || ads.isEmpty() || mActivity.isFinishing()) {
                    return;
                }
                // Only the first ad is used, which matches the single ad requested in the slot.
                mTTAd = ads.get(0);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        container.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        container.removeAllViews();
                        container.addView(view);
                        container.setVisibility(View.VISIBLE);
                    }
                });
                // The container changes only when one of the render callbacks above fires.
                mTTAd.render();
            }
        });
    }
}
