/*
 * Tests for the old main screen after a session is seeded, covering the sliding menu, turning the
 * phone, Back, exit and a start with the network down. signedIn adds an account, saves its id and
 * phone in AppContent, and runs SlideMainActivity through setup with the LOGIN extra. Results are
 * read from shadow state: started services, dialogs, the task moved to the back, a killed process
 * and uncaught exceptions.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;

import com.calmerio.app.AppContent;
import com.calmerio.app.AppService;
import com.calmerio.stub.User;
import com.calmerio.ui.SlideMainActivity;
import com.calmerio.view.SlidingMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

/** A13, A14: the old main screen after login, its sliding menu, Back, and exit. */
public class OldMainTest extends JobTest {

	/** A13: starts the heartbeat service; turning the phone keeps the screen; the menu opens and switches the view; Back twice leaves. */
	@Test
	public void menuAndBack() {
		ActivityController<SlideMainActivity> c = signedIn("13900001301");
		SlideMainActivity main = c.get();
		// Starting the screen also starts AppService.
		assertEquals(AppService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		RuntimeEnvironment.setQualifiers("+land");
		// The controller keeps the same instance, so the screen handles the rotation itself
		// instead of being created again.
		c.configurationChange();
		assertEquals(main, c.get());
		// SlidingMenu's open state is static and can carry over from another test, so an open menu
		// is closed first to make the next click open it.
		if (SlidingMenu.isOpen()) click(main, R.id.head_all_menu);
		click(main, R.id.head_all_menu);
		assertTrue(SlidingMenu.isOpen());
		click(main, R.id.tv_menu_settings);
		// Picking the settings item closes the menu and shows the settings view, which holds the
		// exit row.
		assertFalse(SlidingMenu.isOpen());
		assertNotNull(main.findViewById(R.id.rl_settings_exit));
		main.onBackPressed();
		assertEquals("再按一次回到桌面", lastToast());
		main.onBackPressed();
		// The second Back moves the task to the back instead of finishing the screen.
		assertTrue(shadowOf(main).isTaskMovedToBack());
		assertFalse(main.isFinishing());
	}

	/** A14: settings, exit, cancel once, then confirm: every screen closes and the process ends. */
	@Test
	public void exitApp() {
		SlideMainActivity main = signedIn("13900001401").get();
		click(main, R.id.tv_menu_settings);
		click(main, R.id.rl_settings_exit);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The back button of the dialog cancels and closes it without leaving the app.
		confirm.findViewById(R.id.alert_normal_back).performClick();
		assertFalse(confirm.isShowing());
		click(main, R.id.rl_settings_exit);
		// The confirm button closes the screen and kills the app's own process.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_normal_todb).performClick();
		idle();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** A13: opened while the network is down and no ads are cached, the ad fetch ends quietly. */
	@Test
	public void openedWithoutNetworkTheAdFetchEndsQuietly() {
		final List<Throwable> uncaught = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread are collected instead of reaching the default
		// handler.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		try {
			serverDown(() -> {
				signedIn("13900001302");
				// Waits for every live GetADThread to end, so any exception it throws is collected
				// before the check.
				for (Thread t : Thread.getAllStackTraces().keySet())
					if (t instanceof SlideMainActivity.GetADThread)
						try {
							t.join();
						} catch (InterruptedException e) {
							throw new AssertionError(e);
						}
			});
		} finally {
			// The previous handler is put back even if the wait throws.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Comparing with an empty list shows any collected exceptions in the failure message.
		assertEquals(new ArrayList<Throwable>(), uncaught);
	}

	private static ActivityController<SlideMainActivity> signedIn(String phone) {
		User u = server.addUser(phone, "pw");
		AppContent.savaUserId(u.uid);
		AppContent.savaUserPhone(phone);
		// setup runs create, start and resume; the LOGIN extra marks the screen as opened after a
		// login.
		return Robolectric.buildActivity(SlideMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SlideMainActivity.class).putExtra("LOGIN", true)).setup();
	}
}
