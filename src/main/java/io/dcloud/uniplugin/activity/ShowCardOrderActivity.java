/*
 * Shows a card's balance, number and transaction records, all passed in by the caller's extras.
 * The list extra is a JSON array of strings that Gson parses into mData. The adapter then decodes
 * each string as a fixed-position hex record into a row's type, amount, sequence number and
 * timestamp.
 */
package io.dcloud.uniplugin.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import com.aldatra.weex.yktApp.activity.BaseActivity;
import com.aldatra.weex.yktApp.CommonAdapter.CommonAdapter;
import com.aldatra.weex.yktApp.CommonAdapter.ViewHolder;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

public class ShowCardOrderActivity extends BaseActivity {

    TextView tv_cardno;
    TextView tv_money;
    RecyclerView rv_list;
    private CommonAdapter<String> mAdapter;
    private List<String> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_showcardorder);
        initBase();
        mTitle.setText("卡片订单展示");
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is read and the list stays empty. With extras, the list extra
        // must hold a JSON array of strings for addAll to receive a list.
        if (bundle != null){
            initView(bundle);
        }
    }

    private void initView(Bundle bundle) {
        rv_list = findViewById(R.id.rv_list);
        tv_money = findViewById(R.id.tv_money);
        tv_cardno = findViewById(R.id.tv_cardno);
        String balance = bundle.getString("balance");
        String cardno = bundle.getString("cardno");
        String list = bundle.getString("list");
        List<String> list1 = HttpUtils.gson.fromJson(list, new TypeToken<List<String>>() {
        }.getType());
        mData.addAll(list1);

        tv_money.setText(StringUtils.moneyFormat(balance));
        tv_cardno.setText(cardno);
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(mAdapter = new CommonAdapter<String>(this, R.layout.item_showcardorder, mData) {
            @Override
            protected void convert(ViewHolder holder, String o, int position) {
                String number;
                String money;
                String title;
                String type;
                String date;
                String time;
                // A record shorter than 46 characters, or with non-hex digits in the number or
                // amount, throws inside this block. The exception is dropped and the row's views
                // are left as they were.
                try {
                    // Characters 0–4 are a hex sequence number: "000A" gives 10, padded below to
                    // "000010". Four hex digits reach at most 65535, so the padding loop always
                    // runs at least once.
                    number = String.valueOf(Integer.parseInt(o.substring(0, 4), 16));
                    // 左侧补零至6位
                    int padCount = 6 - number.length();
                    for (int i = 0; i < padCount; i++) {
                        number = "0" + number;
                    }
                    // Characters 10–18 are the amount in hex, e.g. "000003E8" gives "1000" before
                    // moneyFormat. Values above 7FFFFFFF do not fit an int and throw.
                    money = String.valueOf(Integer.parseInt(o.substring(10, 18), 16));

                    // Characters 18–20 hold the type code: 02 is a recharge, 06 or 09 a purchase,
                    // and any other code is shown as other.
                    type = o.substring(18, 20);
                    if (type.equals("02")){
                        title = "充值";
                    }else if (type.equals("06") || type.equals("09")){
                        title = "消费";
                    }else {
                        title = "其他";
                    }
                    // Characters 32–46 hold yyyyMMddHHmmss, which is reformatted for display with
                    // dashes and colons.
                    date = o.substring(32, 40);
                    time = o.substring(40, 46);
                    holder.setText(R.id.tv_title,title);
                    holder.setText(R.id.tv_money,StringUtils.moneyFormat(money)+"元");
                    holder.setText(R.id.tv_number,number);
                    holder.setText(R.id.tv_time, DateUtils.formatConversion(date + time,"yyyyMMddHHmmss","yyyy-MM-dd HH:mm:ss"));
                } catch (Exception e) {
                }
            }
        });
    }
}
