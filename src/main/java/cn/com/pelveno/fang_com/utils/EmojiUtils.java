/*
 * Scans a string char by char and returns true at the first surrogate half or char in the listed
 * symbol ranges. Null or empty input yields false.
 */
package cn.com.pelveno.fang_com.utils;

/**
 * 表情符检查工具
 */
public class EmojiUtils {

	private EmojiUtils() {
	}

	/**
	 * 是否含有表情符（输入法的 emoji 等 BMP 以外或符号区的字符）
	 * 
	 * @param source 待检查的文字
	 * @return true:含有表情符
	 */
	public static boolean containsEmoji(String source) {
		if (source == null) {
			return false;
		}
		for (int i = 0; i < source.length(); i++) {
			char codePoint = source.charAt(i);
			if (isEmojiCharacter(codePoint)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 单个字符是否属于表情符
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		// Every char outside the Basic Multilingual Plane is stored as a surrogate pair, so all
		// such characters count.
		if (Character.isSurrogate(codePoint)) {
			return true;
		}
		// 杂项符号、装饰符号、箭头等符号区
		return (codePoint >= 0x2600 && codePoint <= 0x27BF) || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
				|| codePoint == 0xFE0F || codePoint == 0x20E3;
	}
}
