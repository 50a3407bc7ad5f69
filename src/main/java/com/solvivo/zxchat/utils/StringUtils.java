/*
 * Static string helpers for the chat UI. They cover blank checks, length counting that weights CJK
 * ideographs as two, truncation by that length, URL-span restyling, JSON field reading with URL
 * decoding, number and MD5 formatting, and date labels. The date helpers chain together:
 * getCurrentDate gives today, TimeDiff turns two dates into a whole-day count, and the getChat*
 * methods pick a time-of-day, "昨天" or full-date label formatted by timeTotimeNew. Many helpers
 * catch exceptions and return the input or an empty string instead of throwing.
 */
package com.solvivo.zxchat.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.Log;

import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.widget.URLSpanNoUnderline;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 字串操作
 */
public class StringUtils {
	/**
	 * 判断是否为空的string
	 * 
	 * @param str
	 */
	public static boolean isNullOrEmpty(String str) {
		// Null, empty and whitespace-only strings all count as empty, so "  " returns true. trim
		// drops every char up to U+0020.
		return str == null || "".equals(str.trim())
				|| str.trim().length() == 0;
	}

	/**
	 * @param timestr
	 * @return
	 * 
	 *         将格林尼治时间格式的字符串转化为 yyyy-MM-dd HH:mm，解析失败时原样返回
	 */
	public static String getGeLinNiTime(String timestr) {
		String abstr = null;
		try {
			SimpleDateFormat sdf = null;
			// Non-ASCII text and "+0800" in the first pattern are matched literally, so the offset
			// is not parsed and the time is read in the default zone. A failed parse, or a null
			// input, returns the input unchanged.
			if (timestr.contains("格林尼治标准时间")) {
				sdf = new SimpleDateFormat(
						"EEE MMM dd HH:mm:ss 格林尼治标准时间+0800 yyyy",
						Locale.ENGLISH);
			} else {
				sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy",
						Locale.ENGLISH);
			}

			Date d = sdf.parse(timestr);
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			abstr = sdf2.format(d);
			UtilsLog.i("str", "怎么回事啊" + abstr);

		} catch (Exception e) {
			abstr = timestr;
			UtilsLog.i("str", "怎么回事啊");
		}
		return abstr;
	}

	/**
	 * 去除第一个冒号及其之前的内容
	 */
	public static String deleteMH(String oper) {
		String newStr = "";
		if (isNullOrEmpty(oper)) {
			newStr = "";
		} else {
			// With no colon, indexOf gives -1 and substring(0) returns the whole string. "a:b:c"
			// becomes "b:c".
			int index = oper.indexOf(":");
			newStr = oper.substring(index + 1);
		}
		return newStr;
	}

	/**
	 * 去除下划线
	 * 
	 * @param p_Text
	 */
	public static void removeUnderlines(Spannable p_Text, Context context) {
		URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);
		Log.e("zzzzhhh", "spans=====" + spans.length);
		// Each URLSpan is removed and replaced by a URLSpanNoUnderline with the same URL over the
		// same start and end, using flags 0.
		for (URLSpan span : spans) {
			int start = p_Text.getSpanStart(span);
			int end = p_Text.getSpanEnd(span);
			p_Text.removeSpan(span);
			Log.e("zzzzhhh", "span===" + span.toString());
			Log.e("zzzzhhh", "spanUrl===" + span.getURL());
			span = new URLSpanNoUnderline(span.getURL(), context);
			p_Text.setSpan(span, start, end, 0);
		}
	}

	/**
	 * @param str1
	 * @param str2
	 * @return 比较两个String是否相等
	 */
	public static boolean equals(String str1, String str2) {
		// Two nulls are equal; null against a non-null string is not.
		return str1 == str2 || (str1 != null && str1.equals(str2));
	}

	/**
	 * 获取文本的真实长度
	 * 
	 * @param text
	 */
	public static int getCharCount(String text) {
		int count = 0;
		// Each char in U+4E00 to U+9FA5 counts 2 and any other char counts 1, so "ab中" gives 4. A
		// surrogate pair counts as two chars.
		String Reg = "^[\u4e00-\u9fa5]{1}$"; // 表示单个汉字
		String b;
		for (int i = 0; i < text.length(); i++) {
			b = Character.toString(text.charAt(i));
			if (b.matches(Reg)) {
				count += 2;
			} else {
				count += 1;
			}

		}
		return count;
	}

	/**
	 * 按真实长度（汉字计2）截取文本，可在截断处追加省略号
	 */
	public static String getSubString(String text, int num, boolean hasEllipsis) {
		if (StringUtils.isNullOrEmpty(text))
			return "";

		// The length allowance is num + 1, not num. For "中文字" with num 3: the total of 6 exceeds
		// 4, and the loop keeps 中 (2) and 文 (4). At 字 (6) it appends "..." and stops, giving
		// "中文...". The ellipsis is not counted.
		if (getCharCount(text) <= num + 1)
			return text;

		StringBuffer sb = new StringBuffer();
		int count = 0; // 记录长度
		String Reg = "^[\u4e00-\u9fa5]{1}$"; // 表示单个汉字
		String b;
		for (int i = 0; i < text.length(); i++) {
			b = Character.toString(text.charAt(i));
			if (b.matches(Reg)) {
				count += 2;
			} else {
				count += 1;
			}

			if (count <= num + 1) {
				sb.append(b);
			} else {
				if (hasEllipsis)
					sb.append("...");
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * @param str1
	 * @param str2
	 * @return 比较两个String是否相等
	 */
	public static boolean equalsIgnoreCase(String str1, String str2) {
		// Unlike equals, a null first argument gives false even when both are null.
		return str1 != null && str1.equalsIgnoreCase(str2);
	}

	/**
	 * 获取显示时间
	 */
	public static String getChatImDate(String time) {
		try {
			// TimeDiff returns the day gap as a string. "0" gives HH:mm, "1" gives the yesterday
			// label, and anything else, including negative gaps for future dates, gives the date.
			// On any exception the input is returned unchanged.
			String iDate = getCurrentDate();
			String itime = TimeDiff(time, iDate);
			if ("0".equals(itime)) {
				time = timeTotimeNew(time, "HH:mm");
			} else if ("1".equals(itime)) {
				time = "昨天  ";
			} else {
				time = timeTotimeNew(time, "yyyy-MM-dd");
			}
		} catch (Exception e) {
		}
		return time;
	}
	
	public static String getChatImListDate(String time) {
		try {
			String iDate = getCurrentDate();
			String itime = TimeDiff(time, iDate);
			if ("0".equals(itime)) {
				time = timeTotimeNew(time, "HH:mm");
			} else if ("1".equals(itime)) {
				// The yesterday label here keeps the time of day, and older entries show both date
				// and time.
				time = "昨天  "+timeTotimeNew(time, "HH:mm");
			} else {
				time = timeTotimeNew(time, "yyyy-MM-dd HH:mm");
			}
		} catch (Exception e) {
		}
		return time;
	}
	
	
	public static String getChatRecordListDate(String time) {
		// The input is first cut to its date. If that parse fails, the original string goes on to
		// TimeDiff unchanged.
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date date = formatter1.parse(time);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			time = formatter.format(date);

		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		try {
			String iDate = getCurrentDate();
			String itime = TimeDiff(time, iDate);
			if ("0".equals(itime)) {
				time = "今天  ";
			} else if ("1".equals(itime)) {
				time = "昨天  ";
			} else {
				time = timeTotimeNew(time, "yyyy-MM-dd");
			}
		} catch (Exception e) {
		}
		return time;
	}
	
	/**
	 * Produces the same labels as getChatImDate.
	 */
	public static String getChatImListDate1(String time) {
		try {
			String iDate = getCurrentDate();
			String itime = TimeDiff(time, iDate);
			if ("0".equals(itime)) {
				time = timeTotimeNew(time, "HH:mm");
			} else if ("1".equals(itime)) {
				time = "昨天  ";
			} else {
				time = timeTotimeNew(time, "yyyy-MM-dd");
			}
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * 获取消息列表的时间
	 */
	public static String getNoticeDateTime(String time) {
		try {
			// Reformats to yyyy-MM-dd HH:mm; a null input is returned as null through the catch.
			time = timeTotimeNew(time, "yyyy-MM-dd HH:mm");
		} catch (Exception e) {
		}
		return time;
	}

	public static String getNoticeDetailTime(String time) {
		try {
			time = timeTotimeNew(time, "yyyy-MM-dd HH:mm");
		} catch (Exception e) {
		}
		return time;
	}

	// 获得当前日期，格式为 yyyy-MM-dd
	public static String getCurrentDate() {
		Date currentTime = new Date();
		// Formats today in the default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(currentTime);

		return dateString;
	}

	public static String TimeDiff(String pBeginTime, String pEndTime) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// DateFormat.parse(String) reads only the leading yyyy-MM-dd, so a trailing time such
			// as " 14:30" is ignored.
			Long beginL = format.parse(pBeginTime).getTime();
			Long endL = format.parse(pEndTime).getTime();
			// Integer division truncates: one day earlier than today gives "1". On any failure
			// pEndTime is returned unchanged, which callers never match against "0" or "1".
			Long day = (endL - beginL) / (24 * 60 * 60 * 1000);
			Long hour = (endL - beginL) % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
			Long min = (endL - beginL) % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) / (60 * 1000);
			pEndTime = "" + day;
		} catch (Exception e) {

		}
		return pEndTime;
	}

	/**
	 * 将 yyyy-MM-dd HH:mm 或 yyyy/MM/dd HH:mm 格式的时间转化为 form 格式
	 * 
	 * @param time
	 * @param form
	 */
	public static String timeTotimeNew(String time, String form) {
		SimpleDateFormat formatter = null;
		// The pattern is picked by separator; a dashed date without a time is read as the date
		// alone. If parsing fails for any reason, d keeps the current time and the current time is
		// formatted.
		if (time.contains("-")) {
			formatter = new SimpleDateFormat(time.contains(":") ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
		} else if (time.contains("/")) {
			formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		}

		// form is any SimpleDateFormat pattern. An invalid pattern throws outside the try.
		SimpleDateFormat f = new SimpleDateFormat(form);

		Date d = new Date();
		try {
			d = formatter.parse(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String dateString = f.format(d);

		return dateString;
	}

	/**
	 * 获取json节点值,若出现异常则返回空字符串
	 * 
	 * @param jo
	 * @param node
	 */
	public static String getJsonNodeString(JSONObject jo, String node) {
		String res = "";
		try {
			// A missing key throws JSONException and yields "".
			res = jo.getString(node);
			try {
				// The value is URL-decoded as UTF-8, so "a%20b" becomes "a b" and "+" becomes a
				// space. If decoding fails the raw value is kept.
				res = URLDecoder.decode(res, "utf-8");
			} catch (Exception e) {

			}
			if (StringUtils.isNullOrEmpty(res))
				res = "";
		} catch (Exception e) {
			res = "";
		}
		return res;
	}

	/**
	 * 格式化double数字
	 * 
	 * @param num
	 */
	public static String formatNumber(double num) {
		String res = "";
		try {
			// Groups thousands and keeps one decimal place: 1234.56 becomes "1,234.6", and 0
			// becomes "0.0".
			DecimalFormat df = new DecimalFormat("#,##0.0");
			res = df.format(num);
		} catch (Exception e) {

		}
		return res;
	}

	/**
	 * 计算字符串的MD5
	 * 
	 * @param str
	 * @return MD5加密后的字符串
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// Each byte is written as two lowercase hex digits, with a leading zero for values
			// below 0x10 (0x0A gives "0a"), so the result is 32 characters.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		return md5StrBuff.toString();
	}
}
