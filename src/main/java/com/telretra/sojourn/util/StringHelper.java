/*
 * Static helpers that turn possibly empty values into display strings and format house numbers
 * into Chinese address and layout labels.
 */
package com.telretra.sojourn.util;

import android.text.TextUtils;

import com.telretra.sojourn.common.Define;

public class StringHelper {
	private static final String TAG = "StringHelper";

	public static String filterNull(String str) {
		if (TextUtils.isEmpty(str)) {
			return Define.EMPTY_STRING;
		} else {
			return str;
		}
	}

	/**
	 * Only a non-zero Integer yields its decimal text; null, zero and every other type give an
	 * empty string. Example: 5 gives "5", 0 gives "", and 5L gives "" because its class is Long.
	 */
	public static String valueOf(Object obj) {
		if (obj == null) {
			return "";
		} else if (obj.getClass() == Integer.class) {
			if (((Integer) obj).intValue() == 0) {
				return "";
			} else {
				return String.valueOf(obj);
			}

		} else {
			return "";
		}

	}

	public static boolean isEmptyOrNull(String str) {
		return TextUtils.isEmpty(str);
	}

	public static String formatHouseUnit(String buildingNo, String unitNo,
			int floor, String roomNo) {
		// Building "3", unit "2", floor 5, room "501" gives 3栋-2单元-5层-501号; an empty or null unit
		// drops that part, giving 3栋-5层-501号.
		if (!isEmptyOrNull(unitNo)) {
			return String.format("%s栋-%s单元-%s层-%s号", buildingNo, unitNo, floor,
					roomNo);
		} else {
			return String.format("%s栋-%s层-%s号", buildingNo, floor, roomNo);
		}
	}

	public static String formatHouseLayout(int roomNum, int officeNum,
			int toiletNum, int kitchenNum, int balconyNum) {
		return String.format("%s房%s厅%s卫%s厨%s阳台", roomNum, officeNum, toiletNum,
				kitchenNum, balconyNum);
	}

	public static String formatHouseStairDoor(int stair, int door) {
		return String.format("%s梯%s户", stair, door);
	}
}
