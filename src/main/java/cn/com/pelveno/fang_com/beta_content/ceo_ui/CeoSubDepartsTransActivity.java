/*
 * Builds a screen at runtime that lists a company's pending-approval counts, grouped under title
 * rows, and opens the matching approval list when a row is tapped. requestData runs on a worker
 * thread. It serializes the request fields with Gson, DES-encrypts them, posts them, then decrypts
 * and parses the reply into mDepartBean, and reports each outcome to the main-thread handler by
 * message code. On success the handler clears the root container, and initAutoUIAndSetData adds
 * each valid group's title row followed by its items, two per row, with separator lines between
 * them. Rows with a positive count get a numeric view id and this activity as click listener;
 * onClick maps that id back to the parsed data and starts MattersTodoProcessActivity, whose
 * RESULT_OK with data reloads the list.
 */
package cn.com.pelveno.fang_com.beta_content.ceo_ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.MattersTodoProcessActivity;
import cn.com.pelveno.fang_com.beta_content.iwidgets.CoustomerTextViewColor;
import cn.com.pelveno.fang_com.beta_content.protocol.DepartBean;
import cn.com.pelveno.fang_com.beta_content.protocol.DepartContentBean;
import cn.com.pelveno.fang_com.beta_content.protocol.DepartItemBean;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MobileMetrics;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.PullToRefreshView;
import cn.com.pelveno.fang_com.utils.PullToRefreshView.OnFooterRefreshListener;
import cn.com.pelveno.fang_com.utils.PullToRefreshView.OnHeaderRefreshListener;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行总裁进入的分部审批和事务审批列表（2级页面），由动态UI和列表加填充组成
 */
