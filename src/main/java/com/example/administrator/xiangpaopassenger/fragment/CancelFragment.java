/*
 * Lists cancelled orders by reusing DoingFragment with status set to "cancel".
 */
package com.example.administrator.xiangpaopassenger.fragment;

/**
 * 已取消的订单:沿用DoingFragment的代码和布局,只换请求的状态,行和列表是本页自己的
 */
public class CancelFragment extends DoingFragment {
    public CancelFragment() {
        status = "cancel";
    }
}
