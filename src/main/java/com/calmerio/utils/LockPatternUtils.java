/*
 * Stores and checks an unlock pattern in the default SharedPreferences as a SHA-1 hash per user,
 * under "lock_pwd" plus the user id. A pattern becomes one byte per cell. setLockPattern runs a
 * draw-then-confirm flow through a temporary "lock_temp" entry, and checkPattern compares later
 * draws with the saved hash. The instance methods use the static preference field, so the
 * constructor must run first.
 */
package com.calmerio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calmerio.app.AppContent;
import com.calmerio.view.LockPatternView.Cell;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class LockPatternUtils {

	private static final String KEY_LOCK_PWD = "lock_pwd";
	private static final String KEY_LOCK_TEMP = "lock_temp";
	/**
	 * Static, so all instances share the preferences set by the latest constructor call.
	 */
	private static SharedPreferences preference;
	private static Context mContext;

	public static final int PATTERN_RIGHT = 11;
	public static final int PATTERN_WRONG = 12;
	public static final int PATTERN_UN_DEFINE = -1;

	public LockPatternUtils() {
		mContext = AppContent.getGSBApplication();
		preference = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	public static String patternToString(List<Cell> pattern) {

		if (pattern == null) {
			return "";
		}
		final int patternSize = pattern.size();

		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			Cell cell = pattern.get(i);
			// Cells on the 3x3 grid map to 0–8; for example, row 1, column 2 gives 5.
			// stringToPattern reverses this, since 5 / 3 = 1 and 5 % 3 = 2.
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		return new String(res);
	}

	public static List<Cell> stringToPattern(String string) {
		List<Cell> result = new ArrayList<Cell>();

		final byte[] bytes = string.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			result.add(Cell.of(b / 3, b % 3));
		}
		return result;
	}

	/**
	 * Uses the same encoding as patternToString, then hashes it; if SHA-1 is unavailable, the raw
	 * bytes are returned.
	 */
	private static byte[] patternToHash(List<Cell> pattern) {
		if (pattern == null) {
			return null;
		}

		final int patternSize = pattern.size();
		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			Cell cell = pattern.get(i);
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] hash = md.digest(res);
			return hash;
		} catch (NoSuchAlgorithmException e) {
			return res;
		}
	}

	/**
	 * 1：第一次绘制密码成功 2：确认密码成功 0：两次密码不一致；
	 * 已设置解锁时返回 checkPattern 的结果
	 */
	public int setLockPattern(List<Cell> pattern) {
		int r = 0;
		// Once a pattern is saved, this only checks it. A first draw stores its hash and returns
		// 1. A matching second draw saves the pattern, clears temp and returns 2. A different draw
		// clears temp and returns 0, so the next draw starts over.
		if (isSetLockPattern()) {
			return checkPattern(pattern);
		} else {
			String temp = preference.getString(KEY_LOCK_TEMP, null);
			if (temp == null) {

				SharedPreferences.Editor editor = preference.edit();
				editor.putString(KEY_LOCK_TEMP, new String(
						patternToHash(pattern)));// 保存临时密码
				editor.commit();
				return 1;
			} else if (temp.equals(new String(patternToHash(pattern)))) {
				saveLockPattern(pattern);
				resetSetLockPattern();
				return 2;
			} else {
				resetSetLockPattern();
				return r;
			}
		}
	}

	public void resetSetLockPattern() {
		SharedPreferences.Editor editor = preference.edit();
		// Putting null removes the key, so the next setLockPattern counts as a first draw.
		editor.putString(KEY_LOCK_TEMP, null);
		editor.commit();
	}

	public void saveLockPattern(List<Cell> pattern) {
		SharedPreferences.Editor editor = preference.edit();
		// For null, this stores patternToString(null), the empty string, which isSetLockPattern
		// reads as no pattern; clearLock depends on this.
		if (pattern != null) {
			editor.putString(KEY_LOCK_PWD + AppContent.getUserId_2(),
					new String(patternToHash(pattern)));// 保存密码用散列
			AppContent.resetNeedLogin();
		} else
			editor.putString(KEY_LOCK_PWD + AppContent.getUserId_2(),
					patternToString(pattern));
		editor.commit();
	}

	/**
	 * 是否设置解锁
	 */
	public boolean isSetLockPattern() {
		String str = preference.getString(KEY_LOCK_PWD
				+ AppContent.getUserId_2(), "");
		if (str == null || str.equals(""))
			return false;
		else
			return true;
	}
	
	public String getLockPatternString(){
		String str = preference.getString(KEY_LOCK_PWD
				+ AppContent.getUserId_2(), "");
		return str;
	}

	public void saveLockPatternString(String str) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(KEY_LOCK_PWD + AppContent.getUserId_2(),str);
		editor.commit();
	}

	/**
	 * 检查密码
	 * 
	 * @return -1：pattern为空或未设置密码 11：正确 12：错误
	 */
	public int checkPattern(List<Cell> pattern) {
		int r = PATTERN_UN_DEFINE;
		if (pattern != null) {
			final String str = getLockPatternString();
			if (str.isEmpty())
				return r;
			boolean isRight = str.equals(new String(patternToHash(pattern)));
			if (isRight) {
				r = PATTERN_RIGHT;
			} else {
				r = PATTERN_WRONG;
			}
		}
		return r;
	}

	/**
	 * 清空解锁密码
	 */
	public void clearLock() {
		saveLockPattern(null);
	}

	/**
	 * Holds a snapshot taken by pushPasswordAndWait. getWaitingPassword hands it out once and
	 * resets it to null, so isPushOld is true only between those two calls.
	 */
	private static String psdStore = null;

	public void pushPasswordAndWait() {
		psdStore = getLockPatternString();
	}

	public boolean isPushOld() {
		return psdStore != null;
	}

	public String getWaitingPassword() {
		if (psdStore == null)
			return null;
		String temp = psdStore;
		psdStore = null;
		return temp;
	}

}
