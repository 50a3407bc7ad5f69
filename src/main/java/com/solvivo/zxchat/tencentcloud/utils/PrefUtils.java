/*
 * Writes string and boolean values synchronously into the app-private "config" preferences file.
 */
package com.solvivo.zxchat.tencentcloud.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 腾讯云相关的本地配置（签名、设备变更标记等）
 */
public class PrefUtils {

    private static final String PREF_NAME = "config";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes before returning; its success result is discarded.
        getPref(context).edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPref(context).edit().putBoolean(key, value).commit();
    }
}
