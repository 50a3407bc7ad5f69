/*
 * Interrupts the chat session with a message text. In the foreground it shows the text in a dialog
 * activity. Otherwise it posts a status-bar notification that opens the login screen, and it logs
 * the chat session out first.
 */
package com.solvivo.chat.comment;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.com.pelveno.fang_com.login.activity.LoginActivity;

import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.activity.DialogActivity;

public class ChatBreak {
	/**
	 * 作为中断需要做的操作
	 * 
	 * @param mContext
	 *            上下文
	 */
	public static void chatMessageBreak(Context mContext, String text) {
		if (ChatInit.isFront()) {
				// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
				// SINGLE_TOP reuses a dialog that is already on top instead of stacking a second
				// one.
				Intent intent = new Intent(mContext, DialogActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("text", text);
				mContext.startActivity(intent);
		} else {
			Notification noti = new Notification(
					R.drawable.solvivo_icon, "示例oa工作台",
					System.currentTimeMillis());
			Intent openintent = new Intent(mContext, LoginActivity.class);
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
			// extras on each call.
			PendingIntent chatPending = PendingIntent.getActivity(mContext, 1, openintent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			noti.setLatestEventInfo(mContext, "示例oa工作台", text,
					chatPending);
			ChatInit.LogOut(mContext);
			// The returned instance is discarded; the call runs only for its side effects before
			// the static notifiManager is used.
			ChatNotifyManager.getInstance(mContext);
			// A fixed id of 1 makes each new notification replace the previous one rather than
			// pile up.
			ChatNotifyManager.notifiManager.notify(1, noti);
		}
		UtilsLog.e("message","handle在此处关闭的");
	}
}
