/*
 * Project picker that chooses which project-list URL to request from its intent extras, shows one
 * row per project with batch counts, and returns the selection and filter flags to the caller with
 * result code 210. The extras listPosition, userType and isLeader decide the request.
 * callbackSuccess parses the response into houseList and rebuilds the adapter from getData.
 * selectedIdPos is shared state: 100 means nothing selected, 200 means a project chosen through a
 * count label's tag, and any other value is a row index. Row taps, count-label taps and the search
 * button all end in doSearch, which packs the state into the result intent and finishes.
 */
package com.telretra.sojourn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.common.MyBaseAdapter;
import com.telretra.sojourn.entity.HouseEntity;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseHouseActivity extends BaseQueryActivity  implements
		AdapterView.OnItemClickListener {
	private ListView mListView ;
	/**
	 * Parsed projects in list order; row positions index it directly because this list has no
	 * header.
	 */
	private List<HouseEntity> houseList = null;
	private SearchHouseAdapter mAdapter;
	private String selectedId = "";
	/**
	 * With 100, doSearch clears selectedId and houseName before returning; getData replaces it
	 * with the matching row index.
	 */
	private int selectedIdPos = 100;
	private String houseName = "";
	private String keyword = "";
	private String userType = "";
	/**
	 * noFiling, noAllot and noFllow are either "1" or ""; doAllot and doNoFiling each leave at
	 * most one of them set to "1".
	 */
	private String noFiling = "";
	private String noAllot = "";
	private String noFllow = "";
	/**
	 * Becomes true whenever the "isLeader" extra is present, whatever its value, and decides which
	 * URL loadData requests.
	 */
	private boolean isLeader = false;
	//1：代表我的跟进
	private int isSelMyFollow = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_house);
		selectedId = getIntent().getExtras().getString("selectedId");
		keyword = getIntent().getExtras().getString("keyword");
		userType = getIntent().getExtras().getString("userType");
		// When listPosition is present it alone picks the request: 2 loads the living list and any
		// other value loads the oversea list.
		if(getIntent().hasExtra("listPosition")){
			if(getIntent().getExtras().getInt("listPosition") == 2){
				load_lj_Data();
			}else{
				load_hw_Data();
			}
		}else{
			if(getIntent().hasExtra("isLeader")) {
				isLeader = true;
			}
			if (userType.equals("projectSaleser")){
                // These locals shadow the isLeader field; loadData below still reads the field set
                // from the intent extra.
                boolean isLeader = GlobalApplication.sharePreferenceUtil.getAgentRoles("teamLeader");
                boolean isProject = GlobalApplication.sharePreferenceUtil.getAgentRoles("xmzy");
                if(isLeader||isProject) {
                    aq.id(R.id.my_follow_ly).visible();
                    //是否存在我的跟进的项目
                    if(getIntent().hasExtra("isMyfollow")) {
                        isSelMyFollow = getIntent().getIntExtra("isMyfollow",0);
                    }
                    if(isSelMyFollow==1) {
						aq.id(R.id.my_follow_cus_img).visible();
					}else{
                        aq.id(R.id.my_follow_cus_img).gone();
                    }
                }else{
                    aq.id(R.id.my_follow_ly).gone();
                }
				loadData();
			}else{
				loadTypeData();
			}
		}
		// initView assigns mListView, which callbackSuccess uses, so it must have run before any
		// response is handled.
		initView();
        // AQuery finds doSearch by name, so the method must stay public with a single View
        // parameter.
        aq.id(R.id.btn_search).clicked(this, "doSearch");
	}
	
	
	public void initView(){
		aq.id(R.id.topbar_title).text("项目楼盘");
		aq.id(R.id.topbar_tools).gone();
		mListView = aq.id(R.id.search_house_lv).getListView();
		if(!StringUtil.empty(keyword)){
			EditText et = aq.id(R.id.edit_keyword).getEditText();
			et.setText(keyword);
			et.setSelection(keyword.length());
		}
	}

    /**
     * Turning the filter on returns to the caller at once; turning it off only hides the image
     * until the next doSearch.
     */
    public void SelMyFollowCustomer(View view) {
        if(isSelMyFollow==0) {
            isSelMyFollow=1;
            aq.id(R.id.my_follow_cus_img).visible();

            doSearch(view);
        }else {
            isSelMyFollow=0;
            aq.id(R.id.my_follow_cus_img).gone();
        }
    }
	
	/**
	 * The keyword is sent as typed, without trimming. Every flag is sent on each call, including
	 * empty ones.
	 */
	public void doSearch(View view){
		keyword = aq.id(R.id.edit_keyword).getText().toString();
		if(selectedIdPos == 100){
			selectedId = "";
			houseName = "";
		}
		Intent intent = new Intent();
		intent.putExtra("selectedId", selectedId);
		intent.putExtra("houseName", houseName);
		intent.putExtra("keyword", keyword);
		intent.putExtra("noFiling", noFiling);
		intent.putExtra("noAllot", noAllot);
		intent.putExtra("noFllow", noFllow);
		intent.putExtra("isMyfollow", isSelMyFollow);
		setResult(210, intent);
		finish();
	}
	
	private void loadData(){
		if(isLeader){
			ajax(Define.URL_LEADER_HOUSE_LIST + "?token=" +GlobalApplication.CURRENT_USER.agentToken,null,false);
		}else{
			ajax(Define.URL_HOUSE_LIST + "?token=" +GlobalApplication.CURRENT_USER.agentToken,null,true);
		}
	}
	
	
	
	private void loadTypeData(){
		ajax(Define.URL_SALES_HOUSE_LIST + "?token="+GlobalApplication.CURRENT_USER.agentToken,null,true);
	}

	private void load_lj_Data(){
		ajax(Define.URL_LEADER_LIVING_HOUSE_LIST + "?token="+GlobalApplication.CURRENT_USER.agentToken,null,true);
	}

	private void load_hw_Data(){
		ajax(Define.URL_LEADER_OVERSEA_HOUSE_LIST+ "?token="+GlobalApplication.CURRENT_USER.agentToken,null,true);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void callbackSuccess(final String url,String result) {
		// All three branches do the same thing: parse into houseList, then build the adapter,
		// because getData reads houseList.
		if(url.startsWith(Define.URL_HOUSE_LIST)){
			houseList = JSONHelper.parseCollection(result, ArrayList.class, HouseEntity.class);
			mAdapter = new SearchHouseAdapter(this, getData(), R.layout.choose_house_item,new String[]{"name","detail","count","noAllot"}, new int[]{R.id.search_house_name_tv,R.id.search_house_details_tv,R.id.search_house_count_tv,R.id.noAllotCount_tv});
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
		}else if(url.startsWith(Define.URL_LEADER_HOUSE_LIST)){
			houseList = JSONHelper.parseCollection(result, ArrayList.class, HouseEntity.class);
			mAdapter = new SearchHouseAdapter(this, getData(), R.layout.choose_house_item,new String[]{"name","detail","count","noAllot"}, new int[]{R.id.search_house_name_tv,R.id.search_house_details_tv,R.id.search_house_count_tv,R.id.noAllotCount_tv});
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
		}else if(url.startsWith(Define.URL_SALES_HOUSE_LIST)||url.startsWith(Define.URL_LEADER_OVERSEA_HOUSE_LIST)||url.startsWith(Define.URL_LEADER_LIVING_HOUSE_LIST)){
			houseList = JSONHelper.parseCollection(result, ArrayList.class, HouseEntity.class);
			mAdapter = new SearchHouseAdapter(this, getData(), R.layout.choose_house_item,new String[]{"name","detail","count","noAllot"}, new int[]{R.id.search_house_name_tv,R.id.search_house_details_tv,R.id.search_house_count_tv,R.id.noAllotCount_tv});
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
		}
	}

	
	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Builds one map per project in list order, using the keys named in the adapter's from array.
	 * While doing so it records the index and name of the project whose projectId equals
	 * selectedId; for example, a match at index 3 sets selectedIdPos to 3.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		int len = houseList.size();
		for (int i = 0; i < len; i++) {
			HouseEntity house = houseList.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", house.projectName);
			map.put("detail", "累计"+house.allCount+"批用户");
			map.put("count", "未报备"+house.noFilingCount+"批");
			// For projectSaleser the last label counts unassigned batches; for other user types it
			// shows "未跟进" built from noFilingCount.
			if(userType.equals("projectSaleser")){
				map.put("noAllot", "未分配"+house.noAllotCount+"批");
			}else{
				map.put("noAllot", "未跟进"+house.noFilingCount+"批");
			}
			
			list.add(map);
			if(house.projectId.equals(selectedId)){
				selectedIdPos = i;
				houseName = house.projectName;
			}
		}
		return list;
	}
	
	
	/**
	 * Reads the "projectId:projectName" tag set in getView; for example, "p7:Harbor" gives id p7
	 * and name Harbor, and a name containing a colon keeps only the part before that colon.
	 * Setting selectedIdPos to 200 stops doSearch from clearing the id.
	 */
	public void doAllot(View view) {
		TextView tv = (TextView)view;
		// projectSaleser users filter by unassigned batches; other user types filter by
		// not-followed batches, and noFiling is cleared in both cases.
		if(userType.equals("projectSaleser")){
			noAllot = "1";
			noFllow = "";
		}else{
			noFllow = "1";
			noAllot = "";
		}
		String houseInfo = view.getTag().toString();
		String[] info = houseInfo.split(":");
		noFiling = "";
		selectedId = info[0];
		houseName = info[1];
		selectedIdPos = 200;
		doSearch(null);
		
	}
	
	/**
	 * Same tag parsing as doAllot, but sets only noFiling to "1" and clears the other two flags.
	 */
	public void doNoFiling(View view) {
		TextView tv = (TextView)view;
		String houseInfo = view.getTag().toString();
		String[] info = houseInfo.split(":");
		noFiling = "1";
		selectedId = info[0];
		houseName = info[1];
		selectedIdPos = 200;
		noFllow = "";
		noAllot = "";
		doSearch(null);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the selected row clears the selection and stays open; any other row is selected
		// and returned at once.
		if(selectedIdPos == position){
			selectedIdPos = 100;
			selectedId = "";
			houseName = "";
			mAdapter.notifyDataSetChanged();
		}else{
			selectedIdPos = position;
			selectedId = houseList.get(position).projectId;
			houseName = houseList.get(position).projectName;
			mAdapter.notifyDataSetChanged();
			doSearch(null);
		}
	}
	
	class SearchHouseAdapter extends MyBaseAdapter{

		public SearchHouseAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// The sentinels 100 and 200 match a row only in a list long enough to contain that
			// index.
			if(position == selectedIdPos){
				v.findViewById(R.id.item_img).setVisibility(View.VISIBLE);
			}else{
				v.findViewById(R.id.item_img).setVisibility(View.INVISIBLE);
			}
			// The not-filed count label is shown only for projectSaleser.
			if(userType.equals("projectSaleser")){
				v.findViewById(R.id.search_house_count_tv).setVisibility(View.VISIBLE);
			}else{
				v.findViewById(R.id.search_house_count_tv).setVisibility(View.GONE);
			}
			// Both count labels carry "projectId:projectName", which doAllot and doNoFiling split
			// when they receive one of these views.
			v.findViewById(R.id.search_house_count_tv).setTag(houseList.get(position).projectId +":"+ houseList.get(position).projectName);
			v.findViewById(R.id.noAllotCount_tv).setTag(houseList.get(position).projectId +":"+ houseList.get(position).projectName);

			return v;
		}
	
	}
	
}
