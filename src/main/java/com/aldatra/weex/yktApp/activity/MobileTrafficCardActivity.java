/*
 * Runs a phone transit card screen. It binds a card service for the phone type given in the
 * "mobile" extra, asks that service for card data and the CPLC, and switches the screen among
 * loading, card, error and open-card panels. Every card call goes through MobileTrafficCardUtils
 * with asynchronous Result callbacks. Those callbacks fill shared fields (card number, balance,
 * CPLC, records, tips) that later clicks read. Opening a card runs a dialog, an optional CPLC
 * fetch, a signed order lookup, the service's open call and a fresh card query, in that order.
 */
package com.aldatra.weex.yktApp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.ADUtils;
import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.MD5SignUtil;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.WebViewActivity;
import com.aldatra.weex.yktApp.bean.EventbusBean;
import com.aldatra.weex.yktApp.esaypop.EasyPopup;
import com.aldatra.weex.yktApp.esaypop.TriangleDrawable;
import io.dcloud.uniplugin.nfc.MobileTrafficCardUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 手机交通卡
 */

public class MobileTrafficCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loads an ad into fl_ad during initView and is dropped in onDestroy.
     */
    private ADUtils mADUtils;
    private EasyPopup mPop;
    /**
     * ll_lodin is the loading panel. ll_cardinfo holds the other three panels: ll_card for card
     * data, ll_error for tips and ll_opencard for opening a card. showPage decides which of them
     * are visible.
     */
    private LinearLayout ll_cardinfo, ll_lodin, ll_error, ll_card, ll_opencard;
    private FrameLayout fl_ad;
    /**
     * Created in initCardService. getCplc, getCardInfo, deleteCard and openCard all go through it,
     * each with the current mMobileType.
     */
    private MobileTrafficCardUtils mCardUtils;
    private TextView tv_cardno, tv_time, tv_isdefault, tv_balance, tv_tips1, tv_tips2;
    /**
     * showPage(2) copies mTips1 and mTips2 into the tip views. mTransRecords is the raw records
     * string from the last successful query. mCardno, mBalance and mCplc stay null until a
     * callback fills them.
     */
    private String mTips1 = "", mTips2 = "", mTransRecords = "", mMobileType, mCardno, mBalance, mCplc;
    /**
     * Set true only by showPage(1). While it is false, the recharge, delete, supplement and order
     * buttons show a toast and do nothing else.
     */
    private boolean isHandle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.act_mobiletrafficcard);
        EventBus.getDefault().register(this);
        // initView runs before binding because the bind callback touches the header views and the
        // panels. initView also starts the screen on the loading panel.
        initView();
        initCardService();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so the bus stops delivering query events to
        // this activity.
        EventBus.getDefault().unregister(this);
        mADUtils = null;
        mCardUtils = null;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventbusBean event) {
        // Events are matched by the plain class-name string. The only action handled is "query",
        // which re-reads the card. The subscriber runs on the main thread because of
        // ThreadMode.MAIN.
        if (event.classname.equals("MobileTrafficCardActivity")) {
            switch (event.action) {
                case "query":  //查询卡信息
                    getCardInfo();
                    break;
            }
        }
    }

    /**
     * 绑定卡服务
     */
    private void initCardService() {
        Bundle bundle = getIntent().getExtras();
        // The phone type is compared exactly, case included, against "HUAWEI", "vivo" and "OPPO"
        // in getErrorStr. It is also passed to every card-service call.
        mMobileType = bundle.getString("mobile");
        mCardUtils = new MobileTrafficCardUtils(this);
        mCardUtils.bindService(mMobileType, new MobileTrafficCardUtils.Result() {
            @Override
            public void onSuccess(String msg) {
                LogUtils.log("绑定服务成功", msg + "--");
                mRightBt.setVisibility(View.VISIBLE);
                mRightImg.setVisibility(View.VISIBLE);
                mRightImg.setOnClickListener(MobileTrafficCardActivity.this);
                getCardInfo();
                getCplc();
            }

            @Override
            public void onError(String error) {
                LogUtils.log("绑定服务失败", error + "--");
            }
        });
    }

    /**
     * 获取cplc
     */
    private void getCplc() {
        mCardUtils.getCplc(mMobileType, new MobileTrafficCardUtils.Result() {
            @Override
            public void onSuccess(String msg) {
                // The CPLC is read from the response's "data" field and cached. Delete, supplement
                // and open card use this cached value unless the popup or the open dialog fetches
                // it again.
                JSONObject jsonObject = StringUtils.toJsonObject(msg);
                mCplc = StringUtils.optString(jsonObject, "data");
            }

            @Override
            public void onError(String error) {
                hideDialog();
            }
        });
    }

    /**
     * 获取卡片信息
     */
    private void getCardInfo() {
        mCardUtils.getCardInfo(mMobileType, new MobileTrafficCardUtils.Result() {
            @Override
            public void onSuccess(String msg) {
                // Sorts the response by resultCode. H0000 means a card is present and shows the
                // card panel. H0005 shows the open-card panel. Any other code shows the error
                // panel; for example "H1234" gives the first tip "功能暂不支持(H1234)".
                LogUtils.log("测试卡信息返回", msg);
                JSONObject jsonObject = StringUtils.toJsonObject(msg);
                String resultCode = StringUtils.optString(jsonObject, "resultCode");
                if (resultCode.equals("H0000")) {
                    showPage(1);
                    JSONObject dataObject = StringUtils.toJsonObject(StringUtils.optString(jsonObject, "data"));
                    // Kept as the raw string and handed unchanged to the order list screen.
                    mTransRecords = StringUtils.optString(dataObject, "transRecords");
                    mCardno = StringUtils.optString(dataObject, "cardNo");
                    if (!StringUtils.isEmpty(mCardno)) {
                        tv_cardno.setText(mCardno);
                    }
                    mBalance = StringUtils.optString(dataObject, "balance");
                    if (!StringUtils.isEmpty(mBalance)) {
                        tv_balance.setText(mBalance);
                    }
                    String time = StringUtils.optString(dataObject, "cardValidity");
                    if (!StringUtils.isEmpty(time)) {
                        // The validity date arrives as yyyyMMdd and is shown as yyyy-MM-dd.
                        tv_time.setText("卡有效期:" + DateUtils.formatConversion(time, "yyyyMMdd", "yyyy-MM-dd"));
                    }
                    tv_time.setText("卡有效期:" + DateUtils.formatConversion(time, "yyyyMMdd", "yyyy-MM-dd"));
                } else if (resultCode.equals("H0005")) {
                    showPage(3);
                } else {
                    // The tips are set before showPage(2) because that state copies these fields
                    // into the views.
                    mTips1 = "功能暂不支持(" + resultCode + ")";
                    mTips2 = "请查看下方'常见问题'，检查手机设置是否正确";

                    showPage(2);
                }
            }

            @Override
            public void onError(String error) {
                LogUtils.log("测试卡信息返回失败", error);
                JSONObject jsonObject = StringUtils.toJsonObject(error);
                String resultCode = StringUtils.optString(jsonObject, "resultCode");
                // showPage(2) writes the stored mTips1 and mTips2 first, and the lines after it
                // then overwrite both tips. The order matters: moving them before showPage would
                // let the stale values win. The second tip shows the string returned by getErrorStr.
                showPage(2);
                tv_tips1.setText("功能暂不支持(" + resultCode + ")");
                tv_tips2.setText(getErrorStr(resultCode));
            }
        });
    }

    /**
     * Builds the second error tip from the phone type and the code, starting from the NFC hint.
     * HUAWEI codes go straight to ToastUtils. vivo and OPPO override listed codes and send the
     * rest to ToastUtils. vivo 1003 and OPPO 10003 keep the NFC hint. Any other phone type gets
     * the settings hint whatever the code. For example, vivo "1407" falls through to the "1403"
     * case and returns the disputed-order text.
     */
    private String getErrorStr(String resultCode) {
        String str = "请打开手机NFC功能后再次尝试";
        if (mMobileType.equals("HUAWEI")) {  //华为
            str = ToastUtils.getHuawiMsg(resultCode);
        } else if (mMobileType.equals("vivo")) {  //vivo
            switch (resultCode) {
                case "1204":
                    str = "开卡的账户和当前登录账户不一致";
                    break;
                case "1003":  //保持默认提示
                    break;
                case "1007":
                    str = "当前设备不支持公交卡";
                    break;
                case "1006":
                    str = "钱包账号未登录，请登录后再试";
                    break;
                case "1407":
                case "1403":
                    str = "卡片有存疑订单，不再支持开卡";
                    break;
                default:
                    str = ToastUtils.getVivoMsg(resultCode);
                    break;
            }
        } else if (mMobileType.equals("OPPO")) {  //OPPO
            // OPPO codes are strings here but must be parsed to int before going to ToastUtils.
            // For example, "10020" becomes 10020.
            switch (resultCode) {
                case "10003": //保持默认提示
                    break;
                case "10006":
                    str = "账号未登录，请前往“钱包->我的->账号”登录";
                    break;
                case "10015":
                    str = "登录态已失效，请前往“钱包->我的->账号”登录";
                    break;
                default:
                    // A code that is empty or not numeric keeps the default hint. This can happen
                    // when the error JSON has no resultCode.
                    try {
                        str = ToastUtils.getOPPOMsgText(Integer.parseInt(resultCode));
                    } catch (NumberFormatException e) {
                        // 保持默认提示
                    }
                    break;
            }
        } else {
            str = "请查看下方'常见问题'，检查手机设置是否正确";
        }
        return str;
    }

    private void initView() {
        initBase();
        mTitle.setText("手机交通卡");

        ll_cardinfo = findViewById(R.id.ll_cardinfo);
        ll_lodin = findViewById(R.id.ll_lodin);
        tv_cardno = findViewById(R.id.tv_cardno);
        tv_time = findViewById(R.id.tv_time);
        tv_isdefault = findViewById(R.id.tv_isdefault);
        tv_balance = findViewById(R.id.tv_balance);
        ll_error = findViewById(R.id.ll_error);
        ll_card = findViewById(R.id.ll_card);
        ll_opencard = findViewById(R.id.ll_opencard);

        fl_ad = findViewById(R.id.fl_ad);
        mADUtils = new ADUtils(this);
        // The ad is placed inside fl_ad.
        mADUtils.initAD("YOUR_AD_CODE_ID", fl_ad);

        tv_tips1 = findViewById(R.id.tv_tips1);
        tv_tips2 = findViewById(R.id.tv_tips2);

        findViewById(R.id.ll_recharge).setOnClickListener(this);  //立即充值
        findViewById(R.id.ll_delete).setOnClickListener(this);  //删除卡片
        findViewById(R.id.ll_supplement).setOnClickListener(this);  //补登充值
        findViewById(R.id.ll_order).setOnClickListener(this);  //订单查询
        findViewById(R.id.tv_opencard).setOnClickListener(this);  //开卡
        findViewById(R.id.tv_kf).setOnClickListener(this);  //咨询客服
        findViewById(R.id.tv_instructions).setOnClickListener(this);  //使用说明
        findViewById(R.id.tv_problem).setOnClickListener(this);  //常见问题

        // The screen stays on the loading panel until a card query answers.
        showPage(0);

        // The popup is built once here and shown only from onClick. Its manual-help and refund
        // items are hidden, leaving the open/delete progress item.
        mPop = EasyPopup.create().setContext(this)
                .setContentView(R.layout.layout_right_pop)
                .setAnimationStyle(R.style.RightTop2PopAnim)
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View convertView, EasyPopup mEasyPopup) {
                        convertView.findViewById(R.id.v_arrow).setBackground(new TriangleDrawable(12, Color.parseColor("#F5F5F5")));
                        convertView.findViewById(R.id.tv_artificial).setVisibility(View.GONE);  //申请人工
                        convertView.findViewById(R.id.tv_refund).setVisibility(View.GONE);  //申请退款
                        convertView.findViewById(R.id.tv_progress).setOnClickListener(new View.OnClickListener() {  //开卡/删卡进度
                            @Override
                            public void onClick(View v) {
                                // The progress item fetches a fresh CPLC each time instead of
                                // using the cached one. It then passes the CPLC to
                                // DeleteCardOrderActivity and closes the popup. On error it only
                                // hides the progress dialog.
                                showDialog("请稍后");
                                mCardUtils.getCplc(mMobileType, new MobileTrafficCardUtils.Result() {
                                    @Override
                                    public void onSuccess(String msg) {
                                        hideDialog();
                                        JSONObject jsonObject = StringUtils.toJsonObject(msg);
                                        mCplc = StringUtils.optString(jsonObject, "data");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("cplc", mCplc);
                                        gotoActivity(bundle, DeleteCardOrderActivity.class);
                                        mPop.dismiss();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        hideDialog();
                                    }
                                });
                            }
                        });
                    }
                })
                //是否允许点击PopupWindow之外的地方消失
                .setFocusAndOutsideEnable(true)
                .apply();
    }

    /**
     * 展示界面
     *
     * @param type [0:加载中页面，1:卡片信息页面,2:请求失败页面(打开功能异常等)，3:开卡页面]
     */
    private void showPage(int type) {
        // State 0 toggles only the outer two containers, so the inner panels keep whatever
        // visibility they had. States 1 to 3 each show ll_cardinfo and pick exactly one inner
        // panel.
        switch (type) {
            case 0:
                isHandle = false;
                ll_lodin.setVisibility(View.VISIBLE);
                ll_cardinfo.setVisibility(View.GONE);
                break;
            case 1:
                isHandle = true;
                ll_lodin.setVisibility(View.GONE);
                ll_cardinfo.setVisibility(View.VISIBLE);
                ll_error.setVisibility(View.GONE);
                ll_opencard.setVisibility(View.GONE);
                ll_card.setVisibility(View.VISIBLE);
                break;
            case 2:
                isHandle = false;
                ll_lodin.setVisibility(View.GONE);
                ll_cardinfo.setVisibility(View.VISIBLE);
                ll_error.setVisibility(View.VISIBLE);
                // Callers must set mTips1 and mTips2 before asking for this state, or change the
                // views afterwards.
                tv_tips1.setText(mTips1);
                tv_tips2.setText(mTips2);
                ll_opencard.setVisibility(View.GONE);
                ll_card.setVisibility(View.GONE);
                break;
            case 3:
                isHandle = false;
                ll_lodin.setVisibility(View.GONE);
                ll_cardinfo.setVisibility(View.VISIBLE);
                ll_error.setVisibility(View.GONE);
                ll_opencard.setVisibility(View.VISIBLE);
                ll_card.setVisibility(View.GONE);
                break;
        }
    }

    private void showDeleteInfo() {
        // The dialog is 80% of the screen width, truncated to int. On a 1080 px wide screen that
        // is 864.
        double widthDialog = StringUtils.getScreenWidth(this) * 0.8;
        BaseDialog.Builder builder = new BaseDialog.Builder(getSupportFragmentManager());
        builder.setHasTitle(false).setGravity(Gravity.CENTER).setResId(R.layout.dialog_infoshow)
                .setDialogWidth((int) widthDialog)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        TextView text1 = (TextView) viewHolder.getView(R.id.tv_text1);
                        TextView text2 = (TextView) viewHolder.getView(R.id.tv_text2);
                        // Shows the card number and balance that the delete branch of onClick
                        // refreshed just before opening this dialog.
                        text1.setText("交通卡号：" + mCardno);
                        text2.setText("退款金额：" + mBalance);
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
                            case R.id.tv_next:  //删除卡片
                                dialog.dismiss();
                                showDialog("正在删除卡片,请稍后");

                                Map<String, Object> params11 = new HashMap<>();
                                // The cached CPLC is sent as it is. It is not fetched again here,
                                // unlike in the open-card dialog.
                                params11.put("cplc", mCplc);

                                mCardUtils.deleteCard(params11, mMobileType, new MobileTrafficCardUtils.Result() {
                                    @Override
                                    public void onSuccess(String msg) {
                                        hideDialog();
                                        ToastUtils.showShort("卡片删除成功", getApplication());
                                        // After a delete, the balance is cleared and the open-card
                                        // panel is shown. That state sets isHandle false, so the
                                        // card actions stay blocked until a later query finds a
                                        // card.
                                        tv_balance.setText("");
                                        showPage(3);
                                    }

                                    @Override
                                    public void onError(String error) {
                                        hideDialog();
                                        JSONObject jObject = StringUtils.toJsonObject(error);
                                        // The failure toast shows the service's resultCode in
                                        // brackets.
                                        ToastUtils.showShort("删卡失败（" + StringUtils.optString(jObject, "resultCode") + "）", getApplication());
                                    }
                                });
                                break;
                        }
                    }
                })
                .create()
                .show();
    }

    private void initOpenCardTips() {
        // The dialog is 85% of the screen width, truncated to int. On a 1080 px wide screen that
        // is 918.
        double widthDialog = StringUtils.getScreenWidth(this) * 0.85;
        BaseDialog.Builder builder = new BaseDialog.Builder(getSupportFragmentManager());
        builder.setHasTitle(false).setGravity(Gravity.CENTER).setResId(R.layout.dialog_deposit)
                .setDialogWidth((int) widthDialog)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        TextView tv_tips = (TextView) viewHolder.getView(R.id.tv_tips);
                        tv_tips.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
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
                                showDialog("开卡中请稍后。");
                                // The CPLC is fetched only when none is cached, and the flow then
                                // goes on to the order lookup. The "开卡中" dialog stays up along
                                // this path. A failed fetch hides it and toasts the code.
                                if (StringUtils.isEmpty(mCplc)) {
                                    mCardUtils.getCplc(mMobileType, new MobileTrafficCardUtils.Result() {
                                        @Override
                                        public void onSuccess(String msg) {
                                            JSONObject jsonObject = StringUtils.toJsonObject(msg);
                                            mCplc = StringUtils.optString(jsonObject, "data");
                                            getOpenCardDetails(mCplc);
                                        }

                                        @Override
                                        public void onError(String error) {
                                            hideDialog();
                                            JSONObject jObject = StringUtils.toJsonObject(error);
                                            ToastUtils.showShort("获取卡片信息异常（" + StringUtils.optString(jObject, "resultCode") + "）", getApplication());
                                        }
                                    });
                                } else {
                                    getOpenCardDetails(mCplc);
                                }
                                break;
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * 查询订单
     */
    private void getOpenCardDetails(final String cplc) {
        // params is the business payload, and parameter is the signed envelope that is actually
        // posted.
        Map<String, String> params = new HashMap<>();
        Map<String, Object> parameter = new HashMap<>();

        params.put("currentStep", "BOF");  //查询是否有未完成订单
        params.put("actionType", "0");
        params.put("cplc", cplc);

        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signature is the MD5 of the payload JSON followed by the timestamp, the merchant
        // code and the key, all joined with no separator. The "data" field is serialized from the
        // same unchanged map, so it carries the same JSON as the signed text. The key itself is
        // not put in the envelope.
        String dataSign = new Gson().toJson(params) + timestamp + Config.merchantCode + Config.Md5Key;
        String sign = MD5SignUtil.md5(dataSign);

        parameter.put("merchantCode", Config.merchantCode);
        parameter.put("data", new Gson().toJson(params));
        parameter.put("timestamp", timestamp);
        parameter.put("sign", sign);

        showDialog("请稍后");
        // Both success and error lead on to openCard, so a failed lookup does not stop the card
        // from being opened. It only sends an empty card number.
        HttpUtils.postSign(HttpUtils.mUrl7, parameter, new HttpUtils.Result() {
            @Override
            public void onSuccess(String msg) {
                hideDialog();
                LogUtils.log("查询未完成订单", msg);
                JSONObject jsonObject = StringUtils.toJsonObject(msg);
                JSONObject object = StringUtils.toJsonObject(StringUtils.optString(jsonObject, "data"));
                String cardNo = StringUtils.optString(object, "orderNo");
                // A present orderNo is passed on as the card number, and an empty orderNo passes
                // "" instead. orderStatus is read but not used.
                if (!StringUtils.isEmpty(cardNo)) {
                    openCard(mCplc, cardNo);
                } else {
                    StringUtils.optString(object, "orderStatus");
                    openCard(mCplc, "");
                }
            }

            @Override
            public void onError(String error) {
                hideDialog();
                openCard(mCplc, "");
            }
        });
    }

    /**
     * 开卡
     */
    private void openCard(String cplc, String cardno) {
        // The service gets the CPLC, the device id, the stored user id and the card number. The
        // user id defaults to "" when none has been saved under "userid".
        String imei = StringUtils.getDeviceId(this);
        Map<String, Object> params = new HashMap<>();
        String userId = (String) SPUtils.get("userid", "");
        params.put("cplc", cplc);
        params.put("imei", imei);
        params.put("userId", userId);
        params.put("cardno", cardno);
        mCardUtils.openCard(params, mMobileType, new MobileTrafficCardUtils.Result() {
            @Override
            public void onSuccess(String msg) {
                // On success the card is queried again, which moves the screen to the card panel
                // when the service answers H0000.
                getCardInfo();
                hideDialog();
            }

            @Override
            public void onError(String error) {
                hideDialog();
                JSONObject jsonObject = StringUtils.toJsonObject(error);
                // On failure the error panel shows the service's resultCode in the first tip and
                // its resultMsg in the second.
                mTips1 = "开卡失败（" + StringUtils.optString(jsonObject, "resultCode") + "）";
                mTips2 = StringUtils.optString(jsonObject, "resultMsg");
                showPage(2);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A new Bundle is made for each click.
        Bundle bundle = new Bundle();
        Map<String, Object> params;
        switch (v.getId()) {
            case R.id.iv_rightimg:
                // The popup is anchored to the tapped header image.
                mPop.showAtAnchorView(v, 2, 4, -5, 10);
                break;
            case R.id.ll_recharge:  //立即充值
                if (!isHandle) {
                    ToastUtils.showShort("功能暂不支持", getApplication());
                    return;
                }
                bundle.clear();
                bundle.putString("type", mMobileType);
                gotoActivity(bundle, MobileTrafficCardRechareActivity.class);
                break;
            case R.id.ll_delete:  //删除卡片
                if (!isHandle) {
                    ToastUtils.showShort("功能暂不支持", getApplication());
                    return;
                }
                // Before the delete confirmation, card info is fetched again so the dialog shows
                // the current number and balance. Any code other than H0000 toasts that code and
                // opens no dialog.
                showDialog("请稍后");
                mCardUtils.getCardInfo(mMobileType, new MobileTrafficCardUtils.Result() {
                    @Override
                    public void onSuccess(String msg) {
                        hideDialog();
                        LogUtils.log("测试卡信息返回", msg);
                        JSONObject jsonObject = StringUtils.toJsonObject(msg);
                        String resultCode = StringUtils.optString(jsonObject, "resultCode");
                        if (resultCode.equals("H0000")) {
                            JSONObject dataObject = StringUtils.toJsonObject(StringUtils.optString(jsonObject, "data"));
                            mCardno = StringUtils.optString(dataObject, "cardNo");
                            mBalance = StringUtils.optString(dataObject, "balance");
                            showDeleteInfo();
                        } else {
                            ToastUtils.showShort("获取卡片信息异常（" + StringUtils.optString(jsonObject, "resultCode") + "）", getApplication());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        hideDialog();
                        JSONObject jObject = StringUtils.toJsonObject(error);
                        ToastUtils.showShort("获取卡片信息异常（" + StringUtils.optString(jObject, "resultCode") + "）", getApplication());
                    }
                });
                break;
            case R.id.ll_supplement: //补登充值
                if (!isHandle) {
                    ToastUtils.showShort("功能暂不支持", getApplication());
                    return;
                }
                // The supplement screen gets one JSON string under "data" holding the type, the
                // cached CPLC, the balance and the card number.
                params = new HashMap<>();
                params.put("type", mMobileType);
                params.put("cplc", mCplc);
                params.put("balance", mBalance);
                params.put("cardNo", mCardno);
                bundle.clear();
                bundle.putString("data", new Gson().toJson(params));
                gotoActivity(bundle, MobileTrafficCardAgainRechareActivity.class);
                break;
            case R.id.ll_order: //订单查询
                if (!isHandle) {
                    ToastUtils.showShort("功能暂不支持", getApplication());
                    return;
                }
                bundle.clear();
                bundle.putString("type", mMobileType);
                // The order list gets the phone type and the raw records string from the last card
                // query.
                bundle.putString("data", mTransRecords);
                gotoActivity(bundle, MobileTrafficCardorderListActivity.class);
                break;
            case R.id.tv_opencard:  //开卡
                // Opening a card is not gated by isHandle, which is false while the open-card
                // panel is shown.
                initOpenCardTips();
                break;
            case R.id.tv_kf:  //联系客服
                // ACTION_DIAL opens the dialer with the number filled in. It does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:000-00000000"));  //设置意图数据为电话号码
                startActivity(intent);
                break;
            case R.id.tv_instructions:  //使用说明
                Intent intent1 = new Intent(this, WebViewActivity.class);
                // The instructions page opens Config.huaweiUrl in WebViewActivity whatever the
                // phone type.
                intent1.putExtra("webPath", Config.huaweiUrl);
                startActivity(intent1);
                break;
            case R.id.tv_problem:  //常见问题
                gotoActivity(HelpActivity.class);
                break;
        }
    }
}
