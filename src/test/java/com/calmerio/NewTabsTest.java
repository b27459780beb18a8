/*
 * Shared helpers for the MainActivity tab tests. They wait for the start-up config cache, sign in
 * through HttpsUtils, start MainActivity by its action and follow the ShowWebActivity page it
 * opens to read the loaded URL. Other helpers switch the shadow network on and off, find buttons
 * in extra windows, fake a pull-to-refresh drag and read views. main() always calls awaitConfig()
 * before starting the activity, so the activity starts only after the config has been cached.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.calmerio.app.GsbApplication;
import com.calmerio.net.HttpsUtils;
import com.calmerio.ui.ShowWebActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;


/**
 * Shared steps of the MainActivity tab jobs (C1-C19, C22, C23): the start by the action the code
 * sends, signing in through the app's own login call, and reading the page a job opens.
 */
public abstract class NewTabsTest extends JobTest {

	/** Waits for the start-up sync (F1) to cache the config, as every page job needs it. */
	protected static void awaitConfig() {
		// All three caches must be non-null, so a partly filled cache keeps the wait going.
		waitUntil("config cache", () -> GsbApplication.getCnfData() != null && GsbApplication.getShareCnfListData() != null
						&& GsbApplication.getVerData() != null);
	}

	/** A new account on the stand-in server, signed in as MainActivity's auto-login does. */
	protected static String login(String phone) {
		// The password is fixed, so any later login for this phone must use the same one.
		server.addUser(phone, "abc123");
		// State "200" is asserted here, so a refused login stops the test at this point rather
		// than at a later page check.
		assertEquals("200", HttpsUtils.shortcutLogin(null, phone, "abc123").state);
		// Returns the user id that the login call stored in GsbApplication.
		return GsbApplication.getUserId_2();
	}

	/** MainActivity, started by its action, with the config cached. */
	protected static MainActivity main() {
		// The config is awaited first because every page the activity opens is built from the
		// cached config.
		awaitConfig();
		return start(new Intent("com.calmerio.MainActivity"));
	}

	/** Follows the page the activity opened last and returns the URL its WebView loaded. */
	protected static String page(Activity from, String title) {
		// getNextStartedActivity consumes the intent, so each call follows a different page.
		Intent next = shadowOf(from).getNextStartedActivity();
		// The last toast goes into the failure message because the app usually reports a refused
		// page with a toast.
		if (next == null) throw new AssertionError("no page opened; toast: " + lastToast());
		assertEquals("com.calmerio.ui.ShowWebActivity", next.getAction());
		ShowWebActivity web = start(next);
		// Passing a null title skips the title check.
		if (title != null) assertEquals(title, text(web, R.id.tv_title));
		return shadowOf((WebView) web.findViewById(R.id.wv_show_web)).getLastLoadedUrl();
	}

	protected static String url(String key) {
		// Reads the key from the server's cnfList and replaces the {base} placeholder with the
		// server's real base URL, which gives the address a page is expected to load.
		return server.data().getAsJsonObject("cnfList").get(key).getAsString().replace("{base}", server.baseUrl());
	}

	protected static void offline() {
		// A null active network makes the app see no connection.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
	}

	protected static void online() {
		// Reports a connected Wi-Fi network as the active one.
		shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** The first-run mask window holding the given button. */
	protected static View mask(Activity activity, int button) {
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		// Searches every window the window manager holds and returns the button from the first
		// window that contains it; returns null if no window has it.
		for (View v : wm.getViews()) if (v.findViewById(button) != null) return v.findViewById(button);
		return null;
	}

	/** Pulls the refresh frame down by a finger drag from its top. */
	protected static void pull(Activity activity, int frame) {
		View v = activity.findViewById(frame);
		// Every event shares the down time t, and each move is stamped t + y, so event times rise
		// along with the finger position.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// There are thirty moves, from y=30 to y=610 in steps of 20, all at x=100, giving a
		// 600-pixel drag down from the touch at y=10.
		for (int y = 30; y <= 610; y += 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
		// idle lets the refresh that the release starts run before the caller checks the result.
		idle();
	}

	protected static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity activity, int id) {
		View v = activity.findViewById(id);
		// False both when the id is missing from the layout and when the view or one of its
		// parents is not visible.
		return v != null && v.isShown();
	}
}
