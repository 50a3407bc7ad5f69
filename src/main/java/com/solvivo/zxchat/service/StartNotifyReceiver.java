/*
 * Starts ZXPreChat_ChatService on every broadcast it receives, logged as a boot start, without the
 * running-service check the other receivers make.
 */
package com.solvivo.zxchat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvivo.chat.comment.manage.UtilsLog;

public class StartNotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		UtilsLog.e("zhaolei", "开机启动");
		context.startService(new Intent(context, ZXPreChat_ChatService.class));
	}

}
