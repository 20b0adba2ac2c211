/*
 * Shows a fixed list of five server names as a single-choice list and marks the row whose index is
 * stored in shared preferences. Tapping a row stores its index, passes it to Define.changeIP, and
 * relaunches the app through its package launch intent before finishing. The index in checkPos is
 * the state shared by the adapter's check mark and the click handler. The class also has a helper
 * that turns a config map into key/text rows, and a MyBaseAdapter subclass that re-reads the
 * stored index for each row.
 */
package com.telretra.sojourn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telretra.sojourn.adapter.BaseAdapterHelper;
import com.telretra.sojourn.adapter.QuickAdapter;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.common.MyBaseAdapter;
import com.telretra.sojourn.util.PropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 切换服务器地址，选中后重启应用
 */
public class ChangeIPActivity extends BaseQueryActivity {
	private static final String TAG = "ConditionRadioActivity";
	private QuickAdapter<String> quickAdapter;
	
	private String checkedValue = "";
	private String dataType = "";
	
	/**
	 * Position of the row that shows the check image; it is compared directly with adapter row
	 * positions, so it is a 0-based index into the server list.
	 */
	private int checkPos;

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition_radio);
		ListView listView  = (ListView)this.findViewById(R.id.condition_radio_list);
		// getStringExtra returns null when the launching intent has no "dataType" extra.
		dataType = getIntent().getStringExtra("dataType");
		// Starts from the index saved by SetDebugIP in the click handler, so the server chosen
		// last time is marked when the screen opens.
		checkPos =  GlobalApplication.sharePreferenceUtil.GetDebugIP();
		setTitleAndBackButton("切换服务器", true);

		// Only the three-argument convert, which receives the row position, sets views: the check
		// image is shown on the row equal to checkPos and hidden on every other row, so a recycled
		// row never keeps an old mark.
		quickAdapter = new QuickAdapter<String>(this, R.layout.condition_radio_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item, int position) {
                helper.setText(R.id.conditionRadionItemText, item);
                if (checkPos == position){
                	helper.setVisible(R.id.conditionRadionCheckedImg, true);
                }else{
                	helper.setVisible(R.id.conditionRadionCheckedImg, false);
                }
            }

			// The two-argument overload has no position to compare with checkPos, so it sets
			// nothing.
			@Override
			protected void convert(BaseAdapterHelper helper, String item) {
			}
			
        };
        listView.setAdapter(quickAdapter);

		// The order of these entries is what gives each index its meaning: positions 0 to 4 are
		// what get stored and passed to Define.changeIP, so reordering or inserting names changes
		// which server a saved index selects.
		List<String> servers = new ArrayList<String>();
		servers.add("测试站");
		servers.add("验客宝");
		servers.add("正式站");
		servers.add("开发者甲");
		servers.add("开发者乙");
		quickAdapter.addAllBeforeClean(servers);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// checkPos is updated before notifyDataSetChanged so that rebinding moves the
					// check image to the tapped row.
					checkPos = position;
					quickAdapter.notifyDataSetChanged();
					// The index is saved before the relaunch so that the restarted app reads the
					// new choice.
					GlobalApplication.sharePreferenceUtil.SetDebugIP(position);
					Define.changeIP(position);

				// 重新启动应用以使用新的服务器地址
				Intent intent = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(getBaseContext().getPackageName());
				// FLAG_ACTIVITY_CLEAR_TASK clears the current task when the launch activity
				// starts, so no activity opened against the old server stays in the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);

				finish();


            }
        });
	}

	
	/**
	 * 获取数据，这里根据不同的缓存名来查找想要的缓存数据
	 */
	private List<HashMap<String,String>> getData(String cacheName){
		// Builds one map per config entry, with the key under "ItemValue" and the value under
		// "ItemText"; the rows follow the returned map's iteration order.
		List<HashMap<String,String>> data = new ArrayList<HashMap<String,String>>();
        Map<String,String> values = PropertyUtil.getConfigParamMap(cacheName);

        Iterator<Entry<String, String>> iterator = values.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<String, String> entry=iterator.next();
            HashMap<String,String> map = new HashMap<String, String>();
            map.put("ItemValue", entry.getKey());
            map.put("ItemText", entry.getValue());
            data.add(map);
        }
        return data;
	}
	
	/**
	 * 这里填充数据的时候特殊处理了一下，因为有选中状态了，只是自己包了一层，所以在取图片的时候需要判断
	 */
	private class ConditionRadioListAdapter extends MyBaseAdapter{

		public ConditionRadioListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			ImageView imageView = (ImageView)v.findViewById(R.id.conditionRadionCheckedImg);
			// Re-reads the stored index on every row and writes it into the outer checkPos field,
			// so this adapter and the QuickAdapter share that field.
			checkPos = GlobalApplication.sharePreferenceUtil.GetDebugIP();
			if(checkPos == position){
				imageView.setVisibility(View.VISIBLE);
			}else{
				imageView.setVisibility(View.GONE);
			}
			
			return v;
		}
		
	}
	

}
