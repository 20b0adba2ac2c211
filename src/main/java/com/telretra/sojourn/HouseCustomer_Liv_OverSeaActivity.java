/*
 * Shows one customer's detail for an application id and lets the agent follow up, call, text,
 * label, sign and set a reminder. The "customerId" extra picks the endpoint: the value 2 loads the
 * living detail and marks the viewer as leader, and any other value loads the overseas detail.
 * Every server call goes through ajax, and callbackSuccess and callbackTipWarn branch on the URL
 * prefix. A detail response replaces cus and refills the follow list, labels and reminder state.
 * Child screens report back through onActivityResult, which reloads and sets isEdit, and goBack
 * then hands a summary to the caller with result code 102 or 101 depending on roletype.
 */
package com.telretra.sojourn;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telretra.sojourn.adapter.BaseAdapterHelper;
import com.telretra.sojourn.adapter.QuickAdapter;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.dialog.SignCustomerTipsDialog;
import com.telretra.sojourn.entity.ContactCommissionerEntity;
import com.telretra.sojourn.entity.FollowEntity;
import com.telretra.sojourn.entity.HouseSaleserFollowEntity;
import com.telretra.sojourn.popupwindow.ChooseRemindTimePopWin;
import com.telretra.sojourn.popupwindow.CompletePhoneNumberPopWin;
import com.telretra.sojourn.popupwindow.PhoneCallPopwidow;
import com.telretra.sojourn.util.CalendarUtil;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.StringUtil;
import com.telretra.sojourn.xs.view.base.NoScollList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * 客户详情
 */
