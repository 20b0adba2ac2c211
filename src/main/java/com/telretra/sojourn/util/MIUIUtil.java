/*
 * Reports true when either of two ro.miui.ui.version system properties is non-empty, reading them
 * by reflection on android.os.SystemProperties.
 */
package com.telretra.sojourn.util;

import java.lang.reflect.Method;

/**
 * 判断是否小米MIUI系统
 */
public class MIUIUtil {
	private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
	private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";

	public static boolean isMIUI() {
		return !StringHelper.isEmptyOrNull(getSystemProperty(KEY_MIUI_VERSION_NAME))
				|| !StringHelper.isEmptyOrNull(getSystemProperty(KEY_MIUI_VERSION_CODE));
	}

	/**
	 * 读取系统属性，读取失败返回""
	 */
	private static String getSystemProperty(String key) {
		try {
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method get = clazz.getMethod("get", String.class, String.class);
			// The second argument is the default, so an unset property and a reflection failure
			// both come back empty.
			return (String) get.invoke(null, key, "");
		} catch (Exception e) {
			return "";
		}
	}
}
