/*
 * Drives a transit-card screen backed by an NFC wallet service bound over AIDL. It checks NFC,
 * binds the service, reads the CPLC value, and then shows either the existing card's balance,
 * number, validity and default state, or an open-card page. Opening a card is a chain of
 * asynchronous CardServiceHelp steps, each callback starting the next: issue-condition check, then
 * a signed server order request or reuse of an earlier order, then pre-issue, issue,
 * set-as-default and a fresh card query. The fields isCheck and mOldOenCardOrderNo, with the
 * persisted "checkIssueConditions" flag, decide whether the next attempt asks for a new order or
 * retries the old one. Deletion signs its request with RSA and closes the screen on success; other
 * taps open recharge, supplement, order-list, help and dialer screens.
 */
package com.aldatra.weex.yktApp.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.huawei.nfc.sdk.service.IHwTransitOpenService;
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
import com.aldatra.weex.yktApp.WebViewActivity;
import com.aldatra.weex.yktApp.bean.EventbusBean;
import com.aldatra.weex.yktApp.esaypop.EasyPopup;
import com.aldatra.weex.yktApp.esaypop.TriangleDrawable;
import com.aldatra.weex.yktApp.module.DataModule;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Every view registered for clicks in initView is handled by the single onClick switch at the
 * bottom. Every service step reaches the wallet through webTransitOpenService, which only
 * serviceConnection sets.
 */
