package com.telretra.sojourn.util;

/**
 * 按给定屏幕密度做 dp 与 px 换算
 */
public class DisplayUtil {

	/**
	 * dp 转 px（四舍五入），density 为 DisplayMetrics.density
	 */
	public static int dip2px(float dipValue, float density) {
		return (int) (dipValue * density + 0.5f);
	}
}
