/*
 * Builds the view of a calendar day cell: each call returns a new TextView with centred text at
 * 14sp, so the text follows the system font-size setting.
 */
package com.calmerio.view.calendar;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Makes the view of one day cell of CalendarPickerView: a centred TextView holding the day's
 * number.
 */
public class DefaultDayViewAdapter {

	public TextView makeCellView(Context context) {
		TextView dayView = new TextView(context);
		dayView.setGravity(Gravity.CENTER);
		dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return dayView;
	}
}
