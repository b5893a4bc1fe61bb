/*
 * Runs a transit-card top-up from a phone's NFC card service: it binds the card service, lets the
 * user choose an amount and a payment channel, then reads the card's CPLC and card info and asks
 * the server for a signed order. The order is paid through the Alipay SDK on a worker thread or
 * through the WeChat SDK, whose result comes back as an EventBus event. Either path ends in order
 * polling, which on the paid status writes the top-up to the card through MobileTrafficCardUtils.
 * Every outcome opens the result screen and closes this one. Fields such as mOrderNo, mCardno,
 * mBalance, money and channelType are set by earlier steps and read by later ones, so the steps
 * must run in this order.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.aldatra.weex.model.AliPayResult;
import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.MD5SignUtil;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.bean.EventbusBean;
import com.aldatra.weex.yktApp.module.DataModule;
import io.dcloud.uniplugin.nfc.MobileTrafficCardUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MobileTrafficCardRechareActivity extends BaseActivity implements View.OnClickListener {

    private Gson gson = new Gson();
    /**
     * Message.what value that tags the Alipay result posted from the pay thread to mHandler;
     * handleMessage handles only this value.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Card-service helper created in initServer; it is used for the CPLC read, the card-info read
     * and the final card write, so it must still be set when the order query reaches the write
     * step.
     */
    private MobileTrafficCardUtils mCardUtils;

    private CheckBox cb_zfb, cb_wx;
    private TextView tv_allmoney;
    private RadioGroup rg_money;
    private RadioButton rb_bt0, rb_bt4;
    private IWXAPI iwxapi;
    /**
     * mCplc and mOrderNo stay empty until the card read and order creation fill them. mMobileType
     * comes from the launching Intent and is passed to every card-service call.
     */
    private String mCplc = "", mOrderNo = "", mMobileType,imei;
    /**
     * Amounts are strings in the smallest currency unit: "2000" is shown as "¥ 20.00". This
     * default matches the first entry of moneylist.
     */
    private String money = "2000",//充值金额
            mCardno = "",//卡号
            mBalance = "";//原卡余额
    /**
     * Sent to the server and used to choose how the returned orderInfo is paid: "01" is a plain
     * string for PayTask, "00" is a JSON object for a PayReq.
     */
    private String channelType = "01";//通道类型：01-支付宝，00-微信
    /**
     * Indexes 0 to 3 belong to rb_bt1 to rb_bt4 in the radio listener. rb_bt0 uses its own value
     * "1".
     */
    private String[] moneylist = {"2000", "3000", "5000", "10000"};
    /**
     * Polls left before a still-pending order counts as failed. Both payment paths set it to 3
     * before the first query.
     */
    private int mNum;//充值后订单查询
    /**
     * Set only by the bindService callbacks. onClick refuses to start the flow while it is false.
     */
    private boolean isBindService = false;//绑定服务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobiletrafficcardrechare);
        // The launching Intent must carry extras with a "type" string. Without extras getExtras()
        // returns null and this line throws.
        mMobileType = getIntent().getExtras().getString("type");
        // Registers so that EventBusAccept receives the WeChat pay result. onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        initBase();
        mTitle.setText("卡片充值");
        // Binding starts before the views are set up. The outcome arrives later through the
        // callback, which is why onClick checks isBindService.
        initServer();//绑定NFC服务
        initView();
    }

    private void initServer() {
        mCardUtils = new MobileTrafficCardUtils(this);
        mCardUtils.bindService(mMobileType, new MobileTrafficCardUtils.Result() {
            @Override
            public void onSuccess(String data) {
                LogUtils.log("绑定服务成功", data + "--");
                isBindService = true;
            }

            @Override
            public void onError(String data) {
                LogUtils.log("绑定服务失败", data + "--");
                isBindService = false;
                LogUtils.log("初始化sdk", "33333" + mMobileType);
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // mCardUtils is cleared only when no order number was generated. Once an order exists the
        // reference is kept for the query-then-write path.
        if (StringUtils.isEmpty(mOrderNo)) {//已下单时保留，供订单查询后写卡
            mCardUtils = null;
        }
        super.onDestroy();
    }

    private void initView() {
        imei = StringUtils.getDeviceId(this);
        tv_allmoney = findViewById(R.id.tv_allmoney);
        rg_money = findViewById(R.id.rg_money);
        cb_zfb = findViewById(R.id.cb_zfb);
        cb_wx = findViewById(R.id.cb_wx);
        rg_money = findViewById(R.id.rg_money);
        rb_bt0 = findViewById(R.id.rb_bt0);
        rb_bt0.setVisibility(View.VISIBLE);
        rb_bt4 = findViewById(R.id.rb_bt4);
        rb_bt4.setVisibility(View.GONE);
        // The WeChat API object is created and registered once here and is reused by weixinPay.
        iwxapi = WXAPIFactory.createWXAPI(this, null); // 初始化微信api
        iwxapi.registerApp(Config.WxApp_Id); // 注册appid
        findViewById(R.id.tv_next).setOnClickListener(this);

        // Checking one channel box unchecks the other. Unchecking a box does not change
        // channelType, so it keeps the last checked channel even when both boxes are clear.
        cb_zfb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    channelType = "01";
                    cb_wx.setChecked(false);
                }
            }
        });

        cb_wx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    channelType = "00";
                    cb_zfb.setChecked(false);
                }
            }
        });

        // Each radio id sets both the displayed price and money. For example, rb_bt3 shows "¥
        // 50.00" and sets money to moneylist[2], "5000". Ids not listed leave money unchanged.
        rg_money.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_bt0:
                        tv_allmoney.setText("¥ 0.01");
                        money = "1";
                        break;
                    case R.id.rb_bt1:
                        tv_allmoney.setText("¥ 20.00");
                        money = moneylist[0];
                        break;
                    case R.id.rb_bt2:
                        tv_allmoney.setText("¥ 30.00");
                        money = moneylist[1];
                        break;
                    case R.id.rb_bt3:
                        tv_allmoney.setText("¥ 50.00");
                        money = moneylist[2];
                        break;
                    case R.id.rb_bt4:
                        tv_allmoney.setText("¥ 100.00");
                        money = moneylist[3];
                        break;
                }
            }
        });
    }

    /**
     * Delivered on the main thread. Only events whose classname equals the string checked below
     * are handled, so events meant for other screens are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBusAccept(EventbusBean eventBean) {
        if (eventBean.classname.equals("HuaweiRechargeActivity")) {
            // data must be an integer string, or parseInt throws. 0 starts polling, -1 and -2 show
            // their own toasts, and any other code is treated as a failure.
            int code = Integer.parseInt(eventBean.data);
            switch (code) {
                case 0:
                    // Resets the retry budget before polling. Unlike the Alipay path, no progress
                    // dialog is shown here.
                    mNum = 3;
                    getOrderQuery();//订单查询
                    break;
                case -1:
                    ToastUtils.showShort("支付失败", this);
                    break;
                case -2:
                    ToastUtils.showShort("支付取消", this);
                    break;
                default:
                    ToastUtils.showShort("支付失败", this);
                    break;
            }
        }
    }

    /**
     * 获取订单号
     */
    private void CreateOrder() {
        String mToken = (String) SPUtils.get("userid", "");
        if (StringUtils.isEmpty(mToken)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录", getApplication());
            return;
        }
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> map = new HashMap<>();
        map.put("currentStep", "BOF");
        map.put("walletId", Config.walletId);
        map.put("imei", imei);
        map.put("cardNo", mCardno);
        // The order number is generated on the client and kept in mOrderNo. The later query and
        // the card write both send this same value.
        mOrderNo = StringUtils.getRandomString(0, 32);
        map.put("orderNo", mOrderNo);
        map.put("cplc", mCplc);
        map.put("orderType", "1");
        StringUtils.toJsonObject(DataModule.data);
        map.put("userId", mToken);
        map.put("channelType", channelType);
        map.put("packageName", "com.aldatra.weex.yktApp");
        map.put("deviceModel", Build.MODEL);
        // The same amount is sent as both the paid amount and the amount to load onto the card.
        map.put("topupPayMoney", money);
        map.put("topupDestMoney", money);

        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature is the MD5 of the data JSON followed by the timestamp, the merchant code
        // and the key, in that order. The server can only check it if the same concatenation is
        // rebuilt there.
        String json = new Gson().toJson(map) + timestamp + Config.merchantCode + Config.Md5Key;
        String sign = MD5SignUtil.md5(json);

        params.put("merchantCode", Config.merchantCode);//商户号
        // map is not changed after the sign is computed, so this second Gson serialization
        // produces the same string that was signed.
        params.put("data", new Gson().toJson(map));//报文
        params.put("timestamp", timestamp);//时间戳
        params.put("sign", sign);//MD5加密

        LogUtils.log("申请订单传参", new Gson().toJson(params));
        HttpUtils.postSign(HttpUtils.mUrl2, params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String data) {
                LogUtils.log("申请订单", data);
                JSONObject object = StringUtils.toJsonObject(data);
                try {
                    JSONObject obj = StringUtils.toJsonObject(StringUtils.optString(object, "data"));
                    // The channel is read when the response arrives, not when the request was
                    // sent. A channel with no case here does nothing.
                    switch (channelType) {
                        case "01": {
                            String orderInfo = StringUtils.optString(obj, "orderInfo");
                            LogUtils.log("测试参数支付宝", orderInfo);
                            zhifubao(orderInfo);
                            break;
                        }
                        case "00": {
                            JSONObject orderInfo = StringUtils.toJsonObject(StringUtils.optString(obj, "orderInfo"));
                            weixinPay(orderInfo);
                            break;
                        }
                    }
                } catch (Exception e) {
                    hideDialog();
                    ToastUtils.showShort("获取订单号失败", getApplication());
                }
            }

            @Override
            public void onError(String data) {
                hideDialog();
                LogUtils.log("申请订单", "失败" + data);
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void zhifubao(String orderinfo) {
        final String orderInfo = orderinfo;
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result
        // map goes back to the main thread through mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MobileTrafficCardRechareActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Handler created with the no-argument constructor, so it is bound to the looper of the thread
     * that builds the activity. handleMessage therefore runs on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.log("支付宝返回===", "" + msg.what);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String data = payResult.getResult();// 同步返回需要验证的信息
                    LogUtils.log("支付宝返回", data);
                    // An empty result string leads to no navigation and no toast, so the screen
                    // stays as it is.
                    if (!StringUtils.isEmpty(data)) {
                        JSONObject object = StringUtils.toJsonObject(data);
                        // The code is read from the nested "alipay_trade_app_pay_response" object.
                        // Only "10000" leads to server polling; any other code goes straight to
                        // the failure screen.
                        JSONObject result = StringUtils.toJsonObject(object.optString(
                                "alipay_trade_app_pay_response"));
                        String code = result.optString("code");
                        if (code.equals("10000")) {//支付成功
                            mNum = 3;
                            showDialog("正在查询支付结果，请稍后");
                            getOrderQuery();//订单查询
                        } else {
                            gotoPaySuccess("N");
                        }
                    }
                } // end case
                default:
                    break;
            }
        }
    };

    /**
     * 微信支付
     */
    private void weixinPay(JSONObject object) {
        //判断手机是否支持微信版本支付
        int wxSdkVersion = iwxapi.getWXAppSupportAPI();
        // If the installed WeChat reports a supported API level below this constant, no request is
        // sent and a toast is shown instead.
        if (wxSdkVersion >= 570425345) {
            LogUtils.log("微信支付==", object.toString());
            PayReq req = new PayReq();
            req.appId = Config.WxApp_Id;
            req.partnerId = object.optString("partnerId");
            req.prepayId = object.optString("prepayId");
            // The package value is a fixed string. The other signed fields come from the server's
            // orderInfo object.
            req.packageValue = "Sign=WXPay";
            req.nonceStr = object.optString("nonceStr");
            req.timeStamp = object.optString("timeStamp");
            req.sign = object.optString("sign");
            // sendReq only launches the payment. The result arrives later as the EventBus event
            // handled in EventBusAccept.
            iwxapi.sendReq(req);
        } else {//不支持微信支付
            ToastUtils.showShort("当前版本不支持", this);
        }
    }

    /**
     * 订单查询
     */
    Handler mHandlerQuery = new Handler();

    private void getOrderQuery() {
        // Every query, including the first, runs 3000 ms after it is scheduled. With mNum at 3
        // that gives at most four queries, about twelve seconds in total.
        mHandlerQuery.postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("currentStep", "BOF");
                map.put("orderNo", mOrderNo);

                long time = System.currentTimeMillis();
                String timestamp = String.valueOf(time);
                String json = new Gson().toJson(map) + timestamp + Config.merchantCode + Config.Md5Key;
                LogUtils.log("加密字符串", new Gson().toJson(map) + timestamp + Config.merchantCode);
                Map<String, Object> params = new HashMap<>();
                String sign = MD5SignUtil.md5(json);
                params.put("merchantCode", Config.merchantCode);//商户号
                params.put("data", new Gson().toJson(map));//报文
                params.put("timestamp", timestamp);//时间戳
                params.put("sign", sign);//MD5加密
                LogUtils.log("充值订单查询传参", new Gson().toJson(params));
                HttpUtils.postSign(HttpUtils.mUrl3, params, new HttpUtils.Result() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.log("充值订单查询", data);
                        JSONObject object = StringUtils.toJsonObject(data);
                        object = StringUtils.toJsonObject(StringUtils.optString(object, "data"));
                        String respcode = StringUtils.optString(object, "respCode");//返回结果编码

                        // A respCode other than "0000" ends the flow as a failure no matter what
                        // orderStatus says.
                        if (respcode.equals("0000")) {
                            String status = StringUtils.optString(object, "orderStatus");
                            switch (status) {
                                case "1": {
                                    // Trace with mNum = 3: the first pending reply re-polls with 2
                                    // left, then 1, then 0, and the fourth pending reply opens the
                                    // failure screen.
                                    if (mNum != 0) {
                                        mNum--;
                                        getOrderQuery();//订单查询
                                    } else {//轮询三次之后，提示失败
                                        hideDialog();
                                        gotoPaySuccess("N");
                                    }
                                    break;
                                }
                                // Status "2" fails without calling hideDialog. Status values other
                                // than "1", "2" and "3" fall through with no action.
                                case "2": {
                                    gotoPaySuccess("N");
                                    break;
                                }
                                // Only this status writes to the card. CardRechare's callbacks
                                // decide between the success and the failure screen.
                                case "3": {//写卡充值
                                    CardRechare();
                                    break;
                                }
                            }
                        } else {
                            hideDialog();
                            gotoPaySuccess("N");
                        }
                    }

                    @Override
                    public void onError(String data) {
                        ToastUtils.showShort("网络异常，获取订单号失败", getApplication());
                        hideDialog();
                        LogUtils.log("充值订单查询", "失败" + data);
                    }
                });
            }
        }, 3000);
    }

    /**
     * Asks the card service to load the paid order onto the card using mOrderNo alone. Both
     * callbacks hide the dialog before leaving the screen.
     */
    private void CardRechare() {
        Map<String, Object> params = new HashMap<>();
        params.put("orderNo", mOrderNo);
        mCardUtils.cardRechare(params, mMobileType, new MobileTrafficCardUtils.Result() {
            @Override
            public void onSuccess(String data) {
                hideDialog();
                gotoPaySuccess("Y");
            }

            @Override
            public void onError(String data) {
                hideDialog();
                gotoPaySuccess("N");
            }
        });
    }

    /**
     * 跳转到支付结果界面
     *
     * @param type N-失败,Y-成功
     */
    private void gotoPaySuccess(String type) {
        Bundle bundle = new Bundle();
        Map<String, String> map = new HashMap<>();
        map.put("status", type);
        map.put("cardno", mCardno);
        // The new balance is mBalance, converted by yuan2Fen to money's unit, plus money. If the
        // conversion gives 1500 and money is "2000", "balane" becomes "3500". It is computed even
        // for a failed top-up.
        int balance = StringUtils.parseInt(StringUtils.yuan2Fen(mBalance)) + StringUtils.parseInt(money);
        LogUtils.log("余额===", balance + "");
        map.put("balane", String.valueOf(balance));
        map.put("money", money);
        map.put("paytype", channelType);
        map.put("orderNo", mOrderNo);//订单号
        map.put("type", mMobileType);
        bundle.putString("data", gson.toJson(map));
        gotoActivity(bundle, MobileTrafficCardPayResultActivty.class);
        // The refresh event is posted before finish so the screen that opened this one reloads its
        // card data.
        EventBus.getDefault().post(refreshEvent());
        finish();
    }

    /** The refresh event of the card screen that opened this recharge. */
    protected EventbusBean refreshEvent() {
        return new EventbusBean("MobileTrafficCardActivity", "query", "");
    }

    private void initTipsDialog() {

        // The dialog is 85% of the screen width. The double is cast to int when it is passed to
        // the builder.
        double dialogWidth = StringUtils.getScreenWidth(this) * 0.85;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER) //居中
                .setResId(R.layout.dialog_deposit)
                .setDialogWidth((int) dialogWidth) //宽占屏幕85%,高度自适应
                .setDimAmount(0.5f) //灰色度
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        viewHolder.setViewVisable(R.id.ll_text1, false);
                        viewHolder.setText(R.id.tv_text2, "卡内余额超过20元，不能退钱删卡");
                        viewHolder.setText(R.id.tv_text3, "确认是否充值？");
                    }
                })
                .addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog baseDialog) {
                        switch (view.getId()) {
                            case R.id.tv_ascertain: {
                                baseDialog.dismiss();
                                showDialog("请稍后");
                                //获取CPLC
                                mCardUtils.getCplc(mMobileType, new MobileTrafficCardUtils.Result() {
                                    @Override
                                    public void onSuccess(String data) {
                                        JSONObject object = StringUtils.toJsonObject(data);
                                        mCplc = StringUtils.optString(object,
                                                "data");
                                        //读取卡片信息
                                        mCardUtils.getCardInfo(mMobileType,
                                                new MobileTrafficCardUtils.Result() {
                                                    @Override
                                                    public void onSuccess(String data) {
                                                        hideDialog();
                                                        LogUtils.log("测试卡信息返回", data);
                                                        JSONObject object = StringUtils
                                                                .toJsonObject(data);
                                                        // Only resultCode "H0000" counts as a successful
                                                        // read. Any other code is shown in the toast and
                                                        // stops the flow before an order is created.
                                                        if (StringUtils.optString(object,
                                                                "resultCode").equals("H0000")) {
                                                            object = StringUtils.toJsonObject(StringUtils.optString(object, "data"));

                                                            mCardno = StringUtils.optString(object, "cardNo");
                                                            mBalance = StringUtils.optString(object, "balance");
                                                            // cardNo and balance are stored before the order
                                                            // request, because CreateOrder sends the card number
                                                            // and gotoPaySuccess later uses the balance.
                                                            CreateOrder();//申请订单
                                                        } else {
                                                            ToastUtils.showShort("获取卡片信息异常（"+StringUtils.optString(object,
                                                                    "resultCode")+"）", getApplication());
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(String data) {
                                                        hideDialog();
                                                        JSONObject object = StringUtils.toJsonObject(data);
                                                        String resultCode = StringUtils.optString(object, "resultCode");
                                                        ToastUtils.showShort("获取卡片信息异常（"+resultCode+"）", getApplication());
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onError(String data) {
                                        hideDialog();
                                        JSONObject object = StringUtils.toJsonObject(data);
                                        String resultCode = StringUtils.optString(object, "resultCode");
                                        ToastUtils.showShort("获取卡片信息异常（"+resultCode+"）", getApplication());
                                    }
                                });
                                break;
                            }
                            case R.id.tv_close: {
                                baseDialog.dismiss();
                                break;
                            }
                        }
                    }
                })
                .create().show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next: {
                // The tips dialog and the rest of the flow are blocked until the card service has
                // reported a successful bind.
                if (!isBindService) {
                    ToastUtils.showShort("程序初始化失败，请退出重试", getApplication());
                    return;
                }

                initTipsDialog();
                break;
            }
        }

    }
}
