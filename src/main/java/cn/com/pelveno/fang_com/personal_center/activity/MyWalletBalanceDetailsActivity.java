/*
 * Shows a paged list of wallet balance records in a pull-to-refresh list. onCreate builds the
 * title bar and list, then initDatas starts a BalanceDetailsTask for page 1. A header pull resets
 * to page 1, and a footer pull requests mCurrentPage. Each task reads the stored user id and
 * token, DES-encrypts the request as JSON and posts it off the main thread. onPostExecute parses
 * the reply, replaces or appends rows in the adapter's shared mData and advances mCurrentPage,
 * using isDoneRefresh and isLoadMore to pick which spinner to stop.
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
import android.widget.ImageButton;
import android.widget.ListView;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.adapter.BalanceDetailsAdapter;
import cn.com.pelveno.fang_com.personal_center.common_task.UserBehaviorStatTask;
import cn.com.pelveno.fang_com.personal_center.protocol.BalanceDetailBean;
import cn.com.pelveno.fang_com.personal_center.protocol.BalanceDetailBean.BalanceItemBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.PullToRefreshView;
import cn.com.pelveno.fang_com.utils.PullToRefreshView.OnFooterRefreshListener;
import cn.com.pelveno.fang_com.utils.PullToRefreshView.OnHeaderRefreshListener;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description:余额账单界面
 */
