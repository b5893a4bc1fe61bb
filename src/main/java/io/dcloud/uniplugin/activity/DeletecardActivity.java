/*
 * Shows a card's refund status and collects the account that a refund is paid into. onCreate
 * builds the screen. initView reads the launch "type" extra: for "1" it queries at once with the
 * card number and cplc from the intent, and for "0" it waits for the user to enter a voucher and
 * tap query. queryOrder posts an MD5-signed request and draws the status panel from the reply. It
 * also stores the card number, deposit, balance and their sum in fields that collectRefundAccount,
 * refundApply and refundQuery reuse. Account submission comes from the title-bar dialog or the
 * apply form, and both post to the same endpoint.
 */
package io.dcloud.uniplugin.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import io.dcloud.uniplugin.base.BaseActivity;
import io.dcloud.uniplugin.base.BaseDialog.BaseDialog;
import io.dcloud.uniplugin.base.BaseDialog.OnBindViewListener;
import io.dcloud.uniplugin.base.BaseDialog.OnViewClickListener;
import io.dcloud.uniplugin.base.BaseDialog.ViewHolder;
import io.dcloud.uniplugin.config.Config;
import io.dcloud.uniplugin.utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import io.dcloud.uniplugin.utils.LogUtils;
import io.dcloud.uniplugin.utils.MD5SignUtil;
import io.dcloud.uniplugin.utils.SPUtils;
import io.dcloud.uniplugin.utils.SignUtil;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import io.dcloud.uniplugin.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Also serves as the click listener for the query, confirm and ok buttons and the refund-type
 * field, all dispatched in onClick.
 */
