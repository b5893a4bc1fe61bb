/*
 * Drives a card refund screen: it looks up a refund order, shows its status, and lets the user
 * submit a refund application. onCreate builds the views. When the intent extra "type" is "1", it
 * queries at once with the card identifiers from the intent; with "0" the user must type a voucher
 * number and press query. queryOrder posts an MD5-signed request, stores the card number and
 * refundable amounts in fields, and then either renders a status panel or, for order status "8",
 * chains into refundQuery, which may reveal the application form. refundApply validates that form,
 * reuses the stored amounts and card number, and posts an RSA-type signed request whose refund
 * account type is chosen in initDialog.
 */
package com.aldatra.weex.yktApp.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldatra.weex.uitil.SignUtil;
import com.aldatra.weex.yktApp.BaseDialog.BaseDialog;
import com.aldatra.weex.yktApp.BaseDialog.OnBindViewListener;
import com.aldatra.weex.yktApp.BaseDialog.OnViewClickListener;
import com.aldatra.weex.yktApp.BaseDialog.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.MD5SignUtil;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.Utils.ToastUtils;
import com.aldatra.weex.yktApp.module.DataModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every click is handled here through onClick. The query callbacks write the amount and
 * card-number fields below, and refundApply reads them later, so those fields only hold real
 * values after a successful query.
 */
