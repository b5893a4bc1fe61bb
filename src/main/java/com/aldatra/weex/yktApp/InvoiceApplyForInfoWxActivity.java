package com.aldatra.weex.yktApp;

import android.os.Bundle;

import com.aldatra.weex.views.JyAbsWxActivity;
import com.aldatra.weex.yktApp.module.NavigatorActivityManager;

/**
 * Weex page: invoice application details (JS navigator key invoiceApplyForInfo).
 */
public class InvoiceApplyForInfoWxActivity extends JyAbsWxActivity {
    /**
     * Path of the JS bundle this page renders.
     */
    private static final String mJSPath = "weex/js/invoiceApplyForInfo.js";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity loads the JS page at mJSPath.
        super.onCreate(savedInstanceState, mJSPath, this);
        // Registered under the key that AppNavigatorModule.openNativePage finishes it by.
        NavigatorActivityManager.addActivity("invoiceApplyForInfo", this);
    }
}