public class DeletecardActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_account, et_name, et_voucher,et_type,et_bankname;
    private LinearLayout ll_refundapply,ll_voucher,ll_bankname;
    private TextView tv_deposit, tv_balance, tv_text1, tv_text2, tv_show1, tv_show2, tv_show3, tv_show4;
    private LinearLayout ll_showinfo;
    private ImageView iv_img;
    /**
     * Sum of deposit and balance as whole numbers, set only by a successful queryOrder; stays 0
     * until then.
     */
    private int refundamt = 0;
    /**
     * Card number taken from the last successful query reply; empty before that, so account
     * submissions sent earlier carry an empty card number.
     */
    private String mCardNo = "";
    /**
     * Read from the "type" extra; only "1" and "0" add a card identifier to the query payload, and
     * any other value sends neither.
     */
    private String mType;//0：输入解绑凭证   1：输入卡号
    /**
     * cplc is filled only on the type "1" path; voucherNo is re-read from the input field on every
     * queryOrder call.
     */
    private String cplc, voucherNo = "";
    /**
     * Amounts are kept as the server's strings so they can be both formatted for display and
     * parsed for refundamt.
     */
    private String refundDeposit = "", refundBalance = "";//押金  余额
    /**
     * Written by the refund-type chooser: "03" after picking the bank option, "01" after picking
     * the other option or by default.
     */
    private String returnType="01";//退款方式 01支付宝  03银行
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_deletecard);
        // initBase runs before the title and right-hand title-bar views are touched below.
        initBase();
        mTitle.setText("退款查询");
        // initView may start a query right away, so the screen must be inflated before it runs.
        initView();
        mRightBt.setVisibility(View.VISIBLE);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText("支付宝退款");
        // The title-bar button opens the account dialog at any time, even before a query has
        // filled mCardNo.
        mRightBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputZfb();
            }
        });
    }

    private void inputZfb() {
        // The dialog is 80% of the screen width; for example 1080 px gives 864.0, which the cast
        // below turns into 864.
        double width = StringUtils.getScreenWidth(this) * 0.8;
        BaseDialog.Builder builder = new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.CENTER)
                .setResId(R.layout.dialog_input)
                .setDialogWidth((int) width)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {
                        // The shared input layout's close label is renamed here because this
                        // dialog uses it as a cancel button.
                        TextView tvClose = viewHolder.getView(R.id.tv_close);
                        tvClose.setText("取消");
                    }
                })
                .addOnClickListener(R.id.tv_ascertain, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View v, BaseDialog dialog) {
                        int id = v.getId();
                        if (id == R.id.tv_ascertain) {
                            EditText et_zfb = viewHolder.getView(R.id.et_zfb);
                            EditText et_name = viewHolder.getView(R.id.et_name);
                            String accountId = et_zfb.getText().toString().trim();
                            String accountName = et_name.getText().toString().trim();
                            // The name is checked before the account, so when both are blank only
                            // the name prompt appears.
                            if (StringUtils.isEmpty(accountName)){
                                ToastUtils.showShort("请输入用户姓名");
                                return;
                            }
                            if (StringUtils.isEmpty(accountId)){
                                ToastUtils.showShort("请输入支付宝账号");
                                return;
                            }
                            // The input dialog is dismissed before the request so that it does not
                            // sit over the progress dialog.
                            dialog.dismiss();
                            collectRefundAccount(accountId,accountName);
                        } else if (id == R.id.tv_close) {
                            dialog.dismiss();
                        }
                    }

                });
        builder.create().show();

    }

    /**
     * 支付宝账号收集
     */
    private void collectRefundAccount(String accountId, String accountName) {
        // map is the signed envelope that is actually posted; map2 is the business payload, which
        // travels inside it as a JSON string.
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> map2 = new HashMap<>();
        map2.put("currentStep", "BOF");//交易流程标识
        // The stored card number is reshaped by get16CardNo before sending; refundApply sends
        // mCardNo as it is.
        map2.put("cardNo", StringUtils.get16CardNo(mCardNo));//16位卡号
        map2.put("accountId", accountId);//账号
        map2.put("accountName", accountName);//用户名
        // sceneType "1" tells this request apart from refundApply, which posts to the same
        // endpoint with "0".
        map2.put("sceneType", "1");//场景类型
        // The same millisecond timestamp goes into both the signature input and the envelope, so
        // the server can rebuild the signed string.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Sign input is the payload JSON, then the timestamp, merchant code and key joined with no
        // separators, e.g. "{...}" + "12345" + code + key. The payload is serialized again for
        // "data" below, so map2 must not change between the two calls or the signature stops
        // matching.
        String encryptJson = new Gson().toJson(map2) + timestamp + Config.merchantCode + Config.Md5Key;
        // The logged string leaves out the key that is appended for signing.
        LogUtils.e("加密字符串", new Gson().toJson(map2) + timestamp + Config.merchantCode);
        String sign = MD5SignUtil.md5(encryptJson);
        map.put("merchantCode", Config.merchantCode);
        map.put("data", new Gson().toJson(map2));
        map.put("timestamp", timestamp);
        map.put("sign", sign);
        // The progress dialog is hidden in both callbacks below.
        showDialog("请稍后");
        HttpUtils.postSign(HttpUtils.mUrl9, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {
                hideDialog();
                LogUtils.e("收集支付宝账号成功", result);
                // The reply's "data" field is itself a JSON string, so it is parsed a second time
                // before "dataObj" is read.
                JSONObject jsonObj1 = StringUtils.toJsonObject(result);
                JSONObject jsonObj2 = StringUtils.toJsonObject(jsonObj1.optString("data"));
                String dataObj = jsonObj2.optString("dataObj");
                // Success is judged only by dataObj being exactly "0000"; anything else, including
                // a missing field, shows the failure toast.
                if ("0000".equals(dataObj)) {
                    ToastUtils.showShort("支付宝账号收集成功，请耐心等待手工退款");
                } else {
                    ToastUtils.showShort("支付宝账号收集失败，请稍后再试");
                }
            }

            @Override
            public void onError(String msg) {
                // Network or transport failure gives the same toast as a non-"0000" reply.
                hideDialog();
                ToastUtils.showShort("支付宝账号收集失败，请稍后再试");
                LogUtils.e("收集支付宝账号", "失败");
            }
        });

    }

    private void initView() {
        et_voucher = findViewById(R.id.et_voucher);
        et_name = findViewById(R.id.et_name);
        et_type = findViewById(R.id.et_type);
        et_bankname = findViewById(R.id.et_bankname);
        et_account = findViewById(R.id.et_account);
        ll_refundapply = findViewById(R.id.ll_refundapply);
        ll_voucher = findViewById(R.id.ll_voucher);
        ll_bankname = findViewById(R.id.ll_bankname);
        tv_deposit = findViewById(R.id.tv_deposit);
        tv_balance = findViewById(R.id.tv_balance);
        ll_showinfo = findViewById(R.id.ll_showinfo);
        tv_text1 = findViewById(R.id.tv_text1);
        tv_text2 = findViewById(R.id.tv_text2);
        tv_show1 = findViewById(R.id.tv_show1);
        tv_show2 = findViewById(R.id.tv_show2);
        tv_show3 = findViewById(R.id.tv_show3);
        tv_show4 = findViewById(R.id.tv_show4);
        iv_img = findViewById(R.id.iv_img);
        // All four clickable views share this activity's onClick.
        findViewById(R.id.btn_query).setOnClickListener(this);
        findViewById(R.id.bt_confirm).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        et_type.setOnClickListener(this);
        String name = (String) SPUtils.get("username", "");
        String idno = (String) SPUtils.get("idno", "");

        // The launching intent must carry extras with a "type" entry; mType.equals below
        // dereferences it directly.
        Bundle bundle = getIntent().getExtras();

        mType = bundle.getString("type");

        // On the card path the voucher row is hidden and the query runs at once; on the voucher
        // path nothing is sent until btn_query is tapped.
        if (mType.equals("1")) {
            ll_voucher.setVisibility(View.GONE);

            queryOrder();

        }
    }

    /**
     * 申请退款，查询订单退款信息
     */
    private void queryOrder() {
        // Read on every call but used only in the type "0" branch, where it is the voucher id.
        voucherNo = et_voucher.getText().toString().trim();//取出解绑凭证号

        Map<String, Object> map = new HashMap<>();
        Map<String, Object> map2 = new HashMap<>();
        map2.put("currentStep", "BOF");//交易流程标识
        String manufacturer = "";
        // The brand must match exactly, case included; the first literal sends "02", the second
        // "01", and any other brand sends an empty manufacturer code.
        switch (Build.BRAND) {

            case "OPPO":
                manufacturer = "02";
                break;
            case "HUAWEI":
                manufacturer = "01";
                break;
        }
        map2.put("manufacturer", manufacturer);//厂商标识 01-华为；02-OPPO
        // The type "1" path reads cardNo and cplc from the intent extras again rather than from
        // fields; cplc is also kept for later use.
        if (mType.equals("1")) {
            cplc = getIntent().getExtras().getString("cplc");
            map2.put("cardNo", getIntent().getExtras().getString("cardNo"));//卡号
            map2.put("cplc", cplc);//卡片序列号，由前端传递卡片序列号内容
        } else if (mType.equals("0")) {
            // A blank voucher stops the call before any signing, request or progress dialog.
            if (StringUtils.isEmpty(voucherNo)) {
                ToastUtils.showShort("请输入凭证号");
                return;
            }
            map2.put("refundTicketId", voucherNo);//解绑凭证号
        }

        // Uses the same signing scheme as collectRefundAccount: payload JSON + timestamp +
        // merchant code + key, hashed with MD5.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String encryptJson = new Gson().toJson(map2) + timestamp + Config.merchantCode + Config.Md5Key;
        LogUtils.e("加密字符串", new Gson().toJson(map2) + timestamp + Config.merchantCode);
        String sign = MD5SignUtil.md5(encryptJson);
        map.put("merchantCode", Config.merchantCode);
        map.put("data", new Gson().toJson(map2));
        map.put("timestamp", timestamp);
        map.put("sign", sign);
        // The logged envelope includes the sign but not the key.
        LogUtils.e("查询退款信息", new Gson().toJson(map));
        showDialog("正在查询，请稍后。。");
        HttpUtils.postSign(HttpUtils.mUrl4, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {

                LogUtils.e("查询退款信息", result);
                hideDialog();
                // The "data" field is a nested JSON string, parsed again to reach respCode and the
                // amounts.
                JSONObject jsonObj = StringUtils.toJsonObject(result);
                try {
                    JSONObject jsonObj2 = StringUtils.toJsonObject(StringUtils.optString(jsonObj, "data"));
                    String respCode = StringUtils.optString(jsonObj2, "respCode");
                    if (respCode.equals("0000")) {

                        // mCardNo is stored only on a "0000" reply and then reused by the account
                        // submissions.
                        mCardNo = StringUtils.getCardNo(StringUtils.optString(jsonObj2, "cardNo"));
                        refundDeposit = StringUtils.optString(jsonObj2, "refundDeposit");//可退押金
                        refundBalance = StringUtils.optString(jsonObj2, "refundBalance");//可退余额
                        // Both amounts must be integer strings, e.g. "2000" and "350" give 2350;
                        // an empty or non-integer value throws NumberFormatException, which the
                        // catch below turns into a failure toast.
                        refundamt = Integer.parseInt(refundDeposit) + Integer.parseInt(refundBalance);
                        tv_deposit.setText("可退押金：" + StringUtils.moneyFormat(refundDeposit));
                        tv_balance.setText("可退余额：" + StringUtils.moneyFormat(refundBalance));
                        // Statuses map to three texts: "0" cancelled, "1", "4" and "7" waiting,
                        // "2" and "5" failed, and "3", "6" and "9" paid, the paid ones using the
                        // success icon. "8" and unlisted values leave the panel as it was.
                        switch (StringUtils.optString(jsonObj2, "orderStatus")) {
                            case "0":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_wite));
                                tv_text1.setText("退款申请已经取消");
                                tv_text2.setText("具体情况请打客服热线咨询");
                                tv_show1.setText(mCardNo);
                                tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                                tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                                tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                                break;
                            case "1":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_wite));
                                tv_text1.setText("请耐心等待");
                                tv_text2.setText("退款申请等待支付中");
                                tv_show1.setText(mCardNo);
                                tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                                tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                                tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                                break;
                            case "2":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_wite));
                                tv_text1.setText("退款支付失败");
                                tv_text2.setText("具体情况请打客服热线咨询");
                                tv_show1.setText(mCardNo);
                                tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                                tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                                tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                                break;
                            case "3":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_success));
                                tv_text1.setText("退款支付成功");
                                tv_text2.setText("请留意账户余额变动");
                                tv_show1.setText(mCardNo);
                                tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                                tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                                tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                                break;
                            case "4":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_wite));
                                tv_text1.setText("请耐心等待");
                                tv_text2.setText("退款申请等待支付中");
                                tv_show1.setText(mCardNo);
                                tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                                tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                                tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                                break;
                            case "5":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_wite));
                                tv_text1.setText("退款支付失败");
                                tv_text2.setText("具体情况请打客服热线咨询");
                                tv_show1.setText(mCardNo);
                                tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                                tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                                tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                                break;
                            case "6":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_success));
                                tv_text1.setText("退款支付成功");
                                tv_text2.setText("请留意账户余额变动");
                                tv_show1.setText(mCardNo);
                                tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                                tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                                tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                                break;
                            case "7":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_wite));
                                tv_text1.setText("请耐心等待");
                                tv_text2.setText("退款申请等待支付中");
                                tv_show1.setText(mCardNo);
                                tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                                tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                                tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                                break;
                            case "8":
                                break;
                            case "9":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_success));
                                tv_text1.setText("退款支付成功");
                                tv_text2.setText("请留意账户余额变动");
                                tv_show1.setText(mCardNo);
                                tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                                tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                                tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                                break;
                        }
                    } else if (respCode.equals("0010")) {//退款余额确认中
                        ll_voucher.setVisibility(View.GONE);
                        ll_showinfo.setVisibility(View.VISIBLE);
                        iv_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_wite));

                        tv_text1.setText("退款余额确认中");
                        tv_text2.setText("请等待确认结果");
                        tv_show1.setText("");
                        tv_show2.setText("");
                        tv_show3.setText("");
                        tv_show4.setText("");
                    }else if (respCode.equals("0001")){//订单不存在
                        ll_voucher.setVisibility(View.GONE);
                        ll_showinfo.setVisibility(View.VISIBLE);
                        iv_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_wite));

                        tv_text1.setText("订单不存在");
                        tv_text2.setText("有问题请联系客服");
                        tv_show1.setText("");
                        tv_show2.setText("");
                        tv_show3.setText("");
                        tv_show4.setText("");
                    } else {
                        ll_voucher.setVisibility(View.GONE);
                        ll_showinfo.setVisibility(View.VISIBLE);
                        iv_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_wite));
                        tv_text1.setText(StringUtils.optString(jsonObj2, "respMsg"));
                        tv_text2.setText("有问题请联系客服");
                        tv_show1.setText("");
                        tv_show2.setText("");
                        tv_show3.setText("");
                        tv_show4.setText("");
                    }
                } catch (Exception e) {
                    hideDialog();
                    ToastUtils.showShort("查询退款信息失败");
                }

            }

            @Override
            public void onError(String msg) {
                hideDialog();
                LogUtils.e("申请订单", "失败" + msg);
            }
        });
    }

    /**
     * 退款查询
     */
    private void refundQuery() {
        // Uses a different protocol from the other requests: the inner data goes in as a nested
        // map, not a JSON string, and is signed with RSA instead of MD5.
        Map<String, Object> map3 = new HashMap<>();
        map3.put("customerno", (String) SPUtils.get("customerno", ""));//客户号
        // The stored card number serves as both the apply key and the refund card number, so this
        // needs a prior successful queryOrder.
        map3.put("applykey", mCardNo);//申请关键字
        map3.put("refundcardno", mCardNo);//退款的卡号
        map3.put("applytype", "01");//申请关键字类型
        // Page size 1 at index 1 asks only for the first refund record.
        map3.put("page_size", "1");
        map3.put("page_index", "1");
        Map<String, Object> map2 = new HashMap<>();
        map2.put("joininstid", HttpUtils.joininstid);//机构号
        // A fresh 32-character random serial is made for every request.
        map2.put("joininstssn", StringUtils.getRandomString(32, 0));//流水
        // Date and time come from the device clock in the given patterns.
        map2.put("reqdate", DateUtils.getCurrentTime("yyyyMMdd"));//日期
        map2.put("reqtime", DateUtils.getCurrentTime("HHmmss"));//时间
        map2.put("mchntid", HttpUtils.mchntid);//商户编号
        map2.put("reqchanneltype", "10");//请求渠道类型
        map2.put("sign_type", "RSA");//签名类型
        map2.put("data", map3);

        try {
            // The signature covers map2 before "sign" is added. If signing throws, the stack trace
            // is printed and the request goes out without a sign entry.
            String sign = SignUtil.signParam(HttpUtils.gson.toJson(map2), "YOUR_RSA_PRIVATE_KEY", "YOUR_RSA_PUBLIC_KEY");
            map2.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This request opens no progress dialog of its own, but both callbacks still hide one.
        HttpUtils.postMap(HttpUtils.mUrl6, map2, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {
                hideDialog();
                LogUtils.e("退款状态查询返回===", result);
                JSONObject jsonObj = StringUtils.toJsonObject(result);

                // Success here is the top-level "result" field equal to "0000", not a nested
                // respCode.
                String result_code = StringUtils.optString(jsonObj, "result");//0000成功

                if (result_code.equals("0000")) {
                    String dataStr = StringUtils.optString(jsonObj, "data");
                    JSONObject dataObj = StringUtils.toJsonObject(dataStr);
                    String refundlist = StringUtils.optString(dataObj, "refundlist");
                    // An empty refund list means no refund exists yet, so the apply form is shown
                    // instead of the status panel.
                    if (StringUtils.isEmpty(refundlist)) {
                        ll_voucher.setVisibility(View.GONE);
                        ll_refundapply.setVisibility(View.VISIBLE);
                    } else {
                        // Only the first element of the list is read, matching the page size of 1.
                        JSONObject refundlist_Obj = StringUtils.getJSONobject(StringUtils.toJsonArray(refundlist), 0);
                        String refundstatus = StringUtils.optString(refundlist_Obj, "refundstatus");
                        // Statuses "0" to "3" each set the icon and two texts; any other value
                        // leaves them unchanged, but the amount rows below are still filled.
                        switch (refundstatus) {
                            case "0"://退款申请中
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_wite));
                                tv_text1.setText("退款申请中");
                                tv_text2.setText("请耐心等待");
                                break;
                            case "1"://退款审核中
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_wite));
                                tv_text1.setText("退款审核中");
                                tv_text2.setText("请耐心等待");
                                break;
                            case "2"://退款审核失败
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_wite));
                                tv_text1.setText("退款审核失败");
                                tv_text2.setText("请联系客服电话");
                                break;
                            case "3"://退款支付成功
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_success));
                                tv_text1.setText("退款支付成功");
                                tv_text2.setText("请留意账户余额变动");
                                break;
                        }

                        // The amounts shown come from the last queryOrder reply, not from this
                        // one.
                        tv_show1.setText(mCardNo);
                        tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                        tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                        tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                    }
                } else {
                    ToastUtils.showShort(StringUtils.optString(jsonObj, "result") + "(" + result_code + ")");

                }

            }

            @Override
            public void onError(String msg) {
                hideDialog();
                ToastUtils.showShort("查询退款信息失败，请检查网络后稍后再试");
                LogUtils.e("退款状态查询返回===", "失败");
            }
        });
    }

    /**
     * 申请退款
     */
    private void refundApply() {
        // The name is checked before the account, so an empty name is reported first.
        String tv_name = et_name.getText().toString().trim();
        String tv_account2 = et_account.getText().toString().trim();

        if (StringUtils.isEmpty(tv_name)) {
            ToastUtils.showShort("请输入退款人姓名");
            return;
        }
        if (StringUtils.isEmpty(tv_account2)) {
            ToastUtils.showShort("请输入支付宝账户");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        Map<String, Object> map2 = new HashMap<>();
        map2.put("currentStep", "BOF");//交易流程标识
        // Sends mCardNo without the get16CardNo step used by collectRefundAccount, and uses
        // sceneType "0".
        map2.put("cardNo", mCardNo);//卡号
        map2.put("accountId", tv_account2);//账号
        map2.put("accountName",tv_name);//用户名
        map2.put("sceneType", "0");//场景类型
        // Same MD5 envelope and signing order as the other two signed requests.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String encryptJson = new Gson().toJson(map2) + timestamp + Config.merchantCode + Config.Md5Key;
        LogUtils.e("加密字符串", new Gson().toJson(map2) + timestamp + Config.merchantCode);
        String sign = MD5SignUtil.md5(encryptJson);
        map.put("merchantCode", Config.merchantCode);
        map.put("data", new Gson().toJson(map2));
        map.put("timestamp", timestamp);
        map.put("sign", sign);
        showDialog("请稍后");
        // Posts to the same endpoint as collectRefundAccount; only the scene type and card-number
        // form differ.
        HttpUtils.postSign(HttpUtils.mUrl9, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String result) {
                hideDialog();
                LogUtils.e("收集支付宝账号成功", result);
                JSONObject jsonObj1 = StringUtils.toJsonObject(result);
                JSONObject jsonObj2 = StringUtils.toJsonObject(jsonObj1.optString("data"));
                String dataObj = jsonObj2.optString("dataObj");
                if ("0000".equals(dataObj)) {
                    ToastUtils.showShort("申请退款成功,请等待退款结果");
                    // The screen closes only on a "0000" dataObj; on failure the user stays on the
                    // form to retry.
                    finish();
                } else {
                    ToastUtils.showShort("申请退款失败，请稍后再试");
                }
            }

            @Override
            public void onError(String msg) {
                hideDialog();
                ToastUtils.showShort("申请退款失败，请稍后再试");
                LogUtils.e("收集支付宝账号", "失败");
            }
        });
    }
    /**
     * 选择退款方式
     */
    private void initDialog() {
        // Full screen width, anchored to the bottom edge by the gravity below.
        double width = StringUtils.getScreenWidth(this) ;
        BaseDialog.Builder builder = new BaseDialog.Builder(getSupportFragmentManager())
                .setHasTitle(false)
                .setGravity(Gravity.BOTTOM)
                .setTag("nfcopen")
                .setResId(R.layout.dialog_paytype)
                .setDialogWidth((int) width)
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(ViewHolder viewHolder) {

                    }
                })
                .addOnClickListener(R.id.tv_wx, R.id.tv_zfb,R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View v, BaseDialog dialog) {
                        int id = v.getId();
                        // The first option switches the form to bank refund: hint, returnType "03"
                        // and a visible bank-name row. The second option reverses all three.
                        if (id == R.id.tv_wx) {
                            dialog.dismiss();
                            et_type.setText("银行账户退款");
                            et_account.setHint("请输入银行卡卡号");
                            returnType = "03";
                            ll_bankname.setVisibility(View.VISIBLE);
                        } else if (id == R.id.tv_zfb) {
                            dialog.dismiss();
                            et_type.setText("支付宝账户账户退款");
                            et_account.setHint("请输入支付宝账户");
                            returnType = "01";
                            ll_bankname.setVisibility(View.GONE);
                        } else if (id == R.id.tv_close) {
                            // Closing changes nothing, so the previous refund type and hint stay
                            // as they were.
                            dialog.dismiss();
                        }
                    }

                });
        builder.create().show();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_query) {
            // Running the query again on the voucher path with a blank voucher only shows the
            // prompt.
            queryOrder();
        } else if (id == R.id.bt_confirm) {//申请退款
            refundApply();
        } else if (id == R.id.bt_ok) {
            // bt_ok just closes the screen without sending anything.
            finish();
        } else if (id == R.id.et_type) {
            // Tapping the type field opens the refund-type chooser instead of taking text input.
            initDialog();
        }
    }

}
