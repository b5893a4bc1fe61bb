/*
 * Shows the state of a transit card held in a phone wallet, and drives opening, deleting,
 * recharging and order lookups for it. onCreate reads the wallet type from the intent and builds
 * the views on the loading page. It then binds the wallet service through MobileTrafficCardUtils;
 * once binding succeeds, the card details and the CPLC are read, and the card reply picks one of
 * four pages through showPage. The callbacks share state in fields: mCardno, mBalance,
 * mTransRecords and mCplc are filled by reads, and isHandle is true only while the card detail
 * page is shown, which gates the recharge, delete, supplement and order actions. Opening a card
 * first asks the server for an unfinished order before calling the wallet, and deleting a card
 * first collects a refund account in a dialog. An EventBus "query" event addressed to this class
 * triggers a fresh card read.
 */
package io.dcloud.uniplugin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import com.aldatra.weex.yktApp.activity.BaseActivity;
import com.aldatra.weex.yktApp.activity.CsActivity;
import com.aldatra.weex.yktApp.activity.DeleteCardOrderActivity;
import com.aldatra.weex.yktApp.activity.DeletecardActivity;
import com.aldatra.weex.yktApp.activity.HelpActivity;
import com.aldatra.weex.yktApp.activity.MobileTrafficCardAgainRechareActivity;
import com.aldatra.weex.yktApp.activity.MobileTrafficCardRechareActivity;
import com.aldatra.weex.yktApp.activity.MobileTrafficCardorderListActivity;
import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import com.aldatra.weex.yktApp.bean.EventbusBean;
import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.esaypop.EasyPopup;
import com.aldatra.weex.yktApp.esaypop.TriangleDrawable;
import io.dcloud.uniplugin.nfc.MobileTrafficCardUtils;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.MD5SignUtil;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import com.aldatra.weex.yktApp.R;

/**
 * Describe: 手机交通卡
 */

