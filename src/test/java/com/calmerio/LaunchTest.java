/*
 * Starts the launcher activity Start under different saved states and checks which screen it
 * routes to, if any. Each test sets state through AppContent, LockPatternUtils or a created
 * AppService, starts Start from the launcher intent, and reads the class name of the next started
 * activity. The service test resets AppService's static serviceContext afterwards, so the
 * running-service state does not reach later tests.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calmerio.app.AppContent;
import com.calmerio.app.AppService;
import com.calmerio.ui.Login;
import com.calmerio.ui.LoginLock;
import com.calmerio.ui.UserActivity;
import com.calmerio.utils.LockPatternUtils;
import com.calmerio.view.LockPatternView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import java.util.Arrays;
import java.util.List;

/** A1: the launcher routes to the guide, Login, LoginLock or the questionnaire. */
public class LaunchTest extends JobTest {

	@Test
	public void freshInstallShowsTheGuide() {
		Start start = start(launcher());
		// With nothing saved, Start stays open and shows the guide.
		assertFalse(start.isFinishing());
		assertTrue(texts(start).contains("理财问答"));
	}

	@Test
	public void needLoginOpensLogin() {
		AppContent.setNeedLogin(true);
		Start start = start(launcher());
		assertTrue(start.isFinishing());
		assertEquals(Login.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedPatternOpensLoginLock() {
		AppContent.savaUserId("1001");
		LockPatternUtils utils = new LockPatternUtils();
		List<LockPatternView.Cell> z = Arrays.asList(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(0, 1),
				LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 2));
		// The same cells are set twice, as the draw-and-confirm steps do; the results 1 and then 2
		// mark the two stages, and Start routes to LoginLock only after both.
		assertEquals(1, utils.setLockPattern(z));
		assertEquals(2, utils.setLockPattern(z));
		Start start = start(launcher());
		assertEquals(LoginLock.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void runningServiceOnlyEnds() throws Exception {
		AppContent.setNeedLogin(true);
		// Creating the service stands for an app process that is already running, in which case
		// Start only finishes and starts nothing.
		Robolectric.buildService(AppService.class).create();
		try {
			Start start = start(launcher());
			assertTrue(start.isFinishing());
			assertNull(shadowOf(start).getNextStartedActivity());
		} finally {
			Field f = AppService.class.getDeclaredField("serviceContext");
			f.setAccessible(true);
			// serviceContext is static, so it is cleared by reflection even when the test fails.
			f.set(null, null);
		}
	}

	@Test
	public void pendingQuestionnaireComesFirst() {
		// The questionnaire wins over login: both flags are set, yet UserActivity is what Start
		// opens.
		AppContent.setNeedStep();
		AppContent.setNeedLogin(true);
		Start start = start(launcher());
		assertEquals(UserActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
