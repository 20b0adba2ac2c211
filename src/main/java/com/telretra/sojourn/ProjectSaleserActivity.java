/*
 * Shows a paged pull-to-refresh list of a project's customer records, fetched from the server and
 * filtered by project, keyword and two flags. After onCreate builds the views, only the teamLeader
 * or xmzy roles trigger loading; any other role gets a no-permission view. Requests go out through
 * ajaxReq. callbackSuccess or callbackError stores the outcome in cusList and isError, then posts
 * a message whose what matches loadType. mHandler rebuilds the rows through getData and reports
 * the count to PullDownView. A follow-screen result patches one row locally, and the phone icon
 * opens a call popup routed through the permission dispatcher.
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
import com.telretra.sojourn.entity.ProjectSalerEntity;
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

@RuntimePermissions
public class ProjectSaleserActivity extends BaseQueryActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	/**
	 * Points at the most recently created instance, since onCreate assigns it each time.
	 */
	public static ProjectSaleserActivity instance = null;
    /**
     * 首次加载数据
     */
    private final int WHAT_DID_LOAD_DATA = 0;
    /**
     * 刷新
     */
    private final int WHAT_DID_REFRESH = 1;
    /**
     * 加载更多
     */
    private final int WHAT_DID_MORE = 2;
    /**
     * 当前加载页序
     */
    private int currentPage = 1;
    /**
     * 每页显示数量
     */
    private int pageSize = 10;

    /**
     * 下拉刷新控件
     */
    private PullDownView mPullDownView;

    /**
     * ListView
     */
    private ListView mListView;

    /**
     * 数据适配器
     */
    private HouseSaleserAdapter mAdapter;
    
    /**
     * 列表名称
     */
    private final String subject = "项目专员列表";
    
    /**
     * Holds "firstLoad", "refresh" or "loadMore", set by loadData, onRefresh and onMore. The
     * response callbacks map it to the handler's what values 0, 1 and 2.
     */
    private String loadType = "firstLoad";
    /**
     * 是否加载异常
     */
    private boolean isError = false;

    /**
     * cusList accumulates every loaded page, while currentList holds only the last page received;
     * onMore uses its size to judge whether another page may exist.
     */
    List<ProjectSalerEntity> cusList = null;
    List<ProjectSalerEntity> currentList = null;
    
    String keyword = "", projectId = "", houseName = "";
    String total = "", noAllot = "", noFiling = "";
    /**
     * Filled from the follow screen's result (request 101) and used up by the next getData call,
     * which clears them after patching the matching row.
     */
    String resultId = "", resultMan = "", resultStatus = "";
    
    /**
     * 处理
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // isError is set before each message is sent, so every branch reports -1 to PullDownView
        // on failure instead of a row count.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DID_LOAD_DATA:
                	if(isError){
                		mPullDownView.notifyDidLoad(-1);//通知错误信息
                	}else{
                		mAdapter.setList(getData());
                        mAdapter.notifyDataSetChanged();
                        mPullDownView.notifyDidLoad(cusList.size());
                        // A load-fail view added at child index 1 by the network-error path is
                        // removed here once a load succeeds, so the list becomes visible again.
                        if(new AQuery(mPullDownView).id(R.id.loadFailRl).getView()!=null){//当出错时图标会自动进行删除，未写入，临时处理
                        	mPullDownView.removeViewAt(1);
                        }
                	}
                    break;
                case WHAT_DID_REFRESH:
                	List<Map<String, Object>> data = getData();
                	if(isError){
                		mPullDownView.notifyDidRefresh(-1);//通知错误信息
                	}else{
                		mAdapter.setList(data);
                        mAdapter.notifyDataSetChanged();
                        mPullDownView.notifyDidRefresh(data.size());
                	}
                	break;
                case WHAT_DID_MORE:
                	if(isError){
                		// Undoes the increment made in onMore, so the next pull-up asks for the
                		// same page again; for example, a failed page 3 leaves currentPage at 2.
                		currentPage--;
                		mPullDownView.notifyDidMore(-1);//通知错误信息
                	}else{
                		mAdapter.setList(getData());
                        mAdapter.notifyDataSetChanged();
                        // Reports only the rows of the newly fetched page; with pageSize 10, a
                        // full page reports 10.
                        mPullDownView.notifyDidMore(currentList.size());
                	}
                    break;
                default:
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_pull_down_view);
        instance = this;
        initView();
        // Must run after initView, because loading uses mAdapter, cusList and the pull view that
        // initView creates.
        checkRoleType();
    }
    
    @Override
    protected void onRestart() {
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	super.onRestart();
    }
    
    private void checkRoleType(){
    	// Only these two roles load data and unread counts; any other role gets the no-permission
    	// view through callbackTipWarn with null arguments.
    	if(GlobalApplication.sharePreferenceUtil.getAgentRoles("teamLeader")||GlobalApplication.sharePreferenceUtil.getAgentRoles("xmzy")){	
    		(aq.id(R.id.topbar_tools)).clicked(this, "chooseHouse");
    		loadData(false);
    		loadUnReadMessage();
    	}else {
    		callbackTipWarn(null, null, null, null);
    	}
    }

    /**
     * 关联按钮
     */
    public void initView() {
        (aq.id(R.id.topbar_title)).text(getString(R.string.main_navigation_1) + "跟进");
		(aq.id(R.id.topbar_tools)).visible();
		(aq.id(R.id.topbar_goback_btn)).gone();
        mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
        mPullDownView.setOnPullDownListener(this, pageSize);

        mListView = mPullDownView.getListView();
        mListView.setDividerHeight(0);
        // Each call creates fresh lists and a new adapter, so the retry path through initView
        // starts from an empty list.
        cusList = new ArrayList<ProjectSalerEntity>();
        currentList = new ArrayList<ProjectSalerEntity>();
        // The from keys bind positionally to the to view ids; "applyId" is put in each row map but
        // is not listed here, so it is never shown.
        mAdapter = new HouseSaleserAdapter(this, getData(), R.layout.house_saleser_item, 
        		new String[] { "username", "phone", "man", "status", "date", "area", "statusOver" }, 
        		new int[]{R.id.saler_name_tv, R.id.saler_phone_tv, R.id.saler_man_tv, R.id.saler_status_tv, R.id.saler_date_tv, R.id.saler_area_tv, R.id.saler_status_over_tv});
        mListView.setAdapter(mAdapter);
        mListView.setSelector(R.color.list_item_selector);
        mPullDownView.enableAutoFetchMore(true, 0);
        mListView.setOnItemClickListener(this);
    }

    /**
     * 加载数据
     */
    public void loadData(boolean showLoading) {
    	// Every fresh load starts again from page 1 and marks itself firstLoad, so the response
    	// replaces the list instead of appending to it.
    	currentPage = 1;
    	loadType = "firstLoad";
        ajaxReq(showLoading);
    }
    
    private void ajaxReq(boolean showLoading) {
		// For example, on page 2 the query carries rowsDisplayed=10&pageNum=2. Only the trimmed
		// keyword is percent-encoded; the other values are appended as they are.
		ajax(Define.URL_PROJECT_CUSTOMER_LIST + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&projectId=" + projectId
									+"&rowsDisplayed="+pageSize+"&pageNum="+currentPage+"&keyword="+Uri.encode(keyword.trim()) + "&noFiling="+noFiling + "&noAllot="+noAllot, null, showLoading);
	}  
 

    @Override
	protected void callbackSuccess(String url, String response) {
		if (url.startsWith(Define.URL_PROJECT_CUSTOMER_LIST)) {
			int handleMode = 0;
			// A first load or a refresh replaces the list, while loadMore keeps the earlier pages
			// so the new page is appended after them.
			if(!"loadMore".equals(loadType)){
				cusList.clear();
			}
			if(response != null){
				try {
					JSONObject jsonObject = new JSONObject(response);
					total = jsonObject.get("total")+"";
					JSONArray listJA = (JSONArray) jsonObject.get("list");
					// If parsing throws, the exception is only printed and isError stays false, so
					// the handler still shows whatever cusList holds.
					currentList = JSONHelper.parseCollection(listJA.toString(), ArrayList.class, ProjectSalerEntity.class);
					cusList.addAll(currentList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// A null response swaps in a plain adapter showing noData, which is supplied by
				// the base activity.
				mListView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, noData));
			}
			// The mode matches the WHAT_ constants: firstLoad gives 0, refresh gives 1 and
			// loadMore gives 2.
			if (!"firstLoad".equals(loadType)) {
				if ("refresh".equals(loadType)) {
					handleMode = 1;
				} else if ("loadMore".equals(loadType)) {
					handleMode = 2;
				}
			}
			isError = false;
			mHandler.sendEmptyMessage(handleMode);
			
			showSearchOpt();
		} else if(url.startsWith(Define.URL_GET_UN_READ_MESSAGE)){
			// The response is expected to be a bare integer; a positive count is shown on
			// MainActivity's message button, otherwise the button shows "0" and is hidden.
			int unread_total = Integer.parseInt(response);
			if(unread_total > 0) {//@TODO 设置推送消息数量
				MainActivity.instance.messageBtn.setText(response);
				MainActivity.instance.messageBtn.setVisibility(View.VISIBLE);
			} else {
				MainActivity.instance.messageBtn.setText("0");
				MainActivity.instance.messageBtn.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Adds the retry view at child index 1 only when none is present yet. Tapping it rebuilds the
	 * views and reloads with the loading indicator shown.
	 */
	private void operateLoadFail(){
	    if(new AQuery(mPullDownView).id(R.id.loadFailRl).getView() == null) {
		      LayoutInflater infla = LayoutInflater.from(getApplicationContext());
		      View v = infla.inflate(R.layout.load_fail_empty, null);
		      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		      v.setLayoutParams(params);
		      v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					initView();
					loadData(true);
				}
			  });
		      mPullDownView.addView(v, 1);
	  	  }
	}
    
    /**
     * Turns cusList into row maps in list order, so row position i corresponds to cusList entry i,
     * which the adapter's getView relies on.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        
        for (ProjectSalerEntity cu : cusList) {
            Map<String, Object> map = new HashMap<String, Object>();
            // resultId starts empty, so this branch only matches once a follow-screen result has
            // arrived. Clearing the fields below means only the first matching entity is patched.
            if(resultId.equals(cu.applyId)){
            	if(StringUtil.notEmpty(resultMan)){
            		// Setting a non-empty salesId is enough to drop that row's red dot in getView.
            		cu.salesId = "1";
            	}
            	cu.salesName = resultMan;
            	// Each recognised status text rewrites the entity's codes. The texts that set
            	// status to "2" make getView show the over label instead of the status line; an
            	// unrecognised text changes only the sales name.
            	if(resultStatus.equals("报备不通过")){
                	cu.propertyDeveloperRecordStatus = "0";
                	cu.status = "2";
                	cu.propertyDeveloperRecordStatusName = resultStatus;
                }else if(resultStatus.equals("未报备")){
                	cu.status = "0";
                	cu.propertyDeveloperRecordStatus = "2";
                	cu.propertyDeveloperRecordStatusName = resultStatus;
                }else if(resultStatus.equals("报备通过")){
                	cu.propertyDeveloperRecordStatus = "1";
                	cu.propertyDeveloperRecordStatusName = resultStatus;
                }else if(resultStatus.equals("终止")){
                	cu.propertyDeveloperRecordStatus = "0";
                	cu.status = "2";
                	cu.propertyDeveloperRecordStatusName = "终止";
                }
            	resultId = "";
            	resultMan = "";
            	resultStatus = "";
            }
            // Names longer than 6 characters are cut to their first 4 plus "..", so a 7-character
            // name shows as 4 characters followed by "..".
            if(cu.customerName.length()>6){
            	map.put("username", cu.customerName.substring(0, 4)+"..");
            }else {
            	map.put("username", cu.customerName);
            }
            map.put("phone", cu.customerTel);
            if(StringUtil.empty(cu.salesName)){
            	map.put("man", "未分配售楼员");
            }else{
            	map.put("man", "售楼员：" + cu.salesName);
            }
            map.put("date", cu.createTimeStr);
            map.put("status", "报备状态："+cu.propertyDeveloperRecordStatusName);
            // Every row gets the same fixed text here; getView decides whether it is visible.
            map.put("statusOver", "终止");
            map.put("area", cu.projectName);
            map.put("applyId", cu.applyId);
            list.add(map);
        }
        return list;
    }
    
    /**
     * Passes the current project and keyword to the picker so it can preselect them; the result
     * comes back as request and result code 210.
     */
    public void chooseHouse(){
		Intent intent = new Intent(this, ChooseHouseActivity.class);
		intent.putExtra("userType", "projectSaleser");
		intent.putExtra("selectedId", projectId);
		intent.putExtra("keyword", keyword);
		startActivityForResult(intent, 210);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bundle = null;
		// Code pair 300/100 triggers a full reload. Pair 101/101 from the follow screen patches
		// one row locally without a request. Pair 210/210 from the picker applies new filters and
		// reloads.
		if(requestCode == 300 && resultCode == 100) {
				initView();
				loadData(true);
		} else if(requestCode == 101 && resultCode == 101) {
			if(data != null){
				bundle = data.getExtras();
				resultId = bundle.getString("id");
				resultMan = bundle.getString("man");
				resultStatus = bundle.getString("status");
				mAdapter.setList(getData());
				mAdapter.notifyDataSetChanged();
			}
	    }else if(requestCode == 210 && resultCode == 210){
	    	bundle = data.getExtras();
	    	projectId = bundle.getString("selectedId");
	    	keyword = bundle.getString("keyword");
	    	houseName = bundle.getString("houseName");
	    	noFiling = bundle.getString("noFiling");
	    	noAllot = bundle.getString("noAllot");
			loadData(true);
		}
	}
	
	/**
	 * The summary appears only when a keyword or house name is set. Any non-empty flag is
	 * rewritten to "1" for later requests. When noAllot is set, the text is rebuilt from keyword
	 * and house name alone; for example, keyword "a" with house "b" and both flags set shows "a  b
	 * 未分配".
	 */
	private void showSearchOpt() {
			if(StringUtil.notEmpty(keyword) || StringUtil.notEmpty(houseName)){
				String searchStr = keyword + "  " + houseName;
				
				if(StringUtil.notEmpty(noFiling)){
					searchStr = searchStr+ "  " + "未报备";
					noFiling = "1";
				}
				if(StringUtil.notEmpty(noAllot)){
					searchStr = keyword + "  " + houseName + " " + "未分配";
					noAllot = "1";
				}
				(aq.id(R.id.search_option)).visible();
				(aq.id(R.id.search_total)).text("共"+total+"批");
				(aq.id(R.id.search_keyword)).text(searchStr.trim());
			}else{
				(aq.id(R.id.search_option)).gone();
			}
	}
    
    /**
     * 拨打电话弹窗
     */
    PhoneCallPopwidow menuWindow ;
    /**
     * Set by createPopWindow; the call callback reads phone when the user confirms, not when the
     * popup was built.
     */
    String phone = null;
	int phoneInde = 0;
	
    public void createPopWindow(View view) {
		try {
			// The tag is the row position string set in getView. Any exception, such as a missing
			// tag or a stale index, is swallowed and no popup appears.
			if(StringUtil.empty(view.getTag().toString())){
				return;
			}
			phoneInde = Integer.parseInt(view.getTag().toString());
			phone = cusList.get(phoneInde).customerTel;
			menuWindow = new PhoneCallPopwidow(this, new PhoneCallPopwidow.PhoneCallBack() {
				@Override
				public void call() {
					ProjectSaleserActivityPermissionsDispatcher.callPhoneWithPermissionCheck(ProjectSaleserActivity.this, phone);
				}
			});
			menuWindow.setUserName("", cusList.get(phoneInde).customerName);
			menuWindow.setUserphone(phone);
			menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} catch (Exception e) {

		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Forwarding the result lets the dispatcher run a call that was waiting on the CALL_PHONE
		// grant.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ProjectSaleserActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}	
	
	@NeedsPermission(Manifest.permission.CALL_PHONE)
	public void callPhone(String phone){
		try{
			this.startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone)));
		}catch(Exception e){ }
	}
    
    /**
     * 列表项的点击事件
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, HouseCustomerFollowActivity.class);
		// The position indexes cusList directly; the follow screen's result returns as request
		// code 101.
		intent.putExtra("houseId", cusList.get(position).applyId);
		intent.putExtra("roletype", "ProjectSale");
		startActivityForResult(intent, 101);
	}

	@Override
	public void onRefresh() {
		// A refresh starts from page 1 and, through loadType, replaces the list once the response
		// arrives.
		currentPage = 1;
		loadType = "refresh";
        ajaxReq(false);
	}

	@Override
	public void onMore() {
		// A page shorter than pageSize means there are no more pages; for example, a last page of
		// 7 rows with pageSize 10 requests nothing.
		if (currentList.size() == pageSize) {
                currentPage++;
                loadType = "loadMore";
                ajaxReq(false);
        }
	}
	
	@Override
	protected void callbackError(String url, String errorType, String errorInfo) {
		super.callbackError(url, errorType, errorInfo);
		// Maps loadType to the same modes as callbackSuccess, and sets isError first so the
		// handler reports -1.
		int handleMode = 0;
		if ("firstLoad".equals(loadType)) {
        } else if ("refresh".equals(loadType)) {
        	handleMode = 1;
		} else if ("loadMore".equals(loadType)) {
			handleMode = 2;
		}
		isError = true;
		mHandler.obtainMessage(handleMode).sendToTarget();
	}
	
	@Override
	protected void callbackNetworkError(String url) {
	    // The retry view is added at child index 1 only once; the load is reported as failed with
	    // -1 before the view is added.
	    if(new AQuery(mPullDownView).id(R.id.loadFailRl).getView() == null) {
		      LayoutInflater infla = LayoutInflater.from(getApplicationContext());
		      View v = infla.inflate(R.layout.load_fail_empty, null);
		      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		      v.setLayoutParams(params);
		      v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					initView();
					loadData(true);
				}
			  });
		      mPullDownView.notifyDidLoad(-1);
		      mPullDownView.addView(v, 1);
	  	  }
	}
	
	/**
	 * Hides the search summary and adds a no-permission view at child index 1, without checking
	 * for one already there.
	 */
	@Override
	protected void callbackTipWarn(String url, String title, String content, String extend) {
	    (aq.id(R.id.search_option)).gone();
	    LayoutInflater infla = LayoutInflater.from(getApplicationContext());
	    View v = infla.inflate(R.layout.load_no_power, null);
	    ((TextView) v.findViewById(R.id.loadFailInfo_title)).setText("很抱歉，您无" + getString(R.string.main_navigation_1) + "权限");
	    v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
	    mPullDownView.notifyDidLoad(-1);
	    mPullDownView.addView(v, 1);
	}
	
	/**
	 * Sends the agent's phone number as the alias; the count in the response is applied in
	 * callbackSuccess.
	 */
	public void loadUnReadMessage(){//@TODO 设置推送消息数量
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("alias", GlobalApplication.CURRENT_USER.agentTel);
		params.put("pushSystem", "yytkgj");
		ajax(Define.URL_GET_UN_READ_MESSAGE, params, false);
	}

	//适配数据
	class HouseSaleserAdapter extends MyBaseAdapter {

		/**
		 * Rows come from mData, while status, tag and red-dot decisions read cusList by the same
		 * position, so both must stay in the order getData produces.
		 */
		public HouseSaleserAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * Only swaps the data reference; callers follow it with notifyDataSetChanged to redraw.
		 */
		public void setList(List<Map<String, Object>> mData){
			this.mData = mData;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// With no entities, the base row is returned untouched, because cusList.get(position)
			// would fail.
			if(cusList.isEmpty()){
				return v;
			}
			// Status "2" or "3" shows the over label and hides the status line; any other status
			// shows the status line instead.
			if("2".equals(cusList.get(position).status) || "3".equals(cusList.get(position).status)){
				TextView tv = (TextView) v.findViewById(R.id.saler_status_over_tv);
				tv.setVisibility(View.VISIBLE);
				((TextView)v.findViewById(R.id.saler_status_tv)).setVisibility(View.GONE);
			}else{
				((TextView)v.findViewById(R.id.saler_status_over_tv)).setVisibility(View.GONE);
				((TextView)v.findViewById(R.id.saler_status_tv)).setVisibility(View.VISIBLE);}
			
			((ImageView)v.findViewById(R.id.phone_imgbtn)).setTag(position+"");
			 
			// The phone icon's tag now carries the row position that createPopWindow parses.
			TextView nameText = (TextView) v.findViewById(R.id.saler_name_tv);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			try {
				// A red dot marks rows with status "0" or "1" whose record status is "2" or that
				// have no salesId. Other rows get a 24 left margin in place of the icon. A null
				// record status throws here and the row keeps its recycled look.
				if(("0".equals(cusList.get(position).status) || "1".equals(cusList.get(position).status)) && (cusList.get(position).propertyDeveloperRecordStatus.equals("2")||StringUtil.empty(cusList.get(position).salesId))){
					Drawable dr = getResources().getDrawable(R.drawable.icon_red_point);
					dr.setBounds(4,0,0,0);    // 左，上，右，下  
					params.setMargins(0, 0, 0, 0);
					nameText.setLayoutParams(params);
					nameText.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
				} else {
					params.setMargins(24, 0, 0, 0);
					nameText.setLayoutParams(params);
					nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			} catch (Exception e) {
			}
			
			return v;
		}
	}
	
}
