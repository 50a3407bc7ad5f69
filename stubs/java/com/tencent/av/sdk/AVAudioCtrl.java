/* Stand-in for Tencent AV's audio control: keeps the output mode (0 earpiece, 1 speaker) that the call screens switch. */
package com.tencent.av.sdk;

public class AVAudioCtrl {
	private int audioOutputMode = 1;

	public int getAudioOutputMode() {
		return audioOutputMode;
	}

	public boolean setAudioOutputMode(int mode) {
		audioOutputMode = mode;
		return true;
	}
}
