/*
 * Shows a bottom popup with a single-choice list of CommonSelEntity items and a cancel button. The
 * adapter colours rows by isSelected. A tap clears isSelected on every entity, sets it on the
 * tapped one, redraws, reports the index to SelCallback and dismisses. On opening, the list jumps
 * to the first selected entry, and the popup's height grows with the item count up to a cap.
 */
package com.telretra.sojourn.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.telretra.sojourn.R;
import com.telretra.sojourn.adapter.BaseAdapterHelper;
import com.telretra.sojourn.adapter.QuickAdapter;
import com.telretra.sojourn.entity.CommonSelEntity;
import com.telretra.sojourn.util.DensityUtil;

import java.util.List;

public class SingleChoosePopWin extends PopupWindow {
	public View mMenuView;
	private AQuery aq;
	public Context context;
	private ListView listView;
	private Button canelBtn;
	private List<CommonSelEntity> data;
	public SelCallback selCallback;

	public interface SelCallback {
		public void enter(int currentSelectedIndex);
	}

	public interface AddRidgepoleCallback {
		public void callback();
	}

	/**
	 * The entities in items are changed in place, so the caller's list sees the new selection.
	 */
	public SingleChoosePopWin(Context context, List<CommonSelEntity> items,  final SelCallback selCallback) {
		super(context);
		this.context = context;
		this.data = items;
		this.selCallback = selCallback;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.single_choose_pop, null);
		aq = new AQuery(mMenuView);

		canelBtn = (Button) mMenuView.findViewById(R.id.canel_btn);
		canelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		listView = (ListView) mMenuView.findViewById(R.id.list_view);

		// The three-argument convert does all the binding, while the two-argument overload is left
		// empty.
		QuickAdapter<CommonSelEntity> mAdapter = new QuickAdapter<CommonSelEntity>(context, R.layout.select_multi_item){
			@Override
			protected void convert(BaseAdapterHelper helper, final CommonSelEntity item, final int position) {
				helper.setText(R.id.text_item, item.title);
				// Both branches set both colours because list rows are recycled, so a reused row
				// must not keep an earlier highlight.
				if (item.isSelected){
					helper.setBackgroundColor(R.id.item_bg, SingleChoosePopWin.this.context.getResources().getColor(R.color.common_bg));
					helper.setTextColor(R.id.text_item, SingleChoosePopWin.this.context.getResources().getColor(R.color.button_normal_orange));
				}else {
					helper.setBackgroundColor(R.id.item_bg, SingleChoosePopWin.this.context.getResources().getColor(R.color.white));
					helper.setTextColor(R.id.text_item, SingleChoosePopWin.this.context.getResources().getColor(R.color.C3A));
				}
				helper.getView(R.id.text_item).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// data is the caller's list, so after a tap exactly one of the caller's
						// entities has isSelected set.
						for (CommonSelEntity entity : data) {
							entity.isSelected = false;
						}
						data.get(position).isSelected = true;
						notifyDataSetChanged();
						// The callback is optional. The dismiss below runs whether or not one was
						// given.
						if(selCallback != null){
							selCallback.enter(position);
						}
						dismiss();
					}
				});
			}

			@Override
			protected void convert(BaseAdapterHelper helper, CommonSelEntity item) {

			}

		};
		listView.setAdapter(mAdapter);
		// Fills the adapter from data after it is attached to the list.
		mAdapter.addAllBeforeClean(data);

		// Moves the first selected entry to the top of the view. With no entry selected, the list
		// stays at its start.
		for (int i = 0; i < data.size(); i++) {
			if(data.get(i).isSelected){
				listView.setSelection(i);
				break;
			}
		}

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		// one row per item plus one for the cancel button, capped at six rows
		int listViewHeight = data.size() >= 6 ?  DensityUtil.dip2px(context, 245) : DensityUtil.dip2px(context, 35 * (data.size() + 1));
		this.setHeight(listViewHeight);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.pop_translate_from_down_side);
		// 0x60000000 is black at alpha 0x60 (96 of 255), a light dim behind the sheet.
		this.setBackgroundDrawable(new ColorDrawable(0x60000000));
	}
}
