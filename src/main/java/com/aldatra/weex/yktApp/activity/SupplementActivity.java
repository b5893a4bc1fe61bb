/*
 * A recharge-supplement screen. It reads a JSON "data" extra holding a wallet type, cplc, card
 * number and balance, binds that vendor's wallet service, and posts a signed query for an
 * unfinished order keyed by the cplc. If the reply holds an order with status "3", the screen
 * shows it and enables a button. The button's confirm dialog sends that order number to the bound
 * service through a CardServiceHelp, whose callback turns the reply into a "Y" or "N" status for
 * the result page. mOrderNo and orderMoney are only filled from the query reply, so a recharge can
 * only follow a successful query.
 */
package com.aldatra.weex.yktApp.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.heytap.health.wallet.sdk.nfc.service.ISmartcardOperateService;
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
import com.aldatra.weex.yktApp.Utils.ServiceHelp;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.bean.EventbusBean;
import com.nearme.wallet.sdk.nfc.service.ISmartcardOpenService;
import com.vivo.buscard.IRemoteNormalBusCardTask;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 获取未完成的订单
 * 获取设备信息并进行访问充值接口
 */
public class SupplementActivity extends BaseActivity implements View.OnClickListener {
    /**
     * tv_show1 to tv_show5 show, in order, the card number, balance, order number, order status
     * text and order amount; tv_tips only receives the no-order message.
     */
    private TextView tv_title, tv_show1, tv_show2, tv_show3, tv_show4, tv_show5, tv_tips;
    private Button bt_ok;
    /**
     * Picks the vendor branch in onCreate, onDestroy, initView and the confirm dialog; only
     * "HUAWEI", "VIVO", "OPPO" and "OPPOWatch" are matched, and any other value binds nothing,
     * shows no card data and makes confirm do nothing.
     */
    private String mType = "";
    /**
     * Used only as the "cplc" field of the unfinished-order query.
     */
    private String mCplc = "";
    private String mBalance = "";//用户当前卡片余额 单位分
    private String mCardNo = "";
    /**
     * Stays "" until the query finds a status "3" order; every recharge request sends this value
     * as "orderNo".
     */
    private String mOrderNo = "";
    /**
     * Set together with mOrderNo from the query; gotoPaySuccess adds it to mBalance, which is in
     * fen, for the result page's balance.
     */
    private String orderMoney = "";//订单金额
    private Gson gson = new Gson();

