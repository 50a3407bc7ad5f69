/* Stand-in for Tencent iLive's SDK object: keeps the app id and account type it is started with, and the audio control. */
package com.tencent.ilivesdk;

import android.content.Context;

import com.tencent.av.sdk.AVAudioCtrl;

public class ILiveSDK {
	private static final ILiveSDK INSTANCE = new ILiveSDK();
	private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
	private Context context;
	private int appId;
	private int accountType;

	public static ILiveSDK getInstance() {
		return INSTANCE;
	}

	public void initSdk(Context context, int appId, int accountType) {
		this.context = context;
		this.appId = appId;
		this.accountType = accountType;
	}

	public AVAudioCtrl getAvAudioCtrl() {
		return audioCtrl;
	}
}
