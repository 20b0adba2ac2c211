/*
 * Requests a verification code for the phone number typed in the first step of a password reset.
 * submit rejects an empty or malformed number with a toast. Otherwise it posts the number and the
 * device id. On success it opens step two with the same number and finishes, so Back does not
 * return here.
 */
package com.telretra.sojourn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.util.PropertyUtil;
import com.telretra.sojourn.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码，第一步
 */
public class ResetPasswordActivity extends BaseQueryActivity {

	private EditText editPhone;
	/**
	 * Kept in a field so the success callback forwards exactly the number that was validated and
	 * sent.
	 */
	private String phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reset_password);
		aq.id(R.id.topbar_title).text("重置密码");
		initView();
	}

	private void initView() {
		editPhone = (EditText) this.findViewById(R.id.editPhone);
	}

	public void submit(View view) {
		phone = editPhone.getText().toString();

		if (StringUtil.notEmpty(phone)) {

			if (PropertyUtil.isPhoneNumberValid(phone)) {// 判断号码是否合法

				TelephonyManager tm = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				// getDeviceId needs the READ_PHONE_STATE permission; the id is sent as
				// senderDeviceId.
				String deviceId = tm.getDeviceId();

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("agentTel", phone);
				map.put("senderDeviceId", deviceId);
				ajax(Define.URL_RESET_PASSWORD_FIRST_STEP, map, true);

			} else {

				GlobalApplication.showToast("手机号格式不正确");

			}

		} else {
			GlobalApplication.showToast("手机号不能为空");
		}

	}

	@Override
	protected void callbackSuccess(String url, String result) {

		// Matched by URL suffix; other responses are ignored here.
		if (url.endsWith(Define.URL_RESET_PASSWORD_FIRST_STEP)) {
			Intent intent = new Intent(this, ResetPasswordTwoActivity.class);
			intent.putExtra("phone", phone);
			startActivity(intent);
			finish();
		}
	}

}
