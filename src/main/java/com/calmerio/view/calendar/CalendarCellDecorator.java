/*
 * Called last when an in-month day cell is bound, so its changes win over the default look.
 */
package com.calmerio.view.calendar;

import android.widget.TextView;

import java.util.Date;

/**
 * Changes the look of a day cell after CalendarPickerView has bound it to its date.
 */
public interface CalendarCellDecorator {
	void decorate(TextView cellView, Date date);
}
