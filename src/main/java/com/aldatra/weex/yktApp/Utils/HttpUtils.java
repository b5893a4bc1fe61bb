/*
 * Sends POST requests with OkHttp and hands each reply back through the Result callback on the
 * main thread. oldpost, newPost, postSign and HyHttpUtils.hypost turn the parameter map into a
 * JSON body through postJson, while postMap builds a form body. Every path ends in send, which
 * queues the call on the shared client. send reads the body and status code on OkHttp's worker
 * thread and closes the response. It then posts one onSuccess or onError to the main looper, so
 * callers may touch views inside the callbacks.
 */
package com.aldatra.weex.yktApp.Utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求工具
 */
public class HttpUtils {
    /**
     * Shared serializer: HyHttpUtils reuses this object, and postMap uses it for form values that
     * are not strings.
     */
    public static Gson gson = new Gson();

    /** 手机钱包卡：订单申请、订单查询、退款、未完成订单等接口 */
    public static String mUrl2 = "http://app.card-service.example:52001/proxy/order/apply";
    public static String mUrl3 = "http://app.card-service.example:52001/proxy/order/query";
    public static String mUrl4 = "http://app.card-service.example:52001/proxy/refund/query";
    /**
     * The refund apply and refund query endpoints use the gateway host, not the card-service proxy
     * host used by the other URLs.
     */
    public static String mUrl5 = "http://gateway.example:52001/gateway/api2/refund_apply";
    public static String mUrl6 = "http://gateway.example:52001/gateway/api2/refund_query";
    public static String mUrl7 = "http://app.card-service.example:52001/proxy/order/unfinished";
    public static String mUrl8 = "http://app.card-service.example:52001/proxy/refund/orders";
    public static String mUrl9 = "http://app.card-service.example:52001/proxy/refund/account";
    /** 机构号、商户号 */
    public static String joininstid = "33003300";
    public static String mchntid = "000000000000000";

    /**
     * Content type for every body that postJson builds; its utf-8 charset decides how the JSON
     * text is encoded.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Bound to the main looper, so Result callbacks run on the UI thread whichever OkHttp thread
     * finishes the call.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One client shared by all requests. A connect that takes over 15 s or a read that waits over
     * 30 s fails the call into onFailure.
     */
    static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Callback pair for every request; send delivers both methods on the main thread.
     */
    public interface Result {
        void onSuccess(String result);

        void onError(String error);
    }

    /** 以JSON提交参数（网关接口），结果在主线程回调 */
    public static void oldpost(String url, Map<String, Object> params, Result result) {
        // Same body as newPost and postSign: the map is serialised as it stands, with no headers
        // or signing added.
        postJson(url, params, result);
    }

    public static void newPost(String url, Map<String, Object> params, Result result) {
        postJson(url, params, result);
    }

    /** 提交已签名的参数（签名由调用方放入 sign） */
    public static void postSign(String url, Map<String, Object> params, Result result) {
        // A sign entry already in the map is serialised like any other key; nothing is computed
        // here.
        postJson(url, params, result);
    }

    /** 以表单提交参数（非字符串的值，如嵌套的 data，以 JSON 提交） */
    public static void postMap(String url, Map<String, Object> params, Result result) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Strings are sent unchanged. Any other value becomes its Gson text, e.g. 5 becomes
            // "5" and a map {a=1} becomes {"a":1}. A null value also goes through Gson and is sent
            // as the text null.
            form.add(e.getKey(), e.getValue() instanceof String ? (String) e.getValue() : gson.toJson(e.getValue()));
        }
        send(new Request.Builder().url(url).post(form.build()).build(), result);
    }

    /**
     * Package-private so HyHttpUtils.hypost can share it. The whole map becomes one JSON object,
     * with nested maps and lists kept as nested JSON.
     */
    static void postJson(String url, Map<String, ?> params, Result result) {
        RequestBody body = RequestBody.create(gson.toJson(params), JSON_TYPE);
        send(new Request.Builder().url(url).post(body).build(), result);
    }

    private static void send(Request request, final Result result) {
        LogUtils.log("HttpUtils", request.url().toString());
        // enqueue returns at once; onFailure and onResponse run later on OkHttp's dispatcher
        // threads.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every transport failure, including a timeout, becomes this same fixed message.
                final String msg = "网络异常，请稍后再试";
                mainHandler.post(() -> result.onError(msg));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() does blocking I/O, so the body is read fully here, off the main thread.
                // A missing body becomes an empty string.
                final String body = response.body() == null ? "" : response.body().string();
                final int code = response.code();
                // Closed after reading so the connection is released; the posted lambda only uses
                // the copied body and code.
                response.close();
                mainHandler.post(() -> {
                    // Only status 200 counts as success. A 201 or a 500 goes to onError as
                    // 服务异常(201) or 服务异常(500), and its body is not passed on.
                    if (code == 200) {
                        result.onSuccess(body);
                    } else {
                        result.onError("服务异常(" + code + ")");
                    }
                });
            }
        });
    }
}
