/*
 * Opens the privacy policy in WebViewActivity by writing a title and a URL into the launching
 * Intent.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;

/**
 * 隐私协议
 */
public class PrivacyActivity extends WebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Written before super.onCreate, so the extras are already there while the parent's
        // onCreate runs.
        getIntent().putExtra("title", "隐私协议");
        getIntent().putExtra("url", "https://api.transitcard.example/cardapp/PrivacyPolicy/#/");
        super.onCreate(savedInstanceState);
    }
}
