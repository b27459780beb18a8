/*
 * Masks the middle of a string with asterisks and keeps a few characters visible at each end.
 */
package com.calmerio.utils;

/**
 * 字符串处理
 */
public class StringUtils {

	/**
	 * 保留前后各四位，中间用 * 代替（证件号码）
	 */
	public static String replaceCenterToStar(String str) {
		// Strings longer than 8 chars keep 4 at each end, and shorter ones keep length/4; e.g.
		// "1234567" keeps 1 and gives "1*****7". A null str throws.
		int keep = str.length() > 8 ? 4 : str.length() / 4;
		StringBuilder sb = new StringBuilder(str.substring(0, keep));
		for (int i = keep; i < str.length() - keep; i++) {
			sb.append('*');
		}
		sb.append(str.substring(str.length() - keep));
		return sb.toString();
	}
}
