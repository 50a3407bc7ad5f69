/*
 * Shows the employee workbench as a grid of modules, taking its data from a cached JSON string or
 * from a POST request made on a background thread. initData picks the source by the stored
 * employee type. requestData reports each outcome to the Handler, which shows toasts, drives the
 * progress dialog and builds the grid on the main thread. Both paths go through
 * isParserCommonJson, which replaces mEmployeesWorkbenchBean, sets mParserFailFlag and stores
 * freshly fetched JSON. initWorkbenchView reads that bean, and onItemClick uses the item list and
 * OA token it keeps to open a web page.
 */
package cn.com.pelveno.fang_com.beta_content.common_employees_ui;

import android.app.Activity;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.iwidgets.WorkbenchAdapter;
import cn.com.pelveno.fang_com.beta_content.protocol.AllWorkbenchsBean;
import cn.com.pelveno.fang_com.beta_content.protocol.EmployeesWorkbenchBean;
import cn.com.pelveno.fang_com.beta_content.protocol.SingleWorkbenchBean;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.activity.BusinessWebActivity;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.FileOperatUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.SharedPrefUtils;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 员工身份登陆-工作台 Activity
 */
public class EmployeesWorkbenchsActivity extends InitActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "CommonEmployeeWorkbenchsActivity";
	private GridView mWorkbenchsGv; // 工作台
	private EmployeesWorkbenchBean mEmployeesWorkbenchBean; // 员工身份登陆返回的结果对象
	private MyProgressDialog myProgressDialog; // 进度条
	/**
	 * Written by the request thread just before it sends NET_NO_CONNECTION_MSG, so the handler can
	 * choose between the no-network toast and the server-error toast.
	 */
	private String server_status = "2";  // 服务器状态，1：没有网络；2：服务器错误
	private final int NET_NO_CONNECTION_MSG = 3; // 网络不可用或服务器错误
	private final int SHOW_DIALOG_MSG = 4;
	private final int FINISH_DIALOG_MSG = 5;
	private final int ISOK_WORKBENCHS_ANALYSIS_JSON_MSG = 6; // 从服务器拿到工作台数据
	/**
	 * Set to true once a request has returned, and never reset. While it is false,
	 * isParserCommonJson does not cache, so JSON read from the cache in initData is not written
	 * back.
	 */
	private boolean isRequestUrl; // 是否请求了服务器数据
	private final int ISNOT_ANALYSIS_JSON_MSG = 1; 
	/**
	 * Set only by isParserCommonJson for codes 0 and 7. A null or other code leaves the previous
	 * value, so ISNOT_ANALYSIS_JSON_MSG may then show an older toast or none.
	 */
	private int mParserFailFlag = 0; 
	// 请求返回结果 0:网络正常 1: 数据解析失败  2：被踢掉线
	private String mOAToken; // OA令牌
	/**
	 * Created without a Looper argument while the activity is being built, so it runs on the main
	 * thread and the worker thread can hand UI work to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_NO_CONNECTION_MSG:
				if ("1".equals(server_status)) {
					// 无网络
					Toast.makeText(mContext, R.string.no_net_connection,Constant.TOAST_TIME).show();
				} else {
					// 服务器错误
					Toast.makeText(mContext, R.string.connection_fail,Constant.TOAST_TIME).show();
				}
				break;
			case SHOW_DIALOG_MSG:
				showDialog(); // 可视化 进度条
				break;
			case FINISH_DIALOG_MSG:
				finishDialog(); // 取消 进度条
				break;
				// 解析数据后，开始绘制工作台视图
			case ISOK_WORKBENCHS_ANALYSIS_JSON_MSG:
				initWorkbenchView();
				// Queued behind any messages already pending, so the dialog is dismissed after the
				// grid is built.
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				break;
				// 返回码异常
			case ISNOT_ANALYSIS_JSON_MSG:
				if (mParserFailFlag == 1) {
					Toast.makeText(mContext, "数据加载失败,请重试！",Constant.TOAST_TIME).show();
				} else if (mParserFailFlag == 2) {
					Toast.makeText(mContext, "您的OA账号已在其他设备上登陆，需要重新登陆！",Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_employee_workbench);
		mContext = this;
		initView();
		initData();
	}
	
	private void initView(){
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_click_file);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView);
		title.setText(R.string.common_index_workbench_text);
		title.setVisibility(View.VISIBLE);
		mWorkbenchsGv = (GridView) findViewById(R.id.common_employees_workbenchs_gview);
	}
	
	private void initData(){
		// 从缓存里得到 工作台数据
		if (Constant.POSITION_TYPE_COMMON.equals(getEmployeeType())) {
			String json = SharedPrefUtils.getInstance().getEmployeeWorkbenchData(mContext);
			LogManagerControl.ShowLog(TAG, "从缓存里得到平台系统，json=" + json, "V");
			if (!StringUtils.isEmpty(json)) {
				loadDataAndPopulateView(json);
			} else {
				requestData();
			}

		} else {
			requestData();
		}
	}
	
	private void loadDataAndPopulateView(String json){
		// If the cached JSON does not carry code "1", it is ignored and a fresh request is made
		// instead.
		if (isParserCommonJson(json)) { // 解析json
			initWorkbenchView();
		} else{
			requestData();
		}
	}

	private String getEmployeeType() {
		Context context = getApplicationContext();
		SharedPreferences userInfoShare = context.getSharedPreferences("user_data",MODE_PRIVATE);
		// 得到 员工身份类型
		return userInfoShare.getString("type", "");
	}
	
	// 请求工作台数据
	private void requestData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(SHOW_DIALOG_MSG);
				Map<String, String> pairs = new HashMap<String, String>();
				SharedPreferences userInfoShare = null;
				// ACCESSTOKEN and USER_ID are static and are filled from "user_data" only when
				// empty, so the values persist for later requests. The preferences are opened at
				// most once here.
				if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
					if (userInfoShare == null) {
						userInfoShare = mContext.getSharedPreferences("user_data", MODE_PRIVATE);
					}
					// 得到 凭证
					Constant.ACCESSTOKEN=userInfoShare.getString("token", "");
				}
				pairs.put("token", Constant.ACCESSTOKEN); // 设置凭证字段
				if (TextUtils.isEmpty(Constant.USER_ID)) {
					if (userInfoShare == null) {
						userInfoShare = mContext.getSharedPreferences("user_data", MODE_PRIVATE);
					}
					// 得到 rsa加密后的 登录ID
					Constant.USER_ID=userInfoShare.getString("useId", "");

				}
				pairs.put("resourceIdRsa", Constant.USER_ID);  // 设置 rsa加密后的 登录ID
				LogManagerControl.ShowLog(TAG, "token empty=" + TextUtils.isEmpty(Constant.ACCESSTOKEN),"V");
				String url = Constant.URL_NEW_LOGIN + Constant.EMPLOYEES_WOKRBENCHS; // 设置工作台url
				LogManagerControl.ShowLog(TAG, "url= " + url, "V");
				String json = "";
				//判断手机是否有网络
				if (Utils.isHaveInternet(mContext)) {
					try {
						json = HttpApi.postRequest(url, pairs); // 请求服务器
					} catch (Exception e) {
						e.printStackTrace();
						json = "CONNECTION_FAIL";
					}
				} else {
					json = "NO_CONNECTION";
				}
				LogManagerControl.ShowLog(TAG, "请求工作台数据,json=" + json, "V");
				// Set before parsing so that the parse below caches this server response.
				if (!isRequestUrl) {
					isRequestUrl = true;
				}
				if ("NO_CONNECTION".equals(json)) {
					// 手机无网络
					server_status = "1";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "无网络", "V");
				} else if ("CONNECTION_FAIL".equals(json)) {
					// 连接服务器失败
					server_status = "2";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "连接服务器失败","V");
				} else {
					// Parsing runs on this worker thread. The bean it stores is read later by
					// initWorkbenchView on the main thread when the success message arrives.
					if (!isParserCommonJson(json)) {
						// 数据解析失败
						handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						LogManagerControl.ShowLog(TAG, "解析JSON失败","V");
					} else {
						handler.sendEmptyMessage(ISOK_WORKBENCHS_ANALYSIS_JSON_MSG); // 已从服务器 拿到 java data
					}
				}
			}
		}).start();
	}
	
	// 解析公共的JSON返回数据，判断，返回结果
	private boolean isParserCommonJson(String json) {
		String reponseCode=null;
		boolean isResult = false; 
		if(mEmployeesWorkbenchBean==null){
			mEmployeesWorkbenchBean=new EmployeesWorkbenchBean();
		}
		// Replaces the bean on every call. If parsing yields null, reponseCode stays null and the
		// method returns false without touching mParserFailFlag.
		mEmployeesWorkbenchBean = JsonParser.json2Bean(json,
				EmployeesWorkbenchBean.class);
		if(mEmployeesWorkbenchBean!=null){
			reponseCode=mEmployeesWorkbenchBean.getCode(); // 返回码
		}
		// Code "0" sets flag 1 and fails. Code "1" succeeds and may cache. Code "7" sets flag 2,
		// closes the dialog and calls Utils.userLogined before failing. Any other code simply
		// returns false.
		if ("0".equals(reponseCode)) {
			mParserFailFlag = 1; // 返回码  异常 
			isResult = false;   // 数据解析 失败
		} else if("1".equals(reponseCode)) {
			// Fetched JSON goes to SharedPrefUtils for the common type and to FileOperatUtils for
			// any other non-empty type. An empty type caches nothing.
			if (Constant.POSITION_TYPE_COMMON.equals(getEmployeeType())){
				if(isRequestUrl){
					// 缓存数据
					SharedPrefUtils.getInstance().saveEmployeeWorkbenchData(mContext, json);
				}
			}else 
				if (!StringUtils.isEmpty(getEmployeeType()) && !Constant.POSITION_TYPE_COMMON.equals(getEmployeeType())) {
					if(isRequestUrl){
						FileOperatUtils.savePlatformsData(mContext, json);
					}
			}
			isResult = true;// 数据解析 成功
		} else if("7".equals(reponseCode)){
			mParserFailFlag = 2;
			finishDialog();
			Utils.userLogined(mContext); // 被踢掉线
			isResult = false; // 数据解析 失败
		}
		return isResult ;
	}
	
	private void initWorkbenchView() {
		AllWorkbenchsBean allWorkbenchsBean=new AllWorkbenchsBean();
		// The bean from the last successful parse must exist here. Both callers reach this only
		// after isParserCommonJson returned true.
		allWorkbenchsBean=mEmployeesWorkbenchBean.getData();
		if(allWorkbenchsBean!=null){
			if(mItemBeans==null){
				mItemBeans=new ArrayList<SingleWorkbenchBean>();
			}
			// 平台总结
			mItemBeans=allWorkbenchsBean.getItems();
			// The server's count, not the list size, decides what is built. A non-numeric count
			// makes parseInt throw, and a count of 0 leaves the grid without an adapter.
			int platformSize=Integer.parseInt(allWorkbenchsBean.getCount()); 
			/**
			 * 构建工作台
			 */
			if(platformSize!=0){
				mOAToken=allWorkbenchsBean.getOa_token();
				// An odd count gets one blank entry so the cells come in pairs. For example, a
				// count of 5 with five items gives six cells. The blank name makes onItemClick
				// ignore that cell.
				if(platformSize%2!=0){ // 工作台个数=奇数
					SingleWorkbenchBean singleBean=new SingleWorkbenchBean();
					singleBean.setName(""); // 应用/模块名称
					singleBean.setGroup(""); // 分组名称
					singleBean.setSid(""); // 系统ID
					singleBean.setUrl("");
					mItemBeans.add(singleBean);
				}
				WorkbenchAdapter mWorkbenchAdapter = new WorkbenchAdapter(mContext);
				mWorkbenchAdapter.setList(mItemBeans);
				mWorkbenchsGv.setAdapter(mWorkbenchAdapter); // 工作台 Adapter
				mWorkbenchsGv.setOnItemClickListener(this); // 工作台 监听
			}
		}
	}
	
	// 可视化 进度条
	private void showDialog() {
		// The dialog is created once and reused for later shows.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(mContext, true,"正在加载，请稍候...");
		}
		myProgressDialog.show();
	}

	// 取消 进度条
	private void finishDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing())
			myProgressDialog.dismiss();
	}
	
	private List<SingleWorkbenchBean> mItemBeans=null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mItemBeans, the same list handed to the adapter, so the padding entry
		// is included.
		SingleWorkbenchBean singleWorkbench=new SingleWorkbenchBean();
		singleWorkbench=mItemBeans.get(position);
		try {
			// Items whose decoded name is empty, such as the padding cell, do nothing. URLDecoder
			// turns %xx sequences and '+' into text, so "a%20b+c" becomes "a b c".
			if(!StringUtils.isEmpty(URLDecoder.decode(singleWorkbench.getName(), "UTF-8"))){// 解码
				String name=URLDecoder.decode(singleWorkbench.getName(), "UTF-8");
				String group=URLDecoder.decode(singleWorkbench.getGroup(), "UTF-8"); // 解码
				String url=URLDecoder.decode(singleWorkbench.getUrl(), "UTF-8"); // 解码
				String sid=URLDecoder.decode(singleWorkbench.getSid(), "UTF-8"); // 解码
				// 进入 员工身份登陆的工作台模块
				Intent intent = new Intent();
				intent.setClass(mContext, BusinessWebActivity.class);
				// The OA token from the last built workbench is passed as the "cookie" extra.
				intent.putExtra("cookie",mOAToken);
				intent.putExtra("url",url);
				intent.putExtra("group",group);
				intent.putExtra("sid", sid);
				intent.putExtra("name", name);
				startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so the slide-right animation plays after leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
