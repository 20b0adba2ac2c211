/*
 * Shows image albums in a grid inside a full-screen, dimmed popup. Tapping a cell dismisses the
 * popup and reports the cell's position to SelCallback, and the caller maps that position back to
 * its own list. The position of the album that is current on opening goes to the adapter
 * unchanged.
 */
package com.telretra.sojourn.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.telretra.sojourn.R;
import com.telretra.sojourn.adapter.ImageBucketAdapter;
import com.telretra.sojourn.entity.ImageBucketEntity;

import java.util.List;

public class SelectPictureBucketPopWin extends PopupWindow {

	private AQuery aq;
	public Context context;
	public View mMenuView;

	public GridView gridView;
	public List<ImageBucketEntity> dataList;

	public interface SelCallback {
		public void enter(int pos);
	}

	public SelCallback selCallback;

	public SelectPictureBucketPopWin(final Context context, Activity activity, List<ImageBucketEntity> dataList, int currentClickPos, final SelCallback selCallback) {
		super(context);
		this.selCallback = selCallback;
		// Stores the caller's list reference, the same one the adapter receives below.
		this.dataList = dataList;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_image_bucket, null);

		gridView = (GridView) mMenuView.findViewById(R.id.gridview);
		ImageBucketAdapter imadapter = new ImageBucketAdapter(activity, dataList, currentClickPos);
		gridView.setAdapter(imadapter);

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Dismisses first, then calls back with the grid position, so the callback runs
				// with the popup already closed.
				dismiss();
				selCallback.enter(position);
			}
		});

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		// Outside touches close the popup, and that works only because a non-null background
		// drawable is set below.
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.pop_face_in_out_anim);
		// 0x90000000 is black at alpha 0x90 (144 of 255).
		this.setBackgroundDrawable(new ColorDrawable(0x90000000));
	}

}
