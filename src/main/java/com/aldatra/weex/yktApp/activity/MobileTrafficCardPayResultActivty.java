/*
 * Shows the outcome of a transit-card top-up from the JSON string in the "data" extra, with keys
 * such as status, balane, money, paytype, orderNo and type. Status "Y" shows success with the
 * formatted new balance; anything else shows an unknown state. Payment-type and device-type codes
 * become fixed labels, and the finish view closes the screen.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.LogUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;

import org.json.JSONObject;

public class MobileTrafficCardPayResultActivty extends BaseActivity implements View.OnClickListener {


    private ImageView iv_img;
    private TextView tv_tips, tv_text1, tv_text2, tv_text3, tv_text4, tv_text5;
    private String mData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobiletrafficcardpayresult);
        initBase();
        mTitle.setText("充值结果");

        Bundle bundle = getIntent().getExtras();
        mData = bundle.getString("data");

        LogUtils.log("充值结果接收参数", mData);

        // With an empty extra, initView never runs, so every view keeps its layout text and the
        // finish view gets no click listener.
        if (!StringUtils.isEmpty(mData)) {
            initView();
        }

    }

    private void initView() {

        iv_img = findViewById(R.id.iv_img);
        tv_tips = findViewById(R.id.tv_tips);
        tv_text1 = findViewById(R.id.tv_text1);
        tv_text2 = findViewById(R.id.tv_text2);
        tv_text3 = findViewById(R.id.tv_text3);
        tv_text4 = findViewById(R.id.tv_text4);
        tv_text5 = findViewById(R.id.tv_text5);

        findViewById(R.id.tv_finish).setOnClickListener(this);

        JSONObject jsonObject = StringUtils.toJsonObject(mData);

        // Only an exact "Y" counts as success; "N" or a missing status shows the waiting icon and
        // "未知" instead of a balance.
        if (StringUtils.optString(jsonObject,"status").equals("Y")){
            tv_tips.setText("交易成功");
            iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_success));
            String balane = StringUtils.optString(jsonObject,"balane");
            tv_text4.setText(StringUtils.moneyFormat(balane)+"元");
        }else {
            tv_tips.setText("交易状态未知");
            iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wite));
            tv_text4.setText("未知");
        }

        // The recovery screen sends "02"; "00" and "01" label other payment types, and any other
        // code falls to the default label.
        String paytype = StringUtils.optString(jsonObject,"paytype");
        switch (paytype) {
            case "00":
                tv_text1.setText("微信支付");
                break;
            case "01":
                tv_text1.setText("支付宝支付");
                break;
            case "02":
                tv_text1.setText("充值补录");
                break;
            default:
                tv_text1.setText("未知支付方式");
                break;
        }

        String money = StringUtils.optString(jsonObject,"money");
        tv_text2.setText(StringUtils.moneyFormat(money));

        String orderNo = StringUtils.optString(jsonObject,"orderNo");
        tv_text5.setText(orderNo);

        String type = StringUtils.optString(jsonObject,"type");
        // Both spellings of the watch type map to one label. Matching is case-sensitive, so
        // "Huawei" or "VIVO" would fall to the default label.
        switch (type) {
            case "OPPO":
                tv_text3.setText("OPPO手机卡充值");
                break;
            case "OPPOWatch":
            case "OppoWatch":
                tv_text3.setText("OPPO穿戴设备充值");
                break;
            case "HUAWEI":
                tv_text3.setText("华为手机卡充值");
                break;
            case "vivo":
                tv_text3.setText("Vivo手机卡充值");
                break;
            default:
                tv_text3.setText("未知充值类型");
                break;
        }


    }


    @Override
    public void onClick(View v) {
        // Only the finish view is registered with this listener.
        switch (v.getId()) {
            case R.id.tv_finish:
                finish();
                break;
        }
    }
}
