/*
 * Shows a countdown as zero-padded day, hour, minute and second text by wrapping a hidden
 * Anticlockwise view that does the timing. The constructors inflate the layout and add the hidden
 * Anticlockwise. initTime then registers this view as its listener and starts it. Each onTime
 * callback rewrites the text and switches between the day block and the seconds block, and
 * onTimeComplete is passed on to any listener set through setOnTimeCompleteListener.
 */
package com.calmerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmerio.R;

public class CountDownLayout extends LinearLayout implements Anticlockwise.OnTimeCompleteListener{

	private Anticlockwise mAnticlockwise;
	private Context mContext;
	private LinearLayout mLlDay;
	private TextView mTvDay;
	private TextView mTvHour;
	private TextView mTvMin;
	private LinearLayout mLlSecond;
	private TextView mTvSecond;
	
	public OnTimeCompleteListener getOnTimeCompleteListener() {
		return mOnTimeCompleteListener;
	}

	public void setOnTimeCompleteListener(
			OnTimeCompleteListener mOnTimeCompleteListener) {
		this.mOnTimeCompleteListener = mOnTimeCompleteListener;
	}

	/**
	 * Optional; when it is null, completion stops here and nothing outside is told.
	 */
	private OnTimeCompleteListener mOnTimeCompleteListener;
	
	public interface OnTimeCompleteListener{
		public void onTimeComplete();
	}
	
	private void assignViews(View contentView){
		mLlDay = (LinearLayout) contentView.findViewById(R.id.ll_day);
		mTvDay = (TextView) contentView.findViewById(R.id.tv_day);
		mTvHour = (TextView) contentView.findViewById(R.id.tv_hour);
		mTvMin = (TextView) contentView.findViewById(R.id.tv_min);
		mLlSecond = (LinearLayout) contentView.findViewById(R.id.ll_second);
		mTvSecond = (TextView) contentView.findViewById(R.id.tv_second);
	}
	
	public CountDownLayout(Context context) {
		super(context);
		init(context);
	}

	public CountDownLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CountDownLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * All three constructors end here, so the children exist before any initTime or onTime call.
	 */
	private void init(Context context){
		mContext = context;
		mAnticlockwise = new Anticlockwise(mContext);
		// Inflated without a parent, so the root's XML layout attributes are not applied; the root
		// becomes the first child and the Anticlockwise the second.
		View contentView = LayoutInflater.from(context).inflate(R.layout.item_recommend_countdown_layout, null);
		addView(contentView);
		addView(mAnticlockwise);
		assignViews(contentView);
		// The Anticlockwise stays in the hierarchy to keep counting but is hidden, so only the
		// inflated text fields are seen.
		mAnticlockwise.setVisibility(View.GONE);
		initData();
	}

	private void initData() {
	}
	
	/**
	 * The listener is set before start, so the callbacks from the start onward land in onTime and
	 * onTimeComplete here.
	 */
	public void initTime(long timeSeconds){
		mAnticlockwise.setOnTimeCompleteListener(this);
		mAnticlockwise.initTime(timeSeconds);
		mAnticlockwise.start();
	}

	@Override
	public void onTimeComplete() {
		if(mOnTimeCompleteListener != null){
			mOnTimeCompleteListener.onTimeComplete();
		}
	}

	@Override
	public void onTime(long day, long hour, long minute, long second) {
		// Only more than one day left shows the day block and hides seconds: day 2 shows days,
		// while day 1 or 0 hides them and shows seconds.
		mLlDay.setVisibility( (day>1) ? View.VISIBLE : View.GONE);
		mLlSecond.setVisibility((day>1) ? View.GONE : View.VISIBLE);
		// Each value under 10 gets a leading zero, so 7 becomes "07" while 12 stays "12".
		String strDay = String.valueOf(day);
		if (day < 10) {
			strDay = "0".concat(strDay);
		}
		String strhour = String.valueOf(hour);
		if (hour < 10) {
			strhour = "0".concat(strhour);
		}
		String strminute = String.valueOf(minute);
		if (minute < 10) {
			strminute = "0".concat(strminute);
		}
		String strsecond = String.valueOf(second);
		if (second < 10) {
			strsecond = "0".concat(strsecond);
		}
		mTvDay.setText(strDay);
		mTvHour.setText(strhour);
		mTvMin.setText(strminute);
		mTvSecond.setText(strsecond);
	}

}
