/*
 * Builds the 选择头像 sheet in code. create stacks three full-width 50 dp white rows on a light grey
 * layout, wires their taps, and anchors the dialog window at the bottom of the screen at full
 * width. The camera and gallery rows pass the dialog itself to the caller's listeners, with
 * BUTTON_POSITIVE and BUTTON_NEUTRAL as the which value, so one shared listener can tell them
 * apart.
 */
package com.calmerio.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmerio.R;

/**
 * 选择头像: a sheet at the bottom of the screen with 拍照, 从相册选择 and 取消. The first two hand the
 * dialog to the listeners given to create (which dismiss it); 取消 dismisses it.
 */
public class SelectHeadDialog extends Dialog {

	public SelectHeadDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * @param cameraListener 拍照
		 * @param galleryListener 从相册选择
		 */
		public Dialog create(final DialogInterface.OnClickListener cameraListener,
				final DialogInterface.OnClickListener galleryListener) {
			final SelectHeadDialog dialog = new SelectHeadDialog(context, R.style.Dialog);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(0xffececec);

			// Top margins of 0, 1 and 8 dp let the grey background show as a thin line between the
			// first two rows and a wider gap above 取消.
			TextView camera = addItem(layout, "拍照", 0);
			camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is called directly, so both listeners passed to create must be
					// non-null.
					cameraListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			TextView gallery = addItem(layout, "从相册选择", 1);
			gallery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					galleryListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
				}
			});
			TextView cancel = addItem(layout, "取消", 8);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.setContentView(layout);
			// A tap outside the sheet closes it, like 取消.
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			// Bottom gravity and a MATCH_PARENT width pin the sheet to the bottom edge across the
			// screen; the changed attributes are written back with setAttributes.
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			return dialog;
		}

		private TextView addItem(LinearLayout layout, String text, int topMarginDp) {
			float density = context.getResources().getDisplayMetrics().density;
			TextView tv = new TextView(context);
			tv.setText(text);
			tv.setTextColor(0xff333333);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundColor(Color.WHITE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density));
			// Sizes are truncated to pixels: at density 1.5, 1 dp becomes 1 px and 8 dp becomes 12
			// px.
			params.topMargin = (int) (topMarginDp * density);
			layout.addView(tv, params);
			return tv;
		}
	}
}
