/*
 * Opens the user agreement in WebViewActivity by writing a title and a URL into the launching
 * Intent.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;

/**
 * 用户协议
 */
public class UserAgreementActivity extends WebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Written before super.onCreate, so the extras are already there while the parent's
        // onCreate runs.
        getIntent().putExtra("title", "用户协议");
        getIntent().putExtra("url", "https://api.transitcard.example/cardapp/RegisterProtocol/#/");
        super.onCreate(savedInstanceState);
    }
}
