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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.InitiateProcessActivity;
import cn.com.pelveno.fang_com.beta_content.MattersTodoProcessActivity;
import cn.com.pelveno.fang_com.beta_content.iwidgets.CoustomerTextViewColor;
import cn.com.pelveno.fang_com.beta_content.iwidgets.CustomPopwindows;
import cn.com.pelveno.fang_com.beta_content.protocol.DepartBean;
import cn.com.pelveno.fang_com.beta_content.protocol.DepartContentBean;
import cn.com.pelveno.fang_com.beta_content.protocol.DepartItemBean;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.activity.BindAttendancePointActivity;
import cn.com.pelveno.fang_com.personal_center.activity.MyOfficeSignActivity;
import cn.com.pelveno.fang_com.personal_center.protocol.AttendancePointBean;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 集团领导OA二级页面
 */
public class GroupLeaderZoneSubFragment extends BaseFragment implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private Context mContext;

	private LinearLayout mRootContainerLayout;

	private DepartBean mDepartBean;

	private TextView mMatterTodoTv, mMatterDoingTv, mMatterDoneTv;

	private List<DepartContentBean> mParentLists;

	private DepartItemBean mDepartItemBean;

	private ProgressBar mProgressBar;
	private TextView mFailRefreshTv;
	private View mFailRefreshViewLayout;

	private ImageView mRightIBnt;

	private PullToRefreshView pullToRefreshView;

	private static final String TAG = "GroupLeaderZoneSubFragment";

	private String server_status = "2";

	private final int ISNOT_ANALYSIS_JSON_MSG = 0x01;
	private final int ISOK_ANALYSIS_JSON_MSG = 0x02;
	private final int NET_NO_CONNECTION_MSG = 0x03;
	private final int SHOW_DIALOG_MSG = 0x04;
	private final int FINISH_DIALOG_MSG = 0x05;
	private final int FINISH_REFRESH_MSG = 0x0b;
	private final int ISOK_ANALYSIS_DATACODE_MSG = 0x09;
	private final int ISNOT_ANALYSIS_DATACODE_MSG = 0x0a;

	private final int EQUIPMENT_CHANGED_MSG = 0x0c;

	private final static int APPLY_LEAVE_PROCESS = 6; // 请假
	private final static int SCAN = 7; // 扫描登录
	private final static int PHONE_SIGN = 8; // 手机打卡

	private boolean isClickFailRefreshView;
	private boolean isDownRefresh = false;

	private String mCompanyId, mMatterType;

	private static String SolvivoCompanyId = "CompanyId";

	private int mParserFailFlag = 0;
	private String mResponseMessage;
	private MyProgressDialog myProgressDialog;
	
	private boolean mMatterTodoFlag, mMatterDoingFlag, mMatterDoneFlag;

	// 邮箱
	private TextView mMailboxNumTv;
	private ImageView mMailLogoutStatusIv;
	private CustomEditDialog mEditDialog;
	private CustomTextDialog textDialog;
	private String mUnreadEamilNum;
	private String emailAccout;
	private String emailPwd;

	private SharedPreferences sp;
	private AttendancePointBean.PointDataBean pointDataBean;

	private String mMenuName;

	// 主列表mainItems的个数
	private int mParentListsSize = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		Bundle mBundle = getArguments();
		if (null != mBundle) {
			mCompanyId = mBundle.getString(SolvivoCompanyId);
		}
	}

	/**
	 * 初始化实例化对象，传参 并实例化
	 * 
	 * @param companyId
	 * @return
	 */
	public static GroupLeaderZoneSubFragment newInstance(String companyId) {
		GroupLeaderZoneSubFragment groupLeader = new GroupLeaderZoneSubFragment();
		Bundle bundle = new Bundle();
		bundle.putString(SolvivoCompanyId, companyId);
		groupLeader.setArguments(bundle);
		return groupLeader;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_groupleader_zone_ui, null);
		
		LinearLayout mattersStateLabelLayout = (LinearLayout)rootView.findViewById(R.id.zone_matter_label);
		mattersStateLabelLayout.setVisibility(View.VISIBLE);

		mMatterTodoTv = (TextView)rootView.findViewById(R.id.todo_matter_label_tv);
		mMatterTodoTv.setOnClickListener(this);

		mMatterDoingTv = (TextView)rootView.findViewById(R.id.doing_matter_label_tv);
		mMatterDoingTv.setOnClickListener(this);

		mMatterDoneTv =  (TextView)rootView.findViewById(R.id.done_matter_label_tv);
		mMatterDoneTv.setOnClickListener(this);
		
		int labelFlag=0;
		if (StringUtils.isEmpty(mMatterType)) {
			labelFlag=1;
		}else if(mMatterType.equals(Constant.MATTERS_TODO_FLAG)){
			labelFlag=1;
		}else if(mMatterType.equals(Constant.MATTERS_DOING_FLAG)){
			labelFlag=2;
		}else if(mMatterType.equals(Constant.MATTERS_DONE_FLAG)){
			labelFlag=3;
		}
		initTabLabel(labelFlag);
		
		mRightIBnt = (ImageView)rootView.findViewById(R.id.title_right_imageButton);
		mRightIBnt.setVisibility(View.VISIBLE);
		mRightIBnt.setImageResource(R.drawable.zxchat_add_tab);
		mRightIBnt.setOnClickListener(this);

		pullToRefreshView = (PullToRefreshView)rootView.findViewById(R.id.groupzone_pulltorefresh);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.removeFooterView();
		//根布局
		mRootContainerLayout = (LinearLayout)rootView.findViewById(R.id.root_container_layout);
		mRootContainerLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white_color));
		mRootContainerLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rootContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mRootContainerLayout.setLayoutParams(rootContainerParams);
		
		//从 新加载view
		mFailRefreshViewLayout = rootView.findViewById(R.id.fail_refresh_view);
		mProgressBar = (ProgressBar)rootView.findViewById(R.id.plv_loading);
		mProgressBar.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.page_loading_bar));
		mFailRefreshTv = (TextView)rootView.findViewById(R.id.tv_load_error);
		mProgressBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Utils.isHaveInternet(mContext)) {
					onPreLoading();// 显示正在加载动画
					if (!isClickFailRefreshView) {
						isClickFailRefreshView = true;
					}
					requestData();
				} else {
					Toast.makeText(mContext, R.string.no_net_connection,Constant.TOAST_TIME).show();
					isShowFailRefreshView(false);
				}
			}
		});
		
		return rootView;
	}

	@Override
	public void onResume() {
		if (isVisible) {
			initData();
		}
		super.onResume();
	}

	/**
	 * 初始化Tab状态
	 */
	private void initTabLabel(int index) {
		if (isDownRefresh) {
			isDownRefresh = false;
		}// 当点击标签时，需要和手指下拉刷新区分
		switch (index) {
		case 1:
			mMatterType = Constant.MATTERS_TODO_FLAG;
			mMatterTodoFlag = true;
			mMatterDoingFlag = false;
			mMatterDoneFlag = false;
			mMatterTodoTv.setBackgroundResource(R.drawable.matter_todo_select);
			mMatterTodoTv.setTextColor(getResources().getColor(R.color.red_background_df3031));
			mMatterDoingTv.setBackgroundResource(R.drawable.matter_doing_unselect);
			mMatterDoingTv.setTextColor(getResources().getColor(R.color.white_color));
			mMatterDoneTv.setBackgroundResource(R.drawable.matter_done_unselect);
			mMatterDoneTv.setTextColor(getResources().getColor(R.color.white_color));
			break;
		case 2:
			mMatterType = Constant.MATTERS_DOING_FLAG;
			mMatterTodoFlag = false;
			mMatterDoingFlag = true;
			mMatterDoneFlag = false;
			mMatterTodoTv.setBackgroundResource(R.drawable.matter_todo_unselect);
			mMatterTodoTv.setTextColor(getResources().getColor(R.color.white_color));
			mMatterDoingTv.setBackgroundResource(R.drawable.matter_doing_select);
			mMatterDoingTv.setTextColor(getResources().getColor(R.color.red_background_df3031));
			mMatterDoneTv.setBackgroundResource(R.drawable.matter_done_unselect);
			mMatterDoneTv.setTextColor(getResources().getColor(R.color.white_color));
			break;
		case 3:
			mMatterType = Constant.MATTERS_DONE_FLAG;
			mMatterTodoFlag = false;
			mMatterDoingFlag = false;
			mMatterDoneFlag = true;
			mMatterTodoTv.setBackgroundResource(R.drawable.matter_todo_unselect);
			mMatterTodoTv.setTextColor(getResources().getColor(R.color.white_color));
			mMatterDoingTv.setBackgroundResource(R.drawable.matter_doing_unselect);
			mMatterDoingTv.setTextColor(getResources().getColor(R.color.white_color));
			mMatterDoneTv.setBackgroundResource(R.drawable.matter_done_select);
			mMatterDoneTv.setTextColor(getResources().getColor(R.color.red_background_df3031));
			break;
		}
	}
	
	/** 加载数据 **/
	private void initData(){
		this.requestData();
	}

	/**
	 * 结束刷新
	 */
	private void finishRefresh() {
		if (isDownRefresh) {
			pullToRefreshView.onHeaderRefreshComplete();
		}
	}

	/** 开始请求数据 **/
	private void requestData() {
		// 实例化线程类并且开始执行
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!isDownRefresh && !isClickFailRefreshView) {
					handler.sendEmptyMessage(SHOW_DIALOG_MSG);
				}
				Map<String, String> pairs = new HashMap<String, String>();
				boolean sp_load_error = false;
				SharedPreferences userInfoShare = null;
				if (TextUtils.isEmpty(Constant.USER_ID)) {
					if (!sp_load_error) {
						userInfoShare = mContext.getSharedPreferences(
								"user_data", Context.MODE_PRIVATE);
					}
					Constant.USER_ID = userInfoShare.getString("useId", "");
				}

				if (TextUtils.isEmpty(Constant.DEVICEID)) {
					Constant.DEVICEID = Utils.getDeviceId(mContext);
				}
				pairs.put("deviceId", Constant.DEVICEID);
				pairs.put("resourceIdRsa", Constant.USER_ID);
				pairs.put("companyId", "");
				pairs.put("isStatus", mMatterType);
				pairs.put("token", Constant.ACCESSTOKEN);
				UtilsLog.e("xxxx", "-----从分部进高管空间二级页面接口-----");
				String jsonData = new Gson().toJson(pairs);

				Map<String, String> encryptMap = new HashMap<String, String>();
				String encryptData;
				try {
					encryptData = DESUtils
							.encrypt(jsonData, Constant.APP_CODE);
					encryptMap.put("OAInterEncryptPara", encryptData);
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				String url = Constant.PETFINET_TYPE + Constant.GET_EXECUTIVE_DEPART_DATA;
				LogManagerControl.ShowLog(TAG, "url= " + url, "V");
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

				LogManagerControl.ShowLog(TAG, "reponse json=" + json, "V");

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
				} else if ("CONNECTION_TIME_OUT".equals(json)) {
					server_status = "3";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					handler.sendEmptyMessage(FINISH_REFRESH_MSG);
					LogManagerControl.ShowLog(TAG, "连接服务器超时", "V");
				} else {
					if (isParserDepartJson(json)) {
						handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
					} else {
						handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						handler.sendEmptyMessage(FINISH_REFRESH_MSG);
						LogManagerControl.ShowLog(TAG, "解析JSON失败", "V");
					}
				}
			}
		}).start();
	}

	private boolean isParserDepartJson(String json) {
		mParserFailFlag = 0;
		try {
			JSONObject json2 = new JSONObject(json);
			String str_encrypt_content = json2.getString("OAInterEncrypt");
			try {
				json = DESUtils.decrypt(str_encrypt_content, Constant.APP_CODE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		mDepartBean = new DepartBean();
		mDepartBean = JsonParser.json2Bean(json, DepartBean.class);
		if (null != mDepartBean) {
			if ("0".equals(mDepartBean.getCode())) {
				mParserFailFlag = 1;
				return false;
			} else if ("1".equals(mDepartBean.getCode())) {
				return true;
			} else if ("7".equals(mDepartBean.getCode())) {
				mParserFailFlag = 2;
				finishDialog();
				Utils.userLogined(mContext);
				return false;
			} else if ("-50".equals(mDepartBean.getCode())) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
				return false;
			}
		}

		return false;
	}

	private void drawLine(int layoutId) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View lineOnLayoutId = inflater.inflate(layoutId, null);
		mRootContainerLayout.addView(lineOnLayoutId);
	}

	/** 删除view **/
	private void deleteAllView() {
		int size = mRootContainerLayout.getChildCount();
		for (int i = 0; i < size; i++) {
			if (null != mRootContainerLayout.getChildAt(i)) {
				mRootContainerLayout.removeViewAt(i);
			} else {
				mRootContainerLayout.removeViewAt(0);
			}
		}
	}

	/**
	 * 初始化自动生成的UI View,并且给UI View赋值
	 */
	private void initAutoUIAndSetData() {
		if(mDepartBean.getData()==null){
			Toast.makeText(mContext, "请求成功，数据加载完成！",Toast.LENGTH_LONG).show();
			return;
		}
		mParentLists = mDepartBean.getData().getMainItems();
		mParentListsSize = mParentLists.size();
		
		if (mParentListsSize == 0) {//mainItems为空时，不生成任何view
			return;
		}
		
		//初始化 解析数据对象
		if (mDepartItemBean == null) {
			mDepartItemBean = new DepartItemBean();
		}
		
		if(mParentListsSize > 0){//如果大于0
			for (int i = 0; i < mParentListsSize; i++) {// 遍历主view的size生成主view,然后再遍历子view的content
				// 数据
				DepartContentBean titleBean = new DepartContentBean();
				titleBean = mParentLists.get(i);
				final String msgNum = titleBean.getNum();
				final String titleName = titleBean.getTitle();
				final String typeCode = titleBean.getTypeCode();
				if (msgNum == null || titleName == null || typeCode == null) {
					LogManagerControl.ShowLog(TAG,"initAutoUIAndSetData,msgNum或titleName或typeCode为空，不能给控件赋值！","V");
					return;
				}
				mRootContainerLayout.addView(generateTitleItem(mContext, i,msgNum, titleName, typeCode));//调用方法，生成主的view 并 赋值

				drawLine(R.layout.self_horizontal_thin_line);//调用方法，并画出下方的分隔线
				
				final List<DepartItemBean> contentBeans = titleBean.getContent();
				if (contentBeans == null || "".equals(contentBeans)) {// 如果 父view的数据为空，则 结束遍历
					return;
				}
				final int sunListsSize = contentBeans.size();
				if (sunListsSize == 0) {//如果 当前size为0 ，则结束
					continue;
				}
				
				int invokeGenerateCount;
				if(sunListsSize % 2 == 0){//size如果 被模2等于0，则 代表是偶数，否则是奇数
					invokeGenerateCount = sunListsSize / 2;
				}else{
					invokeGenerateCount = sunListsSize / 2 + 1;
				}
				
				String firstMsgNum, firstTypeCode, firstMenuName;
				String secondMsgNum, secondTypeCode, secondMenuName;
				if(invokeGenerateCount > 1){//说明需要生成的子容器行数至少为2行
					int currentIndex = 0;
					for (int num = 0; num < invokeGenerateCount; num++) {//遍历子容器
						if(num == invokeGenerateCount - 1){
							if(sunListsSize % 2 == 0){
								mDepartItemBean = contentBeans.get(sunListsSize - 2);
								firstMsgNum = mDepartItemBean.getNum();
								firstTypeCode = mDepartItemBean.getMenuId();
								firstMenuName = mDepartItemBean.getMenuName();

								mDepartItemBean = contentBeans.get(sunListsSize - 1);
								secondMsgNum = mDepartItemBean.getNum();
								secondTypeCode = mDepartItemBean.getMenuId();
								secondMenuName = mDepartItemBean.getMenuName();

								// 调用方法，生成 子view
								mRootContainerLayout.addView(generateSubItem(mContext, firstMsgNum,firstTypeCode, firstMenuName, secondMsgNum,secondTypeCode, secondMenuName));

								if (i != (mParentListsSize - 1)) {
									drawLine(R.layout.self_horizontal_thick_line);
								}
							}else{
								mDepartItemBean = contentBeans.get(sunListsSize - 1);
								firstMsgNum = mDepartItemBean.getNum();
								firstTypeCode = mDepartItemBean.getMenuId();
								firstMenuName = mDepartItemBean.getMenuName();

								// 调用方法，生成 子view
								mRootContainerLayout.addView(generateSubItem(mContext, firstMsgNum,firstTypeCode, firstMenuName, "", "","" ));

								if (i != (mParentListsSize - 1)) {
									drawLine(R.layout.self_horizontal_thick_line);
								}
							}
						}else{
							//如果当前值大于数值的个数值，则结束for循环
							if(currentIndex > sunListsSize  - 1){
								break;
							}
							mDepartItemBean = contentBeans.get(currentIndex);
							firstMsgNum = mDepartItemBean.getNum();
							firstTypeCode = mDepartItemBean.getMenuId();
							firstMenuName = mDepartItemBean.getMenuName();

							mDepartItemBean = contentBeans.get(currentIndex+1);
							secondMsgNum = mDepartItemBean.getNum();
							secondTypeCode = mDepartItemBean.getMenuId();
							secondMenuName = mDepartItemBean.getMenuName();

							// 调用方法，生成 子view
							mRootContainerLayout.addView(generateSubItem(mContext, firstMsgNum,firstTypeCode, firstMenuName, secondMsgNum,secondTypeCode, secondMenuName));
							drawLine(R.layout.self_horizontal_interval_line_view);//调用方法，画出格子
							currentIndex += 2;
						}
					}
				}else{
					if(sunListsSize == 2){
						mDepartItemBean = contentBeans.get(0);
						firstMsgNum = mDepartItemBean.getNum();
						firstTypeCode = mDepartItemBean.getMenuId();
						firstMenuName = mDepartItemBean.getMenuName();

						mDepartItemBean = contentBeans.get(1);
						secondMsgNum = mDepartItemBean.getNum();
						secondTypeCode = mDepartItemBean.getMenuId();
						secondMenuName = mDepartItemBean.getMenuName();

						// 调用方法，生成 子view
						mRootContainerLayout.addView(generateSubItem(mContext, firstMsgNum,firstTypeCode, firstMenuName, secondMsgNum,secondTypeCode, secondMenuName));

					}else if(sunListsSize == 1){
						mDepartItemBean = contentBeans.get(0);
						firstMsgNum = mDepartItemBean.getNum();
						firstTypeCode = mDepartItemBean.getMenuId();
						firstMenuName = mDepartItemBean.getMenuName();

						// 调用方法，生成 子view
						mRootContainerLayout.addView(generateSubItem(mContext, firstMsgNum,firstTypeCode, firstMenuName, "", "","" ));
					}
					if (i != (mParentListsSize - 1)) {
						drawLine(R.layout.self_horizontal_thick_line);
					}
				}
			}
		}
	}

	private void showDialog(){
        if(myProgressDialog == null){
        	myProgressDialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
        }
        myProgressDialog.show();
    } 

    private void finishDialog(){
        if(myProgressDialog != null && myProgressDialog.isShowing()){
        	myProgressDialog.dismiss();
        }
    } 

	/** 处理页面跳转逻辑 **/
	private void jumpToDetailsActivity() {
		Intent intent = new Intent();
		intent.putExtra("source", "InitiateProcessActivity");
		intent.setClass(getActivity(), InitiateProcessActivity.class);

		SharedPreferences userInfoShare = null;
		boolean sp_load_error = false;
		/** 开始初始化token **/
		if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
			if (!sp_load_error) {
				userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
			}
			Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
		}
		/** 开始初始化useId **/
		if (TextUtils.isEmpty(Constant.USER_ID)) {
			if (!sp_load_error && userInfoShare == null) {
				userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
			}
			Constant.USER_ID = userInfoShare.getString("useId", "");
		}
		/** 开始初始化 设备id **/
		if (TextUtils.isEmpty(Constant.DEVICEID)) {
			Constant.DEVICEID = Utils.getDeviceId(mContext);
		}
		Bundle bundle = new Bundle();
		bundle.putString("token", Constant.ACCESSTOKEN);
		bundle.putString("resourceIdRsa", Constant.USER_ID);
		bundle.putString("deviceId", Constant.DEVICEID);
		intent.putExtras(bundle);
		LogManagerControl.ShowLog(TAG,"useId="+ Constant.USER_ID + ",deviceId="+ Constant.DEVICEID, "V");
		startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	/** 分类功能 **/
	private void isShowFailRefreshView(boolean flag) {
		LogManagerControl.ShowLog(TAG, "isShowFailRefreshView(boolean flag)","V");

		isClickFailRefreshView = false;

		int size = mRootContainerLayout.getChildCount();
		LogManagerControl.ShowLog(TAG, "子View的个数，size=" + size,"V");

		if (flag) {
			mFailRefreshViewLayout.setVisibility(View.GONE);
			mRootContainerLayout.setVisibility(View.VISIBLE);
		} else {
			if (size == 0) {
				onLoadFaild();
			}
		}
	}
	
	
	
	/** 正在加载 **/
	public void onPreLoading() {
		LogManagerControl.ShowLog(TAG, "onPreLoading()", "V");

		mFailRefreshViewLayout.setVisibility(View.VISIBLE);
		mFailRefreshTv.setText("正在加载，请稍候...");
		mProgressBar.setOnClickListener(null);
		mProgressBar.setIndeterminateDrawable(mContext.getResources().getDrawable(R.anim.progressbar_global));
		mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.page_loading_bar));
	}

	/** 加载失败--监听 **/
	public void onLoadFaild() {
		LogManagerControl.ShowLog(TAG, "onLoadFaild()","V");

		mFailRefreshViewLayout.setVisibility(View.VISIBLE);
		mRootContainerLayout.setVisibility(View.GONE);

		mProgressBar.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.page_loading_bar));
		mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.page_loading_bar));
		mFailRefreshTv.setText(getString(R.string.process_load_error));

		mProgressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isHaveInternet(mContext)) {
					onPreLoading();// 显示正在加载动画
					if (!isClickFailRefreshView) {
						isClickFailRefreshView = true;
					}
					requestData();
				} else {
					Toast.makeText(mContext, R.string.no_net_connection, Constant.TOAST_TIME).show();
					isShowFailRefreshView(false);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ISNOT_ANALYSIS_JSON_MSG: // 解析JSON失败
				isShowFailRefreshView(false);
				if (mParserFailFlag == 1) {
					Toast.makeText(mContext, "数据加载失败,请重试！",Constant.TOAST_TIME).show();
					isShowFailRefreshView(false);
				} else if (mParserFailFlag == 2) {
					Toast.makeText(mContext, "您的OA账号已在其他设备上登陆，需要重新登陆！", Toast.LENGTH_LONG).show();
				} else {
					if (!StringUtils.isEmpty(mResponseMessage)) {
						Toast.makeText(mContext, mResponseMessage,Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, R.string.server_throw_exception,Toast.LENGTH_LONG).show();
					}
				}
				break;
			case ISOK_ANALYSIS_JSON_MSG: // 解析JSON成功
				isShowFailRefreshView(true);
				deleteAllView();
				initAutoUIAndSetData();
				finishRefresh();
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				break;
			case NET_NO_CONNECTION_MSG: // 无网络
				isShowFailRefreshView(false);
				if ("1".equals(server_status)) {
					Toast.makeText(mContext, R.string.no_net_connection,
							Constant.TOAST_TIME).show();
				} else if ("3".equals(server_status)) {
					Toast.makeText(mContext, R.string.connection_time_out,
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
			case APPLY_LEAVE_PROCESS: // 请假按钮
				jumpToDetailsActivity();
				break;
			case SCAN: // 扫一扫按钮
				Intent intent = new Intent(mContext, CaptureActivity.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				break;
			case PHONE_SIGN: // 手机打卡
				getAttendancePointThread();
				break;
			case ISOK_ANALYSIS_DATACODE_MSG:

				String type = pointDataBean.getCoordType();
				// 经度纬度坐标点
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
						// 实行考勤打卡逻辑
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
				finishRefresh();
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver mEmailReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent msgIntent) {
			if (msgIntent.getAction().equals("cn.com.pelveno.fang_com.beta_content.fragment.PersonalCenterFragment")) {
				mUnreadEamilNum = msgIntent.getExtras().getString("msgEmail");
				populateUI();
			}
		}
	};

	@Override
	public void onClick(View view) {
		int compnonetId = view.getId();
		LogManagerControl.ShowLog(TAG, "view.getId()=" + view.getId(),"V");
		
		if (compnonetId == R.id.title_right_imageButton) {
			LogManagerControl.ShowLog(TAG, "请假,扫一扫,手机打卡","V");
			sp = AppAplication.getContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
			String hasMyOfficeSign = sp.getString("hasMyOfficeSign", "true");
			if ("true".equals(sp.getString("showAskLeavingFlag", ""))) {
				int[] evenIdList;
				if("true".equals(hasMyOfficeSign)){
					evenIdList = new int[] { APPLY_LEAVE_PROCESS, SCAN, PHONE_SIGN };
				}else{
					evenIdList = new int[] { APPLY_LEAVE_PROCESS, SCAN };
				}
				CustomPopwindows popview = new CustomPopwindows(mContext, handler,evenIdList, MobileMetrics.getScreenWidth(mContext),mRightIBnt);
				popview.showPopWindow();
			} else if ("false".equals(sp.getString("showAskLeavingFlag", ""))) {
				int[] evenIdList;
				if("true".equals(hasMyOfficeSign)){
					evenIdList = new int[] { SCAN, PHONE_SIGN };
				}
				else
				{
					evenIdList = new int[] { SCAN };
				}
				CustomPopwindows popview = new CustomPopwindows(mContext, handler,evenIdList, MobileMetrics.getScreenWidth(mContext),mRightIBnt);
				popview.showPopWindow();
			}
		}else if (compnonetId == R.id.todo_matter_label_tv) {
			if (!mMatterTodoFlag) {
				initTabLabel(1);
			}
			this.initData();
		} else if (compnonetId == R.id.doing_matter_label_tv) {
			if (!mMatterDoingFlag) {
				initTabLabel(2);
			}
			this.initData();
		} else if (compnonetId == R.id.done_matter_label_tv) {
			if (!mMatterDoneFlag) {
				initTabLabel(3);
			}
			this.initData();
		} else {
			// 遍历分部的UI
			if(mParentListsSize > 0){//如果大于0
				for (int i = 0; i < mParentListsSize; i++) {
					DepartContentBean titleBean = new DepartContentBean();
					titleBean = mParentLists.get(i);
					final String typeCode = titleBean.getTypeCode();
					if (typeCode != null && !"".equals(typeCode)) {
						int layoutId = Integer.parseInt(typeCode);
						if (compnonetId == layoutId) {
							departVisitWap(typeCode);
						}
					}
					// 当跳转分部单据时，按照自身的typeCode
					final List<DepartItemBean> subcontentBeans = titleBean.getContent();
					if (subcontentBeans != null) {
						final int sunListsSize = subcontentBeans.size();
						String subTypeCode = "";
						for (int j = 0; j < sunListsSize; j++) {
							mDepartItemBean = subcontentBeans.get(j);
							subTypeCode = mDepartItemBean.getMenuId();
							if (subTypeCode != null && !"".equals(subTypeCode)) {
								int viewId = Integer.parseInt(subTypeCode);
								if (compnonetId == viewId) {
									String itemTypeCode = mDepartItemBean.getTypeCode();
									transactionVisitWap(itemTypeCode, subTypeCode);
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 分部访问wap
	 * 
	 * @param typecode
	 */
	private void departVisitWap(String typecode) {
		Bundle bundle = new Bundle();
		bundle.putString("flag", "3");
		bundle.putString("companyid", "");
		bundle.putString("typecode", typecode);
		bundle.putString("title", "");
		jumpToGoalActivity(bundle);
	}

	/**
	 * 单据访问wap
	 * 
	 * @param typeCode
	 */
	private void transactionVisitWap(String typeCode, String menuId) {
		Bundle bundle = new Bundle();
		bundle.putString("flag", "4");
		
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(mCompanyId);
		sBuilder.append("_");
		sBuilder.append(menuId);
		sBuilder.append("_0");
		String title = sBuilder.toString();
		bundle.putString("title", title);
		
		bundle.putString("companyid", "");
		bundle.putString("typecode", typeCode);
		jumpToGoalActivity(bundle);
	}

	/**
	 * 跳转界面
	 * 
	 * @param iBundle
	 */
	private void jumpToGoalActivity(Bundle iBundle) {
		Intent intent = new Intent();
		iBundle.putString("menuName", "");
		iBundle.putString("matterType", mMatterType);
		intent.putExtras(iBundle);
		intent.setClass(mContext, MattersTodoProcessActivity.class);
		((Activity) mContext).startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	/**
	 * 动态加载生成UI
	 * 
	 * @param context
	 * @param num
	 * @param msgNum
	 * @param title
	 * @param typeCode
	 * @return
	 */
	private LinearLayout generateTitleItem(Context context, int num,
			String msgNum, String title, String typeCode) {
		LogManagerControl.ShowLog(TAG, "调用generateTitleItem(),自动生成Title UI","V");

		/** 大容器 **/
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLayout.setLayoutParams(titleParams);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View thickLine = null;
		if (num == 0) {
			thickLine = inflater.inflate(
					R.layout.self_vertical_thickline_orange_finance, null);// 橘红色
		} else if (num == 1) {
			thickLine = inflater.inflate(
					R.layout.self_vertical_thickline_green_hr, null);// 草绿色
		} else if (num == 2) {
			thickLine = inflater.inflate(
					R.layout.self_vertical_thickline_blue_admin, null);// 蓝色
		} else {
			thickLine = inflater.inflate(
					R.layout.self_vertical_thickline_purple_otther, null);// 紫色

		}
		thickLine.setPadding(10, 3, 5, 10);
		titleLayout.addView(thickLine);

		/** 小容器 **/
		LinearLayout subLayout = new LinearLayout(context);
		LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		subLayout.setLayoutParams(subParams);
		subLayout.setPadding(5, 18, 5, 15);
		if (!StringUtils.isEmpty(msgNum) && TextUtils.isDigitsOnly(msgNum) && Integer.parseInt(msgNum) > 0) {// 当 代表message的数字存在且大于0时
			if (!StringUtils.isEmpty(typeCode)) {
				subLayout.setId(Integer.parseInt(typeCode));
				subLayout.setOnClickListener(this);
			}
		}

		TextView tv1 = new TextView(context);
		if (title != null) {
			tv1.setText(title);
			tv1.setTextSize(16);
		}
		subLayout.addView(tv1);

		TextView tv2 = new TextView(context);
		tv2.setPadding(5, 0, 0, 0);
		String titleTag = "1";
		CoustomerTextViewColor.setTextViewColor(context, tv2, msgNum, titleTag);
		subLayout.addView(tv2);

		titleLayout.addView(subLayout);
		return titleLayout;
	}

	/**
	 * 生成自己定制的UI view
	 * 
	 * @param context
	 * @param firstMsgNum
	 * @param firstTypeCode
	 * @param firstMenuName
	 * @param secondMsgNum
	 * @param secondTypeCode
	 * @param secondMenuName
	 * @return
	 */
	private LinearLayout generateSubItem(Context context, String firstMsgNum,
			String firstTypeCode, String firstMenuName, String secondMsgNum,
			String secondTypeCode, String secondMenuName) {

		/*** 父容器 ***/
		LinearLayout parentLayout = new LinearLayout(context);
		parentLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		parentLayout.setLayoutParams(parentParams);

		/**** 第一个子容器 ****/
		LinearLayout subLayout1 = new LinearLayout(context);
		subLayout1.setOrientation(LinearLayout.HORIZONTAL);
		subLayout1.setLayoutParams(new LinearLayout.LayoutParams(MobileMetrics.getScreenWidth(context) / 2,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		subLayout1.setPadding(40, 17, 5, 17);

		if (!StringUtils.isEmpty(firstMsgNum)
				&& Integer.parseInt(firstMsgNum) > 0) {// 当 代表message的数字存在且大于0时

			if (!StringUtils.isEmpty(firstTypeCode)) {// 当 first的typeCode存在时
				subLayout1.setId(Integer.parseInt(firstTypeCode));
				subLayout1.setOnClickListener(this);
			}
		}
		// menuName
		TextView tv1 = new TextView(context);
		if (firstMenuName != null && !"".equals(firstMenuName)) {// 当 first的menuName存在时
			tv1.setText(firstMenuName);
			tv1.setTextSize(14);
			tv1.setTextColor(mContext.getResources().getColor(
					R.color.black_color_555555));
		}
		subLayout1.addView(tv1);

		TextView tv2 = new TextView(context);
		tv2.setPadding(5, 0, 0, 0);
		String subTag = "2";
		CoustomerTextViewColor
				.setTextViewColor(context, tv2, firstMsgNum, subTag);
		subLayout1.addView(tv2);
		parentLayout.addView(subLayout1);

		/**** 分割线 ****/
		LinearLayout subLayout2 = new LinearLayout(context);
		subLayout2.setOrientation(LinearLayout.HORIZONTAL);
		subLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		LayoutInflater inflaterInterval = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View lineView = inflaterInterval.inflate(
				R.layout.self_vertical_line_view, null);
		lineView.setPadding(0, 14, 0, 8);
		subLayout2.addView(lineView);
		parentLayout.addView(subLayout2);

		/*** 第二个子容器 ***/
		LinearLayout subLayout3 = new LinearLayout(context);
		subLayout3.setOrientation(LinearLayout.HORIZONTAL);
		subLayout3.setLayoutParams(new LinearLayout.LayoutParams(MobileMetrics.getScreenWidth(context) / 2,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		subLayout3.setPadding(40, 17, 0, 17);

		if (!StringUtils.isEmpty(secondMenuName)) {// 当 second的menuName存在时
			if (!StringUtils.isEmpty(secondMsgNum)
					&& Integer.parseInt(secondMsgNum) > 0) {// 当 代表message的数字存在且大于0时

				if (!StringUtils.isEmpty(secondTypeCode)) {// 当 second的typeCode存在时
					subLayout3.setId(Integer.parseInt(secondTypeCode));
					subLayout3.setOnClickListener(this);
				}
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
	public void onFooterRefresh(PullToRefreshView view) {
		pullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (!isDownRefresh) {
			isDownRefresh = true;
		}// 当手指下拉时，需要和点击标签时区分
		this.requestData();
	}

	/** 发送绑定或者解绑当前用户邮箱的请求 **/
	private void bindOrUnbindFangMailbox(String mailAccout, String mailPwd) {
		if (Utils.isHaveInternet(mContext)) {
			finishEmailDialog();
			MailBoxDataTask task = new MailBoxDataTask(mailAccout, mailPwd);
			task.execute();
		} else {
			Toast.makeText(mContext, R.string.no_net_connection,
					Constant.TOAST_TIME).show();
		}
	}

	/** 判断是否存在缓存的邮箱信息 **/
	private boolean isCacheEamilInfo() {

		emailAccout = SharedPrefUtils.getString(mContext, "fang_email_accout",
				"");
		emailPwd = SharedPrefUtils.getString(mContext, "fang_email_pwd", "");

		if (!StringUtils.isEmpty(emailAccout) && !StringUtils.isEmpty(emailPwd)) {
			return true;
		} else {
			return false;
		}
	}

	/** 刷新未读邮件数目的显示 **/
	private void populateUI() {
		LogManagerControl.ShowLog(TAG,
				"执行了收到邮箱登陆的通知消息！mUnreadEamilNum=" + mUnreadEamilNum,
				"V");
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

	/** 显示重绑定邮箱弹层 **/
	private void showMailBoxEidtDialog() {
		if (mEditDialog == null) {
			mEditDialog = new CustomEditDialog(mContext, 1, "我的邮箱", "取消", "确定");
		}
		final EditText mMailAccoutEt = mEditDialog.getEditTextOne();
		final ImageView clearAccoutTxtIv = mEditDialog.getImageViewOne();
		final ImageView clearPwdTxtIv = mEditDialog.getImageViewTwo();

		String fangEmailAccout = SharedPrefUtils.getString(mContext,
				"fang_email_accout", "");
		if (!StringUtils.isEmpty(fangEmailAccout)) {
			mMailAccoutEt.setText(fangEmailAccout);
			mMailAccoutEt.setSelection(fangEmailAccout.length());
			clearAccoutTxtIv.setVisibility(View.VISIBLE);
		} else {
            mMailAccoutEt.setHintTextColor(mContext.getResources().getColor(R.color.button_not_get_verification_code_b3b6be));
        }

        mMailAccoutEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                String mailAccoutTxt = text.toString().trim();
                LogManagerControl.ShowLog("GroupLeaderZoneSubFragment", "mailAccoutTxt=" + mailAccoutTxt, "V");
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

        final EditText mMailPwdEt = mEditDialog.getEditTextTwo();
        if (!StringUtils.isEmpty(SharedPrefUtils.getString(mContext, "fang_email_pwd", ""))) {
            String encryptedPwd = SharedPrefUtils.getString(mContext, "fang_email_pwd", "");
            try {
                String decPwd = DESUtils.decrypt(encryptedPwd, "emailkey");
                mMailPwdEt.setText(decPwd);
                clearPwdTxtIv.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                mMailPwdEt.setHintTextColor(mContext.getResources().getColor(R.color.button_not_get_verification_code_b3b6be));
                e.printStackTrace();
            }
        } else {
            mMailPwdEt.setHintTextColor(mContext.getResources().getColor(R.color.button_not_get_verification_code_b3b6be));
        }

        mMailPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                String mailAccoutTxt = text.toString().trim();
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

		mEditDialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mailAccout = mMailAccoutEt.getText().toString().trim();
				if (StringUtils.isEmpty(mailAccout)) {
					Toast.makeText(mContext, "邮箱账号不能为空，请输入！", Toast.LENGTH_LONG).show();
                    return;
				} else if (!Utils.isEmailFormat(mailAccout)) {
					Toast.makeText(mContext, "您输入的邮箱账号不正确，请重新输入！",
							Toast.LENGTH_LONG).show();
                    return;
				}
				String mailPwd = mMailPwdEt.getText().toString().trim();
				if (StringUtils.isEmpty(mailPwd)) {
					Toast.makeText(mContext, "邮箱密码不能为空，请输入！", Toast.LENGTH_LONG).show();
					return;
				} else {
                    try {
                        mailPwd = DESUtils.encrypt(mailPwd, "emailkey");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
					bindOrUnbindFangMailbox(mailAccout, mailPwd);
				}
			}
		});

		mEditDialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEditDialog != null && mEditDialog.isShowing()) {
					mEditDialog.dismiss();
				}
				mMailAccoutEt.setText("");
				mMailPwdEt.setText("");
			}
		});

		clearAccoutTxtIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mailAccout = mMailAccoutEt.getText().toString().trim();
				if (!StringUtils.isEmpty(mailAccout) && mailAccout.length() > 0) {
					mMailAccoutEt.setText("");
				}
			}
		});

		clearPwdTxtIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mailPwd = mMailPwdEt.getText().toString().trim();
				if (!StringUtils.isEmpty(mailPwd) && mailPwd.length() > 0) {
					mMailPwdEt.setText("");
				}
			}
		});
		mEditDialog.show();
	}

	/** 显示查看邮箱的提示 **/
	@SuppressWarnings("deprecation")
	private void showMailBoxTextDialog() {

		emailAccout = SharedPrefUtils.getString(mContext, "fang_email_accout",
				"");
		String eamilNum;
		if (!StringUtils.isEmpty(mUnreadEamilNum)) {
			eamilNum = mUnreadEamilNum;
		} else {
			eamilNum = "(未知)";
		}
		textDialog = new CustomTextDialog(mContext, 1, "我的邮箱", emailAccout,
				"from_mailbox_msg", eamilNum, "我知道了", "前去查收");

		textDialog.setOnPositiveListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse("mailto:" + emailAccout);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(Intent.createChooser(intent, "选择邮件客户端"));
				if (textDialog != null && textDialog.isShowing()) {
					textDialog.dismiss();
				}
			}
		});

		textDialog.setOnNegativeListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (textDialog != null && textDialog.isShowing()) {
					textDialog.dismiss();
				}
			}
		});
		textDialog.show();
	}

	/** 执行fragment onPause动作时触发的方法 **/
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
	
	
	// 处理手机考勤
			/** 获取考勤点信息 **/
			private void getAttendancePointThread() {
				if (!Utils.isFastDoubleClick()) {
					// 实例化线程类并且开始执行
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								handler.sendEmptyMessage(SHOW_DIALOG_MSG);
								Map<String, String> pairs = new HashMap<String, String>();
								pairs.put("userLongitude", "");
								pairs.put("userLatitude", "");

								String url = Constant.PETFINET_TYPE
										+ Constant.GET_DFEAULT_DATA;
								boolean sp_load_error = false;
								SharedPreferences userInfoShare = null;
								/** 开始初始化token **/
								if (!sp_load_error) {
									userInfoShare = mContext
											.getSharedPreferences(
													"user_data",
													Context.MODE_PRIVATE);
								}
								if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
									Constant.ACCESSTOKEN = userInfoShare.getString(
											"token", "");
								}
								/** 开始初始化 设备id **/
								if (TextUtils.isEmpty(Constant.DEVICEID)) {
									Constant.DEVICEID = userInfoShare.getString(
											"deviceId", "");
								}
								pairs.put("deviceId", Constant.DEVICEID);
								pairs.put("token", Constant.ACCESSTOKEN);

								String jsonData = new Gson().toJson(pairs);

								Map<String, String> encryptMap = new HashMap<String, String>();
								String encryptData = null;
								try {
									encryptData = DESUtils.encrypt(jsonData,
											Constant.APP_CODE);
									encryptMap.put("OAInterEncryptPara", encryptData);
								} catch (Exception e2) {
									e2.printStackTrace();
								}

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
									try {
										AttendancePointBean attendancePointBean = new AttendancePointBean();
												attendancePointBean = JsonParser
														.json2Bean(
														json,
														AttendancePointBean.class);
										if (null != attendancePointBean) {
											if ("1".equals(attendancePointBean.getCode())) {
												pointDataBean = attendancePointBean.getData();
												handler.sendEmptyMessage(FINISH_DIALOG_MSG);
												handler.sendEmptyMessage(ISOK_ANALYSIS_DATACODE_MSG);
											} else if ("7".equals(attendancePointBean
													.getCode())) {
												handler.sendEmptyMessage(FINISH_DIALOG_MSG);
												handler.sendEmptyMessage(EQUIPMENT_CHANGED_MSG);
											} 
											else {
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
		protected String doInBackground(String... params) {
			Map<String, String> pairs = new HashMap<String, String>();
			SharedPreferences userInfoShare = null;
			boolean sp_load_error = false;
			/** 开始初始化token **/
			if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
				if (!sp_load_error) {
					userInfoShare = mContext.getSharedPreferences(
							"user_data", Context.MODE_PRIVATE);
				}
				Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
			}
			/** 开始初始化useId **/
			if (TextUtils.isEmpty(Constant.USER_ID)) {
				if (!sp_load_error && userInfoShare == null) {
					userInfoShare = mContext.getSharedPreferences(
							"user_data", Context.MODE_PRIVATE);
				}
				Constant.USER_ID = userInfoShare.getString("useId", "");
			}
			/** 开始初始化 设备id **/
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
			String encryptData;
			try {
				encryptData = DESUtils.encrypt(jsonData,
						Constant.WALLET_DES_KEY);
				encryptMap.put("encryptPara", encryptData);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			String url = Constant.PETFINET_TYPE
					+ "app/email/AppEmailAct.do?method=getUnreadEmailCount";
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
			} else {
				if ("CONNECTION_TIME_OUT".equals(result)) {
					Toast.makeText(mContext, R.string.connection_time_out,
							Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject json2 = new JSONObject(result);
						String str_encrypt_content = json2.getString("OAInterEncryptPara");
						try {
							result = DESUtils.decrypt(str_encrypt_content,Constant.WALLET_DES_KEY);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					LogManagerControl.ShowLog(TAG, "json=" + result,"V");
					try {
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");
						String message = object.getString("message");
						if (code == 1) {
							String data = object.getString("data");
							JSONObject dataObject = new JSONObject(data);
							mUnreadEamilNum = dataObject.getString("total");
							populateUI();

							SharedPrefUtils.putString(mContext,"fang_email_accout", mailAccout);
							SharedPrefUtils.putString(mContext,"fang_email_pwd", mailPwd);

						} else if (code == -50) {
							Intent intent = new Intent(mContext,LoginActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			super.onPostExecute(result);
		}
	}

}
