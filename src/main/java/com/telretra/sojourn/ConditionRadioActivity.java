/*
 * Shows a single-choice list built from the config parameter map named by the "dataType" intent
 * extra, and returns the tapped row to the caller. The check mark starts on a row chosen from the
 * current user's agentSex. Tapping a row moves checkPos and redraws the list, so getView moves the
 * check image to that row. The activity then finishes with result code 2, sending the row's text
 * and its position.
 */
package com.telretra.sojourn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.MyBaseAdapter;
import com.telretra.sojourn.util.PropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConditionRadioActivity extends BaseQueryActivity {
	private static final String TAG = "ConditionRadioActivity";
	
	private String checkedValue = "";

	private String dataType = "";

	private int checkPos;
	
	ConditionRadioListAdapter listItemAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition_radio);
		ListView list = (ListView) findViewById(R.id.condition_radio_list);
		dataType = this.getIntent().getStringExtra("dataType");
		
		// When agentSex is "1" the second row (index 1) starts checked; any other value checks the
		// first row. A null agentSex would throw here.
		checkPos =  GlobalApplication.CURRENT_USER.agentSex.equals("1")?1:0;
		


		setTitleAndBackButton("修改性别", true);

		listItemAdapter = new ConditionRadioListAdapter(this, getData(dataType),
				R.layout.condition_radio_item, new String[] { "ItemText",
						"ItemValue" }, new int[] { R.id.conditionRadionItemText, R.id.conditionRadionItemValue });

		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				checkPos = position;
				listItemAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.putExtra("text", new AQuery(itemView).id(R.id.conditionRadionItemText).getText().toString());
				// The value sent back is the tapped row's index as a string, for example "1" for
				// the second row, not the row's ItemValue key.
				intent.putExtra("value", ""+position);
				
				setResult(2,intent);
				finish();
			}
			
		});

	}

	/**
	 * Turns each config entry into a row map, with the key under ItemValue and its display text
	 * under ItemText. The row order, and so the positions used by checkPos and the result, is the
	 * key iteration order of the returned map.
	 */
	private List<HashMap<String, String>> getData(String key) {
		List<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		Map<String, String> map = PropertyUtil.getConfigParamMap(key);

		Set<String> keySet = map.keySet();

	
		for(String itemValue:keySet){
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("ItemValue", itemValue);
			item.put("ItemText", map.get(itemValue));
			listItem.add(item);
		}

		return listItem;
	}

	private class ConditionRadioListAdapter extends MyBaseAdapter {

		public ConditionRadioListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			
			AQuery _aq;
			_aq = new AQuery(view);
			
			
			// Row views are recycled, so the check image has to be set visible or gone for every
			// row. Otherwise a reused view could keep a stale check mark.
			if(checkPos ==position){
				_aq.id(R.id.conditionRadionCheckedImg).visible();				
			}else{
				_aq.id(R.id.conditionRadionCheckedImg).gone();
			}
			
			
			return view;
		}
	}

}
