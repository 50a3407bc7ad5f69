/*
 * Started service that, on each start command, launches the chat connection service and the call
 * service if either is not already running. It asks the system to restart it after it is killed.
 */
package com.solvivo.zxchat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.tencentcloud.service.CallService;
import com.solvivo.zxchat.utils.Utils;

/**
 * 聊天守护服务：开机、网络变化、亮屏、电量、时间变化的广播和守护进程都启动它，
 * 它再把聊天连接服务（ZXChat_ChatService）和来电服务（CallService）拉起来。
 * 未登录时聊天连接服务会自行停止。
 */
public class ZXPreChat_ChatService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Checked by full class name so an already running service is not started again.
		if (!Utils.isServiceRunning(this, ZXChat_ChatService.class.getName())) {
			UtilsLog.e("mailwrite", "守护服务启动聊天服务");
			startService(new Intent(this, ZXChat_ChatService.class));
		}
		if (!Utils.isServiceRunning(this, CallService.class.getName())) {
			startService(new Intent(this, CallService.class));
		}
		// Sticky so the guard itself comes back after being killed.
		return START_STICKY;
	}
}
