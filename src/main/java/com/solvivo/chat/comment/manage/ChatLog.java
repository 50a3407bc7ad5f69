/*
 * Forwards to UtilsLog under the fixed tag "chat", so UtilsLog.isLog also silences it.
 */
package com.solvivo.chat.comment.manage;

/**
 * 聊天模块日志，统一tag
 */
public class ChatLog {

	private static final String TAG = "chat";

	public static void e(String msg) {
		UtilsLog.e(TAG, msg);
	}

	public static void d(String msg) {
		UtilsLog.d(TAG, msg);
	}
}
