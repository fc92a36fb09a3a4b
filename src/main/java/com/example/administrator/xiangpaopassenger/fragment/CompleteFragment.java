/*
 * Lists completed orders by reusing DoingFragment with status set to "complete".
 */
package com.example.administrator.xiangpaopassenger.fragment;

/**
 * 已完成的订单:沿用DoingFragment的代码和布局,只换请求的状态,行和列表是本页自己的
 */
public class CompleteFragment extends DoingFragment {
    public CompleteFragment() {
        status = "complete";
    }
}
