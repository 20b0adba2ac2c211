package com.telretra.sojourn.xs.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One line of label chips (a summary of a group's picks); what does not fit is cut off.
 */
public class LabelSingleLineView extends LinearLayout {

    public LabelSingleLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** 用新的标签替换这一行 */
    public void addLabelView(Context context, List<String> labels) {
        removeAllViews();
        for (String label : labels) {
            TextView chip = LabelFlowLayout.makeChip(context, label);
            chip.setSelected(true);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = LabelFlowLayout.dp(context, 8);
            addView(chip, lp);
        }
    }
}
