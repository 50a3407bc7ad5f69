/*
 * Moves the user's salary balance out, either to a bank card or to a general balance account,
 * after checking the typed amount on the device and then posting an encrypted request. onCreate
 * reads the intent extras (the card-open flag, the balance and the card tail) and builds the
 * views. The radio group switches which input panel and pay-out label are active. A confirm tap is
 * guarded by isRun, checks the network, the balance and the amount, stores a two-decimal amount in
 * mRealWithdrawMoney and starts WithdrawTask. WithdrawTask fetches the server time, builds and
 * DES-encrypts a JSON request, posts it, and on code 1 opens the details screen. isRun stays true
 * from submission until the task's result or a validation failure clears it.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.common_task.ServerTimeThread;
import cn.com.pelveno.fang_com.personal_center.common_task.UserBehaviorStatTask;
import cn.com.pelveno.fang_com.personal_center.protocol.ReqWithdrawBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.InputSoftKeyboardUtils;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.Money;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.SharedPrefUtils;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 薪酬--我要提现页面
 */
public class MySalaryWithdrawActivity extends InitActivity implements OnClickListener,ActivityInterface{

	private Context mContext;
	
	protected static final int ACCESS_SUCCESS = 1;
	private static final String TAG = "MySalaryWithdrawActivity";
	private RadioGroup rg_pay_out_way;
	private RadioButton rb_bank_card,rb_general_balance;
	private LinearLayout ll_bank_card,ll_general_balance;//银行卡和通用余额布局
	private TextView tv_bank_card_number,tv_bank_all_withdraw,tv_balance_all_withdraw;//银行卡尾号，银行卡全部提现和账户余额全部提现按钮
	private EditText et_bank_money,et_account_money;//银行卡和账户余额转出金额输入框
	private Button btnConfirm;
	/**
	 * Starts as the bank-card label because the bank card is the option checked in initView. The
	 * radio listener rewrites it, and it is passed to the details screen as "payoutway".
	 */
	private String mPayOutWay = "银行卡";//提现方式（银行卡、账户余额）
	/**
	 * Set only in the confirm branch just before WithdrawTask starts. It is then read by
	 * doInBackground as the request amount and by onPostExecute for the statistic choice and the
	 * details intent.
	 */
	private String mRealWithdrawMoney;//实际提现金额
	/**
	 * Stays empty when the intent carries no balance, but initData then finishes the activity. The
	 * "all" buttons and the confirm check parse it with BigDecimal.
	 */
	private String mLeftMoney = "";//工资余额
	private String mBankAccout;//银行卡号码
	/**
	 * Set on the first confirm tap and cleared on every validation failure and on each task
	 * result, so repeated taps while a request runs do nothing.
	 */
	private boolean isRun = false;//防止重复提交
	private long mTimeStamp = 0;
	private MyProgressDialog dialog;
	/**
	 * Only the exact text "false" disables confirming for the general balance option; any other
	 * value, including null, leaves it enabled.
	 */
	private String mIsCbs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiy_salary_withdraw);
		// The launching intent must carry extras, because getExtras() is dereferenced here and
		// again in initData.
		mContext = MySalaryWithdrawActivity.this;
		//是否开通薪酬卡标示
		mIsCbs = this.getIntent().getExtras().getString("iscbs");
		//初始化所有控件
		initView();
		//初始化数据
		initData();
	}

	/**
	 * 初始化所有控件
	 */
	@Override
	public void initView() {
		//左上角返回按钮
		ImageButton leftBackIv = (ImageButton) findViewById(R.id.title_left_imageButton);
		leftBackIv.setVisibility(View.VISIBLE);
		leftBackIv.setBackgroundResource(R.drawable.back_click_file);
		leftBackIv.setOnClickListener(this);
		
		//页面标题TextView
		TextView titleTv = (TextView) findViewById(R.id.name_title_main_textView);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText("转出");
		
		/**
		 * 提现方式（银行卡、账户余额）
		 */
		//提现方式
		rg_pay_out_way = (RadioGroup) findViewById(R.id.rg_pay_out_way);
		//银行卡提现组件
		rb_bank_card = (RadioButton) findViewById(R.id.rb_bank_card);
		// The checked-change listener is attached only at the end of initView, so these initial
		// checks do not fire it. The starting colours and visibility come from the layout plus the
		// explicit visibility calls below.
		rb_bank_card.setChecked(true);
		ll_bank_card = (LinearLayout) findViewById(R.id.ll_bank_card);
		ll_bank_card.setVisibility(View.VISIBLE);
		tv_bank_card_number = (TextView) findViewById(R.id.tv_bank_card_number);
		et_bank_money = (EditText) findViewById(R.id.et_bank_money);
		Money.setPricePoint(et_bank_money);
		et_bank_money.setCursorVisible(true);
		et_bank_money.requestFocus();
		tv_bank_all_withdraw = (TextView) findViewById(R.id.tv_bank_all_withdraw);
		tv_bank_all_withdraw.setOnClickListener(this);
		//账户余额提现组建
		rb_general_balance = (RadioButton) findViewById(R.id.rb_general_balance);
		rb_general_balance.setChecked(false);
		ll_general_balance = (LinearLayout) findViewById(R.id.ll_general_balance);
		ll_general_balance.setVisibility(View.GONE);
		et_account_money = (EditText) findViewById(R.id.et_account_money);
		Money.setPricePoint(et_account_money);
		tv_balance_all_withdraw = (TextView) findViewById(R.id.tv_balance_all_withdraw);
		tv_balance_all_withdraw.setOnClickListener(this);
		/**
		 * 底部确定按钮
		 */
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		//等待对话框
		dialog = new MyProgressDialog(mContext, true,getResources().getString(R.string.process_loading));
				
		//右上角“查看详情”按钮
		ImageButton introduceDetailsIBtn = (ImageButton) findViewById(R.id.title_right_imageButton);
		introduceDetailsIBtn.setBackgroundResource(R.drawable.kown_details);
		introduceDetailsIBtn.setVisibility(View.VISIBLE);
		introduceDetailsIBtn.setOnClickListener(this);
		
		//支出方式选择
		rg_pay_out_way.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				//判断单击的是哪一个RadioButton
				if (rb_bank_card.isChecked()) {
					mPayOutWay = "银行卡";
					rb_bank_card.setBackgroundResource(R.drawable.salary_withdraw_red_left);
					rb_bank_card.setTextColor(getResources().getColor(R.color.white_color));
					rb_general_balance.setBackgroundResource(R.drawable.salary_withdraw_white_right);
					rb_general_balance.setTextColor(getResources().getColor(R.color.salary_withdraw_red));
					ll_bank_card.setVisibility(View.VISIBLE);
					ll_general_balance.setVisibility(View.GONE);
					btnConfirm.setClickable(true);
					btnConfirm.setBackgroundResource(R.drawable.zxchat_join_chatgroup_selector);
					//清空银行卡组件中的输入金额
					et_bank_money.setText("");
					et_bank_money.setCursorVisible(true);
					et_bank_money.requestFocus();
					InputSoftKeyboardUtils.hideKeyboard(et_bank_money, mContext);
				}else {
					//判断是否开通薪酬卡
					if ("false".equals(mIsCbs)) {
						Utils.showCenterToast(mContext, "即将开通，敬请期待！");
						btnConfirm.setClickable(false);
						btnConfirm.setBackgroundResource(R.drawable.button_shap_gray);
					}else {
						btnConfirm.setClickable(true);
						btnConfirm.setBackgroundResource(R.drawable.zxchat_join_chatgroup_selector);
					}
					mPayOutWay = "通用余额";
					rb_general_balance.setBackgroundResource(R.drawable.salary_withdraw_red_right);
					rb_general_balance.setTextColor(getResources().getColor(R.color.white_color));
					rb_bank_card.setBackgroundResource(R.drawable.salary_withdraw_white_left);
					rb_bank_card.setTextColor(getResources().getColor(R.color.salary_withdraw_red));
					ll_bank_card.setVisibility(View.GONE);
					ll_general_balance.setVisibility(View.VISIBLE);
					//清空账户余额组件中的输入金额
					et_account_money.setText("");
					et_account_money.setCursorVisible(true);
					et_account_money.requestFocus();
					InputSoftKeyboardUtils.hideKeyboard(et_account_money, mContext);
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		// A missing or empty "payrollMoney" extra shows a toast and finishes the screen. The card
		// tail is optional and only blanks the label when absent.
		if (!StringUtils.isEmpty(this.getIntent().getExtras().getString("payrollMoney"))) {
			mLeftMoney = this.getIntent().getExtras().getString("payrollMoney");
			if (!StringUtils.isEmpty(this.getIntent().getExtras().getString("bankAccout"))) {
				mBankAccout = this.getIntent().getExtras().getString("bankAccout");
				tv_bank_card_number.setText("尾号 "+mBankAccout);
			}else {
				tv_bank_card_number.setText("");
			}
			//银行卡提现显示工资余额
			TextView bankCanWithdrawTv = (TextView) findViewById(R.id.tv_bank_payroll_all);
			bankCanWithdrawTv.setText("余额"+mLeftMoney+"元");
			
			//账户余额提现显示工资余额
			TextView balanceCanWithdrawTv = (TextView) findViewById(R.id.tv_balance_payroll_all);
			balanceCanWithdrawTv.setText("余额"+mLeftMoney+"元");
		}else {
			Utils.showCenterToast(mContext, "当前没有获取到您的余额，请稍后重试！");
			finish();
		}
		
	}

	@Override
	public void onClick(View v) {
		// Used only by the details button case; the other cases ignore it.
		Intent intent = new Intent();
		switch (v.getId()) {
		//左上角的返回按钮
		case R.id.title_left_imageButton:
			//关闭输入法
			if (rb_bank_card.isChecked()) {
				InputSoftKeyboardUtils.hideKeyboard(et_bank_money, mContext);
			}else {
				InputSoftKeyboardUtils.hideKeyboard(et_account_money, mContext);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			
		//银行卡全部提现
		case R.id.tv_bank_all_withdraw:
			String bankWithdrawMoneyInAll = et_bank_money.getText().toString().trim();
			if (Utils.isHaveInternet(mContext)) {
				// The placeholder "- -" and an empty balance are treated as no data, so the "all"
				// button does nothing but show a toast.
				if (!"".equals(mLeftMoney) && !"- -".equals(mLeftMoney)) {
					BigDecimal bLeftMoneyAll = new BigDecimal(mLeftMoney);
					BigDecimal bLeftMoneyZero = new BigDecimal("0.00");
					// compareTo returns -1, 0 or 1, so a zero balance still passes. For example,
					// balance "0.00" is written into the field, and confirm later rejects it as a
					// zero balance.
					int height = bLeftMoneyAll.compareTo(bLeftMoneyZero);
					if (height >= 0) {
						// Rewriting is skipped when the field already holds exactly the balance
						// text, so the cursor is not moved again.
						if (!bankWithdrawMoneyInAll.equals(mLeftMoney)) {
							//将全部余额填入待输入金额的EditText中
							et_bank_money.setText(mLeftMoney);
							et_bank_money.setSelection(mLeftMoney.length());
						}
					}else {
						ToastMessage("转出金额不能为负");
					}
				}else {
					ToastMessage("暂无数据！");
				}
			}else {
				ToastMessage("网络连接断开，请检查网络设置");
			}
			break;
		//账户余额全部提现
		case R.id.tv_balance_all_withdraw:
			// Mirrors the bank card case but fills et_account_money instead.
			String balanceWithdrawMoneyInAll = et_account_money.getText().toString().trim();
			if (Utils.isHaveInternet(mContext)) {
				if (!"".equals(mLeftMoney) && !"- -".equals(mLeftMoney)) {
					BigDecimal bLeftMoneyAll = new BigDecimal(mLeftMoney);
					BigDecimal bLeftMoneyZero = new BigDecimal("0.00");
					int height = bLeftMoneyAll.compareTo(bLeftMoneyZero);
					if (height >= 0) {
						if (!balanceWithdrawMoneyInAll.equals(mLeftMoney)) {
							//将全部余额填入待输入金额的EditText中
							et_account_money.setText(mLeftMoney);
							et_account_money.setSelection(mLeftMoney.length());
						}
					}else {
						ToastMessage("转出金额不能为负");
					}
				}else {
					ToastMessage("暂无数据！");
				}
			}else {
				ToastMessage("网络连接断开，请检查网络设置");
			}
			break;
		//确定按钮
		case R.id.btn_confirm:
			if (!isRun) {
				isRun = true;
				// isRun was already set, so each branch below that does not start WithdrawTask
				// must clear it again.
				if (Utils.isHaveInternet(mContext)) {
					String withdrawMoney;
					try {
						if (rb_bank_card.isChecked()) {
							withdrawMoney = et_bank_money.getText().toString().trim();
						}else {
							withdrawMoney = et_account_money.getText().toString().trim();
						}
						//判断工资余额
						if (!mLeftMoney.equals("0.00") && !mLeftMoney.equals("0") && !mLeftMoney.equals("0.0")) {
							if (StringUtils.isEmpty(withdrawMoney)) {
								ToastMessage("请输入转出金额");
								isRun = false;
							}else if ("0.".equals(withdrawMoney) || "0".equals(withdrawMoney) || "0.0".equals(withdrawMoney) || "0.00".equals(withdrawMoney)) {
								ToastMessage("转出金额不能为0");
								isRun = false;
							}else {
								BigDecimal bWithDrawMoney = new BigDecimal(withdrawMoney);
								// The request amount is rounded half-up to two places. For
								// example, "12.345" becomes "12.35" and "5" becomes "5.00". The
								// balance check below compares the unrounded input.
								mRealWithdrawMoney = bWithDrawMoney.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
								BigDecimal bLeftMoney = new BigDecimal(mLeftMoney);
								//提现金额大于余额
								int height = bWithDrawMoney.compareTo(bLeftMoney);
								if (height > 0) {
									ToastMessage("转出金额不能大于余额");
									isRun = false;
								}else {
									new WithdrawTask().execute();
								}
							}
						}else {
							ToastMessage("余额为 "+mLeftMoney+",不可转出！");
							isRun = false;
						}
					} catch (NumberFormatException e) {
						isRun = false;
						e.printStackTrace();
						ToastMessage("转出金额格式不正确");
					}
				}else {
					isRun = false;
					ToastMessage("网络连接断开，请检查网络设置");
				}
			}
			break;
		//右上角查看详情
		case R.id.title_right_imageButton:
			//统计用户行为
			new UserBehaviorStatTask("19").execute();
			//隐藏输入法
			if (rb_bank_card.isChecked()) {
				InputSoftKeyboardUtils.hideKeyboard(et_bank_money, mContext);
			}else {
				InputSoftKeyboardUtils.hideKeyboard(et_account_money, mContext);
			}
			
			intent.setClass(mContext, MyWalleteExplanationActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;

		default:
			break;
		}
	}
	
	/*
	 * 提交提现请求
	 */
	class WithdrawTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog != null) {
				dialog.show();
			}
		}
		@Override
		protected String doInBackground(String... arg0) {
			String returnData = "";
			try {
				// join blocks this background thread until the time thread ends. An empty stored
				// "serverTime" afterwards is reported as a timeout.
				ServerTimeThread serverTimeThread = new ServerTimeThread();
				serverTimeThread.start();
				serverTimeThread.join();
				if (StringUtils.isEmpty(SharedPrefUtils.getString(AppAplication.getContext(), "serverTime", ""))) {
					returnData = "CONNECTION_TIME_OUT";
				}else {
					SharedPreferences sp = MySalaryWithdrawActivity.this.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					// The shared Constant fields are filled from the "user_data" preferences only
					// when they are still empty, so values already in memory take precedence.
					if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
						Constant.ACCESSTOKEN = sp.getString("token", "");
					}
					if (TextUtils.isEmpty(Constant.USER_ID)) {
						Constant.USER_ID = sp.getString("useId", "");
					}
					if (TextUtils.isEmpty(Constant.DEVICEID)) {
						Constant.DEVICEID = sp.getString("deviceId", "");
					}
					//支出方式 0：银行卡，1：余额
					String payType;
					if (rb_bank_card.isChecked()) {
						payType = "0";
					}else {
						payType = "1";
					}
					
					HashMap<String, String> accessMap = new HashMap<String, String>();
					ReqWithdrawBean bean = new ReqWithdrawBean();
					String severTime = SharedPrefUtils.getString(AppAplication.getContext(), "serverTime", "");
					bean.setCalltime(severTime);// 时间戳
					// The device id comes from Utils.getDeviceId, not from the Constant.DEVICEID
					// value loaded just above.
					bean.setDeviceId(Utils.getDeviceId(mContext)); //设备唯一标识
					bean.setRecordmoney(mRealWithdrawMoney);//实际提现金额
					bean.setResourceIdRsa(Constant.USER_ID); //用户ID
					bean.setToken(Constant.ACCESSTOKEN);// 用户Token
					bean.setPayType(payType);//支出方式
					
					//使用gson将对象封装进json当中
					Gson gson = new Gson();
					String json = gson.toJson(bean);
					//将数据使用des加密
					String encryptData = DESUtils.encrypt(json,Constant.WALLET_DES_KEY);
					LogManagerControl.ShowLog(TAG, "encryptData=" + encryptData,"V");
					accessMap.put("encryptPara", encryptData);
					String url = Constant.SERVER_SITE_WALLET + "app/salary/userSalaryAct.do?method=cashMoney";
					returnData = HttpApi.postRequest(url, accessMap);
					LogManagerControl.ShowLog(TAG, "返回的数据="+returnData, "V");
				}
			}catch (Exception e) {
				e.printStackTrace();
				returnData = "CONNECTION_TIME_OUT";
			}
			return returnData;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// These sentinel strings are returned in place of a response body, and each one maps
			// to the same failure toast.
			if ("NO_CONNECTION".equals(result) || "CONNECTION_FAIL".equals(result)) {
				ToastMessage("网络请求失败");
				isRun = false;
			}else if("CONNECTION_TIME_OUT".equals(result)) {
				ToastMessage("网络请求失败");
				isRun = false;
			}else {
				JSONObject object;
				// If parsing fails, code stays 0 and msg stays empty, so an unreadable response
				// falls into the failure branch with the default retry text.
				int code = 0;
				String msg = "";
				try {
					object = new JSONObject(result);
					code = object.getInt("code");
					msg = object.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (1 == code ) {
					//判断提现金额是否等于当前的余额
					if (mRealWithdrawMoney.equals(mLeftMoney)) {
						// 用户行为统计
						UserBehaviorStatTask userStatBehaviorTask = new UserBehaviorStatTask("11");
						userStatBehaviorTask.execute();
					}else {
						// 用户行为统计
						UserBehaviorStatTask userStatBehaviorTask = new UserBehaviorStatTask("10");
						userStatBehaviorTask.execute();
					}
					Intent intent = new Intent();
					intent.putExtra("recordmoney", mRealWithdrawMoney);
					intent.putExtra("payoutway", mPayOutWay);
					// The card tail is passed only for bank card withdrawals; the general balance
					// path sends no "banknum".
					if (rb_bank_card.isChecked()) {
						intent.putExtra("banknum", mBankAccout);
					}
					intent.setClass(mContext, MySalaryWithdrawDetailsActivity.class);
					startActivity(intent);
					// Finishing here means going back from the details screen does not return to a
					// submitted form.
					finish();
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					isRun = false;
				}else {
					isRun = false;
					ToastMessage(StringUtils.isEmpty(msg) ? "请求失败，请重试！" : msg);
				}
			}
		}
		
		protected void onDestroy() {
			if (dialog != null&& dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed before the activity is destroyed so its window is not
		// left attached.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	//统一显示提示信息的方法
	public void ToastMessage(String message) {
		// Uses the app-wide toast duration and centres the toast. An empty or null message is
		// replaced with a generic load-failure text, so a toast is always shown.
		Toast toast = Toast.makeText(mContext, message, Constant.TOAST_TIME);
		toast.setGravity(Gravity.CENTER, 0, 0);
		if (!TextUtils.isEmpty(message)) {
			toast.setText(message);
			toast.show();
		}else {
			toast.setText("加载失败，请稍后重试！");
			toast.show();
		}
	}
}
