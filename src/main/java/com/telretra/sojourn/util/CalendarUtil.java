package com.telretra.sojourn.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期帮助类
 */
public class CalendarUtil {

	/**
	 * Patterns str2Date tries, longest first: the server's remindTime with seconds, the
	 * "yyyy-MM-dd HH:mm" the app itself sends, and a bare date.
	 */
	private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

	/**
	 * 字符串转日期，格式不符时返回 null
	 */
	public static Date str2Date(String str) {
		if (StringUtil.empty(str)) {
			return null;
		}
		for (String pattern : DATE_PATTERNS) {
			try {
				return new SimpleDateFormat(pattern).parse(str.trim());
			} catch (ParseException e) {
				// try the next, shorter pattern
			}
		}
		return null;
	}

	/**
	 * 从今天起 n 天的日期（每天 0 点），第 0 个是今天
	 */
	public static List<Date> getAnyDate(int n) {
		List<Date> dates = new ArrayList<Date>();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < n; i++) {
			dates.add(calendar.getTime());
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return dates;
	}

	/**
	 * 与 getAnyDate 同序的日期文本，格式 "M月d日 EE"（与 ChooseRemindTimePopWin 的预选格式一致）
	 */
	public static List<String> getAnyDateString(int n) {
		List<String> strs = new ArrayList<String>();
		SimpleDateFormat sdf = new SimpleDateFormat("M月d日 EE");
		for (Date date : getAnyDate(n)) {
			strs.add(sdf.format(date));
		}
		return strs;
	}
}
