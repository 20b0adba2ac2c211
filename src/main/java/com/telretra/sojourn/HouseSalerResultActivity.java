/*
 * Loads one customer's follow-up record, lets the user edit its remark, result, level and
 * reminder, and posts it back to the server. onCreate reads the intent extras, and loadData picks
 * a detail endpoint from the role, list position and leader flag. callbackSuccess parses that
 * reply into entity and only then runs initView, which binds the views and registers the radio
 * listeners that keep followConclusion, followTypeNum and level in step with the screen.
 * doReultSubmit posts one of three forms; callbackSuccess, callbackTipWarn, responseDataCallback
 * and onActivityResult handle the outcome, including a confirm screen whose result resubmits with
 * the stored sign.
 */
package com.telretra.sojourn;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.entity.HouseSaleserFollowEntity;
import com.telretra.sojourn.entity.TemplateEntity;
import com.telretra.sojourn.popupwindow.ChooseRemindTimePopWin;
import com.telretra.sojourn.popupwindow.PhoneCallPopwidow;
import com.telretra.sojourn.util.CalendarUtil;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.StringUtil;
import com.telretra.sojourn.xs.view.base.ContainsEmojiEditText;
import com.telretra.sojourn.xs.view.base.ResizeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class HouseSalerResultActivity extends BaseQueryActivity {
	/**
	 * Copied from entity in initView and sent as the applyId of every submit form.
	 */
	String applyId;
	String customerFollow;
	/**
	 * Stays null until the detail reply is parsed, which is why several click handlers return
	 * early on null.
	 */
	HouseSaleserFollowEntity entity = null;
	private RadioGroup followType;
	private RadioGroup followResult;
	private RadioGroup followlevel;
	private ContainsEmojiEditText editText;
	String roletype;
	String followTypeNum;
	/**
	 * Starts at "1"; the result radio sets "1" for the continue option and "0" for the over
	 * option.
	 */
	String followConclusion = "1";
	/**
	 * Holds the warning title while the confirm screen is open, goes out with the full submit
	 * form, and is cleared whenever submission is re-enabled.
	 */
	String sign = "";
	private RelativeLayout label_layout;
	private LinearLayout time_layout;
	private LinearLayout saler_man_tv_title_layout;
	private Intent thisIntent;
	/**
	 * Set whenever the extra is present, whatever its value; it picks the leader detail URL and
	 * adds roleName "teamLeader" on submit.
	 */
	private boolean isLeader = false;
	String houseId;
	/**
	 * Guards against a second request while one submit is pending.
	 */
	private boolean isSubmit = false;
	/**
	 * Taken from the intent and passed on to the label screen opened after a submit.
	 */
	private int type = 0;
	/**
	 * Values 2 and 3 select alternate detail endpoints and roleName values; the mere presence of
	 * the extra also picks the short submit form.
	 */
	private int listPosition = 0;
	private String level;//a,b,c

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_follow_result);
		label_layout = (RelativeLayout) findViewById(R.id.label_layout);
		time_layout = (LinearLayout) findViewById(R.id.time_layout);
		saler_man_tv_title_layout = (LinearLayout) findViewById(R.id.saler_man_tv_title_layout);
		this.thisIntent = getIntent();
		// getExtras() must be non-null, and followTypeNum and roletype must be present, because
		// later code calls equals on both.
		followTypeNum = thisIntent.getExtras().getString("followTypeNum");
		roletype = thisIntent.getExtras().getString("roletype");
		houseId = thisIntent.getExtras().getString("houseId");
		// Opened from a list, the label, time and reminder rows are hidden, matching the short
		// submit form that sends neither labels nor a reminder.
		if (thisIntent.hasExtra("listPosition")) {
			listPosition = thisIntent.getExtras().getInt("listPosition");
			label_layout.setVisibility(View.GONE);
			time_layout.setVisibility(View.GONE);
			aq.id(R.id.remind_time_ly).gone();
		}
		if (thisIntent.hasExtra("isLeader"))
			isLeader = true;
		if (thisIntent.hasExtra("type")) {
			type = thisIntent.getIntExtra("type", 0);
		}
		// The views are bound in initView only after this request answers, not here.
		loadData();
	}

	private void loadData() {
		// A "HouseSale" role wins regardless of listPosition; otherwise 2 picks the living
		// endpoint, 3 the overseas one, and anything else the leader or plain project endpoint.
		// houseId travels as the applyId query value.
		if (roletype.equals("HouseSale")) {
			ajax(Define.URL_HOUSE_SALER_DETAIL_v2 + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&applyId=" + houseId, null, true);
		} else if (listPosition == 2 || listPosition == 3) {
			if (listPosition == 2) {
				ajax(Define.URL_PROJECT_Living_Detail + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&applyId=" + houseId, null, true);
			} else {
				ajax(Define.URL_PROJECT_Over_Sea_Detail + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&applyId=" + houseId, null, true);
			}
		} else {
			if (isLeader)
				ajax(Define.URL_LEADER_PROJECT_SALER_DETAIL + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&applyId=" + houseId, null, true);
			else
				ajax(Define.URL_PROJECT_SALER_DETAIL + "?token=" + GlobalApplication.CURRENT_USER.agentToken + "&applyId=" + houseId, null, true);
		}
	}

	// 是否提醒
	private boolean isRemind = false;
	// 提醒时间
	private Date remindDate = new Date();
	/**
	 * Assigned in initView, so setRemindTimeLayout must not run before the detail has loaded.
	 */
	private Button remindToggleBtn;

	private void setRemindTimeLayout() {
		if (isRemind) {
			remindToggleBtn.setBackgroundResource(R.drawable.togglebutton_on);
			aq.id(R.id.remind_time_ly).visible();
		} else {
			remindToggleBtn.setBackgroundResource(R.drawable.togglebutton_off);
			aq.id(R.id.remind_time_ly).gone();
		}
	}

	/**
	 * Requires a parsed entity and runs again after each reload, registering fresh listeners on
	 * the same views each time.
	 */
	private void initView() {
		applyId = entity.applyId;
		remindToggleBtn = (Button) findViewById(R.id.remind_toggle_btn);
		editText = (ContainsEmojiEditText) findViewById(R.id.customerFollow_tv);
		// Caps the remark at 400 characters; the watcher shows the count, e.g. 25 typed characters
		// give "25/400".
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(400) });
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				aq.id(R.id.count_tv).text(s.length() + "/" + 400);
			}
		});
		followType = (RadioGroup) findViewById(R.id.followType);
		followResult = (RadioGroup) findViewById(R.id.followResult);
		followlevel = (RadioGroup) findViewById(R.id.follow_level);
		aq.id(R.id.topbar_tools).gone();
		setTitleAndBackButton("跟进详情", true);
		aq.id(R.id.cus_area_tv).text(entity.projectName);
		if (!roletype.equals("HouseSale")) {
			aq.id(R.id.follow_type_ll).gone();
			aq.id(R.id.line_view1).gone();
		}
		// With no remindTime the field keeps the time the activity was created.
		if (StringUtil.notEmpty(entity.remindTime)) {
			remindDate = CalendarUtil.str2Date(entity.remindTime);
		}
		isRemind = entity.isRemindTime;

		remindToggleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRemind = !isRemind;
				setRemindTimeLayout();
			}
		});
		setRemindTimeLayout();
		// The display uses weekday and AM/PM markers with a 12-hour clock in the default locale,
		// while the submit form uses a 24-hour "yyyy-MM-dd HH:mm" text.
		String remindText = new SimpleDateFormat("yyyy-MM-ddEE aahh:mm").format(remindDate);
		aq.id(R.id.remind_time_tv).text(remindText);
		aq.id(R.id.cus_name_tv).text(entity.customerName);
		aq.id(R.id.cus_phone_tv).text(entity.customerTel);
		aq.id(R.id.status_tv).text(entity.customerPrjStatusName);
		aq.id(R.id.cus_from_name_tv).text(entity.agentName + " " + entity.agentTel);
		aq.id(R.id.cus_from_name_tv).getView().setTag(entity.agentTel);
		aq.id(R.id.cus_from_group_tv).text(entity.sellerName);
		// Joins the regional label onto the tags with "@": tags "x@y" and label "z" become
		// "x@y@z", shown below as "x、y、z".
		if (StringUtil.notEmpty(entity.customerTags)) {
			if (StringUtil.notEmpty(entity.regionalCascadeLabel)) {
				entity.customerTags += "@" + entity.regionalCascadeLabel;
			}
		} else if (StringUtil.notEmpty(entity.regionalCascadeLabel)) {
			entity.customerTags = entity.regionalCascadeLabel;
		}

		if (StringUtil.notEmpty(entity.customerTags)) {
			String tags = entity.customerTags.replaceAll("@", "、");
			aq.id(R.id.label_tips).gone();
			aq.id(R.id.labels_tv).text(tags);
			aq.id(R.id.labels_tv).visible();
		} else {
			aq.id(R.id.label_tips).visible();
			aq.id(R.id.labels_tv).gone();
		}
		// Registered before the check below so that checking a button runs it and sets
		// followConclusion.
		followResult.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.follow_result_continue:
						followConclusion = "1";
						break;

					case R.id.follow_result_over:
						followConclusion = "0";
						break;
				}
			}
		});

		// customerPrjStatusName must be non-null; a name containing the fixed marker forces the
		// over result and hides the continue option.
		if (entity.customerPrjStatusName.contains("终止")) {
			followResult.check(R.id.follow_result_over);
			aq.id(R.id.follow_result_continue).gone();
		} else {
			followResult.check(R.id.follow_result_continue);
		}
		aq.id(R.id.submit_btn).background(R.color.orange);
		aq.id(R.id.submit_btn).clicked(this, "doReultSubmit");
		aq.id(R.id.saler_date_tv).text(entity.createTimeStr);
		// These look up the same views found above, so the listeners set so far stay attached.
		followType = (RadioGroup) aq.id(R.id.followType).getView();
		followResult = (RadioGroup) aq.id(R.id.followResult).getView();
		followlevel = (RadioGroup) aq.id(R.id.follow_level).getView();
		// Registered before the checks below so they write followTypeNum back; a value other than
		// "1" or "2" leaves the group unchecked.
		followType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.follow_type_phone:
						followTypeNum = "1";
						break;

					case R.id.follow_type_home:
						followTypeNum = "2";
						break;

				}
			}
		});

		if (followTypeNum.equals("1")) {
			followType.check(R.id.follow_type_phone);
		}
		if (followTypeNum.equals("2")) {
			followType.check(R.id.follow_type_home);
		}
		ResizeLayout.setEditText(aq.id(R.id.customerFollow_tv).getEditText());
		// Each level button maps to "a", "b" or "c", the values the server expects in the level
		// parameter.
		followlevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.level_urgency:
						level = "a";
						break;

					case R.id.level_important:
						level = "b";
						break;
					case R.id.level_normal:
						level = "c";
						break;
				}
			}
		});
		// entity.level must be non-null; a value other than a, b or c leaves the badge and the
		// radio unset and level unchanged.
		TextView view = (TextView) findViewById(R.id.level_tv);
		if (entity.level.equals("a")) {
			view.setText("A");
			view.setBackgroundColor(getResources().getColor(R.color.red));
			followlevel.check(R.id.level_urgency);
			level = "a";
		} else if (entity.level.equals("b")) {
			view.setText("B");
			view.setBackgroundColor(getResources().getColor(R.color.text_yellow));
			followlevel.check(R.id.level_important);
			level = "b";
		} else if (entity.level.equals("c")) {
			view.setText("C");
			view.setBackgroundColor(getResources().getColor(R.color.green));
			followlevel.check(R.id.level_normal);
			level = "c";
		}
	}

	/**
	 * 选择提醒时间
	 *
	 * @param v
	 */
	public void chooseRemindTime(View v) {
		// The picker opens on the current remindDate; its callback stores the chosen date and
		// shows the text it supplies.
		ChooseRemindTimePopWin mChooseRemindTimePopWin = new ChooseRemindTimePopWin(this, remindDate, new ChooseRemindTimePopWin.ChooseRemindTimeCallback() {
			@Override
			public void enter(Date date, String datetime) {
				remindDate = date;
				aq.id(R.id.remind_time_tv).text(datetime);
			}
		});
		// The window is dimmed to 0.7 while the picker shows, and this restores full opacity when
		// it closes.
		mChooseRemindTimePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setBackgroundAlpha(1.0f);
			}
		});
		// 设置popupWindow显示的位置，参数依次是参照view，x轴的偏移量，y轴的偏移量
		setBackgroundAlpha(0.7f);
		mChooseRemindTimePopWin.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 选择客户标签
	 */
	public void selectLabels(View v) {
		if (entity == null) {
			return;
		}
		// Request code 10: on RESULT_OK onActivityResult reloads the detail and sets result 230.
		Intent intent = new Intent().setClass(this, SelectCustomerLabelsActivity.class);
		intent.putExtra("applyId", entity.applyId);
		intent.putExtra("customerId", entity.customerId);
		startActivityForResult(intent, 10);
	}

	/**
	 * The phone comes from the tag that initView sets on the referrer row, so v must be that view.
	 */
	public void doCallTwo(View v) {
		if (entity == null) return;
		createPopWindow(v, "联系推荐人：", entity.agentName);
	}
	PhoneCallPopwidow menuWindow;
	private void createPopWindow(View v, String call, String name) {
		try {
			// A view without a tag throws here; the catch swallows it and no popup appears.
			if (StringUtil.empty(v.getTag().toString())) return;
			final String phone = v.getTag().toString();
			menuWindow = new PhoneCallPopwidow(this, new PhoneCallPopwidow.PhoneCallBack() {
				@Override
				public void call() {
					// The generated dispatcher checks CALL_PHONE before it invokes callPhone.
					HouseSalerResultActivityPermissionsDispatcher.callPhoneWithPermissionCheck(HouseSalerResultActivity.this, phone);
				}
			});
			menuWindow.setUserName(call, name);
			menuWindow.setUserphone(phone);
			menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * entity.customerTel is read again when the call button is tapped, not when the popup is
	 * built.
	 */
	public void createHouseResultPopWindow(View v) {
		if (entity == null || StringUtil.empty(entity.customerTel)) return;
		menuWindow = new PhoneCallPopwidow(this, new PhoneCallPopwidow.PhoneCallBack() {
			@Override
			public void call() {
				HouseSalerResultActivityPermissionsDispatcher.callPhoneWithPermissionCheck(HouseSalerResultActivity.this, entity.customerTel);
			}
		});
		menuWindow.setUserName("联系客户：", entity.customerName);
		menuWindow.setUserphone(entity.customerTel);
		menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


	}
	/**
	 * Without this forwarding, a call started after the permission prompt would never run
	 * callPhone.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// NOTE: delegate the permission handling to generated function
		HouseSalerResultActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	/**
	 * Any failure to start the call, such as no app handling the intent, is ignored silently.
	 */
	@NeedsPermission(Manifest.permission.CALL_PHONE)
	@SuppressLint("MissingPermission")
	public void callPhone(String phone) {
		try {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			startActivity(intent);
		} catch (Exception e) {

		}
	}

	/**
	 * ACTION_VIEW on an smsto URI only opens a composer with an empty body, so no permission check
	 * is made.
	 */
	public void SendMessage(View v) {
		if (entity == null) return;
		Uri smsToUri = Uri.parse("smsto:" + entity.customerTel);
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", "");
		startActivity(sendIntent);
	}

	/**
	 * Starts the call directly, without the permission dispatcher.
	 */
	@SuppressLint("MissingPermission")
	public void doCall(String phone) {
		try {

			Uri number = Uri.parse("tel:" + phone);
			Intent intent = new Intent(Intent.ACTION_CALL, number);
			startActivity(intent);
		} catch (Exception e) {

		}
	}

	public void doReultSubmit(View view) {
		// Both branches require a non-empty trimmed remark. isSubmit blocks repeat taps until the
		// answer or a returned result resets it.
		if (thisIntent.hasExtra("listPosition")) {
			// The short form goes to URL_UPDATE_FOLLOW_UP with no reminder or sign; roleName is
			// set only for list positions 2 and 3.
			customerFollow = aq.id(R.id.customerFollow_tv).getText().toString().trim();
			if (StringUtil.empty(customerFollow)) {
				GlobalApplication.showToast("跟进备注不能为空");
				return;
			}
			if (isSubmit) return;
			isSubmit = true;
			// The button takes the pending look until a reply or returned result restores it.
			aq.id(R.id.submit_btn).background(R.drawable.btn_submit_normal);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", GlobalApplication.CURRENT_USER.agentToken);
			params.put("applyId", applyId);
			params.put("customerFollow", customerFollow);
			params.put("followConclusion", followConclusion);
			params.put("level", level);
			if (listPosition == 2) {
				params.put("roleName", "ljzy");
			} else if (listPosition == 3) {
				params.put("roleName", "hwzy");
			}
			params.put("taskChannel", "");
			ajax(Define.URL_UPDATE_FOLLOW_UP, params, true);
		} else {
			// The view argument is not read, so onActivityResult can call this with null.
			customerFollow = aq.id(R.id.customerFollow_tv).getText().toString().trim();
			if (StringUtil.empty(customerFollow)) {
				GlobalApplication.showToast("跟进备注不能为空");
				return;
			}
			if (isSubmit) return;

			isSubmit = true;
			aq.id(R.id.submit_btn).background(R.drawable.btn_submit_normal);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", GlobalApplication.CURRENT_USER.agentToken);
			params.put("applyId", applyId);
			params.put("level", level);
			params.put("followConclusion", followConclusion);
			params.put("customerFollow", customerFollow);
			// entity must be loaded here, since its record status is read directly.
			params.put("propertyDeveloperRecordStatus", entity.propertyDeveloperRecordStatus);
			params.put("ver", Define.getVerName(this));
			params.put("sign", sign);
			// The reminder time is sent even when the flag is 0.
			params.put("isRemindTime", isRemind ? 1 : 0);
			params.put("remindTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(remindDate));
			// The house role adds followType and uses its own endpoint; every other role posts to
			// the project endpoint.
			if (roletype.equals("HouseSale")) {
				params.put("followType", followTypeNum);
				ajax(Define.URL_HOUSE_SALER_FORM_v2, params, true);
			} else {
				if (isLeader) {
					params.put("roleName", "teamLeader");
				}
				ajax(Define.URL_PROJECT_SALER_FORM_v2, params, true);
			}
		}
	}

	@Override
	protected void callbackSuccess(String url, String content) {
		try {
			// startsWith matches because a request URL may carry a query string after the base
			// address.
			if (url.startsWith(Define.URL_HOUSE_SALER_FORM_v2) || url.startsWith(Define.URL_PROJECT_SALER_FORM_v2) || url.startsWith(Define.URL_UPDATE_FOLLOW_UP)) {
				JSONObject obj = new JSONObject(content);
				// A reply without isChooseAll counts as 1, so the screen finishes with result 230;
				// any other value opens the label screen under request code 110.
				int isChooseAll = 1;
				if (obj.has("isChooseAll")) {
					isChooseAll = obj.getInt("isChooseAll");
				}
				if (isChooseAll == 1) {
					GlobalApplication.showToast("操作成功");
					setResult(230);
					finish();
				} else {
					Intent intent = new Intent().setClass(this, LeadToSelectCustomerLabelsActivity.class);
					intent.putExtra("applyId", entity.applyId);
					intent.putExtra("customerId", entity.customerId);
					intent.putExtra("type", type);
					startActivityForResult(intent, 110);
				}
			} else if (url.startsWith(Define.URL_HOUSE_SALER_DETAIL_v2) || url.startsWith(Define.URL_LEADER_PROJECT_SALER_DETAIL) || url.startsWith(Define.URL_PROJECT_SALER_DETAIL) || url.startsWith(Define.URL_PROJECT_Living_Detail) || url
					.startsWith(Define.URL_PROJECT_Over_Sea_Detail)) {
				// Parses the record and binds the views; a parse failure is printed and the screen
				// stays unbound.
				entity = JSONHelper.parseObject(content, HouseSaleserFollowEntity.class);
				initView();
			} else if (url.startsWith(Define.URL_SUBMIT_REMIND_TIME)) {
				GlobalApplication.showToast(getString(R.string.remind_text4));
				loadData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void chooseHouseTemplate(View v) {
		Intent intent = new Intent(this, TemplateActivity.class);
		if (roletype.equals("HouseSale")) {
			intent.putExtra("roleType", "1");
		} else {
			intent.putExtra("roleType", "2");
		}
		startActivityForResult(intent, 300);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 230 tells the calling screen that the record changed.
		switch (requestCode) {
			case 10:
				if (resultCode == RESULT_OK) {
					loadData();
					setResult(230);
				}
				break;
			// Any result from the label screen, including a cancel, finishes this screen with 230.
			case 110:
				setResult(230);
				finish();
				break;
			// Request code 300 is shared by the template picker and the confirm screen. A result
			// of 200 with an "entity" extra inserts a template; 300 (confirmed) resubmits with the
			// sign; any other result re-enables submission and clears the sign.
			case 300: {
				if (resultCode == 200) {
					if (data.hasExtra("entity")) {
						// This local entity shadows the field and holds the chosen template.
						TemplateEntity entity = (TemplateEntity) data.getExtras().getSerializable("entity");
						EditText edit = aq.id(R.id.customerFollow_tv).getEditText();
						String con = edit.getText().toString();
						// Appends the template on a new line after existing text, or fills an
						// empty box, then moves the cursor to the end.
						if (StringUtil.notEmpty(con)) {
							edit.setText(con + "\n" + entity.followTemplate.trim());
						} else {
							edit.setText(entity.followTemplate.trim());
						}
						edit.setSelection(edit.getText().length());
					}
				} else if (resultCode == 300) {
					// Clearing the guard lets doReultSubmit send again, this time with sign still
					// holding the warning title.
					isSubmit = false;
					doReultSubmit(null);
				} else {
					// Back from the confirm screen without confirming: the button is restored and
					// its click is bound again.
					isSubmit = false;
					sign = "";
					aq.id(R.id.submit_btn).background(R.drawable.btn_submit);
					aq.id(R.id.submit_btn).clicked(this, "doReultSubmit");
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void responseDataCallback(String url, JSONObject data, AjaxStatus status) {
		// Whatever answer the submit gets ends it: a success leaves the screen or opens the next
		// one, and after a refusal, a failure or a reply that can't be read it can be sent again.
		if (url.startsWith(Define.URL_HOUSE_SALER_FORM_v2) || url.startsWith(Define.URL_PROJECT_SALER_FORM_v2) || url.startsWith(Define.URL_UPDATE_FOLLOW_UP)) {
			// The reset runs before the base class handles the reply.
			isSubmit = false;
			sign = "";
			aq.id(R.id.submit_btn).background(R.drawable.btn_submit);
		}
		super.responseDataCallback(url, data, status);
	}

	@Override
	protected void callbackTipWarn(String url, String title, String content, String extend) {
		// Warnings from the reminder endpoint are only shown as a toast.
		if (url.startsWith(Define.URL_SUBMIT_REMIND_TIME)) {
			GlobalApplication.showToast(content);
		} else {
			// Content that is not JSON, or JSON without a "pay" key, throws JSONException and is
			// treated as a plain warning; JSON with "pay" opens the confirm screen instead.
			boolean success = true;
			try {
				JSONObject jsonnObject = new JSONObject(content);
				String pay = jsonnObject.get("pay") + "";
				success = false;
			} catch (JSONException e) {
				e.printStackTrace();
				success = true;
			}
			// A plain warning shows the text and re-enables submission with the sign cleared.
			if (success) {
				GlobalApplication.showToast(content);
				isSubmit = false;
				sign = "";
				aq.id(R.id.submit_btn).background(R.drawable.btn_submit);
				aq.id(R.id.submit_btn).clicked(this, "doReultSubmit");
			} else {
				// The confirm screen gets the warning text, title, extend value and record, and
				// answers under the shared request code 300.
				Intent intent = new Intent(this, SalerFeebbackComfirmActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("content", content);
				bundle.putString("title", title);
				bundle.putString("extend", extend);

				bundle.putSerializable("entity", entity);
				intent.putExtras(bundle);
				startActivityForResult(intent, 300);
				// The title becomes the sign that the confirmed resubmit sends.
				sign = title;
			}
		}
	}
}
