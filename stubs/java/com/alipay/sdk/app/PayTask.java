// Stand-in for the Alipay pay SDK (a billing service): answers unpaid (user cancelled) unless a test
// has called setPaid(true); a paid answer first sends the paid notice to the order's notify_url.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import standin.pay.PayNotice;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether the user completes the payment. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        Map<String, String> order = PayNotice.parse(orderInfo);
        // The SDK itself posts nothing to notify_url. Alipay's servers send that notice.
        if (paid && PayNotice.send(order)) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\","
                    + "\"out_trade_no\":\"" + order.get("out_trade_no") + "\",\"total_amount\":\""
                    + order.get("total_amount") + "\"}}");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
        }
        return result;
    }
}
