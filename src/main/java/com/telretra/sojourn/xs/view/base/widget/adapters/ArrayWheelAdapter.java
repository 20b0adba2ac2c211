package com.telretra.sojourn.xs.view.base.widget.adapters;

import android.content.Context;

/**
 * The items a WheelView shows, from an array; each item's text is its toString().
 */
public class ArrayWheelAdapter<T> {

    /** 文字大小 16sp（像素） */
    private final float textSize;
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.textSize = 16 * context.getResources().getDisplayMetrics().scaledDensity;
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        if (index < 0 || index >= items.length || items[index] == null) {
            return "";
        }
        return items[index].toString();
    }

    public float getTextSize() {
        return textSize;
    }
}
