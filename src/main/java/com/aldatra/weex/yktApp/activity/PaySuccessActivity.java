/*
 * Shows a recharge receipt built from a JSON object string in the intent extra "data". The fields
 * are filled only when the string is non-empty. Otherwise the layout appears blank, and its back
 * and finish buttons get no listeners. The "status" field picks between a success view that shows
 * the balance and an "unknown status" view. Lookup tables turn the "paytype" code and the "type"
 * channel into display labels. The amount and the order number ("orderNo", camel-cased here) are
 * shown as well.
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

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

    private String mData = "";
    private ImageView iv_img;
    private TextView tv_text5;
    private TextView tv_text4;
    private TextView tv_text3;
    private TextView tv_text2;
    private TextView tv_text1;
    private TextView tv_tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_paysuccess);
        mData = getIntent().getExtras().getString("data");
        // Every view lookup and click registration happens inside initView. Skipping it leaves the
        // screen with no bound data and no button handling.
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
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);

        LogUtils.log("测试参数", mData);

        JSONObject data = StringUtils.toJsonObject(mData);

        // Anything other than "Y" is shown as "unknown" rather than failed, and the balance label
        // reads unknown too.
        if (StringUtils.optString(data, "status").equals("Y")) {
            tv_tips.setText("交易成功");
            iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_success));
            // The key is spelled "balane" exactly as the server data is read here. A correctly
            // spelled "balance" key would not be found.
            String balane = StringUtils.optString(data, "balane");
            // The formatted balance gets the yuan unit appended. The amount below has no unit.
            tv_text4.setText(StringUtils.moneyFormat(balane) + "元");
        } else {
            tv_tips.setText("交易状态未知");
            iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wite));
            tv_text4.setText("未知");
        }

        // Payment codes map as follows: "00" is WeChat Pay, "01" is Alipay and "02" is a manual
        // recharge correction. Any other code, including a missing one, shows an unknown payment
        // method.
        switch (StringUtils.optString(data, "paytype")) {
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

        String money = StringUtils.optString(data, "money");
        tv_text2.setText(StringUtils.moneyFormat(money));
        tv_text5.setText(StringUtils.optString(data, "orderNo"));

        // "OPPOWatch" is a separate value from "OPPO" and gets the wearable-device label. Matching
        // is exact, so any variation in case falls to the unknown-type label.
        switch (StringUtils.optString(data, "type")) {
            case "OPPO":
                tv_text3.setText("OPPO手机卡充值");
                break;
            case "OPPOWatch":
                tv_text3.setText("OPPO穿戴设备充值");
                break;
            case "HUAWEI":
                tv_text3.setText("华为手机卡充值");
                break;
            case "VIVO":
                tv_text3.setText("Vivo手机卡充值");
                break;
            default:
                tv_text3.setText("未知充值类型");
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The back arrow and the finish button behave the same way. Both close the receipt.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_finish:
                finish();
                break;
            default:
                break;
        }
    }
}
