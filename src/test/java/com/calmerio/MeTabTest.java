/*
 * Checks the Me tab and the screens it leads to: account summary, sign-out and offline cases,
 * messages, feedback with a picture, about and help, promotions with paging, and the level guides.
 * Account state is put straight onto the test server's User object before the tab loads, so the
 * screen's numbers come from the server's answer. Screens that do not need the tab are started by
 * explicit class name through direct; others are reached by clicking in MainActivity and following
 * the intent it started.
 */
package com.calmerio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmerio.app.GsbApplication;
import com.calmerio.stub.StubServer;
import com.calmerio.stub.User;
import com.calmerio.ui.AboutActivity;
import com.calmerio.ui.CommonProblemActivity;
import com.calmerio.ui.FeedbackActivity;
import com.calmerio.ui.HuoDongActivity;
import com.calmerio.ui.MeLv1Activity;
import com.calmerio.ui.MeLv2Activity;
import com.calmerio.ui.MoreActivity;
import com.calmerio.view.ExplanationDialog;
import com.calmerio.view.LoadDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** C16-C19 and C22: the Me tab (MeFragment_new), feedback, about and help, promotions, level guides. */
public class MeTabTest extends NewTabsTest {

	private static MainActivity me() {
		MainActivity main = main();
		// The fourth tab is Me; choosing it creates the tab and starts its profile request.
		click(main, R.id.ll_item4);
		return main;
	}

	private static <T extends Activity> T direct(Class<T> cls) {
		return start(new Intent().setClassName("com.calmerio", cls.getName()));
	}

	private static void invest(User u, double fund, double rate, int days, long start) {
		Map<String, Object> i = new HashMap<String, Object>();
		// Ids follow the list size, so the investments of one user are i0, i1, i2 in the order
		// added.
		i.put("id", "i" + u.investments.size());
		i.put("name", "稳盈宝");
		i.put("fund", fund);
		i.put("rate", rate);
		i.put("days", (long) days);
		// start is in seconds, as the caller computes it from currentTimeMillis / 1000.
		i.put("start", start);
		u.investments.add(i);
	}

