/*
 * Wraps YoYo from the AndroidViewAnimations library: startClickAnim plays the chosen Techniques
 * effect for 550 ms on the view, and a new listener for each call passes the view to the
 * ClickAnimCallback. mAnim is read when the animation starts, mCallback only when it finishes.
 */
package com.calmerio.view;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

/**
 * Plays a short animation on the clicked view, then hands the view to the callback. The screens
 * run their click actions in clickCallback, so the callback comes after the animation whether it
 * ends or is cancelled.
 */
public class ClickAnimation {

	/**
	 * Receives the clicked view once its animation is over.
	 */
	public interface ClickAnimCallback {
		void clickCallback(View view);
	}

	private static final long DURATION = 550;

	private ClickAnimCallback mCallback;
	/** Tada unless setAnim picks another one. */
	private Techniques mAnim = Techniques.Tada;

	public void setClickAnimCallback(ClickAnimCallback callback) {
		mCallback = callback;
	}

	public void setAnim(Techniques anim) {
		mAnim = anim;
	}

	public void startClickAnim(final View view) {
		// Each call gets a new listener with its own called flag, so overlapping clicks each get
		// one callback.
		YoYo.with(mAnim).duration(DURATION).withListener(new Animator.AnimatorListener() {
			// A cancelled animation also reports its end; the callback runs once per click.
			private boolean called = false;

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				callBack(view);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				callBack(view);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			private void callBack(View v) {
				if (!called) {
					called = true;
					// With no callback set, the animation still plays and nothing else happens.
					if (mCallback != null) {
						mCallback.clickCallback(v);
					}
				}
			}
		}).playOn(view);
	}
}
