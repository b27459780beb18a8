/*
 * About screen: sets the shared title bar text and fills two text views with the app name and the
 * installed version name taken from the package info.
 */
package com.calmerio.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.calmerio.R;
import com.calmerio.app.GsbApplication;

/**
 * 关于我们: the app name and its version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setTitleText, which writes to the title view found once content is set.
		setContentView(R.layout.activity_about);
		setTitleText("关于我们");
		((TextView) findViewById(R.id.tv_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.tv_value)).setText("版本 "
				+ GsbApplication.getGsbApplication().getPackageInfo().versionName);
	}
}
