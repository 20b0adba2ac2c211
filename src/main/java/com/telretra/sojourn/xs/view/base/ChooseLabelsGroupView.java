package com.telretra.sojourn.xs.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapping group of toggle chips, at most maxSel of them selected (no limit unless set).
 * A tap toggles a chip and reports the new selection through choose(); a tap that would select
 * more than maxSel changes nothing and calls chooseMaxTip(maxSel) instead.
 * setChecked() selects quietly (no callback), for restoring a saved selection.
 */
public class ChooseLabelsGroupView extends LabelFlowLayout {

    public interface ChooseCallBack {
        void choose(List<String> selected);

        void chooseMaxTip(int max);
    }

    private int mMaxSel = Integer.MAX_VALUE;
    private ChooseCallBack mCallBack;

    public ChooseLabelsGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxSel(int maxSel) {
        mMaxSel = maxSel;
    }

    public void setChooseCallBack(ChooseCallBack callBack) {
        mCallBack = callBack;
    }

    /** 设置可选标签，清空已选 */
    public void setCheckData(List<String> data) {
        removeAllViews();
        for (String label : data) {
            final TextView chip = makeChip(getContext(), label);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(chip);
                }
            });
            addView(chip);
        }
    }

    public void setChecked(String label) {
        if (getSelectedData().size() >= mMaxSel) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            TextView chip = (TextView) getChildAt(i);
            if (!chip.isSelected() && chip.getText().toString().equals(label)) {
                chip.setSelected(true);
                return;
            }
        }
    }

    /** 已选标签（按显示顺序，每次返回新列表） */
    public List<String> getSelectedData() {
        List<String> selected = new ArrayList<String>();
        for (int i = 0; i < getChildCount(); i++) {
            TextView chip = (TextView) getChildAt(i);
            if (chip.isSelected()) {
                selected.add(chip.getText().toString());
            }
        }
        return selected;
    }

    private void toggle(TextView chip) {
        if (!chip.isSelected() && getSelectedData().size() >= mMaxSel) {
            if (mCallBack != null) {
                mCallBack.chooseMaxTip(mMaxSel);
            }
            return;
        }
        chip.setSelected(!chip.isSelected());
        if (mCallBack != null) {
            mCallBack.choose(getSelectedData());
        }
    }
}
