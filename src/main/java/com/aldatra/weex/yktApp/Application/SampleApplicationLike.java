/*
 * Application class that runs once at process start. It stores the application context in a static
 * field, initializes the Weex engine and registers six native modules under the names JS uses to
 * reach them. It then sets up the gallery picker with a Picasso-backed loader, the push service
 * and the analytics SDK.
 */
package com.aldatra.weex.yktApp.Application;

import android.app.Application;
import android.content.Context;
import android.nfc.tech.IsoDep;

import com.aldatra.weex.module.JyWxNativeFunctionModule;
import com.aldatra.weex.module.JyWxQRCodeModule;
import com.aldatra.weex.yktApp.model.HebStreamModule;
import com.aldatra.weex.yktApp.model.ImageSelectModule;
import com.aldatra.weex.yktApp.model.PicassoImageLoader;
import com.aldatra.weex.yktApp.module.AppNavigatorModule;
import com.aldatra.weex.yktApp.module.DataModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.JSCallback;
import com.umeng.commonsdk.UMConfigure;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：保存全局上下文，初始化 Weex 并注册模块，初始化极光推送和友盟
 */
public class SampleApplicationLike extends Application {
    /**
     * Holds the application context, not an activity, and stays null until onCreate runs.
     */
    public static Context mContext;
    /** JS 打开原生页面时传入的回调，原生页面完成后回传结果 */
    public static JSCallback mJSCallback;
    /** 当前贴卡的 NFC 卡 */
    public static IsoDep isoDep;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        // The engine is initialized before the registerModule calls. Each name string must match
        // the module name the JS side requires, or JS calls to that module find nothing.
        WXSDKEngine.initialize(this);
        WXSDKEngine.registerModule("DataModule", DataModule.class);
        WXSDKEngine.registerModule("JyWxNativeFunctionModule", JyWxNativeFunctionModule.class);
        WXSDKEngine.registerModule("JyWxQRCodeModule", JyWxQRCodeModule.class);
        WXSDKEngine.registerModule("HebStreamModule", HebStreamModule.class);
        WXSDKEngine.registerModule("ImageSelectModule", ImageSelectModule.class);
        WXSDKEngine.registerModule("AppNavigatorModule", AppNavigatorModule.class);
        GalleryFinal.init(this, new PicassoImageLoader());

        JPushInterface.init(this);
        // Analytics starts with channel "default", the phone device type and a null last argument.
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "default", UMConfigure.DEVICE_TYPE_PHONE, null);
    }
}
