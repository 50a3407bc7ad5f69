/* Stand-in for Tencent callsdk's incoming-call event. */
package com.tencent.callsdk;

public interface ILVIncomingListener {
	void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification);
}
