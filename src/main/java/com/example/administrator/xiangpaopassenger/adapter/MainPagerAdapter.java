package com.example.administrator.xiangpaopassenger.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the given fragments, in list order (main tabs, order tabs, bill tabs, guide pages).
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public MainPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
