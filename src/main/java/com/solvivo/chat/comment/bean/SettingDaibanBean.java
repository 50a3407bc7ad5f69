/*
 * Holds the to-do notification switches for enabled, sound, vibration and wake lock, each
 * defaulting to true, so a freshly created instance means every switch is on.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;

/**
 * 设置代办，保存SharedPreferences
 * 
 *
 */
public class SettingDaibanBean  implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean isOpen = true;
	public boolean isSoundOn = true;
	public boolean isVibrateOn = true;
	public boolean isWakeLockOn = true;

	@Override
	public String toString() {
		return "SettingDaibanManager [isOpen=" + isOpen + ", isSoundOn="
				+ isSoundOn + ", isVibrateOn=" + isVibrateOn + ", isWakeLockOn="
				+ isWakeLockOn + "]";
	}

	
}
