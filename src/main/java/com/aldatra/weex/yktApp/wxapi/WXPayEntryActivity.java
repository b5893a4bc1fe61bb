/*
 * The SDK parses WeChat's callback intent into onResp. For a pay response, the error code is
 * posted as a string on the default EventBus, addressed to "HuaweiRechargeActivity" with the
 * action "pay". The page finishes after every response, whether it is a pay response or not.
 */
package com.aldatra.weex.yktApp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.bean.EventbusBean;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果：微信打开本页并带回支付结果，结果码交给等待它的充值页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Config.WxApp_Id);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the activity is reused for a later callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new EventbusBean("HuaweiRechargeActivity", "pay", String.valueOf(resp.errCode)));
        }
        finish();
    }
}
