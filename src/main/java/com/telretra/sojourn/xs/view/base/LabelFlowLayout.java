/*
 * Measures and places child views in rows that wrap at the available width, and builds the chip
 * TextViews that the label views of this package fill themselves with. onMeasure and onLayout walk
 * the children in the same order, skip GONE ones and apply the same wrap test with the same
 * mSpacing, so the rows counted while measuring are the rows laid out. The static dp and makeChip
 * helpers are shared with the other label views.
 */
package com.telretra.sojourn.xs.view.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the label groups: lays its children out left to right and wraps them onto new
 * lines, and makes the label chips (grey outline; orange when selected).
 */
class LabelFlowLayout extends ViewGroup {

    /**
     * Gap in pixels, used both between chips on a row and between rows.
     */
    private final int mSpacing;

    LabelFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = dp(context, 8);
    }

    static int dp(Context context, float dp) {
        // Rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5 = 8.0, so 8px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 标签：未选中灰框，选中橙底白字（setSelected 切换） */
    static TextView makeChip(Context context, String text) {
        TextView chip = new TextView(context);
        chip.setText(text);
        chip.setTextSize(13);
        chip.setSingleLine(true);
        int h = dp(context, 12);
        int v = dp(context, 5);
        chip.setPadding(h, v, h, v);
        StateListDrawable bg = new StateListDrawable();
        // The selected state is added first because a StateListDrawable uses the first matching
        // entry, and the empty state set on the next line matches every state; the ColorStateList
        // below keeps the same order for the same reason.
        bg.addState(new int[]{android.R.attr.state_selected}, chipShape(context, 0xffff6600, 0xffff6600));
        bg.addState(new int[]{}, chipShape(context, 0xffffffff, 0xffcccccc));
        chip.setBackground(bg);
        chip.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{0xffffffff, 0xff333333}));
        return chip;
    }

    private static GradientDrawable chipShape(Context context, int fill, int stroke) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fill);
        shape.setStroke(dp(context, 1), stroke);
        shape.setCornerRadius(dp(context, 4));
        return shape;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = getPaddingLeft() + getPaddingRight();
        int usedWidth = 0;
        int lineHeight = 0;
        int height = getPaddingTop() + getPaddingBottom();
        boolean lineEmpty = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child may be at most the inner width wide, so no child claims more than one
            // full row; with an unspecified width there is no limit and nothing ever wraps.
            child.measure(unbounded ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                            : MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth - getPaddingLeft() - getPaddingRight()), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int cw = child.getMeasuredWidth();
            // A row's first child never wraps, so a child as wide as the row takes a row of its
            // own instead of leaving an empty row above it. Example with no padding, width 300 and
            // spacing 16: chips of 120 and 120 give 256; a third chip of 80 needs 256 + 16 + 80 =
            // 352 > 300, so it starts the second row.
            if (!lineEmpty && !unbounded && lineWidth + mSpacing + cw > maxWidth) {
                height += lineHeight + mSpacing;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = getPaddingLeft() + getPaddingRight();
                lineHeight = 0;
                lineEmpty = true;
            }
            lineWidth += (lineEmpty ? 0 : mSpacing) + cw;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            lineEmpty = false;
        }
        height += lineHeight;
        usedWidth = Math.max(usedWidth, lineWidth);
        // usedWidth is the widest row including padding, so a WRAP_CONTENT group takes only the
        // width its rows need.
        setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Same test as in onMeasure: x already holds the spacing after the previous child, so
            // x + cw > right equals lineWidth + mSpacing + cw > width. Children are top-aligned
            // within their row.
            if (x > getPaddingLeft() && x + cw > right) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw + mSpacing;
            lineHeight = Math.max(lineHeight, ch);
        }
    }
}
