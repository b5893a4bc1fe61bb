/*
 * Runs a card top-up over NFC for one order passed in as JSON and reports the result to the
 * recharge gateway. onCreate parses the order and starts a 120-second wait; newIntent stops the
 * wait and calls RechargeStar, which checks the presented card and hands off to rechargeStup1.
 * rechargeStup1 initialises the load on the card and posts the card data to the server; its
 * callback passes the returned mac2 to rechargeStup2, which writes the load, re-reads balance and
 * records, and calls uploadRechargeResult. uploadComplete is filled in rechargeStup1 and gets the
 * TAC in uploadRechargeResult, so those steps must run in that order. Any failure ends in
 * initTipsDialog.
 */
package io.dcloud.uniplugin.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.utils.Log;

import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import io.dcloud.uniplugin.base.BaseNfcActivity;
import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import uni.dcloud.io.uniplugin_module.R;

public class RechargeWriteCardActivity extends BaseNfcActivity {
    private String mCardNo = "";//补录的原卡卡号
    private String mPosid = "";
    private String mTxnamt = "";
    private String mRechargeTAC = "";
    private String mOrderid = "";
    private CountDownTimer mTimer;
    /**
     * Txnspec fields from the load initialisation, built in rechargeStup1 and re-sent with the TAC
     * added in uploadRechargeResult; null until rechargeStup1 gets past its card checks.
     */
    private Map<String, Object> uploadComplete;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_readcard);
        /*====================获取intent的参数=================*/
        initBase();
        mTitle.setText("充值写卡");
        String data = getIntent().getExtras().getString("data");
        // Without order data no wait is started, and the type "0" dialog only lets the user close
        // the activity.
        if (!StringUtils.isEmpty(data)) {
            LogUtils.e("传递参数==", data);
            JSONObject txtspecjson = StringUtils.toJsonObject(data);
            mCardNo = StringUtils.optString(txtspecjson, "cardno");
            mPosid = StringUtils.optString(txtspecjson, "posid");
            mTxnamt = StringUtils.optString(txtspecjson, "txnamt");
            mOrderid = StringUtils.optString(txtspecjson, "orderid");
            initDialog();
        } else {
            initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimer stays null when no order data arrived, because initDialog never ran.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void initDialog() {
        showDialog("请重新靠卡120秒后退出");
        // Cancelling the prompt, for example with back, finishes the activity and ends the wait.
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // Ticks each second for 120 s; onTick shows whole seconds left, so 119500 ms shows as 119.
        mTimer = new CountDownTimer(120 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mDialog.setMessage("请靠卡" + (millisUntilFinished / 1000) + "秒后退出");
            }

            @Override
            public void onFinish() {
                // Time ran out with no card, so the activity closes.
                cancel();
                finish();
            }
        };
        mTimer.start();
    }

    @Override
    public void newIntent() {
        // Stops the countdown so its onFinish cannot close the activity while the card is being
        // written.
        mTimer.cancel();
        mDialog.setTitle("正在充值，请稍后");
        RechargeStar();
    }

    private void RechargeStar() {
        /*===================复位01启动==================*/
        sendApdu(Config.restApdu);
        sendApdu(Config.read05Apdu);
        /*===========读3f01获取卡号===========*/
        String read3f01 = sendApdu(Config.read3F01Apdu);
        if (!StringUtils.checkApdu(read3f01, "9000")) {
            hideDialog();
            initTipsDialog("读卡异常,卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
            return;
        }
        // Card number is chars 68–76 of the response kept as text, plus chars 76–84 read as hex
        // and given to flushLeft('0', 8, ...); for example "000003E8" becomes the decimal 1000
        // before flushLeft.
        String cardNo = read3f01.substring(68, 76) + StringUtils.flushLeft('0', 8, String.valueOf(Long.parseLong(read3f01.substring(76, 84), 16)));
        LogUtils.e("读取卡号", cardNo);
        String balance = sendApdu(Config.readBalanceApdu);
        if (!StringUtils.checkApdu(balance, "9000")) {
            hideDialog();
            initTipsDialog("读卡异常,卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
            return;
        }
        // The top-up is written only to the card the order names; a different card gets the type
        // "1" dialog, whose confirm restarts the 120-second wait.
        if (cardNo.equals(mCardNo)) {
            rechargeStup1(Integer.parseInt(mTxnamt), mPosid);
        } else {
            hideDialog();
            initTipsDialog("两次读卡卡号不一致,是否再次尝试靠卡？", "1");
        }


    }

    private void rechargeStup1(int amount, String posidstr) {
        mDialog.setTitle("卡片充值中");
        // The amount must be positive and posid exactly 12 characters, because posid is appended
        // to the command unchanged.
        if (amount <= 0 || posidstr.length() != 12) {
            initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
            return;
        }
        sendApdu(Config.restApdu);
        sendApdu(Config.read05Apdu);
        String pinBack = sendApdu(Config.checkPin);
        if (!StringUtils.checkApdu(pinBack, "9000")) {
            initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
            return;
        }
        String amount16 = Integer.toHexString(amount);
        // Amount goes in as hex through flushLeft('0', 8, ...): 100 gives "64", and the command is
        // the fixed prefix, that value and the posid.
        String cmd = "805000020B01" + StringUtils.flushLeft('0', 8, amount16) + posidstr;

        Log.e("充值初始化指令==", cmd);
        String result = sendApdu(cmd);
        if (!StringUtils.checkApdu(result, "9000")) {
            initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
            return;
        }
        // Response layout used here: chars 0–8 the balance before the load in hex (for example
        // "000003E8" is 1000), 8–12 the counter, 16–24 the card random, 24–32 mac1.
        String befbalance = String.valueOf(Integer.parseInt(result.substring(0, 8), 16));
        String cardcnt = String.valueOf(Integer.parseInt(result.substring(8, 12), 16));
        String cardrand = result.substring(16, 24);
        String mac1 = result.substring(24, 32);
        // Customer number is read from SPUtils with "" as the default.
        String customerno = (String) SPUtils.get("customerno", "");
        Map<String, Object> txtspecmap = new HashMap<>();
        txtspecmap.put("befbalance", befbalance);
        txtspecmap.put("cardcnt", cardcnt);
        txtspecmap.put("cardrand", cardrand);
        txtspecmap.put("posid", mPosid);
        txtspecmap.put("mac1", mac1);
        uploadComplete = txtspecmap;
        Map<String, Object> params = new HashMap<>();
        params.put("acqpan", mCardNo);
        params.put("orderid", mOrderid);
        params.put("paypantype", "01");
        params.put("deviceid", "FFFFFFFFFFFF");
        params.put("devicetype", "00");
        params.put("posid", mPosid);
        params.put("convkey", "FFFFFFFFFFFF");
        params.put("cardRechargeMethodType", "1");
        // txnspec is the JSON of the initialisation fields; the same map is kept in uploadComplete
        // for the completion upload.
        params.put("txnspec", HttpUtils.gson.toJson(txtspecmap));
        params.put("acqpantype", "00");
        params.put("customerno", customerno);
        params.put("txnamt", mTxnamt);
        mDialog.setTitle("正在进行卡片校验");
        // Runs asynchronously; only responsecode "000000" goes on to the write, and any other code
        // or a request error ends with the type "0" dialog.
        HttpUtils.oldpost("http://app.cardservice.example:52001/gateway/api2/order_recharge_request", params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String obj) {
                LogUtils.e("卡片M1校验成功", obj);
                JSONObject json = StringUtils.toJsonObject(obj);
                String responsecode = StringUtils.optString(json, "responsecode");
                String responsedesc = StringUtils.optString(json, "responsedesc");
                if (responsecode.equals("000000")) {
                    JSONObject txtjson = StringUtils.toJsonObject(StringUtils.optString(json, "txnspec"));
                    String txndate = StringUtils.optString(txtjson, "txndate");
                    String txntime = StringUtils.optString(txtjson, "txntime");
                    String date = txndate + txntime;
                    String mac2 = StringUtils.optString(txtjson, "mac2");
                    // Target balance is the balance before the load plus the amount, for example
                    // 1000 + 500 = 1500, and rechargeStup2 compares against it.
                    rechargeStup2(StringUtils.optString(txtjson, "txndate"), StringUtils.optString(txtjson, "txntime"), mac2, Integer.parseInt(befbalance) + amount);
                } else {
                    hideDialog();
                    initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
                }

            }

            @Override
            public void onError(String err) {
                hideDialog();
                initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
            }
        });

    }

    private void rechargeStup2(String txndate, String txntime, String mac2, int targetbalance) {
        try {
            String date = txndate + txntime;
            // txndate and txntime together must be 14 characters and mac2 8, or nothing is sent to
            // the card.
            if (date.length() != 14 || mac2.length() != 8) {
                hideDialog();
                initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
                return;
            }
            // Load command is the fixed prefix, the 14-character date-time and the 8-character
            // mac2.
            String cmd = "805200000B" + date + mac2;
            String result = sendApdu(cmd);
            LogUtils.e("充值指令结果==", result);
            // First 8 characters of the response are kept as the TAC, which uploadRechargeResult
            // adds to uploadComplete under "tac".
            mRechargeTAC = result.substring(0, 8);
            if (StringUtils.isEmpty(result)) {
                hideDialog();
                initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
                return;
            }

            /*===========充值完成，重新读取卡片余额和交易记录=========*/
            sendApdu(Config.restApdu);
            sendApdu(Config.read05Apdu);
            sendApdu(Config.read3F01Apdu);
            String balance = sendApdu(Config.readBalanceApdu);
            LogUtils.e("充值后卡余额查询结果==", balance);
            if (!StringUtils.checkApdu(balance, "9000")) {
                hideDialog();
                initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
                return;
            }
            //读出充值后的余额
            String balan = String.valueOf(Long.parseLong(balance.substring(0, balance.length() - 4), 16));
            List<String> l = new ArrayList<>();
            // Reads record numbers 1 to 10 and keeps only those whose response passes checkApdu; i
            // = 10 becomes "a", then goes through flushLeft, so the command uses lowercase hex.
            for (int i = 1; i <= 10; i++) {
                String record = sendApdu("00B2" + StringUtils.flushLeft('0', 2, Integer.toHexString(i)) + "C417");
                LogUtils.e("读卡结果=", record);
                if (StringUtils.checkApdu(record, "9000")) {
                    l.add(record);
                }
            }
            LogUtils.e("读出来的记录=", HttpUtils.gson.toJson(l));
            // Decimal strings are compared, so 1500 on the card matches a target of 1500; any
            // other balance counts as a failed top-up.
            if (balan.equals(String.valueOf(targetbalance))) {
                uploadRechargeResult(txndate, txntime, balan, HttpUtils.gson.toJson(l));
            } else {
                hideDialog();
                initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
            }
        } catch (Exception e) {
            hideDialog();
            initTipsDialog("卡片充值失败，请至订单中心查询充值是否成功,如充值未成功可以在订单列表页面点击'去补录'按钮继续完成充值", "0");
        }

    }

    /**
     * Sends the same order fields as the request, plus txndate, txntime and a txnspec that now
     * carries the TAC.
     */
    private void uploadRechargeResult(String txndate, String txntime, String balance, String list) {
        String customerno = (String) SPUtils.get("customerno", "");
        uploadComplete.put("tac", mRechargeTAC);
        Map<String, Object> params = new HashMap<>();
        params.put("acqpan", mCardNo);
        params.put("orderid", mOrderid);
        params.put("paypantype", "01");
        params.put("deviceid", "FFFFFFFFFFFF");
        params.put("devicetype", "00");
        params.put("posid", mPosid);
        params.put("convkey", "FFFFFFFFFFFF");
        params.put("cardRechargeMethodType", "1");
        params.put("txnspec", HttpUtils.gson.toJson(uploadComplete));
        params.put("acqpantype", "00");
        params.put("customerno", customerno);
        params.put("txnamt", mTxnamt);
        params.put("txndate", txndate);
        params.put("txntime", txntime);
        mDialog.setTitle("正在上送充值结果");
        HttpUtils.oldpost("http://app.cardservice.example:52001/gateway/api2/order_recharge_complete", params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String obj) {
                // The card balance already matched the target, so the result screen opens with
                // records, card number and balance whether or not the upload succeeds.
                hideDialog();
                LogUtils.e("上送充值结果成功", obj);
                JSONObject json = StringUtils.toJsonObject(obj);
                Bundle bundle = new Bundle();
                bundle.putString("list", list);
                bundle.putString("cardno", mCardNo);
                bundle.putString("balance", balance);
                gotoActivity(bundle, ShowCardOrderActivity.class);
                finish();
            }

            @Override
            public void onError(String err) {
                hideDialog();
                LogUtils.e("上送充值结果失败", err);
                // The upload error is shown as a toast before the same result screen opens.
                ToastUtils.showShort(err);
                Bundle bundle = new Bundle();
                bundle.putString("list", list);
                bundle.putString("cardno", mCardNo);
                bundle.putString("balance", balance);
                gotoActivity(bundle, ShowCardOrderActivity.class);
                finish();
            }
        });
    }

    private void initTipsDialog(String msg, String type) {
        // Dialog width is 85% of the screen width, cast to int.
        double screenWidth = StringUtils.getScreenWidth(this) * 0.85;
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_choice)
                .setDialogWidth((int) screenWidth)

                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        TextView tv_context = (TextView) viewHolder.getView(R.id.tv_context);
                        TextView tv_ascertain = (TextView) viewHolder.getView(R.id.tv_ascertain);
                        TextView tv_close = (TextView) viewHolder.getView(R.id.tv_close);
                        View v_line = viewHolder.getView(R.id.v_line);
                        tv_context.setText(msg);
                        // Type "0" hides the close button and its divider, leaving only confirm.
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
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog baseDialog) {
                        int id = view.getId();
                        if (id == R.id.tv_ascertain) {
                            baseDialog.dismiss();
                            // Confirm on type "1" starts a new 120-second wait for another tap; on
                            // any other type it finishes the activity.
                            if (type.equals("1")) {
                                initDialog();
                            } else {
                                finish();
                            }
                        } else if (id == R.id.tv_close) {
                            // Close always finishes the activity.
                            baseDialog.dismiss();
                            finish();
                        }
                    }
                }).create().show();
    }
}
