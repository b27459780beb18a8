/*
 * Covers the app's background parts: the start-up sync that fills GsbApplication's caches,
 * AppService with its timers, the MessageNotify observers behind the menu badges, LockPatternUtils
 * and the per-user profile cache. Service tests follow a fixed order: slideMain stores a user id
 * and opens SlideMainActivity, which queues the service start. runService then builds AppService
 * from that queued intent and runs its start command. stopService resets the service's timers and
 * static fields after every test, because they would otherwise carry into the next one.
 */
package com.calmerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;
import android.view.View;

import com.calmerio.app.AppContent;
import com.calmerio.app.AppService;
import com.calmerio.app.GsbApplication;
import com.calmerio.bean.Messages;
import com.calmerio.bean.UserInfoBean;
import com.calmerio.stub.User;
import com.calmerio.ui.Login;
import com.calmerio.ui.SlideMainActivity;
import com.calmerio.utils.LockPatternUtils;
import com.calmerio.view.LockPatternView.Cell;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/** F1 start-up sync, F2 AppService, F3 MessageNotify, F11 LockPatternUtils, F12 UserInfoDao. */
public class ServicesTest extends JobTest {

	/** The service's timers outlive the test (its onDestroy ends the process): stop them here. */
	@After
	public void stopService() throws Exception {
		AppService s = AppService.getService();
		// No service instance exists, so there is nothing to stop.
		if (s == null) return;
		for (String name : new String[] {"mHeartTimer", "mLockTimer", "mLocker"}) {
			Timer t = (Timer) field(name).get(s);
			if (t != null) t.cancel();
		}
		// These fields are set with a null receiver, which works only because they are static; an
		// instance field here would throw NullPointerException.
		field("serviceContext").set(null, null);
		field("hasLockTask").set(null, false);
		field("IS_TIME_UP").set(null, false);
	}

