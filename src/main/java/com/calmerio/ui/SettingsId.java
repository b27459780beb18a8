/*
 * Reuses SettingsName's whole save flow and swaps in the ID-number layout, the HttpsUtil.modifyID
 * call and the "idno" column for the local update.
 */
package com.calmerio.ui;

import com.calmerio.R;
import com.calmerio.app.AppContent;
import com.calmerio.net.HttpsUtil;

/**
 * 设置身份证号 (act put_idno); the number is also written to the local user table.
 */
public class SettingsId extends SettingsName {

	@Override
	protected int layout() {
		return R.layout.activity_settings_id;
	}

	@Override
	protected String modify(AppContent ac, String value) {
		return HttpsUtil.modifyID(ac, value);
	}

	@Override
	protected String column() {
		return "idno";
	}
}
