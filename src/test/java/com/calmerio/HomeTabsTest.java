/*
 * Checks MainActivity's four tabs, back-key exit, the update prompt, and the Home tab's tiles,
 * notice bar, floating icon, title-bar links and first-run masks. Tests build the screen through
 * main or home, act with click, touch and back, and then read what MainActivity started next or
 * which toast and dialog it showed. Some tests change the test server's data or the app's cached
 * settings and put them back in a finally block, because the server and the cache are shared with
 * every later test.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calmerio.app.GsbApplication;
import com.calmerio.net.HttpsUtils;
import com.calmerio.ui.Recommend_Firstactivity;
import com.calmerio.util.UserSharedPreferenceUtils;
import com.calmerio.view.LoadDialog;
import com.calmerio.view.PromptDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


/** C1-C8 and C23: MainActivity's tabs and the Home tab (RecommendFragment_new). */
public class HomeTabsTest extends NewTabsTest {

	private static MainActivity home() {
		MainActivity main = main();
		// Home counts as loaded only once the first recommendation title shows and the floating
		// icon is visible, both of which come from the recommend data.
		waitUntil("home loaded", () -> "信托宝".equals(text(main, R.id.tv_title1_ll1_tv1)) && shown(main, R.id.iv_tubiao));
		return main;
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The event is dispatched and then the main looper runs, so any click or page the touch
		// starts is queued before the test looks.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		idle();
	}

