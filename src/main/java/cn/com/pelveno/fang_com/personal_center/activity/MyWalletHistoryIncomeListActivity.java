/*
 * Shows a paged list of past income records fetched from the wallet server, with pull-down to
 * reload from page one and pull-up to append the next page. Each fetch runs in HistoryIncomeTask,
 * which DES-encrypts the user id, token, page number and device id, posts them, and in
 * onPostExecute parses the reply into mData, the list backing the adapter. The isDoneRefresh and
 * isLoadMore flags, set by the two refresh callbacks, decide whether results replace or extend
 * mData and which refresh indicator to close. mCurrentPage and mMaxPage, updated from replies,
 * decide whether another page is requested. Tapping a row opens the details screen with that row's
 * id and item.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.adapter.HistoryIncomeItemAdapter;
import cn.com.pelveno.fang_com.personal_center.common_task.UserBehaviorStatTask;
import cn.com.pelveno.fang_com.personal_center.protocol.HistoryIncomeItemBean;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史收入列表界面
 */
public class MyWalletHistoryIncomeListActivity extends InitActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {

	private Context mContext;
	/**
	 * 本地Data数据的页数
	 */
	private int mCurrentPage = 1;
	/**
	 * 当前服务器可提供数据的最大页数
	 */
	private int mMaxPage = 0;
	/**
	 * 数据列表与刷新、加载更多控件(PullToRefreshView)
	 */
	private PullToRefreshView mPRview;
	private ListView mListView;
	private String TAG = getClass().getSimpleName();
	/**
	 * isDoneRefresh and isLoadMore are set by onHeaderRefresh and onFooterRefresh, and each
	 * callback clears the other flag, so at most one is true; both false means the initial load,
	 * whose reply is appended to the empty list.
	 */
	private boolean isDoneRefresh = false;
	private boolean isLoadMore = false;

