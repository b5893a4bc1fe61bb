/*
 * Starts MainActivity and finishes at once, so pressing back on the home screen does not return
 * here.
 */
package com.aldatra.weex.yktApp.activity;

import android.content.Intent;
import android.os.Bundle;

import com.aldatra.weex.yktApp.MainActivity;

/**
 * 启动页：进入首页
 */
public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        // Removes the splash screen from the back stack right after the launch.
        finish();
    }
}