public class MyWalletBalanceDetailsActivity extends InitActivity implements
		OnHeaderRefreshListener, OnFooterRefreshListener,
		android.view.View.OnClickListener {

	private PullToRefreshView mPRview;
	private ListView mListView;
	private BalanceDetailsAdapter mAdapter;
	/**
	 * Next page to request, starting at 1. It goes up by one after each reply with code 1, even an
	 * empty one, and a header pull resets it to 1.
	 */
	private int mCurrentPage = 1;
	/**
	 * Page count taken from the last reply's pagesize. It stays 0 until a reply with data arrives,
	 * and while it is 0 a footer pull only shows a no-data toast.
	 */
	private int mMaxPage = 0;
	private String TAG = this.getClass().getSimpleName();
	/**
	 * At most one of these is true after a gesture: a header pull sets isDoneRefresh and clears
	 * isLoadMore, and a footer pull does the reverse. Both stay false during the first load.
	 */
	private boolean isDoneRefresh = false, isLoadMore = false;
	/**
	 * The adapter is given this same list instance, so it is changed in place and never
	 * reassigned.
	 */
	private List<BalanceItemBean> mData = new ArrayList<BalanceItemBean>();
	private MyProgressDialog dialog;
	/**
	 * Only the first task shows the progress dialog; onPostExecute clears this flag whatever the
	 * result.
	 */
	private boolean isFirstLoading = true;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_details);
		mContext = this;
		initView();
		initDatas();
	}

	private void initView() {
		ImageButton mLeft = (ImageButton) findViewById(R.id.title_left_imageButton);
		mLeft.setBackgroundResource(R.drawable.back_click_file);
		mLeft.setVisibility(View.VISIBLE);
		mLeft.setOnClickListener(this);
		MyTextView mTitle = (MyTextView) findViewById(R.id.name_title_main_textView);
		mTitle.setText("账单");
		mTitle.setVisibility(View.VISIBLE);
		ImageButton mRight = (ImageButton) findViewById(R.id.title_right_imageButton);
		mRight.setBackgroundResource(R.drawable.ic_about);
		mRight.setVisibility(View.VISIBLE);
		mRight.setOnClickListener(this);
		mPRview = (PullToRefreshView) findViewById(R.id.prview_balance);
		mListView = (ListView) findViewById(R.id.lv_balance);
		mPRview.setOnHeaderRefreshListener(this);
		mPRview.setOnFooterRefreshListener(this);
	}

	private void initDatas() {
		// The adapter must be bound before the first task starts so that onPostExecute has
		// something to notify.
		mAdapter = new BalanceDetailsAdapter(mContext, mData);
		mListView.setAdapter(mAdapter);
		new BalanceDetailsTask(mCurrentPage).execute();
		// 用户行为统计
		new UserBehaviorStatTask("12").execute();
	}

	/**
	 * Stops whichever spinner the last gesture started; during the first load both flags are false
	 * and nothing is called.
	 */
	private void finishRefreshOrLoadMore() {
		if (isDoneRefresh) {
			mPRview.onHeaderRefreshComplete();
		}
		if (isLoadMore) {
			mPRview.onFooterRefreshComplete();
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
		// Example: with mMaxPage 3, after pages 1 to 3 have loaded mCurrentPage is 4, so 4 > 3
		// shows the last-page toast without sending a request.
		if (mMaxPage == 0) {
			Utils.showCenterToast(
					mContext,
					getResources().getString(R.string.listview_nodata_noload));
			finishRefreshOrLoadMore();
		} else if (mCurrentPage > mMaxPage) {
			Utils.showCenterToast(
					mContext,
					getResources().getString(
							R.string.listview_lastpage_nodata));
			finishRefreshOrLoadMore();
		} else {
			LogManagerControl.ShowLog(TAG, "mCurrentPage=" + mCurrentPage, "V");
			new BalanceDetailsTask(mCurrentPage).execute();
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
		// Reset before the task so the reply replaces the list and the counter then moves to 2.
		mCurrentPage = 1;
		new BalanceDetailsTask(mCurrentPage).execute();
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
			// 用户行为统计
			new UserBehaviorStatTask("21").execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the title back button and the hardware back key so both use the same slide-out
	 * animation.
	 */
	private void backToLastActivity() {
		this.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the default handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLastActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public class BalanceDetailsTask extends
			AsyncTask<String, Void, String> {
		/**
		 * The page number is captured at creation, so the request uses the page that was asked for
		 * even if mCurrentPage changes while the task runs.
		 */
		private int mCurrentTag = 0;

		public BalanceDetailsTask(int currentPage) {
			this.mCurrentTag = currentPage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isFirstLoading) {
				showDialog();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Returning marker strings instead of JSON lets onPostExecute tell failures apart from
			// server replies.
			if (!Utils.isHaveInternet(MyWalletBalanceDetailsActivity.this)) {
				return "NO_CONNECTION";
			} else {
				SharedPreferences user_data = getSharedPreferences(
						"user_data",
						Context.MODE_PRIVATE);
				String userId = user_data.getString("useId", "");
				String token = user_data.getString("token", "");
				// The device id is fetched once and kept in the shared Constant field for later
				// requests.
				if (TextUtils.isEmpty(Constant.DEVICEID)) {
					Constant.DEVICEID = Utils.getDeviceId(mContext);
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("resourceIdRsa", userId); // 用户id
				map.put("token", token); // 用户token
				map.put("pagenum", mCurrentTag + ""); // 当前页数
				map.put("deviceId", Constant.DEVICEID);
				UtilsLog.e("xxxx", "-----收支明细表接口-----");

				String jsonData = new Gson().toJson(map);
				Map<String, String> encryptMap = new HashMap<String, String>();
				// If encryption throws, encryptMap stays empty and the post is still sent without
				// encryptPara.
				try {
					String encryptData = DESUtils.encrypt(jsonData,
							Constant.WALLET_DES_KEY);
					encryptMap.put("encryptPara", encryptData);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				String path = Constant.SERVER_SITE_WALLET
						+ "app/salary/userSalaryAct.do?method=getSalaryRecordByResouceId";
				String resultJsonData = "";
				try {
					// Any exception from the request becomes CONNECTION_FAIL, which is handled the
					// same way as no connection.
					resultJsonData = HttpApi.postRequest(path, encryptMap);
				} catch (Exception e) {
					e.printStackTrace();
					resultJsonData = "CONNECTION_FAIL";
				}

				LogManagerControl.ShowLog(TAG, resultJsonData, "V");
				return resultJsonData;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			finishDialog();
			isFirstLoading = false;
			if ("NO_CONNECTION".equals(result)
					|| "CONNECTION_FAIL".equals(result)) {
				finishRefreshOrLoadMore();
				Utils.showCenterToast(mContext,
						getResources().getString(R.string.process_net_error));
			} else if ("CONNECTION_TIME_OUT".equals(result)) {
				// doInBackground never builds this marker itself, so it can only arrive as the
				// body returned by the post.
				finishRefreshOrLoadMore();
				Utils.showCenterToast(mContext, getResources().getString(
						R.string.connection_fail));
			} else {
				try {
					BalanceDetailBean mBean = JsonParser.json2Bean(result,
							BalanceDetailBean.class);
					int code = mBean.getCode();
					// pagesize is read before code is checked, so any reply carrying data updates
					// mMaxPage.
					if (mBean.getData() != null) {
						mMaxPage = mBean.getData().getPagesize();
					}
					String message = mBean.getMessage();
					if (1 == code) {
						List<BalanceItemBean> mDataTemp = new ArrayList<BalanceDetailBean.BalanceItemBean>();
						// The empty temporary list is replaced by the parsed one. Missing data or
						// a null list throws here or on size() and falls to the catch below with a
						// failure toast.
						mDataTemp = mBean.getData().getList();
						if (mDataTemp.size() == 0) {
							if(!StringUtils.isEmpty(message)){
								Utils.showCenterToast(mContext,
										message);
							}else{
								Utils.showCenterToast(mContext,
										getResources().getString(
												R.string.current_request_nodata));
							}
						} else {
							// A header refresh replaces the rows, while a footer load or the first
							// load appends them.
							if (isDoneRefresh) {
								if (mData != null && mData.size() > 0) {
									mData.clear();
									mData.addAll(mDataTemp);
									mAdapter.notifyDataSetChanged();
								} else {
									mData.clear();
									mData.addAll(mDataTemp);
									mAdapter.notifyDataSetChanged();
								}
							} else if (isLoadMore) {
								mData.addAll(mDataTemp);
								mAdapter.notifyDataSetChanged();
							} else {
								mData.addAll(mDataTemp);
								mAdapter.notifyDataSetChanged();
							}
						}
						// This runs for empty pages too, so an empty page 1 leaves mCurrentPage at
						// 2.
						mCurrentPage++;
						finishRefreshOrLoadMore();
					} else if (-1 == code) {
						if(!StringUtils.isEmpty(message)){
							Utils.showCenterToast(mContext,
									message);
						}else{
							Utils.showCenterToast(mContext,
									"暂无数据！");
						}
						finishRefreshOrLoadMore();
					} else if (-50 == code) {
						// Code -50 opens the login screen while this activity stays open with its
						// spinner stopped.
						Intent intent = new Intent(mContext,LoginActivity.class);
						startActivity(intent);
						finishRefreshOrLoadMore();
					} else {
						Utils.showCenterToast(mContext, message);
						finishRefreshOrLoadMore();
					}
				} catch (Exception e) {
					// Parse errors, a null bean, or missing data for code 1 end up here.
					Utils.showCenterToast(mContext, "数据加载失败,请重试！");
					finishRefreshOrLoadMore();
					e.printStackTrace();
				}
			}
		}
	}

	private void showDialog() {
		// The dialog is created once, on first use, and reused for later shows.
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
		// Dismiss is wrapped so that an error while tearing down the window does not stop
		// super.onDestroy from running.
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
