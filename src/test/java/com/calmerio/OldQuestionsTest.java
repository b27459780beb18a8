/*
 * Exercises the old Q&A side of `SlideMainActivity`. `login` drives the `Login` screen and builds
 * the main activity from the intent it starts; tests then work the hot, newest, expert-article,
 * expert and search lists. Most checks read the "uri" extra of the `WebViewH5` intent a row opens,
 * via `opened`. Row positions matter: position 1 holds an ad row and content starts at position 2,
 * except in the search list, whose results start at 0. Tests that change the server's shared data
 * put it back in `finally`. Offline and slow-network cases use `serverDown` and a lock on
 * `server`.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmerio.bean.NewQuestionBean;
import com.calmerio.ui.ExpertInfo;
import com.calmerio.ui.ExpertList;
import com.calmerio.ui.Login;
import com.calmerio.ui.QestionSend;
import com.calmerio.ui.QuestionDetail;
import com.calmerio.ui.ReplyDetail;
import com.calmerio.ui.ReplySend;
import com.calmerio.ui.ShijiaoDetail;
import com.calmerio.ui.SlideMainActivity;
import com.calmerio.ui.WebViewH5;
import com.calmerio.view.PullToRefreshListView;
import com.calmerio.view.TagView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** D1-D8: the old Q&A, experts and search, from SlideMainActivity after an old login. */
public class OldQuestionsTest extends JobTest {

