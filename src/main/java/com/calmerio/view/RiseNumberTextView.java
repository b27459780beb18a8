/*
 * Counts the text up from 0 to the stored number with a ValueAnimator, formatting every frame with
 * two decimals. mPlayingState makes start ignore calls during a run. withNumber and setDuration
 * only store values that start reads, so they must come before it.
 */
package com.calmerio.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * TextView whose number counts up from 0 to the value given to withNumber, over the duration set
 * (1500 ms by default), ending on the value with two decimals; the end listener then runs.
 */
public class RiseNumberTextView extends TextView {

	private static final int STOPPED = 0;
	private static final int RUNNING = 1;

	private int mPlayingState = STOPPED;
	private float number;
	private long duration = 1500;
	/**
	 * Always two decimals and at least one integer digit: 3.14159 shows "3.14" and 0.5 shows
	 * "0.50".
	 */
	private DecimalFormat numberFormat = new DecimalFormat("##0.00");
	private EndListener mEndListener = null;

	/** 动画结束监听 */
	public interface EndListener {
		public void onEndFinish();
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isRunning() {
		return (mPlayingState == RUNNING);
	}

	/** 开始动画; a call while it runs is ignored */
	public void start() {
		if (isRunning()) {
			return;
		}
		mPlayingState = RUNNING;
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, number);
		valueAnimator.setDuration(duration);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				setText(numberFormat.format((Float) animator.getAnimatedValue()));
				// The end is found on the frame whose fraction reaches 1, which has just set the
				// final text, so the listener runs after the exact value is shown.
				if (animator.getAnimatedFraction() >= 1) {
					mPlayingState = STOPPED;
					if (mEndListener != null) {
						mEndListener.onEndFinish();
					}
				}
			}
		});
		valueAnimator.start();
	}

	/** 设置要显示的数字 */
	public RiseNumberTextView withNumber(float number) {
		this.number = number;
		return this;
	}

	/** 设置动画时长(ms) */
	public RiseNumberTextView setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public void setOnEndListener(EndListener callback) {
		mEndListener = callback;
	}
}
