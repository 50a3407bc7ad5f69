/*
 * Starts a phone call or opens the dialler for a number.
 */
package com.solvivo.zxchat.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打电话
 */
public class IntentUtils {
	/**
	 * @param isDial true 打开拨号盘，false 直接拨出
	 */
	public static void dialPhone(Context context, String phone, boolean isDial) {
		// ACTION_CALL dials at once and needs the CALL_PHONE permission, while ACTION_DIAL only
		// fills in the dialler.
		Intent intent = new Intent(isDial ? Intent.ACTION_DIAL : Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		// NEW_TASK allows starting from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
