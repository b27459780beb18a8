/*
 * Builds a ListView of MonthView rows, one per entry in months, bound by MonthAdapter. Selection
 * lives in selectedDays as yyyyMMdd integers, and any change to it or to the look calls
 * notifyDataSetChanged so the visible months rebind. init must run first: it sets minCal and
 * maxCal, builds the month list and attaches the adapter, and its FluentInitializer then sets the
 * mode and the first selection. Taps come from per-cell click listeners rather than list item
 * clicks.
 */
package com.calmerio.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Month-by-month calendar in a vertical list, after square's times-square CalendarPickerView.
 * init(minDate, maxDate) shows the months from minDate's up to maxDate's (days before minDate
 * or from maxDate on are greyed and cannot be tapped). Selected dates are shown in a blue circle.
 * A tap on a day selects it (SINGLE: instead of the selection, MULTIPLE: added to it) and calls
 * OnDateSelectedListener.onDateSelected. Whenever another month comes to the top of the list
 * (at least half of it in view), OnGetScrollDate.getDate gets it as "yyyy年MM月".
 */
public class CalendarPickerView extends ListView {

	public enum SelectionMode {
		/** One date at a time. */
		SINGLE,
		/** Any number of dates. */
		MULTIPLE
	}

	public interface OnDateSelectedListener {
		void onDateSelected(Date date);
	}

	/** Gets the month shown at the top of the list. */
	public interface OnGetScrollDate {
		void getDate(String date);
	}

	/**
	 * Text colours for normal days, days outside the range and today when unselected;
	 * COLOR_SELECTED fills the circle behind a selected day.
	 */
	private static final int COLOR_TEXT = 0xff333333;
	private static final int COLOR_DISABLED = 0xffcccccc;
	private static final int COLOR_TODAY = 0xffff654a;
	private static final int COLOR_SELECTED = 0xff7abaed;

