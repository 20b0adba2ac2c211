/*
 * A 200 dp wide popup listing each HouseTypeEntity's houseTypeName; tapping a row passes that name
 * and its position to the SelCallBack and closes the popup.
 */
package com.telretra.sojourn.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telretra.sojourn.R;
import com.telretra.sojourn.adapter.CommonAdapter;
import com.telretra.sojourn.adapter.ViewHolder;
import com.telretra.sojourn.entity.HouseTypeEntity;
import com.telretra.sojourn.util.DensityUtil;

import java.util.List;

public class CommonSelectListPopWin extends PopupWindow {

	private Context context;
	public View mMenuView;
	public List<HouseTypeEntity> data;
	@SuppressWarnings("deprecation")
	public CommonSelectListPopWin(Context context,List<HouseTypeEntity> datas,final SelCallBack callBack) {
		super(context);
		this.context = context;
		this.callBack = callBack;
		this.data = datas;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 导入布局
		mMenuView = inflater.inflate(R.layout.common_select_list_popwin, null);
		// The list and adapter share datas, so the position in onItemClick indexes the same entry
		// shown in that row.
		ListView commonListView = (ListView) mMenuView.findViewById(R.id.common_list);
		
		//初始化adapter
		CommonAdapter<HouseTypeEntity> adapter = new CommonAdapter<HouseTypeEntity>(context, R.layout.common_list_item, datas) {
			
			@Override
			public void convert(ViewHolder holder, HouseTypeEntity item, int position) {
				holder.setText(R.id.common_text, item.houseTypeName);
				
			}
		};
		commonListView.setAdapter(adapter);
		commonListView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Uses the constructor's datas and callBack parameters, not the public fields, so
				// assigning data or callBack later doesn't change what a tap reports or whom it
				// tells.
				callBack.enter(datas.get(position).houseTypeName, position);
				dismiss();
			}
		});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(DensityUtil.dip2px(context, 200f));
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupWindowAnimation);
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// The keyboard is kept hidden, and the window resizes if it does appear.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Stored for outside use only; the click handler captured the constructor parameter.
	 */
	public SelCallBack callBack;
	public interface SelCallBack{
		void enter(String str,int index);
	}
}
