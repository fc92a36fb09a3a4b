/*
 * Turns touches into an ordered list of grid-point ids and draws the pad from that list.
 * onTouchEvent stores the latest finger position in moveX/moveY. On down and move it grows the
 * shared selected list and reports each new id at once; on up it hands a copy to getAnswer and
 * empties the list. onDraw reads the same list and finger position, so every touch event ends with
 * invalidate. Point centres and the radius are computed from the current size and padding on each
 * call, so nothing goes stale after a resize.
 */
package com.example.administrator.xiangpaopassenger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture-password pad: a 3x3 grid of points numbered 1..9 row by row, each in the centre of
 * its third of the width and height inside the padding. Drawing across the points selects each one once; when the
 * finger lifts, the ids in the order touched go to getAnswer and the pad clears.
 */
public class GestureLockViewGroup extends ViewGroup {

    public interface OnGestureLockViewListener {
        //每选中一个点
        void onBlockSelected(int cId);

        //手指抬起，按顺序返回选中的点
        void getAnswer(List<Integer> answer);
    }

    /**
     * May stay null; both callbacks are then skipped and the pad still draws the selection.
     */
    private OnGestureLockViewListener onGestureLockViewListener;
    /**
     * Ids in the order touched; the contains check in onTouchEvent keeps each id at most once.
     * Emptied on up and on cancel.
     */
    private List<Integer> selected = new ArrayList<>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Last touch position in view coordinates, the free end of the trailing line in onDraw.
     */
    private float moveX, moveY;

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this the points and lines would never be
        // painted.
        setWillNotDraw(false);
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener onGestureLockViewListener) {
        this.onGestureLockViewListener = onGestureLockViewListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Square when the height is free to follow the width.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // AT_MOST caps the height at the width, e.g. width 900 with at most 1200 gives 900;
            // UNSPECIFIED copies the width.
            h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(w, h) : w;
        }
        setMeasuredDimension(w, h);
    }

    /**
     * There are no child views to place: the points are painted in onDraw.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private float centerX(int id) {
        // Column (id - 1) % 3 picks 1/6, 3/6 or 5/6 of the inner width; e.g. width 600 with no
        // padding and id 5 gives column 1, so 600 * 3 / 6 = 300.
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * (2 * ((id - 1) % 3) + 1) / 6f;
    }

    private float centerY(int id) {
        // Row (id - 1) / 3 works the same way on the height; id 7 is row 2, at 5/6 of the inner
        // height.
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) * (2 * ((id - 1) / 3) + 1) / 6f;
    }

    private float radius() {
        // A tenth of the smaller inner side, e.g. 60 for a 600x600 pad; onDraw also derives the
        // stroke width and the inner dot from it.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 10f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        moveX = event.getX();
        moveY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Keeps a scrolling parent from taking over the gesture while the finger is
                // drawing.
                getParent().requestDisallowInterceptTouchEvent(true);
                for (int id = 1; id <= 9; id++) {
                    float dx = moveX - centerX(id), dy = moveY - centerY(id);
                    // The test compares squared distances with (1.5r)², so a touch counts up to
                    // 1.5 radii from a centre: with r = 60, within 90 px. Only points under the
                    // finger at each event are checked, so a fast move can pass over a point
                    // without selecting it.
                    if (!selected.contains(id) && dx * dx + dy * dy <= radius() * radius() * 2.25f) {
                        selected.add(id);
                        if (onGestureLockViewListener != null) {
                            onGestureLockViewListener.onBlockSelected(id);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The copy lets the list be cleared before the listener runs without emptying what
                // it receives; lifting without touching any point reports nothing.
                List<Integer> answer = new ArrayList<>(selected);
                selected.clear();
                if (!answer.isEmpty() && onGestureLockViewListener != null) {
                    onGestureLockViewListener.getAnswer(answer);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without calling getAnswer.
                selected.clear();
                break;
        }
        invalidate();
        // Returning true for ACTION_DOWN is what makes the later move and up events of the gesture
        // arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        paint.setStrokeWidth(r / 8);
        for (int id = 1; id <= 9; id++) {
            boolean on = selected.contains(id);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(on ? Color.parseColor("#49a3f7") : Color.parseColor("#cccccc"));
            canvas.drawCircle(centerX(id), centerY(id), r, paint);
            if (on) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(id), centerY(id), r / 3, paint);
            }
        }
        //连线，最后一段跟随手指
        paint.setColor(Color.parseColor("#49a3f7"));
        // Each selected point is joined to the next one; the last is joined to the finger. After
        // up the list is empty, so no lines remain.
        for (int i = 0; i < selected.size(); i++) {
            int from = selected.get(i);
            if (i + 1 < selected.size()) {
                int to = selected.get(i + 1);
                canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
            } else {
                canvas.drawLine(centerX(from), centerY(from), moveX, moveY, paint);
            }
        }
    }
}
