/*
 * Recovers a transit-card top-up order that was paid but never written to the card. On open it
 * reads the card type, CPLC, card number and balance from the "data" extra. It binds the card
 * service for that type, and only after binding succeeds does it ask the server for an unfinished
 * order. If the server reports order status "3", the order number and amount are shown, and the
 * confirm button opens a choice dialog. Confirming runs the card top-up through the bound service;
 * either outcome opens the result screen with status "Y" or "N", posts a refresh event and closes
 * this screen.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.MD5SignUtil;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.bean.EventbusBean;
import io.dcloud.uniplugin.nfc.MobileTrafficCardUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MobileTrafficCardAgainRechareActivity extends BaseActivity {

    private TextView tv_title, tv_show1, tv_show2, tv_show3, tv_show4, tv_show5, tv_tips;
    private Button bt_ok;

    private String mCplc = "";
    private String mBalance = "";
    private String mCardNo = "";
    /**
     * Set only by a query reply with order status "3"; the dialog, rechare and gotoPaySuccess read
     * them, and all three are reachable only after that reply.
     */
    private String mOrderNo = "";
    private String orderMoney = "";
    private String mMobileType = "";

    private Gson gson = new Gson();

    private boolean isBindService = false;
    private MobileTrafficCardUtils mCardUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobiletrafficcardagainrechare);
        initBase();
        mTitle.setText("订单补录");
        initView();
    }

    private void initView() {


        // The caller must pass a "data" string extra holding JSON with type, cplc, cardNo and
        // balance; each key is read through StringUtils.optString.
        Bundle bundle = getIntent().getExtras();
        String data = bundle.getString("data");
        LogUtils.log("测试传递参数", data);
        JSONObject jsonObject = StringUtils.toJsonObject(data);
        mMobileType = StringUtils.optString(jsonObject, "type");
        mCplc = StringUtils.optString(jsonObject, "cplc");
        mCardNo = StringUtils.optString(jsonObject, "cardNo");
        mBalance = StringUtils.optString(jsonObject, "balance");


        tv_title = findViewById(R.id.tv_title);
        tv_show1 = findViewById(R.id.tv_show1);
        tv_show2 = findViewById(R.id.tv_show2);
        tv_show3 = findViewById(R.id.tv_show3);
        tv_show4 = findViewById(R.id.tv_show4);
        tv_show5 = findViewById(R.id.tv_show5);
        tv_tips = findViewById(R.id.tv_tips);

        tv_title.setText("充值补录");

        // The balance is shown as received with "元" appended, while the order amount later goes
        // through moneyFormat.
        tv_show2.setText(mBalance + "元");

        tv_show1.setText(mCardNo);
        bt_ok = findViewById(R.id.bt_ok);

        // Binding starts last, after every view is found, because its success callback goes on to
        // fill tv_show3 to tv_show5 and bt_ok.
        initServer();
    }


    /*********************************************************************************
     *   交易相关
     *********************************************************************************/

    /*****************************************
     * 初始化service
     *****************************************/
    private void initServer() {
        LogUtils.log("初始化sdk手机类型", mMobileType + "----");
        mCardUtils = new MobileTrafficCardUtils(this);
        // The card type from the extra picks the service. On success the unfinished-order query
        // runs; on failure nothing further happens and the screen shows only card number and
        // balance.
        mCardUtils.bindService(mMobileType, new MobileTrafficCardUtils.Result() {
            @Override
            public void onSuccess(String result) {
                LogUtils.log("绑定服务成功", result + "--");
                isBindService = true;
                getOpenCardDetails();
            }

            @Override
            public void onError(String error) {
                LogUtils.log("绑定服务失败", error + "--");

                isBindService = false;
            }
        });
    }


    /*****************************************
     * 查询未完成订单信息
     *****************************************/
    private void getOpenCardDetails() {


        Map<String, String> map = new HashMap<>();
        Map<String, Object> map2 = new HashMap<>();
        // The query payload of step "BOF", action "1" and the card's CPLC selects the pending
        // order to look up for this card.
        map.put("currentStep", "BOF");
        map.put("actionType", "1");
        map.put("cplc", mCplc);


        String t = String.valueOf(System.currentTimeMillis());
        String strJson = new Gson().toJson(map);
        // The signature input is the JSON payload, then the millisecond timestamp, merchant code
        // and MD5 key, joined with no separators. The log line below prints the same string
        // without the key.
        String plainContent = strJson + t + Config.merchantCode + Config.Md5Key;

        LogUtils.log("加密字符串", strJson + t + Config.merchantCode);

        String sign = MD5SignUtil.md5(plainContent);

        map2.put("merchantCode", Config.merchantCode);
        // The data field is serialized again from the same unchanged map, so it carries the JSON
        // text that went into the signature.
        map2.put("data", new Gson().toJson(map));
        map2.put("timestamp", t);
        map2.put("sign", sign);

        // Each response callback hides this progress dialog before touching any view.
        showDialog("请稍后");
        HttpUtils.postSign(HttpUtils.mUrl7, map2, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {

                hideDialog();

                LogUtils.log("查询未完成订单", result);

                JSONObject responseInfo = StringUtils.toJsonObject(result);
                String data = StringUtils.optString(responseInfo, "data");
                // If the response has no data field, neither branch runs, so the button and tip
                // are left as the layout set them.
                if (!StringUtils.isEmpty(data)) {
                    JSONObject jsonData = StringUtils.toJsonObject(data);
                    String powerUpStatus = StringUtils.optString(jsonData, "respCode");

                    // Any response code other than "0000" is handled the same as having no pending
                    // order.
                    if (powerUpStatus.equals("0000")) {

                        String orderStatus = StringUtils.optString(jsonData, "orderStatus");

                        /** 是否有未完成卡单订单 */
                        if (orderStatus.equals("3")) {
                            // Order number and amount are stored in fields rather than locals
                            // because the click listener, rechare and gotoPaySuccess read them
                            // later; getStatue turns status 3 into "支付成功" for display.
                            mOrderNo = StringUtils.optString(jsonData, "orderNo");
                            orderMoney = StringUtils.optString(jsonData, "orderMoney");

                            tv_show3.setText(mOrderNo);
                            tv_show4.setText(getStatue(orderStatus));
                            tv_show5.setText(StringUtils.moneyFormat(orderMoney));
                            bt_ok.setVisibility(View.VISIBLE);
                            bt_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The amount in the prompt is formatted at click time from
                                    // orderMoney, which was fixed when the query returned.
                                    initDialog("是否补录金额为" + StringUtils.moneyFormat(orderMoney) + "元的该笔订单？");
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
                // A failed request is shown to the user exactly like the case with no pending
                // order.
                bt_ok.setVisibility(View.GONE);
                tv_tips.setText("当前无充值异常订单");
            }
        });
    }


    /*****************************************
     * 弹出补录
     *****************************************/
    private void initDialog(String name) {
        String context = name;
        // The dialog width is 75% of the screen width, truncated to int: a 1080-pixel-wide screen
        // gives 810.
        double mHeightMax = StringUtils.getScreenWidth(this);
        new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_choice)
                .setDialogWidth((int) (mHeightMax * 0.75))
                .setDimAmount((float) 0.5)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {

                        viewHolder.setText(R.id.tv_close, "取消");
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
                                baseDialog.dismiss();
                                rechare();
                                break;
                            case R.id.tv_close:
                                baseDialog.dismiss();
                                break;
                        }

                    }
                })
                .create()
                .show();
    }


    /*****************************************
     * 用户点击确定充值补录
     *****************************************/
    private void rechare() {
        Map<String, Object> map = new HashMap<>();
        // The top-up request carries only the order number from the query; the card type selects
        // which bound service handles it.
        map.put("orderNo", mOrderNo);

        showDialog("请稍后");

        mCardUtils.cardRechare(map, mMobileType, new MobileTrafficCardUtils.Result() {
            @Override
            public void onSuccess(String result) {
                hideDialog();
                // Success and failure both lead to the result screen and differ only in the status
                // flag passed on.
                gotoPaySuccess("Y");
            }

            @Override
            public void onError(String error) {
                hideDialog();
                gotoPaySuccess("N");
            }
        });
    }


    /*********************************************************************************
     *   页面跳转
     *********************************************************************************/

    /*****************************************
     * 页面跳转
     *****************************************/
    private void gotoPaySuccess(String status) {
        Bundle data = new Bundle();
        Map<String, String> map = new HashMap<>();
        map.put("status", status);//状态
        map.put("cardno", mCardNo);//卡号
        // The new balance comes from parsing the result of StringUtils.yuan2Fen(mBalance) and the
        // raw orderMoney as integers and adding them, so orderMoney is taken in the same unit as
        // the converted balance: "1250" plus "500" gives "1750". It is computed even for status
        // "N", where the result screen does not show it.
        String s_balane = String.valueOf(StringUtils.parseInt(StringUtils.yuan2Fen(mBalance)) + StringUtils.parseInt(orderMoney));
        map.put("balane", s_balane);//余额
        map.put("money", orderMoney);//支付金额
        map.put("paytype", "02");//支付方式 00 微信支付,01支付宝支付，02充值补录
        map.put("orderNo", mOrderNo);//订单号

        map.put("type", mMobileType);

        data.putString("data", gson.toJson(map));
        gotoActivity(data, MobileTrafficCardPayResultActivty.class);
        // After the result screen starts, an event tagged "MobileTrafficCardActivity" and "query"
        // is posted. This screen then finishes, so Back does not return to an order that was
        // already submitted.
        EventBus.getDefault().post(new EventbusBean("MobileTrafficCardActivity", "query", ""));
        finish();
    }


    /*********************************************************************************
     *   其他
     *********************************************************************************/

    /*****************************************
     * 0 取消  1 等待支付  2 支付失败  3 支付成功  4 交易中  5 交易失败  6 交易成功 7 退款中 8 退款失败 9 退款成功
     *****************************************/
    private String getStatue(String id) {
        // Maps a status code string to its label; any code outside "0" to "9", an empty string
        // included, yields "未知状态". Here it is only called with "3", giving "支付成功".
        String status = "";
        switch (id) {
            case "0":
                status = "取消";
                break;
            case "1":
                status = "等待支付";
                break;
            case "2":
                status = "支付失败";
                break;
            case "3":
                status = "支付成功";
                break;
            case "4":
                status = "交易中";
                break;
            case "5":
                status = "交易失败";
                break;
            case "6":
                status = "交易成功";
                break;
            case "7":
                status = "退款中";
                break;
            case "8":
                status = "退款失败";
                break;
            case "9":
                status = "退款成功";
                break;
            default:
                status = "未知状态";
                break;
        }
        return status;
    }


    /*****************************************
     * 销毁
     *****************************************/
    @Override
    protected void onDestroy() {
        // Releases the reference to the card utility before the base class teardown.
        mCardUtils = null;
        super.onDestroy();
    }
}
