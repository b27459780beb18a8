/*
 * Drives the login, registration and password-reset screens end to end against the shared stub
 * server. Each test seeds a user on the server and sometimes writes saved credentials through
 * GsbApplication. It then starts an activity by its action, types, clicks and waits for toasts,
 * and finally checks the user id and saved login that GsbApplication holds. Credentials must be
 * saved before MainActivity starts, because its start-up re-login reads them. The offline test
 * stops the shared server and must start it again on the same port for the tests that follow.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.calmerio.app.GsbApplication;
import com.calmerio.stub.StubServer;
import com.calmerio.stub.User;
import com.calmerio.ui.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** B1, B2, B7, B8: log in, register and reset the password on the new screens. */
public class NewAccountTest extends JobTest {

	/**
	 * Started by action string, so the intent goes through the app's own resolution; logIn,
	 * register and resetThePassword all begin on this screen.
	 */
	private static final String LOGIN = "com.calmerio.ui.LoginAndRegisterActivity";

	@Test
	public void mainActivityLogsInAgainWithTheSavedPassword() {
		// The same phone and password are seeded on the server and saved locally, so the start-up
		// re-login should be accepted.
		User u = server.addUser("13911110001", "pass1234");
		saveCredentials("13911110001", "pass1234");
		start(new Intent("com.calmerio.MainActivity"));
		// Polled because the re-login reply arrives asynchronously; comparing with the seeded uid
		// ties the stored id to this user.
		waitUntil("re-login", () -> u.uid.equals(GsbApplication.getUserId_2()));
	}

	@Test
	public void aStalePasswordLogsOutAtStart() {
		server.addUser("13911110011", "pass1234");
		// The saved password differs from the one on the server, so the start-up re-login is
		// refused. The toast is then followed by both the saved login and the user id being
		// cleared.
		saveCredentials("13911110011", "oldpass1");
		start(new Intent("com.calmerio.MainActivity"));
		waitForToast("登录信息失效,请重新登录");
		assertNull(GsbApplication.getUserNamePwdData());
		assertNull(GsbApplication.getUserId_2());
	}

	/** Offline at start the re-login gets no answer: the saved login stays, with no "expired" toast. */
	@Test
	public void noNetworkAtStartKeepsTheLogin() throws Exception {
		server.addUser("13911110013", "pass1234");
		saveCredentials("13911110013", "pass1234");
		// The port is the text after the last colon of the base URL, so a base ending in ":8123"
		// gives 8123. It is read before stop so the finally block can bring the server back at the
		// same address.
		int port = Integer.parseInt(server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
		server.stop();
		try {
			start(new Intent("com.calmerio.MainActivity"));
			// Fifty idle passes with 20 ms sleeps, about a second of wall time, give the failed
			// connection time to come back before the asserts.
			for (int i = 0; i < 50; i++) {
				idle();
				Thread.sleep(20);
			}
		} finally {
			// Kept in finally so the shared server field points at a running server even if
			// starting the activity throws.
			server = StubServer.start(port);
		}
		assertFalse(ShadowToast.showedToast("登录信息失效,请重新登录"));
		// The saved login still holds the phone, so a connection failure is not treated like a
		// refused password.
		assertTrue(GsbApplication.getUserNamePwdData().contains("13911110013"));
	}

	@Test
	public void logIn() {
		User u = server.addUser("13911110002", "pass1234");
		Activity host = start(new Intent(LOGIN));
		// Ten digits are refused locally before any request, so the toast is read at once instead
		// of waited for.
		type(host, R.id.et_phone, "1391111000");
		click(host, R.id.tv_item_login);
		assertEquals("手机号码错误", lastToast());
		type(host, R.id.et_phone, "13911110002");
		type(host, R.id.et_pwd, "wrong123");
		click(host, R.id.tv_item_login);
		// The wrong password is refused by the server, so this toast comes back asynchronously and
		// is polled.
		waitForToast("帐号或密码错误");
		type(host, R.id.et_pwd, "pass1234");
		click(host, R.id.tv_item_login);
		waitForToast("登录成功");
		assertTrue(host.isFinishing());
		assertEquals(u.uid, GsbApplication.getUserId_2());
		assertTrue(GsbApplication.getUserNamePwdData().contains("\"password\":\"pass1234\""));
		// GsbApplication hands back the readable JSON, but the raw preference string must not
		// contain the password in clear.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(host) // kept encrypted
				.getString("3.1.0_userNamePwdData", null).contains("pass1234"));
	}

