/*
 * Exercises the Me tab of MainActivity and the profile, calendar and profile-completion screens it
 * leads to, against the stub server. Most tests go through meTab, which logs in with
 * HttpsUtils.shortcutLogin and seeds nickname, gender, QQ and an optional investment on the server
 * user. It then waits for the config and the self data before opening the tab. profile builds on
 * meTab and opens ModifyInfoActivity through an ActivityController, so a test can pause and resume
 * it. Each editing test follows the started screen, types and clicks, then checks both the toast
 * and the field stored on the server user.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calmerio.app.GsbApplication;
import com.calmerio.net.HttpsUtils;
import com.calmerio.stub.User;
import com.calmerio.ui.CalendarActivity2;
import com.calmerio.ui.LoginAndRegisterActivity;
import com.calmerio.ui.ModifyInfoActivity;
import com.calmerio.ui.SetDataActivity;
import com.calmerio.ui.SetEmailActivity;
import com.calmerio.ui.SetGenderActivity;
import com.calmerio.ui.SetInfoActivity;
import com.calmerio.ui.ShowWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** E23-E34: the Me tab of MainActivity, its pages, the repayment calendar and the profile screens. */
public class NewMeTest extends JobTest {

	/** E23-E28: every row of the Me tab asks a logged-out user to log in first. */
	@Test
	public void meRowsNeedLogin() {
		// Nobody is logged in here, so every Me row must redirect to the login screen.
		MainActivity main = start(new Intent("com.calmerio.MainActivity"));
		click(main, R.id.ll_item4);
		for (int id : new int[] {R.id.ll_me_recharge, R.id.ll_me_wd, R.id.ll_me_invote, R.id.ll_me_borrow, R.id.rl_stream,
				R.id.rl_item_autobid, R.id.rl_huikuanrili, R.id.rl_modify}) {
			click(main, id);
			// The rows start activities by action, so resolve turns the intent into the class the
			// system would pick.
			assertEquals(LoginAndRegisterActivity.class.getName(), resolve(shadowOf(main).getNextStartedActivity()));
		}
	}

	/** E23-E26: each row opens its page with the user id (and its suffix); recharge closes at its result page. */
	@Test
	public void meRowsOpenTheirPages() {
		MainActivity main = meTab("13900000201", null);
		// Every page URL ends with this suffix built from the logged-in id; for example, uid 42
		// gives "&uid=42".
		String uid = "&uid=" + GsbApplication.getUserId_2();
		// Each row holds the view id, the expected URL (config value plus the uid suffix, with
		// recharge adding &flag=2 and auto-bid &state=1) and the page title.
		Object[][] rows = {
				{R.id.ll_me_recharge, GsbApplication.getCnfData().RCHG_URL + uid + "&flag=2", "充值"},
				{R.id.ll_me_wd, GsbApplication.getCnfData().WD_URL + uid, "提现"},
				{R.id.ll_me_invote, GsbApplication.getCnfData().GSB_INVEST_RECORD + uid, "我的投资"},
				{R.id.ll_me_borrow, GsbApplication.getCnfData().GSB_BORROW_URL + uid, "我的借款"},
				{R.id.rl_stream, GsbApplication.getCnfData().GSB_INVEST_STREAM + uid, "交易记录"},
				{R.id.rl_item_autobid, GsbApplication.getCnfData().AUTO_BID_URL + uid + "&state=1", "自动投标"}};
		for (Object[] row : rows) {
			click(main, (Integer) row[0]);
			ShowWebActivity web = follow(main);
			assertEquals(row[1], loaded(web));
			// The title is trimmed, so padding in the layout text does not matter.
			assertEquals(row[2], ((TextView) web.findViewById(R.id.tv_title)).getText().toString().trim());
		}
		click(main, R.id.ll_me_recharge);
		ShowWebActivity web = follow(main);
		WebView wv = (WebView) web.findViewById(R.id.wv_show_web);
		String result = GsbApplication.getCnfData().RCHG_RESULT_URL + "?state=ok";
		// No page really loads under the test, so onPageStarted is called directly on the view's
		// client. The activity must finish as soon as a page starts at the result URL, query
		// included.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, result, null);
		assertTrue(web.isFinishing());
	}