	private HistoryIncomeItemAdapter mAdapter;
	/**
	 * This list object is handed to the adapter in initDatas and is only cleared or appended in
	 * place, each time followed by notifyDataSetChanged.
	 */
	private List<HistoryIncomeItemBean.HistoryIncomeItem> mData = new ArrayList<HistoryIncomeItemBean.HistoryIncomeItem>();
	private MyProgressDialog dialog;
	/**
	 * Only the first task shows the blocking progress dialog; onPostExecute clears this flag
	 * whatever the outcome, so later pulls show only the PullToRefreshView indicators.
	 */
	private boolean isFirstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_income_list);
		mContext = this;
		// initView must run before initDatas, which sets the adapter on the mListView found there
		// and starts the first fetch of page 1.
		initView();
		initDatas();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// 头部，包括标题、标题栏左右两个按钮
		ImageButton ib_title_left_button = (ImageButton) this
				.findViewById(R.id.title_left_imageButton);
		ib_title_left_button
				.setBackgroundResource(R.drawable.back_click_file);
		ib_title_left_button.setVisibility(View.VISIBLE);
		ib_title_left_button.setOnClickListener(this);

		MyTextView name_title_textView = (MyTextView) findViewById(R.id.name_title_main_textView);
		name_title_textView.setText(R.string.my_wallet_history_income);
		name_title_textView.setVisibility(View.VISIBLE);
		ImageButton title_right_imageButton = (ImageButton) findViewById(R.id.title_right_imageButton);
		title_right_imageButton.setBackgroundResource(R.drawable.ic_about);
		title_right_imageButton.setVisibility(View.VISIBLE);
		title_right_imageButton.setOnClickListener(this);

		// 刷新及列表
		mPRview = (PullToRefreshView) findViewById(R.id.prview_history_income);
		mListView = (ListView) findViewById(R.id.lv_history_income);

		mPRview.setOnHeaderRefreshListener(this);
		mPRview.setOnFooterRefreshListener(this);
	}

	/**
	 * 初始化Data
	 */
	private void initDatas() {
		mAdapter = new HistoryIncomeItemAdapter(mContext, mData);
		mListView.setAdapter(mAdapter);
		mListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Reads the tapped row's id and item from mData by position and passes
						// them as the extras "id" and "item" to the details screen.
						String mId = mData.get(position).getId();
						String mItem = mData.get(position).getItem();

						Intent intent = new Intent();
						intent.setClass(mContext,
								MyWalletHistoryIncomeDetailsActivity.class);
						intent.putExtra("id", mId);
						intent.putExtra("item", mItem);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}

				});

		// First load: both refresh flags are false, so the reply is appended and no refresh
		// indicator needs closing.
		new HistoryIncomeTask(mCurrentPage).execute();
	}

	/**
	 * 结束刷新或更多
	 */
	private void finishRefreshOrLoadMore() {
		// Closes only the indicator of the gesture that started the request; on the first load
		// neither flag is set, so nothing is closed.
		if (isDoneRefresh) {
			mPRview.onHeaderRefreshComplete();// 关闭下拉刷新
		}
		if (isLoadMore) {
			mPRview.onFooterRefreshComplete();// 关闭上拉加载更多
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (isDoneRefresh) {
			isDoneRefresh = false;
		}
		if (!isLoadMore) {
			isLoadMore = true;
		}

		// mMaxPage stays 0 until a reply with data arrives, so pulling up before any successful
		// load shows the no-data toast instead of sending a request.
		if (mMaxPage == 0) {
			Utils.showCenterToast(mContext, getResources().getString(
					R.string.listview_nodata_noload));
			finishRefreshOrLoadMore();
		} else {
			// 如果本地已有Data的页数mCurrentPage超过服务器可提供数据的最大页数mMaxPage,提示已经是最后一页，没有更多信息
			if (mCurrentPage > mMaxPage) {
				Utils.showCenterToast(
						mContext,
						getResources().getString(
								R.string.listview_lastpage_nodata));
				finishRefreshOrLoadMore();
			} else {
				// 此时，服务器端还有数据可以提供
				LogManagerControl.ShowLog(TAG, "mCurrentPage=" + mCurrentPage,
						"V");

				// Example: after the first load mCurrentPage is 2; if the reply reported 3 pages,
				// pulls fetch pages 2 and 3, mCurrentPage becomes 4, and the next pull shows the
				// last-page toast without a request.
				new HistoryIncomeTask(mCurrentPage).execute();
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (isLoadMore) {
			isLoadMore = false;
		}
		if (!isDoneRefresh) {
			isDoneRefresh = true;
		}
		// Pull-down restarts at page 1, and because isDoneRefresh is now true the reply replaces
		// mData instead of extending it.
		mCurrentPage = 1;// 恢复页数为1

		new HistoryIncomeTask(mCurrentPage).execute();
	}

	public class HistoryIncomeTask extends AsyncTask<String, Void, String> {
		/**
		 * Page number captured when the task is created, so the request uses the page as it was at
		 * that moment even if mCurrentPage changes before doInBackground runs.
		 */
		private int mCurrentTag = 1;

		public HistoryIncomeTask(int currentPage) {
			super();
			mCurrentTag = currentPage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isFirstLoad) {
				showDialog();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// Instead of server data this returns the marker strings NO_CONNECTION or
			// CONNECTION_FAIL, which onPostExecute checks before any parsing.
			if (!Utils.isHaveInternet(MyWalletHistoryIncomeListActivity.this)) {
				result = "NO_CONNECTION";
			} else {

				// 请求参数封装
				SharedPreferences user_data = getSharedPreferences("user_data",
						Context.MODE_PRIVATE);
				String userId = user_data.getString("useId", "");
				String token = user_data.getString("token", "");

				// The device id is cached in the shared Constant.DEVICEID field and looked up only
				// while that field is still empty.
				if (TextUtils.isEmpty(Constant.DEVICEID)) {
					Constant.DEVICEID = Utils.getDeviceId(mContext);
				}

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("resourceIdRsa", userId);

				map.put("token", token);
				map.put("pagenum", mCurrentTag + "");
				map.put("deviceId", Constant.DEVICEID);

				// The parameters are serialized to JSON, DES-encrypted with the wallet key and
				// sent as the single form field encryptPara.
				String jsonData = new Gson().toJson(map);
				Map<String, String> encryptMap = new HashMap<String, String>();
				String encryptData;
				try {
					encryptData = DESUtils.encrypt(jsonData,
							Constant.WALLET_DES_KEY);
					encryptMap.put("encryptPara", encryptData);
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				String url = Constant.SERVER_SITE_WALLET
						+ "app/salary/userSalaryAct.do?method=getSalaryTimeByResouceId";
				try {
					result = HttpApi.postRequest(url, encryptMap);
				} catch (Exception e) {
					e.printStackTrace();
					result = "CONNECTION_FAIL";
				}
				LogManagerControl.ShowLog(TAG, result, "V");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			finishDialog();
			isFirstLoad = false;
			if ("NO_CONNECTION".equals(result)
					|| "CONNECTION_FAIL".equals(result)) {
				finishRefreshOrLoadMore();
				Utils.showCenterToast(mContext, getResources().getString(
						R.string.process_net_error));
			} else if ("CONNECTION_TIME_OUT".equals(result)) {
				finishRefreshOrLoadMore();
				Utils.showCenterToast(mContext, getResources().getString(
						R.string.connection_fail));
			} else {
				// Any result not matched above is parsed as JSON; the pagesize value inside data
				// becomes mMaxPage for the pull-up check.
				HistoryIncomeItemBean mBean = JsonParser.json2Bean(result,
						HistoryIncomeItemBean.class);
				int code = mBean.getCode();
				if (mBean.getData() != null) {
					mMaxPage = mBean.getData().getPagesize();
				}
				String message = mBean.getMessage();

				// Code 1 is success, -1 shows the server message or a default no-data text, -50
				// opens LoginActivity, and any other code shows the server message.
				if (1 == code) {
					List<HistoryIncomeItemBean.HistoryIncomeItem> mDataTemp = new ArrayList<HistoryIncomeItemBean.HistoryIncomeItem>();
					mDataTemp = (ArrayList<HistoryIncomeItemBean.HistoryIncomeItem>) mBean
							.getData().getList();
					if (mDataTemp.size() == 0) {
						Utils.showCenterToast(
								mContext,
								getResources().getString(
										R.string.current_request_nodata));
					} else {
						// A pull-down refresh replaces the list, while load-more and the first
						// load both append the new page.
						if (isDoneRefresh) {
							// 重新加载数据
							if (mData != null && mData.size() > 0) {
								mData.clear();
								mData.addAll(mDataTemp);
								mAdapter.notifyDataSetChanged();
							} else {
								mData.clear();
								mData.addAll(mDataTemp);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							if (isLoadMore) {
								// 加载更多数据
								mData.addAll(mDataTemp);
								mAdapter.notifyDataSetChanged();
							} else {
								// 第一次加载
								mData.addAll(mDataTemp);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
					// mCurrentPage is advanced after every code-1 reply, even one with an empty
					// list, so the next pull-up asks for the following page.
					mCurrentPage++;
					finishRefreshOrLoadMore();
				} else if (-1 == code) {
					if (!StringUtils.isEmpty(message)) {
						Utils.showCenterToast(mContext, message);
					} else {
						Utils.showCenterToast(mContext, "暂无数据！");
					}
					finishRefreshOrLoadMore();
				} else if (-50 == code) {
					finishRefreshOrLoadMore();
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					Utils.showCenterToast(mContext, message);
					finishRefreshOrLoadMore();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			backToLastActivity();
			break;

		case R.id.title_right_imageButton:
			Intent intent = new Intent();
			intent.setClass(this, MyWalleteExplanationActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// Also starts UserBehaviorStatTask with the argument "21" after opening the
			// explanation screen.
			new UserBehaviorStatTask("21").execute();
			break;

		default:
			break;
		}
	}

	// 返回到上一个界面或前一次操作
	private void backToLastActivity() {
		this.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through backToLastActivity so it plays the same right-slide transition
		// as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLastActivity();
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}

	private void showDialog() {
		if (dialog == null) {
			dialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
		}
		dialog.show();
	}

	private void finishDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing is dismissed before the window goes away; any exception from the
		// dismiss is swallowed so super.onDestroy still runs.
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
