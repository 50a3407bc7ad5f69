/*
 * Routes a tapped chat or notification broadcast to the screen named by its "flag" extra. It
 * checks whether the app is in the foreground, whether the background wait has run out, and
 * whether a login-marker activity is alive. If the user counts as logged in, the chosen screen
 * opens directly. Otherwise that screen is wrapped as a target behind the gesture verification
 * screen and also stored on the application object. Both routes end by starting openIntent as a
 * new task. The two intent fields are reassigned on each call and so carry no state between
 * broadcasts that matters.
 */
package com.solvivo.chat.comment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.beta_content.MattersTodoDetailsActivity;
import cn.com.pelveno.fang_com.login.activity.GestureVerifyNewActivity;
import cn.com.pelveno.fang_com.utils.ActivityListUtil;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;

import com.google.gson.Gson;
import com.solvivo.zxchat.activity.ChatCommonWebActivity;
import com.solvivo.zxchat.activity.ChatNotifyDetailActivity;
import com.solvivo.zxchat.activity.SomebodyNotificationListActivity;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.entity.NotificationInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatBroadcast extends BroadcastReceiver {

	private Intent target;
	private Intent openIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isAppOnForeground = false;
		if (!isApplicationBackground(context)) {// 判断程序是否启动,区前台和后台,false前台有数据,后台无数据
			isAppOnForeground = true;
		} else {// 后台程序
			isAppOnForeground = false;
		}
		// A timeout also clears the activity list. In that case islogin stays false, so only the
		// gesture path can follow.
		boolean isTimeOut = isTimeOut();// true超时,false没超时
		boolean islogin = false;
		if (isTimeOut) {// 如果超时,则强退
			ActivityListUtil.getInstence().cleanActivityList();;// 清除所有页面名单
		} else {
			// 判断是否登录
			islogin = isLogin();
		}
		String flag = intent.getStringExtra("flag");
		// An empty or missing flag makes the receiver do nothing at all.
		if (!TextUtils.isEmpty(flag)) {
			// 如果程序是前台运行则都执行以下操作,如果程序为后台运行则判断是否超时
			if ((isAppOnForeground && islogin) || (!isAppOnForeground && !isTimeOut && islogin)) {
				Chat chat = (Chat) intent.getSerializableExtra("message");
				if ("message".equals(flag)) {
					MainActivity.isBackToTianXiaLiao = true;// 如果是从oa砍过去的消息定义标准
					// This intent has only an action and no component, so the system resolves it
					// to whichever activity declares that action.
					openIntent = new Intent("com.solvivo.intent.chat.refresh.oa");
					openIntent.putExtra("message", chat);
				} else if ("notification".equals(flag)) {
					if (chat.message.contains("WeekReportAppAct")) {
						String weekParaPre = "";

						// 换个格式插进去
						Map<String, String> mapTemp = new HashMap<String, String>();
						// The token and device id become a JSON object, which is DES-encrypted
						// with APP_CODE and appended as the OAInterEncryptPara query value. If
						// encryption throws, weekParaPre stays "", and the URL ends in
						// "&OAInterEncryptPara=".
						mapTemp.put("token", Constant.ACCESSTOKEN);
						mapTemp.put("deviceId", Constant.DEVICEID);

						// Json格式化
						String encryptPara = new Gson().toJson(mapTemp);
						try {
							// DES加密
							weekParaPre = DESUtils.encrypt(encryptPara, Constant.APP_CODE);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						String weekLyReportUrl = Constant.WEEKLYREPORTENTRY + "&OAInterEncryptPara="
								+ weekParaPre;
						openIntent = new Intent(context, ChatCommonWebActivity.class);
						openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						openIntent.putExtra("chatCommonUrl", weekLyReportUrl);
						openIntent.putExtra("needParsedUrl", weekLyReportUrl);
						openIntent.putExtra("hasShareOp", true);
					} else {
						// Messages with either link marker open the detail screen with a
						// NotificationInfo built from the chat. Any other message opens the list
						// screen. Both receive the chat and its user key.
						if (chat.message.contains("jumptocoordlink")
								|| chat.message.contains("jumptobdklink")) {
							openIntent = new Intent(context, ChatNotifyDetailActivity.class);
							openIntent.setAction("com.solvivo.intent.notifincation.details");
							NotificationInfo notificationInfo = new NotificationInfo(chat);
							openIntent.putExtra("intentNoticeInfo", notificationInfo);
		
						} else {
							openIntent = new Intent(context, SomebodyNotificationListActivity.class);
						}
						openIntent.putExtra("message", chat);
						openIntent.putExtra("userkey", chat == null ? null : chat.user_key);
					}
				} else if ("MattersTodoDetails".equals(flag)) {
					openIntent = new Intent(context, MattersTodoDetailsActivity.class);
					// The chat's projname field is passed as the request id, with an empty list of
					// next ids.
					openIntent.putExtra("requestId", chat.projname);
					openIntent.putExtra("nextRequestIds", "");
					openIntent.putExtra("source", "MattersTodoDetailsActivity");
				} else if ("CommonEmployeesProcessList".equals(flag)) {
					// This flag gets the same MainActivity intent as the default branch.
					openIntent = new Intent(context, MainActivity.class);
				} else {
					openIntent = new Intent(context, MainActivity.class);
				}
			} else {// 未登录或已超时,先进入手势验证页面
				Chat chat = (Chat) intent.getSerializableExtra("message");
				if ("message".equals(flag)) {
					MainActivity.isBackToTianXiaLiao = true;// 如果是从oa砍过去的消息定义标准
					target = new Intent("com.solvivo.intent.chat.refresh.oa");
					target.putExtra("message", chat);
				} else if ("notification".equals(flag)) {
					if (chat.message.contains("WeekReportAppAct")) {
						String weekParaPre = "";

						// 换个格式插进去
						Map<String, String> mapTemp = new HashMap<String, String>();
						mapTemp.put("token", Constant.ACCESSTOKEN);
						mapTemp.put("deviceId", Constant.DEVICEID);

						// Json格式化
						String encryptPara = new Gson().toJson(mapTemp);
						try {
							// DES加密
							weekParaPre = DESUtils.encrypt(encryptPara, Constant.APP_CODE);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						String weekLyReportUrl = Constant.WEEKLYREPORTENTRY + "&OAInterEncryptPara="
								+ weekParaPre;
						target = new Intent(context, ChatCommonWebActivity.class);
						target.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						target.putExtra("chatCommonUrl", weekLyReportUrl);
						target.putExtra("needParsedUrl", weekLyReportUrl);
						target.putExtra("hasShareOp", true);
					} else {
						if (chat.message.contains("jumptocoordlink")
								|| chat.message.contains("jumptobdklink")) {
							target = new Intent(context, ChatNotifyDetailActivity.class);
							target.setAction("com.solvivo.intent.notifincation.details");
							NotificationInfo notificationInfo = new NotificationInfo(chat);
							target.putExtra("intentNoticeInfo", notificationInfo);
		
						} else {
							target = new Intent(context, SomebodyNotificationListActivity.class);
						}
						target.putExtra("message", chat);// 此处需要消息
						target.putExtra("userkey", chat == null ? null : chat.user_key);
					}
				} else if ("MattersTodoDetails".equals(flag)) {
					target = new Intent(context, MattersTodoDetailsActivity.class);
					target.putExtra("requestId", chat.projname);
					target.putExtra("nextRequestIds", "");
					target.putExtra("source", "MattersTodoDetailsActivity");
				} else if ("MattersTodoProcess".equals(flag)) {
					// As in the logged-in path, this flag and every unknown flag fall back to
					// MainActivity.
					target = new Intent(context, MainActivity.class);
				} else {
					target = new Intent(context, MainActivity.class);
				}
				target.putExtra("flag", flag);
				// The target is stored both on the application object and as the "targetWindow"
				// extra. This lets the verification screen reach the target either way.
				AppAplication.getSelf().intent = target;
				openIntent = new Intent(context, GestureVerifyNewActivity.class);
				openIntent.putExtra("targetWindow", target);
				// setFlags replaces any earlier flags, so NO_HISTORY keeps the verification screen
				// off the back stack once the user leaves it.
				openIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			}
			// Clearing the gesture screen list comes before the start, so a stale verification
			// screen is not counted.
			ActivityListUtil.getInstence().cleanGestureVerifyNewActivityList(); // 清除手势验证页面名单
			openIntent.putExtra("flag", flag);
			// NEW_TASK is required because a receiver's context is not an activity.
			openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(openIntent);
		}
	}

	/**
	 * 判断是否等陆
	 * 
	 * @return true为登录,false为未登录
	 */
	private boolean isLogin() {
		boolean islogin = false;
		// The user counts as logged in when any activity in the list is not finishing and its
		// class name ends in ChatActivity, ChatListActivity or MainActivity. The scan stops at the
		// first match.
		for (Activity activity : ActivityListUtil.getInstence().activityList) {
			String classname = activity.getClass().getName();
			if (activity != null && !activity.isFinishing()) {
				if (classname.endsWith("ChatActivity") || classname.endsWith("ChatListActivity")
						|| classname.endsWith("MainActivity")) {
					islogin = true;
					break;
				}
			}
		}
		return islogin;
	}

	/**
	 * 判断是否超时,可以自己定义超时时间
	 * 
	 * @return 返回为true时超时
	 */
	public boolean isTimeOut() {
		long curTime = 0;
		// When isClickedHome is false, curTime stays 0, so the result depends only on the stored
		// home time and the wait.
		if (Constant.isClickedHome) { // 按下home时
			curTime = System.currentTimeMillis();
		}

		// For example, with the home pressed 5 minutes ago and a wait of 3 minutes, the difference
		// reaches the wait and the method returns true.
		if (curTime - Constant.isClickedHomeTime >= Constant.WAITTIMEBACKGROUND) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 判断程序的前后台,后台程序时返回true
	 * 
	 * @param context
	 *            上下文
	 * @return 后台时返回true
	 */
	public static boolean isApplicationBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is fetched. When the list is empty the method returns false, so the
		// app is treated as being in the foreground.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);// 获得activity的List,此处1表示最上层,2为上一层
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			// The app is in the background only when another package owns the top activity.
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

}
