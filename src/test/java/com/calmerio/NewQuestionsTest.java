/*
 * Tests the question-and-answer screens against the stub server: asking, answering, my questions,
 * messages, search, the WenDaFragment pager and favourites with swipe-to-delete. Users sign in
 * through HttpsUtils.shortcutLogin. Questions and answers are often put on the server directly
 * through HttpsUtils, switching the signed-in user between calls. The screens are then started and
 * polled with settle until their asynchronous replies land. page checks that an activity opened
 * ShowWebActivity and returns its intent; collect builds favourite rows and touch builds raw touch
 * events.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmerio.bean.LatestQstnBean;
import com.calmerio.bean.LoginBean;
import com.calmerio.bean.MyCollectBean;
import com.calmerio.net.HttpsUtils;
import com.calmerio.stub.User;
import com.calmerio.ui.AnswerActivity;
import com.calmerio.ui.KeepActivity;
import com.calmerio.ui.MessageActivity;
import com.calmerio.ui.MyQuestionActivity;
import com.calmerio.ui.QuestionActivity;
import com.calmerio.ui.SearchActivity;
import com.calmerio.ui.ShowWebActivity;
import com.calmerio.ui.fragment.WenDaFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * D9-D16: the new-generation Q&A screens, started by their actions or directly (WenDaFragment, which
 * nothing in the app hosts, in a bare FragmentActivity), signed in by /Login/doLogin.
 */
public class NewQuestionsTest extends JobTest {

	/** Signs in as the app does (HttpsUtils /Login/doLogin stores 3.1.0_loginData). */
	private static User login(String phone) {
		// Looks the user up first, so signing in again as the same phone within a test keeps that
		// user's questions instead of adding another.
		User u = server.user(phone) != null ? server.user(phone) : server.addUser(phone, "123456");
		LoginBean b = HttpsUtils.shortcutLogin(null, phone, "123456");
		assertEquals("200", b.state);
		return u;
	}


	private static void awaitToast(final String text) {
		// Polls until the last toast equals the text, for results that come back from the server.
		settle("toast " + text, () -> text.equals(lastToast()));
	}