	private final MonthAdapter adapter = new MonthAdapter();
	/** First day of each month shown. */
	private final List<Calendar> months = new ArrayList<Calendar>();
	/** Selected days as yyyyMMdd numbers. */
	private final Set<Integer> selectedDays = new HashSet<Integer>();
	private final float density;
	private Calendar minCal;
	private Calendar maxCal;
	private SelectionMode selectionMode = SelectionMode.SINGLE;
	private DefaultDayViewAdapter dayViewAdapter = new DefaultDayViewAdapter();
	private List<CalendarCellDecorator> decorators;
	private OnDateSelectedListener dateListener;
	private OnGetScrollDate scrollDateListener;
	/**
	 * Last string sent to OnGetScrollDate; null makes the next check report, as after init or a
	 * new listener.
	 */
	private String lastScrollDate;

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		setDivider(null);
		setDividerHeight(0);
		setVerticalScrollBarEnabled(false);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Runs on every onScroll; notifyScrollDate reports only when the top month
				// changes.
				notifyScrollDate();
			}
		});
	}

	/** Fluent setup returned by init. */
	public class FluentInitializer {

		public FluentInitializer inMode(SelectionMode mode) {
			selectionMode = mode;
			// The current selection is kept when the mode changes; switching to SINGLE does not
			// trim it.
			adapter.notifyDataSetChanged();
			return this;
		}

		public FluentInitializer withSelectedDates(Collection<Date> selectedDates) {
			if (selectedDates != null) {
				for (Date date : selectedDates) {
					// In SINGLE mode each date clears the set first, so only the collection's last
					// date stays selected; call inMode(MULTIPLE) before this to keep them all.
					if (selectionMode == SelectionMode.SINGLE) {
						selectedDays.clear();
					}
					// Stored by day only, so the time of day in the given Date is ignored.
					selectedDays.add(dayKey(toCalendar(date)));
				}
			}
			adapter.notifyDataSetChanged();
			return this;
		}
	}

	/**
	 * Shows the months from minDate's to the one holding the day before maxDate; clears the
	 * selection.
	 */
	public FluentInitializer init(Date minDate, Date maxDate) {
		minCal = toCalendar(minDate);
		maxCal = toCalendar(maxDate);
		// init resets the selection and the mode, so FluentInitializer calls must follow it.
		selectedDays.clear();
		selectionMode = SelectionMode.SINGLE;
		months.clear();
		Calendar last = Calendar.getInstance();
		last.setTime(maxDate);
		// One millisecond back makes maxDate exclusive: a maxDate at midnight on the first of a
		// month does not add that month.
		last.add(Calendar.MILLISECOND, -1);
		Calendar month = toCalendar(minDate);
		// Starts from the first of minDate's month, so bind can take the weekday of day 1 from
		// each entry.
		month.set(Calendar.DAY_OF_MONTH, 1);
		// Months are compared as year*12 + month, so the loop crosses year ends: a December start
		// and a February end give three months.
		while (month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH) <= last.get(Calendar.YEAR) * 12
				+ last.get(Calendar.MONTH)) {
			months.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		lastScrollDate = null;
		setAdapter(adapter);
		return new FluentInitializer();
	}

	public void setCustomDayView(DefaultDayViewAdapter dayViewAdapter) {
		// Cells are made when a MonthView is built, so views already created keep their cells and
		// are only rebound here.
		this.dayViewAdapter = dayViewAdapter;
		adapter.notifyDataSetChanged();
	}

	public void setDecorators(List<CalendarCellDecorator> decorators) {
		this.decorators = decorators;
		adapter.notifyDataSetChanged();
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		dateListener = listener;
	}

	public void setOnGetScrollDate(OnGetScrollDate listener) {
		scrollDateListener = listener;
		lastScrollDate = null;
		// Reports the current top month at once if the list already has rows laid out.
		notifyScrollDate();
	}

	/** Reports the month at the top of the list when it is not the one reported last. */
	private void notifyScrollDate() {
		if (scrollDateListener == null || getChildCount() == 0 || months.isEmpty()) {
			return;
		}
		// The top month, unless less than half of it is still in view.
		int position = getFirstVisiblePosition();
		View top = getChildAt(0);
		// Example: a 400 px month whose bottom is at 150 px is more than half scrolled off, so the
		// next month is reported, provided a second row is on screen.
		if (top.getBottom() < top.getHeight() / 2 && getChildCount() > 1) {
			position++;
		}
		// Positions outside months are not reported.
		if (position < 0 || position >= months.size()) {
			return;
		}
		// Here the month is zero-padded ("yyyy年MM月"), while the month title uses M.
		String date = new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(months.get(position).getTime());
		if (!date.equals(lastScrollDate)) {
			lastScrollDate = date;
			scrollDateListener.getDate(date);
		}
	}

	private static Calendar toCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Truncated to midnight, so comparisons and keys depend on the day only.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private static int dayKey(Calendar cal) {
		// Calendar months are 0-based, hence +1. Month index 2 and day 5 add 305 to year*10000, so
		// keys sort in date order.
		return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
	}

	private boolean isSelectable(Calendar day) {
		// minCal is inclusive and maxCal exclusive, both at midnight, so the day of maxDate itself
		// is not selectable.
		return !day.before(minCal) && day.before(maxCal);
	}

	private void onDayClicked(Calendar day) {
		// Taps on greyed days do nothing and do not reach the listener.
		if (!isSelectable(day)) {
			return;
		}
		if (selectionMode == SelectionMode.SINGLE) {
			// In MULTIPLE mode, tapping an already selected day leaves it selected; the set
			// ignores the duplicate and the listener still runs.
			selectedDays.clear();
		}
		selectedDays.add(dayKey(day));
		// Rebinds the visible months so the circle moves.
		adapter.notifyDataSetChanged();
		if (dateListener != null) {
			dateListener.onDateSelected(day.getTime());
		}
	}

	private int dp(int value) {
		return (int) (value * density + 0.5f);
	}

	/** One month: title, week-day names and six rows of seven days. */
	private class MonthView extends LinearLayout {
		final TextView title;
		/**
		 * 42 cells fit any month: at most 6 leading blanks plus 31 days fill no more than six
		 * weeks of seven.
		 */
		final TextView[] cells = new TextView[42];
		final LinearLayout[] rows = new LinearLayout[6];

		MonthView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			title = new TextView(context);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			title.setTextColor(COLOR_TEXT);
			title.setPadding(0, dp(8), 0, dp(8));
			addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			LinearLayout header = new LinearLayout(context);
			String[] names = { "日", "一", "二", "三", "四", "五", "六" };
			for (String name : names) {
				TextView tv = new TextView(context);
				tv.setText(name);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				tv.setTextColor(0xff999999);
				header.addView(tv, new LayoutParams(0, dp(24), 1));
			}
			addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			for (int r = 0; r < 6; r++) {
				LinearLayout row = new LinearLayout(context);
				for (int c = 0; c < 7; c++) {
					// Cells come from dayViewAdapter as it is when this MonthView is built.
					TextView cell = dayViewAdapter.makeCellView(context);
					cells[r * 7 + c] = cell;
					row.addView(cell, new LayoutParams(0, dp(38), 1));
				}
				rows[r] = row;
				addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}

		void bind(Calendar month) {
			title.setText(new SimpleDateFormat("yyyy年M月", Locale.CHINA).format(month.getTime()));
			// Today is recomputed on each bind, so the highlight follows the current date when
			// months rebind.
			int todayKey = dayKey(toCalendar(new Date()));
			// Sunday-first grid with month set to day 1: a first day on Wednesday (DAY_OF_WEEK 4)
			// gives offset 3, so day 1 lands in cell 3.
			int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			int daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int i = 0; i < 42; i++) {
				TextView cell = cells[i];
				int dayOfMonth = i - offset + 1;
				// Blank cells before day 1 and after the last day lose their text, background and
				// click handling, because a reused view may have shown a day there.
				if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
					cell.setText("");
					cell.setBackgroundDrawable(null);
					cell.setOnClickListener(null);
					cell.setClickable(false);
					continue;
				}
				// One clone per cell, since the click listener keeps it.
				final Calendar day = (Calendar) month.clone();
				day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				int key = dayKey(day);
				boolean selectable = isSelectable(day);
				cell.setText(String.valueOf(dayOfMonth));
				cell.setTypeface(null, key == todayKey ? Typeface.BOLD : Typeface.NORMAL);
				// Selection takes precedence over the disabled and today colours: a selected day
				// gets white text on the inset circle even outside the range.
				if (selectedDays.contains(key)) {
					GradientDrawable circle = new GradientDrawable();
					circle.setShape(GradientDrawable.OVAL);
					circle.setColor(COLOR_SELECTED);
					cell.setBackgroundDrawable(new android.graphics.drawable.InsetDrawable(circle, dp(4)));
					cell.setTextColor(Color.WHITE);
				} else {
					cell.setBackgroundDrawable(null);
					cell.setTextColor(!selectable ? COLOR_DISABLED : key == todayKey ? COLOR_TODAY : COLOR_TEXT);
				}
				// Greyed days get a listener too; onDayClicked rejects them.
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onDayClicked(day);
					}
				});
				if (decorators != null) {
					for (CalendarCellDecorator decorator : decorators) {
						decorator.decorate(cell, day.getTime());
					}
				}
			}
			// A month needing only five (or four) weeks hides the rows it does not use.
			int rowsUsed = (offset + daysInMonth + 6) / 7;
			// For example, offset 3 with 31 days needs (3 + 31 + 6) / 7 = 5 rows, and a 28-day
			// month starting on Sunday needs 4.
			for (int r = 0; r < 6; r++) {
				rows[r].setVisibility(r < rowsUsed ? View.VISIBLE : View.GONE);
			}
		}
	}

	private class MonthAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return months.size();
		}

		@Override
		public Object getItem(int position) {
			return months.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Month rows are never list-clickable; taps reach the day cells only through their own
			// listeners.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView can only be a MonthView, since the adapter makes no other views; it is
			// rebound in full for the new month.
			MonthView monthView = (MonthView) convertView;
			if (monthView == null) {
				monthView = new MonthView(parent.getContext());
			}
			monthView.bind(months.get(position));
			return monthView;
		}
	}
}
