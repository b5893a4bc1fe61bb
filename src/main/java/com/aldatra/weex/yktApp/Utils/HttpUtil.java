/*
 * Synchronous JSON POST through one shared OkHttp client with 15-second connect and read timeouts,
 * reporting the outcome as a single Handler message. Because execute blocks, doPost must be called
 * off the main thread.
 */
package com.aldatra.weex.yktApp.Utils;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * JSON POST，结果以 Handler 消息返回：成功 okWhat，非 200 failWhat，异常 errWhat；msg.obj 为响应体
 */
public class HttpUtil {
    private static final HttpUtil instance = new HttpUtil();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();

    public static HttpUtil getInstance() {
        return instance;
    }

    public void doPost(String json, String url, Handler handler, int okWhat, int failWhat, int errWhat) {
        Message msg = Message.obtain();
        try {
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8"))).build();
            try (Response response = client.newCall(request).execute()) {
                // Only status 200 counts as success; any other code, such as 201 or 404, gets
                // failWhat, with the body still in obj.
                msg.what = response.code() == 200 ? okWhat : failWhat;
                msg.obj = response.body() == null ? "" : response.body().string();
            }
        } catch (Exception e) {
            // Network errors, timeouts and failures while reading the body all arrive as errWhat,
            // with the exception text in obj.
            msg.what = errWhat;
            msg.obj = e.toString();
        }
        handler.sendMessage(msg);
    }
}