	@Test
	public void anUnmigratedAccountIsSentToTheWebsite() {
		// Setting hasOpenPnrButUmp to 2 on the stub user makes this login reply send the user away
		// instead of signing in. No user id is stored and the login screen stays open.
		server.addUser("13911110012", "pass1234").hasOpenPnrButUmp = 2;
		Activity host = start(new Intent(LOGIN));
		type(host, R.id.et_phone, "13911110012");
		type(host, R.id.et_pwd, "pass1234");
		click(host, R.id.tv_item_login);
		waitForToast("请到高搜易官网进行升级");
		assertNull(GsbApplication.getUserId_2());
		assertTrue(!host.isFinishing());
	}

	@Test
	public void register() {
		Activity host = start(new Intent(LOGIN));
		// The config must be loaded first, because the last step compares the opened page with its
		// GSB_BONUS_BILL.
		waitUntil("config", () -> GsbApplication.getCnfData() != null);
		click(host, R.id.tv_tab_register);
		type(host, R.id.et_register_moblie, "13911110003");
		click(host, R.id.ll_cb); // the box comes ticked
		click(host, R.id.tv_register);
		assertEquals("请阅读注册协议,勾选我同意", lastToast());
		click(host, R.id.ll_cb);
		click(host, R.id.tv_register);
		waitForToast("请注意查收短信");
		// The SMS request leads to the code-and-password screen, and all further typing goes to
		// that activity.
		Activity reg = follow(host);
		assertNull(reg.findViewById(R.id.rigister_btn));
		type(reg, R.id.et_pwd, "pass1234");
		type(reg, R.id.et_code, "12345");
		click(reg, R.id.tv_next);
		// A code that was never sent is refused by the server, not by a local check.
		waitForToast("手机验证码错误");
		// a password the server refuses: the failed reply must not count as a login
		type(reg, R.id.et_code, server.lastCode("13911110003"));
		// With the real code from server.lastCode, only the 24-character password can be the
		// reason for the refusal.
		type(reg, R.id.et_pwd, "pass1234pass1234pass1234");
		click(reg, R.id.tv_next);
		waitForToast("密码不合法");
		assertNull(GsbApplication.getUserId_2());
		type(reg, R.id.et_pwd, "pass1234");
		click(reg, R.id.tv_next);
		waitForToast("注册成功");
		assertEquals(server.user("13911110003").uid, GsbApplication.getUserId_2());
		// After registering, the screen opens the red-packet web page with the configured bonus
		// URL.
		Intent page = shadowOf(reg).getNextStartedActivity();
		assertEquals("我的红包", page.getStringExtra("type"));
		assertEquals(GsbApplication.getCnfData().GSB_BONUS_BILL, page.getStringExtra("url"));
	}

	@Test
	public void leavingRegistrationStopsItsCountdown() {
		// Built directly with a mobile extra, skipping the SMS step, since only the countdown
		// stopping on leave is checked.
		ActivityController<RegisterActivity> reg = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("mobile", "13911110013")).setup();
		leavingStopsTheCountdown(reg);
	}

	@Test
	public void resetThePassword() {
		User u = server.addUser("13911110004", "pass1234");
		Activity host = start(new Intent(LOGIN));
		click(host, R.id.tv_findpwd);
		Activity find = follow(host);
		// Ten digits are refused locally, with this screen's own wording.
		type(find, R.id.et_findpwd_moblie, "1391111000");
		click(find, R.id.tv_next);
		assertEquals("请输入正确的手机号码", lastToast());
		type(find, R.id.et_findpwd_moblie, "13911110004");
		click(find, R.id.tv_next);
		waitForToast("请注意查收短信");
		Activity reset = follow(find);
		type(reset, R.id.et_code, server.lastCode("13911110004"));
		type(reset, R.id.et_pwd, "newpass9");
		click(reset, R.id.tv_next);
		waitForToast("密码重置成功,请重新登录");
		assertTrue(reset.isFinishing());
		// The stub's user object holds the new password, so the reset reached the server.
		assertEquals("newpass9", u.password);
	}

	/**
	 * Writes the credentials in the JSON shape that logIn later finds in getUserNamePwdData, so
	 * start-up code reads them as a real saved login.
	 */
	private static void saveCredentials(String phone, String password) {
		GsbApplication.saveUserNamePwdData("{\"phone\":\"" + phone + "\",\"password\":\"" + password + "\"}");
	}
}
