/*
 * Feeds a pager from a list of fragments given at construction. Pages stay alive because
 * destroyItem is left empty.
 */
package io.dcloud.uniplugin.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class FmPagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, so changes made to the caller's list show up here.
     */
    private List<Fragment> fragmentList;

    public FmPagerAdapter(List<Fragment> mList, FragmentManager fm) {
        super(fm);
        fragmentList = mList;
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero pages, so the pager shows nothing instead of failing
        // on null.
        int count = fragmentList == null || fragmentList.isEmpty() ? 0 : fragmentList.size();
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        // Position is expected to fall within getCount, because the list is indexed directly.
        return fragmentList.get(position);
    }

    /**
     * 不销毁页面,已加载的fragment一直保留
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
