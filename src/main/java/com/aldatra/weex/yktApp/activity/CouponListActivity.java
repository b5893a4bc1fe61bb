/*
 * Shows the user's coupons in three tabs (unused, expired, used). Each tab is a CouponListFragment
 * given a coupon_status argument, and they are paged through a ViewPager backed by FmPagerAdapter.
 * The card number from the intent and a BaseNfcUtils helper are kept in public fields; the helper
 * reference is cleared on destroy.
 */
package com.aldatra.weex.yktApp.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.fragment.CouponListFragment;
import com.aldatra.weex.yktApp.fragment.FmPagerAdapter;
import com.aldatra.weex.yktApp.nfc.BaseNfcUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponListActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tl_tab;
    private ViewPager vp_content;
    private List<String> datas = new ArrayList<>();
    /**
     * Index-aligned with status: titles[i] labels the tab whose fragment gets status[i]. Both
     * arrays must keep the same length and order.
     */
    private final String[] titles = new String[]{"未使用", "已过期", "已使用"};
    private String[] status = new String[]{"0", "2", "3"};
    private List<Fragment> mFragmentData;
    FmPagerAdapter mAdapter;
    public BaseNfcUtils mNfcUtils;
    public String mCardNo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_couponlist);
        initBase();
        mCardNo = getIntent().getExtras().getString("cardno");
        mNfcUtils = new BaseNfcUtils(this);
        mTitle.setText("我的优惠券");
        tl_tab = (TabLayout)findViewById(R.id.tl_tab);
        vp_content = (ViewPager)findViewById(R.id.vp_content);
        mFragmentData = new ArrayList<>();
        // Builds one fragment per status value, passing the status through its arguments Bundle
        // under "coupon_status".
        for (int i = 0; i < status.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("coupon_status", status[i]);
            CouponListFragment fragment = new CouponListFragment();
            fragment.setArguments(bundle);
            mFragmentData.add(fragment);
            tl_tab.addTab(tl_tab.newTab());
        }
        // The offscreen limit equals the fragment count, so all three pages stay alive and
        // switching tabs does not recreate them.
        vp_content.setOffscreenPageLimit(mFragmentData.size());
        // With autoRefresh true, the TabLayout follows the adapter that is attached afterwards.
        tl_tab.setupWithViewPager(vp_content, true);
        mAdapter = new FmPagerAdapter(mFragmentData,getSupportFragmentManager());
        vp_content.setAdapter(mAdapter);
        // Titles are applied after setAdapter, because the tabs can be rebuilt from the adapter
        // once it is attached and earlier text could be lost.
        for (int i = 0; i < titles.length; i++) {
            tl_tab.getTabAt(i).setText(titles[i]);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the NFC helper reference so it is not held past the activity's life.
        mNfcUtils = null;
    }

    @Override
    public void onClick(View view) {

    }
}
