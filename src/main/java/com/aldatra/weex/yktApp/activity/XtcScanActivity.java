package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;

import com.aldatra.weex.views.JyAbsWxActivity;

/**
 * Weex page on the xtc card-opening bundle (JS navigator key XtcScanActivity).
 */
public class XtcScanActivity extends JyAbsWxActivity {
    /**
     * The Weex bundle this screen shows; it is passed with the screen itself to the base onCreate.
     */
    private static final String mJSPath = "weex/js/xtcOpencardResult.js";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mJSPath, this);
    }
}
