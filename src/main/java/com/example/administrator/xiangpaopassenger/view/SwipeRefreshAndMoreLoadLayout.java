/*
 * Finds the first ListView in its own subtree, becomes its scroll listener and drives a single
 * footer TextView through setLoading. isLoading gates both the footer (added once, removed once)
 * and the scroll trigger, so onLoadMore cannot fire again until the owner calls setLoading(false).
 * The list is looked up after inflation, after each layout while none is found, and in setLoading.
 */
package com.example.administrator.xiangpaopassenger.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh plus "load more": when the user stops scrolling the ListView inside with its
 * last row in sight, and no load is running, it shows a footer row and calls onLoadMore(). The
 * owner ends the load with setLoading(false).
 */
public class SwipeRefreshAndMoreLoadLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private ListView listView;
    private TextView footer;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Also set when no list was found, so the trigger stays blocked until setLoading(false).
     */
    private boolean isLoading = false;

    public SwipeRefreshAndMoreLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshAndMoreLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        // 12 dp of padding on every side, in pixels.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.setText("正在加载...");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findListView(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Covers a list added in code after inflation; the search stops once one is found.
        if (listView == null) {
            findListView(this);
        }
    }

    //找到布局里的ListView并监听它的滑动
    private void findListView(ViewGroup group) {
        // Depth-first, stopping at the first ListView. setOnScrollListener replaces any scroll
        // listener the list already had.
        for (int i = 0; i < group.getChildCount() && listView == null; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                listView = (ListView) child;
                listView.setOnScrollListener(this);
            } else if (child instanceof ViewGroup) {
                findListView((ViewGroup) child);
            }
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    //显示或隐藏列表底部的加载中
    public void setLoading(boolean loading) {
        if (listView == null) {
            findListView(this);
        }
        if (listView != null && footer != null) {
            if (loading && !isLoading) {
                // The footer is not selectable and carries no data, so the adapter yields null for
                // its item. The isLoading checks prevent adding it twice or removing it when
                // absent.
                listView.addFooterView(footer, null, false);
            } else if (!loading && isLoading) {
                listView.removeFooterView(footer);
            }
        }
        isLoading = loading;
    }

    /**
     * Changes only the footer's text; it shows while a load runs.
     */
    public void setLoadingContext(String text) {
        if (footer != null) {
            footer.setText(text);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a scroll the user made counts, so a short list that merely fits on the screen does
        // not load again after every layout.
        if (scrollState == SCROLL_STATE_IDLE && !isLoading && onLoadMoreListener != null
                && view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
            setLoading(true);
            onLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
