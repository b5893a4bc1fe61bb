package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;

import com.aldatra.weex.views.JyAbsWxActivity;

/**
 * Weex page on the xtc add-card bundle (JS navigator key XtcAddCardActivity).
 */
public class XtcAddCardActivity extends JyAbsWxActivity {
    /**
     * The Weex bundle this screen shows; it is passed with the screen itself to the base onCreate.
     */
    private static final String mJSPath = "weex/js/xtcAddCard.js";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, mJSPath, this);
    }
}
