/*
 * Walks the partner-login screens: LoginAndRegisterActivity is started by its action, and a
 * partner icon opens BinDingActivity. The phone number typed there leads to BinDingUserActivity
 * for a registered number, which asks for the password, or to BinDing1Activity for a new one,
 * which asks for a verification code. waitForScreen links the steps: it waits until the current
 * screen has queued its next activity after the server's reply, then starts it.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calmerio.app.GsbApplication;
import com.calmerio.stub.User;
import com.calmerio.ui.BinDing1Activity;
import com.calmerio.ui.BinDingActivity;
import com.calmerio.ui.BinDingUserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * B3-B6: WeChat/QQ/Weibo login through the ShareSDK stand-in; an unbound partner account is bound
 * to an existing account (B5) or to a new one (B6) after its phone number is checked (B4).
 * Each platform's stand-in user is the same in every test, so each test uses its own platform.
 */
public class PartnerLoginTest extends JobTest {

	private static final String LOGIN = "com.calmerio.ui.LoginAndRegisterActivity";

	@Test
	public void qqLoginBoundToAnExistingAccount() {
		User u = server.addUser("13911120001", "pass1234");
		Activity host = start(new Intent(LOGIN));
		click(host, R.id.iv_qq);
		BinDingActivity check = waitForScreen(host);
		// Ten digits, one short of a mobile number, so it is refused with a toast.
		type(check, R.id.et_mobile, "1391112000");
		click(check, R.id.tv_binding);
		assertEquals("请输入正确的手机号码", lastToast());
		type(check, R.id.et_mobile, "13911120001");
		click(check, R.id.tv_binding);
		BinDingUserActivity bind = waitForScreen(check);
		assertEquals("该手机号已经注册", lastToast());
		type(bind, R.id.et_password, "pass");
		click(bind, R.id.tv_next);
		assertEquals("请输入正确的密码", lastToast());
		type(bind, R.id.et_password, "pass1234");
		click(bind, R.id.tv_next);
		waitForScreen(bind); // MainActivity
		assertEquals(u.uid, GsbApplication.getUserId_2());

		// now bound: QQ logs in at once
		GsbApplication.saveDataForSharedPreferences("3.1.0_loginData", null);
		// The saved login data was just cleared, so this start begins without it, and the click
		// shows that the now-bound account logs in without the binding screens.
		host = start(new Intent(LOGIN));
		click(host, R.id.iv_qq);
		waitForToast("登录成功");
		assertTrue(host.isFinishing());
		assertEquals(u.uid, GsbApplication.getUserId_2());
		assertTrue(GsbApplication.getUserNamePwdData().contains("\"partnerCode\":\"QQ\""));
	}

	@Test
	public void weChatLoginMakesANewAccount() {
		Activity host = start(new Intent(LOGIN));
		// The config must be cached before the flow starts, because the last assertion reads
		// GSB_BONUS_BILL from it.
		waitUntil("config", () -> GsbApplication.getCnfData() != null);
		click(host, R.id.iv_wechat);
		BinDingActivity check = waitForScreen(host);
		type(check, R.id.et_mobile, "13911120002");
		click(check, R.id.tv_binding);
		BinDing1Activity reg = waitForScreen(check);
		waitForToast("验证码发送成功");
		type(reg, R.id.et_pwd, "pass1234");
		click(reg, R.id.tv_next);
		assertEquals("验证码不能为空", lastToast());
		// The server records the code it issued, so the test types that same code.
		type(reg, R.id.et_code, server.lastCode("13911120002"));
		click(reg, R.id.tv_next);
		waitForToast("注册成功");
		User u = server.user("13911120002");
		assertEquals("pass1234", u.password);
		// The face comes from the partner profile sent with the registration, not from anything
		// typed.
		assertEquals("http://face.example/Wechat/40", u.face);
		assertEquals(u.uid, GsbApplication.getUserId_2());
		assertEquals(GsbApplication.getCnfData().GSB_BONUS_BILL, shadowOf(reg).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void weiboBindingTakesANumberOfThe19Range() {
		Activity host = start(new Intent(LOGIN));
		click(host, R.id.iv_sina);
		BinDingActivity check = waitForScreen(host);
		type(check, R.id.et_mobile, "19911120003");
		click(check, R.id.tv_binding);
		waitUntil("next screen of BinDingActivity", () -> shadowOf(check).peekNextStartedActivity() != null);
		// The next screen is built with its own controller instead of through waitForScreen, so
		// the test keeps that controller and can hand it to leavingStopsTheCountdown.
		ActivityController<BinDing1Activity> reg = Robolectric.buildActivity(BinDing1Activity.class,
				shadowOf(check).getNextStartedActivity()).setup();
		assertEquals("19911120003", reg.get().getIntent().getStringExtra("mobile"));
		// leaving the screen while the code's countdown runs stops it
		waitForToast("验证码发送成功");
		leavingStopsTheCountdown(reg);
	}

	/** Waits for the screen the given one opens after a server reply, and starts it. */
	private static <T extends Activity> T waitForScreen(Activity from) {
		// peekNextStartedActivity leaves the queued intent in place, so follow can still take it.
		waitUntil("next screen of " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from);
	}
}
