/*
 * Collects up to six digits in one StringBuilder and mirrors its length into six boxes. Every key
 * press goes to onClick, which edits digits and calls showBoxes to redraw the dots. The finish
 * callback fires on the press that brings the count to six. setVisibility(VISIBLE) clears the
 * digits, so getStrPassword returns the entry only until the panel is next shown.
 */
package com.example.administrator.xiangpaopassenger.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.R;
import com.example.administrator.xiangpaopassenger.util.OnPasswordInputFinish;

/**
 * The numeric pay-password panel: a title bar (closes the panel), six boxes that show a dot per
 * digit and its own keypad. Each key carries its digit as tag ("0".."9"), the delete key "del".
 * When the sixth digit is in, the OnPasswordInputFinish is called; the digits are kept until
 * deleted or the panel is shown again.
 */
public class PasswordView extends LinearLayout implements View.OnClickListener {
    /**
     * Sets the number of boxes, the cap in onClick and the count that triggers the finish
     * callback.
     */
    private static final int LENGTH = 6;
    private StringBuilder digits = new StringBuilder();
    private TextView[] boxes = new TextView[LENGTH];
    private View rl_pv_title;
    private OnPasswordInputFinish onPasswordInputFinish;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        setBackgroundColor(Color.WHITE);
        // A clickable view consumes the touches it gets, so taps on empty parts of the panel do
        // not reach views behind it.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.view_password, this);
        rl_pv_title = findViewById(R.id.rl_pv_title);
        findViewById(R.id.tv_pv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden setVisibility; hiding does not clear the digits.
                setVisibility(GONE);
            }
        });
        // Used to make each key 52 dp tall.
        float density = context.getResources().getDisplayMetrics().density;
        //六个密码框
        LinearLayout ll_pv_boxes = (LinearLayout) findViewById(R.id.ll_pv_boxes);
        for (int i = 0; i < LENGTH; i++) {
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            // The border stroke is 1 px wide.
            border.setStroke(1, Color.parseColor("#cccccc"));
            boxes[i] = new TextView(context);
            boxes[i].setBackgroundDrawable(border);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextColor(Color.parseColor("#333333"));
            boxes[i].setTextSize(20);
            // Zero width with weight 1 gives the six boxes equal shares of the row.
            ll_pv_boxes.addView(boxes[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        //数字键盘，最后一行是 空、0、删除
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "del"};
        LinearLayout ll_pv_keys = (LinearLayout) findViewById(R.id.ll_pv_keys);
        // Fills the keypad row by row, r * 3 + c indexing keys; e.g. r = 3, c = 2 gives index 11,
        // the delete key.
        for (int r = 0; r < 4; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 3; c++) {
                String key = keys[r * 3 + c];
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(22);
                tv.setTextColor(Color.parseColor("#333333"));
                tv.setBackgroundColor(key.length() == 0 ? Color.parseColor("#eeeeee") : Color.WHITE);
                // The blank key gets no tag and no listener, so onClick only ever sees keys that
                // carry a tag.
                if (key.length() > 0) {
                    tv.setText(key.equals("del") ? "删除" : key);
                    tv.setTag(key);
                    tv.setOnClickListener(this);
                }
                LayoutParams lp = new LayoutParams(0, (int) (52 * density), 1);
                // One-pixel gaps above each key and right of the first two columns let the panel
                // show through as grid lines.
                lp.setMargins(0, 1, c < 2 ? 1 : 0, 0);
                row.addView(tv, lp);
            }
            ll_pv_keys.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is either a digit or "del", as set when the keypad was built.
        String key = (String) v.getTag();
        if (key.equals("del")) {
            // Deleting with no digits entered only refreshes the boxes.
            if (digits.length() > 0) {
                digits.deleteCharAt(digits.length() - 1);
            }
            showBoxes();
        } else if (digits.length() < LENGTH) {
            digits.append(key);
            showBoxes();
            if (digits.length() == LENGTH && onPasswordInputFinish != null) {
                onPasswordInputFinish.inputFinish();
            }
        }
    }

    private void showBoxes() {
        for (int i = 0; i < LENGTH; i++) {
            boxes[i].setText(i < digits.length() ? "●" : "");
        }
    }

    // Showing the panel again (e.g. after a wrong password) starts with empty boxes.
    @Override
    public void setVisibility(int visibility) {
        // Field initialisers run only after the superclass constructor, so digits is null if this
        // is called while that constructor runs; the check avoids failing then.
        if (visibility == VISIBLE && digits != null) {
            digits.setLength(0);
            showBoxes();
        }
        super.setVisibility(visibility);
    }

    public void setOnFinishInput(OnPasswordInputFinish onPasswordInputFinish) {
        this.onPasswordInputFinish = onPasswordInputFinish;
    }

    public String getStrPassword() {
        // Holds from zero to six digits, depending on how far entry has gone.
        return digits.toString();
    }

    //隐藏标题栏（修改密码页面自带标题）
    public void dismissTitle() {
        // Only the title bar hides; the boxes and keypad stay.
        rl_pv_title.setVisibility(GONE);
    }
}
