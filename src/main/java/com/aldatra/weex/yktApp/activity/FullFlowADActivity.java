/*
 * Displays the activity_full_flow_ad layout and does nothing more than finish itself when ll_close
 * is clicked, reading no Intent extras and keeping no state.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.aldatra.weex.yktApp.R;

public class FullFlowADActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_flow_ad);

        findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
