package com.aldatra.weex.yktApp;

import android.os.Bundle;

import com.aldatra.weex.views.JyAbsWxActivity;

/**
 * Weex page that shows the card read or top-up result (JS navigator key NFCResultWxActivity).
 */
public class NFCResultWxActivity extends JyAbsWxActivity {
    /**
     * Not registered with NavigatorActivityManager, unlike the recharge page.
     */
    private static final String mJSPath = "weex/js/nfcResult.js";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mJSPath, this);
    }
}
