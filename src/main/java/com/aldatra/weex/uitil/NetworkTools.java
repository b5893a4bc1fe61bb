/*
 * Sends asynchronous GET and POST requests through one shared AsyncHttpClient. Each outcome
 * becomes one call on the caller's NetResult: a success passes the URL, status, headers and body,
 * and a failure passes the status as text with an error string.
 */
package com.aldatra.weex.uitil;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 异步 GET/POST，结果回到调用线程
 */
public class NetworkTools {
    /**
     * One client serves every call in the app, so any setting changed on it applies to all later
     * requests.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public interface NetResult {
        void onSuccess(String url, int statusCode, Header[] headers, String response);

        void showError(String statusCode, String error);
    }

    public static void netGet(Context context, final String url, RequestParams params, final NetResult result) {
        client.get(context, url, params, handler(url, result));
    }

    public static void netPost(Context context, final String url, RequestParams params, final NetResult result) {
        client.post(context, url, params, handler(url, result));
    }

    private static TextHttpResponseHandler handler(final String url, final NetResult result) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                result.onSuccess(url, statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The error text prefers the response body; with no body it is
                // String.valueOf(throwable), which yields "null" when that is also null.
                result.showError(String.valueOf(statusCode), responseString != null ? responseString : String.valueOf(throwable));
            }
        };
    }
}
