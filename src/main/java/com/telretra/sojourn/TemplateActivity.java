/*
 * Shows the user's follow-up templates in a drag-sortable list, in one of two modes set by the
 * roleType extra. For "1" or "2" it loads private and public templates from the server and hands a
 * tapped one back to the caller with result code 200. For "3" it lists only private templates and
 * lets the user reorder, edit, add and delete them. Server replies reach callbackSuccess, which
 * fills data and rebuilds the adapter through initViewText and getData. Drops, edits and adds
 * report back through mHandler messages, while isDrag and isDeltetMode decide what buttons and row
 * taps do.
 */
package com.telretra.sojourn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.entity.TemplateEntity;
import com.telretra.sojourn.util.JSONHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 加载跟进模板
 *
 */
public class TemplateActivity extends BaseQueryActivity implements AdapterView.OnItemClickListener{
	
	private static final int REFRESH_DATA = 0x0001;
	private DragSortListView tempListView;
	private TempAdapter<String> adapter;
	/**
	 * Rows in display order; TempAdapter and onItemClick index it by list position, so it must
	 * stay aligned with the adapter's strings.
	 */
	private List<TemplateEntity> data = null;
	/**
	 * Filled only by the server-template reply; private entries go first in data, so
	 * privateTemp.size() is the position of the first public row.
	 */
	private List<TemplateEntity> privateTemp = null,publicTemp = null;
	private String roleType;
	/**
	 * isDrag holds while a row floats or a reorder is pending, and AddTemplate and deleteItem do
	 * nothing while it is set.
	 */
	private boolean isEditMode = false,isDeltetMode = false,isDrag = false;
	/**
	 * Ids of rows ticked in delete mode; onItemClick toggles each id, so an id appears at most
	 * once.
	 */
	private List<String> selectedIds = new ArrayList<String>();
	private RelativeLayout netFailRl;
	/**
	 * A template saved on the edit screen, paired with the id the server returned in newId;
	 * getData applies it once and then clears it.
	 */
	private TemplateEntity updateEntity = null;
	private String newId;
	/**
	 * Receives row ids from getView while isDrag holds; emptied when the sort request succeeds.
	 */
	private ArrayList<String> newIdOrder = new ArrayList<String>();
	/**
	 * Set for roles "1" and "2", so that after an add onActivityResult reloads through
	 * checkRoleType instead of the private list.
	 */
	boolean fromCustomerWrite= false;


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baobei_template);
		// The caller must pass extras holding roleType as a string.
		roleType = getIntent().getExtras().getString("roleType");
		initView();
		checkRoleType();
	}

	@Override
	public void onRestart() {
		// Keeps the soft keyboard hidden when the user comes back from the add or edit screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onRestart();
	}
	
	/**初始化view
	 * 模式编辑模式*/
	private void initView() {
		aq.id(R.id.topbar_title).text("跟进模板");
		tempListView = (DragSortListView) aq.id(android.R.id.list).getView();
		netFailRl = (RelativeLayout)findViewById(R.id.net_fail_rl);
	}

	private void checkRoleType() {
		// Any other roleType loads nothing and leaves the list empty.
		if("1".equals(roleType) || "2".equals(roleType)){ //选择模板
			//加载后台的模板数据
			loadData();
			fromCustomerWrite = true;
		}else if(("3").equals(roleType)){
			//进入编辑模式
			isEditMode  = true;
			//显示group_ll
			aq.id(R.id.group_ll).visible();
			// In edit mode the top-bar tool becomes the delete toggle, bound by method name to
			// deleteItem.
			aq.id(R.id.topbar_tools).visible();
			aq.id(R.id.topbar_tools).image(R.drawable.delete2);
			aq.id(R.id.topbar_tools).clicked(this, "deleteItem");
			//加载私有的模板数据
			loadPrivateData();
		}
	} 
	//加载后台模板数据
	private void loadData(){
		// The role is sent as followTemplateType, so the server picks the template set for role
		// "1" or "2".
		String url = Define.URL_BAOBEI_TEMPLATE+ "?token=" +GlobalApplication.CURRENT_USER.agentToken+"&followTemplateType="+roleType;
		ajax(url, null,true);
	}
	//加载私有的数据
	private void loadPrivateData(){
		String url = Define.URL_PRIVATE_TEMPLATE + "?token=" +GlobalApplication.CURRENT_USER.agentToken;
		ajax(url, null,true);
	}

	@Override
	protected void callbackSuccess(String requesturi, String response) {
		// Replies are told apart by URL prefix; clearing netFailRl removes a failure view left by
		// an earlier attempt.
		if(requesturi.startsWith(Define.URL_BAOBEI_TEMPLATE)){
			netFailRl.removeAllViews();
			try {
				JSONObject obj = new JSONObject(response);
				// Both keys must be present; a missing key or bad JSON goes to the catch and shows
				// the failure view.
				privateTemp = JSONHelper.parseCollection(obj.getString("mySelfFollowTemplateList"),
						ArrayList.class, TemplateEntity.class);
				publicTemp = JSONHelper.parseCollection(obj.getString("publicFollowTemplateList"),
						ArrayList.class, TemplateEntity.class);
				data = new ArrayList<TemplateEntity>();
				data.addAll(privateTemp);
				data.addAll(publicTemp);
				// Drag stays off, since these rows are only picked, not reordered.
				initViewText(false);
			} catch (Exception e) {
				e.printStackTrace();
				operateNetFail();
			}
		}else if(requesturi.startsWith(Define.URL_PRIVATE_TEMPLATE)){
			netFailRl.removeAllViews();
			data = JSONHelper.parseCollection(response,
					ArrayList.class, TemplateEntity.class);
			// Private templates can be reordered, so drag is on.
			initViewText(true);
		}else if(requesturi.startsWith(Define.URL_TEMPLATE_DELETE)){
			GlobalApplication.showToast("删除成功");
			// Deletion changes the list, so initAll leaves delete mode and loads the private
			// templates again.
			initAll();
			isDeleting = false;
		}else if(requesturi.startsWith(Define.URL_TEMPLATE_SORT)){
			newIdOrder.clear();
			isDrag = false;
		}
	}
	
	private void operateNetFail() {
		// Adds the failure view and hides the edit controls only while no view with id loadFailRl
		// is found; tapping it sends message 4, which reruns checkRoleType to load again.
		if(aq.id(R.id.loadFailRl).getView() == null){
			aq.id(R.id.topbar_tools).gone();
			aq.id(R.id.group_ll).gone();
			View empty = LayoutInflater.from(this).inflate(R.layout.load_fail_empty, null);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			empty.setLayoutParams(lp);
			netFailRl.addView(empty,0);
			empty.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandler.sendEmptyMessage(4);
				}
			});
			
		}
	}
	@Override
	protected void callbackNetworkError(String requesturi) {
		operateNetFail();
		super.callbackNetworkError(requesturi);
	}
	
	private void initViewText(boolean isEnabled) {
			// Each call builds a new adapter and drag controller from the current data, which is
			// also how an edit gets shown.
			adapter = new TempAdapter<String>(this, R.layout.baobei_template_item, R.id.temp_content, getData());
			tempListView.setAdapter(adapter);
			tempListView.setDropListener(onDrop);
			tempListView.setDragScrollProfile(ssProfile);
			MyDSController controller = new MyDSController(tempListView);
			controller.setDragHandleId(R.id.drag_ll);
			// A long press on the drag_ll handle starts a drag; setDragEnabled decides whether
			// dragging happens at all.
			controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
			tempListView.setFloatViewManager(controller);
			tempListView.setOnTouchListener(controller);
			tempListView.setDragEnabled(isEnabled);
			tempListView.setOnItemClickListener(this);
	}
	
	
	/**将模板实体转为内容列表，并应用编辑后的模板
	 * @return List 装载每段模板内容*/
	private List<String> getData(){
		//临时模板数据
		List<String> dataStr = new ArrayList<String>();
		for (TemplateEntity entity : data) {
			// Only the first row whose id matches the pending edit takes newId and the new text,
			// because updateEntity is cleared right after; an edit of id "7" answered with "12"
			// turns that row's id into "12".
			if(updateEntity!=null && entity.followTemplateId.equals(updateEntity.followTemplateId)){
				entity.followTemplateId = newId;
				entity.followTemplate = updateEntity.followTemplate;
				updateEntity = null;
			}
			dataStr.add(entity.followTemplate);
		}
		return dataStr;
	}
	

	/**
	 * 拖拽时的滚动速度
	 */
	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			// Above 0.8 the speed is the row count divided by 0.001, so 6 rows give 6000; below
			// that it grows linearly, so w = 0.5 gives 5.
			if (w > 0.8f) {
				final float s = 0.001f;
				return adapter.getCount() / s;
			} else {
				return 10.0f * w;
			}
		}
	};
	/**
	 * drop时的处理
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Set even for a drop in place; the sort reply or onDestroyFloatView clears it again.
			isDrag = true;
			if (from == to)
				return;
			
			// data and the adapter's strings must move in step, because getView and onItemClick
			// look up data by adapter position; the strings are taken again from data, since two
			// templates may read the same.
			TemplateEntity tp = data.get(from);
			data.remove(from);
			data.add(to, tp);
			adapter.notifyDataSetChanged();
			adapter.clear();
			adapter.addAll(getData());
			// Posted so sortList runs after this callback returns. It sends the ids in the new order.
			mHandler.sendEmptyMessage(3);
		}
	};
	/**
	 * 拖拽控制器
	 * @reference DragSortController
	 */
	private class MyDSController extends DragSortController {
		DragSortListView mDslv;
		public MyDSController(DragSortListView dslv) {
			super(dslv);
			mDslv = dslv;
		}

		@Override
		public View onCreateFloatView(int position) {
			// Marks the drag so getView records ids and the add and delete buttons stay idle.
			isDrag = true;
			View v = adapter.getView(position, null, mDslv);
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_buttom_border_press));
			// 10000 is the top of a drawable's level range, so the background is drawn at its full
			// level.
			v.getBackground().setLevel(10000);
			v.setPadding(14, 15, 14, 15);
			
			return v;
		}

		@Override
		public void onDestroyFloatView(View floatView) {
			isDrag = false;
		}


		@Override
		public int startDragPosition(MotionEvent ev) {
			// Only a touch on the drag handle yields a position; a touch elsewhere starts no drag.
			return super.dragHandleHitPosition(ev);
		}
	}
	/**
	 * DragSortListView的适配器的初始化
	 * 把数据根据DragSortListView的要求适配
	 */
	class TempAdapter<T> extends ArrayAdapter<T> {
		public TempAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
			super(context, resource, textViewResourceId, objects);
		}
		//负责管理view的回收怎么利用的
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			AQuery aq = new AQuery(v);
			// In delete mode the handle icon shows whether the row's trimmed id is in selectedIds.
			if(isDeltetMode){
				String id = data.get(position).followTemplateId;
				if(selectedIds.contains(id.trim())){
					aq.id(R.id.drag_handle).image(R.drawable.selected);
				}else{
					aq.id(R.id.drag_handle).image(R.drawable.noselect);
				}
			}else{
				// Role "3" lists private templates only, so every row gets the private style; ids
				// are collected while a drag is on.
				if("3".equals(roleType)){
					aq.id(R.id.drag_handle).image(R.drawable.gold_bank_point);
					aq.id(R.id.public_item).gone();
					aq.id(R.id.drag_handle).visibility(View.VISIBLE);
					if(isDrag){
						newIdOrder.add(data.get(position).followTemplateId);
					}
				}else{
					// Rows before privateTemp.size() are private, with the handle shown and text
					// up to 3 lines; later rows are public, with the public marker shown, no
					// handle and up to 5 lines.
					if(position < privateTemp.size()){
						aq.id(R.id.drag_handle).image(R.drawable.gold_bank_point);
						aq.id(R.id.public_item).gone();
						aq.id(R.id.drag_handle).visibility(View.VISIBLE);
						aq.id(R.id.temp_content).getTextView().setMaxLines(3);
					}else{
						aq.id(R.id.public_item).visibility(View.VISIBLE);
						aq.id(R.id.drag_handle).gone();
						aq.id(R.id.temp_content).getTextView().setMaxLines(5);
					}
				}
			}
			return v;
		}
	}
	/**
	 * listViewItem的监听事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping toggles the row's id; the submit button looks enabled only while at least one id
		// is chosen.
		if(isDeltetMode){
			String checkid = data.get(position).followTemplateId;
			if(selectedIds.contains(checkid)){
				selectedIds.remove(selectedIds.indexOf(checkid));
			}else{
				selectedIds.add(checkid);
			}
			if(selectedIds.size()>0){
				aq.id(R.id.btn_submit).background(R.drawable.btn_square_submit);
			}else{
				aq.id(R.id.btn_submit).background(R.drawable.btn_square_disable);
			}
			adapter.notifyDataSetChanged();
		}else{
			TemplateEntity item = data.get(position);
			// Edit mode opens the editor with request code 400; selection mode returns the
			// template with result code 200 and closes.
			if(isEditMode){
				Intent intent = new Intent(TemplateActivity.this,TemplateAddActivity.class);
				intent.putExtra("entity", item);
				intent.putExtra("isAdd", false);
				this.startActivityForResult(intent, 400);
			}else{
				Intent intent = new Intent();
				intent.putExtra("entity",item);
				setResult(200, intent);
				this.finish();
			}
		}
		
	}
	/**
	 * 点击事件
	 */
	public void AddTemplate(View v){
		// Does nothing while a row is dragged or a reorder is pending.
		if(isDrag){
			return;
		}
		if(isDeltetMode){
			// An empty selection sends nothing, which also keeps doDeleteData from receiving an
			// empty list.
			if(selectedIds.size() == 0){
				return;
			}
			doDeleteData(selectedIds);
		}else{
			try {
				Intent addIntent = new Intent(this,TemplateAddActivity.class);
				addIntent.putExtra("isAdd", true);
				this.startActivityForResult(addIntent, 400);
			} catch (Exception e) {
				;
			}
		}
	}
	/**
	 * Needs at least one id, because the trailing comma is cut off: ["3","8"] becomes "3,8," and
	 * then "3,8".
	 */
	private void doDeleteData(List<String> templateIds) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < templateIds.size(); i++) {
			sb.append(templateIds.get(i)+",");
		}
		String followtemplateIds = sb.toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", GlobalApplication.CURRENT_USER.agentToken);
		params.put("followTemplateIds", followtemplateIds.substring(0, followtemplateIds.length()-1).trim());
		String url = Define.URL_TEMPLATE_DELETE;
		ajax(url, params,true);
	}
	//处理再添加或编辑的回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		isDrag = false;
		// Result code 400 comes from TemplateAddActivity after a successful save; any other code
		// changes nothing.
		if(resultCode == 400&&data!=null){ //从添加跟进内容页面传过来的参数
			if(data.getExtras().getBoolean("isAdd")){
				// An add reloads the whole list: by role when a template is being chosen,
				// otherwise the private list.
				if(fromCustomerWrite){
					mHandler.sendEmptyMessage(4);
				}else{
					mHandler.sendEmptyMessage(1);
				}
			}else{
				if(data.hasExtra("entity")){
					updateEntity = (TemplateEntity) data.getExtras().getSerializable("entity");
					newId = data.getExtras().getString("newId");
				}
				// An edit rebuilds the adapter, and getData then applies updateEntity and newId to
				// the matching row.
				mHandler.sendEmptyMessage(5);
			}
		}
	}
	/**
	 * 提交调整后的模板顺序
	 */
	public void sortList(){
		// Same joining as doDeleteData, over every row in its new order (getView binds only some
		// rows while isDrag is set, so newIdOrder alone held mostly the dragged row's id).
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.size(); i++) {
			sb.append(data.get(i).followTemplateId+",");
		}
		String followtemplateIds = sb.toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", GlobalApplication.CURRENT_USER.agentToken);
		// A drop that moves a row needs at least two rows, so the joined string is never empty
		// here.
		params.put("followTemplateIds", followtemplateIds.substring(0, followtemplateIds.length()-1).trim());
		String url = Define.URL_TEMPLATE_SORT;
		ajax(url, params,false);
	}
	public void deleteItem(){
		// Also ignored while dragging.
		if(isDrag){
			return;
		}
		aq.id(R.id.btn_submit).background(R.drawable.btn_square_disable);
		try {
			if(isDeltetMode){
				// Leaving delete mode clears the ticks and restores the add label; cancel restores
				// the top-bar icon.
				isDeltetMode = false;
				selectedIds.clear();
				aq.id(R.id.btn_submit).text("添加模板");
				aq.id(R.id.btn_submit).background(R.drawable.btn_square_submit);
			}else{
				// Entering delete mode swaps the delete icon for a text button bound to cancel,
				// and shows submit as disabled until a row is ticked.
				isDeltetMode = true;
				aq.id(R.id.btn_submit).text("确认删除");
				aq.id(R.id.btn_submit).background(R.drawable.btn_square_disable);
				aq.id(R.id.topbar_tools).gone();
				aq.id(R.id.topbar_text_btn).visible();
				aq.id(R.id.topbar_text_btn).clicked(this, "cancel");
			}
			// Redraws the rows so the selection icons appear or disappear.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	boolean isDeleting = false;
	/**刷新当前页面操作*/
	public void initAll(){
		isDeltetMode = false;
		selectedIds.clear();
		// Both lists are emptied before the reload, so the old rows are gone until the reply
		// arrives.
		data.clear();
		adapter.clear();
		aq.id(R.id.btn_submit).text("添加模板");
		aq.id(R.id.btn_submit).background(R.drawable.btn_square_submit);
		aq.id(R.id.topbar_tools).visible();
		aq.id(R.id.topbar_text_btn).gone();
		loadPrivateData();
	}
	
	/**
	 * Restores the top-bar icon, then deleteItem leaves delete mode, since the text button is only
	 * shown while that mode is on.
	 */
	public void cancel(){
		aq.id(R.id.topbar_tools).visible();
		aq.id(R.id.topbar_text_btn).gone();
		deleteItem();
	}
	/**
	 * 操作界面
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadPrivateData();
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			case 3:
				sortList();
				break;
			case 4:
				checkRoleType();
				break;
			case 5:
				// Falls through into default, which only breaks.
				initViewText(true);
			default:
				break;
			}
		}
	};
}
