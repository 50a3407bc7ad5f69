/*
 * Shows an employee's salary wallet. Each resume or pull-down refresh starts a worker thread that
 * posts an encrypted request, parses the reply into a bean and sends message codes to a
 * main-thread Handler. That Handler shows toasts, fills the balance fields and closes the progress
 * dialog and refresh header. The bean and the values taken from it (withdraw flag, balance,
 * tax-plan id and amount) stay in fields that the click handler later reads to pick the next
 * screen and its extras. The worker sets server_status, mResponseMessage, mParserFailFlag and
 * mPayrollBean before it sends the message that reads them.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.common_task.UserBehaviorStatTask;
import cn.com.pelveno.fang_com.personal_center.protocol.EmployeePayrollBean;
import cn.com.pelveno.fang_com.personal_center.protocol.EmployeePayrollData;
import cn.com.pelveno.fang_com.personal_center.protocol.PayrollFormatItem;
import cn.com.pelveno.fang_com.personal_center.protocol.PayrollTaxPlanItem;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.PullToRefreshView;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 员工工资
 */
public class FangEmployeePayrollActivity extends InitActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	/**
	 * Stays empty until loaded data supplies it; the withdraw click treats any value other than
	 * "false" or "true" as not loaded and shows the server message instead.
	 */
	private String delaysend = "";// "false" 可提现 "true" 不可提现
	private static final String TAG = "FangEmployeePayrollActivity";
	/**
	 * Cleared by the first request so the loading dialog appears only once; later resumes and pull
	 * refreshes load without it.
	 */
	private boolean firstLoad = true;//是否是首次进入钱包页面标记位
	private String mBankAccout;//跳转到提现页面需要传递的银行卡号
	private PayrollFormatItem mFormatItem;
	/**
	 * Holds the raw, unformatted balance for the withdraw screen. populateView sets it in the same
	 * call that sets delaysend, so the placeholder is replaced before withdraw can be reached.
	 */
	private String mPayrollMoney = "- -";//跳转到提现页面需要传递的提现金额
	private LinearLayout ll_month_detail_list, ll_history_list, ll_take_cash;// 月工资明表  //历史收入 //提现到账户按钮
	private PullToRefreshView pullToRefreshView;//下拉刷新
	private RelativeLayout rl_tax_planning;// 个税规划
	private TextView mTaxPlanTv;

	private String str_wallet_balance;// 钱包余额
	private String str_wallet_pre_tax_balance;// 累计预税金
	private String str_wallet_total_tax;// 累计个税

	private EmployeePayrollBean mPayrollBean;//工资
	private MyProgressDialog myProgressDialog;
	private TextView tv_new_fun;//个税规划新功能标签标记
	private TextView tv_wallet_balance, tv_wallet_pre_tax_balance,
			tv_wallet_total_tax;//钱包余额，累计预税金，累计个税

	/**
	 * Reset on each parse and read by the ISNOT_ANALYSIS_JSON_MSG case; the flag is 1 for reply
	 * code "0" and 2 for code "7", otherwise 0.
	 */
	private String mResponseMessage;
	private int mParserFailFlag;
	/**
	 * Taken from the launching intent and passed unchanged to the withdraw screen.
	 */
	private String mIscbs;

	/**
	 * Codes the worker thread sends to handler; each case below runs on the main thread in the
	 * order the codes were sent.
	 */
	private final int ISNOT_ANALYSIS_JSON_MSG = 1;
	private final int ISOK_ANALYSIS_JSON_MSG = 2;
	private final int NET_NO_CONNECTION_MSG = 3;
	private final int SHOW_DIALOG_MSG = 4;
	private final int FINISH_DIALOG_MSG = 5;
	private final int ISOK_ANALYSIS_PAYROLL_JSON_MSG = 6;
	private final int FINISH_REFRESH_MSG = 7;

	/**
	 * 1无网络，2连接服务器失败
	 */
	private String server_status = "2";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fang_employee_payroll);
		mContext = this;
		// The launching intent must carry extras; a missing "iscbs" key only leaves mIscbs null.
		mIscbs = this.getIntent().getExtras().getString("iscbs");
		initView();

	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_click_file);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.name_title_main_textView);
		title.setText(R.string.employee_payroll);
		title.setVisibility(View.VISIBLE);

		LinearLayout ll_wallet_bill = (LinearLayout) findViewById(R.id.ll_wallet_bill);
		ll_wallet_bill.setVisibility(View.VISIBLE);
		ll_wallet_bill.setOnClickListener(this);

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.wallet_salary_refresh_data);

		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// Only pull-down refresh is used; the footer is removed and onFooterRefresh completes at
		// once.
		pullToRefreshView.removeFooterView();

		ll_month_detail_list = (LinearLayout)findViewById(R.id.month_detail_list);
		rl_tax_planning = (RelativeLayout) findViewById(R.id.tax_planning);
		ll_history_list = (LinearLayout) findViewById(R.id.history_list);//历史收入按钮
		ll_take_cash = (LinearLayout) findViewById(R.id.take_cash);//提现到账户按钮


		ll_month_detail_list.setOnClickListener(this);//月工资明表
		rl_tax_planning.setOnClickListener(this);//个税规划
		ll_history_list.setOnClickListener(this);//历史收入
		ll_take_cash.setOnClickListener(this);//提现到账户

		tv_new_fun = (TextView) findViewById(R.id.new_fun);//个税规划新功能标记


		// 钱包余额
		tv_wallet_balance = (TextView) findViewById(R.id.wallet_balance);
		tv_wallet_pre_tax_balance = (TextView) findViewById(R.id.wallet_pre_tax_balance);//累计预税金
		tv_wallet_total_tax = (TextView) findViewById(R.id.wallet_total_tax);//累计缴纳个税

		//提示用户的链接
		TextView salaryReminderTv=(TextView) findViewById(R.id.salary_reminder_user);
		salaryReminderTv.setOnClickListener(this);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// With no extras or an empty account, "- -" is passed on to the withdraw screen.
		if (null != bundle && !TextUtils.isEmpty(bundle.getString("bankAccout"))) {
			mBankAccout = bundle.getString("bankAccout");
		}else{
			mBankAccout="- -";
		}

	}
	


	@Override
	protected void onResume() 
	{
		// Reloads every time the screen comes to the front, so figures are fetched again after
		// returning from any screen opened here.
		requestPayrollData();
		super.onResume();
	}

	Handler handler=new Handler(){
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case ISNOT_ANALYSIS_JSON_MSG:
				// The server's own message wins over the flag; a null bean or code "-50" leaves
				// the flag at 0 and falls to the generic server error.
				if (!StringUtils.isEmpty(mResponseMessage)) {
					Toast.makeText(mContext, mResponseMessage, Toast.LENGTH_LONG)
							.show();
				} else if (mParserFailFlag == 1) {
					Toast.makeText(mContext, "数据加载失败,请重试！",
							Constant.TOAST_TIME).show();
				}else if(mParserFailFlag == 2){
					Toast.makeText(mContext, "您的OA账号已在其他设备上登陆，需要重新登陆！",
							Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(mContext, R.string.server_throw_exception,
							Toast.LENGTH_LONG).show();
				}
				break;
			// The success path closes the dialog here because the worker sends no
			// FINISH_DIALOG_MSG for it.
			case ISOK_ANALYSIS_JSON_MSG:
				populateView();
				finishDialog();
				finishRefresh();
				break;
			case NET_NO_CONNECTION_MSG:
				// server_status is written by the worker just before it sends this code.
				if ("1".equals(server_status)) {
					Toast.makeText(mContext, R.string.no_net_connection,
							Constant.TOAST_TIME).show();
				} else {
					Toast.makeText(mContext, R.string.connection_fail,
							Constant.TOAST_TIME).show();
				}
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				finishRefresh();
				break;
			case SHOW_DIALOG_MSG:
				showDialog();
				break;
			case FINISH_REFRESH_MSG:
				finishRefresh();
				break;
			default:
				break;
			}
		};


	};
	private String isLocal;

	/**
	 * 访问网络获取钱包数据
	 */
	private void requestPayrollData() {
		if (firstLoad) {
			firstLoad = false;
			handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		}
		new Thread(new Runnable() {
			public void run() {
				Map<String, String>_map = new HashMap<String, String>();
				SharedPreferences sharedPreferences=null;
				// A missing token or user id is read from the "user_data" preferences and cached
				// in the Constant statics, so later requests skip the read; preferences are opened
				// at most once per run.
				if(TextUtils.isEmpty(Constant.ACCESSTOKEN)){
					if(sharedPreferences==null){
						sharedPreferences = mContext.getSharedPreferences("user_data", MODE_PRIVATE);
					}
					Constant.ACCESSTOKEN= sharedPreferences.getString("token", "");
				}
				if(TextUtils.isEmpty(Constant.USER_ID)){
					if(sharedPreferences==null){
						sharedPreferences = mContext.getSharedPreferences("user_data", MODE_PRIVATE);
					}
					Constant.USER_ID= sharedPreferences.getString("useId", "");
				}
				if(TextUtils.isEmpty(Constant.DEVICEID)){
					Constant.DEVICEID=Utils.getDeviceId(mContext);
				}
				_map.put("token", Constant.ACCESSTOKEN);
				_map.put("deviceId", Constant.DEVICEID);
				_map.put("resourceIdRsa", Constant.USER_ID);
				UtilsLog.e("xxxx", "-----薪资页接口-----");
				Gson gson = new Gson();
				String params = gson.toJson(_map);
				Map<String, String> param = new HashMap<String, String>();

				// If encryption throws, param stays empty and the request is still sent without
				// encryptPara.
				try {
					String encryptData = DESUtils.encrypt(params,
							Constant.WALLET_DES_KEY);
					param.put("encryptPara", encryptData);

				} catch (Exception e1) {
					e1.printStackTrace();
				}

				String url = Constant.SERVER_SITE_WALLET
						+ "app/salary/userSalaryAct.do?method=getUserSalaryInfo";
				LogManagerControl.ShowLog(TAG, "url= " + url, "V");
				String json = "";
				// "NO_CONNECTION" is set here, while "CONNECTION_FAIL" is checked as a reply from
				// HttpApi; if postRequest throws, json stays "" and goes down the parse path.
				if (Utils.isHaveInternet(mContext)) { // 判断是否有网
					try {
						// 请求接口
						json = HttpApi.postRequest(url, param);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					json = "NO_CONNECTION";
				}
				LogManagerControl.ShowLog(TAG, "json=" + json, "V");
				// Each failure branch sends three codes in order: error toast, dialog close,
				// refresh header close.
				if ("NO_CONNECTION".equals(json)) {// 无网络
					server_status = "1";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					handler.sendEmptyMessage(FINISH_REFRESH_MSG);
					LogManagerControl.ShowLog(TAG, "无网络", "V");
				} else if ("CONNECTION_FAIL".equals(json)) {// 连接服务器失败
					server_status = "2";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					handler.sendEmptyMessage(FINISH_REFRESH_MSG);
					LogManagerControl.ShowLog(TAG, "连接服务器失败", "V");
				} else if (!isParseEmployeePayroll(json)){// 解析json数据
					handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					handler.sendEmptyMessage(FINISH_REFRESH_MSG);
					LogManagerControl.ShowLog(TAG, "解析JSON失败", "V");
				}
				else {
					// No FINISH_DIALOG_MSG here, since the ISOK_ANALYSIS_JSON_MSG case closes the
					// dialog itself.
					handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
					handler.sendEmptyMessage(FINISH_REFRESH_MSG);
				}
			}
		}).start();
	}

	/**
	 * 解析工资数据，成功返回true
	 */
	private boolean isParseEmployeePayroll(String json) {
		// mPayrollBean is replaced only when the parser returns a bean, so a null result keeps the
		// previous data for the click handler.
		if (mPayrollBean == null) {
			mPayrollBean = new EmployeePayrollBean();
		}
		mResponseMessage = null;
		mParserFailFlag = 0;
		EmployeePayrollBean bean = JsonParser.json2Bean(json, EmployeePayrollBean.class);
		if (bean == null) {
			return false;
		} else {
			mPayrollBean = bean;
			mResponseMessage = mPayrollBean.getMessage();
			// Code "1" is success; "0" sets flag 1; "7" sets flag 2, closes the dialog and calls
			// Utils.userLogined; "-50" opens LoginActivity; any other code returns false with flag
			// 0. All of this runs on the worker thread.
			if ("0".equals(mPayrollBean.getCode())) {
				mParserFailFlag = 1;
				return false;
			}else if ("1".equals(mPayrollBean.getCode())) {
				return true;
			}else if("7".equals(mPayrollBean.getCode())){
				mParserFailFlag = 2;
				finishDialog();
				Utils.userLogined(mContext);
				return false;
			}else if("-50".equals(mPayrollBean.getCode())){
				Intent intent=new Intent(mContext,LoginActivity.class);
				startActivity(intent);
			}
			return false;
		}
	}

	/**
	 * 填充到Activity视图
	 */
	private void populateView() {
		// Empty amounts become "0.00" and are shown as is; non-empty amounts go through
		// getFormatString, which needs a non-null string.
		if (mPayrollBean.getData() != null) {
			EmployeePayrollData data = mPayrollBean.getData();
			if (!StringUtils.isEmpty(data.getDelaysend())) {
				delaysend = data.getDelaysend();
			}
			if(!StringUtils.isEmpty(data.getIslocal())){
				isLocal = data.getIslocal();
			}
			if (!StringUtils.isEmpty(data.getLeftmoney())) {
				str_wallet_balance = data.getLeftmoney();
				tv_wallet_balance.setText("￥"+getFormatString(str_wallet_balance));
				mPayrollMoney = data.getLeftmoney();
			} else {
				str_wallet_balance = "0.00";
				tv_wallet_balance.setText("￥"+str_wallet_balance);
				mPayrollMoney = "0.00";
			}

			if (!StringUtils.isEmpty(data.getAllsavemoney())) {
				str_wallet_pre_tax_balance = data.getAllsavemoney();
				tv_wallet_pre_tax_balance.setText("￥" + getFormatString(str_wallet_pre_tax_balance));
			} else {
				str_wallet_pre_tax_balance = "0.00";
				tv_wallet_pre_tax_balance.setText("￥"+str_wallet_pre_tax_balance);
			}
			if (!StringUtils.isEmpty(data.getAllsavepayment())) {
				str_wallet_total_tax = data.getAllsavepayment();
				tv_wallet_total_tax.setText("￥"+getFormatString(str_wallet_total_tax));
			} else {
				str_wallet_total_tax = "0.00";
				tv_wallet_total_tax.setText("￥"+str_wallet_total_tax);
			}
			
			
			// Tax-plan id and isTaxPlan change only when otherItems is present; otherwise they
			// keep the values from an earlier load.
			if(data.getOtherItems()!=null){
				PayrollTaxPlanItem taxItem= data.getOtherItems();
				mHrmSalaryDetailId = taxItem.getHrmsalarydetailid();
				if("true".equals(taxItem.getIsplan())){
					isTaxPlan = true;
					tv_new_fun.setVisibility(View.VISIBLE);
				}else{
					isTaxPlan = false;
					tv_new_fun.setVisibility(View.INVISIBLE);
				}
			}

			if (data.getMainItems() != null){
				List<List<PayrollFormatItem>> payrollItem=data.getMainItems();
				if (payrollItem.size()>0){
					populateInComeList(payrollItem);
				}
			}
		}
	}

	private void populateInComeList(List<List<PayrollFormatItem>> payrollItem) {
		int totalSize=payrollItem.size();
		// 规划金额取第二组的第一项
		if(totalSize>1){
			List<PayrollFormatItem> formatItems=payrollItem.get(1);
			if(!StringUtils.isEmpty(formatItems.get(0).getSalaryVlaue())){
				mAboutTaxPlanMoney = formatItems.get(0).getSalaryVlaue();
			}else{
				mAboutTaxPlanMoney="0.00";
			}
		}
	}

	/**
	 * 显示对话框
	 */
	private void showDialog() {
		// Created on first use and reused, so finishDialog and onDestroy always act on the same
		// instance.
		if (null == myProgressDialog) {
			myProgressDialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
		}
		myProgressDialog.show();
	}

	/**
	 * 结束对话框
	 */
	private void finishDialog() {
		if (null != myProgressDialog && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog still showing so it does not outlive the activity's window.
		if (null != myProgressDialog && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void jumpToGoalActivity(Class<?> cls)
	{
		Intent intent = new Intent();
		intent.setClass(mContext, cls);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	};

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回按钮，结束当前Activity，返回开始页面
		case R.id.title_left_imageButton:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		// 钱包流水
		case R.id.ll_wallet_bill:
			jumpToGoalActivity(MyWalletBalanceDetailsActivity.class);
			break;
		case R.id.month_detail_list:
			jumpToGoalActivity(MySalaryDetailOfMonth.class);
			break;
		case R.id.tax_planning:
			// jumpActivity("tax_plan") clears isTaxPlan, so later clicks open the display-only
			// screen until a reload sets it again; without loaded data the click does nothing.
			if(isTaxPlan){
				jumpActivity("tax_plan");
			}else if(!isTaxPlan&&(mPayrollBean != null&&mPayrollBean.getData()!=null)){
				jumpActivity("tax_plan_only_display");
				new UserBehaviorStatTask("22").execute();
			}
			break;
		case R.id.history_list:
			// Sends a user-behaviour statistic before opening the history screen.
			new UserBehaviorStatTask("13").execute();
			jumpToGoalActivity(MyWalletHistoryIncomeListActivity.class);
			break;
		case R.id.take_cash:
			if(Utils.isHaveInternet(mContext)){
				// "false" allows withdrawal and "true" blocks it; an empty value means nothing was
				// loaded, so the last server message is shown.
				if ("false".equals(delaysend)) {
					// 提现到账户
					jumpActivity("withdraw_money");
				} else if ("true".equals(delaysend)) {
					Utils.showCenterToast(mContext,"您的账号暂时无法提现");
				} else {
						Utils.showCenterToast(mContext,mResponseMessage);
				}
			}else{
				Utils.showCenterToast(mContext,getResources().getString(R.string.no_net_connection));
			}
			break;
		case R.id.salary_reminder_user:
			// Opens the in-app web page of usage instructions, passing the caller name and title
			// the web screen reads.
			Intent intent=new Intent(this,WebViewActivity.class);
			intent.putExtra("fromActivity", "FangEmployeePayrollActivity");
			intent.putExtra("url","http://m.housing-portal.example/h5market/f3321c841afd92376df6af6800e68b3f/?city=quanguo&channel=konggu&source=staffapp");
			intent.putExtra("title","员工支付账户使用说明");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.title_right_imageButton:// 钱包流水说明按钮
			new UserBehaviorStatTask("17").execute();
			jumpToGoalActivity(MyWalleteExplanationActivity.class);
			break;
		default:
			break;
		}

	}

	private String mHrmSalaryDetailId;
	private String mAboutTaxPlanMoney;
	private boolean isTaxPlan;

	/**
	 * 页面跳转处理
	 * 
	 * @param str
	 *            跳转标记
	 */
	private void jumpActivity(String str) {
		// Only the three tags used in onClick are handled; each branch sets the target class and
		// its extras, and "tax_plan" also clears isTaxPlan.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (str.equals("tax_plan")) {
			isTaxPlan = false;
			bundle.putString("hrmSalaryDatailId", mHrmSalaryDetailId);
			bundle.putString("planMoney", mAboutTaxPlanMoney);
			bundle.putString("isLocal", isLocal);
			intent.setClass(mContext, TaxPlanningActivity.class);
		} else if (str.equals("withdraw_money")) {
			bundle.putString("payrollMoney", mPayrollMoney);
			bundle.putString("bankAccout", mBankAccout);
			bundle.putString("iscbs", mIscbs);
			intent.setClass(mContext, MySalaryWithdrawActivity.class);
		}else if(str.equals("tax_plan_only_display")){
			bundle.putString("hrmSalaryDatailId", mHrmSalaryDetailId);
			intent.setClass(mContext, TaxPlanningCompleteActivity.class);
		}
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 上拉刷新，直接结束
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullToRefreshView.onFooterRefreshComplete();
	}

	/**
	 * 是否下拉刷新
	 */
	private boolean isDownRefresh = false;

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The flag is set on the first pull and never cleared, so from then on finishRefresh
		// closes the header after every load, including loads started by onResume.
		if (!isDownRefresh) {
			isDownRefresh = true;
		}
		requestPayrollData();
	}

	/**
	 * 刷新结束
	 */
	private void finishRefresh() {
		if (isDownRefresh) {
			pullToRefreshView.onHeaderRefreshComplete();
		}
	}

	
	 /**
	  * 金额整数部分加千分位分隔符
	  */
	 public String getFormatString(String amount)
	  {
	    // Splits at the first dot; with no dot the decimals become "00", so "1234567.89" gives
	    // "1,234,567.89" and "500" gives "500.00".
	    String s=new String(amount);
	    int dot=s.indexOf(".");
	    String decimalPart=dot<0 ? "00" : s.substring(dot+1);
	    String integerPart=dot<0 ? s : s.substring(0, dot);
	    String digits=integerPart;
	    // Reverses the integer part and cuts it into threes from the left; "1234567" becomes
	    // "7654321", grouped as "765,432,1", then reversed to "1,234,567".
	    digits=new StringBuilder(digits).reverse().toString();

	    String grouped="";
	    for (int i = 0; i < digits.length(); i++) {
		      if (i*3+3>digits.length()) {
		        grouped += digits.substring(i*3, digits.length());
		        break;
		      }
		      // When the length is an exact multiple of three, the last pass appends an empty tail
		      // after a trailing comma; for "123" grouped is "321," and the check below strips it.
		      grouped += digits.substring(i*3, i*3+3)+",";
	    }
	    if (grouped.endsWith(",")) {
	       grouped = grouped.substring(0, grouped.length()-1);
	    }
	    String formatted=new StringBuilder(grouped).reverse().toString() + "." + decimalPart;
	    // 去掉数字前面多余的逗号
	    if("-".equals(formatted.substring(0, 1)) && ",".equals(formatted.substring(1, 2))){
	    	formatted="-"+formatted.substring(2, formatted.length());
	    }else if(",".equals(formatted.substring(0, 1))){
	    	formatted=formatted.substring(1, formatted.length());
	    }
	    return formatted;
	  }


}
