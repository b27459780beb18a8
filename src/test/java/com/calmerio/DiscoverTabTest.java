/*
 * Robolectric tests of the Discover tab of MainActivity. Each test logs in its own phone number,
 * opens the tab by clicking ll_item3, and checks texts, toasts, started pages and stored data.
 * Helpers such as login, main, click, text, waitUntil, offline, serverDown, page and url come from
 * NewTabsTest. server.user returns the record the test server answers with, and changing it before
 * the tab loads changes what the card shows.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.calmerio.app.GsbApplication;
import com.calmerio.net.HttpsUtils;
import com.calmerio.stub.User;
import com.calmerio.util.UserSharedPreferenceUtils;
import com.calmerio.view.LoadDialog;
import com.calmerio.view.QianDaoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/** C12-C15: the Discover tab (FindFragment): grade card, daily sign-in, its pages, sharing. */
public class DiscoverTabTest extends NewTabsTest {

	/**
	 * Waits until the card shows this user's code, which means the card data has arrived.
	 */
	private static MainActivity discover(final String uid) {
		MainActivity main = main();
		click(main, R.id.ll_item3);
		waitUntil("grade card", () -> ("高手码:" + uid).equals(text(main, R.id.tv_find_havegaoshoubi)));
		return main;
	}

	/** C12: the grade card of a rank-2 user, cached, with the first-run mask 3. */
	@Test
	public void gradeCardShowsMyRankAndRewards() {
		// A separate number per test keeps users on the server from carrying state between tests.
		String uid = login("13911000201");
		User u = server.user(uid);
		u.nick = "小雨";
		// The coin count sets the grade shown below; 25 coins give grade 2.
		u.coins = 25;
		MainActivity main = discover(uid);
		assertEquals("小雨", text(main, R.id.tv_find_nickname));
		assertEquals("2", text(main, R.id.tv_find_rankgrade));
		assertEquals("学徒", text(main, R.id.tv_find_rankgradename));
		assertEquals("1", text(main, R.id.tv_find_abovegrade));
		assertEquals("入门V3", text(main, R.id.tv_find_tonextgrade));
		assertEquals("+5高手币", text(main, R.id.tv_find_getgaoshoubi));
		assertEquals("签到", text(main, R.id.btn_find_qiandao));
		// The loaded card data is also kept in GsbApplication under this uid.
		assertEquals(uid, GsbApplication.getfindData().data.uid);

		// Tapping the first-run mask turns its stored flag for mask 3 to false.
		mask(main, R.id.btn_find_first).performClick();
		assertFalse(new UserSharedPreferenceUtils(main).getMaskLayer("MaskLayouer3"));
	}

	@Test
	public void topGradeHidesTheNextGrade() {
		String uid = login("13911000202");
		// 400 coins reach grade 15, where the card offers a look back and hides the next-grade
		// row.
		server.user(uid).coins = 400;
		MainActivity main = discover(uid);
		assertEquals("15", text(main, R.id.tv_find_rankgrade));
		assertEquals("回顾升级历程", text(main, R.id.btn_find_shengji));
		assertFalse(shown(main, R.id.rl_find_netxtgrade));
	}

	/** C12/F10: closing the screen stops the card's bounce and the Home icon's shake and unregisters the refresh receiver. */
	@Test
	public void closedScreenLeavesNothingRunning() {
		String uid = login("13911000211");
		awaitConfig();
		// Built by hand rather than through main(), so the test holds the controller and can drive
		// the activity to destroy.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent("com.calmerio.MainActivity")).setup();
		MainActivity main = c.get();
		click(main, R.id.ll_item3);
		waitUntil("grade card", () -> ("高手码:" + uid).equals(text(main, R.id.tv_find_havegaoshoubi)));
		assertTrue(shadowOf(main.getApplication()).hasReceiverForIntent(new Intent("refreshUserInfo")));
		c.pause().stop().destroy();
		// Ten seconds of virtual time let pending posts and animations run out before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(shadowOf(main.getApplication()).hasReceiverForIntent(new Intent("refreshUserInfo")));
		// Zero means no task is left on the main looper after the activity is destroyed.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/** C12: a request that fails while online closes the loading dialog. */
	@Test
	public void failedRequestClosesDialog() {
		login("13911000210");
		MainActivity main = main();
		// The click runs while the server fails requests; the loading dialog must appear first and
		// then be closed by the failure.
		serverDown(() -> {
			click(main, R.id.ll_item3);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof LoadDialog);
			waitUntil("dialog closed", () -> !dialog.isShowing());
		});
	}

