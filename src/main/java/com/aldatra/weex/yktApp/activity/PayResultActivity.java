/*
 * Shows the outcome of a payment from a JSON object string passed in the intent extra "data". The
 * order number, formatted amount, card number and "accuid" fields fill four labels. The "status"
 * field then picks the header text and icon. Only the exact value "Y" counts as success. Any other
 * status shows a failure header with the response's "code" field appended.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.StringUtils;

import org.json.JSONObject;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {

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
        setContentView(R.layout.act_payresult);
        // Precondition: the extras must exist. The string is parsed into a JSONObject in initView,
        // and every field is read from it by key.
        mData = getIntent().getExtras().getString("data");
        initView();
    }

    private void initView() {
        iv_img = findViewById(R.id.iv_img);
        tv_tips = findViewById(R.id.tv_tips);
        tv_text1 = findViewById(R.id.tv_text1);
        tv_text2 = findViewById(R.id.tv_text2);
        tv_text3 = findViewById(R.id.tv_text3);
        tv_text4 = findViewById(R.id.tv_text4);
        tv_text5 = findViewById(R.id.tv_text5);
        findViewById(R.id.ll_close).setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);




        JSONObject data = StringUtils.toJsonObject(mData);

        String status = StringUtils.optString(data, "status");

        tv_text1.setText(StringUtils.optString(data, "orderno"));
        // The raw "money" string goes through moneyFormat, the same helper used for amounts on the
        // other screens.
        tv_text2.setText(StringUtils.moneyFormat(StringUtils.optString(data, "money")));
        tv_text4.setText(StringUtils.optString(data, "cardno"));
        tv_text5.setText(StringUtils.optString(data, "accuid"));



        // The comparison is case-sensitive: a lowercase "y" takes the failure branch.
        if (status.equals("Y")) {
            tv_tips.setText("交易成功");
            iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_success));
        } else {
            // The failure header is followed by the raw "code" value, so the user sees the error
            // code next to the message.
            tv_tips.setText("交易失败,"+StringUtils.optString(data, "code"));
            iv_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_wite));
        }
    }

    @Override
    public void onClick(View v) {
        // The close area and the finish button behave the same way. Both only finish this
        // activity.
        switch (v.getId()) {
            case R.id.ll_close:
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
