/*
 * Empty Activity that only runs the superclass onCreate and sets no content view.
 */
package com.aldatra.weex.yktApp.activity;

import android.app.Activity;
import android.os.Bundle;

public class CsActivity  extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
