/*
 * Builds one OrderListFragment per entry in types, passing its query type under the "type"
 * argument. The fragments are shown in a ViewPager with a TabLayout whose captions come from
 * titles.
 */
package io.dcloud.uniplugin.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.aldatra.weex.yktApp.activity.BaseActivity;
import com.aldatra.weex.yktApp.fragment.FmPagerAdapter;

import io.dcloud.uniplugin.fragment.OrderListFragment;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

/**
 * 订单列表：每个查询类型(querytype)一个OrderListFragment标签页
 */
public class OrderListActivity extends BaseActivity {
    /**
     * titles and types are paired by index and must have the same length, since the caption loop
     * reads titles while the tabs come from types.
     */
    private final String[] titles = new String[]{"充值订单"};
    private final String[] types = new String[]{"01"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_couponlist);
        initBase();
        mTitle.setText("订单列表");
        TabLayout tl_tab = findViewById(R.id.tl_tab);
        ViewPager vp_content = findViewById(R.id.vp_content);
        List<Fragment> fragments = new ArrayList<>();
        for (String type : types) {
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            OrderListFragment fragment = new OrderListFragment();
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        // Keeps every page alive off screen, so swiping never recreates a fragment.
        vp_content.setOffscreenPageLimit(fragments.size());
        // With autoRefresh true, the tabs are rebuilt when the adapter arrives, taking the
        // adapter's page titles. That is why the captions are set only after setAdapter.
        tl_tab.setupWithViewPager(vp_content, true);
        vp_content.setAdapter(new FmPagerAdapter(fragments, getSupportFragmentManager()));
        for (int i = 0; i < titles.length; i++) {
            tl_tab.getTabAt(i).setText(titles[i]);
        }
    }
}
