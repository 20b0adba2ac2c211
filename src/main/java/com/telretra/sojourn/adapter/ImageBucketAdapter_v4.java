/*
 * Binds each AlbumModel to an item_image_bucket row, loading the cover from a local file through
 * Glide and showing the count with a 张 suffix. The row at currentPos, fixed at construction,
 * carries the selected mark.
 */
package com.telretra.sojourn.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telretra.sojourn.R;
import com.telretra.sojourn.entity.AlbumModel;

import java.io.File;
import java.util.List;

/**
 * 相册列表：封面、相册名、张数；当前相册带选中标记。
 */
public class ImageBucketAdapter_v4 extends BaseAdapter {

	private Activity act;
	private List<AlbumModel> dataList;
	private int currentPos;

	public ImageBucketAdapter_v4(Activity act, List<AlbumModel> list, int currentPos) {
		this.act = act;
		this.dataList = list;
		this.currentPos = currentPos;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; every child is set below, so nothing from its earlier
		// album stays visible.
		if (convertView == null) {
			convertView = LayoutInflater.from(act).inflate(R.layout.item_image_bucket, parent, false);
		}
		AlbumModel album = dataList.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.image_bucket_cover);
		if (album.getCoverPath() != null) {
			Glide.with(act).load(new File(album.getCoverPath())).centerCrop().into(cover);
		} else {
			// Clearing cancels any Glide load still pending for this recycled view, so an older
			// album's cover cannot land after the image is blanked.
			Glide.clear(cover);
			cover.setImageDrawable(null);
		}
		((TextView) convertView.findViewById(R.id.image_bucket_name)).setText(album.getName());
		((TextView) convertView.findViewById(R.id.image_bucket_count)).setText(album.getCount() + "张");
		// For example, with currentPos 2 only the third row shows the mark.
		convertView.findViewById(R.id.image_bucket_selected)
				.setVisibility(position == currentPos ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
