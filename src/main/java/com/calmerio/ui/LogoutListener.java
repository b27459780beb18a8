/*
 * Confirm-button listener for logging out: clears the two saved login entries, opens the main
 * screen without a transition and closes the owning MoreActivity.
 */
package com.calmerio.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.calmerio.app.GsbApplication;

/**
 * 确定注销用户
 */
class LogoutListener implements DialogInterface.OnClickListener{
	private final MoreActivity activity;

	LogoutListener(MoreActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		GsbApplication.saveDataForSharedPreferences("3.0.2_loginData", null);// 删除保存的登录的数据
		GsbApplication.saveDataForSharedPreferences("3.0.2_userNamePwdData", null);// 删除保存的密码
		Intent intent = new Intent("com.calmerio.MainActivity");
		activity.notTransitionStartActivity(intent);
		// Finishing the activity keeps Back from the main screen from returning here after logout.
		activity.finish();
		dialog.dismiss();
	}
}
