/*
 * Shows a paged list of customers to agents who hold the "sale" or "teamLeader" role, loaded from
 * the house-saler list endpoint with pull-to-refresh and automatic fetch-more. Each request goes
 * out through ajaxReq. The reply lands in callbackSuccess or callbackError, which pick a message
 * code from loadType and post it to mHandler. The handler rebuilds the adapter rows from mList
 * through getData and reports the result to the PullDownView. Filters come back from
 * ChooseHouseActivity (request 230), and a follow-up edit comes back from
 * HouseCustomerFollowActivity (request 102) and is patched into one row. Phone calls go through
 * the generated permissions dispatcher.
 */
package com.telretra.sojourn;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.common.MyBaseAdapter;
import com.telretra.sojourn.entity.FollowEntity;
import com.telretra.sojourn.entity.HouseSalerEntity;
import com.telretra.sojourn.popupwindow.PhoneCallPopwidow;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.StringUtil;
import com.telretra.sojourn.xs.view.base.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * 
 * 类描述：用于售楼员权限时，查看跟进人客与指定售楼员接待的客户列表
 *
 */
@RuntimePermissions

public class HouseSaleserActivity extends BaseQueryActivity implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener {

	private static final String Tag = "HouseSaleserActivity";
	
	/**
	 * Static reference to the most recently created instance, assigned at the end of onCreate.
	 */
	public static HouseSaleserActivity instanse = null;

	private PullDownView mPullDownView;

	/**
	 * Message codes for mHandler, chosen from loadType in callbackSuccess and callbackError.
	 */
	private final int WHAT_DID_LOAD_DATA = 0;
	private final int WHAT_DID_REFRESH = 1;
	private final int WHAT_DID_MORE = 2;

	/**
	 * One-based page number: loadData and onRefresh reset it to 1, onMore increments it, and a
	 * failed more request decrements it again.
	 */
	private int currentPage = 1; // 当前页
	private int pageSize = 20; // 每页显示条数

	private final String subject = "项目专员列表";
	/**
	 * One of "firstLoad", "refresh" or "loadMore"; it decides whether mList is cleared and which
	 * message code is posted.
	 */
	private String loadType = "firstLoad";
	/**
	 * Set just before each message is posted; the handler reads it to choose between the -1
	 * failure notice and a real row count.
	 */
	private boolean isError = false;

	private ListView mListView = null;
	/**
	 * mList accumulates rows across all loaded pages, while curList holds only the most recent
	 * page; onMore uses curList to detect the last page.
	 */
	private List<HouseSalerEntity> mList = null;
	private List<HouseSalerEntity> curList = null;
	customerAdapter mAdapter = null;
	String HouseProjectId = "";
	String keyword = "";
	String houseName = "";
	String noFllow = "";
	String total = "";
	private String houseId = "";
	private int clickpos = 0;
	PhoneCallPopwidow menuWindow;
	String phone = null; // 电话号, 用于拨打电话
	/**
	 * Index into mList, parsed from the tag of the tapped phone button.
	 */
	int phoneInde = 0; // phone 数据索引
	

