/*
 * Converts between "yyyy-MM-dd HH:mm:ss" text, epoch milliseconds and compact "yyyyMMddHHmmss"
 * strings, building a new SimpleDateFormat on each call.
 */
package cn.com.pelveno.fang_com.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期格式工具类
 */
public class DataFormatUtils {

	/**
	 * 把 "yyyy-MM-dd HH:mm:ss" 格式的时间（可带首尾空格）转换为毫秒数，格式不对时返回0
	 */
	public static long getTime(String time) {
		// A new formatter is made on each call because a SimpleDateFormat instance is not safe to
		// share between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			// A null time throws NullPointerException from trim, which is not caught; only parse
			// errors return 0.
			return sdf.parse(time.trim()).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 毫秒数转为 "yyyyMMddHHmmss"（用于文件名）
	 */
	public static String timeStampToYMDhHSM(long time) {
		// Formats in the device's default time zone, so the same millisecond value can give
		// different strings on devices set to different zones.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new java.util.Date(time));
	}
}
