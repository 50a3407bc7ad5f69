/* Stand-in for Tencent callsdk's call options: sponsor, call type (1 audio, 2 video), member listener, tips text. */
package com.tencent.callsdk;

public class ILVCallOption {
	final String sponsorId;
	int callType = 1;
	boolean onlineCall;
	ILVBCallMemberListener memberListener;
	String callTips;
	int heartBeatInterval;

	public ILVCallOption(String sponsorId) {
		this.sponsorId = sponsorId;
	}

	public ILVCallOption setCallType(int callType) {
		this.callType = callType;
		return this;
	}

	public ILVCallOption setOnlineCall(boolean onlineCall) {
		this.onlineCall = onlineCall;
		return this;
	}

	public ILVCallOption setMemberListener(ILVBCallMemberListener memberListener) {
		this.memberListener = memberListener;
		return this;
	}

	public ILVCallOption callTips(String callTips) {
		this.callTips = callTips;
		return this;
	}

	public ILVCallOption heartBeatInterval(int seconds) {
		this.heartBeatInterval = seconds;
		return this;
	}
}
