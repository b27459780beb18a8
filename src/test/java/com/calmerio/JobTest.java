/*
 * Gives every job test its Robolectric set-up and the host behaviour the app expects. One
 * StubServer is started for the whole JVM and its address is handed to the app through the
 * calmerio.api system property; before each test the manifest's permissions are granted; after
 * each test the main looper is run for a while so the app's worker threads finish. Helpers start
 * activities from intents the way the system would, follow the intent an activity started last,
 * wait on conditions while the main looper runs, and tap, type, read toasts and collect screen
 * text. serverDown stops the server and brings a new one up on the same port, so later tests keep
 * working with the same address.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Base of the job tests: the stand-in server on a loopback port (the app reaches it through the
 * calmerio.api setting), the manifest's permissions granted as the installer does for targetSdk 22,
 * and the host's part: starting activities from intents as Android would, and waiting for the app's
 * worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	/**
	 * Shared by all test classes in this JVM; serverDown replaces it with a new instance on the
	 * same port.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started only once: port 0 lets the system choose a free port, and the property is set
		// once because the address never changes afterwards.
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("calmerio.api", server.baseUrl());
		}
	}

	@Before
	public void grantPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		// Grants everything the manifest asks for, so no screen stops at a permission request.
		shadowOf(app).grantPermissions(info.requestedPermissions);
	}

	/**
	 * Lets the app's worker threads of this test post their last answers, and runs them while the
	 * test's application still stands, so that none lands in the next test's set-up.
	 */
	@After
	public void drainWorkers() throws InterruptedException {
		// About 15 rounds of 20 ms let late answers from worker threads reach the main looper and
		// run before this test's application is torn down.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the steps while the stand-in server is stopped, as when the network drops with the
	 * device still online: every request fails. A new server then takes the same port.
	 */
	protected static void serverDown(Runnable steps) {
		// The port is kept so the new server answers at the same address the app already has in
		// calmerio.api.
		int port = java.net.URI.create(server.baseUrl()).getPort();
		server.stop();
		try {
			steps.run();
		} finally {
			try {
				// The new server is started even when the steps fail, so later tests still have a
				// server.
				server = StubServer.start(port);
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity that the intent resolves to, as the system would, and shows it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		try {
			Class<?> cls;
			// An explicit component is used as it stands; otherwise the package manager resolves
			// the action the way the system would, and an intent that matches nothing fails the
			// test.
			if (intent.getComponent() != null) {
				cls = Class.forName(intent.getComponent().getClassName());
			} else {
				ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
				if (ri == null) throw new AssertionError("no activity for " + intent);
				cls = Class.forName(ri.activityInfo.name);
			}
			// setup runs create, start, resume and makes the window visible, so views can be
			// clicked and measured.
			return (T) Robolectric.buildActivity((Class<Activity>) cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Leaves the screen while its code countdown (tv_code) runs: the countdown shows nothing more. */
	protected static void leavingStopsTheCountdown(ActivityController<?> screen) {
		TextView code = (TextView) screen.get().findViewById(R.id.tv_code);
		// The countdown is first allowed to run for 2 s; after destroy, another 5 s on the looper
		// clock must leave its text unchanged.
		pass(2000);
		screen.pause().stop().destroy();
		String shown = code.getText().toString();
		pass(5000);
		assertEquals(shown, code.getText().toString());
	}

	/** The launcher intent, as the home screen sends it. */
	protected static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new android.content.ComponentName("com.calmerio", "com.calmerio.Start"));
	}

	/** Starts the activity that the given one started last. */
	protected static <T extends Activity> T follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails with the activity's name when it started nothing, rather than failing later on a
		// null intent.
		if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		return start(next);
	}

	/** Runs the main looper until the condition holds (worker threads answer meanwhile). */
	protected static void waitUntil(String what, Callable<Boolean> condition) {
		// Waits for at most 60 s of real time; the main looper runs before each check, so answers
		// posted by worker threads are taken in.
		long end = System.currentTimeMillis() + 60000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) return;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting for " + what);
	}

	protected static void waitForToast(final String text) {
		waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static String lastToast() {
		Toast t = ShadowToast.getLatestToast();
		// Returns null when no toast has been shown yet.
		return t == null ? null : ShadowToast.getTextOfLatestToast();
	}

	/** Runs what the main looper has queued. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view with this id, as a user would. */
	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		// Fails with the id's resource name, so a missing view is easy to tell apart from a failed
		// assertion.
		if (v == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
		v.performClick();
		// Work the click posted runs right away, before the test checks what the click did.
		idle();
	}

	/** Types into the text field with this id. */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Lets the main looper's clock run on by ms (delayed handlers, click animations). */
	protected static void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** Like waitUntil, but moves the main looper's clock on meanwhile. */
	protected static void settle(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 60000;
		try {
			while (System.currentTimeMillis() < end) {
				// Unlike waitUntil, each round moves the looper clock on by 10 ms, so delayed
				// handlers and animations also run while the test waits.
				pass(10);
				if (condition.call()) return;
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// The last toast is added to the failure message because it often explains why the
		// condition never held.
		fail("timed out waiting for " + what + " (last toast " + lastToast() + ")");
	}

	/** Taps the view as a user does and lets its click animation end. */
	protected static void tap(Activity activity, int id) {
		click(activity, id);
		// 600 ms lets a click animation finish before whatever it starts runs.
		pass(600);
	}

	/** The view under root that shows this text, or null. */
	protected static View find(View root, String text) {
		// Depth-first search: the root is checked before its children, and the first match in
		// layout order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View r = find(((ViewGroup) root).getChildAt(i), text);
				if (r != null) return r;
			}
		return null;
	}

	/** The texts shown on screen, in layout order. */
	protected static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Skips views that are not VISIBLE or have no visible area on screen, along with all their
		// children.
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// An empty field shows its hint instead, and blank texts are left out; each text is
			// trimmed and ends with a newline.
			if (t.length() == 0) t = ((TextView) v).getHint();
			if (t != null && t.toString().trim().length() > 0) sb.append(t.toString().trim()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}
}
