package com.aldatra.weex.yktApp;

import android.os.Bundle;

import com.aldatra.weex.views.JyAbsWxActivity;

/**
 * Weex page opened by the JS navigator key authPage.
 */
public class AuthWxActivity extends JyAbsWxActivity {
    /**
     * Path of the JS bundle this page renders.
     */
    private static final String mJSPath = "weex/js/authPage.js";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mJSPath, this);
    }
}
