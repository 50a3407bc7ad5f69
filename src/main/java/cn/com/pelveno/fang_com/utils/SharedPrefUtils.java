/*
 * Reads and writes one private preferences file. Plain get and put are static, while the cache
 * helpers are instance methods reached through getInstance. The cache helpers build per-user keys
 * by appending a user id to a fixed prefix.
 */
package cn.com.pelveno.fang_com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储：计数、钱包缓存、工作台缓存、操作码、邮箱账号等
 */
public class SharedPrefUtils {

	private static final String PREF_NAME = "shared_pref_utils";
	private static SharedPrefUtils instance;

	private SharedPrefUtils() {
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance; the instance
	 * holds no state.
	 */
	public static synchronized SharedPrefUtils getInstance() {
		if (instance == null) {
			instance = new SharedPrefUtils();
		}
		return instance;
	}

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPref(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously on the calling thread.
		getPref(context).edit().putString(key, value).commit();
	}

	public int getInt(Context context, String key, int defValue) {
		return getPref(context).getInt(key, defValue);
	}

	public void putInt(Context context, String key, int value) {
		getPref(context).edit().putInt(key, value).commit();
	}

	/**
	 * 钱包信息缓存（按用户）
	 */
	public String getWalletJson(Context context, String userId) {
		// The key ends with userId as given, so a null id gives the key walletJson_null. A missing
		// entry returns an empty string.
		return getString(context, "walletJson_" + userId, "");
	}

	public void saveWalletJson(Context context, String userId, String json) {
		putString(context, "walletJson_" + userId, json);
	}

	/**
	 * 员工工作台缓存
	 */
	public String getEmployeeWorkbenchData(Context context) {
		// Uses Constant.USER_ID at call time, so reads and saves must happen while the same user
		// is set.
		return getString(context, "employeeWorkbench_" + Constant.USER_ID, "");
	}

	public void saveEmployeeWorkbenchData(Context context, String json) {
		putString(context, "employeeWorkbench_" + Constant.USER_ID, json);
	}

	/**
	 * 审批操作码
	 */
	public String getOperateCode(Context context) {
		return getString(context, "operateCode_" + Constant.USER_ID, "");
	}

	public void saveOperateCode(Context context, String code) {
		putString(context, "operateCode_" + Constant.USER_ID, code);
	}

	/**
	 * 退出登录时清除邮箱账号和密码
	 */
	public static void resetEmailInfo(Context context) {
		// Removes both keys in one commit; other entries stay.
		getPref(context).edit().remove("fang_email_accout").remove("fang_email_pwd").commit();
	}
}
