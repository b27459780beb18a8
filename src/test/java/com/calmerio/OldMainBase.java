/*
 * Base helpers for the old-generation screen tests. They log in through Login with a fixed
 * password and wait on toasts, texts and started screens by polling with settle. They also tap
 * list rows and read a WebView's last loaded URL.
 */
package com.calmerio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calmerio.stub.User;
import com.calmerio.ui.Login;
import com.calmerio.ui.SlideMainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Helpers of the old-generation job tests (E1-E22): the old login flow into SlideMainActivity, and
 * waiting that lets the app's delayed handlers and click animations run (the main looper's clock is
 * moved on while the worker threads answer).
 */
abstract class OldMainBase extends JobTest {

	/** Registers the account on the stand-in server, logs in on Login and opens SlideMainActivity. */
	protected static SlideMainActivity loginOld(String phone) {
		// An account is added only if none exists; since the password typed is always 654321, an
		// account made earlier must use that password.
		if (server.user(phone) == null) server.addUser(phone, "654321");
		final Login login = start(new Intent(RuntimeEnvironment.getApplication(), Login.class));
		type(login, R.id.login_phone_edit, phone);
		type(login, R.id.login_psw_edit, "654321");
		tap(login, R.id.login_btn);
		// Returns SlideMainActivity once Login has started it.
		return next(login);
	}

	protected static User user(String phone) {
		return server.user(phone);
	}




	protected static void toast(final String text) {
		settle("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast counts, so an earlier match that a later toast has
				// replaced does not end the wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static void toast(int res) {
		toast(RuntimeEnvironment.getApplication().getString(res));
	}

	/** Waits until the activity has started another one, and starts it. */
	protected static <T extends Activity> T next(final Activity from) {
		settle(from.getClass().getSimpleName() + " to start a screen", new Callable<Boolean>() {
			public Boolean call() {
				// The check only peeks, so follow below can still take and start the intent.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return follow(from);
	}

	/** The address the screen's WebView was last told to load. */
	protected static String loaded(Activity a, int webViewId) {
		return shadowOf((android.webkit.WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** Taps the row of a list (header rows count, as the screens' listeners expect). */
	protected static void row(Activity a, int listId, int position) {
		android.widget.ListView lv = (android.widget.ListView) a.findViewById(listId);
		// A null view and the row's own item id are passed; the position counts header rows.
		lv.performItemClick(null, position, lv.getItemIdAtPosition(position));
		// The pause after the click lets its delayed follow-up run before the test checks
		// anything.
		pass(600);
	}

	protected static void textIs(final Activity a, final int id, final String text) {
		settle(text, new Callable<Boolean>() {
			public Boolean call() {
				// The view is looked up again on each poll, so text set later on the main thread
				// is seen.
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		});
	}
}
