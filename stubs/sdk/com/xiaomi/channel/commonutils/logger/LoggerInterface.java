/*
 * Stand-in for Xiaomi MiPush's com.xiaomi.channel.commonutils.logger.LoggerInterface, which no
 * package registry serves: the log sink the app hands to com.xiaomi.mipush.sdk.Logger.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
	void setTag(String tag);

	void log(String content, Throwable t);

	void log(String content);
}
