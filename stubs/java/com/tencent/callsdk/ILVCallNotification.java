/* Stand-in for Tencent callsdk's call notification: its command id, sender and the members it names. */
package com.tencent.callsdk;

import java.util.List;

public class ILVCallNotification {
	private final int notifId;
	private final String sender;
	private final List<String> targets;

	public ILVCallNotification(int notifId, String sender, List<String> targets) {
		this.notifId = notifId;
		this.sender = sender;
		this.targets = targets;
	}

	public int getNotifId() {
		return notifId;
	}

	public String getSender() {
		return sender;
	}

	public List<String> getTargets() {
		return targets;
	}

	@Override
	public String toString() {
		return "ILVCallNotification[notifId=" + notifId + ", sender=" + sender + ", targets=" + targets + "]";
	}
}
