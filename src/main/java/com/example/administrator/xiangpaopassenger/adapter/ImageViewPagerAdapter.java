package com.example.administrator.xiangpaopassenger.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.example.administrator.xiangpaopassenger.table.CarTable;
import com.example.administrator.xiangpaopassenger.view.ImageFragment;

import java.util.List;

/**
 * One ImageFragment page per vehicle. A page the pager drops is destroyed and made anew, so an
 * ImageFragment never builds its view twice (it registers with EventBus in onCreateView).
 */
public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<CarTable> list;

    public ImageViewPagerAdapter(FragmentManager fm, List<CarTable> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageFragment.newInstance(list.get(position));
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
