/*
 * Feeds a grid where position 0 is the camera tile and position p shows dataList item p - 1, so
 * getCount is one more than the list. Rows keep their child views in a Holder tag. Each bind
 * rebuilds the mark from map, so the selection survives scrolling and album switches through
 * setDataChange. Each tap updates map and Bimp.drrTemp together, then reports the new pick count
 * through textCallback.
 */
package com.telretra.sojourn.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telretra.sojourn.R;
import com.telretra.sojourn.entity.ImageItemEntity;
import com.telretra.sojourn.util.Bimp;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选图网格：第一格拍照，其后为相册图片。
 * A tap on a picture toggles it. The picked paths are kept in map (in picking order) and in
 * Bimp.drrTemp; a pick beyond Bimp.maxSel (counting the Bimp.hadSel already picked) is refused
 * with message 0 to the handler. In single mode a tap picks that one picture and ends at once.
 */
public class ImageGridAdapter extends BaseAdapter {

	public interface GetPhotoCallback {
		void takePhotos();

		void hasSingleSel();
	}

	public interface TextCallback {
		void onListen(int count);
	}

	/**
	 * 已选图片 路径 → 路径
	 */
	public Map<String, String> map = new LinkedHashMap<String, String>();

	private Activity act;
	private List<ImageItemEntity> dataList;
	private Handler mHandler;
	private boolean singleSel;
	private GetPhotoCallback photoCallback;
	private TextCallback textCallback = null;

	public ImageGridAdapter(Activity act, List<ImageItemEntity> list, Handler mHandler,
			Boolean singleSel, GetPhotoCallback photoCallback) {
		this.act = act;
		this.dataList = list;
		this.mHandler = mHandler;
		// A null Boolean counts as multi-select.
		this.singleSel = singleSel != null && singleSel;
		this.photoCallback = photoCallback;
	}

	public void setTextCallback(TextCallback listener) {
		textCallback = listener;
	}

	/**
	 * Shows another album; the picks made so far stay picked.
	 */
	public void setDataChange(List<ImageItemEntity> list) {
		this.dataList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The camera tile comes first.
		return (dataList == null ? 0 : dataList.size()) + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 has no item; any other position is shifted back by one, so position 3 is
		// dataList item 2.
		return position == 0 ? null : dataList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		private ImageView image;
		private ImageView selected;
		private TextView camera;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(act).inflate(R.layout.item_image_grid, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.image_grid_image);
			holder.selected = (ImageView) convertView.findViewById(R.id.image_grid_selected);
			holder.camera = (TextView) convertView.findViewById(R.id.image_grid_camera);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The camera tile hides the picture views and cancels any Glide load left from the row's
		// previous use, since a recycled picture row may land here.
		if (position == 0) {
			Glide.clear(holder.image);
			holder.image.setImageDrawable(null);
			holder.image.setVisibility(View.GONE);
			holder.selected.setVisibility(View.GONE);
			holder.camera.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (photoCallback != null) {
						photoCallback.takePhotos();
					}
				}
			});
			return convertView;
		}

		final ImageItemEntity item = dataList.get(position - 1);
		holder.camera.setVisibility(View.GONE);
		holder.image.setVisibility(View.VISIBLE);
		// The thumbnail is preferred, with the full path as fallback; when both are null the tile
		// stays blank.
		String thumb = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
		if (thumb != null) {
			Glide.with(act).load(new File(thumb)).centerCrop().into(holder.image);
		} else {
			Glide.clear(holder.image);
			holder.image.setImageDrawable(null);
		}
		// Selection is keyed by imagePath, so the same picture reached through another album shows
		// as picked.
		item.isSelected = map.containsKey(item.imagePath);
		holder.selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = item.imagePath;
				// Single mode replaces any earlier pick in both map and Bimp.drrTemp, then hands
				// over at once, with no limit check or count update.
				if (singleSel) {
					map.clear();
					map.put(path, path);
					Bimp.drrTemp.clear();
					Bimp.drrTemp.add(path);
					item.isSelected = true;
					if (photoCallback != null) {
						photoCallback.hasSingleSel();
					}
					return;
				}
				if (map.containsKey(path)) {
					map.remove(path);
					Bimp.drrTemp.remove(path);
					item.isSelected = false;
				} else {
					// For example, with hadSel 3 and maxSel 9, after 6 picks here 3 + 6 >= 9, so
					// the seventh is refused and the handler gets message 0.
					if (Bimp.hadSel + map.size() >= Bimp.maxSel) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(0);
						}
						return;
					}
					map.put(path, path);
					Bimp.drrTemp.add(path);
					item.isSelected = true;
				}
				// Only this tile's mark is redrawn; the list itself is not refreshed.
				holder.selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
				if (textCallback != null) {
					textCallback.onListen(map.size());
				}
			}
		});
		return convertView;
	}
}
