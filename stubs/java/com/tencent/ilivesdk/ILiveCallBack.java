/* Stand-in for Tencent iLive's result callback. */
package com.tencent.ilivesdk;

public interface ILiveCallBack {
	void onSuccess(Object data);

	void onError(String module, int errCode, String errMsg);
}
