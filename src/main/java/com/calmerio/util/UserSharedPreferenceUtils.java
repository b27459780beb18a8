/*
 * Stores one boolean per key in the private "user_mask_layer" preferences file. A key never
 * written reads as true, so a mask shows until setMaskLayer(false, key) is called.
 */
package com.calmerio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户引导遮罩层是否显示的标记，未清除前为 true
 */
public class UserSharedPreferenceUtils {

	private static final String PREF_NAME = "user_mask_layer";

	private SharedPreferences preferences;

	public UserSharedPreferenceUtils(Context context) {
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public boolean getMaskLayer(String key) {
		return preferences.getBoolean(key, true);
	}

	public void setMaskLayer(boolean show, String key) {
		SharedPreferences.Editor e = preferences.edit();
		e.putBoolean(key, show);
		// commit writes synchronously and blocks the calling thread until the write is done.
		e.commit();
	}
}