	/**
	 * 更新UI
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				if (isError) {
					mPullDownView.notifyDidLoad(-1);
				} else {
					mAdapter.setList(getData());
					mAdapter.notifyDataSetChanged();
					mPullDownView.notifyDidLoad(mList.size());
					// Removes the load-failed view that callbackNetworkError inserted at index 1,
					// once data has loaded.
					if (new AQuery(mPullDownView)
							.id(R.id.loadFailRl).getView() != null) {
						mPullDownView
								.removeViewAt(1);
					}
				}
				break;
			case WHAT_DID_REFRESH:
				List<Map<String, Object>> curData = getData();
				if (isError) {
					mPullDownView.notifyDidRefresh(-1);
				} else {
					mAdapter.setList(curData);
					mAdapter.notifyDataSetChanged();
					mPullDownView.notifyDidRefresh(curData.size());
				}
				break;
			case WHAT_DID_MORE:
				if (isError) {
					// Rolls back the increment from onMore, so the next more request asks for the
					// same page again.
					currentPage--;
					mPullDownView.notifyDidMore(-1);
				} else {
					mAdapter.setList(getData());
					mAdapter.notifyDataSetChanged();
					// Passes only the new page's size, not the total number of rows.
					mPullDownView.notifyDidMore(curList.size());
				}
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_pull_down_view);
		initView();
		// Either starts the first load or shows the no-permission view, depending on the user's
		// role.
		checkRoleType();
		instanse = this;
	}
	
	@Override
	protected void onRestart() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onRestart();
	}
	
	private void checkRoleType() {
		// Only these two roles get the filter button and the initial load; any other user sees the
		// callbackTipWarn view instead.
		if (GlobalApplication.sharePreferenceUtil.getAgentRoles("sale")||GlobalApplication.sharePreferenceUtil.getAgentRoles("teamLeader")) {
			// AQuery binds the click to the method by name, so chooseHouse must keep this name and
			// take no arguments.
			aq.id(R.id.topbar_tools).clicked(this,"chooseHouse");
			loadData(false);
		} else {
			callbackTipWarn(null, null, null, null);
		}
	}
	
	private void initView() {
		aq.id(R.id.topbar_title).text("售楼员跟进");
		aq.id(R.id.topbar_tools).visible();
		aq.id(R.id.my_self_info_ll).gone();
		aq.id(R.id.topbar_goback_btn).gone();

		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this,pageSize);
		mListView = mPullDownView.getListView();
		mListView.setDividerHeight(0);
		mList = new ArrayList<HouseSalerEntity>();
		curList = new ArrayList<HouseSalerEntity>();
		// The keys and view ids pair up by position, so "remark" fills cus_remark and "area" fills
		// cus_area_tv; at this point mList is empty, so the adapter starts with no rows.
		mAdapter = new customerAdapter(this, getData(),
				R.layout.customer_list_item, new String[] { "name", "phone",
						"status", "date", "remark","area" }, new int[] {
						R.id.cus_name, R.id.cus_phone, R.id.cus_status,
						R.id.cus_date, R.id.cus_remark ,
						R.id.cus_area_tv });
		mListView.setAdapter(mAdapter);
		mListView.setAdapter(mAdapter);
		mListView.setSelector(R.color.list_item_selector);
		mPullDownView.enableAutoFetchMore(true, 0);
		mListView.setOnItemClickListener(this);
	}

	public void loadData(boolean showLoading) {
		currentPage = 1;
		loadType = "firstLoad";
		ajaxReq(showLoading);
	}

	private void ajaxReq(boolean showLoading) {
		// currentPage and pageSize select the page. projectId, keyword and noFllow come from the
		// ChooseHouseActivity result.
		ajax(Define.URL_HOUSE_SALER_LIST + "?token="
				+ GlobalApplication.CURRENT_USER.agentToken + "&projectId="
				+ HouseProjectId + "&rowsDisplayed=" + pageSize + "&pageNum=" + currentPage
				+ "&keyword=" + Uri.encode(keyword) + "&noFllow=" + noFllow, null,showLoading);
	}

	/**
	 * A first load or a refresh clears mList and replaces it, while loadMore appends to it. If
	 * parsing throws, mList stays empty or unchanged and the result is still reported as success.
	 */
	protected void callbackSuccess(String url, String response) {
		if (!"loadMore".equals(loadType)) {
			mList.clear();
		}
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				total = "" + jsonObject.get("total");
				curList = JSONHelper
						.parseCollection(((JSONArray) jsonObject.get("list")).toString(),
								ArrayList.class, HouseSalerEntity.class);
				mList.addAll(curList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A null response swaps in a plain adapter that shows noData.
			mListView.setAdapter(new ArrayAdapter<String>(HouseSaleserActivity.this,
					android.R.layout.simple_list_item_1, noData));
		}
		// An unrecognised loadType falls back to the first-load code.
		int handlerCode;
		if ("firstLoad".equals(loadType)) {
			handlerCode = WHAT_DID_LOAD_DATA;
		} else if ("refresh".equals(loadType)) {
			handlerCode = WHAT_DID_REFRESH;
		} else if ("loadMore".equals(loadType)) {
			handlerCode = WHAT_DID_MORE;
		} else {
			handlerCode = WHAT_DID_LOAD_DATA;
		}
		// Reset here so that an earlier failure does not mark this result as an error.
		isError = false;
		mHandler.sendEmptyMessage(handlerCode);
		showSearchOpt();
	}

