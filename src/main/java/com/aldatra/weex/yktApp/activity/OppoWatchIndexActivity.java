/*
 * Drives a transit-card screen for a wearable that is reached through a vendor wallet service. The
 * activity binds to that service's smartcard interface, queries the card and shows one of four
 * panels: loading, card details, error or open-card. Each service call is wrapped in a new
 * CardServiceHelp that holds the call and a callback, and the callbacks chain into multi-step
 * flows. Issuing runs a status check, a CPLC query, an issue-condition check, a signed HTTP order
 * request, two issueCard calls and a card re-query; deleting runs a status check, a CPLC query and
 * a signed deleteCard. The bound service, mBind, cplc, card number and balance are state shared
 * between callbacks and click handlers, so those handlers depend on the earlier queries having
 * finished. A banner ad and a popup menu are set up alongside.
 */
package com.aldatra.weex.yktApp.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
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
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.Gson;
import com.heytap.health.wallet.sdk.nfc.service.ISmartcardOperateService;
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
import com.aldatra.weex.yktApp.bean.EventbusBean;
import com.aldatra.weex.yktApp.component.TTAdManagerHolder;
import com.aldatra.weex.yktApp.esaypop.EasyPopup;
import com.aldatra.weex.yktApp.esaypop.TriangleDrawable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 类名---OPPO首页
 **/
