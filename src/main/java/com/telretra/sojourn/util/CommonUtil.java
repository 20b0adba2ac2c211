/*
 * Reads screen width in pixels and density from the application context's display metrics, looking
 * the metrics up again on each call instead of caching them.
 */
package com.telretra.sojourn.util;

import android.util.DisplayMetrics;

import com.telretra.sojourn.app.GlobalApplication;

/**
 * 通用帮助类
 */
public class CommonUtil {

	/**
	 * 屏幕信息，取自应用上下文 GlobalApplication.CONTEXT 的 DisplayMetrics
	 */
	public static class ScreenHelper {

		/**
		 * 屏幕宽度（px）
		 */
		public static int screenWidth() {
			return metrics().widthPixels;
		}

		/**
		 * 屏幕密度（dp 到 px 的倍数）
		 */
		public static float density() {
			return metrics().density;
		}

		/**
		 * Needs GlobalApplication.CONTEXT set before any call.
		 */
		private static DisplayMetrics metrics() {
			return GlobalApplication.CONTEXT.getResources().getDisplayMetrics();
		}
	}
}
