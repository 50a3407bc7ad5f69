/*
 * Startup screen that prepares process-wide state and then decides where the app goes next.
 * onCreate fills static Constant fields with the device id, screen size, model, saved user id and,
 * later, location fixes. It creates chat tables and starts location tracking. When online, it
 * deletes old downloaded packages and runs an update check on a worker thread. All results come
 * back as messages to the main-thread handler. The handler shows one of the update dialogs or
 * continues startup. Continuing refreshes the user record from the server and then opens login,
 * gesture setup or gesture verification. Shared state lives in the "is_waittoupdate" and
 * "user_data" preference files and in the static Constant fields.
 */
package cn.com.pelveno.fang_com.login.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.login.protocol.LoginBean;
import cn.com.pelveno.fang_com.login.protocol.UpDataBean;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.CommonDialog;
import cn.com.pelveno.fang_com.utils.CommonDialogForUpdate;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.HttpUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.zxchat.activity.BaseActivity;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.service.TraceService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Implements initView and initData from ActivityInterface, and onCreate calls them in that order;
 * initData depends on the version and device id that initView stores.
 */
public class StartPageActivity extends BaseActivity implements ActivityInterface {
	private static final String TAG = "StartPageActivity";
	/**
	 * Read from the "first_data" preferences; moveToActivity sends the user to login whenever this
	 * is empty.
	 */
	private String is_first_start = "";
	private String deviceId;
	private int width, height;
	SharedPreferences updateShare;
	private String version;
	private File apkFile; // 保存在sd卡中的文件
	private String downloadUrl;
	private String mUpdateMsg;
	/**
	 * Server-side time strings in "yyyy-MM-dd HH:mm:ss" form, parsed by isAboveOneWeek;
	 * currentTime is the server's clock, not the device's.
	 */
	private String publishTime;
	private String currentTime;
	/**
	 * Number of days as a string; isAboveOneWeek multiplies it by one day in milliseconds.
	 */
	private String delaytime;
	/** 不同状态的报错信息的显示 */
	private String server_status = "2";
	/**
	 * Used only by queryDownloadStatus; downloadApk downloads through xUtils instead.
	 */
	private DownloadManager mgr = null;
	private ProgressBar update_progress;
	private TextView tv_soft_progress;
	private ChatDbManager chatDbManager;
	private CommonDialog commonDialog_default = null;
	private CommonDialogForUpdate updateDlg = null;
	private AlertDialog updateDialog;
	private LocationClient locationClient = null;
	private String flag;
	/** 进入到登录页面 **/
	private final int LAUNCH_ACTIVITY_MOVETO_LOGINACTIVITY_MSG = 1;
	private final int LAUNCH_ACTIVITY_MOVETO_GESTUREVERIFYACTIVITY_MSG = 2;
	/** 进入到设置手势密码的页面 **/
	private final int LAUNCH_ACTIVITY_MOVETO_SETGESTURESPASSWORDACTIVITY_MSG = 3;
	private final int LAUNCH_ACTIVITY_LOGIN_ABNORMAL_MSG = 4;
	/** 不是最新的版本 **/
	private final int ISOK_CHECK_VERIFYCODE_MSG = 5;
	/** 是最新的版本 **/
	private final int ISNOT_CHECK_VERIFYCODE_MSG = 6;
	/** 下载最新的版本 **/
	private final int DOWNLOAD_THE_LATEST_VERSION_MSG = 7;
	/** 取消下载最新的版本 **/
	private final int CANCEL_DOWNLOAD_THE_LATEST_VERSION_MSG = -1;
	/**
	 * Sent by getUserInfo just before the login message when the server reports status "5".
	 */
	private final int DIMISSION_MSG = 8;
	private HttpHandler httpHandle;

