/*
 * Shows a shared location on a Baidu map. It parses a "longitude;latitude" string from the intent,
 * puts a marker on that point and fills the name and address labels from a "name;address" title.
 * The location client reports the device position to onReceiveLocation, and SensorListener reports
 * the heading. Both write into one shared MyLocationData.Builder, so the my-location indicator
 * shows both position and direction. A bottom popup either toggles a driving route, whose result
 * arrives in onGetDrivingRouteResult, or opens the street view screen. The client and sensor run
 * between onStart and onStop, and the map view follows resume, pause and destroy.
 */
package com.solvivo.zxchat.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyTextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.DrivingRouteOverlay;

import java.io.File;

@SuppressLint("InflateParams")
public class LBSShowActivity extends InitActivity implements View.OnClickListener, BDLocationListener,
		OnGetRoutePlanResultListener {

	private static final String TAG = "LBSShowActivity";
	private LocationClient bdClient;
	private BDLocation mLocation;
	/**
	 * Options come from the application object when the activity is constructed, so this screen
	 * does not set its own location parameters.
	 */
	private LocationClientOption option = AppAplication.getSelf().getLocationClientOption();

	private boolean FIRST_START_LOCAION = true;

	private MapView bdMap;
	private BaiduMap mBaiduMap;
	private ImageView iv_map_locate;
	private TextView tv_location_name;
	private TextView tv_location_addr;
	private LinearLayout root;

	private String mPic;
	private String mCommand;
	private String mLoctitle;
	private String mMsgContent;
	private PopupWindow mPopupWindow;

	// 罗盘功能
	private SensorListener mSensorListener;
	/**
	 * Last heading in degrees from the orientation sensor, kept so a new position fix reuses the
	 * current direction.
	 */
	private float currentX;
	private BitmapDescriptor newMarker;
	private MyLocationData myLocationData;
	/**
	 * Created in initData and shared by the sensor and location callbacks; each sets only its own
	 * fields before build(), so latitude and longitude from the last fix carry over when only the
	 * heading changes.
	 */
	private MyLocationData.Builder myLocationDataBuilder;
	/**
	 * Parsed point from the intent; it is the marker position, the route destination and the
	 * street view coordinates.
	 */
	private LatLng targetPoint;
	private ImageView iv_navigation;
	private Overlay circle; // 精度圈覆盖物

	// 是否显示路线
	private boolean IsPathShow = false;
	/**
	 * Raw "lng;lat" string, forwarded unchanged when the location is passed on to
	 * RecentContactActivity.
	 */
	private String mLatlng;
	/**
	 * Route search client, wired to this activity in initEvent and destroyed in onDestroy.
	 */
	private RoutePlanSearch RPS;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zxchat_lbsshow);
		initView();
		initEvent();
		// initData must follow initView because it draws on mBaiduMap. The sensor callback uses
		// the builder made here, but the sensor is only registered in onStart, after onCreate
		// returns.
		initData();
		locate();
	}

	@SuppressLint("InflateParams")
	private void initView() {

		root = (LinearLayout) findViewById(R.id.zxchat_lbsshow);

		bdMap = (MapView) findViewById(R.id.zxchat_lbsshow_mapview);
		mBaiduMap = bdMap.getMap();

		iv_map_locate = (ImageView) findViewById(R.id.zxchat_lbsshow_map_radar);

		tv_location_name = (TextView) findViewById(R.id.zxchat_lbsshow_info_name);
		tv_location_addr = (TextView) findViewById(R.id.zxchat_lbsshow_info_addr);
		iv_navigation = (ImageView) findViewById(R.id.zxchat_lbsshow_info_navigation);

	}

	private void initEvent() {
		findViewById(R.id.zxchat_lbsshow_back).setOnClickListener(this);
		// 发送
		findViewById(R.id.zxchat_lbsshow_transpond).setOnClickListener(this);
		// 　取得命令
		mCommand = getIntent().getStringExtra("command");
		// With this command the forward button is hidden, and initData reads the position from
		// msgContent instead of latlng.
		if (mCommand.equals("locationrdcord")) {
			ImageView iv_send = (ImageView) findViewById(R.id.zxchat_lbsshow_transpond);
			iv_send.setVisibility(View.GONE);
		}

		iv_navigation.setOnClickListener(this);
		iv_map_locate.setOnClickListener(this);

		bdMap.showZoomControls(false);
		mBaiduMap.setMyLocationEnabled(true);

		MapStatusUpdate ms = MapStatusUpdateFactory.zoomTo(15);
		mBaiduMap.animateMapStatus(ms);

		RPS = RoutePlanSearch.newInstance();
		RPS.setOnGetRoutePlanResultListener(this);

		mBaiduMap.setMyLocationEnabled(true);
		mSensorListener = new SensorListener(mContext);
		mSensorListener.setmListener(new SensorListener.OnOrientationListener() {
				@Override
				public void updateOrientation(float x) {
						currentX = x;

						// With no route shown this clears the map and redraws the target marker;
						// with a route shown it sends a new driving search from the last fix.
						showOrHidePath(IsPathShow);

						myLocationDataBuilder.direction(currentX);
						// Accuracy is fixed at 10 instead of being taken from a fix.
						myLocationDataBuilder.accuracy(10);
						myLocationData = myLocationDataBuilder.build();
						mBaiduMap.setMyLocationData(myLocationData);
						// NORMAL mode is set on every heading change, so the FOLLOWING mode chosen
						// by the locate button lasts only until the next callback.
						MyLocationConfiguration config = new MyLocationConfiguration(
								MyLocationConfiguration.LocationMode.NORMAL,
								true, null);
						mBaiduMap.setMyLocationConfigeration(config);
				}
		});
	}

	private void initData() {
		// 获取当前网络
		if(!Utils.isNetworkAvailable(this)){
			// Only a warning; loading continues and the marker is still drawn offline.
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.zxchat_no_net_load_fail), Toast.LENGTH_SHORT).show();
		}
		
		myLocationDataBuilder = new MyLocationData.Builder();

		newMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.lbs_market);

		Intent intent = getIntent();

		// 　取得经纬度信息
		String posi = intent.getStringExtra("latlng");
		LogManagerControl.ShowLog(TAG, "收到的经纬度="+posi, "i");
		mPic = intent.getStringExtra("pic");
		mCommand = intent.getStringExtra("command");
		mMsgContent = intent.getStringExtra("msgContent");
		LogManagerControl.ShowLog(TAG, "收到的图片路径="+mPic, "i");

		// 从群发过来的经纬度信息
		if (mCommand.equals("locationrdcord")) {
			posi = mMsgContent;
		}

		try {
			if (!TextUtils.isEmpty(posi)) {
				mLatlng = posi;
				// Longitude comes before the semicolon: "116.40;39.91" gives lng 116.40 and lat
				// 39.91. Without a semicolon, indexOf returns -1, substring(0, -1) throws, and the
				// catch below closes the screen. Values are parsed as float, so about seven
				// significant digits survive.
				float lng = Float
						.parseFloat(posi.substring(0, posi.indexOf(";")));
				float lat = Float
						.parseFloat(posi.substring(posi.indexOf(";") + 1));
				// LatLng takes latitude first, the reverse of the string order.
				LatLng latlng = new LatLng(lat, lng);
				targetPoint = latlng;

				MarkerOptions olay = new MarkerOptions();
				olay.anchor(0.5f, 0.5f);
				olay.position(latlng);
				olay.icon(newMarker);
				mBaiduMap.addOverlay(olay);

				MapStatus mapStatus = new MapStatus.Builder().target(latlng)
						.zoom(14).build();

				// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mapStatus);
				// 改变地图状态
				mBaiduMap.animateMapStatus(mapStatusUpdate);

				String title = intent.getStringExtra("title");
				LogManagerControl.ShowLog(TAG, "收到的地理信息="+title, "i");
				// The title needs more than two characters and a semicolon. For example, "Park;1
				// Main St" gives the name "Park" and the address "1 Main St".
				if (title != null && title.length() > 2
						&& title.indexOf(";") > -1) {
					// 　解析位置信息
					mLoctitle = title;
					String locName = title.substring(0, title.indexOf(";"));
					String locAddr = title.substring(title.indexOf(";") + 1);
					// An empty name or the "no hotspot nearby" placeholder shows a generic
					// location label. An empty address or the literal text "null" leaves the
					// address blank.
					tv_location_name.setText(TextUtils.isEmpty(locName)
							|| "附近没有热点".equals(locName) ? "【位置】" : locName);
					tv_location_addr.setText(TextUtils.isEmpty(locAddr)
							|| "null".equals(locAddr) ? "" : locAddr);
				}
			} else {
				// Without coordinates there is nothing to show, so the activity closes.
				Toast.makeText(mContext, "解析地理位置失败", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "解析地理位置失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.zxchat_lbsshow_back:
				finish();
				break;
			// 获取当前位置并传送
			case R.id.zxchat_lbsshow_transpond:
				try {
					// Passes the command, image path, raw coordinates and message content on so
					// the location can be sent to a chosen contact.
					Intent intent = new Intent(mContext, RecentContactActivity.class);
					intent.putExtra("command", mCommand);
					intent.putExtra("imgPath", mPic);
					intent.putExtra("latlng", mLatlng);
					intent.putExtra("msgContent", mMsgContent);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 定位图标
			case R.id.zxchat_lbsshow_map_radar:
				// A fresh fix is requested only while the client is running; FOLLOWING mode then
				// centres the map on the user until a callback resets it to NORMAL.
				if (null != bdClient) {
					if (bdClient.isStarted()) {
						bdClient.requestLocation();
					}
				}

				MyLocationConfiguration config = new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.FOLLOWING, true,
						null);
				mBaiduMap.setMyLocationConfigeration(config);
				break;
			// 导航
			case R.id.zxchat_lbsshow_info_navigation:
				showPopupWindow();
				break;
			// These ids belong to the popup's views, which register this activity as their
			// listener in showPopupWindow.
			case R.id.photoGraph_textView :// 显示路线
				try {
					// Hiding clears the route at once. Showing only starts a search, and
					// IsPathShow becomes true when the result arrives.
					if (IsPathShow) {
						showOrHidePath(false);
					} else {
						showOrHidePath(true);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The popup is dismissed whether or not the toggle threw.
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
				break;
			case R.id.photoAlbum_textView : // 街景
				try {
					// The street view screen receives the target as two doubles, "lat" and "lng".
					Intent intent = new Intent(this, LBSShowPanoAcitivy.class);
					intent.putExtra("lat", targetPoint.latitude);
					intent.putExtra("lng", targetPoint.longitude);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "打开全景失败", Toast.LENGTH_SHORT).show();
				} finally {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}

				break;
			case R.id.cancel_textView :// 取消
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				break;
		}
	}

	private void locate() {
		// The client is created and registered only once. A running client is stopped first so
		// that start() applies the options again.
		if (null == bdClient) {
			bdClient = new LocationClient(mContext);

			bdClient.registerLocationListener(this);
		}

		if (bdClient.isStarted()) {
			bdClient.stop();
		}

		bdClient.setLocOption(option);
		bdClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		try {
			mLocation = location;
			if (FIRST_START_LOCAION) {
				FIRST_START_LOCAION = false;
			}

			// Re-runs the route state so a visible route is searched again from the new position.
			showOrHidePath(IsPathShow);
			if (circle != null && circle.isVisible()) {
				circle.remove();
			}
			// Latitude and longitude come from the fix; direction comes from the last sensor
			// reading.
			myLocationDataBuilder.latitude(location.getLatitude());
			myLocationDataBuilder.longitude(location.getLongitude());
			myLocationDataBuilder.direction(currentX);
			myLocationDataBuilder.accuracy(10);
			myLocationData = myLocationDataBuilder.build();
			mBaiduMap.setMyLocationData(myLocationData);
			MyLocationConfiguration config = new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true, null);
			mBaiduMap.setMyLocationConfigeration(config);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		try {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(this, "抱歉，未找到结果(路径搜索)", Toast.LENGTH_SHORT).show();
			}
			// With ambiguous start or end points, nothing is drawn and the map is left as it was.
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				// 起终点模糊，不绘制路线
			} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// The flag is read before showOrHidePath(false) resets it. The camera then fits
				// the route only when it first appears, and refreshes triggered by the sensor or
				// by new fixes keep the user's view.
				boolean wasShown = IsPathShow;
				// Clears the previous route and redraws the target marker before the new overlay
				// is added.
				showOrHidePath(false);
				DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
				// Only the first route line returned is drawn.
				overlay.setData(result.getRouteLines().get(0));// 设置一条驾车路线方案
				overlay.addToMap();
				if (!wasShown) {
					overlay.zoomToSpan();
				}
				IsPathShow = true;
			}
		} catch (Exception e) {
			// Any failure while drawing, such as an empty route list, leaves the route marked as
			// hidden.
			IsPathShow = false;
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {

	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult result) {

	}

	private void showOrHidePath(boolean isShow) {
		// Showing needs a position fix. Before the first fix nothing is searched and IsPathShow
		// stays false.
		if (isShow) {
			// 从当前位置到目标位置的驾车路线
			DrivingRoutePlanOption mDROption = new DrivingRoutePlanOption();
			if (mLocation != null) {
				mDROption.from(PlanNode.withLocation(new LatLng(mLocation.getLatitude(), mLocation.getLongitude())));
				mDROption.to(PlanNode.withLocation(targetPoint));
				// Asks for the route that takes the least time.
				mDROption.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST);
				RPS.drivingSearch(mDROption);
			}
		} else {
			// clear() removes every overlay, including the target marker, so the marker is added
			// back below.
			mBaiduMap.clear();
			IsPathShow = false;
			MarkerOptions olay = new MarkerOptions();
			olay.anchor(0.5f, 0.5f);
			olay.position(targetPoint);
			olay.icon(newMarker);
			mBaiduMap.addOverlay(olay);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The sensor is registered only between onStart and onStop, so heading updates stop while
		// the screen is hidden.
		mSensorListener.start();
		if (null == bdClient) {
			bdClient = new LocationClient(mContext);

			bdClient.registerLocationListener(this);
		}

		// On first launch locate() has already started the client, so this start is skipped.
		if (!bdClient.isStarted()) {
			bdClient.setLocOption(option);
			bdClient.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		bdMap.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		bdMap.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mSensorListener.stop();
		if (null != bdClient) {
			if (bdClient.isStarted()) {
				bdClient.stop();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bdMap.onDestroy();
		RPS.destroy();
		if (bdClient != null) {
			if (bdClient.isStarted()) {
				bdClient.stop();
			}
			// Unregistering stops this destroyed activity from receiving later fixes.
			bdClient.unRegisterLocationListener(this);
		}
	}

	// 显示popupwindow
	private void showPopupWindow() {

		// 创建图片存储文件夹
		String fileDir = Constant.STORAGE_IMAGE_PATH_STR;
		// 创建文件夹
		File dir = new File(fileDir);
		// Creates the image storage folder before the popup is shown.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		int screenwidth = getWindowManager().getDefaultDisplay().getWidth();
		// Popup height passed to the shared helper along with the full screen width.
		int height = 155;

		// 加载布局文件
		View poproot = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_photo_three_view, null);
		// 获取布局文件中的可点击的控件
		MyTextView showOrHidePath = (MyTextView) poproot.findViewById(R.id.photoGraph_textView);
		// The toggle label matches the current route state.
		if (IsPathShow) {
			showOrHidePath.setText("隐藏路线");
		} else {
			showOrHidePath.setText("显示路线");
		}
		showOrHidePath.setOnClickListener(this);

		MyTextView jiejing = (MyTextView) poproot.findViewById(R.id.photoAlbum_textView);
		jiejing.setText("街景");
		jiejing.setOnClickListener(this);

		MyTextView cancel = (MyTextView) poproot.findViewById(R.id.cancel_textView);
		cancel.setOnClickListener(this);

		// 创建一个PopupWindow对象
		mPopupWindow = cn.com.pelveno.fang_com.utils.Utils.ShowBottomPopupWindow(this, mPopupWindow, poproot, screenwidth, height, root);
		// On dismiss the field is cleared, so the next showPopupWindow passes null to the helper.
		cn.com.pelveno.fang_com.utils.Utils.setPopupWindowListener(new cn.com.pelveno.fang_com.utils.Utils.PopupWindowListener() {

			@Override
			public void myDissmiss() {
				mPopupWindow = null;
			}
		});

	}

	/**
	 * Registers for TYPE_ORIENTATION events at UI rate and forwards the azimuth, values[DATA_X],
	 * when it changes by more than 1 degree. lastX starts at 0.
	 */
	static class SensorListener implements SensorEventListener {

		private float lastX;

		private Sensor mSensor;

		private Context mContext;

		private OnOrientationListener mListener;

		private SensorManager sm;

		public SensorListener(Context context) {
			mContext = context;
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				float x = event.values[SensorManager.DATA_X];
				// lastX is updated only when the listener fires, so small steps add up until
				// they pass 1 degree. For example, moving from 10.0 to 10.8 stays silent, while
				// 10.0 to 11.2 fires. Crossing 359 to 0 counts as a large jump.
				if (Math.abs(x - lastX) > 1.0 && mListener != null) {
					mListener.updateOrientation(x);
					lastX = x;
				}
			}
		}

		// 启动sensor
		public void start() {
			// On a device without the sensor, mSensor stays null, nothing is registered and
			// updateOrientation never fires.
			sm = (SensorManager) mContext
					.getSystemService(Context.SENSOR_SERVICE);
			if (sm != null) {
				mSensor = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			}
			if (mSensor != null) {
				sm.registerListener(this, mSensor,
						SensorManager.SENSOR_DELAY_UI);
			}
		}

		// 停止sensor
		public void stop() {
			// Unregistering is guarded because sm is set only once start() has run.
			if (sm != null) {
				sm.unregisterListener(this);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		public void setmListener(OnOrientationListener mListener) {
			this.mListener = mListener;
		}

		public interface OnOrientationListener {
			public void updateOrientation(float x);
		}

	}

}
