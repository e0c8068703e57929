/*
 * Feeds a pager with a list of fragments, one page per element in list order; getItem returns the
 * element at the page index, and a null list gives no pages.
 */
package com.calvemex.kuoer.smarthome.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 添加设备各步骤的页面
 */
public class ViewPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> list;

    public ViewPageAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
}