	/**
	 * Builds one row map per entity in mList, in mList order, so row positions match mList
	 * indices.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (HouseSalerEntity entity : mList) {
			Map<String, Object> item = new HashMap<String, Object>();
			//客户名称如果超出5个汉字进行处理
			if(entity.customerName.length()>5){
				item.put("name", entity.customerName.substring(0, 4)+"..");
			}else{
				item.put("name", entity.customerName);
			}
			
			item.put("phone", entity.customerTel);
			item.put("status", entity.customerPrjStatusName);
			item.put("date", entity.createTimeStr);
			item.put("area", entity.projectName);
			if (StringUtil.notEmpty(entity.latestFollow)) {
				item.put("remark", "最新跟进：" + entity.latestFollow);
			} else {
				item.put("remark", "最新跟进：暂无跟进");
			}
			
			//判断跟进信息
					if (updateEntity != null
							&& StringUtil.notEmpty(updateEntity.content)
							&& entity.applyId.equals(houseId)) {
						item.put("remark", "最新跟进：" + updateEntity.content);
						entity.customerPrjStatusName = status;
						item.put("status", entity.customerPrjStatusName);
						Log.i("loadCache", "最新跟进：" + updateEntity.content);
						updateEntity = null;// 重置为空,只加载一次
						houseId = "";
						status = "";
					}

			data.add(item);
		}
		return data;
	}

	public void chooseHouse(){
		Intent i = new Intent(this, ChooseHouseActivity.class);
		i.putExtra("userType", "houseSaleser");
		i.putExtra("selectedId", HouseProjectId);
		i.putExtra("keyword", keyword);
		// onActivityResult acts on this request code only when the result code is 210.
		startActivityForResult(i, 230);
	}
	
	/** 弹出拨打电话提示框 **/
	public void doHouseCall(View v) {
		createPopWindow(v);
	}
	
