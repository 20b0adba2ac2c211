/*
 * Stand-in for the JPush Android client's cn.jpush.android.api.CustomPushNotificationBuilder, which
 * no package registry serves: keeps the custom notification layout and its view ids and icons.
 */
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {
	public int statusBarDrawable;
	public int layoutIconDrawable;

	final Context context;
	final int layout;
	final int iconId;
	final int titleId;
	final int textId;

	public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
		this.context = context;
		this.layout = layout;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}
}
