/* Stand-in for Tencent callsdk's member events in a call room. */
package com.tencent.callsdk;

public interface ILVBCallMemberListener {
	void onMemberEvent(String id, boolean bEnter);

	void onCameraEvent(String id, boolean bEnable);

	void onMicEvent(String id, boolean bEnable);
}
