package com.aldatra.weex.uitil;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * HTTP calls to the app's gateway. Results come back on the calling thread's looper. A gateway
 * reply whose responsecode is not "000000" is reported through showError(responsecode,
 * responsedesc); a failed request through showError(HTTP status, message).
 */
public class NetworkTools {
    private static final String SUCCESS_CODE = "000000";
    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setTimeout(20 * 1000);
    }

    public interface NetResult {
        void onSuccess(String url, int statusCode, Header[] headers, String response);

        void showError(String statusCode, String error);
    }

    public static void netPost(Context context, String url, RequestParams params, NetResult result) {
        client.post(context, url, params, handler(url, result));
    }

    public static void netGet(Context context, String url, RequestParams params, NetResult result) {
        client.get(context, url, params, handler(url, result));
    }

    private static TextHttpResponseHandler handler(final String url, final NetResult result) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject body = null;
                try {
                    Object parsed = JSON.parse(responseString);
                    if (parsed instanceof JSONObject) body = (JSONObject) parsed;
                } catch (Exception ignored) {
                    // not JSON (a version file, a page): handed on as it is
                }
                if (body != null && body.containsKey("responsecode")
                        && !SUCCESS_CODE.equals(body.getString("responsecode"))) {
                    result.showError(body.getString("responsecode"), body.getString("responsedesc"));
                    return;
                }
                result.onSuccess(url, statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                String error = responseString != null ? responseString
                        : throwable != null ? throwable.getMessage() : "网络错误";
                result.showError(String.valueOf(statusCode), error);
            }
        };
    }
}
