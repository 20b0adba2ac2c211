/*
 * Stand-in for Android-PickerView's com.contrarywind.adapter.WheelAdapter, which no package
 * registry serves: the items a com.contrarywind.view.WheelView shows.
 */
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
	int getItemsCount();

	T getItem(int index);
}