public class CeoSubDepartsTransActivity extends InitActivity implements
		OnClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {
	private final String TAG = "CeoSubDepartsTransActivity";
	/**
	 * Replaced by isParserDepartJson on the worker thread on every response, then read on the main
	 * thread by initAutoUIAndSetData after ISOK_ANALYSIS_JSON_MSG arrives.
	 */
	private DepartBean mDepartBean;// HR和行政审批对象
	private LinearLayout mRootContainerLayout;// 根容器
	private Context mContext;// 上下文
	/**
	 * Groups from the last drawn response; onClick searches them to turn a clicked view id back
	 * into a typeCode or menuId.
	 */
	private List<DepartContentBean> mParentLists;// 标题列表
	/**
	 * Scratch holder reused while reading item pairs and while scanning in onClick, so its value
	 * only matters within one of those passes.
	 */
	private DepartItemBean mDepartItemBean;// 子列表的数据项
	private PullToRefreshView pullToRefreshView;
	/**
	 * Set by onHeaderRefresh before a reload; while true requestData skips the progress dialog,
	 * and finishRefresh closes the pull header and clears it.
	 */
	private boolean isDownRefresh = false;// 是否下拉刷新
	private String mCompanyId;// 当前公司的ID
	private String mMenuName;// 当前标题名称
	private String mMatterType;// 业务类型
	/**
	 * onClick searches the groups only when this is above zero, so before the first drawn response
	 * only the back button reacts.
	 */
	private int mParentListsSize = 0;// 标题的数量
	/**
	 * "1" means the device had no network and "2" means the post threw; the worker sets it before
	 * sending NET_NO_CONNECTION_MSG so the handler picks the matching toast.
	 */
	private String server_status = "2";// 服务器连接状态
	private MyProgressDialog myProgressDialog;// 进度条
	/**
	 * Message codes sent by the worker to the handler; on failure it sends the result code, then
	 * FINISH_DIALOG_MSG, then FINISH_REFRESH_MSG, so the toast is queued before the dialog and
	 * header close.
	 */
	private final int ISNOT_ANALYSIS_JSON_MSG = 0x1;// 解析返回的Json数据操作失败
	private final int ISOK_ANALYSIS_JSON_MSG = 0x2;// 解析返回的Json数据完毕，成功
	private final int NET_NO_CONNECTION_MSG = 0x3;// 网络不正常，或与服务器连接失败
	private final int SHOW_DIALOG_MSG = 0x4; // 显示进度条
	private final int FINISH_DIALOG_MSG = 0x5;// 结束进度条
	private final int FINISH_REFRESH_MSG = 11;// 重新获取刷新

	/**
	 * 数据加载异步通知
	 */
	private Handler handler = new Handler() {
		// Created while the activity is constructed on the main thread, so every message is
		// handled on the main looper and all view changes happen here.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ISNOT_ANALYSIS_JSON_MSG:// 解析返回的Json数据操作失败
				// mParserFailFlag is 1 for server code "0" and 2 for code "7"; any other failure
				// leaves it 0 and shows no toast.
				if (mParserFailFlag == 1)
					Toast.makeText(mContext, "数据加载失败,请重试！",
							Constant.TOAST_TIME).show();
				else if (mParserFailFlag == 2) {
					Toast.makeText(mContext, "您的OA账号已在其他设备上登陆，需要重新登陆！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case ISOK_ANALYSIS_JSON_MSG: // 解析返回的Json数据完毕，成功
				// Starts the rebuild with a fresh item holder before the groups are read again.
				mDepartItemBean = new DepartItemBean();
				// Removes the previous build first so a refresh or reload does not stack a second
				// copy of the rows under the first.
				deleteAllView();
				initAutoUIAndSetData();
				finishRefresh();
				// The dialog is closed through the queue only after the new rows are in place; on
				// success the worker sends nothing else.
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				break;
			case NET_NO_CONNECTION_MSG:// 网络不正常，或与服务器连接失败
				// "1" is written when Utils.isHaveInternet reported no network; "2" covers a post
				// that threw.
				if ("1".equals(server_status))
					Toast.makeText(mContext, R.string.no_net_connection,
							Constant.TOAST_TIME).show();
				else
					Toast.makeText(mContext, R.string.connection_fail,
							Constant.TOAST_TIME).show();
				break;
			case SHOW_DIALOG_MSG:// 显示进度条
				showDialog();
				break;
			case FINISH_DIALOG_MSG:// 结束进度条
				finishDialog();
				break;
			case FINISH_REFRESH_MSG:// 刷新完毕
				finishRefresh();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because initData starts the request whose results
		// need mRootContainerLayout and pullToRefreshView.
		setContentView(R.layout.activity_subdepart_transaction_dynamic_ui);
		mContext = this;
		initView();
		initData();
	}

	/**
	 * 初始化View控件
	 */
	private void initView() {
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_click_file);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.generalzone_depart_pulltorefresh);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// No footer is shown and onFooterRefresh only completes it, so the list has no paging.
		pullToRefreshView.removeFooterView();

		mRootContainerLayout = (LinearLayout) findViewById(R.id.root_container_layout);
		mRootContainerLayout.setBackgroundColor(getResources().getColor(
				R.color.white_color));
		mRootContainerLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams rootContainerParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mRootContainerLayout.setLayoutParams(rootContainerParams);
	}

	/**
	 * 更新下面所有子布局前清空真布局所有的子View,防止子View界面显示重复
	 */
	private void deleteAllView() {
		// The child count is read once before any removal starts.
		int size = mRootContainerLayout.getChildCount();
		for (int i = 0; i < size; i++) {
			if (mRootContainerLayout.getChildAt(i) != null) {
				mRootContainerLayout.removeViewAt(i);
			} else {
				mRootContainerLayout.removeViewAt(0);
			}
		}
	}

	/**
	 * 初始化从上一个页面传递过来的数据
	 */
	private void initData() {
		// The caller must pass extras; getExtras returns null when there are none, and the next
		// line would then throw.
		Intent masterIntent = getIntent();
		Bundle masterBundle = masterIntent.getExtras();
		mCompanyId = masterBundle.getString("companyId");
		mMenuName = masterBundle.getString("menuName");
		mMatterType = masterBundle.getString("matterType");
		MyTextView mTitleTv = (MyTextView) findViewById(R.id.name_title_main_textView);
		mTitleTv.setVisibility(View.VISIBLE);
		// Without a menuName the title view is shown but keeps its layout text.
		if (mMenuName != null) {
			mTitleTv.setText(mMenuName);
		}
		requestData();
	}

	/**
	 * 结束刷新
	 */
	private void finishRefresh() {
		// Only pull refreshes opened the header, so only they close it; a reload from onCreate or
		// onActivityResult leaves it alone.
		if (isDownRefresh) {
			pullToRefreshView.onHeaderRefreshComplete();
			isDownRefresh = false;
		}
	}

	/**
	 * 自动生成标题项、子项
	 */
	private void initAutoUIAndSetData() {
		// A response with no data shows a toast and adds no rows, and the screen stays open.
		if ((mDepartBean.getData()) == null) {
			Toast.makeText(mContext, "请求成功，数据加载完成！", Toast.LENGTH_LONG)
					.show();
		} else {
			mParentLists = mDepartBean.getData().getMainItems();
			mParentListsSize = mParentLists.size();
			// With no groups nothing is drawn and the totalNum check below is not reached, so the
			// screen stays open.
			if (mParentListsSize != 0) {
				// Sum of the group counts drawn; if it ends at 0 the screen closes with RESULT_OK.
				// For example, groups with counts "0" and "0" give 0.
				int totalNum = 0;
				if (mParentListsSize > 0) {
					for (int i = 0; i < mParentListsSize; i++) {
						DepartContentBean titleBean = new DepartContentBean();
						titleBean = mParentLists.get(i);
						String msgNum = titleBean.getNum();
						String titleName = titleBean.getTitle();
						String typeCode = titleBean.getTypeCode();
						// A group is drawn only when its count is all digits and title and
						// typeCode are present; the first group that fails this ends the whole
						// build by returning, leaving earlier groups on screen and skipping the
						// totalNum check.
						if (!TextUtils.isEmpty(msgNum) && TextUtils.isDigitsOnly(msgNum)
								&& titleName != null && typeCode != null) {
							totalNum += Integer.parseInt(msgNum);
							mRootContainerLayout.addView(generateTitleItem(
									mContext, i, msgNum, titleName, typeCode));
							drawLine(R.layout.self_horizontal_thin_line);
							List<DepartItemBean> subcontentBeans = titleBean
									.getContent();
							// Items are laid out two per row; the count of rows is worked out
							// next.
							int sunListsSize = subcontentBeans.size();
							int invokeGenerateCount = 0;
							// Rows needed is n/2 rounded up: 4 items give 2 rows, 5 items give 3.
							if (sunListsSize != 0) {
								if (sunListsSize % 2 == 0) {
									invokeGenerateCount = sunListsSize / 2;
								} else {
									invokeGenerateCount = sunListsSize / 2 + 1;
								}
								String firstMsgNum = "";
								String firstMenuId = "";
								String firstMenuName = "";
								String secondMsgNum = "";
								String secondMenuId = "";
								String secondMenuName = "";
								// With more than one row, earlier rows take items in pairs from
								// the front and the last row is read from the end of the list; one
								// row means at most two items.
								if (invokeGenerateCount > 1) {
									int currentIndex = 0;
									for (int num = 0; num < invokeGenerateCount; num++) {
										// The last row takes the final two items when the count is
										// even and the final one alone when it is odd. With 5
										// items, rows 0 and 1 use indices 0-1 and 2-3, and this
										// row uses index 4.
										if (num == (invokeGenerateCount - 1)) {
											if (sunListsSize % 2 == 0) {
												mDepartItemBean = subcontentBeans
														.get(sunListsSize - 2);
												firstMsgNum = mDepartItemBean
														.getNum();
												firstMenuId = mDepartItemBean
														.getMenuId();
												firstMenuName = mDepartItemBean
														.getMenuName();
												mDepartItemBean = subcontentBeans
														.get(sunListsSize - 1);
												secondMsgNum = mDepartItemBean
														.getNum();
												secondMenuId = mDepartItemBean
														.getMenuId();
												secondMenuName = mDepartItemBean
														.getMenuName();
												mRootContainerLayout
														.addView(generateSubItem(
																getApplicationContext(),
																firstMsgNum,
																firstMenuId,
																firstMenuName,
																secondMsgNum,
																secondMenuId,
																secondMenuName));
												// A thick line separates groups, but none is drawn
												// after the last group.
												if (i != (mParentListsSize - 1)) {
													drawLine(R.layout.self_horizontal_thick_line);
												}
											} else {
												mDepartItemBean = subcontentBeans
														.get(sunListsSize - 1);
												firstMsgNum = mDepartItemBean
														.getNum();
												firstMenuId = mDepartItemBean
														.getMenuId();
												firstMenuName = mDepartItemBean
														.getMenuName();
												// Empty strings for the second cell make
												// generateSubItem leave the right half blank.
												mRootContainerLayout
														.addView(generateSubItem(
																getApplicationContext(),
																firstMsgNum,
																firstMenuId,
																firstMenuName,
																"", "", ""));
												if (i != (mParentListsSize - 1)) {
													drawLine(R.layout.self_horizontal_thick_line);
												}
											}
										} else {
											// Stops the pair loop if the index has moved past the
											// last item.
											if (currentIndex > (sunListsSize - 1)) {
												break;
											}
											mDepartItemBean = subcontentBeans
													.get(currentIndex);
											firstMsgNum = mDepartItemBean
													.getNum();
											firstMenuId = mDepartItemBean
													.getMenuId();
											firstMenuName = mDepartItemBean
													.getMenuName();

											mDepartItemBean = subcontentBeans
													.get(currentIndex + 1);
											secondMsgNum = mDepartItemBean
													.getNum();
											secondMenuId = mDepartItemBean
													.getMenuId();
											secondMenuName = mDepartItemBean
													.getMenuName();
											mRootContainerLayout
													.addView(generateSubItem(
															getApplicationContext(),
															firstMsgNum,
															firstMenuId,
															firstMenuName,
															secondMsgNum,
															secondMenuId,
															secondMenuName));
											// A thin interval line sits between rows of the same
											// group; the group's last row gets the thick group
											// line instead.
											drawLine(R.layout.self_horizontal_interval_line_view);
											currentIndex += 2;
										}
									}
								} else {
									// The single-row case for a group with one or two items.
									if (sunListsSize == 2) {
										mDepartItemBean = subcontentBeans
												.get(0);
										firstMsgNum = mDepartItemBean.getNum();
										firstMenuId = mDepartItemBean
												.getMenuId();
										firstMenuName = mDepartItemBean
												.getMenuName();
										mDepartItemBean = subcontentBeans
												.get(1);
										secondMsgNum = mDepartItemBean.getNum();
										secondMenuId = mDepartItemBean
												.getMenuId();
										secondMenuName = mDepartItemBean
												.getMenuName();
										mRootContainerLayout
												.addView(generateSubItem(
														mContext, firstMsgNum,
														firstMenuId,
														firstMenuName,
														secondMsgNum,
														secondMenuId,
														secondMenuName));
									} else if (sunListsSize == 1) {
										mDepartItemBean = subcontentBeans
												.get(0);
										firstMsgNum = mDepartItemBean.getNum();
										firstMenuId = mDepartItemBean
												.getMenuId();
										firstMenuName = mDepartItemBean
												.getMenuName();
										mRootContainerLayout
												.addView(generateSubItem(
														mContext, firstMsgNum,
														firstMenuId,
														firstMenuName, "", "",
														""));
									}
									// As in the multi-row case, no thick line follows the last
									// group.
									if (i != (mParentListsSize - 1)) {
										drawLine(R.layout.self_horizontal_thick_line);
									}
								}
							} else {
								// A group with no items shows only its title and thin line, with
								// no thick line after it.
								continue;
							}
						} else {
							LogManagerControl
									.ShowLog(TAG,
											"initAutoUIAndSetData,msgNum或titleName或typeCode为空，不能给控件赋值！",
											"V");
							return;
						}
					}
				}
				/*
				 * 标题总条数为0，没有事务或审批数据，则直接返回上一界面
				 */
				if (totalNum == 0) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	}

	/**
	 * 画水平线，分界线
	 */
	private void drawLine(int layoutId) {
		// Each separator is a new view inflated from its layout and appended to the root container
		// in call order, so the call order decides where lines fall.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View lineOnLayoutId = inflater.inflate(layoutId, null);
		mRootContainerLayout.addView(lineOnLayoutId);
	}

	/**
	 * 利用子线程获取数据
	 */
	private void requestData() {
		// Network and parsing run off the main thread; results reach the UI only through handler
		// messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Pull refreshes already show the pull header, so the dialog is shown only for
				// other loads, and it is shown through the handler on the main thread.
				if (!isDownRefresh) {
					handler.sendEmptyMessage(SHOW_DIALOG_MSG);
				}
				Map<String, String> pairs = new HashMap<String, String>();
				SharedPreferences userInfoShare = null;
				pairs.put("companyId", mCompanyId);
				pairs.put("isStatus", mMatterType);
				/* 验证Constant.USER_ID是否存在，不存在或为空则重新获取Constant.USER_ID */
				if (TextUtils.isEmpty(Constant.USER_ID)) {
					userInfoShare = mContext.getSharedPreferences("user_data",
							Context.MODE_PRIVATE);
					Constant.USER_ID = userInfoShare.getString(
							"useId", "");
				}
				/* 验证Constant.DEVICEID是否存在，不存在或为空则重新获取Constant.DEVICEID */
				if (TextUtils.isEmpty(Constant.DEVICEID)) {
					// The device id is filled in the same way, once per process while Constant
					// keeps it.
					Constant.DEVICEID = Utils.getDeviceId(mContext);
				}
				pairs.put("deviceId", Constant.DEVICEID);
				pairs.put("resourceIdRsa", Constant.USER_ID);
				pairs.put("companyId", mCompanyId);
				pairs.put("isStatus", mMatterType);
				pairs.put("token", Constant.ACCESSTOKEN);
				UtilsLog.e("xxxx", "-----从分部进高管空间二级页面接口-----");
				/* json转换 */
				Gson gson = new Gson();
				// The whole parameter map becomes one JSON object before encryption.
				String jsonData = gson.toJson(pairs);
				/* DES加密 */
				Map<String, String> encryptMap = new HashMap<String, String>();
				try {
					// The JSON is DES-encrypted with Constant.APP_CODE and sent as the single form
					// field OAInterEncryptPara; if encryption throws, the map stays empty and the
					// post is still sent.
					String encryptData = DESUtils.encrypt(jsonData,
							Constant.APP_CODE);
					encryptMap.put("OAInterEncryptPara", encryptData);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				/* http网络请求 */
				String url = Constant.PETFINET_TYPE
						+ Constant.GET_EXECUTIVE_DEPART_DATA;
				LogManagerControl.ShowLog(TAG, "url= " + url, "V");
				String json = "";
				// NO_CONNECTION and CONNECTION_FAIL are markers for the two network failures,
				// checked below before any parsing.
				if (Utils.isHaveInternet(mContext)) {
					try {
						json = HttpApi.postRequest(url, encryptMap);
					} catch (Exception e) {
						e.printStackTrace();
						json = "CONNECTION_FAIL";
					}
				} else {
					json = "NO_CONNECTION";
				}
				// 解析json数据
				LogManagerControl.ShowLog(TAG, "reponse json=" + json, "V");
				// Each failure path sends the toast message, then closes the dialog and the pull
				// header.
				if ("NO_CONNECTION".equals(json)) {
					server_status = "1";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					handler.sendEmptyMessage(FINISH_REFRESH_MSG);
					LogManagerControl.ShowLog(TAG, "无网络", "V");
				} else if ("CONNECTION_FAIL".equals(json)) {
					server_status = "2";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					handler.sendEmptyMessage(FINISH_REFRESH_MSG);
					LogManagerControl.ShowLog(TAG, "连接服务器失败", "V");
				} else {
					// A false result covers unreadable replies as well as server codes other than
					// "1".
					if (!isParserDepartJson(json)) {
						handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						handler.sendEmptyMessage(FINISH_REFRESH_MSG);
						LogManagerControl.ShowLog(TAG, "解析JSON失败", "V");
					} else {
						handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
					}
				}
			}
		}).start();
	}

	/**
	 * Written on the worker thread in isParserDepartJson and read by the handler on the main
	 * thread when ISNOT_ANALYSIS_JSON_MSG arrives.
	 */
	private int mParserFailFlag = 0;

	/**
	 * 解析Json数据格式
	 * 
	 * @param json
	 * @return
	 */
	private boolean isParserDepartJson(String json) {
		// The reply is expected as a JSON object whose OAInterEncrypt field holds DES ciphertext
		// under Constant.APP_CODE; the plaintext replaces json.
		try {
			JSONObject object = new JSONObject(json);
			String strJson = object.getString("OAInterEncrypt");

			try {
				json = DESUtils.decrypt(strJson, Constant.APP_CODE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			// If reading or decrypting fails, json keeps the received text and is parsed as it is
			// below.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared on every parse so a failure flag from an earlier response does not carry over.
		mParserFailFlag = 0;
		mDepartBean = new DepartBean();
		mDepartBean = JsonParser.json2Bean(json, DepartBean.class);
		// A null bean returns false with the flag still 0, so no toast is shown.
		if (mDepartBean != null) {
			// Code "1" is the only success; "0" sets flag 1; "7" sets flag 2, closes the dialog
			// and calls Utils.userLogined; "-50" starts LoginActivity; any other code returns
			// false with flag 0.
			if ("0".equals(mDepartBean.getCode())) {
				mParserFailFlag = 1;
				return false;
			} else if ("1".equals(mDepartBean.getCode())) {
				return true;
			} else if ("7".equals(mDepartBean.getCode())) {
				mParserFailFlag = 2;
				finishDialog();
				Utils.userLogined(mContext);// OA账号重新登录
			} else if ("-50".equals(mDepartBean.getCode())) {
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent);
			}
		}
		return false;
	}

	/**
	 * 显示进度条
	 */
	private void showDialog() {
		// Built once on first use and reused for later loads.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
		}
		myProgressDialog.show();
	}

	/**
	 * 关闭进度条
	 */
	private void finishDialog() {
		// Skipped when there is no dialog or it is already hidden, so extra close messages are
		// harmless.
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * 自动生成Title标题
	 * 
	 * @param num
	 *            标题的position
	 * @param msgNum
	 *            标题数字
	 * @param title
	 *            标题名称
	 * @return
	 */
	private LinearLayout generateTitleItem(Context context, int num,
			String msgNum, String title, String typeCode) {
		LogManagerControl.ShowLog(TAG, "调用generateTitleItem(),自动生成Title UI", "V");
		// A horizontal row holding a coloured vertical bar and a text block with the group title
		// and its count.
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		titleLayout.setLayoutParams(titleParams);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View thickLine = null;
		// The bar colour follows the group's position: indexes 0, 1 and 2 get their own layouts,
		// and every later group shares the fourth.
		if (num == 0) {
			thickLine = inflater.inflate(
					R.layout.self_vertical_thickline_orange_finance, null);
		} else if (num == 1) {
			thickLine = inflater.inflate(
					R.layout.self_vertical_thickline_green_hr, null);
		} else if (num == 2) {
			thickLine = inflater.inflate(
					R.layout.self_vertical_thickline_blue_admin, null);
		} else {
			thickLine = inflater.inflate(
					R.layout.self_vertical_thickline_purple_otther, null);
		}
		thickLine.setPadding(10, 3, 5, 10);
		titleLayout.addView(thickLine);

		LinearLayout subLayout = new LinearLayout(context);
		LayoutParams subParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		subLayout.setLayoutParams(subParams);
		subLayout.setPadding(5, 18, 5, 15);
		// The title becomes clickable only with a positive count and a typeCode; its view id is
		// the typeCode as an int, which onClick compares against each group's typeCode.
		if (!StringUtils.isEmpty(msgNum)
				&& Integer.parseInt(msgNum) > 0
				&& !StringUtils.isEmpty(typeCode)) {
			subLayout.setId(Integer.parseInt(typeCode));
			subLayout.setOnClickListener(this);
		}
		TextView tv1 = new TextView(context);
		if (title != null) {
			tv1.setText(title);
			tv1.setTextSize(16);
		}
		subLayout.addView(tv1);
		TextView tv2 = new TextView(context);
		tv2.setPadding(5, 0, 0, 0);
		// Tag "1" asks CoustomerTextViewColor for title-count styling; item rows pass "2".
		String titleTag = "1";// 标志数字的数量,"1"为标题数字，"2"为子项数字
		CoustomerTextViewColor.setTextViewColor(context, tv2, msgNum, titleTag);// 自定义字体颜色类
		subLayout.addView(tv2);
		titleLayout.addView(subLayout);
		return titleLayout;
	}

	/**
	 * 自动生成子项，有灰色分界线
	 * 
	 * @param context
	 * @param firstMsgNum
	 *            第一项数字
	 * @param firstTypeCode
	 *            第一项typecode
	 * @param firstMenuName
	 *            第一项名称
	 * @param secondMsgNum
	 *            第二项数字
	 * @param secondTypeCode
	 *            第二项typecode
	 * @param secondMenuName
	 *            第二项名称
	 * @return LinearLayout
	 */
	private LinearLayout generateSubItem(Context context, String firstMsgNum,
			String firstTypeCode, String firstMenuName, String secondMsgNum,
			String secondTypeCode, String secondMenuName) {
		// Three cells in a row: a left cell half the screen wide, a thin vertical divider, and a
		// right cell also half the screen wide.
		LinearLayout parentLayout = new LinearLayout(context);
		parentLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams parentParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		parentLayout.setLayoutParams(parentParams);

		LinearLayout subLayout1 = new LinearLayout(context);
		subLayout1.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams subLayout1Params = new LayoutParams(MobileMetrics
				.getScreenWidth(context) / 2, LayoutParams.WRAP_CONTENT);
		subLayout1.setLayoutParams(subLayout1Params);
		subLayout1.setPadding(40, 17, 5, 17);
		// Callers pass the item's menuId in the firstTypeCode slot, so the view id is the menuId,
		// which is what onClick compares item ids against; the cell is clickable only with a
		// positive count.
		if (!StringUtils.isEmpty(firstMsgNum)
				&& Integer.parseInt(firstMsgNum) > 0
				&& !StringUtils.isEmpty(firstTypeCode)) {
			subLayout1.setId(Integer.parseInt(firstTypeCode));
			subLayout1.setOnClickListener(this);
		}
		TextView tv1 = new TextView(context);
		if (firstMenuName != null && !"".equals(firstMenuName)) {
			tv1.setText(firstMenuName);
			tv1.setTextSize(14);
			tv1.setTextColor(mContext.getResources().getColor(
					R.color.black_color_555555));
		}
		subLayout1.addView(tv1);
		TextView tv2 = new TextView(context);
		tv2.setPadding(5, 0, 0, 0);
		String subTag = "2";
		CoustomerTextViewColor.setTextViewColor(context, tv2, firstMsgNum,
				subTag);
		subLayout1.addView(tv2);
		parentLayout.addView(subLayout1);

		LinearLayout subLayout2 = new LinearLayout(context);
		subLayout2.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams subLayout2Params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subLayout2.setLayoutParams(subLayout2Params);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View lineView = inflater.inflate(R.layout.self_vertical_line_view, null);
		lineView.setPadding(0, 16, 0, 8);
		subLayout2.addView(lineView);
		parentLayout.addView(subLayout2);

		LinearLayout subLayout3 = new LinearLayout(context);
		subLayout3.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams subLayout3Params = new LayoutParams(MobileMetrics
				.getScreenWidth(context) / 2, LayoutParams.WRAP_CONTENT);
		subLayout3.setLayoutParams(subLayout3Params);
		subLayout3.setPadding(40, 17, 0, 17);
		// The right cell is filled only when a name is given; with empty strings it stays blank
		// but still takes half the width. Its click needs only a positive count.
		if (!StringUtils.isEmpty(secondMenuName)) {
			if (!StringUtils.isEmpty(secondMsgNum)
					&& Integer.parseInt(secondMsgNum) > 0) {
				subLayout3.setId(Integer.parseInt(secondTypeCode));
				subLayout3.setOnClickListener(this);
			}
			TextView tv3 = new TextView(context);
			tv3.setText(secondMenuName);
			tv3.setTextSize(14);
			tv3.setTextColor(mContext.getResources().getColor(
					R.color.black_color_555555));
			subLayout3.addView(tv3);
			TextView tv4 = new TextView(context);
			tv4.setPadding(5, 0, 0, 0);
			CoustomerTextViewColor.setTextViewColor(context, tv4, secondMsgNum,
					subTag);
			subLayout3.addView(tv4);
		}
		parentLayout.addView(subLayout3);
		return parentLayout;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of back finishes with RESULT_OK and a slide-out animation; returning false
		// reports every key, back included, as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) { // 按下BACK并且没有重复
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();// 结束Activity
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return false;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Footer pulls load nothing; the footer is only completed.
		pullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The flag is set before the request so the worker skips the dialog and finishRefresh
		// later closes the header.
		isDownRefresh = true;
		requestData();
	}

	@Override
	public void onClick(View view) {
		int compnonetId = view.getId();
		LogManagerControl.ShowLog(TAG, "view.getId()=" + view.getId(), "V");
		if (compnonetId == R.id.title_left_imageButton) {// 返回
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();// 结束Activity
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else {
			// Each group is checked in order: a title whose typeCode equals the id opens the group
			// view and returns at once; otherwise its items are compared by menuId, and a match
			// opens that item's view.
			if (mParentListsSize > 0) {
				for (int i = 0; i < mParentListsSize; i++) {
					DepartContentBean titleBean = new DepartContentBean();
					titleBean = mParentLists.get(i);
					String typeCode = titleBean.getTypeCode();
					if (typeCode != null && !"".equals(typeCode)) {
						int layoutId = Integer.parseInt(typeCode);
						if (compnonetId == layoutId) {
							departVisitWap(typeCode);// 分部数据接口typeCode
							return;
						}
					}
					List<DepartItemBean> subcontentBeans = titleBean
							.getContent();// 子列表
					if (subcontentBeans != null) {
						int sunListsSize = subcontentBeans.size();
						for (int j = 0; j < sunListsSize; j++) {
							mDepartItemBean = subcontentBeans.get(j);
							String menuId = mDepartItemBean.getMenuId();
							if (menuId != null && !"".equals(menuId)) {
								int viewId = Integer.parseInt(menuId);
								if (compnonetId == viewId) {
									String itemTypeCode = mDepartItemBean
											.getTypeCode();
									transactionVisitWap(itemTypeCode, menuId);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 进入分部公共审批界面
	 */
	private void departVisitWap(String typecode) {
		// Flag "3" with an empty title opens the group-wide list for this company and typeCode.
		Bundle bundle = new Bundle();
		bundle.putString("flag", "3");
		bundle.putString("companyid", mCompanyId);
		bundle.putString("title", "");
		bundle.putString("typecode", typecode);
		jumpToGoalActivity(bundle);
	}

	/**
	 * 进入事务审批界面
	 * 
	 * @param typeCode
	 *            审批类型
	 * @param menuId
	 *            事务审批类型
	 */
	private void transactionVisitWap(String typeCode, String menuId) {
		Bundle bundle = new Bundle();
		bundle.putString("flag", "4");
		// The title is companyId, menuId and "0" joined by underscores: companyId "12" with menuId
		// "305" gives "12_305_0".
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(mCompanyId).append("_").append(menuId).append("_0");
		String title = sBuilder.toString();
		bundle.putString("title", title);
		bundle.putString("companyid", mCompanyId);
		bundle.putString("typecode", typeCode);
		jumpToGoalActivity(bundle);
	}

	/**
	 * 跳转到下一个Activity
	 */
	private void jumpToGoalActivity(Bundle iBundle) {
		Intent intent = new Intent();
		// The current menuName and matterType are passed on to the next screen as well.
		iBundle.putString("menuName", mMenuName);
		iBundle.putString("matterType", mMatterType);
		intent.putExtras(iBundle);
		intent.setClass(mContext, MattersTodoProcessActivity.class);
		// The request code lets onActivityResult know a reload may be needed when the approval
		// screen returns.
		startActivityForResult(intent, APPROVAL_ACTIVITY_BACK_CODE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private final int APPROVAL_ACTIVITY_BACK_CODE = 0x0;// 待办审批事宜界面回调结果

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case APPROVAL_ACTIVITY_BACK_CODE: // 待办审批事宜界面回调
			// A reload happens only when the approval screen returns RESULT_OK with an intent;
			// that reload is not a pull refresh, so the progress dialog is shown.
			if (resultCode == RESULT_OK && data != null) {
				requestData();
			}
			break;
		}
	}
}
