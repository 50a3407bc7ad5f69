/*
 * Stand-in for Baidu panorama's engine manager. There is no Baidu key service here, so the key is
 * never checked and the listener gets no permission state.
 */
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
	private MKGeneralListener listener;

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		this.listener = listener;
		return true;
	}
}
