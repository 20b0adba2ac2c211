/*
 * Shows the about screen: sets the title bar text and prints the app version name, adding a
 * preview marker when Define.isPreview is set.
 */
package com.telretra.sojourn;

import android.os.Bundle;

import com.telretra.sojourn.common.Define;

public class AboutXfjActivity extends BaseQueryActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_xfj);
		aq.id(R.id.topbar_title).text("关于又一套");
		
		aq.id(R.id.versionName).text("版本号：" + Define.getVerName(this) + (Define.isPreview?"(体验版)":""));
		
	}
}
