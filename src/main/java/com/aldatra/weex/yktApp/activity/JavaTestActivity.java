/*
 * Connects to the SIM1 secure element through the CMISDK singleton and then runs a fixed test
 * exchange, with every step reported only through log output. onCreate starts OMA, and the
 * listener's onOMAReady calls open(). A successful openSEChannel response calls transiveapdu(), so
 * on startup the APDU batch is sent only after a channel is open. clickTranvice sends the same
 * batch again without opening a channel first. close() releases the channel.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.mellebex.cmisdk.core.CMIHandler;
import com.mellebex.cmisdk.core.CMIResp;
import com.mellebex.cmisdk.core.CMISDK;
import com.mellebex.cmisdk.core.SmartCardMode;
import com.mellebex.cmisdk.smartcard.OnSimConnectedListener;
import com.aldatra.weex.yktApp.R;

/**
 * Java测试界面
 */

public class JavaTestActivity extends AppCompatActivity {
    private final static String TAG = "JavaDemoActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_two);

        // initSDK returns the SDK object, so startOMA is chained on it; nothing else happens on
        // startup until the listener below is called back.
        CMISDK.INSTANCE.initSDK(this).startOMA(SmartCardMode.SIM1, new OnSimConnectedListener() {
            @Override
            public void onConnected() {
                Log.d(TAG,"====>>"+"onConnected()");
            }

            @Override
            public void onOMAReady(SmartCardMode smartCardMode) {
                Log.d(TAG,"====>>"+"onOMAReady()"+smartCardMode.toString());
                // This is the only place open() is called, so no channel is requested until OMA
                // reports the card ready; onOMAReadError only logs, which ends the flow there.
                open();
            }

            @Override
            public void onOMAReadError(SmartCardMode smartCardMode, String s) {
                Log.d(TAG,"====>>"+"onOMAReadError()"+smartCardMode.toString());
            }
        });
    }

    /**
     * Sends the APDU batch again; unlike the startup path, it does not wait for openSEChannel to
     * succeed first.
     */
    public void clickTranvice(View v){
        transiveapdu();
    }

    public void open(){
        CMISDK.INSTANCE.openSEChannel("454445502E5359532E4444463031", new CMIHandler() {
            @Override
            public void onErrorResp(CMIResp resq) {
                Log.d(TAG,"openSEChannel"+"====>>"+"onErrorResp"+":"+resq.toString());
            }

            @Override
            public void onResp(CMIResp resq) {
                //成功后操作
                Log.d(TAG,"openSEChannel"+"====>>"+"onResq"+":"+resq.toString());
                // The APDUs are sent only on a successful open, and an error response only logs,
                // so a failed open sends nothing.
                transiveapdu();
            }
        });
    }

    /***
     * apdu通信
     */
    public void transiveapdu(){
        // All three command strings go to the SDK in one call in this array order, and the handler
        // only logs the response.
        String[] apdu = {"00A40000023F01","00200000021234","805000020B0100000001620000000001"};
        CMISDK.INSTANCE.transiveAPDU(apdu, new CMIHandler() {
            @Override
            public void onErrorResp(CMIResp resq) {
                Log.d(TAG,"transiveAPDU"+"====>>"+"onErrorResp"+":"+resq.toString());
            }

            @Override
            public void onResp(CMIResp resq) {
                Log.d(TAG,"transiveAPDU"+"====>>"+"onResp:"+resq.toString());
            }

        });
    }

    /***
     * 关闭se通道
     */
    public void close(){
        // Closes the channel opened by open(); both outcomes are only logged.
        CMISDK.INSTANCE.closeSEChannel(new CMIHandler() {
            @Override
            public void onErrorResp(CMIResp resq) {
                Log.d(TAG,"closeSEChannel"+"====>>"+"onErrorResp"+":"+resq.toString());
            }

            @Override
            public void onResp(CMIResp resq) {
                Log.d(TAG,"closeSEChannel"+"====>>"+"onResq"+":"+resq.toString());
            }
        });
    }

}
