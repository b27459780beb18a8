/*
 * Dialog button listener whose only job is to close the dialog it belongs to.
 */
package com.calmerio.ui;

import android.content.DialogInterface;

/**
 * 取消按钮
 */
class DismissListener implements DialogInterface.OnClickListener{
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
