package com.telretra.sojourn.xs.view.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

/**
 * LinearLayout that follows the soft keyboard by its own height changes (adjustResize):
 * when it shrinks (keyboard up) the registered EditText, if focused, is scrolled into view;
 * when it grows back (keyboard down) the EditText loses its focus.
 */
public class ResizeLayout extends LinearLayout {

    private static WeakReference<EditText> sEditText = new WeakReference<EditText>(null);

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setEditText(EditText editText) {
        sEditText = new WeakReference<EditText>(editText);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final EditText editText = sEditText.get();
        if (editText == null || oldh == 0 || h == oldh || editText.getRootView() != getRootView()) {
            return;
        }
        if (h < oldh) {
            if (editText.hasFocus()) {
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.requestRectangleOnScreen(new Rect(0, 0, editText.getWidth(), editText.getHeight()));
                    }
                });
            }
        } else {
            editText.clearFocus();
        }
    }
}