public class OppoWatchIndexActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set only when the user confirms the NFC-off dialog and is sent to system NFC settings.
     * onResume consumes it once to bind the wallet service on return, so an ordinary resume does
     * not bind again.
     */
    private boolean isgotoNfc = false;
    private NfcAdapter mNfcAdapter;
    private LinearLayout ll_cardinfo, ll_lodin, ll_error, ll_opencard, ll_ad;
    private TextView tv_cardno, tv_time, tv_isdefault, tv_balance, tv_error, tv_next;
    private boolean isQyery = false;
    /**
     * Holds only the most recent helper: each service step replaces it with a new instance, and
     * onDestroy clears it.
     */
    private CardServiceHelp mCardHelp = null;
    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTAd;
    /**
     * Filled only by a successful card query, then read by the recharge, supplement, delete and
     * refund-info paths. mBalance keeps the raw integer balance as text, e.g. a balance of 1500 is
     * stored as "1500" and is formatted only for display.
     */
    private String mCardNo, mBalance;
    /**
     * The raw transRecords text from the last card query; it is passed on unparsed to the order
     * list screen.
     */
    private String transRecords;
    private EasyPopup mPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_oppowatchindex);
        // Registration happens before the brand check, so the unregister in onDestroy stays
        // balanced even when the activity finishes at once on another brand.
        EventBus.getDefault().register(this);
        // The comparison is exact and case-sensitive; any other Build.BRAND value skips all setup
        // and closes the screen with a toast.
        if (Build.BRAND.equals("OPPO")) {
            initView();
            initNfc();
            initAd();
            initPop();
        } else {
            ToastUtils.showShort("当前只支持OPPO手机", getApplication());
            finish();
        }
    }

    private void initPop() {
        // The popup hides two of its menu entries and wires the progress entry to a CPLC query
        // with serviceType "queryorder", whose success opens the order screen with that CPLC.
        mPop = EasyPopup.create().setContext(this).setContentView(R.layout.layout_right_pop).setAnimationStyle(R.style.RightTop2PopAnim).setOnViewListener(new EasyPopup.OnViewListener() {
            @Override
            public void initViews(View view, EasyPopup popup) {
                //初始化控件，通过popup.findViewById(...) or view.findViewById();变量化处理
                view.findViewById(R.id.v_arrow).setBackground(new TriangleDrawable(12, Color.parseColor("#F5F5F5")));
                view.findViewById(R.id.tv_artificial).setVisibility(View.GONE);
                view.findViewById(R.id.tv_refund).setVisibility(View.GONE);
                view.findViewById(R.id.tv_progress).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getCplc("queryorder");
                        mPop.dismiss();
                    }
                });
            }

        }).setFocusAndOutsideEnable(true).apply();
    }

    private void initAd() {
        // Requests one banner with an accepted express size of 600 by 110. The view is added to
        // ll_ad only after rendering succeeds, and a load error clears the container so no earlier
        // ad stays visible.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(600, 110)
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int i, String s) {
                ll_ad.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list is ignored and ll_ad keeps its current content; otherwise
                // only the first ad is used, and it rotates every 3 * 1000 = 3000 ms.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                mTTAd.setSlideIntervalTime(3 * 1000);
                bindAdListener(mTTAd, OppoWatchIndexActivity.this);
                mTTAd.render();
            }
        });
    }

    /**
     * Of the interaction callbacks, only render success has an effect: it replaces ll_ad's
     * children with the rendered view. The download listener, attached only for the interaction
     * type checked below, has empty callbacks.
     */
    private void bindAdListener(TTNativeExpressAd ad, Context context) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                ll_ad.removeAllViews();
                ll_ad.addView(view);
            }

        });
        //只有下载类型的广告才设置下载监听
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long currentBytes, long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long currentBytes, long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long currentBytes, long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }


    private String orderNo = "";
    /**
     * Overwritten by every successful getCplc call and read by getOrderApply and the supplement
     * click; it stays empty until the first CPLC query succeeds.
     */
    private String cplc = "";

    /**
     * Runs on the main thread because getCardInfo updates views. Only events whose classname
     * matches this activity and whose action is "updata" start a card re-query; every other event
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBusAccept(EventbusBean bean) {
        if (bean.classname.equals("OppoWatchIndexActivity")) {
            switch (bean.action) {
                case "updata":
                    getCardInfo();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before binding, so returning from settings binds once. NFC is not
        // checked again here, so binding happens even if the user left NFC off.
        if (isgotoNfc) {
            isgotoNfc = false;
            bindWalletService();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Unbinds only if a service interface was received. Exceptions during teardown are
            // swallowed so EventBus unregistration and super.onDestroy still run.
            if (mISmartcardOperateService != null) {
                unbindWalletService();
            }
            mCardHelp = null;
        } catch (Exception e) {

        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Set in onServiceConnected and cleared on disconnect. The service calls other than getCplc
     * use it without a null check, so they depend on the connection being up; mBind mirrors it and
     * guards only the CPLC query.
     */
    private ISmartcardOperateService mISmartcardOperateService;
    private boolean mBind = false;

    private void bindWalletService() {
        // Binds with an action plus an explicit target package, because Android requires explicit
        // intents for bindService from API 21 on. The boolean result is only logged, so a failed
        // bind leaves the screen without any card query.
        Intent intent = new Intent("com.heytap.health.wallet.sdk.nfc.action.TRANSIT_OPEN_SERVICE");
        intent.setPackage("com.heytap.health");
        LogUtils.log("绑定服务", bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE) + "==" + ServiceHelp.getPackageName(this));
    }

    private void unbindWalletService() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mISmartcardOperateService = ISmartcardOperateService.Stub.asInterface(service);
            mBind = true;
            LogUtils.log("绑定OPPO服务", "onServiceConnected");
            // The first calls run 500 ms after connection. getCardInfo picks the panel;
            // getCplc("") only caches cplc, because the empty serviceType matches none of its
            // dispatch branches.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCardInfo();
                    getCplc("");
                }
            }, 500);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.log("绑定OPPO服务", "onServiceDisconnected");
            // Clearing both fields makes a later getCplc return an empty result through the mBind
            // guard. hideDialog dismisses any progress dialog that an unfinished flow left open.
            mISmartcardOperateService = null;
            mBind = false;
            hideDialog();
            ToastUtils.showShort("绑定OPPO服务失败", getApplication());
        }
    };

    private void initView() {
        // Each clickable view sends its clicks to this activity's onClick; the four panels cached
        // here are switched by showPage.
        initBase();
        mTitle.setText("OPPO穿戴设备");
        findViewById(R.id.ll_recharge).setOnClickListener(this);
        findViewById(R.id.ll_delete).setOnClickListener(this);
        findViewById(R.id.ll_supplement).setOnClickListener(this);
        findViewById(R.id.ll_order).setOnClickListener(this);
        ll_cardinfo = findViewById(R.id.ll_cardinfo);
        ll_lodin = findViewById(R.id.ll_lodin);
        tv_cardno = findViewById(R.id.tv_cardno);
        tv_time = findViewById(R.id.tv_time);
        tv_isdefault = findViewById(R.id.tv_isdefault);
        tv_balance = findViewById(R.id.tv_balance);
        tv_error = findViewById(R.id.tv_error);
        ll_error = findViewById(R.id.ll_error);
        ll_opencard = findViewById(R.id.ll_opencard);
        ll_ad = findViewById(R.id.ll_ad);
        findViewById(R.id.iv_back1).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
    }

    /**
     * Each known type makes exactly one of the four panels visible and hides the rest. An
     * unrecognized type falls to default and leaves visibility unchanged, so callers must use
     * these exact literals, e.g. "lodin" for the loading panel.
     */
    private void showPage(String type) {
        switch (type) {
            case "lodin":
                ll_error.setVisibility(View.GONE);
                ll_cardinfo.setVisibility(View.GONE);
                ll_lodin.setVisibility(View.VISIBLE);
                ll_opencard.setVisibility(View.GONE);
                break;
            case "cardinfo":
                ll_error.setVisibility(View.GONE);
                ll_cardinfo.setVisibility(View.VISIBLE);
                ll_lodin.setVisibility(View.GONE);
                ll_opencard.setVisibility(View.GONE);
                break;
            case "error":
                ll_error.setVisibility(View.VISIBLE);
                ll_cardinfo.setVisibility(View.GONE);
                ll_lodin.setVisibility(View.GONE);
                ll_opencard.setVisibility(View.GONE);
                break;
            case "opencard":
                ll_error.setVisibility(View.GONE);
                ll_cardinfo.setVisibility(View.GONE);
                ll_lodin.setVisibility(View.GONE);
                ll_opencard.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void initNfc() {
        try {
            // getDefaultAdapter returns null on hardware without NFC. If NFC exists and is
            // enabled, the wallet service is bound at once; otherwise binding waits for the dialog
            // path. Any exception here ends the activity with a toast.
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (mNfcAdapter == null) {
                // No NFC adapter gets dialog type "0", whose only button closes the activity. NFC
                // switched off gets type "1": confirming opens NFC settings and marks isgotoNfc so
                // that onResume binds later. Cancelling closes the activity.
                initDialog("设备不支持NFC功能，否则无法使用手机交通卡功能", "0");
            } else if (!mNfcAdapter.isEnabled()) {
                initDialog("当前功能需要设备打开NFC功能，否则无法使用，是否前往打开？", "1");
            } else {
                bindWalletService();
            }
        } catch (Exception e) {
            ToastUtils.showShort("设备不支持当前功能", SampleApplicationLike.mContext);
            finish();
        }
    }

    private void initDialog(String context, String type) {
        // The width is 75% of the screen, e.g. a 1080-pixel-wide screen gives 810. Type "0" hides
        // the cancel button and divider; every other type, including "1" and "3", shows both with
        // cancel and confirm labels.
        double width = StringUtils.getScreenWidth(this) * 0.75;
        new BaseDialog.Builder(getSupportFragmentManager()).setHasTitle(false).setGravity(Gravity.CENTER).setResId(R.layout.dialog_choice).setDialogWidth((int) width).setDimAmount((float) 0.5)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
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
                }).addOnClickListener(R.id.tv_ascertain, R.id.tv_close).setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog baseDialog) {
                        switch (view.getId()) {
                            // Confirm behaviour by type: "1" sets isgotoNfc and opens NFC
                            // settings, "0" finishes the activity, and "3" does nothing more. The
                            // dialog is dismissed afterwards in every case.
                            case R.id.tv_ascertain:
                                switch (type) {
                                    case "1":
                                        isgotoNfc = true;
                                        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                                        startActivity(intent);
                                        break;
                                    case "3":

                                        break;
                                    case "0":
                                        finish();
                                        break;
                                }
                                baseDialog.dismiss();
                                break;
                            // Cancel always dismisses, finishes the activity and shows the
                            // enable-NFC toast, whatever the type, so cancelling the balance-limit
                            // dialog of type "3" also leaves this screen.
                            case R.id.tv_close:
                                baseDialog.dismiss();
                                finish();
                                ToastUtils.showShort("请打开NFC后再使用当前功能", SampleApplicationLike.mContext);
                                break;
                        }
                    }
                }).create().show();
    }

    /**
     * 获取卡片信息
     */
    private void getCardInfo() {
        // Queries card info for the configured issuer through the bound service. A RemoteException
        // is printed and yields the empty string, which the callback reports as an empty reply on
        // the error panel.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {
                    result = mISmartcardOperateService.queryTrafficCardInfo(Config.oppoIssueid, 15);
                    LogUtils.log("查询卡片信息-----", result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String json) {
                if (StringUtils.isEmpty(json)) {
                    ToastUtils.showShort("卡信息返回为空", getApplication());
                    tv_error.setText("卡信息返回为空");
                    showPage("error");
                } else {
                    JSONObject jsonObject = StringUtils.toJsonObject(json);
                    int responseCode = jsonObject.optInt("resultCode");
                    // resultCode picks the panel: 0 shows card details, 10201 shows the open-card
                    // panel, 10299 shows a fixed error carrying that code, and any other value
                    // shows the service's resultMsg. A reply without resultCode reads as 0 through
                    // optInt.
                    switch (responseCode) {
                        case 0:
                            JSONObject data = StringUtils.toJsonObject(jsonObject.optString("data"));
                            try {
                                showPage("cardinfo");
                                tv_cardno.setText(StringUtils.optString(data, "cardNo"));
                                String dex = StringUtils.optString(data, "validateDate");
                                // validateDate is converted from yyyyMMdd to yyyy-MM-dd for
                                // display, e.g. "20301231" becomes "2030-12-31".
                                tv_time.setText("卡有效期：" + DateUtils.formatConversion(dex, "yyyyMMdd", "yyyy-MM-dd"));
                                // balance is read as an integer, 0 if absent, and formatted only
                                // for the view; mBalance below keeps the unformatted value.
                                tv_balance.setText(StringUtils.moneyFormat(String.valueOf(data.optInt("balance"))));
                                if (data.optBoolean("isDefault")) {
                                    tv_isdefault.setText("默认卡");
                                } else {
                                    tv_isdefault.setText("非默认卡");
                                }
                                // These fields are assigned after the views are filled, so an
                                // exception while filling them skips the caching and leaves the
                                // previous values in place.
                                mCardNo = StringUtils.optString(data, "cardNo");
                                mBalance = String.valueOf(data.optInt("balance"));
                                transRecords = StringUtils.optString(data, "transRecords");
                            } catch (Exception e) {
                                ToastUtils.showShort("卡信息查询异常", getApplication());
                            }
                            break;
                        case 10201:
                            showPage("opencard");
                            break;
                        case 10299:
                            tv_error.setText("卡片信息查询失败,请联系客服(10299)");
                            showPage("error");
                            break;
                        default:
                            ToastUtils.showShort(StringUtils.optString(jsonObject, "resultMsg"), getApplication());
                            tv_error.setText(StringUtils.optString(jsonObject, "resultMsg"));
                            showPage("error");
                            break;
                    }
                }
            }
        });
        mCardHelp.start();
    }

    private void showinfo() {
        // Refund confirmation sized to 80% of the screen. It shows the cached card number and
        // balance; confirm starts the delete chain under a progress dialog, and close only
        // dismisses.
        double width = StringUtils.getScreenWidth(this) * 0.8;
        new BaseDialog.Builder(getSupportFragmentManager()).setHasTitle(false).setGravity(Gravity.CENTER).setResId(R.layout.dialog_infoshow).setDialogWidth((int) width).setDimAmount((float) 0.5)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        TextView textView1 = viewHolder.getView(R.id.tv_text1);
                        TextView textView2 = viewHolder.getView(R.id.tv_text2);
                        textView1.setText("交通卡号：" + mCardNo);
                        textView2.setText("退款金额：" + StringUtils.moneyFormat(mBalance));
                    }
                }).addOnClickListener(R.id.tv_next, R.id.tv_close).setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog baseDialog) {
                        switch (view.getId()) {
                            case R.id.tv_next:
                                baseDialog.dismiss();
                                showDialog("正在删除卡片,请稍后");
                                checkServiceStatus("deletCardService");
                                break;
                            case R.id.tv_close:
                                baseDialog.dismiss();
                                break;
                        }
                    }
                }).create().show();
    }

    /**
     * 校验功能状态
     */
    private void checkServiceStatus(String serviceType) {
        // First step of both the issue and delete flows. serviceType is sent as serviceID and, on
        // resultCode 0, passed to getCplc, which uses the same string to choose the next step. An
        // empty reply or a non-zero code hides the progress dialog and stops the chain.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("issuerID", Config.oppoIssueid);
                    params.put("serviceID", serviceType);
                    result = mISmartcardOperateService.checkServiceStatus(params);
                    LogUtils.log("检查服务状态-----", result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String json) {
                if (StringUtils.isEmpty(json)) {
                    ToastUtils.showShort("返回数据为空", getApplication());
                    hideDialog();
                    Log.i("test_test", "json is null");
                } else {
                    JSONObject jsonObject = StringUtils.toJsonObject(json);
                    int responseCode = jsonObject.optInt("resultCode");
                    if (responseCode == 0) {
                        getCplc(serviceType);
                    } else {
                        hideDialog();
                        ToastUtils.showShort("服务异常，请稍后再试", getApplication());
                    }
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * 获取cplc
     */
    private void getCplc(String serviceType) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {
                    // Without a bound service the call is skipped, and the empty result falls to
                    // the callback's empty-reply branch.
                    if (mBind) {
                        result = mISmartcardOperateService.queryCplc();
                        LogUtils.log("获取Cplc-----", result);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String json) {
                if (StringUtils.isEmpty(json)) {
                    ToastUtils.showShort("返回数据为空", getApplication());
                    hideDialog();
                    Log.i("test_test", "json is null");
                } else {
                    JSONObject jsonObject = StringUtils.toJsonObject(json);
                    int responseCode = jsonObject.optInt("resultCode");
                    if (responseCode == 0) {
                        JSONObject data = StringUtils.toJsonObject(jsonObject.optString("data"));
                        cplc = data.optString("cplc");
                        // Dispatch on serviceType: "deletCardService" deletes, "issueCardService"
                        // checks issue conditions, and "queryorder" opens the order screen. Any
                        // other value, such as the empty string used after binding, only updates
                        // cplc, so callers must use these exact spellings.
                        if (serviceType.equals("deletCardService")) {
                            deleteCard(cplc);
                        } else if (serviceType.equals("issueCardService")) {
                            checkIssueConditions(cplc);
                        } else if (serviceType.equals("queryorder")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("cplc", cplc);
                            gotoActivity(bundle, DeleteCardOrderActivity.class);

                        }
                    } else {
                        // A non-zero code ends whichever flow called this: resultMsg goes to a
                        // toast and the error panel, and the progress dialog is hidden.
                        ToastUtils.showShort(StringUtils.optString(jsonObject, "resultMsg"), getApplication());
                        tv_error.setText(StringUtils.optString(jsonObject, "resultMsg"));
                        hideDialog();
                        showPage("error");
                    }
                }
            }
        });
        mCardHelp.start();
    }

    private void checkIssueConditions(String cplc) {
        // On resultCode 0 the flow goes on to the server order request. Otherwise it hides the
        // progress dialog, shows resultMsg on the error panel and lets ToastUtils choose a message
        // for the code.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("issuerID", Config.oppoIssueid);
                    result = mISmartcardOperateService.checkIssueConditions(params);
                    LogUtils.log("检查开卡服务状态-----", result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String json) {
                if (StringUtils.isEmpty(json)) {
                    ToastUtils.showShort("返回数据为空", getApplication());
                    hideDialog();
                    Log.i("test_test", "json is null");
                } else {
                    JSONObject jsonObject = StringUtils.toJsonObject(json);
                    int responseCode = jsonObject.optInt("resultCode");
                    if (responseCode == 0) {
                        getOrderApply();
                    } else {
                        String responseMessage = jsonObject.optString("resultMsg");
                        hideDialog();
                        showPage("error");
                        tv_error.setText(responseMessage);
                        ToastUtils.getOPPOMsgText(responseCode);
                    }
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * 获取交易订单号
     */
    private void getOrderApply() {
        // The business fields go into mapData1, which is serialized to JSON as data. The signature
        // is the MD5 of that JSON followed directly by the timestamp, the merchant code and the
        // MD5 key, with no separators.
        Map<String, Object> params = new HashMap<>();
        Map<String, String> mapData1 = new HashMap<>();
        mapData1.put("currentStep", "BOF");
        mapData1.put("walletId", Config.walletId);
        mapData1.put("imei", StringUtils.getDeviceId(this));
        // This local shadows the orderNo field. The generated value is stored in preferences under
        // "oppo_orderNo" and captured by the callback, which passes this same value to
        // preIssueCard.
        String orderNo = StringUtils.getRandomString(0, 32);
        LogUtils.log("测试orderNo==", orderNo);
        SPUtils.put("oppo_orderNo", orderNo);
        mapData1.put("orderNo", orderNo);
        mapData1.put("cplc", cplc);
        mapData1.put("orderType", "0");
        mapData1.put("userId", (String) SPUtils.get("userid", ""));
        mapData1.put("channelType", "00");
        mapData1.put("packageName", "com.aldatra.weex.yktApp");
        mapData1.put("deviceModel", Build.MODEL);
        mapData1.put("persoPayMoney", "0");
        mapData1.put("persoDestMoney ", "0");
        // Milliseconds since the epoch. It is sent as timestamp and is also part of the signed
        // string, so both must use this single value.
        String currentTimeMillis = String.valueOf(System.currentTimeMillis());
        // The signed JSON and the sent data field are two serializations of the same unchanged
        // HashMap, so they iterate in the same order and produce the same text.
        String sginstr = new Gson().toJson(mapData1) + currentTimeMillis + Config.merchantCode + Config.Md5Key;
        String sign = MD5SignUtil.md5(sginstr);
        params.put("merchantCode", Config.merchantCode);
        params.put("data", new Gson().toJson(mapData1));
        params.put("timestamp", currentTimeMillis);
        params.put("sign", sign);
        LogUtils.log("申请订单传参", new Gson().toJson(params));
        HttpUtils.postSign(HttpUtils.mUrl2, params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String json) {
                LogUtils.log("获取开卡订单号", json);
                try {
                    JSONObject jsonObject = StringUtils.toJsonObject(json);
                    String data = StringUtils.optString(jsonObject, "data");
                    JSONObject jsonObject1 = StringUtils.toJsonObject(data);
                    // Success needs a nested reply: the top-level data field is itself a JSON
                    // string whose respCode must be "0000". Any other respCode hides the dialog
                    // and reports that no order number was obtained.
                    if (StringUtils.optString(jsonObject1, "respCode").equals("0000")) {
                        preIssueCard(orderNo);
                    } else {
                        hideDialog();
                        ToastUtils.showShort("获取订单号失败", getApplication());
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("获取订单号失败", getApplication());
                }
            }

            @Override
            public void onError(String msg) {
                // A transport failure hides the progress dialog and is only logged, without a
                // toast.
                hideDialog();
                LogUtils.log("获取开卡订单号", "失败" + msg);
            }
        });
    }

    /**
     * 预开卡
     */
    private void preIssueCard(String orderNo) {
        // Calls issueCard with the issuer ID, the server order number, the SP ID and operation
        // "1". resultCode 0 moves on to openCard with the same order number; any other code hides
        // the dialog and lets ToastUtils map the code to a message.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("issuerID", Config.oppoIssueid);
                    params.put("orderNo", orderNo);
                    params.put("spID", Config.oppoSpid);
                    params.put("operation", "1");
                    result = mISmartcardOperateService.issueCard(params);
                    LogUtils.log("预开卡接口-----", result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String json) {
                if (StringUtils.isEmpty(json)) {
                    ToastUtils.showShort("返回数据为空", getApplication());
                    hideDialog();
                    Log.i("test_test", "json is null");
                } else {
                    JSONObject jsonObject = StringUtils.toJsonObject(json);
                    int responseCode = jsonObject.optInt("resultCode");
                    if (responseCode == 0) {
                        openCard(orderNo);
                    } else {
                        hideDialog();
                        ToastUtils.showShortMsg(responseCode, ToastUtils.OPPO);
                    }
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * Sends the same issueCard parameters as preIssueCard. On success it hides the dialog, starts
     * a card re-query and shows the loading panel until that query's callback chooses the next
     * panel.
     */
    private void openCard(String orderNo) {
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("issuerID", Config.oppoIssueid);
                    params.put("orderNo", orderNo);
                    params.put("spID", Config.oppoSpid);
                    params.put("operation", "1");
                    result = mISmartcardOperateService.issueCard(params);
                    LogUtils.log("开卡接口-----", result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String json) {
                if (StringUtils.isEmpty(json)) {
                    ToastUtils.showShort("返回数据为空", getApplication());
                    hideDialog();
                    Log.i("test_test", "json is null");
                } else {
                    JSONObject jsonObject = StringUtils.toJsonObject(json);
                    int responseCode = jsonObject.optInt("resultCode");
                    if (responseCode == 0) {
                        hideDialog();
                        ToastUtils.showShort("开卡成功,正在查询卡片信息，请稍后", getApplication());
                        getCardInfo();
                        showPage("lodin");
                    } else {
                        hideDialog();
                        ToastUtils.showShortMsg(responseCode, ToastUtils.OPPO);
                    }
                }
            }
        });
        mCardHelp.start();
    }

    /**
     * 删卡
     */
    private void deleteCard(String mCplc) {
        // The string to sign is "cplc=...&issuerID=...&spID=...&timestamp=...", with keys in
        // alphabetical order. The timestamp inside it is the same value sent in params, and the
        // signature is sent as signData.
        mCardHelp = new CardServiceHelp(new InputInter() {
            @Override
            public String Method() {
                String result = "";
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("issuerID", Config.oppoIssueid);
                    params.put("spID", Config.oppoSpid);
                    String currentTimeMillis = String.valueOf(System.currentTimeMillis());
                    params.put("timestamp", currentTimeMillis);
                    String sginstr = "cplc=" + mCplc + "&issuerID=" + Config.oppoIssueid + "&spID=" + Config.oppoSpid + "&timestamp=" + currentTimeMillis;
                    LogUtils.log("删卡待签名字符串", sginstr);
                    String cardAppPublicKeySignMsg = "";
                    try {
                        // sign2 is called only on API 26 (Android O) or higher. On older versions,
                        // or when signing throws, signData is sent as the empty string.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            cardAppPublicKeySignMsg = RsaUtils.sign2(RsaUtils.OPPO_PRIVATE_KEY, sginstr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtils.log("test", "sign ---" + cardAppPublicKeySignMsg);
                    params.put("signData", cardAppPublicKeySignMsg);
                    LogUtils.log("删卡参数", new Gson().toJson(params));
                    result = mISmartcardOperateService.deleteCard(params);
                    LogUtils.log("删除卡片返回参数-----", result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }, "");
        mCardHelp.setOnServiceCallBackString(new CardServiceHelp.OnServiceCallBackString<String>() {
            @Override
            public void onServiceCallBackString(String tag, String json) {
                // The reply is parsed without an empty check. Any exception while parsing or
                // updating the screen is caught and shown as a failed deletion, and the progress
                // dialog is hidden first in every case.
                try {
                    hideDialog();
                    JSONObject jsonObject = StringUtils.toJsonObject(json);
                    int responseCode = jsonObject.optInt("resultCode");
                    if (responseCode == 0) {
                        // After a successful deletion the open-card panel is shown and the
                        // activity then finishes. A failure keeps the screen open and shows
                        // resultMsg.
                        showPage("opencard");
                        ToastUtils.showShort("删卡成功", getApplicationContext());
                        finish();
                    } else {
                        ToastUtils.showShort(StringUtils.optString(jsonObject, "resultMsg"), getApplication());
                    }
                } catch (Exception e) {
                    ToastUtils.showShort("删卡失败", getApplication());
                }
            }
        });
        mCardHelp.start();
    }

    @Override
    public void onClick(View view) {
        // A new Bundle is built for each click; only the navigation cases fill it.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.ll_recharge:
                // Passes whatever card number and balance the last successful card query cached.
                bundle.putString("cardNo", mCardNo);
                bundle.putString("balance", mBalance);
                gotoActivity(bundle, OppoWatchRechargeActivity.class);
                break;
            case R.id.ll_supplement:
                // The supplement screen receives one string extra, "data", holding a JSON object
                // with type, cplc, balance and cardNo.
                Map<String, String> mapcplc = new HashMap<>();
                mapcplc.put("type", "OPPOWatch");
                mapcplc.put("cplc", cplc);
                mapcplc.put("balance", mBalance);
                mapcplc.put("cardNo", mCardNo);
                bundle.putString("data", new Gson().toJson(mapcplc));
                LogUtils.log("订单补录传递的cplc=", new Gson().toJson(mapcplc));
                gotoActivity(bundle, SupplementActivity.class);
                break;
            case R.id.iv_back1:
                finish();
                break;
            case R.id.iv_more:
                mPop.showAtAnchorView(view, 2, 4, -12, -30);
                break;
            case R.id.tv_next:
                showDialog("正在开卡,请稍后");
                // Starts the issue flow under a progress dialog. The failure branches of the chain
                // and openCard's success hide it.
                checkServiceStatus("issueCardService");
                break;
            case R.id.ll_delete:
                // mBalance is parsed and compared with 2000: e.g. "1500" opens the refund
                // confirmation, while "2500" shows the type "3" dialog, whose confirm only closes
                // it.
                if (Double.parseDouble(mBalance) > 2000) {
                    initDialog("卡内余额高于20元不能退钱删卡", "3");
                } else {
                    showinfo();
                }
                break;
            case R.id.ll_order:
                // The order list gets a fixed type tag and the raw transRecords text. It is
                // started with its own Intent instead of gotoActivity.
                Bundle bundle1 = new Bundle();
                bundle1.putString("type", "OPPO");
                bundle1.putString("data", transRecords);
                Intent intent = new Intent(OppoWatchIndexActivity.this, OrderListActivity.class);
                intent.putExtras(bundle1);
                startActivity(intent);
                break;
        }
    }

}
