/*
 * Starts ZXPreChat_ChatService on any broadcast it receives, unless Utils.isServiceRunning finds
 * it already running by class name.
 */
package com.solvivo.zxchat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvivo.zxchat.utils.Utils;

public class BatteryBroadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Utils.isServiceRunning(context, ZXPreChat_ChatService.class.getName())) {
			context.startService(new Intent(context, ZXPreChat_ChatService.class));
		}
	}

}
