/*
 * Runs a stored-value card top-up for the card number passed in the intent extras, chaining a
 * payment, card commands and three gateway calls. A tap on tv_next re-reads the card over NFC, and
 * only a matching card number lets creatOrder create the order. The order reply sets mPosid and
 * mOrderid, and mPaytype picks the payment: Alipay PayTask or CcbPayPlatform. A successful payment
 * starts whiteCardStup1, whose card reply feeds rechargeStup2, whose server reply feeds
 * rechargeStup3, whose card reply feeds uploadRechargeResult. Each step is called only from the
 * success branch of the one before, so the shared fields and uploadComplete are filled before they
 * are read.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.symetor.ccbnetpay.message.CcbPayResultListener;
import com.symetor.ccbnetpay.platform.CcbPayPlatform;
import com.symetor.ccbnetpay.platform.Platform;
import com.mellebex.cmisdk.core.CMIHandler;
import com.mellebex.cmisdk.core.CMIResp;
import com.mellebex.cmisdk.core.CMISDK;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldatra.weex.model.AliPayResult;
import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.MainHandlerUtils;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.bean.CardInfoBean;
import com.aldatra.weex.yktApp.event.Inter;
import com.aldatra.weex.yktApp.model.EventBusBean;
import com.aldatra.weex.yktApp.nfc.BaseNfcUtils;
import com.aldatra.weex.yktApp.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * @describe 手机符合卡充值
 */

