/*
 * Loads one month's salary breakdown for the signed-in user, lays it out as rows of two items, and
 * leads on to the tax-planning screens. Each onResume starts a worker thread that puts token,
 * device id and user id into a map, turns it into Gson JSON, DES-encrypts it into a single
 * "encryptPara" field, posts it and parses the reply into mPayrollBean. The worker only sends
 * message codes to the Handler, which shows toasts, shows or dismisses the progress dialog, and
 * clears and rebuilds the rows. populateView stores the detail id, plan flag, local flag and plan
 * total that the tax-planning click later passes on; until a load fills them, that click does
 * nothing.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySalaryDetailOfMonth extends InitActivity implements View.OnClickListener {
	private Context mContext;
	private static final String TAG = "MySalaryDetailOfMonth";
	
	private TextView tv_new_fun;
	private TextView tv_month_salary_remind;
	private TextView tv_tax_planning;
	private TextView tv_fang_hr_phone;
	private MyProgressDialog myProgressDialog;
	
	private LinearLayout ll_income_root_layout;//收入根布局
	
	/**
	 * Written by the worker thread and read in the Handler: "1" picks the no-network toast, and
	 * any other value picks the connection-failure text.
	 */
	private String server_status = "2";//1表示没有网络  2表示连接服务器失败
	
	/**
	 * Codes the worker thread posts to the Handler; each failure path posts its own code and then
	 * FINISH_DIALOG_MSG.
	 */
	private final int ISNOT_ANALYSIS_JSON_MSG = 1;//解析JSON失败
	private final int ISOK_ANALYSIS_JSON_MSG = 2;//解析JSON成功
	private final int NET_NO_CONNECTION_MSG = 3;//网络不可用
	private final int SHOW_DIALOG_MSG = 4;
	private final int FINISH_DIALOG_MSG = 5;
	/**
	 * Volatile because the worker thread assigns it while the Handler and onClick read it on the
	 * main thread.
	 */
	private volatile EmployeePayrollBean mPayrollBean;
	
	/**
	 * Scratch cursor reused by populateInComeList for whichever item is being written into a row.
	 */
	private PayrollFormatItem mFormatItem;
	/**
	 * Sum of the second item group's values, passed on as "planMoney".
	 */
	private String mAboutTaxPlanMoney;
	
	private int mParserFailFlag = 0;//解析失败的标识（0表示默认，1表示数据错误，2表示登录错误）
	private String mHrmSalaryDetailId;
	/**
	 * Set from the server's "isplan" value in populateView; it decides which tax screen the click
	 * opens.
	 */
	private boolean isTaxPlan;
	
	private String isLocal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_salary_detail_of_month);
		
		mContext = this;
		
		initView();
	}

	private void initView() {
		ImageButton temp_back_img = (ImageButton) findViewById(R.id.title_left_imageButton);
		temp_back_img.setBackgroundResource(R.drawable.back_click_file);
		temp_back_img.setVisibility(View.VISIBLE);
		temp_back_img.setOnClickListener(this);
		
		MyTextView name_title_main_textView = (MyTextView) findViewById(R.id.name_title_main_textView);
		name_title_main_textView.setText(R.string.my_salary_detail_month);
		name_title_main_textView.setVisibility(View.VISIBLE);
		
		ImageButton title_right_imageButton = (ImageButton) findViewById(R.id.title_right_imageButton);
		title_right_imageButton.setBackgroundResource(R.drawable.ic_about);
		title_right_imageButton.setVisibility(View.VISIBLE);
		title_right_imageButton.setOnClickListener(this);
		
		tv_new_fun = (TextView) findViewById(R.id.new_fun);
		tv_month_salary_remind = (TextView) findViewById(R.id.month_salary_remind);
		tv_tax_planning = (TextView) findViewById(R.id.tax_planning);
		tv_tax_planning.setOnClickListener(this);
		tv_fang_hr_phone = (TextView) findViewById(R.id.fang_hr_phone);
		ll_income_root_layout = (LinearLayout) findViewById(R.id.income_root_layout);
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so coming back from a tax screen shows fresh data; the success
		// path clears the old rows first.
		requestData();
		super.onResume();
	}
	
	private void requestData() {
		// Queued before the thread starts, so the dialog is shown before any result message from
		// the worker is handled.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				SharedPreferences userInfoShare = null;
				
				// Token and user id come from the "user_data" preferences only when the static
				// Constant fields are empty; the values read are kept in those fields for later
				// requests.
				if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
					int i = 0;
					if (i == 0) {
						userInfoShare = mContext.getSharedPreferences(
								"user_data", 0);
					}
					Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
				}
				// Reuses the preferences object if the token branch already opened it.
				if (TextUtils.isEmpty(Constant.USER_ID)) {
					if (userInfoShare == null) {
						userInfoShare = mContext.getSharedPreferences(
								"user_data", 0);
					}
					Constant.USER_ID = userInfoShare.getString("useId", "");
				}
				if (TextUtils.isEmpty(Constant.DEVICEID)) {
					Constant.DEVICEID = Utils.getDeviceId(mContext);
				}
				
				map.put("token", Constant.ACCESSTOKEN);
				map.put("deviceId", Constant.DEVICEID);
				map.put("resourceIdRsa", Constant.USER_ID);
				UtilsLog.e("xxxx", "-----薪资页接口-----");
				String jsonData = new Gson().toJson(map);
				
				Map<String, String> encryptMap = new HashMap<String, String>();
				// If encryption throws, encryptMap stays empty and the request is still posted
				// without "encryptPara".
				try {
					String encryptData = DESUtils.encrypt(jsonData, Constant.WALLET_DES_KEY);
					encryptMap.put("encryptPara", encryptData);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				String url = Constant.SERVER_SITE_WALLET + "app/salary/userSalaryAct.do?method=getUserSalaryInfo";
				LogManagerControl.ShowLog(TAG, "url= " + url, "V");
				String json = "";
				// The two sentinel strings stand in for a reply so the checks below can tell no
				// network from a failed request.
				if(Utils.isHaveInternet(mContext)) {
					try {
						json = HttpApi.postRequest(url, encryptMap);
					} catch (Exception e) {
						e.printStackTrace();
						json = "CONNECTION_FAIL";
					}
				} else {
					json = "NO_CONNECTION";
				}
				
				LogManagerControl.ShowLog(TAG, "json=" + json, "V");
				
				//网络异常处理
				if("NO_CONNECTION".equals(json)) {
					 //没有网络，给出 报错显示
					server_status = "1";
					// The toast message is queued ahead of the dismiss, so the Handler shows the
					// error and then closes the dialog.
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "无网络", "V");
					return;
				}else if("CONNECTION_FAIL".equals(json)){
					//服务器连接出错，给出 报错显示
					server_status = "2";
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "连接服务器失败", "V");
					return;
				}
				
			// A null bean or any code other than "1" ends here, with mParserFailFlag deciding the
			// toast.
			if (!isParseEmployeePayroll(json)) {
				handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				LogManagerControl.ShowLog(TAG, "解析JSON失败", "V");
				return;
			}
			
			// No FINISH_DIALOG_MSG is sent on success because the Handler's success case dismisses
			// the dialog itself after building the rows.
			handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
				
			}
		});
		
		thread.start();
	}
	
	/**
	* @Description: 验证解析json数据是否成功.
	*/
	private boolean isParseEmployeePayroll(String json) {
		// The parsed result replaces the field, so an unparseable reply leaves mPayrollBean null.
		// Code "1" is success. "0" sets flag 1. "7" sets flag 2, dismisses the dialog and calls
		// Utils.userLogined. "-50" opens LoginActivity. Any other code returns false and leaves
		// the flag as it was.
		if (mPayrollBean == null) {
			mPayrollBean = new EmployeePayrollBean();
		}
		EmployeePayrollBean bean = JsonParser.json2Bean(json, EmployeePayrollBean.class);
		mPayrollBean = bean;
		
		if (bean != null) {
			if ("0".equals(bean.getCode())) {
				mParserFailFlag = 1;
				return false;
			} else if ("1".equals(bean.getCode())) {
				return true;
			} else if ("7".equals(bean.getCode())) {//已在别的设备上登陆
				mParserFailFlag = 2;
				finishDialog();
				Utils.userLogined(mContext);
			} else if ("-50".equals(bean.getCode())) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			// Closes the page with the right-slide animation.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.tax_planning: {
			// When planning is allowed, the fill-in screen opens. Otherwise the display-only
			// screen opens, but only once data has loaded, and stat event "22" is recorded.
			if (isTaxPlan) {//可以进入填写页面
				jumpActivity("tax_plan");
			} else if (!isTaxPlan && null != mPayrollBean && null != mPayrollBean.getData()){
				jumpActivity("tax_plan_only_display");
				new UserBehaviorStatTask("22").execute();
			}
			}
			break;
		case R.id.title_right_imageButton: {
			// Stat event "17" is recorded before the explanation page opens.
			new UserBehaviorStatTask("17").execute();
			jumpToGoalActivity(MyWalleteExplanationActivity.class);
			}
			break;
		default:
			break;
		}
	}
	
	private void populateView() {
		// Reads the field once into a local so every check below uses the same bean.
		EmployeePayrollBean bean = mPayrollBean;
		if (null != bean && null != bean.getData()) {
			EmployeePayrollData data = bean.getData();
			// The HR contact line is set only when both phone and mail are present; otherwise the
			// layout's text stays.
			if (!StringUtils.isEmpty(data.getHrphone()) && !StringUtils.isEmpty(data.getHrmail())) {
				tv_fang_hr_phone.setText("电话：" + data.getHrphone() + "    邮箱：" + data.getHrmail());
			}
			
			// isLocal keeps its earlier value when the server sends an empty one.
			if (!StringUtils.isEmpty(data.getIslocal())) { //判断是否为外地户籍
				isLocal = data.getIslocal();
			}
			
			if (data.getOtherItems() != null) {
				PayrollTaxPlanItem taxItem = data.getOtherItems();
				mHrmSalaryDetailId = taxItem.getHrmsalarydetailid();
				// Only the exact string "true" enables planning and shows the new-feature label;
				// any other value hides it but keeps its space (INVISIBLE).
				if ("true".equals(taxItem.getIsplan())) {//true  可进行税务筹划
					isTaxPlan = true;
					tv_new_fun.setVisibility(View.VISIBLE);
				} else {
					isTaxPlan = false;
					tv_new_fun.setVisibility(View.INVISIBLE);
				}
				
				//月份格式为 年-月
				String[] array = taxItem.getMonth().split("-");
				// The month string is split on "-", and its first part is shown as the year and
				// its second as the month.
				LogManagerControl.ShowLog(TAG, "年：" + array[0] + ",月" + array[1], "V");
				tv_month_salary_remind.setText(array[0] + "年" + array[1] + "月收入明细");
			}
			
			if (data.getMainItems() != null) {
				List<List<PayrollFormatItem>> payroll = data.getMainItems();
				// Rows are built only when at least one group exists.
				if (payroll.size() > 0) {
					populateInComeList(payroll);
				}
			}
		}
	}

	/**
	 * Each group becomes ceil(n/2) rows of two. For n=5, smallSize is 3: rows hold items (0,1) and
	 * (2,3), and the last row holds item 4 alone with its second half hidden. For n=4, smallSize
	 * is 2: row 0 holds (0,1), and the last row takes items 2 and 3 by index from the end.
	 */
	private void populateInComeList(List<List<PayrollFormatItem>> payroll) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
		//纵向排列
		ll_income_root_layout.setOrientation(LinearLayout.VERTICAL);
		//宽度填满，高度自适应
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll_income_root_layout.setLayoutParams(params1);
		
		int totalSize = payroll.size();
		
		for (int k = 0; k < totalSize; k++) {//分为好几个大项
			List<PayrollFormatItem> payrollFormat = payroll.get(k);
			
			int length = payrollFormat.size();
			// Empty groups produce no rows, which also keeps the even/odd branch below from
			// running with smallSize 0.
			if (length == 0) continue;
			
			int smallSize = 0;
			boolean okSmallSize = false;
			if (0 == length % 2) {//长度为偶数
				smallSize = length/2;
				okSmallSize = true;
			} else {
				smallSize = length/2 + 1;
				okSmallSize = false;
			}
			if (null == mFormatItem) {
				mFormatItem = new PayrollFormatItem();
			}
			
			// The second group is summed with BigDecimal so decimal amounts add exactly, for
			// example "100.50" plus "20.25" gives "120.75"; empty values are skipped.
			if (k == 1) {//税务筹划总额
				BigDecimal m1 = new BigDecimal("0.00");
				for (int i = 0; i < length; i++) {
					if (!StringUtils.isEmpty(payrollFormat.get(i).getSalaryVlaue())) {
						m1 = m1.add(new BigDecimal(payrollFormat.get(i).getSalaryVlaue()));
					}
				}
				mAboutTaxPlanMoney = m1.toString();
				LogManagerControl.ShowLog(TAG, "税务筹划，mAboutTaxPlanMoney=" + mAboutTaxPlanMoney, "V");
			}
			
			int current = 0;
			for (int index = 0; index < smallSize; index++) {
				View view = inflater.inflate(R.layout.item_salary_details_content, null);
				TextView first = (TextView) view.findViewById(R.id.first_salary_tab);//item的第一个项目
				TextView first_money = (TextView) view.findViewById(R.id.first_salary_money);
				View divide = view.findViewById(R.id.middle_divide_line);
				LinearLayout secondLayout = (LinearLayout) view.findViewById(R.id.item_second_layout);
				TextView next = (TextView) view.findViewById(R.id.second_salary_tab);//item的第二个项目
				TextView next_money = (TextView) view.findViewById(R.id.second_salary_money);
				View item_divide_line = view.findViewById(R.id.item_divide_line);
				View thick_item_divide_line = view.findViewById(R.id.thick_item_divide_line);
				
				// The final row is filled from the end of the list rather than from current, gets
				// the thick separator and loses the thin one.
				if (index == (smallSize - 1)) {//最后一次
					if (okSmallSize) {//长度为偶数
						//获取最后的两个item数据
						mFormatItem = payrollFormat.get(length - 1);
						if (!StringUtils.isEmpty(mFormatItem.getMenuName())) {
							next.setText(mFormatItem.getMenuName());
						}
						if (!StringUtils.isEmpty(mFormatItem.getSalaryVlaue())) {
							next_money.setText(mFormatItem.getSalaryVlaue());
						}
						
						mFormatItem = payrollFormat.get(length - 2);
						if (!StringUtils.isEmpty(mFormatItem.getMenuName())) {
							first.setText(mFormatItem.getMenuName());
						}
						if (!StringUtils.isEmpty(mFormatItem.getSalaryVlaue())) {
							first_money.setText(mFormatItem.getSalaryVlaue());
						}
						
						thick_item_divide_line.setVisibility(View.VISIBLE);
					} else {//最后一列只有一个
						mFormatItem = payrollFormat.get(length - 1);
						if (!StringUtils.isEmpty(mFormatItem.getMenuName())) {
							first.setText(mFormatItem.getMenuName());
						}
						if (!StringUtils.isEmpty(mFormatItem.getSalaryVlaue())) {
							first_money.setText(mFormatItem.getSalaryVlaue());
						}
						
						divide.setVisibility(View.GONE);
						// INVISIBLE rather than GONE, so the lone item keeps half the row's width.
						secondLayout.setVisibility(View.INVISIBLE);
					
						//设置最后一条线条
						thick_item_divide_line.setVisibility(View.VISIBLE);
					}
					item_divide_line.setVisibility(View.GONE);
				} else {
					// Guard so the pair read below never starts past the end of the group.
					if (current > (length - 1)) {//超过了总长度
						break;
					}
					mFormatItem = payrollFormat.get(current);
					if (!StringUtils.isEmpty(mFormatItem.getMenuName())) {
						first.setText(mFormatItem.getMenuName());
					}
					if (!StringUtils.isEmpty(mFormatItem.getSalaryVlaue())) {
						first_money.setText(mFormatItem.getSalaryVlaue());
					}
					
					mFormatItem = payrollFormat.get(current + 1);
					if (!StringUtils.isEmpty(mFormatItem.getMenuName())) {
						next.setText(mFormatItem.getMenuName());
					}
					if (!StringUtils.isEmpty(mFormatItem.getSalaryVlaue())) {
						next_money.setText(mFormatItem.getSalaryVlaue());
					}
					
					// Advances by a pair, so row r of a group shows items 2r and 2r+1.
					current += 2;
				}
				// Rows are appended in group order under the income root layout.
				ll_income_root_layout.addView(view);
			}
		}
	}
	
	/**
	 * description：删除所有view
	 */
	private void deleteAllView() {
		// Runs before populateView on each successful load so rows from an earlier request are
		// removed before new ones are added.
		int childCount = ll_income_root_layout.getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View view = ll_income_root_layout.getChildAt(i);
				if (view != null) {
					ll_income_root_layout.removeViewAt(i);
				} else {
					ll_income_root_layout.removeViewAt(0);
				}
			}
		}
	}
	
	//跳转到指定的Activity
	private <T> void jumpToGoalActivity(Class<T> cls) {
		Intent intent = new Intent();
		intent.setClass(mContext, cls);
		startActivity(intent);
		// Uses the left-slide animation, the mirror of the back button's.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void jumpActivity(String flag) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (flag.equals("tax_plan")) {
			// Clearing the flag sends a repeat tap to the display-only screen until the next
			// resume reloads the flag from the server. The extras keys, including
			// "hrmSalaryDatailId", must match what the target activity reads.
			isTaxPlan = false;
			bundle.putString("hrmSalaryDatailId", mHrmSalaryDetailId);
			bundle.putString("planMoney", mAboutTaxPlanMoney);
			bundle.putString("isLocal", isLocal);
			intent.setClass(mContext, TaxPlanningActivity.class);
		} else if (flag.equals("tax_plan_only_display")) {
			bundle.putString("hrmSalaryDatailId", mHrmSalaryDetailId);
			intent.setClass(mContext, TaxPlanningCompleteActivity.class);
		}
		
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void showDialog() {
		// Created once and reused for later loads.
		if (null == myProgressDialog) {
			myProgressDialog = new MyProgressDialog(mContext, true,
					"正在加载，请稍候...");
		}
		myProgressDialog.show();
	}

	private void finishDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses a still-showing dialog so it does not outlive the activity.
		if (null != myProgressDialog && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Created with the activity, so messages are handled on the main thread, where view and dialog
	 * changes must run.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case ISNOT_ANALYSIS_JSON_MSG:
				EmployeePayrollBean failBean = mPayrollBean;
				// A server message takes precedence; the flag texts are used only when it is
				// empty. The dialog is closed by the FINISH_DIALOG_MSG queued after this one.
				if (failBean != null && !StringUtils.isEmpty(failBean.getMessage())) {
					Utils.showCenterToast(mContext, failBean.getMessage());
				} else if (mParserFailFlag == 1) {
					Utils.showCenterToast(mContext, "数据加载失败,请重试！");
				} else if (mParserFailFlag == 2) {
					Utils.showCenterToast(mContext, "您的OA账号已在其他设备上登陆，需要重新登陆！");
				}
				break;
			case ISOK_ANALYSIS_JSON_MSG:
				deleteAllView();
				populateView();
				
				finishDialog();
				break;
			case NET_NO_CONNECTION_MSG:
				if ("1".equals(server_status)) {
					Utils.showCenterToast(mContext, getResources().getString(R.string.no_net_connection));
				} else {
					Utils.showCenterToast(mContext, getResources().getString(R.string.connection_fail));
				}
				break;
			case SHOW_DIALOG_MSG:
				showDialog();
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			
			default:
				break;
			}
		};
	};
}
