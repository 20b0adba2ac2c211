/*
 * Stand-in for the JPush Android client's cn.jpush.android.api.JPushInterface, which no package
 * registry serves. Only the members the app calls. It keeps what the app sets (initialised, stopped
 * or resumed, debug mode, the default notification builder, alias and tags, a registration id) and
 * answers from that. There is no push
 * server: a push reaches the app as the JPush broadcast (cn.jpush.android.intent.NOTIFICATION_RECEIVED
 * / NOTIFICATION_OPENED) that app/MyReceiver handles.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
	private static final String TAG = "JPush";

	private static boolean initialized = false;
	private static boolean stopped = false;
	private static boolean debugMode = false;
	private static CustomPushNotificationBuilder defaultBuilder;
	private static String registrationId = "";
	private static String alias = "";
	private static Set<String> tags = new HashSet<String>();

	/**
	 * Registers the device once; later calls keep the same registration id. The id is announced to
	 * the app with the REGISTRATION broadcast, as the client does.
	 */
	public static void init(Context context) {
		initialized = true;
		if (registrationId.length() == 0) {
			registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			Intent intent = new Intent("cn.jpush.android.intent.REGISTRATION");
			intent.addCategory(context.getPackageName());
			intent.setPackage(context.getPackageName());
			intent.putExtra("cn.jpush.android.REGISTRATION_ID", registrationId);
			context.sendBroadcast(intent);
		}
		log("init, registration id " + registrationId);
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void setDefaultPushNotificationBuilder(CustomPushNotificationBuilder builder) {
		defaultBuilder = builder;
		log("default notification builder set");
	}

	public static void stopPush(Context context) {
		stopped = true;
		log("push stopped");
	}

	public static void resumePush(Context context) {
		stopped = false;
		log("push resumed");
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	/** "" until init has registered the device. */
	public static String getRegistrationID(Context context) {
		return registrationId;
	}

	public static void setAlias(Context context, int sequence, String newAlias) {
		alias = newAlias == null ? "" : newAlias;
		log("alias #" + sequence + ": " + alias);
	}

	public static void setTags(Context context, int sequence, Set<String> newTags) {
		tags = newTags == null ? new HashSet<String>() : new HashSet<String>(newTags);
		log("tags #" + sequence + ": " + tags);
	}

	/** Page statistics; with no server to report to they are logged in debug mode. */
	public static void onResume(Context context) {
		log("page resumed: " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("page paused: " + context.getClass().getSimpleName());
	}

	public static void reportNotificationOpened(Context context, String msgId) {
		log("notification opened: " + msgId);
	}

	private static void log(String msg) {
		if (debugMode) {
			Log.d(TAG, msg);
		}
	}
}
