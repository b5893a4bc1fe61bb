package com.aldatra.weex.yktApp.Utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 卡务/账户平台接口：参数以JSON提交，结果回到主线程
 */
public class HyHttpUtils {
    public static Gson gson = new Gson();

    /** 卡务平台 */
    public static final Host base = new Host("http://api.example:52001/gateway/hy/");
    /** 乘车码平台 */
    public static String qcodebaseUrl = "http://api.example:52001/gateway/qcode/";

    public static String accinfQuery = "accinfQuery";
    public static String createOrder = "createOrder";
    public static String apduApply = "apduApply";
    public static String orderAction = "orderAction";
    public static String getOrderStatus = "getOrderStatus";
    public static String cardApply = "cardApply";
    public static String getCardApply = "getCardApply";
    public static String getLosts = "getLosts";
    public static String collect = "collect";
    public static String queryCoupons = "queryCoupons";
    public static String queryMyCoupons = "queryMyCoupons";
    public static String queryCheckServices = "queryCheckServices";
    public static String qrcodequery = "qrcodequery";
    public static String qrcodeapply = "qrcodeapply";
    public static String qrcodeopen = "qrcodeopen";
    public static String qcodeCheck = "qcodeCheck";
    public static String faceapply = "faceapply";
    public static String facequery = "facequery";

    public static class Host {
        public String baseUrl;

        Host(String baseUrl) {
            this.baseUrl = baseUrl;
        }
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void hypost(String url, Map<String, ?> params, final HttpUtils.Result result) {
        String body = gson.toJson(params);
        LogUtils.log("hypost", url + " " + body);
        Request request = new Request.Builder().url(url).post(RequestBody.create(body, JSON)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(result, null, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    deliver(result, text, null);
                } else {
                    deliver(result, null, response.code() + " " + text);
                }
            }
        });
    }

    private static void deliver(final HttpUtils.Result result, final String success, final String error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    result.onSuccess(success);
                } else {
                    result.onError(error);
                }
            }
        });
    }
}
