/*
 * Shows a screen titled 乘车记录 with a vertical RecyclerView whose rows use the item_rechargeagain
 * layout and are fed from a list of strings. initBase from BaseActivity runs before mTitle is set.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.aldatra.weex.yktApp.CommonAdapter.CommonAdapter;
import com.aldatra.weex.yktApp.CommonAdapter.ViewHolder;
import com.aldatra.weex.yktApp.R;

import java.util.ArrayList;
import java.util.List;

public class QCodeBillActivity extends BaseActivity {
    RecyclerView rv_list;
    private List<String> mData = new ArrayList<>();
    private CommonAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_travelrecord);

        initView();

    }

    private void initView() {
        initBase();
        mTitle.setText("乘车记录");

        rv_list=(RecyclerView) findViewById(R.id.rv_list);


        rv_list.setLayoutManager(new LinearLayoutManager(this));
        // The single placeholder entry gives the adapter one row to show. convert binds nothing,
        // so that row shows the item_rechargeagain layout unfilled.
        mData.add("");

        mAdapter = new CommonAdapter<String>(this, R.layout.item_rechargeagain, mData) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {

            }
        };

        rv_list.setAdapter(mAdapter);

    }
}