	private static Field field(String name) throws Exception {
		// getDeclaredField sees only fields declared in AppService itself, so a renamed or
		// inherited field fails here with NoSuchFieldException.
		Field f = AppService.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Logs in on the old API as A6 leaves it, and opens the old main screen, which starts AppService. */
	private static SlideMainActivity slideMain(User u) {
		AppContent.savaUserId(u.uid);
		AppContent.setNeedLogin(true);
		SlideMainActivity slide = start(new Intent(RuntimeEnvironment.getApplication(), SlideMainActivity.class));
		idle();
		return slide;
	}

	private static AppService runService() {
		// The intent is the one SlideMainActivity queued, so runService must come after slideMain;
		// startCommand passes flags 0 and start id 1.
		Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return Robolectric.buildService(AppService.class, svc).create().startCommand(0, 1).get();
	}

	@Test
	public void startupFillsTheFourCaches() {
		waitUntil("the four caches", () -> GsbApplication.getCnfData() != null && GsbApplication.getVerData() != null
				&& GsbApplication.getShareCnfListData() != null && GsbApplication.getOperAdList() != null);
		assertEquals(server.baseUrl() + "/h5/result/withdraw", GsbApplication.getCnfData().WD_RESULT_URL);
		assertEquals(310, GsbApplication.getVerData().ver.code);
		assertEquals("INVITE", GsbApplication.getShareCnfListData().shareCnfList.get(0).code);
		assertFalse(GsbApplication.getOperAdList().carouselList.isEmpty());
	}

	/** F1 with the server down: the ad list is asked for again a few times, then no more. */
	@Test
	public void startupWithTheServerDownStopsAskingForTheAds() {
		// The counter sits in an array because the lambda can capture only effectively final
		// variables.
		int[] quiet = {0};
		serverDown(() -> {
			GsbApplication.getGsbApplication().initApp();
			waitUntil("half a second without ad requests", () -> {
				boolean asking = Thread.getAllStackTraces().keySet().stream()
						.anyMatch(t -> t.getClass().getName().endsWith("$GetOperAdList"));
				// Any running thread whose class name ends in "$GetOperAdList" resets the count;
				// 25 polls in a row without one end the wait.
				quiet[0] = asking ? 0 : quiet[0] + 1;
				return quiet[0] >= 25;
			});
		});
	}

	@Test
	public void heartbeatSavesBadgesAndRefreshesTheMenu() {
		User u = server.addUser("13900000201", "123456");
		u.logs.add(new HashMap<String, Object>());
		final SlideMainActivity slide = slideMain(u);
		final View headDot = slide.findViewById(R.id.iv_menu_point_new_head);
		// Asserting no badge before the service runs shows that the later badges come from its
		// heartbeat.
		assertFalse(Messages.hasGRZXMessages());
		runService();
		waitUntil("badges", () -> Messages.hasGRZXMessages() && Messages.hasJBPMessages());
		assertEquals("1", u.quit);
		waitUntil("menu dot", () -> headDot.getVisibility() == View.VISIBLE);
	}

	@Test
	public void screenOffClosesEveryScreen() {
		final SlideMainActivity slide = slideMain(server.addUser("13900000202", "123456"));
		PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
		// The screen already reads as off when the service starts.
		shadowOf(pm).setIsInteractive(false);
		runService();
		waitUntil("screens closed", () -> slide.isFinishing());
	}

	/** Screen off with the app on top: the lock holds, so the next launch asks for the login. */
	@Test
	public void screenOffWithTheAppOnTopLocksTheNextLaunch() throws Exception {
		final SlideMainActivity slide = slideMain(server.addUser("13900000203", "123456"));
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		// The task list puts SlideMainActivity on top, which is what sets this test apart from the
		// previous one and keeps the lock for the next launch.
		top.topActivity = slide.getComponentName();
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Arrays.asList(top));
		PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
		shadowOf(pm).setIsInteractive(false);
		runService();
		waitUntil("screens closed", () -> slide.isFinishing());
		Thread.sleep(200);
		Start launch = start(launcher());
		assertEquals(Login.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void observersFollowTheBadgesUntilDestroyed() {
		User u = server.addUser("13900000203", "123456");
		// The controller is kept so the test can destroy the screen later, and the user id is
		// saved first so that it is in place when the screen is created.
		ActivityController<SlideMainActivity> c = Robolectric.buildActivity(SlideMainActivity.class);
		AppContent.savaUserId(u.uid);
		SlideMainActivity slide = c.setup().get();
		View jkDot = slide.findViewById(R.id.iv_menu_point_new5);
		AppContent.saveString(Messages.KEY_RED_PACKET, "2");
		AppContent.getGSBApplication().getMessageNotify().notifyAllObject();
		idle();
		assertEquals(View.VISIBLE, jkDot.getVisibility());
		// E9: a red packet taken clears the badge and tells the main screen
		Messages.resetRedPacketMessages();
		// Only the main screen is notified here, and its dot goes back to INVISIBLE.
		AppContent.getGSBApplication().getMessageNotify().notifyObject(AppContent.getGSBApplication().getSlideMain());
		idle();
		assertEquals(View.INVISIBLE, jkDot.getVisibility());
		// After destroy, the same notification leaves the dot unchanged, so the screen's observer
		// no longer receives it.
		c.pause().stop().destroy();
		AppContent.saveString(Messages.KEY_RED_PACKET, "2");
		AppContent.getGSBApplication().getMessageNotify().notifyAllObject();
		idle();
		assertEquals(View.INVISIBLE, jkDot.getVisibility());
	}

	@Test
	public void lockPatternIsDrawnTwiceAndKeptPerUser() {
		List<Cell> z = Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(1, 1), Cell.of(2, 2));
		List<Cell> l = Arrays.asList(Cell.of(0, 0), Cell.of(1, 0), Cell.of(2, 0), Cell.of(2, 1));
		AppContent.savaUserId("u-lock-1");
		LockPatternUtils utils = new LockPatternUtils();
		// Worked trace: z gives 1 (first drawing kept), l gives 0 (no match, so the first drawing
		// is dropped), z gives 1 again, and z once more gives 2 (confirmed and saved).
		assertEquals(1, utils.setLockPattern(z));
		assertEquals(0, utils.setLockPattern(l));
		assertEquals(1, utils.setLockPattern(z));
		assertEquals(2, utils.setLockPattern(z));
		assertTrue(utils.isSetLockPattern());
		assertEquals(LockPatternUtils.PATTERN_RIGHT, utils.checkPattern(z));
		assertEquals(LockPatternUtils.PATTERN_WRONG, utils.checkPattern(l));
		// modify flow: the old pattern is put aside and cleared, then comes back
		utils.pushPasswordAndWait();
		utils.clearLock();
		assertFalse(utils.isSetLockPattern());
		utils.saveLockPatternString(utils.getWaitingPassword());
		assertEquals(LockPatternUtils.PATTERN_RIGHT, utils.checkPattern(z));
		AppContent.savaUserId("u-lock-2");
		// A different user id sees no pattern and gets PATTERN_UN_DEFINE, so patterns are kept per
		// user id.
		assertFalse(utils.isSetLockPattern());
		assertEquals(LockPatternUtils.PATTERN_UN_DEFINE, utils.checkPattern(z));
	}

	@Test
	public void aNewPatternAfterTheLockIsClearedIsDrawnTwice() {
		List<Cell> z = Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(1, 1), Cell.of(2, 2));
		List<Cell> l = Arrays.asList(Cell.of(0, 0), Cell.of(1, 0), Cell.of(2, 0), Cell.of(2, 1));
		AppContent.savaUserId("u-lock-3");
		LockPatternUtils utils = new LockPatternUtils();
		utils.setLockPattern(z);
		utils.setLockPattern(z);
		utils.clearLock();
		// After clearLock a new pattern again needs two drawings, so clearing also leaves no first
		// drawing pending.
		assertEquals(1, utils.setLockPattern(l));
		assertEquals(2, utils.setLockPattern(l));
		assertEquals(LockPatternUtils.PATTERN_RIGHT, utils.checkPattern(l));
	}

