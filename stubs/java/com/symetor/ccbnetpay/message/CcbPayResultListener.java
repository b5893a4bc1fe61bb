// Stand-in for the CCB pay SDK's result listener (see CcbPayPlatform).
package com.symetor.ccbnetpay.message;

import java.util.Map;

public interface CcbPayResultListener {
    void onSuccess(Map<String, String> data);

    void onFailed(String errorMsg);
}
