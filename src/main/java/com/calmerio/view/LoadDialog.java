/*
 * Builds its content in the constructor: a dark translucent rounded box with a ProgressBar above a
 * label, sized by the display density. Both back-key and outside-touch cancelling are turned off.
 * Callers create, show and dismiss it, since nothing in the class closes it.
 */
package com.calmerio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmerio.R;

/**
 * 加载中对话框: a modal spinner with "加载中..." shown while a request runs. It cannot be cancelled
 * by the user; the screen dismisses it when the request ends (dismiss without show does nothing).
 */
public class LoadDialog extends Dialog {

	public LoadDialog(Context context) {
		super(context, R.style.Dialog);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (20 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		// ARGB black with alpha 0xcc, about 80% opaque.
		bg.setColor(0xcc000000);
		bg.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(bg);

		layout.addView(new ProgressBar(context));
		TextView tv = new TextView(context);
		tv.setText("加载中...");
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setPadding(0, pad / 2, 0, 0);
		layout.addView(tv);

		setContentView(layout);
		// With setCancelable(false), the back key no longer closes the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
}
