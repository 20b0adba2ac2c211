/*
 * Rebuilds its chips from a list and removes a chip when it is tapped, handing the plain label
 * back so the caller can update its own data.
 */
package com.telretra.sojourn.xs.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Wrapping group showing the chosen labels as chips with a "×"; tapping one removes it and
 * reports its label through delString().
 */
public class SelectedLabelGroupView extends LabelFlowLayout {

    public interface DelCallBack {
        void delString(String label);
    }

    private DelCallBack mCallBack;

    public SelectedLabelGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(DelCallBack callBack) {
        mCallBack = callBack;
    }

    public void setCheckData(List<String> labels) {
        removeAllViews();
        for (final String label : labels) {
            // The × is only part of the chip text; the callback receives the label without it. The
            // list passed in is not changed here.
            final TextView chip = makeChip(getContext(), label + "  ×");
            chip.setSelected(true);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeView(chip);
                    if (mCallBack != null) {
                        mCallBack.delString(label);
                    }
                }
            });
            addView(chip);
        }
    }
}
