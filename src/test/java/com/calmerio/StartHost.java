/*
 * Runs the app's launcher, or a chosen screen, once, and prints what the last screen shows.
 */
package com.calmerio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part and no more. It starts the stand-in server, grants the manifest's
 * permissions (JobTest), launches the launcher Start, or the activity named by -Dstart (a class or an
 * action, as am start would), follows what a finishing activity opens, and prints the texts on screen.
 * Run: mvn -q test -Dtest=StartHost [-Dstart=com.calmerio.MainActivity]
 */
public class StartHost extends JobTest {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("start", "");
		Intent intent;
		// An empty property means the launcher; a com.calmerio name that loads as a class becomes
		// an explicit component; anything else is used as an action.
		if (name.isEmpty()) {
			intent = launcher();
		} else if (name.startsWith("com.calmerio.") && exists(name)) {
			intent = new Intent().setComponent(new ComponentName("com.calmerio", name));
		} else {
			intent = new Intent(name);
		}
		Activity activity = start(intent);
		// About two seconds of main-looper runs with 20 ms sleeps let background start-up work
		// finish before the screens are followed.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// Each finishing activity is replaced by the one it started, until one stays open or
		// starts nothing.
		while (activity.isFinishing()) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) break;
			activity = start(next);
			ShadowLooper.idleMainLooper();
		}
		System.out.println("== " + activity.getClass().getName());
		System.out.print(texts(activity));
	}

	private static boolean exists(String cls) {
		try {
			Class.forName(cls);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
