/*
 * Starts ZXPreChat_ChatService on each broadcast it receives unless Utils.isServiceRunning finds
 * it already running, checked by class name.
 */
package com.solvivo.zxchat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvivo.zxchat.utils.Utils;

public class ScreenGuardReceiver extends BroadcastReceiver {
    private static final String TAG = null;

    @Override
    public void onReceive(Context context, Intent intent) {
    	if (!Utils.isServiceRunning(context, ZXPreChat_ChatService.class.getName())) {
    	Intent lockIntent = new Intent(context, ZXPreChat_ChatService.class);
        context.startService(lockIntent);
    	}
    }
}
