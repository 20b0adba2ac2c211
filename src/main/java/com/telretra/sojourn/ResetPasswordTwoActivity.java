/*
 * Checks the SMS code in the second step of a password reset. It shows the target phone and starts
 * a 60-second countdown that keeps the resend button disabled. submit requires a 4-character code
 * and posts it with the phone. On success it opens step three with both values and finishes. A
 * resend calls the first-step endpoint again and restarts the countdown on success. The inner
 * timer restyles the button on each tick and when it ends.
 */
package com.telretra.sojourn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码，第二步
 */
public class ResetPasswordTwoActivity extends BaseQueryActivity implements
		View.OnClickListener {

	private EditText editVerificationCode;
	private String phone;
	private String verifyCode;

	private Button reacquireVerificationCodeBtn;
	/**
	 * Replaced on each successful resend; onDestroy cancels only the current instance.
	 */
	private MyCount countDown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reset_password_two);
		aq.id(R.id.topbar_title).text("重置密码");

		phone = this.getIntent().getStringExtra("phone");
		aq.id(R.id.info).getTextView().setText("包含验证码的短信已发送至" + phone);

		editVerificationCode = (EditText) this
				.findViewById(R.id.editVerificationCode);

		reacquireVerificationCodeBtn = (Button) this
				.findViewById(R.id.reacquireVerificationCode_button);

		// Counts down 60000 ms in 1000 ms ticks.
		countDown = new MyCount(60 * 1000, 1000);
		countDown.start();
	}

	public void submit(View view) {
		verifyCode = editVerificationCode.getText().toString();

		if (StringUtil.empty(verifyCode)) {
			GlobalApplication.showToast("验证码不能为空");
			return;
		} else if (verifyCode.length() != 4) {
			GlobalApplication.showToast("请输入4位验证码");
			return;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("agentTel", phone);
		map.put("verifyCode", verifyCode);
		ajax(Define.URL_RESET_PASSWORD_SECOND_STEP, map, true);
	}

	private void reacquireVerificationCode() {

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Sent under the same keys as in step one, so the server treats this as a fresh code
		// request.
		String deviceId = tm.getDeviceId();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("agentTel", phone);
		map.put("senderDeviceId", deviceId);

		ajax(Define.URL_RESET_PASSWORD_FIRST_STEP, map, true);
	}

	@Override
	protected void callbackSuccess(String url, String result) {
		if (url.endsWith(Define.URL_RESET_PASSWORD_FIRST_STEP)) {
			// Restarts the countdown, which disables the button again. The listener is only
			// attached in onFinish, so a resend normally follows the end of the previous
			// countdown.
			countDown = new MyCount(60 * 1000, 1000);
			countDown.start();
		} else if (url.endsWith(Define.URL_RESET_PASSWORD_SECOND_STEP)) {
			Intent intent = new Intent(this, ResetPasswordThreeActivity.class);
			intent.putExtra("phone", phone);
			// Step three sends this code with the new password.
			intent.putExtra("verifyCode", verifyCode);// 第三步时需要把验证码带上
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// Stops the timer so its callbacks do not touch the button after the activity is gone.
		countDown.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reacquireVerificationCode_button:
			reacquireVerificationCode();
			break;
		}
	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button gets its active style and this activity as its
			// click listener.
			reacquireVerificationCodeBtn.setText("重发验证码");

			reacquireVerificationCodeBtn
					.setBackgroundResource(R.drawable.tuan_button);
			reacquireVerificationCodeBtn.setTextColor(getResources().getColor(
					R.color.white));
			reacquireVerificationCodeBtn
					.setOnClickListener(ResetPasswordTwoActivity.this);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 45300 ms left shows "(45)秒后重新获取".
			reacquireVerificationCodeBtn.setText("("
					+ millisUntilFinished / 1000 + ")秒后重新获取");

			reacquireVerificationCodeBtn
					.setBackgroundResource(R.drawable.filter_n_box);
			reacquireVerificationCodeBtn.setTextColor(getResources().getColor(
					R.color.c9));
			// The listener is cleared on every tick, so presses during the countdown do nothing.
			reacquireVerificationCodeBtn.setOnClickListener(null);
		}
	}

}
