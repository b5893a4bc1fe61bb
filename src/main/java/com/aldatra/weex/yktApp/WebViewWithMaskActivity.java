package com.aldatra.weex.yktApp;

/**
 * Web page for the "webPath" that AppNavigatorModule.webPushWithMask hands over, shown as WebViewActivity shows one.
 */
public class WebViewWithMaskActivity extends WebViewActivity {
}
