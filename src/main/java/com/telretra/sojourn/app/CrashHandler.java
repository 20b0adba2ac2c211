/*
 * Installs itself as the process-wide default uncaught-exception handler. It logs each crash with
 * the app version and thread name, then passes the crash on to the handler that was installed
 * before init.
 */
package com.telretra.sojourn.app;

import android.content.Context;

import com.telretra.sojourn.common.Define;

/**
 * 全局未捕获异常处理：记录崩溃日志，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";

	private static CrashHandler sInstance = null;
	/**
	 * Stays null if no handler was installed before, in which case the crash is only logged.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CrashHandler();
		}
		return sInstance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复初始化时不把自己当作原来的处理器
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String version = "";
		// A failed version lookup leaves the version empty, so the crash is still logged.
		try {
			version = Define.getVerName(mContext);
		} catch (Exception e) {
		}
		// 崩溃日志总是输出，不受Define.DEBUG控制
		android.util.Log.e(TAG, "应用崩溃 version " + version + " thread " + thread.getName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
