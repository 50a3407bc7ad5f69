/* Stand-in for Gensee's room events. */
package com.gensee.callback;

import android.content.Context;

import com.gensee.common.ServiceType;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;

public interface IRoomCallBack {
	void OnUpgradeNotify(String url);

	ServiceType getServiceType();

	void onChatMode(int mode);

	void onFreeMode(boolean free);

	Context onGetContext();

	void onInit(boolean ok);

	void onJoin(boolean ok);

	void onLottery(byte cmd, String info);

	void onNetworkBandwidth(int up, int down);

	void onNetworkReport(byte level);

	void onRoomBroadcastMsg(String msg);

	void onRoomData(String key, long value);

	void onRoomHanddown(long userId);

	void onRoomHandup(long userId, String data);

	void onRoomJoin(int result, UserInfo self, boolean isJump);

	void onRoomLeave(int reason);

	void onRoomLock(boolean locked);

	void onRoomPhoneCallingStatus(String name, int duration, int status);

	void onRoomPhoneServiceStatus(boolean on);

	void onRoomPublish(State state);

	void onRoomReconnecting();

	void onRoomRecord(State state);

	void onRoomRollcall(int timeout);

	void onRoomRollcallAck(long userId);

	void onRoomUserJoin(UserInfo user);

	void onRoomUserLeave(UserInfo user);

	void onRoomUserUpdate(UserInfo user);

	String onSettingQuery(String key);

	int onSettingQuery(String key, int def);

	void onSettingSet(String key, int value);

	void onSettingSet(String key, String value);
}
