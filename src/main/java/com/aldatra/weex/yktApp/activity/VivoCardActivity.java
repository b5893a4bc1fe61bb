/*
 * Shows and manages a transit card held by the phone wallet's bus-card service. It checks the
 * wallet's version, binds the remote IRemoteNormalBusCardTask service and, once connected, reads
 * the device CPLC and then the card info to choose between the card-details panel and the
 * open-card panel. Each remote call is wrapped in a CardServiceHelp: an InputInter makes the call
 * and returns its JSON string, and a callback parses the resultCode. Most user actions re-read the
 * CPLC through getCplc, whose follow_up code picks the next step. Opening a card runs
 * getIssueCardConditions, then getOrderApply or a pending order number, then issueCard, then a
 * fresh query.
 */
package com.aldatra.weex.yktApp.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldatra.weex.yktApp.Application.SampleApplicationLike;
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
import com.aldatra.weex.yktApp.Utils.RsaUtils;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.bean.EventbusBean;
import com.aldatra.weex.yktApp.esaypop.EasyPopup;
import com.aldatra.weex.yktApp.esaypop.TriangleDrawable;
import com.aldatra.weex.yktApp.module.DataModule;
import com.vivo.buscard.IRemoteNormalBusCardTask;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Card number, balance, CPLC, transaction records and order number are kept in fields, so a later
 * step can use what an earlier callback stored.
 */
