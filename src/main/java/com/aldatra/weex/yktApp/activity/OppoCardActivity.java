/*
 * Runs a transit card screen that talks to a wallet service bound over an AIDL interface
 * (ISmartcardOpenService) and to a backend reached through signed HTTP posts. Startup checks NFC,
 * binds the service, reads the cplc and then queries the card. With a card number it fills the
 * card info panel; otherwise it shows the open-card panel and asks the backend whether an
 * unfinished order should be retried. Opening a card is a chain of service steps, each started
 * from the previous step's success callback, and deleting a card signs a request before calling
 * the service. The fields mCplc, mCardno, mBalane, isCheck and the single mCardHelp carry state
 * from one step to the next.
 */
package com.aldatra.weex.yktApp.activity;

import android.content.ComponentName;
import android.content.Context;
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
import com.aldatra.weex.yktApp.Application.SampleApplicationLike;
import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.CardServiceHelp;
import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.InputInter;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.MD5SignUtil;
import com.aldatra.weex.yktApp.Utils.RsaUtils;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.ServiceHelp;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.esaypop.EasyPopup;
import com.aldatra.weex.yktApp.esaypop.TriangleDrawable;
import com.aldatra.weex.yktApp.module.DataModule;
import com.nearme.wallet.sdk.nfc.service.ISmartcardOpenService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One onClick switch handles every view that initView registers with this listener, including both
 * back buttons.
 */
