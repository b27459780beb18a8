/*
 * Shows a title-less screen whose one tap target closes it and, when a MeFragment instance is
 * available, asks it to run qianDao.
 */
package com.calmerio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calmerio.R;
import com.calmerio.ui.fragment.MeFragment;

/**
 * 签到
 * 
 */
public class MeLv1Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_me_lv1);

		findViewById(R.id.iv_qiandao).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View item) {
						// The screen closes first. The call is skipped when getMeFragment returns
						// null.
						finish();
						if (MeFragment.getMeFragment() != null) {
							MeFragment.getMeFragment().qianDao();
						}
					}
				});
	}
}
