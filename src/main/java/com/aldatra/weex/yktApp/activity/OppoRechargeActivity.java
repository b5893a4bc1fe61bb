/*
 * Runs a card top-up: the user picks an amount and a payment channel and confirms a dialog. The
 * activity then reads the card's CPLC from a bound wallet smart-card service, posts a signed order
 * request, and hands the returned order info to WeChat Pay or Alipay. The payment outcome arrives
 * through EventBus for WeChat and through mHandler for Alipay, and a success in either case starts
 * getOrderQuery, which polls the server after three-second delays. Once the server reports the
 * order paid, recharge asks the wallet service to write the top-up to the card, and gotoPaySuccess
 * opens the result page and finishes. The steps share orderNo, money, channelType, mCplc and mNum,
 * and the CPLC read, and so the whole order, only runs once the service is connected and mBind is
 * true.
 */
package com.aldatra.weex.yktApp.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.aldatra.weex.yktApp.Utils.CardServiceHelp;
import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.InputInter;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.MD5SignUtil;
import com.aldatra.weex.yktApp.Utils.MainHandlerUtils;
import com.aldatra.weex.yktApp.Utils.ServiceHelp;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.bean.EventbusBean;
import com.aldatra.weex.yktApp.event.Inter;
import com.aldatra.weex.yktApp.module.DataModule;
import com.nearme.wallet.sdk.nfc.service.ISmartcardOpenService;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/*
*	Oppo充值
*
* */
public class OppoRechargeActivity extends BaseActivity implements View.OnClickListener {


