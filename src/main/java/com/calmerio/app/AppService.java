/*
 * Background service that runs two java.util.Timer loops once onStartCommand has started them. The
 * heartbeat timer sends LIFE_STATE with HttpsUtil.push every 60 s, saves the returned flags
 * through Messages.saveMessages and notifies listeners. The lock timer checks every 10 s whether
 * the screen is off or the app is in the background. If the app stays in the background, a
 * one-shot 60 s countdown on mLocker starts. When that countdown fires, or the screen is off,
 * timeUpDeal finishes all activities, clears AppViewManager and sets IS_TIME_UP, which isTimeup
 * exposes. LIFE_STATE, hasLockTask and IS_TIME_UP are static and shared by these paths.
 */
package com.calmerio.app;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.calmerio.bean.JKBean;
import com.calmerio.bean.Messages;
import com.calmerio.interfaces.MessageNotify;
import com.calmerio.net.HttpsUtil;
import com.calmerio.utils.LockPatternUtils;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台服务: 定时推送心跳保存消息, 并定时检测是否需要锁定
 */
public class AppService extends Service {
	private static String TAG = "AppService";
	private static String LIFE_STATE = "1"; //2 表示被killall
	private static final long REFRESH_TIME = 1000 ;   // Timer timing time
	/**
	 * Period of the lock check scheduled in startLock.
	 */
	private static final long GET_LOCK_STATE_TIME = 10000 ;   // Timer timing time
	/**
	 * Period of the heartbeat scheduled in startAction.
	 */
	private static final long GET_MSG_TIME = 60000 ;   // Timer timing time
	private static final long START_LOCK_TIME = 60000 ;   // Timer timing time

	private LockPatternUtils lockPatternUtils;
	/**
	 * True from the moment startLockView schedules a countdown until cancelTaskLock runs. It stays
	 * true after the countdown has fired, so no second countdown starts until a check cancels.
	 */
	private static boolean hasLockTask = false;
	/**
	 * Thread time used by the last lock check; written at the end of each run.
	 */
	private long distance_get ;
	/**
	 * Thread time used by the last heartbeat run; written at the end of each run.
	 */
	private long distance_push ;

	private Timer mHeartTimer;
	/**
	 * One-shot countdown timer, rebuilt on demand by startLockView after cancelTaskLock has set it
	 * to null.
	 */
	private Timer mLocker ;
	private Timer mLockTimer;



	private PowerManager powerManager;
	/**
	 * Set by timeUpDeal; cleared when a check finds the screen on and the app not both alive and
	 * in the background.
	 */
	private static boolean IS_TIME_UP= false;
	private int count = 60;
	private MessageNotify	messageNotify;
	/**
	 * Set in onCreate, so getService returns null before the service has been created.
	 */
	private static AppService serviceContext;



	/**
	 * Sets "2". The next heartbeat push carries it, and checkLockView stops starting new lock
	 * countdowns.
	 */
	public static void setLifeStateDeath(){
		LIFE_STATE = "2";
	}
	/**
	 * Restores "1", so checkLockView starts countdowns again when the app is in the background.
	 */
	public static void setLifeAction() {
		LIFE_STATE = "1";
	}
	public static AppService getService(){
		return serviceContext;
	}


	public AppService() {
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
      serviceContext = this;
		// Must be ready before onStartCommand starts the lock timer, because checkLockView reads
		// it on the timer thread.
		powerManager = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);

