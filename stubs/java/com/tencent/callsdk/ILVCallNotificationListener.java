/* Stand-in for Tencent callsdk's listener of the other members' call notifications. */
package com.tencent.callsdk;

public interface ILVCallNotificationListener {
	void onRecvNotification(int callid, ILVCallNotification notification);
}
