/*
 * Runs a money transaction against a contactless card over NFC. The first tap reads the card
 * number and balance. The user then picks or types an amount, and after confirmation an order is
 * created on the server. The server drives the card through rounds of command lists: each list is
 * sent to the card and the responses are posted back until the server reports the step "END". The
 * order status is then polled with growing delays, an order action may be triggered, and the
 * outcome goes to PayResultActivity. Fields carry state across these asynchronous steps, so a
 * re-tapped card can resume the current round.
 */
package com.aldatra.weex.yktApp.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jieyi.nfc.Iso7816;
import com.aldatra.helper.card.impl.NFCCardHelper;
import com.aldatra.weex.card.CardInfo;
import com.aldatra.weex.card.CardUtil;
import com.aldatra.weex.yktApp.Application.SampleApplicationLike;
import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.HyHttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.bean.ApduBean;
import com.aldatra.weex.yktApp.module.DataModule;
import com.aldatra.weex.yktApp.widget.MultiLineRadioGroup;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 操作卡片
 */

public class OperationCardActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout ll_nfcread;
    LinearLayout ll_operation;
    TextView nfc_tip2;
    TextView tv_cardnum;
    TextView tv_balance;
    MultiLineRadioGroup mrg_bj;
    TextView tv_allmoney;
    RadioButton rbt6;
    /**
     * Set to "0" at start; createOrder sets "1" and each successful apduApply reply sets "2". A
     * tap in mode "1" re-reads the card before replaying the stored commands, while mode "2"
     * replays them straight away.
     */
    private String readType = "0";// 0为读卡模式  1为操作模式  2为后续指令模式
    /**
     * Amount in hundredths of the displayed unit: the default "1000" matches the first preset,
     * which is shown as ¥10.00. A custom amount is stored after yuan2Fen.
     */
    private String money = "1000";  // 金额选择
    private String mCardNo = "";  //卡号
    /**
     * Balance text from the first card read. The custom amount is compared with it after both are
     * parsed with Integer.parseInt.
     */
    private String mCardbal = "";  //卡余额
    private String mAccuid = "";// 账号ID
    private String mOrderno = "";  //订单号
    private String mApdusession = "";  //卡会话
    /**
     * Replaced by every server reply; the value "END" means there are no more card commands and
     * order polling starts.
     */
    private String mApdunextstep = "";  //下步操作状态(如果为END，标识交易结束）
    /**
     * JSON array text; each element supplies "apdu" and "checkval" for the card and an "index"
     * that tags the matching response in ApduBean.
     */
    private String mApdulist = "";// Apdu交互命令集合
    /**
     * Runs the delayed status polls; onDestroy sets it to null, which stops further scheduling.
     */
    private Handler mHandle = new Handler();
    private CardUtil cardUtil;
    private CardInfo cardInfo;
    private NfcAdapter nfcAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] intentFiltersArray;
    private String[][] techListsArray;

    // 金额档位
    private String[] moneylist = {"1000", "2000", "3000", "5000", "10000"};
    /**
     * Raw characters typed in the custom amount dialog, kept unformatted; the dialog only displays
     * a formatted copy.
     */
    private StringBuffer amountBuffer = new StringBuffer();
    private StringBuffer mPsw = new StringBuffer("");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_operationcard);
        // The account query is asynchronous, so its result may arrive after NFC setup; it is only
        // needed by gotoResult.
        initView();
        accinfQuery();
        initNFC();
        initNfcParse();
        // Handles a tag carried by the intent that launched the activity; for any other launch
        // action resolveIntent does nothing.
        resolveIntent(getIntent());
    }

    private void initView() {
        ll_nfcread = findViewById(R.id.ll_nfcread);
        ll_operation = findViewById(R.id.ll_operation);
        tv_cardnum = findViewById(R.id.tv_cardnum);
        tv_balance = findViewById(R.id.tv_balance);
        tv_allmoney = findViewById(R.id.tv_allmoney);
        mrg_bj = findViewById(R.id.mrg_bj);
        nfc_tip2 = findViewById(R.id.nfc_tip2);
        rbt6 = findViewById(R.id.rbt6);
        findViewById(R.id.tv_next).setOnClickListener(this);
        findViewById(R.id.ll_close).setOnClickListener(this);
        // Checks the first preset without notifying the listener, so money keeps its default
        // "1000", which matches the ¥10.00 label set next.
        mrg_bj.setCheckWithoutNotif(R.id.rbt1);
        tv_allmoney.setText("¥ " + "10.00");
        mrg_bj.setOnCheckedChangeListener(new MultiLineRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MultiLineRadioGroup group, int checkedId) {
                // Each preset updates both the label and money together. For rbt6, money changes
                // only when the custom dialog is confirmed, so closing that dialog keeps the
                // previous amount.
                switch (checkedId) {
                    case R.id.rbt1:
                        tv_allmoney.setText("¥ " + "10.00");
                        money = moneylist[0];
                        break;
                    case R.id.rbt2:
                        tv_allmoney.setText("¥ " + "20.00");
                        money = moneylist[1];
                        break;
                    case R.id.rbt3:
                        tv_allmoney.setText("¥ " + "30.00");
                        money = moneylist[2];
                        break;
                    case R.id.rbt4:
                        tv_allmoney.setText("¥ " + "50.00");
                        money = moneylist[3];
                        break;
                    case R.id.rbt5:
                        tv_allmoney.setText("¥ " + "100.00");
                        money = moneylist[4];
                        break;
                    case R.id.rbt6:
                        initMoneyDialog();
                        break;
                }
            }
        });

    }


    /**
     * 弹出自定义金额的弹窗
     */
    private void initMoneyDialog() {
        // Bottom sheet spanning the full screen width, holding a numeric keypad and an amount
        // field.
        int screenWidth = StringUtils.getScreenWidth(this);
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.BOTTOM)
                .setResId(R.layout.dialog_money)
                .setDialogWidth(screenWidth)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {

                    }
                })
                .addOnClickListener(R.id.iv_close, R.id.btn_number_0, R.id.btn_number_1, R.id.btn_number_2
                        , R.id.btn_number_3, R.id.btn_number_4, R.id.btn_number_5, R.id.btn_number_6
                        , R.id.btn_number_7, R.id.btn_number_8, R.id.btn_number_9, R.id.ll_remove, R.id.bt_next, R.id.btn_number_dian)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog dialog) {
                        switch (view.getId()) {
                            case R.id.iv_close:
                                dialog.dismiss();
                                break;
                            case R.id.btn_number_0:
                                // Every digit and point key goes through amountLimit first, so
                                // once two decimals are typed, further keys are ignored without a
                                // message.
                                if (amountLimit()) {
                                    addNum("0", dialog, viewHolder);
                                }
                                break;
                            case R.id.btn_number_1:
                                if (amountLimit()) {
                                    addNum("1", dialog, viewHolder);
                                }
                                break;
                            case R.id.btn_number_2:
                                if (amountLimit()) {
                                    addNum("2", dialog, viewHolder);
                                }
                                break;
                            case R.id.btn_number_3:
                                if (amountLimit()) {
                                    addNum("3", dialog, viewHolder);
                                }
                                break;
                            case R.id.btn_number_4:
                                if (amountLimit()) {
                                    addNum("4", dialog, viewHolder);
                                }
                                break;
                            case R.id.btn_number_5:
                                if (amountLimit()) {
                                    addNum("5", dialog, viewHolder);
                                }
                                break;
                            case R.id.btn_number_6:
                                if (amountLimit()) {
                                    addNum("6", dialog, viewHolder);
                                }
                                break;
                            case R.id.btn_number_7:
                                if (amountLimit()) {
                                    addNum("7", dialog, viewHolder);
                                }
                                break;
                            case R.id.btn_number_8:
                                if (amountLimit()) {
                                    addNum("8", dialog, viewHolder);
                                }
                                break;
                            case R.id.btn_number_9:
                                if (amountLimit()) {
                                    addNum("9", dialog, viewHolder);
                                }
                                break;
                            case R.id.btn_number_dian:
                                if (amountLimit()) {
                                    addNum(".", dialog, viewHolder);
                                }
                                break;
                            case R.id.ll_remove:
                                // Removing from an empty buffer shows a prompt instead of
                                // deleting.
                                if (amountBuffer.toString().length() < 1) {
                                    ToastUtils.showShort("请输入金额", getApplicationContext());
                                } else {
                                    // Example: "12.5" becomes "12." and displays as "12.00". If
                                    // the buffer becomes empty, the field shows "0.00".
                                    String pwd = amountBuffer.delete(amountBuffer.length() - 1,
                                            amountBuffer.length()).toString();
                                    ((EditText) viewHolder.getView(R.id.et_amount))
                                            .setText(TextUtils.isEmpty(pwd) ? "0.00" : getCurrencyFormt(pwd));
                                }
                                break;
                            case R.id.bt_next://金额确定
                                String num = amountBuffer.toString();
                                if (StringUtils.isEmpty(num)) {
                                    ToastUtils.showShort("请输入金额", getApplicationContext());
                                    return;
                                }
                                // The typed amount is converted before comparing with the card
                                // balance; entering more than the balance keeps the dialog open.
                                int money01 = Integer.parseInt(StringUtils.yuan2Fen(num));
                                int money02 = Integer.parseInt(mCardbal);
                                if (money01 > money02) {
                                    ToastUtils.showShort("输入金额不能大于卡内余额，请重新输入", getApplicationContext());
                                    return;
                                }
                                dialog.dismiss();
                                // The custom button shows the raw typed text, for example "12.5元",
                                // while the total shows the formatted "¥ 12.50".
                                rbt6.setText(num + "元");
                                tv_allmoney.setText("¥ " + getCurrencyFormt(num));
                                money = StringUtils.yuan2Fen(num);
                                LogUtils.log("测试金额==", money);
                                // Clearing the buffer makes the next opening of the dialog start
                                // from an empty entry.
                                if (amountBuffer.length() > 0) {
                                    amountBuffer.delete(0, amountBuffer.length());
                                }
                                break;
                        }
                    }
                })
                .create()
                .show();
        if (mPsw.length() > 0) {
            mPsw.delete(0, mPsw.length());
        }
    }

    /**
     * Returns false once the buffer already holds two digits after the point: "12.3" accepts
     * another key, "12.34" does not. Without a point it always returns true.
     */
    private boolean amountLimit() {
        int index = amountBuffer.indexOf(".");
        if (index > -1) {
            int len = amountBuffer.substring(index + 1).length();
            if (len >= 2) {
                return false;
            }
        }
        return true;
    }

    //格式化金额数据坦为00.00格式
    public String getCurrencyFormt(String currStr) {
        try {
            if (currStr != null && !"".equals(currStr) && !"-".equals(currStr)) {
                currStr = new DecimalFormat("##0.00").format(new Double(
                        currStr.replaceAll(",", "")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currStr;
    }

    //判断小数点计数器
    public int counter(String str) {
        int counter = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '.') {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Appends one key to the buffer and shows the formatted result. The checks below apply only
     * when the buffer is not empty, so the very first key, even ".", is always accepted.
     */
    private void addNum(String num, BaseDialog dialog, ViewHolder viewHolder) {
        LogUtils.log("金额AAA", num);
        String str = amountBuffer.toString();
        str = getCurrencyFormt(str);
        // 判断小数点不能在第一位及一串数字中只能有一个小数点
        if (str.length() >= 1) {
            int counter = counter(amountBuffer.toString() + num);
            // A buffer holding just "." cannot be parsed, so the formatted text still starts with
            // '.', and every following key is refused with a toast until the point is removed.
            if (str.toString().charAt(0) == '.' || counter > 1) {
                ToastUtils.showShort("金额格式不正确！", getApplicationContext());
                return;
            }

            // The ceiling is checked on the amount before the new key: a buffer of "10000" formats
            // to "10000.00", and each further key is dropped without a message.
            BigDecimal b1 = new BigDecimal(str);
            BigDecimal compare = new BigDecimal("10000.00");
            if (b1.compareTo(compare) >= 0) {
                return;
            }
        }

        String amountStr = amountBuffer.append(num).toString();
        Log.e("金额----", amountStr);
        ((EditText) viewHolder.getView(R.id.et_amount)).setText(getCurrencyFormt(amountStr));
    }

    /**
     * "read" shows the tap prompt panel and "operation" shows the amount panel; any other value
     * leaves both panels as they are.
     */
    private void showType(String type) {
        switch (type) {
            case "read":
                ll_nfcread.setVisibility(View.VISIBLE);
                ll_operation.setVisibility(View.GONE);
                nfc_tip2.setVisibility(View.VISIBLE);
                break;
            case "operation":
                ll_nfcread.setVisibility(View.GONE);
                ll_operation.setVisibility(View.VISIBLE);
                break;
            case "":
                break;
        }
    }

    /**
     * 实例化 nfcAdapter
     */
    private void initNFC() {
        // May be null on devices without NFC; initNfcParse detects that and closes the activity.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        //  实例化 mPendingIntent
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                OperationCardActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter ndef_discovered = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef_discovered.addDataType("*/*");    /* Handles all MIME based dispatches. You should specify only the ones that you need. */
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        intentFiltersArray = new IntentFilter[]{ndef_discovered,};

        // Matches NfcA tags for dispatch; resolveIntent still requires the tag to support IsoDep.
        techListsArray = new String[][]{new String[]{NfcA.class.getName()}};
    }

    /**
     * Finishes the activity when no adapter exists or the lookup throws. When NFC is switched off,
     * it opens the settings screen but keeps the activity, so tapping works after the user returns
     * and onResume re-enables dispatch.
     */
    private void initNfcParse() {
        try {
            //判断NFC是否可用
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            if (nfcAdapter == null) {
                Toast.makeText(this, "您的手机不支持NFC功能", Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else if (!nfcAdapter.isEnabled()) { //判断NFC功能是否打开
                Toast.makeText(this, "请打开NFC功能", Toast.LENGTH_SHORT).show();
                Intent setNfc = new Intent(Settings.ACTION_NFC_SETTINGS);
                startActivity(setNfc);
            }
        } catch (Exception e) {
            Toast.makeText(this, "您的手机不支持NFC功能", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resolveIntent(intent);
    }


    /**
     * Connects to an IsoDep tag and then acts by readType: read card info, resume the first
     * command round, or resume a later round. Only NumberFormatException is caught here.
     */
    private void resolveIntent(android.content.Intent intent) {
        String action = intent.getAction();
        //   判断 action，是不是包含  TAG_DISCOVERED，TECH_DISCOVERED，NDEF_DISCOVERED
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) {
                try {
                    IsoDep isoDep = IsoDep.get(tag);
                    // Tags without IsoDep support are ignored.
                    if (isoDep == null) {
                        return;
                    }
                    new Iso7816.Tag(isoDep).connect();
                    // The connected IsoDep is kept in a static field, and a new CardUtil wraps it
                    // on every tap. Later server rounds reuse cardUtil, so they always talk to the
                    // card from the most recent tap.
                    SampleApplicationLike.isoDep = isoDep;

                    cardUtil = new CardUtil(new NFCCardHelper(SampleApplicationLike.isoDep));

                    switch (readType) {
                        case "0":
                            // If the read fails, the screen stays on the tap prompt and the card
                            // can be tapped again.
                            if (cardUtil.readCardInfo()) {
                                cardInfo = cardUtil.getCardInfo();
                                tv_cardnum.setText(cardInfo.getCardNo());
                                tv_balance.setText(StringUtils.moneyFormat(cardInfo.getCardBal()) + "元");
                                mCardbal = cardInfo.getCardBal();
                                mCardNo = cardInfo.getCardNo();
                                showType("operation");
                            }
                            break;
                        // A re-tap during the first round re-reads the card, replays the stored
                        // command list and posts the responses under the current session and step.
                        case "1":// 充值
                            if (cardUtil.readCardInfo()) {
                                List<ApduBean> beans = new ArrayList<>();
                                JSONArray array = StringUtils.toJsonArray(mApdulist);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject apduObject = StringUtils.getJSONobject(array, i);
                                    String reepApdu = cardUtil.readApdu(apduObject.optString("apdu"), apduObject.optString("checkval"));
                                    LogUtils.log("读指令", "apdu==" + apduObject.optString("apdu") + "--结果==" + reepApdu);
                                    beans.add(new ApduBean(apduObject.optString("index"), reepApdu));
                                }
                                showDialog("正在充值，请勿离开卡");
                                apduApply(mApdusession, mApdunextstep, beans);
                            } else {
                                hideDialog();
                                ToastUtils.showShort("充值失败,检测到卡片已经离开", getApplicationContext());
                            }
                            break;
                        // No re-read here; if the stored step is already "END", polling starts
                        // instead of another round.
                        case "2":
                            List<ApduBean> beans = new ArrayList<>();
                            JSONArray array = StringUtils.toJsonArray(mApdulist);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject apduObject = StringUtils.getJSONobject(array, i);
                                String reepApdu = cardUtil.readApdu(apduObject.optString("apdu"), apduObject.optString("checkval"));
                                LogUtils.log("读指令", "apdu==" + apduObject.optString("apdu") + "--结果==" + reepApdu);
                                beans.add(new ApduBean(apduObject.optString("index"), reepApdu));
                            }
                            if (mApdunextstep.equals("END")) {
                                getNfcPayState(0);
                            } else {
                                apduApply(mApdusession, mApdunextstep, beans);
                            }


                            break;
                        default:
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dispatch is enabled on every resume so this activity receives tags while it is in front.
        if (null != nfcAdapter) {
            //  开启前台调度系统
            //    第一个参数是一个 Activity，第二个参数是 mPendingIntent，第三个参数是 mIntentFilters，第四个参数是techListsArray
            nfcAdapter.enableForegroundDispatch(this, mPendingIntent, intentFiltersArray, techListsArray);
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removing callbacks cancels queued polls. Setting the handler to null makes
        // getNfcPayState and getorderActionState skip scheduling for replies that arrive after
        // destruction.
        mHandle.removeCallbacksAndMessages(null);
        mHandle = null;
        super.onDestroy();
    }

    /**
     * 查询汇元账户信息
     */
    private void accinfQuery() {
        // Looks up the account for the customer number; accuid is read from "data" and used only
        // on the result screen. Errors or unreadable JSON leave it empty.
        Map<String, String> map = new HashMap<>();
        map.put("customerno", DataModule.data);
        HyHttpUtils.hypost(HyHttpUtils.base.baseUrl + HyHttpUtils.accinfQuery, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String response) {
                LogUtils.log("查询汇元账户信息", response);
                try {
                    JSONObject object = StringUtils.toJsonObject(response);
                    JSONObject data = StringUtils.toJsonObject(object.optString("data"));
                    mAccuid = data.optString("accuid");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * 创建订单
     */
    private void createOrder() {
        // Order type "10" and pay type "04" are fixed codes. The amount uses the money units, and
        // the card details travel in a nested "transdata" map.
        Map<String, Object> map = new HashMap<>();
        LogUtils.log("customerno===原生", DataModule.data);
        map.put("customerno", DataModule.data);
        map.put("ordertype", "10");
        map.put("paytype", "04");
        map.put("orderamt", money);
        Map<String, String> mapTranData = new HashMap<>();
        mapTranData.put("cardno", mCardNo);
        mapTranData.put("cardmodel", "1");
        mapTranData.put("cardbal", mCardbal);
        map.put("transdata", mapTranData);
        showDialog("请稍后。。。");
        HyHttpUtils.hypost(HyHttpUtils.base.baseUrl + HyHttpUtils.createOrder, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String response) {
                hideDialog();
                JSONObject object = StringUtils.toJsonObject(response);
                String result = StringUtils.optString(object, "result");
                if ("0000".equals(result)) {
                    // The order number is read from the "data" object itself; the session, step
                    // and command list come from the "orderinfo" object nested inside it.
                    JSONObject orderinfo = StringUtils.toJsonObject(object.optString("data"));
                    JSONObject data = StringUtils.toJsonObject(orderinfo.optString("orderinfo"));
                    mOrderno = StringUtils.optString(orderinfo, "orderno");
                    mApdusession = StringUtils.optString(data, "apdusession");
                    mApdunextstep = StringUtils.optString(data, "apdunextstep");
                    mApdulist = StringUtils.optString(data, "apdulist");
                    // Mode "1" and the tap prompt are set before the card is used, so if the card
                    // has left, the next tap resumes through resolveIntent.
                    readType = "1";
                    showType("read");
                    // Uses the CardUtil created by the earlier card-reading tap.
                    if (cardUtil.readCardInfo()) {
                        List<ApduBean> beans = new ArrayList<>();
                        JSONArray array = StringUtils.toJsonArray(mApdulist);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject apduObject = StringUtils.getJSONobject(array, i);
                            String reepApdu = cardUtil.readApdu(apduObject.optString("apdu"), apduObject.optString("checkval"));
                            LogUtils.log("读指令", "apdu==" + apduObject.optString("apdu") + "--结果==" + reepApdu);
                            beans.add(new ApduBean(apduObject.optString("index"), reepApdu));
                        }
                        showDialog("正在充值，请勿离开卡");
                        apduApply(mApdusession, mApdunextstep, beans);
                    } else {
                        ToastUtils.showShort("请再次靠卡", getApplicationContext());
                    }
                } else {
                    String resultdesc = StringUtils.optString(object, "resultdesc");
                    // Any result other than "0000" ends on the failure screen, with the
                    // description and code.
                    gotoResult("N", resultdesc + "(" + result + ")");
                }

            }

            @Override
            public void onError(String error) {
                hideDialog();
            }
        });
    }


    /**
     * Posts the card responses for the current step under the session. On "0000" it stores the new
     * session, step and list and sets mode "2". If the new step is "END", polling starts at time
     * 0; otherwise it runs the new list on the card and calls itself with the responses. Rounds
     * therefore continue back to back until END or a failure.
     */
    private void apduApply(String apdusession, String apducurstep, List<ApduBean> beans) {
        Map<String, Object> map = new HashMap<>();
        LogUtils.log("customerno===原生", DataModule.data);
        map.put("customerno", DataModule.data);
        map.put("cardno", mCardNo);
        map.put("cardmodel", "1");
        map.put("cardbal", mCardbal);
        map.put("transtype", "06");
        map.put("apdusession", apdusession);
        map.put("apducurstep", apducurstep);
        map.put("apdulist", beans);
        HyHttpUtils.hypost(HyHttpUtils.base.baseUrl + HyHttpUtils.apduApply, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String response) {
                LogUtils.log("卡操作返回", response);
                JSONObject object = StringUtils.toJsonObject(response);
                String result = StringUtils.optString(object, "result");
                if ("0000".equals(result)) {
                    JSONObject data = StringUtils.toJsonObject(object.optString("data"));
                    mApdusession = StringUtils.optString(data, "apdusession");
                    mApdunextstep = StringUtils.optString(data, "apdunextstep");
                    mApdulist = StringUtils.optString(data, "apdulist");
                    readType = "2";
                    List<ApduBean> beans = new ArrayList<>();
                    JSONArray array = StringUtils.toJsonArray(mApdulist);
                    if ("END".equals(mApdunextstep)) {
                        getNfcPayState(0);
                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject apduObject = StringUtils.getJSONobject(array, i);
                            String reepApdu = cardUtil.readApdu(apduObject.optString("apdu"), apduObject.optString("checkval"));
                            LogUtils.log("读指令", "apdu==" + apduObject.optString("apdu") + "--结果==" + reepApdu);
                            beans.add(new ApduBean(apduObject.optString("index"), reepApdu));
                        }
                        apduApply(mApdusession, mApdunextstep, beans);
                    }
                } else {
                    // A failed round closes the progress dialog and leaves through the failure
                    // screen.
                    hideDialog();
                    String resultdesc = StringUtils.optString(object, "resultdesc");
                    gotoResult("N", resultdesc + "(" + result + ")");
                }
            }

            @Override
            public void onError(String error) {
                LogUtils.log("卡操作返回失败", error);
                hideDialog();
            }
        });
    }


    /**
     * 查询支付订单状态
     */
    private void getNfcPayState(int time) {
        if (time > 5) {
            hideDialog();
            ToastUtils.showShort("订单结果未知，请联系客服", getApplicationContext());
        } else if (mHandle != null) {
            mHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getOrderStatus("0", time + 1);
                }
            }, time * 2000);
        }
    }

    /**
     * Same schedule as getNfcPayState but with flag "1", used after orderAction. The counter
     * carries over between the two methods because getOrderStatus passes it on.
     */
    private void getorderActionState(int time) {
        if (time > 5) {
            hideDialog();
            ToastUtils.showShort("订单结果未知，请联系客服", getApplicationContext());
        } else if (mHandle != null) {
            mHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getOrderStatus("1", time + 1);
                }
            }, time * 2000);
        }
    }

    /**
     * 执行订单动作，之后轮询订单状态
     */
    private void orderAction() {
        Map<String, Object> map = new HashMap<>();
        map.put("customerno", DataModule.data);
        map.put("ordertype", "10");
        map.put("orderno", mOrderno);
        map.put("transdata", new HashMap<>());
        HyHttpUtils.hypost(HyHttpUtils.base.baseUrl + HyHttpUtils.orderAction, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String response) {
                JSONObject object = StringUtils.toJsonObject(response);
                String result = StringUtils.optString(object, "result");
                if ("0000".equals(result)) {
                    StringUtils.toJsonObject(object.optString("data"));
                    getorderActionState(0);
                } else {
                    hideDialog();
                    String resultdesc = StringUtils.optString(object, "resultdesc");
                    gotoResult("N", resultdesc + "(" + result + ")");
                }
            }

            @Override
            public void onError(String error) {
                hideDialog();
            }
        });
    }


    /**
     * 查询当前订单状态信息
     */
    private void getOrderStatus(String flot, int time) {
        Map<String, Object> map = new HashMap<>();
        map.put("customerno", DataModule.data);
        map.put("orderno", mOrderno);
        HyHttpUtils.hypost(HyHttpUtils.base.baseUrl + HyHttpUtils.getOrderStatus, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String response) {
                LogUtils.log("支付结果查询", response);
                JSONObject object = StringUtils.toJsonObject(response);
                String result = StringUtils.optString(object, "result");
                if ("0000".equals(result)) {
                    JSONObject orderinfo = StringUtils.toJsonObject(object.optString("data"));
                    String orderStatus = orderinfo.optString("orderstatus");
                    // Statuses 0, 1 and 2 keep polling in flag "0" mode under either flag. Status
                    // 3 triggers orderAction under flag "0", 4 polls in flag "1" mode, 5 fails,
                    // and 6 succeeds under flag "1". Status 3 under "1", 6 under "0", or any other
                    // value makes no further call. Example: rounds end, status 3 leads to
                    // orderAction, then status 4, then status 6 gives success.
                    switch (orderStatus) {
                        case "0":
                            getNfcPayState(time);
                            break;
                        case "1":
                            getNfcPayState(time);
                            break;
                        case "2":
                            getNfcPayState(time);
                            break;
                        case "3":
                            if (flot.equals("0")) {
                                orderAction();
                            }
                            break;
                        case "4":
                            getorderActionState(time);
                            break;
                        case "5":
                            String resultdesc = StringUtils.optString(object, "resultdesc");
                            gotoResult("N", resultdesc + "(" + result + ")");
                            break;
                        case "6":
                            if (flot.equals("1")) {
                                hideDialog();
                                gotoResult("Y", "");
                            }
                            break;
                    }
                } else {
                    // A non-"0000" reply stops polling with a toast instead of opening the result
                    // screen.
                    hideDialog();
                    String resultDesc = StringUtils.optString(object, "resultdesc");
                    ToastUtils.showShort(resultDesc + "(" + result + ")", getApplicationContext());
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShort(error, getApplicationContext());
                hideDialog();
            }
        });

    }


    /**
     * "Y" or "N" is packed with the order, amount, card and account into JSON under "data". The
     * activity finishes, so going back does not return to the card screen.
     */
    private void gotoResult(String flat, String message) {
        Bundle bundle = new Bundle();
        Map<String, Object> map = new HashMap<>();
        map.put("status", flat);
        map.put("orderno", mOrderno);
        map.put("money", money);
        map.put("cardno", mCardNo);
        map.put("accuid", mAccuid);
        map.put("code", message);
        bundle.putString("data", HttpUtils.gson.toJson(map));
        gotoActivity(bundle, PayResultActivity.class);
        finish();
    }

    /**
     * 圈提金额确认提示
     */
    private void confirmDialog() {
        // Centred dialog at 90% of the screen width, showing the selected amount formatted with
        // moneyFormat.
        int screenWidth = StringUtils.getScreenWidth(this);
        double width = screenWidth * 0.9;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.common_layout_dilaog)
                .setDialogWidth((int) width)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        viewHolder.setText(R.id.tv_context, "是否从卡内圈提" + StringUtils.moneyFormat(money) + "元？");
                    }
                }).addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog dialog) {
                        switch (view.getId()) {
                            case R.id.tv_ascertain:
                                CheckBox checkBox = (CheckBox) viewHolder.getView(R.id.cb_select);
                                // The agreement checkbox must be ticked; this is the only path
                                // that calls createOrder.
                                if (checkBox.isChecked()) {
                                    dialog.dismiss();
                                    createOrder();
                                } else {
                                    ToastUtils.showShort("请先同意用户协议", getApplicationContext());
                                }
                                break;
                            case R.id.tv_close:
                                dialog.dismiss();
                                // Cancelling closes the whole activity, not just the dialog.
                                finish();
                                break;
                        }
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onClick(View view) {
        // The close row finishes the activity, and the next button opens the confirmation dialog.
        switch (view.getId()) {
            case R.id.ll_close:
                finish();
                break;
            case R.id.tv_next:
                confirmDialog();
                break;
        }
    }
}