    /**
     * Set true on connect and false on disconnect by the HUAWEI, OPPO and OPPOWatch connections,
     * but not by the VIVO one; it is read only by the log check in bindWalletService.
     */
    private boolean mBind = false;
    /**
     * Replaced by each recharge call, so it holds the helper of the latest request.
     */
    private CardServiceHelp mCardHelp = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_supplement);
        // Requires the launching intent to carry extras with a "data" JSON string; with no extras
        // getExtras() returns null and this line throws.
        String data = getIntent().getExtras().getString("data");
        LogUtils.log("测试传递参数", data);
        JSONObject object = StringUtils.toJsonObject(data);
        mType = StringUtils.optString(object, "type");
        // Binding is asynchronous: the vendor interface fields stay null until the matching
        // onServiceConnected runs, which may be after initView and the order query have started.
        switch (mType) {
            case "HUAWEI":
                bindWalletService();
                break;
            case "VIVO":
                bindVivoService();
                break;
            case "OPPO":
                bindServiceOppo();
                break;
            case "OPPOWatch":
                bindServiceOppoWatch();
                break;
        }
        initView(object);
        // The order query runs at once, alongside the binding, and needs only mCplc, which
        // initView has just set.
        getOpenCardDetails();

    }

    @Override
    protected void onDestroy() {
        // Releases the wallet service that onCreate bound for this type, whatever bindService returned.
        switch (mType) {
            case "HUAWEI":
                unbindService(serviceConnection);
                break;
            case "VIVO":
                unbindService(remoteService);
                break;
            case "OPPO":
                unbindService(serviceConnectionOppo);
                break;
            case "OPPOWatch":
                unbindService(serviceConnectionOppoWatch);
                break;
        }
        // Vendor services are released before the base class tears down the activity.
        super.onDestroy();
    }

    /**
     * 绑定OPPO手表服务
     */
    private void bindServiceOppoWatch() {
        // The intent names the health app's package explicitly, because implicit intents cannot be
        // used with bindService on current Android versions.
        Intent intent = new Intent("com.heytap.health.wallet.sdk.nfc.action.TRANSIT_OPEN_SERVICE");
        intent.setPackage("com.heytap.health");
        // The return value is not checked here, unlike the HUAWEI and OPPO paths; if binding
        // fails, mISmartcardOperateService stays null and a watch recharge ends with the
        // empty-data toast.
        bindService(intent, serviceConnectionOppoWatch, BIND_AUTO_CREATE);
    }

    /**
     * 绑定OPPO服务
     */
    private void bindServiceOppo() {
        try {
            Intent intent = new Intent("com.nearme.wallet.sdk.nfc.action.TRANSIT_OPEN_SERVICE");
            // The target package comes from ServiceHelp instead of a fixed name.
            intent.setPackage(ServiceHelp.getPackageName(this));
            // bindService returns false when no matching service can be bound; the screen then
            // shows a toast and closes.
            if (!bindService(intent, serviceConnectionOppo, BIND_AUTO_CREATE)) {
                ToastUtils.showShort("当前设备不支持OPPO服务", this);
                finish();
            }
        } catch (Exception e) {
            // Covers exceptions thrown by bindService itself, such as a SecurityException, with
            // the same toast-and-close result.
            ToastUtils.showShort("绑定OPPO服务失败", getApplicationContext());
            finish();
        }
    }

    /**
     * One interface per vendor, each set only by its own connection; the recharge methods call
     * them without a null check, inside a try block.
     */
    private IHwTransitOpenService webTransitOpenService;
    private IRemoteNormalBusCardTask mIMyService;
    private ISmartcardOpenService mISmartcardOpenService;
    private ISmartcardOperateService mISmartcardOperateService;

    /**
     * Connection for the HUAWEI wallet; webTransitOpenService is used by recharge().
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            webTransitOpenService = IHwTransitOpenService.Stub.asInterface(iBinder);
            mBind = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            webTransitOpenService = null;
            mBind = false;
        }
    };

    /**
     * 绑定vivo服务
     */
    private void bindVivoService() {
        Intent intent = new Intent("com.vivo.buscard.RemoteService");
        intent.setPackage("com.vivo.wallet");
        final boolean b = bindService(intent, remoteService, BIND_AUTO_CREATE);
        LogUtils.log("绑定vivo服务结果", b + "--");
    }

    /**
     * Connection for the VIVO wallet; on disconnect it clears mIMyService and asks for the binding
     * again, so vivoRecharge can use it once the wallet is back.
     */
    private ServiceConnection remoteService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIMyService = IRemoteNormalBusCardTask.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIMyService = null;
            // Re-requests the binding with the same connection, so onServiceConnected sets
            // mIMyService again when the service returns.
            bindVivoService();
        }
    };

    //OPPO手表服务连接时的回调
    private ServiceConnection serviceConnectionOppoWatch = new ServiceConnection() {
        // Connection for the watch service used by vivoRechargeOppoWatch.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mISmartcardOperateService = ISmartcardOperateService.Stub.asInterface(iBinder);
            mBind = true;
            LogUtils.log("绑定OPPO服务", "onServiceConnected");
        }

        public void onServiceDisconnected(ComponentName arg0) {
            LogUtils.log("绑定OPPO服务", "onServiceDisconnected");
            mISmartcardOperateService = null;
            mBind = false;
            // The progress dialog from a running watch recharge is hidden here, because that
            // request cannot finish once the service is gone.
            hideDialog();
            ToastUtils.showShort("绑定OPPO服务失败", getApplication());
        }
    };

    //OPPO钱包服务连接时的回调
    private ServiceConnection serviceConnectionOppo = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Connection for the OPPO wallet; mISmartcardOpenService is used by vivoRechargeOppo.
            mISmartcardOpenService = ISmartcardOpenService.Stub.asInterface(iBinder);
            mBind = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            mISmartcardOpenService = null;
            mBind = false;
        }
    };


    /**
     * 绑定华为服务
     */
    private boolean bindWalletService() {
        // Only logs the flag state; the bind below is attempted whatever mBind holds.
        if (!mBind) {
            Log.i("appdemostatus", "mbind false 02");

        }
        Intent intent = new Intent("com.huawei.nfc.action.TRANSIT_OPEN_SERVICE");
        intent.setPackage("com.huawei.wallet");
        // onCreate ignores the returned flag; the failure case is handled here with a toast and
        // finish.
        boolean bind = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        Log.i("appdemostatus", "mbind true 02");
        LogUtils.log("是否绑定成功", bind + "");
        if (!bind) {
            ToastUtils.showShort("开启华为服务失败，请稍后再试", this);
            finish();
        }
        return bind;
    }


    /**
     * 初始化试值
     *
     * @param object 跳转参数
     */
    private void initView(JSONObject object) {
        // Reads the launch JSON fields; mCardNo and mBalance are later copied into the result
        // page's payload.
        mCplc = StringUtils.optString(object, "cplc");
        mCardNo = StringUtils.optString(object, "cardNo");
        String balance = StringUtils.optString(object, "balance");
        // mBalance holds the balance in fen for the result page: HUAWEI and VIVO pass yuan, OPPO and
        // OPPOWatch pass fen. The display code below still uses the original string.
        mBalance = mType.startsWith("OPPO") ? balance : StringUtils.yuan2Fen(balance);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_show1 = (TextView) findViewById(R.id.tv_show1);
        tv_show2 = (TextView) findViewById(R.id.tv_show2);
        tv_show3 = (TextView) findViewById(R.id.tv_show3);
        tv_show4 = (TextView) findViewById(R.id.tv_show4);
        tv_show5 = (TextView) findViewById(R.id.tv_show5);
        tv_tips = (TextView) findViewById(R.id.tv_tips);

        tv_title.setText("充值补录");
        // HUAWEI formats the card number through getCardNo, while the other types show it as
        // passed; OPPO types pass the balance through moneyFormat, the same helper used for
        // orderMoney.
        switch (mType) {
            case "HUAWEI":
                tv_show2.setText(balance + "元");

                tv_show1.setText(StringUtils.getCardNo(mCardNo));
                break;
            case "VIVO":
                tv_show2.setText(balance + "元");
                tv_show1.setText(mCardNo);
                break;
            case "OPPO":
                tv_show2.setText(StringUtils.moneyFormat(balance) + "元");
                tv_show1.setText(mCardNo);
                break;
            case "OPPOWatch":
                tv_show2.setText(StringUtils.moneyFormat(balance) + "元");
                tv_show1.setText(mCardNo);
                break;
        }
        // bt_ok gets its listener and visibility only in the query callback, so until then its
        // state comes from the layout.
        bt_ok = (Button) findViewById(R.id.bt_ok);

        // The back icon uses this activity's onClick; bt_ok uses its own listener instead.
        findViewById(R.id.iv_back).setOnClickListener(this);

    }


    /**
     * Shows a centred confirm dialog with no title bar whose message is the text passed in. Its
     * width is 0.75 of the screen width, so a 1080-pixel-wide screen gives a width of 810. Confirm
     * dismisses the dialog and starts the recharge for mType; cancel only dismisses.
     */
    private void initDialog(final String context) {

        //弹窗宽度为屏幕的0.75，并且没有标题栏
        double dialogWidth = StringUtils.getScreenWidth(this) * 0.75;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_choice)
                .setDialogWidth((int) dialogWidth)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        viewHolder.setText(R.id.tv_close, "取消");
                        viewHolder.setText(R.id.tv_context, context);
                        viewHolder.setText(R.id.tv_ascertain, "确定");
                    }
                }).addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, final BaseDialog dialog) {
                        switch (view.getId()) {
                            case R.id.tv_ascertain:
                                dialog.dismiss();
                                switch (mType) {
                                    case "HUAWEI":
                                        recharge();
                                        break;
                                    case "VIVO":
                                        vivoRecharge();
                                        break;
                                    case "OPPO":
                                        vivoRechargeOppo();
                                        break;
                                    case "OPPOWatch":
                                        vivoRechargeOppoWatch();
                                        break;
                                }

                                break;
                            case R.id.tv_close:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .create()
                .show();
    }


    /**
     * 手表充值
     */
    private void vivoRechargeOppoWatch() {
        // The progress dialog stays up until the callback's hideDialog runs.
        showDialog("充值中。。。");
        // Method wraps the blocking service call, and its return value is what
        // onServiceCallBackString receives as data.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String data = "";
                try {
                    Map<String, String> params = new HashMap<>();

                    // The watch request sends only issuerID and orderNo; the phone OPPO request
                    // also sends spID and operation.
                    params.put("issuerID", Config.oppoIssueid);
                    params.put("orderNo", mOrderNo);

                    // A RemoteException, or a service not bound yet, leaves data as "", which the
                    // callback below reports as empty data rather than as a failure page.
                    data = mISmartcardOperateService.recharge(params);
                    LogUtils.log("手表充值-----", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(final String tag, String data) {
                hideDialog();
                // Empty data shows a toast and leaves this screen open, with no result page.
                if (StringUtils.isEmpty(data)) {
                    ToastUtils.showShort("返回数据为空", getApplication());
                    Log.i("test_test", "json is null");
                } else {
                    Log.e("测试返回参数", data);
                    JSONObject json = StringUtils.toJsonObject(data);
                    // A JSON reply without resultCode counts as failure.
                    if (json.optInt("resultCode", -1) == 0) {
                        gotoPaySuccess("Y");
                        // The refresh event is posted after the result page has been started and
                        // this screen told to finish.
                        EventBus.getDefault().post(new EventbusBean("OppoWatchIndexActivity", "updata", ""));
                    } else {
                        gotoPaySuccess("N");
                    }
                }

            }
        });
        // Nothing runs until start; the callback above must be registered first.
        mCardHelp.start();

    }

    /**
     * OPPO 补充充值
     */
    private void vivoRechargeOppo() {
        // Same shape as the watch recharge, but empty or unparsable data goes to the "N" result
        // page instead of a toast.
        showDialog("正在充值,请稍后");
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String data = "";
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("issuerID", Config.oppoIssueid);
                    params.put("orderNo", mOrderNo);
                    // spID is sent for OPPO as for HUAWEI and VIVO.
                    params.put("spID", Config.oppoSpid);//service spid code
                    //传递给厂家的其他参数,固定传1
                    params.put("operation", "1");
                    LogUtils.log("卡片充值传参", gson.toJson(params));
                    data = mISmartcardOpenService.recharge(params);
                    LogUtils.log("卡片充值返回参数-----", data);
                } catch (Exception e) {
                    // Method then returns "", which the callback's catch turns into the "N" result.
                    e.printStackTrace();
                }
                return data;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(final String tag, String data) {
                // The try block covers parsing failures, so any reply that is not a JSON object
                // with resultCode 0 leads to the "N" result.
                try {
                    hideDialog();
                    JSONObject json = StringUtils.toJsonObject(data);
                    if (json.optInt("resultCode", -1) == 0) {
                        gotoPaySuccess("Y");
                    } else {
                        gotoPaySuccess("N");
                    }
                } catch (Exception e) {
                    gotoPaySuccess("N");
                }
            }
        });
        mCardHelp.start();

    }

    /**
     * vivo 充值
     */
    private void vivoRecharge() {
        // The VIVO reply is judged by resultCode read as a string and compared with "0", and a
        // toast is shown for both outcomes.
        showDialog("请稍后");
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String data = "";
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("issuerID", Config.vivo.issuerID);
                    params.put("spID", Config.vivo.spID);
                    params.put("orderNo", mOrderNo);
                    LogUtils.log("充值接口传参==", gson.toJson(params));
                    data = mIMyService.topup(params);
                } catch (Exception e) {
                }
                return data;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(final String tag, String data) {
                try {
                    hideDialog();
                    LogUtils.log("充值接口", data + "---");
                    JSONObject json = StringUtils.toJsonObject(data);
                    String resultCode = StringUtils.optString(json, "resultCode");
                    String resultMsg = StringUtils.optString(json, "resultMsg");
                    // resultCode must be the exact string "0"; anything else, including a missing
                    // code, takes the failure branch.
                    if (resultCode.equals("0")) {
                        ToastUtils.showShort("充值成功", getApplicationContext());
                        EventBus.getDefault().post(new EventbusBean("VivoCardActivity", "query", ""));
                        gotoPaySuccess("Y");
                        finish();
                    } else {
                        // The toast shows the service's message followed by the code in
                        // parentheses, for example "msg(1001)".
                        ToastUtils.showShort(resultMsg + "(" + resultCode + ")", SampleApplicationLike.mContext);
                        gotoPaySuccess("N");
                        finish();
                    }
                } catch (Exception e) {
                }
            }
        });
        mCardHelp.start();

    }

    /**
     * 华为充值
     */
    private void recharge() {
        // HUAWEI recharge; the request also carries spID and a retry flag.
        showDialog("请稍后");
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String s = "";
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("issuerID", Config.issueid);
                    params.put("orderNo", mOrderNo);
                    params.put("spID", Config.SPid);
                    // 是否重试 1-重试
                    params.put("retry", "1");
                    LogUtils.log("卡片充值传参", new Gson().toJson(params));
                    // webTransitOpenService is null until the HUAWEI connection is made; calling
                    // it earlier throws, the catch keeps s as "", and the callback then receives
                    // that empty string.
                    s = webTransitOpenService.recharge(params);
                    LogUtils.log("卡片充值返回参数-----", s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return s;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(final String tag, String data) {
                hideDialog();
                JSONObject json = StringUtils.toJsonObject(data);
                // A missing resultCode goes to the default branch as a failure. Codes 1030 and
                // 10601 only differ from the default branch in the toast they show.
                int errorCode = json.optInt("resultCode", -1);
                // Only code 0 reports success and posts the refresh event; every other code ends
                // on the "N" result page.
                switch (errorCode) {
                    case 0://充值成功
                        ToastUtils.showShort("充值成功", getApplicationContext());
                        // Posts a query event tagged "HawweiActivity" for subscribers to refresh
                        // the card.
                        EventBus.getDefault().post(new EventbusBean("HawweiActivity", "query", ""));
                        gotoPaySuccess("Y");
                        finish();
                        break;
                    case 1030://卡片未开卡不能充值
                        ToastUtils.showShort("卡片尚未开卡", getApplicationContext());
                        gotoPaySuccess("N");
                        finish();
                        break;
                    case 10601:
                        gotoPaySuccess("N");
                        finish();
                        break;
                    default://其他失败
                        gotoPaySuccess("N");
                        finish();
                        break;
                }
            }
        });
        mCardHelp.start();

    }

    /**
     * 跳转支付结果页
     */
    private void gotoPaySuccess(String status) {
        // Builds the result page's payload and closes this screen, so every call ends the
        // supplement flow.
        Bundle bundle = new Bundle();
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        map.put("cardno", mCardNo);
        // The key "balane" holds the expected balance after the top-up: parseInt(mBalance) +
        // parseInt(orderMoney). For example, "1050" and "2000" give "3050". The same sum is sent
        // when status is "N".
        map.put("balane", String.valueOf(StringUtils.parseInt(mBalance) + StringUtils.parseInt(orderMoney)));
        map.put("money", orderMoney);
        // The pay type is fixed at "02" for this flow.
        map.put("paytype", "02");
        map.put("orderNo", mOrderNo);
        map.put("type", mType);
        // The result page receives the map as a JSON string under the extra key "data".
        bundle.putString("data", new Gson().toJson(map));
        gotoActivity(bundle, PaySuccessActivity.class);
        finish();
    }


    /**
     * 查询未完成交易
     */
    private void getOpenCardDetails() {
        // Builds the signed request: sign = md5(JSON of map + millisecond timestamp + merchant
        // code + Md5Key). The key is never sent; merchantCode, the same JSON data, the timestamp
        // and the sign are.
        Map<String, String> map = new HashMap<>();
        Map<String, Object> postMap = new HashMap<>();
        map.put("currentStep", "BOF");
        map.put("actionType", "1");
        map.put("cplc", mCplc);
        // The same t is used both in the signed string and in the "timestamp" field, so the two
        // always match.
        String t = String.valueOf(System.currentTimeMillis());
        String str = new Gson().toJson(map);
        str += t;
        str += Config.merchantCode;//商户号
        str += Config.Md5Key;

        String sign = MD5SignUtil.md5(str);
        postMap.put("merchantCode", Config.merchantCode);
        // The map is serialized again here; it has not changed since the signed string was built,
        // so the JSON matches what was signed.
        postMap.put("data", new Gson().toJson(map));
        postMap.put("timestamp", t);
        postMap.put("sign", sign);
        // The progress dialog is hidden in both onSuccess and onError.
        showDialog("请稍后");
        HttpUtils.postSign(HttpUtils.mUrl7, postMap, new HttpUtils.Result() {
            @Override
            public void onSuccess(String data) {
                hideDialog();
                LogUtils.log("查询未完成订单", data);
                JSONObject json1 = StringUtils.toJsonObject(data);
                String jsonObject = StringUtils.optString(json1, "data");
                // If the reply has no "data" field, nothing on screen changes: the tips text is
                // not set and bt_ok keeps its layout state.
                if (!StringUtils.isEmpty(jsonObject)) {
                    JSONObject json = StringUtils.toJsonObject(jsonObject);

                    String respCode = StringUtils.optString(json, "respCode");
                    // Any respCode other than "0000" is shown as having no failed order.
                    if (respCode.equals("0000")) {
                        //获取订单数据
                        String statue = StringUtils.optString(json, "orderStatus");
                        //只处理支付成功的订单
                        if (statue.equals("3")) {//1等待支付 2支付失败 3支付成功 4 交易中 5交易失败 6交易成功 7退款中 8退款失败 9退款成功
                            // Only a status "3" order fills mOrderNo and orderMoney, which makes a
                            // recharge possible.
                            mOrderNo = StringUtils.optString(json, "orderNo");
                            orderMoney = StringUtils.optString(json, "orderMoney");
                            tv_show3.setText(mOrderNo);
                            tv_show4.setText(getStatue(statue));
                            tv_show5.setText(StringUtils.moneyFormat(orderMoney));
                            // The button's dialog reads orderMoney when tapped, so it shows the
                            // amount from this reply.
                            bt_ok.setVisibility(View.VISIBLE);
                            bt_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The question includes the formatted order amount, the same
                                    // value shown in tv_show5.
                                    initDialog("是否补录金额为" + StringUtils.moneyFormat(orderMoney) + "元的该比订单？");
                                }
                            });
                        } else {
                            bt_ok.setVisibility(View.GONE);
                            tv_tips.setText("当前无充值异常订单");
                        }
                    } else {
                        bt_ok.setVisibility(View.GONE);
                        tv_tips.setText("当前无充值异常订单");
                    }
                }
            }

            @Override
            public void onError(String error) {
                hideDialog();
                LogUtils.log("查询未完成订单", "失败");
                bt_ok.setVisibility(View.GONE);
                tv_tips.setText("当前无充值异常订单");
            }
        });
    }

    /**
     * @param statue 状态
     * @return 返回释义
     */
    private String getStatue(String statue) {
        // Maps order status codes to labels, with "0" meaning cancelled and unmatched codes giving
        // "未知状态". The only call here passes "3", so this screen always shows "支付成功".
        switch (statue) {
            case "1":
                return "等待支付";
            case "2":
                return "支付失败";
            case "3":
                return "支付成功";
            case "4":
                return "交易中";
            case "5":
                return "交易失败";
            case "6":
                return "交易成功";
            case "7":
                return "退款中";
            case "8":
                return "退款失败";
            case "9":
                return "退款成功";
            case "0":
                return "取消";
        }
        return "未知状态";
    }

    @Override
    public void onClick(View view) {
        // Only iv_back is registered with this listener.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
