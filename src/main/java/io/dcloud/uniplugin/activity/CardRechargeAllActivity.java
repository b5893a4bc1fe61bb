/*
 * Runs an NFC transit-card top-up from card read to server confirmation. The first card tap reads
 * the card number and balance and switches to the payment screen. The user then picks an amount
 * (in fen) and either Alipay or the CcbPayPlatform SDK. creatOrder stores posid and orderid for
 * the load. After payment succeeds, the card load runs in two steps: rechargeStup1 gets MAC1 from
 * the card and MAC2 from the server, and rechargeStup2 applies the credit and checks the new
 * balance. The card number is read back from tv_cardno throughout, so getCardInfo must run before
 * ordering, and rechargeStup1 must run before uploadRechargeResult because it creates
 * uploadComplete.
 */
package io.dcloud.uniplugin.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.symetor.ccbnetpay.message.CcbPayResultListener;
import com.symetor.ccbnetpay.platform.CcbPayPlatform;
import com.symetor.ccbnetpay.platform.Platform;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import io.dcloud.uniplugin.base.BaseNfcActivity;
import com.aldatra.weex.model.AliPayResult;
import com.aldatra.weex.yktApp.bean.CardOrderBean;
import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.widget.MultiLineRadioGroup;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Acts as its own click listener for the submit button and the pending-order link; card taps
 * arrive through the base class's newIntent hook.
 */
public class CardRechargeAllActivity extends BaseNfcActivity implements View.OnClickListener {
    /**
     * mTxnamt holds the amount in fen as a decimal string, and "0" means no amount is chosen,
     * which onClick rejects. mPosid and mOrderid come from the order-create response, and
     * mRechargeTAC from the card's credit response.
     */
    private String mCardNo = "", mBalance = "", mTxnamt = "0", mPosid = "", mOrderid = "", mRechargeTAC = "";
    LinearLayout ll_whire, ll_queryorder;
    CheckBox cb_zfb, cb_jh;
    MultiLineRadioGroup mrg_bj;
    TextView tv_balance, tv_cardno, tv_moneyshow, tv_advertname, tv_jh;
    ImageView iv_ad;
    ScrollView sl_cardpay;
    RadioButton rbt6;
    private String mPaytype;
    /**
     * isPay turns true once a payment succeeds and sends later taps to RechargeStar. isFarst lets
     * only one tap read card info, and is set back to true when that read fails so the next tap
     * retries.
     */
    private boolean isPay = false, isFarst = true;
    private StringBuffer mPsw = new StringBuffer("");

