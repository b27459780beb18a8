/*
 * Forwards info-level messages to android.util.Log under the caller's tag.
 */
package com.calmerio.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogMsg {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
