package com.telretra.sojourn.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter-like adapter: each row is inflated from resource, and the value under from[i] of
 * the row's map is shown as text in the view to[i]. Subclasses may replace mData and then call
 * notifyDataSetChanged.
 */
public class MyBaseAdapter extends BaseAdapter {

	protected List<? extends Map<String, ?>> mData;
	private final int mResource;
	private final String[] mFrom;
	private final int[] mTo;
	private final LayoutInflater mInflater;

	public MyBaseAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		this.mData = data;
		this.mResource = resource;
		this.mFrom = from;
		this.mTo = to;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(mResource, parent, false);
		}
		Map<String, ?> row = mData.get(position);
		for (int i = 0; i < mTo.length && i < mFrom.length; i++) {
			View child = v.findViewById(mTo[i]);
			if (child instanceof TextView) {
				Object value = row.get(mFrom[i]);
				// A missing key shows as empty text, as SimpleAdapter does.
				((TextView) child).setText(value == null ? "" : value.toString());
			}
		}
		return v;
	}
}
