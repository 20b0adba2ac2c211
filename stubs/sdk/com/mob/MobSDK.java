/*
 * Stand-in for Mob's com.mob.MobSDK (the ShareSDK runtime), which no package registry serves:
 * keeps the application context and the app key and secret that init is given.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
	private static Context context;
	private static String appKey;
	private static String appSecret;

	public static void init(Context ctx, String key, String secret) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		appKey = key;
		appSecret = secret;
	}
}