public class MobileCardRechargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message what-code that zhifubao's worker thread uses to hand the Alipay result map to
     * mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    RoundImageView ll;


    private CheckBox cb_zfb, cb_jh;
    private RadioGroup rg_money;
    private TextView tv_allmoney;
    /**
     * Amounts are in hundredths of a yuan, since the radio listener shows "¥ 20.00" for "2000".
     * The four radio ids map to the first four entries.
     */
    private String[] moneylist = new String[]{"2000", "3000", "5000", "10000", "100"};
    /**
     * Starts at the first amount, so an order can be created before any radio button is picked.
     */
    private String mTxnamt = "2000";
    private String mCardNo="";
    private String mBalance="";
    /**
     * "01" sends creatOrder to zhifubao and "03" to jianhangPay. The two checkbox listeners set
     * it, and it is also sent as paypantype in the order and verification requests.
     */
    private String mPaytype = "01";
    /**
     * Both are set from the order_create reply. mPosid is also appended to the third card command
     * built in whiteCardStup1.
     */
    private String mPosid = "";
    private String mOrderid = "";
    private boolean isOpen=false;
    private BaseNfcUtils mNfcUtils;
    /**
     * Null until rechargeStup2 fills it with the card values sent for verification.
     * uploadRechargeResult then adds a "tac" entry and sends the whole map again.
     */
    private Map<String, Object> uploadComplete;

    /**
     * Created while the activity is constructed on the main thread, so this no-argument Handler
     * delivers there, which lets the Alipay result show dialogs and toasts.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            LogUtils.log("支付宝返回what===", msg.what + "");
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    LogUtils.log("支付宝返回obj===", msg.obj + "");
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    LogUtils.log("支付宝返回", resultInfo);
                    // An empty result string ends the flow without any message to the user.
                    if (!StringUtils.isEmpty(resultInfo)) {
                        JSONObject resultobj = StringUtils.toJsonObject(resultInfo);
                        // The result is JSON whose alipay_trade_app_pay_response member is itself
                        // a JSON string, so it is parsed twice before its code is read.
                        JSONObject resobj = StringUtils.toJsonObject(resultobj.optString("alipay_trade_app_pay_response"));
                        String code = resobj.optString("code");
                        // Only the code "10000" counts as paid. The progress dialog opened here
                        // stays up until a later step finishes or fails and hides it.
                        if (code.equals("10000")) {
                            showDialog("正在充值，请稍后");
                            whiteCardStup1();
                        } else {
                            ToastUtils.showShort("支付失败，请稍后再试", getApplication());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobilecardrecharge);
        initView();
    }

    /**
     * Wires the views and reads cardno and balance from the intent. Without extras mCardNo stays
     * empty, so the card-number check in onClick cannot match a card number that is not empty.
     */
    private void initView() {
        initBase();
        mTitle.setText("卡片充值");
        findViewById(R.id.tv_next).setOnClickListener(this);
        mNfcUtils = new BaseNfcUtils(this);
        cb_zfb = findViewById(R.id.cb_zfb);
        cb_jh = findViewById(R.id.cb_jh);
        rg_money = findViewById(R.id.rg_money);
        tv_allmoney = findViewById(R.id.tv_allmoney);

        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            mCardNo = bundle.getString("cardno");
            mBalance = bundle.getString("balance");
        }
        // The two checkboxes act as one choice. Checking one unchecks the other, and that uncheck
        // fires the other listener with false, which is ignored, so mPaytype keeps the newly
        // checked value. Unchecking both by hand leaves the last value in place.
        cb_zfb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cb_jh.setChecked(false);
                    mPaytype = "01";

                }
            }
        });
        cb_jh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cb_zfb.setChecked(false);
                    mPaytype = "03";
                }
            }
        });
        // Each listed radio id sets both the shown total and mTxnamt. Any other id changes
        // neither.
        rg_money.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_bt1:
                        tv_allmoney.setText("¥ 20.00");
                        mTxnamt = moneylist[0];
                        break;
                    case R.id.rb_bt2:
                        tv_allmoney.setText("¥ 30.00");
                        mTxnamt = moneylist[1];
                        break;
                    case R.id.rb_bt3:
                        tv_allmoney.setText("¥ 50.00");
                        mTxnamt = moneylist[2];
                        break;
                    case R.id.rb_bt4:
                        tv_allmoney.setText("¥ 100.00");
                        mTxnamt = moneylist[3];
                        break;
                }
            }
        });
    }

    /**
     * 充值创建订单事件
     */
    private void creatOrder() {
        // The user id saved in SPUtils is required. Without it no order is created and no progress
        // dialog is shown.
        String customerno = (String) SPUtils.get("userid", "");
        if (StringUtils.isEmpty(customerno)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录", getApplication());
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("customerno", customerno);
        params.put("txnamt", mTxnamt);
        params.put("acqpan", mCardNo);
        params.put("acqpantype", "00");
        params.put("paypantype", mPaytype);
        params.put("convkey", "FFFFFFFFFFFF");
        params.put("devicetype", "00");
        params.put("deviceid", "FFFFFFFFFFFF");
        showDialog("请稍后");
        HttpUtils.oldpost("http://app.cardservice.example:52001/gateway/api2/order_create", params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {
                hideDialog();
                LogUtils.log("创建订单成功", result);
                JSONObject jb = StringUtils.toJsonObject(result);
                String responsecode = StringUtils.optString(jb, "responsecode");
                String responsedesc = StringUtils.optString(jb, "responsedesc");
                // Only "000000" is success. Any other code is shown as the description followed by
                // the code in brackets.
                if (responsecode.equals("000000")) {
                    // txnspec arrives as a JSON string nested in the reply, so it is parsed on its
                    // own. It carries both posid and the payment orderinfo.
                    JSONObject txnspecjb = StringUtils.toJsonObject(StringUtils.optString(jb, "txnspec"));
                    mPosid = StringUtils.optString(txnspecjb, "posid"); //返回指令初始化第3步使用
                    mOrderid = StringUtils.optString(jb, "orderid");
                    // An mPaytype other than "01" or "03" creates the order but starts no payment.
                    if (mPaytype.equals("01")) {
                        String orderinfo = StringUtils.optString(txnspecjb, "orderinfo");
                        zhifubao(orderinfo);
                    } else if (mPaytype.equals("03")) {
                        jianhangPay(StringUtils.optString(txnspecjb, "orderinfo"));
                    }

                } else {
                    ToastUtils.showShort(responsedesc + "(" + responsecode + ")", MobileCardRechargeActivity.this);
                }
            }

            @Override
            public void onError(String errorMsg) {
                hideDialog();
                LogUtils.log("创建订单失败", errorMsg);
                ToastUtils.showShort(errorMsg, getApplication());
            }
        });
    }

    /**
     * Starts the CCB app-or-H5 payment with the server's orderinfo. Its listener, not this method,
     * decides whether the card is written.
     */
    private void jianhangPay(String params) {
        if (StringUtils.isEmpty(params)) {
            ToastUtils.showShort("支付下单异常，请再次下单", getApplication());
        } else {
            CcbPayPlatform ccbPayPlatform = new CcbPayPlatform.Builder()
                    .setActivity(this)
                    .setListener(new CcbPayResultListener() {
                        @Override
                        public void onSuccess(Map<String, String> data) {
                            //接口请求成功!
                            LogUtils.log("CCB", "接口请求成功 --" + data);
                            // Only a SUCCESS entry equal to "Y" goes on to write the card. Any
                            // other reply shows the failure toast instead.
                            if (data != null && !data.get("SUCCESS").isEmpty() && data.get("SUCCESS").equals("Y")) {
                                //返回成功
                                whiteCardStup1();
                            } else {
                                //返回失败
                                ToastUtils.showShort("支付失败，请稍后再试", getApplication());
                            }
                        }

                        // A failed CCB request is only logged. The user sees no message.
                        @Override
                        public void onFailed(String errorMsg) {
                            //error_info: 错误信息
                            LogUtils.log("CCB", "接口请求失败 --" + errorMsg);
                        }
                    })
                    .setParams(params)
                    .setPayStyle(Platform.PayStyle.APP_OR_H5_PAY)
                    .build();
            ccbPayPlatform.pay();
        }
    }

    /**
     * Passes the orderinfo from creatOrder unchanged to PayTask.payV2 on a new thread. An empty
     * value is reported instead.
     */
    private void zhifubao(String params) {
        if (StringUtils.isEmpty(params)) {
            ToastUtils.showShort("支付下单异常，请再次下单", getApplication());
        } else {
            // 必须异步调用
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(MobileCardRechargeActivity.this);
                    String finerOrderInfo = params;
                    // payV2 blocks this worker thread until the Alipay flow returns its result
                    // map.
                    Map<String, String> result = alipay.payV2(finerOrderInfo, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    // Posting through mHandler brings the result back to the main thread, where
                    // handleMessage decides whether to write the card.
                    mHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }


    }


    /**
     * Sends three commands to the card in one transiveAPDU batch. The handler reads the reply to
     * the third command and passes it on to rechargeStup2.
     */
    private void whiteCardStup1() {
        String whiteCardStup1Txn = "00A40000023F01";
        String whiteCardStup2Txn = "00200000021234";//PIN校验指令
        // Built from fixed hex fields, the amount in hex and mPosid. For example, mTxnamt "2000"
        // gives Integer.toHexString "7d0", which flushLeft receives with '0' and length 8 before
        // mPosid is appended.
        String whiteCardStup3Txn = "80500002" + "0B" + "01" + StringUtils.flushLeft('0', 8L, Integer.toHexString(Integer.parseInt(mTxnamt))) + mPosid;
        String sendData[] = new String[3];
        sendData[0] = whiteCardStup1Txn;
        sendData[1] = whiteCardStup2Txn;
        sendData[2] = whiteCardStup3Txn;
        LogUtils.log("充值初始化指令", JSON.toJSONString(sendData));
        // The SDK reports through onResp or onErrorResp, and both hand their work to the main
        // thread through backMian before touching toasts or the dialog.
        CMISDK.INSTANCE.transiveAPDU(sendData, new CMIHandler() {
            @Override
            public void onResp(CMIResp cmiResp) {
                //把获取到的数据拼装到放到中心服务器进行校验和返回数据解析
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        // The try also covers rechargeStup2, which runs synchronously here. A
                        // short data list, a failed cast or a bad hex field therefore ends in the
                        // same failure toast and hidden dialog.
                        try {
                            LogUtils.log("充值初始化==", cmiResp.toString());
                            int resultcode = cmiResp.getResultCode(); // 0成功 -1失败
                            if (resultcode == 0) {
                                ArrayList<String> resultdata = (ArrayList<String>) cmiResp.getData();
                                // Index 2 holds the reply to sendData[2], the third command, whose
                                // fields rechargeStup2 cuts out.
                                String whiteCardStup3RespCode = resultdata.get(2); //获取指令2返回的apdu
                                if (StringUtils.checkApdu(whiteCardStup3RespCode, "9000")) { //校验指令2返回apdu是否正常
                                    rechargeStup2(whiteCardStup3RespCode);
                                } else {
                                    ToastUtils.showShort("充值指令初始化失败", getApplication());
                                    hideDialog();
                                }

                            } else {
                                ToastUtils.showShort("充值指令初始化失败", getApplication());
                                hideDialog();
                            }
                        } catch (Exception e) {
                            // Any exception, including one from rechargeStup2's parsing, stops the
                            // recharge before any request to order_recharge_request.
                            LogUtils.log("充值初始化==", "异常");
                            ToastUtils.showShort("充值指令初始化失败", getApplication());
                            hideDialog();
                        }

                    }
                });
            }

            @Override
            public void onErrorResp(CMIResp cmiResp) {
                LogUtils.log("充值初始化失败==onErrorResp", cmiResp.toString());
                // An SDK-level error shows the raw response text and closes the progress dialog.
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        ToastUtils.showShort(cmiResp.toString(), getApplication());
                        hideDialog();
                    }
                });
            }
        });


    }

    /**
     * Cuts the third command's reply into fixed hex fields and sends them with the order to
     * order_recharge_request. It then passes the returned date-time and mac2 to rechargeStup3.
     */
    private void rechargeStup2(String whiteCardStup3RespCode) {
        // Characters 0-8 are the balance and 8-12 the counter, both turned from hex into decimal
        // strings. For example, "000007D0" gives "2000" and "0005" gives "5". A reply shorter than
        // 32 characters throws, and the caller's try catches it.
        String befbalance = String.valueOf(Integer.parseInt(whiteCardStup3RespCode.substring(0, 8), 16));      //余额
        String cardcnt = String.valueOf(Integer.parseInt(whiteCardStup3RespCode.substring(8, 12), 16));       //卡片交易序号
        // cardrand and mac1 stay as hex text and are sent as read.
        String cardrand = whiteCardStup3RespCode.substring(16, 24);
        String mac1 = whiteCardStup3RespCode.substring(24, 32);
        String customerno = (String) SPUtils.get("userid", "");
        Map<String, Object> txnspec = new HashMap<>();
        txnspec.put("befbalance", befbalance);
        txnspec.put("cardcnt", cardcnt);
        txnspec.put("cardrand", cardrand);
        txnspec.put("posid", mPosid);
        txnspec.put("mac1", mac1);
        // Kept in a field because uploadRechargeResult sends this same map again with the tac
        // added.
        uploadComplete = txnspec; //缓存数据,上送充值结果用
        Map<String, Object> params = new HashMap<>();
        params.put("acqpan", mCardNo);
        params.put("orderid", mOrderid);
        params.put("paypantype", mPaytype);
        params.put("deviceid", "FFFFFFFFFFFF");
        params.put("devicetype", "00");
        params.put("posid", mPosid);
        params.put("convkey", "FFFFFFFFFFFF");
        params.put("cardRechargeMethodType", "1");
        // txnspec travels as a JSON string inside the form parameters, the same shape in which the
        // server returns its own txnspec.
        params.put("txnspec", HttpUtils.gson.toJson(txnspec));
        params.put("acqpantype", "00");
        params.put("customerno", customerno);
        params.put("txnamt", mTxnamt);
        // Retitles the progress dialog that is already open instead of opening a new one.
        mDialog.setTitle("正在进行卡片校验");
        HttpUtils.oldpost("http://app.cardservice.example:52001/gateway/api2/order_recharge_request", params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {
                LogUtils.log("卡片M1校验成功", result);
                JSONObject jb = StringUtils.toJsonObject(result);
                String responsecode = StringUtils.optString(jb, "responsecode");
                String responsedesc = StringUtils.optString(jb, "responsedesc");
                if (responsecode.equals("000000")) {
                    JSONObject txnspecjb = StringUtils.toJsonObject(StringUtils.optString(jb, "txnspec"));  //业务信息
                    // The date and time strings are joined in that order to form one field of the
                    // next card command.
                    String txndate = StringUtils.optString(txnspecjb, "txndate") + StringUtils.optString(txnspecjb, "txntime");  //更新DateTime
                    String mac2 = StringUtils.optString(txnspecjb, "mac2");
                    // Balance plus top-up in the same hundredths unit. For example, a balance of
                    // 1000 and an mTxnamt of "2000" give 3000.
                    int newcardamt = Integer.parseInt(befbalance) + Integer.parseInt(mTxnamt);  //卡中的余额＋充值面额
                    rechargeStup3(txndate, mac2, newcardamt);
                } else {
                    hideDialog();
                    ToastUtils.showShort(responsedesc + "(" + responsecode + ")", getApplication());
                }
            }

            @Override
            public void onError(String errorMsg) {
                hideDialog();
                LogUtils.log("卡片M1校验失败", errorMsg);
                ToastUtils.showShort(errorMsg, getApplication());
            }
        });
    }

    private void rechargeStup3(String txndate, String mac2, final int newcardamt) {
        // One command made of fixed hex, the joined date-time and mac2 from the server, sent on
        // its own, so its reply is entry 0.
        String rechargeStup3 = "80520000" + "0B" + txndate + mac2;
        String sendData[] = new String[1];
        sendData[0] = rechargeStup3;
        CMISDK.INSTANCE.transiveAPDU(sendData, new CMIHandler() {
            @Override
            public void onResp(CMIResp cmiResp) {
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        try {
                            LogUtils.log("充值指令==", cmiResp.toString());
                            int resultcode = cmiResp.getResultCode(); // 0成功 -1失败
                            if (resultcode == 0) {
                                ArrayList<String> resultdata = (ArrayList<String>) cmiResp.getData();
                                String rechargeStup3RespCode = resultdata.get(0); //获取充值指令返回的apdu
                                if (StringUtils.checkApdu(rechargeStup3RespCode, "9000")) {
                                    // The first eight characters of a reply that passes the "9000"
                                    // check are kept as the tac and reported to the server.
                                    String tac = rechargeStup3RespCode.substring(0, 8); //获取tac上送给中心服务
                                    uploadRechargeResult(tac);
                                } else {
                                    hideDialog();
                                    ToastUtils.showShort("充值指令执行失败", getApplication());
                                }
                            } else {
                                hideDialog();
                                ToastUtils.showShort("充值指令执行失败", getApplication());
                            }
                        } catch (Exception e) {
                            LogUtils.log("充值指令==", "异常");
                            hideDialog();
                            ToastUtils.showShort("充值指令执行失败", getApplication());
                        }

                    }
                });
            }

            @Override
            public void onErrorResp(CMIResp cmiResp) {
                // Closes the progress dialog and shows the raw response text as a toast.
                hideDialog();
                MainHandlerUtils.backMian(new Inter() {
                    @Override
                    public void back() {
                        ToastUtils.showShort(cmiResp.toString(), getApplication());
                    }
                });
            }
        });
    }

    /**
     * Shows a centred dialog 85% of the screen width with only the confirm button. Confirming also
     * finishes the activity, so each message shown through it ends this recharge screen.
     */
    private void initTipsDialog(final String msg, final String type) {
        double x = StringUtils.getScreenWidth(this) * 0.85;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_choice)
                .setDialogWidth((int) x)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        TextView tv_context = (TextView) viewHolder.getView(R.id.tv_context);
                        tv_context.setText(msg);
                        TextView close = (TextView) viewHolder.getView(R.id.tv_close);
                        View lv = viewHolder.getView(R.id.v_line);
                        // Hiding tv_close and its divider leaves tv_ascertain as the only visible
                        // button, even though a click handler is still registered for tv_close.
                        lv.setVisibility(View.GONE);
                        close.setVisibility(View.GONE);
                    }
                })
                .addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog baseDialog) {
                        switch (view.getId()) {
                            case R.id.tv_ascertain:
                                baseDialog.dismiss();
                                finish();
                                break;
                            case R.id.tv_close:
                                baseDialog.dismiss();
                                break;
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Reports the finished card write to order_recharge_complete. It must follow rechargeStup2,
     * because it adds the tac to uploadComplete, which rechargeStup2 creates.
     */
    private void uploadRechargeResult(String tac) {
        String customerno = (String) SPUtils.get("userid", "");
        uploadComplete.put("tac", tac);
        Map<String, Object> params = new HashMap<>();
        params.put("acqpan", mCardNo);
        params.put("orderid", mOrderid);
        params.put("paypantype", "01");
        params.put("deviceid", "FFFFFFFFFFFF");
        params.put("devicetype", "00");
        params.put("posid", mPosid);
        params.put("convkey", "FFFFFFFFFFFF");
        params.put("cardRechargeMethodType", "1");
        params.put("txnspec", HttpUtils.gson.toJson(uploadComplete)); //M1充值返回数据json
        params.put("acqpantype", "00");
        params.put("customerno", customerno);
        params.put("txnamt", mTxnamt);
        mDialog.setTitle("正在上送充值结果");
        // A "000000" reply shows the success dialog and posts an EventBus event naming
        // "MobileCardActivity" with "updata", so subscribers can refresh the card data.
        HttpUtils.oldpost("http://app.cardservice.example:52001/gateway/api2/order_recharge_complete", params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {
                hideDialog();
                LogUtils.log("上送充值结果成功", result);
                JSONObject jb = StringUtils.toJsonObject(result);
                String responsecode = StringUtils.optString(jb, "responsecode");
                String responsedesc = StringUtils.optString(jb, "responsedesc");
                if (responsecode.equals("000000")) {
                    initTipsDialog("充值成功！", "1");
                    EventBus.getDefault().post(new EventBusBean("MobileCardActivity", "updata", ""));
                } else {
                    hideDialog();
                    ToastUtils.showShort(responsedesc + "(" + responsecode + ")", getApplication());
                }
            }

            // A network failure here is still shown as success and still posts the refresh event,
            // because rechargeStup3 has already written the card. Only the report to the server
            // was lost, as the log text records.
            @Override
            public void onError(String errorMsg) {
                hideDialog();
                LogUtils.log("充值成功,但上送充值结果失败", errorMsg);
                initTipsDialog("充值成功！", "1");
                EventBus.getDefault().post(new EventBusBean("MobileCardActivity", "updata", ""));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // Re-reads the card in the slot through the mobile SDK reader, so an order is only
                // made for the card number received from the previous screen.
                mNfcUtils.getCardInfo(BaseNfcUtils.MOBILESDK, new BaseNfcUtils.Result() {
                    @Override
                    public void onSuccess(String cardinfo) {
                        Gson gson=new Gson();
                        // The reader returns a JSON array of strings. Entry 2 holds the data that
                        // analysisCardinfo turns into a CardInfoBean with the card number.
                        List<String> listinfo=gson.fromJson(cardinfo,new TypeToken<List<String>>(){}.getType());
                        CardInfoBean bean=mNfcUtils.analysisCardinfo(listinfo.get(2));
                        // A different card stops the flow with a dialog that closes this screen
                        // when confirmed.
                        if(mCardNo.equals(bean.cardNo)){
                            creatOrder();
                        }else{
                            initTipsDialog("当前卡槽内卡片编号为:"+bean.cardNo+"，与前一页面读取的卡信息不一致，请退出页面后重试充值。", "1");
                        }

                    }

                    @Override
                    public void onError(String errorMsg) {
                        // A failed read also goes through initTipsDialog, so confirming it leaves
                        // the screen.
                        initTipsDialog("读卡信息失败，请稍后再试。", "1");
                    }
                });
                break;
        }
    }
}
