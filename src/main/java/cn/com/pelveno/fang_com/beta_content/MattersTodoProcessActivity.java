/*
 * Shows one page at a time of OA matters, to-do or done depending on the matterType extra, loaded
 * from a server and shown in a pull-to-refresh list. onCreate wires the views, then initData reads
 * the intent extras into filter fields and requests page 1. requestData builds the parameters on a
 * worker thread, encrypts and posts them, and parses the reply into mMattersBean through
 * isParserMattersJson. The result goes back to the main thread as message codes sent to handler.
 * The isLoadMore and isDoneRefresh flags decide whether a page replaces or extends the list and
 * which pull indicator is finished.
 */
package cn.com.pelveno.fang_com.beta_content;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高管OA流程待办已办列表的展现界面
 */
public class MattersTodoProcessActivity extends InitActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private static final String TAG = "MattersProcessActivity";

	private MyProgressDialog myProgressDialog;

	private Context mContext;

	private ListView mMattersUndoLv;

	private MattersAdapter mMattersAdapter;

	// 下拉刷新、上拉加载
	private PullToRefreshView pullToRefreshView;

	/**
	 * Paging values are kept as the strings the server returns; onFooterRefresh compares them as
	 * text and parses mCurrentPage to work out the next page number.
	 */
	private String mCurrentPage = "0";

	private String mTotalPage = "";

	private String mCompanyId = "";

	private String mTypecode = "";

	private String mMenuName = "";

	/**
	 * Sent to the server as isStatus and compared with Constant.MATTERS_TODO_FLAG in onItemClick
	 * to pick the source extra for the detail screen.
	 */
	private String mMatterType;

	// 事务标题搜索
	private String mSearchCondation = "";

	// 事务筛选条件，起始时间，结束时间
	private String mStartDate = "";

	private String mEndDate = "";

	// 标识界面本来的标题，作为请求参数
	private String mNativeTitle = "";

	// 待办列表界面的标题
	private MyTextView mBusiTitleTv;

	// 标志是刷新还是加载
	private boolean isDoneRefresh;

	/**
	 * When true, the next successful page is appended to the list; when false, it replaces the
	 * list. onFooterRefresh, onHeaderRefresh and onActivityResult set it.
	 */
	private boolean isLoadMore;

	// 进入审批界面返回码标识码
	private final int APPROVAL_ACTIVITY_BACK_CODE = 0;

	// json解析失败标识符：1为数据加载失败，2为账号在其他设备登录
	private int mParserFailFlag = 0;

	/**
	 * Written by the worker thread in isParserMattersJson and read by the handler only after
	 * ISOK_ANALYSIS_JSON_MSG arrives.
	 */
	private MattersUndoBean mMattersBean;

	private String mResponseMessage;

	/**
	 * "1" means no network and "2" means the server could not be reached; it is set before
	 * NET_NO_CONNECTION_MSG is sent, and the handler reads it to pick the toast.
	 */
	private String server_status = "2";

	/**
	 * Holds the items of the most recent page exactly as the server returned them.
	 */
	private List<MattersItemBean> itemBeansList;// 数据源

	/**
	 * Accumulated items in the same order as the adapter, so onItemClick can map a clicked
	 * position to its bean.
	 */
	private List<MattersItemBean> mMattersItemList;

	// 下一个审批事项的requestIds
	private String mNextRequestIds;

	// 解析JSON标识符
	private final int ISNOT_ANALYSIS_JSON_MSG = 1;

	private final int ISOK_ANALYSIS_JSON_MSG = 2;

	private final int NET_NO_CONNECTION_MSG = 3;

	// 显示dialog
	private final int SHOW_DIALOG_MSG = 4;

	private final int FINISH_DIALOG_MSG = 5;

	// 完成下拉刷新，上拉加载
	private final int FINISH_REFRESH_LOADMORE_MSG = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matters_process);
		this.mContext = this;

		// initView must run first, because initData uses the list view and the refresh view that
		// initView looks up.
		initView();
		initData();
	}

	private void initView() {
		// 待办、已办事项组合控件
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.done_matter_layout);
		titleLayout.setVisibility(View.VISIBLE);
		// 返回
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_click_file);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		// 右上角搜索
		ImageButton searchBt = (ImageButton) findViewById(R.id.title_right_imageButton);
		searchBt.setBackgroundResource(R.drawable.search_button_icon_on);
		searchBt.setVisibility(View.VISIBLE);
		searchBt.setOnClickListener(this);
		// 显示待办、已办标题
		LinearLayout showTitleLl = (LinearLayout) findViewById(R.id.showtitle);
		showTitleLl.setVisibility(View.VISIBLE);

		mMattersUndoLv = (ListView) findViewById(R.id.matters_todo_listview);

		// 下拉刷新、上拉加载控件
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.matters_listview_refresh_loadmore);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The progress dialog is shown at once; the SHOW_DIALOG_MSG sent at the end of this method
		// shows the same instance again.
		showDialog();
		// 上个界面标题
		MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// 标志事务所在层级菜单名称
		mMenuName = bundle.getString("menuName");
		// 事项状态，作为请求参数isStatus
		mMatterType = bundle.getString("matterType");
		LogManagerControl.ShowLog(TAG, "initData(),mMenuName=" + mMenuName, "V");
		// 由顶部判断请求参数的来路
		String flag;
		// 标题
		if (mMenuName != null) {
			if (!TextUtils.isEmpty(mMenuName)) {
				title.setText(mMenuName);
				title.setVisibility(View.VISIBLE);
			} else {
				mMenuName = getSharedPreferences("user_data", Context.MODE_PRIVATE)
						.getString("departmentName", "");
				if (!TextUtils.isEmpty(mMenuName)) {
					title.setText(mMenuName);
					title.setVisibility(View.VISIBLE);
				}
			}
		}
		// 显示 待办、已办事项
		mBusiTitleTv = (MyTextView) findViewById(R.id.matters_title);

		// 上个界面带过来的搜索筛选内容相关的字段
		flag = bundle.getString("flag");
		mTypecode = bundle.getString("typecode");
		mNativeTitle = bundle.getString("title");
		if (mNativeTitle == null) {
			mNativeTitle = "";
		}
		// The flag extra must be present, because equals is called on it directly. "1", "3" and
		// "4" read the lowercase companyid key, "2" leaves mCompanyId empty, and "5" reads
		// companyId plus the search text and the date range.
		if (flag.equals("1") || flag.equals("4")) {
			mCompanyId = bundle.getString("companyid");
		} else if (flag.equals("2")) {
			// 不设置公司ID

		} else if (flag.equals("3")) {
			mCompanyId = bundle.getString("companyid");
		} else if (flag.equals("5")) {
			// 带有搜索条件
			mCompanyId = bundle.getString("companyId");
			mSearchCondation = bundle.getString("searchKey");
			mStartDate = bundle.getString("startTime");
			mEndDate = bundle.getString("endTime");

		}

		// The adapter is attached before the first request so the success handler always has a
		// list to fill.
		mMattersAdapter = new MattersAdapter(mContext);
		mMattersUndoLv.setAdapter(mMattersAdapter);
		mMattersUndoLv.setOnItemClickListener(this);

		// 第一次加载的数据是第一页
		String pageNum = "1";

		// 得到事务数据
		requestData(mCompanyId, mTypecode, mSearchCondation, mStartDate,
				mEndDate, mNativeTitle, pageNum);
		// 显示加载框
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);

	}

	/**
	 * Returning from the detail screen with RESULT_OK and non-null data reloads page 1 in replace
	 * mode; any other result leaves the list as it is.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case APPROVAL_ACTIVITY_BACK_CODE:
			// resultCode等于RESULT_OK才能进入刷新界面
			if (resultCode == RESULT_OK && data != null) {
				isLoadMore = false;
				String pageNum = "1";
				// 得到事务数据
				requestData(mCompanyId, mTypecode, mSearchCondation, mStartDate,
						mEndDate, mNativeTitle, pageNum);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 得到事务数据
	 * 
	 * @param companyId
	 * @param typecode
	 * @param searchCondation
	 * @param startDate
	 * @param endDate
	 * @param title
	 * @param requestPage
	 */
	private void requestData(final String companyId, final String typecode,
			final String searchCondation, final String startDate,
			final String endDate, final String title, final String requestPage) {
		// The network call runs off the main thread, and every UI change is routed back through
		// handler messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences userInfoShare = null;
				// token为空时从本地读取
				if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
					userInfoShare = mContext.getSharedPreferences("user_data",
							Context.MODE_PRIVATE);
					Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
				}
				map.put("token", Constant.ACCESSTOKEN);
				// 传入的companyId未经编码
				map.put("companyid", companyId);
				map.put("typecode", typecode);
				map.put("title", title);
				map.put("isStatus", mMatterType);
				// 搜索条件,可有可无，由用户决定
				try {
					// Only the search text is URL-encoded as UTF-8 before going into the JSON; if
					// encoding throws, the searchcondation key is simply left out.
					map.put("searchcondation",
							URLEncoder.encode(searchCondation, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				map.put("startdate", startDate);
				map.put("enddate", endDate);
				map.put("pagenum", requestPage);

				if (TextUtils.isEmpty(Constant.USER_ID)) {
					if (userInfoShare == null) {
						userInfoShare = mContext.getSharedPreferences(
								"user_data", Context.MODE_PRIVATE);
					}
					Constant.USER_ID = userInfoShare.getString("useId", "");
				}
				// 请求参数本地生成：设备deviceId，用户USER_ID
				if (TextUtils.isEmpty(Constant.DEVICEID)) {
					Constant.DEVICEID = Utils.getDeviceId(mContext);
				}
				map.put("deviceId", Constant.DEVICEID);
				// 登录用户ID
				map.put("resourceIdRsa", Constant.USER_ID);

				UtilsLog.e("xxxx", "-----高管待办已办列表接口-----");
				// 转化为json参数
				Gson gson = new Gson();
				// The whole parameter map is turned into JSON, DES-encrypted with
				// Constant.APP_CODE and sent as the single form field OAInterEncryptPara; if
				// encryption throws, an empty form is posted.
				String params = gson.toJson(map);
				Map<String, String> postMap = new HashMap<String, String>();
				try {
					String encrypt = DESUtils.encrypt(params, Constant.APP_CODE);
					postMap.put("OAInterEncryptPara", encrypt);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String url = Constant.PETFINET_TYPE + Constant.UNDOREQUEST;
				LogManagerControl.ShowLog(TAG, "url=" + url, "V");
				String json = "";
				// 网络请求
				if (Utils.isHaveInternet(mContext)) {
					try {
						// If postRequest throws, json stays empty and falls through to the parsing
						// branch below.
						json = HttpApi.postRequest(url, postMap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// 无网络返回码的设定
					json = "NO_CONNECTION";
				}
				LogManagerControl.ShowLog(TAG, "reponse json=" + json,
						"V");

				// The two sentinel strings pick the error toast; any other text, including an
				// empty string, is treated as a server reply. Each failure path sends three
				// messages in order: toast, dismiss the dialog, stop the pull indicator.
				if ("NO_CONNECTION".equals(json)) {
					server_status = "1";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					// 取消显示dialog
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					handler.sendEmptyMessage(FINISH_REFRESH_LOADMORE_MSG);

					LogManagerControl.ShowLog(TAG, "无网络", "V");
				} else if ("CONNECTION_FAIL".equals(json)) {
					// 这里为了区分是无网络还是服务器请求超时，故采用两个状态来判断错误提示
					server_status = "2";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					// 取消显示dialog
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					handler.sendEmptyMessage(FINISH_REFRESH_LOADMORE_MSG);
					LogManagerControl.ShowLog(TAG, "连接服务器失败", "V");
				} else {
					// 有网，服务器也正常处理，解析返回数据
					boolean flag = isParserMattersJson(json);

					if (flag == false) { // json 解析出来后根据各个接口定义的返回码code判断
						handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
						// 取消显示dialog
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						handler.sendEmptyMessage(FINISH_REFRESH_LOADMORE_MSG);
						LogManagerControl.ShowLog(TAG, "解析JSON失败", "V");
					} else {
						// Only one message is sent here, because the success case of the handler
						// dismisses the dialog and finishes the refresh itself.
						handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
					}
				}
			}
		}).start();

	}

	/**
	 * 解密并解析json数据，根据返回码code判断是否成功，
	 * 失败时由mParserFailFlag标识失败原因
	 * 
	 * @param json
	 * @return
	 */
	private boolean isParserMattersJson(String json) {
		// The flag is reset on every parse so a value left from an earlier reply cannot pick the
		// wrong toast.
		mParserFailFlag = 0;
		try {
			// The reply is expected as an object with an OAInterEncrypt field, decrypted with the
			// same key; if either step throws, parsing goes on with the raw text.
			String resultJson = DESUtils.decrypt(new JSONObject(json)
					.getString("OAInterEncrypt"), Constant.APP_CODE);
			json = resultJson;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mMattersBean == null) {
			mMattersBean = new MattersUndoBean();
		}
		// 解析获取该数据
		mMattersBean = JsonParser.json2Bean(json, MattersUndoBean.class);
		if (mMattersBean != null) {
			mResponseMessage = mMattersBean.getMessage();

			// Code "0" sets flag 1 and "7" sets flag 2 after dismissing the dialog and calling
			// Utils.userLogined; "1" is the only success. "-50" opens LoginActivity and, like any
			// other code, returns false with flag 0, so the handler shows the server message or
			// the default string.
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
			} else if ("-50".equals(mMattersBean.getCode())) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
		}
		return false;
	}

	/**
	 * 刷新或追加列表数据
	 */
	private void updateData() {
		// 更新数据之前，判断一下是刷新还是加载
		if (isLoadMore) {
			// Load-more appends to both the adapter and mMattersItemList; refresh replaces both.
			// This keeps their order the same, so list positions match.
			mMattersAdapter.putList(itemBeansList);

			addToListWhenLoad(itemBeansList);
		} else {
			mMattersAdapter.setList(itemBeansList);
			addToListWhenRefresh(itemBeansList);
		}

	}

	/**
	 * A null list leaves the old items in place. A non-null list clears them first, so a 10-item
	 * mirror refreshed with 3 items ends with exactly those 3.
	 */
	public void addToListWhenRefresh(List<MattersItemBean> list) {

		if (mMattersItemList == null) {
			mMattersItemList = new ArrayList<MattersItemBean>();
		}
		if (list != null) {
			if (mMattersItemList != null) {
				mMattersItemList.clear();
			}
			addToListWhenLoad(list);
		}
	}

	/**
	 * Appends in order; a null list is ignored.
	 */
	public void addToListWhenLoad(List<MattersItemBean> list) {

		if (mMattersItemList == null) {
			mMattersItemList = new ArrayList<MattersItemBean>();
		}
		if (list != null) {
			mMattersItemList.addAll(list);
		}
	}

	/**
	 * 结束下拉刷新，上拉加载
	 */
	private void finishRefreshOrLoadMore() {
		// Refresh mode is checked first. When neither flag is set, as on the first load, no
		// indicator is finished.
		if (isDoneRefresh) {
			pullToRefreshView.onHeaderRefreshComplete();
		} else if (isLoadMore) {
			pullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * 解析JSON的结束状态码
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ISNOT_ANALYSIS_JSON_MSG: // 解析JSON失败
				// Flags 1 and 2 show fixed texts; flag 0 shows the server message when there is
				// one, otherwise the default server error string.
				if (mParserFailFlag == 1) {
					Toast.makeText(mContext, "数据加载失败,请重试！", Constant.TOAST_TIME)
							.show();

				} else if (mParserFailFlag == 2) {
					Toast.makeText(mContext, "您的OA账号已在其他设备上登陆，需要重新登陆！",
							Toast.LENGTH_LONG).show();
				} else {
					LogManagerControl.ShowLog(TAG, "mResponseMessage="
							+ mResponseMessage, "V");
					if (!StringUtils.isEmpty(mResponseMessage)) {
						Toast.makeText(mContext, mResponseMessage,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext,
								R.string.server_throw_exception,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case ISOK_ANALYSIS_JSON_MSG: // 解析JSON成功

				// When data is null the list is left untouched, but the pull indicator and the
				// dialog are still finished below.
				if (mMattersBean.getData() != null) {
					// 获得数据
					MattersContentBean contentBean = mMattersBean.getData();
					// 首先得到列表标题
					String title = contentBean.getTitle();
					// title是有可能为空值的
					if (title != null) {
						mBusiTitleTv.setText(title);
					}

					// 获取当前的nextRequestIds字符串
					mNextRequestIds = contentBean.getNextRequestIds();
					LogManagerControl.ShowLog(TAG, "mNextRequestIds="
							+ mNextRequestIds, "V");
					mCurrentPage = contentBean.getPage();
					mTotalPage = contentBean.getTotalPage();
					// 事务列表
					if (contentBean.getResultlists().size() == 0) {
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						// 无数据时返回上一界面
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
						
					} else {
						if (itemBeansList == null) {
							itemBeansList = new ArrayList<MattersItemBean>();
						} else {
							itemBeansList.clear();
						}

						// itemBeansList now refers to the reply's own list, which updateData
						// passes to the adapter.
						itemBeansList = contentBean.getResultlists();
						updateData();

					}
				}

				finishRefreshOrLoadMore();
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				break;
			case NET_NO_CONNECTION_MSG:
				// 区分无网络与连接服务器失败两种状态
				if ("1".equals(server_status)) {
					Toast.makeText(mContext, R.string.no_net_connection,
							Constant.TOAST_TIME).show();

				} else {

					Toast.makeText(mContext, R.string.connection_fail,
							Constant.TOAST_TIME).show();

				}
				break;
			case SHOW_DIALOG_MSG:
				showDialog();
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;

			case FINISH_REFRESH_LOADMORE_MSG: // 加载失败取消下拉刷新，上拉加载状态
				finishRefreshOrLoadMore();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 显示dialog
	 */
	private void showDialog() {
		// The dialog is created once and reused for every later show.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");

		}
		myProgressDialog.show();
	}

	private void finishDialog() {
		// Dismisses only a dialog that exists and is showing, so extra FINISH_DIALOG_MSG messages
		// do nothing.
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	protected void onDestroy() {
		try {
			// Any exception from dismiss is swallowed so super.onDestroy always runs.
			myProgressDialog.dismiss();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 返回键点击处理
		case R.id.title_left_imageButton:
			// Closing returns RESULT_OK with an empty intent so the caller can react to it.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			// 由左向右划出
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

			break;
		// 搜索键点击处理
		case R.id.title_right_imageButton:
			// 跳转搜索界面，注意同时要清空列表项
			if (itemBeansList != null) {
				itemBeansList.clear();
			}
			// 前往搜索界面
			Intent searchIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("flag", "1");
			bundle.putString("companyId", mCompanyId);
			bundle.putString("typecode", mTypecode);
			bundle.putString("menuName", mMenuName);
			bundle.putString("matterType", mMatterType);

			searchIntent.putExtras(bundle);
			LogManagerControl.ShowLog(TAG, "点击搜索按钮，mMenuName=" + mMenuName, "V");
			searchIntent.setClass(MattersTodoProcessActivity.this,
					MattersTodoSearchActivity.class);
			startActivity(searchIntent);
			finish();
			//由右向左划入
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
	}

	/*
	 * 返回键的处理
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gets the same RESULT_OK as the back button; returning true stops the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回上一界面
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			onBackPressed();
			// 由左向右划出
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Switches to load-more mode. A total of "0" or a current page equal to the total shows a
		// toast and stops the indicator. Otherwise the next page is the current one plus 1, for
		// example "2" becomes "3", or "1" when the current page is empty.
		if (isDoneRefresh) {
			isDoneRefresh = false;
		}
		if (!isLoadMore) {
			isLoadMore = true;
		}
		// 在上拉加载之前，先判断
		if ("0".equals(mTotalPage)) {
			Toast.makeText(mContext, R.string.listview_nodata_noload,
					Toast.LENGTH_LONG).show();
			finishRefreshOrLoadMore();
		} else {
			if (mCurrentPage.equals(mTotalPage)) {
				Toast.makeText(mContext, R.string.listview_lastpage_nodata,
						Toast.LENGTH_LONG).show();
				finishRefreshOrLoadMore();
			} else {
				String pageNum;
				if (StringUtils.isEmpty(mCurrentPage)) {
					pageNum = "1";
				} else {
					pageNum = "" + (Integer.parseInt(mCurrentPage) + 1);
				}
				requestData(mCompanyId, mTypecode, mSearchCondation, mStartDate,
						mEndDate, mNativeTitle, pageNum);
			}
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Switches to refresh mode and asks for page 1, whose items replace the whole list.
		if (isLoadMore) {
			isLoadMore = false;
		}
		if (!isDoneRefresh) {
			isDoneRefresh = true;
		}
		// 下拉刷新请求第一页
		String pageNum = "1";
		// 得到事务数据
		requestData(mCompanyId, mTypecode, mSearchCondation, mStartDate,
				mEndDate, mNativeTitle, pageNum);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mMattersItemList, which updateData keeps in adapter order. Both
		// requestId and requestName must be non-null, or the click is ignored.
		if (mMattersItemList != null) {
			MattersItemBean itemBean = mMattersItemList.get(position);
			// 获得当前对象的id 以及mRequestName
			String requestId = itemBean.getRequestId();
			String requestName = itemBean.getRequestName();
			if (requestId != null && requestName != null) {

				// 跳转详细界面
				Intent intent = new Intent(this,
						MattersTodoDetailsActivity.class);
				intent.putExtra("requestId", requestId);
				intent.putExtra("requestName", requestName);
				// Passes the nextRequestIds string from the latest reply unchanged to the detail
				// screen.
				intent.putExtra("nextRequestIds", mNextRequestIds);
				// 根据事项类型设定来源
				if (mMatterType.equals(Constant.MATTERS_TODO_FLAG)) {
					intent.putExtra("source", "MattersTodoProcessActivity");
				} else {
					intent.putExtra("source", "MattersDoneProcessActivity");
				}

				// The result comes back to onActivityResult under request code 0, where RESULT_OK
				// with data reloads page 1.
				startActivityForResult(intent, APPROVAL_ACTIVITY_BACK_CODE);

				// 由右向左划入
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	}

}