public class OppoCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null when the device has no NFC hardware; it is read only inside initNfc.
     */
    private NfcAdapter mNfcAdapter;

    /**
     * Shared instance used to log service parameters and to serialize the supplement payload; the
     * signed backend requests build their own Gson instances.
     */
    private Gson gson = new Gson();

    /**
     * Assigned in onServiceConnected and cleared in onServiceDisconnected. Every card task calls
     * it, and those tasks are reached only after a connection, because the chain starts from
     * getCplc, which onServiceConnected schedules.
     */
    private ISmartcardOpenService mISmartcardOpenService;

    /**
     * getCplc checks this before calling queryCplc; when it is false, Method returns an empty
     * string and the callback shows the empty-data toast.
     */
    private boolean mBind = false;

    /**
     * Stays empty until getCplc succeeds. It is then sent in both backend requests, in the delete
     * signature source, in the supplement payload and to DeleteCardOrderActivity.
     */
    private String mCplc = "";

    private TextView tv_cardno;
    private TextView tv_eddective;
    private TextView tv_isDefault;
    private TextView tv_balance;
    private TextView tv_isdefaulttip;
    /**
     * Overwritten on each successful card query; an empty value is treated as "no card" and
     * switches the screen to the open-card panel.
     */
    private String mCardno = "";
    /**
     * Integer balance kept as a string, set only when the query returns a card. It is read by
     * recharge, supplement, the removal threshold check and the refund dialog.
     */
    private String mBalane = "";
    /**
     * Becomes true once queryTrafficCardInfo's service call returns without a RemoteException.
     * From then on, every onResume queries again, so the panel refreshes after returning from
     * recharge or other screens.
     */
    private boolean isQyery = false;
    /**
     * Raw JSON text from the last query, handed unchanged to OrderListActivity.
     */
    private String transRecords = "";

    private TextView tv_next;
    /**
     * Set by getOpenCardDetails and read by the checkServiceStatus callback to choose between a
     * new backend order and a retry.
     */
    private String isCheck = "Y";//Y正常开卡  N流程重试
    /**
     * Used only when isCheck is "N"; in that case getOrderApply is skipped and this number goes
     * straight to preIssueCardTask.
     */
    private String mOldOenCardOrderNo = "";//重试开卡返回的老单号
    /**
     * Built once by initPop during initView and shown from the more button.
     */
    private EasyPopup mPop;
    //开卡
    private LinearLayout ll_opencard;
    //有卡
    private ScrollView sv_cardinfo;

    /**
     * Each service step replaces this with a new helper, so only the most recent step stays
     * referenced; onDestroy drops it.
     */
    private CardServiceHelp mCardHelp = null;
    /**
     * Set when the user is sent to the NFC settings screen; onResume consumes it and binds the
     * service on return.
     */
    private boolean isgotoNfc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before initView looks up the views, and initView runs
        // before initNfc because later callbacks update those views and the popup.
        setContentView(R.layout.act_oppocard);
        initView();
        initNfc();
    }

    /**
     * 初始化NFC
     */
    private void initNfc() {
        try {
            // getDefaultAdapter returns null on devices without NFC, which selects the first
            // branch below.
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            // There are three outcomes: no adapter shows a type "0" dialog that closes the screen,
            // a disabled adapter shows a type "1" dialog that offers the settings screen, and an
            // enabled adapter binds the service at once.
            if (mNfcAdapter == null) {
                //设备不支持nfc功能
                initDialog("设备不支持NFC功能，否则无法使用手机交通卡功能", "0");
            } else if (!mNfcAdapter.isEnabled()) {
                initDialog("当前功能需要设备打开NFC功能，否则无法使用，是否前往打开？", "1");
            } else {
                //nfc开启，直接连接服务
                bindServiceOppo();
            }
        } catch (Exception e) {
            // Any exception during the check ends the activity after a toast.
            ToastUtils.showShort("设备不支持当前功能", SampleApplicationLike.mContext);
            finish();
        }

    }

    /**
     * Type "0" shows a single acknowledge button that finishes the activity. Any other type shows
     * cancel and confirm; cancel always dismisses and finishes. Confirm opens NFC settings only
     * for "1"; for other types, such as "3" from the removal check, it only dismisses.
     */
    private void initDialog(String context, final String type) {
        // The dialog is 75% of the screen width; for example, a 1080 px screen gives a width of
        // 810.
        double v = StringUtils.getScreenWidth(OppoCardActivity.this) * 0.75;
        BaseDialog.Builder builder = new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_choice)
                .setDialogWidth((int) v)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        // The single-button layout hides the close button and its divider line.
                        if (type.equals("0")) {
                            viewHolder.setViewVisable(R.id.tv_close, false);
                            viewHolder.setViewVisable(R.id.v_line, false);
                            viewHolder.setText(R.id.tv_ascertain, "知道了");
                            viewHolder.setText(R.id.tv_context, context);
                        } else {
                            viewHolder.setViewVisable(R.id.tv_close, true);
                            viewHolder.setViewVisable(R.id.v_line, true);
                            viewHolder.setText(R.id.tv_close, "取消");
                            viewHolder.setText(R.id.tv_context, context);
                            viewHolder.setText(R.id.tv_ascertain, "确定");
                        }
                    }
                })
                .addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog dialog) {
                        switch (view.getId()) {
                            case R.id.tv_close:
                                // The cancel path is shared by every non-"0" type, so it finishes
                                // the screen and shows the NFC toast whichever message the dialog
                                // held.
                                dialog.dismiss();
                                finish();
                                ToastUtils.showShort("请打开NFC后再使用当前功能", SampleApplicationLike.mContext);
                                break;
                            case R.id.tv_ascertain:
                                switch (type) {
                                    case "1":
                                        //去打开nfc
                                        isgotoNfc = true;
                                        // The settings screen opens on top of this one; binding is
                                        // left to onResume when the user comes back.
                                        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                                        startActivity(intent);
                                        break;
                                    case "0":
                                        finish();
                                        break;
                                    default:
                                }
                                // Both confirm cases fall through to this dismiss; for "0" the
                                // activity is already finishing.
                                dialog.dismiss();
                                break;
                            default:
                        }
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onResume() {
        // The refresh runs only after a first query has been made, so the initial start does not
        // query before the service is bound.
        if (isQyery) {
            queryTrafficCardInfo();
        }
        super.onResume();
        // The flag is cleared before binding, so later resumes do not bind again.
        if (isgotoNfc) {
            isgotoNfc = false;
            bindServiceOppo();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Unbinding happens only while a service proxy is held. Any exception from it is
            // swallowed so that super.onDestroy still runs.
            if (mISmartcardOpenService != null) {
                unbindWalletService();
            }
            mCardHelp = null;
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * 绑定服务
     */
    private void bindServiceOppo() {
        try {
            // The intent names both an action and a package from ServiceHelp; Android requires
            // explicit intents for bindService from API 21.
            Intent i = new Intent("com.nearme.wallet.sdk.nfc.action.TRANSIT_OPEN_SERVICE");
            i.setPackage(ServiceHelp.getPackageName(OppoCardActivity.this));
            // A false result means no service matched. On success, the connection result arrives
            // later in serviceConnection, and the loading dialog shown here stays up until a later
            // step hides it.
            boolean bind = bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
            LogUtils.log("绑定服务", bind + "---");
            if (!bind) {
                initDialog("当前设备不支持OPPO服务", "0");
            } else {
                showDialog("加载中。。。");
            }
        } catch (Exception e) {
            ToastUtils.showShort("", getApplicationContext());
            initDialog("绑定OPPO服务失败,请稍后再试试", "0");
        }

    }

    private void unbindWalletService() {
        // serviceConnection is assigned at declaration and never reassigned, so this check always
        // passes.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    private void initView() {
        // The popup is built first so that mPop exists before the more button can be clicked.
        initPop();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_back2).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        findViewById(R.id.ll_recharge).setOnClickListener(this);
        findViewById(R.id.ll_isdefault).setOnClickListener(this);
        findViewById(R.id.ll_orderlist).setOnClickListener(this);
        findViewById(R.id.ll_removecard).setOnClickListener(this);
        findViewById(R.id.ll_mobile).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        findViewById(R.id.ll_supplement).setOnClickListener(this);
        tv_next = findViewById(R.id.tv_next);
        ll_opencard = findViewById(R.id.ll_opencard);
        sv_cardinfo = findViewById(R.id.sv_cardinfo);
        tv_cardno = findViewById(R.id.tv_cardno);
        tv_eddective = findViewById(R.id.tv_eddective);
        tv_isDefault = findViewById(R.id.tv_isDefault);
        tv_balance = findViewById(R.id.tv_balance);
        tv_isdefaulttip = findViewById(R.id.tv_isdefaulttip);

    }

    @Override
    public void onClick(View v) {
        // Declared once so that several cases can each assign a fresh Bundle.
        Bundle bundle;
        switch (v.getId()) {
            case R.id.tv_next:
                //开卡
                initTipsDialog();
                break;
            case R.id.iv_more:
                //更多按钮
                mPop.showAtAnchorView(v, 2, 4, -12, -30);
                break;
            case R.id.ll_supplement:
                //卡补录
                Map map = new HashMap<>();
                map.put("type", "OPPO");
                map.put("cplc", mCplc);
                map.put("balance", mBalane);
                map.put("cardNo", mCardno);
                bundle = new Bundle();
                bundle.putString("data", gson.toJson(map));
                gotoActivity(bundle, SupplementActivity.class);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_back2:
                finish();
                break;
            case R.id.ll_isdefault:
                ToastUtils.showShort("暂不支持", getApplicationContext());
                break;
            case R.id.ll_mobile:
                // ACTION_DIAL only prefills the dialer, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "000-00000000");
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.ll_orderlist:
                //预留时判断
                StringUtils.toJsonArray(transRecords);
                bundle = new Bundle();
                // The order list receives the raw transRecords text plus a type tag, not a parsed
                // list.
                bundle.putString("type", "OPPO");
                bundle.putString("data", transRecords);
                intent = new Intent(this, OrderListActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.ll_recharge:
                bundle = new Bundle();
                // The keys "cardno" and "balane" are spelled as the receiving screen reads them.
                bundle.putString("cardno", mCardno);
                bundle.putString("balane", mBalane);
                gotoActivity(bundle, OppoRechargeActivity.class);
                break;
            case R.id.ll_removecard:
                /**
                 * 删卡
                 */
                if (Double.parseDouble(mBalane) > 2000) {
                    initDialog("卡内余额高于20元不能退钱删卡", "3");
                    return;
                }
                // Deletion itself starts only from the confirm button of showinfo.
                showinfo();
                break;
            default:
                break;
        }
    }

    /**
     * Second opening step, reached after checkIssueConditions succeeds. It asks the service
     * whether the issue service is available; on resultCode 0, isCheck "Y" creates a backend order
     * and "N" retries with the old order number. Any other code hides the loading dialog and shows
     * the code's mapped message.
     */
    private void checkServiceStatus() {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String ret = "";
                try {
                    Map<String, Object> param = new HashMap<>();
                    param.put("issuerID", Config.oppoIssueid);
                    param.put("serviceID", "issueCardService");
                    LogUtils.log("检查开卡接口状态传参", gson.toJson(param));
                    // If the remote call throws, ret stays empty and the callback parses an empty
                    // reply.
                    ret = mISmartcardOpenService.checkServiceStatus(param);
                    LogUtils.log("检查开卡接口状态返回参数-----", ret);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return ret;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String title, String json) {
                try {
                    JSONObject jsonObject = StringUtils.toJsonObject(json);
                    int resultCode = jsonObject.optInt("resultCode");
                    if (resultCode == 0) {
                        if (isCheck.equals("Y")) {
                            //正常走流程
                            getOrderApply();
                        } else if (isCheck.equals("N")) {
                            //重试流程
                            preIssueCardTask(mOldOenCardOrderNo);
                        }
                    } else {
                        hideDialog();
                        ToastUtils.showShortMsg(resultCode, ToastUtils.OPPO);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("检查开卡条件异常", getApplicationContext());
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * 获取Cplc
     */
    private void getCplc() {
        // First service call after binding. On success it stores the cplc and continues to
        // queryTrafficCardInfo; the login-related codes show a type "0" dialog that closes the
        // screen on acknowledge.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String ret = "";
                try {
                    // Guards against calling a proxy that a disconnect has already cleared.
                    if (mBind) {
                        ret = mISmartcardOpenService.queryCplc();
                        LogUtils.log("获取Cplc-----", ret);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return ret;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String title, String json) {
                // An empty reply, including one caused by a RemoteException, stops the chain here.
                if (StringUtils.isEmpty(json)) {
                    ToastUtils.showShort("返回数据为空", getApplication());
                    Log.i("test_test", "json is null");
                    return;
                }
                JSONObject jsonObject = StringUtils.toJsonObject(json);
                int resultCode = jsonObject.optInt("resultCode");
                //10006未登录 10015失效
                if (resultCode == 0) {
                    // The data field is read as text and parsed again to pull out cplc; the query
                    // then runs with mCplc already set.
                    mCplc = StringUtils.optString(StringUtils.toJsonObject(StringUtils.optString(jsonObject, "data")), "cplc");
                    queryTrafficCardInfo();
                } else if (resultCode == 10006) {
                    hideDialog();
                    initDialog("账号未登录，请前往“钱包->我的->账号”登录", "0");
                } else if (resultCode == 10015) {
                    hideDialog();
                    initDialog("登录态已失效，请前往“钱包->我的->账号”登录", "0");
                } else {
                    // Every unlisted code ends the activity after showing the mapped message.
                    hideDialog();
                    ToastUtils.showShortMsg(resultCode, ToastUtils.OPPO);
                    finish();
                }
            }
        });
        mCardHelp.start();

    }

    /**
     * 获取交通卡订单号,后台接口
     */
    private void getOrderApply() {
        // Creates a backend order for a fresh opening, and runs only on the isCheck "Y" path. The
        // request is a signed envelope of merchantCode, data, timestamp and sign.
        Map<String, Object> map = new HashMap<>();
        Map<String, String> param = new HashMap<>();
        param.put("currentStep", "BOF");
        param.put("walletId", Config.walletId);
        param.put("imei", StringUtils.getDeviceId(OppoCardActivity.this));
        // The new order number is saved under oppo_orderNo before the request goes out;
        // openCardMyTask clears it only after a successful issue.
        final String orderNo = StringUtils.getRandomString(0, 32);
        LogUtils.log("测试orderNo==", orderNo);
        SPUtils.put("oppo_orderNo", orderNo);
        param.put("orderNo", orderNo);
        param.put("cplc", mCplc);
        param.put("orderType", "0");
        // userId comes from the userid field of the JSON held in DataModule.data.
        param.put("userId", StringUtils.toJsonObject(DataModule.data).optString("userid"));
        param.put("channelType", "00");
        param.put("packageName", "com.aldatra.weex.yktApp");
        param.put("deviceModel", Build.MODEL);
        param.put("persoPayMoney", "0");
        param.put("persoDestMoney ", "0");
        // One timestamp value is used both in the signature and in the envelope, so the two match.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The sign input is the data JSON followed by the timestamp, merchantCode and Md5Key. For
        // example, data {"a":"1"} with timestamp "123" hashes {"a":"1"}123 followed by the code
        // and key.
        String encrypJson = new Gson().toJson(param) + timestamp + Config.merchantCode + Config.Md5Key;
        String sign = MD5SignUtil.md5(encrypJson);
        map.put("merchantCode", Config.merchantCode);
        // This is a second toJson of the same unchanged map, so the sent data text is identical to
        // the text that was signed.
        map.put("data", new Gson().toJson(param));
        map.put("timestamp", timestamp);
        map.put("sign", sign);
        LogUtils.log("申请订单传参", new Gson().toJson(map));
        HttpUtils.postSign(HttpUtils.mUrl2, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String json) {
                LogUtils.log("获取开卡订单号", json);
                try {
                    JSONObject jsonObject = StringUtils.toJsonObject(json);
                    JSONObject jsonObject1 = StringUtils.toJsonObject(StringUtils.optString(jsonObject, "data"));
                    String value = StringUtils.optString(jsonObject1, "respCode");
                    // respCode sits inside the nested data object. Only "0000" continues, passing
                    // this same orderNo to preIssueCardTask.
                    if (value.equals("0000")) {
                        preIssueCardTask(orderNo);
                    } else {
                        hideDialog();
                        ToastUtils.showShort("获取订单号失败", getApplication());
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("获取订单号失败", getApplication());
                }
            }

            @Override
            public void onError(String errorInfo) {
                // Errors only hide the loading dialog and log the message; no toast is shown.
                hideDialog();
                LogUtils.log("获取开卡订单号", "失败" + errorInfo);
            }
        });
    }

    /**
     * 调用预开卡接口
     */
    private void preIssueCardTask(final String orderNo) {
        // Pre-issue step: sends issuerID, spID, the order number and operation "1". On resultCode
        // 0 it calls openCardMyTask with the same order number, which is either the new one or the
        // retried one.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String ret = "";
                try {
                    //预开卡
                    Map<String, Object> param = new HashMap<>();
                    param.put("issuerID", Config.oppoIssueid);
                    param.put("spID", Config.oppoSpid);
                    param.put("orderNo", orderNo);
                    param.put("operation", "1");
                    LogUtils.log("预开卡传参", gson.toJson(param));
                    ret = mISmartcardOpenService.preIssueCard(param);
                    LogUtils.log("预开卡返回参数-----", ret);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return ret;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String title, String json) {
                try {
                    JSONObject jsonObject = StringUtils.toJsonObject(json);
                    int resultCode = jsonObject.optInt("resultCode");
                    if (resultCode == 0) {
                        //开卡
                        openCardMyTask(orderNo);
                    } else {
                        hideDialog();
                        ToastUtils.showShortMsg(resultCode, ToastUtils.OPPO);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("预开卡失败", getApplicationContext());
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * 调用开卡接口
     */
    private void openCardMyTask(final String orderNo) {
        //开卡接口
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String ret = "";
                try {
                    Map<String, Object> param = new HashMap<>();
                    param.put("issuerID", Config.oppoIssueid);
                    param.put("spID", Config.oppoSpid);
                    param.put("orderNo", orderNo);
                    param.put("operation", "1");
                    LogUtils.log("开卡传参", gson.toJson(param));
                    ret = mISmartcardOpenService.issueCard(param);
                    LogUtils.log("开卡返回参数-----", ret);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return ret;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String title, String json) {
                try {
                    hideDialog();
                    JSONObject jsonObject = StringUtils.toJsonObject(json);
                    int resultCode = jsonObject.optInt("resultCode");
                    if (resultCode == 0) {
                        ToastUtils.showShort("开卡成功", OppoCardActivity.this);
                        // Clears the saved order number, because the order is now complete.
                        SPUtils.put("oppo_orderNo", "");
                        sv_cardinfo.setVisibility(View.VISIBLE);
                        ll_opencard.setVisibility(View.GONE);
                        // A fresh query fills the card info panel that was just made visible.
                        queryTrafficCardInfo();
                    } else {
                        ToastUtils.showShortMsg(resultCode, ToastUtils.OPPO);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("开卡异常", getApplicationContext());
                }
            }
        });
        mCardHelp.start();

    }

    /**
     * 调用检查开卡条件接口
     */
    private void checkServiceStatusTask() {
        //检查开卡条件
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String ret = "";
                try {
                    Map<String, Object> param = new HashMap<>();
                    param.put("issuerID", Config.oppoIssueid);
                    param.put("serviceID", "issueCardService");
                    LogUtils.log("检查开卡条件传参", gson.toJson(param));
                    ret = mISmartcardOpenService.checkIssueConditions(param);
                    LogUtils.log("检查开卡条件返回参数-----", ret);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return ret;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String title, String json) {
                try {
                    JSONObject jsonObject = StringUtils.toJsonObject(json);
                    int resultCode = jsonObject.optInt("resultCode");
                    if (resultCode == 0) {
                        checkServiceStatus();
                    } else {
                        hideDialog();
                        ToastUtils.showShortMsg(resultCode, ToastUtils.OPPO);
                    }
                } catch (Exception e) {
                    hideDialog();
                    ToastUtils.showShort("查询开卡条件异常", getApplicationContext());
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * 查询交通卡信息
     */
    private void queryTrafficCardInfo() {
        // Called after getCplc, after a successful issue, and on every resume once isQyery is set.
        // The reply decides which panel is visible.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String ret = "";
                try {
                    ret = mISmartcardOpenService.queryTrafficCardInfo(Config.oppoIssueid, 15);
                    // This flag is set only when the remote call returns, which turns on the
                    // refresh in onResume.
                    isQyery = true;
                    LogUtils.log("查询卡信息-----", ret);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // A remote failure ends the screen; ret stays empty for the callback.
                    ToastUtils.showShort("查询cplc异常", getApplication());
                    finish();
                }
                return ret;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String title, String json) {
                try {
                    //取消进度条
                    hideDialog();
                    JSONObject jsonObject = StringUtils.toJsonObject(json);
                    int resultCode = jsonObject.optInt("resultCode");
                    if (resultCode == 0) {
                        JSONObject data = StringUtils.toJsonObject(StringUtils.optString(jsonObject, "data"));
                        mCardno = StringUtils.optString(data, "cardNo");
                        LogUtils.log("卡号===", mCardno);
                        // A resultCode of 0 with an empty cardNo is handled like an unopened card:
                        // the open-card panel is shown and the unfinished-order lookup runs.
                        if (StringUtils.isEmpty(mCardno)) {
                            //开卡
                            sv_cardinfo.setVisibility(View.GONE);
                            ll_opencard.setVisibility(View.VISIBLE);
                            getOpenCardDetails();
                        } else {
                            String validateDate = StringUtils.optString(data, "validateDate");
                            transRecords = StringUtils.optString(data, "transRecords");
                            //有卡 展示详情
                            sv_cardinfo.setVisibility(View.VISIBLE);
                            ll_opencard.setVisibility(View.GONE);
                            tv_cardno.setText("卡号：" + mCardno);
                            // The validity date arrives as yyyyMMdd and is shown as yyyy-MM-dd.
                            tv_eddective.setText("卡有效期：" + DateUtils.formatConversion(validateDate, "yyyyMMdd", "yyyy-MM-dd"));
                            boolean isDefault = data.optBoolean("isDefault");
                            // The tip view stays in the layout as INVISIBLE for the default card,
                            // so its space is kept.
                            if (isDefault) {
                                tv_isDefault.setText("默认卡");
                                tv_isdefaulttip.setVisibility(View.INVISIBLE);
                            } else {
                                tv_isDefault.setText("非默认卡");
                                tv_isdefaulttip.setVisibility(View.VISIBLE);
                            }
                            // optInt gives 0 when balance is missing. The value is stored as text
                            // for later parsing; for example, 1500 becomes "1500".
                            int balance = data.optInt("balance");
                            mBalane = String.valueOf(balance);
                            tv_balance.setText(StringUtils.moneyFormat(String.valueOf(balance)));
                        }
                    } else if (resultCode == 10201) {
                        //交通卡未申请 10201--未开卡
                        //交通卡信息不存在 --未开卡10299
                        hideDialog();
                        sv_cardinfo.setVisibility(View.GONE);
                        ll_opencard.setVisibility(View.VISIBLE);
                        getOpenCardDetails();
                    } else if (resultCode == 10299) {
                        hideDialog();
                        sv_cardinfo.setVisibility(View.GONE);
                        ll_opencard.setVisibility(View.VISIBLE);
                        getOpenCardDetails();
                    } else if (resultCode == 10003) {
                        hideDialog();
                        ToastUtils.showShort("请打开手机NFC功能(" + resultCode + ")", getApplicationContext());
                        finish();
                    } else if (resultCode == 10006) {
                        hideDialog();
                        initDialog("账号未登录，请前往“钱包->我的->账号”登录", "0");
                    } else if (resultCode == 10015) {
                        hideDialog();
                        initDialog("登录态已失效，请前往“钱包->我的->账号”登录", "0");
                    } else {
                        // Any other code closes the screen, showing the code in the toast.
                        ToastUtils.showShort("数据异常(" + resultCode + ")", getApplicationContext());
                        finish();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("卡信息查询异常", getApplicationContext());
                    finish();
                }
            }
        });
        mCardHelp.start();

    }

    /**
     * One connection object is used for both bindService and unbindService, which Android requires
     * in order to match an unbind to its bind.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface turns the raw binder into the typed proxy that every task calls.
            mISmartcardOpenService = ISmartcardOpenService.Stub.asInterface(binder);
            mBind = true;
            //获取Cplc
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCplc();
                }
            }, 500);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both fields makes a later getCplc return an empty reply instead of calling
            // a dead proxy.
            mISmartcardOpenService = null;
            mBind = false;
            hideDialog();
            ToastUtils.showShort("绑定OPPO服务失败", getApplication());
        }
    };

    /**
     * 开卡详情
     */
    private void getOpenCardDetails() {
        // Asks the backend about an unfinished order for this cplc, using currentStep "BOF" and
        // actionType "0". The envelope is signed the same way as in getOrderApply, and the reply
        // sets isCheck, the button label and possibly mOldOenCardOrderNo.
        Map<String, Object> map = new HashMap<>();
        Map<String, String> map2 = new HashMap<>();
        map2.put("currentStep", "BOF");
        map2.put("actionType", "0");
        map2.put("cplc", mCplc);
        String timestamp = String.valueOf(System.currentTimeMillis());
        String encrypJson = new Gson().toJson(map2) + timestamp + Config.merchantCode + Config.Md5Key;
        String sign = MD5SignUtil.md5(encrypJson);
        map.put("merchantCode", Config.merchantCode);
        map.put("data", new Gson().toJson(map2));
        map.put("timestamp", timestamp);
        map.put("sign", sign);
        // Shows its own loading indicator because the card query hid the previous one before
        // calling here.
        showDialog("请稍后");
        HttpUtils.postSign(HttpUtils.mUrl7, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String json) {
                hideDialog();
                /***
                 * 查询是否存在未完成订单，订单状态为3时用原单号重试开卡
                 */
                LogUtils.log("查询未完成订单", json);
                // Replaces the response with its data field; the order fields are read from that
                // inner object.
                json = StringUtils.optString(StringUtils.toJsonObject(json), "data");

                JSONObject jsonObject = StringUtils.toJsonObject(json);
                String orderNo = StringUtils.optString(jsonObject, "orderNo");
                // With no orderNo, the normal path is chosen. For example,
                // {"orderNo":"X","orderStatus":"3"} gives isCheck "N", the retry label and old
                // order "X", while orderStatus "2" falls back to "Y".
                if (StringUtils.isEmpty(orderNo)) {
                    //正常流程
                    isCheck = "Y";
                    tv_next.setText("立即开卡");
                } else {
                    if ("3".equals(StringUtils.optString(jsonObject, "orderStatus"))) {
                        //重试开卡 不请求后台生成orderNo
                        isCheck = "N";
                        tv_next.setText("重试开卡");
                        mOldOenCardOrderNo = orderNo;
                    } else {
                        //bn!=3 走流程
                        isCheck = "Y";
                        tv_next.setText("立即开卡");
                    }
                }
            }

            @Override
            public void onError(String errorInfo) {
                // On failure, isCheck and the button text keep their earlier values; the field
                // starts as "Y".
                hideDialog();
                LogUtils.log("查询未完成订单", "失败");
            }
        });
    }

    /**
     * 开卡信息提醒弹窗
     */
    private void initTipsDialog() {
        // The dialog is 85% of the screen width. Confirming starts the opening chain under a
        // loading dialog that the chain's later steps hide.
        double v = StringUtils.getScreenWidth(OppoCardActivity.this) * 0.85;
        BaseDialog.Builder builder = new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_deposit)
                .setDialogWidth((int) v)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        TextView tv_tips = (TextView) viewHolder.getView(R.id.tv_tips);
                        //设置删除线
                        tv_tips.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                })
                .addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog dialog) {
                        switch (view.getId()) {
                            case R.id.tv_close:
                                dialog.dismiss();
                                break;
                            case R.id.tv_ascertain:
                                dialog.dismiss();
                                showDialog("正在开卡，请耐心等待。。。");
                                // Every opening, new or retried, begins with the issue-conditions
                                // check.
                                checkServiceStatusTask();
                                break;
                            default:
                        }
                    }
                });
        builder.create().show();
    }

    private void showinfo() {
        // Confirms deletion at 80% of the screen width, showing the card number formatted by
        // StringUtils.getCardNo and the balance as the refund amount.
        double v = StringUtils.getScreenWidth(OppoCardActivity.this) * 0.8;
        BaseDialog.Builder builder = new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_infoshow)
                .setDialogWidth((int) v)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        TextView tv_text1 = (TextView) viewHolder.getView(R.id.tv_text1);
                        TextView tv_text2 = (TextView) viewHolder.getView(R.id.tv_text2);
                        tv_text1.setText("交通卡号：" + StringUtils.getCardNo(mCardno));
                        tv_text2.setText("退款金额：" + StringUtils.moneyFormat(mBalane));
                    }
                })
                .addOnClickListener(R.id.tv_next, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog dialog) {
                        switch (view.getId()) {
                            case R.id.tv_close:
                                dialog.dismiss();
                                break;
                            case R.id.tv_next:
                                dialog.dismiss();
                                showDialog("正在删除卡片,请稍后");
                                // The loading dialog shown here is hidden first thing in
                                // deleteCardTask's callback.
                                deleteCardTask();
                                break;
                            default:
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * 删卡接口
     */
    private void deleteCardTask() {
        // Deletes the card through the service with issuerID, spID, a timestamp and signData. On
        // success it records state in SPUtils and closes the screen; any other code leaves the
        // card panel in place and shows the code.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String ret = "";
                try {
                    Map<String, Object> param = new HashMap<>();
                    param.put("issuerID", Config.oppoIssueid);
                    param.put("spID", Config.oppoSpid);
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    param.put("timestamp", timestamp);
                    // The fields are joined in alphabetical key order. For example, cplc "AB" and
                    // timestamp "5" give cplc=AB&issuerID=<id>&spID=<sp>&timestamp=5.
                    String source = "cplc=" + mCplc + "&issuerID=" + Config.oppoIssueid + "&spID=" + Config.oppoSpid + "&timestamp=" + timestamp;
                    LogUtils.log("删卡待签名字符串", source);
                    //生成signData
                    String sign = "";
                    try {
                        // RsaUtils.sign2 is called only on API 26 and above; otherwise sign stays
                        // empty and an empty signData is sent.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            sign = RsaUtils.sign2(RsaUtils.OPPO_PRIVATE_KEY, source);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtils.log("test", "sign ---" + sign);
                    param.put("signData", sign);
                    LogUtils.log("删除卡片传参", gson.toJson(param));
                    ret = mISmartcardOpenService.deleteCard(param);
                    LogUtils.log("删除卡片返回参数-----", ret);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return ret;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String title, String json) {
                try {
                    hideDialog();
                    JSONObject jsonObject = StringUtils.toJsonObject(json);
                    int resultCode = jsonObject.optInt("resultCode");
                    if (resultCode == 0) {
                        // Stores the checkIssueConditions flag and the deleted card number in
                        // SPUtils before finishing; the panel switch happens just before the
                        // activity closes.
                        SPUtils.put("checkIssueConditions", "Y");
                        ll_opencard.setVisibility(View.VISIBLE);
                        sv_cardinfo.setVisibility(View.GONE);
                        ToastUtils.showShort("删卡成功", getApplicationContext());
                        SPUtils.put("oppocardno", mCardno);
                        finish();
                    } else if (resultCode == 1030) {
                        ToastUtils.showShort("删卡失败(" + resultCode + ")", OppoCardActivity.this);
                    } else {
                        ToastUtils.showShort("删卡失败(" + resultCode + ")", OppoCardActivity.this);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("删卡失败", OppoCardActivity.this);
                }
            }
        });
        mCardHelp.start();
    }

    private void initPop() {
        // The popup draws a triangle arrow, hides two of its entries and wires the progress entry,
        // which opens DeleteCardOrderActivity with the current cplc.
        mPop = EasyPopup.create()
                .setContext(this)
                .setContentView(R.layout.layout_right_pop)
                .setAnimationStyle(R.style.RightTop2PopAnim)
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, EasyPopup basePopup) {
                        view.findViewById(R.id.v_arrow)
                                .setBackground(new TriangleDrawable(12, Color.parseColor("#F5F5F5")));
                        //隐藏
                        view.findViewById(R.id.tv_artificial).setVisibility(View.GONE);
                        view.findViewById(R.id.tv_refund).setVisibility(View.GONE);
                        view.findViewById(R.id.tv_progress).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("cplc", mCplc);
                                gotoActivity(bundle, DeleteCardOrderActivity.class);
                                // The popup is dismissed after the next screen has been started.
                                mPop.dismiss();
                            }
                        });
                    }
                })
                .setFocusAndOutsideEnable(true)
                .apply();
    }
}
