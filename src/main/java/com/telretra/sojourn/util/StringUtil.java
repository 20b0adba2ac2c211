package com.telretra.sojourn.util;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串判断及转换帮助类
 */
public class StringUtil {

	/**
	 * 是否为空，null 也算空
	 */
	public static boolean empty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否不为空，null 算空
	 */
	public static boolean notEmpty(String str) {
		return !empty(str);
	}

	/**
	 * 大陆手机号：以"1"开头的11位数字，规则同 PropertyUtil.isPhoneNumberValid
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		return notEmpty(phoneNumber) && PropertyUtil.isPhoneNumberValid(phoneNumber);
	}

	/**
	 * 香港号码：8位数字（不含区号852，登录时由 AgentLoginActivity 加在前面）
	 */
	public static boolean isHonkongNumValid(String phoneNumber) {
		return notEmpty(phoneNumber) && phoneNumber.matches("[0-9]{8}");
	}

	/**
	 * 澳门号码：8位数字（不含区号853，登录时由 AgentLoginActivity 加在前面）
	 */
	public static boolean isMacauNumValid(String phoneNumber) {
		return notEmpty(phoneNumber) && phoneNumber.matches("[0-9]{8}");
	}

	/**
	 * 把标签选项文本转为列表，如 ["50-70","70-90"]。
	 * The server sends a JSON string array; a plain "[a, b]" text (List.toString) is split on
	 * commas instead. Empty items are dropped and the result is always a new, mutable list.
	 */
	public static List<String> stringToList(String str) {
		List<String> list = new ArrayList<String>();
		if (empty(str)) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				if (!array.isNull(i) && notEmpty(array.get(i).toString())) {
					list.add(array.get(i).toString());
				}
			}
		} catch (JSONException e) {
			String s = str.trim();
			if (s.startsWith("[")) {
				s = s.substring(1);
			}
			if (s.endsWith("]")) {
				s = s.substring(0, s.length() - 1);
			}
			for (String item : s.split(",")) {
				if (notEmpty(item.trim())) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}
}
