/*
 * Lets the signed-in agent change the login password. submit checks the three fields in order and
 * posts the old, new and repeated password with the agent's uid and token. callbackSuccess then
 * confirms, stores the new password in the saved agent and closes the screen.
 */
package com.telretra.sojourn;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改登录密码界面
 */
public class UpdatePasswordActivity extends BaseQueryActivity {

	private EditText editOldPassword;
	private EditText editNewPassword;
	private EditText editRepeatPassword;
	/**
	 * Kept in a field because callbackSuccess runs after the request answers and needs the value
	 * typed at submit time.
	 */
	private String newPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
		aq.id(R.id.topbar_title).text("修改密码");
		editOldPassword = (EditText) findViewById(R.id.editOldPassword);
		editNewPassword = (EditText) findViewById(R.id.editNewPassword);
		editRepeatPassword = (EditText) findViewById(R.id.editRepeatPassword);
	}

	/**
	 * Only the first failing check shows its toast, and the request is sent only when all four
	 * checks pass; for example, an empty old password reports that alone even if the new entries
	 * also differ.
	 */
	public void submit(View view) {
		String oldPassword = editOldPassword.getText().toString();
		newPassword = editNewPassword.getText().toString();
		String repeatPassword = editRepeatPassword.getText().toString();

		if (StringUtil.empty(oldPassword)) {
			GlobalApplication.showToast("请输入您的原密码");
		} else if (StringUtil.empty(newPassword)) {
			GlobalApplication.showToast("请输入您的新密码");
		} else if (StringUtil.empty(repeatPassword)) {
			GlobalApplication.showToast("请再次输入您的新密码");
		} else if (!newPassword.equals(repeatPassword)) {
			GlobalApplication.showToast("两次输入的新密码不一致");
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("agentUid", GlobalApplication.CURRENT_USER.agentUid);
			params.put("agentToken", GlobalApplication.CURRENT_USER.agentToken);
			params.put("agentLoginPassword", oldPassword);
			params.put("newPassword", newPassword);
			params.put("verifyPassword", repeatPassword);
			ajax(Define.URL_AGENT_UPDATE_LOGIN_PASSWORD, params, true);
		}
	}

	@Override
	protected void callbackSuccess(String url, String result) {
		// The stored password is replaced so the next automatic login uses the new one.
		GlobalApplication.showToast("密码修改成功");
		GlobalApplication.CURRENT_USER.agentLoginPassword = newPassword;
		GlobalApplication.sharePreferenceUtil.setAgent(GlobalApplication.CURRENT_USER);
		finish();
	}
}
