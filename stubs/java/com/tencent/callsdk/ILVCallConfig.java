/* Stand-in for Tencent callsdk's configuration: the notification listener and the member-status switch. */
package com.tencent.callsdk;

public class ILVCallConfig {
	ILVCallNotificationListener notificationListener;
	boolean memberStatusFix;

	public ILVCallConfig setNotificationListener(ILVCallNotificationListener listener) {
		notificationListener = listener;
		return this;
	}

	public ILVCallConfig setMemberStatusFix(boolean fix) {
		memberStatusFix = fix;
		return this;
	}
}
