/*
 * Tests that drive the old account screens through real taps. They cover registration with an SMS
 * code, the first password, the questionnaire, password login, password reset, unlocking a
 * server-locked account, and pattern login, setup and removal. Each test seeds the in-process
 * server with an account, then checks toasts, the next started screen, stored AppContent values
 * and server-side user state. Async answers are awaited with waitUntil or settle, and the helpers
 * at the end advance the main looper so delayed handlers get to run. Patterns are given as cell
 * numbers 0-8 read row by row and are drawn as touch events across the view.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.calmerio.app.AppContent;
import com.calmerio.stub.User;
import com.calmerio.ui.FindPsw;
import com.calmerio.ui.Login;
import com.calmerio.ui.LoginLock;
import com.calmerio.ui.Register;
import com.calmerio.ui.RegisterSuccess;
import com.calmerio.ui.SettingsLock;
import com.calmerio.ui.SlideMainActivity;
import com.calmerio.ui.UserActivity;
import com.calmerio.utils.LockPatternUtils;
import com.calmerio.view.LockPatternView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** A2-A12: the old account screens from the guide, against the stand-in server. */
public class OldAccountTest extends JobTest {

	/** A2, A3: the guide's register button; a bad phone, a wrong code, then the SMS code opens RegisterSuccess. */
	@Test
	public void registerWithSmsCode() {
		// launcher() opens the guide, because no account has been saved yet.
		Start guide = start(launcher());
		((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(2);
		// idle lets the page change settle so the register button on the last page can be clicked.
		idle();
		click(guide, R.id.im_register);
		Register reg = follow(guide);
		// The register layout has no tv_next view.
		assertNull(reg.findViewById(R.id.tv_next));
		tap(reg, R.id.tv_register_agreement);
		// The agreement link starts the next screen with the bundled asset page as its "uri"
		// extra.
		assertEquals("file:///android_asset/agreement.html", shadowOf(reg).getNextStartedActivity().getStringExtra("uri"));
		// A 7-digit number is rejected locally: the notice text changes and no code request is
		// sent.
		type(reg, R.id.ed_rigister_phone, "1390000");
		tap(reg, R.id.im_register_verify);
		assertEquals("手机号码格式不正确", text(reg, R.id.tv_rigister_notify));
		type(reg, R.id.ed_rigister_phone, "13900000301");
		tap(reg, R.id.im_register_verify);
		// Only a valid 11-digit number gets the code-sent toast.
		waitForToast(s(R.string.code_has_send));
		type(reg, R.id.register_psw_edit, "12345");
		tap(reg, R.id.rigister_btn);
		waitForToast("验证码错误");
		// lastCode returns the code the server issued for this phone, so this second submit
		// succeeds.
		type(reg, R.id.register_psw_edit, server.lastCode("13900000301"));
		tap(reg, R.id.rigister_btn);
		waitUntil("RegisterSuccess", finished(reg));
		RegisterSuccess ok = follow(reg);
		// The first password is the phone's last six digits: 13900000301 gives 000301, and the
		// screen shows it and the server stores it.
		assertTrue(texts(ok).contains("000301"));
		assertEquals("000301", server.user("13900000301").password);
	}

	/** A4: the shown first password logs in and opens the questionnaire. */
	@Test
	public void initialPasswordLogsIn() {
		// RegisterSuccess starts directly, with the phone as the "name" extra.
		RegisterSuccess ok = start(new Intent(RuntimeEnvironment.getApplication(), RegisterSuccess.class).putExtra("name", "13900000401"));
		tap(ok, R.id.success_get_bonus);
		// The first tap comes before the account exists, so the server refuses it with a
		// password-error toast.
		waitForToast("登录密码错误");
		// The account is created with the last six digits of the name, which is the password
		// RegisterSuccess sends.
		User u = server.addUser("13900000401", "000401");
		tap(ok, R.id.success_get_bonus);
		waitUntil("UserActivity", finished(ok));
		// next peeks at the started intent, so it is not consumed.
		assertEquals(UserActivity.class.getName(), next(ok));
		assertEquals(u.uid, AppContent.getUserId_2());
		assertEquals("000401", AppContent.getUserPsw());
		// The stored preference must not contain the plain password, even though getUserPsw
		// returns it in plain text.
		assertFalse(ok.getSharedPreferences("app_content", 0).getString("user_psw", "").contains("000401")); // kept encrypted
	}

	/** A5: the answers reach the server; a tapped-twice choice is dropped; the step is done. */
	@Test
	public void questionnaire() {
		User u = server.addUser("13900000501", "123456");
		// The saved id is the user that UserActivity sends the answers for.
		AppContent.savaUserId(u.uid);
		UserActivity q = start(new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
		// A fresh questionnaire is marked as still needing the step.
		assertTrue(AppContent.isNeedStep());
		((DatePicker) q.findViewById(R.id.dp)).updateDate(1985, 4, 20); // May: the picker counts months from 0
		tap(q, R.id.btn_next1);
		tap(q, R.id.step2_2);
		tap(q, R.id.step3_1);
		tap(q, R.id.step3_2);
		// step3_1 is tapped a second time, so that choice is undone before the answers are sent.
		tap(q, R.id.step3_1);
		tap(q, R.id.btn_next3);
		tap(q, R.id.step4_12);
		tap(q, R.id.step4_42);
		tap(q, R.id.btn_next4);
		// The answers reach the server asynchronously, so the test polls until the server records
		// them.
		waitUntil("questionnaire saved", new Callable<Boolean>() {
			public Boolean call() {
				return server.user(u.uid).questionnaire != null;
			}
		});
		// The month index 4 set on the picker is sent as 5 in the birthday, and the property list
		// holds only the choices still ticked.
		assertEquals("{next12monthInvestAmt=50000, investedFinProd_list=[TRUST], property_list=[CAR, CHILDREN], birthday=1985-5-20}",
				server.user(u.uid).questionnaire.toString());
		tap(q, R.id.step5_im4);
		Intent main = shadowOf(q).getNextStartedActivity();
		// The last step's button opens the main flow with gotoJBP set and clears the need-step
		// flag.
		assertTrue(main.getBooleanExtra("gotoJBP", false));
		assertFalse(AppContent.isNeedStep());
	}

	/** A5 refused by the server (an id it does not know): the answers go again a few times, not without end. */
	@Test
	public void aRefusedQuestionnaireIsResentAFewTimesOnly() throws Exception {
		// The server does not know this id, so every send of the answers is refused.
		AppContent.savaUserId("u-unknown");
		UserActivity q = start(new Intent(RuntimeEnvironment.getApplication(), UserActivity.class));
		tap(q, R.id.btn_next1);
		tap(q, R.id.step2_2);
		tap(q, R.id.step3_1);
		tap(q, R.id.btn_next3);
		tap(q, R.id.step4_12);
		tap(q, R.id.btn_next4);
		// deepest is the largest number of nested saveInvestVentureProperty frames seen in one
		// thread's stack, so a resend that calls the method again from inside itself raises it by
		// one.
		int deepest = 0;
		// All threads are sampled every 20 ms for 3 seconds while the refused sends go on in the
		// background.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				int sends = 0;
				for (StackTraceElement e : stack) if (e.getMethodName().equals("saveInvestVentureProperty")) sends++;
				deepest = Math.max(deepest, sends);
			}
		}
		// Four nested sends at most pass; a resend with no limit would push the depth past this.
		assertTrue("sent " + deepest + " times in a row", deepest <= 4);
	}

	/** A6 from the launcher: empty and wrong passwords, then the login stores the session and opens the main screen. */
	@Test
	public void login() {
		User u = server.addUser("13900000601", "pw0601");
		AppContent.savaUserPhone("13900000601");
		// The need-login flag makes the launcher go to Login instead of the guide.
		AppContent.setNeedLogin(true);
		Login login = follow(start(launcher()));
		assertEquals("13900000601", text(login, R.id.login_phone_edit));
		tap(login, R.id.login_btn);
		// With an empty password the input-empty toast appears and nothing is sent.
		waitForToast(s(R.string.input_err_null));
		type(login, R.id.login_psw_edit, "wrong");
		tap(login, R.id.login_btn);
		waitForToast("登录密码错误");
		type(login, R.id.login_psw_edit, "pw0601");
		tap(login, R.id.login_btn);
		waitUntil("main screen", finished(login));
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(SlideMainActivity.class.getName(), main.getComponent().getClassName());
		// The main screen is started with "dialog" set; setPatternFromPrompt shows that this makes
		// it offer the pattern prompt.
		assertTrue(main.getBooleanExtra("dialog", false));
		assertEquals(u.uid, AppContent.getUserId_2());
		// After a password login the need-login flag is still true.
		assertTrue(AppContent.isNeedLogin());
		// The user-info store now holds the logged-in phone as its name.
		assertEquals("13900000601", AppContent.getGSBApplication().getUserInfoDao().getUserInfoBeanList().name);
	}

	/** A2: three guide pages; the last one's login button opens Login and closes the guide. */
	@Test
	public void guideToLogin() {
		Start guide = start(launcher());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		// The guide has three pages, so index 2 is the last one, where the buttons are.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		idle();
		click(guide, R.id.im_login);
		assertEquals(Login.class.getName(), next(guide));
		// The guide finishes itself once it has started Login.
		assertTrue(guide.isFinishing());
	}

	/** Opens FindPsw from Login's forgotten-password link, asks for the SMS code and types it in. */
	private static FindPsw codeSent(String phone) {
		// Login starts directly; its forgot-password link leads to FindPsw.
		Login login = start(new Intent(RuntimeEnvironment.getApplication(), Login.class));
		tap(login, R.id.login_forget);
		FindPsw find = follow(login);
		type(find, R.id.ed_find_psd_phone, phone);
		tap(find, R.id.im_find_ok);
		waitForToast(s(R.string.code_has_send));
		// The code is typed in but not sent; the caller fills in the new password and submits.
		type(find, R.id.ed_find_psd_code, server.lastCode(phone));
		return find;
	}

	/** A7: mismatched passwords, then the SMS code resets the password and logs in again. */
	@Test
	public void resetForgottenPassword() {
		server.addUser("13900000701", "old0701");
		FindPsw find = codeSent("13900000701");
		type(find, R.id.find_psw_edit, "new0701");
		type(find, R.id.find_psw_edit2, "new0702");
		// The two password fields differ, so the reset is refused locally with the mismatch toast.
		tap(find, R.id.im_find_ok2);
		waitForToast(s(R.string.psw_is_not_same));
		type(find, R.id.find_psw_edit2, "new0701");
		tap(find, R.id.im_find_ok2);
		waitUntil("main screen", finished(find));
		assertEquals(SlideMainActivity.class.getName(), next(find));
		// Both the server and AppContent now hold the new password.
		assertEquals("new0701", server.user("13900000701").password);
		assertEquals("new0701", AppContent.getUserPsw());
	}

	/** A7 on a server-locked account: the new password is set, the login is refused, the unlock screen opens. */
	@Test
	public void resetOfALockedAccountOffersTheUnlock() {
		// The account is locked on the server before the reset.
		server.addUser("13900000702", "old0702").locked = true;
		FindPsw find = codeSent("13900000702");
		type(find, R.id.find_psw_edit, "new0702");
		type(find, R.id.find_psw_edit2, "new0702");
		tap(find, R.id.im_find_ok2);
		// The password is reset, then the login after it is refused with the lock toast.
		waitForToast("登录错误数超过5次，帐号已被锁定，需要申请解锁");
		// settle waits until FindPsw closes; the screen it opens carries the login_lock extra.
		settle("unlock screen", () -> find.isFinishing());
		assertTrue(shadowOf(find).getNextStartedActivity().getBooleanExtra("login_lock", false));
	}

	/** A6 state 106 opens the unlock screen; A8: empty and wrong codes, then the account is unlocked. */
	@Test
	public void unlockLockedAccount() {
		User u = server.addUser("13900000801", "pw0801");
		u.locked = true;
		Login login = start(new Intent(RuntimeEnvironment.getApplication(), Login.class));
		type(login, R.id.login_phone_edit, "13900000801");
		type(login, R.id.login_psw_edit, "pw0801");
		tap(login, R.id.login_btn);
		waitForToast("登录错误数超过5次，帐号已被锁定，需要申请解锁");
		// The lock answer makes Login close and start FindPsw.
		waitUntil("unlock screen", finished(login));
		FindPsw find = follow(login);
		type(find, R.id.ed_find_psd_phone, "13900000801");
		tap(find, R.id.im_find_ok);
		waitForToast(s(R.string.code_has_send));
		// Tapping with no code shows the input-empty toast at once, so lastToast is read without
		// waiting.
		tap(find, R.id.im_find_ok2);
		assertEquals(s(R.string.input_err_null), lastToast());
		type(find, R.id.ed_find_psd_code, "12345");
		tap(find, R.id.im_find_ok2);
		// A wrong code gives the code-invalid toast from the server's answer.
		waitForToast(s(R.string.code_is_indirect));
		type(find, R.id.ed_find_psd_code, server.lastCode("13900000801"));
		tap(find, R.id.im_find_ok2);
		waitForToast(s(R.string.unlock_login));
		assertEquals(Login.class.getName(), next(find));
		// The unlock clears the lock flag on the server's account record.
		assertFalse(u.locked);
	}

	/**
	 * A9: a wrong pattern counts down; when the tries run out, the password login drops the pattern
	 * and a new one (A12) gets all the tries again; the right one logs in with the saved credentials.
	 */
	@Test
	public void patternUnlock() {
		// The account's pattern is 0-4-8-5, so 0-1-2 is always wrong.
		LoginLock lock = lockScreen("13900000901", "pw0901");
		// Five wrong draws use up every try.
		for (int i = 0; i < 5; i++) draw(lockView(lock), 0, 1, 2);
		assertEquals("你已超出尝试次数，请更换登录方式", text(lock, R.id.login_lock_info));
		// The right button switches to password login.
		tap(lock, R.id.login_lock_btn_right);
		Login login = follow(lock);
		type(login, R.id.login_psw_edit, "pw0901");
		tap(login, R.id.login_btn);
		waitUntil("main screen", finished(login));
		// A password login after the tries run out removes the saved pattern.
		assertFalse(new LockPatternUtils().isSetLockPattern());
		Activity set = start(new Intent(RuntimeEnvironment.getApplication(), SettingsLock.class));
		// SettingsLock needs the same pattern drawn twice to save it.
		draw(lockView(set), 0, 4, 8, 5);
		draw(lockView(set), 0, 4, 8, 5);
		// With a pattern saved, the launcher opens LoginLock again.
		lock = follow(start(launcher()));
		draw(lockView(lock), 0, 1, 2);
		// After one wrong draw on the new pattern the screen shows 4 tries left, so the new
		// pattern started again with all five.
		assertEquals(String.format(s(R.string.lock_login_err), 4), text(lock, R.id.login_lock_info));
		draw(lockView(lock), 0, 4, 8, 5);
		waitUntil("main screen", finished(lock));
		assertEquals(SlideMainActivity.class.getName(), next(lock));
		// The right pattern logs in under the account saved by lockScreen.
		assertEquals(server.user("13900000901").uid, AppContent.getUserId_2());
	}

	/** A9 with a server-locked account opens FindPsw to unlock it, as Login does. */
	@Test
	public void patternUnlockOfLockedAccount() {
		LoginLock lock = lockScreen("13900000902", "pw0902");
		// The lock is set only after the lock screen is open, so the refusal comes from the login
		// that the correct pattern starts.
		server.user("13900000902").locked = true;
		// 0-4-8-5 is the right pattern; the server refuses it because the account is locked.
		draw(lockView(lock), 0, 4, 8, 5);
		waitUntil("unlock screen", finished(lock));
		assertTrue(shadowOf(lock).getNextStartedActivity().getBooleanExtra("login_lock", false));
	}

	/** A10: switching the pattern off clears it and asks for the password next time. */
	@Test
	public void switchPatternOff() {
		LoginLock lock = lockScreen("13900001001", "pw1001");
		// The left button opens the pattern edit screen.
		tap(lock, R.id.login_lock_btn_left);
		Activity edit = follow(lock);
		// The switch-off row clears the pattern, keeps the need-login flag and starts Login.
		tap(edit, R.id.lock_fo_rl);
		assertEquals(Login.class.getName(), next(edit));
		assertFalse(new LockPatternUtils().isSetLockPattern());
		assertTrue(AppContent.isNeedLogin());
	}

	/** A11: forgot the pattern: Login with clear_lock, then the login drops the pattern. */
	@Test
	public void forgotPattern() {
		LoginLock lock = lockScreen("13900001101", "pw1101");
		tap(lock, R.id.login_lock_btn_left);
		Activity edit = follow(lock);
		tap(edit, R.id.lock_forget_rl);
		// The toast appears at once; Login starts only after a delay.
		assertEquals(s(R.string.lock_edit_forget_to_login), lastToast());
		// Moving the main looper on by one second lets the delayed start of Login run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Login login = follow(edit);
		type(login, R.id.login_psw_edit, "pw1101");
		tap(login, R.id.login_btn);
		waitUntil("main screen", finished(login));
		// After the login the pattern-reset toast appears and the pattern is removed.
		assertEquals(s(R.string.lock_reset), lastToast());
		assertFalse(new LockPatternUtils().isSetLockPattern());
	}

	/** A12: the prompt after login ("don't ask again" ticked) opens SettingsLock; a mismatch, then the pattern is saved. */
	@Test
	public void setPatternFromPrompt() {
		User u = server.addUser("13900001201", "pw1201");
		AppContent.savaUserId(u.uid);
		AppContent.setNeedLogin(true);
		// With "dialog" set, the main screen shows the set-pattern prompt after a delay.
		SlideMainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), SlideMainActivity.class).putExtra("dialog", true));
		waitUntil("prompt", new Callable<Boolean>() {
			public Boolean call() {
				// Each poll moves the looper on by 100 ms so the delayed prompt can appear.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) prompt.findViewById(R.id.dont_alert)).setChecked(true);
		// Ticking "don't alert" before confirming turns the prompt off for later logins.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(AppContent.alert());
		Activity set = follow(main);
		// A 4-cell draw and then a 3-cell draw do not match, so the screen asks for a new draw.
		draw(lockView(set), 0, 1, 2, 5);
		draw(lockView(set), 0, 1, 2);
		assertEquals("两次绘制不一致,请重新绘制", text(set, R.id.settings_lock_info));
		draw(lockView(set), 0, 1, 2, 5);
		draw(lockView(set), 0, 1, 2, 5);
		assertEquals("手势密码设置成功", lastToast());
		assertTrue(set.isFinishing());
		assertTrue(new LockPatternUtils().isSetLockPattern());
		// Once the pattern is saved, the need-login flag is cleared.
		assertFalse(AppContent.isNeedLogin());
	}

	/** A12 from LoginLockEdit: the old pattern first, then the new one twice. */
	@Test
	public void changePattern() {
		LoginLock lock = lockScreen("13900001202", "pw1202");
		tap(lock, R.id.login_lock_btn_left);
		Activity edit = follow(lock);
		// The edit row opens SettingsLock, which asks for the old pattern first.
		tap(edit, R.id.lock_edit_rl);
		Activity set = follow(edit);
		draw(lockView(set), 0, 1, 2);
		// 0-1-2 is not the old pattern 0-4-8-5, so the change is refused.
		assertEquals("原手势密码错误,请重新绘制", text(set, R.id.settings_lock_info));
		draw(lockView(set), 0, 4, 8, 5);
		// After the right old pattern, the new pattern 6-7-8-5 is drawn twice to confirm it.
		draw(lockView(set), 6, 7, 8, 5);
		draw(lockView(set), 6, 7, 8, 5);
		assertTrue(set.isFinishing());
		// checkPattern confirms that the saved pattern is now the new one.
		assertEquals(LockPatternUtils.PATTERN_RIGHT, new LockPatternUtils().checkPattern(cells(6, 7, 8, 5)));
	}

	// ---- helpers ----

	/** A signed-in account with the pattern 0-4-8-5 set, opened from the launcher at LoginLock. */
	private static LoginLock lockScreen(String phone, String psw) {
		User u = server.addUser(phone, psw);
		AppContent.savaUserId(u.uid);
		AppContent.savaUserPhone(phone);
		// The password is saved with the id and phone so the pattern login can sign in with them.
		AppContent.savaUserPsw(psw);
		LockPatternUtils utils = new LockPatternUtils();
		utils.setLockPattern(cells(0, 4, 8, 5));
		utils.setLockPattern(cells(0, 4, 8, 5));
		// With a pattern saved, the launcher goes to LoginLock, which follow starts and returns.
		Start start = start(launcher());
		return follow(start);
	}

	private static List<LockPatternView.Cell> cells(int... n) {
		List<LockPatternView.Cell> l = new ArrayList<LockPatternView.Cell>();
		// Cell n sits at row n/3 and column n%3: cell 5 is Cell.of(1, 2), and cell 8 is Cell.of(2,
		// 2).
		for (int c : n) l.add(LockPatternView.Cell.of(c / 3, c % 3));
		return l;
	}

	private static LockPatternView lockView(Activity a) {
		// LoginLock has its own view id; SettingsLock and other screens use settings_lock_view.
		return (LockPatternView) a.findViewById(a instanceof LoginLock ? R.id.login_lock_view : R.id.settings_lock_view);
	}

	// ---- helpers ----

	private static String s(int res) {
		// Resolves a string resource so toasts and labels are compared in the app's own text.
		return RuntimeEnvironment.getApplication().getString(res);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}



	/**
	 * Each poll moves the main looper on by 50 ms, so a finish that a delayed handler runs can be
	 * seen.
	 */
	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return a.isFinishing();
			}
		};
	}

	private static String next(Activity a) {
		// peek leaves the intent in place, so a later follow can still start it.
		Intent i = shadowOf(a).peekNextStartedActivity();
		assertNotNull(i);
		return i.getComponent().getClassName();
	}

	/** Draws the pattern through the cells numbered 0-8, row by row, as a finger would. */
	private static void draw(LockPatternView v, int... cells) {
		// The view's content width and height are split into three columns and three rows.
		float w = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / 3f;
		float h = (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 3f;
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < cells.length; i++) {
			// Each touch lands in the middle of a cell; for a 300x300 view with no padding, cell 5
			// is at x = 2.5 * 100 = 250 and y = 1.5 * 100 = 150.
			x = v.getPaddingLeft() + (cells[i] % 3 + 0.5f) * w;
			y = v.getPaddingTop() + (cells[i] / 3 + 0.5f) * h;
			// The first cell starts the touch and the rest are moves through each cell in order.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The finger lifts where the last cell was touched, which ends the pattern.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
