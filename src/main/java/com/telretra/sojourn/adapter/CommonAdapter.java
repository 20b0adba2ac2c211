package com.telretra.sojourn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over the caller's own list (not a copy), so a tapped position indexes that list
 * directly. Subclasses fill each row in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	private final Context mContext;
	private final List<T> mDatas;
	private final int mItemLayoutId;

	public CommonAdapter(Context context, int itemLayoutId, List<T> datas) {
		this.mContext = context;
		this.mDatas = datas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T item, int position);
}
