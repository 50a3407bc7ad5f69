/*
 * Starts ZXPreChat_ChatService on a received broadcast when an available active network exists and
 * the service is not already running by class name.
 */
package com.solvivo.zxchat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.utils.Utils;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		if(connectivityManager != null) {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			UtilsLog.e("zhaolei", "ConnectionChangeReceiver"+"~~~~~~~~~~~收到网络变化广播~~~~~~");
			// A null or unavailable network leaves the service alone; the type name is read only
			// for the log line.
			if(info != null && info.isAvailable()) {
				String name = info.getTypeName();
				if (!Utils.isServiceRunning(context, ZXPreChat_ChatService.class.getName())) {
					UtilsLog.e("zhaolei", "ConnectionChangeReceiver"+"网络发生变化~~~~~~~~~~~~~~~~~启动聊天服务~~~~~~~~~~~~~~~"+name);
					context.startService(new Intent(context, ZXPreChat_ChatService.class));
				}
			}
		}
	}

}
