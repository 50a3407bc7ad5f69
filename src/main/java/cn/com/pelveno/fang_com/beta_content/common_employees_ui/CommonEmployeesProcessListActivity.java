/*
 * Shows a paged list of to-do or done matters fetched from the OA server, with pull-down refresh,
 * pull-up load-more, search and a detail screen for each item. initData reads the intent extras
 * and asks for page 1. requestData posts a DES-encrypted JSON request on a worker thread.
 * isParserMattersJson decrypts and parses the reply into mMattersBean, and the worker then posts a
 * message code to handler. On the main thread the handler reads the page counters and passes the
 * page items to updateData, which replaces or appends to the adapter and mMattersItemList
 * depending on isLoadMore. The pull listeners set isDoneRefresh and isLoadMore, which decide how
 * results merge and which pull indicator gets closed.
 */
package cn.com.pelveno.fang_com.beta_content.common_employees_ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.MattersTodoDetailsActivity;
import cn.com.pelveno.fang_com.beta_content.MattersTodoSearchActivity;
import cn.com.pelveno.fang_com.beta_content.iwidgets.MattersAdapter;
import cn.com.pelveno.fang_com.beta_content.protocol.MattersContentBean;
import cn.com.pelveno.fang_com.beta_content.protocol.MattersItemBean;
import cn.com.pelveno.fang_com.beta_content.protocol.MattersUndoBean;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.PullToRefreshView;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process list (to-do / done) for common employees, with paging, refresh and search.
 */
