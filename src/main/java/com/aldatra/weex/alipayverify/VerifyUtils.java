/*
 * Starts a verification flow through the SDK's ServiceFactory. startService logs the request JSON,
 * hands it to the SDK on the caller's Activity, and relays the SDK's string map response to the
 * caller's VerifyResult callback.
 */
package com.aldatra.weex.alipayverify;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;

import java.util.Map;

public class VerifyUtils {

    public interface VerifyResult {

        void onSuccess(Map<String, String> map);

    }

    public static void startService(Context context, JSONObject jsonObject, final VerifyResult Result) {
        Log.e("人脸数据==", JSON.toJSONString(jsonObject));

        // The cast throws ClassCastException unless context is an Activity, so callers must pass
        // one rather than an application context.
        ServiceFactory.build().startService((Activity) context, jsonObject, new ICallback() {
            @Override
            public void onResponse(Map<String, String> map) {
                Result.onSuccess(map);
            }
        });

    }


}
