/*
 * Shows albums of AlbumModel entries in a grid inside a full-screen, dimmed popup. Tapping a cell
 * dismisses the popup and reports its position through SelCallback. Tapping the outside_layout
 * region dismisses it without any callback, so the caller can treat that as no change. The current
 * album's position is passed to the adapter and also kept in sel.
 */
package com.telretra.sojourn.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.telretra.sojourn.R;
import com.telretra.sojourn.adapter.ImageBucketAdapter_v4;
import com.telretra.sojourn.entity.AlbumModel;

import java.util.List;

public class SelectPictureBucketPopWin_v4 extends PopupWindow {

	private AQuery aq;
	public Context context;
	public View mMenuView;

	public GridView gridView;
	public List<AlbumModel> albumModels;
	public ListView listView;
	public interface  SelCallback {
		public void enter(int pos);
	}

	public SelCallback selCallback;
	/**
	 * Holds currentClickPos from the constructor. Nothing in this class updates it after a grid
	 * tap.
	 */
	public int sel = 0;

	public SelectPictureBucketPopWin_v4(Context context, Activity activity, List<AlbumModel> albumModels, int currentClickPos, final SelCallback selCallback) {
		super(context);
		this.selCallback = selCallback;
		this.albumModels = albumModels;
		this.sel = currentClickPos;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.select_image_bucket, null);

		gridView = (GridView) mMenuView
				.findViewById(R.id.bucket_gridview);
		// The adapter gets the same list and starting position that the popup stores in
		// albumModels and sel.
		ImageBucketAdapter_v4 imadapter = new ImageBucketAdapter_v4(activity, albumModels, currentClickPos);
		gridView.setAdapter(imadapter);

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Dismisses before reporting the position, the same order the other album popup
				// uses.
				dismiss();
				selCallback.enter(position);
			}
		});
		// The window fills the screen, so taps beyond the grid land inside it. This layout catches
		// them to close the popup without calling selCallback.
		RelativeLayout outsideLayout = (RelativeLayout) mMenuView.findViewById(R.id.outside_layout);
		outsideLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.pop_face_in_out_anim);
		// 0x90000000 is black at alpha 0x90 (144 of 255).
		this.setBackgroundDrawable(new ColorDrawable(0x90000000));
	}

}
