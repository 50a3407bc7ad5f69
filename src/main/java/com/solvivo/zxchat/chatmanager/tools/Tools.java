/*
 * Static helpers for the chat layer. They turn string maps into JSON request text, first stamping
 * the sender fields from ChatInit, and they reformat timestamp strings. They sort a Chat into
 * plain, group or chat-related message kinds by its command string, and they pick a display
 * nickname by falling back through message fields, the ImContact row from ImDbManager, and the
 * logged-in user. Some helpers also write data: QK makes sure a contact row exists and then stores
 * a QK entry through ChatDbManager, and getNickName can insert a contact built from a received
 * message. The class has no fields, and each database helper opens its own manager from the
 * Context passed in.
 */
package com.solvivo.zxchat.chatmanager.tools;

import android.content.Context;
import android.os.Environment;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.utils.StringUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
	/**
	 * 将map转换为json
	 * @param data
	 * @return
	 */
	public static String getJsonStr(Map<String,String> data){
		// Stays empty if JSONObject.put throws. A null value makes org.json drop that key instead
		// of storing it.
		String jsonresult = "";
		try {
			// Unlike getJsonForMapOld, org.json escapes quotes and control characters in both keys
			// and values, so the result is valid JSON.
			JSONObject json = new JSONObject();  
			Iterator<Entry<String,String>> infoIt = data.entrySet()  
            .iterator();  
			while (infoIt.hasNext()) {  
				Entry<String,String> entry = infoIt.next();  
				json.put(entry.getKey(), entry.getValue());  
			} 
			jsonresult = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		return jsonresult;
	}
	
	/**
	 * 将hashMap转换为json
	 * @param data
	 * @return
	 */
	public static String getJsonForMap(HashMap<String, String> data) {
		// The map is treated as an outgoing message only when the caller supplied a "form" key. In
		// that case form and nickname are overwritten with the current user's identity from
		// ChatInit, and type is overwritten with the user type only if it was already present. The
		// caller's map is changed in place.
		if (data.containsKey("form")) {
			data.put("form", ChatInit.getImusername());
			data.put("nickname", ChatInit.getNickname());
			// 如果包含类型，重新赋值。
			if (data.containsKey("type")) {
				data.put("type", ChatInit.getUserType());
			}
		}
		// getJsonForMapOld runs twice, once for the log and once for the return value. Both runs
		// read the same map, so the logged text matches the returned text.
		UtilsLog.e("mailwrite", "聊天-发送消息为: "+getJsonForMapOld(data));
		return getJsonForMapOld(data);
	}

	// 拼接json，值经过utf-8编码
	public static String getJsonForMapOld(Map<String, String> data) {
		// Builds {"k":"v",...} by hand in the map's iteration order. Keys go in raw, while each
		// value is URL-encoded as UTF-8, so a value "a b" is written as "a+b" and a quote becomes
		// %22.
		StringBuffer requestJson = new StringBuffer();

		requestJson.append("{");
		for (Entry<String, String> entry : data.entrySet()) {
			requestJson.append("\"");
			requestJson.append(entry.getKey());
			requestJson.append("\"");
			requestJson.append(":");
			requestJson.append("\"");
			String value = entry.getValue();
			try {
				// If encoding throws, the raw value is kept. For a null value that means
				// StringBuffer appends the text null.
				value = URLEncoder.encode(value, "utf-8");
			} catch (Exception e) {
			}
			requestJson.append(value);
			requestJson.append("\"");
			requestJson.append(",");
		}
		// Overwrites the comma after the last pair with the closing brace, so {"a":"1", becomes
		// {"a":"1"}.
		requestJson.setCharAt(requestJson.length() - 1, '}');
		UtilsLog.e("url", "requestJson=" + requestJson.toString());
		return requestJson.toString();
	}

	/**
	 * 将hashMap转换为json，值不做编码
	 * @param data
	 * @return
	 */
	public static String getJsonForMapNotEncode(HashMap<String, String> data) {
		// Same sender stamping as getJsonForMap, but the result comes from the non-encoding
		// builder.
		if (data.containsKey("form")) {
			data.put("form", ChatInit.getImusername());
			data.put("nickname", ChatInit.getNickname());
			// 如果包含类型，重新赋值。
			if (data.containsKey("type")) {
				data.put("type", ChatInit.getUserType());
			}
		}
		UtilsLog.e("mailwrite", "聊天-发送消息为: "+getJsonForMapOldNotEncode(data));
		return getJsonForMapOldNotEncode(data);
	}

	/**
	 * Same layout as getJsonForMapOld, but values are appended verbatim with no escaping.
	 * dealSpecialCharToJson is the helper here that escapes quotes, backslashes and control
	 * characters.
	 */
	public static String getJsonForMapOldNotEncode(Map<String, String> data) {
		StringBuffer requestJson = new StringBuffer();

		requestJson.append("{");
		for (Entry<String, String> entry : data.entrySet()) {
			requestJson.append("\"");
			requestJson.append(entry.getKey());
			requestJson.append("\"");
			requestJson.append(":");
			requestJson.append("\"");
			String value = entry.getValue();
			requestJson.append(value);
			requestJson.append("\"");
			requestJson.append(",");
		}
		// Replaces the trailing comma with the closing brace, as in the encoding builder.
		requestJson.setCharAt(requestJson.length() - 1, '}');
		UtilsLog.e("url", "requestJson=" + requestJson.toString());
		return requestJson.toString();
	}
	/**
	 * Current time as yyyy-MM-dd HH:mm:ss, always in GMT+8 whatever the device zone, so 12:00 UTC
	 * is written as 20:00.
	 */
	public static String getDate() {
		Calendar ca = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String sendtime = dateFormat.format(ca.getTime());
		return sendtime;
	}

	
	/**
	 * 
	 * @param timeString yyyy-MM-dd HH:mm
	 * @return yyyy-MM-dd
	 */
	public static String getDateTime(String timeString) {
		// Null or empty input returns null instead of a date string.
		if (StringUtils.isNullOrEmpty(timeString)) {
			return null;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// Starts at now, so input that fails to parse quietly yields today's day. Both formatters
		// use the device zone, so a parsed day is never shifted. A value in yyyy-MM-dd HH:mm just
		// loses its time part.
		Date date = new Date();
		try {
			date = formatter.parse(timeString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return f.format(date);
	}
	
	/**
	 * Parses yyyy-MM-dd HH:mm and drops the year, so an input ending in 09:30 becomes MM-dd 09:30.
	 * Input that fails to parse formats the current time instead.
	 */
	public static String getDate(String timeString) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm");
		Date date = new Date();
		try {
		date = formatter.parse(timeString);
		} catch (Exception e) {
				e.printStackTrace();
		}
		
		return f.format(date);
	}

	/**
	 * 聊天列表时间的格式
	 * @param timeString
	 * @return
	 */
	public static String getChatListTime(String timeString) {
		// The parse pattern needs seconds. A yyyy-MM-dd HH:mm string without :ss fails to parse
		// and falls back to the current time, formatted as MM-dd HH:mm.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm");
		Date date = new Date();
		try {
			date = formatter.parse(timeString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return f.format(date);
	}
	
	/**
	 * 判断ctmno 是不是客户 + 数字的字符，用于判断是否需要获取客户昵称
	 * 
	 * @param String ctmno
	 * @return boolean 
	 *         1、如果是客户+数字则返回true; 
	 *         2、如果不是客户+数字则返回false
	 */
	public static boolean isCustomerAndNumber(String ctmno) {
		// Null input returns false before the regex runs.
		if (ctmno == null || "" == ctmno) {
			return false;
		}
		// 正则表达式匹配
		Pattern ptCustomer = Pattern.compile("^客户[0-9]{8,9}");
		Matcher mchCustomer = ptCustomer.matcher(ctmno);
		return mchCustomer.matches();
	}

	/**
	 * 确定内容是否是一个网址
	 * 
	 * @param paramUrl
	 * @return true:是网址 false:不是网址
	 */
	public static boolean isOnlyUrl(String paramUrl) {
		boolean flag = true;// 默认是网址
		Pattern pattern;
		// The (?x) comments mode ignores the spaces and newlines inside the literal. The pattern
		// accepts either an ftp, http or https scheme with a host, or a bare domain ending in one
		// of the listed top-level names or any two-letter one. It then allows an optional port
		// capped at 65535 and an optional path. The port branches split up the range: 0–59999,
		// 60000–64999, 65000–65499, 65500–65529 and 65530–65535.
		pattern = Pattern
				.compile(
						"(?x:                                                \n" +
								"  \\b                                               \n" +
								"  (?:                                               \n" +
								"    (?: ftp | http s? ): // [-\\w]+(\\.\\w[-\\w]*)+ \n" +
								"   |                                                \n" +
								"    (?:(?i:[a-z0-9]|[a-z0-9][-a-z0-9]*[a-z0-9])\\.)+(?x-i:com\\b        \n" +
								"     |edu\\b        \n" +
								"     |biz\\b        \n" +
								"     |in(?:t|fo)\\b \n" +
								"     |mil\\b        \n" + 
								"     |net\\b        \n" +
								"     |org\\b        \n" +
								"     |[a-z][a-z]\\b \n)                   \n" +
								"                                \n" +
								"  )                                                 \n" +
								"  (?: : (?:                          \n" +
								"  [0-5]?[0-9]{1,4}           \n" +
								"  |                          \n" +
								"  6(?:                       \n" +
								"     [0-4][0-9]{3}           \n" +
								"     |                       \n" +
								"     5(?:                    \n" +
								"        [0-4][0-9]{2}        \n" +
								"        |                    \n" +
								"        5(?:                 \n" +
								"           [0-2][0-9]        \n" +
								"           |                 \n" +
								"           3[0-5]            \n" +
								"         )                   \n" +
								"      )                      \n" +
								"   )                         \n" +
								") )?                             \n" +
								"  (?: /[^;:\"'<>()\\[\\]{}\\s\\x7F-\\xFF!.,?]*([!.,?]+[^;:\"'<>()\\[\\]{}\\s\\x7F-\\xFF!.,?]+)*)?                            \n" +
								")", Pattern.CASE_INSENSITIVE);
		Matcher mc;
		mc = pattern.matcher(paramUrl);
		flag = mc.matches();
		if(flag){
			return flag;
		}else{
			if(paramUrl.startsWith("http://") || paramUrl.startsWith("https://")){
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * px转dip
	 * 
	 * @param context
	 * @param pxValue
	 * @return int dp
	 */
	public static int px2dip(Context context, float pxValue) {
		// Divides by the screen density and adds 0.5 before the int cast to round. For example,
		// 100px at density 3.0 gives 33.33 + 0.5, which truncates to 33.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * dip转px
	 * 
	 * @param context
	 * @param dpValue
	 * @return int px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Multiplies by density and rounds the same way. For example, 11dp at density 1.5 gives
		// 16.5 + 0.5 = 17.
		return (int) (dpValue * scale + 0.5f);
	}

	// 将用途名称转换为对应编号
	public static String getPurpose(String purpose) {
		// Empty or unmatched names return "". The codes do not follow the order of the checks: 商铺
		// maps to 2 and 写字楼 maps to 3.
		String strPurpose = "";
		if (StringUtils.isNullOrEmpty(purpose)) {
			return strPurpose;
		}
		if ("住宅".equals(purpose)) {
			strPurpose = "0";
		} else if ("别墅".equals(purpose)) {
			strPurpose = "1";
		} else if ("写字楼".equals(purpose)) {
			strPurpose = "3";
		} else if ("商铺".equals(purpose)) {
			strPurpose = "2";
		} else if ("厂房".equals(purpose)) {
			strPurpose = "4";
		}

		return strPurpose;
	}

	public static boolean hasSdcard() {
		// True only for MEDIA_MOUNTED. A read-only mount or any other state returns false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}


	/** 用于判断类型是否为消息的普通信息 */
	public static boolean normalChat(Chat chat) {
		// A null command matches none of these literals and returns false. This set is the same as
		// in isToChatActivity except that it also holds batchInviteCreate_ret.
		if ("chat".equals(chat.command) || "img".equals(chat.command)
				|| "location".equals(chat.command)
				|| "video".equals(chat.command) || "voice".equals(chat.command)
				|| "livechat".equals(chat.command)
				|| "group_chat".equals(chat.command)
				|| "group_img".equals(chat.command)
				|| "group_location".equals(chat.command)
				|| "group_voice".equals(chat.command)
				|| "group_video".equals(chat.command)
				|| "group_file".equals(chat.command)
				|| "batchInvite_ret".equals(chat.command)
				|| "card".equals(chat.command)
				|| "file".equals(chat.command)
				|| "red_packets_cash_ret".equals(chat.command)
				|| "group_card".equals(chat.command)
				|| "batchchat".equals(chat.command)
				|| "group_batchchat".equals(chat.command)
				|| "red_packets_cash".equals(chat.command)
				|| "group_red_packets_cash".equals(chat.command)
				|| "group_red_packets_cash_ret".equals(chat.command)
				|| "house".equals(chat.command)
				|| "group_house".equals(chat.command)
				|| "addbuddy_ret".equals(chat.command)
				|| "batchInviteCreate_ret".equals(chat.command) 
				|| "invitegroup_ret".equals(chat.command)
				) {
			return true;
		}

		return false;
	}
	
	/** 判断消息是否需要跳转到聊天页 */
	public static boolean isToChatActivity(Chat chat, ImDbManager dbMgr) {
		// After the command check, the caller's dbMgr looks up the sender (chat.form). The result
		// is true only when the sender has no contact row or that row has an empty
		// contact_group_id, so a sender already in a contact group yields false.
		if ("chat".equals(chat.command) || "img".equals(chat.command)
				|| "location".equals(chat.command)
				|| "video".equals(chat.command) || "voice".equals(chat.command)
				|| "livechat".equals(chat.command)
				|| "group_chat".equals(chat.command)
				|| "group_file".equals(chat.command)
				|| "group_img".equals(chat.command)
				|| "group_location".equals(chat.command)
				|| "group_voice".equals(chat.command)
				|| "group_video".equals(chat.command)
				|| "batchInvite_ret".equals(chat.command)
				|| "card".equals(chat.command)
				|| "group_card".equals(chat.command)
				|| "file".equals(chat.command)
				|| "batchchat".equals(chat.command)
				|| "red_packets_cash_ret".equals(chat.command)
				|| "group_batchchat".equals(chat.command)
				|| "red_packets_cash".equals(chat.command)
				|| "group_red_packets_cash".equals(chat.command)
				|| "group_red_packets_cash_ret".equals(chat.command)
				|| "house".equals(chat.command)
				|| "group_house".equals(chat.command)
				|| "addbuddy_ret".equals(chat.command)
				|| "invitegroup_ret".equals(chat.command)) {
			ImContact contact = dbMgr.getAllContact(chat.form);
			if (contact == null
					|| StringUtils.isNullOrEmpty(contact.contact_group_id)) {
				return true;
			}

		}
		return false;
	}
	
	
	// 判断消息类型是否属于聊天相关消息
	public static boolean isChat(Chat chat) {
		boolean ischat = false;
		// A wider set than normalChat: it also accepts group management receipts such as kick,
		// exit, modify, notice, transfer, recall and limit commands. Any other command, including
		// null, leaves ischat false.
		if ("chat".equals(chat.command) || "img".equals(chat.command)
				|| "location".equals(chat.command)
				|| "video".equals(chat.command)
				|| "voice".equals(chat.command)
				|| "group_chat".equals(chat.command)
				|| "group_img".equals(chat.command)
				|| "group_location".equals(chat.command)
				|| "group_voice".equals(chat.command)
				|| "group_video".equals(chat.command)
				|| "livechat".equals(chat.command)
				|| "addbuddy_ret".equals(chat.command)
				|| "card".equals(chat.command)
				|| "group_file".equals(chat.command)
				|| "group_card".equals(chat.command)
				|| "batchchat".equals(chat.command)
				|| "red_packets_cash_ret".equals(chat.command)
				|| "group_batchchat".equals(chat.command)
				|| "red_packets_cash".equals(chat.command)
				|| "group_red_packets_cash".equals(chat.command)
				|| "group_red_packets_cash_ret".equals(chat.command)
				|| "house".equals(chat.command)
				|| "group_house".equals(chat.command)
				|| "deletegroup_ret".equals(chat.command)
				|| "batchInvite_ret".equals(chat.command)
				|| "batchInviteCreate_ret".equals(chat.command)
				|| "kick_ret".equals(chat.command) 
				|| "exitgroup_ret".equals(chat.command)
				|| "modifygroup_ret".equals(chat.command)
				|| "setgrouppic_ret".equals(chat.command)
				|| "movetoteam_ret".equals(chat.command)
				|| "chat_recall".equals(chat.command)||"chat_recall_ret".equals(chat.command)
				|| "group_recall".equals(chat.command)||"group_recall_ret".equals(chat.command)
				|| "setgroupnotice_ret".equals(chat.command)
				|| "transfergroup".equals(chat.command)
				|| "setgroupnotice".equals(chat.command)
				|| "transfergroup_ret".equals(chat.command)
				|| "file".equals(chat.command)
				|| "group_file".equals(chat.command)
				|| "red_packets_cash_ret".equals(chat.command)
				|| "invitegroup_ret".equals(chat.command)
				|| "setgrouplimit_ret".equals(chat.command)) {
			ischat = true;
		}
		return ischat;
	}

	public static boolean isGroupChat(Chat chat) {
		boolean ischat = false;
		// A group command is not enough on its own: chat.houseid must be non-empty first,
		// otherwise the result is false whatever the command.
		if (!StringUtils.isNullOrEmpty(chat.houseid)) {
			if ("group_chat".equals(chat.command)
					|| "group_img".equals(chat.command)
					|| "group_location".equals(chat.command)
					|| "group_voice".equals(chat.command)
					|| "group_video".equals(chat.command)
					|| "group_card".equals(chat.command)
					|| "group_file".equals(chat.command)
					|| "group_batchchat".equals(chat.command)
					|| "group_red_packets_cash".equals(chat.command)
					|| "group_red_packets_cash_ret".equals(chat.command)
					|| "group_house".equals(chat.command) 
					|| "batchInvite_ret".equals(chat.command)
					|| "batchInviteCreate_ret".equals(chat.command)
					|| "kick_ret".equals(chat.command)
					|| "deletegroup_ret".equals(chat.command)
					|| "setgroupnotice_ret".equals(chat.command)
					|| "transfergroup_ret".equals(chat.command)
					|| "transfergroup".equals(chat.command)
					|| "setgroupnotice".equals(chat.command)
					|| "exitgroup_ret".equals(chat.command)
					|| "modifygroup_ret".equals(chat.command)
					|| "setgrouppic_ret".equals(chat.command)
					|| "group_recall_ret".equals(chat.command)
					|| "group_file".equals(chat.command)
					|| "invitegroup_ret".equals(chat.command)
					|| "setgrouplimit_ret".equals(chat.command) ) {
				ischat = true;
			}
		}
		return ischat;
	}
	
	public static Chat getMessage(Context context, String tousername) {
		// Takes the last stored message for tousername and swaps its message for a bracketed
		// placeholder when the command is a media type. Text chats keep their text. The changed
		// Chat is returned, and this method does not save it back.
		Chat support = new ChatDbManager(context).getLastMessage(tousername);
		if ("img".equals(support.command)
				|| "group_img".equals(support.command)) {// 图片
			support.message = "[图片]";
		} else if ("location".equals(support.command)
				|| "group_location".equals(support.command)) {// 位置
			support.message = "[位置]";
		} else if ("video".equals(support.command)
				|| "group_video".equals(support.command)) {// 视频
			support.message = "[视频]";
		} else if ("voice".equals(support.command)
				|| "group_voice".equals(support.command)) {// 语音
			support.message = "[语音]";
		} else if ("livechat".equals(support.command)) {// 语音视频通话
			// Voice and video calls pick one of two string resources, depending on whether purpose
			// is "voicechat".
			support.message = "voicechat".equals(support.purpose) ? context.getString(2131165222)
					: context.getString(2131165654);
		} else if ("card".equals(support.command)
				|| "group_card".equals(support.command)) {// 名片
			support.message = "[名片]";
		} else if ("file".equals(support.command)
				|| "group_file".equals(support.command)) {// 文件
			support.message = "[文件]";
		} else if ("batchchat".equals(support.command)
				|| "group_batchchat".equals(support.command)) {// 聊天记录
			support.message = "[聊天记录]";
		} else if ("red_packets_cash".equals(support.command) || "group_red_packets_cash".equals(support.command)
				|| "group_red_packets_cash_ret".equals(support.command)) {// 红包
			support.message = "[红包]";
		} else if ("red_packets_cash_ret".equals(support.command)
				|| "red_packets_cash".equals(support.command) || "group_red_packets_cash".equals(support.command)) {// 领取红包显示
			support.message = "[红包]";
		} else if ("house".equals(support.command) || "group_house".equals(support.command)) {
			support.message = "[房源]";
		}

		return support;
	}
	
	public static void forNewQK(Context mContext, String tempname, String num){
		/**添加QK*/
		String user_key = ChatInit.getImusername()+"_"+tempname +"chat_";
		ChatDbManager ChatDb = new ChatDbManager(mContext);
		ChatDb.newQK(user_key, num);
	}
	
	public static void forQK(Context mContext, String tempname){
		/* 联系人中没有时先添加*/
		ImDbManager _db = new ImDbManager(mContext);
		ImContact contact = _db.getAllContact(tempname);
		// A contact row with an empty nickname is treated like a missing one, and a new row built
		// from tempname and fixed defaults is inserted.
		if (contact == null  || StringUtils.isNullOrEmpty(contact.nickname)) {
			ImContact imcontact = new ImContact(tempname,tempname,"","0","","","","","","","1","临时客户","","","");
			_db.insertContact(imcontact);
		}
	}
	
	public static void QK(Context mContext, String tempname,String num){
		// The contact row is ensured before the QK entry is written.
		forQK(mContext, tempname);
		forNewQK(mContext, tempname,num);
	}

	/**获取联系人或消息发送人的昵称**/
	
	public static String getNickName(Object receive, Context context) {
		// Returns "" instead of null when no name is found. A null receive, or any type other than
		// ImContact or Chat, falls through to the end and returns "".
		String nickname = "";
		if (receive instanceof ImContact) {
			try {
				ImContact contact = (ImContact) receive;
				if (contact == null) {
					return nickname;
				}
				// For a contact the order is nickname, then name, then imusername.
				if (!StringUtils.isNullOrEmpty(contact.nickname)) {
					nickname = contact.nickname;
				} else if (!StringUtils.isNullOrEmpty(contact.name)) {
					nickname = contact.name;
				} else if (!StringUtils.isNullOrEmpty(contact.imusername)) {
					nickname = contact.imusername;
				}
			} catch (Exception e) {
				return nickname;

			}

		} else if (receive instanceof Chat) {
			try {
				Chat t = (Chat) receive;
				if (t == null) {
					return nickname;
				}
				// isComMsg 1 marks a received message and 0 marks one sent by this user. Any other
				// value leaves the nickname empty.
				if (1 == t.isComMsg) {// 接受到的消息
					if (StringUtils.isNullOrEmpty(t.groupnickname)) {
						if ("addbuddy_ret".equals(t.command)) {// 好友添加回执，昵称取自msgContent
							// When the sender equals the recipient, the name comes from msgContent
							// split on commas. The second piece is used if it exists and is
							// non-empty, otherwise the first, and deleteMH is applied either way.
							// For example, "x,y" uses y and "x" uses x.
							if (t.form.equals(t.sendto)) {
								nickname = t.msgContent.split(",").length > 1
										&& !StringUtils
												.isNullOrEmpty(t.msgContent
														.split(",")[1]) ? StringUtils.deleteMH(t.msgContent
										.split(",")[1]) : StringUtils
										.deleteMH(t.msgContent.split(",")[0]);
								return nickname;
							} else {
								if (!StringUtils.isNullOrEmpty(t.form)) {
									ImDbManager imdb = new ImDbManager(context);
									ImContact contact = imdb.getAllContact(t.form);
									// Falls back from the stored contact's nickname to the message
									// nickname, then agentname, then the sender id.
									nickname = !StringUtils.isNullOrEmpty(contact.nickname) ? contact.nickname
											: (!StringUtils.isNullOrEmpty(t.nickname) ? t.nickname
												: (!StringUtils.isNullOrEmpty(t.agentname) ? t.agentname
													: ((!StringUtils.isNullOrEmpty(t.nickname) ? t.nickname 
														: t.form))));
								}
							}
						} else {
							if (StringUtils.isNullOrEmpty(t.form)) {
								return nickname;
							}
							ImDbManager imdb = new ImDbManager(context);
							ImContact contact = imdb.getAllContact(t.form);
							// A lookup result with an empty imusername is filled in from the
							// message and inserted, so the sender is stored as a contact.
							if (StringUtils.isNullOrEmpty(contact.imusername)) {
								contact.imusername = t.form;
								contact.nickname = t.nickname;
								contact.name = t.form;
								contact.isdelete = "0";
								imdb.insertContact(contact);
							}
							// A nickname carried on the message wins over anything stored for the
							// contact.
							if (!StringUtils.isNullOrEmpty(t.nickname)) {
								// 先用发送人的昵称
								nickname = t.nickname;
							} else if (contact != null) {
								// The recursive call takes the ImContact branch, so it tries
								// nickname, name and imusername in that order.
								nickname = getNickName(contact, context);
								if (!StringUtils.isNullOrEmpty(nickname)) {
									return nickname;
								}
								// Next comes the group-chat nickname lookup in ImDbManager, then
								// the sender id, and agentname only if the id is empty.
								nickname = imdb.getNickNameforchatGroup(t);
								if (!StringUtils.isNullOrEmpty(nickname)) {
									return nickname;
								}
								// 再用发送人的id
								nickname = t.form;
								if (StringUtils.isNullOrEmpty(nickname)) {
									// 用发送人的经纪人名字
									nickname = t.agentname;
								}
							}

						}

					} else {
						// 用群聊消息中发送人在这个群内的昵称
						nickname = t.groupnickname;
					}
				} else if (0 == t.isComMsg) {// 自己发出的消息
					try {
						// For sent messages the order is the group nickname, then ChatInit's
						// nickname, then the IM username after deleteMH.
						if (!StringUtils.isNullOrEmpty(t.groupnickname)) {
							//用群聊消息中自己在这个群内的昵称
							nickname = t.groupnickname;
						} else if (!StringUtils.isNullOrEmpty(ChatInit.getNickname())) {
							nickname = ChatInit.getNickname();
						} else if (!StringUtils.isNullOrEmpty(ChatInit.getImusername())) {
							nickname = StringUtils.deleteMH(ChatInit.getImusername());
						} else {
							return nickname;
						}
					} catch (Exception e) {
						return nickname;
					}
				}

			} catch (Exception e) {
				// Any exception inside the Chat branch yields "".
				return "";
			}

		}

		if (StringUtils.isNullOrEmpty(nickname)) {
			nickname = "";
		}
		return nickname;

	}
	
	public static String getChatNickName(Chat chat, Context context) {
		String nickname = "";
		ImDbManager imdb = new ImDbManager(context);
		// A contact whose imusername is empty counts as unknown. Its name then comes from the
		// message nickname, or from username if that is empty.
		ImContact contact = imdb.getAllContact(chat.form);
		if (StringUtils
				.isNullOrEmpty(contact.imusername)) {
			if (!StringUtils.isNullOrEmpty(chat.nickname)) {
				nickname = chat.nickname;
			} else {
				nickname = chat.username;
			}
		} else if (!StringUtils
				.isNullOrEmpty(contact.nickname)) {
			nickname = contact.nickname;
		} else if (!StringUtils
				.isNullOrEmpty(contact.name)) {
			nickname = contact.name;
		} else if (!StringUtils.isNullOrEmpty(contact.imusername)) {
			nickname = contact.imusername;
		}
		// deleteMH is applied to whichever name was chosen, including the message fields.
		nickname = StringUtils.deleteMH(nickname);
		return nickname;

	}
	
	public static boolean getNumChar(String str) {
		// Full-width ＠ is turned into @ first, so both forms are checked alike.
		String temp = str.replace("＠", "@").replace("＠","@");
		boolean getString = false;
		// Text that does not end in @ returns true right away.
		if (temp.endsWith("@")) {
			// The lookahead captures the single character just before the final @. For example,
			// "abc@" captures c and returns true, and "你@" returns false. A lone "@", or a newline
			// before the @, gives no match and false.
			Pattern pt = Pattern.compile(".(?=@$)");
			Matcher mn = pt.matcher(temp);
			if (mn.find()) {
				Matcher am = Pattern.compile("[0-9a-zA-Z]").matcher(mn.group());
				// @ 前一个字符是否为字母或数字
				getString = am.find();
			}
		} else {
			getString = true;
		}
		return getString;
	}


	/**对json中特殊字符进行转换*/
	public static String dealSpecialCharToJson(String s) {
		// Escapes quote, backslash, slash, \n, \t, \r, \b and \f for use inside a JSON string, and
		// copies every other character unchanged. For example, a"b/c becomes a\"b\/c.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '"':
				sb.append("\\\"");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '/':
				// JSON allows \/ as an optional escape for a slash, so parsers read it back as /.
				sb.append("\\/");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				sb.append(ch);
				break;
			}
		}
		return sb.toString();
	}
	
	
}
