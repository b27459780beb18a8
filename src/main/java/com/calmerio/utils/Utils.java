/*
 * Static helpers for the older screens: phone and email checks, a blocking image download,
 * formatting of second-based timestamps and a weighted character count. The only shared state is
 * the two compiled patterns. Each date format is built on every call, so no formatter is shared
 * between threads.
 */
package com.calmerio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 工具类（旧界面）
 */
public class Utils {

	/**
	 * Eleven digits, starting with 1 and then 3-9, matched against the whole string as given (it
	 * is not trimmed).
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * 手机号码校验
	 * 
	 * @return 正确时为 null，否则为提示文字
	 */
	public static String isMobileNO(Context context, String mobile) {
		// Blank input gets its own prompt; a number with spaces around it passes this check but
		// then fails the pattern below.
		if (mobile == null || mobile.trim().length() == 0) {
			return "请输入手机号码";
		}
		if (!MOBILE.matcher(mobile).matches()) {
			return "手机号码格式不正确";
		}
		return null;
	}

	/**
	 * 是否为邮箱地址
	 */
	public static boolean isValidEmail(String email) {
		// Null is rejected first, because Pattern.matcher(null) throws.
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 下载图片（阻塞，在工作线程调用），失败为 null
	 */
	public static Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			// Connect and read each time out after 10 s; a timeout or any other exception is
			// printed and leaves bitmap null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 时间戳（秒，字符串）转为 yyyy-MM-dd
	 */
	public static String getTimeFromString(String time) {
		// Seconds are scaled to milliseconds and formatted in the default time zone; e.g. "86400"
		// gives 1970-01-02 when the zone is UTC. A non-numeric string throws
		// NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long
				.parseLong(time) * 1000L));
	}

	/**
	 * 时间戳（秒）转为 yyyy-MM-dd HH:mm
	 */
	public static String getTimeFromLong(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(
				time * 1000L));
	}

	/**
	 * 当前日期 yyyy-MM-dd
	 */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 计算字数：英文字母、数字等 ASCII 字符算半个，其他字符（汉字）算一个
	 */
	public static double calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			// Chars 1-126 count 0.5 and all others count 1, including NUL and DEL; e.g. "ab中"
			// gives 0.5 + 0.5 + 1 = 2.0.
			int tmp = c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return len;
	}
}
