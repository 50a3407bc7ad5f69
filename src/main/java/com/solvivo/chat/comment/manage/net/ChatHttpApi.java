/*
 * Static helpers that send a parameter map through ChatHttp and turn the JSON reply into a typed
 * entity with Gson. Each method picks one ChatHttp variant (plain GET or POST, the notify calls,
 * or the UTF-8 GETs) and returns the parsed object. A method returns null when its request or
 * parse throws, because the exception is caught and only printed. HttpGet and HttpPost take the
 * target class at run time through getObject, and getWorkMates builds on HttpGet. getSearchInfo
 * also rewrites the caller's map, changing its page number into start and limit.
 */
package com.solvivo.chat.comment.manage.net;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatConstants;
import com.solvivo.chat.comment.bean.ChatSearchInfo;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.tools.ChatMessage;
import com.solvivo.zxchat.entity.ChatMsgHistoryInfo;
import com.solvivo.zxchat.entity.GetAlreadySendInfo;
import com.solvivo.zxchat.entity.NotificationSendInfo;
import com.solvivo.zxchat.entity.QueryUpvoteBean;
import com.solvivo.zxchat.entity.TongshiListResult;
import com.solvivo.zxchat.entity.UpdateGroupCardBean;

import java.util.Map;

public class ChatHttpApi implements ChatConstants {

	/**
	 * @function 搜索接口
	 * */
	public static ChatSearchInfo getSearchInfo(Map<String, String> map) {
		ChatSearchInfo info = null;
		try {
			// The 1-based page becomes a 20-row offset: page 3 gives start 40 and limit 20. If
			// "page" is missing or not a number, parseInt throws, the empty catch skips the
			// rewrite, and the map is sent as it came, still holding "page".
			int page = Integer.parseInt(map.get("page"));
			map.remove("page");
			map.put("start", (page - 1) * 20 + "");
			map.put("limit", "20");
		} catch (Exception e) {
		}
		try {
			// The map is changed in place, so a caller that reuses it has start and limit in place
			// of page.
			String param = ChatHttp.doGet(map);
			UtilsLog.e("search result====>>", param);
			info = new Gson().fromJson(param, ChatSearchInfo.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	/**
	 * Returns a raw Object that callers cast to the type of clazz. It is null whenever getObject
	 * returns null.
	 */
	public static Object HttpGet(Map<String, String> map, Class clazz) {
		Object result = null;
		try {
			result = getObject(map, clazz, false);
		} catch (Exception e) {
		}
		return result;
	}


	public static Object HttpPost(Map<String, String> map, Class clazz) {
		Object result = null;
		try {
			result = getObject(map, clazz, true);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * @function 获取聊天消息
	 * */
	public static ChatMessage getChatMessage(Map<String, String> map) {
		ChatMessage info = null;
		try {
			// Unlike getObject's POST, this uses the two-argument doPost overload with the flag
			// set.
			String param = ChatHttp.doPost(map,true);
			info = new Gson().fromJson(param, ChatMessage.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * isPost selects doPost or doGet, and Gson parses the reply into clazz. Any exception is
	 * printed and null is returned, so HttpGet and HttpPost get null rather than an exception from
	 * this method.
	 */
	private static Object getObject(Map<String, String> map, Class clazz,
										   boolean isPost) {
		try {
			String json;
			if (isPost) {
				json = ChatHttp.doPost(map);
			} else {
				json = ChatHttp.doGet(map);
			}
			return new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * @function 获取已发送的通知
	 * */
	public static GetAlreadySendInfo getAlreadySendInfo(Map<String, String> map) {
		GetAlreadySendInfo info = null;
		try {
			// Notification listings use the notify GET variant rather than plain doGet.
			String param = ChatHttp.doGetNotify(map);
			info = new Gson().fromJson(param,
					GetAlreadySendInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * @function 获取聊天消息记录
	 * */
	public static ChatMsgHistoryInfo getChatMsgHistory(Map<String, String> map) {
		ChatMsgHistoryInfo info = null;
		try {
			String param = ChatHttp.doGet(map, true);
			info = new Gson().fromJson(param, ChatMsgHistoryInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	/**
	 * @function 搜索获取聊天消息记录
	 * */
	public static ChatMsgHistoryInfo getSearchChatMsgHistory(Map<String, String> map) {
		ChatMsgHistoryInfo info = null;
		try {
			// Search history uses the UTF-8 GET variant, while getChatMsgHistory uses doGet with
			// the same flag.
			String param = ChatHttp.doGetUTF8(map, true);
			info = new Gson().fromJson(param, ChatMsgHistoryInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	/**
	 * @function 修改昵称
	 * */
	public static UpdateGroupCardBean getUpdateGroupCardResult(Map<String, String> map) {
		UpdateGroupCardBean info = null;
		try {
			// Sends through doGet2UTF8 with the flag set. getUpdateGroupCardResultNoUTF posts
			// through doPostNotify instead, yet both parse into UpdateGroupCardBean.
			String param = ChatHttp.doGet2UTF8(map, true);
			info = new Gson().fromJson(param, UpdateGroupCardBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * @function 修改群名片
	 * */
	public static UpdateGroupCardBean getUpdateGroupCardResultNoUTF(Map<String, String> map) {
		UpdateGroupCardBean info = null;
		try {
			String param = ChatHttp.doPostNotify(map);
			info = new Gson().fromJson(param, UpdateGroupCardBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	 public static QueryUpvoteBean getQueryUpvoteResult(Map<String, String> map) {
		 QueryUpvoteBean info = null;
			try {
				String param = ChatHttp.doPostNotify(map);
				info = new Gson().fromJson(param, QueryUpvoteBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
	 }

	/**
	 * @function 通讯录
	 * */
	public static TongshiListResult getWorkMates(Map<String, String> map) {
		// The cast matches the class passed to HttpGet. A failed request or parse gives null, not
		// a ClassCastException.
		return (TongshiListResult) HttpGet(map, TongshiListResult.class);
	}

	/**
	 * @function 发送通知
	 * */
	public static NotificationSendInfo sendNotification(Map<String, String> map) {
		NotificationSendInfo info = null;
		try {
			// Sends as a POST through the same notify channel used by the group-card and upvote
			// calls.
			String param = ChatHttp.doPostNotify(map);
			info = new Gson().fromJson(param,
                    NotificationSendInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

}