public class MobileTrafficCardActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Wallet type from the "mobile" intent extra. initView calls equals on it, so a missing extra
     * fails at startup, and every brand-specific branch below compares against it.
     */
    private String mMobileType;

    /**
     * Created in initCardService and cleared in onDestroy. Every wallet call (card info, CPLC,
     * open, delete) goes through this one instance.
     */
    private MobileTrafficCardUtils mCardUtils;

    private TextView tv_instructions;
    private View v_view1;

    private LinearLayout ll_cardinfo;
    private LinearLayout ll_lodin;

    private TextView tv_cardno;
    private TextView tv_balance;
    private TextView tv_time;
    private TextView tv_isdefault;

    private LinearLayout ll_error;
    private LinearLayout ll_card;
    private LinearLayout ll_opencard;

    private FrameLayout fl_ad;
    private TextView tv_tips1;
    private TextView tv_tips2;

    /**
     * Texts that showPage(2) copies into tv_tips1 and tv_tips2. Callers set them before switching
     * to the error page; otherwise the previous texts are shown.
     */
    private String mTips1 = "";
    private String mTips2 = "";


    private EasyPopup mPop;

    /**
     * Raw transRecords string from the last successful card read. It is forwarded unparsed to the
     * order list screen.
     */
    private String mTransRecords = "";

    /**
     * Card number and balance from the latest card read. The delete flow re-reads them just before
     * its confirmation dialog.
     */
    private String mCardno;
    private String mBalance;
    /**
     * True only while page 1 (card details) is shown. The recharge, delete, supplement and order
     * buttons refuse to act while it is false.
     */
    private boolean isHandle = false;

    /**
     * CPLC value read from the wallet. It is sent in open, delete, supplement and order-progress
     * requests, and it stays null until a CPLC read succeeds.
     */
    private String mCplc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobiletrafficcard);
        // Paired with the unregister in onDestroy, so the activity stops receiving events once it
        // is destroyed.
        EventBus.getDefault().register(this);
        // Read before initView because initView and the popup setup branch on the wallet type.
        mMobileType = getIntent().getExtras().getString("mobile");

        // initView leaves the loading page on screen. initCardService then binds asynchronously,
        // and the page changes only from its callbacks.
        initView();
        initCardService();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mCardUtils = null;
        super.onDestroy();
    }

    /**
     * Runs on the main thread so it can touch views. Events with another class name or another
     * action are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventbusBean eventbusBean) {
        if (eventbusBean.classname.equals("MobileTrafficCardActivity")) {
            String action = eventbusBean.action;
            switch (action) {
                case "query":  //功能申请成功读取信息
                    getCardInfo();
                    break;
            }
        }
    }

    /**
     * Binds the wallet service for mMobileType. Only on success are the header controls revealed
     * and the card and CPLC reads started. On failure it only logs, so the page stays on the
     * loading view.
     */
    private void initCardService() {
        mCardUtils = new MobileTrafficCardUtils(this);
        mCardUtils.bindService(mMobileType, new MobileTrafficCardUtils.Result() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("绑定服务成功", result + "--");
                mRightBt.setVisibility(View.VISIBLE);
                mRightImg.setVisibility(View.VISIBLE);
                // The right-hand image opens the popup menu through onClick. It becomes clickable
                // only after binding, when mCardUtils can serve the popup's actions.
                mRightImg.setOnClickListener(MobileTrafficCardActivity.this);

                // Both reads start together and finish independently. getCardInfo decides the
                // page, while getCplc only fills mCplc.
                getCardInfo();
                getCplc();
            }

            @Override
            public void onError(String errorMsg) {
                LogUtils.e("绑定服务失败", errorMsg + "--");
            }
        });
    }

    /**
     * 获取卡片CPLC信息
     */
    private void getCplc() {
        // Parses the wallet reply as JSON and keeps its "data" member as mCplc. On failure mCplc
        // keeps its old value and any progress dialog is hidden.
        mCardUtils.getCplc(mMobileType, new MobileTrafficCardUtils.Result() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("查询cplc==", result);
                JSONObject jsonObject = StringUtils.toJsonObject(result);
                mCplc = StringUtils.optString(jsonObject, "data");
            }

            @Override
            public void onError(String errorMsg) {
                LogUtils.e("查询cplc==","失败");
                hideDialog();
            }
        });
    }

    //获取卡片详情信息
    private void getCardInfo() {
        // Maps the wallet's resultCode to a page. H0000 fills the detail fields and shows page 1;
        // H0005 shows the open-card page 3; any other code shows page 2 with the code in the tip
        // text. A failed call goes to onError, which also ends on page 2.
        mCardUtils.getCardInfo(mMobileType, new MobileTrafficCardUtils.Result() {
            @Override
            public void onSuccess(String result) { //返回卡片信息
                LogUtils.e("测试卡信息返回", result);
                JSONObject jsonObject = StringUtils.toJsonObject(result);
                String resultCode = StringUtils.optString(jsonObject, "resultCode");
                if (resultCode.equals("H0000")) {
                    showPage(1);
                    String data = StringUtils.optString(jsonObject, "data");
                    JSONObject jsonObject1 = StringUtils.toJsonObject(data);
                    mTransRecords = StringUtils.optString(jsonObject1, "transRecords");
                    mCardno = StringUtils.optString(jsonObject1, "cardNo");
                    // A blank card number or balance leaves the previous text in the view rather
                    // than clearing it.
                    if (!StringUtils.isEmpty(mCardno)) {
                        tv_cardno.setText(mCardno);
                    }
                    mBalance = StringUtils.optString(jsonObject1, "balance");
                    if (!StringUtils.isEmpty(mBalance)) {
                        tv_balance.setText(mBalance);
                    }

                    //卡有效期
                    String cardValidity = StringUtils.optString(jsonObject1, "cardValidity");
                    if (!StringUtils.isEmpty(cardValidity)) {
                        tv_time.setText("卡有效期:" + DateUtils.formatConversion(cardValidity, "yyyyMMdd", "yyyy-MM-dd"));
                    }
                    tv_time.setText("卡有效期:" + DateUtils.formatConversion(cardValidity, "yyyyMMdd", "yyyy-MM-dd"));

                } else if (resultCode.equals("H0005")) {  //卡片未发行
                    showPage(3);
                } else { //此时属于异常，请检查手机NFC返回错误码
                    mTips1 = "功能暂不支持(" + resultCode + ")";
                    mTips2 = "请查看下方'常见问题'，检查手机设置是否正确";
                    showPage(2);
                }
            }

            @Override
            public void onError(String errorMsg) {
                LogUtils.e("测试卡信息返回失败", errorMsg);

                JSONObject jsonObject = StringUtils.toJsonObject(errorMsg);
                // This code picks a brand-specific explanation through getErrorStr, so the error
                // page can differ from the generic tip used in onSuccess.
                String resultCode = StringUtils.optString(jsonObject, "resultCode");  //未匹配到读卡的原因 有不一样的提示
                // showPage(2) runs first and writes mTips1/mTips2 into the tip views; the lines
                // after it then replace that text with this error's code and its message.
                showPage(2);
                tv_tips1.setText("功能暂不支持(" + resultCode + ")");
                tv_tips2.setText(getErrorStr(resultCode));
            }
        });
    }


    //读取卡片失败返回提示
    private String getErrorStr(String code) {
        // Default text, kept when no branch below replaces it. It is also kept when the third
        // type's numeric lookup cannot parse the code.
        String msg = "请打开手机NFC功能后再次尝试";
        //华为
        if (mMobileType.equals("HUAWEI")) {
            // This wallet type takes every message from a lookup in ToastUtils, with no local
            // overrides.
            msg = ToastUtils.getHuawiMsg(code);
        } else if (mMobileType.equals("vivo")) {
            // A few codes are mapped here directly, and every other code falls to the ToastUtils
            // lookup. Example: "1007" yields the device-not-supported text, while an unlisted code
            // goes to getVivoMsg.
            switch (code) {
                case "1403":
                case "1407":
                    msg = "卡片有存疑订单，不再支持开卡";
                    break;

                case "1003":
                    msg = "请打开手机NFC功能后再次尝试";
                    break;
                case "1007":
                    msg = "当前设备不支持公交卡";
                    break;
                case "1204":
                    msg = "开卡的账户和当前登录账户不一致";
                    break;
                case "1006":
                    msg = "钱包账号未登录，请登录后再试";
                    break;
                default:
                    msg = ToastUtils.getVivoMsg(code);
                    break;
            }
        } else if (mMobileType.equals("OPPO")) {
            // Login and NFC codes get fixed texts here. The rest go to a lookup keyed by the code
            // as an integer.
            switch (code) {
                case "10015":
                    msg = "登录态已失效，请前往“钱包->我的->账号”登录";
                    break;
                case "10006":
                    msg = "账号未登录，请前往“钱包->我的->账号”登录";
                    break;
                case "10003":
                    msg = "请打开手机NFC功能后再次尝试";
                    break;
                default:
                    // OPPO codes not listed above are parsed as integers for the lookup; a
                    // non-numeric code keeps the default message.
                    try {
                        msg = ToastUtils.getOPPOMsgText(Integer.parseInt(code));
                    } catch (NumberFormatException e) {
                        LogUtils.e("OPPO错误码", code + "--");
                    }
                    break;
            }
        } else { //其他手机品牌通用提示---此时属于异常，请检查手机NFC返回错误码
            // Every other wallet type gets the same generic hint, whatever the code.
            msg = "请查看下方'常见问题'，检查手机设置是否正确";
        }
        return msg;
    }

    /**
     * Finds the views, wires click listeners, starts on the loading page and builds the popup menu
     * once. The popup is only shown later, from onClick.
     */
    private void initView() {
        initBase();
        mTitle.setText("手机交通卡");
        mRightBt.setVisibility(View.VISIBLE);

        tv_instructions = (TextView) findViewById(R.id.tv_instructions);
        v_view1 = findViewById(R.id.v_view1);

        // Only this wallet type shows the usage-instructions link and its divider. Other types
        // keep the layout's default visibility.
        if (mMobileType.equals("HUAWEI")) {
            tv_instructions.setVisibility(View.VISIBLE);
            v_view1.setVisibility(View.VISIBLE);
        }

        ll_cardinfo = (LinearLayout) findViewById(R.id.ll_cardinfo);
        ll_lodin = (LinearLayout) findViewById(R.id.ll_lodin);

        tv_cardno = (TextView) findViewById(R.id.tv_cardno);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_isdefault = (TextView) findViewById(R.id.tv_isdefault);
        tv_balance = (TextView) findViewById(R.id.tv_balance);

        ll_error = (LinearLayout) findViewById(R.id.ll_error);
        ll_card = (LinearLayout) findViewById(R.id.ll_card);
        ll_opencard = (LinearLayout) findViewById(R.id.ll_opencard);

        fl_ad = (FrameLayout) findViewById(R.id.fl_ad);
        tv_tips1 = (TextView) findViewById(R.id.tv_tips1);
        tv_tips2 = (TextView) findViewById(R.id.tv_tips2);

        // All of these route to this activity's onClick, which dispatches by view id.
        findViewById(R.id.ll_recharge).setOnClickListener(this);
        findViewById(R.id.ll_delete).setOnClickListener(this);
        findViewById(R.id.ll_supplement).setOnClickListener(this);
        findViewById(R.id.ll_order).setOnClickListener(this);

        findViewById(R.id.tv_opencard).setOnClickListener(this);
        findViewById(R.id.tv_instructions).setOnClickListener(this);
        findViewById(R.id.tv_problem).setOnClickListener(this);

        // Loading page first. isHandle stays false until a successful card read moves the screen
        // to page 1.
        showPage(0);
        mPop = EasyPopup.create().setContext(this).setContentView(R.layout.layout_right_pop)
                .setAnimationStyle(R.style.RightTop2PopAnim).setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, EasyPopup popup) {
                        // Draws the popup's pointer arrow as a TriangleDrawable of size 12 in the
                        // popup's grey.
                        view.findViewById(R.id.v_arrow).setBackground(new TriangleDrawable(12, Color.parseColor("#F5F5F5")));
                        if ("HUAWEI".equals(mMobileType)) {
                            view.findViewById(R.id.tv_artificial).setVisibility(View.VISIBLE);
                        } else {
                            view.findViewById(R.id.tv_artificial).setVisibility(View.GONE);
                        }
                        // The refund entry is always hidden, so only the manual-deletion and
                        // progress entries are usable.
                        view.findViewById(R.id.tv_refund).setVisibility(View.GONE);

                        view.findViewById(R.id.tv_artificial).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens DeletecardActivity with type "0", then closes the popup.
                                Bundle bundle = new Bundle();
                                bundle.putString("type", "0");
                                gotoActivity(bundle, DeletecardActivity.class);
                                mPop.dismiss();
                            }
                        });
                        view.findViewById(R.id.tv_progress).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The progress entry always re-reads the CPLC instead of using
                                // mCplc, so the order screen gets a fresh value. On failure the
                                // popup stays open and a toast explains.
                                showDialog("请稍后");

                                mCardUtils.getCplc(mMobileType, new MobileTrafficCardUtils.Result() {
                                    @Override
                                    public void onSuccess(String result) {
                                        hideDialog();
                                        JSONObject jsonObject = StringUtils.toJsonObject(result);
                                        mCplc = StringUtils.optString(jsonObject, "data");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("cplc", mCplc);
                                        gotoActivity(bundle, DeleteCardOrderActivity.class);
                                        mPop.dismiss();
                                    }

                                    @Override
                                    public void onError(String errorMsg) {
                                        ToastUtils.showShort("获取卡片信息失败，无法正常使用功能");
                                        hideDialog();
                                    }
                                });

                            }
                        });
                    }
                }).setFocusAndOutsideEnable(true).apply();

    }

    /**
     * 显示界面 0 加载界面  1 交通卡详情  2 交通卡异常返回  3 开卡界面
     */
    private void showPage(int index) {
        // Each page sets isHandle and the visibility of the loading, info, error, open-card and
        // card containers. Page 0 only swaps loading and info, and any index outside 0–3 changes
        // nothing.
        switch (index) {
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
                // Page 2 pushes mTips1 and mTips2 into the tip views, so callers must set those
                // fields first or overwrite the views afterwards.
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

    /**
     * 删卡详情
     */
    private void showDeleteInfo() {
        // Dialog width is 80% of the screen width. On a 1080-pixel screen this gives 864 after the
        // int cast.
        double s = StringUtils.getScreenWidth(this);
        double w = s * 0.8;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_infoshow)
                .setDialogWidth((int) w)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        TextView tv_text1 = viewHolder.getView(R.id.tv_text1);
                        TextView tv_text2 = viewHolder.getView(R.id.tv_text2);
                        TextView tv_text3 = viewHolder.getView(R.id.tv_text3);
                        TextView tv_tips = viewHolder.getView(R.id.tv_tips);
                        LinearLayout ll_xy = viewHolder.getView(R.id.ll_xy);
                        TextView tv_inquiry = viewHolder.getView(R.id.tv_inquiry);

                        ll_xy.setVisibility(View.GONE);
                        tv_text3.setVisibility(View.GONE);
                        tv_tips.setText("删卡详情");
                        // Shows the card number and balance that were refreshed just before this
                        // dialog; the balance is labelled as the refund amount.
                        tv_text1.setText("交通卡号：" + mCardno);
                        tv_text2.setText("退款金额：" + mBalance);
                        tv_inquiry.setText("确认需要删除当前卡片吗？");
                    }
                }).addOnClickListener(R.id.tv_next, R.id.tv_close)  //添加按钮监听
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog baseDialog) {

                        int id = view.getId();
                        // Confirming moves on to the refund account dialog. Closing only
                        // dismisses, and nothing is deleted.
                        if (id == R.id.tv_next) {
                            baseDialog.dismiss();
                            inputZfb();
                        } else if (id == R.id.tv_close) {
                            baseDialog.dismiss();
                        }
                    }
                })

                .create()  //创建dialog
                .show();
    }

    /**
     * 填写支付宝信息
     */
    private void inputZfb() {
        // Same 80%-width dialog. Both buttons end in deleteCard: confirm first records the refund
        // account, close deletes directly.
        double s = StringUtils.getScreenWidth(this);
        double w = s * 0.8;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_input)
                .setDialogWidth((int) w)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {

                    }
                }).addOnClickListener(R.id.tv_ascertain, R.id.tv_close)  //添加按钮监听
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog baseDialog) {

                        int id = view.getId();
                        if (id == R.id.tv_ascertain) {
                            EditText et_zfb = viewHolder.getView(R.id.et_zfb);
                            EditText et_name = viewHolder.getView(R.id.et_name);
                            String zfbId = et_zfb.getText().toString().trim();
                            String name = et_name.getText().toString().trim();
                            // The name is checked before the account, so with both blank only the
                            // name prompt appears. The dialog stays open until both are filled.
                            if (StringUtils.isEmpty(name)) {
                                ToastUtils.showShort("请输入用户姓名");
                                return;
                            }
                            if (StringUtils.isEmpty(zfbId)) {
                                ToastUtils.showShort("请输入支付宝账号");
                                return;
                            }
                            baseDialog.dismiss();
                            collectRefundAccount(zfbId, name);
                        } else if (id == R.id.tv_close) {
                            baseDialog.dismiss();
                            deleteCard();
                        }
                    }
                })
                .create()  //创建dialog
                .show();
    }

    //删除卡片
    private void deleteCard() {
        // Progress dialog that both callbacks hide.
        showDialog("正在删除卡片,请稍后");
        Map<String, Object> map = new HashMap<>();
        String imei = "";
        try {
            // If the device id cannot be read, a random 32-character string is used instead, so
            // the request always carries an imei value.
            imei = StringUtils.getDeviceId(this);
        } catch (Exception e) {
            imei = StringUtils.getRandomString(32, 0);
        }
        // User id comes from shared preferences and is empty when no customer number was saved.
        String customerno = (String) SPUtils.get("customerno", "");

        map.put("imei", imei);
        map.put("cplc", mCplc);
        map.put("userId", customerno);
        map.put("cardno", mCardno);

        mCardUtils.deleteCard(map, mMobileType, new MobileTrafficCardUtils.Result() {
            @Override
            public void onSuccess(String result) {
                hideDialog();
                ToastUtils.showShort("卡片删除成功");
                // On success the balance text is cleared and the page switches to open-card,
                // matching a card that is no longer issued.
                tv_balance.setText("");
                showPage(3);
            }

            @Override
            public void onError(String errorMsg) {
                hideDialog();
                // Failure shows only a toast with the resultCode. The page and the card fields
                // stay as they were.
                JSONObject jsonObject = StringUtils.toJsonObject(errorMsg);
                String resultCode = StringUtils.optString(jsonObject, "resultCode");
                ToastUtils.showShort("删卡失败（" + resultCode + "）");
            }
        });
    }

    /**
     * Sends the refund account to the server in a signed envelope, then deletes the card whatever
     * the outcome. A "0000" status, any other status and a network failure all call deleteCard.
     */
    private void collectRefundAccount(String zfbId, String name) {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> mapdata = new HashMap<>();
        mapdata.put("currentStep", "BOF");
        mapdata.put("cardNo", StringUtils.get16CardNo(mCardno));
        mapdata.put("accountId", zfbId);
        mapdata.put("accountName", name);
        mapdata.put("sceneType", "0");
        // Millisecond timestamp. It goes into both the signature input and the envelope, so the
        // server can recompute the sign.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // MD5 input is the payload JSON, then the timestamp, merchant code and key, concatenated
        // in that order. The JSON comes from the same unchanged map as the "data" field below, so
        // the signed text matches what is sent.
        String md5str = new Gson().toJson(mapdata) + timestamp + Config.merchantCode + Config.Md5Key;
        LogUtils.e("加密字符串", new Gson().toJson(mapdata) + timestamp);
        String key = MD5SignUtil.md5(md5str);

        map.put("merchantCode", Config.merchantCode);
        map.put("data", new Gson().toJson(mapdata));
        map.put("timestamp", timestamp);
        map.put("sign", key);
        showDialog("请稍后");
        HttpUtils.postSign(HttpUtils.mUrl9, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {
                hideDialog();
                LogUtils.e("收集支付宝账号成功", result);
                JSONObject jsonObject = StringUtils.toJsonObject(result);
                String data = jsonObject.optString("data");
                String status = StringUtils.toJsonObject(data).optString("dataObj");
                if ("0000".equals(status)) {  //成功后调用删卡
                    deleteCard();
                } else {
                    deleteCard();
                }
            }

            @Override
            public void onError(String errorMsg) {
                hideDialog();
                deleteCard();
                LogUtils.e("收集支付宝账号", "失败");
            }
        });

    }

    /**
     * 开卡提示
     */
    private void initOpenCardTips() {
        // 85% of the screen width, for example 918 pixels on a 1080-pixel screen.
        double s = StringUtils.getScreenWidth(this);
        double w = s * 0.85;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_deposit)
                .setDialogWidth((int) w)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        TextView tv_tips = viewHolder.getView(R.id.tv_tips);
                        tv_tips.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //删除线
                    }
                }).addOnClickListener(R.id.tv_ascertain, R.id.tv_close)  //添加按钮监听
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog baseDialog) {
                        int id = view.getId();
                        if (id == R.id.tv_close) {
                            baseDialog.dismiss();
                        } else if (id == R.id.tv_ascertain) {
                            baseDialog.dismiss();
                            // Uses the cached CPLC when present; otherwise it reads the CPLC first
                            // and continues only once that succeeds. A failed read ends the flow
                            // with a toast.
                            if (StringUtils.isEmpty(mCplc)) {
                                mCardUtils.getCplc(mMobileType, new MobileTrafficCardUtils.Result() {
                                    @Override
                                    public void onSuccess(String result) {
                                        JSONObject jsonObject = StringUtils.toJsonObject(result);
                                        mCplc = StringUtils.optString(jsonObject, "data");
                                        getOpenCardDetails(mCplc);
                                    }

                                    @Override
                                    public void onError(String errorMsg) {
                                        hideDialog();
                                        JSONObject jsonObject = StringUtils.toJsonObject(errorMsg);
                                        String resultCode = StringUtils.optString(jsonObject, "resultCode");
                                        ToastUtils.showShort("获取卡片信息异常（" + resultCode + "）");
                                    }
                                });
                            } else {
                                getOpenCardDetails(mCplc);
                            }
                        }
                    }
                })
                .create()  //创建dialog
                .show();
    }

    /**
     * Asks the server for an unfinished open-card order for this CPLC. Here map is the signed
     * payload and mapdata the outer envelope, the reverse of collectRefundAccount. Whatever the
     * reply, the flow continues into openCard, with the returned orderNo if there is one and an
     * empty string otherwise.
     */
    private void getOpenCardDetails(String cplc) {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> mapdata = new HashMap<>();
        map.put("currentStep", "BOF");
        map.put("actionType", "0");
        map.put("cplc", cplc);

        String timestamp = String.valueOf(System.currentTimeMillis());
        // Signed the same way as collectRefundAccount: payload JSON, timestamp, merchant code and
        // key, concatenated in that order.
        String md5str = new Gson().toJson(map) + timestamp + Config.merchantCode + Config.Md5Key;
        LogUtils.e("加密字符串", new Gson().toJson(map) + timestamp);
        String key = MD5SignUtil.md5(md5str);

        mapdata.put("merchantCode", Config.merchantCode);
        mapdata.put("data", new Gson().toJson(map));
        mapdata.put("timestamp", timestamp);
        mapdata.put("sign", key);
        // This dialog stays up through the server query. openCard's callbacks hide it.
        showDialog("开卡中请稍后");
        HttpUtils.postSign(HttpUtils.mUrl7, mapdata, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("查询未完成订单", result);
                JSONObject jsonObject = StringUtils.toJsonObject(result);
                String data = StringUtils.optString(jsonObject, "data");
                JSONObject dataObject = StringUtils.toJsonObject(data);
                String orderNo = StringUtils.optString(dataObject, "orderNo");

                // No orderNo means a fresh open. A returned one is passed on so the wallet
                // continues that order.
                if (StringUtils.isEmpty(orderNo)) {  //进行开卡动作
                    openCard(mCplc, "");
                } else {
                    StringUtils.optString(dataObject, "orderStatus");
                    //已有未完成订单，沿用该订单号继续开卡
                    openCard(mCplc, orderNo);
                }
            }

            @Override
            public void onError(String errorMsg) {
                LogUtils.e("查询未完成订单", "失败" + errorMsg);
                // A failed query does not stop the open. It goes ahead as a fresh open with no
                // order number.
                openCard(mCplc, "");
            }
        });
    }

    //进行开卡提交
    private void openCard(String cplc, String cardid) {
        // Same device-id fallback as deleteCard: a random 32-character string when the id cannot
        // be read.
        String imei = "";
        try {
            imei = StringUtils.getDeviceId(this);
        } catch (Exception e) {
            imei = StringUtils.getRandomString(32, 0);
        }

        Map<String, Object> map = new HashMap<>();
        String customerno = (String) SPUtils.get("customerno", "");

        map.put("cplc", cplc);
        map.put("imei", imei);
        map.put("userId", customerno);
        // cardid is sent under the "cardno" key. It is either empty or the unfinished order number
        // from getOpenCardDetails.
        map.put("cardno", cardid);

        mCardUtils.openCard(map, mMobileType, new MobileTrafficCardUtils.Result() {
            @Override
            public void onSuccess(String result) {
                hideDialog();
                // Success re-reads the card, so the page follows the wallet's new state rather
                // than assuming page 1.
                getCardInfo();
            }

            @Override
            public void onError(String errorMsg) {
                hideDialog();

                JSONObject jsonObject = StringUtils.toJsonObject(errorMsg);
                String code = StringUtils.optString(jsonObject, "resultCode");  //错误码
                // Failure texts go into mTips1 and mTips2 before showPage(2), so the error page
                // shows the wallet's code and resultMsg.
                mTips1 = "开卡失败（" + code + "）";
                mTips2 = StringUtils.optString(jsonObject, "resultMsg");

                showPage(2);
            }
        });

    }

    /**
     * 失败跳转的选择框
     */
    private void initDialog(String context, String type) {
        // Choice dialog at 75% width. Type "1" makes confirm open the system NFC settings; type
        // "2" makes confirm finish the activity; types "2" and "3" hide the cancel button and its
        // divider. Cancel finishes the activity with a toast.
        double s = StringUtils.getScreenWidth(this);
        double w = s * 0.75;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_choice)
                .setDialogWidth((int) w)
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
                }).addOnClickListener(R.id.tv_ascertain, R.id.tv_close)  //添加按钮监听
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog baseDialog) {

                        int id = view.getId();
                        if (id == R.id.tv_close) {
                            baseDialog.dismiss();
                            finish();
                            ToastUtils.showShort("请打开NFC后再使用当前功能");
                        } else if (id == R.id.tv_ascertain) {
                            switch (type) {
                                case "1": //1 跳转NFC功能
                                    // Opens the system NFC settings screen. The activity stays
                                    // alive and is resumed when the user returns.
                                    Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                                    startActivity(intent);
                                    break;
                                case "2":
                                    finish();
                                    break;
                            }
                            baseDialog.dismiss();
                        }
                    }
                })
                .create()  //创建dialog
                .show();
    }

    @Override
    public void onClick(View view) {
        // A new bundle for each click, cleared before each use.
        Bundle bundle = new Bundle();
        int id = view.getId();
        if (id == R.id.tv_kf) {
            Intent intent1 = new Intent(Intent.ACTION_DIAL);
            // Opens the dialer with the service number filled in. ACTION_DIAL does not place the
            // call, so no call permission is needed.
            intent1.setData(Uri.parse("tel:96166"));
            startActivity(intent1);
        } else if (id == R.id.tv_instructions) {
            Bundle bundle1 = new Bundle();
            // The instructions page is loaded in CsActivity from the URL held in Config.
            bundle1.putString("webPath", Config.huaweiUrl);
            bundle1.putString("title", "使用说明");
            gotoActivity(bundle1, CsActivity.class);
        } else if (id == R.id.tv_problem) {
            gotoActivity(HelpActivity.class);
        } else if (id == R.id.iv_rightimg) {
            // Anchors the popup menu to the tapped image with the given alignment and offsets.
            // mPop is built in initView.
            mPop.showAtAnchorView(view, 2, 4, -5, 10);
        } else if (id == R.id.tv_opencard) {
            // The two wearable wallet types cannot open, recharge or run supplementary recharges
            // here; a toast points them to their own app. These checks come before any isHandle
            // check.
            if (mMobileType.equals("HwMotion")) {
                ToastUtils.showShort("穿戴设备不支持开卡，请到运动健康app内进行卡片开卡");
                return;
            }
            if (mMobileType.equals("HuaweiChildrenWatch")) {
                ToastUtils.showShort("穿戴设备不支持开卡，请到智能关怀app内进行卡片开卡");
                return;
            }
            // Opening does not check isHandle, because it is reached from the open-card page,
            // where isHandle is false.
            initOpenCardTips();
        } else if (id == R.id.ll_recharge) {  //充值
            if (mMobileType.equals("HwMotion")) {
                ToastUtils.showShort("穿戴设备不支持充值，请到运动健康app内进行卡片充值");
                return;
            }
            if (mMobileType.equals("HuaweiChildrenWatch")) {
                ToastUtils.showShort("穿戴设备不支持充值，请到智能关怀app内进行卡片充值");
                return;
            }
            // Recharge needs the card detail page, that is, isHandle true.
            if (!isHandle) {
                ToastUtils.showShort("功能暂不支持");
                return;
            }
            bundle.clear();
            bundle.putString("type", mMobileType);
            gotoActivity(bundle, MobileTrafficCardRechareActivity.class);

        } else if (id == R.id.ll_delete) { //删卡
            if (!isHandle) {
                ToastUtils.showShort("功能暂不支持");
                return;
            }

            //先调用获取卡片信息,获取成功后展示删卡内容
            showDialog("请稍后");
            mCardUtils.getCardInfo(mMobileType, new MobileTrafficCardUtils.Result() {
                @Override
                public void onSuccess(String result) {
                    hideDialog();
                    LogUtils.e("测试卡信息返回", result);
                    JSONObject jsonObject = StringUtils.toJsonObject(result);
                    String code = StringUtils.optString(jsonObject, "resultCode");
                    if (code.equals("H0000")) {
                        JSONObject dataObject = StringUtils.toJsonObject(StringUtils.optString(jsonObject, "data"));
                        mCardno = StringUtils.optString(dataObject, "cardNo");
                        mBalance = StringUtils.optString(dataObject, "balance");
                        showDeleteInfo();
                    } else {
                        ToastUtils.showShort("获取卡片信息异常（" + StringUtils.optString(jsonObject, "resultCode") + "）");
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    hideDialog();
                    JSONObject jsonObject = StringUtils.toJsonObject(errorMsg);
                    String resultCode = StringUtils.optString(jsonObject, "resultCode");
                    ToastUtils.showShort("获取卡片信息异常（" + resultCode + "）");
                }
            });

        } else if (id == R.id.ll_supplement) { //补录充值
            if (mMobileType.equals("HwMotion")) {
                ToastUtils.showShort("穿戴设备不支持充值补录，请到运动健康app内进行卡片重试充值");
                return;
            }
            if (mMobileType.equals("HuaweiChildrenWatch")) {
                ToastUtils.showShort("穿戴设备不支持充值补录，请到智能关怀app内进行卡片重试充值");
                return;
            }
            if (!isHandle) {
                ToastUtils.showShort("功能暂不支持");
                return;
            }
            // Passes the wallet type, CPLC, balance and card number as one JSON string under
            // "data". The values are whatever the latest reads stored in the fields.
            Map<String, Object> map1 = new HashMap<>();
            map1.put("type", mMobileType);
            map1.put("cplc", mCplc);
            map1.put("balance", mBalance);
            map1.put("cardNo", mCardno);
            bundle.clear();
            bundle.putString("data", new Gson().toJson(map1));
            gotoActivity(bundle, MobileTrafficCardAgainRechareActivity.class);

        } else if (id == R.id.ll_order) {
            if (!isHandle) {
                ToastUtils.showShort("功能暂不支持");
                return;
            }
            bundle.clear();
            bundle.putString("type", mMobileType);
            // The order list gets the raw transRecords string from the last successful card read.
            bundle.putString("data", mTransRecords);
            gotoActivity(bundle, MobileTrafficCardorderListActivity.class);
        }
    }
}
