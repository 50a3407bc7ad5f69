/* Stand-in for Baidu panorama's key-check listener. */
package com.baidu.lbsapi;

public interface MKGeneralListener {
	void onGetPermissionState(int state);
}
