/*
 * Drives the gesture lock screens through real touch events and checks their tips, toasts and
 * stored lock data. Each test first signs in through logIn and saves a lock code for that user,
 * then starts LockActivity directly, through MainActivity, or through UserVerificationActivity.
 * The draw helper turns a code string into a DOWN, MOVE and UP touch sequence on the lock view,
 * and tips reads the prompt line. Between two draws the view must be given time to clear, so draw
 * always advances the main looper by one second at its end.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmerio.app.GsbApplication;
import com.calmerio.net.HttpsUtils;
import com.calmerio.stub.User;
import com.calmerio.ui.LockActivity;
import com.calmerio.ui.UserVerificationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** B9-B12: the gesture lock of the new screens. */
public class GestureTest extends JobTest {

	/**
	 * Codes list points 1-9 row by row: Z runs 1-2-3, 5, 7-8-9 (a Z shape), and L runs 1-4-7, 8-9
	 * (an L shape); L is the wrong answer wherever Z is saved.
	 */
	private static final String Z = "1235789", L = "14789";

	@Test
	public void unlockWithTheGestureAtStart() throws Exception {
		User u = logIn("13911130001");
		GsbApplication.saveLockDataForSharedPreferences(u.uid, Z);
		// a new process: MainActivity's first creation checks the gesture
		Field first = MainActivity.class.getDeclaredField("isStar");
		first.setAccessible(true);
		// isStar is static, so it is set before the activity is built; the first draw of L must
		// then show the wrong-gesture tip while the second draw of Z passes and finishes the lock.
		first.set(null, true);
		Activity main = start(new Intent("com.calmerio.MainActivity"));
		LockActivity lock = follow(main);
		draw(lock, L);
		assertEquals("手势密码错误,请重新输入", tips(lock));
		draw(lock, Z);
		assertEquals("验证通过", lastToast());
		assertTrue(lock.isFinishing());
	}

	@Test
	public void fiveWrongGesturesLogOut() {
		User u = logIn("13911130002");
		GsbApplication.saveLockDataForSharedPreferences(u.uid, Z);
		// Type 2 asks the lock screen to verify an existing gesture; the same extra is used in the
		// forgot-gesture test below.
		LockActivity lock = start(new Intent("com.calmerio.ui.LockActivity").putExtra("type", 2));
		// Five wrong draws in a row are the limit here: after the fifth the user id is gone and
		// the next screen is the login with isGoToLogin set.
		for (int i = 0; i < 5; i++) draw(lock, L);
		assertEquals("手势密码错误,请重新登录", lastToast());
		assertNull(GsbApplication.getUserId_2());
		assertTrue(shadowOf(lock).getNextStartedActivity().getBooleanExtra("isGoToLogin", false));
	}

	@Test
	public void forgotTheGestureLogInAndSetANewOne() {
		User u = logIn("13911130003");
		GsbApplication.saveLockDataForSharedPreferences(u.uid, Z);
		LockActivity lock = start(new Intent("com.calmerio.ui.LockActivity").putExtra("type", 2));
		click(lock, R.id.tv_forgot_password);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming the forgot dialog signs the user out and deletes the saved gesture; idle lets
		// the queued work run before those are checked.
		dialog.findViewById(R.id.tv_define).performClick();
		idle();
		assertNull(GsbApplication.getUserId_2());
		assertNull(GsbApplication.getLockData(u.uid));
		// The chain is lock, then MainActivity, then the login host that MainActivity starts, each
		// taken from the previous one's started intent.
		Activity main = follow(lock);
		Activity host = follow(main);
		type(host, R.id.et_phone, u.phone);
		type(host, R.id.et_pwd, "pass1234");
		click(host, R.id.tv_item_login);
		waitForToast("登录成功");
		LockActivity set = follow(host);
		assertEquals("请绘制手势密码", tips(set));
		// Setting a new gesture takes two matching draws: L then Z differ, so the screen asks to
		// start over, and only the later L, L pair is saved.
		draw(set, L);
		assertEquals("请再次绘制手势密码", tips(set));
		draw(set, Z);
		assertEquals("两次密码不一致,请重新设置", tips(set));
		draw(set, L);
		draw(set, L);
		assertEquals("设置成功", lastToast());
		assertEquals(L, GsbApplication.getLockData(u.uid));
	}

	@Test
	public void turnTheGestureOffWithThePassword() {
		User u = logIn("13911130004");
		// Loads the profile first, since the verification screen expects it the way the Me tab
		// would leave it.
		HttpsUtils.getMyself(); // the profile, as the Me tab loads it
		GsbApplication.saveLockDataForSharedPreferences(u.uid, Z);
		Activity verify = start(new Intent(RuntimeEnvironment.getApplication(), UserVerificationActivity.class));
		type(verify, R.id.et_pwd, "wrong123");
		// The wrong password must be refused by the server before the right one is tried; the lock
		// data is cleared only after the verified password.
		click(verify, R.id.tv_define);
		waitForToast("密码错误");
		type(verify, R.id.et_pwd, "pass1234");
		click(verify, R.id.tv_define);
		waitForToast("验证成功");
		assertNull(GsbApplication.getLockData(u.uid));
		assertTrue(verify.isFinishing());
	}

	@Test
	public void lockWithoutTypeOnlyCloses() {
		// Without a type extra the lock screen finishes at once and never adds its content, so
		// body_layout stays empty.
		LockActivity lock = start(new Intent("com.calmerio.ui.LockActivity"));
		assertTrue(lock.isFinishing());
		assertEquals(0, ((ViewGroup) lock.findViewById(R.id.body_layout)).getChildCount());
	}

	/** A signed-in account (loginData as /Login/doLogin leaves it). */
	private static User logIn(String phone) {
		// Every account gets the same password, which the login and verification tests type in
		// later.
		User u = server.addUser(phone, "pass1234");
		HttpsUtils.shortcutLogin(null, phone, "pass1234");
		// Checks that the shortcut login stored the server's uid, so later steps act on this
		// account.
		assertEquals(u.uid, GsbApplication.getUserId_2());
		return u;
	}

	/** Draws the gesture through the points numbered 1-9 row by row, then lets it clear. */
	private static void draw(LockActivity lock, String code) {
		// Child 1 of body_layout is the view that takes the touches; its layout width is split
		// into a 3 by 3 grid of cells b wide.
		View line = ((ViewGroup) lock.findViewById(R.id.body_layout)).getChildAt(1);
		int b = line.getLayoutParams().width / 3;
		for (int i = 0; i < code.length(); i++) {
			// Point n (0-8) maps to column n % 3 and row n / 3, and the touch lands in the cell's
			// centre: with a width of 300, b is 100 and '5' gives n 4, so x 150 and y 150.
			int n = code.charAt(i) - '1';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			touch(line, action, n % 3 * b + b / 2, n / 3 * b + b / 2);
		}
		int n = code.charAt(code.length() - 1) - '1';
		// The gesture ends with ACTION_UP on its last point, so a one-point code sends DOWN then
		// UP at the same spot.
		touch(line, MotionEvent.ACTION_UP, n % 3 * b + b / 2, n / 3 * b + b / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled once dispatched, as obtained events are meant to be.
		e.recycle();
	}

	private static String tips(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_tips)).getText().toString();
	}
}