	@Test
	public void offlineDiscoverHintsAndRulesNeedData() {
		login("13911000203");
		MainActivity main = main();
		offline();
		click(main, R.id.ll_item3);
		// Offline, opening the tab only shows a network hint; the rules link then has no data to
		// build its page and starts nothing.
		assertEquals("请检测您的网络", lastToast());
		click(main, R.id.tv_find_guize);
		assertEquals("APP数据获取失败,请重启APP", lastToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** C13: signing in shows the week dialog and the card reloads as signed; a second tap says so. */
	@Test
	public void dailySignIn() {
		String uid = login("13911000204");
		MainActivity main = discover(uid);
		click(main, R.id.btn_find_qiandao);
		waitUntil("signed", () -> "已签到".equals(text(main, R.id.btn_find_qiandao)));
		assertEquals("明日签到", text(main, R.id.tv_find_qiandao));
		// The server grants 5 coins for the sign-in.
		assertEquals(5, server.user(uid).coins);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof QianDaoDialog && d.isShowing());
		int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// The week value counts Monday as 1 and Sunday as 7, unlike Calendar, where Sunday is 1.
		// For example, Wednesday is Calendar 4 and week 3.
		assertEquals(dow == Calendar.SUNDAY ? 7 : dow - 1, GsbApplication.getqiandaoData().data.week);
		d.findViewById(R.id.tv_finish).performClick();
		assertFalse(d.isShowing());

		// The second tap is refused in the app with a toast, and the coins on the server stay at
		// 5.
		click(main, R.id.btn_find_qiandao);
		assertEquals("今日已签到", lastToast());
		assertEquals(5, server.user(uid).coins);
	}

	/** Signed in elsewhere after the card loaded: the server gives no week, the app says it failed. */
	@Test
	public void signInAlreadyDoneElsewhereFails() {
		String uid = login("13911000205");
		MainActivity main = discover(uid);
		// Signs in through HttpsUtils, so the server already holds today's sign-in when the button
		// is tapped.
		HttpsUtils.qianDao();
		click(main, R.id.btn_find_qiandao);
		waitForToast("签到失败,请重新尝试");
	}

	/** C14: the grade, rules, red-packet and contacts pages. */
	@Test
	public void cardLinksOpenTheirPages() {
		String uid = login("13911000206");
		MainActivity main = discover(uid);
		// Each page URL is a configured base, looked up by name through url, followed by this uid.
		String q = "&uid=" + uid;
		click(main, R.id.btn_find_shengji);
		assertEquals(url("MY_GRADE_URL") + q, page(main, "升级"));
		// The header leads to the same grade page as the upgrade button.
		click(main, R.id.rl_find_head);
		assertEquals(url("MY_GRADE_URL") + q, page(main, "升级"));
		click(main, R.id.tv_find_guize);
		// The rules page is built on the test server's base URL rather than on a configured one.
		assertEquals(server.baseUrl() + "/h5/user/rules?uid=" + uid, page(main, "奖励规则"));
		click(main, R.id.ll_find_hongbao);
		assertEquals(url("GSB_BONUS_BILL") + q, page(main, "我的红包"));
		click(main, R.id.ll_find_myrenmai);
		assertEquals(url("INVITE_REWARD_URL") + q, page(main, "我的人脉"));
		click(main, R.id.ll_find_renmaimoney);
		assertEquals(url("INVITE_REWARD_URL") + q, page(main, "人脉赏金"));
	}

	/** C15: sharing the invitation to a platform, and by SMS with my invitation link. */
	@Test
	public void shareInvitation() {
		String uid = login("13911000207");
		MainActivity main = discover(uid);
		click(main, R.id.ll_find_weixin);
		// Sharing to a platform ends in a success toast.
		assertEquals("分享成功", lastToast());
		click(main, R.id.ll_find_tongxunlu);
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS intent has no recipient and carries the invitation text with this user's invite
		// link.
		assertEquals("smsto:", sms.getDataString());
		assertEquals("我在示例理财投资理财，注册即送红包，快来一起吧 " + server.baseUrl() + "/h5/invite?rmid=" + uid,
				sms.getStringExtra("sms_body"));
	}
}
