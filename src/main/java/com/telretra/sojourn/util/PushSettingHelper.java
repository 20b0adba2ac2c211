/*
 * Forwards the login and logout push alias and tag updates to GlobalApplication's static methods.
 */
package com.telretra.sojourn.util;

import android.content.Context;

import com.telretra.sojourn.app.GlobalApplication;

/**
 * 推送别名和Tags设置帮助类（登录后设置，登出时清除）
 */
public class PushSettingHelper {

	/**
	 * 登录后设置别名和Tags
	 */
	public static void setAliasAndTags(Context context) {
		GlobalApplication.setAliasAndTags();
	}

	/**
	 * 登出时清除别名，设置Tags
	 */
	public static void unSetAliasAndTags(Context context) {
		GlobalApplication.unSetAliasAndTags();
	}
}
