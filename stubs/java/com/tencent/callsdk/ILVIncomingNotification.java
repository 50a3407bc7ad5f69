/* Stand-in for Tencent callsdk's incoming-call notification: sponsor, sender, members and the call's tips text. */
package com.tencent.callsdk;

import java.util.ArrayList;
import java.util.List;

public class ILVIncomingNotification {
	private final String sponsorId;
	private final String sender;
	private final ArrayList<String> members;
	private final String notifDesc;

	public ILVIncomingNotification(String sponsorId, String sender, List<String> members, String notifDesc) {
		this.sponsorId = sponsorId;
		this.sender = sender;
		this.members = new ArrayList<String>(members);
		this.notifDesc = notifDesc;
	}

	public String getSponsorId() {
		return sponsorId;
	}

	public String getSender() {
		return sender;
	}

	public List<String> getMembers() {
		return members;
	}

	public String getNotifDesc() {
		return notifDesc;
	}

	@Override
	public String toString() {
		return "ILVIncomingNotification[sponsor=" + sponsorId + ", sender=" + sender + ", members=" + members
				+ ", desc=" + notifDesc + "]";
	}
}
