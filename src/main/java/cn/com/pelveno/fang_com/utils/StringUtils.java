/*
 * Adds a null-or-empty check to the chat module's string utilities.
 */
package cn.com.pelveno.fang_com.utils;

/**
 * 字串操作：聊天模块的StringUtils，另加isEmpty
 */
public class StringUtils extends com.solvivo.zxchat.utils.StringUtils {

	/**
	 * 判断是否为null或""
	 */
	public static boolean isEmpty(String str) {
		// A string of only spaces, such as " ", counts as not empty.
		return str == null || str.length() == 0;
	}
}
