/*
 * Runs the countdown by posting mTick on the Handler of the thread that built the view. start
 * fixes mEndTime from mTime; each tick then recomputes the seconds left from the clock, updates
 * the text and the listener, and posts itself again. initTime must run before start to set the
 * length, and both stop and initTime cancel pending ticks.
 */
package com.calmerio.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * 倒计时: a Chronometer that counts down from the seconds given to initTime. Every second (and at
 * initTime) the listener gets the time left split into days, hours, minutes and seconds; at zero it
 * stops and onTimeComplete is called once.
 * The countdown runs on its own one-second handler, so it also runs while the view is hidden (a
 * Chronometer does not tick when not shown), and it counts against the clock, so late ticks do not
 * make it slow.
 */
public class Anticlockwise extends Chronometer {

	public interface OnTimeCompleteListener {
		void onTimeComplete();

		void onTime(long day, long hour, long minute, long second);
	}

	private OnTimeCompleteListener mListener;
	/** Seconds set by initTime. */
	private long mTime;
	/** elapsedRealtime at which the countdown reaches zero, once started. */
	private long mEndTime;
	private boolean mRunning;
	private final Handler mHandler = new Handler();

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			// Rounds up, so 2.5 s left shows as 3, and 0 is reached only once the end time itself
			// has passed.
			long left = (mEndTime - SystemClock.elapsedRealtime() + 999) / 1000;
			if (left <= 0) {
				Anticlockwise.this.stop();
				updateTime(0);
				if (mListener != null) {
					mListener.onTimeComplete();
				}
				return;
			}
			updateTime(left);
			// Next tick when the next whole second has passed.
			long delay = (mEndTime - SystemClock.elapsedRealtime()) % 1000;
			// Waits the remainder up to the next whole second; e.g. 2500 ms left gives a 500 ms
			// delay, after which exactly 2 s remain. A remainder of 0 means the tick is on a
			// boundary, so it waits a full second.
			mHandler.postDelayed(this, delay <= 0 ? 1000 : delay);
		}
	};

	public Anticlockwise(Context context) {
		super(context);
	}

	public Anticlockwise(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
		mListener = listener;
	}

	/** 设置倒计时秒数; a running countdown stops */
	public void initTime(long timeSeconds) {
		// Cancels any pending tick first, so an old end time cannot keep firing.
		stop();
		mTime = timeSeconds;
		// Negative seconds show as 00:00:00, and start then completes on its first tick.
		updateTime(Math.max(0, timeSeconds));
	}

	/** The countdown's own ticks replace the Chronometer's elapsed-time display. */
	@Override
	public void start() {
		mHandler.removeCallbacks(mTick);
		// mTime is 0 if initTime was never called; the first tick, one second later, then
		// completes at once.
		mEndTime = SystemClock.elapsedRealtime() + mTime * 1000;
		mRunning = true;
		// super.start is never called; the first tick comes after a full second, when about
		// mTime-1 seconds remain.
		mHandler.postDelayed(mTick, 1000);
	}

	@Override
	public void stop() {
		super.stop();
		// Clearing mRunning makes a tick that is already running return early.
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	private void updateTime(long seconds) {
		long day = seconds / (24 * 3600);
		long hour = seconds % (24 * 3600) / 3600;
		long minute = seconds % 3600 / 60;
		long second = seconds % 60;
		// Days are folded back into hours for the text; e.g. 90061 s shows 25:01:01, while the
		// listener gets day=1, hour=1, minute=1, second=1.
		setText(String.format("%02d:%02d:%02d", day * 24 + hour, minute, second));
		if (mListener != null) {
			mListener.onTime(day, hour, minute, second);
		}
	}
}
