/*
 * Keeps the new-message notification switches in the sp_chat_notify_set preferences file and
 * caches them in a lazily loaded SettingNotityBean on one shared instance. getSettingNotityManager
 * reads six flags on first use, each defaulting to true. setSettingNotityManager replaces the
 * cache and writes the six back. setSettingNotityManagerKey writes one key and drops the cache, so
 * the next read reloads from storage.
 */
package com.solvivo.chat.comment;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvivo.chat.comment.bean.SettingNotityBean;

/**
 * 新消息通知设置，保存SharedPreferences
 * 
 * 
 */
public class SettingNotityManager implements ChatConstants {
	/**
	 * Cached flags; null means the next get reloads them from preferences.
	 */
	SettingNotityBean snb;
	static SettingNotityManager snm;

	public static SettingNotityManager getInstance() {
		// Created on the first call; later calls return the same object.
		if (snm == null)
			snm = new SettingNotityManager();
		return snm;
	}

	public SettingNotityBean getSettingNotityManager() {
		if (snb == null) {
			snb = new SettingNotityBean();
			SharedPreferences sp = ChatInit.getMyapp().getSharedPreferences(
					"sp_chat_notify_set", Context.MODE_PRIVATE);
			snb.isOpen = sp.getBoolean("open", true);
			snb.isNoticeOpen = sp.getBoolean("notice", true);
			snb.isDaibanOpen = sp.getBoolean("daiban", true);
			snb.isSoundOn = sp.getBoolean("sound", true);
			snb.isVibrateOn = sp.getBoolean("vibrate", true);
			snb.isWakeLockOn = sp.getBoolean("wakelock", true);
		}
		return snb;
	}

	public void setSettingNotityManager(SettingNotityBean snb) {
		this.snb = snb;
		SharedPreferences sp = ChatInit.getMyapp().getSharedPreferences(
				"sp_chat_notify_set", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("open", snb.isOpen);
		editor.putBoolean("notice", snb.isNoticeOpen);
		editor.putBoolean("daiban", snb.isDaibanOpen);
		editor.putBoolean("sound", snb.isSoundOn);
		editor.putBoolean("vibrate", snb.isVibrateOn);
		editor.putBoolean("wakelock", snb.isWakeLockOn);
		// commit writes synchronously, so the values are stored before this method returns.
		editor.commit();
	}

	/**
	 * 把某个参数设为false或者true
	 * 
	 * @param key
	 * @param boo
	 */
	public void setSettingNotityManagerKey(String key, boolean boo) {
		SharedPreferences sp = ChatInit.getMyapp().getSharedPreferences(
				"sp_chat_notify_set", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Only the six keys read in getSettingNotityManager are loaded back into the bean, so any
		// other key is stored but never shows up there.
		editor.putBoolean(key, boo);
		editor.commit();
		// Clearing the cache makes the next getSettingNotityManager call read the new value
		// instead of the old cached one.
		snb = null;
	}
}