	@Test
	public void profileCacheShowsTheLatestGetSelf() {
		User u = server.addUser("13900000212", "123456");
		u.nick = "老王";
		AppContent.savaUserId(u.uid);
		AppContent app = AppContent.getGSBApplication();
		// getSelf(true) fetches the profile and writes it into the cache, whose row is read back
		// with getUserInfoBeanList.
		app.getSelf(true);
		assertEquals("老王", app.getUserInfoDao().getUserInfoBeanList().nick);
		u.nick = "王大侠";
		u.coins = 1000;
		UserInfoBean fresh = app.getSelf(true);
		UserInfoBean.KeyList row = app.getUserInfoDao().getUserInfoBeanList();
		assertEquals("王大侠", row.nick);
		assertEquals(fresh.self.level, row.level);
		AppContent.savaUserId("nobody");
		assertNull(app.getUserInfoDao().getUserInfoBeanList().nick);
	}

	/** A cache file of an older version, whose table lacks columns, is rebuilt on opening. */
	@Test
	public void profileCacheOfAnOlderVersionIsRebuilt() {
		User u = server.addUser("13900000213", "123456");
		u.nick = "老李";
		// The file name is built from the uid, and mkdirs is needed because the databases folder
		// may not exist yet.
		File file = RuntimeEnvironment.getApplication().getDatabasePath("calmerio_" + u.uid + ".db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("create table user_table (uid TEXT, realname TEXT, face TEXT, gender TEXT, nickname TEXT)");
		// Version 1 with a five-column table is the older layout that opening must rebuild before
		// the nickname can be stored.
		old.setVersion(1);
		old.close();
		AppContent.savaUserId(u.uid);
		AppContent app = AppContent.getGSBApplication();
		app.getSelf(true);
		assertEquals("老李", app.getUserInfoDao().getUserInfoBeanList().nick);
	}
}