	/** The page the activity opened: ShowWebActivity's url extra. */
	private static Intent page(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " opened nothing", i);
		// An explicit component is read directly; an implicit intent is resolved through the
		// package manager to its activity class.
		String cls = i.getComponent() != null ? i.getComponent().getClassName()
				: from.getPackageManager().resolveActivity(i, 0).activityInfo.name;
		assertEquals(ShowWebActivity.class.getName(), cls);
		return i;
	}

	@Test
	public void askNeedsEightBytesThenOpensTheNewQuestion() {
		login("13910000010");
		QuestionActivity a = start(new Intent("com.calmerio.ui.QuestionActivity"));
		// Two Chinese characters count 4 bytes, below the minimum of 8.
		type(a, R.id.et_content, "太短");
		click(a, R.id.tv_question);
		assertEquals("提问内容必须大于等于8个字符", lastToast());
		type(a, R.id.et_content, "余额宝和银行理财怎么选");
		// Eleven Chinese characters use 22 of the 140 bytes, leaving 118.
		assertTrue(texts(a).contains("还可以输入118个字符，一个汉字为2个字符"));
		click(a, R.id.tv_question);
		awaitToast("提问成功");
		assertTrue(a.isFinishing());
		Intent p = page(a);
		assertEquals("理财问答", p.getStringExtra("type"));
		// This user's only question, read back from the server, gives the URL the opened page must
		// carry.
		assertEquals(HttpsUtils.getMyQstnList(1, 99).qstnList.get(0).url, p.getStringExtra("url"));
	}

	/** D10, D11: a text over 140 bytes with full-width punctuation is cut at the limit, not erased. */
	@Test
	public void overlongTextWithFullWidthPunctuationIsCutAtTheLimit() {
		login("13910000018");
		StringBuilder text = new StringBuilder("定投");
		// Two characters plus 69 full-width commas make 71 characters, or 142 bytes counting 2
		// each. The 140-byte limit keeps the first 70, and the counter shows 0 left.
		for (int i = 0; i < 69; i++) text.append('，');
		QuestionActivity ask = start(new Intent("com.calmerio.ui.QuestionActivity"));
		type(ask, R.id.et_content, text.toString());
		assertEquals(text.substring(0, 70), ((TextView) ask.findViewById(R.id.et_content)).getText().toString());
		assertTrue(texts(ask).contains("还可以输入0个字符，一个汉字为2个字符"));
		// A question built by hand with only id and content is enough to open AnswerActivity,
		// which applies the same cut.
		LatestQstnBean.LatestQstn q = new LatestQstnBean.LatestQstn();
		q.id = "1";
		q.content = "定投应该选什么基金";
		AnswerActivity answer = start(new Intent("com.calmerio.ui.AnswerActivity").putExtra("latestQstn", q));
		type(answer, R.id.et_content, text.toString());
		assertEquals(text.substring(0, 70), ((TextView) answer.findViewById(R.id.et_content)).getText().toString());
	}

	@Test
	public void answerNeedsEightBytesThenReachesTheAsker() {
		login("13910000011");
		// The first user asks, the second finds the question at the top of the latest list and
		// answers it, and the first then sees ansCnt "1".
		HttpsUtils.doPutQstn("定投应该选什么基金");
		login("13910000017");
		LatestQstnBean.LatestQstn q = HttpsUtils.getLatestQstnList(1, 10).qstnList.get(0);
		assertEquals("定投应该选什么基金", q.content);
		AnswerActivity a = start(new Intent("com.calmerio.ui.AnswerActivity").putExtra("latestQstn", q));
		// The header joins the asker's nickname and the question text.
		assertTrue(texts(a).contains(q.askerNickname + "向您请问:\n定投应该选什么基金"));
		type(a, R.id.et_content, "定投");
		click(a, R.id.tv_answer);
		assertEquals("回答内容必须大于等于8个字符", lastToast());
		type(a, R.id.et_content, "先选宽基指数基金");
		click(a, R.id.tv_answer);
		awaitToast("回答成功");
		assertTrue(a.isFinishing());
		login("13910000011");
		assertEquals("1", HttpsUtils.getMyQstnList(1, 99).qstnList.get(0).ansCnt);
	}

	@Test
	public void myQuestionsShowNoDataThenTheAskedOne() {
		login("13910000012");
		final MyQuestionActivity a = start(new Intent().setClassName("com.calmerio", MyQuestionActivity.class.getName()));
		settle("no data", () -> a.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
		HttpsUtils.doPutQstn("工资卡里的钱怎么打理");
		// Tapping the no-data view reloads the list, which now holds the question added after the
		// empty result.
		click(a, R.id.rl_nodata);
		final ListView lv = (ListView) a.findViewById(R.id.lv_my_question);
		settle("row", () -> lv.getCount() == 1);
		assertTrue(texts(a).contains("工资卡里的钱怎么打理"));
		// A null view at position 0 runs the list's item listener as a tap on the first row.
		lv.performItemClick(null, 0, 0);
		assertEquals(HttpsUtils.getMyQstnList(1, 99).qstnList.get(0).url, page(a).getStringExtra("url"));
	}

	@Test
	public void answersToMyQuestionShowInMessages() {
		login("13910000013");
		// doPutQstn returns a map holding the new question's url, which the message row must later
		// open.
		String url = HttpsUtils.doPutQstn("三十岁开始养老规划晚吗").get("url");
		login("13910000014");
		String qid = null;
		// Found by content rather than position, because the latest list may hold other users'
		// questions.
		for (LatestQstnBean.LatestQstn q : HttpsUtils.getLatestQstnList(1, 10).qstnList) if (q.content.equals("三十岁开始养老规划晚吗")) qid = q.id;
		assertEquals("200", HttpsUtils.doAnsQstn(qid, "不晚，越早越好"));
		login("13910000013");
		final MessageActivity a = start(new Intent().setClassName("com.calmerio", MessageActivity.class.getName()));
		final ListView lv = (ListView) a.findViewById(R.id.lv_message);
		settle("message", () -> lv.getCount() == 1);
		assertTrue(texts(a).contains("您的问题“\n三十岁开始养老规划晚吗\n”有了新的回复:\n“不晚，越早越好”"));
		lv.getChildAt(0).performClick();
		assertEquals(url, page(a).getStringExtra("url"));
	}

	@Test
	public void searchByChipOpensTypedPagesAndANoHitSearchEmptiesTheList() {
		login("13910000015");
		final SearchActivity a = start(new Intent("com.calmerio.ui.SearchActivity"));
		// The chips come from the server, so the test waits until the "基金" chip exists.
		settle("chips", () -> find(a.findViewById(R.id.clv_label), "基金") != null);
		click(a, R.id.iv_search);
		// With the word still empty, tapping search must leave the latest dialog hidden.
		assertFalse("an empty word is not searched", ShadowDialog.getLatestDialog().isShowing());
		// Tapping a chip fills the search field and runs the search.
		find(a.findViewById(R.id.clv_label), "基金").performClick();
		final ListView lv = (ListView) a.findViewById(R.id.lv_search);
		settle("results", () -> lv.getVisibility() == View.VISIBLE && lv.getCount() > 0);
		assertEquals("基金", ((TextView) a.findViewById(R.id.et_search)).getText().toString());
		assertTrue(texts(a).contains("基金定投的三个误区"));
		lv.performItemClick(null, 0, 0);
		Intent p = page(a);
		assertEquals("高手视角", p.getStringExtra("type"));
		assertEquals(server.baseUrl() + "/h5/article/2", p.getStringExtra("url"));
		type(a, R.id.et_search, "无此关键词");
		click(a, R.id.iv_search);
		// A word with no hits shows a toast and empties the list instead of keeping the earlier
		// results.
		awaitToast("没有数据");
		assertEquals(0, lv.getCount());
	}

	/** D9: WenDaFragment's view back from the back stack shows its two pages again, once. */
	@Test
	public void wenDaPagesShowOnceAfterTheBackStack() {
		// A bare FragmentActivity hosts the fragment in android.R.id.content.
		final FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WenDaFragment()).commitNow();
		settle("hot questions", () -> a.findViewById(R.id.lv_hot_question) != null && a.findViewById(R.id.lv_hot_question).isShown());
		// Replacing the fragment on the back stack destroys its view, and popping builds it again.
		// The adapter must still hold exactly 2 pages, so the pages are not added a second time.
		a.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		a.getSupportFragmentManager().popBackStackImmediate();
		assertEquals(2, ((ViewPager) a.findViewById(R.id.vp_wenda)).getAdapter().getCount());
		settle("hot questions again", () -> a.findViewById(R.id.lv_hot_question) != null && a.findViewById(R.id.lv_hot_question).isShown());
	}

	@Test
	public void favouritesOpenAndSwipeToDelete() {
		User u = login("13910000016");
		// Two favourites: a USER row for expert 9001 and an ARTICLE row for 1, each dated an hour
		// back.
		u.collects.add(collect("d16a", "USER", "9001"));
		u.collects.add(collect("d16b", "ARTICLE", "1"));
		final KeepActivity a = start(new Intent().setClassName("com.calmerio", KeepActivity.class.getName()));
		final ListView lv = (ListView) a.findViewById(R.id.lv_keep);
		settle("rows", () -> lv.getChildCount() == 2);
		assertTrue(texts(a).contains("王理财\n1小时前\n资深理财师"));
		View row = lv.getChildAt(0);
		// A down and an up at the same x of 10 make a tap, which opens the expert's page.
		touch(row, MotionEvent.ACTION_DOWN, 10);
		touch(row, MotionEvent.ACTION_UP, 10);
		Intent p = page(a);
		assertEquals(server.baseUrl() + "/h5/expert/9001", p.getStringExtra("url"));
		assertEquals("高手视角", p.getStringExtra("type"));
		for (int i = 0; i < 2; i++) {
			row = lv.getChildAt(0);
			// The down at x 250, the row scrolled 200 px and the up at 50 form the left swipe that
			// exposes item_delete.
			touch(row, MotionEvent.ACTION_DOWN, 250);
			row.scrollTo(200, 0);
			touch(row, MotionEvent.ACTION_UP, 50);
			row.findViewById(R.id.item_delete).performClick();
			// left is 1 after the first delete and 0 after the second; both the server list and
			// the adapter must shrink.
			final int left = 1 - i;
			settle("deleted", () -> u.collects.size() == left && lv.getCount() == left);
			assertEquals("删除成功", lastToast());
		}
	}

	@Test
	public void twoDeletesBeforeTheFirstReplyDropTheirOwnRows() throws Exception {
		User u = login("13910000017");
		u.collects.add(collect("d16c", "ARTICLE", "1"));
		u.collects.add(collect("d16d", "ARTICLE", "2"));
		u.collects.add(collect("d16e", "USER", "9001"));
		final KeepActivity a = start(new Intent().setClassName("com.calmerio", KeepActivity.class.getName()));
		final ListView lv = (ListView) a.findViewById(R.id.lv_keep);
		settle("rows", () -> lv.getChildCount() == 3);
		lv.getChildAt(0).findViewById(R.id.item_delete).performClick();
		// Waits up to 5 seconds (500 × 10 ms) for the server to drop the first row, then 200 ms
		// more.
		for (int i = 0; i < 500 && u.collects.size() == 3; i++) Thread.sleep(10); // the first reply is on its way
		Thread.sleep(200);
		// If the list still holds 3 rows, position 1 is d16d. Only d16e may remain at the end, so
		// each reply must drop the row it was sent for.
		lv.getChildAt(1).findViewById(R.id.item_delete).performClick();
		settle("deleted", () -> u.collects.size() == 1 && lv.getCount() == 1);
		assertEquals("d16e", ((MyCollectBean.MyCollect) lv.getAdapter().getItem(0)).focusId);
	}

	@Test
	public void aReusedRowOfAnExpertWithoutAvatarShowsTheDefaultHead() {
		// One expert in the shared server data gets an empty face, so its favourite row has no
		// avatar; the value is put back at the end.
		JsonObject expert = server.data().getAsJsonArray("experts").get(2).getAsJsonObject();
		String face = expert.get("face").getAsString();
		expert.addProperty("face", "");
		User u = login("13910000018");
		u.collects.add(collect("d16f", "USER", "9001"));
		u.collects.add(collect("d16g", "USER", "9003"));
		final KeepActivity a = start(new Intent().setClassName("com.calmerio", KeepActivity.class.getName()));
		final ListView lv = (ListView) a.findViewById(R.id.lv_keep);
		settle("rows", () -> lv.getChildCount() == 2);
		View row = lv.getChildAt(0);
		final ImageView head = (ImageView) row.findViewById(R.id.iv_head);
		// Waits until the first row shows a loaded avatar, so the view holds a picture before it
		// is reused.
		settle("avatar", () -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.head_round);
		// Rebinding the same row view to the expert without a face must reset the head to
		// head_round instead of keeping the old picture.
		lv.getAdapter().getView(1, row, lv);
		assertEquals(R.drawable.head_round, shadowOf(head.getDrawable()).getCreatedFromResId());
		expert.addProperty("face", face);
	}

	private static Map<String, Object> collect(String id, String type, String ref) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("id", id);
		m.put("type", type);
		m.put("ref", ref);
		// Time is in seconds, 3600 back, which the list shows as one hour ago.
		m.put("time", System.currentTimeMillis() / 1000 - 3600);
		return m;
	}

	private static void touch(View v, int action, float x) {
		long t = SystemClock.uptimeMillis();
		// The down and event times are both now; y is fixed at 10 and metaState is 0.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, 10, 0);
		v.dispatchTouchEvent(e);
		// The event is returned to the pool once the view has handled it.
		e.recycle();
	}

}
