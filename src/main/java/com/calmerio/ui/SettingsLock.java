/*
 * Every completed drawing on the lock view goes to LockPatternUtils.setLockPattern, and its
 * integer result steers the screen. The checkOld flag decides how that result is read: first as a
 * check of the old pattern, then as the pair of drawings for the new one. LockPatternUtils'
 * drawing state is reset both on entry and in onDestroy, so a half-finished setup never carries
 * over. A pattern put aside during the old-pattern check is restored on exit unless a new one was
 * saved.
 */
package com.calmerio.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.R;
import com.calmerio.base.SwipeBackActivity;
import com.calmerio.utils.LockPatternUtils;
import com.calmerio.view.LockPatternView;

import java.util.List;

/**
 * 设置手势密码. The pattern is drawn twice and saved through LockPatternUtils.setLockPattern.
 * When a pattern is already set, the old one is drawn first; once it is right it is put aside
 * (pushPasswordAndWait) and cleared, and is restored if the screen closes before a new pattern
 * is saved.
 */
public class SettingsLock extends SwipeBackActivity implements View.OnClickListener, LockPatternView.OnPatternListener {

	private LockPatternView lockPatternView;
	private LockPatternUtils lockPatternUtils;
	private TextView info;
	/** True while the old pattern has to be drawn. */
	private boolean checkOld;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_lock);

		ImageView left = (ImageView) findViewById(R.id.title_left);
		left.setImageResource(R.drawable.ic_back);
		left.setOnClickListener(this);

		info = (TextView) findViewById(R.id.settings_lock_info);
		lockPatternView = (LockPatternView) findViewById(R.id.settings_lock_view);
		lockPatternView.setOnPatternListener(this);

		lockPatternUtils = new LockPatternUtils();
		// A first drawing left over from an earlier visit must not count as this one.
		lockPatternUtils.resetSetLockPattern();
		// Read after the reset, so it reflects only whether a saved pattern exists.
		checkOld = lockPatternUtils.isSetLockPattern();
		info.setText(checkOld ? "请绘制原手势密码" : "请绘制手势密码");
	}

	@Override
	public void onClick(View v) {
		clickAnimation.startClickAnim(v);
	}

	@Override
	public void clickCallback(View view) {
		if (view.getId() == R.id.title_left) {
			onBackPressed();
		}
	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// Even the old-pattern check goes through setLockPattern; in that mode only PATTERN_RIGHT
		// counts, otherwise the codes 1 and 2 are compared.
		int result = lockPatternUtils.setLockPattern(pattern);
		if (checkOld) {
			if (result == LockPatternUtils.PATTERN_RIGHT) {
				lockPatternUtils.pushPasswordAndWait();
				// Cleared after pushing, so the old pattern survives only in the waiting slot that
				// onDestroy reads back.
				lockPatternUtils.clearLock();
				checkOld = false;
				info.setText("请绘制新的手势密码");
				lockPatternView.clearPattern();
			} else {
				info.setText("原手势密码错误,请重新绘制");
				// checkOld stays true, so the next drawing is checked against the old pattern
				// again; Wrong mode keeps the drawn cells visible in the error style.
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			}
		} else if (result == 1) {
			info.setText("请再次绘制手势密码");
			lockPatternView.clearPattern();
		} else if (result == 2) {
			// Saved: the old pattern put aside is dropped.
			lockPatternUtils.getWaitingPassword();
			// Runs only once the new pattern is saved, after the waiting slot has been emptied so
			// onDestroy will not restore the old one.
			LoginLock.resetCount();
			Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_LONG).show();
			finish();
		} else {
			info.setText("两次绘制不一致,请重新绘制");
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		}
	}

	@Override
	protected void onDestroy() {
		// Left before a new pattern was saved: the old one comes back.
		if (lockPatternUtils.isPushOld()) {
			lockPatternUtils.saveLockPatternString(lockPatternUtils.getWaitingPassword());
		}
		// Runs after any restore on every exit, matching the reset in onCreate.
		lockPatternUtils.resetSetLockPattern();
		super.onDestroy();
	}
}
