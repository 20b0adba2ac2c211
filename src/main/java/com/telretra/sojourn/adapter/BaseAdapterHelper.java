package com.telretra.sojourn.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

/**
 * One row of a QuickAdapter: the inflated row view, kept as its tag, and a cache of the child
 * views already looked up by id. Every setter returns the helper so calls can be chained.
 */
public class BaseAdapterHelper {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
		this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		this.convertView.setTag(this);
	}

	/**
	 * Reuses the helper of a recycled row; a null convertView (or one that is not a row of this
	 * kind) inflates a new row.
	 */
	static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null || !(convertView.getTag() instanceof BaseAdapterHelper)) {
			return new BaseAdapterHelper(context, parent, layoutId);
		}
		return (BaseAdapterHelper) convertView.getTag();
	}

	/** The row view itself. */
	public View getView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (V) view;
	}

	public BaseAdapterHelper setText(int viewId, String value) {
		TextView view = getView(viewId);
		view.setText(value);
		return this;
	}

	public BaseAdapterHelper setTextColor(int viewId, int textColor) {
		TextView view = getView(viewId);
		view.setTextColor(textColor);
		return this;
	}

	public BaseAdapterHelper setBackgroundColor(int viewId, int color) {
		View view = getView(viewId);
		view.setBackgroundColor(color);
		return this;
	}

	/**
	 * Loads a network image into the ImageView (AQuery keeps it in its memory and file cache).
	 * id(view) first: it resets the AQuery's request options, which image() reads.
	 */
	public BaseAdapterHelper setImageUrl(int viewId, String imageUrl) {
		ImageView view = getView(viewId);
		new AQuery(view).id(view).image(imageUrl, true, true);
		return this;
	}

	/** true → VISIBLE, false → GONE */
	public BaseAdapterHelper setVisible(int viewId, boolean visible) {
		View view = getView(viewId);
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	/** true → VISIBLE, false → INVISIBLE (the view keeps its space) */
	public BaseAdapterHelper setInVisible(int viewId, boolean visible) {
		View view = getView(viewId);
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		return this;
	}

	public BaseAdapterHelper setTag(int viewId, Object tag) {
		View view = getView(viewId);
		view.setTag(tag);
		return this;
	}
}
