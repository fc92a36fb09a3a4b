/*
 * Keeps one rating value, star, and colours the five star TextViews from it. Taps and outside
 * calls both go through setStar, which clamps the value to 0..5 and rounds it up by the step size
 * before showStars repaints. setStepSize reapplies the rounding to the current value.
 */
package com.example.administrator.xiangpaopassenger.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of five stars (children 0..4). While the bar is clickable, tapping star n sets the rating
 * to n and reports it. setStar shows a rating; with StepSize.Half a remaining half shows as a
 * paler star, with StepSize.Full the rating is rounded up to whole stars.
 */
public class RatingBar extends LinearLayout {

    public enum StepSize {
        Half, Full
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    /**
     * The number of star children; showStars reads children 0 to COUNT - 1.
     */
    private static final int COUNT = 5;
    private float star = 0;
    /**
     * Full by default, so fractions round up to whole stars until Half is set.
     */
    private StepSize stepSize = StepSize.Full;
    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < COUNT; i++) {
            final TextView tv = new TextView(context);
            tv.setText("★");
            tv.setTextSize(30);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(8, 0, 8, 0);
            final int n = i + 1;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener registered on each star view does nothing unless the bar itself
                    // is marked clickable.
                    if (isClickable()) {
                        setStar(n);
                        if (onRatingChangeListener != null) {
                            onRatingChangeListener.onRatingChange(star);
                        }
                    }
                }
            });
            addView(tv);
        }
        showStars();
    }

    public void setStar(float starCount) {
        if (starCount < 0) {
            starCount = 0;
        } else if (starCount > COUNT) {
            starCount = COUNT;
        }
        // Full rounds 3.2 up to 4. Half gives ceil(6.4) / 2 = 3.5, and 3.5 stays 3.5.
        star = stepSize == StepSize.Full ? (float) Math.ceil(starCount) : (float) Math.ceil(starCount * 2) / 2;
        showStars();
    }

    public void setStepSize(StepSize stepSize) {
        this.stepSize = stepSize;
        // Switching from Half to Full turns 3.5 into 4; switching to Half leaves whole numbers as
        // they are.
        setStar(star);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    private void showStars() {
        for (int i = 0; i < COUNT; i++) {
            // Star i is full when i + 1 <= star and half when i + 0.5 <= star. For 3.5, stars 0 to
            // 2 are full, star 3 is half and star 4 is grey.
            int color = i + 1 <= star ? Color.parseColor("#ffb400")
                    : (i + 0.5f <= star ? Color.parseColor("#ffdd88") : Color.parseColor("#dddddd"));
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }
}