	private static void back(Activity a) {
		// A back press is sent as a DOWN then UP pair, as the hardware key sends it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void tabsSwitchDiscoverNeedsLoginBackTwiceLeaves() {
		MainActivity main = home();
		assertTrue(shown(main, R.id.sv_main_recommend));
		// Tab views are added only when a tab is first chosen, so the products list does not exist
		// before tab 2 is picked.
		assertNull("tabs are added when first chosen", main.findViewById(R.id.lv_product_new));
		click(main, R.id.ll_item2);
		assertTrue(shown(main, R.id.lv_product_new));
		assertFalse(shown(main, R.id.sv_main_recommend));
		click(main, R.id.ll_item3);
		// The third tab needs login: choosing it while signed out starts the login screen and
		// leaves the products tab on show.
		assertEquals("com.calmerio.ui.LoginAndRegisterActivity", shadowOf(main).getNextStartedActivity().getAction());
		assertTrue(shown(main, R.id.lv_product_new));
		click(main, R.id.ll_item4);
		assertTrue(shown(main, R.id.btn_nowlogin));
		assertFalse(shown(main, R.id.lv_product_new));
		click(main, R.id.ll_item1);
		assertTrue(shown(main, R.id.sv_main_recommend));

		back(main);
		// The first back press only warns with a toast; the task moves to the back only on the
		// second press.
		assertEquals("再按一次返回桌面", lastToast());
		assertFalse(shadowOf(main).isTaskMovedToBack());
		back(main);
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	/** C2: a newer version in the cache prompts; "update" opens APP_URL in the browser. */
	@Test
	public void newerVersionPromptsAndOpensDownload() {
		awaitConfig();
		// Version type 1 is the optional update; its dialog can be closed after the update button
		// is used.
		cacheVersion(311, "修复已知问题", 1);
		MainActivity main = main();
		Dialog d = prompt();
		assertTrue(d.isShowing());
		assertEquals("更新提示", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("修复已知问题", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		d.findViewById(R.id.tv_define).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The update button opens APP_URL from the config in the browser through ACTION_VIEW and
		// then closes the prompt.
		assertEquals(url("APP_URL"), view.getDataString());
		assertFalse(d.isShowing());
	}

	@Test
	public void forcedUpdateWithoutTextCannotBeDismissed() {
		awaitConfig();
		// Type 2 with an empty description is the forced case: the placeholder text shows, the
		// cancel row is hidden and the dialog stays after the button is used.
		cacheVersion(311, "", 2);
		main();
		Dialog d = prompt();
		assertEquals("暂无说明", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
		assertFalse(d.findViewById(R.id.rl_cancel).isShown());
		assertFalse(shadowOf(d).isCancelable());
		d.findViewById(R.id.tv_define).performClick();
		assertTrue(d.isShowing());
	}

	private static Dialog prompt() {
		// Other dialogs, such as the loading dialog, can be shown at the same time, so the prompt
		// is found by type rather than taken as the latest dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof PromptDialog) return d;
		throw new AssertionError("no prompt");
	}

	/** Puts a version on the stand-in server and lets the app's own call cache it. */
	private static void cacheVersion(int code, String desc, int type) {
		JsonObject v = server.data().getAsJsonObject("version");
		// The old values are copied before the change, so the finally block can restore them even
		// if the request fails.
		JsonObject old = v.deepCopy();
		try {
			v.addProperty("code", code);
			v.addProperty("desc", desc);
			v.addProperty("updateType", type);
			// The app's own request reads the changed version from the server, so its cached copy
			// is what MainActivity later sees.
			assertEquals(200, HttpsUtils.getLatestVer().state);
		} finally {
			// Puts back the three fields so later tests see the server's usual version.
			for (String k : new String[] {"code", "desc", "updateType"}) v.add(k, old.get(k));
		}
	}

	/** C3 and its first-run masks 1 -> 2. */
	@Test
	public void homeShowsRecommendationsAndMasks() {
		MainActivity main = home();
		assertEquals("年化9.5%起", text(main, R.id.tv_title1_ll1_tv2));
		assertEquals("净值宝", text(main, R.id.tv_title1_ll3_tv1));
		assertEquals("安全保障", text(main, R.id.tv_title2_ll3_tv1));
		assertEquals("资金存管", text(main, R.id.tv_title2_ll3_tv2));
		// Two related activities are in the recommend data, as the server returns them.
		assertEquals(2, GsbApplication.getrecommendData().data.rel_act.size());

		View first = mask(main, R.id.btn_recommend_first);
		assertNotNull(first);
		// Tapping the first mask removes it and clears its MaskLayouer1 flag, so it is not shown
		// on the next run; the second mask then shows and closes the same way.
		first.performClick();
		assertNull(mask(main, R.id.btn_recommend_first));
		assertFalse(new UserSharedPreferenceUtils(main).getMaskLayer("MaskLayouer1"));
		mask(main, R.id.btn_recommend_first_next).performClick();
		assertNull(mask(main, R.id.btn_recommend_first_next));
	}

	/** C3: a recommend request that fails while online closes the loading dialog. */
	@Test
	public void failedRequestClosesDialog() {
		awaitConfig();
		// With the server stopped the request fails while the device is online, which must still
		// close the loading dialog that MainActivity opened.
		serverDown(() -> {
			start(new Intent("com.calmerio.MainActivity"));
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof LoadDialog);
			waitUntil("dialog closed", () -> !dialog.isShowing());
		});
	}

	/** C3/C4 offline: no recommendations, a hint, and tiles without data say so. */
	@Test
	public void offlineHomeHintsAndTilesSayDataMissing() {
		awaitConfig();
		offline();
		MainActivity main = main();
		assertEquals("请检测您的网络", lastToast());
		click(main, R.id.rl_rem_activity);
		// With no recommend data the activity tile only shows a toast and starts nothing.
		assertEquals("APP数据获取失败,请重启APP", lastToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** C4: activity and product tiles open their pages; the related tiles need login. */
	@Test
	public void tilesOpenTheirPages() {
		MainActivity main = home();
		click(main, R.id.rl_rem_activity1);
		assertEquals(server.baseUrl() + "/h5/act/2", page(main, "邀请好友赢赏金"));
		click(main, R.id.lile_title1_ll2);
		// peekNextStartedActivity leaves the intent in the queue, so page can still read it after
		// the share flag is checked.
		Intent product = shadowOf(main).peekNextStartedActivity();
		assertTrue(product.getBooleanExtra("share", false));
		assertEquals(server.baseUrl() + "/h5/info/dcb", page(main, "定存宝"));
		click(main, R.id.lile_title2_ll1);
		// The related tiles need login: while signed out they start the login screen instead of a
		// page.
		assertEquals("com.calmerio.ui.LoginAndRegisterActivity", shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void relatedTileOpensForSignedInUser() {
		String uid = login("13911000002");
		MainActivity main = home();
		click(main, R.id.lile_title2_ll3);
		// For a signed-in user the page address carries the uid as a query parameter.
		assertEquals(server.baseUrl() + "/h5/safety?uid=" + uid, page(main, "安全保障"));
	}

	/** C5: the notice runs in the bar, opens its page, and stays closed once closed. */
	@Test
	public void announcementOpensAndCloses() {
		MainActivity main = home();
		assertTrue(shown(main, R.id.rl_notification_bar));
		assertEquals("系统将于周日凌晨2点至4点升级维护", text(main, R.id.item_title));
		click(main, R.id.item_title);
		assertEquals(server.baseUrl() + "/h5/notice/1", page(main, null));
		// Closing the bar hides it for the rest of this run.
		click(main, R.id.iv_close);
		assertFalse(shown(main, R.id.rl_notification_bar));
	}

	@Test
	public void endedNoticeIsNotShown() {
		JsonObject g = server.data().getAsJsonArray("gonggao").get(0).getAsJsonObject();
		try {
			// A notice whose end time is past must not show the bar at all.
			g.addProperty("end", "2020-01-01 00:00");
			MainActivity main = home();
			assertFalse(shown(main, R.id.rl_notification_bar));
		} finally {
			// Restores a far-future end time, since the notice data is shared with later tests.
			g.addProperty("end", "2099-12-31 23:59");
		}
	}

	/** C6: a tap on the floating icon opens the activity; a drag moves it and is remembered. */
	@Test
	public void floatingIconTapOpensDragMoves() {
		MainActivity main = home();
		View icon = main.findViewById(R.id.iv_tubiao);
		touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
		// DOWN and UP at the same point count as a tap and open the activity page.
		touch(icon, MotionEvent.ACTION_UP, 5, 5);
		assertEquals(server.baseUrl() + "/h5/act/1", page(main, null));

		int left = icon.getLeft();
		touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
		// A 40-pixel vertical move counts as a drag: nothing opens and the icon's left edge is
		// saved under lastx.
		touch(icon, MotionEvent.ACTION_MOVE, 5, 45);
		touch(icon, MotionEvent.ACTION_UP, 5, 45);
		assertNull("a drag opens nothing", shadowOf(main).getNextStartedActivity());
		// Only y changed, so the saved x equals the left edge read before the drag.
		assertEquals(left, main.getSharedPreferences("config", 0).getInt("lastx", -1));
		touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
		// A tap right after a drag must open again, so the drag state must not carry over to the
		// next touch.
		touch(icon, MotionEvent.ACTION_UP, 5, 5);
		assertNotNull("the tap after a drag opens", shadowOf(main).getNextStartedActivity());
	}

	/** C7 and C8: invite and messages in Home's title bar. */
	@Test
	public void inviteAndMessagesOpenTheirPages() {
		String uid = login("13911000003");
		MainActivity main = home();
		click(main, R.id.iv_title_item1);
		// Invite and message addresses come from the config and get the user's uid appended with
		// &.
		assertEquals(url("INVITE_REWARD_URL") + "&uid=" + uid, page(main, "邀请有奖"));
		click(main, R.id.iv_title_item2);
		assertEquals(url("MY_MESSAGE_URL") + "&uid=" + uid, page(main, "消息"));
	}

	@Test
	public void inviteNeedsLoginMessagesWithoutTheirUrlSaySo() {
		MainActivity main = home();
		click(main, R.id.iv_title_item1);
		assertEquals("com.calmerio.ui.LoginAndRegisterActivity", shadowOf(main).getNextStartedActivity().getAction());
		// Replaces the cached config list with one that has only the invite address, so the
		// message link finds no address of its own.
		GsbApplication.saveDataForSharedPreferences("3.1.0_CnfListData",
				"{\"state\":200,\"cnfList\":{\"INVITE_REWARD_URL\":\"" + url("INVITE_REWARD_URL") + "\"}}");
		click(main, R.id.iv_title_item2);
		// Without MY_MESSAGE_URL the message icon shows the data-missing toast and starts nothing.
		assertEquals("APP数据获取失败,请重启APP", lastToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** C23: the first-run masks as screens of their own: mask 1 opens mask 2, which closes. */
	@Test
	public void firstRunMaskScreens() {
		// Recommend_Firstactivity is started by its explicit class name; the next mask screen is
		// found by the action its intent carries.
		Recommend_Firstactivity first = start(new Intent().setClassName("com.calmerio", Recommend_Firstactivity.class.getName()));
		click(first, R.id.btn_recommend_first);
		assertTrue(first.isFinishing());
		Activity next = follow(first);
		assertEquals("com.calmerio.ui.Recommend_Firstactivity_next", next.getIntent().getAction());
		click(next, R.id.btn_recommend_first_next);
		assertTrue(next.isFinishing());
	}
}
