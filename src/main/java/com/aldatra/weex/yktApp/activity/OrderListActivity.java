/*
 * Shows a list of card transactions that arrives as a JSON array string in the intent extra
 * "data", with the extra "type" choosing how each amount is formatted. onCreate reads "type" first
 * and then calls initView, because the adapter's convert reads that field every time a row is
 * bound. initView decides between the empty-state view and the list. When there are records, it
 * parses the string with Gson into OrderBean objects and appends them to mData, the same list the
 * adapter renders.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.aldatra.weex.yktApp.CommonAdapter.CommonAdapter;
import com.aldatra.weex.yktApp.CommonAdapter.ViewHolder;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.DateUtils;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.bean.OrderBean;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends AppCompatActivity implements View.OnClickListener {


    private String type;
    private List<OrderBean> mData = new ArrayList<>();
    private LinearLayout ll_nodata;
    private RecyclerView rv_list;
    private CommonAdapter<OrderBean> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_orderlist);
        ((TextView) findViewById(R.id.tv_title)).setText("交易记录");
        // Precondition: the extras must be present and must contain "type". convert switches on
        // this string for every row, and a switch on a null String throws.
        type = getIntent().getExtras().getString("type");
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_tis).setVisibility(View.GONE);
        ll_nodata = findViewById(R.id.ll_nodata);
        rv_list = findViewById(R.id.rv_list);
        String data = getIntent().getExtras().getString("data");

        // Unless the string yields a non-empty JSON array, the list is hidden, the no-data layout
        // is shown and mData stays empty.
        if (StringUtils.isJSONArrayNotEmpty(StringUtils.toJsonArray(data))) {
            ll_nodata.setVisibility(View.GONE);
            rv_list.setVisibility(View.VISIBLE);
            List<OrderBean> datas = HttpUtils
                    .gson
                    .fromJson(data, new TypeToken<List<OrderBean>>() {
                    }.getType());
            // mData is the same list instance handed to the adapter below, so these records appear
            // without any notify call.
            mData.addAll(datas);
        } else {
            ll_nodata.setVisibility(View.VISIBLE);
            rv_list.setVisibility(View.GONE);
        }

        rv_list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CommonAdapter<OrderBean>(this, R.layout.item_order, mData) {
            @Override
            protected void convert(ViewHolder holder, OrderBean item, int
                    position) {

                String money = "";
                // Only the "OPPO" and "VIVO" types pass the amount through moneyFormat. Every
                // other type shows transAmount exactly as received.
                switch (type) {
                    case "OPPO":
                        money = StringUtils.moneyFormat(item.transAmount);
                        break;
                    case "VIVO":
                        money = StringUtils.moneyFormat(item.transAmount);
                        break;
                    default:
                        money = item.transAmount;
                        break;
                }
                // A transType of 10 is shown as a card recharge with a plus sign, and 11 as a card
                // purchase with a minus sign. Any other value is labelled unknown and has no sign.
                if (item.transType == 10) {
                    holder.setText(R.id.tv_type, "洪城一卡通-卡片充值");
                    holder.setText(R.id.tv_money, "+ ¥" + money);
                } else if (item.transType == 11) {
                    holder.setText(R.id.tv_type, "洪城一卡通-卡片消费");
                    holder.setText(R.id.tv_money, "- ¥" + money);
                } else {
                    holder.setText(R.id.tv_type, "未知");
                    holder.setText(R.id.tv_money, "¥" + money);
                }

                // transDate must be in compact yyyyMMddHHmmss form, 14 digits. It is re-rendered
                // with dashes and colons.
                holder.setText(R.id.tv_time, DateUtils.formatConversion(item.transDate, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
            }
        };
        rv_list.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is wired to this listener. It just closes the screen.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }
}
