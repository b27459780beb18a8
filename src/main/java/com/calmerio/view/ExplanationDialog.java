/*
 * Builder.create builds the dialog's content in code: a white, rounded, vertical LinearLayout
 * holding a title, three paragraphs and a dismiss button, with every size scaled by the display
 * density. Each create call returns a new dialog, and the caller shows it.
 */
package com.calmerio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmerio.R;

/**
 * 账户资产说明: explains the figures of the account page (总资产, 可用余额, 累计收益), closed by its
 * button or by a touch outside.
 */
public class ExplanationDialog extends Dialog {

	public ExplanationDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Dialog create() {
			// R.style.Dialog themes the window; the layout built below is the visible card.
			final ExplanationDialog dialog = new ExplanationDialog(context, R.style.Dialog);
			float density = context.getResources().getDisplayMetrics().density;
			// 20 dp in pixels, e.g. 40 at density 2.0; halves of it space the text and the button.
			int pad = (int) (20 * density);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(pad, pad, pad, pad / 2);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			// 8 dp corners, e.g. 16 px at density 2.0.
			bg.setCornerRadius(8 * density);
			layout.setBackgroundDrawable(bg);

			TextView title = new TextView(context);
			title.setText("资产说明");
			title.setTextColor(0xff333333);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			title.setGravity(Gravity.CENTER);
			layout.addView(title);

			TextView content = new TextView(context);
			content.setText("总资产：未投资的闲置资金+已投资待到账本息+未到账人脉赏金。\n\n"
					+ "可用余额：资金账户上未被使用，剩余可投资或者提现的金额。\n\n"
					+ "累计收益：您在平台已获得的收益总和。");
			content.setTextColor(0xff666666);
			content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// Adds 4 dp between lines on top of the font's normal spacing.
			content.setLineSpacing(4 * density, 1.0f);
			content.setPadding(0, pad, 0, pad / 2);
			layout.addView(content);

			TextView ok = new TextView(context);
			ok.setText("我知道了");
			ok.setTextColor(0xff7abaed);
			ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			ok.setGravity(Gravity.CENTER);
			ok.setPadding(0, pad / 2, 0, pad / 2);
			// The listener holds the final dialog, so the button closes the same instance that
			// create returns.
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			layout.addView(ok);

			dialog.setContentView(layout);
			// The back key closes it as well, because the dialog stays cancelable.
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}
	}
}