public class CommonEmployeesProcessListActivity extends InitActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * The activity itself, used for toasts, preferences, dialogs and the adapter, including from
	 * the worker thread.
	 */
	private Context mContext;
	private ListView mMattersUndoLv;
	private MattersAdapter mMattersAdapter;
	/**
	 * Last parsed server reply; the worker thread writes it and the handler reads it when
	 * ISOK_ANALYSIS_JSON_MSG arrives.
	 */
	private MattersUndoBean mMattersBean;
	private LinearLayout mShowNodataLayout;
	private ImageView mNodataIv;
	private PullToRefreshView pullToRefreshView;
	/** Items of the page just received */
	private List<MattersItemBean> itemBeansList;
	/** All items currently shown */
	private List<MattersItemBean> mMattersItemList;
	/**
	 * Server message from the last parse, shown by the handler when no failure flag was set.
	 */
	private String mResponseMessage;
	/**
	 * Page counters are kept as the server's strings; onFooterRefresh compares them as strings and
	 * parses mCurrentPage to compute the next page.
	 */
	private String mCurrentPage = "0";
	private String mTotalPage = "";
	/**
	 * Sent to the server as "type"; onItemClick treats "0" as to-do and any other value as done.
	 */
	private String mMatterType;
	private String mMenuName = "";
	/**
	 * Search filters reused unchanged by every request: the first load, refresh, load-more and
	 * reload after returning from details.
	 */
	private String mSearchCondation = "";
	private String mStartDate = "";
	private String mEndDate = "";
	/**
	 * When it equals "from_search", an empty result shows the no-data view instead of closing the
	 * activity.
	 */
	private String mFromSearch = "";
	/**
	 * Taken from the last reply and passed to the detail screen.
	 */
	private String mNextRequestIds;
	/**
	 * Set by pull-down and cleared by pull-up; isLoadMore is the opposite. Together they select
	 * the merge mode and which indicator to close.
	 */
	private boolean isDoneRefresh;
	private boolean isLoadMore;
	/**
	 * Request code for the detail screen, checked in onActivityResult.
	 */
	private final int APPROVAL_ACTIVITY_BACK_CODE = 0;
	private MyProgressDialog myProgressDialog;
	/** 1: load failed, 2: account logged in on another device */
	private int mParserFailFlag = 0;
	/** "1": no network, "2": server connection failed */
	private String server_status = "2";
	/**
	 * Message codes the worker thread posts to handler so UI work runs on the main thread.
	 */
	private final int ISNOT_ANALYSIS_JSON_MSG = 1;
	private final int ISOK_ANALYSIS_JSON_MSG = 2;
	private final int NET_NO_CONNECTION_MSG = 3;
	private final int SHOW_DIALOG_MSG = 4;
	private final int FINISH_DIALOG_MSG = 5;
	private final int FINISH_REFRESH_LOADMORE_MSG = 6;
	private static final String TAG = "CommonEmployeesProcessListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matters_process);
		mContext = this;
		// initView must run first because initData attaches the adapter and click listener to the
		// list view found there.
		initView();
		initData();
	}

	private void initView() {
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.done_matter_layout);
		titleLayout.setVisibility(View.VISIBLE);
		ImageButton backBt = (ImageButton) findViewById(R.id.title_left_imageButton);
		backBt.setBackgroundResource(R.drawable.back_click_file);
		backBt.setVisibility(View.VISIBLE);
		backBt.setOnClickListener(this);
		ImageButton mSearchBt = (ImageButton) findViewById(R.id.title_right_imageButton);
		mSearchBt.setBackgroundResource(R.drawable.search_button_icon_on);
		mSearchBt.setVisibility(View.VISIBLE);
		mSearchBt.setOnClickListener(this);
		mShowNodataLayout = (LinearLayout) findViewById(R.id.common_nodata_remind);
		mNodataIv = (ImageView) findViewById(R.id.common_process_pic);
		mMattersUndoLv = (ListView) findViewById(R.id.matters_todo_listview);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.matters_listview_refresh_loadmore);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
	}

	private void initData() {
		showDialog();
		MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView);
		Intent intent = getIntent();
		// Extras are required; the code reads from the bundle without a null check.
		Bundle bundle = intent.getExtras();
		mMenuName = bundle.getString("menuName");
		mMatterType = bundle.getString("matterType");
		if (!TextUtils.isEmpty(bundle.getString("searchFlag"))) {
			mFromSearch = bundle.getString("searchFlag");
		}
		LogManagerControl.ShowLog(TAG, "initData(),mMenuName=" + mMenuName + ",mMatterType=" + mMatterType + ",mFromSearch="
				+ mFromSearch, "V");
		// A null menu name leaves the layout's title untouched; an empty one gets a fixed default
		// title.
		if (mMenuName != null) {
			if (!TextUtils.isEmpty(mMenuName)) {
				title.setText(mMenuName);
				title.setVisibility(View.VISIBLE);
			} else {
				title.setText("审批流程");
			}
		}
		// "1" takes the search key and date range from the extras, "2" clears them, and any other
		// value keeps the empty initial filters.
		String flag = bundle.getString("flag");
		if ("1".equals(flag)) {
			mSearchCondation = bundle.getString("searchKey");
			mStartDate = bundle.getString("startTime");
			mEndDate = bundle.getString("endTime");
		} else if ("2".equals(flag)) {
			mSearchCondation = "";
			mStartDate = "";
			mEndDate = "";
		}
		mMattersAdapter = new MattersAdapter(mContext);
		mMattersUndoLv.setAdapter(mMattersAdapter);
		mMattersUndoLv.setOnItemClickListener(this);
		String pageNum = "1";
		requestData(mSearchCondation, mStartDate, mEndDate, pageNum);
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Runs on the main thread and handles the codes posted by requestData's worker.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ISNOT_ANALYSIS_JSON_MSG:
				// Flag 1 means the server answered code "0" and flag 2 means code "7"; flag 0
				// falls back to the server message or a generic error string.
				if (mParserFailFlag == 1) {
					Toast.makeText(mContext, "数据加载失败,请重试！", Constant.TOAST_TIME).show();
				} else if (mParserFailFlag == 2) {
					Toast.makeText(mContext, "您的OA账号已在其他设备上登陆，需要重新登陆！", Toast.LENGTH_LONG).show();
				} else {
					if (!StringUtils.isEmpty(mResponseMessage)) {
						Toast.makeText(mContext, mResponseMessage, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, R.string.server_throw_exception, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case ISOK_ANALYSIS_JSON_MSG:
				// A reply without data updates nothing, but the pull indicator and dialog are
				// still closed below.
				if (mMattersBean.getData() != null) {
					MattersContentBean contentBean = mMattersBean.getData();
					mNextRequestIds = contentBean.getNextRequestIds();
					LogManagerControl.ShowLog(TAG, "mNextRequestIds=" + mNextRequestIds, "V");
					mCurrentPage = contentBean.getPage();
					mTotalPage = contentBean.getTotalPage();
					// An empty page from a search shows the no-data view; otherwise the activity
					// returns RESULT_OK and finishes. This applies to refreshes and reloads as
					// well as the first load.
					if (contentBean.getResultlists().size() == 0) {
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						Intent intent = new Intent();
						if (mFromSearch.equals("from_search")) {
							populateNodataView();
						} else {
							setResult(RESULT_OK, intent);
							CommonEmployeesProcessListActivity.this.finish();
						}
					} else {
						if (itemBeansList == null) {
							itemBeansList = new ArrayList<MattersItemBean>();
						} else {
							itemBeansList.clear();
						}
						itemBeansList = contentBean.getResultlists();
						updateData();
					}
				}
				// Closes the active pull indicator before dismissing the progress dialog.
				finishRefreshOrLoadMore();
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				break;
			case NET_NO_CONNECTION_MSG:
				// server_status is written by the worker just before this message is sent, so it
				// picks which toast appears.
				if ("1".equals(server_status)) {
					Toast.makeText(mContext, R.string.no_net_connection, Constant.TOAST_TIME).show();
				} else {
					Toast.makeText(mContext, R.string.connection_fail, Constant.TOAST_TIME).show();
				}
				break;
			case SHOW_DIALOG_MSG:
				showDialog();
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			case FINISH_REFRESH_LOADMORE_MSG:
				finishRefreshOrLoadMore();
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case APPROVAL_ACTIVITY_BACK_CODE:
			if (resultCode == RESULT_OK && data != null) {
				// Clearing isLoadMore makes updateData replace the list with the fresh page 1
				// after an item was handled in the detail screen.
				isLoadMore = false;
				String pageNum = "1";
				requestData(mSearchCondation, mStartDate, mEndDate, pageNum);
			}
			break;
		}
	}

	/** Loads one page of the list on a background thread; user data missing from Constant is read from preferences. */
	private void requestData(final String searchCondation, final String startDate, final String endDate, final String requestPage) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each request rebuilds the whole parameter map from the current filters and the
				// static session values in Constant.
				Map<String, String> pairs = new HashMap<String, String>();
				SharedPreferences userInfoShare = null;
				// Token and user id are loaded from the "user_data" preferences only when the
				// static copies are empty, and are then cached back into Constant.
				if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
					if (userInfoShare == null) {
						userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					}
					Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
				}
				pairs.put("token", Constant.ACCESSTOKEN);
				pairs.put("type", mMatterType);
				try {
					// Only the search text is URL-encoded; the dates and page number are sent as
					// given.
					pairs.put("searchcondation", URLEncoder.encode(searchCondation, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				pairs.put("startdate", startDate);
				LogManagerControl.ShowLog(TAG, "startDate=" + startDate, "V");
				pairs.put("enddate", endDate);
				pairs.put("pagenum", requestPage);
				if (TextUtils.isEmpty(Constant.USER_ID)) {
					if (userInfoShare == null) {
						userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					}
					Constant.USER_ID = userInfoShare.getString("useId", "");
				}
				if (TextUtils.isEmpty(Constant.DEVICEID)) {
					Constant.DEVICEID = Utils.getDeviceId(mContext);
				}
				pairs.put("deviceId", Constant.DEVICEID);
				pairs.put("resourceIdRsa", Constant.USER_ID);
				UtilsLog.e("xxxx", "-----普通人待办已办列表接口-----");
				Gson gson_request = new Gson();
				// The parameter map is turned into JSON, DES-encrypted with Constant.APP_CODE and
				// sent as the single field "OAInterEncryptPara". If encryption throws, an empty
				// map is posted.
				String jsonData = gson_request.toJson(pairs);
				Map<String, String> encryptMap = new HashMap<String, String>();
				try {
					String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
					encryptMap.put("OAInterEncryptPara", encryptData);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String url = Constant.PETFINET_TYPE + Constant.MATTERS_TODO_DONE_LISTREQUEST;
				LogManagerControl.ShowLog(TAG, "url=" + url, "V");
				// If postRequest throws, json stays empty and goes on to the parser.
				String json = "";
				// "NO_CONNECTION" is set here when there is no network; the response string is
				// also checked for "CONNECTION_FAIL".
				if (Utils.isHaveInternet(mContext)) {
					try {
						json = HttpApi.postRequest(url, encryptMap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					json = "NO_CONNECTION";
				}
				LogManagerControl.ShowLog(TAG, "reponse json=" + json, "V");
				if ("NO_CONNECTION".equals(json)) {
					// Each failure branch posts three messages in order: error toast, dialog
					// dismissal, then the end of any pull gesture.
					server_status = "1";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					handler.sendEmptyMessage(FINISH_REFRESH_LOADMORE_MSG);
					LogManagerControl.ShowLog(TAG, "无网络", "V");
				} else if ("CONNECTION_FAIL".equals(json)) {
					server_status = "2";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					handler.sendEmptyMessage(FINISH_REFRESH_LOADMORE_MSG);
					LogManagerControl.ShowLog(TAG, "连接服务器失败", "V");
				} else {
					if (!isParserMattersJson(json)) {
						handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						handler.sendEmptyMessage(FINISH_REFRESH_LOADMORE_MSG);
						LogManagerControl.ShowLog(TAG, "解析JSON失败", "V");
					} else {
						// On success only one message is posted; its handler also closes the pull
						// indicator and dialog.
						handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
					}
				}
			}
		}).start();
	}

	/** Decrypts and parses the response; returns true only when the server reports success. */
	private boolean isParserMattersJson(String json) {
		// Reset before every parse so a stale flag can't choose the wrong toast.
		mParserFailFlag = 0;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// The reply wraps its encrypted payload under "OAInterEncrypt". If either step throws,
			// json keeps its last value and is still handed to the parser.
			json = jsonObject.getString("OAInterEncrypt");
			json = DESUtils.decrypt(json, Constant.APP_CODE);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (mMattersBean == null) {
			mMattersBean = new MattersUndoBean();
		}
		mMattersBean = JsonParser.json2Bean(json, MattersUndoBean.class);
		if (mMattersBean != null) {
			mResponseMessage = mMattersBean.getMessage();
			// Code "1" is success. "0" sets flag 1. "7" sets flag 2, dismisses the dialog and
			// calls Utils.userLogined. "-50" opens LoginActivity and returns false with flag 0, so
			// the server message is shown.
			if ("0".equals(mMattersBean.getCode())) {
				mParserFailFlag = 1;
				return false;
			} else if ("1".equals(mMattersBean.getCode())) {
				return true;
			} else if ("7".equals(mMattersBean.getCode())) {
				mParserFailFlag = 2;
				finishDialog();
				Utils.userLogined(mContext);
				return false;
			}
			if ("-50".equals(mMattersBean.getCode())) {
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			}
		}
		return false;
	}

	private void updateData() {
		// Load-more appends the page and any other request replaces the list; mMattersItemList is
		// kept in the same order as the adapter so list positions index it.
		if (isLoadMore) {
			mMattersAdapter.putList(itemBeansList);
			addToListWhenLoad(itemBeansList);
		} else {
			mMattersAdapter.setList(itemBeansList);
			addToListWhenRefresh(itemBeansList);
		}
	}

	/**
	 * Clears, then refills through addToListWhenLoad; a null list leaves the existing items in
	 * place.
	 */
	public void addToListWhenRefresh(List<MattersItemBean> list) {
		if (mMattersItemList == null)
			mMattersItemList = new ArrayList<MattersItemBean>();
		if (list != null) {
			if (mMattersItemList != null)
				mMattersItemList.clear();
			addToListWhenLoad(list);
		}
	}

	/**
	 * Appends in server order; a null list only ensures the backing list exists.
	 */
	public void addToListWhenLoad(List<MattersItemBean> list) {
		if (mMattersItemList == null)
			mMattersItemList = new ArrayList<MattersItemBean>();
		if (list != null) {
			mMattersItemList.addAll(list);
		}
	}

	/** Ends the running pull-down refresh or load-more. */
	private void finishRefreshOrLoadMore() {
		// Refresh is checked first. On the first load and after returning from details with
		// isDoneRefresh false, isLoadMore is false too, so no indicator is touched.
		if (isDoneRefresh) {
			pullToRefreshView.onHeaderRefreshComplete();
		} else if (isLoadMore) {
			pullToRefreshView.onFooterRefreshComplete();
		}
	}

	@SuppressWarnings("deprecation")
	private void populateNodataView() {
		// Removes the pull view's children and hides it, so the list can't reappear in this
		// activity instance.
		pullToRefreshView.removeAllViews();
		pullToRefreshView.setVisibility(View.GONE);
		mNodataIv.setBackgroundDrawable(getImageDrawable(this));
		mShowNodataLayout.setVisibility(View.VISIBLE);
	}

	/** Decodes the no-data image with a low-memory bitmap config. */
	public Drawable getImageDrawable(Context context) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving the bitmap's
		// memory.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(R.drawable.apply_leave_await);
		try {
			return new BitmapDrawable(BitmapFactory.decodeStream(is, null, opt));
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void showDialog() {
		// Created once and reused by later show calls.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
		}
		myProgressDialog.show();
	}

	private void finishDialog() {
		// Dismisses only a dialog that exists and is showing, so repeated FINISH_DIALOG_MSG
		// messages do nothing.
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	protected void onDestroy() {
		// Any exception is swallowed, including the case where the dialog was never created.
		try {
			myProgressDialog.dismiss();
		} catch (Exception e) {
		}
		super.onDestroy();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key reports RESULT_OK with an empty intent, then slides out to the right
			// like the title back button.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_imageButton:
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.title_right_imageButton:
			// Clears the current page's items and opens the search screen without finishing this
			// one.
			if (itemBeansList != null)
				itemBeansList.clear();
			Intent searchIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("flag", "common_employee_list_to_search");
			bundle.putString("menuName", mMenuName);
			bundle.putString("matterType", mMatterType);
			searchIntent.putExtras(bundle);
			LogManagerControl.ShowLog(TAG, "点击搜索按钮，mMenuName=" + mMenuName, "V");
			searchIntent.setClass(this, MattersTodoSearchActivity.class);
			startActivity(searchIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Switches to load-more mode so the reply is appended and the footer indicator is closed.
		if (isDoneRefresh) {
			isDoneRefresh = false;
		}
		if (isLoadMore == false) {
			isLoadMore = true;
		}
		// A total of "0" means nothing to load, and equal strings mean the last page, e.g. current
		// "3" and total "3". Otherwise current "2" requests "3". A non-numeric current page would
		// make parseInt throw.
		if ("0".equals(mTotalPage)) {
			Toast.makeText(mContext, R.string.listview_nodata_noload, Toast.LENGTH_LONG).show();
			finishRefreshOrLoadMore();
		} else if (mCurrentPage.equals(mTotalPage)) {
			Toast.makeText(mContext, R.string.listview_lastpage_nodata, Toast.LENGTH_LONG).show();
			finishRefreshOrLoadMore();
		} else {
			String pageNum;
			if (StringUtils.isEmpty(mCurrentPage)) {
				pageNum = "1";
			} else {
				pageNum = (Integer.parseInt(mCurrentPage) + 1) + "";
			}
			requestData(mSearchCondation, mStartDate, mEndDate, pageNum);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Switches to refresh mode and reloads page 1 with the same filters, so the reply replaces
		// the list.
		if (isLoadMore) {
			isLoadMore = false;
		}
		if (!isDoneRefresh) {
			isDoneRefresh = true;
		}
		String pageNum = "1";
		requestData(mSearchCondation, mStartDate, mEndDate, pageNum);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mMattersItemList != null) {
			// The clicked position indexes mMattersItemList, which mirrors the adapter's order.
			MattersItemBean itemBean = mMattersItemList.get(position);
			String requestId = itemBean.getRequestId();
			String requestName = itemBean.getRequestName();
			if (requestId != null && requestName != null) {
				Intent intent = new Intent(this, MattersTodoDetailsActivity.class);
				intent.putExtra("requestId", requestId);
				intent.putExtra("requestName", requestName);
				intent.putExtra("nextRequestIds", mNextRequestIds);
				// The source extra tells the detail screen whether the list was to-do ("0") or
				// done.
				if (mMatterType.equals("0"))
					intent.putExtra("source", "MattersTodoProcessActivity");
				else
					intent.putExtra("source", "MattersDoneProcessActivity");
				// Requesting a result lets onActivityResult reload page 1 when the detail screen
				// returns RESULT_OK with data.
				startActivityForResult(intent, APPROVAL_ACTIVITY_BACK_CODE);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
}
