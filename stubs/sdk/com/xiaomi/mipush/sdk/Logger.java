/*
 * Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.Logger, which no package registry serves:
 * keeps the app's LoggerInterface, and MiPushClient writes what it does to it.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
	private static LoggerInterface logger;

	public static void setLogger(Context context, LoggerInterface newLogger) {
		logger = newLogger;
		if (logger != null) {
			logger.setTag(context.getPackageName());
		}
	}

	static void log(String content) {
		if (logger != null) {
			logger.log(content);
		}
	}
}
