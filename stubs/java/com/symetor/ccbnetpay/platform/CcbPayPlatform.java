// Stand-in for the CCB (China Construction Bank) pay SDK, a billing service: answers unpaid
// (SUCCESS=N) unless a test has called setPaid(true); a paid answer first sends the paid notice.
package com.symetor.ccbnetpay.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.symetor.ccbnetpay.message.CcbPayResultListener;

import java.util.HashMap;
import java.util.Map;

import standin.pay.PayNotice;

public class CcbPayPlatform {
    private static volatile boolean paid;
    private final CcbPayResultListener listener;
    private final String params;

    private CcbPayPlatform(Builder b) {
        listener = b.listener;
        params = b.params;
    }

    /** For tests only: whether the user completes the payment. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public void pay() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Map<String, String> order = PayNotice.parse(params);
            boolean ok = paid && PayNotice.send(order);
            Map<String, String> data = new HashMap<>();
            data.put("SUCCESS", ok ? "Y" : "N");
            data.put("ORDERID", String.valueOf(order.get("out_trade_no")));
            main.post(() -> listener.onSuccess(data));
        }).start();
    }

    public static class Builder {
        private CcbPayResultListener listener;
        private String params;

        public Builder setActivity(Activity activity) {
            return this;
        }

        public Builder setListener(CcbPayResultListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setParams(String params) {
            this.params = params;
            return this;
        }

        public Builder setPayStyle(Platform.PayStyle style) {
            return this;
        }

        public CcbPayPlatform build() {
            return new CcbPayPlatform(this);
        }
    }
}