		// Used by each heartbeat run to notify listeners after new flags are saved.
		messageNotify = AppContent.getGSBApplication().getMessageNotify();
	}




	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 默认运行
		if (mHeartTimer == null) {
			// The null checks mean repeated startService calls do not add timers: each timer is
			// created and scheduled once per service instance.
			mHeartTimer = new Timer();
			startAction();
		}
		if (mLockTimer == null) {
			mLockTimer = new Timer();
			startLock();
		}
		lockPatternUtils = new LockPatternUtils();
		return super.onStartCommand(intent, flags, startId);
	}


	public static void reloadStates() {
	  AppContent ac = AppContent.getGSBApplication();
		if (ac.isNetworkConnected()) {
			JKBean jk = ac.getTill(true);
			if (jk != null && jk.till != null) {
				jk.till.have_red.equals("2");
			}
		}
	}

	/**
	 * 定时推送心跳并保存返回的消息
	 */
	private void startAction() {
		// First run at once (delay 0). The period is computed only here, and distance_push is
		// still 0 at this point, so it comes to 60000 ms.
		mHeartTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				long currentTime = SystemClock.currentThreadTimeMillis();
				if (AppContent.getGSBApplication().isNetworkConnected()) {
					try{
						// An exception from the push, save or notify is caught and printed. An
						// uncaught exception would end the Timer thread and stop later heartbeats.
						Map<String,String> result = HttpsUtil.push(getApplicationContext(), LIFE_STATE);
						Messages.saveMessages(result);
						messageNotify.notifyAllObject();
					} catch (Exception e){
						e.printStackTrace();
					}
				}
				distance_push = SystemClock.currentThreadTimeMillis() - currentTime;
			}
		}, 0, GET_MSG_TIME-distance_push >0 ?GET_MSG_TIME-distance_push:0 );// 1分钟一次
	}

	private void startLock() {
		// Same scheme as startAction: first check at once, then every 10000 ms, since distance_get
		// is still 0 when this runs.
		mLockTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				long currentTime = SystemClock.currentThreadTimeMillis();
				checkLockView();
				distance_get = SystemClock.currentThreadTimeMillis() - currentTime;
			}
		}, 0, GET_LOCK_STATE_TIME-distance_get >0 ? GET_LOCK_STATE_TIME-distance_get:0 );// 10s 一次
	}



	/**
	 * With the screen off, any pending countdown is cancelled and the app is locked at once, and
	 * nothing more is done. Else, if alive and in the background, a 60 s countdown starts.
	 * Otherwise the countdown is cancelled and IS_TIME_UP cleared.
	 */
	private void checkLockView() {
		if(!powerManager.isScreenOn()){
			try{
				// Cancelling first stops a pending countdown from calling timeUpDeal a second
				// time. This branch runs again on every 10 s check while the screen stays off.
				cancelTaskLock();
				timeUpDeal();
			} catch (Exception e){
				e.printStackTrace();
			}
			return;
		}
		if (LIFE_STATE.equals("1") && !isAppOnForeground()) {// 活着 在后台
			startLockView();
		}  else {
			cancelTaskLock();
			IS_TIME_UP = false;
		}
	}

	/**
	 * hasLockTask is reset even when no timer exists, so the next startLockView call can schedule
	 * again.
	 */
	private void cancelTaskLock(){
		if(hasLockTask){
			if(mLocker != null){
				// cancel and purge drop the pending countdown. Nulling the field makes
				// startLockView build a new Timer, because a cancelled java.util.Timer throws
				// IllegalStateException on schedule.
				mLocker.cancel();
				mLocker.purge();
				mLocker = null;
			}
		}
		hasLockTask = false;
	}


	/**
	 * Looks only at the top task from getRunningTasks(1). The system UI package also counts as
	 * foreground, so opening the status bar shade does not start a countdown. An empty task list
	 * returns false.
	 */
	public boolean isAppOnForeground() {
		// 取最上层的任务判断是否为本应用或系统界面
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getPackageName();
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			String topPackageName = tasksInfo.get(0).topActivity.getPackageName();
			if(packageName.equals(topPackageName) || topPackageName.equals("com.android.systemui")){
				return true;
			} else {// switch other app
				return false;
			}
		}
		return false;
	}


 	/**
 	 * At most one countdown runs at a time: with hasLockTask already true the call does nothing.
 	 * Example: the app goes to the background, the next 10 s check calls this, and 60 s later
 	 * timeUpDeal runs, unless a check in between found the app in front again and cancelled.
 	 */
 	public void startLockView() {
		if(!hasLockTask){
			hasLockTask = true;
			if(mLocker == null){
				mLocker = new Timer();
			}
			mLocker.schedule(new TimerTask() {

				@Override
				public void run() {
					// The flag is checked again when the task fires. Exceptions are caught so the
					// Timer thread survives.
					if(hasLockTask){
						try{
							timeUpDeal();
						} catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			}, 60000);
		}
	}

	/**
	 * Closes every activity and empties the view stack before setting the flag. Both callers catch
	 * whatever this throws.
	 */
	private void timeUpDeal() throws Exception{
	    AppContent.setNeedLogin(AppContent.isNeedLogin());
        AppManager.getAppManager().finishAllActivity();
        AppViewManager.getAppViewManager().removeAllViews();
        IS_TIME_UP = true;
 	}

	public static boolean isTimeup(){
		return IS_TIME_UP;
	}

	@Override
	public void onDestroy() {
		// After closing all screens and views, the service kills its own process. LIFE_STATE,
		// IS_TIME_UP and hasLockTask are lost with it.
		super.onDestroy();
		// 守护 进程, 其他地方不需要显示Progress 页面, 全部finish,并杀进程
		AppManager.getAppManager().finishAllActivity();
		AppViewManager.getAppViewManager().removeAllViews();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

}
