/*
 * The selection is a fractional position in item units, clamped to 0..size-1. A drag moves the
 * position directly. A fling runs a Scroller in pixels that computeScroll converts back, snapping
 * to the nearest item when it stops. A tap jumps to the row under the finger. onDraw paints the
 * rows near the position, offset and faded by their distance from the middle line.
 */
package com.bytedance.ttgame.sdk.module.account.agegate.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/** A vertical scroll picker of strings: drag, fling or tap an item to bring it to the middle, where it is selected. */
public class StringScrollPicker extends View {
    private static final int VISIBLE_ITEMS = 5;

    private final List<String> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final GestureDetector detector;
    /** Position of the middle line, in items (the selected item is its rounded value). */
    private float position;

    public StringScrollPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StringScrollPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        scroller = new Scroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // This stops a running fling so a touch catches the list where it is. Returning
                // true lets the detector follow the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Pixels are turned into items. In a 240 px view, rows are 48 px, so scrolling 24
                // px up (dy 24) adds 0.5.
                position = clamp(position + dy / itemHeight());
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                int h = (int) itemHeight();
                // The fling works in pixels, starting at position*h with the velocity negated so
                // an upward fling raises the position. The range is 0..(size-1)*h, for example
                // 0..432 for 10 rows of 48 px.
                scroller.fling(0, (int) (position * h), 0, (int) -vy, 0, 0, 0, Math.max(0, data.size() - 1) * h);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The tap's offset from the middle is converted to items and added to the
                // position. For example, position 3 with a tap 96 px below the middle and 48 px
                // rows selects 5, and setSelectedPosition clamps the result.
                setSelectedPosition(Math.round(position + (e.getY() - getHeight() / 2f) / itemHeight()));
                return true;
            }
        });
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        // This re-clamps the selection to the new list. For example, position 8 in a list shrunk
        // to 5 items becomes 4.
        setSelectedPosition(getSelectedPosition());
    }

    public int getSelectedPosition() {
        return Math.round(clamp(position));
    }

    public void setSelectedPosition(int selected) {
        scroller.forceFinished(true);
        position = clamp(selected);
        invalidate();
    }

    public String getSelectedItem() {
        return data.isEmpty() ? null : data.get(getSelectedPosition());
    }

    /** Selects the item equal to {@code item}; nothing changes if there is none. */
    public void setCurrentSelectedItem(String item) {
        int index = data.indexOf(item);
        if (index >= 0) {
            setSelectedPosition(index);
        }
    }

    private float clamp(float p) {
        // With empty data the upper bound is -1, so the result is max(0, -1) = 0, and
        // getSelectedItem checks for emptiness before reading.
        return Math.max(0, Math.min(p, data.size() - 1));
    }

    private float itemHeight() {
        // The height is split into five rows. The floor of 1 avoids division by zero before
        // layout, while the height is still 0.
        return Math.max(1, getHeight() / (float) VISIBLE_ITEMS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The picker snaps on release only when no fling is running, because a running fling is
        // snapped by computeScroll when it ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            setSelectedPosition(getSelectedPosition());
        }
        return handled;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            position = clamp(scroller.getCurrY() / itemHeight());
            if (scroller.isFinished()) {
                // When the fling is done, the position is rounded to a whole item so it rests on a
                // row.
                position = getSelectedPosition();
            }
            // Requesting another frame makes computeScroll run again until computeScrollOffset
            // reports the scroller done.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float middle = getHeight() / 2f;
        // Half of ascent plus descent, negated, centres the text vertically on the row's y.
        float baseline = -(paint.descent() + paint.ascent()) / 2;
        // The loop draws one row beyond each visible half. For example, position 6.4 draws rows
        // 3..9, trimmed to the list bounds.
        int first = Math.max(0, (int) position - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(data.size() - 1, (int) position + VISIBLE_ITEMS / 2 + 1);
        for (int i = first; i <= last; i++) {
            float distance = Math.abs(i - position);
            paint.setColor(i == getSelectedPosition() ? Color.BLACK : Color.GRAY);
            // Opacity is 1 - distance/3 with a floor of 0.2. Distance 0 gives 255, 1.5 gives 127,
            // and 3 or more gives 51.
            paint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / (VISIBLE_ITEMS / 2 + 1))));
            // Each row sits (i - position) rows from the middle line, so a fractional position
            // slides every row smoothly.
            canvas.drawText(data.get(i), getWidth() / 2f, middle + (i - position) * h + baseline, paint);
        }
    }
}
