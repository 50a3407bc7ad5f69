/*
 * Lets the user pick an attendance point from a paged server list near the latitude and longitude
 * given in the launching intent, then returns the chosen point's id and coordinates to the caller
 * as an OK result. getAttendancePoint runs the request on a worker thread, and
 * releaseAttendancePoint parses the reply there into row maps keyed by pointKey. The rows are
 * posted to the main-thread handler, which shows toasts, rebinds the adapter through initpointList
 * and dismisses the progress dialog. Pull-down resets to page 1 and replaces the list, while
 * pull-up asks for the next page and appends to it. isDownRefresh and isMore record which gesture
 * is in flight, and page and totalPage are shared between the worker thread and the UI callbacks.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.adapter.AttendancePointAdapter;
import cn.com.pelveno.fang_com.personal_center.protocol.AttendancePointListBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.PullToRefreshView;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAttendancePointActivity extends InitActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,ActivityInterface,View.OnClickListener{
	private static final String TAG = "SelectAttendancePointActivity";
	private ListView attendance_point_list;
	private MyTextView attendance_point_name;
	private String latitude;
	private String longitude;
	private String pointName;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Set by onHeaderRefresh; when it is true at parse time, the next successful page replaces
	 * pointList instead of being appended to it.
	 */
	private boolean isDownRefresh = false;
	/**
	 * Set by onFooterRefresh; it makes loadFailed roll back the page counters and makes
	 * finishRefresh close the footer.
	 */
	private boolean isMore = false;
	/**
	 * True once the last page is shown, which makes onFooterRefresh ignore further pull-ups.
	 */
	private boolean isComplete = false;
	
	
	private AttendancePointAdapter attendancePointAdapter;
	/**
	 * Keys shared by the row maps, the adapter and the item click handler; indexes 2, 3 and 4 are
	 * read back when a row is chosen, so their order must stay in step with
	 * releaseAttendancePoint.
	 */
	private String[] pointKey = new String[]{"pointName","pointDistance","longitude","latitude","appCoordId"};
	private List<Map<String, Object>> pointList = new ArrayList<Map<String,Object>>();
	/**
	 * "1" means no network or a request that threw, and "2" means a CONNECTION_FAIL reply;
	 * NET_NO_CONNECTION_MSG picks its toast from this value.
	 */
	private String server_status = "2";
	private final int ISNOT_ANALYSIS_JSON_MSG = 1;
	private final int ISOK_ANALYSIS_JSON_MSG = 2;
	private final int NET_NO_CONNECTION_MSG = 3;
	private final int SHOW_DIALOG_MSG = 4;
	private final int FINISH_DIALOG_MSG = 5;
	private MyProgressDialog myProgressDialog;
	
	/**
	 * 1 means a generic parse failure and 2 means the server returned code "7"; the
	 * ISNOT_ANALYSIS_JSON_MSG branch chooses its toast from it.
	 */
	private int mParserFailFlag;
	private String page = "1";
	/**
	 * Stays null until the first successful parse, which onFooterRefresh checks before parsing it.
	 */
	private String totalPage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_attendance_point);
		initView();
		initData();
	}
	@Override
	public void initView() { 
		// Missing or empty extras become empty strings, so neither the request map nor the search
		// intent carries null coordinates.
		latitude = !TextUtils.isEmpty(getIntent().getStringExtra("latitude")) ? getIntent().getStringExtra("latitude") : "";
		longitude = !TextUtils.isEmpty(getIntent().getStringExtra("longitude")) ? getIntent().getStringExtra("longitude") : "";
		pointName = !TextUtils.isEmpty(getIntent().getStringExtra("pointName")) ? getIntent().getStringExtra("pointName"): "";
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_click_file);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		ImageButton shaixuanButton = (ImageButton) findViewById(R.id.title_right_imageButton);
		shaixuanButton.setBackgroundResource(R.drawable.search_button_click_file);
		shaixuanButton.setVisibility(View.VISIBLE);
		shaixuanButton.setOnClickListener(this);
		MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView);
		title.setText(R.string.attendance_points);
		title.setVisibility(View.VISIBLE);
		attendance_point_list = (ListView) findViewById(R.id.attendance_point_list);
		attendance_point_name = (MyTextView) findViewById(R.id.attendance_point_name);
		attendance_point_name.setText(pointName);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.attendance_point_list_pulltorefreshview);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	public void initData() {
		getAttendancePoint();
	}
	
	private void initpointList() {
		// Example: totalPage "3" and page "2" give 1, so the footer stays and another page can
		// load; page "3" gives 0, the footer is removed and isComplete blocks further pull-ups.
		int nextPage = Integer.parseInt(totalPage)-Integer.parseInt(page);
		if (nextPage>0) {
			pullToRefreshView.showFooterView();
			isComplete = false;
		}else{
			pullToRefreshView.removeFooterView();
			isComplete = true;
		}
		finishRefresh();
		// The adapter is built once, and later loads hand it the same pointList through
		// updateList.
		if(attendancePointAdapter == null){
			attendancePointAdapter = new AttendancePointAdapter(SelectAttendancePointActivity.this, pointList, pointKey);
			attendance_point_list.setAdapter(attendancePointAdapter);
		}else {
			attendancePointAdapter.updateList(pointList);
		}
		attendance_point_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				Intent intent = new Intent();
				// position indexes pointList directly, so pointList must hold the same rows the
				// adapter shows; values are read back under the keys releaseAttendancePoint wrote.
				String appCoordId = (String) pointList.get(position).get(pointKey[4]);
				String mLatitude = (String) pointList.get(position).get(pointKey[3]);
				String mLongitude = (String) pointList.get(position).get(pointKey[2]);
				
				intent.putExtra("appCoordId", appCoordId);
				intent.putExtra("longitude", mLongitude);
				intent.putExtra("ActivitySource", "SelectAttendancePointActivity");
				intent.putExtra("latitude", mLatitude);
				// The caller receives appCoordId, the coordinates and ActivitySource as an OK
				// result before this screen closes.
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
	private void getAttendancePoint() {
		// The message is queued first, so the dialog is shown before any result message from the
		// worker is handled.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> pairs = new HashMap<String, String>();
					pairs.put("longitude", longitude);
					pairs.put("latitude", latitude);
					pairs.put("page",page);
					SharedPreferences userInfoShare = null;
					if (userInfoShare == null) {
						userInfoShare = mContext
								.getSharedPreferences("user_data",
										Context.MODE_PRIVATE);
					}
					// The shared Constant credentials are filled from the user_data preferences
					// only when they are still empty, so values already set elsewhere are kept.
					if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
						Constant.ACCESSTOKEN = userInfoShare.getString(
								"token", "");
					}
					if (TextUtils.isEmpty(Constant.USER_ID)) {
						Constant.USER_ID = userInfoShare.getString(
								"useId", "");
					}
	
					if (TextUtils.isEmpty(Constant.DEVICEID)) {
						Constant.DEVICEID = Utils.getDeviceId(mContext);
					}
	
					pairs.put("token", Constant.ACCESSTOKEN);
					pairs.put("deviceId", Constant.DEVICEID);
					pairs.put("resourceIdRsa", Constant.USER_ID);
					// All parameters go out as one JSON object, DES-encrypted with
					// Constant.APP_CODE and sent as the single form field OAInterEncryptPara.
					String jsonData = new Gson().toJson(pairs);
					Map<String, String> encryptMap = new HashMap<String, String>();
					try {
						String encryptData = DESUtils.encrypt(jsonData,
								Constant.APP_CODE);
						encryptMap.put("OAInterEncryptPara", encryptData);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					String url = Constant.PETFINET_TYPE
							+ Constant.ATTENDANCE_POINT_LIST;
					LogManagerControl.ShowLog(TAG, "url= " + url,
							"V");
					String json = "";
					if (Utils.isHaveInternet(mContext)) {
						try {
							json = HttpApi.postRequest(url, encryptMap);
						} catch (Exception e) {
							e.printStackTrace();
							json = "NO_CONNECTION";
						}
					} else {
						json = "NO_CONNECTION";
					}
					LogManagerControl.ShowLog(TAG, json,
							"V");
					// NO_CONNECTION covers both missing internet and a request that threw, so both
					// set server_status to "1"; a CONNECTION_FAIL reply sets "2".
					if ("NO_CONNECTION".equals(json)) {
						server_status = "1";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else if ("CONNECTION_FAIL".equals(json)) {
						server_status = "2";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else if (!releaseAttendancePoint(json)) {
						handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else {
						// The dialog is not dismissed here, because the ISOK branch dismisses it
						// after rebinding the list.
						handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				}
			}
		}).start();
	}
	
	/**
	 * Returns true only for code "1". A null bean, any other code or a thrown exception returns
	 * false with mParserFailFlag 1, while code "7" returns false with flag 2 after calling
	 * Utils.userLogined.
	 */
	private boolean releaseAttendancePoint(String json) {
		boolean isSuccess = false;
		mParserFailFlag = 1;
		try {
			AttendancePointListBean attendancePointListBean = new AttendancePointListBean();
			attendancePointListBean = JsonParser.json2Bean(json, AttendancePointListBean.class);
			if (attendancePointListBean != null) {
				if ("1".equals(attendancePointListBean.getCode())) {
					// The server's page and totalPage overwrite the values that onFooterRefresh
					// shifted before the request.
					page = attendancePointListBean.getData().getPage();
					totalPage = attendancePointListBean.getData().getTotalPage();
					// Captured now, so the posted runnable uses the gesture that started this
					// request even if the flags change later.
					final boolean clearList = isDownRefresh;
					final List<Map<String, Object>> newPoints = new ArrayList<Map<String,Object>>();
					List<AttendancePointListBean.PointListBean.CoordBean> coordListData = attendancePointListBean.getData().getCoordList();
					if (coordListData!= null && coordListData.size()>0) {
						for (int i = 0; i < coordListData.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							String distance = coordListData.get(i).getDistance();
							String coordName = coordListData.get(i).getCoordName();
							String longitude = coordListData.get(i).getLongitude();
							String latitude = coordListData.get(i).getLatitude();
							String appCoordId = coordListData.get(i).getAppCoordId();
							map.put(pointKey[0], coordName);
							map.put(pointKey[1], distance);
							map.put(pointKey[2], longitude);
							map.put(pointKey[3], latitude);
							map.put(pointKey[4], appCoordId);
							newPoints.add(map);
						}
					} 
					// pointList is changed only on the main thread. Because this runnable is
					// queued before the worker sends ISOK_ANALYSIS_JSON_MSG, the list is already
					// updated when that message is handled.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (clearList) {
								pointList.clear();
							}
							pointList.addAll(newPoints);
						}
					});
					isSuccess = true;
				} else if("7".equals(attendancePointListBean.getCode())){
					mParserFailFlag = 2;
					finishDialog();
					Utils.userLogined(SelectAttendancePointActivity.this);
					return isSuccess;
				}else{
					mParserFailFlag = 1;
					isSuccess = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	private void showDialog() {
		// The dialog is created once and reused for every load.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true, "正在加载，请稍候...");
		}
		myProgressDialog.show();
	}

	private void finishDialog() {
		// Does nothing if no dialog was created or it is already hidden, so repeated
		// FINISH_DIALOG_MSG messages have no effect.
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}
	
	/**
	 * Created on the main thread along with the activity, so every message and posted runnable
	 * runs there; the worker thread reaches the UI only through it.
	 */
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
			case ISNOT_ANALYSIS_JSON_MSG:
				if (mParserFailFlag == 1) {
					Toast.makeText(SelectAttendancePointActivity.this, "数据加载失败,请重试！", Constant.TOAST_TIME).show();
				} else if (mParserFailFlag == 2) {
					Toast.makeText(SelectAttendancePointActivity.this, "您的OA账号已在其他设备上登陆，需要重新登陆！", Toast.LENGTH_LONG).show();
				}
				loadFailed();
				break;
			case ISOK_ANALYSIS_JSON_MSG:
				// pointList already holds the new rows at this point, so an empty list after the
				// update means the server returned nothing.
				if (pointList.size() <= 0) {
					Toast.makeText(SelectAttendancePointActivity.this,"暂无数据", Constant.TOAST_TIME).show();
				}
				initpointList();
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				break;
			case NET_NO_CONNECTION_MSG:
				if ("1".equals(server_status)) {
					Toast.makeText(SelectAttendancePointActivity.this,R.string.no_net_connection,Constant.TOAST_TIME).show();
				} else {
					Toast.makeText(SelectAttendancePointActivity.this,R.string.connection_fail, Constant.TOAST_TIME).show();
				}
				loadFailed();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.title_right_imageButton:
			Intent intent1 = new Intent(SelectAttendancePointActivity.this, AttendancePointSearchActivity.class);
			intent1.putExtra("latitude", String.valueOf(latitude));
			intent1.putExtra("longitude", String.valueOf(longitude));
			startActivity(intent1);
			// This screen finishes as the search screen opens, so on this path it sets no result
			// of its own.
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			// The back key is consumed here so the custom slide-right transition replaces the
			// default one.
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	//刷新和加载更多状态处理
	private void finishRefresh(){
		if(isDownRefresh){
			pullToRefreshView.onHeaderRefreshComplete();
		}else if(isMore){
			pullToRefreshView.onFooterRefreshComplete();
		}
	}
	/**
	 * Undoes onFooterRefresh's counter shift after a failed pull-up. For example, page 1 and total
	 * 3 became 2 and 2 before the request and return to 1 and 3, so the next pull-up asks for page
	 * 2 again.
	 */
	private void loadFailed() {
		finishRefresh();
		if (isMore) {
			page = String.valueOf(Integer.parseInt(page) - 1);
			totalPage = String.valueOf(Integer.parseInt(totalPage) + 1);
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isComplete) {
			// 首次加载失败时还没有总页数：结束上拉，可下拉重新加载
			if (TextUtils.isEmpty(totalPage)) {
				pullToRefreshView.onFooterRefreshComplete();
				return;
			}
			isMore = true;
			isDownRefresh = false;
			int pageNum = Integer.parseInt(totalPage);
			int cunPage =Integer.parseInt(page);
			// Moves page up by one and totalPage down by one. The server's values replace both on
			// success, and loadFailed reverses both on failure.
			if(pageNum-cunPage>0){
				page = String.valueOf(cunPage+1);
				totalPage = String.valueOf(pageNum-1);
				getAttendancePoint();
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isMore = false;
		isDownRefresh = true;
		// Resets to the first page, and isDownRefresh makes the reply replace the whole list.
		page = "1";
		getAttendancePoint();
	}
	
}
