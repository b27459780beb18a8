/*
 * Caches screen metrics in statics when init runs. designedDP2px reads them, so before init every
 * value is zero and it returns 0.
 */
package com.calmerio.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸，在应用启动时初始化
 */
public class LocalDisplay {

	public static int SCREEN_WIDTH_PIXELS;
	public static int SCREEN_HEIGHT_PIXELS;
	private static float SCREEN_DENSITY;
	private static int SCREEN_WIDTH_DP;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		SCREEN_WIDTH_PIXELS = dm.widthPixels;
		SCREEN_HEIGHT_PIXELS = dm.heightPixels;
		SCREEN_DENSITY = dm.density;
		// Truncated, so 1080 px at density 2.75 gives 392 dp.
		SCREEN_WIDTH_DP = (int) (SCREEN_WIDTH_PIXELS / dm.density);
	}

	/**
	 * 按 320dp 宽的设计稿换算成当前屏幕的像素
	 */
	public static int designedDP2px(float designedDp) {
		if (SCREEN_WIDTH_DP != 320) {
			// On a 360 dp screen at density 3, 10 designed dp become 11.25 dp, then 33.75 + 0.5
			// rounds down to 34 px.
			designedDp = designedDp * SCREEN_WIDTH_DP / 320f;
		}
		return (int) (designedDp * SCREEN_DENSITY + 0.5f);
	}
}
