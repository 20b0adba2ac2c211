/*
 * Manages the agent's WeChat push binding. On every resume it fetches the binding status with the
 * agent token, and callbackSuccess stores the returned flag and share info. setData then switches
 * the buttons and texts between the bound and unbound layouts. goToBinding shares the
 * server-provided link to WeChat, the two push methods ask the server to send a push, and
 * howToBinding opens a help screen with the current status.
 */
package com.telretra.sojourn;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.entity.ShareInfoEntity;
import com.telretra.sojourn.util.JSONHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PushSettingActivity extends BaseQueryActivity {
	/**
	 * Stays false until a status response contains "flag"; it drives setData and the help screen's
	 * extra.
	 */
	private boolean isBinding = false;

	/**
	 * Null until the status response carries "shareInfoEntity"; goToBinding returns without doing
	 * anything while it is null.
	 */
	private ShareInfoEntity shareInfoEntity = null;
	private TextView textView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.push_setting_activity);
		setTitleAndBackButton(this.getString(R.string.push_setting_title), true);

		initView();
	}

	@Override
	public void onResume() {
		// Reloaded on every resume, so the layout reflects a binding made while the user was away
		// in WeChat.
		loadBindingStatus();
		super.onResume();
	}

	private void loadBindingStatus() {
		// The token travels in the query string and no parameter map is sent.
		ajax(Define.URL_GET_BINDING_STATUS + "?token="
				+ GlobalApplication.CURRENT_USER.agentToken, null, true);
	}

	public void requestPush(View view) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalApplication.CURRENT_USER.agentToken);

		ajax(Define.URL_SEND_PUSH, map, true);
	}

	public void sendWechatPush(View view) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalApplication.CURRENT_USER.agentToken);

		ajax(Define.URL_SEND_WECHAT_PUSH, map, true);
	}

	private void initView() {
		textView = (TextView) findViewById(R.id.how_to_binding);
		// Underlines the help text so it reads as a link.
		textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	private void setData() {
		if (isBinding) {
			// Only a bound agent sees the WeChat push button; unbound agents get it removed from
			// the layout.
			aq.id(R.id.send_wechat_push).visible();
			aq.id(R.id.binding_btn).text(
					this.getString(R.string.push_setting_text7));
			aq.id(R.id.how_to_binding).text(
					this.getString(R.string.push_setting_text8));
		} else {
			aq.id(R.id.send_wechat_push).gone();
			aq.id(R.id.binding_btn).text(
					this.getString(R.string.push_setting_text5));
			aq.id(R.id.how_to_binding).text(
					this.getString(R.string.push_setting_text6));
		}
	}

	public void goToBinding(View view) {
		if (shareInfoEntity == null)
			return;

		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle(shareInfoEntity.mainTitle);
		oks.setText(shareInfoEntity.subTitle);
		oks.setImageUrl(shareInfoEntity.image);
		oks.setUrl(shareInfoEntity.url);

		// Fixes the share target to WeChat friends, using the title, text, image and URL from the
		// server's share info.
		oks.setPlatform(Wechat.NAME);

		oks.show(this);
	}

	public void howToBinding(View view) {
		Intent intent = new Intent(this, HowToBindingActivity.class);

		// Passes the current binding state so the help screen can match it.
		intent.putExtra("status", isBinding);

		startActivity(intent);
	}

	@Override
	protected void callbackSuccess(String url, String result) {

		try {
			if (url.startsWith(Define.URL_GET_BINDING_STATUS)) {
				JSONObject json = new JSONObject(result);

				// flag and shareInfoEntity are checked separately, so a response may update either
				// one alone.
				if (json.has("flag")) {
					isBinding = json.getBoolean("flag");
					setData();
				}

				if (json.has("shareInfoEntity")) {
					shareInfoEntity = JSONHelper.parseObject(
							json.getString("shareInfoEntity"),
							ShareInfoEntity.class);
				}
			} else if (url.startsWith(Define.URL_SEND_PUSH)) {
				// Only the plain push request gets a toast; the WeChat push response is ignored,
				// and any parse error is swallowed.
				GlobalApplication.showToast("请留意推送通知");
			}
		} catch (Exception e) {

		}
	}

}