	/**
	 * E27: a session the server no longer knows is refused with a toast; on the first good visit
	 * the month shows its repayments and a tapped day its rows.
	 */
	@Test
	@Config(qualifiers = "w360dp-h720dp")
	public void repaymentCalendar() {
		// The investment ends today at 23:59, so its repayment falls in the current month and on
		// today's date.
		Calendar end = Calendar.getInstance();
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		Map<String, Object> inv = new HashMap<String, Object>();
		inv.put("name", "日历测试宝");
		inv.put("fund", 1000.0);
		inv.put("rate", 10.0);
		inv.put("days", 30.0);
		// Start is in seconds, 30 days of 86400 seconds before the end. The expected 1008.22
		// matches 1000 plus 10% a year for 30 of 365 days (8.22), rounded to cents.
		inv.put("start", end.getTimeInMillis() / 1000 - 30 * 86400);
		MainActivity main = meTab("13900000202", inv);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		String session = prefs.getString("3.1.0_loginData", null);
		String uid = GsbApplication.getUserId_2();
		// The uid in the saved session JSON is replaced with 1, which the server does not know, so
		// the calendar's request is refused.
		GsbApplication.saveDataForSharedPreferences("3.1.0_loginData", session.replace("\"uid\":\"" + uid + "\"", "\"uid\":\"1\""));
		click(main, R.id.rl_huikuanrili);
		follow(main);
		waitForToast("用户ID不合法");
		// The real session is put back before the second visit, which must then load normally.
		GsbApplication.saveDataForSharedPreferences("3.1.0_loginData", session);
		click(main, R.id.rl_huikuanrili);
		final CalendarActivity2 cal = follow(main);
		// Calendar.MONTH counts from 0, so January gives "1月".
		final String month = (end.get(Calendar.MONTH) + 1) + "月";
		waitUntil("month summary", () -> texts(cal).contains(month + "待回款1笔\n1008.22元"));
		// The first child of calendar_view is taken as the shown month's grid, and the day cell is
		// found by its number text.
		ViewGroup monthView = (ViewGroup) ((ViewGroup) cal.findViewById(R.id.calendar_view)).getChildAt(0);
		find(monthView, String.valueOf(end.get(Calendar.DAY_OF_MONTH))).performClick();
		idle();
		assertTrue(texts(cal).contains("日历测试宝\n1008.22元"));
	}

	/** E28, E30: the profile shows the account; a nickname is checked, saved and shown on return. */
	@Test
	public void profileAndNickname() {
		ActivityController<ModifyInfoActivity> c = profile("13900000203");
		ModifyInfoActivity mod = c.get();
		// The profile shows the seeded values: gender "2" appears as the female label, and the
		// email row reads as unset.
		assertTrue(texts(mod).contains("昵称\n老张\n性别\n女\nQQ\n10001\n邮箱\n未设置"));
		click(mod, R.id.rl_item_name);
		SetInfoActivity set = follow(mod);
		assertEquals("老张", ((TextView) set.findViewById(R.id.et_info)).getText().toString());
		// The unchanged nickname is refused locally without a request.
		click(set, R.id.tv_next);
		assertEquals("资料无修改", lastToast());
		// One Chinese character counts as 2, below the minimum of 4; the three characters below
		// count 6 and pass.
		type(set, R.id.et_info, "张");
		click(set, R.id.tv_next);
		assertEquals("请输入4~24个字符,一个汉字为2个字符", lastToast());
		type(set, R.id.et_info, "张大山");
		click(set, R.id.tv_next);
		waitForToast("昵称修改成功");
		assertTrue(set.isFinishing());
		assertEquals("张大山", server.user("13900000203").nick);
		// The new nickname must appear after pause and resume, so the profile refreshes when the
		// screen resumes.
		c.pause().resume();
		waitUntil("new nickname", () -> texts(mod).contains("昵称\n张大山"));
	}