	/** C16: assets, income, balance, auto-bid and the pending counts of a signed-in user. */
	@Test
	public void accountSummary() {
		String uid = login("13911000301");
		User u = server.user(uid);
		u.escrow = true;
		u.trueName = "陈小雨";
		u.balance = 1000.5;
		u.hasOpenAutoBid = 2;
		// In seconds, so a day is 86400: the first investment began 60 days ago and ended after
		// 30, the second began yesterday for a year, and the third begins tomorrow.
		long now = System.currentTimeMillis() / 1000;
		invest(u, 10000, 7.3, 30, now - 60 * 86400);
		invest(u, 5000, 8, 365, now - 86400);
		invest(u, 2000, 8, 30, now + 86400);
		MainActivity main = me();
		waitUntil("summary", () -> "陈小雨".equals(text(main, R.id.tv_me_nickname)));
		// 8000.50 equals the 5000 and 2000 investments plus the 1000.5 balance, and 60.00 equals
		// 10000 × 7.3% × 30/365; one running and one not yet begun give the two counts of one.
		assertEquals("8000.50", text(main, R.id.tv_me_totalAsset));
		assertEquals("60.00", text(main, R.id.tv_me_accumInIntst));
		assertEquals("开启", text(main, R.id.tv_item_autobid));
		assertEquals("待回款1笔", text(main, R.id.tv_me_borrow));
		assertEquals("待到账1笔", text(main, R.id.tv_me_invote));
		assertFalse(shown(main, R.id.btn_nowlogin));
		// The balance shows only after the looper clock moves on 2 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("1000.50", text(main, R.id.tv_me_bal));
		assertEquals("陈小雨", GsbApplication.getSelfData().self.trueName);
		u.trueName = "陈大雨";
		// Pulling the list down reloads the profile, so a name changed on the server shows without
		// restarting the tab.
		pull(main, R.id.pcfl_refresh_meme);
		waitUntil("pulled", () -> "陈大雨".equals(text(main, R.id.tv_me_nickname)));

		click(main, R.id.iv_me_question);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ExplanationDialog);
		// The first-run mask of the Me tab closes when its button is tapped.
		mask(main, R.id.btn_me_first).performClick();
		assertEquals(null, mask(main, R.id.btn_me_first));
	}

	/** C16/E26: a profile request that fails closes the loading dialog; auto-bid then waits for a profile. */
	@Test
	public void failedProfileClosesDialogAutoBidWaits() {
		login("13911000310");
		MainActivity main = main();
		// The tab is chosen only after the server has stopped, so its profile request fails and
		// the loading dialog must still close.
		serverDown(() -> {
			click(main, R.id.ll_item4);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof LoadDialog);
			waitUntil("dialog closed", () -> !dialog.isShowing());
			// With no profile loaded, the auto-bid row starts nothing.
			click(main, R.id.rl_item_autobid);
			assertNull(shadowOf(main).getNextStartedActivity());
		});
	}

	/** Signed out: the login button, and every account entry asks to log in first. */
	@Test
	public void signedOutMeAsksForLogin() {
		MainActivity main = me();
		assertTrue(shown(main, R.id.btn_nowlogin));
		click(main, R.id.rl_stream);
		assertEquals("com.calmerio.ui.LoginAndRegisterActivity", shadowOf(main).getNextStartedActivity().getAction());
		click(main, R.id.btn_nowlogin);
		assertEquals("com.calmerio.ui.LoginAndRegisterActivity", shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void offlineMeHints() {
		login("13911000302");
		MainActivity main = main();
		offline();
		click(main, R.id.ll_item4);
		// Offline, choosing the Me tab only shows the network hint.
		assertEquals("请检测您的网络", lastToast());
	}

	/** C8 from Me: the messages page. */
	@Test
	public void messagesFromMe() {
		String uid = login("13911000303");
		MainActivity main = me();
		click(main, R.id.iv_me_message);
		assertEquals(url("MY_MESSAGE_URL") + "&uid=" + uid, page(main, "消息"));
	}

	/** C17: feedback text reaches the server; an empty text is refused. */
	@Test
	public void sendFeedback() {
		String uid = login("13911000304");
		MainActivity main = me();
		click(main, R.id.rl_item_more_feedback);
		FeedbackActivity fb = follow(main);
		click(fb, R.id.tv_finish);
		// An empty text is refused with a toast before any request is sent.
		assertEquals("请输入反馈内容", lastToast());
		type(fb, R.id.et_content, "希望增加夜间模式");
		click(fb, R.id.tv_add_image);
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The content resolver hands out these three bytes for the picture's address, standing in
		// for what the image picker would return.
		shadowOf(fb.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[] {1, 2, 3}));
		// Answers the picker request that tv_add_image started with RESULT_OK and the picture's
		// address, as the picker would.
		shadowOf(fb).receiveResult(shadowOf(fb).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals("已添加1张图片", text(fb, R.id.tv_add_image));
		// The count before sending marks where this test's feedback lands in the server's list.
		int before = server.feedback().size();
		click(fb, R.id.tv_finish);
		waitForToast("提交成功,感谢您的反馈");
		assertTrue(fb.isFinishing());
		Map<String, Object> sent = server.feedback().get(before);
		assertEquals(uid, sent.get("uid"));
		assertEquals("希望增加夜间模式", sent.get("description"));
		// number is sent as the text "1", the count of pictures added.
		assertEquals("1", sent.get("number"));
		// The last upload belongs to this feedback; it is sent in the file1 field with exactly the
		// picked bytes.
		StubServer.Upload up = server.uploads().get(server.uploads().size() - 1);
		assertEquals("file1", up.field);
		assertArrayEquals(new byte[] {1, 2, 3}, up.bytes);
	}

	/** C18: "关于和帮助": FAQ, hotline in the dialer, about with the version. */
	@Test
	public void aboutAndHelp() {
		MainActivity main = me();
		click(main, R.id.rl_item_more_about);
		MoreActivity more = follow(main);
		assertEquals("关于和帮助", text(more, R.id.tv_title));
		click(more, R.id.rl_item_more_commonproblem);
		assertTrue(follow(more) instanceof CommonProblemActivity);
		click(more, R.id.rl_item_more_hotline);
		Intent dial = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The hotline opens in the dialer with ACTION_DIAL, so nothing is called without the user.
		assertEquals("tel:4000000000", dial.getDataString());
		click(more, R.id.rl_item_more_about);
		AboutActivity about = follow(more);
		assertEquals("版本 3.1.0", text(about, R.id.tv_value));
	}

	/** C19: promotions page 1 with the ended one marked, a picture opens its page; more pages: "没有数据". */
	@Test
	public void promotions() {
		String uid = login("13911000305");
		HuoDongActivity act = direct(HuoDongActivity.class);
		ListView lv = (ListView) act.findViewById(R.id.lv_activity);
		// The list counts as loaded once the adapter holds the three activities of page 1.
		waitUntil("activities", () -> lv.getAdapter().getCount() == 3);
		assertEquals("活动", text(act, R.id.tv_title));
		assertEquals("新手注册送红包", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_activityTitle)).getText().toString());
		// Only ended activities show the tv_end mark; rows 0 and 1 are still running.
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.tv_end).getVisibility());
		View ended = lv.getAdapter().getView(2, null, lv);
		assertEquals(View.VISIBLE, ended.findViewById(R.id.tv_end).getVisibility());
		// Row 2's view is reused for row 0, so the adapter must hide the end mark again rather
		// than keep what the old row showed.
		assertEquals(View.GONE, lv.getAdapter().getView(0, ended, lv).findViewById(R.id.tv_end).getVisibility()); // a reused row
		lv.getChildAt(1).findViewById(R.id.iv_img).performClick();
		assertEquals(server.baseUrl() + "/h5/act/2?uid=" + uid, page(act, "邀请好友赢赏金"));

		lv.setSelection(2);
		idle();
		// Scrolling to the last row and then calling the scroll listener with SCROLL_STATE_IDLE
		// asks for the next page; an empty page shows a toast and leaves the count at 3.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForToast("没有数据");
		assertEquals(3, lv.getAdapter().getCount());

		// eight more are published, the last on page 2 and without a page: the empty page is asked
		// for again, and a reused row of that entry opens nothing
		JsonArray acts = server.data().getAsJsonArray("activities");
		// Eight copies of the first activity without url are appended, so the server now holds 3 +
		// 8 = 11 entries.
		for (int i = 0; i < 8; i++) {
			JsonObject a = acts.get(0).getAsJsonObject().deepCopy();
			a.remove("url");
			acts.add(a);
		}
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The page that came back empty before is asked for again and now adds one entry, so the
		// count reaches 4.
		waitUntil("page 2 again", () -> lv.getAdapter().getCount() == 4);
		// Row 1's view, which had a page address, is reused for row 3, which has none; its picture
		// must then open nothing rather than row 1's page.
		lv.getAdapter().getView(3, lv.getAdapter().getView(1, null, lv), lv).findViewById(R.id.iv_img).performClick();
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	/** C22: MeLv2Activity's guide opens the grade page. */
	@Test
	public void levelGuideOpensGradePage() {
		String uid = login("13911000306");
		// The config must be loaded first, because the grade page's address is MY_GRADE_URL from
		// it.
		awaitConfig();
		MeLv2Activity lv2 = direct(MeLv2Activity.class);
		click(lv2, R.id.ll_level);
		// The guide closes itself and opens the grade page with the uid appended with &.
		assertTrue(lv2.isFinishing());
		assertEquals(url("MY_GRADE_URL") + "&uid=" + uid, page(lv2, "升级"));
	}

	/** C22: MeLv1Activity runs, but its sign-in goes to the old MeFragment, which nothing creates. */
	@Test
	public void levelOneGuideOnlyCloses() {
		MeLv1Activity lv1 = direct(MeLv1Activity.class);
		// The sign-in icon only finishes the guide; no intent is started.
		click(lv1, R.id.iv_qiandao);
		assertTrue(lv1.isFinishing());
		assertNull(shadowOf(lv1).getNextStartedActivity());
	}
}
