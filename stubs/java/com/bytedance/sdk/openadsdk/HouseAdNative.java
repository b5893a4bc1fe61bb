// Stand-in for the ByteDance ad SDK (see TTAdSdk): loads a plain house ad on the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

class HouseAdNative implements TTAdNative {
    private final Context context;

    HouseAdNative(Context context) {
        this.context = context;
    }

    @Override
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadNativeExpressAd(adSlot, listener);
    }

    @Override
    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        // Always answers later on the main looper with exactly one house ad, whatever adCount
        // asks; only a null or empty code id fails.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adSlot.codeId == null || adSlot.codeId.isEmpty()) {
                listener.onError(40004, "code id is empty");
                return;
            }
            listener.onNativeExpressAdLoad(Collections.singletonList(new HouseAd(context, adSlot)));
        });
    }

    static class HouseAd implements TTNativeExpressAd {
        private final TextView view;
        private final AdSlot slot;
        private ExpressAdInteractionListener listener;

        HouseAd(Context context, AdSlot slot) {
            this.slot = slot;
            view = new TextView(context);
            view.setText("广告 " + slot.codeId);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.DKGRAY);
            view.setBackgroundColor(Color.rgb(238, 238, 238));
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener l) {
            listener = l;
        }

        @Override
        public void setSlideIntervalTime(int millis) {
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener l) {
        }

        @Override
        public int getInteractionType() {
            return 2;
        }

        @Override
        public View getExpressAdView() {
            return view;
        }

        /**
         * Reports a render at the slot's requested size and then a show, at once; this stub never
         * reports clicks or render failures.
         */
        @Override
        public void render() {
            if (listener != null) {
                listener.onRenderSuccess(view, slot.width, slot.height);
                listener.onAdShow(view, getInteractionType());
            }
        }

        @Override
        public void destroy() {
            listener = null;
        }
    }
}
