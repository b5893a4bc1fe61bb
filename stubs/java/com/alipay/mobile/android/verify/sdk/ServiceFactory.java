package com.alipay.mobile.android.verify.sdk;

// Stand-in for the Alipay face-verify SDK (not served), a verification service: it has verified no
// one, so every check fails, unless a test's own call marks a certifyId as verified. Each check's
// outcome stays on record, where the verification service's server side (resultOf) reads it.

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class ServiceFactory {
    private static final Set<String> VERIFIED = new CopyOnWriteArraySet<>();
    private static final Map<String, String> RESULTS = new ConcurrentHashMap<>();

    /** For tests: the person behind this certifyId passes the face check. */
    public static void markVerified(String certifyId) {
        VERIFIED.add(certifyId);
    }

    public static void reset() {
        VERIFIED.clear();
        RESULTS.clear();
    }

    /** The resultStatus of the check run for this certifyId ("9000" passed), or null if none ran. */
    public static String resultOf(String certifyId) {
        return certifyId == null ? null : RESULTS.get(certifyId);
    }

    public static ServiceFactory build() {
        return new ServiceFactory();
    }

    /**
     * Shows no face-capture screen, unlike the SDK, and the outcome comes only from markVerified.
     */
    public void startService(Activity activity, JSONObject request, final ICallback callback) {
        String certifyId = request == null ? null : request.getString("certifyId");
        final Map<String, String> response = new HashMap<>();
        if (certifyId != null && VERIFIED.contains(certifyId)) {
            response.put("resultStatus", "9000");
        } else {
            response.put("resultStatus", "6001");
        }
        if (certifyId != null) {
            RESULTS.put(certifyId, response.get("resultStatus"));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }
}
