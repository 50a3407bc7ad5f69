/*
 * Holds the new-message notification switches that SettingNotityManager loads from and saves to
 * preferences, all defaulting to true. SettingNotityManager reads and writes six of the seven
 * flags, so isAppSoundOn stays at its default in the beans that getSettingNotityManager creates.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;

/**
 * 新消息通知设置，保存SharedPreferences
 * 
 * 
 */
public class SettingNotityBean implements Serializable {
	private static final long serialVersionUID = 1L;
	//是否消息提醒
	public boolean isOpen = true;
	//公告消息提醒
	public boolean isNoticeOpen = true;
	//代办消息提醒
	public boolean isDaibanOpen = true;
	
	//聊天会话界面的消息提示音
	public boolean isSoundOn = true;
	public boolean isAppSoundOn = true;
	
	public boolean isVibrateOn = true;
	public boolean isWakeLockOn = true;

	@Override
	public String toString() {
		return "SettingNotityManager [isOpen=" + isOpen + ", isSoundOn="
				+ isSoundOn + ", isVibrateOn=" + isVibrateOn + ", isWakeLockOn="
				+ isWakeLockOn + "]";
	}

}
