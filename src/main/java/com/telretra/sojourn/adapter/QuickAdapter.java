package com.telretra.sojourn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items, each shown in a row inflated from layoutResId. Subclasses fill a
 * row in convert(helper, item); those that need the row position override
 * convert(helper, item, position), which getView calls.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

	private final Context context;
	private final int layoutResId;
	private final List<T> data;

	public QuickAdapter(Context context, int layoutResId) {
		this(context, layoutResId, null);
	}

	/**
	 * The items are copied, so later changes to the caller's list do not reach the adapter.
	 */
	public QuickAdapter(Context context, int layoutResId, List<T> data) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BaseAdapterHelper helper = getAdapterHelper(position, convertView, parent);
		convert(helper, getItem(position), position);
		return helper.getView();
	}

	/**
	 * Returns the helper of the row at position, reusing convertView when it is a recycled row.
	 */
	protected BaseAdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
		return BaseAdapterHelper.get(context, convertView, parent, layoutResId);
	}

	/** Fills a row. The default ignores the position. */
	protected void convert(BaseAdapterHelper helper, T item, int position) {
		convert(helper, item);
	}

	protected abstract void convert(BaseAdapterHelper helper, T item);

	/** Appends the items and redraws. */
	public void addAll(List<T> elem) {
		if (elem != null) {
			data.addAll(elem);
		}
		notifyDataSetChanged();
	}

	/** Replaces every item with the given ones and redraws. */
	public void addAllBeforeClean(List<T> elem) {
		data.clear();
		if (elem != null) {
			data.addAll(elem);
		}
		notifyDataSetChanged();
	}

	/** Replaces the item at index and redraws. */
	public void set(int index, T elem) {
		data.set(index, elem);
		notifyDataSetChanged();
	}
}
