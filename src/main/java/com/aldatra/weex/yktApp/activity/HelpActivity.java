/*
 * Shows the act_help layout with the base header titled 常见问题; the title is set only after
 * setContentView and initBase.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;

import com.aldatra.weex.yktApp.R;

/**
 * 手机交通卡常见问题
 */
public class HelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_help);
        initBase();
        mTitle.setText("常见问题");
    }
}
