/*
 * Sets up the JPush SDK at startup with a custom notification layout, resumes push if it was
 * stopped, and sends alias and tag updates through one shared instance. Each alias or tag call
 * takes a new number from the shared sequence counter, so successive requests get distinct numbers
 * within a process.
 */
package com.telretra.sojourn.util;

import android.content.Context;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.telretra.sojourn.R;

import java.util.Set;

/**
 * 极光推送管理类：初始化、设置别名和Tags
 */
public class JPushManager {
	private static final String TAG = "JPushManager";

	private static JPushManager sInstance = null;
	/**
	 * 别名和Tags操作的序号，每次操作加一
	 */
	private int sequence = 0;

	private JPushManager() {
	}

	public static JPushManager getInstance() {
		if (sInstance == null) {
			sInstance = new JPushManager();
		}
		return sInstance;
	}

	/**
	 * 初始化极光推送
	 *
	 * @param context
	 * @param debug 是否开启日志
	 */
	public void initJPush(Context context, boolean debug) {
		JPushInterface.init(context);
		JPushInterface.setDebugMode(debug);

		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context,
				R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);
		builder.statusBarDrawable = R.drawable.ic_launcher;
		builder.layoutIconDrawable = R.drawable.ic_launcher;
		JPushInterface.setDefaultPushNotificationBuilder(builder);
		// Resuming here undoes an earlier stop, so push is running again after init.
		if (JPushInterface.isPushStopped(context)) {
			JPushInterface.resumePush(context);
		}
	}

	/**
	 * 设置别名
	 */
	public void setAlias(Context context, String alias) {
		JPushInterface.setAlias(context, ++sequence, alias);
	}

	/**
	 * 设置Tags
	 */
	public void setTags(Context context, Set<String> tags) {
		JPushInterface.setTags(context, ++sequence, tags);
	}
}
