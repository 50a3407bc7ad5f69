/*
 * Bridges the chat module to the host app: static methods pull the logged-in user from
 * Utils.getUserInfo, location from Constant and stored values from SharedPreferences to build HTTP
 * headers and the parameter map for the relay login. Identity strings are built in layers:
 * getImType gives the base type, getImUserType adds a colon, getImusername appends the username,
 * and getUserType may add a suffix. isFront, isRefreshChatView and isRefreshNotifyView read the
 * top activity through getForemostActivity and match it against the two class-name arrays. The
 * most recent top activity is kept in the shared static foremostActivity.
 */
package com.solvivo.chat.comment;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.Utils;

import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.zxchat.entity.UserInfo;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天模块，与外部交互的类
 * 
 * 
 */
public class ChatInit {
	public static String publicKey = "";// 公钥
	/**
	 * Overwritten on every isFront call, so it holds the class name seen by the latest foreground
	 * check.
	 */
	public static String foremostActivity;// 顶层activity
	// 当前聊天activity,第一个为起始activity
	public static String[] chatStringActivity = {
			"cn.com.pelveno.fang_com.MainActivity",
			"com.solvivo.zxchat.activity.ChatActivity",
			"com.solvivo.zxchat.activity.ChatListActivity",
			"com.solvivo.zxchat.activity.ChatTabCoustomerListActivity",
			"com.solvivo.zxchat.activity.QChatListActivity",//群聊列表
			"com.solvivo.zxchat.activity.ChatGroupDetailActivity",//修改群名称Activity
			"com.solvivo.zxchat.activity.ChatGroupAllMembersActivity",//查看聊天室成员
			"cn.com.pelveno.fang_com.personal_center.activity.BindPassAccountActivity",//新用户密码登录
			//腾讯视频聊天
			"com.solvivo.zxchat.tencentcloud.activity.NewComingCall",
			"com.solvivo.zxchat.tencentcloud.activity.AudioCallActivity",
			"com.solvivo.zxchat.tencentcloud.activity.VideoCallActivity",
			"cn.com.pelveno.fang_com.login.activity.LoginActivity"
	};
	// 当前聊天notify,第一个为起始activity
	public static String[] notifyStringActivity = {
			"com.solvivo.zxchat.activity.ChatNotificationListActivity",
			"com.solvivo.zxchat.activity.ChatNotifySendActivity" };

