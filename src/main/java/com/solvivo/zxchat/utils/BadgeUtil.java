/*
 * Broadcasts an unread-count update naming the app's package and launcher activity, for launchers
 * that listen for that action.
 */
package com.solvivo.zxchat.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标上的未读数角标
 */
public class BadgeUtil {

	/**
	 * 通知桌面更新角标，count 为0时清除
	 */
	public static void setBadgeCount(Context context, int count) {
		// Negative counts are clamped to 0, which clears the badge.
		if (count < 0) {
			count = 0;
		}
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// With no launch intent there is no launcher entry to badge, so nothing is sent.
		if (launchIntent == null) {
			return;
		}
		ComponentName component = launchIntent.getComponent();
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		// An empty class name is sent when the launch intent has no component.
		intent.putExtra("badge_count_class_name", component == null ? "" : component.getClassName());
		context.sendBroadcast(intent);
	}
}