	/**
	 * Created during field initialization on the main thread, so handleMessage runs on the main
	 * thread even though autoUpdateFunc and getUserInfo send to it from worker threads.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LAUNCH_ACTIVITY_MOVETO_LOGINACTIVITY_MSG:
				Intent intent = new Intent(StartPageActivity.this, LoginActivity.class);
				StartPageActivity.this.startActivity(intent);
				StartPageActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
				break;
			// Same value as CANCEL_DOWNLOAD_THE_LATEST_VERSION_MSG. It finishes the activity, then
			// closes the update dialog if an update message exists, or otherwise the default
			// dialog.
			case -1:// 取消下载
				finish();
				if (!StringUtils.isEmpty(mUpdateMsg)) {
					if (updateDlg != null)
						if (updateDlg.isShowing())
							updateDlg.dismiss();
				} else {
					if (commonDialog_default != null) {
						if (commonDialog_default.isShowing()) {
							commonDialog_default.dismiss();
						}
					}
				}

				break;
			case LAUNCH_ACTIVITY_MOVETO_GESTUREVERIFYACTIVITY_MSG:
				jumpToActivity(GestureVerifyNewActivity.class);
				break;

			case LAUNCH_ACTIVITY_MOVETO_SETGESTURESPASSWORDACTIVITY_MSG:
				jumpToActivity(SetGesturesPasswordNewActivity.class);
				break;
			case LAUNCH_ACTIVITY_LOGIN_ABNORMAL_MSG:
				// Chooses the toast from server_status: "1" means no network and uses the long
				// duration, "2" means connection failure, and any other value means timeout.
				if ("1".equals(server_status)) {
					Toast.makeText(StartPageActivity.this, R.string.no_net_connection, Constant.TOAST_LOOG_TIME).show();
				} else if ("2".equals(server_status)) {
					Toast.makeText(StartPageActivity.this, R.string.connection_fail, Constant.TOAST_TIME).show();
				} else {
					Toast.makeText(StartPageActivity.this, R.string.connection_time_out, Constant.TOAST_TIME).show();
				}
				break;
			// Update available. There are three outcomes. The gap exceeds the server delay: a
			// dialog with only an update button, wired to this handler. The last remind-later was
			// over an hour ago: a dialog with a remind-later button, wired to updateWaitHandler.
			// Otherwise: no dialog, and startup continues.
			case ISOK_CHECK_VERIFYCODE_MSG:
				if (!StringUtils.isEmpty(mUpdateMsg)) {
					// The isFinishing check keeps a dialog from being attached to an activity that
					// is already leaving, for example after a dismissal redirect.
					if (StartPageActivity.this != null && !StartPageActivity.this.isFinishing()) {
						if (isAboveOneWeek()) {
							updateDlg = new CommonDialogForUpdate(StartPageActivity.this, handler, DOWNLOAD_THE_LATEST_VERSION_MSG,
									"升级提示", mUpdateMsg, 1, "立即更新", "");
							updateDlg.show();
						} else if (isAboveOneHour()) {
							// Uses updateWaitHandler so that pressing remind-later records a
							// timestamp and continues startup, instead of the -1 case here, which
							// finishes the activity.
							updateDlg = new CommonDialogForUpdate(StartPageActivity.this, updateWaitHandler,
									DOWNLOAD_THE_LATEST_VERSION_MSG, "升级提示", mUpdateMsg, 3, "立即更新", "稍后提醒");
							updateDlg.show();
						} else {
							// Still inside the one-hour remind-later window, so the app is only
							// marked as waiting to update and routing goes ahead.
							SharedPreferences.Editor editor = updateShare.edit();
							editor.putString("is_waittoupdate", "1");
							editor.commit();
							refreshUserInfoAndStart();
						}

					}
				} else {
					if (StartPageActivity.this != null && !StartPageActivity.this.isFinishing()) {
						// An empty version message shows the have-latest-version notice, but its
						// message code is still DOWNLOAD_THE_LATEST_VERSION_MSG, like the update
						// dialogs.
						commonDialog_default = new CommonDialog(StartPageActivity.this, handler,
								DOWNLOAD_THE_LATEST_VERSION_MSG, "", getString(R.string.hava_latest_version), 1, "知道了",
								"");
						commonDialog_default.show();
					}
				}
				break;
			// Reached when there is no update, the check failed, or the response could not be
			// parsed. It clears hasNewVersion, resets the waiting flag to "0" and then routes.
			case ISNOT_CHECK_VERIFYCODE_MSG:// 是最新的版本
				SharedPreferences userInfoShare = getSharedPreferences("is_waittoupdate", Context.MODE_PRIVATE);
				Editor editor = userInfoShare.edit();
				editor.putBoolean("hasNewVersion", false);
				editor.putString("is_waittoupdate", "0");
				editor.commit();
				justStartPage();
				break;
			case DOWNLOAD_THE_LATEST_VERSION_MSG:
				startDownload();
				break;
			case DIMISSION_MSG:
				Toast.makeText(StartPageActivity.this, "您已离职，无法登陆", Constant.TOAST_TIME).show();
				break;
			case SHOW_DIALOG_MSG:
				showDialog();
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Serves only the remind-later dialog. The -1 case closes the dialog, stores the current time
	 * that isAboveOneHour compares against, then refreshes the user and routes. Returning false
	 * lets Handler.handleMessage run as well.
	 */
	private Handler updateWaitHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case -1:

