/*
 * Checks the app's web-page screens and MainActivity's routing. Each test starts an activity from
 * an intent and then acts on it through Robolectric shadows, calling the web view's client or its
 * registered JavaScript object directly. It reads back the last loaded URL, the latest toast, the
 * next started activity or whether the screen is finishing. Tests whose page URL carries the uid
 * log in with loginNew first, and cnf waits for the start-up config before reading it.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.calmerio.app.GsbApplication;
import com.calmerio.bean.CnfListBean;
import com.calmerio.bean.LoginBean;
import com.calmerio.interfaces.WebAppInterface;
import com.calmerio.net.HttpsUtils;
import com.calmerio.stub.User;
import com.calmerio.ui.ShowWebActivity;
import com.calmerio.ui.WebViewH5;
import com.calmerio.ui.fragment.ProductFragment_new;
import com.calmerio.util.UrlUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

/** F5 WebViewH5 bridge, F6 ShowWebActivity, F7 UrlUtils.isFinish, F8 sharing, F9 MainActivity extras, F10 Discover refresh. */
public class PagesTest extends JobTest {

	/** Logs in on the new API (B2's call) and returns the uid. */
	private static String loginNew(User u) {
		// Asserting state "200" here stops a failed login at once, rather than later through a
		// null uid in a URL check.
		LoginBean b = HttpsUtils.shortcutLogin(null, u.phone, u.password);
		assertEquals("200", b.state);
		return b.uid;
	}

	private static Intent page(String url) {
		return new Intent("com.calmerio.ui.ShowWebActivity").putExtra("url", url);
	}

	private static WebView web(Activity a, int id) {
		return (WebView) a.findViewById(id);
	}

	/** The config the start-up sync (F1) caches. */
	private static CnfListBean.CnfList cnf() {
		// The config arrives from the background start-up sync; read before then it is null, and
		// the callers' field access would throw.
		waitUntil("config", () -> GsbApplication.getCnfData() != null);
		return GsbApplication.getCnfData();
	}

	@Test
	public void h5BridgeToastsTheResultAndCloses() throws Exception {
		WebViewH5 h5 = start(new Intent(RuntimeEnvironment.getApplication(), WebViewH5.class)
				.putExtra("uri", server.baseUrl() + "/h5/card/bind?uid=1").putExtra("fresh", true));
		// The object is found by the name it is registered under and toShare is called by
		// reflection, because its type is not referenced here; setAccessible lets the call through
		// when its class is not public.
		Object bridge = shadowOf(web(h5, R.id.h5_webview)).getJavascriptInterface("android_share");
		Method toShare = bridge.getClass().getMethod("toShare", String.class);
		toShare.setAccessible(true);
		// "-4" must leave the page open, while "3" toasts the success text and finishes it.
		toShare.invoke(bridge, "-4");
		assertFalse(h5.isFinishing());
		toShare.invoke(bridge, "3");
		assertEquals("绑卡成功！", lastToast());
		assertTrue(h5.isFinishing());
	}

	@Test
	public void showWebOpensThePageWithTitleUidAndExtra() {
		String uid = loginNew(server.addUser("13900000601", "123456"));
		String url = server.baseUrl() + "/h5/user/recharge?from=app";
		ShowWebActivity a = start(page(url).putExtra("type", "充值").putExtra("addId", true).putExtra("extra", "&flag=2"));
		assertEquals("充值", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		// Worked example: the url already holds "?from=app", so the uid joins with "&uid=" and the
		// extra "&flag=2" is appended as given, giving ".../recharge?from=app&uid=<uid>&flag=2".
		assertEquals(url + "&uid=" + uid + "&flag=2", shadowOf(web(a, R.id.wv_show_web)).getLastLoadedUrl());
	}

	@Test
	public void showWebClosesAtAResultUrl() {
		String resultUrl = cnf().RCHG_RESULT_URL;
		ShowWebActivity a = start(page(server.baseUrl() + "/h5/user/recharge?from=app"));
		WebView w = web(a, R.id.wv_show_web);
		// Calling onPageStarted on the client simulates a navigation: another page on the host
		// keeps the screen, while the configured result URL with a query after it still closes it.
		shadowOf(w).getWebViewClient().onPageStarted(w, server.baseUrl() + "/h5/user/recharge/step2", null);
		assertFalse(a.isFinishing());
		shadowOf(w).getWebViewClient().onPageStarted(w, resultUrl + "?order=9", null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void isFinishMatchesResultUrlsAndNotifyServices() {
		assertTrue(UrlUtils.isFinish(cnf().UMP_BIND_BANK_CARD_RESULT_URL + "?ok=1"));
		assertTrue(UrlUtils.isFinish("http://pay.example/cb?service=withdraw_apply_notify"));
		assertTrue(UrlUtils.isFinish("http://pay.example/cb?service=recharge_notify"));
		assertTrue(UrlUtils.isFinish("http://pay.example/cb?service=project_tranfer_notify"));
		assertFalse(UrlUtils.isFinish("http://pay.example/cb?service=bind_card"));
		assertTrue(UrlUtils.isFinish(null));
	}

	@Test
	public void pageSharesThroughTheJsBridge() {
		ShowWebActivity a = start(page(server.baseUrl() + "/h5/invite").putExtra("share", true));
		WebAppInterface bridge = (WebAppInterface) shadowOf(web(a, R.id.wv_show_web)).getJavascriptInterface("android_share");
		bridge.toShare(server.baseUrl() + "/h5/invite");
		// The share dialog appears only after the main looper runs, so idle must come before
		// reading the latest dialog.
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitForToast("分享成功");
	}

	@Test
	public void mainActivityOpensTheGivenPageWithTheUid() {
		String uid = loginNew(server.addUser("13900000901", "123456"));
		String url = server.baseUrl() + "/h5/activity/spring";
		MainActivity main = start(new Intent("com.calmerio.MainActivity").putExtra("isOpen", true).putExtra("url", url));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals("com.calmerio.ui.ShowWebActivity", next.getAction());
		ShowWebActivity a = start(next);
		// The url has no query, so here the uid is joined with "?uid=" instead of "&uid=".
		assertEquals(url + "?uid=" + uid, shadowOf(web(a, R.id.wv_show_web)).getLastLoadedUrl());
	}

	@Test
	public void mainActivityShowsProductsOrLogin() {
		MainActivity main = start(new Intent("com.calmerio.MainActivity").putExtra("showProduct", true));
		idle();
		boolean productsShown = false;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			productsShown |= f instanceof ProductFragment_new && f.isVisible();
		assertTrue(productsShown);
		assertNull(shadowOf(main).getNextStartedActivity());
		main = start(new Intent("com.calmerio.MainActivity").putExtra("isGoToLogin", true));
		assertEquals("com.calmerio.ui.LoginAndRegisterActivity", shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void refreshBroadcastReloadsDiscover() {
		User u = server.addUser("13900001001", "123456");
		loginNew(u);
		final MainActivity main = start(new Intent("com.calmerio.MainActivity"));
		click(main, R.id.ll_item3);
		final TextView nick = (TextView) main.findViewById(R.id.tv_find_nickname);
		// Before a nickname is set, the tab shows the phone with its middle four digits masked:
		// 13900001001 gives "139****1001".
		waitUntil("nickname", () -> "139****1001".equals(nick.getText().toString()));
		// Only the server's copy of the nickname changes, so the new text proves that the tab
		// reloads on the "refreshUserInfo" broadcast.
		u.nick = "发现者";
		main.sendBroadcast(new Intent("refreshUserInfo"));
		waitUntil("new nickname", () -> "发现者".equals(nick.getText().toString()));
	}
}
