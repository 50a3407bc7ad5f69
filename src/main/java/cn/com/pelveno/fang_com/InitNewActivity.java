/*
 * Base activity that reloads the saved user id and token, tracks background and foreground time
 * through static Constant fields shared by all activities, and decides on each resume what to do.
 * After a long absence it clears the activity list and sends the user to gesture verification or
 * the start page. Otherwise it may try an automatic morning clock-in: fastCoord checks stored
 * switches and a daily guard, locate asks the location client for one fix, punchCardThread posts
 * encrypted coordinates on a worker thread, and mHandler reports the result on the UI thread.
 */
package cn.com.pelveno.fang_com;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.pelveno.fang_com.login.activity.GestureVerifyNewActivity;
import cn.com.pelveno.fang_com.login.activity.StartPageActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.MyOfficeSignResultBean;
import cn.com.pelveno.fang_com.utils.ActivityListUtil;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.Utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.solvivo.zxchat.service.TraceService;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卷入式监听程序初始化类
 * 
 * 
 */

public class InitNewActivity extends FragmentActivity {

	protected Context mContext;
	private LocationClient bdClient;
	/**
	 * Location settings are taken from the application object when the activity is constructed, so
	 * every client created here shares them.
	 */
	private LocationClientOption option = AppAplication.getSelf()
			.getLocationClientOption();
	/**
	 * True from onCreate until the first onResume, so a freshly created activity tries a clock-in
	 * even if the app never went to the background.
	 */
	private boolean isCreateToResume;

	/**
	 * The worker thread or location listener writes resultCode and returnMsgStr before posting a
	 * message, and mHandler reads them when the message arrives.
	 */
	private String resultCode;
	private String returnMsgStr;
	private String server_status = "2"; // 1:网络无连接 2:服务器连接失败或超时

	/**
	 * Lets only the first location callback after each locate() call be handled; locate() resets
	 * it to false.
	 */
	private boolean isLocation = false; // 是否已定位