	/** Logs in through the old Login screen and starts the SlideMainActivity it opens. */
	private static ActivityController<SlideMainActivity> login(String phone) {
		// Registers the phone with the password typed below. A mismatch would keep `Login` from
		// finishing.
		server.addUser(phone, "123456");
		final Login login = start(new Intent().setClassName("com.calmerio", Login.class.getName()));
		type(login, R.id.login_phone_edit, phone);
		type(login, R.id.login_psw_edit, "123456");
		click(login, R.id.login_btn);
		// `Login` finishing marks success. Its next started intent is the main screen, built with
		// `setup` so it runs through create, start and resume.
		settle("login", () -> login.isFinishing());
		ActivityController<SlideMainActivity> main = Robolectric.buildActivity(SlideMainActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		final ListView hot = (ListView) main.get().findViewById(R.id.list_hot);
		// Callers get a main screen whose hot list already holds more than its fixed rows.
		settle("hot list", () -> hot.getCount() > 3);
		return main;
	}



	/** The uri the activity opened WebViewH5 with. */
	private static String opened(Activity from) {
		// `getNextStartedActivity` consumes the intent, so each call checks one new start. A null
		// fails with the screen's name.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " opened nothing", i);
		assertEquals(WebViewH5.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("uri");
	}


	@Test
	public void hotAndNewestListsOpenQuestionsAndAds() {
		SlideMainActivity main = login("13920000001").get();
		final ListView hot = (ListView) main.findViewById(R.id.list_hot);
		// The first page is thirteen rows, written as 2 + 10 + 1.
		assertEquals(2 + 10 + 1, hot.getCount());
		// scrolling to the footer asks for 20 items
		hot.smoothScrollToPosition(hot.getCount() - 1);
		// Only a count above the first page shows that more rows were loaded.
		settle("more", () -> hot.getCount() > 2 + 10 + 1);
		// Position 2 opens a question page and position 1 the ad page.
		hot.performItemClick(null, 2, 0);
		assertEquals(server.baseUrl() + "/h5/question/3", opened(main));
		hot.performItemClick(null, 1, 0);
		assertEquals(server.baseUrl() + "/h5/act/1", opened(main));

		find(main.findViewById(R.id.id_indicator), "最新").performClick();
		final ListView news = (ListView) main.findViewById(R.id.list_new);
		settle("newest", () -> news.getCount() > 3);
		// The item is read from the adapter before the click, so the URL can be checked against
		// its id.
		NewQuestionBean.KeyList first = (NewQuestionBean.KeyList) news.getItemAtPosition(2);
		news.performItemClick(null, 2, 0);
		assertEquals(server.baseUrl() + "/h5/question/" + first.id, opened(main));
		news.performItemClick(null, 1, 0);
		// The newest list's row 1 must start nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		final SlideMainActivity m = main;
		settle("JBP view", () -> texts(m).contains("稳盈宝1号"));
	}

	@Test
	public void askingNeedsTextKindAndTagThenTopsTheNewestList() {
		ActivityController<SlideMainActivity> main = login("13920000002");
		// Pausing main before `QestionSend` opens lets the `resume` after the send trigger the
		// refresh that puts the new question at position 2.
		tap(main.get(), R.id.head_right);
		main.pause();
		final QestionSend qs = follow(main.get());
		settle("tags", () -> find(qs.findViewById(R.id.tag_list_view), "股票") != null);
		type(qs, R.id.question_send_content, "基金定投每月投多少合适");
		tap(qs, R.id.send_btn);
		// Content alone is not enough: without kind and tag the send only toasts `all_must_input`.
		assertEquals(qs.getString(R.string.all_must_input), lastToast());
		type(qs, R.id.question_kind_option, "基金");
		View tag = find(qs.findViewById(R.id.tag_list_view), "股票");
		while (!(tag instanceof TagView)) tag = (View) tag.getParent();
		tag.performClick();
		tap(qs, R.id.send_btn);
		settle("sent", () -> qs.isFinishing());
		main.resume();
		final ListView news = (ListView) main.get().findViewById(R.id.list_new);
		settle("refreshed", () -> news.getCount() > 3
				&& "基金定投每月投多少合适".equals(((NewQuestionBean.KeyList) news.getItemAtPosition(2)).question));
		assertEquals("基金", ((NewQuestionBean.KeyList) news.getItemAtPosition(2)).item_value);
	}

	@Test
	public void expertArticlesAndTeamOpenTheirPages() {
		SlideMainActivity main = login("13920000003").get();
		// `OnMenuClick` is called directly with the menu view, the same entry the menu uses.
		main.OnMenuClick(main.findViewById(R.id.tv_menu_2));
		final ListView sj = (ListView) main.findViewById(R.id.list_shijiao);
		settle("articles", () -> sj.getCount() > 3);
		sj.performItemClick(null, 2, 0);
		Intent i = shadowOf(main).getNextStartedActivity();
		// An article row carries three extras: the article page, the expert's site and the
		// show_expert flag.
		assertEquals(server.baseUrl() + "/h5/article/1", i.getStringExtra("uri"));
		assertEquals(server.baseUrl() + "/h5/expert/9001/site", i.getStringExtra("site"));
		assertTrue(i.getBooleanExtra("show_expert", false));
		sj.performItemClick(null, 1, 0);
		assertEquals(server.baseUrl() + "/h5/act/2", opened(main));

		tap(main, R.id.head_right);
		final ExpertList experts = follow(main);
		final ListView el = (ListView) experts.findViewById(R.id.list_expert);
		settle("experts", () -> el.getCount() > 2);
		// Name and title are checked as one text joined by a newline.
		assertTrue(texts(experts).contains("王理财\n资深理财师"));
		// Position 1 is the first expert.
		el.performItemClick(null, 1, 0);
		assertEquals(server.baseUrl() + "/h5/expert/9001", opened(experts));
	}

	/** D3: without an ad for the expert articles, a tap on their ad row does nothing. */
	@Test
	public void expertArticlesWithoutAnAdIgnoreTheAdRow() {
		// Removes the articles' ad from the shared server data. The `finally` puts it back so
		// later tests see it again.
		JsonElement ad = server.data().getAsJsonObject("ads").remove("gsb_sj_01");
		try {
			SlideMainActivity main = login("13920000007").get();
			main.OnMenuClick(main.findViewById(R.id.tv_menu_2));
			final ListView sj = (ListView) main.findViewById(R.id.list_shijiao);
			settle("articles", () -> sj.getCount() > 3);
			sj.performItemClick(null, 1, 0);
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			server.data().getAsJsonObject("ads").add("gsb_sj_01", ad);
		}
	}

	@Test
	public void searchIgnoresAnEmptyWordAndOpensResults() throws Exception {
		SlideMainActivity main = login("13920000004").get();
		main.OnMenuClick(main.findViewById(R.id.tv_menu_7));
		final ListView sl = (ListView) main.findViewById(R.id.serach_list);
		click(main, R.id.search_btn);
		// After two idle seconds an empty word must have produced no toast and left only the
		// list's single row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(lastToast());
		assertEquals(1, sl.getCount());
		type(main, R.id.search_content, "基金");
		click(main, R.id.search_btn);
		settle("results", () -> sl.getCount() > 1);
		assertTrue(texts(main).contains("基金定投的三个误区"));
		// Search results start at position 0.
		sl.performItemClick(null, 0, 0);
		assertEquals(server.baseUrl() + "/h5/expert/9002", opened(main));
		// a search with no hits has answered, but the screen has not shown it yet: a tap opens the row shown
		type(main, R.id.search_content, "无此词");
		click(main, R.id.search_btn);
		// The sleep lets the answer arrive while the main looper is not run, so the list still
		// holds the earlier result row.
		Thread.sleep(1000);
		sl.performItemClick(null, 0, 0);
		assertEquals(server.baseUrl() + "/h5/expert/9002", opened(main));
	}

	/** A tap on a row while a pull-to-refresh is loading (slow network) opens the row shown. */
	@Test
	public void tapDuringAReloadDoesNotCrash() throws Exception {
		SlideMainActivity main = login("13920000005").get();
		final PullToRefreshListView hot = (PullToRefreshListView) main.findViewById(R.id.list_hot);
		hot.performItemClick(null, 2, 0);
		String hotRow = opened(main);
		find(main.findViewById(R.id.id_indicator), "最新").performClick();
		final PullToRefreshListView news = (PullToRefreshListView) main.findViewById(R.id.list_new);
		settle("newest", () -> news.getCount() > 3);
		news.performItemClick(null, 2, 0);
		String newsRow = opened(main);
		main.OnMenuClick(main.findViewById(R.id.tv_menu_2));
		final PullToRefreshListView sj = (PullToRefreshListView) main.findViewById(R.id.list_shijiao);
		settle("articles", () -> sj.getCount() > 3);
		sj.performItemClick(null, 2, 0);
		String sjRow = opened(main);
		// The refreshes start and the rows are tapped inside `synchronized(server)`, so each list
		// is tapped while its reload is pending. Each tap must open the same page as before the
		// refresh.
		synchronized (server) {
			hot.clickRefresh();
			news.clickRefresh();
			sj.clickRefresh();
			Thread.sleep(300);
			hot.performItemClick(null, 2, 0);
			assertEquals(hotRow, opened(main));
			news.performItemClick(null, 2, 0);
			assertEquals(newsRow, opened(main));
			sj.performItemClick(null, 2, 0);
			assertEquals(sjRow, opened(main));
		}
		// After the lock is released the reloads must finish and refill all three lists.
		settle("reloaded", () -> hot.getCount() > 3 && news.getCount() > 3 && sj.getCount() > 3);
	}

	/** D1, D5, D6, E11: a pull while the network is down keeps the rows shown and says so. */
	@Test
	public void aPullWithoutNetworkKeepsTheRowsAndSaysSo() {
		SlideMainActivity main = login("13920000006").get();
		final PullToRefreshListView hot = (PullToRefreshListView) main.findViewById(R.id.list_hot);
		main.OnMenuClick(main.findViewById(R.id.tv_menu_2));
		final PullToRefreshListView sj = (PullToRefreshListView) main.findViewById(R.id.list_shijiao);
		settle("articles", () -> sj.getCount() > 3);
		tap(main, R.id.head_right);
		// `ExpertList` opens over main, and its list is kept so it can be refreshed offline along
		// with the main screen's lists.
		final PullToRefreshListView el = (PullToRefreshListView) ((ExpertList) follow(main)).findViewById(R.id.list_expert);
		settle("experts", () -> el.getCount() > 2);
		main.OnMenuClick(main.findViewById(R.id.tv_menu_3));
		final PullToRefreshListView jbp = (PullToRefreshListView) main.findViewById(R.id.list_baopen);
		settle("projects", () -> jbp.getCount() > 2);
		serverDown(() -> {
			// The count is taken and the toasts reset per list, so each no-network toast and row
			// check belongs to that list's own pull.
			for (final PullToRefreshListView lv : new PullToRefreshListView[] {hot, sj, el, jbp}) {
				final int rows = lv.getCount();
				ShadowToast.reset();
				lv.clickRefresh();
				settle("the no-network toast", () -> "没有网络或数据解析错误".equals(lastToast()));
				assertEquals(rows, lv.getCount());
			}
		});
	}

	@Test
	public void nativeReplyAndDetailScreensShowAsWritten() {
		// The reply screens are started straight from intents with their extras, with no server
		// data behind them.
		ReplyDetail rd = start(new Intent().setClassName("com.calmerio", ReplyDetail.class.getName())
				.putExtra("title", "理财和买保险哪个应该先做？").putExtra("msg", "先配齐基础保障").putExtra("flw", "3"));
		assertTrue(texts(rd).contains("理财和买保险哪个应该先做？"));
		rd.findViewById(R.id.reply_detail_opt).performClick();
		settle("agreed", () -> "12".equals(((TextView) rd.findViewById(R.id.reply_detail_opt)).getText().toString()));
		tap(rd, R.id.reply_send_btn);
		ReplySend rs = follow(rd);
		// The title button on an empty `ReplySend` must start nothing.
		rs.findViewById(R.id.title_right).performClick();
		assertNull(shadowOf(rs).getNextStartedActivity());

		ShijiaoDetail sd = start(new Intent().setClassName("com.calmerio", ShijiaoDetail.class.getName())
				.putExtra("title", "基金定投的三个误区").putExtra("name", "李投资").putExtra("content", "定投不是万能的"));
		assertTrue(texts(sd).contains("基金定投的三个误区"));
		assertEquals(1 + 5, ((ListView) sd.findViewById(R.id.list_shijiao_reply)).getCount());
		ExpertInfo ei = start(new Intent().setClassName("com.calmerio", ExpertInfo.class.getName())
				.putExtra("name", "王理财").putExtra("content", "资深理财师"));
		assertTrue(texts(ei).contains("王理财"));
		// `QuestionDetail` is started with no extras at all and must come up.
		start(new Intent().setClassName("com.calmerio", QuestionDetail.class.getName()));
	}

	@Test
	public void replyDetailShowsTheFavouriteCountItIsGiven() {
		ReplyDetail rd = start(new Intent().setClassName("com.calmerio", ReplyDetail.class.getName())
				.putExtra("title", "理财和买保险哪个应该先做？").putExtra("fav", "5"));
		// The "fav" extra is shown exactly as given.
		assertEquals("5", ((TextView) rd.findViewById(R.id.reply_detail_fav)).getText().toString());
	}
}
