/*
 * Shows a three-tab order screen: a pager holding in-progress, completed and cancelled order
 * pages, each tab with a text label and an underline view. onCreateView injects the views, builds
 * the pages and selects tab 0. press moves the pager when a label is tapped and recolours the
 * labels so only the chosen one is blue with its underline shown. Every branch sets the pager
 * index and the highlighted label together, so a new tab has to update both or they drift apart.
 */
package com.example.administrator.xiangpaopassenger.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.adapter.MainPagerAdapter;
import com.example.administrator.xiangpaopassenger.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_order)
public class OrderFragment extends Fragment {
    /**
     * Pager pages in tab order; press relies on index 0 being the in-progress page, 1 the
     * completed page and 2 the cancelled page.
     */
    private List<Fragment> list = new ArrayList<>();
    @ViewInject(R.id.iv_myorder_doing)
    private TextView iv_myorder_doing;
    @ViewInject(R.id.view_doing)
    private View view_doing;
    @ViewInject(R.id.iv_myorder_complete)
    private TextView iv_myorder_complete;
    @ViewInject(R.id.view_complete)
    private View view_complete;
    @ViewInject(R.id.iv_myorder_cancel)
    private TextView iv_myorder_cancel;
    @ViewInject(R.id.view_cancel)
    private View view_cancel;
    @ViewInject(R.id.myorder_viewpager)
    private NoScrollViewPager myorder_viewpager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills each @ViewInject field, so
        // every view field is null until this returns.
        View view = x.view().inject(this, inflater, container);
        DoingFragment doingFragment = new DoingFragment();
        CancelFragment cancelFragment = new CancelFragment();
        CompleteFragment completeFragment = new CompleteFragment();
        list.add(doingFragment);
        // The completed page is added before the cancelled one although it is built after it, so
        // list indexes match the 0, 1 and 2 used in press.
        list.add(completeFragment);
        list.add(cancelFragment);
        MainPagerAdapter mAdapter = new MainPagerAdapter(getChildFragmentManager(), list);
        myorder_viewpager.setAdapter(mAdapter);
        // With three pages, a limit of two keeps every page within range of whichever tab is
        // showing, so the pager does not destroy any of them when tabs switch.
        myorder_viewpager.setOffscreenPageLimit(2);
        // Passing false jumps without a slide animation; the colour settings below repeat the tab
        // 0 branch of press to give the starting look.
        myorder_viewpager.setCurrentItem(0, false);
        iv_myorder_doing.setTextColor(Color.parseColor("#29C4FC"));
        view_doing.setVisibility(View.VISIBLE);
        iv_myorder_complete.setTextColor(Color.parseColor("#c4c4c4"));
        view_complete.setVisibility(View.INVISIBLE);
        iv_myorder_cancel.setTextColor(Color.parseColor("#c4c4c4"));
        view_cancel.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * xUtils binds this private method as the click listener of the three labels. Each branch
     * moves the pager to the tapped tab and repaints all three labels: #29C4FC with its underline
     * VISIBLE for the chosen one, and #c4c4c4 with its underline INVISIBLE for the others, which
     * keeps the underline's space so the row does not shift.
     */
    @Event(value = {R.id.iv_myorder_doing, R.id.iv_myorder_complete, R.id.iv_myorder_cancel}, type = View.OnClickListener.class)
    private void press(View view) {
        switch (view.getId()) {
            case R.id.iv_myorder_doing:
                myorder_viewpager.setCurrentItem(0, false);
                iv_myorder_doing.setTextColor(Color.parseColor("#29C4FC"));
                view_doing.setVisibility(View.VISIBLE);
                iv_myorder_complete.setTextColor(Color.parseColor("#c4c4c4"));
                view_complete.setVisibility(View.INVISIBLE);
                iv_myorder_cancel.setTextColor(Color.parseColor("#c4c4c4"));
                view_cancel.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_myorder_complete:
                myorder_viewpager.setCurrentItem(1, false);
                iv_myorder_doing.setTextColor(Color.parseColor("#c4c4c4"));
                view_doing.setVisibility(View.INVISIBLE);
                iv_myorder_complete.setTextColor(Color.parseColor("#29C4FC"));
                view_complete.setVisibility(View.VISIBLE);
                iv_myorder_cancel.setTextColor(Color.parseColor("#c4c4c4"));
                view_cancel.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_myorder_cancel:
                myorder_viewpager.setCurrentItem(2, false);
                iv_myorder_doing.setTextColor(Color.parseColor("#c4c4c4"));
                view_doing.setVisibility(View.INVISIBLE);
                iv_myorder_complete.setTextColor(Color.parseColor("#c4c4c4"));
                view_complete.setVisibility(View.INVISIBLE);
                iv_myorder_cancel.setTextColor(Color.parseColor("#29C4FC"));
                view_cancel.setVisibility(View.VISIBLE);
                break;
        }
    }

    public static List<String> listtype = new ArrayList<>();
    public static List<List<Map<String, Object>>> listAddress = new ArrayList<>();
    public static List<List<Integer>> listcar = new ArrayList<>();
}