public class HawweiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared Gson used to log the service maps and to serialize the extras handed to
     * SupplementActivity; the signed server requests build their own Gson instances.
     */
    private Gson gson = new Gson();
    /**
     * Read only in onCreate to choose between the no-NFC dialog, the NFC-off dialog and the normal
     * start.
     */
    private NfcAdapter mNfcAdapter;
    private ProgressDialog mDialog;

    // cardinfo
    private TextView tv_balance, tv_cardno, tv_isDefault, tv_eddective, tv_isdefaulttip;
    private LinearLayout ll_supplement;
    // 开卡
    private LinearLayout ll_opencard, ll_removecard;
    private TextView tv_next;
    private ScrollView sv_cardinfo;

    // 绑定状态
    private boolean mBind = false;
    /**
     * Filled by getCplc from the "cplc" field of queryCplc's data; empty until that succeeds. It
     * is sent in the pending-order query, the order request and the delete signature, and passed
     * to the recharge, supplement and delete-progress screens.
     */
    private String mCplc = "";
    /**
     * Popup menu built once in initPop and shown anchored to iv_more.
     */
    private EasyPopup mPop;
    /**
     * Copied from "isDefault" in the last successful card query; when true, tapping ll_isdefault
     * only shows a toast instead of calling startSetDefault.
     */
    private boolean mIsDefault = false;
    /**
     * Raw JSON text from the card query, passed unchanged to OrderListActivity.
     */
    private String transRecords = "";
    /**
     * Sent as "channelType" in the order request built by getOrderApply.
     */
    private String channelType = "02";
    /**
     * The card number, balance and validity below are overwritten by each successful
     * queryCardInfoTask; mBalance is a yuan amount that the remove-card check multiplies by 100.
     */
    private String mCardNo = "";
    private String mBalance = "";
    private String mDate = "";
    // Y 先检查开卡条件再申请新订单，N 用原订单重试开卡
    private String isCheck = "Y";
    /**
     * This holds the order number reused when isCheck is "N". It is set when a failed order is
     * found, or when a pre-issue or issue of an order fails.
     */
    private String mOldOenCardOrderNo = "";
    /**
     * Set in onServiceConnected and cleared on disconnect; every task's Method body calls the
     * wallet through it.
     */
    private IHwTransitOpenService webTransitOpenService;
    /**
     * Holds only the most recent helper: each step builds a new CardServiceHelp and overwrites
     * this field before calling start, and onDestroy drops the reference.
     */
    private CardServiceHelp mCardHelp = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hawwei);
        // Registered before anything else so onMessageEvent can receive refresh requests;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        try {
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            // No adapter, or any exception from the adapter calls, leads to dialog type "2", whose
            // only button finishes the screen; initView is not called then, so the service is
            // never bound.
            if (mNfcAdapter == null) {
                // 提示不支持NFC
                initDialog("设备不支持NFC功能，无法使用手机交通卡", "2");
            } else if (!mNfcAdapter.isEnabled()) {
                // 提示打开NFC
                initDialog("检测到当前未打开NFC功能，是否前往打开？", "1");
                // With NFC switched off the page still loads behind the "1" dialog, so card data
                // is fetched while the user decides whether to open the NFC settings.
                initView();
            } else {
                initView();
            }
        } catch (Exception e) {
            // 提示不支持NFC
            initDialog("设备不支持NFC功能，无法使用手机交通卡", "2");
        }
    }


    private void initView() {
        // Binding comes first: it shows the loading dialog and schedules the CPLC query 1000 ms
        // later. The views looked up below are assigned synchronously on this same call, so they
        // are set before that delayed query and its callbacks touch them.
        bindWalletService();
        // 开卡
        ll_opencard = findViewById(R.id.ll_opencard);
        // 卡信息
        sv_cardinfo = findViewById(R.id.sv_cardinfo);
        tv_balance = findViewById(R.id.tv_balance);
        tv_cardno = findViewById(R.id.tv_cardno);
        tv_isDefault = findViewById(R.id.tv_isDefault);
        tv_eddective = findViewById(R.id.tv_eddective);
        tv_isdefaulttip = findViewById(R.id.tv_isdefaulttip);
        ll_removecard = findViewById(R.id.ll_removecard);
        tv_next = findViewById(R.id.tv_next);
        // ll_supplement is only given a click listener here; its field is never assigned.
        findViewById(R.id.ll_supplement).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_back2).setOnClickListener(this);
        findViewById(R.id.ll_balance).setOnClickListener(this);
        findViewById(R.id.iv_strategy).setOnClickListener(this);
        findViewById(R.id.ll_mobile).setOnClickListener(this);
        findViewById(R.id.ll_isdefault).setOnClickListener(this);
        findViewById(R.id.ll_orderlist).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        findViewById(R.id.ll_removecard).setOnClickListener(this);
        // The popup is built once per screen and reused each time iv_more is tapped.
        initPop();
    }

    /**
     * 查询未完成的开卡订单
     */
    private void getOpenCardDetails() {
        // Uses the same signing scheme as getOrderApply: "data" is the JSON of map, and "sign" is
        // the MD5 of that JSON + timestamp + merchantCode + Md5Key. For example, data {"a":"1"}
        // with timestamp T signs the text {"a":"1"}T followed by the merchant code and then the
        // key. The logged string leaves the key out.
        Map<String, String> map = new HashMap<>();
        Map<String, Object> maps = new HashMap<>();
        map.put("currentStep", "BOF");
        map.put("actionType", "0");
        map.put("cplc", mCplc);
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signed JSON and the posted "data" come from two toJson calls on the same unchanged
        // map, so they match; adding a map entry after this line would break the signature.
        String allstring = new Gson().toJson(map) + timestamp + Config.merchantCode + Config.Md5Key;
        LogUtils.log("加密字符串", new Gson().toJson(map) + timestamp + Config.merchantCode);
        String md5 = MD5SignUtil.md5(allstring);
        maps.put("merchantCode", Config.merchantCode);
        maps.put("data", new Gson().toJson(map));
        maps.put("timestamp", timestamp);
        maps.put("sign", md5);
        showDialog("请稍后");
        // Outcomes: an empty orderNo means no unfinished order, so the "open now" path is used
        // (isCheck "Y"). orderStatus "3" stores that order for a retry (isCheck "N"). Any other
        // status also uses "Y". On a network error only the button text is reset, and isCheck
        // keeps its previous value.
        HttpUtils.postSign(HttpUtils.mUrl7, maps, new HttpUtils.Result() {
            @Override
            public void onSuccess(String string) {
                hideDialog();
                LogUtils.log("查询未完成订单", string);
                JSONObject jsonObject = StringUtils.toJsonObject(string);
                JSONObject data = StringUtils.toJsonObject(StringUtils.optString(jsonObject, "data"));
                String orderNo = StringUtils.optString(data, "orderNo");// 订单号存在开卡未完成，为空代表已经成功或者没开过卡
                if (StringUtils.isEmpty(orderNo)) {
                    isCheck = "Y";// 直接点击开卡
                    tv_next.setText("立即开卡");
                } else {
                    String orderStatus = StringUtils.optString(data, "orderStatus"); //  3代表开卡失败
                    if ("3".equals(orderStatus)) {
                        isCheck = "N";// 需要直接点击
                        tv_next.setText("重试开卡");
                        mOldOenCardOrderNo = orderNo;
                    } else {
                        // 点击开卡
                        isCheck = "Y";// 需要直接点击
                        tv_next.setText("立即开卡");
                    }
                }
            }

            @Override
            public void onError(String error) {
                hideDialog();
                LogUtils.log("查询未完成订单", "失败");
                tv_next.setText("立即开卡");
            }
        });
    }


    /**
     * 开卡提醒弹框
     */
    private void initTipsDialog() {
        // Dialog width is 85% of the screen, e.g. 1080 px wide gives (int) 918.0 = 918 px.
        int screenWidth = StringUtils.getScreenWidth(this);
        double v = screenWidth * 0.85;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_deposit)
                .setDialogWidth((int) v)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        TextView tv_tips = viewHolder.getView(R.id.tv_tips);
                        // Draws the tips text with a strike-through line.
                        tv_tips.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                })
                .addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog baseDialog) {
                        switch (view.getId()) {
                            case R.id.tv_ascertain:
                                baseDialog.dismiss();
                                // This progress dialog stays up across the whole open-card chain;
                                // each step's failure branch, or the final card query, hides it.
                                showDialog("正在开卡，请耐心等待。。。");
                                // "Y" runs the condition check and then requests a new order; "N"
                                // goes straight to the service-status check and then retries
                                // mOldOenCardOrderNo.
                                if (isCheck.equals("Y")) {
                                    checkServiceStatusTask();
                                } else {
                                    // 直接检查服务状态
                                    checkServiceStatus();
                                }
                                break;
                            case R.id.tv_close:
                                baseDialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                }).create().show();
    }

    /**
     * 检查SDK开卡条件 异步
     */
    private void checkServiceStatusTask() {
        // The second argument to CardServiceHelp is a tag; here it is empty because this callback
        // ignores serviceName.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("issuerID", Config.issueid);
                    LogUtils.log("开卡--检查开卡传参", gson.toJson(map));
                    // Any exception is swallowed and the result stays empty, so the callback's
                    // parse is what reports the failure.
                    result = webTransitOpenService.checkIssueConditions(map);
                    // The persisted flag becomes "N" only after a call that returns without
                    // throwing. openCardMyTask reads it back into isCheck after a failed issue,
                    // and a successful delete resets it to "Y".
                    SPUtils.put("checkIssueConditions", "N");
                    LogUtils.log("开卡--检查开卡返回参数-----", result);
                } catch (Exception ea) {
                }
                return result;
            }
        }, "");

        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String serviceName, String result) {
                try {
                    JSONObject resultJson = StringUtils.toJsonObject(result);
                    // 0 continues to checkServiceStatus with the dialog still shown. 10406
                    // switches the button to retry mode without touching mOldOenCardOrderNo, so a
                    // retry uses whatever order number an earlier step stored. Other codes end the
                    // chain with the code in the toast.
                    int resultCode = resultJson.optInt("resultCode");
                    // 底层判断返回
                    if (resultCode == 0) {
                        // 条件符合
                        checkServiceStatus();
                    } else if (resultCode == 10406) {
                        // 订单号存在 直接点重试开卡
                        hideDialog();
                        isCheck = "N";
                        tv_next.setText("重试开卡");
                    } else {
                        // 其他
                        hideDialog();
                        ToastUtils.showShort("系统当前不支持开卡(" + resultCode + ")", getApplication());
                    }

                } catch (Exception e) {
                    hideDialog();
                    ToastUtils.showShort("检查开卡条件失败", getApplication());
                }

            }
        });
        mCardHelp.start();
    }

    /**
     * 检查SDK开卡服务状态
     */
    private void checkServiceStatus() {
        // Makes the same checkIssueConditions call as checkServiceStatusTask. It is the step both
        // paths share, and it is where the new-order and retry paths split.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("issuerID", Config.issueid);
                    LogUtils.log("开卡--检查开卡服务状态接口传参", gson.toJson(map));
                    result = webTransitOpenService.checkIssueConditions(map);
                    SPUtils.put("checkIssueConditions", "N");
                    LogUtils.log("开卡--检查开卡服务状态接口返回参数-----", result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String serviceName, String result) {
                JSONObject resultJson = StringUtils.toJsonObject(result);
                int resultCode = resultJson.optInt("resultCode");
                // Only code 0 continues. isCheck chooses between a new server order and a
                // pre-issue with the stored order number; any other code hides the dialog and
                // shows the code.
                if (resultCode == 0) {
                    if (isCheck.equals("Y")) {
                        // 获取订单号
                        getOrderApply();
                    } else if (isCheck.equals("N")) {
                        // 需要直接点击
                        preIssueCardTask(mOldOenCardOrderNo);
                    }
                } else {
                    hideDialog();
                    ToastUtils.showShort("系统当前不支持开卡(" + resultCode + ")", getApplication());
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * 异步 获取 Cplc 参数
     * 0 申请订单并开卡
     * 1 查询卡信息
     *
     * @param type
     */
    private void getCplc(String type) {
        // Passes type through as the CardServiceHelp tag, which comes back as serviceName so the
        // callback knows which step to run next.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {
                    // Before onServiceConnected has run, mBind is false and no query is made; the
                    // empty result then takes the "service failed" branch below.
                    if (mBind) {
                        result = webTransitOpenService.queryCplc();
                        LogUtils.log("获取Cplc-----", result + "--");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, type);
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String serviceName, String result) {
                if (StringUtils.isEmpty(result)) {
                    hideDialog();
                    ToastUtils.showShort("开启华为服务失败", getApplicationContext());
                } else {
                    JSONObject resultJson = StringUtils.toJsonObject(result);
                    int resultCode = resultJson.optInt("resultCode");
                    // mCplc is stored before the dispatch so that both following steps, the card
                    // query and the order request, send the fresh value.
                    if (resultCode == 0) {
                        JSONObject jsonObject = StringUtils.toJsonObject(StringUtils.optString(resultJson, "data"));
                        mCplc = StringUtils.optString(jsonObject, "cplc");
                        switch (serviceName) {
                            case "1":
                                // 查询卡信息
                                queryCardInfoTask();
                                break;
                            case "0":
                                // 申请订单并开卡
                                getOrderApply();
                                break;
                            default:
                                break;
                        }
                    } else {
                        // 终止进程
                        hideDialog();
                        ToastUtils.showShort("获取cplc失败(" + resultCode + ")", HawweiActivity.this);
                    }
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * 申请订单号
     */
    private void getOrderApply() {
        // Builds the order request for a new card. The order number is generated on the device,
        // not by the server, and the same value is later passed to preIssueCard and issueCard.
        Map<String, String> map = new HashMap<>();
        Map<String, Object> maps = new HashMap<>();
        String orderNo;
        map.put("currentStep", "BOF");
        map.put("walletId", Config.walletId);
        map.put("imei", StringUtils.getDeviceId(this));
        map.put("cardNo", "");
        orderNo = StringUtils.getRandomString(0, 32);
        Log.e("开卡订单号", orderNo);
        // Persisted under "orderNo"; openCardMyTask clears it to an empty string once issuing
        // succeeds.
        SPUtils.put("orderNo", orderNo);
        map.put("orderNo", orderNo);
        map.put("cplc", mCplc);
        map.put("orderType", "0");
        // userId is the "userid" field of the JSON text held in DataModule.data.
        map.put("userId", StringUtils.toJsonObject(DataModule.data).optString("userid"));
        map.put("channelType", channelType);
        map.put("packageName", "com.aldatra.weex.yktApp");
        map.put("deviceModel", Build.MODEL);
        map.put("persoPayMoney", "0");
        // Keys are sent exactly as written, spaces included, and the signature covers the same
        // JSON, so any change here changes the sign too.
        map.put("persoDestMoney ", "0");
        String timestamp = String.valueOf(System.currentTimeMillis());
        String allstring = new Gson().toJson(map) + timestamp + Config.merchantCode + Config.Md5Key;
        LogUtils.log("加密字符串", new Gson().toJson(map) + timestamp + Config.merchantCode);
        String md5 = MD5SignUtil.md5(allstring);
        maps.put("merchantCode", Config.merchantCode);
        maps.put("data", new Gson().toJson(map));
        maps.put("timestamp", timestamp);
        maps.put("sign", md5);
        LogUtils.log("开卡申请订单传参", new Gson().toJson(maps));

        // Success means "respCode" "0000" inside the nested data object, not just an HTTP success;
        // the locally generated orderNo is then handed to pre-issue.
        HttpUtils.postSign(HttpUtils.mUrl2, maps, new HttpUtils.Result() {
            @Override
            public void onSuccess(String string) {
                LogUtils.log("开卡获取开卡订单号", string);
                JSONObject jsonObject = StringUtils.toJsonObject(string);
                JSONObject resultData = StringUtils.toJsonObject(StringUtils.optString(jsonObject, "data"));
                String respCode = StringUtils.optString(resultData, "respCode");
                if (respCode.equals("0000")) {
                    // 获取订单号成功，去开卡
                    preIssueCardTask(orderNo);
                } else {
                    // 终止进程
                    hideDialog();
                    ToastUtils.showShort("获取订单号失败", getApplication());
                }
            }

            @Override
            public void onError(String error) {
                // A network error only hides the dialog and logs; isCheck and the button text are
                // left as they were.
                hideDialog();
                LogUtils.log("获取开卡订单号", "失败" + error);
            }
        });
    }


    /**
     * 请求去预开卡
     */
    private void preIssueCardTask(final String orderNo) {

        // Pre-issue sends issuerID, spID from Config.SPid, the order number and operation "1";
        // openCardMyTask sends the same fields to issueCard.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {

                    Map<String, String> map = new HashMap<>();
                    map.put("issuerID", Config.issueid);
                    map.put("spID", Config.SPid);
                    map.put("orderNo", orderNo);
                    map.put("operation", "1");
                    LogUtils.log("开卡--预开卡传参", gson.toJson(map));
                    result = webTransitOpenService.preIssueCard(map);
                    LogUtils.log("开卡--预开卡返回参数-----", result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");

        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String serviceName, String result) {
                JSONObject resultJson = StringUtils.toJsonObject(result);
                int resultCode = resultJson.optInt("resultCode");
                // On failure the order number is kept and the screen switches to retry mode, so
                // the next confirm skips asking the server for a new order.
                if (resultCode == 0) {
                    // 预开卡成功 去开卡
                    openCardMyTask(orderNo);
                } else {
                    // 终止进程
                    hideDialog();
                    isCheck = "N";// 需要直接点击
                    mOldOenCardOrderNo = orderNo;
                    tv_next.setText("重试开卡");
                    ToastUtils.showShort("开卡失败,请稍后再试(" + resultCode + ")", HawweiActivity.this);
                }

            }
        });
        mCardHelp.start();
    }

    /**
     * 开卡接口，需要订单号存在
     */
    private void openCardMyTask(final String orderNo) {
        // Issues the card for an order that has already passed pre-issue; it is only called from
        // preIssueCardTask's success branch.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {

                    Map<String, String> map = new HashMap<>();
                    map.put("issuerID", Config.issueid);
                    map.put("spID", Config.SPid);
                    map.put("orderNo", orderNo);
                    map.put("operation", "1");
                    LogUtils.log("开卡--开卡接口传参", gson.toJson(map));
                    result = webTransitOpenService.issueCard(map);
                    LogUtils.log("开卡--开卡接口返回参数-----", result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");

        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String serviceName, String result) {
                JSONObject resultJson = StringUtils.toJsonObject(result);
                int resultCode = resultJson.optInt("resultCode");
                // On success the persisted order number is cleared and the card page replaces the
                // open-card page. The progress dialog stays open until startSetDefaultTask's
                // callback hides it, and that callback then refreshes the card data.
                if (resultCode == 0) {
                    // 开卡成功
                    ToastUtils.showShort("开卡成功", HawweiActivity.this);
                    SPUtils.put("orderNo", "");
                    ll_opencard.setVisibility(View.GONE);
                    sv_cardinfo.setVisibility(View.VISIBLE);
                    // 开卡成功 设置默认卡片
                    startSetDefaultTask();
                } else {
                    // 终止进程
                    hideDialog();
                    // isCheck comes from the persisted flag, defaulting to "Y" when it was never
                    // written. After any condition check that did not throw it is "N", so the next
                    // attempt normally retries this same order.
                    isCheck = (String) SPUtils.get("checkIssueConditions", "Y");
                    mOldOenCardOrderNo = orderNo;
                    tv_next.setText("重试开卡");
                    ToastUtils.showShort("开卡失败(" + resultCode + ")", HawweiActivity.this);
                }
            }
        });
        mCardHelp.start();
    }


    /**
     * 提示框
     */
    private void initDialog(final String context, final String type) {
        // Type "1" shows two buttons, and confirm opens the NFC settings and keeps the screen.
        // Type "2" shows one button that finishes the screen. Type "3" shows one button that only
        // dismisses the dialog. Width is 75% of the screen, e.g. 1080 px gives 810 px.
        int screenWidth = StringUtils.getScreenWidth(this);
        double v = screenWidth * 0.75;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_choice)
                .setDialogWidth((int) v)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        viewHolder.setText(R.id.tv_close, "取消");
                        // Hiding the cancel button and its divider for "2" and "3" means the
                        // cancel branch below is reachable only for type "1".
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
                            case R.id.tv_close:
                                baseDialog.dismiss();
                                // Cancelling the NFC prompt closes the screen; the toast uses the
                                // application-level context held by SampleApplicationLike.
                                finish();
                                ToastUtils.showShort("请打开NFC后再使用当前功能", SampleApplicationLike.mContext);
                                break;
                            default:
                                break;
                        }
                    }
                }).create().show();
    }


    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so events are no longer delivered to this
        // finished activity.
        EventBus.getDefault().unregister(this);

        // The service binding made in bindWalletService is not released here.
        mCardHelp = null;
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so queryCardInfoTask's view updates can run directly. Only
     * events whose classname is "HawweiActivity" and whose action is "query" trigger a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventbusBean bean) {
        if (bean.classname.equals("HawweiActivity") && bean.action.equals("query")) {
            // 查询卡信息;  还是 跳到 查询卡信息 判断卡片是否删除成功
            queryCardInfoTask();
        }
    }


    /**
     * 绑定华为Service
     */
    private boolean bindWalletService() {
        // Logging only; binding is attempted whatever mBind holds.
        if (!mBind) {
            Log.i("appdemostatus", "mbind false 02");
        }
        boolean result = false;
        try {
            // The intent names both the action and the wallet package, because bindService
            // requires an explicit intent on current Android versions.
            Intent serviceIntent = new Intent("com.huawei.nfc.action.TRANSIT_OPEN_SERVICE");
            serviceIntent.setPackage("com.huawei.wallet");
            result = bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
            LogUtils.log("是否绑定成功", result + "");
            // bindService returns false when no matching service can be bound, and the screen
            // closes at once.
            if (!result) {
                ToastUtils.showShort("当前设备不支持华为服务", this);
                finish();
            } else {
                showDialog("加载中。。。");
                // bindService returns before onServiceConnected runs, so the CPLC query is delayed
                // 1000 ms to let the connection arrive; if it is still missing, getCplc sees mBind
                // false and shows the failure toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getCplc("1");
                    }
                }, 1000L);
            }
        } catch (Exception e) {
            // After an exception the failure is written to the log file and a toast is shown, but
            // the screen stays open with no service and no loading dialog.
            LogUtils.writeFile("HawweiActivity=绑定华为服务异常");
            ToastUtils.showShort("服务出现异常，请稍后再试", this);
        }
        return result;
    }

    /**
     * Keeps webTransitOpenService and mBind in step: both are set on connect and both are cleared
     * on disconnect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            webTransitOpenService = IHwTransitOpenService.Stub.asInterface(service);
            mBind = true;// 绑定成功
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            webTransitOpenService = null;
            mBind = false;// 连接断开
        }
    };


    /**
     * 查询卡信息，并据此切换开卡/卡信息页面
     */
    private void queryCardInfoTask() {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {
                    // The two arguments are passed to queryTrafficCardInfo exactly as given.
                    result = webTransitOpenService.queryTrafficCardInfo(Config.issueid, 23);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String serviceName, String result) {
                // The dialog is hidden before any result is examined, so this call ends both the
                // initial load and the open-card chain.
                hideDialog();
                try {
                    LogUtils.log("卡信息==", result);
                    JSONObject resultJson = StringUtils.toJsonObject(result);
                    int resultCode = resultJson.optInt("resultCode");
                    // Code 0 shows the card page. Each text view is updated only when its value is
                    // non-empty, so an empty field leaves the earlier text in place.
                    if (resultCode == 0) {
                        sv_cardinfo.setVisibility(View.VISIBLE);
                        ll_opencard.setVisibility(View.GONE);
                        JSONObject jsonObject = StringUtils.toJsonObject(StringUtils.optString(resultJson, "data"));
                        transRecords = StringUtils.optString(jsonObject, "transRecords");
                        // 余额
                        mBalance = StringUtils.optString(jsonObject, "balance");
                        // 卡号
                        mCardNo = StringUtils.optString(jsonObject, "logicCardNo");
                        // 卡有效期
                        mDate = StringUtils.optString(jsonObject, "validateDate");
                        // 是否默认卡
                        mIsDefault = jsonObject.optBoolean("isDefault");
                        if (!StringUtils.isEmpty(mDate)) {
                            tv_eddective.setText("卡有效期：" + mDate);
                        }
                        if (!StringUtils.isEmpty(mBalance)) {
                            tv_balance.setText("余额：" + mBalance);
                        }
                        if (!StringUtils.isEmpty(mCardNo)) {
                            tv_cardno.setText("卡号：" + StringUtils.getCardNo(mCardNo));
                        }
                        LogUtils.log("测试参数", mIsDefault + "----");
                        // Both branches set the tip to INVISIBLE, so only the label text differs
                        // between default and non-default cards.
                        if (mIsDefault) {
                            tv_isDefault.setText("默认卡");
                            tv_isdefaulttip.setVisibility(View.INVISIBLE);
                        } else {
                            tv_isDefault.setText("非默认卡");
                            tv_isdefaulttip.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        // Codes 10200, 10201 and 10202 all show the open-card page and then look
                        // for an unfinished order to set the button text. Any other code shows the
                        // message that ToastUtils.getHuawiMsg returns for it.
                        switch (resultCode) {
                            case 10200:
                                ll_opencard.setVisibility(View.VISIBLE);
                                sv_cardinfo.setVisibility(View.GONE);
                                getOpenCardDetails();
                                break;
                            case 10201:
                                ll_opencard.setVisibility(View.VISIBLE);
                                sv_cardinfo.setVisibility(View.GONE);
                                getOpenCardDetails();
                                break;
                            case 10202:
                                ll_opencard.setVisibility(View.VISIBLE);
                                sv_cardinfo.setVisibility(View.GONE);
                                getOpenCardDetails();
                                break;
                            default:
                                ToastUtils.showShort(ToastUtils.getHuawiMsg(resultCode + "") + "(" + resultCode + ")", HawweiActivity.this);
                                break;
                        }
                    }

                } catch (Exception e) {
                    // Any exception while parsing or updating views closes the screen.
                    finish();
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * 删除卡片 异步
     */
    private void deleteCardTask() {
        // Deletion signs its request with RSA instead of the MD5 scheme, and its spID is
        // Config.walletId where the issue steps use Config.SPid.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("issuerID", Config.issueid);
                    map.put("spID", Config.walletId);
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    map.put("timestamp", timestamp);
                    // The signed text joins four fields in a fixed order: cplc, issuerID, spID,
                    // timestamp. For example, cplc C, issuer I, wallet W and time T give
                    // "cplc=C&issuerID=I&spID=W&timestamp=T". The timestamp here is the same value
                    // placed in the map.
                    String allstring = "cplc=" + mCplc + "&issuerID=" + Config.issueid +
                            "&spID=" + Config.walletId + "&timestamp=" + timestamp;

                    LogUtils.log("删卡待签名字符串", allstring);
                    String sign = "";
                    try {
                        // RsaUtils.sign runs only on API 26 and above; on older devices, or if
                        // signing throws, signData is sent as an empty string.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            sign = RsaUtils.sign(RsaUtils.PRIVATE_KEY, allstring);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtils.log("test", "sign ---" + sign);
                    map.put("signData", sign);
                    LogUtils.log("删除卡片传参", gson.toJson(map));
                    LogUtils.log("test", "sign" + " +++" + map.get("signData"));
                    result = webTransitOpenService.deleteCard(map);
                    LogUtils.log("删除卡片返回参数-----", result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String serviceName, String result) {
                try {
                    hideDialog();
                    JSONObject resultJson = StringUtils.toJsonObject(result);
                    int resultCode = resultJson.optInt("resultCode");
                    // A successful delete resets the persisted flag to "Y", so the next open-card
                    // attempt starts with the condition check, and then closes this screen.
                    if (resultCode == 0) {
                        // 删卡成功
                        SPUtils.put("checkIssueConditions", "Y");
                        ll_opencard.setVisibility(View.VISIBLE);
                        sv_cardinfo.setVisibility(View.GONE);
                        ToastUtils.showShort("删卡成功", getApplicationContext());
                        finish();
                    } else {
                        if (resultCode == 1030) {
                            ToastUtils.showShort("删卡失败(" + resultCode + ")", HawweiActivity.this);
                        } else {
                            ToastUtils.showShort("删卡失败(" + resultCode + ")", HawweiActivity.this);
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("删卡失败数据异常", HawweiActivity.this);
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * 设置默认卡 异步
     */
    private void startSetDefaultTask() {
        // Called after a successful issue and from the ll_isdefault tap; both callers show the
        // progress dialog first, and the callback hides it.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {

                    Map<String, String> map = new HashMap<>();
                    map.put("issuerID", Config.issueid);
                    map.put("spID", Config.SPid);
                    LogUtils.log("设置默认卡传参", gson.toJson(map));
                    result = webTransitOpenService.startSetDefault(map);
                    LogUtils.log("设置默认卡返回参数-----", result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String serviceName, String result) {
                try {
                    hideDialog();
                    JSONObject resultJson = StringUtils.toJsonObject(result);
                    int resultCode = resultJson.optInt("resultCode");
                    // 10802 means the card is already the default. Code 0 refreshes the card data
                    // so that mIsDefault and the label follow the new state.
                    if (resultCode != 0) {
                        switch (resultCode) {
                            case 10802:
                                // 当前已经是默认卡片
                                ToastUtils.showShort("当前已经是默认卡", getApplication());
                                break;
                            default:
                                ToastUtils.showShort("未知问题(" + resultCode + ")", getApplication());
                                break;
                        }
                    } else {
                        queryCardInfoTask();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("数据异常", getApplication());
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * 点击删卡弹出弹框
     */
    private void showinfo() {
        // Confirmation dialog for deleting the card, 80% of the screen wide. It shows the
        // formatted card number and the last queried balance as the refund amount.
        int screenWidth = StringUtils.getScreenWidth(this);
        double v = screenWidth * 0.8;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_infoshow)
                .setDialogWidth((int) v)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        TextView tv_text1 = viewHolder.getView(R.id.tv_text1);
                        TextView tv_text2 = viewHolder.getView(R.id.tv_text2);
                        TextView tv_text3 = viewHolder.getView(R.id.tv_text3);
                        tv_text1.setText("交通卡号：" + StringUtils.getCardNo(mCardNo));
                        tv_text2.setText("退款金额：" + mBalance);
                    }
                })
                .addOnClickListener(R.id.tv_next, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog baseDialog) {
                        switch (view.getId()) {
                            // Confirm dismisses the dialog and starts deleteCardTask under a
                            // progress dialog; that task's callback hides the progress dialog.
                            case R.id.tv_next:
                                baseDialog.dismiss();
                                showDialog("正在删除卡片,请稍后");
                                deleteCardTask();
                                break;
                            case R.id.tv_close:
                                baseDialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                }).create().show();
    }


    private void initPop() {
        // Built once from initView. The refund entry is hidden, and the arrow is drawn as a
        // 12-size triangle in #F5F5F5.
        mPop = EasyPopup.create()
                .setContext(HawweiActivity.this)
                .setContentView(R.layout.layout_right_pop)
                .setAnimationStyle(R.style.RightTop2PopAnim)
                .setOnViewListener(new EasyPopup.OnViewListener() {

                    @Override
                    public void initViews(View view, EasyPopup basePopup) {
                        View v_arrow = view.findViewById(R.id.v_arrow);
                        view.findViewById(R.id.tv_refund).setVisibility(View.GONE);
                        v_arrow.setBackground(new TriangleDrawable(12, Color.parseColor("#F5F5F5")));
                        view.findViewById(R.id.tv_artificial).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("type", "0");
                                // Opens the manual deletion screen with type "0".
                                gotoActivity(bundle, DeletecardActivity.class);
                                mPop.dismiss();
                            }
                        });
                        view.findViewById(R.id.tv_progress).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                // The delete-progress screen receives the current mCplc, which is
                                // empty if getCplc has not yet succeeded.
                                bundle.putString("cplc", mCplc);
                                gotoActivity(bundle, DeleteCardOrderActivity.class);
                                mPop.dismiss();
                            }
                        });
                    }
                })
                .setFocusAndOutsideEnable(true)
                .apply();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_back2:
                finish();
                break;
            case R.id.iv_more:
                mPop.showAtAnchorView(view, 2, 4, -12, -30);
                break;
            case R.id.iv_strategy:
                // Opens the guide page at Config.huaweiUrl in the in-app web view.
                Intent intent = new Intent(HawweiActivity.this, WebViewActivity.class);
                intent.putExtra("webPath", Config.huaweiUrl);
                startActivity(intent);
                break;
            case R.id.ll_supplement:
                // Supplement gets one JSON string holding type "HUAWEI", cplc, balance and card
                // number from the last query.
                Map<String, String> maps = new HashMap<>();
                maps.put("type", "HUAWEI");
                maps.put("cplc", mCplc);
                maps.put("balance", mBalance);
                maps.put("cardNo", mCardNo);
                Bundle bundle = new Bundle();
                bundle.putString("data", gson.toJson(maps));
                gotoActivity(bundle, SupplementActivity.class);
                break;
            case R.id.ll_balance:
                // 华为充值
                Bundle bundles = new Bundle();
                // Recharge gets the last queried balance and the CPLC as separate extras.
                bundles.putString("balance", mBalance);
                bundles.putString("cplc", mCplc);
                gotoActivity(bundles, HuaweiRechargeActivity.class);
                break;
            case R.id.ll_orderlist:
                StringUtils.toJsonArray(transRecords);
                Bundle bundle2 = new Bundle();
                bundle2.putString("type", "huawei");
                // The transaction records are passed as the raw JSON text from the card query.
                bundle2.putString("data", transRecords);
                gotoActivity(bundle2, OrderListActivity.class);
                break;
            case R.id.ll_mobile:
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent phone = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "0000-00000000");
                phone.setData(data);
                startActivity(phone);
                break;
            case R.id.ll_removecard:
                // 判断卡内余额，单位换算为分
                String n = Double.parseDouble(mBalance) * 100 + "";
                if (Double.parseDouble(n) > 2000) {
                    initDialog("卡内余额高于20元不能退钱删卡", "3");
                } else {
                    showinfo();
                }
                break;
            case R.id.ll_isdefault:
                // mIsDefault reflects the last card query; a stale value only changes which branch
                // runs, since a set-default call on the default card comes back as 10802.
                if (mIsDefault) {
                    ToastUtils.showShort("当前已是默认卡片", getApplicationContext());
                } else {
                    showDialog("请稍后。。。");
                    startSetDefaultTask();
                }
                break;
            case R.id.tv_next:
                // 开卡去弹框 立即开卡/补单页面
                initTipsDialog();
                break;
            default:
                break;
        }
    }

}
