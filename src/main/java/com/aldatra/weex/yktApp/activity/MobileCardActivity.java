/*
 * Drives a screen that reads a transit card through an NFC helper, shows its number, balance and
 * validity date, and gates order, recharge and reissue actions on a successful read. onCreate
 * registers with EventBus and builds the NFC helper. initView then wires the buttons, starts the
 * NFC SDK and loads an ad into fl_ad. A successful SDK start leads to getCardInfo, which also runs
 * again when an EventBus message addressed to this class arrives with type "updata". The first
 * successful read queries coupons once and offers the first one in a dialog whose claim button
 * posts a collect request. isReadCard is set by the read path and cleared by showError, and
 * onDestroy unregisters from the bus and closes the SDK.
 */
package com.aldatra.weex.yktApp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.ADUtils;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.HyHttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.WebViewActivity;
import com.aldatra.weex.yktApp.bean.CardInfoBean;
import com.aldatra.weex.yktApp.model.EventBusBean;
import com.aldatra.weex.yktApp.nfc.BaseNfcUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the single onClick switch handles every view wired in
 * initView.
 */
public class MobileCardActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_cardno;
    private TextView tv_cardtime;
    private TextView tv_balance;
    private FrameLayout fl_ad;
    private LinearLayout ll_error;
    private LinearLayout ll_card;
    private TextView tv_tips1;
    private TextView tv_tips2;
    /**
     * Starts empty and is filled only by getCardInfo; until then, coupon requests and the
     * coupon-list bundle carry an empty card number.
     */
    private String mCardNo = "";
    private String mBalance = "";
    /**
     * True only after a read that passes both enable checks; onClick uses it to block orders,
     * recharge and reissue.
     */
    private boolean isReadCard = false;
    /**
     * One-shot guard so that only the first successful read queries coupons, not later reads
     * triggered by "updata" messages.
     */
    private boolean isShowDialog = true;

    private BaseNfcUtils mNfcUtils;
    private ADUtils mADUtils;
    private TTNativeExpressAd mTTAd;
    private TTAdNative mTTAdNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobilecard);
        EventBus.getDefault().register(this);
        // The NFC helper must exist before initView, because initView calls initSdk, which uses
        // mNfcUtils.
        mNfcUtils = new BaseNfcUtils(this);
        initView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tongji(EventBusBean message) {
        // Only messages whose classname is "MobileCardActivity" and whose type is "updata" trigger
        // a fresh card read; every other message is ignored.
        if (message.classname.equals("MobileCardActivity")) {
            switch (message.type) {
                case "updata":
                    getCardInfo();
                    break;
                default:
                    break;
            }
        }
    }

    private void initView() {
        // initBase runs first because the next line writes to mTitle.
        initBase();
        mTitle.setText("移动交通卡");
        tv_cardno = findViewById(R.id.tv_cardno);
        tv_cardtime = findViewById(R.id.tv_cardtime);
        tv_balance = findViewById(R.id.tv_balance);
        fl_ad = findViewById(R.id.fl_ad);
        ll_error = findViewById(R.id.ll_error);
        ll_card = findViewById(R.id.ll_card);
        tv_tips1 = findViewById(R.id.tv_tips1);
        tv_tips2 = findViewById(R.id.tv_tips2);
        findViewById(R.id.ll_orderlist).setOnClickListener(this);
        findViewById(R.id.ll_recharge).setOnClickListener(this);
        findViewById(R.id.ll_bl).setOnClickListener(this);
        findViewById(R.id.tv_kf).setOnClickListener(this);
        findViewById(R.id.tv_support).setOnClickListener(this);
        findViewById(R.id.tv_instructions).setOnClickListener(this);
        findViewById(R.id.ll_coupon).setOnClickListener(this);
        // Called after every view is bound, since the SDK callbacks reach getCardInfo and
        // showError, which change ll_error, ll_card and the text views.
        initSdk();
        fl_ad = findViewById(R.id.fl_ad);
        mADUtils = new ADUtils(this);
        String adID = "945204724";
        mADUtils.initAD(adID, fl_ad);
    }

    private void initDialog(JSONObject dg) {
        // The dialog takes 85% of the screen width; for example, 1080 px gives 918.0, which the
        // cast to int below turns into 918.
        double width = StringUtils.getScreenWidth(this) * 0.85;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_hongbao)
                .setDialogWidth((int) width)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        TextView tv_text2 = viewHolder.getView(R.id.tv_text2);
                        TextView tv_text3 = viewHolder.getView(R.id.tv_text3);
                        // Both texts come from the coupon object passed in, so an absent field
                        // yields whatever StringUtils.optString returns for it.
                        tv_text2.setText("价值" + StringUtils.moneyFormat(StringUtils.optString(dg,"coupon_deduct_amt")) + "元的充值礼包");
                        tv_text3.setText("（总共" + StringUtils.optString(dg,"coupon_quota") + "份，先到先得，不定期放送）");
                    }
                })
                .addOnClickListener(R.id.iv_lq, R.id.iv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog baseDialog) {
                        switch (view.getId()) {
                            // The claim button dismisses the dialog before posting, passing the
                            // same coupon object so collect can read its coupon_id.
                            case R.id.iv_lq:
                                baseDialog.dismiss();
                                collect(dg);
                                break;
                            case R.id.iv_close:
                                baseDialog.dismiss();
                                break;
                        }
                    }
                })
                .create()
                .show();

    }

    /**
     * 优惠券领取
     */
    private void collect(JSONObject object) {
        // A stored userid is required; without one the user gets a login toast and no request is
        // sent.
        String customerno = (String) SPUtils.get("userid", "");
        if (StringUtils.isEmpty(customerno)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录", getApplication());
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("customerno", customerno);
        // The activity id is fixed at "10001", and getCoupon sends the same value, so a claim
        // always targets the activity that was queried.
        map.put("activity_id", "10001");
        map.put("cardno", mCardNo);
        map.put("coupon_id", StringUtils.optString(object, "coupon_id"));
        // The progress dialog opened here is hidden in both the success and the error callback.
        showDialog("请稍后");
        HyHttpUtils.hypost(HyHttpUtils.base.baseUrl + HyHttpUtils.collect, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String response) {
                LogUtils.log("获取优惠券成功", response);
                hideDialog();
                JSONObject ob = StringUtils.toJsonObject(response);
                String code = StringUtils.optString(ob, "result");
                // Only a result of "0000" counts as success; any other code produces a toast of
                // resultdesc followed by the code in parentheses, such as "desc(1001)".
                if ("0000".equals(code)) {
                    ToastUtils.showShort("优惠券领取成功，请到优惠券页面使用", getApplication());
                } else {
                    ToastUtils.showShort(StringUtils.optString(ob, "resultdesc") + "(" + code + ")", getApplication());
                    hideDialog();
                }
            }

            @Override
            public void onError(String error) {
                hideDialog();
                LogUtils.log("获取优惠券失败", error);
            }
        });
    }

    /**
     * 查询优惠券
     */
    private void getCoupon() {
        String customerno = (String) SPUtils.get("userid", "");
        if (StringUtils.isEmpty(customerno)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录", getApplication());
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("customerno", customerno);
        map.put("activity_id", "10001");
        // The card number goes out under the key activity_conditions here, but under cardno in
        // collect.
        map.put("activity_conditions", mCardNo);
        HyHttpUtils.hypost(HyHttpUtils.base.baseUrl + HyHttpUtils.queryCoupons, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String response) {
                LogUtils.log("获取优惠券成功", response);
                hideDialog();
                JSONObject ob = StringUtils.toJsonObject(response);
                String code = StringUtils.optString(ob, "result");
                if ("0000".equals(code)) {
                    // The server sends data as a string holding JSON, so it is parsed into an
                    // object, and its couponlist field is then parsed again into an array.
                    JSONObject data = StringUtils.toJsonObject(StringUtils.optString(ob, "data"));
                    JSONArray jr = StringUtils.toJsonArray(StringUtils.optString(data, "couponlist"));
                    // Only the first coupon is offered; if the list is empty or missing, no dialog
                    // appears.
                    if (StringUtils.isJSONArrayNotEmpty(jr)) {
                        JSONObject job = StringUtils.getJSONobject(jr, 0);
                        initDialog(job);
                    }
                } else {
                    StringUtils.optString(ob, "resultdesc");
                    hideDialog();
                }
            }

            @Override
            public void onError(String error) {
                hideDialog();
                LogUtils.log("获取优惠券失败", error);
            }
        });
    }

    private void initSdk() {
        // A started SDK goes straight into a card read, while a failed start shows the error
        // panel.
        mNfcUtils.initSDK(BaseNfcUtils.MOBILESDK, new BaseNfcUtils.Result() {
            @Override
            public void onSuccess(String data) {
                getCardInfo();
            }

            @Override
            public void onError(String error) {
                showError();
            }
        });

    }

    private void showError() {
        // Clearing isReadCard makes the gated buttons show a toast instead of opening their
        // screens.
        isReadCard = false;
        ll_error.setVisibility(View.VISIBLE);
        ll_card.setVisibility(View.GONE);
    }

    private void getCardInfo() {
        mNfcUtils.getCardInfo(BaseNfcUtils.MOBILESDK, new BaseNfcUtils.Result() {
            @Override
            public void onSuccess(String data) {
                ll_error.setVisibility(View.GONE);
                ll_card.setVisibility(View.VISIBLE);
                isReadCard = true;
                Gson gson = new Gson();
                // The SDK result is a JSON array of strings; index 1 holds the balance and index 2
                // the card details, so fewer than three entries throws IndexOutOfBoundsException.
                List<String> result = gson.fromJson(data, new TypeToken<List<String>>() {
                }.getType());
                CardInfoBean cardinfo = mNfcUtils.analysisCardinfo(result.get(2));
                mBalance = mNfcUtils.getBalance(result.get(1));
                tv_balance.setText(StringUtils.moneyFormat(mBalance));
                mCardNo = cardinfo.cardNo;
                tv_cardno.setText(mCardNo);
                // substring(4, 8) needs a card number of at least eight characters, or it throws
                // StringIndexOutOfBoundsException.
                String cardType = mCardNo.substring(4, 8);
                LogUtils.log("卡类型==", cardType);
                // The validity date is converted from the compact eight-digit yyyyMMdd form to the
                // dashed yyyy-MM-dd form for display.
                tv_cardtime.setText("卡有效期至：" +
                        DateUtils.formatConversion(cardinfo.cardValidity, "yyyyMMdd", "yyyy-MM-dd"));
                // An isEnable value of "00" marks the card as not enabled, and the panel switches
                // to the error view with explanatory tips. The method keeps running afterwards, so
                // the date check and the coupon query below still take place.
                if (cardinfo.isEnable.equals("00")) {
                    isReadCard = false;
                    tv_tips1.setText("卡片未启用");
                    tv_tips2.setText("请联系发卡商家对卡片进行启用的检测");
                    showError();
                }
                // card is not yet active if its start date lies after the current time
                String enableTime = DateUtils.getTime();
                String Time = DateUtils.TimeStamp(cardinfo.enableTime, "yyyyMMdd");
                // Both strings are parsed as long, so a non-numeric value from either DateUtils
                // helper throws NumberFormatException.
                if (Long.parseLong(enableTime) < Long.parseLong(Time)) {
                    isReadCard = false;
                    tv_tips1.setText("卡片未启用");
                    tv_tips2.setText("请联系发卡商家对卡片进行启用的检测");
                    showError();
                }
                // The coupon query runs even when either enable check above has just shown the
                // error panel.
                if (isShowDialog) {
                    isShowDialog = false;
                    getCoupon();
                }
            }

            @Override
            public void onError(String error) {
                showError();
            }
        });
    }

    private void updataCardType() {
        // Like the coupon calls, this request needs a stored userid and stops with a toast when it
        // is absent.
        String customerno = (String) SPUtils.get("userid", "");
        if (StringUtils.isEmpty(customerno)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录", getApplication());
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("customerno", customerno);
        map.put("cardno", mCardNo);
        // cardmodel, cardats and transtype are sent as fixed values, and transdata as an empty
        // map, while the card number and balance come from the last read.
        map.put("cardmodel", "1");
        map.put("cardbal", mBalance);
        map.put("cardats", "50388010");
        map.put("transtype", "15");
        Map<String, Object> m = new HashMap<>();
        map.put("transdata", m);

        HyHttpUtils.hypost(HyHttpUtils.base.baseUrl + HyHttpUtils.cardApply, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String response) {
                // On success the response is only logged; neither the screen nor any field
                // changes.
                LogUtils.log("卡片业务操作申请", response);
            }

            @Override
            public void onError(String error) {
                hideDialog();
                LogUtils.log("卡片业务操作申请失败", error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_coupon:
                // The coupon list is not gated by isReadCard, so it can open with an empty card
                // number before any read has finished.
                Bundle bd = new Bundle();
                bd.putString("cardno", mCardNo);
                gotoActivity(bd, CouponListActivity.class);
                break;
            // 订单查询
            case R.id.ll_orderlist:
                // Order history, recharge and reissue all need a successful read, and each shows
                // the same toast when none has happened.
                if (!isReadCard) {
                    ToastUtils.showShort("功能暂不支持", getApplication());
                    return;
                }
                gotoActivity(ShowCardOrderActivity.class);
                break;
            // 充值
            case R.id.ll_recharge:
                if (!isReadCard) {
                    ToastUtils.showShort("功能暂不支持", getApplication());
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("cardno", mCardNo);
                // The recharge screen receives the balance string exactly as stored from the last
                // read, not the formatted text shown in tv_balance.
                bundle.putString("balance", mBalance);
                gotoActivity(bundle, MobileCardRechargeActivity.class);
                break;
            case R.id.ll_bl:
                if (!isReadCard) {
                    ToastUtils.showShort("功能暂不支持", getApplication());
                    return;
                }
                Bundle bundle2 = new Bundle();
                bundle2.putString("cardno", mCardNo);
                gotoActivity(bundle2, RechargeAgainActivity.class);
                break;
            // 客服
            case R.id.tv_kf:
                // ACTION_DIAL only opens the dialer with the number filled in, so no call-phone
                // permission is needed.
                Intent intent1 = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:10086");
                intent1.setData(data);
                startActivity(intent1);
                break;
            // 支持手机列表
            case R.id.tv_support:
                // Both help pages open in WebViewActivity, which takes its address from the
                // "webPath" extra.
                Intent intent3 = new Intent(this, WebViewActivity.class);
                intent3.putExtra("webPath", "http://ipass.cmccsim.com/simipass/h5/#/h5/nfc/phone");
                startActivity(intent3);
                break;
            // 使用说明
            case R.id.tv_instructions:
                Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("webPath", "https://yzhk.cmccsim.com/simpub/jxydjtk/#/");
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.log("退出", "onDestroy");
        // Unregistering stops the default bus from holding on to a destroyed activity and calling
        // it later.
        EventBus.getDefault().unregister(this);
        // The SDK is closed with the same MOBILESDK constant used to start it, before the helper
        // reference is set to null.
        mNfcUtils.closeSDK(BaseNfcUtils.MOBILESDK);
        mADUtils = null;
        mNfcUtils = null;
    }
}
