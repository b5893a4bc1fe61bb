/*
 * Uses the updateDialog style and the privacy layout; setCancelable(false) means the back key does
 * not close it.
 */
package com.aldatra.weex.yktApp.widget;

import android.app.Dialog;
import android.content.Context;

import com.aldatra.weex.yktApp.R;

/**
 * 隐私政策对话框
 */
public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Context context) {
        super(context, R.style.updateDialog);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
    }
}
