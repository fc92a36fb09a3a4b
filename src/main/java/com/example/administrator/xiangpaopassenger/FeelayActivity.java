/*
 * Shows every vehicle twice in a swipeable pager, first all as freight and then all as moving,
 * with the start fee, per-km overage fee and description of the page on screen below it. onCreate
 * copies MyApplication.carList into list in those two passes, binds the pager and displays page 0.
 * The page-change listener and the left and right arrows both go through the static index. show
 * maps a page position to the freight or move price list in MyApplication and finds the entry by
 * vehicle code.
 */
package com.example.administrator.xiangpaopassenger;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.adapter.ImageViewPagerAdapter;
import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.table.CarTable;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/** 计费规则
 * 功能： 用viewpager展示车辆信息（先货运，后搬家），下方展示当前车辆对应的价格
 */
@ContentView(value = R.layout.activity_feelay)
public class FeelayActivity extends FragmentActivity {

    @ViewInject(value = R.id.feelay_back)
    private ImageView feelay_back;
    @ViewInject(value = R.id.vp_feelay)
    private ViewPager vp_feelay;
    @ViewInject(value = R.id.feelay_left)
    private ImageView feelay_left;
    @ViewInject(value = R.id.feelay_right)
    private ImageView feelay_right;
    @ViewInject(value = R.id.feelay_startfee)
    private TextView feelay_startfee;
    @ViewInject(value = R.id.feelay_overfee)
    private TextView feelay_overfee;
    @ViewInject(value = R.id.tv_feelay_content)
    private TextView tv_feelay_content;
    private List<CarTable> list = new ArrayList<>();
    private ImageViewPagerAdapter adapter;
    /**
     * Static, so every instance shares it; the arrow buttons read it, and onPageSelected keeps it
     * equal to the current page.
     */
    public static int index = 0;
    /**
     * Number of vehicles, so list holds 2 * size pages; with size 3, pages 0-2 are freight and
     * pages 3-5 are moving.
     */
    private int size;//车辆的个数

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        //由于要展示的是一些已经封装好的对象，不用从数据库中查，所以就从全局变量中取
        size = MyApplication.carList.size();
        for (int i = 0; i < size; i++) {
            // New objects are built, so setting from and key here leaves the entries in
            // MyApplication.carList unchanged.
            CarTable carTable = new CarTable();
            carTable.setServerid(MyApplication.carList.get(i).getServerid());
            carTable.setName(MyApplication.carList.get(i).getName());
            carTable.setCode(MyApplication.carList.get(i).getCode());
            carTable.setSize(MyApplication.carList.get(i).getSize());
            carTable.setLoad(MyApplication.carList.get(i).getLoad());
            carTable.setPicture(MyApplication.carList.get(i).getPicture());
            carTable.setPicture1(MyApplication.carList.get(i).getPicture1());
            carTable.setFrom("feelay");//图片点击跳转的标识
            carTable.setKey("freight");//价格表的key值
            list.add(carTable);
        }
        // The second pass repeats the same vehicles in the same order, so page size + i is the
        // moving version of page i.
        for (int i = 0; i < size; i++) {
            CarTable carTable = new CarTable();
            carTable.setServerid(MyApplication.carList.get(i).getServerid());
            carTable.setName(MyApplication.carList.get(i).getName());
            carTable.setCode(MyApplication.carList.get(i).getCode());
            carTable.setSize(MyApplication.carList.get(i).getSize());
            carTable.setLoad(MyApplication.carList.get(i).getLoad());
            carTable.setPicture(MyApplication.carList.get(i).getPicture());
            carTable.setPicture1(MyApplication.carList.get(i).getPicture1());
            carTable.setFrom("feelay");//图片点击跳转的标识
            carTable.setKey("move");//价格表的key值
            list.add(carTable);
        }
        adapter = new ImageViewPagerAdapter(getSupportFragmentManager(), list);
        vp_feelay.setAdapter(adapter);
        // Keeps up to five pages on each side of the current one alive, so they are not rebuilt on
        // each swipe.
        vp_feelay.setOffscreenPageLimit(5);
        vp_feelay.setCurrentItem(0);
        // Called directly because the listener is added afterwards and never reports this first
        // page; for the same reason the static index, left from an earlier visit, is set back here.
        index = 0;
        show(0);
        //监听viewpager的滑动
        vp_feelay.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                index = position;
                show(index);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Event(value = {R.id.feelay_back, R.id.feelay_left, R.id.feelay_right}, type = View.OnClickListener.class)
    private void press(View view) {
        switch (view.getId()) {
            case R.id.feelay_back:
                finish();
                break;
            case R.id.feelay_left:
                // The arrows stop at the ends: left does nothing on page 0, and right does nothing
                // on page list.size() - 1, which is page 5 when size is 3.
                if (index != 0) {
                    // Changing the page this way fires onPageSelected, which updates index and the
                    // shown prices.
                    vp_feelay.setCurrentItem(index - 1, true);
                }
                break;
            case R.id.feelay_right:
                if (index != list.size() - 1) {
                    vp_feelay.setCurrentItem(index + 1, true);
                }
                break;
        }
    }

    //根据车辆所在的位置展示当前车辆的价格
    private void show(int position) {
        // i runs from 0 to size - 1, so feeFreightList and feeMoveList must each hold at least
        // size entries. If no code matches, the fee texts keep their previous values.
        for (int i = 0; i < size; i++) {
            // Example with size 3: position 4 is not below 3, so the move list is searched with
            // the code of list entry 4, which is the second vehicle.
            if (position < size) {//小于size是货运
                // Entries are matched by code, not by position, so the fee lists may be in a
                // different order from carList.
                if (list.get(position).getCode().equals(MyApplication.feeFreightList.get(i).getCode())) {
                    feelay_startfee.setText(
                            new StringBuffer(100)
                                    .append(MyApplication.feeFreightList.get(i).getStartfee()).append("元/").append(MyApplication.feeFreightList.get(i).getStartMileage())
                            .append("km")
                                    .toString());
                    feelay_overfee.setText(new StringBuffer(20).append(MyApplication.feeFreightList.get(i).getBeyondfee()).append("元/km").toString());
                    tv_feelay_content.setText(new StringBuffer(200).append(MyApplication.feeFreightList.get(i).getDescription()).toString());
                }
            } else {
                if (list.get(position).getCode().equals(MyApplication.feeMoveList.get(i).getCode())) {
                    feelay_startfee.setText(
                            new StringBuffer(100)
                                    .append(MyApplication.feeMoveList.get(i).getStartfee()).append("元/")
                                    .append(MyApplication.feeMoveList.get(i).getStartMileage())
                                    .append("km").toString());
                    feelay_overfee.setText(new StringBuffer(20).append(MyApplication.feeMoveList.get(i).getBeyondfee()).append("元/km").toString());
                    tv_feelay_content.setText(new StringBuffer(200).append(MyApplication.feeMoveList.get(i).getDescription()).toString());
                }
            }
        }
    }
}
