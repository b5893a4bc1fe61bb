/*
 * Pager adapter that serves fragments from a list supplied by the caller and keeps each fragment
 * attached once it has been created.
 */
package com.aldatra.weex.yktApp.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.aldatra.weex.yktApp.Utils.LogUtils;

import java.util.List;

public class FmPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentList;

    public FmPagerAdapter(List<Fragment> list, FragmentManager fm) {
        super(fm);
        fragmentList = list;

    }


    @Override
    public int getCount() {
        // A null or empty list gives a count of 0, so the pager shows no pages.
        return (fragmentList != null && !fragmentList.isEmpty()) ? fragmentList.size() : 0;

    }

    @Override
    public Fragment getItem(int position) {
        LogUtils.log("测试数量==", "-" + position);
        return fragmentList.get(position);
    }

    /**
     * The superclass is not called, so fragments moved off-screen stay attached and keep their
     * views instead of being detached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
