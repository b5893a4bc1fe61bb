package com.aldatra.weex.yktApp.Utils;

import com.google.gson.Gson;

/**
 * 网络请求工具
 */
public class HttpUtils {
    public static Gson gson = new Gson();

    public interface Result {
        void onSuccess(String result);

        void onError(String error);
    }
}