				if (!StringUtils.isEmpty(mUpdateMsg)) {
					if (updateDlg != null) {
						if (updateDlg.isShowing()) {
							updateDlg.dismiss();
						}
					}
				} else {
					if (commonDialog_default != null) {
						if (commonDialog_default.isShowing()) {
							commonDialog_default.dismiss();
						}
					}
				}
				// 记录稍后提醒的时间
				SharedPreferences.Editor editor = updateShare.edit();
				editor.putString("is_waittoupdate", "1");
				// Epoch milliseconds stored as a decimal string, so isAboveOneHour can read it
				// back with Long.parseLong.
				Long time = new Date().getTime();
				editor.putString("waittoupdatecurrentTime", time + "");
				editor.commit();
				refreshUserInfoAndStart();
				break;

			case DOWNLOAD_THE_LATEST_VERSION_MSG:
				startDownload();
				break;
			}
			return false;
		}
	});
	/**
	 * Compile-time constants, so the handler above can use them as case labels even though they
	 * are declared after it.
	 */
	private final int SHOW_DIALOG_MSG = 11;
	private final int FINISH_DIALOG_MSG = 12;
	private MyProgressDialog myProgressDialog;

	/**
	 * The LocationClient must exist before initView, because initView starts location through it.
	 * updateShare must be assigned before initData, because the update-check thread and the
	 * handler write to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUmengTJ();
		setContentView(R.layout.activity_startpage);
		mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		locationClient = new LocationClient(this);
		ChatManager.getInstance().init(this);
		updateShare = this.getSharedPreferences("is_waittoupdate", Context.MODE_PRIVATE);
		updateShare.edit().clear();
		initView();
		initData();
	}

	@Override
	public void initView() {
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		chatDbManager = new ChatDbManager(this);
		chatDbManager.AddTable();
		deviceId = Utils.getDeviceId(this);
		Constant.DEVICEID = deviceId;
		SharedPreferences userInfoShare = getSharedPreferences("first_data", Context.MODE_PRIVATE);
		is_first_start = userInfoShare.getString("is_first_start", "");
		version = Utils.versionName(this);
		// Reads the saved user id only when the static is empty, so an id already set earlier in
		// the process is kept.
		if (TextUtils.isEmpty(Constant.USER_ID)) {
			SharedPreferences userInfo = getSharedPreferences("user_data", Context.MODE_PRIVATE);
			Constant.USER_ID = userInfo.getString("useId", "");
		}
		Constant.WIDTH = String.valueOf(width);
		Constant.HEIGHT = String.valueOf(height);
		Constant.PHONE_SYSTEMS = Build.MANUFACTURER + ":" + Build.MODEL;
		// 获取位置信息管理位置
		getPresentLocationManager();
	}

	/** 获取当前位置的经纬度 **/
	private void getPresentLocationManager() {
		// Asks for GPS-enabled fixes in bd09ll coordinates every 5000 ms. Each non-null fix
		// overwrites Constant.LATITUDE and Constant.LONGITUDE and sets ISLOCATION_TRUE to 1.
		// onDestroy stops the client.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(2);

		option.setProdName("LocationDemo"); // 设置产品线名称
		option.setScanSpan(5000);
		// 设置定位选项
		locationClient.setLocOption(option);
		// 注册位置监听器
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix is ignored, so the last stored coordinates stay in place.
				if (location != null) {

					double latitude = location.getLatitude();
					double longitude = location.getLongitude();
					Constant.LONGITUDE = String.valueOf(longitude);
					Constant.LATITUDE = String.valueOf(latitude);
					Constant.ISLOCATION_TRUE = 1;
				}
			}
		});

		locationClient.start();
		// 开始定位请求
		locationClient.requestLocation();
	}

	@Override
	public void initData() {
		// 每次初始检测下载的最新版本的安装包是否存在
		if (Utils.isHaveInternet(this)) {
			// 存在下载的安装包，则删除安装包，重新下载
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// Removes packages left from earlier runs in both download locations: the fixed
				// Downloads path that queryDownloadStatus installs from, and the cache folder that
				// downloadApk writes to.
				String filePath = Constant.STORAGE_ROOT_PATH_STR + File.separator + Environment.DIRECTORY_DOWNLOADS
						+ File.separator + Constant.DOWNLOAD_PACKAGE_NAME;
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
				// listFiles returns null when the folder does not exist yet, so the loop is
				// guarded.
				File[] oldApkFiles = new File(getExternalCacheDir() + "/Solvivo_home/apk").listFiles();
				if (oldApkFiles != null) {
					for (File oldApk : oldApkFiles) {
						oldApk.delete();
					}
				}
			}
			// Offline start skips both the update check and the user refresh, and routes straight
			// from the saved state.
			autoUpdateFunc();// 自动升级
		} else {
			justStartPage();
		}

	}

	/**
	 * Runs the network check on a new thread. Every UI effect goes through handler messages, so
	 * their order in the queue decides what the user sees: the progress dialog first, then the
	 * outcome message.
	 */
	private void autoUpdateFunc() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					handler.sendEmptyMessage(SHOW_DIALOG_MSG);
					// Starts as a failure sentinel, so when HttpUtils.isOnline is false no request
					// is made and the no-update path runs.
					String json_update = "CONNECTION_FAIL";
					if (HttpUtils.isOnline(StartPageActivity.this)) {

						HashMap<String, String> params = new HashMap<String, String>();
						params.put("version", version);
						params.put("resourceId", Constant.USER_ID);
						params.put("token", Constant.ACCESSTOKEN);
						params.put("deviceId", Constant.DEVICEID);

						String jsonData = new Gson().toJson(params);
						Map<String, String> encryptMap = new HashMap<String, String>();
						// If encryption throws, the map stays empty and the request is still
						// posted without the encrypted parameter.
						try {

							// 加密数据
							String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
							encryptMap.put("OAInterEncryptPara", encryptData);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						String url = Constant.PETFINET_TYPE + Constant.CHECK_UPDATE;

						long t1 = System.currentTimeMillis();
						json_update = HttpApi.postRequest(url, encryptMap);
						LogManagerControl.ShowLog(TAG, json_update, "V");
					}
					// 连接不上服务器或者网络不通
					if ("NO_CONNECTION".equals(json_update)) {
						// Neither sentinel calls getUserInfo, so the user record is not refreshed
						// after a failed check.
						handler.sendEmptyMessage(ISNOT_CHECK_VERIFYCODE_MSG);
					} else if ("CONNECTION_FAIL".equals(json_update)) {
						handler.sendEmptyMessage(ISNOT_CHECK_VERIFYCODE_MSG);
					} else {
						try {

							// 解析json数据
							UpDataBean checkResultBean = new UpDataBean();
							checkResultBean = JsonParser.json2Bean(json_update, UpDataBean.class);

							if (checkResultBean != null) {
								String code = checkResultBean.getCode();
								// Code "11" means an update exists. The fields are kept in memory
								// for the dialogs and isAboveOneWeek, and are also saved to the
								// "is_waittoupdate" preferences.
								if ("11".equals(code)) {
									// A response without a data object throws here; the inner
									// catch then handles it as no update.
									downloadUrl = checkResultBean.getData().getUrl();
									mUpdateMsg = checkResultBean.getData().getVersionMsg();
									delaytime = checkResultBean.getData().getDelaytime();// 多少天
									publishTime = checkResultBean.getData().getPublishtime();// 发布时间
									currentTime = checkResultBean.getData().getCurrenttime();// 当前时间
									Editor editor = updateShare.edit();
									editor.putString("publishTime", publishTime);
									editor.putString("currentTime", currentTime);
									editor.putString("delaytime", delaytime);
									editor.putString("downloadUrl", downloadUrl);
									editor.putString("mUpdateMsg", mUpdateMsg);
									editor.putBoolean("hasNewVersion", true);
									editor.commit();
									// Queued before the update message, so the loading dialog is
									// gone before an update dialog appears.
									handler.sendEmptyMessage(FINISH_DIALOG_MSG);
									handler.sendEmptyMessage(ISOK_CHECK_VERIFYCODE_MSG);
								} else {
									// Any other code refreshes the user on this worker thread
									// before routing is queued, so routing sees the saved data.
									getUserInfo();
									handler.sendEmptyMessage(ISNOT_CHECK_VERIFYCODE_MSG);
								}
							} else {
								getUserInfo();
								handler.sendEmptyMessage(ISNOT_CHECK_VERIFYCODE_MSG);
							}
						} catch (Exception e) {
							e.printStackTrace();
							getUserInfo();
							handler.sendEmptyMessage(ISNOT_CHECK_VERIFYCODE_MSG);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	/**
	 * Returns true when no remind-later time is stored (default "0") or more than 3,600,000 ms
	 * have passed. Example: saved 1,000,000, now 4,600,001 gives a gap of 3,600,001, so true. It
	 * reassigns updateShare to the same preference file.
	 */
	private boolean isAboveOneHour() {
		updateShare = getApplicationContext().getSharedPreferences("is_waittoupdate",
				MODE_PRIVATE);
		String lasttime = updateShare.getString("waittoupdatecurrentTime", "0");
		boolean isAbove = false;
		Long time = new Date().getTime();
		if (lasttime.equals("0")) {
			isAbove = true;
		} else {
			if (time - Long.parseLong(lasttime) > 1000 * 60 * 60)
				isAbove = true;
		}
		return isAbove;
	}

	/**
	 * Compares the server's publish and current times, not the device clock, against delaytime
	 * days. Example: delaytime "7" gives 604,800,000 ms, so a gap of eight days returns true. A
	 * missing or unparsable value throws, is caught, and returns false.
	 */
	private boolean isAboveOneWeek() {
		boolean judge = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date time1 = null;
		Date time2 = null;
		Date current = new Date(System.currentTimeMillis());
		Date delaytimecanshu = new Date(System.currentTimeMillis());
		try {
			time1 = sdf.parse(this.publishTime);
			time2 = sdf.parse(this.currentTime);
			// The int product 86,400,000 fits in an int and becomes long when multiplied by the
			// parsed value.
			long temp = 1000 * 60 * 60 * 24 * Long.parseLong(delaytime);
			if (Math.abs(time2.getTime() - time1.getTime()) > temp) {
				judge = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return judge;
	}

	/**
	 * Called only from the main thread, so the new Handler uses the main looper. Routing is
	 * deferred to a later pass of the message queue instead of running inside the caller.
	 */
	private void justStartPage() {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				moveToActivity();
			}
		});
	}

	/**
	 * getUserInfo does blocking network I/O, so it runs off the main thread. Routing is then
	 * posted back to the main thread through handler.
	 */
	private void refreshUserInfoAndStart() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getUserInfo();
				handler.post(new Runnable() {
					@Override
					public void run() {
						moveToActivity();
					}
				});
			}
		}).start();
	}

	/**
	 * 判断几种状态显示的页面
	 */
	private void moveToActivity() {
		// Handles the dismissal case. getUserInfo queues the login message before
		// refreshUserInfoAndStart posts this routing, so by the time it runs finish() has already
		// been called.
		if (isFinishing()) {// 已离职时已转到登录页
			return;
		}
		// Sets "is_second_update_toast" to "1" each time routing happens.
		SharedPreferences userInfoShare = getSharedPreferences("is_second_update_toast", Context.MODE_PRIVATE);
		Editor editor = userInfoShare.edit();
		editor.putString("is_second_update_toast", "1");
		editor.commit();
		// 第一次启动APP
		if (TextUtils.isEmpty(is_first_start)) {
			// A first start always goes to login, whatever gesture state exists.
			handler.sendEmptyMessage(LAUNCH_ACTIVITY_MOVETO_LOGINACTIVITY_MSG);

		} else {
			// 没有保存手势密码
			if (!AppAplication.getSelf().getLockPatternUtils().savedPatternExists()) {
				// Chooses between setting up a gesture password and verifying one, based on
				// whether the lock-pattern utility reports a saved pattern.
				handler.sendEmptyMessage(LAUNCH_ACTIVITY_MOVETO_SETGESTURESPASSWORDACTIVITY_MSG);
			} else {
				// 已保存手势密码，进入手势验证
				handler.sendEmptyMessage(LAUNCH_ACTIVITY_MOVETO_GESTUREVERIFYACTIVITY_MSG);
			}

		}

	}

	/**
	 * Copies the saved user fields into extras, with missing ones as empty strings, adds a flag
	 * only for the two gesture screens, and finishes this screen so Back does not return to it.
	 */
	private void jumpToActivity(Class<?> goalClass) {
		// 将数据取出传递给下个页面
		SharedPreferences userInfoShare = getApplicationContext().getSharedPreferences("user_data", MODE_PRIVATE);
		String type = userInfoShare.getString("type", "");
		String useId = userInfoShare.getString("useId", "");
		String email = userInfoShare.getString("email", "");
		String name = userInfoShare.getString("name", "");

		String companyId = userInfoShare.getString("companyId", "");
		String token = userInfoShare.getString("token", "");
		String username = userInfoShare.getString("username", "");
		Intent toActivity = new Intent(this, goalClass);
		toActivity.putExtra("useId", useId);
		toActivity.putExtra("email", email);
		toActivity.putExtra("name", name);
		toActivity.putExtra("type", type);
		toActivity.putExtra("companyId", companyId);
		toActivity.putExtra("token", token);
		toActivity.putExtra("username", username);

		if (goalClass == SetGesturesPasswordNewActivity.class) {
			// 传递跳转的常量
			flag = "setGesture";
			toActivity.putExtra("flag", flag);
		} else if (goalClass == GestureVerifyNewActivity.class) {
			// 传递跳转的常量
			flag = "gestureVerify";
			toActivity.putExtra("flag", flag);
		}

		startActivity(toActivity);
		finish();
		// Called after startActivity and finish so the push-left animation applies to this
		// transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void startDownload() {
		showDownloadDialog();
	}

	/**
	 * The dialog is shown before its width and content are set, because getWindow attributes apply
	 * to the live window. Width is four fifths of the screen, so 1080 px gives 864. Cancel
	 * dismisses the dialog and cancels the download handle.
	 */
	private void showDownloadDialog() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(getApplicationContext(), R.layout.soft_start_update_progress, null);
		updateDialog = builder.create();
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.show();
		android.view.WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();
		params.width = screenWidth * 4 / 5;
		updateDialog.getWindow().setAttributes(params);
		updateDialog.getWindow().setContentView(view);
		updateDialog.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button soft_update_cancel = (Button) view.findViewById(R.id.soft_update_cancel);
		update_progress = (ProgressBar) view.findViewById(R.id.update_progress);
		tv_soft_progress = (TextView) view.findViewById(R.id.tv_soft_progress);
		soft_update_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != updateDialog) {
					if (updateDialog.isShowing()) {
						updateDialog.dismiss();
						if (null != httpHandle) {
							httpHandle.cancel();
						}
					}
				}

			}
		});
		downloadApk();

	}

	/**
	 * Names the file after the last path segment of the URL once any query string is removed.
	 * Example: ".../app/v2.apk?t=1" becomes "v2.apk" in the cache apk folder. Nothing is started
	 * when external storage is not mounted.
	 */
	private <T> void downloadApk() {
		String urlString = downloadUrl;
		// 下载函数
		// 获取存储卡路径
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String mSavePath = getExternalCacheDir() + "/Solvivo_home/apk";
			File file = new File(mSavePath);
			// 判断文件目录是否存在
			if (!file.exists()) {
				file.mkdir();
			}
			int j = urlString.indexOf("?");
			// 去掉地址中的查询参数
			if (j != -1) {
				urlString = urlString.substring(0, j);
			}
			int i = urlString.lastIndexOf("/");
			String apkFileName = urlString.substring(i + 1);
			apkFile = new File(mSavePath, apkFileName);
			com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
			httpHandle = http.download(urlString, apkFile.getAbsolutePath(), true, true, new RequestCallBack<File>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					// Integer percent of bytes received. Example: 512 of 2048 gives 25, shown as
					// "25/100".
					int progress = (int) (((float) current / total) * 100);
					update_progress.setProgress(progress);
					tv_soft_progress.setText(progress + "/100");
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					// Installs only if the progress dialog is still showing, so a download the
					// user cancelled is never installed.
					if (null != updateDialog) {
						if (updateDialog.isShowing()) {
							updateDialog.dismiss();
							installApk();
						}
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					error.printStackTrace();
					if (null != updateDialog) {
						if (updateDialog.isShowing()) {
							updateDialog.dismiss();
						}
					}
					// After a failure, a file already at the target path is still offered to
					// installApk, which checks its signature first. Without a file, the error
					// message is shown.
					if (!apkFile.exists()) {
						Toast.makeText(StartPageActivity.this, msg, Toast.LENGTH_SHORT).show();
					} else {
						installApk();
					}
				}

			});
		}
	}

	/** 安装apk. ***/
	private void installApk() {
		// Opens the system installer only for an existing file whose package name and signatures
		// match this app, as checked by isSignedLikeThisApp.
		if (apkFile.exists() && isSignedLikeThisApp(apkFile)) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			startActivity(intent);
		}

	};

	/** 校验安装包与当前应用包名及签名一致 **/
	private boolean isSignedLikeThisApp(File file) {
		// Reads the archive's signatures and requires the same package name as this app. Both
		// signature arrays must be non-empty and equal as sets, so order does not matter. Any
		// exception returns false.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reuses a single progress dialog instance across show requests.
	 */
	private void showDialog() {
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true, "载入中...");
		}
		myProgressDialog.show();
	}

	private void finishDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * Stops location updates and cancels any running download, so their callbacks do not reach
	 * this destroyed activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
		if (null != updateDialog) {
			updateDialog.dismiss();
		}
		if (null != httpHandle) {
			httpHandle.cancel();
		}

	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		// On any broadcast it receives, it checks the DownloadManager status.
		public void onReceive(Context context, Intent intent) {
			queryDownloadStatus();
		}
	};

	// 查询下载状态，下载成功后安装
	private void queryDownloadStatus() {
		// The query has no id filter, so only the first row's status is checked. On success, the
		// package at the fixed Downloads path is installed.
		DownloadManager.Query query = new DownloadManager.Query();
		Cursor c = mgr.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_SUCCESSFUL:
				if (Utils.DetectionSDCardExists(this)) {

					String filePath = Constant.STORAGE_ROOT_PATH_STR + File.separator + Environment.DIRECTORY_DOWNLOADS
							+ File.separator + Constant.DOWNLOAD_PACKAGE_NAME;

					installApp(filePath);

				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Starts the installer only when the signature check passes, but finishes this activity in
	 * either case.
	 */
	protected void installApp(String filePath) {
		File file = new File(filePath);
		if (isSignedLikeThisApp(file)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
		finishDialog();
		if (commonDialog_default != null) {
			if (commonDialog_default.isShowing()) {
				commonDialog_default.dismiss();
			}
		}
		if (updateDlg != null)
			if (updateDlg.isShowing())
				updateDlg.dismiss();
	}

	/**
	 * 从服务器获取用户信息并保存到本地
	 */
	private void getUserInfo() {
		// Must run off the main thread, because it posts synchronously. It does nothing without a
		// saved user id. The token comes from Constant.ACCESSTOKEN, or from preferences when that
		// is empty. All exceptions are caught and printed.
		try {
			SharedPreferences userInfoShare = getApplicationContext().getSharedPreferences("user_data", MODE_PRIVATE);
			String userId = userInfoShare.getString("useId", "");
			if (!TextUtils.isEmpty(userId)) {
				LoginBean loginBean = null;
				if (HttpUtils.isOnline(this)) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("version", version);
					params.put("deviceId", Constant.DEVICEID);
					params.put("resourceIdRsa", Constant.USER_ID);
					params.put("token",
							StringUtils.isNullOrEmpty(Constant.ACCESSTOKEN) ? userInfoShare.getString("token", "")
									: Constant.ACCESSTOKEN);
					String jsonData = new Gson().toJson(params);
					Map<String, String> encryptMap = new HashMap<String, String>();
					try {
						// 加密数据
						String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
						encryptMap.put("OAInterEncryptPara", encryptData);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					String url = Constant.PETFINET_TYPE + Constant.USERINFO;
					String result = HttpApi.postRequest(url, encryptMap);
					LogManagerControl.ShowLog(TAG, "getUserInfo=" + result, "i");
					loginBean = JsonParser.json2Bean(result, LoginBean.class);
				}
				if (loginBean != null) {
					String code = loginBean.getCode();
					if ("1".equals(loginBean.getCode())) {

						LoginBean.LoginDataBean userDataBean = null;
						userDataBean = loginBean.getData();
						if (userDataBean != null && !"".equals(userDataBean)) {
							// Status "5" wipes local data and queues a dismissal toast and then
							// the login redirect, in that order on the main handler.
							if (userDataBean.getStatus() != null && "5".equals(userDataBean.getStatus())) {
								Utils.ClearAllData(this);
								handler.sendEmptyMessage(DIMISSION_MSG);
								handler.sendEmptyMessage(LAUNCH_ACTIVITY_MOVETO_LOGINACTIVITY_MSG);
							} else {
								// For any other status, the in-memory user id and the saved
								// preferences are updated from the server record.
								Constant.USER_ID = userDataBean.getId();
								saveUserInfo(userDataBean);
							}

						} else {
							String message = loginBean.getMessage();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveUserInfo(LoginBean.LoginDataBean userDataBean) {
		String useId = userDataBean.getId();
		String certificatenum = userDataBean.getCertificatenum();// 工号
		String loginId = userDataBean.getLoginId();
		String email = userDataBean.getEmail();
		String name = userDataBean.getName();
		String mobile = userDataBean.getMobile(); 
		String type = userDataBean.getType();
		String city = userDataBean.getCity(); 
		String information = userDataBean.getInformation(); 
		String imgUrl = userDataBean.getImgUrl(); 
		String job = userDataBean.getJob(); 
		String companyId = userDataBean.getCompanyId(); 
		String departmentName = userDataBean.getDepartmentName(); 
		String departmentId = userDataBean.getDepartmentId(); 
		String token = userDataBean.getToken();  
		String subCompanyName = userDataBean.getSubCompanyName(); 
		String cyctype = userDataBean.getCyctype(); 
		String status = userDataBean.getStatus(); 
		String loginType = userDataBean.getLoginType();
		String showLevel = userDataBean.getShowLevel(); 
		String isLimitCode = userDataBean.getIsLimitCode(); 
		String isLimitMsg = userDataBean.getIsLimitMsg(); 
		String iscall = userDataBean.getIscall(); 
		String showAskLeavingFlag = userDataBean.getShowAskLeavingFlag(); 
		// 是否开启定位
		String positionSwitch = userDataBean.getPositionSwitch(); 
		String fastCoordSwitch = userDataBean.getFastCoordSwitch();

		// An empty positionSwitch defaults to "1", which starts TraceService; that default is also
		// what gets saved.
		if (com.solvivo.zxchat.utils.StringUtils.isNullOrEmpty(positionSwitch))
			positionSwitch = "1";
		// 开启定位服务
		if (positionSwitch.equals("1")) {
			Intent serviceIntent = new Intent(this, TraceService.class);
			this.startService(serviceIntent);
		} else {
		}
			if (positionSwitch.equals("1")) {
				
			}
		String pctoken = userDataBean.getPctoken();
		Editor editor = getApplicationContext().getSharedPreferences("user_data", MODE_PRIVATE).edit();
		// The PC token is saved with an "oa_token=" prefix.
		editor.putString("pctoken", "oa_token=" + pctoken);
		editor.putString("useId", useId);
		editor.putString("certificatenum", certificatenum);// 保存工号
		editor.putString("loginId", loginId);
		editor.putString("name", name);
		editor.putString("information", information);
		editor.putString("imgUrl", imgUrl);
		editor.putString("job", job);
		editor.putString("email", email);
		editor.putString("mobile", mobile);
		editor.putString("type", type);
		editor.putString("city", city);
		editor.putString("companyId", companyId);
		editor.putString("departmentId", departmentId);
		editor.putString("isLimitCode", isLimitCode);
		editor.putString("isLimitMsg", isLimitMsg);
		editor.putString("positionSwitch", positionSwitch);
		editor.putString("fastCoordSwitch", fastCoordSwitch);
		// An empty token from the server leaves the previously saved token in place.
		if (!TextUtils.isEmpty(token)) {
			editor.putString("token", token);
		}
		editor.putString("departmentName", departmentName);
		editor.putString("subCompanyName", subCompanyName);
		editor.putString("deviceId", deviceId);
		editor.putString("cyctype", cyctype);
		editor.putString("showLevel", showLevel);
		editor.putString("status", status);
		editor.putString("loginType", loginType);
		editor.putString("showAskLeavingFlag", showAskLeavingFlag);
		editor.putString("iscall", iscall);
		editor.commit();
		if (editor.commit()) {
			LogManagerControl.ShowLog(TAG, "StartPage保存用户信息成功", "V");
		} else {
			LogManagerControl.ShowLog(TAG, "StartPage保存用户信息失败", "V");
		}
		// The static username is set to the loginId, not to the display name.
		Constant.USERNAME = loginId;
	}

	private void initUmengTJ() {
		// Sets the analytics session-continue window to 1000 ms, then requests the online
		// parameter configuration.
		MobclickAgent.setSessionContinueMillis(1000);
		// 友盟统计的在线参数配置
		MobclickAgent.updateOnlineConfig(StartPageActivity.this);
	}
}
