package cn.com.pelveno.fang_com.application.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.application.protocol.ReceiveMailBean;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.HttpUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收邮件的服务
 */
public class ReceiveMailService extends Service {

	private NotificationManager manager;
	private Timer timer;
	private TimerTask task;
	private SharedPreferences prefrence;
	private int timeInterval;
	private String isNewMail="isNewMail";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		prefrence = getApplicationContext().getSharedPreferences("notifySetting", Context.MODE_PRIVATE);
		manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int kind=prefrence.getInt("receiveMailIntervalKey", 2);
		setInterval(kind);

		timer =  new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				autoReceiveMail();
			}
		};

		timer.schedule(task, timeInterval, timeInterval);
		return super.onStartCommand(intent, flags, startId);
	}

	private void autoReceiveMail() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url="";
				// 加密前的参数
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("resourceId", Constant.USER_ID));
				list.add(new BasicNameValuePair("deviceId",
						Constant.DEVICEID));
				list.add(new BasicNameValuePair("timeInterval", timeInterval+"" ));
				UtilsLog.e("xxxx", "-----组织接口接口-----");

				String data = new Gson().toJson(list);

				// 加密后的
				List<NameValuePair> mlist = new ArrayList<NameValuePair>();
				try {
					data = DESUtils.encrypt(data, Constant.APP_CODE);
					mlist.add(new BasicNameValuePair("OAInterEncryptPara", data));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				url = "http://test.work.example/v2/" + Constant.RECEIVE_MAIL;
				String retJson = HttpUtils.getJsonUtils(getApplicationContext(), url, mlist, "POST");
				if (!"NO_CONNECTION".equals(retJson)
						&& !"CONNECTION_FAIL".equals(retJson)) {
					try {
						JSONObject jsonObject = new JSONObject(retJson);
						String encryptString = jsonObject
								.getString("appencrypt");
						retJson = DESUtils.decrypt(encryptString,
								Constant.APP_CODE);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					ReceiveMailBean retBean = JsonParser.json2Bean(retJson, ReceiveMailBean.class);
					if(retBean!=null){
						if("1".equals(retBean.getCode())){//成功
							showNotification(retBean);
							sendShowIconBroadCast();
							SharedPreferences.Editor edit = prefrence.edit();
							edit.putBoolean(isNewMail, true);
							edit.commit();
						}
						if("-50".equals(retBean.getCode())){//返回码验证不成功，表明需要重新登录了
							//启动登录界面进行登录操作
							Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);

						}
					}
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		if(task!=null){
			task.cancel();
			task=null;
		}
	}
	
	private void sendShowIconBroadCast(){
		boolean isShowIcon = prefrence.getBoolean("isShowMainIcon", true);
		if(isShowIcon){
			Intent intent = new Intent();
			intent.setAction(Constant.UPDATE_ICON_OF_MAIL);
			sendBroadcast(intent);
		}
	}
	/**
	 * 设定间隔的时间
	 * 
	 * @param kind
	 */
	private void setInterval(int kind) {
		switch (kind) {
		case 1:
			timeInterval = 5 * 60 * 1000; //每5分钟接收一次
			break;
		case 2:
			timeInterval = 10 * 60 * 1000; //每10分钟接收一次
			break;
		case 3:
			timeInterval = 30 * 60 * 1000; //每30分钟接收一次
			break;
		case 4:
			timeInterval = 60 * 60 * 1000; //每小时接收一次
			break;
		}
	}

	/**
	 * 新邮件的提醒操作
	 * @param receiveMailBean
	 */
	private void showNotification(ReceiveMailBean receiveMailBean) {
		int unreadMessage = receiveMailBean.getData().getUnreadMessage();
		if (unreadMessage > 0) {
			String authorName = receiveMailBean.getData().getAuthorName();
			String mesTitle = receiveMailBean.getData().getMesTitle();

			RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notify_mail_view);
			remoteViews.setTextViewText(R.id.notify_mail_count_tv, unreadMessage + "封新邮件");
			remoteViews.setTextViewText(R.id.notify_mail_msg_tv, authorName + " " + mesTitle);

			if (unreadMessage > 1) {
				String authorName_1 = receiveMailBean.getData().getAuthorName1();
				String mesTitle_1 = receiveMailBean.getData().getMesTitle1();
				remoteViews.setTextViewText(R.id.notify_mail_msg_tv1, authorName_1 + " " + mesTitle_1);
			}

			String useId;
			String email;
			String name;
			String mobile;
			String type;
			String companyId;
			Bundle bundle = new Bundle();
			SharedPreferences userInfoShare = getSharedPreferences("user_data", Context.MODE_PRIVATE);
			useId = userInfoShare.getString("useId", "");
			email = userInfoShare.getString("email", "");
			name = userInfoShare.getString("name", "");
			mobile = userInfoShare.getString("mobile", "");
			type = userInfoShare.getString("type", "");
			companyId = userInfoShare.getString("companyId", "");
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			bundle.putString("useId", useId);
			bundle.putString("email", email);
			bundle.putString("name", name);
			bundle.putString("mobile", mobile);
			bundle.putString("type", type);
			bundle.putString("companyId", companyId);
			bundle.putString("source", "newMailCode");
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

			Notification myNotification = new Notification();

			myNotification.icon = R.drawable.solvivo_icon;
			myNotification.defaults = Notification.DEFAULT_SOUND;
			myNotification.flags = Notification.FLAG_AUTO_CANCEL;
			myNotification.tickerText = "你有新邮件";
			myNotification.contentIntent = pendingIntent;
			myNotification.contentView = remoteViews;

			manager.notify(0, myNotification);
		}
	}
}
