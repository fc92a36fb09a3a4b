/*
 * Builds a scrolling row of page titles for a ViewPager and keeps it in step with the pager. The
 * constructor creates the fixed parts: scroll view, title row and a bottom border of height 0.
 * setViewPager stores colours, sizes and paddings, builds the titles through updateTitles and
 * registers a page listener. select is the single place that paints the selected state and scrolls
 * to it; page changes and every setter go through it. titleViews and navLines are parallel arrays
 * indexed by page, so the setters restyle nothing until titles have been built.
 */
package com.example.administrator.xiangpaopassenger.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title strip over a ViewPager: one title per page in a horizontally scrolling row, each with
 * an underline shown under the selected one, and a border line along the bottom. Tapping a title
 * moves the pager; a page change selects its title. Each title TextView carries its index
 * (Integer) as tag. Colours are colour resource ids, text sizes sp, line heights and paddings dp.
 */
public class NavitationLayout extends RelativeLayout {
    private HorizontalScrollView scrollView;
    private LinearLayout titleLayout;
    private View bgLine;
    /**
     * Starts empty, so select and setNavLine do nothing before the first updateTitles.
     */
    private TextView[] titleViews = new TextView[0];
    private View[] navLines = new View[0];
    private ViewPager viewPager;
    private int unselectedColor, selectedColor;
    /**
     * Sizes are in sp; these defaults hold until setViewPager replaces them.
     */
    private int unselectedSize = 14, selectedSize = 16;
    /**
     * Stored already converted to px by setViewPager.
     */
    private int padTopBottom, padLeftRight;
    /**
     * The default 2 is used as raw pixels, since only setNavLine converts from dp. The line colour
     * follows the selected text colour until setNavLine sets its own.
     */
    private int navLineHeight = 2, navLineColor;
    /**
     * Index last passed to select; a rebuild in updateTitles reselects it.
     */
    private int current = 0;

    public NavitationLayout(Context context) {
        this(context, null);
    }

    public NavitationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        // Lets the title row stretch to the strip's width when it is narrower, which the flex
        // weights need.
        scrollView.setFillViewport(true);
        titleLayout = new LinearLayout(context);
        scrollView.addView(titleLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bgLine = new View(context);
        // Height 0 keeps the border invisible until setBgLine gives it a height.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(bgLine, lp);
    }

    private int dp(Context context, int value) {
        // Converts dp to px by the screen density, truncated; e.g. 12 dp at density 2.0 gives 24.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Binds the strip to a pager. padTopBottom / padLeftRight are each title's paddings in dp; with
     * flex the titles share out any spare width of the strip.
     */
    public void setViewPager(Context context, String[] titles, ViewPager viewPager, int unselectedColorRes, int selectedColorRes,
                             int unselectedSize, int selectedSize, int padTopBottom, int padLeftRight, boolean flex) {
        this.viewPager = viewPager;
        this.unselectedColor = ContextCompat.getColor(context, unselectedColorRes);
        this.selectedColor = ContextCompat.getColor(context, selectedColorRes);
        this.navLineColor = selectedColor;
        this.unselectedSize = unselectedSize;
        this.selectedSize = selectedSize;
        // Paddings and colours must be set before updateTitles, because new title views read them
        // when they are created.
        this.padTopBottom = dp(context, padTopBottom);
        this.padLeftRight = dp(context, padLeftRight);
        // Taken from the pager so the page already shown is highlighted from the start.
        current = viewPager.getCurrentItem();
        updateTitles(context, titles, flex);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    //标题变化时刷新，个数不变只改文字
    public void updateTitles(Context context, String[] titles, boolean flex) {
        // With an unchanged count, only the texts change; the views, their styles and click
        // listeners stay.
        if (titles.length == titleViews.length) {
            for (int i = 0; i < titles.length; i++) {
                titleViews[i].setText(titles[i]);
            }
            return;
        }
        titleLayout.removeAllViews();
        titleViews = new TextView[titles.length];
        navLines = new View[titles.length];
        for (int i = 0; i < titles.length; i++) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            TextView tv = new TextView(context);
            tv.setText(titles[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(padLeftRight, padTopBottom, padLeftRight, padTopBottom);
            tv.setTag(i);
            // A final copy of the index for the click listener of this title.
            final int position = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            // The text takes the height left over (weight 1, height 0); the underline below keeps
            // its fixed height.
            item.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            View line = new View(context);
            item.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, navLineHeight));
            // With flex each item has weight 1 and they share any spare width; with weight 0 they
            // keep their own width and the row scrolls.
            titleLayout.addView(item, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, flex ? 1 : 0));
            titleViews[i] = tv;
            navLines[i] = line;
        }
        // Paints the new views. If current is past the new count, no title is highlighted and
        // nothing scrolls.
        select(current);
    }

    //下边框
    public void setBgLine(Context context, int height, int colorRes) {
        // The height argument is in dp.
        bgLine.getLayoutParams().height = dp(context, height);
        bgLine.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        bgLine.requestLayout();
    }

    //选中标题下的线
    public void setNavLine(Context context, int height, int colorRes, int position) {
        navLineHeight = dp(context, height);
        navLineColor = ContextCompat.getColor(context, colorRes);
        // Existing lines take the new height here; lines built later read navLineHeight when
        // created.
        for (View line : navLines) {
            line.getLayoutParams().height = navLineHeight;
            line.requestLayout();
        }
        // Also changes the highlighted title to position, without moving the pager.
        select(position);
    }

    public void setSelectedTxtColor(Context context, int colorRes, int size, int position) {
        selectedColor = ContextCompat.getColor(context, colorRes);
        selectedSize = size;
        // Like setNavLine, this highlights position without moving the pager.
        select(position);
    }

    /**
     * Repaints every title and underline, so only one ever shows as selected.
     */
    private void select(int position) {
        current = position;
        for (int i = 0; i < titleViews.length; i++) {
            boolean on = i == position;
            titleViews[i].setTextColor(on ? selectedColor : unselectedColor);
            titleViews[i].setTextSize(on ? selectedSize : unselectedSize);
            navLines[i].setBackgroundColor(on ? navLineColor : Color.TRANSPARENT);
        }
        // An out-of-range position still clears all highlights but skips the scroll.
        if (position >= 0 && position < titleViews.length) {
            final View item = (View) titleViews[position].getParent();
            // Posted so the widths are measured before use. It centres the item: left 500, strip
            // 1080 and item 200 give 500 - 440 = 60. HorizontalScrollView clamps targets beyond
            // either end of the row.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(item.getLeft() - (scrollView.getWidth() - item.getWidth()) / 2, 0);
                }
            });
        }
    }
}
