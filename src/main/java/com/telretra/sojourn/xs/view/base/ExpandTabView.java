/*
 * Builds one equal-width toggle tab per title and shows the matching view in one shared
 * PopupWindow anchored below the bar. mSelected holds the open tab's index, or -1. Every close
 * path ends in clearSelection, either directly or through the popup's dismiss listener, so tab
 * check states follow the popup. The popup is created on first use and reused; switching tabs
 * swaps the holder's content.
 */
package com.telretra.sojourn.xs.view.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * Filter bar: a row of toggle tabs. Tapping a tab drops its view down below the bar; tapping it
 * again, tapping the dimmed area below, or onPressBack() closes it. The tab titles stay as set.
 */
public class ExpandTabView extends LinearLayout {

    private final ArrayList<ToggleButton> mTabs = new ArrayList<ToggleButton>();
    private final ArrayList<View> mViews = new ArrayList<View>();
    private PopupWindow mPopup;
    private FrameLayout mHolder;
    private int mSelected = -1;

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * titles.get(i) is the title of the tab that shows views.get(i).
     */
    public void setValue(ArrayList<String> titles, ArrayList<View> views) {
        // Closing any open dropdown first resets mSelected, so no stale index survives into the
        // new tab list.
        onPressBack();
        removeAllViews();
        mTabs.clear();
        mViews.clear();
        // views may be shorter than titles; tapping a tab that has no view only clears the
        // selection (see showTab).
        mViews.addAll(views);
        ColorStateList textColors = new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}}, new int[]{0xffff6600, 0xff333333});
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            ToggleButton tab = new ToggleButton(getContext());
            tab.setTextOn(titles.get(i));
            tab.setTextOff(titles.get(i));
            tab.setChecked(false);
            tab.setTextSize(14);
            tab.setTextColor(textColors);
            tab.setSingleLine(true);
            tab.setEllipsize(TextUtils.TruncateAt.END);
            tab.setBackgroundColor(0xffffffff);
            // The ToggleButton has already flipped its own check state when onClick runs; showTab
            // and clearSelection overwrite it so the check states match mSelected.
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelected == index) {
                        onPressBack();
                    } else {
                        showTab(index);
                    }
                }
            });
            mTabs.add(tab);
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * Closes the open dropdown. Returns true if one was open.
     */
    public boolean onPressBack() {
        // Dismissing does not clear the selection here; the dismiss listener set in createPopup
        // does.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
            return true;
        }
        clearSelection();
        return false;
    }

    private void clearSelection() {
        mSelected = -1;
        for (ToggleButton tab : mTabs) {
            tab.setChecked(false);
        }
    }

    private void showTab(int index) {
        if (index >= mViews.size()) {
            clearSelection();
            return;
        }
        mSelected = index;
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setChecked(i == index);
        }
        if (mPopup == null) {
            createPopup();
        }
        View view = mViews.get(index);
        mHolder.removeAllViews();
        // A View can have only one parent, so it is detached from its previous one first; addView
        // would throw otherwise.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mHolder.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // When another tab's view is already showing, only the holder content changes and the
        // popup keeps its position and height.
        if (!mPopup.isShowing()) {
            // 下拉框盖住标签栏以下的整个区域
            int[] location = new int[2];
            getLocationOnScreen(location);
            Rect frame = new Rect();
            getWindowVisibleDisplayFrame(frame);
            // The height spans from the bar's bottom edge to the bottom of the visible frame. For
            // example, frame bottom 1800, bar top 200 and bar height 100 give 1500 px. A
            // non-positive result falls back to WRAP_CONTENT.
            int height = frame.bottom - location[1] - getHeight();
            mPopup.setHeight(height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopup.showAsDropDown(this);
        }
    }

    private void createPopup() {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(VERTICAL);
        mHolder = new FrameLayout(getContext());
        content.addView(mHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View dim = new View(getContext());
        dim.setBackgroundColor(0x80000000);
        dim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPressBack();
            }
        });
        // Zero height with weight 1 lets the dim view fill whatever height the holder leaves, so
        // taps below the content close the dropdown.
        content.addView(dim, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clearSelection();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissing before detach keeps the popup from outliving the window it is anchored to.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
