/*
 * Loads one screen of business items for a menu entry picked on an earlier screen and shows them
 * as swipeable pages under a tab strip. The typeCode, menuName and matterType extras from the
 * starting Intent drive both the request and the page adapter. The request runs on a worker
 * thread, which builds DES-encrypted parameters, posts them, then decrypts and parses the reply
 * into mTransBean. The worker never touches views directly; it posts message codes to the
 * main-thread handler, which shows toasts, closes the dialog or pull-refresh header, and builds
 * the pages. Pull-down refresh and a RESULT_OK return from a child screen both repeat the same
 * request.
 */
package cn.com.pelveno.fang_com.beta_content.generalleader_ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.fragment.ZoneSecondBusiFragment;
import cn.com.pelveno.fang_com.beta_content.iwidgets.PagerLabelSwitchAdapter;
import cn.com.pelveno.fang_com.beta_content.iwidgets.TabPageIndicator;
import cn.com.pelveno.fang_com.beta_content.protocol.TransactionBean;
import cn.com.pelveno.fang_com.beta_content.protocol.TransactionContentBean;
import cn.com.pelveno.fang_com.beta_content.protocol.TransactionMainItemsBean;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.PullToRefreshView;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 综合管理二级页面，执行业务板块
 */

public class GeneralZoneSecondBusinessActivity extends FragmentActivity
		implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private Context mContext;
	private static final String TAG = "GeneralZoneSecondBusinessActivity";
	private PullToRefreshView pullToRefreshView;
	/**
	 * True only while a pull-down refresh is in progress; it stops requestData from showing the
	 * modal dialog and tells finishRefresh to close the header.
	 */
	private boolean isDownRefresh = false;
	private MyProgressDialog myProgressDialog; // 等待框
	private TransactionBean mTransBean;
	private ArrayList<ZoneSecondBusiFragment> mFragmentList;
	private int fragmentNum;// 有多少个二级分页
	/**
	 * Copied from the starting Intent in initData; typeCode and matterType are sent to the server,
	 * and menuName and matterType go to the page adapter and tab indicator.
	 */
	private String mTypeCode, mMenuName, mMatterType;// 接口请求需要必要参数(二级分页是依赖一级标题跳转过来而必须携带的数据值)
	/**
	 * Message codes sent from the worker thread to the handler; each one selects a single branch
	 * of handleMessage.
	 */
	private static final int ISNOT_ANALYSIS_JSON_MSG = 1;
	private static final int ISOK_ANALYSIS_JSON_MSG = 2;
	private static final int NET_NO_CONNECTION_MSG = 3;
	private static final int SHOW_DIALOG_MSG = 4;
	private static final int FINISH_DIALOG_MSG = 5;
	private static final int FINISH_REFRESH_MSG = 11;
	/**
	 * Set by isParserTransactionJson: 1 means the server code was "0", 2 means code "7", and 0
	 * means any other failure, for which no toast is shown.
	 */
	private int mParserFailFlag = 0; // 0代表未知情况
	/**
	 * Read by the NET_NO_CONNECTION_MSG branch: "1" picks the no-network toast, anything else the
	 * connection-failed toast.
	 */
	private String server_status = "2";
	/**
	 * Width of the tab indicator, captured once after its first layout; the arrow thresholds in
	 * the touch listener are all fractions of it.
	 */
	private int mScrollViewOccupyScreen;// 滚动界面所占据屏幕尺寸（pix），比如水平滚动tab，所占据整个屏幕的尺寸
	private int mFirstScrollDistance;// XView滚动距离
	/**
	 * Scroll offset of the tab indicator at the previous touch event, compared with the current
	 * one to tell a left push from a right push.
	 */
	private int mScrollDistance = 0;// XView先前滚动距离【每次重绘UI时是ScrollView滚动的值】
	/**
	 * Request code this screen uses for onActivityResult; a RESULT_OK reply with data under this
	 * code triggers a reload.
	 */
	public static final int GENERALZONESECONDBUSINESS_ACTIVITY_BACK_CODE = 0;

	private ImageView mForwardArrowIv;// 标题前箭头【“执行” “督办”】
	private ImageView mBackwardArrowIv;
	private TabPageIndicator mTabsPageIndicator;
	private ViewPager mViewPager;
	/**
	 * Hides the title bar before setContentView, as requestWindowFeature requires, then binds the
	 * views before initData so the request starts only once the views exist.
	 */
	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogManagerControl.ShowLog(TAG, "二级页面，开始时间System.currentTimeMillis()为" + System.currentTimeMillis(), "V");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zone_second_business);
		mContext = this;
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 *
	 */
	private void initView() {
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_click_file);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.leaders_business_second_pulltorefresh);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// The footer is removed because this screen loads no further pages; only pull-down refresh
		// is used.
		pullToRefreshView.removeFooterView();// 移除下拉更多
		mTabsPageIndicator = (TabPageIndicator) findViewById(R.id.zone_second_indicator);
		mViewPager = (ViewPager) findViewById(R.id.zone_second_pager);
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		Intent masterIntent = getIntent();
		// Assumes the caller always passes extras; getExtras returns null otherwise and the next
		// line would throw.
		Bundle masterBundle = masterIntent.getExtras();
		mTypeCode = masterBundle.getString("typeCode");// 二级接口需要参数【来自于一级数据】
		mMenuName = masterBundle.getString("menuName");// 二级接口需要参数【来自于一级数据】
		mMatterType = masterBundle.getString("matterType");// 二级接口需要参数【来自于一级数据】
		MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView);
		if (mMenuName != null) {
			title.setText(mMenuName);
		}
		title.setVisibility(View.VISIBLE);
		requestData();
	}

	/**
	 * Closes the pull-refresh header only if a pull-down started this request, then clears the
	 * flag so the next request shows the dialog again.
	 */
	private void finishRefresh() {
		if (isDownRefresh) {
			pullToRefreshView.onHeaderRefreshComplete();
			isDownRefresh = false;
		}
	}

	/**
	 * 判断当前过来的数据是否是符合业务的交易流程数据
	 * 
	 * @param json
	 * @return 如果是交易流程的json则返回true，否则返回false
	 */
	private boolean isParserTransactionJson(String json) {
		// Reset on every call so a stale failure reason from an earlier request is never shown.
		mParserFailFlag = 0;
		try {// 先解密
			JSONObject jsonObj = new JSONObject(json);
			String encryptedJson = jsonObj.getString("OAInterEncrypt");
			// If the reply has no OAInterEncrypt field or decryption throws, json keeps its raw
			// value and is parsed as is.
			json = DESUtils.decrypt(encryptedJson, Constant.APP_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mTransBean = new TransactionBean();
		// 再解析
		mTransBean = JsonParser.json2Bean(json, TransactionBean.class);
		if (mTransBean != null) {
			// 1.是都为回调后的值，分别是请求数据成功code,失败,user异常
			if ("0".equals(mTransBean.getCode())) {// 请求数据失败，提示
				mParserFailFlag = 1;
				return false;
			} else if ("1".equals(mTransBean.getCode())) {// json数据正常，parser才正常,才会更新UI
				return true;
			} else if ("7".equals(mTransBean.getCode())) {// 账号在其他设备登录，重新登录
				mParserFailFlag = 2;
				finishDialog();
				Utils.userLogined(mContext);
				return false;
			} else if ("-50".equals(mTransBean.getCode())) {// 跳转登录页面
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
		}
		// Reached for a null bean, for code "-50" and for any unrecognized code.
		return false;
	}

	/**
	 * 请求网络数据
	 * 
	 */
	private void requestData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// During a pull-down refresh the header already shows progress, so the modal
				// dialog is skipped.
				if (!isDownRefresh) {
					handler.sendEmptyMessage(SHOW_DIALOG_MSG);
				}
				Map<String, String> pairs = new HashMap<String, String>();
				SharedPreferences userInfoShare = null;
				int i = 0;
				// When the in-memory user id is empty, it is reloaded from the private "user_data"
				// preferences and cached back into Constant for later requests.
				if (TextUtils.isEmpty(Constant.USER_ID)) {// 为空时从本地读取
					if (i == 0) {
						userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					}
					Constant.USER_ID = userInfoShare.getString("useId", "");
				}
				if (TextUtils.isEmpty(Constant.DEVICEID)) {
					Constant.DEVICEID = Utils.getDeviceId(mContext);
				}
				pairs.put("deviceId", Constant.DEVICEID);
				pairs.put("resourceIdRsa", Constant.USER_ID);
				{
					pairs.put("typeCode", mTypeCode);// 二级接口需要参数【来自于一级数据】
					pairs.put("isStatus", mMatterType);// 二级接口需要参数【来自于一级数据】
				}
				pairs.put("token", Constant.ACCESSTOKEN);
				UtilsLog.e("xxxx", "-----从业务进高管空间二级页面接口-----");
				// The whole parameter map is serialized to JSON and DES-encrypted with
				// Constant.APP_CODE; only the ciphertext is posted, under the single key
				// OAInterEncryptPara. If encryption throws, the map stays empty and is posted that
				// way.
				String jsonData = new Gson().toJson(pairs);
				// 为了隐私的安全性，自定义请求参数，只隐藏在OAInterEncryptPara里面
				Map<String, String> encrypPairs = new HashMap<String, String>();
				String encrypPara;
				try {
					encrypPara = DESUtils.encrypt(jsonData, Constant.APP_CODE);
					encrypPairs.put("OAInterEncryptPara", encrypPara);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				String url = Constant.PETFINET_TYPE + Constant.GET_EXECUTIVE_BUSINESS_DATA;
				LogManagerControl.ShowLog(TAG, "url= " + url, "V");
				// The sentinel strings "NO_CONNECTION" and "CONNECTION_FAIL" stand in for the
				// response body so the one comparison chain below can pick the branch.
				String json = "";
				if (Utils.isHaveInternet(mContext)) {
					try {
						json = HttpApi.postRequest(url, encrypPairs);
					} catch (Exception e) {
						e.printStackTrace();
						json = "CONNECTION_FAIL";
					}
				} else {
					json = "NO_CONNECTION";
				}
				LogManagerControl.ShowLog(TAG, "reponse json=" + json, "V");
				// Each failure path sends three messages in order: a toast, then a dialog close,
				// then a header close, so whichever indicator is showing is cleared.
				if ("NO_CONNECTION".equals(json)) {
					server_status = "1";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					handler.sendEmptyMessage(FINISH_REFRESH_MSG);
					LogManagerControl.ShowLog(TAG, "无网络", "V");
				} else if ("CONNECTION_FAIL".equals(json)) {
					// 连接服务器失败
					server_status = "2";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					handler.sendEmptyMessage(FINISH_REFRESH_MSG);
					LogManagerControl.ShowLog(TAG, "连接服务器失败", "V");
				} else {
					boolean parserTransFlag = isParserTransactionJson(json);
					if (parserTransFlag) {
						// 成功,更新UI,
						handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
					} else {
						// 停止刷新
						handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						handler.sendEmptyMessage(FINISH_REFRESH_MSG);
						LogManagerControl.ShowLog(TAG, "解析JSON失败", "V");
					}
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread, so each message the worker sends runs here on the UI thread,
	 * where views and toasts may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ISNOT_ANALYSIS_JSON_MSG:
				if (mParserFailFlag == 1) {// 请求数据失败
					Toast.makeText(mContext, "数据加载失败,请重试！", Constant.TOAST_TIME).show();
				} else if (mParserFailFlag == 2) {// 账号在其他设备登录
					Toast.makeText(mContext, "您的OA账号已在其他设备上登陆，需要重新登陆！", Toast.LENGTH_LONG).show();
				}
				break;
			// On success, the pages are built before the dialog and header close, so the content
			// is in place when the indicators go away.
			case ISOK_ANALYSIS_JSON_MSG:
				initFragment();
				finishRefresh();
				finishDialog();
				break;
			case NET_NO_CONNECTION_MSG:
				if ("1".equals(server_status)) {// 无网络
					Toast.makeText(mContext, R.string.no_net_connection, Constant.TOAST_TIME).show();
				} else {// 连接服务器失败
					Toast.makeText(mContext, R.string.connection_fail, Constant.TOAST_TIME).show();
				}
				break;
			case SHOW_DIALOG_MSG:
				showDialog();
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			case FINISH_REFRESH_MSG:
				finishRefresh();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 显示等待框
	 */
	private void showDialog() {
		// The dialog is created lazily on the first request and reused for every later one.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
		}
		myProgressDialog.show();
	}

	/**
	 * 结束等待框
	 */
	private void finishDialog() {
		if (myProgressDialog != null) {
			if (myProgressDialog.isShowing())
				myProgressDialog.dismiss();
		}
	}

	/**
	 * 动态创建viewpager的Fragment分页，二级分页不加载很多个，点击切换加载（如“执行” “督办”等文本切换） <br>
	 * 重点 （涉及到的问题）<br>
	 * 1.每个二级分页，fragment 懒加载数据后再显示[先加载已经显示的，其余的加载不显示，等显示时加载]<br>
	 */
	private void initFragment() {
		if (mTransBean != null) {
			TransactionMainItemsBean mainItems = mTransBean.getData();
			if (mainItems != null) {
				List<TransactionContentBean> transBeans = mainItems.getMainItems();
				if (transBeans != null) {
					fragmentNum = transBeans.size();
					// An empty list sets RESULT_OK and finishes this screen, so the previous
					// screen can react to an entry that now has nothing in it.
					if (fragmentNum == 0) {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					}
					// With more than three tabs the strip no longer fits the screen, so the scroll
					// arrows and their touch tracking are set up.
					if (fragmentNum > 3) {
						initBusinessTitleView();// 更多执行内容，栏目选项
					}
					String[] arr = new String[fragmentNum];
					TransactionContentBean contentBean;
					String title, messageNum, serviceTypeId;
					for (int currentNum = 0; currentNum < fragmentNum; currentNum++) {
						// 构建title （因为action item bar 添加的id 需要添加fragment后调用其内部方法去设置）和消息条数
						contentBean = transBeans.get(currentNum);
						title = contentBean.getTitle();// 标题 如（执行）
						messageNum = contentBean.getNum();// 消息条数 如（11）
						serviceTypeId = contentBean.getServiceTypeId();// serviceTypeid("1","2","3")
						// Each label packs three values with commas for the adapter; for example
						// the title 执行, 11 messages and type id 1 give "执行,11,1".
						arr[currentNum] = title + "," + messageNum + "," + serviceTypeId;
					}
					PagerLabelSwitchAdapter adapter = new PagerLabelSwitchAdapter(getSupportFragmentManager(), mContext,
							arr, transBeans, mMenuName, mMatterType);
					try {
						mViewPager.setAdapter(adapter);
						mViewPager.setCurrentItem(0);
						// 设置options，分页数，监听滑动 等属性
						mTabsPageIndicator.setRequestParams(mContext, transBeans, mMenuName, mMatterType);
						mTabsPageIndicator.setVisibility(View.VISIBLE);
						mTabsPageIndicator.setViewPager(mViewPager);
						mTabsPageIndicator.setCurrentItem(0);
						// Called after setCurrentItem(0) so that the first page is attached before
						// it is measured.
						resetViewPagerHeight(0);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * 重置viewPager的高度，避免第一次显示全部，而第二次显示部分的问题（必须在setCurrentItem(0)之后）
	 * 
	 * @param position
	 */
	public void resetViewPagerHeight(int position) {
		// Takes the child at this index among the pager's attached views; if that child is not
		// attached yet, the height is left unchanged.
		View child = mViewPager.getChildAt(position);
		if (child != null) {
			// measure(0, 0) passes an UNSPECIFIED spec on both axes, so the child reports its full
			// natural height; a 600-pixel page gives a pager height of 650 after the 50-pixel
			// margin.
			child.measure(0, 0);
			int h = child.getMeasuredHeight();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
			params.height = h + 50;
			mViewPager.setLayoutParams(params);
		}
	}

	/**
	 * 初始化滚动栏目选择卡
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initBusinessTitleView() {
		mForwardArrowIv = (ImageView) findViewById(R.id.forward_arrow_fl);
		mBackwardArrowIv = (ImageView) findViewById(R.id.backward_arrow_fl);
		mBackwardArrowIv.setVisibility(View.VISIBLE);
		ViewTreeObserver vTreeObserver = mTabsPageIndicator.getViewTreeObserver(); // 获取视图树
		// The indicator has no width until its first layout pass, so the width is read in a
		// one-shot global-layout listener that removes itself after the first call.
		vTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mTabsPageIndicator.getViewTreeObserver().removeGlobalOnLayoutListener(this); // 移除监听器
				mScrollViewOccupyScreen = mTabsPageIndicator.getWidth();// 获得宽度
				LogManagerControl.ShowLog(TAG, "mScrollViewOccupyScreen= " + mScrollViewOccupyScreen, "V");
			}
		});
		mTabsPageIndicator.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Worked example with a 720-pixel strip and 5 tabs: standardsPixs is 60, and the
				// hidden width is 240 × 2 = 480. Pushing left shows the forward arrow once scrollX
				// passes 360 and hides the backward arrow once it passes 420. Pushing right shows
				// the backward arrow while scrollX is between 360 and 420, and below 60 it hides
				// the forward arrow and shows the backward one.
				int standardsPixs = mScrollViewOccupyScreen / 12;
				int totalWidthBeyondScreen = 0;
				if (fragmentNum > 3) {
					totalWidthBeyondScreen = (mScrollViewOccupyScreen / 3) * (fragmentNum - 3);
				}
				if (fragmentNum > 3) {
					// 左推过程中间刷新界面数据
					if (mTabsPageIndicator.getScrollX() - mScrollDistance > 0) { // 左推
						// 执行前头前进（产生）
						if ((mTabsPageIndicator.getScrollX() > standardsPixs) && ((totalWidthBeyondScreen
								- mTabsPageIndicator.getScrollX()) < (mScrollViewOccupyScreen / 6))) {// 产生
							mForwardArrowIv.setVisibility(View.VISIBLE);
						}
						// 执行前头后退（消失）
						if ((totalWidthBeyondScreen - mTabsPageIndicator.getScrollX()) < standardsPixs) {// 消失
							mBackwardArrowIv.setVisibility(View.INVISIBLE);
						}
						mFirstScrollDistance = mTabsPageIndicator.getScrollX();
					} else if (mTabsPageIndicator.getScrollX() - mScrollDistance < 0) { // 右推
						// 执行前头后退（产生）
						if ((totalWidthBeyondScreen - mTabsPageIndicator.getScrollX()) > standardsPixs
								&& (totalWidthBeyondScreen - mTabsPageIndicator.getScrollX()) < (mScrollViewOccupyScreen
										/ 6)) {// 产生
							mBackwardArrowIv.setVisibility(View.VISIBLE);
							
						}
						// 执行前头前进（消失），后退（产生）
						if ((totalWidthBeyondScreen - mTabsPageIndicator.getScrollX()) > (totalWidthBeyondScreen
								- standardsPixs)) {
							mForwardArrowIv.setVisibility(View.INVISIBLE);
							mBackwardArrowIv.setVisibility(View.VISIBLE);
						}
					}
				}
				// Stored on every touch event, including down and up, so each comparison is
				// against the previous event rather than the start of the gesture.
				mScrollDistance = mTabsPageIndicator.getScrollX();
				// Returns false so the indicator still receives the touch and performs its own
				// scrolling.
				return false;
			}
		});
	}

	public class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Re-measures the newly selected page so the pager height follows that page's content
			// instead of keeping the first page's height.
			resetViewPagerHeight(position);
			switch (position) {
			case 0:
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Only closes the footer right away, since this screen has no further data to append.
		pullToRefreshView.onFooterRefreshComplete();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Set before requestData so the worker thread sees it and skips the modal dialog.
		isDownRefresh = true;
		requestData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GENERALZONESECONDBUSINESS_ACTIVITY_BACK_CODE:// 处理后
			if (resultCode == RESULT_OK) {
				// Reloads only when the child screen returned RESULT_OK together with a non-null
				// Intent.
				if (data != null) {
					requestData();
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key does the same as the title back button: it returns RESULT_OK,
		// finishes, and plays the slide-right animation. Returning true stops the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
