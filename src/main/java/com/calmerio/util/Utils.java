/*
 * Stateless static helpers for input validation, network state and date display; the regex
 * patterns are compiled once and shared.
 */
package com.calmerio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 工具类（新界面）
 */
public class Utils {

	/**
	 * Exactly 11 digits starting with 1 and then 3 to 9: "13812345678" matches, while
	 * "12812345678" and any "+86" prefix do not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * 是否为手机号码
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * 手机号码校验
	 * 
	 * @return 正确时为 null，否则为提示文字
	 */
	public static String isMobileNO(Context context, String mobile) {
		// Null, empty or blank input gets the prompt text; a number with surrounding spaces passes
		// this check but then fails the pattern.
		if (mobile == null || mobile.trim().length() == 0) {
			return "请输入手机号码";
		}
		if (!isMobileNO(mobile)) {
			return "手机号码格式不正确";
		}
		return null;
	}

	/**
	 * 是否为邮箱地址
	 */
	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 能否转为数字
	 */
	public static boolean isDouble(String str) {
		try {
			// parseDouble also accepts " 1e3 ", "NaN", "Infinity" and suffixes such as "2f"; for
			// null it throws, and the catch returns false.
			Double.parseDouble(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 以友好的方式显示时间
	 * 
	 * @param time 毫秒
	 */
	public static String friendly_time(long time) {
		// A time in the future gives a negative diff and therefore "刚刚".
		long diff = System.currentTimeMillis() - time;
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		// Counts whole 24-hour blocks, not calendar days: 36 hours ago gives 1 and therefore "昨天".
		long days = diff / (24 * 60 * 60 * 1000L);
		if (days == 1) {
			return "昨天";
		}
		if (days == 2) {
			return "前天";
		}
		if (days <= 10) {
			return days + "天前";
		}
		// Past 10 days the full date is shown, in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * 时间戳（秒）转为 yyyy-MM-dd
	 */
	public static String getDateFormatYMD(String time) {
		// Expects seconds and multiplies by 1000; non-numeric input throws NumberFormatException
		// to the caller.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long
				.parseLong(time) * 1000L));
	}
}
