/*
 * Shows the label groups fetched for an apply id, lets the user pick options in each group, and
 * posts the picks back for a customer. onCreate reads the intent extras, then loadData requests
 * the groups from one of two endpoints chosen by type. callbackSuccess parses the answer into
 * labelEntities, the list every other method reads and writes. addAllLabelViews builds one row per
 * group, and each row's pickers write into that group's selectedTags and refresh the summary
 * strip. Removing a summary chip clears the matching picks and rebuilds all rows, and saveLabels
 * flattens the picks into one string and posts it.
 */
package com.telretra.sojourn;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telretra.sojourn.adapter.QuickAdapter;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.common.Log;
import com.telretra.sojourn.entity.CustomerLabelEntity;
import com.telretra.sojourn.entity.CustomerTagEntity;
import com.telretra.sojourn.entity.ProvinceEntity;
import com.telretra.sojourn.popupwindow.CascadingPopWin;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.StringUtil;
import com.telretra.sojourn.xs.view.base.ChooseLabelsGroupView;
import com.telretra.sojourn.xs.view.base.LabelSingleLineView;
import com.telretra.sojourn.xs.view.base.SelectedLabelGroupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SelectCustomerLabelsActivity extends BaseQueryActivity {

	public static  String tag = "SelectCustomerLabelsActivity";
	/**
	 * Always overwritten from the intent in onCreate, unlike customerId and type, which keep their
	 * defaults when the extra is missing.
	 */
	private  String applyId = "";
	private SelectedLabelGroupView selectedLabelGroupView;
	private  String customerId = "";
	private QuickAdapter<CustomerLabelEntity> quickAdapter;
	private LinearLayout linearLayout;
	/**
	 * 0 selects the customer endpoints for both loading and saving; any other value selects the
	 * saler endpoints.
	 */
	private  int type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_customer_labels_activity);
		setTitleAndBackButton(getString(R.string.select_customer_label_title),true);
		applyId = getIntent().getStringExtra("applyId");
		if (getIntent().hasExtra("customerId")) {
			customerId = getIntent().getStringExtra("customerId");
		}
		if (getIntent().hasExtra("type")) {
			type = getIntent().getIntExtra("type",0);
		}
		// The views are looked up before the request is sent because the success callback writes
		// into them.
		initView();

		loadData();
	}

	private void loadData() {
		if (type == 0) {
			ajax(Define.URL_GET_CUSTOMER_LABEL+"?token="+ GlobalApplication.sharePreferenceUtil.getAgent().agentToken+"&applyId="+applyId,null,true);
		}else{
			ajax(Define.URL_GET_SALER_LABEL+"?token="+ GlobalApplication.sharePreferenceUtil.getAgent().agentToken+"&applyId="+applyId,null,true);
		}

	}

	private Map<Integer,List<String>> listMap = new HashMap<>();
	private List<ProvinceEntity> provinceEntities = new ArrayList<>();
	/**
	 * Replaced as a whole on each successful load; each entity's selectedTags is then changed in
	 * place by the pickers, the popup and the chip delete callback.
	 */
	List<CustomerLabelEntity> labelEntities = new ArrayList<>();
	/**维度类型（1单选，2多选，3级联）*/
	private void showSelectedLabels(){
		// A cascade group (type 3) becomes one chip of tagName, a colon and its parts run
		// together, so name Area with parts A, B, C gives "Area:ABC", and it is skipped when the
		// parts join to nothing. Other groups add each option once, so the same text chosen in two
		// groups shows as one chip.
		List<String> selectedLabels = new ArrayList<>();
		for (CustomerLabelEntity entity:labelEntities){
			if(entity.tagChoicType == 3){
				String joined = "";
				for (String part:entity.selectedTags){
					joined+=part;
				}
				if (StringUtil.notEmpty(joined)) {
					selectedLabels.add(entity.tagName+":"+joined);
				}

			} else {
				for (String s : entity.selectedTags) {
					if (!selectedLabels.contains(s)) {
						selectedLabels.add(s);
					}
				}
			}
		}
		selectedLabelGroupView.setCheckData(selectedLabels);

	}

	private void initView() {
		selectedLabelGroupView = findViewById(R.id.selected_label_view);
		selectedLabelGroupView.setCallBack(new SelectedLabelGroupView.DelCallBack() {
			@Override
			public void delString(String s) {
				for (CustomerLabelEntity entity:labelEntities){
					if(entity.tagChoicType == 3){
						String joined = "";
						for (String part:entity.selectedTags){
							joined+=part;
						}
						if (s.equals(entity.tagName+":"+joined)) {
							entity.selectedTags.clear();
						}
					} else {
						if (entity.selectedTags.contains(s)) {
							entity.selectedTags.remove(s);
						}


					}



				}
				// Rows are rebuilt so their pickers and one-line previews show the cleared picks.
				addAllLabelViews();
			}
		});
		linearLayout = findViewById(R.id.linearLayout);

	}

	private void addAllLabelViews() {
		// Emptying the container first keeps repeated calls, after a load or a chip delete, from
		// stacking duplicate rows.
		linearLayout.removeAllViews();




		for (int i = 0; i < labelEntities.size(); i++){
			// The listeners below look their group up again by this index when they fire.
			final int position = i;
			View view = LayoutInflater.from(this).inflate(R.layout.select_customer_label_item, null);
			TextView titleTv = view.findViewById(R.id.title_tv);
			titleTv.setText(labelEntities.get(i).tagName);
			TextView multiSelectTv = view.findViewById(R.id.multi_select_tv);
			ChooseLabelsGroupView multiLineGroupView = view.findViewById(R.id.multi_group_view);
			// Type 1 allows one pick and type 2 as many picks as there are options; other types
			// leave the picker's limit unset here, and the multi-select hint shows only for type
			// 2.
			switch (labelEntities.get(i).tagChoicType){
				case 1:{
					multiLineGroupView.setMaxSel(1);
					multiSelectTv.setVisibility(View.GONE);
					break;}
				case 2:{
					multiLineGroupView.setMaxSel(labelEntities.get(i).tagOptionList.size());
					multiSelectTv.setVisibility(View.VISIBLE);
					break;}
				default:{
					multiSelectTv.setVisibility(View.GONE);
				}
			}
			multiLineGroupView.setCheckData(labelEntities.get(i).tagOptionList);
			multiLineGroupView.setVisibility(View.VISIBLE);
			Log.d(tag,"label:"+labelEntities.get(i).tagOptionList.toString());
			// Earlier picks are shown as checked in the picker.
			for (String s:labelEntities.get(i).selectedTags){
				multiLineGroupView.setChecked(s);
			}

			multiLineGroupView.setChooseCallBack(new ChooseLabelsGroupView.ChooseCallBack() {
				@Override
				public void choose(List<String> strings) {
					// The picker passes back its whole current selection, which replaces the
					// group's list rather than being merged into it.
					labelEntities.get(position).selectedTags = strings;
					showSelectedLabels();
				}

				@Override
				public void chooseMaxTip(int maxCount) {
					// Called when a pick past the limit is refused; the message names the group
					// and the limit.
					GlobalApplication.showToast(labelEntities.get(position).tagName + "最多可以选择" + maxCount +"个");
				}
			});


			LabelSingleLineView labelSingleLineView = view.findViewById(R.id.label_linearlayout);
			ImageView moreImg =view.findViewById(R.id.more_img);
			View line = view.findViewById(R.id.line_view);
			LinearLayout itemLy = view.findViewById(R.id.item_ly);
			// With isOpenAllShow at 1 the full picker shows at once and the row has no tap
			// handler; otherwise the row starts collapsed to a one-line preview with a more icon.
			if (labelEntities.get(i).isOpenAllShow == 1){
				moreImg.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				labelSingleLineView.setVisibility(View.GONE);
				multiLineGroupView.setVisibility(View.VISIBLE);
				itemLy.setOnClickListener(null);
			}else{
				moreImg.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				labelSingleLineView.setVisibility(View.VISIBLE);

				// A cascade preview shows its parts run together as one label, and nothing when
				// they join to nothing.
				if (labelEntities.get(position).tagChoicType == 3){
					String joined = "";
					for (String part:labelEntities.get(position).selectedTags){
						joined+=part;
					}
					if (StringUtil.notEmpty(joined)) {
						List<String> stringList = new ArrayList<>();
						stringList.add(joined);
						labelSingleLineView.addLabelView(this, stringList);
					}
				}else{
					labelSingleLineView.addLabelView(this, labelEntities.get(position).selectedTags);
				}



				multiLineGroupView.setVisibility(View.GONE);
				itemLy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cascade groups open a bottom popup instead of expanding. It is seeded
						// with the current parts when there are 1 to 3 of them, else with the
						// default parts, so zero picks and defaults [X, Y] give left X, middle Y
						// and an empty right.
						if (labelEntities.get(position).tagChoicType == 3) {
							String leftStr = "";
							String middleStr = "";
							String rightStr = "";
							switch (labelEntities.get(position).selectedTags.size()) {
								case 1: {
									leftStr = labelEntities.get(position).selectedTags.get(0);
									break;
								}
								case 2: {
									leftStr = labelEntities.get(position).selectedTags.get(0);
									middleStr = labelEntities.get(position).selectedTags.get(1);
									break;
								}
								case 3: {
									leftStr = labelEntities.get(position).selectedTags.get(0);
									middleStr = labelEntities.get(position).selectedTags.get(1);
									rightStr = labelEntities.get(position).selectedTags.get(2);
									break;
								}
								default: {
									switch (labelEntities.get(position).defaultSelectTags.size()) {
										case 1: {
											leftStr = labelEntities.get(position).defaultSelectTags.get(0);
											break;
										}
										case 2: {
											leftStr = labelEntities.get(position).defaultSelectTags.get(0);
											middleStr = labelEntities.get(position).defaultSelectTags.get(1);
											break;
										}
										case 3: {
											leftStr = labelEntities.get(position).defaultSelectTags.get(0);
											middleStr = labelEntities.get(position).defaultSelectTags.get(1);
											rightStr = labelEntities.get(position).defaultSelectTags.get(2);
											break;
										}
									}
								}

							}
							CascadingPopWin popWin = new CascadingPopWin(SelectCustomerLabelsActivity.this, labelEntities.get(position).cascadeNum, leftStr, middleStr, rightStr, new CascadingPopWin.CascadingCallback() {
								@Override
								public void enter(String one, String two, String third) {
									// The confirmed three levels replace the group's picks, the
									// preview shows them joined, and the summary is refreshed.
									labelEntities.get(position).selectedTags.clear();
									labelEntities.get(position).selectedTags.add(one);
									labelEntities.get(position).selectedTags.add(two);
									labelEntities.get(position).selectedTags.add(third);
									List<String> stringList = new ArrayList<>();
									stringList.add(one + two + third);
									labelSingleLineView.addLabelView(SelectCustomerLabelsActivity.this, stringList);
									showSelectedLabels();
								}
							});

							popWin.setTitleTv(labelEntities.get(position).tagName);
							popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									// Undoes the 0.7 dimming applied just before the popup is
									// shown.
									setBackgroundAlpha(1f);
								}
							});
							popWin.setCityData(labelEntities.get(position).tagOption);

							setBackgroundAlpha(0.7f);
							//显示窗口
							popWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);
						} else {
							// Non-cascade groups expand in place, and the flag is kept on the
							// entity so a later rebuild keeps the row expanded.
							labelEntities.get(position).isOpenAllShow = 1;
							moreImg.setVisibility(View.GONE);
							line.setVisibility(View.GONE);
							labelSingleLineView.setVisibility(View.GONE);
							multiLineGroupView.setVisibility(View.VISIBLE);
						}
					}
				});

			}

			linearLayout.addView(view);
		}


	}

	public void saveLabels(View view){
		// Each cascade group becomes tagName, a colon and its parts joined by "#", so parts A, B,
		// C give "Area:A#B#C"; it is skipped when the list text, without brackets and spaces, is
		// empty, as for a cleared list. Other groups add each non-empty option, and unlike the
		// summary, duplicates across groups are kept.
		List<String> strings = new ArrayList<>();
		for (CustomerLabelEntity entity:labelEntities){
			if(entity.tagChoicType == 3){
				String s = entity.selectedTags.toString().replace("[","").replace("]","")
						.replaceAll(" ","");
				if (StringUtil.notEmpty(s)) {
					s = s.replaceAll(",", "#");
					strings.add(entity.tagName + ":" + s);
				}
			} else {
				for (String s : entity.selectedTags) {
					if (StringUtil.notEmpty(s)) {
						strings.add(s);
					}
				}
			}
		}
		Map<String,Object> paramsmMap = new HashMap<>();
		paramsmMap.put("token",GlobalApplication.sharePreferenceUtil.getAgent().agentToken);
		// The list text "[a, b]" loses its brackets and spaces, and its commas become "@": picks
		// "Area:A#B" and "VIP" give "Area:A#B@VIP", and no picks give an empty string. Spaces
		// inside option text are removed as well.
		String s = strings.toString().trim();
		paramsmMap.put("customerTags",s.substring(1,s.length()-1).replaceAll(" ","")
				.replaceAll(",","@"));
		paramsmMap.put("customerId",customerId);
		if (type == 0) {
			ajax(Define.URL_SUBMIT_CUSTOMER_LABEL,paramsmMap,true);
		}else{
			ajax(Define.URL_SUBMIT_SALER_LABEL,paramsmMap,true);
		}


	}

	@Override
	protected void callbackSuccess(String url,String content){
		try {
			// Answers are told apart by URL prefix because the load URLs carry a query string.
			if (url.startsWith(Define.URL_GET_CUSTOMER_LABEL) || url.startsWith(Define.URL_GET_SALER_LABEL)) {
				JSONObject jsonObject = new JSONObject(content);
				CustomerTagEntity customerTagEntity = JSONHelper.parseObject(content, CustomerTagEntity.class);
				labelEntities = JSONHelper.parseCollection(customerTagEntity.customerTagsList, ArrayList.class, CustomerLabelEntity.class);
				for (int i = 0; i < labelEntities.size(); i++) {
					// Picks are rebuilt from the server strings: selectedTags is emptied, then
					// filled from selectedTagOption, and defaults are appended from
					// defaultSelectedTagOption. This happens only when tagOption is neither empty
					// nor "[]"; a group failing that check gets no option list or picks here.
					labelEntities.get(i).selectedTags.clear();
					if (StringUtil.notEmpty(labelEntities.get(i).tagOption) && !"[]".equals(labelEntities.get(i).tagOption)) {
						labelEntities.get(i).tagOptionList = StringUtil.stringToList(labelEntities.get(i).tagOption);

						if (StringUtil.notEmpty(labelEntities.get(i).selectedTagOption) && !"[]".equals(labelEntities.get(i).selectedTagOption)) {
							labelEntities.get(i).selectedTags.addAll(StringUtil.stringToList(labelEntities.get(i).selectedTagOption));
						}
						if (StringUtil.notEmpty(labelEntities.get(i).defaultSelectedTagOption) && !"[]".equals(labelEntities.get(i).defaultSelectedTagOption)) {
							labelEntities.get(i).defaultSelectTags.addAll(StringUtil.stringToList(labelEntities.get(i).defaultSelectedTagOption));
						}

					}

				}
				// The summary and the rows are both built from the freshly parsed list.
				showSelectedLabels();
				addAllLabelViews();
			} else if(url.startsWith(Define.URL_SUBMIT_CUSTOMER_LABEL) || url.startsWith(Define.URL_SUBMIT_SALER_LABEL)){
				// A save answer reports RESULT_OK to the caller and closes the screen.
				GlobalApplication.showToast(getString(R.string.save_success));
				setResult(RESULT_OK);
				finish();
			}
		}catch (Exception e){

		}
	}
}
