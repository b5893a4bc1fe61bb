/*
 * Starts the Weex invoice history page by handing its bundled script path and this activity to the
 * base class's onCreate.
 */
package com.aldatra.weex.yktApp;

import android.os.Bundle;

import com.aldatra.weex.views.JyAbsWxActivity;

/**
 * Weex page: invoice history (JS navigator key invoiceHistory).
 */
public class InvoiceHistoryWxActivity extends JyAbsWxActivity {
    private static final String mJSPath = "weex/js/invoiceHistory.js";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mJSPath, this);
    }
}
