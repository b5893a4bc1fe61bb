/*
 * Hosts the Weex page bundled at weex/js/busQRCode.js. While this page is in front, the window
 * keeps the screen on and uses FLAG_SECURE, which blocks screenshots and display on non-secure
 * screens. Analytics sessions follow onResume and onPause.
 */
package com.aldatra.weex.yktApp;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.aldatra.weex.views.JyAbsWxActivity;
import com.umeng.analytics.MobclickAgent;

public class ScanWxActivity extends JyAbsWxActivity {
    //本地路径
    private static final String mJSPath = "weex/js/busQRCode.js";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,mJSPath,this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );

        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 1.0f is full brightness for this window only and overrides the system level while the
        // window is in front.
        layoutParams.screenBrightness = 1.0f;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