public class DeletecardActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_voucher;
    private EditText et_name;
    private EditText et_idno;
    private EditText et_type;
    private EditText et_bankname;
    private EditText et_account;
    private LinearLayout ll_refundapply;
    private ProgressDialog mDialog;
    /**
     * Sum of refundDeposit and refundBalance parsed as integers, set in queryOrder's success path.
     * It stays 0 if no query has succeeded, and that 0 is what refundApply would send.
     */
    private int refundamt = 0;
    /**
     * Card number as returned by StringUtils.getCardNo for the queried cardNo; it is sent as both
     * applykey and refundcardno in the later requests.
     */
    private String mCardNo = "";
    private String voucherNo = "";
    private String refundDeposit = "";
    private String refundBalance = "";
    /**
     * Refund account type sent as refundtype: "01" by default, switched to "03" for a bank card or
     * back to "01" by the picker in initDialog. refundApply's validation branches on it.
     */
    private String returnType = "01";
    private LinearLayout ll_voucher;
    private LinearLayout ll_bankname;
    private TextView tv_deposit;
    private TextView tv_balance;
    private LinearLayout ll_showinfo;
    private TextView tv_text1;
    private TextView tv_text2;
    private TextView tv_show1;
    private TextView tv_show2;
    private TextView tv_show3;
    private TextView tv_show4;
    private ImageView iv_img;
    /**
     * Value of the intent extra "type": "1" means the card is identified by the cplc and cardNo
     * extras, "0" means by a typed voucher number.
     */
    private String mType;
    private String cplc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there resolves against
        // it.
        setContentView(R.layout.act_deletecard);
        initView();
    }

    /**
     * Looks up each view once and keeps it in a field; the query callbacks later write their
     * results into these fields.
     */
    private void initView() {
        //退款信息输入
        et_voucher = (EditText) findViewById(R.id.et_voucher);
        et_name = (EditText) findViewById(R.id.et_name);
        et_idno = (EditText) findViewById(R.id.et_idno);
        et_type = (EditText) findViewById(R.id.et_type);
        et_bankname = (EditText) findViewById(R.id.et_bankname);
        et_account = (EditText) findViewById(R.id.et_account);

        ll_refundapply = (LinearLayout) findViewById(R.id.ll_refundapply);
        ll_voucher = (LinearLayout) findViewById(R.id.ll_voucher);

        ll_bankname = (LinearLayout) findViewById(R.id.ll_bankname);

        tv_deposit = (TextView) findViewById(R.id.tv_deposit);
        tv_balance = (TextView) findViewById(R.id.tv_balance);

        //退款状态显示
        ll_showinfo = (LinearLayout) findViewById(R.id.ll_showinfo);
        tv_text1 = (TextView) findViewById(R.id.tv_text1);
        tv_text2 = (TextView) findViewById(R.id.tv_text2);

        tv_show1 = (TextView) findViewById(R.id.tv_show1);
        tv_show2 = (TextView) findViewById(R.id.tv_show2);
        tv_show3 = (TextView) findViewById(R.id.tv_show3);
        tv_show4 = (TextView) findViewById(R.id.tv_show4);
        iv_img = (ImageView) findViewById(R.id.iv_img);

        // The activity itself listens to these four buttons and to the account-type field, and
        // onClick dispatches on the view id.
        findViewById(R.id.btn_query).setOnClickListener(this);
        findViewById(R.id.bt_confirm).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);

        // Clicking the account-type field opens the picker dialog rather than editing its text.
        et_type.setOnClickListener(this);

        //退款人信息设置
        JSONObject json = StringUtils.toJsonObject(DataModule.data);
        String name = StringUtils.optString(json, "name");
        String idno = StringUtils.optString(json, "idno");
        et_name.setText(name);
        et_idno.setText(idno);

        // getExtras() and the "type" string are dereferenced directly, so this screen expects to
        // be started with that extra present.
        mType = getIntent().getExtras().getString("type");
        // In mode "1" the user has nothing to type, so the voucher row is hidden and the query
        // runs straight away.
        if (mType.equals("1")) {
            ll_voucher.setVisibility(View.GONE);
            queryOrder();
        }


    }

    /**
     * Only the most recently created progress dialog is kept in mDialog, and that is the one
     * hideDialog dismisses.
     */
    private void showDialog(String msg) {
        mDialog = ProgressDialog.show(this, "", msg);
        mDialog.show();
    }

    private void hideDialog() {
        // The null check covers a call made before any showDialog has run.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the result-panel OK button and the back arrow close the screen without any
            // further request.
            case R.id.bt_ok:
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.et_type:
                initDialog();
                break;
            case R.id.btn_query:
                queryOrder();
                break;
            // Submits the application using the amounts and card number stored by the last
            // successful query.
            case R.id.bt_confirm:
                refundApply();
                break;


        }
    }

    /**
     * 查询订单
     */
    private void queryOrder() {
        // The voucher is read even in mode "1", where its row is hidden and the value is not sent.
        voucherNo = et_voucher.getText().toString().trim();
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> mData = new HashMap<>();
        mData.put("currentStep", "BOF");
        String brand = android.os.Build.BRAND;
        String manufacturer = "";
        // Maps Build.BRAND to the server's manufacturer code: two exact brand strings give "02"
        // and "01", and any other brand, including a differently cased one, leaves an empty
        // string. refundApply repeats the same mapping.
        switch (brand) {
            case "OPPO":
                manufacturer = "02";
                break;
            case "HUAWEI":
                manufacturer = "01";
                break;
        }
        mData.put("manufacturer", manufacturer);
        // Mode "1" sends the card identifiers from the intent. Mode "0" needs a voucher and
        // returns with a toast, before any dialog or request, if it is empty. Any other mode sends
        // neither key.
        if (mType.equals("1")) {
            // cplc is kept in the field as well as being sent.
            cplc = getIntent().getExtras().getString("cplc");
            String cardNo = getIntent().getExtras().getString("cardNo");
            mData.put("cardNo", cardNo);
            mData.put("cplc", cplc);
        } else if (mType.equals("0")) {
            if (StringUtils.isEmpty(voucherNo)) {
                ToastUtils.showShort("请输入凭证号", getApplicationContext());
                return;
            }

            mData.put("refundTicketId", voucherNo);
        }


        // The signature is the MD5 of the data JSON, the millisecond timestamp, the merchant code
        // and the MD5 key joined with no separators, e.g. {"currentStep":"BOF",...} then the
        // timestamp digits, code and key. mData is serialised again for "data", so it must not
        // change between these two lines or the sent string would differ from the signed one.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String strfrom = new Gson().toJson(mData) + timestamp + Config.merchantCode + Config.Md5Key;
        String sign = MD5SignUtil.md5(strfrom);
        params.put("merchantCode", Config.merchantCode);
        params.put("data", new Gson().toJson(mData));
        params.put("timestamp", timestamp);
        params.put("sign", sign);

        LogUtils.log("查询退款信息", new Gson().toJson(params));
        // The dialog only appears once input checks have passed, so the early return above never
        // leaves one open.
        showDialog("正在查询，请稍后。。");
        HttpUtils.postSign(HttpUtils.mUrl4, params, new HttpUtils.Result() {
            @Override
            public void onSuccess(String request) {
                LogUtils.log("查询退款信息", request);
                hideDialog();
                // The body is an outer object whose "data" field is itself a JSON string, hence
                // the second parse.
                JSONObject jsonObject = StringUtils.toJsonObject(request);
                try {
                    JSONObject data = StringUtils.toJsonObject(StringUtils.optString(jsonObject, "data"));
                    String respCode = StringUtils.optString(data, "respCode");
                    // respCode "0000" means an order was found. Every other code renders a message
                    // panel with the four value rows cleared.
                    if (respCode.equals("0000")) {
                        String cardNo = StringUtils.optString(data, "cardNo");
                        mCardNo = StringUtils.getCardNo(cardNo);
                        refundDeposit = StringUtils.optString(data, "refundDeposit");
                        refundBalance = StringUtils.optString(data, "refundBalance");
                        // Amounts arrive as integer strings and are added as ints, e.g. deposit
                        // "500" and balance "1200" give refundamt 1700. A non-numeric or missing
                        // value throws here, after both string fields were already updated, and
                        // ends in the catch's failure toast.
                        refundamt = Integer.parseInt(refundDeposit) + Integer.parseInt(refundBalance);
                        tv_deposit.setText("可退押金：" + StringUtils.moneyFormat(refundDeposit));
                        tv_balance.setText("可退余额：" + StringUtils.moneyFormat(refundBalance));
                        String orderStatus = StringUtils.optString(data, "orderStatus");
                        // orderStatus decides the panel. "9", "6" and "3" show paid with the
                        // success icon; "4", "7" and "1" show waiting; "5" and "2" show payment
                        // failed; "0" shows cancelled. "8" hands over to refundQuery. Any other
                        // status changes nothing beyond the two amount lines already set.
                        switch (orderStatus) {
                            case "9":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_success));
                                tv_text1.setText("退款支付成功");
                                tv_text2.setText("请留意账户余额变动");
                                // Each displayed status fills the same four rows: the card number,
                                // the deposit, the balance and their total from refundamt, all
                                // formatted by StringUtils.moneyFormat.
                                tv_show1.setText(mCardNo);
                                tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                                tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                                tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                                break;
                            case "6":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_success));
                                tv_text1.setText("退款支付成功");
                                tv_text2.setText("请留意账户余额变动");
                                tv_show1.setText(mCardNo);
                                tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                                tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                                tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                                break;
                            case "3":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_success));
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
                                iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wite));
                                tv_text1.setText("请耐心等待");
                                tv_text2.setText("退款申请等待支付中");
                                tv_show1.setText(mCardNo);
                                tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                                tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                                tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                                break;
                            case "7":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wite));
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
                                iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wite));
                                tv_text1.setText("退款支付失败");
                                tv_text2.setText("具体情况请打客服热线咨询");
                                tv_show1.setText(mCardNo);
                                tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                                tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                                tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                                break;
                            case "2":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wite));
                                tv_text1.setText("退款支付失败");
                                tv_text2.setText("具体情况请打客服热线咨询");
                                tv_show1.setText(mCardNo);
                                tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                                tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                                tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                                break;
                            case "1":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wite));
                                tv_text1.setText("请耐心等待");
                                tv_text2.setText("退款申请等待支付中");
                                tv_show1.setText(mCardNo);
                                tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                                tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                                tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                                break;
                            case "8":
                                //查询退款申请状态
                                refundQuery();
                                break;
                            case "0":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wite));
                                tv_text1.setText("退款申请已经取消");
                                tv_text2.setText("具体情况请打客服热线咨询");
                                tv_show1.setText(mCardNo);
                                tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                                tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                                tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                                break;

                        }
                    } else if (respCode.equals("0010")) {
                        ll_voucher.setVisibility(View.GONE);
                        ll_showinfo.setVisibility(View.VISIBLE);
                        iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wite));
                        tv_text1.setText("退款余额确认中");
                        tv_text2.setText("请等待确认结果");
                        tv_show1.setText("");
                        tv_show2.setText("");
                        tv_show3.setText("");
                        tv_show4.setText("");
                    } else if (respCode.equals("0001")) {
                        ll_voucher.setVisibility(View.GONE);
                        ll_showinfo.setVisibility(View.VISIBLE);
                        iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wite));
                        tv_text1.setText("订单不存在");
                        tv_text2.setText("有问题请联系客服");
                        tv_show1.setText("");
                        tv_show2.setText("");
                        tv_show3.setText("");
                        tv_show4.setText("");
                    } else {
                        ll_voucher.setVisibility(View.GONE);
                        ll_showinfo.setVisibility(View.VISIBLE);
                        iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wite));
                        // Any other code shows the server's respMsg as the headline.
                        tv_text1.setText(StringUtils.optString(data, "respMsg"));
                        tv_text2.setText("有问题请联系客服");
                        tv_show1.setText("");
                        tv_show2.setText("");
                        tv_show3.setText("");
                        tv_show4.setText("");
                    }

                } catch (Exception e) {
                    hideDialog();
                    ToastUtils.showShort("查询退款信息失败", getApplication());
                }


            }

            @Override
            public void onError(String error) {
                hideDialog();
                LogUtils.log("申请订单", "失败" + error);

            }
        });
    }

    /**
     * 退款状态查询
     */
    private void refundQuery() {
        // Builds the inner data for an application-status lookup keyed by the card number from
        // queryOrder. It asks for one record (page 1, size 1) of apply type "01" for the user id
        // found in DataModule.data.
        Map<String, Object> params = new HashMap<>();
        String request = StringUtils.optString(StringUtils.toJsonObject(DataModule.data), "userid");
        params.put("customerno", request);
        params.put("applykey", mCardNo);
        params.put("refundcardno", mCardNo);
        params.put("applytype", "01");
        params.put("page_size", "1");
        params.put("page_index", "1");
        // The outer envelope carries the institution and merchant ids, a random 32-character
        // serial, the current date and time as yyyyMMdd and HHmmss, the channel type and the sign
        // type. refundApply builds an identical envelope.
        Map<String, Object> map = new HashMap<>();
        map.put("joininstid", HttpUtils.joininstid);
        map.put("joininstssn", StringUtils.getRandomString(32, 0));
        map.put("reqdate", DateUtils.getCurrentTime("yyyyMMdd"));
        map.put("reqtime", DateUtils.getCurrentTime("HHmmss"));
        map.put("mchntid", HttpUtils.mchntid);
        map.put("reqchanneltype", "10");
        map.put("sign_type", "RSA");
        map.put("data", params);
        // The signature is computed over the envelope's JSON before "sign" is added, so it covers
        // every other key including the nested data. If signing throws, the stack trace is printed
        // and the map is posted without a sign entry.
        try {
            String s = HttpUtils.gson.toJson(map);
            String mytoken = SignUtil.signParam(s, "YOUR_SIGN_KEY_A", "YOUR_SIGN_KEY_B");
            map.put("sign", mytoken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No progress dialog is opened here; when this runs from queryOrder, that dialog has
        // already been dismissed.
        HttpUtils.postMap(HttpUtils.mUrl6, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String request) {
                hideDialog();
                LogUtils.log("退款状态查询返回===", request);
                JSONObject json = StringUtils.toJsonObject(request);
                String result = StringUtils.optString(json, "result");
                // result "0000" means the lookup ran. Any other code only shows resultdesc
                // followed by the code in brackets.
                if (result.equals("0000")) {
                    String data = StringUtils.optString(json, "data");
                    JSONObject jsonObject = StringUtils.toJsonObject(data);
                    String refundlist = StringUtils.optString(jsonObject, "refundlist");
                    // An empty refund list means no application exists yet, so the application
                    // form is revealed instead of a status panel.
                    if (StringUtils.isEmpty(refundlist)) {
                        ll_voucher.setVisibility(View.GONE);
                        ll_refundapply.setVisibility(View.VISIBLE);
                    } else {
                        JSONArray jsonArray = StringUtils.toJsonArray(refundlist);
                        // Only the first record is read, which matches the page_size of 1 in the
                        // request.
                        JSONObject reJson = StringUtils.getJSONobject(jsonArray, 0);
                        String refundstatus = StringUtils.optString(reJson, "refundstatus");
                        // refundstatus "0" and "1" show pending states, "2" shows review failed
                        // and "3" shows paid with the success icon. Other values leave the panels
                        // unchanged, while the rows below are still filled.
                        switch (refundstatus) {
                            case "0":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wite));
                                tv_text1.setText("退款申请中");
                                tv_text2.setText("请耐心等待");
                                break;
                            case "1":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wite));
                                tv_text1.setText("退款审核中");
                                tv_text2.setText("请耐心等待");
                                break;
                            case "2":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wite));
                                tv_text1.setText("退款审核失败");
                                tv_text2.setText("请联系客服电话");
                                break;
                            case "3":
                                ll_voucher.setVisibility(View.GONE);
                                ll_showinfo.setVisibility(View.VISIBLE);
                                iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_success));
                                tv_text1.setText("退款支付成功");
                                tv_text2.setText("请留意账户余额变动");
                                break;
                        }
                        // These rows come from the fields stored by the preceding queryOrder, not
                        // from the refund record.
                        tv_show1.setText(mCardNo);
                        tv_show2.setText(StringUtils.moneyFormat(refundDeposit));
                        tv_show3.setText(StringUtils.moneyFormat(refundBalance));
                        tv_show4.setText(StringUtils.moneyFormat(String.valueOf(refundamt)));
                    }
                } else {
                    ToastUtils.showShort(StringUtils.optString(json, "resultdesc") + "(" + result + ")", getApplicationContext());
                }
            }

            @Override
            public void onError(String error) {
                // Unlike the error path in queryOrder, this one also tells the user with a toast.
                hideDialog();
                ToastUtils.showShort("查询退款信息失败，请检查网络后稍后再试", getApplicationContext());
                LogUtils.log("退款状态查询返回===", "失败");

            }
        });
    }

    /**
     * 退款申请
     */
    private void refundApply() {

        // Validation runs in order and stops at the first empty field: name, then ID number, then
        // the fields that returnType requires.
        String name = et_name.getText().toString().trim();
        String idno = et_idno.getText().toString().trim();
        String account = et_account.getText().toString().trim();
        String bankname = et_bankname.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            ToastUtils.showShort("请输入退款人姓名", getApplicationContext());
            return;
        } else if (StringUtils.isEmpty(idno)) {
            ToastUtils.showShort("请输入身份证号码", getApplicationContext());
            return;
        } else {
            // Type "01" needs only the account. Type "03" needs the bank name and then the card
            // number, typed in the same account field. returnType is only ever assigned these two
            // values, by its initialiser or by the picker.
            switch (returnType) {
                case "01":
                    if (StringUtils.isEmpty(account)) {
                        ToastUtils.showShort("请输入支付宝账户", getApplicationContext());
                        return;
                    }
                    break;
                case "03":
                    if (StringUtils.isEmpty(bankname)) {
                        ToastUtils.showShort("请输入开户行名称", getApplicationContext());
                        return;
                    }
                    if (StringUtils.isEmpty(account)) {
                        ToastUtils.showShort("请输入银行卡号", getApplicationContext());
                        return;
                    }
                    break;
            }
        }
        Map<String, Object> params = new HashMap<>();
        JSONObject json = StringUtils.toJsonObject(DataModule.data);
        // Same brand-to-manufacturer mapping as in queryOrder.
        String brand = android.os.Build.BRAND;
        String manufacturer = "";
        switch (brand) {
            case "OPPO":
                manufacturer = "02";
                break;
            case "HUAWEI":
                manufacturer = "01";
                break;
        }
        params.put("manufacturer", manufacturer);
        // The customer id and mobile number come from the shared user JSON, not from the form.
        params.put("customerno", StringUtils.optString(json, "userid"));
        params.put("mobileno", StringUtils.optString(json, "mobile"));
        params.put("applytype", "01");
        // mCardNo and refundamt come from the last successful queryOrder; if none succeeded they
        // are still "" and 0.
        params.put("applykey", mCardNo);
        params.put("refundcardno", mCardNo);
        params.put("refundtype", returnType);//01-支付宝 03-银行卡
        // refundbank is added only for bank-card refunds.
        if (returnType.equals("03")) {
            params.put("refundbank", bankname);
        }
        params.put("refundamt", String.valueOf(refundamt));//退款金额
        params.put("refundusername", name);
        params.put("refundidno", idno);
        // refundaccno carries either the account or the bank card number, depending on returnType.
        params.put("refundaccno", account);
        params.put("refundreson", "自动退款失败");
        // The envelope and signing follow the same scheme as in refundQuery, including posting
        // without a sign entry if signing throws.
        Map<String, Object> map = new HashMap<>();
        map.put("joininstid", HttpUtils.joininstid);
        map.put("joininstssn", StringUtils.getRandomString(32, 0));
        map.put("reqdate", DateUtils.getCurrentTime("yyyyMMdd"));
        map.put("reqtime", DateUtils.getCurrentTime("HHmmss"));
        map.put("mchntid", HttpUtils.mchntid);
        map.put("reqchanneltype", "10");
        map.put("sign_type", "RSA");
        map.put("data", params);
        try {
            String s = HttpUtils.gson.toJson(map);
            String mytoken = SignUtil.signParam(s, "YOUR_SIGN_KEY_A", "YOUR_SIGN_KEY_B");
            map.put("sign", mytoken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog appears only after every check above has passed, so a validation toast never
        // leaves one open.
        showDialog("请稍后。。。");
        HttpUtils.postMap(HttpUtils.mUrl5, map, new HttpUtils.Result() {
            @Override
            public void onSuccess(String request) {
                hideDialog();
                LogUtils.log("退款申请返回===", request);

                JSONObject json = StringUtils.toJsonObject(request);
                String result = StringUtils.optString(json, "result");
                // On success the screen closes; the toast uses the application context, so it can
                // still appear after finish.
                if (result.equals("0000")) {
                    finish();
                    ToastUtils.showShort("申请退款成功,请等待退款结果", getApplicationContext());
                } else {
                    // On failure the toast shows resultdesc with the result code in brackets, and
                    // the form stays filled for another attempt.
                    ToastUtils.showShort(StringUtils.optString(json, "resultdesc") + "(" + StringUtils.optString(json, "result") + ")", getApplicationContext());
                }

            }

            @Override
            public void onError(String error) {
                hideDialog();
                LogUtils.log("退款申请返回===", "失败");
                ToastUtils.showShort("网络或系统异常，请稍后再试", getApplicationContext());
            }
        });


    }

    private void initDialog() {
        //宽度为屏幕宽度
        double width = StringUtils.getScreenWidth(this);

        // Builds a full-width picker anchored to the bottom, over a half-dimmed background, from
        // dialog_paytype. Its three clickable views are routed to onViewClick below.
        BaseDialog.Builder dialogBuilder = new BaseDialog.Builder(getSupportFragmentManager())
                //设置属性
                .setHasTitle(false)
                //显示的位置
                .setGravity(Gravity.BOTTOM)
                //tag区分dialog
                .setTag("nfcopen")
                //设置布局文件的ResId
                .setResId(R.layout.dialog_paytype)
                //设置dialog布局的宽
                .setDialogWidth((int) width)
                //设置Dialog的透明度
                .setDimAmount(0.5f)
                .setOnBindViewListener(new OnBindViewListener() {
                    // Nothing is bound here, so the picker shows its layout as inflated.
                    @Override
                    public void bindView(ViewHolder viewHolder) {


                    }
                })
                .addOnClickListener(R.id.tv_wx, R.id.tv_zfb, R.id.tv_close)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(ViewHolder viewHolder, View view, BaseDialog baseDialog) {
                        // tv_wx selects a bank-card refund ("03") and shows the bank-name row;
                        // tv_zfb selects the "01" account refund and hides that row; tv_close only
                        // dismisses. The choice lives only in returnType and the field texts,
                        // which refundApply reads later.
                        switch (view.getId()) {
                            case R.id.tv_wx:
                                baseDialog.dismiss();
                                et_type.setText("银行账户退款");
                                et_account.setHint("请输入银行卡卡号");
                                returnType = "03";
                                ll_bankname.setVisibility(View.VISIBLE);
                                break;
                            case R.id.tv_zfb:
                                baseDialog.dismiss();
                                et_type.setText("支付宝账户账户退款");
                                et_account.setHint("请输入支付宝账户");
                                returnType = "01";
                                ll_bankname.setVisibility(View.GONE);
                                break;
                            case R.id.tv_close:
                                baseDialog.dismiss();
                                break;
                        }
                    }
                });
        dialogBuilder.create().show();
    }
}
