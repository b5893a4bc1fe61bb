package com.aldatra.weex.yktApp.ccb;

import com.aldatra.weex.yktApp.WebViewActivity;

/**
 * The bank's web page for the "webPath" that AppNavigatorModule.ccbWebPush hands over, shown as WebViewActivity shows one.
 */
public class CCBWebActivity extends WebViewActivity {
}
