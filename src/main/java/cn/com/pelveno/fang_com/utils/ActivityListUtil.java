/*
 * Keeps open activities in one static list so they can be closed together. Activities add
 * themselves when they open and remove themselves as they close. finishWhere first takes the
 * matching activities out of the list while holding the class lock, then finishes them after
 * releasing it. Taking them out first means an activity's own removal during finish finds nothing
 * left to remove.
 */
package cn.com.pelveno.fang_com.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * 打开的页面名单，用于退出登录、重新锁定时关闭所有页面
 */
public class ActivityListUtil {

	/**
	 * This list is shared by every caller, and the methods below guard it with the lock on the
	 * class object.
	 */
	public static List<Activity> activityList = new LinkedList<Activity>();
	private static ActivityListUtil instence;

	private ActivityListUtil() {
	}

	/**
	 * Lazy singleton. The instance holds no state of its own, because the list is static.
	 */
	public static synchronized ActivityListUtil getInstence() {
		if (instence == null) {
			instence = new ActivityListUtil();
		}
		return instence;
	}

	/**
	 * 加入页面名单
	 */
	public void addActivityToList(Activity activity) {
		synchronized (ActivityListUtil.class) {
			// Duplicate adds are ignored, so an activity appears in the list at most once.
			if (!activityList.contains(activity)) {
				activityList.add(activity);
			}
		}
	}

	/**
	 * 关闭名单中所有页面并清空名单
	 */
	public void cleanActivityList() {
		finishWhere(null);
	}

	/**
	 * 页面关闭时移出名单，主页面除外
	 */
	public void cleanSelfActivityExceptMainActivity(Activity activity) {
		// This matches by the suffix of the class name. Any class whose name ends in MainActivity
		// stays listed and leaves the list only through finishWhere.
		if (activity.getClass().getName().endsWith("MainActivity")) {
			return;
		}
		synchronized (ActivityListUtil.class) {
			activityList.remove(activity);
		}
	}

	/**
	 * 关闭手势验证页面
	 */
	public void cleanGestureVerifyNewActivityList() {
		finishWhere("GestureVerifyNewActivity");
	}

	/**
	 * 关闭名片相关页面（聊天页、用户详情页），再从名片进入聊天
	 */
	public void cleanCardRelateActivityList() {
		finishWhere("ChatActivity");
		finishWhere("ChatUserDetailAgentActivity");
	}

	private void finishWhere(String simpleName) {
		List<Activity> finishing = new ArrayList<Activity>();
		synchronized (ActivityListUtil.class) {
			ListIterator<Activity> iterator = activityList.listIterator();
			while (iterator.hasNext()) {
				Activity activity = iterator.next();
				// A null name matches every activity; otherwise the simple class name must equal
				// it exactly.
				if (simpleName == null || simpleName.equals(activity.getClass().getSimpleName())) {
					finishing.add(activity);
					iterator.remove();
				}
			}
		}
		// 关闭页面时会再把自己移出名单，所以先移出再关闭
		for (Activity activity : finishing) {
			// Activities that are already closing are skipped, so finish is not called on them a
			// second time.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
