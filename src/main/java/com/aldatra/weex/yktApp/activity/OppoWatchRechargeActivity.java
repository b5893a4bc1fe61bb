package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;

import com.aldatra.weex.yktApp.bean.EventbusBean;

/** Recharges the OPPO watch card: the phone-wallet recharge screen for wallet type "OppoWatch". */
public class OppoWatchRechargeActivity extends MobileTrafficCardRechareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the type is already in the Intent when the parent runs.
        getIntent().putExtra("type", "OppoWatch");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected EventbusBean refreshEvent() {
        return new EventbusBean("OppoWatchIndexActivity", "updata", "");
    }
}
