/*
 * Shows the user's attendance for the current day and lets them punch in or out when their
 * location is within 350 metres of an attendance point. onResume checks location permission and
 * providers, then starts a Baidu location client whose listener fetches the attendance point on
 * the first fix and later refreshes the distance on each fix. Worker threads do the HTTP calls and
 * report back only through the handler's message codes. On the UI thread, initData lays out the
 * day from the server fields, and CLOCK_MSG turns a fresh fix into a punch request. Coordinates,
 * pointDataBean, type, isOpen and server_status are shared between the listener, the worker
 * threads and the handler.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.AttendancePointBean;
import cn.com.pelveno.fang_com.personal_center.protocol.MyOfficeSignResultBean;
import cn.com.pelveno.fang_com.utils.CommonDialog;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.Utils;
import cn.com.pelveno.fang_com.utils.WaterLinesView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.solvivo.zxchat.service.TraceService;
import com.solvivo.zxchat.utils.StringUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机签到
 *
 */
public class MyOfficeSignActivity extends InitActivity implements
		ActivityInterface, View.OnClickListener {
	private static final String TAG = "MyOfficeSignActivity";
	private TextView tv_date;// 当前日期
	private TextView tv_clock_in_icon;// 上班日期左侧日期样式
	private TextView tv_clock_in_time;// 上班签到时间
	private TextView tv_standard_work_time;// 上班标准时间
	private TextView tv_clock_in_status;// 上班状态
	private TextView tv_clock_in_quick;// 随时工作-上班
	private LinearLayout ll_clock_in_address;// 上班签到地址 隐藏区域
	private TextView tv_clock_in_address;// 上班签到地址
	private LinearLayout ll_clock_in_card;// 上班补卡模块，隐藏区域
	private Button btn_clock_in_card;// 上班补卡按钮
	private TextView tv_clock_in_card_status;// 上班以补卡的签到状态
	private LinearLayout ll_clock_out;// 下班模块 隐藏区域
	private TextView tv_clock_out_icon;// 下班日期左侧日期样式
	private TextView tv_clock_out_time;// 下班签到时间
	private TextView tv_standard_after_time;// 下班标准时间
	private TextView tv_clock_out_status;// 下班签到状态
	private LinearLayout ll_clock_out_address;// 下班签到地址，隐藏区域
	private TextView tv_clock_out_address;// 下班签到地址
	private Button btn_clock_out_update;// 下班更新打卡按钮
	private LinearLayout ll_clock;// 打卡 (可视 与 隐藏区域)
	private WaterLinesView wlv_wv;// 水波纹加载
	private LinearLayout ll_clock_time;
	private TextView tv_clock_time_name;// 上班/下班打卡
	private TextView tv_clock_time;
	private TextView tv_clock_address_name;
	private TextView tv_clock_address;// 打卡区域的地址
	private CheckBox cb_location_data_upload;// 位置数据上传勾选框
	private TextView tv_location_data_upload;// "位置数据上传"描述
	private LinearLayout ll_location_data_upload;
	private LinearLayout ll_clock_address_change;// 打卡地址变更模块
	private TextView tv_attendance_change;// 直接出勤点变更
	private LocationManager lm;
	private LinearLayout ll_data;// 数据模块
	private LocationClient locationClient = null;
	/**
	 * Read by NET_NO_CONNECTION_MSG: "1" shows the no-network toast and any other value shows the
	 * connection-failed toast. Each sender sets it just before posting that message.
	 */
	private String server_status = "2";
	/**
	 * pointDistance sets this to 1 inside the 350 m range and to 200 outside it. CLOCK_MSG punches
	 * only when it is below 200.
	 */
	private int MEDUMVALUE = 200;// 打卡区域
	/**
	 * Set to "true" between a punch tap and the next location callback. The listener then sends
	 * that fix to CLOCK_MSG instead of only refreshing the distance, and resets the flag to
	 * "false".
	 */
	private String isClock = "false";// 在无网、无权限、无GPS的情况下点击的打卡不处理
	/**
	 * The attendance point coordinates come from the server, and the current fix comes from the
	 * listener. Zero in either pair means it has not been set yet, and the listener and onResume
	 * test for that.
	 */
	private double mLongitude = 0;// 判别经度
	private double mLatitude = 0;// 判别纬度
	private double longitude = 0;// 现在地经度
	private double latitude = 0;// 现在地纬度
	/**
	 * initData sets this to "towork" or "overwork", and punchCardThread sends it as the punch
	 * type. The success dialog uses it to choose the upper or lower label.
	 */
	private String type = "towork";// 标记上班打卡or下班打卡(默认上班打卡)
	/**
	 * "1" starts the trace service and reports it as on, and "0" stops it and reports it as off
	 * after a successful punch. initData sets the default and the upload row toggles it.
	 */
	private String isOpen = "1";// 开启或者关闭鹰眼上传数据服务
	/**
	 * Wall-clock milliseconds of the last confirmed update punch. onClick compares the elapsed
	 * time with the server's coordLimit in seconds to enforce a minimum gap between punches.
	 */
	private Long coordLimit = 0l;
	/**
	 * Lets a failed fix raise the permission dialog once per location session outside a punch
	 * attempt. onResume resets it before asking again.
	 */
	private boolean isFirst = true;
	private MyProgressDialog punchCardProgressDialog;// 签到遮罩层
	private CommonDialog serviceDialog;
	/**
	 * Assigned on the worker thread just before ISOK_ANALYSIS_DATACODE_MSG is posted. The click
	 * branches and punch code that read it assume a successful load has already happened.
	 */
	private AttendancePointBean.PointDataBean pointDataBean;
	private String point_name;// 考勤点名称
	private String returnMsgStr;
	/**
	 * Success timestamp from the punch response in "yyyy-MM-dd HH:mm:ss" form, parsed by
	 * showPunchCardSuccessDialog.
	 */
	private String time;// 打卡成功时间

	private Context mcontext;
	private SharedPreferences userInfoShare;
	private View v_vertical_line_2;// 垂直线2（上班和下班中间）
	private View v_vertical_line_3;// 垂直线3

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Takes up to the first three characters of the release string, so "8.1.0" becomes 8.1 and
		// "10" becomes 10. Either value is above 2.3, so the strict-mode policies are installed.
		String release = GetSystemVersion();
		float version = Float.valueOf(release.substring(0, Math.min(3, release.length()))
				.trim());
		if (version > 2.3) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectAll()
					.penaltyLog().build());
			// The VM policy uses penaltyDeath, so a leaked SQLite object terminates the process
			// instead of only being logged.
			StrictMode
					.setVmPolicy(new StrictMode.VmPolicy.Builder()
							.detectLeakedSqlLiteObjects().penaltyLog()
							.penaltyDeath().build());
		}
		super.onCreate(savedInstanceState);
		// Initialises the map SDK with the application context before the layout is inflated and
		// before DistanceUtil is used in pointDistance.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_my_office_sign);
		mcontext = this;
		// Only binds views and listeners here. Location work and data loading start in onResume.
		initView();

	}

	@Override
	protected void onResume() {
		// The "locating" dialog opens first. Each exit path of the permission check, the listener
		// and the attendance request closes it with FINISH_DIALOG_MSG.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		if (getPermission()) {
			// On the first resume the client is created and initDataLocation registers its
			// listener. Later resumes reuse the same client, which onStop stopped.
			if (locationClient == null) {
				locationClient = new LocationClient(getApplicationContext());
				initDataLocation();
			} else {
				if (!locationClient.isStarted()) {
					locationClient.start();
				}
				// If a fix is already known, the attendance point is reloaded with it straight
				// away, for example after returning from the point change screen. Otherwise
				// isFirst is reset and a new fix is requested.
				if (longitude != 0 && latitude != 0) {
					getAttendancePointThread(String.valueOf(longitude),
							String.valueOf(latitude));

				} else {
					isFirst = true;
					locationClient.requestLocation();
				}
			}

		}

		super.onResume();
	}

	/**
	 * 获取android的系统版本号
	 *
	 * @return
	 */
	public static String GetSystemVersion() {
		// Returns the user-visible release string that onCreate parses, such as "8.1.0".
		return Build.VERSION.RELEASE;
	}

	/**
	 * 初始化界面
	 */
	@Override
	public void initView() {

		ImageButton btn_back = (ImageButton) findViewById(R.id.title_left_imageButton);
		btn_back.setBackgroundResource(R.drawable.back_click_file);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);

		MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.phone_sign);
		ll_data = (LinearLayout) findViewById(R.id.ll_data);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_clock_in_icon = (TextView) findViewById(R.id.tv_clock_in_icon);
		tv_clock_in_time = (TextView) findViewById(R.id.tv_clock_in_time);
		tv_standard_work_time = (TextView) findViewById(R.id.tv_standard_work_time);
		tv_clock_in_status = (TextView) findViewById(R.id.tv_clock_in_status);
		tv_clock_in_quick = (TextView) findViewById(R.id.tv_clock_in_quick);
		ll_clock_in_address = (LinearLayout) findViewById(R.id.ll_clock_in_address);
		tv_clock_in_address = (TextView) findViewById(R.id.tv_clock_in_address);
		ll_clock_in_card = (LinearLayout) findViewById(R.id.ll_clock_in_card);
		btn_clock_in_card = (Button) findViewById(R.id.btn_clock_in_card);
		tv_clock_in_card_status = (TextView) findViewById(R.id.tv_clock_in_card_status);
		ll_clock_out = (LinearLayout) findViewById(R.id.ll_clock_out);
		tv_clock_out_icon = (TextView) findViewById(R.id.tv_clock_out_icon);
		tv_clock_out_time = (TextView) findViewById(R.id.tv_clock_out_time);
		tv_standard_after_time = (TextView) findViewById(R.id.tv_standard_after_time);
		tv_clock_out_status = (TextView) findViewById(R.id.tv_clock_out_status);
		ll_clock_out_address = (LinearLayout) findViewById(R.id.ll_clock_out_address);
		tv_clock_out_address = (TextView) findViewById(R.id.tv_clock_out_address);
		btn_clock_out_update = (Button) findViewById(R.id.btn_clock_out_update);
		ll_clock = (LinearLayout) findViewById(R.id.ll_clock);
		wlv_wv = (WaterLinesView) findViewById(R.id.wlv_wv);
		ll_clock_time = (LinearLayout) findViewById(R.id.ll_clock_time);
		tv_clock_time_name = (TextView) findViewById(R.id.tv_clock_time_name);
		tv_clock_time = (TextView) findViewById(R.id.tv_clock_time);
		tv_clock_address_name = (TextView) findViewById(R.id.tv_clock_address_name);
		tv_clock_address = (TextView) findViewById(R.id.tv_clock_address);
		ll_location_data_upload = (LinearLayout) findViewById(R.id.ll_location_data_upload);
		cb_location_data_upload = (CheckBox) findViewById(R.id.cb_location_data_upload);
		tv_location_data_upload = (TextView) findViewById(R.id.tv_location_data_upload);
		ll_clock_address_change = (LinearLayout) findViewById(R.id.ll_clock_address_change);
		tv_attendance_change = (TextView) findViewById(R.id.tv_attendance_change);
		v_vertical_line_2 = findViewById(R.id.v_vertical_line_2);
		v_vertical_line_3 = findViewById(R.id.v_vertical_line_3);
		btn_clock_in_card.setOnClickListener(this);
		btn_clock_out_update.setOnClickListener(this);
		ll_location_data_upload.setOnClickListener(this);
		ll_clock_time.setOnClickListener(this);
		ll_clock_address_change.setOnClickListener(this);
	}

	/**
	 * Shows the current time and then configures and starts the client. Each call registers one
	 * more listener, so onResume calls it only right after creating a client.
	 */
	public void initDataLocation() {

		initDateTime();// 初始化时间
		getPresentLocationManager();// 初始化百度地图
	}

	/**
	 * 初始化时间
	 *
	 * @return
	 */
	private void initDateTime() {
		// Utils.formatTime is passed seconds, so the milliseconds are divided by 1000. The
		// listener calls this on every callback, about every 5 s, which keeps the clock text
		// moving.
		String point_time = Utils.formatTime(System.currentTimeMillis() / 1000,
				"HH:mm:ss");
		tv_clock_time.setText(point_time);
	}

	/**
	 * 获取权限
	 */
	@SuppressWarnings("static-access")
	private boolean getPermission() {
		// Returns true only when fine location is granted and either the GPS or the network
		// provider is enabled. Otherwise it closes the locating dialog and shows the
		// provider-settings dialog or the app-permission dialog, and callers skip starting a fix.
		try {
			boolean canLocation = false;
			int flag = -1;
			flag = getPackageManager().checkPermission(
					"android.permission.ACCESS_FINE_LOCATION",
					"cn.com.pelveno.fang_com");
			if (flag == PackageManager.PERMISSION_GRANTED) {
				canLocation = true;
			}

			if (canLocation) {
				if (lm == null) {
					// The LocationManager is fetched once and kept for later calls.
					lm = (LocationManager) getSystemService(mContext.LOCATION_SERVICE);
				}
				// 判断是否开启GPS
				if (!lm.isProviderEnabled(lm.GPS_PROVIDER)
						&& !lm.isProviderEnabled(lm.NETWORK_PROVIDER)) {
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					showDialogBox();
					return false;
				} else {
					return true;
				}

			} else {
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				showServiceDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			showServiceDialog();
		}
		return false;
	}

	/**
	 * 打开定位服务，获取地理位置经纬度
	 */
	private void getPresentLocationManager() {
		// Requests GPS-first fixes in bd09ll coordinates with a 5000 ms scan span, so the listener
		// keeps firing and the distance check follows the user while the client runs.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// 设置定位模式
		option.setCoorType("bd09ll");
		// 打开GPS
		option.setPriority(LocationClientOption.GpsFirst);
		// 设置产品线名称
		option.setProdName("LocationDemo");
		option.setScanSpan(5000);
		locationClient.setLocOption(option);
		// Each callback refreshes the clock and then routes the fix. A null fix only closes the
		// dialogs, and the listed error types show the permission dialog. A pending punch stores
		// the fix and posts CLOCK_MSG, and a known fix updates the distance. The very first good
		// fix triggers the attendance point request.
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				initDateTime();// 初始化时间
				if (location == null) {
					if ("true".equals(isClock)) {
						handler.sendEmptyMessage(PUNCH_CARD_FINISH_DIALOG_MSG);
						isClock = "false";
					}
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				} else {
					int code = location.getLocType();
					// These location types are treated as a failed fix, so no coordinates are
					// taken. During a punch attempt the ripple also stops.
					if ((code == 167 || code == 62 || code == 63 || code == 67)) {
						if ("true".equals(isClock)) {
							handler.sendEmptyMessage(PUNCH_CARD_FINISH_DIALOG_MSG);
							isClock = "false";
							showServiceDialog();
						} else if (isFirst) {
							isFirst = false;
							showServiceDialog();
						}
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else {
						if ("true".equals(isClock)) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							isClock = "false";
							handler.sendEmptyMessage(MyOfficeSignActivity.this.CLOCK_MSG);
						} else {
							// A nonzero fix means the attendance request has already been made.
							// The distance is redrawn only after the server point has filled
							// mLongitude and mLatitude.
							if (longitude != 0 && latitude != 0) {
								if (mLongitude != 0 && mLatitude != 0) {
									longitude = location.getLongitude();// 经度
									latitude = location.getLatitude();// 纬度
									pointDistance();
								}
							} else {
								// The first good fix stores the coordinates before the request, so
								// later callbacks take the branch above and do not request the
								// point again.
								isFirst = false;
								// 定位成功
								longitude = location.getLongitude();// 经度
								latitude = location.getLatitude();// 纬度
								String longitudeStr = String.valueOf(longitude);
								String latitudeStr = String.valueOf(latitude);
								getAttendancePointThread(longitudeStr, latitudeStr);// 请求考勤点数据
							}

						}

					}

				}

			}

		});
		// start begins periodic scanning, and requestLocation asks for a fix at once instead of
		// waiting for the first scan.
		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * 打卡区域接口
	 */
	public void getAttendancePointThread(final String longitudeStr,
			final String latitudeStr) {
		// Runs on a worker thread. It builds JSON with the user's coordinates, device id and
		// token, DES-encrypts it with APP_CODE into the single OAInterEncryptPara field, and posts
		// it. Results reach the UI only through handler messages and hideDataView.
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userLongitude", longitudeStr);
					map.put("userLatitude", latitudeStr);
					String url = Constant.PETFINET_TYPE
							+ Constant.GET_DFEAULT_DATA;
					// Empty global token and device id are filled from the "user_data"
					// preferences. This also leaves them set for the later punch and trace
					// requests.
					if (userInfoShare == null) {
						userInfoShare = mContext.getSharedPreferences(
								"user_data", MODE_PRIVATE);
					}
					if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
						Constant.ACCESSTOKEN = userInfoShare.getString("token",
								"");
					}
					if (TextUtils.isEmpty(Constant.DEVICEID)) {
						Constant.DEVICEID = userInfoShare.getString("deviceId","");
					}
					map.put("deviceId", Constant.DEVICEID);
					map.put("token", Constant.ACCESSTOKEN);
					String jsonData = new Gson().toJson(map);
					Map<String, String> encryptMap = new HashMap<String, String>();
					// If encryption fails, the request is still sent with an empty parameter map,
					// and the server reply decides what happens next.
					try {
						String encryptData = DESUtils.encrypt(jsonData,Constant.APP_CODE);
						encryptMap.put("OAInterEncryptPara", encryptData);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					LogManagerControl.ShowLog(TAG, "url= " + url, "V");
					String returnStr = "";
					// Being offline or an exception from postRequest both become the
					// "NO_CONNECTION" sentinel. HttpApi can also return the "CONNECTION_FAIL" and
					// "CONNECTION_TIME_OUT" strings checked below.
					if (Utils.isHaveInternet(mContext)) {
						try {
							returnStr = HttpApi.postRequest(url, encryptMap);
						} catch (Exception e) {
							e.printStackTrace();
							returnStr = "NO_CONNECTION";
						}
					} else {
						returnStr = "NO_CONNECTION";
					}
					LogManagerControl.ShowLog(TAG, returnStr, "V");
					try {
						// server_status is written before the message is posted because the
						// handler reads it later on the UI thread.
						if ("NO_CONNECTION".equals(returnStr)) {
							// 无网络
							server_status = "1";
							handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
							hideDataView();
						} else if ("CONNECTION_FAIL".equals(returnStr)
								|| "CONNECTION_TIME_OUT".equals(returnStr)) {
							// 网络连接超时/网络连接失败
							server_status = "2";
							handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
							hideDataView();
						} else {
							try {
								AttendancePointBean base = new AttendancePointBean();
								base = JsonParser.json2Bean(returnStr,
										AttendancePointBean.class);
								if (base != null) {
									// code
									// 1.请求成功，准确返回目的坐标信息
									// 7.用户终端与绑定设备不一致
									// others.用户或权限异常，无法获取考勤点数据
									if ("1".equals(base.getCode())) {
										// 获取成功
										pointDataBean = base.getData();
										handler.sendEmptyMessage(ISOK_ANALYSIS_DATACODE_MSG);
									} else if ("7".equals(base.getCode())) {
										handler.sendEmptyMessage(FINISH_DIALOG_MSG);
										handler.sendEmptyMessage(EQUIPMENT_CHANGED_MSG);
									} else {
										// 未获取或异常
										handler.sendEmptyMessage(FINISH_DIALOG_MSG);
										handler.sendEmptyMessage(ISNOT_ANALYSIS_DATACODE_MSG);
										hideDataView();
									}
								} else {
									// 参数为空
									server_status = "2";
									handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
									handler.sendEmptyMessage(FINISH_DIALOG_MSG);
									hideDataView();
								}
							} catch (Exception e) {
								// 解析异常
								e.printStackTrace();
								server_status = "2";
								handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
								handler.sendEmptyMessage(FINISH_DIALOG_MSG);
								hideDataView();
							}
						}
					} catch (Exception e) {
						// 服务器异常
						e.printStackTrace();
						server_status = "2";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						hideDataView();
					}
				} catch (Exception e) {
					// 参数异常
					e.printStackTrace();
					server_status = "2";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					hideDataView();
				}
			}
		}).start();
	}

	/**
	 * Called from the worker thread, so the visibility change is posted to the handler's thread.
	 */
	private void hideDataView() {
		handler.post(new Runnable() {
			public void run() {
				ll_data.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Message codes for the handler below. Worker threads, dialogs and click handlers post them to
	 * get work done on the UI thread.
	 */
	private final int SHOW_DIALOG_MSG = 1;
	private final int FINISH_DIALOG_MSG = 2;
	private final int NET_NO_CONNECTION_MSG = 3;
	private final int PUNCH_CARD_SUCCEED_MSG = 4;
	private final int PUNCH_CARD_FAILED_MSG = 5;
	private final int OPEN_LOCATION_SETTINGS_MSG = 6;
	private final int ISOK_ANALYSIS_DATACODE_MSG = 7;// 考勤点接口返回成功
	private final int ISNOT_ANALYSIS_DATACODE_MSG = 8;// 考勤点接口返回失败
	private final int PUNCH_CARD_SHOW_DIALOG_MSG = 9;// 签到显示水波纹
	private final int PUNCH_CARD_FINISH_DIALOG_MSG = 10;// 签到水波纹影藏
	private final int EQUIPMENT_CHANGED_MSG = 11;// 设备被变更
	private final int CLOCK_MSG = 12;// 打卡
	private final int OPEN_LOCATION_SERVICE_MSG = 13;// 开启定位服务
	private final int UPDATE_CLOCK_MSG = 14;// 下班随时打卡确认框
	private final int UPDATE_CLOCK_TIME_MSG = 15;// 下班更新打卡时间

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it binds to the
	 * main looper and every case runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				showDialog();
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			case OPEN_LOCATION_SETTINGS_MSG:
				// The dialog from showDialogBox is created with this code, and this case opens the
				// system location source settings.
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case OPEN_LOCATION_SERVICE_MSG:// 开启定位服务
				// The dialog from showServiceDialog is created with this code, and this case opens
				// the app's detail settings page so location permission can be granted.
				Intent serviceIntent = new Intent(
						Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", getPackageName(), null));
				startActivityForResult(serviceIntent, 0);
				break;
			case PUNCH_CARD_SUCCEED_MSG:// 打卡成功
				// The trace switch changes only when the punch circle was showing and the day is
				// not a rest day. The choice is saved as positionSwitch, the service is started or
				// stopped, and the state is reported with function "position".
				if (ll_clock.getVisibility() == View.VISIBLE
						&& !"1".equals(pointDataBean.getDateType())) {
					if (userInfoShare == null)
						userInfoShare = mContext.getSharedPreferences(
								"user_data", MODE_PRIVATE);
					if (isOpen.equals("1")) {
						startService(new Intent(mContext, TraceService.class));
						SharedPreferences.Editor editor = userInfoShare.edit();// 获取编辑器
						editor.putString("positionSwitch", "1");
						editor.commit();
					} else {
						stopService(new Intent(mContext, TraceService.class));
						SharedPreferences.Editor editor = userInfoShare.edit();// 获取编辑器
						editor.putString("positionSwitch", "0");
						editor.commit();
					}
					openType = "position";
					TraceTask task = new TraceTask();
					task.execute(isOpen);
				}
				showPunchCardSuccessDialog();
				break;
			case PUNCH_CARD_FAILED_MSG:// 打卡失败
				// Falls back to a generic failure text when the server gave no message, or when
				// returnMsgStr was cleared after a parse error.
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Toast.makeText(MyOfficeSignActivity.this, returnMsgStr,
							Constant.TOAST_TIME).show();
				} else {
					Toast.makeText(MyOfficeSignActivity.this, "打卡失败",
							Constant.TOAST_TIME).show();
				}

				break;
			case NET_NO_CONNECTION_MSG:
				if ("1".equals(server_status)) {
					// 无网络
					Toast.makeText(MyOfficeSignActivity.this,
							R.string.no_net_connection, Constant.TOAST_TIME)
							.show();
				} else {
					// 网络连接失败
					Toast.makeText(MyOfficeSignActivity.this,
							R.string.connection_fail, Constant.TOAST_TIME)
							.show();
				}
				break;
			case ISOK_ANALYSIS_DATACODE_MSG:// 接口返回成功
				// Any of six required fields missing counts as an interface failure. Coordinates
				// are optional: without them mLatitude and mLongitude stay 0, so the distance to
				// 0,0 exceeds 350 m and the circle stays gray.
				if (StringUtils.isNullOrEmpty(pointDataBean.getStandardWorkTime())
						|| StringUtils.isNullOrEmpty(pointDataBean
						.getStandardNoonTime())
						|| StringUtils.isNullOrEmpty(pointDataBean
						.getStandardAfterTime())
						|| StringUtils.isNullOrEmpty(pointDataBean
						.getCurDate())
						|| StringUtils.isNullOrEmpty(pointDataBean
						.getCoordLimit())
						|| StringUtils.isNullOrEmpty(pointDataBean
						.getDateType())) {
					Toast.makeText(MyOfficeSignActivity.this, "接口访问失败",
							Constant.TOAST_TIME).show();
					ll_data.setVisibility(View.GONE);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				} else {
					if (!StringUtils
							.isNullOrEmpty(pointDataBean.getCoordName())) {
						point_name = pointDataBean.getCoordName();// 考勤点名称
					} else {
						point_name = "";// 考勤点名称
					}

					if (!StringUtils.isNullOrEmpty(pointDataBean
							.getStandardLatitude())
							&& !StringUtils.isNullOrEmpty(pointDataBean
							.getStandardLongitude())) {
						mLatitude = Double.valueOf(pointDataBean
								.getStandardLatitude());// 判别纬度
						mLongitude = Double.valueOf(pointDataBean
								.getStandardLongitude());// 判别经度
					}
					// initData builds the layout and then closes the locating dialog.
					initData();
				}
				break;
			case ISNOT_ANALYSIS_DATACODE_MSG:// 接口返回失败
				Toast.makeText(MyOfficeSignActivity.this, "获取数据失败",
						Constant.TOAST_TIME).show();
				break;
			case PUNCH_CARD_SHOW_DIALOG_MSG:// 打卡显示
				// The circle is disabled while a punch runs. When initData has nulled wlv_wv
				// because only the update button remains, a modal progress dialog is shown and the
				// update button is disabled instead of the ripple.
				ll_clock_time.setClickable(false);
				if (wlv_wv != null && !wlv_wv.isStarting()) {
					wlv_wv.start();
				}
				if (wlv_wv == null) {
					btn_clock_out_update.setClickable(false);
					showPunchCardDialog();
				}
				break;
			case PUNCH_CARD_FINISH_DIALOG_MSG:// 打卡水波纹影藏
				// Reverses PUNCH_CARD_SHOW_DIALOG_MSG, using the same null test on wlv_wv to
				// choose between the ripple and the progress dialog.
				ll_clock_time.setClickable(true);
				if (wlv_wv != null && wlv_wv.isStarting()) {
					wlv_wv.stop();
				}
				if (wlv_wv == null) {
					btn_clock_out_update.setClickable(true);
					finishPunchCardDialog();
				}
				break;
			case EQUIPMENT_CHANGED_MSG:// 设备已变更,请重新登录
				Toast.makeText(MyOfficeSignActivity.this, "绑定设备已变更,请重新登录",
						Constant.TOAST_TIME).show();
				// Clears the login through Utils and closes this screen, because the server
				// reported the bound device as changed.
				Utils.userLogined(MyOfficeSignActivity.this);
				finish();
				break;
			case CLOCK_MSG:// 打卡
				// The distance is recomputed from the fix the listener just stored. In range,
				// punchCardThread takes over and ends the ripple later. Out of range, the
				// update-button path gets a specific toast and other paths get the failure toast,
				// and the ripple stops here.
				pointDistance();
				if (MEDUMVALUE < 200) {// 随时工作或者位于打卡范围内
					punchCardThread();
				}else{
					if (ll_clock.getVisibility() == View.GONE && btn_clock_out_update.getVisibility() == View.VISIBLE) {
						// 下班随时打卡并且不在打卡区域内
						Toast.makeText(MyOfficeSignActivity.this, "未进入考勤范围",
								Constant.TOAST_TIME).show();
					} else {
						handler.sendEmptyMessage(PUNCH_CARD_FAILED_MSG);// 打卡失败
					}
					handler.sendEmptyMessage(PUNCH_CARD_FINISH_DIALOG_MSG);
				}
				break;
			case UPDATE_CLOCK_MSG:// 下班更新打卡确认框

				// Sent by the confirm dialog from the update button. After the online check,
				// coordLimit is stamped before the permission check. The same fix-then-CLOCK_MSG
				// path as a circle tap then runs.
				if (!Utils.isHaveInternet(mContext)) {
					server_status = "1";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					return;
				}
				coordLimit = System.currentTimeMillis();
				if (getPermission()) {
					handler.sendEmptyMessage(PUNCH_CARD_SHOW_DIALOG_MSG);
					isClock = "true";
					if (!locationClient.isStarted()) {
						locationClient.start();
					}
					locationClient.requestLocation();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 两点间距离
	 *
	 * @param lat_a
	 * @param lng_a
	 * @param lat_b
	 * @param lng_b
	 * @return
	 */
	private double getDistanceFromXtoY(double lat_a, double lng_a,
									   double lat_b, double lng_b) {
		// DistanceUtil returns metres. The "0" pattern rounds to whole metres with HALF_EVEN, so
		// 349.6 becomes 350 and still passes the inclusive 350 check in pointDistance.
		double result;
		LatLng point_a = new LatLng(lat_a, lng_a);
		LatLng point_b = new LatLng(lat_b, lng_b);
		Double distance = DistanceUtil.getDistance(point_a, point_b);
		DecimalFormat format = new DecimalFormat("0");
		result = Double.valueOf(format.format(distance));
		return result;
	}

	/**
	 * 两点间距离
	 *
	 * @return
	 */
	private void pointDistance() {
		// Compares the current fix with the server point. At 350 m or less the circle turns blue,
		// becomes clickable and MEDUMVALUE becomes 1. Beyond that it turns gray, stops taking
		// clicks and MEDUMVALUE becomes 200. Both the listener and initData call it.
		double point_distance = getDistanceFromXtoY(latitude, longitude,
				mLatitude, mLongitude);
		tv_clock_address.setText(point_name);
		if (point_distance <= 350) {// 打卡区域为350米
			MEDUMVALUE = 1;
			ll_clock_time.setBackgroundResource(R.drawable.shape_circle_blue);
			ll_clock_time.setClickable(true);
			tv_clock_address_name.setText(R.string.valid_attendance_points);
			tv_clock_address.setTextColor(getResources().getColor(
					R.color.blue_background_4b95f2));
		} else {
			MEDUMVALUE = 200;
			ll_clock_time.setBackgroundResource(R.drawable.shape_circle_gray);
			ll_clock_time.setClickable(false);
			tv_clock_address_name.setText(R.string.unvalid_attendance_points);
			tv_clock_address.setTextColor(getResources().getColor(
					R.color.button_get_verification_code_ff5350));
		}
	}

	/**
	 * 打卡区域点击事件
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_left_imageButton:// 返回
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_clock_in_card:// 补卡申请
			intent = new Intent(this, AddAttendanceApplicationActivity.class);
			// The first 10 characters of curDate are the yyyy-MM-dd part. Request code 1002 is
			// matched in onActivityResult.
			intent.putExtra("date", pointDataBean.getCurDate().substring(0, 10));//yyyy-MM-dd
			intent.putExtra("time", pointDataBean.getStandardWorkTime());
			intent.putExtra("type", "1");
			startActivityForResult(intent, 1002);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btn_clock_out_update:// 下班随时打卡
			// type is set to "overwork" even if the user later cancels the dialog. With a server
			// limit of "60" and a last punch 30 s ago, timeD is 30000, which is below 60000, so
			// the wait dialog appears. With coordLimit still 0, timeD is the whole epoch time, so
			// the confirm dialog appears.
			type = "overwork";
			//校验两次打卡间隔时间
			long time = System.currentTimeMillis();
			long timeD = time - coordLimit;
			if (0 < timeD && timeD < Long.valueOf(pointDataBean.getCoordLimit()) * 1000){
				CommonDialog Dialog = new CommonDialog(MyOfficeSignActivity.this, handler, UPDATE_CLOCK_TIME_MSG, "",
						"两次打卡间隔不得小于" + pointDataBean.getCoordLimit() + "秒,请稍后再试",
						1, "知道了", "");
				// 显示出对话框
				Dialog.show();
			}else{
				CommonDialog Dialog = new CommonDialog(MyOfficeSignActivity.this, handler, UPDATE_CLOCK_MSG, "",
						"是否确认打卡？", 3, "确定", "取消");
				// 显示出对话框
				Dialog.show();
			}
			break;
		case R.id.ll_clock_time:// 上班/下班打卡
			// The online check comes first and the permission check second. isClock is then set
			// and a fix requested, so the punch continues in the listener and CLOCK_MSG.
			if (!Utils.isHaveInternet(mContext)) {
				server_status = "1";
				handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
				return;
			}
			if (getPermission()) {
				handler.sendEmptyMessage(PUNCH_CARD_SHOW_DIALOG_MSG);
				isClock = "true";
				if (!locationClient.isStarted()) {
					locationClient.start();
				}
				locationClient.requestLocation();
			}
			break;
		case R.id.ll_clock_address_change:// 直接出勤点变更
			// 跳转考勤点变更页面
			intent = new Intent(this, AttendancePointChangeActivity.class);
			// Passes the current fix and the old point's name and id. It is started without a
			// result, and on return onResume reloads the attendance point because a fix is already
			// known.
			intent.putExtra("longitude", String.valueOf(longitude));
			intent.putExtra("latitude", String.valueOf(latitude));
			intent.putExtra("appCoordNameOld", pointDataBean.getCoordName());
			intent.putExtra("appCoordNameOldId", pointDataBean.getCoordId());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ll_location_data_upload: // 位置数据上传，点击checkbox
			// A checked box stands for the stop option, which matches initData where checked means
			// isOpen "0".
			if (cb_location_data_upload.isChecked()) {
				cb_location_data_upload.setChecked(false);
				isOpen = "1";
			} else {
				cb_location_data_upload.setChecked(true);
				isOpen = "0";
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on the UI thread from ISOK_ANALYSIS_DATACODE_MSG. It slices curDate by position: 0–10
	 * is the date, 11–19 the time, and everything from 20 on is the weekday text. It then picks
	 * one of five layouts from whether a punch-in exists, the date type and the server time. Any
	 * parse or slice exception hides the data area and shows a toast.
	 */
	@Override
	public void initData() {

		try {
			ll_data.setVisibility(View.VISIBLE);
			SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdfHM = new SimpleDateFormat("HH:mm");
			Date d;
			String curDate = pointDataBean.getCurDate();//yyyy-MM-dd HH:mm:ss 星期X
			String date = curDate.substring(0, 10);
			String time = curDate.substring(11,19);
			String weekend = curDate.substring(20);
			tv_date.setText(date + "   " + weekend);

			String userWorkTime = pointDataBean.getUserWorkTime();
			String userAfterTime = pointDataBean.getUserAfterTime();
			// Full "yyyy-MM-dd HH:mm:ss" punch timestamps are cut down to "HH:mm" for display and
			// for the comparisons below.
			if(!StringUtils.isNullOrEmpty(userWorkTime)){
				d = sdfYMD.parse(userWorkTime);
				userWorkTime = sdfHM.format(d);
			}
			if(!StringUtils.isNullOrEmpty(userAfterTime)){
				d = sdfYMD.parse(userAfterTime);
				userAfterTime = sdfHM.format(d);
			}

			String standardWorkTime = pointDataBean.getStandardWorkTime();
			String standardNoonTime = pointDataBean.getStandardNoonTime();
			String standardAfterTime = pointDataBean.getStandardAfterTime();
			//判断当前天是否早于2017-02-15  早于的话 下班标准时间改为17:30
			SimpleDateFormat sdfY = new SimpleDateFormat("yyyy-MM-dd");
			Date d1 = sdfY.parse(date);
			Date d2 = sdfY.parse("2017-02-15");
			// For days before the fixed date in this code, the standard leave time shown and used
			// for early-leave marking is forced to 17:30, whatever the server sent.
			if(d1.getTime() < d2.getTime()){
				standardAfterTime = "17:30";
			}

			// coordType "2" hides the change hint and makes the point change row unclickable. Any
			// other value enables it.
			if ("2".equals(pointDataBean.getCoordType())) {// 不可变更出勤点
				tv_attendance_change.setVisibility(View.GONE);
				ll_clock_address_change.setClickable(false);
			} else {// 可变更出勤点
				tv_attendance_change.setVisibility(View.VISIBLE);
				ll_clock_address_change.setClickable(true);
			}
			//隐藏随时工作
			tv_clock_in_quick.setVisibility(View.GONE);
			//设置未签到时标准时间
			tv_standard_work_time.setText("(上班时间 " + standardWorkTime + ")");
			tv_standard_after_time.setText("(下班时间 "+standardAfterTime+")");
			tv_standard_work_time.setVisibility(View.VISIBLE);
			tv_standard_after_time.setVisibility(View.VISIBLE);

			//判断为工作日还是休息日
			String dateType = pointDataBean.getDateType();
			//如果上班打卡时间(workTime)为空
			if (StringUtils.isNullOrEmpty(userWorkTime)){
				//并且今天标记为休息日
				if("1".equals(dateType)){
					type = "towork";
					tv_clock_in_icon.setBackgroundResource(R.drawable.clock_in_icon_red);

					//隐藏上班状态
					tv_clock_in_time.setVisibility(View.GONE);
					tv_standard_work_time.setVisibility(View.GONE);
					tv_standard_after_time.setVisibility(View.GONE);
					tv_clock_in_status.setVisibility(View.GONE);
					//隐藏补卡模块
					ll_clock_in_address.setVisibility(View.GONE);
					ll_clock_in_card.setVisibility(View.GONE);
					//隐藏下班
					ll_clock_out.setVisibility(View.GONE);
					//显示打卡区域
					ll_clock.setVisibility(View.VISIBLE);
					//休息日不上传定位数据
					ll_location_data_upload.setVisibility(View.GONE);
					isOpen = "1";
					//底部标准时间展示
					v_vertical_line_2.setVisibility(View.GONE);
					tv_clock_time_name.setText("上班打卡");
					//显示直接出勤点
					pointDistance();
				}else{
					//提示文本更改
					SimpleDateFormat dateF = new SimpleDateFormat("HH:mm");
					// The "HH:mm" parse reads only the leading part of the text, so seconds are
					// dropped. A time of 12:00:59 against a noon of 12:00 compares equal and still
					// counts as morning, which keeps the upper punch.
					long timeMillis = dateF.parse(time).getTime();
					long noonMillis = dateF.parse(standardNoonTime).getTime();
					if(timeMillis <= noonMillis){
						//不晚于午间标准时间 打卡上班
						type = "towork";
						tv_clock_in_icon.setBackgroundResource(R.drawable.clock_in_icon_red);

						//隐藏上班状态
						tv_clock_in_time.setVisibility(View.GONE);
						tv_clock_in_status.setVisibility(View.GONE);
						//隐藏补卡模块
						ll_clock_in_address.setVisibility(View.GONE);
						ll_clock_in_card.setVisibility(View.GONE);
						//隐藏下班
						ll_clock_out.setVisibility(View.GONE);
						//显示打卡区域
						ll_clock.setVisibility(View.VISIBLE);
						//允许上传
						ll_location_data_upload.setVisibility(View.VISIBLE);
						// In the morning the upload row is visible but cannot be clicked, so
						// isOpen stays "1" for the upper punch.
						ll_location_data_upload.setClickable(false);
						cb_location_data_upload.setBackgroundResource(R.drawable.turn_on_location_gray_icon);
						tv_location_data_upload.setText("开启鹰眼轨迹服务");
						isOpen = "1";
						//底部标准时间展示
						v_vertical_line_2.setVisibility(View.GONE);
						tv_clock_time_name.setText("上班打卡");
						//显示直接出勤点
						pointDistance();
					}else{
						//晚于午间标准时间 无数据,标记为下班打卡
						type = "overwork";
						tv_clock_in_icon.setBackgroundResource(R.drawable.clock_in_icon_gray);
						//缺卡
						tv_clock_in_time.setVisibility(View.VISIBLE);
						tv_clock_in_time.setText("无");
						tv_clock_in_status.setVisibility(View.VISIBLE);
						tv_clock_in_status.setBackgroundResource(R.drawable.absenteeism_tip_icon);
						//显示补卡模块
						ll_clock_in_address.setVisibility(View.GONE);
						ll_clock_in_card.setVisibility(View.VISIBLE);
						// An empty makeup status shows the apply button, and "1" shows the pending
						// text. Any other value leaves both views as they were.
						if(StringUtils.isNullOrEmpty(pointDataBean.getUserWorkAppendCardStatus())){
							btn_clock_in_card.setVisibility(View.VISIBLE);
							tv_clock_in_card_status.setVisibility(View.GONE);
						}else if("1".equals(pointDataBean.getUserWorkAppendCardStatus())){
							btn_clock_in_card.setVisibility(View.GONE);
							tv_clock_in_card_status.setVisibility(View.VISIBLE);
							tv_clock_in_card_status.setText("补卡申请中");
						}
						//显示下班
						v_vertical_line_2.setVisibility(View.VISIBLE);
						ll_clock_out.setVisibility(View.VISIBLE);
						tv_clock_out_icon.setBackgroundResource(R.drawable.clock_out_icon_red);
						//判断下班时间是否为空
						if(StringUtils.isNullOrEmpty(userAfterTime)){
							//不显示下班时间，签到类型，和地址
							tv_clock_out_time.setVisibility(View.GONE);
							tv_clock_out_status.setVisibility(View.GONE);
							ll_clock_out_address.setVisibility(View.GONE);
							btn_clock_out_update.setVisibility(View.GONE);
							//不显示底部标准时间展示
							v_vertical_line_3.setVisibility(View.GONE);
							//显示打卡区域
							ll_clock.setVisibility(View.VISIBLE);
							ll_location_data_upload.setVisibility(View.VISIBLE);
							ll_location_data_upload.setClickable(true);
							//18:00之后默认勾选关闭鹰眼轨迹服务
							if(sdfHM.parse(time).getTime()>sdfHM.parse("18:00").getTime()){
								cb_location_data_upload.setBackgroundResource(R.drawable.location_data_upload_selector);
								cb_location_data_upload.setChecked(true);
								tv_location_data_upload.setText("关闭鹰眼轨迹服务");
								isOpen = "0";
							}else{
								cb_location_data_upload.setBackgroundResource(R.drawable.location_data_upload_selector);
								cb_location_data_upload.setChecked(false);
								tv_location_data_upload.setText("关闭鹰眼轨迹服务");
								isOpen = "1";
							}
							//底部提示更改
							tv_clock_time_name.setText("下班打卡");
							//显示直接出勤点
							pointDistance();
						}else{
							//显示下班这天数据
							//底部标准时间不显示
							v_vertical_line_3.setVisibility(View.VISIBLE);
							//显示下班时间
							tv_clock_out_time.setVisibility(View.VISIBLE);
							tv_clock_out_time.setText(userAfterTime);
							//显示签到类型
							tv_clock_out_status.setVisibility(View.VISIBLE);
							//显示签到地址
							if (!StringUtils.isNullOrEmpty(pointDataBean.getAfterCoordName())){
								ll_clock_out_address.setVisibility(View.VISIBLE);
								tv_clock_out_address.setText(pointDataBean.getAfterCoordName());
							}else{
								ll_clock_out_address.setVisibility(View.GONE);
							}
							//早退标记
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
							if(sdf.parse(userAfterTime).getTime() < sdf.parse(standardAfterTime).getTime()){
								//早退
								tv_clock_out_status.setBackgroundResource(R.drawable.leave_early_tip_icon);
							}else{
								//正常
								tv_clock_out_status.setBackgroundResource(R.drawable.normal_tip_icon);
							}
							//显示更新打卡
							btn_clock_out_update.setVisibility(View.VISIBLE);
							btn_clock_out_update.setClickable(true);
							//不显示打卡区域
							ll_clock.setVisibility(View.GONE);
							// No punch circle is left, so the ripple reference is dropped and
							// later punch feedback uses the progress dialog. Location stops until
							// the update button restarts it. Only initView assigns wlv_wv, so it
							// stays null even if the data is reloaded.
							wlv_wv = null;
							if(locationClient != null && locationClient.isStarted()){
								locationClient.stop();
							}
						}
					}
				}
			}else{
				//上班打卡有数据
				//展示下班打卡
				type = "overwork";
				tv_clock_in_icon.setBackgroundResource(R.drawable.clock_in_icon_gray);
				tv_clock_out_icon.setBackgroundResource(R.drawable.clock_out_icon_red);
				//显示上班时间
				tv_clock_in_time.setVisibility(View.VISIBLE);
				tv_clock_in_time.setText(userWorkTime);
				//判断上班时间状态
				if ("1".equals(dateType)){
					tv_standard_work_time.setVisibility(View.GONE);
					tv_clock_in_status.setVisibility(View.GONE);
					//隐藏下班标准时间
					tv_standard_after_time.setVisibility(View.GONE);
					//隐藏下班状态
					tv_clock_out_status.setVisibility(View.GONE);
					//如果上班地址不为空，显示上班地址
					if (!StringUtils.isNullOrEmpty(pointDataBean.getWorkCoordName())){
						ll_clock_in_address.setVisibility(View.VISIBLE);
						tv_clock_in_address.setText(pointDataBean.getWorkCoordName());
					}else{
						ll_clock_in_address.setVisibility(View.GONE);
					}
					//隐藏补卡
					ll_clock_in_card.setVisibility(View.GONE);
					//显示下班
					ll_clock_out.setVisibility(View.VISIBLE);
					//显示底部标准时间
					v_vertical_line_2.setVisibility(View.VISIBLE);
					//判断下班时间是否为空
					if(StringUtils.isNullOrEmpty(userAfterTime)){
						//不显示下班时间，签到类型，地址
						tv_clock_out_time.setVisibility(View.GONE);
						ll_clock_out_address.setVisibility(View.GONE);
						btn_clock_out_update.setVisibility(View.GONE);
						//不显示底部标准时间展示
						v_vertical_line_3.setVisibility(View.GONE);
						//显示打卡区域
						ll_clock.setVisibility(View.VISIBLE);
						//休息日不上传定位数据
						ll_location_data_upload.setVisibility(View.GONE);
						isOpen = "1";
						//底部提示更改
						tv_clock_time_name.setText("下班打卡");
						//显示直接出勤点
						pointDistance();
					}else{
						//显示下班这天数据
						//底部标准时间不显示
						v_vertical_line_3.setVisibility(View.VISIBLE);
						//显示下班时间
						tv_clock_out_time.setVisibility(View.VISIBLE);
						tv_clock_out_time.setText(userAfterTime);
						//显示签到地址
						if (!StringUtils.isNullOrEmpty(pointDataBean.getAfterCoordName())){
							ll_clock_out_address.setVisibility(View.VISIBLE);
							tv_clock_out_address.setText(pointDataBean.getAfterCoordName());
						}else{
							ll_clock_out_address.setVisibility(View.GONE);
						}
						//显示更新打卡
						btn_clock_out_update.setVisibility(View.VISIBLE);
						btn_clock_out_update.setClickable(true);
						//不显示打卡区域
						ll_clock.setVisibility(View.GONE);
						wlv_wv = null;
						if(locationClient != null && locationClient.isStarted()){
							locationClient.stop();
						}
					}

				}else{
					//显示上班状态
					tv_clock_in_status.setVisibility(View.VISIBLE);
					//判断是否随时工作
					if(!StringUtils.isNullOrEmpty(pointDataBean.getIsquick()) && "1".equals(pointDataBean.getIsquick())){
						//显示随时工作
						tv_clock_in_quick.setVisibility(View.VISIBLE);
					}
					//判断状态
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					long userWorkMillis =sdf.parse(userWorkTime).getTime();
					long standardWorkMillis = sdf.parse(standardWorkTime).getTime();
					// A punch-in strictly later than the standard time is marked late, and an
					// equal minute counts as normal. A late punch-in never shows the makeup
					// module.
					if(userWorkMillis > standardWorkMillis){
						//标记迟到  隐藏补卡模块 显示迟到地址
						tv_clock_in_status.setBackgroundResource(R.drawable.arrive_late_tip_icon);
						ll_clock_in_card.setVisibility(View.GONE);
						//如果上班地址不为空，显示上班地址
						if (!StringUtils.isNullOrEmpty(pointDataBean.getWorkCoordName())){
							ll_clock_in_address.setVisibility(View.VISIBLE);
							tv_clock_in_address.setText(pointDataBean.getWorkCoordName());
						}else{
							ll_clock_in_address.setVisibility(View.GONE);
						}
					}else{
						// An empty makeup status means a normal punch with its address shown, and
						// "2" shows the approved text without the address. Other values change
						// neither the status icon nor the makeup views.
						if(StringUtils.isNullOrEmpty(pointDataBean.getUserWorkAppendCardStatus())){
							//不需要补卡 正常 隐藏补卡模块 显示地址
							tv_clock_in_status.setBackgroundResource(R.drawable.normal_tip_icon);
							ll_clock_in_card.setVisibility(View.GONE);
							//如果上班地址不为空，显示上班地址
							if (!StringUtils.isNullOrEmpty(pointDataBean.getWorkCoordName())){
								ll_clock_in_address.setVisibility(View.VISIBLE);
								tv_clock_in_address.setText(pointDataBean.getWorkCoordName());
							}else{
								ll_clock_in_address.setVisibility(View.GONE);
							}
						}else if("2".equals(pointDataBean.getUserWorkAppendCardStatus())){
							//补卡已处理正常 显示补卡模块 隐藏地址
							tv_clock_in_status.setBackgroundResource(R.drawable.normal_tip_icon);
							ll_clock_in_card.setVisibility(View.VISIBLE);
							btn_clock_in_card.setVisibility(View.GONE);
							tv_clock_in_card_status.setVisibility(View.VISIBLE);
							tv_clock_in_card_status.setText("补卡已通过");
							ll_clock_in_address.setVisibility(View.GONE);
						}
					}
					//显示下班区域
					//显示底部标准时间
					v_vertical_line_2.setVisibility(View.VISIBLE);
					ll_clock_out.setVisibility(View.VISIBLE);
					//判断下班时间是否为空
					if(StringUtils.isNullOrEmpty(userAfterTime)){
						//不显示下班时间，签到类型，和地址
						tv_clock_out_time.setVisibility(View.GONE);
						tv_clock_out_status.setVisibility(View.GONE);
						ll_clock_out_address.setVisibility(View.GONE);
						btn_clock_out_update.setVisibility(View.GONE);
						//显示打卡区域
						ll_clock.setVisibility(View.VISIBLE);
						//不显示底部标准时间展示
						v_vertical_line_3.setVisibility(View.GONE);
						//18:00之后默认勾选关闭鹰眼轨迹服务
						ll_location_data_upload.setVisibility(View.VISIBLE);
						ll_location_data_upload.setClickable(true);
						if(sdf.parse(time).getTime()>sdf.parse("18:00").getTime()){
							cb_location_data_upload.setBackgroundResource(R.drawable.location_data_upload_selector);
							cb_location_data_upload.setChecked(true);
							tv_location_data_upload.setText("关闭鹰眼轨迹服务");
							isOpen = "0";
						}else{
							cb_location_data_upload.setBackgroundResource(R.drawable.location_data_upload_selector);
							cb_location_data_upload.setChecked(false);
							tv_location_data_upload.setText("关闭鹰眼轨迹服务");
							isOpen = "1";
						}
						//底部提示更改
						tv_clock_time_name.setText("下班打卡");
						//显示直接出勤点
						pointDistance();
					}else{
						//显示下班这天数据
						//底部标准时间不显示
						v_vertical_line_3.setVisibility(View.VISIBLE);
						//显示下班时间
						tv_clock_out_time.setVisibility(View.VISIBLE);
						tv_clock_out_time.setText(userAfterTime);
						//显示签到类型
						tv_clock_out_status.setVisibility(View.VISIBLE);
						//显示签到地址
						if (!StringUtils.isNullOrEmpty(pointDataBean.getAfterCoordName())){
							ll_clock_out_address.setVisibility(View.VISIBLE);
							tv_clock_out_address.setText(pointDataBean.getAfterCoordName());
						}else{
							ll_clock_out_address.setVisibility(View.GONE);
						}
						//早退标记
						SimpleDateFormat mSdf = new SimpleDateFormat("HH:mm");
						if(mSdf.parse(userAfterTime).getTime() < mSdf.parse(standardAfterTime).getTime()){
							//早退
							tv_clock_out_status.setBackgroundResource(R.drawable.leave_early_tip_icon);
						}else{
							//正常
							tv_clock_out_status.setBackgroundResource(R.drawable.normal_tip_icon);
						}
						//显示更新打卡
						btn_clock_out_update.setVisibility(View.VISIBLE);
						btn_clock_out_update.setClickable(true);
						//不显示打卡区域
						ll_clock.setVisibility(View.GONE);
						wlv_wv = null;
						if(locationClient != null && locationClient.isStarted()){
							locationClient.stop();
						}
					}
				}
			}

			if (userInfoShare == null)
				userInfoShare = mContext.getSharedPreferences("user_data",
						MODE_PRIVATE);
			// This local variable hides the field of the same name. The first-time switch dialog
			// keeps appearing on each load until one of its buttons writes fastCoordSwitch.
			String isFirst = userInfoShare.getString(
					"fastCoordSwitch", null);
			if (StringUtils.isNullOrEmpty(isFirst)) {
				//首次进入（增加开关）
				showNewFunctionDialog();
			}

		} catch (Exception e) {
			ll_data.setVisibility(View.GONE);
			Toast.makeText(this, "接口访问失败，请重试", Constant.TOAST_TIME).show();
			e.printStackTrace();
		}
		// Closes the locating dialog whether the layout above completes or throws.
		handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	}

	/**
	 * Called from CLOCK_MSG once the fix is in range. A fast second tap only ends the ripple. The
	 * worker sends coordId, the punch type ("weekend" on a rest day), the coordinates, the device
	 * id and the token, encrypted like the attendance request.
	 */
	private void punchCardThread() {

		if (Utils.isFastDoubleClick()) {
			handler.sendEmptyMessage(PUNCH_CARD_FINISH_DIALOG_MSG);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					String mType = type;
					if ("1".equals(pointDataBean.getDateType())) {
						mType = "weekend";
					}
					Map<String, String> map = new HashMap<String, String>();
					map.put("coordId", pointDataBean.getCoordId());
					map.put("type", mType);
					map.put("longitude", String.valueOf(longitude));
					map.put("latitude", String.valueOf(latitude));

					if (userInfoShare == null)
						userInfoShare = mContext.getSharedPreferences("user_data",
								MODE_PRIVATE);

					if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
						Constant.ACCESSTOKEN = userInfoShare.getString("token","");
					}
					if (TextUtils.isEmpty(Constant.DEVICEID)) {
						Constant.DEVICEID = userInfoShare.getString("deviceId","");
					}
					map.put("deviceId", Constant.DEVICEID);
					map.put("token", Constant.ACCESSTOKEN);
					String jsonData = new Gson().toJson(map);
					HashMap<String, String> postmap = new HashMap<String, String>();
					try {
						String encryptData = DESUtils.encrypt(jsonData,
								Constant.APP_CODE);
						postmap.put("OAInterEncryptPara", encryptData);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					String url = Constant.PETFINET_TYPE + Constant.PUNCH_CARD;
					LogManagerControl.ShowLog(TAG, "url= " + url, "V");
					String returnStr = "";
					if (Utils.isHaveInternet(mContext)) {
						try {
							returnStr = HttpApi.postRequest(url, postmap);
						} catch (Exception e) {
							e.printStackTrace();
							returnStr = "NO_CONNECTION";
						}
					} else {
						returnStr = "NO_CONNECTION";
					}
					LogManagerControl.ShowLog(TAG, returnStr, "V");
					try {
						if ("NO_CONNECTION".equals(returnStr)) {
							// 无网络
							server_status = "1";
							handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						} else if ("CONNECTION_FAIL".equals(returnStr)
								|| "CONNECTION_TIME_OUT".equals(returnStr)) {
							// 网络连接超时/网络连接失败
							server_status = "2";
							handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						} else {
							try {
								MyOfficeSignResultBean base = new MyOfficeSignResultBean();
								base = JsonParser.json2Bean(returnStr,
										MyOfficeSignResultBean.class);
								if (base != null) {
									// code
									// 1.成功
									// 7.终端与设备不匹配
									// others.异常
									if ("1".equals(base.getCode())) {
										// 获取成功
										returnMsgStr = base.getMessage();
										if (base.getData() != null) {
											time = base.getData().getSuccessTime();
											handler.sendEmptyMessage(PUNCH_CARD_SUCCEED_MSG);// 打卡成功
										}else{
											handler.sendEmptyMessage(PUNCH_CARD_FAILED_MSG);// 打卡失败
										}
									} else if ("7".equals(base.getCode())) {
										returnMsgStr = base.getMessage();
										handler.sendEmptyMessage(EQUIPMENT_CHANGED_MSG);
										return;
									}else{
										returnMsgStr = base.getMessage();
										handler.sendEmptyMessage(PUNCH_CARD_FAILED_MSG);
									}

								}else{
									handler.sendEmptyMessage(PUNCH_CARD_FAILED_MSG);// 打卡失败
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Cleared so the failure toast falls back to its default text
								// instead of a message left over from an earlier punch.
								returnMsgStr = null;
								handler.sendEmptyMessage(PUNCH_CARD_FAILED_MSG);// 打卡失败
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Every path except code "7" ends the ripple or progress dialog here,
					// including failed requests.
					handler.sendEmptyMessage(PUNCH_CARD_FINISH_DIALOG_MSG);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(PUNCH_CARD_FINISH_DIALOG_MSG);
				}
			}
		}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the makeup request's result is handled. An "OK" result switches the row to the
		// in-progress text without reloading from the server.
		if (requestCode == 1002 && data != null) {
			String result = data.getStringExtra("result");
			if ("OK".equals(result)) {
				btn_clock_in_card.setVisibility(View.GONE);
				tv_clock_in_card_status.setVisibility(View.VISIBLE);
				tv_clock_in_card_status.setText("补卡进行中");
			}
		}
	}

	/**
	 * 打开系统的GPS设置 以及网络定位
	 */
	private void showDialogBox() {
		// A new dialog is built on each call. Its code opens the system location source settings.
		CommonDialog Dialog = new CommonDialog(MyOfficeSignActivity.this,
				handler, OPEN_LOCATION_SETTINGS_MSG, "",
				getString(R.string.positional_information), 1, "知道了", "");
		// 显示出对话框
		Dialog.show();
	}

	/**
	 * 打开系统定位权限设置
	 */
	private void showServiceDialog() {
		// A single instance is reused and shown only if it is not already showing, because the
		// listener can ask for it on every failed scan.
		if (serviceDialog == null) {
			serviceDialog = new CommonDialog(MyOfficeSignActivity.this,
					handler, OPEN_LOCATION_SERVICE_MSG, "",
					"请打开示例办公系统访问您的位置权限", 1, "知道了", "");
		}
		if (!serviceDialog.isShowing()) {
			serviceDialog.show();
		}
	}

	public MyProgressDialog myProgressDialog;

	/**
	 * Created lazily with the "locating" text and reused for every SHOW_DIALOG_MSG.
	 */
	private void showDialog() {
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true, "定位中，请稍候...");
		}
		myProgressDialog.show();
	}

	private void finishDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * Used only when wlv_wv is null, which means the update button is the punch trigger.
	 */
	private void showPunchCardDialog() {
		if (punchCardProgressDialog == null) {
			punchCardProgressDialog = new MyProgressDialog(this, true, "请求中，请稍候...");
		}
		punchCardProgressDialog.show();
	}

	private void finishPunchCardDialog() {
		if (punchCardProgressDialog != null
				&& punchCardProgressDialog.isShowing()) {
			punchCardProgressDialog.dismiss();
		}
	}

	/**
	 * Labels the punch from type and splits the success time into date and time. A parse failure
	 * shows placeholders instead. The dialog cannot be cancelled, so its button is the way out: it
	 * reloads the attendance point with the last fix. initData runs after this handler and assigns
	 * type again when the load succeeds.
	 */
	private void showPunchCardSuccessDialog() {

		final AlertDialog builder = new AlertDialog.Builder(mcontext).create();
		builder.show();
		builder.getWindow().setContentView(R.layout.dialog_my_office_sign);
		TextView tv_clock_type = (TextView) builder
				.findViewById(R.id.tv_clock_type);
		TextView tv_clock_date = (TextView) builder
				.findViewById(R.id.tv_clock_date);
		TextView tv_clock_time = (TextView) builder
				.findViewById(R.id.tv_clock_time);
		TextView tv_click = (TextView) builder.findViewById(R.id.tv_click);
		String clockType ;
		if("towork".equals(type)){
			clockType = "上班";
		}else {
			clockType = "下班";
		}
		tv_clock_type.setText(clockType);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm");
		Date d;
		try {
			d = sdf.parse(time);
			tv_clock_date.setText(sdf_date.format(d));
			d = sdf.parse(time);
			tv_clock_time.setText(sdf_time.format(d));
		} catch (ParseException e) {
			tv_clock_date.setText("----年--月--日");
			tv_clock_time.setText("--:--");
			e.printStackTrace();
		}

		tv_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				builder.dismiss();
				handler.sendEmptyMessage(SHOW_DIALOG_MSG);
				getAttendancePointThread(String.valueOf(longitude),
						String.valueOf(latitude));
				type = "overwork";
			}
		});
		builder.setCancelable(false);
	}

	//首次进入（增加开关）
	private void showNewFunctionDialog() {

		// The dialog cannot be cancelled. Close and cancel both choose "0" and open chooses "1",
		// and each choice stores fastCoordSwitch so the dialog is not shown again.
		final AlertDialog builder = new AlertDialog.Builder(mcontext).create();
		builder.show();
		builder.getWindow().setContentView(R.layout.dialog_new_function);
		TextView tv_close = (TextView) builder
				.findViewById(R.id.tv_close);
		TextView tv_cancle = (TextView) builder
				.findViewById(R.id.tv_cancle);
		TextView tv_open = (TextView) builder.findViewById(R.id.tv_open);
		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setOpenType("0");
				builder.dismiss();
			}
		});
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setOpenType("0");
				builder.dismiss();
			}
		});
		tv_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setOpenType("1");
				builder.dismiss();
			}

		});
		builder.setCancelable(false);
	}
	/**
	 * Saves the choice as fastCoordSwitch and starts or stops the trace service. openType is set
	 * to "fast" before the task starts, because TraceTask reads that field in the background.
	 */
	private void setOpenType(String type) {
		if (userInfoShare == null)
			userInfoShare = mContext.getSharedPreferences("user_data",
					MODE_PRIVATE);
		if (type.equals("1")) {
			startService(new Intent(mContext, TraceService.class));
			SharedPreferences.Editor editor = userInfoShare.edit();// 获取编辑器
			editor.putString("fastCoordSwitch", "1");
			editor.commit();
		} else {
			stopService(new Intent(mContext, TraceService.class));
			SharedPreferences.Editor editor = userInfoShare.edit();// 获取编辑器
			editor.putString("fastCoordSwitch", "0");
			editor.commit();
		}
		openType = "fast";
		TraceTask task = new TraceTask();
		task.execute(type);
	}
	private String openType;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key leaves with the same slide-right animation as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onStop() {
		// Location updates stop while the screen is hidden, and onResume starts the same client
		// again.
		super.onStop();
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		// The reference is dropped whether or not the client was running, so a new instance would
		// build a fresh client.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}else{
			locationClient = null;
		}
		super.onDestroy();
	}

	/**
	 * Reports the trace switch on a background thread. "1" sends type "on" and anything else
	 * "off", with function taken from openType at run time. The token falls back to preferences
	 * and the device id to Utils.getDeviceId.
	 */
	private class TraceTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			if (userInfoShare == null)
				userInfoShare = mContext.getSharedPreferences("user_data",
						MODE_PRIVATE);
			if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
				Constant.ACCESSTOKEN = userInfoShare.getString("token","");
			}
			if (TextUtils.isEmpty(Constant.DEVICEID)) {
				Constant.DEVICEID = Utils.getDeviceId(mContext);
			}
			map.put("token", Constant.ACCESSTOKEN);
			String type = params[0];
			if ("1".equals(type)) {
				map.put("type", "on");
			} else {
				map.put("type", "off");
			}
			map.put("function", openType);
			map.put("deviceId", Constant.DEVICEID);
			String jsonData = new Gson().toJson(map);
			Map<String, String> postmap = new HashMap<String, String>();
			try {
				String encryptData = DESUtils
						.encrypt(jsonData, Constant.APP_CODE);
				postmap.put("OAInterEncryptPara", encryptData);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			String url = Constant.PETFINET_TYPE + Constant.TRACESWITCH;
			String jsonString = "";
			try {
				jsonString = HttpApi.postRequest(url, postmap);// 调接口、返回json数据
				// The reply's OAInterEncrypt field is DES-decrypted with APP_CODE. If any step
				// throws, the task returns whatever jsonString held last: an empty string, or the
				// raw reply.
				JSONObject jsonObg = new JSONObject(jsonString);
				String base = jsonObg.getString("OAInterEncrypt");
				jsonString = DESUtils.decrypt(base, Constant.APP_CODE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(String jsonString) {
			// Empty results are skipped. Otherwise the code is read from the decrypted JSON, and a
			// JSON error is only printed.
			if (jsonString != null && !jsonString.equals("")) {
				int code = 0;
				try {
					JSONObject jobj = new JSONObject(jsonString);
					code = jobj.getInt("code");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
