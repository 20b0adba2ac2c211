/*
 * Settings screen that opens the WeChat binding, push settings, follow-us, QR card and about
 * screens and runs a version check. Its public methods that take a View act as click handlers,
 * each starting one screen; showDimensionalCode also records an analytics event first. The version
 * check goes through MoreActivityPermissionsDispatcher, so checkUpdateVersion runs either at once
 * or after both storage permissions are granted, using the ApplicationUpdates created in onCreate.
 */
package com.telretra.sojourn;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.telretra.sojourn.app.ApplicationUpdates;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MoreActivity extends BaseQueryActivity{
	private String[] strs = new String[] { "智能模式", "高质量（适合WiFi环境）", "普通（适合2G和3G环境）" };
	private int selected;
	private TextView docCahetv;
	private ApplicationUpdates appUpdate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		initView();

		// Created here because checkUpdateVersion, reached only through the dispatcher, uses it
		// directly.
		appUpdate = new ApplicationUpdates(this);
	}
	
	private void initView() {
		// initView only sets the title bar text, so rerunning it just restores the title.
		aq.id(R.id.topbar_title).text("设置");
	}
	
	public void bindWeChat(View v) {
		startActivity(new Intent(this, BindWeChatActivity.class));
	}

	public void pushSetting(View v) {
		startActivity(new Intent(this, PushSettingActivity.class));
	}

	public void checkNewVersion(View v) {
		MoreActivityPermissionsDispatcher.checkUpdateVersionWithPermissionCheck(this);
	}
	@NeedsPermission({
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"})
	public void checkUpdateVersion() {
		appUpdate.checkNewVersion();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The dispatcher reacts only to its own request code 11 and calls checkUpdateVersion when
		// every permission was granted.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// NOTE: delegate the permission handling to generated method
		MoreActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	public void followUs(View v) {
		startActivity(new Intent(this, FollowUsActivity.class));
	}

	public void showDimensionalCode(View v) {
		MobclickAgent.onEvent(this, "mine_visiting_card");
		startActivity(new Intent(this, DimensionalCodeActivity.class));
	}

	public void showAbout(View v) {
		startActivity(new Intent(this, AboutXfjActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request code and result code must be 10, and data must be present, before the title
		// is set again.
		if (requestCode == 10  && resultCode == 10 ) {
			if (data != null)
				initView();
		}
	}
}
