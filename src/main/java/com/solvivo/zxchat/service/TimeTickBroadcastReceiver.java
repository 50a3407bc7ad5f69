/*
 * Starts ZXPreChat_ChatService on each received broadcast when Utils.isServiceRunning reports it
 * is not running.
 */
package com.solvivo.zxchat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvivo.zxchat.utils.Utils;

public class TimeTickBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Utils.isServiceRunning(context, ZXPreChat_ChatService.class.getName())) {
			context.startService(new Intent(context, ZXPreChat_ChatService.class));
		}
	}

}
