/*
 * Sets the new password in the final step of a password reset, then signs in with it. The phone
 * and verification code arrive as intent extras from step two. submit posts them with the new
 * password, and on success callbackSuccess posts a login with the phone, the new password and
 * device details. The returned agent is saved to preferences and the global current user before
 * alias and tags are registered and the screen finishes.
 */
package com.telretra.sojourn;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.entity.AgentEntity;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码，第三步
 */
public class ResetPasswordThreeActivity extends BaseQueryActivity {

	private EditText editNewPassword;
	private String newPassword;

	private String phone;
	private String verifyCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reset_password_three);
		aq.id(R.id.topbar_title).text("重置密码");
		initView();
	}

	private void initView() {
		// Both extras come from step two; a missing extra leaves the value null, and the null is
		// sent as is.
		phone = this.getIntent().getStringExtra("phone");
		verifyCode = this.getIntent().getStringExtra("verifyCode");

		editNewPassword = (EditText) this.findViewById(R.id.editNewPassword);
	}

	public void submit(View view) {
		newPassword = editNewPassword.getText().toString();

		if (StringUtil.notEmpty(newPassword)) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("agentTel", phone);
			map.put("verifyCode", verifyCode);
			map.put("newPassword", newPassword);
			// There is one input, so the confirmation field is filled with the same value.
			map.put("verifyPassword", newPassword);
			ajax(Define.URL_RESET_PASSWORD_THIRD_STEP, map, true);

		} else {
			GlobalApplication.showToast("请输入您的新密码");
		}

	}

	@Override
	protected void callbackSuccess(String url, String result) {

		if (url.endsWith(Define.URL_RESET_PASSWORD_THIRD_STEP)) {

			// 重置密码成功后，直接另外重新登陆

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("agentTel", phone);
			map.put("agentLoginPassword", newPassword);
			// Example version string: "xfk-a-v" followed by the version name, such as
			// "xfk-a-v2.1".
			map.put("mobileVersion", "xfk-a-v" + Define.getVerName(this));// 提交版本号
			map.put("mobileOsVersion", "android" + android.os.Build.VERSION.RELEASE);
			map.put("mobileModel", android.os.Build.BRAND + " " + android.os.Build.MODEL);
			ajax(Define.URL_AGENT_LOGIN, map, true);

		} else if (url.endsWith(Define.URL_AGENT_LOGIN)) {

			// 缓存获取的用户信息
			AgentEntity user = JSONHelper.parseObject(result, AgentEntity.class);

			// Stored both persistently and in memory; CURRENT_USER is assigned before
			// setAliasAndTags runs.
			GlobalApplication.sharePreferenceUtil.setAgent(user);
			GlobalApplication.CURRENT_USER = user;
			GlobalApplication.setAliasAndTags();

			// MainActivity is reopened only when an instance already exists; otherwise the screen
			// just closes.
			if (MainActivity.instance != null)
				this.startActivity(new Intent(ResetPasswordThreeActivity.this,
						MainActivity.class));
			
			this.finish();
		}
	}

}