@RuntimePermissions
public class HouseCustomer_Liv_OverSeaActivity extends BaseQueryActivity implements AdapterView.OnItemClickListener {
	private NoScollList cusListView = null;
	/**
	 * Detail entity from the last detail response, or null before the first one is parsed; the
	 * follow, label and sign handlers return early while it is null.
	 */
	private HouseSaleserFollowEntity cus = null;
	private String houseId;
	private String roletype;
	PhoneCallPopwidow menuWindow;
	Intent intent;
	// 编辑信息成功标识
	boolean isEdit = false;
	private boolean outTime = false;
	/**
	 * Holds the "customerId" extra and is used as a mode value, not an id: 2 selects the living
	 * endpoint and leader mode, and it is passed on to the follow screen as "listPosition".
	 */
	private int listPosition;
	public CompletePhoneNumberPopWin completePhoneNumberDlg = null;
	/**
	 * Holds the number typed into the completion popup until the phone-update response arrives, so
	 * callbackSuccess can show it and copy it into cus.
	 */
	public String completeNumber = "";
	private boolean isLeader = false;
	/**
	 * Starts at the current time. It is replaced by the server's remindTime when one is present,
	 * or by the time picked in the popup, and every reminder submit formats it.
	 */
	private Date remindDate = new Date();
	private boolean isRemind = false;//是否设置提醒时间
	private Button remindToggleBtn;
	private LinearLayout customerLabelLayout; // 客户标签
	private LinearLayout setTimeLayout; // 填写时间理由
	private LinearLayout remind_time_ly; // 提醒时间layout

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liv_oversea_layout);

		Intent intent = getIntent();
		// The launching intent must carry extras; houseId is sent to the server as applyId.
		houseId = intent.getExtras().getString("houseId");
		roletype = intent.getExtras().getString("roletype");
		listPosition = intent.getExtras().getInt("customerId");

		setTitleAndBackButton("客户详情", true);

		if (intent.hasExtra("outTime")) {
			outTime = intent.getBooleanExtra("outTime", false);
		}

		if (listPosition == 2) {
			isLeader = true;
		} else {
			isLeader = false;
		}

		// initView must run first, because the detail callback writes into cusListView and
		// remindToggleBtn, which initView looks up.
		initView();
		initData();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The PermissionsDispatcher helper class runs callPhone once CALL_PHONE is granted.
		HouseCustomer_Liv_OverSeaActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@Override
	protected void onRestart() {
		// Keeps the soft keyboard hidden when the user comes back to this screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onRestart();
	}

	public void chooseRemindTime(View view) {
		// The picker opens at the current remindDate. Confirming stores the date, shows its text
		// and submits right away, leaving isRemind as it was.
		ChooseRemindTimePopWin chooseRemindTimeDialog = new ChooseRemindTimePopWin(this, remindDate, new ChooseRemindTimePopWin.ChooseRemindTimeCallback() {

			@Override
			public void enter(Date date, String remindTime) {
				remindDate = date;
				aq.id(R.id.remind_time_tv).text(remindTime);
				submitRemindTime();
			}
		});

		chooseRemindTimeDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1f);
			}
		});

		// The window is dimmed to 0.7 while the picker is open, and the dismiss listener restores
		// full opacity.
		setBackgroundAlpha(0.7f);

		chooseRemindTimeDialog.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private void initView() {

		customerLabelLayout = findViewById(R.id.customerLabelLayout);
		setTimeLayout = findViewById(R.id.setTimeLayout);
		remind_time_ly = findViewById(R.id.remind_time_ly);
		// 要隐藏的视图
		customerLabelLayout.setVisibility(View.GONE);
		setTimeLayout.setVisibility(View.GONE);
		remind_time_ly.setVisibility(View.GONE);

		// The two bottom buttons are relabelled for this screen as contacting the project
		// commissioner and customer-visit follow-up.
		aq.id(R.id.phone_tv).text("联系项目专员");
		aq.id(R.id.house_tv).text("验客跟进");
		cusListView = (NoScollList) findViewById(R.id.customer_follow_list);

		remindToggleBtn = (Button) findViewById(R.id.remind_toggle_btn);
		// Each tap flips isRemind, updates the layout and posts the new state. The current
		// remindDate is always sent, so turning the reminder off still sends a time.
		remindToggleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRemind = !isRemind;
				setRemindTimeLayout();
				submitRemindTime();
			}
		});

	}


	/**
	 * Phone number and name of the first project commissioner in the last detail response; they
	 * keep their old values when that list is empty.
	 */
	private String saleTel;
	private String saleName;

	private void setRemindTimeLayout(){
		if(isRemind){
			remindToggleBtn.setBackgroundResource(R.drawable.togglebutton_on);
			aq.id(R.id.remind_time_ly).visible();
		}else{
			remindToggleBtn.setBackgroundResource(R.drawable.togglebutton_off);
			aq.id(R.id.remind_time_ly).gone();
		}
	}

	/**
	 * Posts the reminder for houseId as applyId. The time is sent as "yyyy-MM-dd HH:mm", so five
	 * past two in the afternoon is sent as "14:05". isRemindTime is sent as 1 or 0, and both a
	 * success and a warning reply trigger a reload of the detail.
	 */
	private void submitRemindTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String remindTime = sdf.format(remindDate);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", GlobalApplication.sharePreferenceUtil.getAgent().agentToken);
		params.put("applyId", houseId);
		params.put("remindTime", remindTime);
		params.put("isRemindTime", isRemind ? 1 : 0);
		ajax(Define.URL_SUBMIT_REMIND_TIME, params, true);
	}


	/**
	 * Sends a GET with token and applyId in the query string. callbackSuccess matches the reply
	 * with startsWith on the endpoint, so the query suffix does not break the match.
	 */
	private void initData() {
		if (listPosition == 2) {
			ajax(Define.URL_PROJECT_Living_Detail + "?token="
					+ GlobalApplication.CURRENT_USER.agentToken + "&applyId=" + houseId, null, true);
		} else {
			ajax(Define.URL_PROJECT_Over_Sea_Detail + "?token="
					+ GlobalApplication.CURRENT_USER.agentToken + "&applyId=" + houseId, null, true);
		}
	}

	public void selectLabels(View v) {
		if (null == cus) {
			return;
		}

		// 选择多个标签
		Intent intent = new Intent(HouseCustomer_Liv_OverSeaActivity.this, SelectCustomerLabelsActivity.class);
		intent.putExtra("applyId", cus.applyId);
		intent.putExtra("customerId", cus.customerId);
		// Request code 10; onActivityResult reloads the detail when it gets RESULT_OK.
		startActivityForResult(intent, 10);
	}

	public void OnsignCustomer(View v) {
		if (null == cus)
			return;

		// An isDeal of "1" opens the signing screen; any other value shows the server's
		// dealPrompts as the reasons signing is not yet allowed.
		if (cus.isDeal.equals("1")) {
			// 签约页面
			Intent intent = new Intent(this, SignCustomerActivity.class);
			intent.putExtra("applyId", cus.applyId);
			startActivity(intent);
		} else {
			// 提示签约条件
			SignCustomerTipsDialog signCustomerTipsDialog = new SignCustomerTipsDialog(
					this);
			signCustomerTipsDialog.setListData(cus.dealPrompts);// 原因列表
			signCustomerTipsDialog.show();
		}
	}

	Dialog dialog = null;

	@Override
	protected void callbackSuccess(String url, String json) {
		try {
			if (url.startsWith(Define.URL_UPDATE_CUSTOMER_PHONE)) {
				// Updating the call button's tag makes later calls and text messages use the
				// completed number.
				aq.id(R.id.cus_phone_tv).text(completeNumber);
				cus.customerTel = completeNumber;

				isEdit = true;
				aq.id(R.id.phone_imgbtn).getView().setTag(cus.customerTel);
				aq.id(R.id.cus_phone_complete).gone();
			}else if(url.startsWith(Define.URL_SUBMIT_REMIND_TIME)){
				GlobalApplication.showToast(getString(R.string.remind_text4));
				// A successful reminder submit reloads the detail, so the toggle and time text
				// show the server's state.
				initData();
			}
			else if (url.startsWith(Define.URL_PROJECT_Living_Detail)
					|| url.startsWith(Define.URL_PROJECT_Over_Sea_Detail)) {
				aq.id(R.id.loadFailInfo_title).text(getString(R.string.no_power_to_check));
				// A successful detail load undoes the no-permission panel that callbackTipWarn may
				// have shown earlier.
				aq.id(R.id.no_power_ll).visibility(View.GONE);
				aq.id(R.id.group_btn).visible();
				cusListView.setVisibility(View.VISIBLE);

				// cus is replaced on each load, so edits made to the previous object, such as the
				// joined tags, do not carry over.
				cus = JSONHelper.parseObject(json, HouseSaleserFollowEntity.class);
				List<ContactCommissionerEntity> commissionerList = cus.contactCommissionerList;
				if (commissionerList.size() > 0){
					saleTel = commissionerList.get(0).saleTel + "";
					saleName = commissionerList.get(0).saleName + "";
				}

				// The sign button is hidden only for an agent with the teamLeader role who opened
				// the screen in leader mode.
				if (GlobalApplication.sharePreferenceUtil
						.getAgentRoles("teamLeader") && isLeader) {
					aq.id(R.id.sign_btn).gone();
				}

				QuickAdapter<FollowEntity> cusListAdapter = new QuickAdapter<FollowEntity>(HouseCustomer_Liv_OverSeaActivity.this,
						R.layout.house_saleser_follow_item) {
					@Override
					protected void convert(BaseAdapterHelper helper, FollowEntity item) {

					}

					// The three-argument convert does the binding. A "node" entry shows its follow
					// type before the content, and any other entry shows the creator's name, so
					// type "X" with content "Y" reads "X:Y". The top connector line is hidden on
					// the first row only.
					@Override
					protected void convert(BaseAdapterHelper helper, FollowEntity item, int position) {
						if ("node".equals(item.followCategory))
							helper.setText(R.id.follow_man_tv, item.followType
									+ ":" + item.content);
						else
							helper.setText(R.id.follow_man_tv,
									item.createUserName + ":" + item.content);
						helper.setText(R.id.follow_time_tv, item.createTimeStr);
						if (position == 0)
							helper.setVisible(R.id.top_line, false);
						else
							helper.setVisible(R.id.top_line, true);
					}
				};

				cusListView.setAdapter(cusListAdapter);
				cusListAdapter.addAllBeforeClean(cus.followList);
				// Item clicks go to onItemClick, where a quick double tap on one row opens that
				// row's text in full screen.
				cusListView.setOnItemClickListener(this);

				initViewText();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViewText() {


		// When the server sends no remindTime, remindDate keeps its earlier value: the current
		// time on the first load.
		if(StringUtil.notEmpty(cus.remindTime)){
			remindDate  = CalendarUtil.str2Date(cus.remindTime);
		}

		// Shows the date, the weekday, an AM/PM marker and a 12-hour time, so 14:05 appears as
		// 02:05 with the afternoon marker.
		String showRemindDate = new SimpleDateFormat("yyyy-MM-ddEE aahh:mm").format(remindDate);
		aq.id(R.id.remind_time_tv).text(showRemindDate);
		// Restores the toggle from the server on every load, overriding any local tap that the
		// reply did not confirm.
		isRemind = cus.isRemindTime;
		setRemindTimeLayout();

		aq.id(R.id.cus_name_tv).text(cus.customerName);
		aq.id(R.id.cus_phone_tv).text(cus.customerTel);
		// A masked number shows the button for completing it; an unmasked one hides it.
		if (cus.customerTel.contains("****") || cus.customerTel.contains("***")) {
			// 含有*号，显示完善号码
			aq.id(R.id.cus_phone_complete).visible();
		} else {
			aq.id(R.id.cus_phone_complete).gone();
		}
		// A terminated customer shows the terminated status; otherwise the developer-record status
		// name is shown.
		if ("终止".equals(cus.customerPrjStatusName)) {
			aq.id(R.id.status_tv).text("终止");
		} else {
			aq.id(R.id.status_tv).text(cus.propertyDeveloperRecordStatusName);
		}
		aq.id(R.id.cus_area_tv).text(
				"["
						+ cus.projectCityName
						+ "]" + cus.projectName);
		aq.id(R.id.saler_date_tv).text(cus.createTimeStr);
		aq.id(R.id.cus_from_name_tv).text(cus.agentName + " " + cus.agentTel);
		aq.id(R.id.cus_from_name_tv).getView().setTag(cus.agentTel);
		aq.id(R.id.cus_from_group_tv).text(cus.sellerName);
		aq.id(R.id.phone_imgbtn).getView().setTag(cus.customerTel);

		TextView level_tv = (TextView) findViewById(R.id.level_tv);
		// Only the levels "a", "b" and "c" are mapped; any other value leaves level_tv as the
		// layout set it.
		if (cus.level.equals("a")) {
			level_tv.setText("A");
			level_tv.setBackgroundColor(getResources().getColor(R.color.red));
		} else if (cus.level.equals("b")) {
			level_tv.setText("B");
			level_tv.setBackgroundColor(getResources().getColor(R.color.text_yellow));
		} else if (cus.level.equals("c")) {
			level_tv.setText("C");
			level_tv.setBackgroundColor(getResources().getColor(R.color.green));
		}

		// 构建新的区域标签数据
		if (StringUtil.notEmpty(cus.customerTags)) {
			if (StringUtil.notEmpty(cus.regionalCascadeLabel)) {
				cus.customerTags = cus.customerTags + "@"
						+ cus.regionalCascadeLabel;
			}
		} else {
			if (StringUtil.notEmpty(cus.regionalCascadeLabel)) {
				cus.customerTags = cus.regionalCascadeLabel;
			}
		}

		if (StringUtil.notEmpty(cus.customerTags)) {
			String customerTags = cus.customerTags.replaceAll("@", "、");
			aq.id(R.id.label_tips).gone();
			aq.id(R.id.labels_tv).text(customerTags);
			aq.id(R.id.labels_tv).visible();
		} else {
			aq.id(R.id.label_tips).visible();
			aq.id(R.id.labels_tv).gone();
		}

	}

	/**
	 * Builds name, time and detail maps from cus.followList, using the same naming rule as the
	 * list adapter.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Map<String, Object> item;
		// 数据源map;

		for (FollowEntity follow : cus.followList) {
			item = new HashMap<String, Object>();
			if (follow.followCategory.equals("node"))
				item.put("name", follow.followType);
			else
				item.put("name", follow.createUserName);
			item.put("time", follow.createTimeStr);
			item.put("detail", follow.content);
			items.add(item);
		}
		return items;
	}

	public void phoneFollow(View v) {
		if (null == cus)
			return;

		Intent intent = new Intent(HouseCustomer_Liv_OverSeaActivity.this,
				HouseSalerResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("followTypeNum", "1");
		bundle.putString("roletype", roletype);
		bundle.putString("houseId", houseId);
		bundle.putSerializable("entity", cus);
		bundle.putInt("listPosition", listPosition);
		if (isLeader) {
			bundle.putBoolean("isLeader", true);
		}
		intent.putExtras(bundle);
		// The follow screen must answer with result code 230, not RESULT_OK, to trigger a reload.
		startActivityForResult(intent, 230);
	}

	public void houseFollow(View v) {
		if (null == this.cus)
			return;

		// Only the "HouseSale" role gets the visit follow result screen; any other role opens the
		// order screen with request code 102.
		if ("HouseSale".equals(roletype)) {
			Intent intent = new Intent(HouseCustomer_Liv_OverSeaActivity.this,
					HouseSalerResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("followTypeNum", "2");
			bundle.putSerializable("entity", cus);
			bundle.putString("roletype", roletype);
			bundle.putString("roletypeNum", "1");
			intent.putExtras(bundle);
			startActivityForResult(intent, 230);
		} else {
			Intent intent = new Intent(HouseCustomer_Liv_OverSeaActivity.this,
					HouseSalerOrderActivity.class);
			intent.putExtra("id", houseId);
			intent.putExtra("roletypeNum", "2");
			if (isLeader) {
				intent.putExtra("isLeader", true);
			}
			startActivityForResult(intent, 102);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each accepted child result reloads the detail and sets isEdit. On request 102 the
		// returned intent is kept in this.intent, and goBack adds to it later.
		switch (requestCode) {
			case 102:
				if (resultCode == RESULT_OK) {
					intent = data;
					initData();
					isEdit = true;
				}
				break;
			case 230:
				if (resultCode == 230) {
					initData();
					isEdit = true;
				}
				break;
			case 10:
				if (resultCode == RESULT_OK) {
					isEdit = true;
					initData();
				}
				break;
		}
	}

	/**
	 * 返回按钮事件
	 *
	 * @param v
	 */
	@Override
	public void goBack(View v) {
		// With no edits the base back action runs and no result is set.
		if (!isEdit) {
			super.goBack(v);
			return;
		}

		if (cus != null) {
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			// The "HouseSale" role returns result code 102 with houseId, the project status and
			// the newest follow text.
			if (roletype.equals("HouseSale")) {
				bundle.putString("houseId", houseId);
				bundle.putString("status", cus.customerPrjStatusName);
				// The first follow entry is sent as the latest follow; with none it is empty.
				bundle.putSerializable("latestFollow",
						cus.followList.isEmpty() ? "" : cus.followList.get(0).content);
				intent.putExtras(bundle);
				setResult(102, intent);
			} else {
				// this.intent is built here only when the order screen did not return one. The
				// status written below always overrides the status set here, so the final status
				// is either the terminated status or the record status name.
				if (null == this.intent) {
					this.intent = new Intent();
					if ("未报备".equals(cus.propertyDeveloperRecordStatusName))
						this.intent.putExtra("status", cus.customerPrjStatusName);
					else if ("报备不通过".equals(cus.propertyDeveloperRecordStatusName))
						this.intent.putExtra("status", "报备不通过");

					this.intent.putExtra("id", houseId);
					this.intent.putExtra("man", cus.salesName);

				}
				if ("终止".equals(cus.customerPrjStatusName)) {
					this.intent.putExtra("status", "终止");
				} else{
					this.intent.putExtra("status", cus.propertyDeveloperRecordStatusName);
				}

				this.intent.putExtra("phoneNumber", cus.customerTel);
				setResult(101, this.intent);
			}
		}
		// Finishes even when cus is still null, and in that case no result is set.
		finish();
	}

	/**
	 * 返回键按下时交给 goBack 处理
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through goBack, so the caller gets the same result as with the
		// on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * Number chosen for the last call or text message; the call callback reads it at the moment
	 * the user confirms.
	 */
	String phone = null;
	int phoneInde = 0;
	String linkMan = "";
	private boolean isDoCallOneZhuanYuan = false;
	/**
	 * The customer's number comes from the tapped view's tag, which createPopWindow reads.
	 */
	public void doCallOne(View view) {
		String title = "联系客户：";
		String content = cus.customerName;
		createPopWindow(view, title, content);
	}

	public void doCallOneZhuanYuan(View view) {
		// Tells createPopWindow to use saleTel instead of the view's tag.
		isDoCallOneZhuanYuan = true;
		String title = "联系项目专员：";
		String content = saleName;
		createPopWindow(view, title, content);
	}

	public void doCallTwo(View view) {
		String title = "联系推荐人：";
		String content = cus.agentName;
		createPopWindow(view, title, content);
	}

	public void SendMessage(View view) {
		// The SMS button has no tag of its own: the customer's number is on the call button's tag.
		view = aq.id(R.id.phone_imgbtn).getView();
		if (StringUtil.empty(view.getTag().toString()))
			return;

		phone = view.getTag().toString();
		// The "smsto:" URI with an empty body opens the messaging app addressed to the number
		// without sending anything.
		Uri uri = Uri.parse("smsto:" + phone);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.putExtra("sms_body", "");
		startActivity(intent);
	}

	/**
	 * 完善号码
	 *
	 * @param view
	 */
	public void CompleteNumber(View view) {
		// 填写号码信息
		if (completePhoneNumberDlg == null) {
			// The popup is created once and reused. Every opening presets it with the current
			// customerTel and installs a fresh dismiss listener that restores opacity.
			completePhoneNumberDlg = new CompletePhoneNumberPopWin(
					HouseCustomer_Liv_OverSeaActivity.this, new CompletePhoneNumberPopWin.CompleteNumberCallBack() {

				@Override
				public void enter(String number) {
					Map<String, Object> params = new HashMap<>();
					params.put("token",
							GlobalApplication.sharePreferenceUtil.getAgent().agentToken);
					// Uses cus.applyId, so cus must already be loaded when the user confirms.
					params.put("applyId", cus.applyId);
					params.put("phone", number);
					completeNumber = number;
					ajax(Define.URL_UPDATE_CUSTOMER_PHONE, params, true);

				}
			});
		}
		completePhoneNumberDlg.SetNumber(cus.customerTel);

		completePhoneNumberDlg.showAsDropDown(view);
		SetBackgroundAlpha(0.7f);
		completePhoneNumberDlg.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				SetBackgroundAlpha(1f);
			}
		});

	}

	/**
	 * Window-wide alpha: 0.7 dims the screen behind a popup and 1 restores it.
	 */
	public void SetBackgroundAlpha(float alpha) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = alpha;
		getWindow().setAttributes(params);
	}

	@Override
	protected void callbackTipWarn(String url, String title, String content,
								   String extend) {
		// A failed phone update only shows the warning, and the displayed number stays unchanged.
		if (url.startsWith(Define.URL_UPDATE_CUSTOMER_PHONE)) {
			super.callbackTipWarn(url, title, content, extend);
		} else if(url.startsWith(Define.URL_SUBMIT_REMIND_TIME)){
			super.callbackTipWarn(url, title, content, extend);
			// After a reminder warning the detail is reloaded, so the toggle falls back to the
			// server's state.
			initData();
		} else{
			// Any other URL here is a detail load: the whole layout is hidden and the
			// no-permission panel is shown.
			aq.id(R.id.loadFailInfo_title).text(getString(R.string.no_power_to_check));
			aq.id(R.id.no_power_ll).visibility(View.VISIBLE);
			aq.id(R.id.all_layout).visibility(View.GONE);
			cusListView.setVisibility(View.GONE);
		}
	}

	private void createPopWindow(View view, String title, String content) {
		try {
			// The commissioner flag selects saleTel over the view tag and is cleared at once, so a
			// later call of the customer or the referrer reads its own view again.
			if (isDoCallOneZhuanYuan) {
				isDoCallOneZhuanYuan = false;
				if (TextUtils.isEmpty(saleTel)) {
					return;
				}
				phone = saleTel;
			}else{
				if (StringUtil.empty(view.getTag().toString())) {
					return;
				}
				phone = view.getTag().toString();
			}

			// The callback reads the phone field when tapped, not the value captured here.
			menuWindow = new PhoneCallPopwidow(this, new PhoneCallPopwidow.PhoneCallBack() {

				@Override
				public void call() {
					HouseCustomer_Liv_OverSeaActivityPermissionsDispatcher.callPhoneWithPermissionCheck(
							HouseCustomer_Liv_OverSeaActivity.this, phone);
				}
			});
			// title names the role being contacted, and content names the person.
			menuWindow.setUserName(title, content);
			menuWindow.setUserphone(phone);
			menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@NeedsPermission(Manifest.permission.CALL_PHONE)
	@SuppressLint("MissingPermission")
	public void callPhone(String phone) {
		try {
			// ACTION_CALL dials at once without showing the dialer; any exception from starting it
			// is swallowed.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
		} catch (Exception e) {

		}
	}

	private void initPopWindow(String text) {

		// Shows the given text in a full-screen dialog, and tapping anywhere on its content closes
		// it.
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.comm_fullscreen, null);
		((TextView) contentView.findViewById(R.id.content_tv)).setText(text);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(this, R.style.Dialog_Fullscreen);
		dialog.setContentView(contentView);
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	private int lastClickPosition;
	private long lastClickTime;

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// A row opens only on a second tap on the same row within 1000 ms. Taps at 0 and 600 ms on
		// row 3 open it, while taps at 0 and 1200 ms only record the second tap.
		long newClickTime = System.currentTimeMillis();

		// 连续两次点击间隔
		long duration = Math.abs((lastClickTime - newClickTime));
		// Any first tap, slow tap or tap on a different row just records the position and time.
		if (!(duration < 1000 && lastClickPosition == position)) {
			lastClickPosition = position;
			lastClickTime = newClickTime;
			return;
		}

		initPopWindow(((TextView) v.findViewById(R.id.follow_man_tv)).getText()
				.toString());

		// 100000 is used as a row position that no tap is expected to match, and with the time
		// reset the next tap counts as a first tap again.
		lastClickPosition = 100000;
		lastClickTime = 0L;
	}
}
