/*
 * Loads an employee's wallet summary (remaining salary, unclaimed salary, finance balance and
 * their total) from the wallet server and routes taps to the payroll, finance, balance and help
 * screens. Network work runs on plain background threads, which only post message codes to the
 * main-thread handler; the handler shows toasts, fills the views and opens or closes the progress
 * dialog and pull-to-refresh header. The wallet request runs on every onResume and on each
 * pull-down, and its parsed bean plus the isRead, isShow and money fields it sets decide what the
 * payroll and balance entries do when tapped. Opening payroll needs the service agreement: if it
 * is not yet accepted, a dialog posts the acceptance request first.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.login.protocol.BaseBean;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.common_task.UserBehaviorStatTask;
import cn.com.pelveno.fang_com.personal_center.protocol.EmployeeWalletPayrollBean;
import cn.com.pelveno.fang_com.personal_center.protocol.EmployeeWalletPayrollData;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.CustomAlertDialog;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.PullToRefreshView;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;
import cn.com.pelveno.fang_com.utils.WalletServiceAgreementDialog;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 员工工资-我的钱包
 */
public class FangEmployeeWalletActivity extends InitActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
	private static final String TAG = "FangEmployeeWalletActivity";
	/**
	 * Network state for the last request: "1" means the device had no connection and "2" means the
	 * request failed; the handler picks its toast text from this value.
	 */
	private String server_status = "2";
	private TextView  mEmployeeTotalMoneyTv;
	private TextView mFinanceManageTv;
	private TextView mWalletBalanceTv;
	private TextView mWalletPayrollTv;
	/**
	 * Message from the last parsed wallet response; when it is not empty it is shown instead of
	 * the generic failure toasts.
	 */
	private String mResponseMessage;
	private EmployeeWalletPayrollBean mPayrollBean;
	/**
	 * Message codes for the handler: 1 to 7 belong to the wallet request and dialogs, and 8 to 10
	 * to the agreement request.
	 */
	private final int ISNOT_ANALYSIS_JSON_MSG = 1;
	private final int ISOK_ANALYSIS_PAYROLL_JSON_MSG= 2;
	private final int NET_NO_CONNECTION_MSG = 3;
	private final int SHOW_DIALOG_MSG = 4;
	private final int FINISH_DIALOG_MSG = 5;
	private final int FINISH_REFRESH_MSG = 6;
	private final int MANAGE_FINANCE_DIALOG_OKBTN = 7;
	private MyProgressDialog myProgressDialog = null;
	/**
	 * Set to 1 when the server answers code "0" and to 2 when it answers code "7"; it picks the
	 * failure toast text and is not cleared between requests.
	 */
	private int mParserFailFlag = 0;
	private String mManagerFinanceUrl;
	private String mPayrollMoney;
	private String mBankAccountNum;
	private TextView tv_unrecvmoney;//未发放工资
	private TextView tv_recvmoney;//剩余工资
	private PullToRefreshView pullToRefreshView;
	
	/**
	 * Both hold "true", "false" or "" as sent by the server in isagree and isshow; isRead decides
	 * whether tapping payroll needs the agreement dialog, and isShow whether payroll may open at
	 * all.
	 */
	private String isRead = "";
	private String isShow = "";
	private WalletServiceAgreementDialog dialog;
	private String message;
	private BaseBean mBean;
	private final int NET_NO_CONNECTION_WALLET_AGREEMENT = 8;
	private final int ISNOT_ANALYSIS_WALLET_AGREEMENT = 9;
	private final int ISOK_ANALYSIS_WALLET_AGREEMENT = 10;
	/**新帐号绑定的标志*/
	private String mIsBinding;
	private String mIsCbs;
	
	/**
	 * Created on the main thread without an explicit Looper, so it is bound to that thread's
	 * looper and every UI change posted from the worker threads runs here in the order the
	 * messages were sent.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(final android.os.Message msg)
		{
			switch (msg.what)
			{
			// Toast priority: a server message wins, then the code-"0" text, then the code-"7"
			// text; if none applies nothing is shown.
			case ISNOT_ANALYSIS_JSON_MSG:
				if(!StringUtils.isEmpty(mResponseMessage)){
					Toast.makeText(mContext, mResponseMessage, Toast.LENGTH_LONG).show();
				}else if(mParserFailFlag == 1){
					Toast.makeText(mContext, "数据加载失败,请重试！", Constant.TOAST_TIME).show();
				}
				else if(mParserFailFlag == 2){
					Toast.makeText(mContext, "您的OA账号已在其他设备上登陆，需要重新登陆！", Toast.LENGTH_LONG).show();
				}
				break;
			// Views are filled before the dialog and refresh header close, so the user never sees
			// the old values after the spinner goes away.
			case ISOK_ANALYSIS_PAYROLL_JSON_MSG:
				parserPayrollData();
				finishDialog();
				finishRefresh();
				break;
			case NET_NO_CONNECTION_MSG:
				if("1".equals(server_status)){
					Toast.makeText(mContext, R.string.no_net_connection, Constant.TOAST_TIME).show();
				}else {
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
			// Sent back through this handler by the unbind dialog built in showUnbindDialog with
			// this message code.
			case MANAGE_FINANCE_DIALOG_OKBTN:	
				jumpToGoalActivity("bind_fang");
				break;
			// Unlike the wallet case, a server_status other than "1" or "2" shows no toast here.
			case NET_NO_CONNECTION_WALLET_AGREEMENT:
				if(server_status.equals("1")){
					Toast.makeText(mContext, R.string.no_net_connection, Toast.LENGTH_SHORT).show();
				}else if(server_status.equals("2")){
					Toast.makeText(mContext, R.string.connection_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			case ISNOT_ANALYSIS_WALLET_AGREEMENT:
				if(mParserFailFlag == 1){
					Toast.makeText(mContext, "数据解析失败！", Toast.LENGTH_SHORT).show();
				}else if(mParserFailFlag == 2){
					Toast.makeText(mContext, "设备变更！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
				break;
			// After a successful acceptance, payroll opens only if the last wallet load set isShow
			// to "true"; "5" is the behaviour-statistics code shared with the payroll tap.
			case ISOK_ANALYSIS_WALLET_AGREEMENT:
				LogManagerControl.ShowLog(TAG, "执行了ISOK_ANALYSIS_WALLET_AGREEMENT", "V");
				if("true".equals(isShow)){
					new UserBehaviorStatTask("5").execute();
					jumpToGoalActivity("emplyee_payroll");
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, "暂时无法使用", Constant.TOAST_TIME).show();
				}
				break;
			}
		};
	};
	/**
	 * Token value passed on to the finance and balance pages; it keeps its last non-empty value
	 * across reloads.
	 */
	private String mSfut = null;
	/**
	 * True only while a pull-down refresh is in progress; it hides the progress dialog and tells
	 * finishRefresh to close the header.
	 */
	private boolean isDownRefresh = false;
	

	/**
	 * Only builds the views; the first data load happens in onResume, which always follows
	 * onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fang_employee_wallet_activity);
		mContext = this;
		
		initView();
	}

	private void initView() {
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_click_file);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		TextView title = (TextView)findViewById(R.id.name_title_main_textView);
		title.setText(R.string.my_wallet_text);
		title.setVisibility(View.VISIBLE);
		
		mEmployeeTotalMoneyTv= (TextView) findViewById(R.id.total_assets);//资产总额
		tv_unrecvmoney = (TextView) findViewById(R.id.tv_unrecvmoney);//未领工资
		tv_recvmoney = (TextView) findViewById(R.id.tv_recvmoney);
		
		RelativeLayout payrollRLayout= (RelativeLayout) findViewById(R.id.wallet_payroll_rlayout);
		payrollRLayout.setOnClickListener(this);
		
		RelativeLayout financeManageRLayout= (RelativeLayout) findViewById(R.id.wallet_manage_rlayout);
		financeManageRLayout.setOnClickListener(this);
		
		RelativeLayout balanceRLayout= (RelativeLayout) findViewById(R.id.wallet_balance_rlayout);
		balanceRLayout.setOnClickListener(this);
		
		mWalletPayrollTv= (TextView) findViewById(R.id.wallet_payroll);
		mFinanceManageTv= (TextView) findViewById(R.id.wallet_employee_finance_manage);
		mWalletBalanceTv= (TextView) findViewById(R.id.wallet_employee_balance);
		
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.wallet_refresh_data);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// Only pull-down refresh is used, so the footer is removed here and onFooterRefresh just
		// completes at once.
		pullToRefreshView.removeFooterView();
		
		/**规章说明*/
		TextView salaryReminderTv = (TextView) findViewById(R.id.salary_reminder_user);
		salaryReminderTv.setOnClickListener(this);
	}
	
	private void initData() {
	}

	/**
	 * Reloading on every resume means values change after returning from payroll or agreement
	 * screens are shown without a manual refresh.
	 */
	@Override
	protected void onResume()
	{
		requestWalletData();
		super.onResume();
	}

	/**
	 * Runs the wallet request off the main thread and reports its outcome only through handler
	 * messages, ending each path with dialog and refresh cleanup.
	 */
	private void requestWalletData()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				if(!isDownRefresh){//下拉刷新时不显示加载框
					handler.sendEmptyMessage(SHOW_DIALOG_MSG);
				}
				
				Map<String, String> paramsMap = new HashMap<String, String>();
				SharedPreferences settings = null;

				// Token, user id and device id live in shared static fields; when empty they are
				// refilled from the "user_data" preferences (keys "token" and "useId") or from the
				// device, so later requests reuse them.
				if (TextUtils.isEmpty(Constant.ACCESSTOKEN))
				{
					if (settings == null)
						settings = mContext.getSharedPreferences(
								"user_data", Context.MODE_PRIVATE);
					Constant.ACCESSTOKEN = settings.getString("token", "");
				}
				if (TextUtils.isEmpty(Constant.USER_ID))
				{
					if (settings == null)
						settings = mContext.getSharedPreferences(
								"user_data", Context.MODE_PRIVATE);
					Constant.USER_ID = settings.getString("useId", "");

				}
				if (TextUtils.isEmpty(Constant.DEVICEID))
				{
					Constant.DEVICEID = Utils.getDeviceId(mContext);
				}

				paramsMap.put("token", Constant.ACCESSTOKEN);
				paramsMap.put("deviceId", Constant.DEVICEID);
				paramsMap.put("resourceIdRsa", Constant.USER_ID);
				UtilsLog.e("xxxx", "-----获取人员钱包信息接口-----");
				Gson gson = new Gson();
				String gsonPara = gson.toJson(paramsMap);
				Map<String, String> postParams = new HashMap<String, String>();
				try {
					// The three values travel as one JSON object, DES-encrypted with the wallet
					// key and posted under the single form field encryptPara; if encryption
					// throws, the post goes out without that field.
					String encrypt_para = DESUtils.encrypt(gsonPara, Constant.WALLET_DES_KEY);
					postParams.put("encryptPara", encrypt_para);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				String url = Constant.SERVER_SITE_WALLET
						+ "app/salary/userSalaryAct.do?method=getUserSalary";
				LogManagerControl.ShowLog(TAG, "url= " + url, "V");
				String json = "";
				// The two sentinel strings stand for no network and a failed post so that a single
				// branch below can tell them apart from a real response.
				if (Utils.isHaveInternet(mContext))
				{
					try {
						json = HttpApi.postRequest(url, postParams);
					} catch (Exception e) {
						e.printStackTrace();
						json = "CONNECTION_FAIL";
					}
				}
				else{
					json = "NO_CONNECTION";
				}
				
				LogManagerControl.ShowLog(TAG, "json=" + json, "V");
				
				try {
					// Each failure path posts the toast, then dialog close, then refresh close,
					// and returns so parsing is skipped.
					if ("NO_CONNECTION".equals(json)){
						server_status = "1";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						handler.sendEmptyMessage(FINISH_REFRESH_MSG);
						LogManagerControl.ShowLog(TAG, "无网络", "V");
						return;
					}else if ("CONNECTION_FAIL".equals(json)){
						server_status = "2";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						handler.sendEmptyMessage(FINISH_REFRESH_MSG);
						LogManagerControl.ShowLog(TAG, "连接服务器失败", "V");
						return;
					}
					// A true result leaves dialog and refresh closing to the success case, which
					// first fills the views.
					boolean parseJson = isParseWalletPayrollInfo(json);
					if (!parseJson){
						handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						handler.sendEmptyMessage(FINISH_REFRESH_MSG);
						LogManagerControl.ShowLog(TAG, "解析JSON失败", "V");
					}else{
						handler.sendEmptyMessage(ISOK_ANALYSIS_PAYROLL_JSON_MSG);
					}
				} catch (Exception e) {
					// Any exception thrown while parsing the response lands here, which only
					// closes the header and dialog with no toast.
					handler.sendEmptyMessage(FINISH_REFRESH_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					e.printStackTrace();
				}
	
			}
		}).start();
		
	}
	
	/**
	 * Maps the server code to success or failure: "1" and "-3" succeed and copy isshow and
	 * isagree, "0" sets flag 1, "7" sets flag 2 and calls Utils.userLogined, "-50" opens the login
	 * screen, and any other code or an unparsable body returns false.
	 */
	private boolean isParseWalletPayrollInfo(String json){
		UtilsLog.e("xxxx","EmployeeWalletPayrollBean return json ==="+json);
		if(mPayrollBean == null){
			mPayrollBean = new EmployeeWalletPayrollBean();
		}
		
		// When parsing yields null the previous bean is kept, so the views still show the last
		// good data.
		EmployeeWalletPayrollBean parsedBean = JsonParser.json2Bean(json, EmployeeWalletPayrollBean.class);
		if (parsedBean != null){
			mPayrollBean = parsedBean;
			
			mResponseMessage = mPayrollBean.getMessage();
			
				if("0".equals(mPayrollBean.getCode())){
					mParserFailFlag = 1;
					return false;
				}
				else if("1".equals(mPayrollBean.getCode()) || "-3".equals(mPayrollBean.getCode())){
					// Reads through getData() without a null check, so a success code with no data
					// object throws into the caller's catch.
					if(!StringUtils.isEmpty(mPayrollBean.getData().getIsshow())){
						isShow = mPayrollBean.getData().getIsshow();
					}else{
						isShow = "";
					}
					if(!StringUtils.isEmpty(mPayrollBean.getData().getIsagree())){
						isRead = mPayrollBean.getData().getIsagree();
					}else{
						isRead = "";
					}
					return true;
				}
				else if("7".equals(mPayrollBean.getCode())){
					
						// Runs on the worker thread before returning, so the dialog is closed here
						// as well as by the FINISH message sent afterwards.
						mParserFailFlag = 2;
						finishDialog();
						Utils.userLogined(mContext);
						return false;
				}
				else if("-50".equals(mPayrollBean.getCode())){
					
						// Returns false after opening login, which makes the caller post the
						// failure toast and cleanup messages too.
						Intent intent = new Intent(mContext, LoginActivity.class);
						startActivity(intent);
					
				}
		
			return false;
		}
		
		return false;
	}
	
	/**
	 * Runs on the main thread from the success message, so it may touch views directly.
	 */
	private void parserPayrollData(){
		if(mPayrollBean.getData() != null){
			EmployeeWalletPayrollData payrollData = mPayrollBean.getData();
			
			if(!StringUtils.isEmpty(payrollData.getFinanceUrl())){
				mManagerFinanceUrl = payrollData.getFinanceUrl();
			}else{
				mManagerFinanceUrl = "";
			}
			
			// Empty sfut and isbanding keep their earlier values, while an empty finance URL or
			// bank number resets to "".
			if(!StringUtils.isEmpty(payrollData.getSfut())){
				mSfut = payrollData.getSfut();
			}
			
			
			if(!StringUtils.isEmpty(payrollData.getIsbanding())){//判断是否是新帐号
				mIsBinding = payrollData.getIsbanding();
			}
			
			if(!StringUtils.isEmpty(payrollData.getBanknum())){
				mBankAccountNum = payrollData.getBanknum();
			}else{
				mBankAccountNum = "";
			}
			
			// The "0.00" default is what the payroll screen receives as personalMoney when the
			// server sends no remaining salary.
			if(!StringUtils.isEmpty(payrollData.getLeftmoney())){
				mPayrollMoney = payrollData.getLeftmoney();
				mWalletPayrollTv.setText("￥" + mPayrollMoney);
			}else{
				mPayrollMoney = "0.00";
				mWalletPayrollTv.setText("￥- -");
			}
			
			if(!StringUtils.isEmpty(payrollData.getWebfinancemoney())){
				String financeMoney = payrollData.getWebfinancemoney();
				mFinanceManageTv.setText("￥" + financeMoney);
			}else{
				mFinanceManageTv.setText("￥- -");
			}
			
			if(!StringUtils.isEmpty(payrollData.getUnrecvmoney())){
				tv_unrecvmoney.setText(payrollData.getUnrecvmoney());
			}else{
				tv_unrecvmoney.setText("- -");
			}
			
			/**
			 * 资产总额=未领取工资+剩余金额
			 */
			BigDecimal totalMoney = null;
			BigDecimal money = null;
			// Total is leftmoney plus unrecvmoney in exact decimal: "120.50" and "30.25" give
			// 150.75 and the remaining-salary view shows 120.50; with leftmoney empty and
			// unrecvmoney "30.25" the total is 30.25 and the remaining view shows "- -".
			if(!StringUtils.isEmpty(payrollData.getLeftmoney())){
				 totalMoney =new BigDecimal(payrollData.getLeftmoney());
				money = totalMoney;
				if(!StringUtils.isEmpty(payrollData.getUnrecvmoney())){
					 totalMoney = totalMoney.add(new BigDecimal(payrollData.getUnrecvmoney()));
				}
			}else if(!StringUtils.isEmpty(payrollData.getUnrecvmoney())){
				 totalMoney = new BigDecimal(payrollData.getUnrecvmoney());
			}
			// If both amounts are empty the total shows "- -"; a non-numeric amount makes the
			// BigDecimal constructor throw NumberFormatException.
			if(totalMoney != null){
				
				mEmployeeTotalMoneyTv.setText(totalMoney.toString());
			}else{
				mEmployeeTotalMoneyTv.setText("- -");
			}
			if(money != null){
				tv_recvmoney.setText(money.toString());
			}else{
				tv_recvmoney.setText("- -");
			}
			
			// Defaults to "false" so the payroll screen always gets a value for iscbs.
			if(!StringUtils.isEmpty(payrollData.getIscbs())){
				mIsCbs = payrollData.getIscbs();
			}else{
				mIsCbs = "false";
			}
			
			
		}
	}
	
	/**
	 * Reuses one dialog for every request and builds it on first use.
	 */
	private void showDialog(){
		if (myProgressDialog == null)
		{
			myProgressDialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
		}
		myProgressDialog.show();
	}

	/**
	 * Safe to call repeatedly: it only dismisses when the dialog exists and is still showing.
	 */
	private void finishDialog(){
		if (myProgressDialog != null && myProgressDialog.isShowing())
		{
			myProgressDialog.dismiss();
		}
	}
	/**
	 * Closes a progress dialog left open by a request still in flight; any exception from dismiss
	 * is ignored so super.onDestroy always runs.
	 */
	@Override
	protected void onDestroy()
	{
		try {
			if(myProgressDialog!=null&&myProgressDialog.isShowing()){
				myProgressDialog.dismiss();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_imageButton:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		// Opens the usage guide page in the in-app web view with a fixed address and title.
		case R.id.salary_reminder_user://规章说明
			Intent intent = new Intent(FangEmployeeWalletActivity.this, WebViewActivity.class);
			intent.putExtra("fromActivity", "FangEmployeeWalletActivity");
			intent.putExtra("url", "http://m.wallet-guide.example/h5market/f3321c841afd92376df6af6800e68b3f/?city=quanguo&channel=konggu&source=qixiaoyu");
			intent.putExtra("title", "员工支付账户使用说明");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		// Before the first load both flags are "", so a tap does nothing; "false" asks for the
		// agreement first and "true" goes on to check isShow.
		case R.id.wallet_payroll_rlayout:
			if("true".equals(isRead)){
				if("true".equals(isShow)){
					new UserBehaviorStatTask("5").execute();
					jumpToGoalActivity("emplyee_payroll");
				}else{
					Toast.makeText(mContext, "暂时无法使用", Constant.TOAST_TIME).show();
				}
			}else if("false".equals(isRead)){
				showWalletServiceAgreementDialog();
			}
			break;
		// Opens the finance screen directly, with no dependency on loaded data.
		case R.id.wallet_manage_rlayout:
			Intent mintent = new Intent();
			mintent.setClass(FangEmployeeWalletActivity.this, LiCaiActivity.class);
			startActivity(mintent);
			break;
		// Needs a loaded bean with a my-money URL; "6" is the behaviour-statistics code sent
		// before opening it, and with no data yet the tap is ignored.
		case R.id.wallet_balance_rlayout:
			if(mPayrollBean != null && mPayrollBean.getData() != null){
				if(!StringUtils.isEmpty(mPayrollBean.getData().getMyMoneyUrl())){
					new UserBehaviorStatTask("6").execute();
					jumpToGoalActivity("wallet_balance");
				}else{
					Toast.makeText(mContext, "暂时无法使用", Constant.TOAST_TIME).show();
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Any earlier agreement dialog is dismissed first so only one is on screen.
	 */
	private void showWalletServiceAgreementDialog() {
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		dialog = new WalletServiceAgreementDialog(mContext);
		dialog.show();
		// The listener is set after show, and confirming closes the dialog before posting
		// acceptance.
		dialog.setConfirmClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(dialog.isShowing()){
					dialog.dismiss();
					dialog = null;
				}
				notificationBackstage();
			}
		});
		
	}
	/**
	 * Sends the acceptance with the same encrypted token, device and user parameters as the wallet
	 * request; isRead is not changed here but is refreshed by the next wallet load.
	 */
	private void notificationBackstage() {//钱包协议同意
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Map<String, String> paramsMap = new HashMap<String, String>();
				SharedPreferences settings = null;

				if (TextUtils.isEmpty(Constant.ACCESSTOKEN))
				{
					if (settings == null)
						settings = mContext.getSharedPreferences(
								"user_data", Context.MODE_PRIVATE);
					Constant.ACCESSTOKEN = settings.getString("token", "");
				}
				if (TextUtils.isEmpty(Constant.USER_ID))
				{
					if (settings == null)
						settings = mContext.getSharedPreferences(
								"user_data", Context.MODE_PRIVATE);
					Constant.USER_ID = settings.getString("useId", "");

				}
				if (TextUtils.isEmpty(Constant.DEVICEID))
				{
					Constant.DEVICEID = Utils.getDeviceId(mContext);
				}

				paramsMap.put("token", Constant.ACCESSTOKEN);
				paramsMap.put("deviceId", Constant.DEVICEID);
				paramsMap.put("resourceIdRsa", Constant.USER_ID);
				UtilsLog.e("xxxx", "-----钱包协议同意接口-----");
				Gson gson = new Gson();
				String gsonPara = gson.toJson(paramsMap);
				Map<String, String> postParams = new HashMap<String, String>();
				try {
					String encrypt_para = DESUtils.encrypt(gsonPara, Constant.WALLET_DES_KEY);
					postParams.put("encryptPara", encrypt_para);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// This path posts no refresh-complete messages, since it never starts from a
				// pull-down.
				String url = Constant.SERVER_SITE_WALLET + "app/salary/userSalaryAct.do?method=toUserAgree";
				String json = "";
				if (Utils.isHaveInternet(mContext))
				{
					try {
						json = HttpApi.postRequest(url, postParams);
					} catch (Exception e) {
						e.printStackTrace();
						json = "CONNECTION_FAIL";
					}
				}
				else{
					json = "NO_CONNECTION";
				}
				
				LogManagerControl.ShowLog(TAG, "json=" + json, "V");
				// Failures use the agreement message codes so the toast wording stays separate
				// from the wallet request.
				if ("NO_CONNECTION".equals(json)){
					server_status = "1";
					handler.sendEmptyMessage(NET_NO_CONNECTION_WALLET_AGREEMENT);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "无网络", "V");
					return;
				}else if ("CONNECTION_FAIL".equals(json)){
					server_status = "2";
					handler.sendEmptyMessage(NET_NO_CONNECTION_WALLET_AGREEMENT);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "连接服务器失败", "V");
					return;
				}
				// On success the handler opens payroll, then the dialog closes.
				boolean parseJson = isParseWalletAgreementSuccess(json);
				if (!parseJson){
					handler.sendEmptyMessage(ISNOT_ANALYSIS_WALLET_AGREEMENT);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "解析JSON失败", "V");
				}else{
					handler.sendEmptyMessage(ISOK_ANALYSIS_WALLET_AGREEMENT);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				}
	
			
			}
		}).start();
	}
	/**
	 * The response wraps its payload in an "appencrypt" field that is DES-decrypted with the
	 * wallet key; if that field is empty or reading it throws, the raw text is parsed as is.
	 */
	private boolean isParseWalletAgreementSuccess(String json){
		try {
			JSONObject jsonObject = new JSONObject(json);
			String appencrypt = jsonObject.getString("appencrypt");
			if(!StringUtils.isEmpty(jsonObject.getString("appencrypt"))){
				String decrypt = DESUtils.decrypt(appencrypt, Constant.WALLET_DES_KEY);
				json = decrypt;
				LogManagerControl.ShowLog(TAG, "解密后的json=" + json, "V");
			}else{
				// Posts the network-failure toast but keeps going, so a failure toast from the
				// code check below can follow it.
				handler.sendEmptyMessage(NET_NO_CONNECTION_WALLET_AGREEMENT);
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				LogManagerControl.ShowLog(TAG, "连接服务器失败", "V");
			}
		
		} catch (Exception e) {
			// A body with no "appencrypt" field or that is not JSON throws here; only the dialog
			// close is posted and parsing continues.
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
			e.printStackTrace();
		}
		
		if(mBean == null){
			mBean = new BaseBean();
		}
		
		// Only code "1" counts as success here; "-3" is not accepted as it is for the wallet
		// request.
		mBean = JsonParser.json2Bean(json, BaseBean.class);
		
		if (mBean != null){
			message = mBean.getMessage();
			if("0".equals(mBean.getCode())){
				mParserFailFlag = 1;
				return false;
			}
			else if("1".equals(mBean.getCode())){
				return true;
			}
			else if("7".equals(mBean.getCode())){
				
					mParserFailFlag = 2;
					finishDialog();
					Utils.userLogined(mContext);
					return false;
			}
			else if("-50".equals(mBean.getCode())){
				
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				
			}
		}
		// Reached for a null bean, code "-50" and any unknown code.
		return false;
	}
	/**
	 * 显示帐号未绑定提示弹窗
	 */
	private void showUnbindDialog(){
		// Builds a two-button prompt whose handler and message code let the confirm button post
		// MANAGE_FINANCE_DIALOG_OKBTN back to this activity.
		String title = "请绑定示例网账号";
		String dialogMsg = "“理财/通用余额”为“示例网App-钱包”入口，如需查看请绑定您的示例网账户";
		String okBtnName = "去绑定";
		String cancleBtnName = "以后再说";
		CustomAlertDialog dialog = new CustomAlertDialog(mContext,
				handler, MANAGE_FINANCE_DIALOG_OKBTN, title, dialogMsg, 4,
				okBtnName, cancleBtnName, "bind_fang_accout");
		dialog.show();
	}
	private <T> void jumpToActivity(Class<T> cls){
		Intent intent = new Intent();
	    
	    intent.setClass(mContext, cls);
	    startActivity(intent);
	    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
	/**
	 * Chooses target and extras by flag: "emplyee_payroll" passes money, bank account and iscbs,
	 * "manage_finance" passes finance URL and sfut, "bill" opens the bill list and
	 * "wallet_balance" passes the my-money URL and sfut.
	 */
	private void jumpToGoalActivity(String activityFlag){
	    Intent intent = new Intent();
	    Bundle bundle = new Bundle();
	    if("emplyee_payroll".equals(activityFlag)){//工资支付
	    	bundle.putString("personalMoney", mPayrollMoney);
		    bundle.putString("bankAccout", mBankAccountNum);
		    bundle.putString("iscbs", mIsCbs);
		    intent.putExtras(bundle);
		    intent.setClass(mContext, FangEmployeePayrollActivity.class);
	    } else if("manage_finance".equals(activityFlag)){//资金理财	
	    	intent.setClass(mContext, MyWalletActivity.class);
	    	bundle.putString("financeUrl", mManagerFinanceUrl);
	    	bundle.putString("sfut", mSfut);
	    	
	    	intent.putExtras(bundle);
	    	LogManagerControl.ShowLog(TAG, "mManagerFinanceUrl=" + mManagerFinanceUrl + ",mSfut="+mSfut, "V");
	    }
	    else if("bill".equals(activityFlag)){//账单
	    	intent.setClass(mContext, MyWalletBalanceDetailsActivity.class);
	    }
	    else if("wallet_balance".equals(activityFlag)){//我的钱
	    	// Reads getData() with no check; the balance click only calls this after confirming
	    	// data and the URL are present.
	    	intent.setClass(mContext, WebViewActivity.class);
	    	intent.putExtra("url", mPayrollBean.getData().getMyMoneyUrl());
			intent.putExtra("title","我的钱");
	    	intent.putExtra("sfut", mSfut);
	    	intent.putExtra("fromActivity", "FangEmployeeWalletActivity-wallet_balance");
	    }
	    startActivity(intent);
	    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	/**
	 * Completes immediately, because this screen has nothing to load on pull-up.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullToRefreshView.onFooterRefreshComplete();//调用此方法实现刷新完成
		
	}
	/**
	 * Setting the flag before the request hides the progress dialog for this load.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if(!isDownRefresh){
			isDownRefresh = true;
		}
		requestWalletData();
		
	}

	/**
	 * Closes the header only for a pull-down load and clears the flag, so later resume loads show
	 * the dialog again.
	 */
	private void finishRefresh(){
		if(isDownRefresh){
			pullToRefreshView.onHeaderRefreshComplete();//调用此方法实现刷新完成
			isDownRefresh = false;
		}
		
	}
}
