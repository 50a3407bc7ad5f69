/*
 * Started service that only logs its creation and destruction; it asks to be restarted if the
 * system kills it.
 */
package com.solvivo.zxchat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 鹰眼轨迹服务：打开定位开关或打卡成功后启动，关闭开关时停止。
 * 轨迹上报由百度鹰眼 SDK 完成，此处不可得，服务只保持运行状态。
 */
public class TraceService extends Service {

	private static final String TAG = "TraceService";

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; it is only started and stopped.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "轨迹服务开启");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "轨迹服务关闭");
	}
}
