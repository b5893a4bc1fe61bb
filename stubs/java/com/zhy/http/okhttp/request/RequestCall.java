// Stand-in for okhttputils: sends a built request with OkHttp; the callback runs on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final int id = 0;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> callback.onError(call, null, e, id));
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    final String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        final IOException e = new IOException("request failed, response code: " + response.code());
                        main.post(() -> callback.onError(call, response, e, id));
                        return;
                    }
                    main.post(() -> callback.onResponse(body, id));
                } catch (final IOException e) {
                    main.post(() -> callback.onError(call, response, e, id));
                } finally {
                    response.close();
                }
            }
        });
    }
}
