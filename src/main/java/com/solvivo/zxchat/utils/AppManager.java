/*
 * Keeps a static stack of activities shared by every caller; it is read elsewhere to reach live
 * screens.
 */
package com.solvivo.zxchat.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {

	/**
	 * Static, so the stack is shared regardless of how many AppManager instances exist.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 把 activity 压入栈 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 结束指定的 activity 并出栈 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Removed from the stack first, then finished only if it is not already finishing.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public Stack<Activity> getActivityStack() {
		// Returns the live stack itself, not a snapshot.
		return activityStack;
	}
}