	/** E29: a picture from the gallery, cropped, becomes the avatar; without storage the camera is refused. */
	@Test
	public void avatar() {
		ModifyInfoActivity mod = profile("13900000204").get();
		// With external storage removed, the camera choice is refused with a toast and starts
		// nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(mod, R.id.rl_item_head);
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
		assertEquals("没有储存卡", lastToast());
		click(mod, R.id.rl_item_head);
		Dialog dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), "从相册选择").performClick();
		ShadowActivity sa = shadowOf(mod);
		Intent pick = sa.getNextStartedActivityForResult().intent;
		// A gallery result carrying a content URI makes the screen ask for a crop next.
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap face = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap in its data extra, and that bitmap is what gets
		// uploaded.
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
		waitForToast("修改成功");
		assertTrue(mod.isFinishing());
		User u = server.user("13900000204");
		assertTrue(u.face.contains("/upload/"));
		// The last upload the stub recorded must belong to this user.
		assertEquals(u.uid, server.uploads().get(server.uploads().size() - 1).uid);
	}

	/** E31: an empty QQ is refused here, a malformed one by the server; a number is saved. */
	@Test
	public void qq() {
		ModifyInfoActivity mod = profile("13900000205").get();
		click(mod, R.id.rl_item_qq);
		SetInfoActivity set = follow(mod);
		// An empty field is refused locally.
		type(set, R.id.et_info, "");
		click(set, R.id.tv_next);
		assertEquals("输入不能为空", lastToast());
		// "0123" passes the local check but the server refuses it, so the screen stays open.
		type(set, R.id.et_info, "0123");
		click(set, R.id.tv_next);
		waitForToast("QQ不合法");
		assertTrue(!set.isFinishing());
		type(set, R.id.et_info, "765432109");
		click(set, R.id.tv_next);
		waitForToast("QQ号码修改成功");
		assertTrue(set.isFinishing());
		assertEquals("765432109", server.user("13900000205").qq);
	}

	/** E32: a bad address is refused; a good one gets a code; a short or wrong code is refused, the right one sets it. */
	@Test
	public void email() {
		ModifyInfoActivity mod = profile("13900000206").get();
		click(mod, R.id.rl_item_mail);
		SetInfoActivity set = follow(mod);
		// A domain without a dot is refused locally.
		type(set, R.id.et_info, "zhang@example");
		click(set, R.id.tv_next);
		assertEquals("请输入正确的邮箱", lastToast());
		type(set, R.id.et_info, "zhang@example.cn");
		click(set, R.id.tv_next);
		waitForToast("邮箱验证码发送成功,请注意查收");
		SetEmailActivity code = follow(set);
		// Three digits fail the local length check.
		type(code, R.id.et_code, "123");
		click(code, R.id.tv_next);
		assertEquals("请输入正确的验证码", lastToast());
		String sent = server.lastCode("zhang@example.cn");
		// Picks a six-digit code certain to differ from the one sent, so the server, not the local
		// check, refuses it.
		type(code, R.id.et_code, sent.equals("000000") ? "111111" : "000000");
		click(code, R.id.tv_next);
		waitForToast("邮箱验证码错误");
		type(code, R.id.et_code, sent);
		click(code, R.id.tv_next);
		waitForToast("邮箱设置成功");
		assertTrue(code.isFinishing());
		assertEquals("zhang@example.cn", server.user("13900000206").email);
	}

	/** E33: tapping the current gender sends nothing; the other one is saved. */
	@Test
	public void gender() {
		ModifyInfoActivity mod = profile("13900000207").get();
		click(mod, R.id.rl_item_sex);
		SetGenderActivity set = follow(mod);
		// The seeded gender "2" shows the mark on woman; tapping it again sends nothing, while man
		// is stored on the server as "1".
		assertEquals(View.VISIBLE, set.findViewById(R.id.iv_woman).getVisibility());
		click(set, R.id.rl_woman);
		assertTrue(!set.isFinishing());
		click(set, R.id.rl_man);
		waitForToast("性别修改成功");
		assertTrue(set.isFinishing());
		assertEquals("1", server.user("13900000207").gender);
	}

	/** E28-E33: before a profile is loaded, its rows open nothing. */
	@Test
	public void profileRowsWaitForTheProfile() {
		// Started by action with no login, so no profile ever arrives and no row may start
		// anything.
		ModifyInfoActivity mod = start(new Intent("com.calmerio.ui.UserManagerActivity"));
		for (int row : new int[] {R.id.rl_item_name, R.id.rl_item_sex, R.id.rl_item_qq, R.id.rl_item_mail}) click(mod, row);
		assertEquals(null, shadowOf(mod).getNextStartedActivity());
	}

	/** E34: a too short or malformed nickname is refused; nickname and gender are saved, the red-packet page opens. */
	@Test
	public void completeProfile() {
		// Logs in without opening MainActivity; the config is needed for the bonus URL checked at
		// the end.
		login("13900000208");
		waitUntil("config", () -> GsbApplication.getCnfData() != null);
		SetDataActivity set = start(new Intent().setClassName("com.calmerio", SetDataActivity.class.getName()));
		// "ab" counts 2, below the minimum of 4.
		type(set, R.id.et_name, "ab");
		click(set, R.id.tv_next);
		assertEquals("请输入4~24个字符,一个汉字为2个字符", lastToast());
		// Long enough, but the space is refused by the server, so this toast is polled.
		type(set, R.id.et_name, "ab cd");
		click(set, R.id.tv_next);
		waitForToast("昵称只支持汉字、字母、数字及“-”、“_”组合");
		// "小明ab" counts 2+2+1+1 = 6.
		type(set, R.id.et_name, "小明ab");
		click(set, R.id.rl_woman);
		click(set, R.id.tv_next);
		final User u = server.user("13900000208");
		// The page opens while the gender request may still be in flight, so the gender is polled
		// on its own afterwards.
		waitUntil("bonus page", () -> shadowOf(set).peekNextStartedActivity() != null);
		ShowWebActivity web = follow(set);
		assertEquals(GsbApplication.getCnfData().GSB_BONUS_BILL + "&uid=" + u.uid, loaded(web));
		assertEquals("小明ab", u.nick);
		waitUntil("gender saved", () -> "2".equals(u.gender));
	}

	/** E34: leaving the step (Back ends in finish) opens the main screen and closes the step. */
	@Test
	public void leavingCompleteProfileClosesIt() {
		SetDataActivity set = start(new Intent().setClassName("com.calmerio", SetDataActivity.class.getName()));
		// Calling finish directly stands in for Back; finishing must start MainActivity.
		set.finish();
		assertTrue(set.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

	/** E34 with the session gone: the refused gender is tried three times, not without end. */
	@Test
	public void refusedGenderIsNotRetriedWithoutEnd() {
		// Nobody is logged in, so the server refuses the gender request that follows the nickname.
		SetDataActivity set = start(new Intent().setClassName("com.calmerio", SetDataActivity.class.getName()));
		type(set, R.id.et_name, "小明ab");
		click(set, R.id.tv_next);
		// The retrying thread is recognised by its nested class name.
		final String retry = SetDataActivity.class.getName() + "$DoSetGenderThread";
		waitUntil("the gender tries to end", () -> {
			// Climbs to the root thread group so enumerate sees every live thread.
			ThreadGroup all = Thread.currentThread().getThreadGroup();
			while (all.getParent() != null) all = all.getParent();
			// activeCount is only an estimate and enumerate drops threads that do not fit, so 16
			// spare slots are added. The loop then walks the filled entries from last to first.
			Thread[] live = new Thread[all.activeCount() + 16];
			for (int i = all.enumerate(live); i-- > 0; ) if (live[i].getClass().getName().equals(retry)) return false;
			return true;
		});
	}

	/**
	 * Seeds the user with password abc123 and logs in through the app's own HTTP code with a null
	 * context; state "200" means accepted.
	 */
	private static User login(String phone) {
		User u = server.addUser(phone, "abc123");
		assertEquals("200", HttpsUtils.shortcutLogin(null, phone, "abc123").state);
		return u;
	}

	/** Logs in through /Login/doLogin and opens the Me tab of MainActivity until the profile is loaded. */
	private static MainActivity meTab(String phone, Map<String, Object> investment) {
		User u = login(phone);
		u.nick = "老张";
		u.gender = "2";
		u.qq = "10001";
		if (investment != null) u.investments.add(investment);
		waitUntil("config", () -> GsbApplication.getCnfData() != null);
		MainActivity main = start(new Intent("com.calmerio.MainActivity"));
		click(main, R.id.ll_item4);
		// getSelfData is set once the Me tab's profile request has come back, and idle then lets
		// the screen bind it.
		waitUntil("profile", () -> GsbApplication.getSelfData() != null);
		idle();
		return main;
	}

	/** Me tab, rl_modify: the profile screen, shown with a controller so it can be resumed. */
	private static ActivityController<ModifyInfoActivity> profile(String phone) {
		MainActivity main = meTab(phone, null);
		click(main, R.id.rl_modify);
		// The started intent is handed to a new controller instead of being followed, so the test
		// owns the screen's lifecycle.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ModifyInfoActivity.class.getName(), resolve(next));
		final ActivityController<ModifyInfoActivity> c = Robolectric.buildActivity(ModifyInfoActivity.class, next).setup();
		// Waits for the seeded nickname, which shows that the profile has been loaded into the
		// screen.
		waitUntil("profile shown", () -> texts(c.get()).contains("老张"));
		return c;
	}

	/** The activity class the system starts for this intent. */
	private static String resolve(Intent intent) {
		// Flags 0; activityInfo.name is the class of the matched activity.
		return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	private static String loaded(Activity web) {
		// The URL most recently passed to the screen's web view, read from its shadow.
		return shadowOf((WebView) web.findViewById(R.id.wv_show_web)).getLastLoadedUrl();
	}

}
