/*
 * Base activity that registers itself with AppManager, creates the ClickAnimation that calls back
 * into clickCallback, optionally plays the slide-in transition, and offers a single progress
 * dialog.
 */
package com.calmerio.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calmerio.R;
import com.calmerio.app.AppManager;
import com.calmerio.view.ClickAnimation;

/**
 * Base of the old screens. Clicks go through clickAnimation, which calls clickCallback once the
 * animation is over. Every screen is put on the AppManager stack here, so finishAllActivity
 * reaches the screens that do not add themselves too.
 */
public class SwipeBackActivity extends FragmentActivity implements ClickAnimation.ClickAnimCallback {

	/** Its callback is this activity; subclasses may pick the technique or replace it. */
	protected ClickAnimation clickAnimation;

	/**
	 * Read in onCreate, so it must be set before super.onCreate. When false, the opening keeps
	 * the transition the caller chose.
	 */
	private boolean exitAnim = true;

	private ProgressDialog progressDialog;

	public void setExitAnim(boolean exitAnim) {
		this.exitAnim = exitAnim;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added for every subclass. The entry leaves the stack only through
		// AppManager.finishActivity or finishAllActivity.
		AppManager.getAppManager().addActivity(this);
		clickAnimation = new ClickAnimation();
		clickAnimation.setClickAnimCallback(this);
		if (exitAnim) {
			// The new screen slides in from the right while the previous one slides out to the
			// left.
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	}

	/**
	 * Runs after the click animation. Screens without animated clicks leave it empty.
	 */
	@Override
	public void clickCallback(View view) {
	}

	/**
	 * One non-cancelable dialog; a second call while it shows opens nothing new.
	 */
	protected void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍后...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	protected void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Reset even when nothing was showing, so the next showProgress always builds a fresh
		// dialog.
		progressDialog = null;
	}
}
