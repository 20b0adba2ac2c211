/*
 * Draws a vertical picker whose state is mCurrentItem plus mOffset, the pixel offset of the rows
 * from their resting place. Drags from the GestureDetector and fling steps from the Scroller both
 * go through scrollByPixels, which turns the offset into whole-item steps and calls changeItem,
 * the one place that notifies listeners. When a gesture or fling ends, the offset is set back to
 * 0, so the current item snaps to the center. setViewAdapter must be called before the wheel shows
 * anything or accepts touches, since both need items.
 */
package com.telretra.sojourn.xs.view.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.telretra.sojourn.xs.view.base.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows visibleItems rows of its adapter's items with the current item
 * in the middle row. Dragging or flinging moves the current item; every change of the current
 * item (by touch or by setCurrentItem) is told to the changing listeners.
 */
public class WheelView extends View {

    private ArrayWheelAdapter<?> mAdapter;
    private int mCurrentItem = 0;
    private int mVisibleItems = 5;
    /** 拖动偏移（像素），正值表示向下拖向前面的项 */
    private float mOffset = 0;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;
    /**
     * Scroller position seen at the previous computeScroll, so each frame passes on only the
     * difference.
     */
    private int mLastScrollY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        mLinePaint.setColor(0xffdddddd);
        mLinePaint.setStrokeWidth(Math.max(1, density));
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling, so the finger takes over from wherever the
                // wheel is.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old y minus the new y, so its negation moves the rows with the
                // finger: dragging down gives a positive value.
                scrollByPixels(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastScrollY = 0;
                // The fling starts at 0 with very wide bounds; computeScroll feeds its movement to
                // scrollByPixels and ends it at either end of the items.
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * Shows the adapter's items. The current item is kept if the new items have it, else it
     * becomes the last one (without telling the listeners).
     */
    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        // The adapter's text size replaces the one set in the constructor, and with it the row
        // height and the minimum width.
        mTextPaint.setTextSize(adapter.getTextSize());
        mScroller.forceFinished(true);
        mOffset = 0;
        int count = adapter.getItemsCount();
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** 超出范围的位置被忽略 */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        mScroller.forceFinished(true);
        mOffset = 0;
        changeItem(index);
        invalidate();
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int getItemHeight() {
        // Rows are 2.2 times the text size: 16sp at scaled density 3 gives 48px text and rows of
        // (int) 105.6 = 105px.
        return (int) (mTextPaint.getTextSize() * 2.2f);
    }

    private void changeItem(int newItem) {
        if (newItem == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = newItem;
        // Listeners are called over a copy, so one may add a listener during its call without
        // breaking the loop.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, old, newItem);
        }
    }

    /**
     * Moves the wheel by dy pixels, stepping the current item each half row.
     * Returns false when the wheel stopped at its first or last item.
     */
    private boolean scrollByPixels(float dy) {
        int count = getItemsCount();
        if (count == 0) {
            return false;
        }
        // Example with 105px rows, so half is 52.5: an offset of 0 plus dy 60 is past half, so the
        // item steps back by one and the offset becomes 60 - 105 = -45. On the first item the
        // offset stays above half instead, is clamped to 52.5, and false is returned.
        float half = getItemHeight() / 2f;
        int newItem = mCurrentItem;
        mOffset += dy;
        while (mOffset > half && newItem > 0) {
            mOffset -= 2 * half;
            newItem--;
        }
        while (mOffset < -half && newItem < count - 1) {
            mOffset += 2 * half;
            newItem++;
        }
        boolean free = true;
        if (mOffset > half || mOffset < -half) {
            mOffset = Math.max(-half, Math.min(half, mOffset));
            free = false;
        }
        changeItem(newItem);
        invalidate();
        return free;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops parents such as a ScrollView from taking the vertical drag away from the
            // wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // While a fling runs, the snap waits until computeScroll sees the scroller finish.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            mOffset = 0;
            invalidate();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // At the first or last item the fling is ended at once instead of running on against
            // the stop.
            if (!scrollByPixels(y - mLastScrollY)) {
                mScroller.forceFinished(true);
            }
            mLastScrollY = y;
            if (mScroller.isFinished()) {
                // 停下后对齐到当前项
                mOffset = 0;
                invalidate();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width for about five text-size widths; height for mVisibleItems rows.
        int minWidth = (int) (mTextPaint.getTextSize() * 5) + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(minWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mLinePaint);

        int count = getItemsCount();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Offset that centers the text's ascent-to-descent box on y, instead of putting the
        // baseline there.
        float baseline = -(fm.ascent + fm.descent) / 2f;
        float textWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        // One extra row on each side: with 5 visible items, rows -3 to 3 are drawn, so a row
        // sliding in at an edge is already drawn while the offset is not zero.
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + mOffset;
            // The row whose center lies within half a row of the middle is drawn dark; the others
            // are drawn grey.
            mTextPaint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? 0xff333333 : 0xffaaaaaa);
            CharSequence text = TextUtils.ellipsize(mAdapter.getItemText(index), mTextPaint, textWidth,
                    TextUtils.TruncateAt.END);
            canvas.drawText(text, 0, text.length(), centerX, y + baseline, mTextPaint);
        }
    }
}
