package cn.com.pelveno.fang_com.utils;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 字串操作（与聊天模块的StringUtils同样判断空串）
 */
public class StringUtils {

	/**
	 * 判断是否为null或""
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 判断是否为null、""或只有空白
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 获取json节点值（按UTF-8解码），出现异常或为空时返回空字符串
	 */
	public static String getJsonNodeString(JSONObject jo, String node) {
		try {
			String res = jo.getString(node);
			try {
				res = URLDecoder.decode(res, "utf-8");
			} catch (Exception e) {
			}
			return isNullOrEmpty(res) ? "" : res;
		} catch (Exception e) {
			return "";
		}
	}
}