	/** 弹出拨打电话提示框 **/
	public void createPopWindow(View v) {
		try {
			Log.i(Tag, "createPopWindow=");
			// The tag is the row position string set in customerAdapter.getView. A missing tag or
			// a bad index throws and is caught below, so no popup appears.
			if (StringUtil.empty(v.getTag().toString())) {
				return;
			}
			phoneInde = Integer.parseInt(v.getTag().toString());
			// Kept in a field so the popup callback can read the number when call() runs.
			phone = mList.get(phoneInde).customerTel;

			menuWindow = new PhoneCallPopwidow(this,
					new PhoneCallPopwidow.PhoneCallBack() {
						@Override
						public void call() {
							//拨打电话,添加申请权限
							HouseSaleserActivityPermissionsDispatcher.callPhoneWithPermissionCheck(HouseSaleserActivity.this,phone);
						}
					});
			menuWindow.setUserName("", mList.get(phoneInde).customerName);
			menuWindow.setUserphone(phone);
			menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**申请拨打电话权限**/
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result so that a pending call can run once the permission is granted.
		HouseSaleserActivityPermissionsDispatcher.onRequestPermissionsResult(HouseSaleserActivity.this, requestCode, grantResults);
	}

	@NeedsPermission(Manifest.permission.CALL_PHONE)
	public void callPhone(String phone){
		try{
			// ACTION_CALL starts dialing directly; any failure to start it is swallowed.
			Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
			startActivity(it);
		}catch (Exception e){}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		Intent i = new Intent(this, HouseCustomerFollowActivity.class);
		// Stored so that the follow-up result for request 102 can be matched to this row in
		// getData.
		houseId = mList.get(pos).applyId;
		i.putExtra("houseId",houseId);
		i.putExtra("roletype", "HouseSale");
		startActivityForResult(i, 102);
	}

	@Override
	public void onRefresh() {
		// Page 1 with "refresh" makes callbackSuccess replace mList instead of appending to it.
		currentPage = 1;
		loadType = "refresh";
		ajaxReq(false);
	}

	@Override
	public void onMore() {
		// A page shorter than pageSize means the last page was reached. For example, with pageSize = 20 and 45
		// rows the pages hold 20, 20 and 5, and no fourth request is sent.
		if (curList.size() == pageSize) {
			currentPage++;
			loadType = "loadMore";
			ajaxReq(false);
		}
	}

	/**
	 * 处理服务器逻辑错误.
	 * */
	protected void callbackError(String url, String title, String content) {
		// Posts the same code a success would, but with isError set, so the PullDownView receives
		// -1.
		super.callbackError(url, title, content);
		int handlerCode;
		if ("firstLoad".equals(loadType)) {
			handlerCode = WHAT_DID_LOAD_DATA;
		} else if ("refresh".equals(loadType)) {
			handlerCode = WHAT_DID_REFRESH;
		} else if ("loadMore".equals(loadType)) {
			handlerCode = WHAT_DID_MORE;
		} else {
			handlerCode = WHAT_DID_LOAD_DATA;
		}
		isError = true;
		mHandler.obtainMessage(handlerCode).sendToTarget();
	}
	
	@Override
	protected void callbackNetworkError(String url) {
		// The lookup for loadFailRl stops a second load-failed view from being stacked on the
		// first.
		if (new AQuery(mPullDownView).id(R.id.loadFailRl)
				.getView() == null) {
			View loadFailView = LayoutInflater
					.from(getApplicationContext())
					.inflate(R.layout.load_fail_empty, null);
			loadFailView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			loadFailView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// initView replaces mList, curList and the adapter with empty ones before the
					// reload.
					initView();
					loadData(true);
				}
			});
			mPullDownView.notifyDidLoad(-1);
			mPullDownView.addView(loadFailView, 1);
		}
	}
	

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 100 re-runs the role check, whatever the request code.
		if (resultCode ==100) {
			checkRoleType();
		}
		if (requestCode == 230 && resultCode == 210) {
			HouseProjectId = data.getExtras().getString("selectedId");
			keyword = data.getExtras().getString("keyword");
			houseName = data.getExtras().getString("houseName");
			noFllow = data.getExtras().getString("noFllow");
			// Applies the new filters and reloads from page 1 with the loading indicator shown.
			loadData(true);
		}else if (requestCode == 102 && resultCode == 102) {
			updateEntity = (FollowEntity) data.getSerializableExtra("updateEntity");

			houseId = data.getExtras().getString("houseId");
			status = data.getExtras().getString("status");
			// Rebuilds the rows locally, with no request, so getData can apply the pending
			// follow-up.
			mAdapter.setList(getData());
			mAdapter.notifyDataSetChanged();
		}
	}

	private void showSearchOpt(){
		// Hides the filter summary when both keyword and houseName are empty.
		if (!StringUtil.notEmpty(keyword)&& !StringUtil.notEmpty(houseName)) {
			aq.id(R.id.search_option).gone();
			return;
		}
		// With keyword "" and houseName "A", this gives "  A", which trim() shortens to "A".
		String searchText=keyword+"  "+houseName;
		if(StringUtil.notEmpty(noFllow)){
			searchText +="  未跟进";
			// Any non-empty value is normalised to "1" for the next request.
			noFllow="1";
		}
 
		aq.id(R.id.search_option).visible();
		// total comes from the last successful response.
		aq.id(R.id.search_total).text("共" + total + "批");
		aq.id(R.id.search_keyword).text(searchText.trim());
	}

	/**
	 * Adds to the base adapter's rows by tagging each phone button with its position and setting a
	 * status icon.
	 */
	class customerAdapter extends MyBaseAdapter {
		
		public customerAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}
		
		@SuppressWarnings("unused")
		public void setList(List<Map<String, Object>> mData) {
			this.mData = mData;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			convertView = super.getView(position, convertView, parent);
			  // With an empty mList, the base view is returned without a tag or an icon.
			  if(mList.isEmpty()) return convertView;	
			  ((ImageView) convertView.findViewById(R.id.cus_phone_btn)).setTag(""+position);
			  TextView cusStatus=((TextView) convertView.findViewById(R.id.cus_status));
			try{
				  //客户状态终止or 有效
				  if(mList.get(position).customerPrjStatusName.equals("终止")){
					  Drawable drawable=getResources().getDrawable(R.drawable.mine_clear);
					  cusStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				  }else{
					  Drawable drawable=getResources().getDrawable(R.drawable.icon_checked);
					  cusStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				  }
				  
			}catch(Exception e){
				return convertView;
			}
			
			return convertView;
		}
		
	
	}
	
	/**
	 * Pending follow-up result from request 102; getData consumes and clears it.
	 */
	FollowEntity updateEntity = null;
	String status;
	  /**
	   * 显示客户端错误信息
	   * */
		protected void callbackTipWarn(String url, String title, String content, String extend) {
			aq.id(R.id.search_option).gone();
			View errorView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.load_no_power, null);
			((TextView)errorView.findViewById(R.id.loadFailInfo_title)).setText("很抱歉，您无售楼员权限");
			errorView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			mPullDownView.notifyDidLoad(-1);
			// Placed at index 1, the same position callbackNetworkError uses for its load-failed
			// view.
			mPullDownView.addView(errorView, 1);
		}

}
