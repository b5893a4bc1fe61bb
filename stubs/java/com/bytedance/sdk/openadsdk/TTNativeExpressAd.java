// Stand-in for the ByteDance ad SDK's express ad (see TTAdSdk).
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd {
    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void setSlideIntervalTime(int millis);

    void setDownloadListener(TTAppDownloadListener listener);

    int getInteractionType();

    View getExpressAdView();

    void render();

    void destroy();
}
