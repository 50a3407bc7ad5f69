/*
 * Lets the user pick a place on a map and send it back to the caller as a snapshot image plus
 * coordinates, or shows their own position, depending on the "location" extra ("1" is send mode,
 * "0" is view mode). onStart calls locate, and each accepted fix in onReceiveLocation centres the
 * map and starts a reverse geocode; onGetReverseGeoCodeResult then fills the nearby-POI list. In
 * send mode, dragging the map refreshes that list, and the canUpdateList flag decides whether a
 * map move clears and reloads it. Typing in the search box runs a suggestion search, then one city
 * POI search per suggestion, whose results fill the search list. Pressing send crops a map
 * snapshot; onSnapshotReady passes it to returnResult, which draws the pin, saves a JPEG, sets the
 * result intent and finishes.
 */
package com.solvivo.zxchat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.solvivo.zxchat.adapter.LBSAroundAdapter;
import com.solvivo.zxchat.adapter.LBSSearchPoiAdapter;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * LBS发送位置功能类 流程 : 1.定位到当前位置 2.获取附件热点在地图上显示 3.点击附件热点切换地图位置
 */
public class LBSSendActivity extends InitActivity implements
		View.OnClickListener, BDLocationListener,
		BaiduMap.OnMapStatusChangeListener,
		OnGetGeoCoderResultListener,
		OnGetSuggestionResultListener,
		AdapterView.OnItemClickListener,
		BaiduMap.SnapshotReadyCallback{
	private static final String TAG = "LBSSendActivity";
	/**
	 * Message code the handler uses to add the view-mode marker once a fix arrives.
	 */
	private static final int DINGWEICHENGGONG = 2046;
	/**
	 * "1" selects the send layout and the draggable pin. Any other value gets the viewing layout.
	 * The marker and the one-item list apply only when the value is exactly "0".
	 */
	private String locationfrom;
	private MapView bdMap;
	private BaiduMap mBaiduMap;
	private ListView addr_listView;
	private ImageView position_iv, map_market,process_iv;
	private XListView search_listview;
	private ImageButton ib_back;
	private RelativeLayout rl_map,rl_search,zxchat_lbssend_title;
	private MyTextView tv_sendLocation;
	private Button btn_cancle;
	/**
	 * Mutable copy of the pin drawable. It is shown as the fixed centre pin in send mode and drawn
	 * onto the centre of the snapshot in returnResult.
	 */
	private Bitmap market;
	/**
	 * pageModel is 0 for the map page and 1 for the search page. It starts at 0 and is changed
	 * only by showMapOrSearch.
	 */
	private int heightMarket, pageModel;
	private MyLocationData.Builder myLocationDataBuilder;
	private LocationClient bdClient;
	/**
	 * Obtained from the application class. initEvent turns on address and POI-list results on it,
	 * and locate passes it to the client with setLocOption.
	 */
	private LocationClientOption option = AppAplication.getSelf().getLocationClientOption();
	/**
	 * locationPicPath is the folder for saved snapshots, chosen in initData. city is the saved
	 * fallback used when the current fix has no city.
	 */
	private String locationPicPath,city;
	private EditText et_search;
	private ImageView iv_search_del,zxchat_lbssend_search_iv_del;

	private InputMethodManager imm;
	private RelativeLayout zxchat_lbssend_list_rl;

	/** 附近热点 */
	private LBSAroundAdapter mAdapter;
	/**
	 * Handed to the nearby adapter whenever the list must show nothing.
	 */
	private List<PoiInfo> emptyList = new ArrayList<>();

	/** 搜索列表 */
	private List<PoiInfo> sPoiList;
	/**
	 * Shares sPoiList with the search adapter. The list is cleared on entering the search page and
	 * on every text change, and filled by MyPoiSearchCallBack.
	 */
	private LBSSearchPoiAdapter sAdapter;
	
	private MyProgressDialog dialog;
	private AlertDialog gpsDialog;

	/** 当前定位的数据 */
	private BDLocation mLocationBean = new BDLocation();
	private SuggestionSearch sug;
	/** 存放搜索的key */
	private HashSet<String> searchKeySet = new HashSet<String>();
	/** 选中的item */
	private PoiInfo search_selected;
	/** 是否更新附近热点列表(防止重复更新) */
	private boolean canUpdateList = true;
	/** 是否第一次定位到当前位置 */
	private boolean isFirstLocate = true;

	private GeoCoder geoCoder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		locationfrom = getIntent().getStringExtra("location");
		if ("1".equals(locationfrom)) {
			setContentView(R.layout.activity_zxchat_lbssend);// 发送

		} else {
			setContentView(R.layout.activity_zxchat_lbssend1);// 中间(查看地理位置)
			
		}		

		initView();
		initEvent();
		initData();
		locationServiceIsOpen();

	}

	/** 判断是否打开了GPS定位功能 */
	private void locationServiceIsOpen() {
		/*	定位方式：GPS_PROVIDER【gps】，NETWORK_PROVIDER【基站】 */
		LocationManager 	locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);

		// Only the GPS provider is checked, so the prompt appears even when network location is
		// on.
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);//获取gps信息
		// The null check keeps a single prompt at a time. Both dialog buttons reset the field to
		// null after dismissing it.
		if (!gps && gpsDialog == null) {//!gps没打开定位功能
			AlertDialog.Builder builder = new AlertDialog.Builder(LBSSendActivity.this);
			View customView = View.inflate(LBSSendActivity.this, R.layout.zxchat_chat_location_is_dialog, null);
			TextView btnSetting = (TextView) customView.findViewById(R.id.tv_setting);
			TextView btnCancle = (TextView) customView.findViewById(R.id.tv_cancle);
			
			// Both buttons are routed to onClick, which tells them apart by the ids tv_setting and
			// tv_cancle.
			btnSetting.setOnClickListener(LBSSendActivity.this);
			btnCancle.setOnClickListener(LBSSendActivity.this);
			
			gpsDialog = builder.create();
			gpsDialog.setView(customView);
			gpsDialog.show();
		}
	}
	/**
	 * Looks up every view and sets the title bar and search-bar text. Wording depends on
	 * locationfrom: "位置" in send mode, "我的位置" otherwise.
	 */
	private void initView() {
		bdMap = (MapView) findViewById(R.id.zxchat_lbssend_mapview);//百度的控件
		mBaiduMap = bdMap.getMap();
		
		rl_map = (RelativeLayout) findViewById(R.id.zxchat_lbssend_map_rl);//百度地图layout
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		
		zxchat_lbssend_title = (RelativeLayout) findViewById(R.id.zxchat_lbssend_title);
		
		process_iv = (ImageView) findViewById(R.id.zxchat_lbssend_listview_iv);//加载动画
		addr_listView = (ListView) findViewById(R.id.zxchat_lbssend_addr_listview);//附近热点
		// The loading image stands in for the nearby list whenever its adapter is empty, for
		// example while a reverse geocode is in flight after clearListView.
		addr_listView.setEmptyView(process_iv);
		
		
		map_market = (ImageView) findViewById(R.id.zxchat_lbssend_map_market);//地图下方的大小蓝色水滴坐标
		map_market.setScaleType(ImageView.ScaleType.CENTER);
		
		
		
		search_listview = (XListView) findViewById(R.id.zxchat_lbssend_search_listview);//搜索列表
		position_iv = (ImageView) findViewById(R.id.zxchat_lbssend_map_position);//定位回到当前


		{
			ib_back = (ImageButton) findViewById(R.id.title_left_imageButton);//后退
			ib_back.setVisibility(View.VISIBLE);
			ib_back.setBackgroundResource(R.drawable.back_click);
			
			MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView);//标题
			title.setVisibility(View.VISIBLE);
			if ("1".equals(locationfrom)) {                    //标题与右上角
				title.setText("位置");
			}else{
				title.setText("我的位置");
			}
			// The right-hand title text acts as the send button. onClick ignores it while it is
			// hidden on the search page.
			tv_sendLocation = (MyTextView) findViewById(R.id.name_title_right_textView);
			tv_sendLocation.setVisibility(View.VISIBLE);
			tv_sendLocation.setTextColor(Color.WHITE);
			tv_sendLocation.setText("发送");
		}


		{
			//顶部搜索
			et_search = (EditText) findViewById(R.id.zxchat_lbssend_search_et);
			Window window=getWindow();
			// Resolves the same id as iv_search_del below. The watcher only toggles the clear
			// icon; the TextListener added in initEvent runs the searches.
			zxchat_lbssend_search_iv_del = (ImageView) window.findViewById(R.id.zxchat_lbssend_search_iv_del);
			et_search.setHint("搜索地点");
			et_search.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if(s.length() > 0){
						zxchat_lbssend_search_iv_del.setVisibility(View.VISIBLE);
					}else{
						zxchat_lbssend_search_iv_del.setVisibility(View.GONE);
					}
				}
			});

			btn_cancle = (Button) findViewById(R.id.zxchat_lbssend_search_btn_cancel);
			btn_cancle.setText("取消");
			iv_search_del = (ImageView) findViewById(R.id.zxchat_lbssend_search_iv_del);
		}
		zxchat_lbssend_list_rl = (RelativeLayout) findViewById(R.id.zxchat_lbssend_list_rl);
	}

	/**
	 * Wires click, touch, map, location, geocoder and suggestion listeners, sets the map to zoom
	 * 15 with the location layer on, and configures the shared location options.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initEvent() {
		
		tv_sendLocation.setOnClickListener(this);//点击发送 
		ib_back.setOnClickListener(this);//点击 返回
		
		et_search.setOnClickListener(this);//点击 搜索
		et_search.addTextChangedListener(new TextListener());//搜索
		iv_search_del.setOnClickListener(this);//点击 删除
		btn_cancle.setOnClickListener(this);//点击 取消
		
		bdMap.showZoomControls(false);// 隐藏控制按钮
		mBaiduMap.setMyLocationEnabled(true);// 地图定位图层
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.animateMapStatus(mapStatusUpdate);// 设置地图zoom到15
		
		// Created here so that the client exists before onStart calls locate. locate creates one
		// itself only if this field is still null.
		bdClient = new LocationClient(mContext);
		position_iv.setOnClickListener(this);
		
		
		geoCoder = GeoCoder.newInstance();//逆地理编码
		sug = SuggestionSearch.newInstance();//地点模糊查询
		sug.setOnGetSuggestionResultListener(this);

		bdClient.registerLocationListener(this);// 定位监听
		mBaiduMap.setOnMapStatusChangeListener(this);// 地图拖动监听
		geoCoder.setOnGetGeoCodeResultListener(this);// 地理反编码监听
		addr_listView.setOnItemClickListener(this);// 附近热点点击监听
		search_listview.setOnItemClickListener(this);// 搜索列表点击监听
		// Paging is turned off, so all results from every POI search appear in one list.
		search_listview.setPullLoadEnable(false);
		search_listview.setPullRefreshEnable(false);
		// Any touch-down on the search results hides the keyboard. Returning false lets the list
		// still scroll and deliver item clicks.
		search_listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (imm.isActive(et_search))
						imm.hideSoftInputFromWindow(
								et_search.getApplicationWindowToken(), 2);
				}
				return false;
			}
		});

		// Set before onStart runs locate, so the first request already asks for an address and a
		// POI list.
		option.setIsNeedAddress(true);
		option.setIsNeedLocationPoiList(true);

	}

	/**
	 * Loads the saved city and the pin bitmap, creates both adapters and the sending dialog, and
	 * chooses the snapshot folder.
	 */
	private void initData() {
		city = getSharedPreferences("user_data", MODE_PRIVATE).getString("city", "");
		
		// The copy is mutable; returnResult only reads its size and draws it onto the snapshot.
		market = BitmapFactory.decodeResource(getResources(), R.drawable.lbs_market).copy(Bitmap.Config.ARGB_4444, true);
		
		heightMarket = market.getHeight();
		// Only send mode shows the fixed centre pin. View mode instead gets a map marker from the
		// handler.
		if("1".equals(locationfrom)){
			map_market.setImageBitmap(market);
		}

		mAdapter = new LBSAroundAdapter(mContext);// 附近热点
		addr_listView.setAdapter(mAdapter);

		sPoiList = new ArrayList<>();//搜索列表
		sAdapter = new LBSSearchPoiAdapter(mContext, sPoiList);
		search_listview.setAdapter(sAdapter);

		myLocationDataBuilder = new MyLocationData.Builder();

		dialog = new MyProgressDialog(mContext, false, "正在发送...");//加载
		
		// When external storage reports mounted, snapshots go under its cache folder; otherwise
		// they go to the app's private files directory.
		if(Environment.MEDIA_MOUNTED.endsWith(Environment.getExternalStorageState())){
			locationPicPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Solvivo_home/cache/mm_pic_cache";
		}
		else{
			locationPicPath = getFilesDir().getAbsolutePath();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			finish();
			break;
		case R.id.zxchat_lbssend_search_btn_cancel:
			showMapOrSearch(0);
			break;
		case R.id.zxchat_lbssend_search_iv_del:
			et_search.setText("");
			break;
		case R.id.zxchat_lbssend_search_et:
			showMapOrSearch(1);
			break;
		// Recentres on the client's last known location without waiting for a new fix, and does
		// nothing if there is none. canUpdateList is cleared so the FOLLOWING-mode move does not
		// wipe the list; the reverse geocode below then reloads it once.
		case R.id.zxchat_lbssend_map_position:
			if (bdClient != null) {
				try {
					BDLocation last = bdClient.getLastKnownLocation();
					if (last == null) {
						break;
					}
					mLocationBean = last;
					myLocationDataBuilder.latitude(mLocationBean.getLatitude());
					myLocationDataBuilder.longitude(mLocationBean.getLongitude());
					mBaiduMap.setMyLocationData(myLocationDataBuilder.build());
					MyLocationConfiguration config = new MyLocationConfiguration(
							MyLocationConfiguration.LocationMode.FOLLOWING, true, null);
					mBaiduMap.setMyLocationConfigeration(config);
					canUpdateList = false;
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
							.location(new LatLng(mLocationBean
									.getLatitude(), mLocationBean
									.getLongitude())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.name_title_right_textView://点击发送
			/************************** 点击了发送按钮 **************************/
			if (tv_sendLocation.getVisibility() == View.VISIBLE) {
				if(dialog.isShowing()){
					dialog.cancel();
				}
				dialog.show();//加载
				
				// Hiding the location dot and clearing overlays leaves only map tiles in the
				// snapshot; returnResult draws the pin itself.
				mBaiduMap.setMyLocationEnabled(false);//隐藏定位图层(蓝色水滴)
				mBaiduMap.clear();//清空所有坐标

				// 获取地图中心区域(截取的大小)
				int w = bdMap.getWidth();
				int h = bdMap.getHeight();
				int wh = dip2px(mContext, 229);// 图片宽
				int hh = dip2px(mContext, 133);// 图片高

				// 截图
				Rect tagrget = new Rect((w - wh) / 2, (h - hh) / 2,
						(w + wh) / 2, (h + hh) / 2);
				// Asynchronous call; the cropped bitmap arrives in onSnapshotReady.
				mBaiduMap.snapshotScope(tagrget, this);//返回截图
			}
			break;
		case R.id.tv_cancle:
			
			if(gpsDialog.isShowing() && gpsDialog != null){
				gpsDialog.dismiss();
				gpsDialog = null;
			}
			break;
		case R.id.tv_setting:
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// Request code 0. On return, onActivityResult restarts locating.
			startActivityForResult(intent, 0);
			if(gpsDialog.isShowing() && gpsDialog != null){
				gpsDialog.dismiss();
				gpsDialog = null;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the search page, Back returns to the map page instead of closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && pageModel == 1)// 后退键
		{
			showMapOrSearch(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every return to the foreground, because onStop stops the client.
		locate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the activity lifecycle to the map view, as the map SDK requires.
		bdMap.onResume();
		bdMap.requestFocus(View.FOCUS_DOWN);
	}

	@Override
	protected void onPause() {
		super.onPause();
		bdMap.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (bdClient != null && bdClient.isStarted()) {
			bdClient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters and destroys the SDK objects created in initEvent so they do not keep
		// calling back into a finished activity.
		bdClient.unRegisterLocationListener(this);
		sug.destroy();
		geoCoder.destroy();
		bdMap.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		Utils.hideSoftKeyBoard(this);
	}

	/**
	 * Re-applies the options on each call. A running client is asked for a fresh fix, and a
	 * stopped one is started. Either way the result arrives in onReceiveLocation.
	 */
	private void locate() {
		if (bdClient == null) {
			bdClient = new LocationClient(mContext);
			bdClient.registerLocationListener(this);// 定位监听
		}
		bdClient.setLocOption(option);// 请求定位

		if (bdClient.isStarted()) {
			bdClient.requestLocation();// 定位坐标
		} else {
			bdClient.start();
		}
	}

	/**
	 * 更改页面显示模式
	 * 
	 * @param index
	 *            0：地图页 ；1：搜索页
	 */
	private void showMapOrSearch(int index) {
		// Only the transitions 0 to 1 and 1 to 0 do anything. Asking for the page already showing
		// leaves everything unchanged.
		if (pageModel == 0 && index == 1) {// 变为搜索页
			btn_cancle.setVisibility(View.VISIBLE);// 取消按钮 显示
			rl_map.setVisibility(View.GONE);//百度地图不显示
			tv_sendLocation.setVisibility(View.GONE);//发送按钮不显示
			addr_listView.setVisibility(View.GONE);//定位列表不显示
			// Clears results left from an earlier search before the list becomes visible.
			sPoiList.clear();
			sAdapter.notifyDataSetChanged();
			search_listview.setVisibility(View.VISIBLE);//搜索列表显示
			
			pageModel = 1;
			et_search.setFocusableInTouchMode(true);//可搜索
			et_search.requestFocus();

			imm.showSoftInput(et_search, 1);

		} else if (pageModel == 1 && index == 0) {// 变为地图页
			btn_cancle.setVisibility(View.GONE);
			rl_map.setVisibility(View.VISIBLE);
			tv_sendLocation.setVisibility(View.VISIBLE);
			
			search_listview.setVisibility(View.GONE);
			addr_listView.setVisibility(View.VISIBLE);
			if(addr_listView.getAdapter().getCount() > 0){
				addr_listView.smoothScrollToPosition(0);
			}
			pageModel = 0;
			// Clearing the text fires TextListener, which empties the results and the key set, so
			// late POI callbacks from the old query are discarded.
			et_search.setText(null);//不可搜索
			et_search.setFocusableInTouchMode(false);
			et_search.clearFocus();

			
			imm.hideSoftInputFromWindow(et_search.getApplicationWindowToken(),
					2);//隐藏软键盘
		}
	}

	/*************************** 百度定位监听 *************************************/
	@Override
	public void onReceiveLocation(final BDLocation location) {
		// Accepts only GPS, network, offline and cached fix types. Any other type produces only a
		// failure toast, and the map stays as it was.
		try {
			final int i = location.getLocType();
			if (i == BDLocation.TypeGpsLocation
					|| i == BDLocation.TypeNetWorkLocation
					|| i == BDLocation.TypeOffLineLocation
					|| i == BDLocation.TypeCacheLocation) {
				
				// Removes earlier markers so repeated fixes do not stack pins.
				mBaiduMap.clear();
				mBaiduMap.setMyLocationEnabled(true);
				mLocationBean = location;
				LogManagerControl.ShowLog(TAG, mLocationBean.toString(), "i");
				
				myLocationDataBuilder.latitude(location.getLatitude());
				myLocationDataBuilder.longitude(location.getLongitude());
				mBaiduMap.setMyLocationData(myLocationDataBuilder.build());
				
				// NORMAL mode shows the dot without making the map follow later fixes.
				MyLocationConfiguration config = new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.NORMAL, true, null);
				
				mBaiduMap.setMyLocationConfigeration(config);

				// In view mode, the marker is added through the handler message rather than
				// directly.
				if("0".equals(locationfrom)){
					LatLng ll = new LatLng(location.getLatitude(),location.getLongitude());

					Message msg = new Message();
					msg.what = DINGWEICHENGGONG;
					msg.obj = ll;
					handler.sendMessage(msg);
				}
				
				// 移动地图中心点
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newLatLng(new LatLng(location.getLatitude(),location.getLongitude())));
				
				
				// 附件热点
				geoCoder.reverseGeoCode((new ReverseGeoCodeOption()).location(new LatLng(
						location.getLatitude(), location.getLongitude())));
				
				if("1".equals(locationfrom)){
					canUpdateList = true;
				}else{
					canUpdateList = false;
				}

			}else {
				Toast.makeText(LBSSendActivity.this, getResources().getString(R.string.toast_loaction_fail), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Created on the thread that constructs the activity, so handleMessage runs on the UI thread
	 * and can add overlays.
	 */
	private Handler handler = new Handler() {    //更新ui
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {



			switch (msg.what) {
			// Adds a fixed, non-draggable marker at the LatLng carried in msg.obj.
			case DINGWEICHENGGONG:
				/*************************** 标注信息 **************************************/
				LatLng point = (LatLng) msg.obj;
				//构建Marker图标
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.lbs_market2);
				//构建MarkerOption，用于在地图上添加Marker
				OverlayOptions option = new MarkerOptions()
				.position(point)
				.icon(bitmap)
				.zIndex(0)
				.draggable(false);
				//在地图上添加Marker，并显示
				mBaiduMap.addOverlay(option);

				break;
			}

		}
	};

	/*************************** 百度地图的状态监听 *************************************/

	@Override
	public void onMapStatusChange(MapStatus arg0) {
	}
	/**
	 * Example in send mode: tapping a nearby POI sets the flag false, so this move skips the
	 * reverse geocode and then sets it true, so the next drag reloads. In view mode the flag ends
	 * false after every move.
	 */
	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		try {
			if (canUpdateList) {
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(status.target));
			}
			if("1".equals(locationfrom)){
				canUpdateList = true;
			}else{
				canUpdateList = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onMapStatusChangeStart(MapStatus status) {
		// Empties the list when a user drag begins, so the item selected for the old centre cannot
		// be sent for the new one.
		if (canUpdateList) {
			clearListView();
		}
	}

	/*************************** 百度地址与经纬度转换 *************************************/

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult res) {
		try {
			if (res == null) {
				
				mAdapter.setList(emptyList);
				mAdapter.notifyDataSetChanged();
				return;
			}
			List<PoiInfo> poiList = res.getPoiList();
			if (poiList != null && poiList.size() > 0) {
				// A tapped search result is moved to the top and made the selection. Any entry
				// with the same name and address is removed first so it is not listed twice.
				if (search_selected != null) {
					PoiInfo reffer = null;
					for (PoiInfo per : poiList) {
						if (search_selected.name.equals(per.name) && search_selected.address.equals(per.address)) {
							reffer = per;
							break;
						}
					}
					if (reffer != null) {
						poiList.remove(reffer);
					}

					poiList.add(0, search_selected);
				}
				// View mode keeps only the first POI.
				if("0".equals(locationfrom)){
					PoiInfo poiInfo = poiList.get(0);
					poiList.clear();
					poiList.add(poiInfo);
				}
				mAdapter.setList(poiList);
				// Index 0 becomes the default place that getSendLocation returns.
				mAdapter.setSelectedIndex(0);
				
				addr_listView.smoothScrollToPosition(0);
			} else {
				// Clearing sets the selected index to -1, so sending falls back to the raw
				// location.
				clearListView();
				Toast.makeText(mContext, "附近没有热点", Toast.LENGTH_SHORT).show();
			}
			
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so a tapped search result affects only the next reverse geocode.
			search_selected = null;
		}
	}

	/** 截图回调 */
	@Override
	public void onSnapshotReady(Bitmap img) {
		returnResult(img);
	}

	/** 选择热点或搜索结果 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Only send mode reacts to taps.
		if("1".equals(locationfrom)){
			try {
				mBaiduMap.clear();
				LatLng ll = null;
				// Taps are told apart by list: the nearby list's adapter is LBSAroundAdapter,
				// while the search list is an XListView.
				if (parent.getAdapter() instanceof LBSAroundAdapter) {// 当前定位附近的热点
					
					mAdapter.setSelectedIndex(position);
					mAdapter.notifyDataSetChanged();
					
					PoiInfo bean = (PoiInfo) mAdapter.getItem(position);
					canUpdateList = false;
					ll = bean.location;
				} else if (parent instanceof XListView) {//搜索后的热点
					
					// True here so the move reloads the nearby list around the result. The
					// following reverse geocode puts search_selected first.
					canUpdateList = true;
					search_selected = (PoiInfo) search_listview.getAdapter().getItem(position);
					ll = search_selected.location;
					
					showMapOrSearch(0);
				}
				MapStatus mMapStatus = new MapStatus.Builder().target(ll).build();
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				mBaiduMap.animateMapStatus(mMapStatusUpdate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/** 获取所要发送的位置 */
	private PoiInfo getSendLocation() {
		PoiInfo bean;
		try {
			int index = mAdapter.getSelectedIndex();
			if (index >= 0) {
				bean = (PoiInfo) mAdapter.getItem(index);
				if (bean != null) {
					return bean;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		bean = new PoiInfo();
		LatLng ll = null;

		if (mLocationBean != null){
			ll = new LatLng(mLocationBean.getLatitude(), mLocationBean.getLongitude());
			bean.name = TextUtils.isEmpty(mLocationBean.getAddrStr()) ? "附近没有热点" : mLocationBean
							.getAddrStr();
		} else {
			ll = mBaiduMap.getMapStatus().target;
			bean.name = "附近没有热点";
		}
		bean.location = ll;
		return bean;
	}

	/**
	 * 获取定制化画笔
	 * 
	 * @param styleType
	 *            0：文字底色蒙版；1：白色文字
	 */
	private Paint getCustomPaint(int styleType) {
		// Style 0 is black at alpha 153 (153/255, 60% opaque) for a text backdrop. Style 1 is
		// white 13 sp text. Any other value gives a default Paint.
		Paint p;
		switch (styleType) {
		case 0:
			// 获取文字底色
			p = new Paint();
			p.setAntiAlias(true);
			p.setColor(Color.BLACK);
			p.setAlpha(153);
			p.setStyle(Paint.Style.FILL);
			return p;
		case 1:
			p = new Paint();
			p.setAntiAlias(true);
			p.setColor(Color.WHITE);
			p.setTextSize(sp2px(mContext, 13));
			return p;
		default:
			return new Paint();
		}

	}

	/** 清空附近热点列表 */
	private void clearListView() {
		

		// Index -1 means nothing is selected, which sends getSendLocation to its fallback.
		mAdapter.setList(emptyList);
		mAdapter.setSelectedIndex(-1);
		mAdapter.notifyDataSetChanged();
	}

	/***************************返回消息*************************************/
	private void returnResult(Bitmap img) {
		// Builds the reply: resolves the place to send, draws the pin on the snapshot, saves it as
		// a JPEG and returns both to the caller.
		FileOutputStream fos = null;
		try {
			PoiInfo bean = getSendLocation();
			if (bean == null) {
				Toast.makeText(mContext, "发送地理位置失败！", Toast.LENGTH_SHORT).show();
				return;
			}

			// Snapshots may be immutable, so drawing happens on an RGB_565 copy.
			Bitmap bitmap = img.copy(Bitmap.Config.RGB_565, true);// 可修改的副本，用于绘制
			int x = bitmap.getWidth();
			int y = bitmap.getHeight();
			int marketx = market.getWidth();
			int markety = market.getHeight();
			// Places the pin's top-left corner so the pin is centred. Example: a 687x399 snapshot
			// and a 60x90 pin give (313,154).
			int centerx = (x - marketx) / 2;
			int centery = (y - markety) / 2;
			Canvas canvas = new Canvas(bitmap);
			Paint p = new Paint();
			p.setAntiAlias(true);
			canvas.drawBitmap(market, centerx, centery, p);

			// 文字大小预设
			float textSize = dip2px(mContext, 29);

			// 生成消息路径
			String backSrc = locationPicPath+"/location"+System.currentTimeMillis()+".jpg";
			checkDir(backSrc);

			fos = new FileOutputStream(backSrc);
			// Quality 60 trades size for detail. Both bitmaps are recycled right after and cannot
			// be used again.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			img.recycle();
			bitmap.recycle();

			Intent intent = new Intent(LBSSendActivity.this, ChatActivity.class);
			// "mylocation" is "false" in send mode and "true" otherwise.
			if("1".equals(locationfrom)){
				intent.putExtra("mylocation", "false");//点击发送地图
			}else{
				intent.putExtra("mylocation", "true");//点击发送地图
			}
			// Longitude comes first, for example "116.40;39.91". The title extra is
			// "name;address".
			intent.putExtra("latlng", bean.location.longitude + ";" + bean.location.latitude);
			intent.putExtra("img", backSrc+"");
			intent.putExtra("title", bean.name+";"+bean.address);

			LogManagerControl.ShowLog(TAG, "backresult= latlng:" + intent.getStringExtra("latlng")
							+ "  src:" + backSrc + " name:" + bean.name + "  addr:" + bean.address , "i");
			
			LBSSendActivity.this.setResult(Activity.RESULT_OK, intent);
			
			fos.close();
			LBSSendActivity.this.finish();
			
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "发送位置失败", Toast.LENGTH_SHORT).show();
			return;
		} finally {
			// Runs on every exit, including the early return and failures, so the sending dialog
			// never stays open.
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		}
	}

	/**
	 * 根据给定的字符串和画笔及文字统计先画出完整的内容，如果控件长度不能画完，就绘制省略号，具体为...
	 * 
	 * @param str
	 * @param p
	 * @param with
	 * @return ""或原字符串或相应长度的字符串
	 */
	public String getDrawStr(String str, Paint p, float with) {
		// Returns str if it fits in the width. Otherwise it drops characters from the end until
		// prefix plus "..." measures strictly below the width, and returns only "..." if no prefix
		// fits. Example: with room for about 5 characters, "ABCDEFGH" becomes "ABCDE...".
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		if (p.measureText(str) < with) {
			return str;
		}
		for (int i = str.length(); i > 0; i--) {
			String subStr = str.substring(0, i) + "...";
			if (p.measureText(subStr) < with) {
				return subStr;
			}
		}
		return "...";
	}

	/**
	 * Creates any missing parent directories of the given file path. Failures are only printed, so
	 * a later open fails instead.
	 */
	private void checkDir(String filename) {
		try {
			if (filename.contains(File.separator)) {
				String dir = filename.substring(0, filename.lastIndexOf('/'));
				File file = new File(dir);
				if (file != null && !file.exists()) {
					file.mkdirs();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rounds to the nearest pixel. Example: 229 dp at density 2.75 is 629.75, plus 0.5 gives 630.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Uses scaledDensity so the user's font size setting counts. Example: 13 sp at 3.0 is 39, plus
	 * 0.5 is 39.5, which truncates to 39.
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/***************************地址模糊查询*************************************/
	@Override
	public void onGetSuggestionResult(SuggestionResult arg0) {
		// Starts one city POI search per suggestion, each with its own callback carrying the key.
		// Results from all of them are appended to the same list in arrival order. Any exception
		// thrown here ends the loop without feedback.
		try {
			List<SuggestionResult.SuggestionInfo> sList = arg0.getAllSuggestions();
			for (SuggestionResult.SuggestionInfo per : sList) {
				searchKeySet.add(per.key);
				PoiSearch poiSearch = PoiSearch.newInstance();
				PoiCitySearchOption pso = new PoiCitySearchOption();
				pso.city(per.city);
				pso.keyword(per.key);
				poiSearch.setOnGetPoiSearchResultListener(new MyPoiSearchCallBack(per.key,poiSearch));
				poiSearch.searchInCity(pso);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Remembers which suggestion key and which PoiSearch it belongs to. Results are kept only
	 * while that key is in searchKeySet. The search instance is destroyed once its result arrives.
	 */
	class MyPoiSearchCallBack implements OnGetPoiSearchResultListener {
		String tempKey;
		PoiSearch tempPoiSearch;

		public MyPoiSearchCallBack(String key, PoiSearch poiSearch) {
			this.tempKey = key;
			this.tempPoiSearch = poiSearch;
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult arg0) {

		}

		@Override
		public void onGetPoiResult(PoiResult arg0) {
			if (searchKeySet.contains(tempKey)) {
				if (arg0.getAllPoi() != null) {
					for (PoiInfo per : arg0.getAllPoi()) {
						sPoiList.add(per);
					}
					sAdapter.notifyDataSetChanged();
				}
			}
			tempPoiSearch.destroy();
		}

	}

	/**
	 * Saves the text before each edit. Every edit clears the results and key set; a new suggestion
	 * request is made only when the text is non-empty and differs from before.
	 */
	private class TextListener implements TextWatcher {
		String before;

		public TextListener() {
			super();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			before = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				sPoiList.clear();
				searchKeySet.clear();
				sAdapter.notifyDataSetChanged();
				if (s == null
						|| s.toString().length() == 0
						|| s.toString().equals(before)) {
					return;
				}
				SuggestionSearchOption sso = new SuggestionSearchOption();
				
				// Prefers the city of the current fix and falls back to the one saved in
				// preferences.
				sso.city(TextUtils.isEmpty(mLocationBean.getCity()) ? city : mLocationBean.getCity());
				sso.keyword(s.toString());

				sug.requestSuggestion(sso);
			} catch (Exception e) {
				Toast.makeText(mContext, "搜索失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Leaves only onTextChanged for subclasses to implement.
	 */
	protected abstract class SimpleTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * Both callbacks do nothing; pulling to refresh or load more is turned off on the search list.
	 */
	class mXListViewLoadMore implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		bdMap.onResume();
		bdMap.requestFocus(View.FOCUS_DOWN);
		bdClient.start();
		locate();
	}
}
