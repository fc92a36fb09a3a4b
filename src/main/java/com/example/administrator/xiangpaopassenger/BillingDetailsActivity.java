/*
 * Shows the passenger's payment, recharge and refund bills as three fragments in one pager,
 * switched by tapping the three tab labels. onCreate builds the pages and paints the payment tab
 * as selected. The xUtils click handler press then moves the pager and repaints every tab. Only
 * the chosen tab gets the colour #49a3f7 and a visible underline; the other two get #888a8a and a
 * hidden underline.
 */
package com.example.administrator.xiangpaopassenger;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.adapter.MainPagerAdapter;
import com.example.administrator.xiangpaopassenger.fragment.PayFragment;
import com.example.administrator.xiangpaopassenger.fragment.RechargeFragment;
import com.example.administrator.xiangpaopassenger.fragment.RefundFragment;
import com.example.administrator.xiangpaopassenger.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述: 账单明细界面(支付账单、充值账单、退款账单)
 */
@ContentView(R.layout.activity_billingdetail)
public class BillingDetailsActivity extends FragmentActivity{

    @ViewInject(R.id.bd_viewpager)
    private NoScrollViewPager bd_viewpager;//viewpager容器
    @ViewInject(R.id.iv_pay)
    private TextView iv_pay;//支付账单
    @ViewInject(R.id.view_pay)
    private View view_pay;//支付账单下下划线
    @ViewInject(R.id.iv_recharge)
    private TextView iv_recharge;//充值账单
    @ViewInject(R.id.view_recharge)
    private View view_recharge;//充值账单下下划线
    @ViewInject(R.id.iv_refund)
    private TextView iv_refund;//退款账单
    @ViewInject(R.id.view_refund)
    private View view_refund;//退款账单下下划线
    @ViewInject(R.id.back)
    private ImageView back;//返回

    /**
     * The order of the adds in onCreate fixes each page index: 0 is payment, 1 is recharge, 2 is
     * refund. press jumps to these indices, so changing the order without changing press would put
     * the wrong bill under a tab.
     */
    private List<Fragment> list = new ArrayList<>();//存储fragment的容器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before any injected field is read below, since those fields stay null
        // until then; it also binds press to the tab clicks.
        x.view().inject(this);
        //支付
        PayFragment payFragment = new PayFragment();
       // 充值
        RechargeFragment rechargeFragment = new RechargeFragment();
        //退款
        RefundFragment refundFragment = new RefundFragment();
        list.add(payFragment);
        list.add(rechargeFragment);
        list.add(refundFragment);
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(),list);
        bd_viewpager.setAdapter(adapter);
        // Opening on page 0 without animation and painting the payment tab the same way as its
        // branch in press makes the first screen match a tap on that tab.
        bd_viewpager.setCurrentItem(0, false);;
        iv_pay.setTextColor(Color.parseColor("#49a3f7"));
        view_pay.setVisibility(View.VISIBLE);
        iv_recharge.setTextColor(Color.parseColor("#888a8a"));
        // INVISIBLE rather than GONE keeps each underline's space, so the tab row does not shift
        // when the selection moves.
        view_recharge.setVisibility(View.INVISIBLE);
        iv_refund.setTextColor(Color.parseColor("#888a8a"));
        view_refund.setVisibility(View.INVISIBLE);
    }

    /**
     * Each tab branch sets the page without animation and then resets all three tabs, which keeps
     * exactly one highlighted. A new tab needs its id here and its own reset line in every branch.
     */
    @Event(type = View.OnClickListener.class,value = {R.id.back,R.id.iv_pay,R.id.iv_recharge,R.id.iv_refund})
    private void press(View view){
            switch (view.getId()) {
                case R.id.back://返回
                    finish();
                    break;
                case R.id.iv_pay://支付账单
                    bd_viewpager.setCurrentItem(0, false);
                    iv_pay.setTextColor(Color.parseColor("#49a3f7"));
                    view_pay.setVisibility(View.VISIBLE);
                    iv_recharge.setTextColor(Color.parseColor("#888a8a"));
                    view_recharge.setVisibility(View.INVISIBLE);
                    iv_refund.setTextColor(Color.parseColor("#888a8a"));
                    view_refund.setVisibility(View.INVISIBLE);
                    break;
                case R.id.iv_recharge://充值账单
                    bd_viewpager.setCurrentItem(1, false);
                    iv_pay.setTextColor(Color.parseColor("#888a8a"));
                    view_pay.setVisibility(View.INVISIBLE);
                    iv_recharge.setTextColor(Color.parseColor("#49a3f7"));
                    view_recharge.setVisibility(View.VISIBLE);
                    iv_refund.setTextColor(Color.parseColor("#888a8a"));
                    view_refund.setVisibility(View.INVISIBLE);
                    break;
                case R.id.iv_refund://退款账单
                    bd_viewpager.setCurrentItem(2, false);
                    iv_pay.setTextColor(Color.parseColor("#888a8a"));
                    view_pay.setVisibility(View.INVISIBLE);
                    iv_recharge.setTextColor(Color.parseColor("#888a8a"));
                    view_recharge.setVisibility(View.INVISIBLE);
                    iv_refund.setTextColor(Color.parseColor("#49a3f7"));
                    view_refund.setVisibility(View.VISIBLE);
                    break;
            }
    }



}
