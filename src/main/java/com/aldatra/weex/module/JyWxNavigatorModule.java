/*
 * Navigation bridge for Weex: push opens a page described by JSON, and pop closes the current
 * page. Both first hand the request to the SDK-wide activity nav-bar setter when one is
 * registered. If that setter reports it handled the request, the callback gets WX_SUCCESS and the
 * default behavior is skipped. Otherwise push starts a VIEW intent built from "url", and pop
 * finishes the hosting Activity. Both run on the UI thread.
 */
package com.aldatra.weex.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

/**
 * 导航Module
 */
public class JyWxNavigatorModule extends WXModule {
    /**
     * Status strings passed to JS callbacks; they are public so other code can compare against
     * them.
     */
    public static final String MSG_SUCCESS = "WX_SUCCESS";
    public static final String MSG_FAILED = "WX_FAILED";
    private static final String TAG = "JyWxNavigator";

    private static final String URL = "url";
    private static final String CATEGORY = "category";
    public static final String NATIVE_NAME = "nativeName";
    private static final String INSTANCE_ID = "instanceId";
    /**
     * Used both as the JSON key read from params and as the intent extra name.
     */
    public static final  String META_DATA="metaData";

    @SuppressWarnings("unused")
    @JSMethod(uiThread = true)
    public void push(String params, JSCallback callback) {
        if(TextUtils.isEmpty(params)){
            if (callback != null) {
                callback.invoke(MSG_FAILED);
            }
            return;
        }
        if(WXSDKEngine.getActivityNavBarSetter()!=null){
            if(WXSDKEngine.getActivityNavBarSetter().push(params)){
                if (null != callback) {
                    callback.invoke(MSG_SUCCESS);
                }
                return;
            }
        }
        try {
            JSONObject jsonObject = JSON.parseObject(params);
            String url = jsonObject.getString(URL);
            // When "url" is empty, no page is opened and the callback is not invoked at all.
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();

                Uri.Builder builder = uri.buildUpon();
                // A URL that parses without a scheme gets "http" set as its scheme before the
                // intent is built.
                if (TextUtils.isEmpty(scheme)) {
                    builder.scheme("http");
                }

                String category = jsonObject.getString(CATEGORY);
                Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
                if (!TextUtils.isEmpty(category)) {
                    intent.addCategory(category);
                }
                // Passes the current Weex instance id to the started activity under the extra
                // "instanceId".
                intent.putExtra(INSTANCE_ID, mWXSDKInstance.getInstanceId());
                // metaData is forwarded only when it is non-empty.
                if(!TextUtils.isEmpty(jsonObject.getString(META_DATA))){
                    intent.putExtra(META_DATA, jsonObject.getString(META_DATA));
                }
                mWXSDKInstance.getContext().startActivity(intent);
                if (null != callback) {
                    callback.invoke(MSG_SUCCESS);
                }
            }
        } catch (Exception e) {
            // Any failure from parsing the JSON or from startActivity, for example when no
            // activity matches, is logged and reported as WX_FAILED.
            WXLogUtils.eTag(TAG, e);
            if (null != callback) {
                callback.invoke(MSG_FAILED);
            }
        }
    }

    @SuppressWarnings("unused")
    @JSMethod(uiThread = true)
    public void pop(String params, JSCallback callback) {
        if(WXSDKEngine.getActivityNavBarSetter()!=null){
            if(WXSDKEngine.getActivityNavBarSetter().pop(params)){
                if (null != callback) {
                    callback.invoke(MSG_SUCCESS);
                }
                return;
            }
        }
        if (mWXSDKInstance.getContext() instanceof Activity) {
            // Success is reported before finish is called.
            if (null != callback) {
                callback.invoke(MSG_SUCCESS);
            }
            ((Activity)mWXSDKInstance.getContext()).finish();
        }
    }
}
