/* Stand-in for Tencent AV's video control: only the completion callbacks that the video call screen declares. */
package com.tencent.av.sdk;

public class AVVideoCtrl {
	public static class EnableCameraCompleteCallback {
		protected void onComplete(boolean bSuccess, int nErrCode) {
		}
	}

	public static class SwitchCameraCompleteCallback {
		protected void onComplete(int nSelectedCamera, int nErrCode) {
		}
	}
}
