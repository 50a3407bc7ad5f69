package cn.com.pelveno.fang_com.beta_content.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.InitiateProcessActivity;
import cn.com.pelveno.fang_com.beta_content.common_employees_ui.CommonEmployeesProcessListActivity;
import cn.com.pelveno.fang_com.beta_content.common_employees_ui.MattersLeaveEmptyActivity;
import cn.com.pelveno.fang_com.beta_content.iwidgets.CustomPopwindows;
import cn.com.pelveno.fang_com.beta_content.iwidgets.WorkbenchAdapter;
import cn.com.pelveno.fang_com.beta_content.protocol.AllWorkbenchsBean;
import cn.com.pelveno.fang_com.beta_content.protocol.CommonEmployeeProcessBean;
import cn.com.pelveno.fang_com.beta_content.protocol.EmployeesWorkbenchBean;
import cn.com.pelveno.fang_com.beta_content.protocol.ProcessMsgNumBean;
import cn.com.pelveno.fang_com.beta_content.protocol.SingleWorkbenchBean;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.activity.BindAttendancePointActivity;
import cn.com.pelveno.fang_com.personal_center.activity.BusinessWebActivity;
import cn.com.pelveno.fang_com.personal_center.activity.CompanyRulesListActivity;
import cn.com.pelveno.fang_com.personal_center.activity.LiCaiActivity;
import cn.com.pelveno.fang_com.personal_center.activity.MyAttendanceActivity;
import cn.com.pelveno.fang_com.personal_center.activity.MyOfficeSignActivity;
import cn.com.pelveno.fang_com.personal_center.common_task.ServerTimeThread;
import cn.com.pelveno.fang_com.personal_center.common_task.UserBehaviorStatTask;
import cn.com.pelveno.fang_com.personal_center.protocol.AttendancePointBean;
import cn.com.pelveno.fang_com.personal_center.protocol.SolvivoRightBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.CustomEditDialog;
import cn.com.pelveno.fang_com.utils.CustomTextDialog;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MobileMetrics;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.PullToRefreshView;
import cn.com.pelveno.fang_com.utils.SharedPrefUtils;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.zbar.lib.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonEmployeesIndexFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private static final String TAG = "CommonEmployeesIndexFragment";
	private CustomEditDialog mEditDialog;
	private CustomTextDialog textDialog;
	private RelativeLayout workbench_toall_layout;
	private LinearLayout other_application;
	private static CommonEmployeesIndexFragment commonFragment;
	private static String mList = "StringList";
	private Context mContext;
	private View mRootView;
	private TextView mTodoProcessMsgTv;
	private TextView mDoingProcessMsgTv;
	private TextView mDoneProcessMsgTv;
	private LinearLayout mTodoProcessLayout;
	private LinearLayout mDoingProcessLayout;
	private LinearLayout mDoneProcessLayout;
	private LinearLayout common_wallet_layout;
	private LinearLayout common_attendance_layout;
	private LinearLayout common_companyrules_layout;
	private ImageView mMailLogoutStatusIv;
	private TextView mMailboxNumTv;
	private WorkbenchAdapter mWorkbenchAdapter;
	private String mTodoMsgNum;
	private String mDoingMsgNum;
	private String mDoneMsgNum;
	private String mUnreadEamilNum;
	private CommonEmployeeProcessBean mCommonEmployeeProcessBean;
	private EmployeesWorkbenchBean mEmployeesWorkbenchBean;
	private List<SingleWorkbenchBean> mItemBeans;
	private LinearLayout mWorkbenchsLayout;
	private String mResponseMessage;
	private String mOAToken;
	private PullToRefreshView pullToRefreshView;
	private ImageView mRightIBnt;
	private String stringList;
	private SharedPreferences sp;

	// 首页
	private boolean gongzuotaiFlag;
	private boolean saoyisaoFlag;
	private boolean gongzuohuibaoFlag;
	// 个人中心
	private boolean wodeqianbaoFlag;
	private boolean wodekaoqinFlag;
	private boolean fenxiangxiazaiFlag;
	private boolean yijianfankuiFlag;
	private boolean shezhiFlag;
	private boolean analysisFlag;// 数据分析
	private boolean gongsizhiduFlag;
	private boolean signatrueFlag;
	private ArrayList<Map<String, String>> list1;
	private ArrayList<Map<String, String>> list2;
	private ArrayList<Map<String, String>> list3;
	private ArrayList<Map<String, String>> list4;

	public static CommonEmployeesIndexFragment newInstance(String stringList) {
		commonFragment = new CommonEmployeesIndexFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString(mList, stringList);// 嵌套的map
		commonFragment.setArguments(mBundle);
		return commonFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isVisible) {
			initData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (commonFragment != null) {
			Bundle mBundle = getArguments();
			if (mBundle != null) {
				stringList = mBundle.getString(mList);
			}
		}
		mRootView = inflater.inflate(R.layout.fragment_common_employees_index,
				null);
		initView();
		return mRootView;
	}

	/**
	 * 初始化各控件
	 */
	private void initView() {
		sp = AppAplication.getContext().getSharedPreferences("user_data",
				Context.MODE_PRIVATE);
		ImageButton titleLogo = (ImageButton) mRootView
				.findViewById(R.id.mid_imageButton);
		titleLogo.setBackgroundResource(R.drawable.personal_zone_logo);
		titleLogo.setVisibility(View.VISIBLE);

		mRightIBnt = (ImageView) mRootView
				.findViewById(R.id.title_right_imageButton);
		mRightIBnt.setVisibility(View.VISIBLE);
		mRightIBnt.setImageResource(R.drawable.zxchat_add_tab);
		mRightIBnt.setOnClickListener(this);
		pullToRefreshView = (PullToRefreshView) mRootView
				.findViewById(R.id.common_index_pulltorefreshview);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.removeFooterView();

		gongzuotaiFlag = false;
		saoyisaoFlag = false;
		gongzuohuibaoFlag = false;
		wodeqianbaoFlag = false;
		wodekaoqinFlag = false;
		fenxiangxiazaiFlag = false;
		yijianfankuiFlag = false;
		shezhiFlag = false;
		analysisFlag = false;
		gongsizhiduFlag = false;
		signatrueFlag = false;

		// 待处理
		mTodoProcessLayout = (LinearLayout) mRootView
				.findViewById(R.id.common_first_process_layout);
		mTodoProcessLayout.setOnClickListener(this);
		mTodoProcessMsgTv = (TextView) mRootView
				.findViewById(R.id.common_first_process_num);

		// 进行中
		mDoingProcessLayout = (LinearLayout) mRootView
				.findViewById(R.id.common_second_process_layout);
		mDoingProcessLayout.setOnClickListener(this);
		mDoingProcessMsgTv = (TextView) mRootView
				.findViewById(R.id.common_second_process_num);

		// 已办结
		mDoneProcessLayout = (LinearLayout) mRootView
				.findViewById(R.id.common_third_process_layout);
		mDoneProcessLayout.setOnClickListener(this);
		mDoneProcessMsgTv = (TextView) mRootView
				.findViewById(R.id.common_third_process_num);
		
		LinearLayout ll_common=(LinearLayout) mRootView.findViewById(R.id.common_forth_process_layout);
		
		// 请假申请
		LinearLayout applyLeaveLayout = (LinearLayout) mRootView
				.findViewById(R.id.common_forth_process_layout);
		applyLeaveLayout.setOnClickListener(this);

		mWorkbenchsLayout = (LinearLayout) mRootView
				.findViewById(R.id.common_workbenchs_layout);
		mWorkbenchsLayout.setOnClickListener(this);

		common_attendance_layout = (LinearLayout) mRootView
				.findViewById(R.id.common_attendance_layout);
		common_attendance_layout.setOnClickListener(this);

		common_companyrules_layout = (LinearLayout) mRootView
				.findViewById(R.id.common_companyrules_layout);
		common_companyrules_layout.setOnClickListener(this);

		common_wallet_layout = (LinearLayout) mRootView
				.findViewById(R.id.common_wallet_layout);
		common_wallet_layout.setOnClickListener(this);

		workbench_toall_layout = (RelativeLayout) mRootView
				.findViewById(R.id.workbench_toall_layout);
		other_application = (LinearLayout) mRootView
				.findViewById(R.id.other_application);
		// 首页
		if (!com.solvivo.zxchat.utils.StringUtils.isNullOrEmpty(stringList)) {
			judgeView();
		} else {
			stringList = sp.getString("moreList", null);
			judgeView();
		}

		if (gongzuotaiFlag) {
			mWorkbenchsLayout.setVisibility(View.VISIBLE);
		} else {
			mWorkbenchsLayout.setVisibility(View.GONE);

		}
		if (wodekaoqinFlag) {
			common_attendance_layout.setVisibility(View.VISIBLE);
		} else {
			common_attendance_layout.setVisibility(View.GONE);

		}

		if (gongsizhiduFlag) {
			common_companyrules_layout.setVisibility(View.VISIBLE);
		} else {
			common_companyrules_layout.setVisibility(View.GONE);

		}
		if (wodeqianbaoFlag) {
			common_wallet_layout.setVisibility(View.VISIBLE);
		} else {
			common_wallet_layout.setVisibility(View.GONE);

		}

		if (!gongzuotaiFlag && !gongsizhiduFlag && !wodekaoqinFlag
				&& !wodeqianbaoFlag) {
			workbench_toall_layout.setVisibility(View.GONE);
			other_application.setVisibility(View.GONE);
		}
		LogManagerControl.ShowLog("=========你哈哈==================","=========="+sp.getString("showAskLeavingFlag", ""),"V"); 
		if ("true".equals(sp.getString("showAskLeavingFlag", ""))) {
			
			ll_common.setVisibility(View.VISIBLE);
			applyLeaveLayout.setVisibility(View.VISIBLE);
		} else if ("false".equals(sp.getString("showAskLeavingFlag", ""))) {
			ll_common.setVisibility(View.GONE);
			applyLeaveLayout.setVisibility(View.GONE);
		}

	}

	/********************** 请求服务器数据 ********************************************/

	/**
	 * 初始化请求数据
	 */
	private void initData() {
		// 请求流程数据
		requestProcessData();

	}

	private String server_status = "2";
	/** 解析JSON失败 */
	private final int ISNOT_ANALYSIS_JSON_MSG = 1;
	/** 解析JSON成功 */
	private final int ISOK_PROCESS_ANALYSIS_JSON_MSG = 2;
	/** 解析JSON成功 */
	private final int ISOK_WORKBENCHS_ANALYSIS_JSON_MSG = 6;
	/** 没有网络连接、连接服务器失败 */
	private final int NET_NO_CONNECTION_MSG = 3;
	/** 显示加载对话框 */
	private final int SHOW_DIALOG_MSG = 4;
	/** 关闭加载对话框 */
	private final int FINISH_DIALOG_MSG = 5;
	private int mParserFailFlag = 0;
	/** 关闭刷新 */
	private final int FINISH_REFRESH_MSG = 11;
	private final int ISOK_ANALYSIS_DATACODE_MSG = 9;
	private final int ISNOT_ANALYSIS_DATACODE_MSG = 10;
	/** 扫一扫 */
	private static final int SCAN = 7;
	/** 手机打卡 */
	private static final int PHONE_SIGN = 8;
	private final int EQUIPMENT_CHANGED_MSG = 12;

	/**
	 * 请求流程数据
	 */
	private void requestProcessData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!isDownRefresh) {
					handler.sendEmptyMessage(SHOW_DIALOG_MSG);
				}
				// 设置请求参数
				Map<String, String> pairs = new HashMap<String, String>();
				if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
					SharedPreferences userInfoShare = null;
					if (userInfoShare == null) {
						userInfoShare = mContext.getSharedPreferences(
								"user_data", Context.MODE_PRIVATE);
					}
					Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
				}
				pairs.put("token", Constant.ACCESSTOKEN);

				if (TextUtils.isEmpty(Constant.USER_ID)) {
					SharedPreferences userInfoShare = null;
					if (userInfoShare == null) {
						userInfoShare = mContext.getSharedPreferences(
								"user_data", Context.MODE_PRIVATE);
					}
					Constant.USER_ID = userInfoShare.getString("useId", "");
				}
				pairs.put("resourceIdRsa", Constant.USER_ID);
				if (TextUtils.isEmpty(Constant.DEVICEID)) {
					Constant.DEVICEID = Utils.getDeviceId(mContext);
				}
				pairs.put("deviceId", Constant.DEVICEID);
				pairs.put("requestType", "0");
				String jsonData = new Gson().toJson(pairs);
				Map<String, String> encryptMap = new HashMap<String, String>();

				try {
					String encryptData = DESUtils.encrypt(jsonData,
							Constant.APP_CODE);
					encryptMap.put("OAInterEncryptPara", encryptData);
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				String url = Constant.PETFINET_TYPE+Constant.COMMON_EPLOYEES_PROCESS_NUM;
				LogManagerControl.ShowLog(TAG,"url= " +url, "V");
				String json = "";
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
				LogManagerControl.ShowLog(TAG,"请求流程数据,json=" + json, "V");
				if ("NO_CONNECTION".equals(json)) {
					server_status = "1";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					handler.sendEmptyMessage(FINISH_REFRESH_MSG);
					LogManagerControl.ShowLog(TAG,"无网络", "V");
				} else if ("CONNECTION_FAIL".equals(json)) {
					server_status = "2";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					handler.sendEmptyMessage(FINISH_REFRESH_MSG);
					LogManagerControl.ShowLog(TAG,"连接服务器失败", "V");
				} else {
					if (isParserCommonJson("ProcessData", json)) {
						handler.sendEmptyMessage(ISOK_PROCESS_ANALYSIS_JSON_MSG);
					} else {
						handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						handler.sendEmptyMessage(FINISH_REFRESH_MSG);
						LogManagerControl.ShowLog(TAG,"解析JSON失败", "V");
					}
				}
			}
		}).start();
	}

	private boolean isParserCommonJson(String dataType, String json) {

		String reponseCode = null;
		try {
			JSONObject object;
			object = new JSONObject(json);
			try {
				json = DESUtils.decrypt(object.getString("OAInterEncrypt"),
						Constant.APP_CODE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// 流程数据
		if ("ProcessData".equals(dataType)) {
			if (mCommonEmployeeProcessBean == null) {
				mCommonEmployeeProcessBean = new CommonEmployeeProcessBean();
			}

			mCommonEmployeeProcessBean = JsonParser.json2Bean(json,
					CommonEmployeeProcessBean.class);
			if (mCommonEmployeeProcessBean != null) {
				reponseCode = mCommonEmployeeProcessBean.getCode();
				mResponseMessage = mCommonEmployeeProcessBean.getMessage();

			}
		}
		// 工作台数据
		if ("WorkbenchsData".equals(dataType)) {
			if (mEmployeesWorkbenchBean == null) {
				mEmployeesWorkbenchBean = new EmployeesWorkbenchBean();
			}
			mEmployeesWorkbenchBean = JsonParser.json2Bean(json,
					EmployeesWorkbenchBean.class);
			if (mEmployeesWorkbenchBean != null) {
				reponseCode = mEmployeesWorkbenchBean.getCode();
			}
		}

		if ("0".equals(reponseCode)) {// 数据加载失败
			mParserFailFlag = 1;
			return false;
		} else if ("1".equals(reponseCode)) {// 成功
			if ("WorkbenchsData".equals(dataType)) {
				SharedPrefUtils.getInstance().saveEmployeeWorkbenchData(
						mContext, json);
			}

			return true;
		} else if ("7".equals(reponseCode)) {// 换绑设备
			mParserFailFlag = 2;
			finishDialog(); // 关闭对话框
			Utils.userLogined(mContext);
			return false;
		} else if ("-50".equals(reponseCode)) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		}
		return false;
	}

	/**
	 * 关闭刷新控件
	 */
	private void finishRefresh() {
		if (isDownRefresh) {
			pullToRefreshView.onHeaderRefreshComplete();
			isDownRefresh = false;
		}
	}

	private void initWorkbenchView() {
		new AllWorkbenchsBean();
		AllWorkbenchsBean allWorkbenchsBean = mEmployeesWorkbenchBean.getData();
		if (allWorkbenchsBean != null) {
			if (mItemBeans == null) {
				mItemBeans = new ArrayList<SingleWorkbenchBean>();
			}
			mItemBeans = allWorkbenchsBean.getItems();

			int platformSize = Integer.parseInt(allWorkbenchsBean.getCount());
			if (platformSize != 0) {

				mOAToken = allWorkbenchsBean.getOa_token();
				if (platformSize > 10) {
					List<SingleWorkbenchBean> tenWorkbenchBeans = new ArrayList<SingleWorkbenchBean>();
					for (int i = 0; i < 10; i++) {
						tenWorkbenchBeans.add(mItemBeans.get(i));
					}
					mItemBeans = tenWorkbenchBeans;
				} else {

					if ((platformSize % 2) != 0) {
						SingleWorkbenchBean singleBean = new SingleWorkbenchBean();
						singleBean.setName("");
						singleBean.setGroup("");
						singleBean.setSid("");
						singleBean.setUrl("");
						mItemBeans.add(singleBean);
					}

				}

				if (mWorkbenchAdapter == null) {
					mWorkbenchAdapter = new WorkbenchAdapter(mContext);
				}
				mWorkbenchAdapter.setList(mItemBeans);
			}
		}
	}

	/**
	 * 初始化流程列表
	 */
	private void initProcessView() {
		new ProcessMsgNumBean();
		ProcessMsgNumBean processMsgBean = mCommonEmployeeProcessBean.getData();
		if (processMsgBean != null) {
			mTodoMsgNum = processMsgBean.getUndoCount();
			// 待处理消息
			if (!StringUtils.isEmpty(mTodoMsgNum)) {
				if (Integer.parseInt(mTodoMsgNum) > 0) {
					if (Integer.parseInt(mTodoMsgNum) > 99) {
						mTodoProcessMsgTv.setText("99+");
						mTodoProcessMsgTv.setVisibility(View.VISIBLE);
					} else {
						mTodoProcessMsgTv.setText(mTodoMsgNum);
						mTodoProcessMsgTv.setVisibility(View.VISIBLE);
					}
				} else {
					mTodoProcessMsgTv.setVisibility(View.GONE);
				}
			}
			// 进行中消息
			mDoingMsgNum = processMsgBean.getDoingCount();
			if (!StringUtils.isEmpty(mDoingMsgNum)) {
				if (Integer.parseInt(mDoingMsgNum) > 0) {
					if (Integer.parseInt(mDoingMsgNum) > 99) {
						mDoingProcessMsgTv.setText("99+");
						mDoingProcessMsgTv.setVisibility(View.VISIBLE);
					} else {
						mDoingProcessMsgTv.setText(mDoingMsgNum);
						mDoingProcessMsgTv.setVisibility(View.VISIBLE);
					}
				} else {
					mDoingProcessMsgTv.setVisibility(View.GONE);
				}
			}
			// 已办结消息
			mDoneMsgNum = processMsgBean.getDoneCount();
			if (!StringUtils.isEmpty(mDoneMsgNum)) {
				if (Integer.parseInt(mDoneMsgNum) > 0) {
					if (Integer.parseInt(mDoneMsgNum) > 99) {
						mDoneProcessMsgTv.setText("99+");
						mDoneProcessMsgTv.setVisibility(View.VISIBLE);
					} else {
						mDoneProcessMsgTv.setText(mDoneMsgNum);
						mDoneProcessMsgTv.setVisibility(View.VISIBLE);
					}
				} else {
					mDoneProcessMsgTv.setVisibility(View.GONE);
				}
			}
		}
	}

	private MyProgressDialog myProgressDialog;
	private boolean isDownRefresh;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ISNOT_ANALYSIS_JSON_MSG:
				if (mParserFailFlag == 1) {
					Toast.makeText(mContext, "数据加载失败,请重试！",
							Constant.TOAST_TIME).show();
				} else if (mParserFailFlag == 2) {
					Toast.makeText(mContext, "您的OA账号已在其他设备上登陆，需要重新登陆！",
							Toast.LENGTH_LONG).show();
				} else if (!StringUtils.isEmpty(mResponseMessage)) {
					Toast.makeText(mContext, mResponseMessage,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, R.string.server_throw_exception,
							Toast.LENGTH_LONG).show();
				}
				break;

			case ISOK_PROCESS_ANALYSIS_JSON_MSG:
				initProcessView();
				finishRefresh();// 请求流程数据完成--》关闭对话框、关闭刷新
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				break;
			case NET_NO_CONNECTION_MSG:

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

			case ISOK_WORKBENCHS_ANALYSIS_JSON_MSG:
				initWorkbenchView();
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				break;
			case SCAN:// 扫一扫：启动二维码扫描页面
				Intent intent = new Intent(mContext, CaptureActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
				break;
			case PHONE_SIGN: // 手机打卡
				getAttendancePointThread();
				break;
			case ISOK_ANALYSIS_DATACODE_MSG:
				String type = pointDataBean.getCoordType();
				String coordId = pointDataBean.getCoordId();
				if ("1".equals(type)) {
					if (com.solvivo.zxchat.utils.StringUtils
							.isNullOrEmpty(coordId)) {
						Intent intent1 = new Intent(mContext,
								BindAttendancePointActivity.class);
						startActivity(intent1);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					} else {
						Intent intent1 = new Intent(mContext,
								MyOfficeSignActivity.class);
						startActivity(intent1);
						((Activity) mContext).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				} else if ("2".equals(type)) {
					Intent intent1 = new Intent(mContext,
							MyOfficeSignActivity.class);
					startActivity(intent1);
					((Activity) mContext).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Toast.makeText(mContext, "获取数据失败,请稍后重试",
							Constant.TOAST_TIME).show();
				}
				break;
			case ISNOT_ANALYSIS_DATACODE_MSG:
				Toast.makeText(mContext, "获取数据失败,请稍后重试", Constant.TOAST_TIME)
						.show();
				break;
			case FINISH_REFRESH_MSG:
				// 要做的事情,关闭刷新
				finishRefresh();
				break;
			case EQUIPMENT_CHANGED_MSG:
				break;
			}
		}

	};

	/** 收到邮箱登陆的通知后刷新未读邮件数 */
	private BroadcastReceiver mEmailReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent msgIntent) {
			if (msgIntent.getAction().equals(
					"cn.com.pelveno.fang_com.beta_content.fragment.PersonalCenterFragment")) {
				mUnreadEamilNum = msgIntent.getExtras().getString("msgEmail");
				populateUI();
			}
		}
	};

	private void showDialog() {
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
		}
		myProgressDialog.show();
	}

	private void finishDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * 上拉刷新接口
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullToRefreshView.onFooterRefreshComplete();
	}

	/**
	 * 下拉刷新接口
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (!isDownRefresh) {
			isDownRefresh = true;
		}

		initData();
	}

	/**
	 * 按钮点击事件统一入口
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_first_process_layout:
			if (!StringUtils.isEmpty(mTodoMsgNum)) {
				if (Integer.parseInt(mTodoMsgNum) > 0) {
					// 跳转到待处理事宜的流程列表
					jumpToProcessListActivity("待办事宜", "0");
				} else {
					jumpToEmptyActivity(MattersLeaveEmptyActivity.class,
							"待办事宜", "about_matter");
				}
			} else {
				jumpToEmptyActivity(MattersLeaveEmptyActivity.class, "待办事宜",
						"about_matter");
			}
			break;
		case R.id.common_second_process_layout:
			if (!StringUtils.isEmpty(mDoingMsgNum)) {
				if (Integer.parseInt(mDoingMsgNum) > 0) {
					jumpToProcessListActivity("进行中事宜", "2");
				} else {
					jumpToEmptyActivity(MattersLeaveEmptyActivity.class,
							"进行中事宜", "about_matter");
				}
			} else {
				jumpToEmptyActivity(MattersLeaveEmptyActivity.class, "进行中事宜",
						"about_matter");
			}
			break;
		case R.id.common_third_process_layout:
			if (!StringUtils.isEmpty(mDoneMsgNum)) {
				if (Integer.parseInt(mDoneMsgNum) > 0) {
					jumpToProcessListActivity("已办结事宜", "3");
				} else {
					jumpToEmptyActivity(MattersLeaveEmptyActivity.class,
							"已办结事宜", "about_matter");
				}
			} else {
				jumpToEmptyActivity(MattersLeaveEmptyActivity.class, "已办结事宜",
						"about_matter");
			}
			break;
		case R.id.common_forth_process_layout:// 请假申请
			Intent intent=new Intent();
			intent.putExtra("source","InitiateProcessActivity");
			intent.setClass(getActivity(), InitiateProcessActivity.class);
			
			 if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
		            SharedPreferences userInfoShare = null;
		            if (userInfoShare == null) {
		                userInfoShare = mContext.getSharedPreferences("user_data",
		                        Context.MODE_PRIVATE);
		            }
		            Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
		        }

		        if (TextUtils.isEmpty(Constant.USER_ID)) {
		            SharedPreferences userInfoShare = null;
		            if (userInfoShare == null) {
		                userInfoShare = mContext.getSharedPreferences("user_data",
		                        Context.MODE_PRIVATE);
		            }
		            Constant.USER_ID = userInfoShare.getString("useId", "");
		        }
		        if (TextUtils.isEmpty(Constant.DEVICEID)) {
		            Constant.DEVICEID = Utils.getDeviceId(mContext);
		        }
			Bundle bundle=new Bundle();
			bundle.putString("token", Constant.ACCESSTOKEN);
			bundle.putString("resourceIdRsa", Constant.USER_ID);
			bundle.putString("deviceId", Constant.DEVICEID);
			LogManagerControl.ShowLog(TAG,"useId="+Constant.USER_ID+",deviceId="+Constant.DEVICEID,"V");
			intent.putExtras(bundle);			
			startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.title_right_imageButton:// 加
			String hasMyOfficeSign = sp
					.getString("hasMyOfficeSign", "true");
			int[] eventIdList = null;
			if ("true".equals(hasMyOfficeSign)) {
				LogManagerControl.ShowLog(TAG, "//扫一扫,手机打卡", "V");
				eventIdList = new int[] { SCAN, PHONE_SIGN };
			} else {
				LogManagerControl.ShowLog(TAG, "//扫一扫", "V");
				eventIdList = new int[] { SCAN };
			}
			CustomPopwindows popview = new CustomPopwindows(mContext,
					handler, eventIdList,
					MobileMetrics.getScreenWidth(mContext),
					mRightIBnt);
			popview.showPopWindow();
			break;

		case R.id.common_workbenchs_layout:
			gotoBrowser();

			break;
		case R.id.common_attendance_layout:
			jumpToActivity(MyAttendanceActivity.class);
			break;
		case R.id.common_companyrules_layout:
			Intent intentCR = new Intent(getActivity(),
					CompanyRulesListActivity.class);
			startActivity(intentCR);
			break;
		case R.id.common_wallet_layout:
			// 用户行为统计
			new UserBehaviorStatTask("4").execute();
			Intent mintent = new Intent();
			mintent.setClass(mContext, LiCaiActivity.class);
			startActivity(mintent);
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到指定Activity
	 * 
	 * @param goalClass
	 *            目标Activity
	 */
	private void jumpToActivity(Class<?> goalClass) {
		Intent intent = new Intent(mContext, goalClass);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * 跳转空界面的Activity
	 * 
	 * @param goalClass
	 *            目标Activity
	 */
	private void jumpToEmptyActivity(Class<?> goalClass, String title,
			String flag) {
		Intent intent = new Intent();
		intent.setClass(mContext, goalClass);
		intent.putExtra("title", title);
		intent.putExtra("flag", flag);
		startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * 跳转到流程列表
	 * 
	 * @param processName
	 *            流程名称
	 * @param processType
	 *            流程类型
	 */
	private void jumpToProcessListActivity(String processName,
			String processType) {
		Intent intent = new Intent();
		intent.setClass(mContext, CommonEmployeesProcessListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("menuName", processName);
		bundle.putString("matterType", processType);
		bundle.putString("flag", "2");
		intent.putExtras(bundle);
		startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * 跳转到指定的Activity
	 * 
	 * @param goalClass
	 *            目标Activity
	 */
	private void jumpToGoalActivity(Class<?> goalClass) {
		Intent intent = new Intent();
		intent.setClass(mContext, goalClass);
		startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * 九宫格ITEM点击事件入口
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		new SingleWorkbenchBean();
		SingleWorkbenchBean singleWorkbench = mItemBeans.get(position);
		try {
			if (!StringUtils.isEmpty(URLDecoder.decode(
					singleWorkbench.getName(), "UTF-8"))) {

				String name = URLDecoder.decode(singleWorkbench.getName(),
						"UTF-8");
				String group = URLDecoder.decode(singleWorkbench.getGroup(),
						"UTF-8");
				String url = URLDecoder.decode(singleWorkbench.getUrl(),
						"UTF-8");
				String sid = URLDecoder.decode(singleWorkbench.getSid(),
						"UTF-8");
				Intent intent = new Intent();
				intent.setClass(mContext, BusinessWebActivity.class);
				intent.putExtra("cookie", mOAToken);
				intent.putExtra("url", url);
				intent.putExtra("group", group);
				intent.putExtra("sid", sid);
				intent.putExtra("name", name);
				LogManagerControl.ShowLog(TAG,"url="+url, "V");
				startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	public void gotoBrowser() {
		try {
			if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
				Constant.ACCESSTOKEN = sp.getString("token", "");
			}

			if (StringUtils.isEmpty(Constant.ACCESSTOKEN)) {
				Toast.makeText(mContext, "您的部分账号信息可能已过期，请退出账号重新登陆OA或稍候重试 ！",
						Toast.LENGTH_LONG).show();
			} else {
				final ServerTimeThread thread = new ServerTimeThread();

				thread.start();
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							thread.join();
							String time = SharedPrefUtils.getString(mContext,
									"serverTime", null);// 获得对方服务器时间
							if (time == null || TextUtils.isEmpty(time)) {
								time = thread.getStringDate();
							}

							String workUrl = Constant.URL_NEW_LOGIN
									+ Constant.EMPLOYEES_WOKRBENCHS.replace(
											"getWorkplatform", "togetWorkplatformDes")
									+ "&data=";
							String pra = "resourceIdRsa=" + Constant.USER_ID + "&token="
									+ Constant.ACCESSTOKEN + "&Time=" + time;
							try {
								pra = Utils.encodeDES(pra, "WORK_KEY", "WORK_KEY");
							} catch (Exception e) {
								e.printStackTrace();
							}
							final Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(workUrl + pra);
							LogManagerControl.ShowLog(TAG,"workUrl="+workUrl, "V");
							intent.setData(content_url);
							handler.post(new Runnable() {

								@Override
								public void run() {
									try {
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 是否缓存了邮箱账号、密码信息
	 * 
	 * @return true：表示已缓存了邮箱信息，false为没有缓存
	 */
	private String emailAccout;
	private String emailPwd;

	private boolean isCacheEamilInfo() {
		// 如果用户的邮箱账号信息已缓存
		emailAccout = SharedPrefUtils.getString(mContext, "fang_email_accout",
				"");
		emailPwd = SharedPrefUtils.getString(mContext, "fang_email_pwd", "");

		return !StringUtils.isEmpty(emailAccout) && !StringUtils.isEmpty(emailPwd);
	}

	private void populateUI() {
		LogManagerControl.ShowLog(TAG,"执行了收到邮箱登陆的通知消息！mUnreadEamilNum="
				+ mUnreadEamilNum, "V");
		if (!StringUtils.isEmpty(mUnreadEamilNum)) {
			if (Integer.parseInt(mUnreadEamilNum) > 0) {
				mMailboxNumTv.setVisibility(View.VISIBLE);
				mMailboxNumTv.setText(mUnreadEamilNum);
			} else if (Integer.parseInt(mUnreadEamilNum) <= 0) {
				mMailboxNumTv.setVisibility(View.GONE);
			}
		}

		if (mMailLogoutStatusIv.getVisibility() == View.VISIBLE) {
			mMailLogoutStatusIv.setVisibility(View.GONE);
		}

	}

	private void finishEmailDialog() {
		if (mEditDialog != null && mEditDialog.isShowing()) {
			mEditDialog.dismiss();
		}
	}

	private void showMailBoxEidtDialog() {
		if (mEditDialog == null) {
			mEditDialog = new CustomEditDialog(mContext,
					1, "我的邮箱", "取消", "确定");
		}
		// 设置默认邮箱账号的帐号、密码信息（选项一：关于邮箱账号、密码框）
		final EditText mMailAccoutEt = mEditDialog.getEditTextOne();
		final ImageView clearAccoutTxtIv = mEditDialog.getImageViewOne();
		final ImageView clearPwdTxtIv = mEditDialog.getImageViewTwo();

		// 判断是否缓存了用户名，用户名不为空就做初始化提示数据
		String fangEmailAccout = SharedPrefUtils.getString(mContext,
				"fang_email_accout", "");
		if (!StringUtils.isEmpty(fangEmailAccout)) {
			mMailAccoutEt.setText(fangEmailAccout);

			mMailAccoutEt.setSelection(fangEmailAccout.length());

			clearAccoutTxtIv.setVisibility(View.VISIBLE);
		} else {// 为空--提示用户输入账号
			mMailAccoutEt.setHintTextColor(mContext.getResources().getColor(
					R.color.button_not_get_verification_code_b3b6be));
		}
		mMailAccoutEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String mailAccoutTxt = s.toString().trim();
				LogManagerControl.ShowLog(TAG,"mailAccoutTxt=" + mailAccoutTxt, "V");
				if (mailAccoutTxt.length() == 0) {
					clearAccoutTxtIv.setVisibility(View.INVISIBLE);
				} else {
					clearAccoutTxtIv.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 设置默认邮箱账号的帐号、密码信息（选项二：关于邮箱密码）
		final EditText mMailPwdEt = mEditDialog.getEditTextTwo();

		if (!StringUtils.isEmpty(SharedPrefUtils.getString(mContext,
				"fang_email_pwd", ""))) {
			String string = SharedPrefUtils.getString(mContext,
					"fang_email_pwd", "");
			String decPwd = "";
			try {
				decPwd = DESUtils.decrypt(string, "MAIL_KEY");
				mMailPwdEt.setText(decPwd);
				clearPwdTxtIv.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				mMailPwdEt.setHintTextColor(mContext.getResources().getColor(
						R.color.button_not_get_verification_code_b3b6be));
				e.printStackTrace();
			}

		} else {
			mMailPwdEt.setHintTextColor(mContext.getResources().getColor(
					R.color.button_not_get_verification_code_b3b6be));
		}
		mMailPwdEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String mailAccoutTxt = s.toString().trim();
				if (mailAccoutTxt.length() == 0) {
					clearPwdTxtIv.setVisibility(View.INVISIBLE);
				} else {
					clearPwdTxtIv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 设置正面按钮的监听事件：确定按钮
		mEditDialog.setOnPositiveListener(new View.OnClickListener() {

			public void onClick(View v) {

				// 邮箱账号是必填的数据
				String mailAccout = mMailAccoutEt.getText().toString().trim();

				if (StringUtils.isEmpty(mailAccout)) {
					Toast.makeText(mContext, "邮箱账号不能为空，请输入！",
							Toast.LENGTH_LONG).show();
					return;
				} else {
					if (!Utils.isEmailFormat(mailAccout)) {
						Toast.makeText(mContext, "您输入的邮箱账号不正确，请重新输入！",
								Toast.LENGTH_LONG).show();
						return;
					}
				}

				// 密码是必填的数据
				String mailPwd = mMailPwdEt.getText().toString().trim();

				if (StringUtils.isEmpty(mailPwd)) {
					Toast.makeText(mContext, "邮箱密码不能为空，请输入！", Toast.LENGTH_LONG)
							.show();
					return;
				}
				try {
					DESUtils.encrypt(mailPwd, "MAIL_KEY");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// 设置反面按钮的监听事件：取消
		mEditDialog.setOnNegativeListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (mEditDialog != null && mEditDialog.isShowing()) {
					mEditDialog.dismiss();
				}
				mMailAccoutEt.setText("");
				mMailPwdEt.setText("");

			}
		});

		clearAccoutTxtIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mailAccout = mMailAccoutEt.getText().toString().trim();
				if (!StringUtils.isEmpty(mailAccout) && mailAccout.length() > 0) {
					mMailAccoutEt.setText("");
				}
			}
		});
		clearPwdTxtIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mailPwd = mMailPwdEt.getText().toString().trim();
				if (!StringUtils.isEmpty(mailPwd) && mailPwd.length() > 0) {
					mMailPwdEt.setText("");
				}
			}
		});
		mEditDialog.show();
	}

	private void showMailBoxTextDialog() {
		// 取缓存中用户保存的邮箱账号
		emailAccout = SharedPrefUtils
				.getString(mContext, "fang_email_accout", "");
		String eamilNum;
		if (!StringUtils.isEmpty(mUnreadEamilNum)) {
			eamilNum = mUnreadEamilNum;
		} else {
			eamilNum = "(未知)";
		}
		textDialog = new CustomTextDialog(mContext,
				1, "我的邮箱", emailAccout,
				"from_mailbox_msg", eamilNum, "我知道了", "前去查收");
		textDialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用邮件客户端
				Uri uri = Uri.parse("mailto:" + emailAccout);// 发送邮件引用
				Intent intent = new Intent("android.intent.action.SENDTO", uri);
				startActivity(Intent.createChooser(intent, "选择邮件客户端"));
				if (textDialog != null && textDialog.isShowing()) {
					textDialog.dismiss();
				}
			}
		});
		// 设置反面按钮的监听事件：关闭
		textDialog.setOnNegativeListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (textDialog != null && textDialog.isShowing()) {
					textDialog.dismiss();
				}

			}
		});
		textDialog.show();
	}

	@Override
	public void onPause() {
		if (mEditDialog != null && mEditDialog.isShowing()) {
			mEditDialog.dismiss();
		}
		if (textDialog != null && textDialog.isShowing()) {
			textDialog.dismiss();
		}
		super.onPause();
	}

	class MailBoxDataTask extends AsyncTask<String, String, String> {
		private String mailAccout;
		private String mailPwd;

		public MailBoxDataTask(String mailAccout, String mailPwd) {
			this.mailAccout = mailAccout;
			this.mailPwd = mailPwd;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			Map<String, String> pairs = new HashMap<String, String>();
			SharedPreferences userInfoShare = null;
			if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
				if (userInfoShare == null) {
					userInfoShare = mContext.getSharedPreferences("user_data",
							Context.MODE_PRIVATE);
				}
				Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
			}
			if (TextUtils.isEmpty(Constant.USER_ID)) {
				if (userInfoShare == null) {
					userInfoShare = mContext.getSharedPreferences("user_data",
							Context.MODE_PRIVATE);
				}
				Constant.USER_ID = userInfoShare.getString("useId", "");
			}
			if (TextUtils.isEmpty(Constant.DEVICEID)) {
				Constant.DEVICEID = Utils.getDeviceId(mContext);
			}
			pairs.put("token", Constant.ACCESSTOKEN);
			pairs.put("deviceId", Constant.DEVICEID);
			pairs.put("resourceIdRsa", Constant.USER_ID);
			pairs.put("emailAccount", mailAccout);
			pairs.put("emailPwdDes", mailPwd);

            UtilsLog.e("xxxx", "----- APP获取未读邮件数目接口-----");
			String jsonData = new Gson().toJson(pairs);
			Map<String, String> encryptMap = new HashMap<String, String>();
			try {
				String encryptData = DESUtils.encrypt(jsonData,
						Constant.WALLET_DES_KEY);
				encryptMap.put("encryptPara", encryptData);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			String url = Constant.PETFINET_TYPE + "app/email/AppEmailAct.do?method=getUnreadEmailCount";
			String json = null;
			try {
				json = HttpApi.postRequest(url, encryptMap);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(mContext, R.string.connection_fail,
						Constant.TOAST_TIME).show();
			} else if ("CONNECTION_TIME_OUT".equals(result)) {
				Toast.makeText(mContext, R.string.connection_time_out,
						Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject object = new JSONObject(result);

					try {
						result = DESUtils.decrypt(
								object.getString("appencrypt"),
								Constant.WALLET_DES_KEY);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				LogManagerControl.ShowLog(TAG,"json=" + result, "V");
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					String message = object.getString("message");

					if (code == 1) {
						String data = object.getString("data");
						JSONObject object1 = new JSONObject(data);
						mUnreadEamilNum = object1.getString("total");
						populateUI();
						SharedPrefUtils.putString(mContext,
								"fang_email_accout", mailAccout);
						SharedPrefUtils.putString(mContext, "fang_email_pwd",
								mailPwd);
					} else if (code == -50) {
						Intent intent = new Intent(mContext,
								LoginActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 打卡点数据
	 */
	private AttendancePointBean.PointDataBean pointDataBean;

	/**
	 * 获取最新打卡信息
	 */
	private void getAttendancePointThread() {
		if (!Utils.isFastDoubleClick()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						handler.sendEmptyMessage(SHOW_DIALOG_MSG);
						Map<String, String> pairs = new HashMap<String, String>();
						pairs.put("userLongitude", "");// 用户所在地经度
						pairs.put("userLatitude", "");// 用户所在地纬度
						String url = Constant.PETFINET_TYPE + Constant.GET_DFEAULT_DATA;
						SharedPreferences userInfoShare = null;
						if (userInfoShare == null) {
							userInfoShare = mContext.getSharedPreferences(
									"user_data", Context.MODE_PRIVATE);
						}
						if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
							Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
						}
						if (TextUtils.isEmpty(Constant.DEVICEID)) {
							Constant.DEVICEID = userInfoShare.getString("deviceId", "");
						}
						pairs.put("deviceId", Constant.DEVICEID);// 设备id
						pairs.put("token", Constant.ACCESSTOKEN);// 用户身份令牌
						String json;
						String jsonData = new Gson().toJson(pairs);
						Map<String, String> encryptMap = new HashMap<String, String>();
						try {
							String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
							encryptMap.put("OAInterEncryptPara", encryptData);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						LogManagerControl.ShowLog(TAG,"url= " + url, "V");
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
						LogManagerControl.ShowLog(TAG,json, "V");
						if ("NO_CONNECTION".equals(json)) {
							server_status = "1";
							handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						} else if ("CONNECTION_FAIL".equals(json)
								|| "CONNECTION_TIME_OUT".equals(json)) {
							server_status = "2";
							handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						} else {
							AttendancePointBean attendancePointBean = null;
							try {
								attendancePointBean = new AttendancePointBean();
								attendancePointBean = JsonParser.json2Bean(json,
										AttendancePointBean.class);
								if (attendancePointBean != null) {
									if ("1".equals(attendancePointBean.getCode())) {
										pointDataBean = attendancePointBean.getData();
										handler.sendEmptyMessage(FINISH_DIALOG_MSG);
										handler.sendEmptyMessage(ISOK_ANALYSIS_DATACODE_MSG);
									} else if("7".equals(attendancePointBean.getCode())){
										handler.sendEmptyMessage(FINISH_DIALOG_MSG);
										handler.sendEmptyMessage(EQUIPMENT_CHANGED_MSG);
									}else {
										handler.sendEmptyMessage(FINISH_DIALOG_MSG);
										handler.sendEmptyMessage(ISNOT_ANALYSIS_DATACODE_MSG);
									}
								} else {
									server_status = "2";
									handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
									handler.sendEmptyMessage(FINISH_DIALOG_MSG);

								}
							} catch (Exception e) {
								e.printStackTrace();
								server_status = "2";
								handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
								handler.sendEmptyMessage(FINISH_DIALOG_MSG);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						server_status = "2";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					}
				}
			}).start();
		}
	}

	private void judgeView() {
		try {
			JSONArray jar = new JSONArray(stringList);
			ArrayList<JSONArray> list = new ArrayList<JSONArray>();
			JSONArray jar1 = null;
			JSONArray jar2 = null;
			JSONArray jar3 = null;
			JSONArray jar4 = null;
			for (int i = 0; i < jar.length(); i++) {
				list.add((JSONArray) jar.get(i));
			}
			UtilsLog.e("Pinecone", list.toString());
			if (list.size() > 0) {
				jar1 = list.get(0);
				if (list.size() > 1) {
					jar2 = list.get(1);
					if (list.size() > 2) {
						jar3 = list.get(2);
						if (list.size() > 3) {
							jar4 = list.get(3);
						}
					}
				}
			}
			list1 = new ArrayList<Map<String, String>>();
			list2 = new ArrayList<Map<String, String>>();
			list3 = new ArrayList<Map<String, String>>();
			list4 = new ArrayList<Map<String, String>>();
			if (jar1 != null) {
				for (int i = 0; i < jar1.length(); i++) {
					String temp = jar1.get(i).toString();
					Map<String, String> map = new HashMap<String, String>();
					SolvivoRightBean ub = JsonParser.json2Bean(temp,
							SolvivoRightBean.class);
					map.put("permissionName", ub.getPermissionName());
					map.put("permissionType", ub.getPermissionType());
					list1.add(map);
				}
				for (int i = 0; i < list1.size(); i++) {
					if ("5".equals(list1.get(i).get("permissionType"))) {
						gongzuotaiFlag = true;
					}
				}
				for (int i = 0; i < list1.size(); i++) {
					if ("6".equals(list1.get(i).get("permissionType"))) {
						saoyisaoFlag = true;
					}
				}
				for (int i = 0; i < list1.size(); i++) {
					if ("12".equals(list1.get(i).get("permissionType"))) {
						gongzuohuibaoFlag = true;
					}
				}
				for (int i = 0; i < list1.size(); i++) {
					if ("13".equals(list1.get(i).get("permissionType"))) {
						analysisFlag = true;
					}
				}
				for (int i = 0; i < list1.size(); i++) {
					if ("14".equals(list1.get(i).get("permissionType"))) {
						gongsizhiduFlag = true;
					}
				}
			}
			if (jar2 != null) {
				for (int i = 0; i < jar2.length(); i++) {
					String temp = jar2.get(i).toString();
					Map<String, String> map = new HashMap<String, String>();
					SolvivoRightBean ub = JsonParser.json2Bean(temp,
							SolvivoRightBean.class);
					map.put("permissionName", ub.getPermissionName());
					map.put("permissionType", ub.getPermissionType());
					list2.add(map);
				}
				for (int i = 0; i < list2.size(); i++) {
					if ("7".equals(list2.get(i).get("permissionType"))) {
						wodeqianbaoFlag = true;
					}
				}
				for (int i = 0; i < list2.size(); i++) {
					if ("8".equals(list2.get(i).get("permissionType"))) {
						wodekaoqinFlag = true;
					}
				}
				for (int i = 0; i < list2.size(); i++) {
					if ("9".equals(list2.get(i).get("permissionType"))) {
						fenxiangxiazaiFlag = true;
					}
				}
				for (int i = 0; i < list2.size(); i++) {
					if ("10".equals(list2.get(i).get("permissionType"))) {
						yijianfankuiFlag = true;
					}
				}
				for (int i = 0; i < list2.size(); i++) {
					if ("11".equals(list2.get(i).get("permissionType"))) {
						shezhiFlag = true;
					}
				}
			}
			if (jar3 != null) {
				for (int i = 0; i < jar3.length(); i++) {
					String temp = jar3.get(i).toString();
					Map<String, String> map = new HashMap<String, String>();
					SolvivoRightBean ub = JsonParser.json2Bean(temp,
							SolvivoRightBean.class);
					map.put("permissionName", ub.getPermissionName());
					map.put("permissionType", ub.getPermissionType());
					list3.add(map);
				}

				for (int i = 0; i < list3.size(); i++) {
					if ("9".equals(list3.get(i).get("permissionType"))) {
						fenxiangxiazaiFlag = true;
					}
				}
				for (int i = 0; i < list3.size(); i++) {
					if ("10".equals(list3.get(i).get("permissionType"))) {
						yijianfankuiFlag = true;
					}
				}
				for (int i = 0; i < list3.size(); i++) {
					if ("11".equals(list3.get(i).get("permissionType"))) {
						shezhiFlag = true;
					}
				}
			}
			if (jar4 != null) {
				for (int i = 0; i < jar4.length(); i++) {
					String temp = jar4.get(i).toString();
					Map<String, String> map = new HashMap<String, String>();
					SolvivoRightBean ub = JsonParser.json2Bean(temp,
							SolvivoRightBean.class);
					map.put("permissionName", ub.getPermissionName());
					map.put("permissionType", ub.getPermissionType());
					list4.add(map);
				}

				for (int i = 0; i < list4.size(); i++) {
					if ("11".equals(list4.get(i).get("permissionType"))) {
						shezhiFlag = true;
					}
				}
				for (int i = 0; i < list4.size(); i++) {
					if ("15".equals(list4.get(i).get("permissionType"))) {
						signatrueFlag = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
