/*
 * Shows a list of card transactions that arrives as a JSON array string in the intent extra
 * "data". The "type" extra decides how each amount is printed. initView parses the array once into
 * mData and switches between the empty-state layout and the list. It then attaches an anonymous
 * CommonAdapter whose convert method fills each row from an OrderBean.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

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

public class MobileTrafficCardorderListActivity extends BaseActivity {

    /**
     * Holds the "type" extra. convert reads it for every row, so it must be set before the adapter
     * binds anything.
     */
    private String mMobileType;

    private CommonAdapter<OrderBean> mAdapter;
    /**
     * This is the adapter's backing list. It is filled once in initView, before the adapter is
     * built, and the adapter reads it by reference.
     */
    private List<OrderBean> mData = new ArrayList<>();
    private LinearLayout ll_nodata;
    private RecyclerView rv_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobiletrafficcardorderlist);
        initBase();
        mTitle.setText("交易记录");
        // This has to come before initView, because the adapter created there switches on
        // mMobileType.
        mMobileType = getIntent().getExtras().getString("type");
        initView();
    }

    private void initView() {
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        String data = getIntent().getExtras().getString("data");
        // The list is shown only when the extra parses to a JSON array with entries. Otherwise the
        // no-data layout is shown and mData stays empty, so the adapter has zero rows.
        if (StringUtils.isJSONArrayNotEmpty(StringUtils.toJsonArray(data))) {
            ll_nodata.setVisibility(View.GONE);
            rv_list.setVisibility(View.VISIBLE);
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // OrderBean objects rather than untyped maps.
            List<OrderBean> list = HttpUtils.gson.fromJson(data, new TypeToken<List<OrderBean>>() {
            }.getType());
            mData.addAll(list);
        } else {
            ll_nodata.setVisibility(View.VISIBLE);
            rv_list.setVisibility(View.GONE);
        }

        rv_list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CommonAdapter<OrderBean>(this, R.layout.item_order, mData) {

            @Override
            protected void convert(ViewHolder holder, OrderBean orderBean, int position) {
                String finalAmount;
                // "vivo" and "OPPO" send the amount through moneyFormat; any other value shows
                // transAmount as received. The match is case-sensitive.
                switch (mMobileType) {
                    case "vivo":
                        finalAmount = StringUtils.moneyFormat(orderBean.transAmount);
                        break;
                    case "OPPO":
                        finalAmount = StringUtils.moneyFormat(orderBean.transAmount);
                        break;
                    default:
                        finalAmount = orderBean.transAmount;
                        break;
                }
                // Type 10 is shown as a card top-up with a "+ ¥" prefix and type 11 as a card
                // spend with "- ¥". Every other code is labelled unknown with a bare "¥".
                if (orderBean.transType == 10) {
                    holder.setText(R.id.tv_type, "洪城一卡通-卡片充值");
                    holder.setText(R.id.tv_money, "+ ¥" + finalAmount);
                } else if (orderBean.transType == 11) {
                    holder.setText(R.id.tv_type, "洪城一卡通-卡片消费");
                    holder.setText(R.id.tv_money, "- ¥" + finalAmount);
                } else {
                    holder.setText(R.id.tv_type, "未知");
                    holder.setText(R.id.tv_money, "¥" + finalAmount);
                }
                // transDate is expected as a 14-digit yyyyMMddHHmmss string and is rewritten with
                // dashes and colons for display.
                holder.setText(R.id.tv_time, DateUtils.formatConversion(orderBean.transDate, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
            }
        };
        rv_list.setAdapter(mAdapter);
    }
}