    private TextView tv_allmoney;
    private RadioGroup rg_money;
    private CheckBox cb_zfb, cb_wx;
    /**
     * True only between onServiceConnected and onServiceDisconnected; MyTask reads it to decide
     * whether the service can be queried at all.
     */
    private boolean mBind = false;
    /**
     * Filled from the service's queryCplc reply in MyTask and sent with the order request; it
     * stays empty until then.
     */
    private String mCplc = "";
    private ISmartcardOpenService mISmartcardOpenService;
    /**
     * Replaced by a new value from StringUtils.getRandomString each time CreateOrder runs; the
     * status query, card recharge and result page all use the value from the latest order.
     */
    private String orderNo = "";
    /**
     * Kept as a string in the smallest currency unit: 2000 goes with the label ¥ 20.00. It is sent
     * as both the pay amount and the target amount of the order.
     */
    private String money = "2000";//充值金额
    private String mCardno = "";//卡号
    private String mBalane = "";//当前卡内余额
    private String channelType = "01";//支付方式  微信：00 支付宝：01
    /**
     * Indexed 0 to 3 by the four radio buttons; the default money equals entry 0, so an untouched
     * group still orders 2000.
     */
    private String[] moneylist = {"2000", "3000", "5000", "10000"};
    /**
     * Created anew by each call to recharge.
     */
    private CardServiceHelp mCardHelp = null;
    /**
     * Read once in initView and sent with every order request.
     */
    private String imei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_huaweirecharge);
        // initView reads the card number and balance from the launching intent's extras, so the
        // activity expects them to be present.
        initView();

        // Binding is asynchronous; mISmartcardOpenService stays null until onServiceConnected
        // fires.
        bindServiceOppo();
    }


    private void initView() {
        // Registered here and unregistered in onDestroy, so WeChat payment results posted as
        // EventbusBean reach EventBusAccept only while this activity exists.
        EventBus.getDefault().register(this);
        iwxapi = WXAPIFactory.createWXAPI(this, null); //初始化微信api
        iwxapi.registerApp(Config.WxApp_Id); //注册appid
        // getExtras() is dereferenced directly, so the intent must carry an extras bundle with
        // balane and cardno.
        mBalane = getIntent().getExtras().getString("balane");
        mCardno = getIntent().getExtras().getString("cardno");
        imei = StringUtils.getDeviceId(this);

        tv_allmoney = findViewById(R.id.tv_allmoney);
        rg_money = findViewById(R.id.rg_money);
        cb_zfb = findViewById(R.id.cb_zfb);
        cb_wx = findViewById(R.id.cb_wx);
        rg_money = findViewById(R.id.rg_money);

        findViewById(R.id.tv_next).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        // The two checkboxes act as a pair: checking one sets channelType and unchecks the other.
        // Unchecking does nothing, so if the user clears the checked box, channelType keeps its
        // last value, e.g. still 01 after clearing the Alipay box.
        cb_zfb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    channelType = "01";
                    cb_wx.setChecked(false);
                }
            }
        });

        cb_wx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    channelType = "00";
                    cb_zfb.setChecked(false);
                }
            }
        });

        // Each button sets both the label and money from moneylist; any id not listed leaves money
        // unchanged.
        rg_money.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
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

    @Subscribe(threadMode = ThreadMode.MAIN) //在UI线程执行
    public void EventBusAccept(EventbusBean msg) {
        // Only events whose classname equals the literal checked here are handled, and data must
        // parse as an int or parseInt throws. A client-side success is not trusted: mNum is reset
        // to 3 and the server is polled for the real order status.
        if (msg.classname.equals("HuaweiRechargeActivity")) {
            switch (Integer.parseInt(msg.data)) {
                case -2://支付取消
                    ToastUtils.showShort("支付取消", OppoRechargeActivity.this);
                    break;
                case -1://支付失败
                    ToastUtils.showShort("支付失败", OppoRechargeActivity.this);
                    break;
                case 0://支付成功
                    mNum = 3;
                    showDialog("正在查询支付结果，请稍后");
                    getOrderQuery();
                    break;
                default:
                    ToastUtils.showShort("支付失败", OppoRechargeActivity.this);
                    break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Both are released here to pair with the register in initView and the bind in onCreate.
        EventBus.getDefault().unregister(this);
        unbindWalletService();
        super.onDestroy();
    }



    /*
  * 绑定OPPO服务
  *
  * */
    private void bindServiceOppo() {
        try {
            Intent intent = new Intent("com.nearme.wallet.sdk.nfc.action.TRANSIT_OPEN_SERVICE");
            intent.setPackage(ServiceHelp.getPackageName(this));
            // bindService returns false when no service matches the intent; the screen then
            // closes, since every later step needs the service.
            boolean success = this.bindService(intent, serviceConnection, this.BIND_AUTO_CREATE);//绑定服务
            if (!success) {
                ToastUtils.showShort("当前设备不支持OPPO服务", this);
                finish();
            }
        } catch (Exception e) {
            ToastUtils.showShort("绑定OPPO服务失败", getApplicationContext());
            finish();
        }

    }

    private ServiceConnection serviceConnection = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // asInterface wraps the binder in the AIDL proxy that queryCplc and recharge are
            // called on.
            mISmartcardOpenService = ISmartcardOpenService.Stub.asInterface(iBinder);
            mBind = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mISmartcardOpenService = null;
            mBind = false;
        }
    };

    /*
    * 取消绑定
    * */
    private void unbindWalletService() {
        // serviceConnection is assigned at field initialization, so this unbinds whenever
        // onDestroy runs.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

    }

    private IWXAPI iwxapi;//微信
    /**
     * Tags the Alipay result message so mHandler can recognise it.
     */
    private static final int SDK_PAY_FLAG = 1;


    /*
     * 获取订单号
     * */
    private void CreateOrder() {
        // The order fields go into data, which is serialized to JSON and signed; param is the
        // outer envelope actually posted.
        Map<String, Object> param = new HashMap<>();
        Map<String, String> data = new HashMap<>();
        data.put("currentStep", "BOF");
        data.put("walletId", Config.walletId);
        data.put("imei", imei);
        data.put("cardNo", mCardno);
        // The new order number is stored in the field within the same expression, so every later
        // step refers to this order.
        data.put("orderNo", orderNo = StringUtils.getRandomString(0, 32));
        data.put("cplc", mCplc);
        data.put("orderType", "1");
        // userid is read from the logged-in user's JSON held in DataModule.data.
        data.put("userId", StringUtils.toJsonObject(DataModule.data).optString("userid"));  //用户id (已登录用户)
        data.put("channelType", channelType); //支付方式
        data.put("packageName", "com.aldatra.weex.yktApp");//包名
        data.put("deviceModel", Build.MODEL);//手机型号
        data.put("topupPayMoney", money);//(充值)支付金额
        data.put("topupDestMoney", money);//(充值)目标充值金额

        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature is the MD5 of the data JSON followed by timestamp, merchant code and key,
        // in that order; the data sent below is serialized again from the same map so the server
        // can rebuild this string.
        String str2 = (new Gson().toJson(data) + timestamp + Config.merchantCode + Config.Md5Key);
        String sign = MD5SignUtil.md5(str2);
        param.put("merchantCode", Config.merchantCode);
        param.put("data", new Gson().toJson(data));
        param.put("timestamp", timestamp);
        param.put("sign", sign);
        LogUtils.log("申请订单传参", new Gson().toJson(param));
        HttpUtils.postSign(HttpUtils.mUrl2, param, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {
                LogUtils.log("申请订单", result);
                JSONObject json = StringUtils.toJsonObject(result);
                try {
                    json = StringUtils.toJsonObject(StringUtils.optString(json, "data"));
                    // channelType is read when the reply arrives: 00 parses orderInfo as JSON for
                    // WeChat, 01 passes it as a raw string to Alipay, and any other value does
                    // nothing.
                    switch (channelType) {
                        case "00"://微信
                            JSONObject wxjsonobj = StringUtils.toJsonObject(StringUtils.optString(json, "orderInfo"));
                            weixinPay(wxjsonobj);
                            break;
                        case "01"://支付宝
                            String orderinfo = StringUtils.optString(json, "orderInfo");
                            LogUtils.log("测试参数支付宝", orderinfo);
                            zhifubao(orderinfo);
                            break;
                    }
                } catch (Exception e) {
                    // A parse failure clears the progress dialog and reports that no order number
                    // was obtained.
                    hideDialog();
                    ToastUtils.showShort("获取订单号失败", getApplication());
                }
            }

            @Override
            public void onError(String e) {
                // A network failure only hides the dialog and logs it; the user stays on this
                // screen and can try again.
                hideDialog();
                LogUtils.log("申请订单", "失败" + e);
            }
        });
    }


    /*
        *   微信支付
        *
        * */
    private void weixinPay(JSONObject json) {
        // Stops before building the request if the WeChat package is not installed.
        if (!StringUtils.isAppAvilible(OppoRechargeActivity.this, "com.tencent.mm")) {
            ToastUtils.showShort("微信未安装，请先安装微信", getApplication());
            return;
        }

        // The request is sent only when the installed WeChat reports an API level at or above this
        // threshold; its outcome comes back later through EventBus.
        if (iwxapi.getWXAppSupportAPI() >= 0x22000001) {
            LogUtils.log("微信支付==", json.toString());
            PayReq request = new PayReq();
            request.appId = Config.WxApp_Id;
            // Fields other than appId and packageValue are copied from orderInfo; optString yields
            // an empty string for any missing key.
            request.partnerId = json.optString("partnerId");
            request.prepayId = json.optString("prepayId");
            request.packageValue = "Sign=WXPay";
            request.nonceStr = json.optString("nonceStr");
            request.timeStamp = json.optString("timeStamp");
            request.sign = json.optString("sign");
            iwxapi.sendReq(request);
        } else {
            ToastUtils.showShort("当前版本不支持", this);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there and receives the Alipay result posted from zhifubao's worker
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.log("支付宝返回===", msg.what + "");
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String result = payResult.getResult();
                    LogUtils.log("支付宝返回", result);
                    // An empty result ends handling with no toast and no result page.
                    if (StringUtils.isEmpty(result)) {
                        return;
                    }
                    JSONObject obj1 = StringUtils.toJsonObject(result);
                    // The outcome code sits inside alipay_trade_app_pay_response; 10000 is taken
                    // as paid and starts the server poll, while every other code goes straight to
                    // the failure page.
                    obj1 = StringUtils.toJsonObject(obj1.optString("alipay_trade_app_pay_response"));
                    String code = obj1.optString("code");
                    if (code.equals("10000")) {
                        mNum = 3;
                        getOrderQuery();
                    } else {
                        gotoPaySuccess("N");
                    }
                }
            }
        }
    };

    private void zhifubao(final String attach) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(OppoRechargeActivity.this);//支付宝
                Map<String, String> result = alipay.payV2(attach, true);
                Log.i("msp", result.toString());

                // The result map is handed to mHandler rather than used here, because the UI work
                // in handleMessage must not run on this worker thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created alongside the activity, so each delayed poll and its network call start from that
     * thread.
     */
    Handler mHandlerQuery = new Handler();
    /**
     * Number of re-polls left while the server still reports processing; it is set to 3 before
     * polling starts.
     */
    private int mNum;

    /*
* 充值订单查询
* */
    private void getOrderQuery() {
        showDialog("正在查询支付结果，请稍后");
        // Each poll waits 3000 ms first. With mNum at 3, processing replies step it down to 2, 1
        // and 0, and the fourth processing reply gives up and shows the failure page, about 12
        // seconds after polling began.
        mHandlerQuery.postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> param = new HashMap<>();
                param.put("currentStep", "BOF");
                // Only the current orderNo is queried, so the status always belongs to the most
                // recent order.
                param.put("orderNo", orderNo);

                String timestamp = String.valueOf(System.currentTimeMillis());
                String str2 = (new Gson().toJson(param) + timestamp + Config.merchantCode + Config.Md5Key);
                Map<String, Object> param1 = new HashMap<>();
                String sign = MD5SignUtil.md5(str2);
                param1.put("merchantCode", Config.merchantCode);
                param1.put("data", new Gson().toJson(param));
                param1.put("timestamp", timestamp);
                param1.put("sign", sign);
                LogUtils.log("充值订单查询传参", new Gson().toJson(param1));
                HttpUtils.postSign(HttpUtils.mUrl3, param1, new HttpUtils.Result() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.log("充值订单查询", result);
                        JSONObject json = StringUtils.toJsonObject(result);
                        json = StringUtils.toJsonObject(StringUtils.optString(json, "data"));
                        // respCode 0000 means the query itself succeeded; orderStatus then decides
                        // whether to poll again, show the failure page or write the card.
                        if (StringUtils.optString(json, "respCode").equals("0000")) {
                            switch (StringUtils.optString(json, "orderStatus")) {
                                case "1"://处理中
                                    if (mNum != 0) {
                                        mNum--;
                                        getOrderQuery();
                                    } else {
                                        gotoPaySuccess("N");
                                    }
                                    break;
                                case "2"://充值失败
                                    gotoPaySuccess("N");
                                    break;
                                case "3"://充值成功
                                    // The payment is confirmed by the server before the card is
                                    // written; the dialog stays up through recharge and is hidden
                                    // in its callback.
                                    recharge();//卡片充值
                                    break;
                            }
                        } else {
                            hideDialog();
                            gotoPaySuccess("N");
                        }
                    }

                    @Override
                    public void onError(String e) {
                        hideDialog();
                        gotoPaySuccess("N");
                        LogUtils.log("充值订单查询", "失败" + e);
                    }
                });
            }
        }, 3000);

    }


    /*
     *  卡片充值
     *
     * */
    private void recharge() {
        // The InputInter supplies the call CardServiceHelp runs; it returns the service's reply
        // string, or an empty string when the remote call throws.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {
                    //调用卡片充值接口
                    HashMap<String, String> map = new HashMap<>();
                    map.put("issuerID", Config.oppoIssueid);
                    map.put("orderNo", orderNo);
                    map.put("spID", Config.oppoSpid);
                    map.put("operation", "1");
                    LogUtils.log("卡片充值传参", gson.toJson(map));
                    result = mISmartcardOpenService.recharge(map);
                    LogUtils.log("卡片充值返回参数-----", result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String sortRandom, String json) {
                try {
                    hideDialog();
                    // resultCode 0 in the service's JSON reply counts as a written card and any
                    // other code shows the failure page; an exception while parsing only shows a
                    // toast and leaves this screen open.
                    if ("0".equals(StringUtils.optString(StringUtils.toJsonObject(json), "resultCode"))) {
                        gotoPaySuccess("Y");
                    } else {
                        gotoPaySuccess("N");
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("充值异常", getApplicationContext());
                }
            }
        });
        mCardHelp.start();


    }

    /**
     * Shared serializer for the recharge log and the result page bundle.
     */
    private Gson gson = new Gson();

    /*
     * 跳转充值结果页
     *
     * @param status Y充值成功  N充值失败
     * */
    private void gotoPaySuccess(String status) {
        Bundle bundle = new Bundle();
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        map.put("cardno", mCardno);
        // The balance shown on the result page is computed here rather than read back from the
        // card: a balane of 500 and a money of 2000 give 2500, for both Y and N status.
        map.put("balane", (StringUtils.parseInt(mBalane) + StringUtils.parseInt(money)) + "");
        map.put("money", money);
        map.put("paytype", channelType);
        map.put("orderNo", orderNo);
        map.put("type", "OPPO");
        // The result page receives everything as one JSON string under the data key.
        bundle.putString("data", gson.toJson(map));
        gotoActivity(bundle, PaySuccessActivity.class);
        // finish removes this screen, so going back from the result page does not return here.
        finish();
    }


    /*
     * 自定义dialog
     *
     * */
    private void initTipsDialog() {
        int windowsWidth = StringUtils.getScreenWidth(this);
        // The dialog is 85 percent of the screen width, e.g. a 1080 px screen gives 918 px.
        double targetWidth = windowsWidth * .85;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_deposit)
                .setDialogWidth((int) targetWidth)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        // The first text row is hidden; the other two carry the balance warning
                        // and the confirmation question.
                        viewHolder.setViewVisable(R.id.ll_text1, false);
                        viewHolder.setText(R.id.tv_text2, "卡内余额超过20元，不能退钱删卡");
                        viewHolder.setText(R.id.tv_text3, "确认是否充值？");
                    }
                })
                .addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog dialog) {
                        switch (view.getId()) {
                            case R.id.tv_ascertain:
                                dialog.dismiss();

                                showDialog("正在充值请稍后。。。");
                                // Confirming starts the chain: MyTask reads the CPLC, then
                                // CreateOrder posts the order and payment begins.
                                new MyTask().execute();
                                break;
                            case R.id.tv_close:
                                dialog.dismiss();
                                break;

                        }

                    }
                }).create()
                .show();
    }


    /*
    * 开启服务
    *
    * */
    class MyTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String s = "";
            try {
                // If the service is not yet connected nothing is queried; s stays empty and
                // onPostExecute only hides the dialog.
                if (mBind) {
                    s = mISmartcardOpenService.queryCplc();
                    LogUtils.log("获取Cplc-----", s);
                    // A final copy is needed because the anonymous Inter below captures it.
                    String finalS = s;
                    MainHandlerUtils.backMian(new Inter() {
                        @Override
                        public void back() {
                            JSONObject jsonObject = StringUtils.toJsonObject(finalS);
                            // resultCode 0 means success; the cplc is taken from the nested data
                            // object and the order request is made right away.
                            if (jsonObject.optInt("resultCode") == 0) {
                                JSONObject json = StringUtils.toJsonObject(StringUtils.optString(jsonObject, "data"));
                                mCplc = StringUtils.optString(json, "cplc");
                                CreateOrder();

                            } else {
                                ToastUtils.showShort("华为服务开启异常", getApplication());
                            }
                        }
                    });
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed remote call only hides the progress dialog.
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        hideDialog();
                    }
                });
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            LogUtils.log("测试参数==", s);
            super.onPostExecute(s);
            // AsyncTask already calls onPostExecute on the UI thread; the dialog is hidden here
            // for every outcome of doInBackground.
            MainHandlerUtils.backMian(new Inter() {
                @Override
                public void back() {
                    hideDialog();
                }
            });

        }
    }


    @Override
    public void onClick(View view) {
        // Back simply finishes; next only opens the confirmation dialog, and nothing is charged
        // until its confirm button is pressed.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                initTipsDialog();
                break;
        }
    }

}
