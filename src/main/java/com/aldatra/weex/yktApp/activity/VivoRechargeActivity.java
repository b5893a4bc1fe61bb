package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;

/** Recharges the vivo wallet card: the phone-wallet recharge screen for wallet type "vivo". */
public class VivoRechargeActivity extends MobileTrafficCardRechareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("type", "vivo");
        super.onCreate(savedInstanceState);
    }
}
