package com.telretra.sojourn.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 列表控件帮助类
 */
public class Utility {

	/**
	 * 按子项把 GridView 撑到全高（放在 ScrollView 里时用）。
	 * Each row is as tall as its tallest cell; rows are separated by the vertical spacing.
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = gridView.getNumColumns();
		// AUTO_FIT reports -1 until the grid has been laid out
		if (columns <= 0) {
			columns = 1;
		}
		int count = adapter.getCount();
		int totalHeight = 0;
		int rows = 0;
		for (int i = 0; i < count; i += columns) {
			int rowHeight = 0;
			for (int j = i; j < i + columns && j < count; j++) {
				View item = adapter.getView(j, null, gridView);
				item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			totalHeight += rowHeight;
			rows++;
		}
		if (rows > 1) {
			totalHeight += gridView.getVerticalSpacing() * (rows - 1);
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}
}
