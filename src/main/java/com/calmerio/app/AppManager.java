/*
 * Keeps every registered activity on one static stack so that all of them can be finished at once.
 */
package com.calmerio.app;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Removed from the stack before it finishes, so finishAllActivity will not visit it
			// again.
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 结束所有Activity（已结束的跳过），并清空堆栈
	 */
	public void finishAllActivity() {
		for (int i = 0, size = activityStack.size(); i < size; i++) {
			Activity activity = activityStack.get(i);
			if (null != activity && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared afterwards, so activities that were already finishing are dropped from the stack
		// as well.
		activityStack.clear();
	}
}
