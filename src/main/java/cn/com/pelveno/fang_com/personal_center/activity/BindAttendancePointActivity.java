/*
 * Lets the user pick an attendance point near their current position and submit a request to bind
 * it. Tapping the point row checks location permission and providers, then starts or re-requests a
 * location fix. The first fix after each tap opens the search screen with the coordinates, which
 * are empty if the fix failed. The chosen id and name come back under request code 1002.
 * Submitting posts an encrypted request on a worker thread, which records its outcome in shared
 * fields (server_status, returnMsgStr) and posts message codes to the handler. The handler shows
 * dialogs and toasts on the main thread and navigates.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.CommonDialog;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.Utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.solvivo.zxchat.entity.ChatGroupApplyBean;
import com.solvivo.zxchat.service.TraceService;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class BindAttendancePointActivity extends InitActivity implements OnClickListener {

	/**
	 * Used as the log tag for the request URL and the raw response.
	 */
	private String TAG = "BindAttendancePointActivity";
	private Context mContext;
	
	private RelativeLayout rl_change_attendance_point;
	private TextView tv_change_attendance_point;
	private TextView tv_submit;
	
	/**
	 * Created lazily the first time getPermission finds the permission granted.
	 */
	private LocationManager lm;
	/**
	 * Created in initData before its listener is registered, then stopped and cleared in
	 * onDestroy.
	 */
	private LocationClient locationClient = null;
	
	/**
	 * Kept as strings so they can go straight into the search intent; both are empty when the fix
	 * is missing or failed.
	 */
	private String latitude;
	private String longitude;
	
	/**
	 * Filled from the search result; submit refuses to send while this is null or empty.
	 */
	private String appCoordId;
	private String appCoordName;
	
	private MyProgressDialog myProgressDialog;
	
	/**
	 * Written by the worker thread just before NET_NO_CONNECTION_MSG: "1" selects the no-network
	 * toast, and any other value selects the connection-failed toast.
	 */
	private String server_status = "2";
	/**
	 * Guards the listener so only the first fix after a tap opens the search screen; onClick
	 * clears it before each new request.
	 */
	private boolean isLocation=false;
	/**
	 * Set by the worker thread before BIND_SUCCEED_MSG or BIND_FAILED_MSG, and read by the handler
	 * as the toast text.
	 */
	private String returnMsgStr;
	
	private CommonDialog serviceDialog;
	
	/**
	 * The handler switches on these codes and the dialogs are handed two of them, so every value
	 * must stay distinct.
	 */
	private final int SHOW_DIALOG_MSG = 1;
	private final int FINISH_DIALOG_MSG = 2;
	private final int NET_NO_CONNECTION_MSG = 3;
	private final int BIND_SUCCEED_MSG = 4;
	private final int BIND_FAILED_MSG = 5;
	private final int OPEN_LOCATION_SETTINGS_MSG = 6;
	private final int OPEN_LOCATION_SERVICE_MSG = 13;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_attendance_point);
		mContext = BindAttendancePointActivity.this;
		initView();
		initData();
	}
	
	private void initView() {
		ImageButton btn_back = (ImageButton) findViewById(R.id.title_left_imageButton);
		btn_back.setBackgroundResource(R.drawable.back_click_file);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		MyTextView tv_title = (MyTextView) findViewById(R.id.name_title_main_textView);
		tv_title.setText("绑定考勤点");
		tv_title.setVisibility(View.VISIBLE);
		
		rl_change_attendance_point = (RelativeLayout) findViewById(R.id.rl_change_attendance_point);
		tv_change_attendance_point = (TextView) findViewById(R.id.tv_change_attendance_point);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		
		rl_change_attendance_point.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}
	
	private void initData() {
		// Must exist before getPresentLocationManager, which sets options and registers the
		// listener on it.
		locationClient = new LocationClient(getApplicationContext());
		getPresentLocationManager();
		Intent traceIntent = new Intent(mContext, TraceService.class);
		startService(traceIntent);
	}
	
	/** 获取权限 **/
	private boolean getPermission(){
		// Returns true only when fine location is granted and the GPS or network provider is
		// enabled. Otherwise it shows the matching dialog and returns false, and any exception is
		// treated as a missing permission.
		try {
			boolean result = false;
			boolean isLocationPermission = PackageManager.PERMISSION_GRANTED ==
            getPackageManager().checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, "cn.com.pelveno.fang_com");
			if (isLocationPermission) {
		        if (lm == null) {
		    		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		    	}
		    	if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
		    			|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
		    		result = true;
		    	}else {
		    		// The permission is granted but both providers are off, so the user is pointed
		    		// to the location settings instead.
		    		showDialogBox();
		    	}
			}else {
				showServiceDialog();
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			showServiceDialog();
			return false;
		}
	}
	
	private void getPresentLocationManager(){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.NetWorkFirst);// 设置定位优先级
		option.setProdName("LocationDemo"); // 设置产品线名称
		locationClient.setLocOption(option);
		// The listener can be called more than once per tap, which is why isLocation is checked
		// and set at once.
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (!isLocation) {
					isLocation = true;
					if (location == null) {
						latitude = "";
						longitude = "";
					}else {
						// These error types are handled like a null location: the coordinates
						// become empty and the search screen still opens.
						int errCode = location.getLocType();
						if (errCode == BDLocation.TypeServerError
								|| errCode == BDLocation.TypeCriteriaException
								|| errCode == BDLocation.TypeNetWorkException
								|| errCode == BDLocation.TypeOffLineLocationFail) {
							latitude = "";
							longitude = "";
						}else {
							latitude = String.valueOf(location.getLatitude());
							longitude = String.valueOf(location.getLongitude());
						}
					}
						// Opened even with empty coordinates; the pick returns through
						// onActivityResult with request code 1002.
						Intent intent = new Intent(mContext,AttendancePointSearchActivity.class);
						intent.putExtra("latitude",latitude);
						intent.putExtra("longitude",longitude);
						startActivityForResult(intent, 1002);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.rl_change_attendance_point:
			if (Utils.isFastDoubleClick()) {
				return;
			}
			boolean hasPermission = getPermission();
			if(hasPermission){
				// Cleared before asking for a fix so that the next callback opens the search
				// screen again.
				isLocation = false;
				// A client that is already started only needs a fresh request; otherwise start()
				// begins locating.
				if (locationClient.isStarted()) {
					locationClient.requestLocation();
				}else {
					locationClient.start();
				}
			}
			break;
		case R.id.tv_submit:
			if (StringUtils.isNullOrEmpty(appCoordId)) {
				Toast.makeText(mContext, "请先选择考勤点", Toast.LENGTH_LONG).show();
			}else {
				bindAttendancePointThread();
			}
			break;

		default:
			break;
		}
	}
	
	/** 绑定考勤点 **/
	private void bindAttendancePointThread(){
		if (Utils.isFastDoubleClick()) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// This runs off the main thread, so all UI work goes through handler messages.
					handler.sendEmptyMessage(SHOW_DIALOG_MSG);
					SharedPreferences settings = null;
					if (settings == null) {
						settings = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					}
					// Any shared credential that is still empty is loaded from the "user_data"
					// preferences and cached in Constant for later requests.
					if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
						Constant.ACCESSTOKEN = settings.getString("token", "");
					}
					if (TextUtils.isEmpty(Constant.USER_ID)) {
						Constant.USER_ID = settings.getString("useId", "");
					}
					if (TextUtils.isEmpty(Constant.DEVICEID)) {
						Constant.DEVICEID = settings.getString("deviceId", "");
					}
					
					// The workflow fields are serialized to a JSON string first and then nested as
					// a string value in the outer JSON, so the server receives workflowdata
					// double-encoded.
					Map<String, String> workflowdataMap = new HashMap<String, String>();
					workflowdataMap.put("workflowid", "4296");
					workflowdataMap.put("m_sqr", Constant.USER_ID);
					workflowdataMap.put("m_oldkaoqindian", "");
					workflowdataMap.put("m_newkaoqindian", appCoordId);
					workflowdataMap.put("m_state", "");
					workflowdataMap.put("m_lx", "1");
					String workflowdata = new Gson().toJson(workflowdataMap);
					
					Map<String, String> jsonMap = new HashMap<String, String>();
					jsonMap.put("workflowdata", workflowdata);
					jsonMap.put("token", Constant.ACCESSTOKEN);
					jsonMap.put("deviceId", Constant.DEVICEID);
					String json = new Gson().toJson(jsonMap);
					
					Map<String, String> paramMap = new HashMap<String, String>();
					// If encryption throws, paramMap stays empty and the request is still posted
					// without the OAInterEncryptPara parameter.
					try {
						String desJson = DESUtils.encrypt(json, Constant.APP_CODE);
						paramMap.put("OAInterEncryptPara", desJson);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					String requestUrl = Constant.PETFINET_TYPE + Constant.BIND_ATTENDANCE_POINT;
					LogManagerControl.ShowLog(TAG, "url= " + requestUrl, "V");
					String resultJson = "";
					// "NO_CONNECTION" marks both no internet and a thrown request, and both give
					// server_status "1" below.
					if (Utils.isHaveInternet(mContext)) {
						try {
							resultJson = HttpApi.postRequest(requestUrl, paramMap);
						} catch (Exception e) {
							e.printStackTrace();
							resultJson = "NO_CONNECTION";
						}
					} else {
						resultJson = "NO_CONNECTION";
					}
					LogManagerControl.ShowLog(TAG, resultJson, "V");
					if ("NO_CONNECTION".equals(resultJson)) {
						server_status = "1";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else if ("CONNECTION_FAIL".equals(resultJson)) {
						server_status = "2";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else {
						ChatGroupApplyBean mBindAttendancePointBean = new ChatGroupApplyBean();
						// A code of 1 counts as success; in either branch an empty server message
						// is replaced with a default text.
						mBindAttendancePointBean = JsonParser.json2Bean(resultJson, ChatGroupApplyBean.class);
							if (mBindAttendancePointBean != null) {
								if (1 == mBindAttendancePointBean.getCode()) {
									returnMsgStr = mBindAttendancePointBean.getMessage();
									if (StringUtils.isNullOrEmpty(returnMsgStr)) {
										returnMsgStr = "绑定成功！";
									}
									handler.sendEmptyMessage(BIND_SUCCEED_MSG);
								} else {
									returnMsgStr = mBindAttendancePointBean.getMessage();
									if (StringUtils.isNullOrEmpty(returnMsgStr)) {
										returnMsgStr = "绑定失败！";
									}
									handler.sendEmptyMessage(BIND_FAILED_MSG);
								}
							} else {
								returnMsgStr = "绑定失败！";
								handler.sendEmptyMessage(BIND_FAILED_MSG);
							}
							// Messages are handled in the order sent, so the result toast is
							// queued before the progress dialog is dismissed.
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	private void showDialogBox() {
		// Built anew on each call, unlike showServiceDialog, which keeps one instance.
		CommonDialog dialog = new CommonDialog(this, handler, OPEN_LOCATION_SETTINGS_MSG, "", getString(R.string.positional_information),1,"知道了",   "");
		dialog.show();
	}
	
	private void showServiceDialog(){
		// Reused and shown only when hidden, so repeated taps without permission do not stack
		// dialogs.
		if(serviceDialog == null){
			serviceDialog = new CommonDialog(this, handler, OPEN_LOCATION_SERVICE_MSG, "", "请打开示例办公系统访问您的位置权限",1,"知道了","");
		}
		if(!serviceDialog.isShowing()){
			serviceDialog.show();
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				showDialog();
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			case NET_NO_CONNECTION_MSG:
				if ("1".equals(server_status)) {
					Toast.makeText(BindAttendancePointActivity.this,R.string.no_net_connection, Constant.TOAST_TIME).show();
				} else {
					Toast.makeText(BindAttendancePointActivity.this, R.string.connection_fail,Constant.TOAST_TIME).show();
				}
				break;
			case BIND_SUCCEED_MSG:
				Toast.makeText(BindAttendancePointActivity.this, returnMsgStr,Constant.TOAST_TIME).show();
				// Opens the sign screen and finishes this one, so Back does not return to the bind
				// form.
				Intent intent = new Intent(BindAttendancePointActivity.this, MyOfficeSignActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
				break;
			case BIND_FAILED_MSG:
				Toast.makeText(BindAttendancePointActivity.this, returnMsgStr,Constant.TOAST_TIME).show();
				break;
			case OPEN_LOCATION_SETTINGS_MSG:
				Intent dIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Request code 0 is ignored by onActivityResult, which only acts on 1002.
				startActivityForResult(dIntent, 0);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case OPEN_LOCATION_SERVICE_MSG:
				Intent sIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", getPackageName(), null));
				startActivityForResult(sIntent, 0);
				break;
			}
		};
	};
	
	private void showDialog() {
		// Created once and reused for later submits.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true, "绑定中，请稍候...");
		}
		myProgressDialog.show();
	}
	
	private void finishDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data, for example when the search screen is closed without a pick, keeps the
		// previous choice.
		if (requestCode == 1002 && data != null) {
			// The id is stored before the name is checked, so it is replaced even when the name is
			// empty.
			appCoordId = data.getStringExtra("appCoordId");
			appCoordName = data.getStringExtra("appCoordName");
			if (!StringUtils.isNullOrEmpty(appCoordName)) {
				tv_change_attendance_point.setText(appCoordName);
			}else {
				Toast.makeText(mContext, "考勤点选取错误，请重试", Toast.LENGTH_LONG).show();
			}

		}
	}
	
	@Override
	protected void onDestroy() {
		// Stopped before being cleared so that a running client does not keep delivering fixes to
		// a destroyed activity.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
		locationClient = null;
		super.onDestroy();
	}
}
