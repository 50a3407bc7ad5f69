/*
 * Stand-in for Tencent iLive's login: there is no Tencent cloud here, so login and logout succeed;
 * the results reach the callbacks on the main thread. getMyUserId gives the logged-in user (null when nobody is).
 */
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveLoginManager {
	public interface TILVBStatusListener {
		void onForceOffline(int error, String message);
	}

	private static final ILiveLoginManager INSTANCE = new ILiveLoginManager();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile String myUserId;
	private TILVBStatusListener statusListener;

	public static ILiveLoginManager getInstance() {
		return INSTANCE;
	}

	public void setUserStatusListener(TILVBStatusListener listener) {
		statusListener = listener;
	}

	public void iLiveLogin(final String id, String sig, final ILiveCallBack callBack) {
		myUserId = id;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onSuccess(null);
				}
			}
		});
	}

	public void iLiveLogout(final ILiveCallBack callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				myUserId = null;
				if (callBack != null) {
					callBack.onSuccess(null);
				}
			}
		});
	}

	public String getMyUserId() {
		return myUserId;
	}
}