    /**
     * Created in rechargeStup1 with befbalance, cardcnt, cardrand, posid and mac1, then given a
     * tac entry in uploadRechargeResult; it is null until rechargeStup1 reaches its network step.
     */
    private Map<String, Object> uploadComplete; //充值完成接口的txnspec参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView shows the tap-card panel and starts the countdown dialog; getAd then loads the
        // promotion banner without waiting for a card.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cardrechargeall);
        initView();
        getAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick no longer writes to mDialog and onFinish no longer calls
        // finish after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void newIntent() {
        // The try absorbs a null mTimer or dialog error, so a tap always reaches the branch below.
        try {
            hideDialog();
            mTimer.cancel();
        } catch (Exception e) {
        }
        // After payment, every tap retries the load. Before payment, only a tap while isFarst is
        // true reads the card; later taps only close the dialog and stop the timer.
        if (isPay) {
            RechargeStar();
        } else if (isFarst) {
            isFarst = false;
            getCardInfo();
        }
    }

    private CountDownTimer mTimer;

    /**
     * Shows a cancellable waiting dialog; cancelling it finishes the activity. A 120-second timer
     * with 1-second ticks rewrites the message with the whole seconds left (for example 87400 ms
     * shows 87) and finishes the activity when time runs out. It is called at startup, from retry
     * tips of type "1", and after payment when the reset APDU returns nothing.
     */
    private void initDialog() {
        try {
            showDialog("请重新靠卡120秒后退出");
            mDialog.setCancelable(true);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            // Each call builds a new timer and replaces mTimer, so onDestroy and newIntent cancel
            // only the most recent one.
            mTimer = new CountDownTimer(120 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mDialog.setMessage("请靠卡" + (millisUntilFinished / 1000) + "秒后退出");
                }

                @Override
                public void onFinish() {
                    cancel();
                    finish();
                }
            }.start();
        } catch (Exception e) {
        }
    }

    //查询订单列表
    private void getOrderList() {
        // Without a stored customerno, a toast is shown and no request is made. A failed request
        // changes nothing on screen.
        String customerno = (String) SPUtils.get("customerno", "");
        if (StringUtils.isEmpty(customerno)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("customerno", customerno);
        map.put("querytype", "01");
        HttpUtils.oldpost("http://app.transitcard.example:52001/gateway/api2/order_dtl_query", map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String data) {
                LogUtils.e("获取订单列表", data);
                JSONObject jsonObject = StringUtils.toJsonObject(data);
                String responsecode = StringUtils.optString(jsonObject, "responsecode");
                String responsedesc = StringUtils.optString(jsonObject, "responsedesc");
                // Only code "000000" is read as success; any other code is shown as "desc(code)".
                if (responsecode.equals("000000")) {
                    JSONArray jsonArray = StringUtils.toJsonArray(StringUtils.optString(jsonObject, "orderlist"));
                    if (StringUtils.isJSONArrayNotEmpty(jsonArray)) {
                        // The card number comes from the TextView that getCardInfo filled just
                        // before calling this method.
                        String card_No = tv_cardno.getText().toString();
                        List<CardOrderBean> lists = HttpUtils.gson.fromJson(jsonArray.toString(), new TypeToken<List<CardOrderBean>>() {
                        }.getType());
                        // The first order whose acqpan matches the tapped card shows the order
                        // link and a type-"2" tip, then returns, so there is at most one prompt.
                        for (CardOrderBean order : lists) {
                            if (card_No.equals(order.acqpan)) {
                                ll_queryorder.setVisibility(View.VISIBLE);
                                initTipsDialog("您有未完成订单，是否前往查看？", "2");
                                return;
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort(responsedesc + "(" + responsecode + ")");
                    return;
                }
            }

            @Override
            public void onError(String e) {

            }
        });
    }

    private void getCardInfo() {
        // The reset and read05 responses are ignored; only the read3F01 response is checked for a
        // trailing "9000" status.
        sendApdu(Config.restApdu);
        sendApdu(Config.read05Apdu);
        String resultApdu = sendApdu(Config.read3F01Apdu);
        if (!StringUtils.checkApdu(resultApdu, "9000")) {
            hideDialog();
            // A type-"1" tip lets the user confirm to restart the waiting dialog. Setting isFarst
            // back to true lets that next tap run this method again.
            initTipsDialog("读卡异常,是否再次靠卡尝试？", "1");
            isFarst = true;
            return;
        }

        // Characters 68 to 75 are kept as they are; characters 76 to 83 are parsed as hex and
        // passed to flushLeft('0', 8, ...) in decimal. For example "0000303A" parses to 12346. The
        // response must be at least 84 characters long.
        String cardNo = resultApdu.substring(68, 76) + StringUtils.flushLeft('0', 8, String.valueOf(Long.parseLong(resultApdu.substring(76, 84), 16)));
        LogUtils.e("读取卡号", cardNo);
        String resultApdu2 = sendApdu(Config.readBalanceApdu);
        if (!StringUtils.checkApdu(resultApdu2, "9000")) {
            hideDialog();
            initTipsDialog("读卡异常,是否再次靠卡尝试？", "1");
            isFarst = true;
            return;
        }
        // Drops the 4-character status word and parses the rest as hex. For example "000007D09000"
        // becomes "000007D0", which is 2000 in the same fen unit as mTxnamt.
        String cardBalance = String.valueOf(Long.parseLong(resultApdu2.substring(0, resultApdu2.length() - 4), 16));
        tv_cardno.setText(cardNo);
        tv_balance.setText(StringUtils.moneyFormat(cardBalance));
        // Shows the payment screen first, then checks the server for unfinished orders on this
        // card.
        switchUiType("2");
        getOrderList();
    }

    /**
     * Re-reads the card after payment and loads it only if the card number matches the one shown,
     * which is the number the order was placed for.
     */
    private void RechargeStar() {
        sendApdu(Config.restApdu);
        sendApdu(Config.read05Apdu);
        String resultApdu = sendApdu(Config.read3F01Apdu);
        if (!StringUtils.checkApdu(resultApdu, "9000")) {
            hideDialog();
            // Type "0" hides the close button, so the user can only dismiss. isPay stays true, so
            // another tap tries the load again.
            initTipsDialog("读卡异常,卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
            return;
        }
        String cardNo = resultApdu.substring(68, 76) + StringUtils.flushLeft('0', 8, String.valueOf(Long.parseLong(resultApdu.substring(76, 84), 16)));
        LogUtils.e("读取卡号", cardNo);
        String resultApdu2 = sendApdu(Config.readBalanceApdu);
        if (!StringUtils.checkApdu(resultApdu2, "9000")) {
            hideDialog();
            initTipsDialog("读卡异常,卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
            return;
        }
        // A different card gets a type-"1" retry tip; since isPay is still true, the next tap
        // comes back here.
        if (cardNo.equals(tv_cardno.getText().toString())) {
            showDialog("正在充值，请稍后");
            // mTxnamt must parse as an int, and mPosid comes from the order-create response.
            rechargeStup1(Integer.parseInt(mTxnamt), mPosid);
        } else {
            hideDialog();
            initTipsDialog("两次读卡卡号不一致,是否再次尝试靠卡？", "1");
        }
    }

    private void initView() {
        initBase();
        mTitle.setText("卡片充值");
        ll_whire = findViewById(R.id.ll_whire);
        sl_cardpay = findViewById(R.id.sl_cardpay);
        mrg_bj = findViewById(R.id.mrg_bj);
        tv_balance = findViewById(R.id.tv_balance);
        tv_cardno = findViewById(R.id.tv_cardno);
        tv_moneyshow = findViewById(R.id.tv_moneyshow);
        cb_zfb = findViewById(R.id.cb_zfb);
        cb_jh = findViewById(R.id.cb_jh);
        rbt6 = findViewById(R.id.rbt6);
        iv_ad = findViewById(R.id.iv_ad);
        tv_advertname = findViewById(R.id.tv_advertname);
        ll_queryorder = findViewById(R.id.ll_queryorder);
        tv_jh = findViewById(R.id.tv_jh);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.ll_queryorder).setOnClickListener(this);
        // Checked before the listener is attached, so no callback fires, and mPaytype is set by
        // hand to match.
        cb_zfb.setChecked(true);
        mPaytype = "01";
        // The two check boxes behave like radio buttons: checking one clears the other and sets
        // mPaytype. Unchecking does nothing, so mPaytype keeps its last value.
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
        // Preset buttons store fen strings, for example rbt4 gives "5000", shown as 50.00. rbt6
        // opens the keypad, which changes mTxnamt only when its confirm button is pressed.
        mrg_bj.setOnCheckedChangeListener(new MultiLineRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MultiLineRadioGroup group, int checkedId) {
                if (checkedId == R.id.rbt1) {
                    mTxnamt = "1000";
                    tv_moneyshow.setText("10.00元");
                } else if (checkedId == R.id.rbt2) {
                    mTxnamt = "2000";
                    tv_moneyshow.setText("20.00元");
                } else if (checkedId == R.id.rbt3) {
                    mTxnamt = "3000";
                    tv_moneyshow.setText("30.00元");
                } else if (checkedId == R.id.rbt4) {
                    mTxnamt = "5000";
                    tv_moneyshow.setText("50.00元");
                } else if (checkedId == R.id.rbt5) {
                    mTxnamt = "10000";
                    tv_moneyshow.setText("100.00元");
                } else if (checkedId == R.id.rbt6) {
                    initMoneyDialog();
                }
            }
        });
        // Starts on the tap-card panel with the 120-second countdown running.
        switchUiType("1");
        initDialog();
    }

    /**
     * @param msg  msg
     * @param type type 0仅确认  1重新靠卡  2前往订单列表  3重新下单
     */
    private void initTipsDialog(String msg, final String type) {
        // Width is 85% of the screen; for example a 1080-pixel screen gives 918.
        double w = StringUtils.getScreenWidth(this) * 0.85;
        BaseDialog.Builder builder = new BaseDialog.Builder(getSupportFragmentManager());
        BaseDialog dialog = builder
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_choice)
                .setDialogWidth((int) w)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        TextView tv_context = (TextView) viewHolder.getView(R.id.tv_context);
                        TextView tv_ascertain = (TextView) viewHolder.getView(R.id.tv_ascertain);
                        TextView tv_close = (TextView) viewHolder.getView(R.id.tv_close);
                        View v_line = viewHolder.getView(R.id.v_line);

                        tv_context.setText(msg);
                        // Only type "0" hides the close button and its divider, so that tip can
                        // only be confirmed.
                        if (type.equals("0")) {
                            tv_close.setVisibility(View.GONE);
                            v_line.setVisibility(View.GONE);
                        } else {
                            tv_close.setVisibility(View.VISIBLE);
                            v_line.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog dialog) {
                        int id = view.getId();
                        // On confirm, type "1" restarts the waiting dialog, "2" opens the order
                        // list and "3" creates a new order; type "0" only dismisses.
                        if (id == R.id.tv_ascertain) {
                            dialog.dismiss();
                            if (type.equals("1")) {
                                initDialog();
                            } else if (type.equals("2")) {
                                gotoActivity(OrderListActivity.class);
                            } else if (type.equals("3")) {
                                creatOrder();
                            }
                        } else if (id == R.id.tv_close) {
                            dialog.dismiss();
                            // Closing a type "0" or "1" tip ends the activity; types "2" and "3"
                            // only dismiss.
                            if (!type.equals("2") && !type.equals("3")) {
                                finish();
                            }
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * "1" shows the tap-card panel, "2" shows the payment scroll view, and any other value leaves
     * both as they are.
     */
    private void switchUiType(String uiType) {
        if ("1".equals(uiType)) {
            ll_whire.setVisibility(View.VISIBLE);
            sl_cardpay.setVisibility(View.GONE);
        } else if ("2".equals(uiType)) {
            ll_whire.setVisibility(View.GONE);
            sl_cardpay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 交易页面金额输入框
     */
    private void initMoneyDialog() {
        //dialog布局
        double w = StringUtils.getScreenWidth(this);
        // The keypad dialog spans the full screen width at the bottom. Digits collect in
        // amountBuffer as whole yuan, and the display is rebuilt after each key.
        BaseDialog.Builder builder = new BaseDialog.Builder(getSupportFragmentManager());
        BaseDialog dialog = builder
                .setHasTitle(false)
                .setGravity(Gravity.BOTTOM)
                .setResId(R.layout.dialog_money)
                .setDialogWidth((int) w)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                    }
                })
                .addOnClickListener(R.id.iv_close,
                        R.id.btn_number_0,
                        R.id.btn_number_1,
                        R.id.btn_number_2,
                        R.id.btn_number_3,
                        R.id.btn_number_4,
                        R.id.btn_number_5,
                        R.id.btn_number_6,
                        R.id.btn_number_7,
                        R.id.btn_number_8,
                        R.id.btn_number_9,
                        R.id.ll_remove,
                        R.id.bt_next)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog dialog) {
                        int id = view.getId();
                        // Closing resets the rbt6 label and clears the buffer; mTxnamt keeps
                        // whatever it held before.
                        if (R.id.iv_close == id) {
                            dialog.dismiss();
                            rbt6.setText("其他");
                            amountBuffer.delete(0, amountBuffer.length());
                        } else if (R.id.btn_number_0 == id) {
                            // Each digit goes through amountLimit first, so the buffer never grows
                            // past four characters.
                            if (amountLimit())
                                addNum("0", dialog, viewHolder);
                        } else if (R.id.btn_number_1 == id) {
                            if (amountLimit())
                                addNum("1", dialog, viewHolder);
                        } else if (R.id.btn_number_2 == id) {
                            if (amountLimit())
                                addNum("2", dialog, viewHolder);
                        } else if (R.id.btn_number_3 == id) {
                            if (amountLimit())
                                addNum("3", dialog, viewHolder);
                        } else if (R.id.btn_number_4 == id) {
                            if (amountLimit())
                                addNum("4", dialog, viewHolder);
                        } else if (R.id.btn_number_5 == id) {
                            if (amountLimit())
                                addNum("5", dialog, viewHolder);
                        } else if (R.id.btn_number_6 == id) {
                            if (amountLimit())
                                addNum("6", dialog, viewHolder);
                        } else if (R.id.btn_number_7 == id) {
                            if (amountLimit())
                                addNum("7", dialog, viewHolder);
                        } else if (R.id.btn_number_8 == id) {
                            if (amountLimit())
                                addNum("8", dialog, viewHolder);
                        } else if (R.id.btn_number_9 == id) {
                            if (amountLimit())
                                addNum("9", dialog, viewHolder);
                        } else if (R.id.ll_remove == id) {
                            // This guard keeps the delete below from getting a negative start
                            // index when the buffer is empty.
                            if (!(amountBuffer.toString().length() >= 1)) {
                                ToastUtils.showShort("请输入金额");
                                return;
                            }
                            //减一操作，delete删除
                            String money = amountBuffer.delete(amountBuffer.length() - 1, amountBuffer.length()).toString();
                            EditText et_amount = (EditText) viewHolder.getView(R.id.et_amount);
                            et_amount.setText(TextUtils.isEmpty(money) ? "0.00" : getCurrencyFormt(money));
                        } else if (R.id.bt_next == id) {
                            String money = amountBuffer.toString();
                            if (StringUtils.isEmpty(money)) {
                                ToastUtils.showShort("请输入金额");
                                return;
                            }
                            dialog.dismiss();
                            // The whole-yuan buffer is converted by yuan2Fen into the same
                            // fen-string form that the preset buttons store.
                            mTxnamt = StringUtils.yuan2Fen(money);
                            tv_moneyshow.setText(StringUtils.moneyFormat(mTxnamt) + "元");
                            rbt6.setText(moneyFormat2(mTxnamt) + "元");
                            LogUtils.e("测试金额==", mTxnamt);
                            // The buffer is cleared so the next keypad session starts empty.
                            if (amountBuffer.length() > 0) amountBuffer.delete(0, amountBuffer.length());
                        }
                    }
                })
                .create();
        dialog.show();
        // mPsw is cleared each time the keypad opens.
        if (mPsw.length() > 0) {
            mPsw.delete(0, mPsw.length());
        }
    }

    /**
     * Divides fen by 100 and formats with no decimals, for example "5000" gives "50". "150" gives
     * 1.5, which DecimalFormat's default half-even rounding turns into "2". Any parse failure
     * returns "error".
     */
    public static String moneyFormat2(String fen) {
        DecimalFormat decimalFormat = null;
        try {
            decimalFormat = new DecimalFormat("#0");
            return decimalFormat.format(Double.parseDouble(fen) / 100.00);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "error";
    }

    /**
     * Returns true while the buffer holds three or fewer characters, which allows at most four
     * digits (9999 yuan).
     */
    private boolean amountLimit() {
        int index = amountBuffer.indexOf(".");
        int len = amountBuffer.toString().length();
        if (len <= 3)
            return true;
        return false;
    }

    private StringBuffer amountBuffer = new StringBuffer();

    /**
     * Removes commas and formats to two decimals without grouping, for example "7" gives "7.00"
     * and "1234" gives "1234.00". Null, empty and "-" are returned unchanged, and an unparsable
     * value is returned as it was after the stack trace is printed.
     */
    public String getCurrencyFormt(String amount) {
        try {
            if (amount != null && !"".equals(amount) && !"-".equals(amount)) {
                DecimalFormat df = new DecimalFormat("##0.00");
                String getmn = amount;
                Double getm = new Double(getmn.replaceAll(",", ""));
                amount = df.format(getm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amount;
    }

    /**
     * Counts '.' characters by moving i to each one found; the loop's increment then searches past
     * it. For example "1.2.3" counts 2, and a string without dots counts 0.
     */
    public int counter(String str) {
        String tmp;
        int index;
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            tmp = str;
            if ((index = tmp.indexOf('.', i)) != -1) {
                i = index;
                count++;
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * An empty buffer formats to "" and takes the digit directly. Otherwise the formatted value,
     * which carries one '.', is checked for a leading '.', for more than one '.', and for a value
     * of 10000.00 or more before the digit is added. For example "999" becomes "9999", shown as
     * "9999.00".
     */
    private void addNum(String num, BaseDialog dialog, ViewHolder viewHolder) {
        String money = amountBuffer.toString();
        money = getCurrencyFormt(money);
        if (money.length() < 1) {
            money = amountBuffer.append(num).toString();
        } else {
            int count = counter(money.toString());
            if (money.toString().charAt(0) == '.' || count > 1) {
                ToastUtils.showShort("金额格式不正确！");
                return;
            } else if (new BigDecimal(money).compareTo(new BigDecimal("10000.00")) >= 0) {
                return;
            }
            money = amountBuffer.append(num).toString();
        }
        Log.e("金额----", money);
        EditText et_amount = (EditText) viewHolder.getView(R.id.et_amount);
        et_amount.setText(getCurrencyFormt(money));
    }

    /**
     * Requires a stored customerno. The card number is read from tv_cardno, so a card must have
     * been read first. The amount and payment type come from the current selection, and the other
     * fields are fixed values.
     */
    private void creatOrder() {
        String customerno = (String) SPUtils.get("customerno", "");
        if (StringUtils.isEmpty(customerno)) {
            ToastUtils.showShort("获取登录状态异常,请重新登录");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("customerno", customerno);
        String acqpan = tv_cardno.getText().toString();
        map.put("txnamt", mTxnamt);//下单需要
        map.put("acqpan", acqpan);//下单需要
        map.put("acqpantype", "00");
        map.put("paypantype", mPaytype);//01支付宝 03建行
        map.put("convkey", "FFFFFFFFFFFF");
        map.put("devicetype", "00");//写死
        map.put("deviceid", "FFFFFFFFFFFF");

        showDialog("请稍后");
        HttpUtils.oldpost("http://app.transitcard.example:52001/gateway/api2/order_create", map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String data) {
                // The callback stops without touching views when isDestroy is set.
                if (isDestroy) return;
                hideDialog();
                LogUtils.e("创建订单成功", data);
                JSONObject jsonObject = StringUtils.toJsonObject(data);
                String responsecode = StringUtils.optString(jsonObject, "responsecode");
                String responsedesc = StringUtils.optString(jsonObject, "responsedesc");
                if (responsecode.equals("000000")) {
                    JSONObject txnspec = StringUtils.toJsonObject(StringUtils.optString(jsonObject, "txnspec"));
                    // posid is read from the nested txnspec object, while orderid is read from the
                    // top level of the response.
                    mPosid = StringUtils.optString(txnspec, "posid");
                    mOrderid = StringUtils.optString(jsonObject, "orderid");
                    //按支付方式调起支付：01支付宝 03建行
                    if (mPaytype.equals("01")) {
                        // Both payment paths receive the same txnspec orderinfo string. A pay type
                        // other than "01" or "03" creates the order but starts no payment.
                        zhifubao(StringUtils.optString(txnspec, "orderinfo"));
                    } else if (mPaytype.equals("03")) {
                        jianhangPay(StringUtils.optString(txnspec, "orderinfo"));
                    }
                } else {
                    ToastUtils.showShort(responsedesc + "(" + responsecode + ")");
                    return;
                }
            }

            @Override
            public void onError(String e) {
                if (isDestroy) return;
                hideDialog();
                LogUtils.e("创建订单失败", e);
                ToastUtils.showShort(e);
            }
        });

    }

    /**
     * Success requires SUCCESS to equal "Y" in the result map; onFailed only logs.
     */
    private void jianhangPay(String orderInfo) {
        if (StringUtils.isEmpty(orderInfo)) {
            ToastUtils.showShort("支付下单异常，请再次下单");
            return;
        }
        new CcbPayPlatform.Builder()
                //设置上下文
                .setActivity(this)
                //设置监听器
                .setListener(new CcbPayResultListener() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        LogUtils.e("CCB", "接口请求成功 --" + map);
                        // From here the same steps as the Alipay handler run: mark paid, show the
                        // tap panel, and send a reset APDU.
                        if (map != null && !map.get("SUCCESS").isEmpty() && map.get("SUCCESS").equals("Y")) {
                            isPay = true;
                            //支付成功
                            switchUiType("1");
                            String s = sendApdu(Config.restApdu);
                            LogUtils.e("卡片复位的结果==", s + "----");
                            // An empty reset response brings back the waiting dialog, so the load
                            // starts on the next tap through RechargeStar. Any other response
                            // starts the load at once, without RechargeStar's card-number
                            // comparison.
                            if (StringUtils.isEmpty(s)) {
                                initDialog();
                            } else {
                                showDialog("正在充值，请稍后");
                                rechargeStup1(Integer.parseInt(mTxnamt), mPosid);
                            }
                        } else {
                            ToastUtils.showShort("支付失败，请稍后再试");
                        }
                    }

                    @Override
                    public void onFailed(String s) {
                        LogUtils.e("CCB", "接口请求失败 --" + s);
                    }
                })
                .setParams(orderInfo)
                //设置支付方式
                .setPayStyle(Platform.PayStyle.APP_OR_H5_PAY)
                .build()
                .pay();
    }

    /**
     * 支付宝支付业务
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
     * is posted to mHandler so the card and UI work happens on the thread that created the
     * handler.
     */
    private void zhifubao(String attach) {
        if (StringUtils.isEmpty(attach)) {
            ToastUtils.showShort("支付下单异常，请再次下单");
            return;
        }
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(CardRechargeAllActivity.this);
                Map<String, String> result = alipay.payV2(attach, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with the activity on the main thread, so it handles pay results there. Only
     * SDK_PAY_FLAG messages are acted on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.e("支付宝返回what===", msg.what + "");
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    LogUtils.e("支付宝返回obj===", msg.obj + "");
                    @SuppressWarnings("unchecked")
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResult();
                    LogUtils.e("支付宝返回", resultStatus);
                    // The result string is parsed as JSON, and code "10000" under
                    // alipay_trade_app_pay_response counts as paid. An empty result shows no
                    // message.
                    if (!StringUtils.isEmpty(resultStatus)) {
                        JSONObject jsonObject = StringUtils.toJsonObject(resultStatus);
                        JSONObject response_jsonObject = StringUtils.toJsonObject(jsonObject.optString("alipay_trade_app_pay_response"));
                        String code = response_jsonObject.optString("code");
                        if (code.equals("10000")) {
                            //支付成功
                            isPay = true;
                            switchUiType("1");
                            String s = sendApdu(Config.restApdu);
                            LogUtils.e("卡片复位的结果==", s + "----");
                            // Same branch as the CCB path: an empty reset response waits for a new
                            // tap, and anything else starts the load directly.
                            if (StringUtils.isEmpty(s)) {
                                initDialog();
                            } else {
                                showDialog("正在充值，请稍后");
                                rechargeStup1(Integer.parseInt(mTxnamt), mPosid);
                            }
                        } else
                            ToastUtils.showShort("支付失败，请稍后再试");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 充值steup1
     *
     * @param nRechargeAmt nRechargeAmt
     * @param nPSAMID      nPSAMID
     */
    private void rechargeStup1(int nRechargeAmt, String nPSAMID) {
        // This and the later setTitle calls relabel the progress dialog as the load moves on.
        mDialog.setTitle("卡片充值中");
        // Needs a positive amount and a 12-character posid; otherwise a type-"0" failure tip is
        // shown before anything is sent to the card.
        if (nRechargeAmt <= 0 || nPSAMID.length() != 12) {
            initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
            return;
        } else {
            //读文件指令
            sendApdu(Config.restApdu);
            sendApdu(Config.read05Apdu);
            // The reset and read05 responses are not checked; only the PIN-check response must end
            // in "9000".
            String proof = sendApdu(Config.checkPin);//PIN校验
            if (!StringUtils.checkApdu(proof, "9000")) {
                initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
                return;
            }

            //生成MAC1
            String recordCardSet1 = "805000020B01"
                    + StringUtils.flushLeft('0', 8, Integer.toHexString(nRechargeAmt)) + nPSAMID;
            // The command is the fixed prefix, then the amount in hex from flushLeft('0', 8, ...),
            // then the posid. For example 5000 gives hex "1388".
            String readResult = sendApdu(recordCardSet1);
            if (!StringUtils.checkApdu(readResult, "9000")) {
                initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
                return;
            }
            // Characters 0 to 7 are parsed as hex for the balance before loading, for example
            // "000007D0" gives 2000. Characters 8 to 11 give the counter, 16 to 23 the random
            // value and 24 to 31 MAC1; characters 12 to 15 are not used.
            String befbalance = String.valueOf(Integer.parseInt(readResult.substring(0, 8), 16));//充值前余额
            String cardcnt = String.valueOf(Integer.parseInt(readResult.substring(8, 12), 16));//交易序号
            String cardrand = readResult.substring(16, 24);//cardRand
            String mac1 = readResult.substring(24, 32);//mac1
            String customerno = (String) SPUtils.get("customerno", "");
            Map<String, Object> map = new HashMap<>();
            map.put("befbalance", befbalance);
            map.put("cardcnt", cardcnt);
            map.put("cardrand", cardrand);
            map.put("posid", mPosid);
            map.put("mac1", mac1);
            // The same map object is stored and later gets a tac entry, so the completion request
            // sends these fields plus the TAC.
            uploadComplete = map;
            Map<String, Object> uploadRecharge = new HashMap<>();
            uploadRecharge.put("acqpan", tv_cardno.getText().toString());
            uploadRecharge.put("orderid", mOrderid);
            uploadRecharge.put("paypantype", "01");
            uploadRecharge.put("deviceid", "FFFFFFFFFFFF");
            uploadRecharge.put("devicetype", "00");
            uploadRecharge.put("posid", mPosid);
            uploadRecharge.put("convkey", "FFFFFFFFFFFF");
            uploadRecharge.put("cardRechargeMethodType", "1");
            // txnspec is sent as a JSON string rather than a nested object.
            uploadRecharge.put("txnspec", HttpUtils.gson.toJson(map));
            uploadRecharge.put("acqpantype", "00");
            uploadRecharge.put("customerno", customerno);
            uploadRecharge.put("txnamt", mTxnamt);
            mDialog.setTitle("正在进行卡片校验");
            HttpUtils.oldpost("http://app.transitcard.example:52001/gateway/api2/order_recharge_request", uploadRecharge, new HttpUtils.Result() {
                @Override
                public void onSuccess(String data) {
                    LogUtils.e("卡片M1校验成功", data);
                    JSONObject jsonObject = StringUtils.toJsonObject(data);
                    String responsecode = StringUtils.optString(jsonObject, "responsecode");
                    String responsedesc = StringUtils.optString(jsonObject, "responsedesc");
                    if (responsecode.equals("000000")) {
                        JSONObject txnspec = StringUtils.toJsonObject(StringUtils.optString(jsonObject, "txnspec"));
                        String mac2 = StringUtils.optString(txnspec, "mac2");
                        //充值第二步接口
                        rechargeStup2(StringUtils.optString(txnspec, "txndate"), StringUtils.optString(txnspec, "txntime"), mac2, Integer.parseInt(befbalance) + nRechargeAmt);
                    } else {
                        // Any code other than "000000" ends with a type-"0" tip; isPay stays true,
                        // so another tap retries the load.
                        hideDialog();
                        initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
                    }
                }

                @Override
                public void onError(String e) {
                    hideDialog();
                    initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
                }
            });
        }
    }

    /**
     * rechargeStup2
     */
    private void rechargeStup2(String date0, String time0, String mac2, int balance) {
        try {
            String currentDataTime = date0 + time0;
            // The date and time together must be 14 characters and mac2 must be 8; otherwise
            // nothing is sent to the card.
            if (currentDataTime.length() != 14 || mac2.length() != 8) {
                hideDialog();
                initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
                return;
            } else {
                String resultApdu = sendApdu("805200000B" + currentDataTime + mac2);
                LogUtils.e("充值指令结果==", resultApdu);
                // The first 8 characters are kept as the TAC. An empty or short response throws
                // here and ends in the catch below with the same failure tip.
                mRechargeTAC = resultApdu.substring(0, 8);
                if (StringUtils.isEmpty(resultApdu)) {
                    hideDialog();
                    initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
                    return;
                }
                // The card is re-selected and its balance read again so the credit can be checked
                // against the expected value; the read3F01 result is not inspected.
                sendApdu(Config.restApdu);
                sendApdu(Config.read05Apdu);
                String s = sendApdu(Config.read3F01Apdu);
                String resultApdu2 = sendApdu(Config.readBalanceApdu);
                LogUtils.e("充值后卡余额查询结果==", resultApdu2);
                if (!StringUtils.checkApdu(resultApdu2, "9000")) {
                    hideDialog();
                    initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
                    return;
                }
                //转换卡余额
                String cardBalance = String.valueOf(Long.parseLong(resultApdu2.substring(0, resultApdu2.length() - 4), 16));
                //读交易记录
                List<String> list = new ArrayList<>();
                // Asks for records 1 to 10, with the record number as two hex digits (10 gives
                // "00B20AC417"); only responses ending in "9000" are kept, so the list can be
                // shorter or empty.
                for (int i = 1; i <= 10; i++) {
                    String readATS = "00B2" + StringUtils.flushLeft('0', 2, Integer.toHexString(i)) + "C417";
                    String recordCard = sendApdu(readATS);
                    LogUtils.e("读卡结果=", recordCard);
                    if (StringUtils.checkApdu(recordCard, "9000")) {
                        list.add(recordCard);
                    }
                }
                LogUtils.e("读出来的记录=", HttpUtils.gson.toJson(list));
                // Reports completion only when the card's new balance matches the expected value
                // exactly; a mismatch shows a failure tip and nothing is reported.
                if (cardBalance.equals(String.valueOf(balance))) {
                    uploadRechargeResult(date0, time0, cardBalance, HttpUtils.gson.toJson(list));
                } else {
                    hideDialog();
                    initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
                }
            }
        } catch (Exception e) {
            // Any exception during the card exchange, including substring or parse errors, gives
            // the same type-"0" failure tip.
            hideDialog();
            initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
        }
    }

    //上送充值结果
    private void uploadRechargeResult(String txndate, String txntime, String balance, String list) {
        String customerno = (String) SPUtils.get("customerno", "");
        //TAC
        uploadComplete.put("tac", mRechargeTAC);
        Map<String, Object> uploadComplete1 = new HashMap<>();
        String acqpan = tv_cardno.getText().toString();
        uploadComplete1.put("acqpan", acqpan);
        uploadComplete1.put("orderid", mOrderid);
        uploadComplete1.put("paypantype", "01");//支付类型写死01
        uploadComplete1.put("deviceid", "FFFFFFFFFFFF");//写死
        uploadComplete1.put("devicetype", "00");//写死
        uploadComplete1.put("posid", mPosid);
        uploadComplete1.put("convkey", "FFFFFFFFFFFF");//写死
        uploadComplete1.put("cardRechargeMethodType", "1");//写死
        uploadComplete1.put("txnspec", HttpUtils.gson.toJson(uploadComplete));
        uploadComplete1.put("acqpantype", "00");//写死
        uploadComplete1.put("customerno", customerno);
        uploadComplete1.put("txnamt", mTxnamt);
        uploadComplete1.put("txndate", txndate);
        uploadComplete1.put("txntime", txntime);
        mDialog.setTitle("正在上送充值结果");
        // Success and error both open ShowCardOrderActivity with the record JSON, card number and
        // new balance, then finish. The card result is shown whether or not the server accepted
        // it.
        HttpUtils.oldpost("http://app.transitcard.example:52001/gateway/api2/order_recharge_complete", uploadComplete1, new HttpUtils.Result() {
            @Override
            public void onSuccess(String data) {
                hideDialog();
                LogUtils.e("上送充值结果成功", data);
                JSONObject jsonObject = StringUtils.toJsonObject(data);
                Bundle bundle = new Bundle();
                bundle.putString("list", list);
                bundle.putString("cardno", acqpan);
                bundle.putString("balance", balance);
                gotoActivity(bundle, ShowCardOrderActivity.class);
                finish();
            }

            @Override
            public void onError(String e) {
                hideDialog();
                LogUtils.e("上送充值结果失败", e);
                ToastUtils.showShort(e);
                Bundle bundle = new Bundle();
                bundle.putString("list", list);
                bundle.putString("cardno", acqpan);
                bundle.putString("balance", balance);
                gotoActivity(bundle, ShowCardOrderActivity.class);
                finish();
            }
        });
    }

    /**
     * 获取广告
     */
    private void getAd() {
        // Runs without checking customerno, so an empty value is sent as it is.
        String customerno = (String) SPUtils.get("customerno", "");
        Map<String, Object> map = new HashMap<>();
        map.put("customerno", customerno);
        map.put("adslot_id", "100006");
        HttpUtils.newPost("https://api.transitcard.example/advert/info/advertApply/V1", map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String data) {
                LogUtils.e("获取建行活动信息", data);
                JSONObject jsonObject = StringUtils.toJsonObject(data);
                String result = StringUtils.optString(jsonObject, "result");
                // Only result "0000" changes the views; any other result or a network error leaves
                // the banner views unchanged.
                if (result.equals("0000")) {
                    JSONObject datas = StringUtils.toJsonObject(StringUtils.optString(jsonObject, "data"));
                    JSONArray materialist = StringUtils.toJsonArray(StringUtils.optString(datas, "materialist"));
                    if (StringUtils.isJSONArrayNotEmpty(materialist)) {
                        tv_advertname.setVisibility(View.VISIBLE);
                        tv_advertname.setText(StringUtils.optString(datas, "advert_name"));
                        tv_jh.setText("建行龙支付享优惠");
                        iv_ad.setVisibility(View.VISIBLE);
                        // The image loaded into iv_ad is taken from click_url of the first
                        // materialist entry.
                        String otherHead = StringUtils.optString(StringUtils.getJSONobject(materialist, 0), "click_url");
                        Picasso.get().load(otherHead).into(iv_ad);
                    } else {
                        tv_jh.setText("建行龙支付");
                        tv_advertname.setVisibility(View.GONE);
                        iv_ad.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String e) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Submit needs an amount other than "0". Alipay also needs its client installed, otherwise
        // a type-"0" tip is shown; the CCB path creates the order directly.
        if (v.getId() == R.id.tv_submit) {
            if (mTxnamt.equals("0")) {
                ToastUtils.showShort("请选择充值金额");
                return;
            }
            if (mPaytype.equals("01")) {
                if (StringUtils.isAliPayInstalled(this)) {
                    creatOrder();
                } else {
                    //未安装支付宝客户端
                    initTipsDialog("您的手机未安装支付宝客户端，请选择其它支付方式充值或安装支付宝后再充值。", "0");
                }
            } else {
                creatOrder();
            }
        } else if (v.getId() == R.id.ll_queryorder) {
            gotoActivity(OrderListActivity.class);
        }
    }
}
