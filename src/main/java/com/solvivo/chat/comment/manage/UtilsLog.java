/*
 * Writes to Android's Log at error, info or debug level only while the static isLog switch is
 * true; String.valueOf turns a null message into "null".
 */
package com.solvivo.chat.comment.manage;

import android.util.Log;

/**
 * 日志工具类，带tag输出
 */
public class UtilsLog {

	public static boolean isLog = true;

	public static void e(String tag, String msg) {
		if (isLog) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (isLog) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (isLog) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
