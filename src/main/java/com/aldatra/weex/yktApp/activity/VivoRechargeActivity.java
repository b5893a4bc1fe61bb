package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;

import com.aldatra.weex.yktApp.bean.EventbusBean;

/** Recharges the vivo wallet card: the phone-wallet recharge screen for wallet type "vivo". */
public class VivoRechargeActivity extends MobileTrafficCardRechareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Put into the intent before super.onCreate runs, so the extra is already there throughout
        // the parent's onCreate.
        getIntent().putExtra("type", "vivo");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected EventbusBean refreshEvent() {
        return new EventbusBean("VivoCardActivity", "query", "");
    }
}