public class VivoCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Remote card service proxy; null until onServiceConnected and again after a disconnect, so
     * calls made in between fail inside the InputInter.
     */
    private IRemoteNormalBusCardTask mIMyService;
    /**
     * Replaced by a new helper for every remote call; only the most recent helper is held.
     */
    private CardServiceHelp mCardHelp = null;
    private LinearLayout ll_opencard;
    private ScrollView sv_cardinfo;
    private TextView tv_balance;
    private TextView tv_opencard;
    private TextView tv_cardno;
    /**
     * Card number from the last successful query; stays empty while no card exists, and then the
     * open-card panel is shown.
     */
    private String mCardno = "";
    /**
     * Balance string from the last query; starts as "0" so the remove-card check can parse it
     * before any query succeeds.
     */
    private String mBalance = "0";
    /**
     * Device CPLC written by each successful getCplc callback and read by deletion, order,
     * pending-order and recharge steps.
     */
    private String cplc = "";
    /**
     * Raw transRecords JSON text from the last query, passed unparsed to the order list screen.
     */
    private String transRecords = "";
    /**
     * Order number for issueCard: set fresh by getOrderApply, or taken from the pending order
     * found by getOpenCardDetails.
     */
    private String orderNo = "";
    private String channelType = "02";
    /**
     * "Y" means no pending order was found, so opening a card first applies for a new order; "N"
     * means the pending orderNo is reused and issueCard is called directly.
     */
    private String isCheck = "Y";
    private Gson gson = new Gson();
    private ImageView iv_back2;
    private EasyPopup mPop;
    /**
     * Holds the service error message shown when a query returns one of the known failure codes.
     */
    private TextView tv_errortext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Only wallet builds with versionCode 27000 or higher get the card screen. The
            // EventBus registration, the views and the service binding are all set up on this
            // branch alone.
            if (StringUtils.getAppInfo(this, "com.vivo.wallet").versionCode >= 27000) {
                setContentView(R.layout.act_vivoopencard);
                EventBus.getDefault().register(this);
                initView();
                bindRemoteService();
            } else {
                // Type "2" hides the cancel button, and its confirm button finishes the activity,
                // so the user cannot stay on an unsupported screen.
                initDialog("当前版本vivo钱包不支持手机交通卡", "2");
            }
        } catch (Exception e) {
            // Any exception during the version check, for example from reading the wallet's
            // package info, leads to the same unsupported-version dialog.
            initDialog("当前版本vivo钱包不支持手机交通卡", "2");
        }
    }

    /**
     * Lets other screens ask this one to refresh. Only events whose classname is
     * "VivoCardActivity" and whose action is "query" trigger a new card query; any other action is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventbusBean event) {
        if (event.classname.equals("VivoCardActivity")) {
            switch (event.action) {
                case "query":
                    queryCardinfo();
                    break;

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and unbinds the remote service before the base class tears the
        // activity down.
        EventBus.getDefault().unregister(this);
        unbindService(remoteService);
        super.onDestroy();
    }

    /**
     * Wires every clickable area to onClick and caches the views that later callbacks toggle
     * between the card-info and open-card states.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_back2).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        findViewById(R.id.tv_opencard).setOnClickListener(this);
        findViewById(R.id.ll_balance).setOnClickListener(this);
        findViewById(R.id.ll_supplement).setOnClickListener(this);
        findViewById(R.id.ll_removecard).setOnClickListener(this);
        findViewById(R.id.ll_orderlist).setOnClickListener(this);
        findViewById(R.id.ll_mobile).setOnClickListener(this);
        findViewById(R.id.iv_back2).setOnClickListener(this);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_cardno = (TextView) findViewById(R.id.tv_cardno);
        sv_cardinfo = (ScrollView) findViewById(R.id.sv_cardinfo);
        tv_opencard = (TextView) findViewById(R.id.tv_opencard);
        ll_opencard = (LinearLayout) findViewById(R.id.ll_opencard);
        tv_errortext = (TextView) findViewById(R.id.tv_errortext);
        initPop();
    }

    /**
     * Bridges binding to the startup query. After connecting it waits 500 ms and runs
     * getCplc("5"), which reads the CPLC and then calls queryCardinfo.
     */
    private ServiceConnection remoteService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL proxy that every InputInter in this class calls.
            mIMyService = IRemoteNormalBusCardTask.Stub.asInterface(service);
            // The Handler is created on the thread that runs this callback, so the delayed getCplc
            // starts on that same thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCplc("5");
                }
            }, 500);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the proxy so queryCardinfo's null guard catches calls made during the gap,
            // then binds again.
            mIMyService = null;
            bindRemoteService();
        }
    };

    /**
     * Binds the card service by action and package. A false return means the service cannot be
     * reached, so the screen closes; otherwise a loading dialog stays up until the first query
     * callback hides it.
     */
    private void bindRemoteService() {
        Intent intent = new Intent("com.vivo.buscard.RemoteService");
        intent.setPackage("com.vivo.wallet");
        boolean b = bindService(intent, remoteService, Context.BIND_AUTO_CREATE);
        LogUtils.log("测试打开服务卡详情页面", b + "--");
        if (!b) {
            ToastUtils.showShort("当前设备不支持vivo服务", this);
            finish();
        } else {
            showDialog("加载中。。。");
        }
    }

    /**
     * Reads the CPLC, stores it in the cplc field, then runs the step chosen by follow_up: "0"
     * delete dialog, "1" supplement screen, "2" open card, "3" pending-order check, "4" recharge,
     * "5" card query. An unknown code only refreshes cplc.
     */
    private void getCplc(final String follow_up) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String cplc = "";
                try {
                    // Any failure in the remote call leaves cplc empty, and the callback reports
                    // that as a load failure.
                    cplc = mIMyService.getCplc();
                } catch (Exception e) {

                }
                return cplc;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String path, String result) {
                // An empty result means the CPLC could not be read, so the loading dialog is
                // closed and no follow-up step runs.
                if (StringUtils.isEmpty(result)) {
                    ToastUtils.showShort("vivo服务加载失败", getApplicationContext());
                    hideDialog();
                    return;
                }
                try {
                    JSONObject jsonObj_result = StringUtils.toJsonObject(result);
                    String resultCode = StringUtils.optString(jsonObj_result, "resultCode");
                    // Only resultCode "0" carries data. Any other code is shown as the wallet's
                    // message plus the raw code, for example "…(1006)".
                    switch (resultCode) {
                        case "0":
                            JSONObject jsonObj_data = StringUtils.toJsonObject(StringUtils.optString(jsonObj_result, "data"));
                            cplc = StringUtils.optString(jsonObj_data, "cplc");
                            switch (follow_up) {
                                // Delete path: the CPLC is now fresh, so the confirmation dialog
                                // can show the card number and the refund amount.
                                case "0":
                                    hideDialog();
                                    showDeleteInfo();
                                    break;
                                // Supplement path: packs type, CPLC, balance and card number into
                                // one JSON string under "data" for SupplementActivity.
                                case "1":
                                    Map<String, String> bean = new HashMap<>();
                                    bean.put("type", "VIVO");
                                    bean.put("cplc", cplc);
                                    bean.put("balance", mBalance);
                                    bean.put("cardNo", mCardno);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("data", gson.toJson(bean));
                                    gotoActivity(bundle, SupplementActivity.class);
                                    break;
                                // Open-card path: with no pending order a new one is applied for
                                // first; otherwise the stored pending orderNo is issued directly.
                                case "2":
                                    if (isCheck.equals("Y")) {
                                        getOrderApply();
                                    } else {
                                        openCard();
                                    }
                                    break;
                                // Reached after a query reports the card as deleted (1201); checks
                                // the server for an unfinished order before the user taps open.
                                case "3":
                                    getOpenCardDetails();
                                    break;
                                // Recharge path: passes the balance, card number and CPLC in a
                                // Bundle to VivoRechargeActivity.
                                case "4":
                                    Bundle savedInstanceState = new Bundle();
                                    savedInstanceState.putString("balane", mBalance);
                                    savedInstanceState.putString("cardno", mCardno);
                                    savedInstanceState.putString("cplc", cplc);
                                    gotoActivity(savedInstanceState, VivoRechargeActivity.class);
                                    break;
                                // Startup path from onServiceConnected: the card query runs only
                                // after the CPLC has been read.
                                case "5":
                                    queryCardinfo();
                                    break;

                            }

                            break;
                        default:
                            hideDialog();
                            ToastUtils.showShort(ToastUtils.getVivoMsg(resultCode) + "(" + resultCode + ")",
                                    SampleApplicationLike.mContext);
                            break;
                    }
                } catch (Exception e) {
                    // A parsing failure only shows a toast; the loading dialog is not hidden on
                    // this path.
                    ToastUtils.showShort("参数异常", getApplicationContext());
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * Confirmation dialog at 80% of screen width that shows the card number and the balance to be
     * refunded. Confirming starts deleteCard under a progress dialog; closing only dismisses it.
     */
    private void showDeleteInfo() {
        BaseDialog.Builder builder = new BaseDialog.Builder(getSupportFragmentManager());
        double width = StringUtils.getScreenWidth(this) * 0.8;
        builder.setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_infoshow)
                .setDialogWidth((int) width)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        TextView tv_text1 = (TextView) viewHolder.getView(R.id.tv_text1);
                        TextView tv_text2 = (TextView) viewHolder.getView(R.id.tv_text2);
                        tv_text1.setText("交通卡号：" + mCardno);
                        tv_text2.setText("退款金额：" + mBalance);
                    }
                })
                .addOnClickListener(R.id.tv_next, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog baseDialog) {
                        switch (view.getId()) {
                            case R.id.tv_next:
                                baseDialog.dismiss();
                                showDialog("正在删除卡片,请稍后");
                                deleteCard();
                                break;
                            case R.id.tv_close:
                                baseDialog.dismiss();
                                break;

                        }
                    }
                })
                .create().show();
    }

    /**
     * 删除卡片
     */
    private void deleteCard() {
        // Deletes the card through the remote deleteApp call. The request carries issuerID, spID,
        // a millisecond timestamp and an RSA signature over a cplc/issuerID/spID/timestamp string.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {
                    Map<String, String> bean = new HashMap<>();
                    bean.put("issuerID", Config.vivo.issuerID);
                    bean.put("spID", Config.vivo.spID);
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    // The signature covers the same timestamp value that is put in the request
                    // below, so both must come from this single currentTimeMillis call.
                    String signature = "cplc=" + cplc + "&issuerID=" + Config.issueid + "&spID=" + Config.walletId + "&timestamp=" + timestamp;
                    LogUtils.log("删卡待签名字符串", signature);
                    String sign = "";
                    // On devices below Android O no signature is computed, and signData is sent as
                    // an empty string.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        sign = RsaUtils.sign(RsaUtils.PRIVATE_KEY, signature);
                    }
                    LogUtils.log("test", "sign ---" + sign);
                    bean.put("signData", sign);
                    bean.put("timestamp", timestamp);
                    // Any exception while building or sending the request leaves result empty and
                    // shows a toast; the callback then parses that empty result.
                    result = mIMyService.deleteApp(bean);
                } catch (Exception e) {
                    ToastUtils.showShort("参数异常deleteApp", getApplicationContext());
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String path, String result) {
                try {
                    hideDialog();
                    JSONObject jsonObj_result = StringUtils.toJsonObject(result);
                    String resultCode = StringUtils.optString(jsonObj_result, "resultCode");

                    // On success the panels are switched back to the open-card state and the
                    // activity finishes. Code 1030 and every other code only show the wallet's
                    // message with the code.
                    if (resultCode.equals("0")) {
                        ll_opencard.setVisibility(View.VISIBLE);
                        sv_cardinfo.setVisibility(View.GONE);
                        ToastUtils.showShort("删卡成功", getApplicationContext());
                        finish();
                    } else if (resultCode.equals("1030")) {
                        ToastUtils.showShort(ToastUtils.getVivoMsg(resultCode) + "(" + resultCode + ")",
                                SampleApplicationLike.mContext);
                    } else {
                        ToastUtils.showShort(ToastUtils.getVivoMsg(resultCode) + "(" + resultCode + ")",
                                SampleApplicationLike.mContext);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("参数异常deleteApp", getApplicationContext());
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * 查询卡详情
     */
    private void queryCardinfo() {
        // Guards the window before the service is connected or after a disconnect; without it the
        // remote call would fail and the user would get no message.
        if (mIMyService == null) {
            ToastUtils.showShort("服务未开启成功，请稍后再试", SampleApplicationLike.mContext);
            return;
        }
        // Fetches card info for the configured issuer and maps the resultCode to the screen state:
        // card details, open-card button, or an error line with the open button hidden.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {
                    // The second argument, 11, is passed to the service as given.
                    result = mIMyService.getCardInfo(Config.vivo.issuerID, 11);
                } catch (Exception e) {

                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String path, String result) {
                try {
                    hideDialog();
                    LogUtils.log("查询卡信息", result + "---");
                    // An empty reply, including one caused by a failed remote call, is treated as
                    // "no card" and shows the open-card panel.
                    if (StringUtils.isEmpty(result)) {
                        sv_cardinfo.setVisibility(View.GONE);
                        ll_opencard.setVisibility(View.VISIBLE);
                    } else {
                        JSONObject jsonObj_result = StringUtils.toJsonObject(result);
                        String resultCode = StringUtils.optString(jsonObj_result, "resultCode");
                        switch (resultCode) {
                            case "0":
                                JSONObject jsonObj_data = StringUtils.toJsonObject(StringUtils.optString(jsonObj_result,
                                        "data"));
                                mCardno = StringUtils.optString(jsonObj_data, "cardNo");
                                // A success without a card number also means no card is present,
                                // so the details panel stays hidden and the balance and records
                                // are left unchanged.
                                if (StringUtils.isEmpty(mCardno)) {
                                    sv_cardinfo.setVisibility(View.GONE);
                                    ll_opencard.setVisibility(View.VISIBLE);
                                    tv_opencard.setText("立即开卡");
                                    return;
                                }
                                sv_cardinfo.setVisibility(View.VISIBLE);
                                ll_opencard.setVisibility(View.GONE);
                                transRecords = StringUtils.optString(jsonObj_data, "transRecords");
                                mBalance = StringUtils.optString(jsonObj_data, "balance");
                                tv_cardno.setText("卡号：" + mCardno);
                                tv_balance.setText("余额：" + mBalance);
                                break;
                            // After a deletion a retry may be possible, so the CPLC is re-read and
                            // getOpenCardDetails checks for a pending order, which sets the button
                            // text.
                            case "1201"://该卡已删除
                                sv_cardinfo.setVisibility(View.GONE);
                                ll_opencard.setVisibility(View.VISIBLE);
                                getCplc("3");
                                break;
                            // Each known failure code hides the open button and shows a fixed
                            // message with the code. 1204 and 1406 show the same account-mismatch
                            // text.
                            case "1003":
                                tv_opencard.setVisibility(View.GONE);
                                sv_cardinfo.setVisibility(View.GONE);
                                ll_opencard.setVisibility(View.VISIBLE);
                                tv_errortext.setVisibility(View.VISIBLE);
                                tv_errortext.setText("NFC 未开启(1003)");
                                break;
                            case "1006":
                                tv_opencard.setVisibility(View.GONE);
                                sv_cardinfo.setVisibility(View.GONE);
                                ll_opencard.setVisibility(View.VISIBLE);
                                tv_errortext.setVisibility(View.VISIBLE);
                                tv_errortext.setText("用户未登陆账号(1006)");
                                break;
                            case "1007":
                                tv_opencard.setVisibility(View.GONE);
                                sv_cardinfo.setVisibility(View.GONE);
                                ll_opencard.setVisibility(View.VISIBLE);
                                tv_errortext.setVisibility(View.VISIBLE);
                                tv_errortext.setText("设备不支持公交卡(1007)");
                                break;
                            case "1204":
                                tv_opencard.setVisibility(View.GONE);
                                sv_cardinfo.setVisibility(View.GONE);
                                ll_opencard.setVisibility(View.VISIBLE);
                                tv_errortext.setVisibility(View.VISIBLE);
                                tv_errortext.setText("开卡的账户和当前登录账户不一致(1204)");
                                break;
                            case "1406":
                                tv_opencard.setVisibility(View.GONE);
                                sv_cardinfo.setVisibility(View.GONE);
                                ll_opencard.setVisibility(View.VISIBLE);
                                tv_errortext.setVisibility(View.VISIBLE);
                                tv_errortext.setText("开卡的账户和当前登录账户不一致(1406)");
                                break;
                            case "1407":
                                tv_opencard.setVisibility(View.GONE);
                                sv_cardinfo.setVisibility(View.GONE);
                                ll_opencard.setVisibility(View.VISIBLE);
                                tv_errortext.setVisibility(View.VISIBLE);
                                tv_errortext.setText("卡片有存疑订单，不再支持开卡(1407)");
                                break;
                            case "1403":
                                tv_opencard.setVisibility(View.GONE);
                                sv_cardinfo.setVisibility(View.GONE);
                                ll_opencard.setVisibility(View.VISIBLE);
                                tv_errortext.setVisibility(View.VISIBLE);
                                tv_errortext.setText("当前vivo钱包版本不支持该通卡(1403)");
                                break;
                            // Any unlisted code falls back to a plain open-card state and clears
                            // an earlier error line.
                            default:
                                sv_cardinfo.setVisibility(View.GONE);
                                ll_opencard.setVisibility(View.VISIBLE);
                                tv_opencard.setText("立即开卡");
                                tv_errortext.setVisibility(View.GONE);
                                break;

                        }

                    }
                } catch (Exception e) {
                    // A malformed reply closes the screen instead of leaving it half updated.
                    finish();
                    ToastUtils.showShort("数据异常getCardInfo", SampleApplicationLike.mContext);
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * 判断是否有存疑订单
     */
    private void getOpenCardDetails() {

        // Asks the server whether this device has an unfinished open-card order. The signed
        // request holds currentStep "BOF", actionType "0" and the device CPLC.
        Map<String, Object> aoMbBean = new HashMap<>();
        Map<String, Object> parentMap = new HashMap<String, Object>();
        aoMbBean.put("currentStep", "BOF");
        aoMbBean.put("actionType", "0");
        aoMbBean.put("cplc", cplc);//设备的cplc,用于查询当前卡片支持的操作
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The sign is the MD5 of the data JSON, then the timestamp, then merchantCode, then
        // Md5Key, joined in that order.
        String token = new Gson().toJson(aoMbBean) + timestamp + Config.merchantCode + Config.Md5Key;
        String signature = MD5SignUtil.md5(token);
        parentMap.put("merchantCode", Config.merchantCode);
        // The data field is serialized from the same unchanged map, so it matches the JSON text
        // covered by the sign.
        parentMap.put("data", new Gson().toJson(aoMbBean));
        parentMap.put("timestamp", timestamp);
        parentMap.put("sign", signature);

        showDialog("请稍后");
        HttpUtils.postSign(HttpUtils.mUrl7, parentMap, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {
                hideDialog();
                LogUtils.log("查询未完成订单", result);
                JSONObject jsonObject = StringUtils.toJsonObject(result);
                JSONObject data = StringUtils.toJsonObject(StringUtils.optString(jsonObject, "data"));
                orderNo = StringUtils.optString(data, "orderNo");
                // No orderNo in the reply means nothing is pending, so the button reads "立即开卡" and
                // a new order will be applied for. A returned orderNo is kept for issueCard, and
                // the button reads "重试开卡".
                if (StringUtils.isEmpty(orderNo)) {
                    isCheck = "Y";
                    tv_opencard.setText("立即开卡");
                } else {
                    isCheck = "N";
                    tv_opencard.setText("重试开卡");
                }
            }

            @Override
            public void onError(String throwable) {
                hideDialog();
                LogUtils.log("查询未完成订单", "失败");
                // On a request failure isCheck keeps its previous value; only the button text is
                // reset.
                tv_opencard.setText("立即开卡");
            }
        });
    }

    /**
     * 获取开卡条件
     */
    private void getIssueCardConditions() {
        // Checks with the card service whether a card may be opened. Result "0" and "1407" both
        // continue to getCplc("2"). The progress dialog shown here stays up through the order and
        // issue steps until openCard's callback hides it.
        showDialog("请稍后");
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {
                    Map<String, String> bean = new HashMap<>();
                    bean.put("issuerID", Config.vivo.issuerID);
                    LogUtils.log("获取开卡条件传参==", gson.toJson(bean));
                    result = mIMyService.getIssueCardConditions(bean);
                } catch (Exception e) {

                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String path, String result) {
                LogUtils.log("获取开卡条件", result + "---");
                try {
                    JSONObject jsonObj_result = StringUtils.toJsonObject(result);
                    String resultCode = StringUtils.optString(jsonObj_result, "resultCode");
                    if (resultCode.equals("0")) {
                        getCplc("2");
                    } else if (resultCode.equals("1407")) {
                        getCplc("2");
                    } else {
                        // Any other code ends the flow and shows the wallet's message with the
                        // code.
                        hideDialog();
                        ToastUtils.showShort(ToastUtils.getVivoMsg(resultCode) + "(" + resultCode + ")",
                                SampleApplicationLike.mContext);
                    }
                } catch (Exception e) {
                    // A parsing failure shows a toast and leaves the progress dialog open.
                    ToastUtils.showShort("数据异常issuerID", getApplicationContext());
                }
            }
        });
        mCardHelp.start();

    }

    /**
     * 获取开卡订单号
     */
    private void getOrderApply() {
        // Applies to the server for a new open-card order. The data holds a fresh order number,
        // the wallet id, device id, CPLC, user id taken from DataModule.data, channelType, package
        // name and device model, and is signed the same way as getOpenCardDetails.
        Map<String, Object> parentMap = new HashMap<>();
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("currentStep", "BOF");
        dataMap.put("walletId", Config.walletId);
        dataMap.put("imei", StringUtils.getDeviceId(this));
        dataMap.put("cardNo", "");
        // A new random order number is made on every call. It is also saved to SPUtils under
        // "orderNo", and openCard reads it from the orderNo field.
        orderNo = StringUtils.getRandomString(0, 32);
        Log.e("开卡订单号", orderNo);
        SPUtils.put("orderNo", orderNo);
        dataMap.put("orderNo", orderNo);
        dataMap.put("cplc", cplc);//设备的cplc
        dataMap.put("orderType", "0");
        dataMap.put("userId", StringUtils.toJsonObject(DataModule.data).optString("userid"));
        dataMap.put("channelType", channelType);
        dataMap.put("packageName", "com.aldatra.weex.yktApp");
        dataMap.put("deviceModel", android.os.Build.MODEL);

        dataMap.put("persoPayMoney", "0");
        dataMap.put("persoDestMoney ", "0");


        String timestamp = String.valueOf(System.currentTimeMillis());
        // MD5 over the data JSON, then the timestamp, merchantCode and Md5Key; parentMap's "data"
        // is serialized from the same map so the signed text matches it.
        String token = new Gson().toJson(dataMap) + timestamp + Config.merchantCode + Config.Md5Key;
        String signature = MD5SignUtil.md5(token);
        parentMap.put("merchantCode", Config.merchantCode);
        parentMap.put("data", new Gson().toJson(dataMap));
        parentMap.put("timestamp", timestamp);
        parentMap.put("sign", signature);


        LogUtils.log("开卡申请订单传参", new Gson().toJson(parentMap));
        HttpUtils.postSign(HttpUtils.mUrl2, parentMap, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {
                LogUtils.log("开卡获取开卡订单号", result);
                try {
                    JSONObject data = StringUtils.toJsonObject(StringUtils.optString(StringUtils.toJsonObject(result), "data"));
                    String shortbalanceCode = StringUtils.optString(data, "respCode");
                    // Only respCode "0000" in the nested data object moves on to issueCard; any
                    // other code shows the code and stops the flow.
                    if (shortbalanceCode.equals("0000")) {
                        openCard();
                    } else {
                        hideDialog();
                        ToastUtils.showShort("获取订单号失败(" + shortbalanceCode + ")", getApplication());
                    }
                } catch (Exception e) {
                    // A parsing failure here shows a toast but does not hide the progress dialog.
                    ToastUtils.showShort("数据异常/proxy/order/apply", getApplicationContext());
                }
            }

            @Override
            public void onError(String throwable) {
                hideDialog();
                LogUtils.log("获取开卡订单号", "失败" + throwable);
                ToastUtils.showShort("接口请求失败/proxy/order/apply", getApplicationContext());
            }
        });


    }

    /**
     * 开卡
     */
    private void openCard() {
        // Issues the card through the remote issueCard call with issuerID, spID and the current
        // orderNo, which must already be set by getOrderApply or getOpenCardDetails.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {

                    Map<String, String> bean = new HashMap<>();
                    bean.put("issuerID", Config.vivo.issuerID);
                    bean.put("orderNo", orderNo);
                    bean.put("spID", Config.vivo.spID);
                    LogUtils.log("开卡传参==", gson.toJson(bean));
                    result = mIMyService.issueCard(bean);
                } catch (Exception e) {
                    // If building the request or the remote call fails, result stays empty and the
                    // callback below handles the empty result.
                    ToastUtils.showShort("数据异常issueCard", getApplicationContext());
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String path, String result) {
                try {
                    hideDialog();
                    LogUtils.log("开卡", result + "---");
                    JSONObject jsonObj_result = StringUtils.toJsonObject(result);
                    String resultCode = StringUtils.optString(jsonObj_result, "resultCode");
                    if (resultCode.equals("0")) {
                        // After a successful issue the card is queried again, so the details panel
                        // shows the new card number and balance.
                        queryCardinfo();
                    } else {
                        ToastUtils.showShort(ToastUtils.getVivoMsg(resultCode) + "(" + resultCode + ")",
                                SampleApplicationLike.mContext);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("数据异常issueCard", getApplicationContext());
                }
            }
        });
        mCardHelp.start();


    }

    //更多
    private void initPop() {
        // Builds the "more" popup once from initView. It draws a triangle arrow, hides the
        // tv_artificial and tv_refund entries, and wires tv_progress to read the CPLC and open
        // DeleteCardOrderActivity.
        mPop = EasyPopup.create()
                .setContext(this)
                .setContentView(R.layout.layout_right_pop)
                .setAnimationStyle(R.style.RightTop2PopAnim)
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, EasyPopup basePopup) {
                        View viewById = view.findViewById(R.id.v_arrow);
                        viewById.setBackground(new TriangleDrawable(12, Color.parseColor("#F5F5F5")));
                        view.findViewById(R.id.tv_artificial).setVisibility(View.GONE);
                        view.findViewById(R.id.tv_refund).setVisibility(View.GONE);
                        view.findViewById(R.id.tv_progress).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This reads the CPLC the same way getCplc does, without the
                                // follow-up switch. The popup is dismissed right after the helper
                                // starts, without waiting for the result.
                                mCardHelp = new CardServiceHelp(new InputInter() {
                                    @Override
                                    public String Method() {
                                        String cplc = "";
                                        try {
                                            cplc = mIMyService.getCplc();
                                        } catch (Exception e) {

                                        }
                                        return cplc;
                                    }
                                }, "");
                                mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
                                    @Override
                                    public void onServiceCallBackString(String path, String result) {
                                        LogUtils.log("读取CPLC封装-结果", result);
                                        JSONObject jsonObj_result = StringUtils.toJsonObject(result);
                                        String resultCode = StringUtils.optString(jsonObj_result, "resultCode");
                                        switch (resultCode) {
                                            case "0":
                                                JSONObject jsonObj_data = StringUtils.toJsonObject(StringUtils.optString(jsonObj_result, "data"));
                                                // This assignment writes the activity's cplc field,
                                                // because the local cplc declared in Method is not
                                                // visible in this callback.
                                                cplc = StringUtils.optString(jsonObj_data, "cplc");
                                                //进入删卡订单页面
                                                Bundle savedInstanceState = new Bundle();
                                                savedInstanceState.putString("cplc", cplc);
                                                gotoActivity(savedInstanceState, DeleteCardOrderActivity.class);
                                                break;

                                            default:
                                                ToastUtils.showShort(ToastUtils.getVivoMsg(resultCode) + "(" + resultCode + ")",
                                                        SampleApplicationLike.mContext);
                                                break;
                                        }
                                    }
                                });
                                mCardHelp.start();
                                mPop.dismiss();

                            }
                        });
                    }
                })
                // 设置触摸外围是否可以关闭
                .setFocusAndOutsideEnable(true)
                .apply();
    }

    /**
     * Generic choice dialog at 75% of screen width. type selects the confirm action: "1" opens NFC
     * settings, "2" finishes the activity, and any other value only dismisses. Types "2" and "3"
     * also hide the cancel button and its divider.
     */
    private void initDialog(final String context, final String type) {
        BaseDialog.Builder builder = new BaseDialog.Builder(getSupportFragmentManager());
        double width = StringUtils.getScreenWidth(this) * 0.75;
        builder.setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_choice)
                .setDialogWidth((int) width)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        viewHolder.setText(R.id.tv_close, "取消");
                        if (type.equals("2") || type.equals("3")) {
                            viewHolder.setViewVisable(R.id.tv_close, false);
                            viewHolder.setViewVisable(R.id.v_line, false);
                        }
                        viewHolder.setText(R.id.tv_context, context);
                        viewHolder.setText(R.id.tv_ascertain, "确定");
                    }
                })
                .addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog baseDialog) {
                        switch (view.getId()) {
                            case R.id.tv_ascertain:
                                switch (type) {
                                    case "1":
                                        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                                        startActivity(intent);
                                        break;
                                    case "2":
                                        finish();
                                        break;
                                }
                                baseDialog.dismiss();
                                break;
                            // Cancel is reachable only for types other than "2" and "3"; it closes
                            // both the dialog and the activity and asks the user to turn on NFC.
                            case R.id.tv_close:
                                baseDialog.dismiss();
                                finish();
                                ToastUtils.showShort("请打开NFC后再使用当前功能", SampleApplicationLike.mContext);
                                break;

                        }
                    }
                })
                .create().show();
    }


    @Override
    public void onClick(View view) {
        // Every action except back, the popup, the order list and dialing first re-reads the CPLC
        // through getCplc with the code for its next step.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_opencard:
                // Starts the open-card chain: issue conditions, then CPLC, then order apply or a
                // direct issue, then a fresh query.
                getIssueCardConditions();
                break;
            case R.id.iv_more:
                mPop.showAtAnchorView(view, 2, 4, -12, -30);
                break;
            case R.id.iv_back2:
                finish();
                break;

            // Passes the transRecords string kept from the last successful query, which is empty
            // if no card was found.
            case R.id.ll_orderlist:
                Bundle savedInstanceState = new Bundle();
                savedInstanceState.putString("type", "VIVO");
                savedInstanceState.putString("data", transRecords);
                gotoActivity(savedInstanceState, OrderListActivity.class);
                break;
            case R.id.ll_mobile:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:000-0000-0000");
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.ll_supplement:
                getCplc("1");
                break;
            case R.id.ll_removecard:
                // The balance is converted to cents and compared with 2000. For example "25.50"
                // gives 2550, so the refund-delete is refused; "20" gives 2000, which is not above
                // the limit, so deletion continues.
                double i = Double.parseDouble(mBalance) * 100;
                // Type "3" shows only a confirm button that dismisses the dialog and leaves the
                // screen open.
                if (i > 2000) {
                    initDialog("卡内余额高于20元不能退钱删卡", "3");
                } else {
                    showDialog("请稍后。。。");
                    getCplc("0");
                }
                break;
            // Recharge re-reads the CPLC first, so VivoRechargeActivity receives a current value
            // with the balance and card number.
            case R.id.ll_balance:
                getCplc("4");
                break;




        }
    }
}
