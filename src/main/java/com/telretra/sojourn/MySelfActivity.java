/*
 * Shows the signed-in agent's profile and offers edit, password, template, server and logout
 * actions. initView fills or blanks the profile from GlobalApplication.CURRENT_USER depending on
 * checkIfLogined, and it is rerun on restart and after most edit screens return. A gender change
 * comes back from ConditionRadioActivity and is sent with ajax to URL_AGENT_UPDATE_INFO; on
 * success, callbackSuccess writes it into CURRENT_USER, saves it through sharePreferenceUtil and
 * updates the label. Logging out replaces the saved and in-memory agent with a new AgentEntity and
 * opens the login screen.
 */
package com.telretra.sojourn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.common.Log;
import com.telretra.sojourn.dialog.CommonTipsDialog;
import com.telretra.sojourn.entity.AgentEntity;
import com.telretra.sojourn.util.PushSettingHelper;

import java.util.HashMap;
import java.util.Map;

public class MySelfActivity extends BaseQueryActivity{
	/**
	 * Set in onActivityResult and read in callbackSuccess, so it holds the value that was last
	 * sent to the server.
	 */
	private String genderValue;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_self);
		// The title bar tools button opens MoreActivity through showMore; initView sets its image
		// and handler again.
		aq.id(R.id.topbar_tools).visible()
				.image(getResources().getDrawable(R.drawable.titlemore)).clicked(this, "showMore");
		initView();
	}

	@Override
	protected void onRestart() {
		// Keeps the keyboard hidden when coming back from edit screens; initView then shows any
		// change they made to CURRENT_USER.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onRestart();
		initView();
	}

	private void initView() {
		// The server switch row is shown only when Define.debug is true.
		if (Define.debug) {
			aq.id(R.id.update_server).visible();
		} else {
			aq.id(R.id.update_server).gone();
		}
		aq.id(R.id.my_self_info_ll).gone();
		aq.id(R.id.topbar_title).text("个人信息");
		aq.id(R.id.topbar_goback_btn).gone();
		aq.id(R.id.topbar_tools).visible();
		((ImageButton)aq.id(R.id.topbar_tools).getView()).setImageResource(R.drawable.titile_more_btn);
		aq.id(R.id.topbar_tools).clicked(this, "showMore");
		if (checkIfLogined()) {
			aq.id(R.id.my_self_info_ll).visible();
			aq.id(R.id.phone).text(GlobalApplication.CURRENT_USER.agentName);
			aq.id(R.id.userPhone).getTextView().setText(GlobalApplication.CURRENT_USER.agentTel);
			aq.id(R.id.nickname).getTextView().setText(GlobalApplication.CURRENT_USER.agentName);
			aq.id(R.id.real_name).getTextView().setText(GlobalApplication.CURRENT_USER.agentRealName);
			// A missing sex is taken as 男 and written into CURRENT_USER in memory only; otherwise
			// "1" shows 女 and any other value, such as "0", shows 男.
			if (GlobalApplication.CURRENT_USER.agentSex == null) { //默认设置为男
				GlobalApplication.CURRENT_USER.agentSex = "男";
				aq.id(R.id.gender).getTextView().setText("男");
			} else {
				aq.id(R.id.gender).getTextView().setText(GlobalApplication.CURRENT_USER.agentSex.equals("1") ? "女":"男");
			}

		} else {
			// When logged out, the info block is hidden and the text fields are emptied so no
			// earlier agent's data stays on screen.
			aq.id(R.id.my_self_info_ll).gone();
			aq.id(R.id.userPhone).getTextView().setText("");
			aq.id(R.id.nickname).getTextView().setText("");
			aq.id(R.id.real_name).getTextView().setText("");
			aq.id(R.id.gender).getTextView().setText("");
		}
	}

	//跳转登录
	public void goToLogin(View v) {
		// Request code 246 has no branch of its own in onActivityResult; a login result of 100
		// reaches the resultCode == 100 branch and refreshes the view.
		startActivityForResult(new Intent(this, AgentLoginActivity.class), 246);
	}

	//修改性别
	public void updateGender(View v) {
		// ConditionRadioActivity answers result 2 with the row index ("0" 男, "1" 女) as "value".
		Intent intent = new Intent(this, ConditionRadioActivity.class);
		intent.putExtra("dataType", "gender");
		// Request code 1 is shared with the name and server edits, so onActivityResult tells
		// gender apart only by result code 2.
		startActivityForResult(intent, 1);
	}


	//修改真实名称

	public void updateRealName(View v) {
		Intent intent = new Intent(this, UpdateNameActivity.class);
		intent.putExtra("type", 1);
		startActivityForResult(intent, 1);
	}

	//修改服务器地址
	public void updateServer(View v) {
		Intent intent = new Intent(this, ChangeIPActivity.class);
		intent.putExtra("conditionTitle", "选择服务器");
		startActivityForResult(intent, 1);
	}


	//查询模版
	public void showTemplate(View v) {
		Intent intent = new Intent(this, TemplateActivity.class);
		intent.putExtra("roleType", "3");
		startActivity(intent);
	}


	//修改密码
	public void updatePassword(View v) {
		startActivity(new Intent(this, UpdatePasswordActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any requestCode 1 result other than 2 just refreshes the view.
		if (requestCode == 1) {
			if (resultCode == 2) {
				//更新性别
				genderValue = data.getStringExtra("value");
				// genderValue is kept for callbackSuccess, which stores it only after the server
				// call succeeds.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("agentUid", GlobalApplication.CURRENT_USER.agentUid);
				params.put("agentToken", GlobalApplication.CURRENT_USER.agentToken);
				params.put("agentSex", genderValue);
				ajax(Define.URL_AGENT_UPDATE_INFO, params, true);
			} else {
				initView();
			}
		} else if (resultCode == 100) { //更新个人信息
			initView();
		}
	}

	@Override
	protected void callbackSuccess(String url, String result) {
		// Matched by prefix of the request URL; other URLs fall through with no effect.
		if (url.startsWith(Define.URL_AGENT_UPDATE_INFO)) {
			GlobalApplication.showToast("性别修改成功");
			GlobalApplication.CURRENT_USER.agentSex = genderValue;
			//更新本地数据
			GlobalApplication.sharePreferenceUtil.setAgent(GlobalApplication.CURRENT_USER);
			aq.id(R.id.gender).getTextView().setText(genderValue.equals("1") ? "女" : "男");
		}
	}

	public void logOut(View v) {
		// Nothing is cleared unless the user confirms the dialog.
		new CommonTipsDialog(this, "", "退出登录?", new CommonTipsDialog.CommonDialogCallback() {
			@Override
			public void enter() {
				clearAutoLoginInfo();
				Log.v("UpdateMySelfInfoActivity","退出登录并跳转到登陆页面");
			}
		});

	}

	private void clearAutoLoginInfo() {
		// Both the saved agent and the in-memory CURRENT_USER are replaced by a new AgentEntity,
		// and the push alias and tags are removed.
		AgentEntity agentEntity = new AgentEntity();
		GlobalApplication.sharePreferenceUtil.setAgent(agentEntity);
		GlobalApplication.CURRENT_USER = agentEntity;
		PushSettingHelper.unSetAliasAndTags(this); //清除透传通知

		// Login is opened with isLogin false, and this screen finishes right after starting it.
		Intent intent = new Intent(this, AgentLoginActivity.class);
		intent.putExtra("isLogin", false);
		startActivityForResult(intent, 302);
		finish();
	}

	public void showMore(View v) {
		startActivity(new Intent(this, MoreActivity.class));
	}

	//修改昵称
	public void updateName(View v) {
		// type 0 is used here and type 1 in updateRealName; both use request code 1 and refresh
		// the view on return.
		Intent intent = new Intent(this, UpdateNameActivity.class);
		intent.putExtra("type", 0);
		startActivityForResult(intent, 1);
	}


}
