// Stand-in for the wheel date picker's WheelView (a UI library, not rebuilt): shows its current item
// with its label in the middle and the items before and after it above and below. A vertical drag
// moves one item per item height (finger up = next item), a tap above or below the middle moves one
// item back or on; the move wraps when cyclic (else stops at the ends) and the scrolling listeners
// hear onScrollingStarted, then onScrollingFinished when the finger lifts.
package com.byl.datepicker.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private NumericWheelAdapter adapter;
    private String label;
    private boolean cyclic;
    private int currentItem;

    private float lastStepY;
    private boolean scrolling;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        int count = itemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * An out-of-range index is wrapped or clamped here, while the library's WheelView ignores an
     * out-of-range index on a wheel that is not cyclic.
     */
    public void setCurrentItem(int index) {
        if (itemsCount() == 0) {
            return;
        }
        currentItem = normalize(index);
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** The index moved into range (there is at least one item): wrapped when cyclic, else clamped. */
    private int normalize(int index) {
        int count = itemsCount();
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    private int itemHeight() {
        return (int) (paint.getTextSize() * 2);
    }

    private void step(int delta) {
        if (itemsCount() == 0) {
            return;
        }
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
        currentItem = normalize(currentItem + delta);
        invalidate();
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
    }

    /**
     * The wheel moves only in whole-item steps, with no fling, animation or partial offset, while
     * the library's WheelView scrolls smoothly and settles on the nearest item after a fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int h = itemHeight();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastStepY = y;
                scrolling = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                while (y - lastStepY <= -h) {
                    step(1);
                    lastStepY -= h;
                }
                while (y - lastStepY >= h) {
                    step(-1);
                    lastStepY += h;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!scrolling) {
                    float middle = getHeight() / 2f;
                    if (y < middle - h / 2f) {
                        step(-1);
                    } else if (y > middle + h / 2f) {
                        step(1);
                    }
                }
                finishScrolling();
                return true;
            case MotionEvent.ACTION_CANCEL:
                finishScrolling();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        int count = itemsCount();
        if (count > 0) {
            textWidth = Math.max(paint.measureText(adapter.getItem(0)), paint.measureText(adapter.getItem(count - 1)));
        }
        if (label != null) {
            textWidth += paint.measureText(" " + label);
        }
        int width = (int) Math.ceil(textWidth + paint.getTextSize()) + getPaddingLeft() + getPaddingRight();
        int height = 3 * itemHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int h = itemHeight();
        float x = getWidth() / 2f;
        float middle = getHeight() / 2f;
        float baseline = middle - (paint.ascent() + paint.descent()) / 2f;

        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, middle - h / 2f, getWidth(), middle - h / 2f, paint);
        canvas.drawLine(0, middle + h / 2f, getWidth(), middle + h / 2f, paint);

        paint.setColor(Color.GRAY);
        for (int offset = -1; offset <= 1; offset += 2) {
            int index = currentItem + offset;
            if (cyclic || (index >= 0 && index < count)) {
                canvas.drawText(adapter.getItem(normalize(index)), x, baseline + offset * h, paint);
            }
        }

        paint.setColor(Color.BLACK);
        String text = adapter.getItem(currentItem);
        canvas.drawText(label != null ? text + " " + label : text, x, baseline, paint);
    }
}