	private final int QUICK_SUCCESSED_MSG = 1;
	private final int QUICK_FAILED_MSG = 2;
	private final int NET_NO_CONNECTION_MSG = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initUserInfo();
		ActivityListUtil.getInstence().addActivityToList(this);
		isCreateToResume = true;
	}

	/**
	 * 初始化用户信息
	 */
	private void initUserInfo() {

		// Reads preferences only when the static user id is empty; the token is copied only
		// together with a non-empty id.
		if (TextUtils.isEmpty(Constant.USER_ID)) {
			SharedPreferences userInfoShare = getSharedPreferences("user_data",
					Context.MODE_PRIVATE);
			String useId = userInfoShare.getString("useId", "");
			String token = userInfoShare.getString("token", "");
			if (!TextUtils.isEmpty(useId)) {
				Constant.USER_ID = useId;
				Constant.ACCESSTOKEN = token;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isClickedHome is set by onStop when the app has left the foreground, so the return time
		// is stamped only on the first resume after backgrounding.
		if (Constant.isClickedHome) { // 第一次从background状态切换到foreground时，时间变量赋值
			Constant.isClickedHomeTimeAfter = System.currentTimeMillis();
		}

		// 是否需要进行切换过程的功能防护
		if (Constant.isClickedHomeTimeAfter - Constant.isClickedHomeTime >= Constant.WAITTIMEBACKGROUND) {
			// 清空Activity List
			ActivityListUtil.getInstence().cleanActivityList();

			// A pending intent stored on the application is copied and then cleared, so it is
			// handled by one resume only.
			Intent intent = AppAplication.getSelf().intent;
			if (intent != null) {
				String flag = AppAplication.getSelf().intent
						.getStringExtra("flag");
				Intent intent1 = new Intent(intent);
				AppAplication.getSelf().intent = null;
				// For these flags the background stamp is reset so the guard does not fire again,
				// and the original intent travels along as targetWindow. Returning here skips
				// clearing isClickedHome and the analytics resume call; any other flag launches
				// nothing.
				if ("gestureVerify".equals(flag) || "message".equals(flag)
						|| "notification".equals(flag) || "scheduleTaskTrace".equals(flag) || "scheduleMainActivity".equals(flag)) {
					Constant.isClickedHomeTime = System.currentTimeMillis(); // 开启手势,取消了防护功能
					Intent openintent = new Intent(this,
							GestureVerifyNewActivity.class);
					openintent.putExtra("targetWindow", intent1);
					openintent.putExtra("flag", flag);
					startActivity(openintent);
					return;
				}
			} else {
				// 跳转到开机动画
				Intent init = new Intent(this, StartPageActivity.class);
				startActivity(init);
			}
		} else {
			// 从Notfication跳转回App，只执行onResume方法，不执行onCreate()方法
			if (isCreateToResume) {
				fastCoord();
			} else if (Constant.isClickedHome && !isCreateToResume) {
				fastCoord();
			}

			// Later resumes of this instance only try again after the app has been backgrounded.
			isCreateToResume = false;
		}
		// Cleared so the return time is not stamped again until onStop marks the app as
		// backgrounded.
		Constant.isClickedHome = false;
		MobclickAgent.onResume(mContext);
	}

	/**
	 * 极速打卡
	 */
	private void fastCoord() {
		SharedPreferences share = mContext.getSharedPreferences("user_data",
				Context.MODE_PRIVATE);
		// Missing keys default to a sign-in capability of "true" and a quick clock-in switch of
		// "0", so the feature is off unless it was enabled.
		String hasMyOfficeSign = share.getString("hasMyOfficeSign", "true");
		if ("true".equals(hasMyOfficeSign)) {
			String isQuick = share.getString("fastCoordSwitch", "0");
			if ("1".equals(isQuick)) {
				// After a success the handler stores 09:00 of that day. Example: success at 08:30,
				// resume at 08:45, nowTime is below quickTime and nothing happens; next morning at
				// 08:10 nowTime is greater and the attempt proceeds.
				long quickTime = share.getLong("quickTime", 0);
				long nowTime = System.currentTimeMillis() / 1000;
				if (quickTime == 0 || nowTime > quickTime) {
					SharedPreferences.Editor editor = share.edit();
					editor.putLong("quickTime", 0);
					editor.commit();
					String time = Utils.formatTime(
							System.currentTimeMillis() / 1000, "HH:mm");
					// Zero-padded 24-hour "HH:mm" strings sort in time order, so this is an
					// inclusive 08:00 to 09:00 window: "08:59" passes, "09:01" does not.
					if (time.compareTo("08:00") >= 0
							&& time.compareTo("09:00") <= 0) {
						locate();
					}
				}
			}
		}
	}

	/**
	 * 定位
	 */
	private void locate() {

		isLocation = false;
		// The client and its listener are created once per instance, so repeated locate() calls
		// reuse them instead of registering another listener.
		if (bdClient == null) {
			bdClient = new LocationClient(mContext);
			bdClient.setLocOption(option);
		bdClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				if (!isLocation) {
					isLocation = true;
					if (bdLocation == null) {
						resultCode = "-1";
						mHandler.sendEmptyMessage(QUICK_FAILED_MSG);
					} else {
						int code = bdLocation.getLocType();
						// Any other location type counts as a fix, and the coordinates are sent as
						// decimal strings.
						if (code != 167 && code != 62 && code != 63 && code != 67) { // 167、62、63、67 为定位失败
							String longitudeStr = String.valueOf(bdLocation
									.getLongitude());
							String latitudeStr = String.valueOf(bdLocation
									.getLatitude());

							punchCardThread(longitudeStr, latitudeStr);
						} else {
							resultCode = "-1";
							mHandler.sendEmptyMessage(QUICK_FAILED_MSG);
						}
					}
				}
			}
		});
		}
		// A running client is asked for a new fix; otherwise start() begins locating, and the
		// listener above gets the result.
		if (bdClient.isStarted()) {
			bdClient.requestLocation();
		} else {
			bdClient.start();
		}
	}

	/**
	 * 进行请求的线程
	 * 
	 * @param longitudeStr
	 * @param latitudeStr
	 */
	private void punchCardThread(final String longitudeStr,
			final String latitudeStr) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Body of the clock-in request: an empty coordId, type "towork", the quick
					// flag, and the coordinates.
					Map<String, String> pairs = new HashMap<String, String>();
					pairs.put("coordId", "");
					pairs.put("type", "towork");
					pairs.put("isquick", "1"); // 极速打卡
					pairs.put("longitude", longitudeStr);
					pairs.put("latitude", latitudeStr);

					SharedPreferences userInfoShare = null;
					if (userInfoShare == null) {
						userInfoShare = mContext.getSharedPreferences(
								"user_data", Context.MODE_PRIVATE);
					}
					// Static token and device id are filled from preferences only when empty;
					// values already in memory win.
					if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
						Constant.ACCESSTOKEN = userInfoShare.getString("token",
								"");
					}

					if (TextUtils.isEmpty(Constant.DEVICEID)) {
						Constant.DEVICEID = userInfoShare.getString("deviceId",
								"");
					}

					pairs.put("deviceId", Constant.DEVICEID);
					pairs.put("token", Constant.ACCESSTOKEN);

					// 将JAVA BEAN转JSON字符串
					String jsonData = new Gson().toJson(pairs);

					// 创建Map
					Map<String, String> map = new HashMap<String, String>();
					// 调用加密方法，得到加密后的字符串
					try {
						// The JSON is encrypted with APP_CODE as the key. If encryption throws,
						// the map stays empty and the request is still posted without the
						// parameter.
						String encryptData = DESUtils.encrypt(jsonData,
								Constant.APP_CODE);
						map.put("OAInterEncryptPara", encryptData);
					} catch (Exception e2) {
						e2.printStackTrace();
					}

					// 请求访问接口
					String json = null;
					String param = Constant.PUNCH_CARD;

					// 请求接口
					String url = Constant.PETFINET_TYPE + param;
					// 判断是否有网
					if (Utils.isHaveInternet(mContext)) {
						try {
							json = HttpApi.postRequest(url, map);
						} catch (Exception e) {
							e.printStackTrace();
							json = "NO_CONNECTION";
						}
					} else {
						json = "NO_CONNECTION";
					}

					// HttpApi.postRequest's sentinel strings are checked first; any other reply is
					// parsed as a result bean.
					if ("NO_CONNECTION".equals(json)) {
						// 网络无连接
						server_status = "1";
						mHandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					} else if ("CONNECTION_FAIL".equals(json)
							|| "CONNECTION_TIME_OUT".equals(json)) {
						// 服务器无响应 exception
						server_status = "2";
						mHandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					} else {
						try {
							MyOfficeSignResultBean myOfficeSignResultBean = new MyOfficeSignResultBean();
							myOfficeSignResultBean = JsonParser.json2Bean(json,
									MyOfficeSignResultBean.class);
							if (myOfficeSignResultBean != null) {

								// Codes "1" and "3" go to the success message, but only "1" shows
								// a toast and starts tracing. Code "2" posts a failure without a
								// toast, because the handler toasts only for "-1".
								if ("1".equals(myOfficeSignResultBean.getCode())) {
									// 打卡成功
									returnMsgStr = myOfficeSignResultBean
											.getMessage();
									resultCode = "1";
									mHandler.sendEmptyMessage(QUICK_SUCCESSED_MSG);
								} else if ("2".equals(myOfficeSignResultBean
										.getCode())) {
									resultCode = "2";
									mHandler.sendEmptyMessage(QUICK_FAILED_MSG);
								} else if ("3".equals(myOfficeSignResultBean
										.getCode())) {
									// 打卡成功
									resultCode = "3";
									mHandler.sendEmptyMessage(QUICK_SUCCESSED_MSG);
								} else {
									// 打卡失败
									returnMsgStr = myOfficeSignResultBean
											.getMessage();
									resultCode = "-1";
									mHandler.sendEmptyMessage(QUICK_FAILED_MSG);
								}
							} else {

								resultCode = "-1";
								mHandler.sendEmptyMessage(QUICK_FAILED_MSG);
							}
						} catch (Exception e) {
							e.printStackTrace();
							resultCode = "-1";
							mHandler.sendEmptyMessage(QUICK_FAILED_MSG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// resultCode is left as it was here, so the failure toast appears only if an
					// earlier attempt had set it to "-1".
					mHandler.sendEmptyMessage(QUICK_FAILED_MSG);
				}
			}

		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stamps the time of leaving; onResume compares it with the return time.
		Constant.isClickedHomeTime = System.currentTimeMillis(); // 第一次从foreground状态切换到background时，时间变量赋值
		MobclickAgent.onPause(mContext);
	}

	/**
	 * 判断应用是否在前台
	 */
	public boolean isAppOnForeground() {
		// Reports true only if a process named like this package is at foreground importance; a
		// null process list counts as background.
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When the app as a whole is no longer visible, the next onResume treats this as a return
		// from the background.
		if (!isAppOnForeground()) {
			Constant.isClickedHome = true;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Lets the shared activity list drop this activity as well.
		ActivityListUtil.getInstence().cleanSelfActivityExceptMainActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Stops location updates, and clearing the field means a later locate() would build a new
		// client.
		if (bdClient != null && bdClient.isStarted()) {
			bdClient.stop();
		}
		bdClient = null;
		super.onDestroy();
	}

	/**
	 * Created with the activity on the UI thread, so toasts and preference edits in handleMessage
	 * run there even though messages come from the worker thread and the listener.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case QUICK_SUCCESSED_MSG:
				// 极速打卡成功

				if ("1".equals(resultCode)) {
					returnMsgStr = "极速打卡成功";
					Toast.makeText(mContext, returnMsgStr, Constant.TOAST_TIME)
							.show();
				}
				SharedPreferences share = mContext.getSharedPreferences(
						"user_data", Context.MODE_PRIVATE);

				// 取日期
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String date = sDateFormat.format(new java.util.Date());
				// Builds today's 09:00 as the earliest time fastCoord may try again.
				long nowTime = Utils.dateToSForL(date + " 09:00",
						"yyyy-MM-dd HH:mm");
				SharedPreferences.Editor editor = share.edit();
				// Written for both success codes "1" and "3", so either one blocks further
				// attempts until 09:00.
				editor.putLong("quickTime", nowTime);
				editor.commit();

				if ("1".equals(resultCode)) { // 只有打卡成功才开启轨迹
					// Tracing is started and marked on in preferences only for code "1".
					startService(new Intent(mContext, TraceService.class));
					editor.putString("positionSwitch", "1");
					editor.commit();

					// 设置轨迹开关
					TraceTask task = new TraceTask();
					task.execute();
				}
				break;
			case QUICK_FAILED_MSG:
				// 极速打卡失败

				if ("-1".equals(resultCode)) {
					returnMsgStr = "极速打卡失败";
					Toast.makeText(mContext, returnMsgStr, Constant.TOAST_TIME)
							.show();
				}
				break;
			case NET_NO_CONNECTION_MSG:
				// 网络无连接
				if ("1".equals(server_status)) {
					Toast.makeText(mContext, R.string.no_net_connection,
							Constant.TOAST_TIME).show();
				} else {
					Toast.makeText(mContext, R.string.connection_fail,
							Constant.TOAST_TIME).show();
				}
				break;
			}
		};
	};

	/**
	 * 轨迹开关task
	 * 
	 * 
	 */
	private class TraceTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			SharedPreferences userInfoShare = mContext.getSharedPreferences(
					"user_data", Context.MODE_PRIVATE);
			if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
				Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
			}

			if (TextUtils.isEmpty(Constant.DEVICEID)) {
				// Unlike punchCardThread, a missing device id is taken from Utils.getDeviceId
				// instead of preferences.
				Constant.DEVICEID = Utils.getDeviceId(mContext);
			}

			map.put("token", Constant.ACCESSTOKEN);
			map.put("type", "on");
			map.put("function", "position");
			map.put("deviceId", Constant.DEVICEID);
			// 将JAVA BEAN转JSON字符串
			String jsonData = new Gson().toJson(map);
			// 创建Map
			Map<String, String> encryptMap = new HashMap<String, String>();
			// 调用加密方法，得到加密后的字符串
			try {
				String encryptData = DESUtils.encrypt(jsonData,
						Constant.APP_CODE);
				encryptMap.put("OAInterEncryptPara", encryptData);
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			// 请求接口
			String url = Constant.PETFINET_TYPE + Constant.TRACESWITCH;
			String json = "";
			try {
				// The reply is expected to hold an encrypted OAInterEncrypt field, which is
				// decrypted with the same key. If any step throws, json keeps its last value: the
				// raw reply, or "" if the post itself failed.
				json = HttpApi.postRequest(url, encryptMap);
				// 返回的数据，解密
				JSONObject jsonObject = new JSONObject(json);
				String OAInterEncrypt = jsonObject.getString("OAInterEncrypt");
				json = DESUtils.decrypt(OAInterEncrypt, Constant.APP_CODE);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			if (json != null && !json.equals("")) {
				// code stays 0 when the text is not valid JSON or has no integer "code" field.
				int code = 0;
				try {
					JSONObject obj = new JSONObject(json);
					code = obj.getInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
