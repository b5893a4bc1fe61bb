package com.alipay.mobile.android.verify.sdk.interfaces;

// Stand-in for the Alipay face-verify SDK (not served): the result callback.

import java.util.Map;

public interface ICallback {
    void onResponse(Map<String, String> response);
}