	/**
	 * header封装
	 * 
	 * @return
	 */
	public static Map<String, String> getHttpHeaders() {
		// A new map is built on each call, so a caller that adds entries does not change what
		// other callers get.
		Map<String, String> headers = new HashMap<String, String>();

		// X1 carries longitude and Y1 latitude, both read from Constant through getX and getY.
		headers.put("X1", ChatInit.getX());
		headers.put("Y1", ChatInit.getY());

		UserInfo userinfo = ChatInit.getUserInfo();

		// If cityname is null or encoding fails, the exception is caught and the map is returned
		// without a city entry.
		try {
			headers.put("city",
					URLEncoder.encode(userinfo.cityname,
							"utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return headers;
	}

	/**
	 * 中转网站链接聊天
	 * 
	 * @return
	 */
	public static HashMap<String, String> getChatZhongzhuan(Context mContext) {
		UserInfo userinfo = ChatInit.getUserInfo();
		HashMap<String, String> map = new HashMap<String, String>();

		// Merges ChatManager statics, the current UserInfo and the user_data preferences into one
		// flat parameter map.
		map.put("imei", ChatManager.imei);
		map.put("os", "android");
		map.put("agentid", userinfo.soufunid);
		// username is the prefixed IM name, so user test1 is sent as oa:test1.
		map.put("username", ChatInit.getImusername());
		map.put("password", userinfo.password);
		map.put("city", userinfo.cityname);
		map.put("verifycode", userinfo.verifycode);
		map.put("usertype", ChatInit.getUserType());
		map.put("nickname", ChatInit.getNickname());
		// icon and oaToken fall back to an empty string when user_data has no imgUrl or token
		// entry.
		SharedPreferences userLogin = mContext.getSharedPreferences(
				"user_data", Context.MODE_PRIVATE);
		map.put("icon", userLogin.getString("imgUrl", ""));
		map.put("version", ChatManager.version);
		map.put("oaToken",
				userLogin.getString("token", ""));
		return map;
	}

	/**
	 * 当前用户信息，基本上只用这一个就可以了,如果未登录返回一个空的用户信息
	 * 
	 * @return
	 */
	public static UserInfo getUserInfo() {

		// A null from Utils is replaced with a new UserInfo, so callers can read fields without a
		// null check on the object.
		UserInfo userinfo = Utils.getUserInfo();
		
		if (userinfo == null) {
			userinfo = new UserInfo();
		}
		return userinfo;
	}

	/**
	 * 聊天的用户类型（非用户名称，如 oa）
	 * 
	 * @return
	 */
	public static String getImType() {
		// Fixed base type; every IM name and user type in this class is built from it.
		String name="oa";
		return name;
	}

	/**
	 * 通信用的用户名前缀，如 oa:
	 * 
	 * @return
	 */
	public static String getImUserType() {
	
		// For example, oa plus a colon gives the prefix oa:.
		return getImType() + ":";
	}

	public static String getUserType() {
		String name = ChatInit.getImType();
		try {

			// If the app name contains 企业 the type becomes oa_q; any exception while reading the
			// name leaves it as plain oa.
			if (ChatInit.getMyapp().getString(R.string.app_name)
					.indexOf("企业") > -1) {
				name = getImType() + "_q";
			}
		} catch (Exception e) {
		}
		return name;
	}

	/**
	 * 聊天用的用户名,如 oa:test1
	 * 
	 * @return
	 */
	public static String getImusername() {
		// With username test1 this returns oa:test1.
		return getImUserType() + getUserInfo().username;
	}

	/**
	 * 聊天用的用户昵称
	 * 
	 * @return
	 */
	public static String getNickname() {
		return getUserInfo().agentname;
	}

	/**
	 * 聊天用的用户头像
	 * 
	 * @return
	 */
	public static String getLogoUrl() {
		return getUserInfo().photourl;
	}

	/**
	 * 经度
	 * 
	 * @return
	 */
	public static String getX() {
		return Constant.LONGITUDE;
	}

	/**
	 * 纬度
	 * 
	 * @return
	 */
	public static String getY() {
		return Constant.LATITUDE;
	}

	/**
	 * 判断是否定位成功，1：成功，0：失败
	 * 
	 * @return
	 */
	public static int isDingweiSucess() {
		return Constant.ISLOCATION_TRUE;
	}

	/**
	 * 本应用是否在前台且未锁屏（锁屏时返回false）
	 * 
	 * @return
	 */
	public static boolean isFront() {
		// Refreshes the shared foremostActivity field as a side effect.
		foremostActivity = getForemostActivity();

		boolean isBackground = false;
		// isBackground is set to true when the top activity lies in one of the app's own packages,
		// meaning the app is in front.
		if ((foremostActivity.indexOf("cn.com.pelveno.fang_com") > -1)
				|| (foremostActivity.indexOf("com.solvivo.zxchat") > -1))
			isBackground = true;
		KeyguardManager mKeyguardManager = (KeyguardManager) ChatInit
				.getMyapp().getSystemService(
						ChatInit.getMyapp().KEYGUARD_SERVICE);

		// A locked screen overrides the package match, so the result is false whenever the
		// keyguard restricts input.
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			// 锁屏
			isBackground = false;
		}

		return isBackground;
	}

	/**
	 * 是否刷新录聊天窗口
	 * 
	 * @return
	 */
	public static boolean isRefreshChatView() {
		boolean isback = isFront();
		if (isback) {
			String foremostName = ChatInit.getForemostActivity();
			// Matching uses indexOf, so a top class name that contains a listed name also counts;
			// the first hit returns true.
			for (String activity : chatStringActivity)
				if (foremostName.indexOf(activity) > -1) {
					return true;
				}
		}

		return false;
	}

	/**
	 * 是否刷新录通知窗口
	 * 
	 * @return
	 */
	public static boolean isRefreshNotifyView() {
		boolean isback = isFront();
		if (isback) {
			String foremostName = ChatInit.getForemostActivity();
			// Same check as isRefreshChatView, but against notifyStringActivity.
			for (String activity : notifyStringActivity)
				if (foremostName.indexOf(activity) > -1) {
					return true;
				}
		}

		return false;
	}

	/**
	 * 当前顶层的Activity名称
	 * 
	 * @return
	 */
	public static String getForemostActivity() {
		// Takes the first of at most two running tasks; its topActivity is the activity now on
		// screen, and the annotation silences the deprecation warning for getRunningTasks.
		@SuppressWarnings("deprecation")
		ComponentName cn = ((ActivityManager) ChatInit.getMyapp()
				.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(2).get(0).topActivity;
		return cn.getClassName();
	}

	/**
	 * Every context and system-service lookup in this class goes through the application object
	 * returned here.
	 */
	public static AppAplication getMyapp() {
		return AppAplication.getSelf();
	}

	/**
	 * Logout is handed entirely to Utils.exitLogin.
	 */
	public static void LogOut(Context mContext) {
		Utils.exitLogin(mContext);
	}
}
