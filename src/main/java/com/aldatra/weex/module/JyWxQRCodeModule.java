/*
 * Builds a QR code image from the "content" key and returns it to JS as Base64-encoded PNG text.
 */
package com.aldatra.weex.module;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldatra.weex.uitil.BitmapUtil;
import com.aldatra.weex.uitil.QRCodeUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * 生成二维码Module
 */
public class JyWxQRCodeModule extends WXModule {
    private static final String MSG_SUCCESS = "WX_SUCCESS";
    private static final String MSG_FAILED = "WX_FAILED";
    private static final String CONTENT = "content";
    /**
     * Passed as both the width and the height of the generated image.
     */
    private static final int SIZE = 400;

    @JSMethod
    public void generateCode(String info, JSCallback callback) {
        if(TextUtils.isEmpty(info)){
            if (null != callback) {
                callback.invoke(MSG_FAILED);
            }
            return;
        }
        JSONObject jsonObject = JSON.parseObject(info);
        String content = jsonObject.getString(CONTENT);
        if(!TextUtils.isEmpty(content)){
            Bitmap qrCode=QRCodeUtil.createImage(content,SIZE,SIZE,null);
            // If no bitmap was produced, bitmap2Base64 returns null, and the callback receives
            // null.
            String base64Str=BitmapUtil.bitmap2Base64(qrCode);
            if (null != callback) {
                callback.invoke(base64Str);
            }
        }else{
            if (null != callback) {
                callback.invoke(MSG_FAILED);
            }
        }
    }
}
