/*
 * Lets a user choose how much of this month's pay plus accumulated balance to withdraw, shows the
 * resulting tax, net pay, remaining balance and yearly tax saving, and then submits that choice.
 * onCreate binds the views, reads the intent extras and starts requestData. requestData's worker
 * thread posts an encrypted request and signals mHandler, and on success showView fills the amount
 * fields from the response. Each edit of et_plan_wages recomputes the figures through getTax,
 * getRealWage and getYearEndSelfTax, using BigDecimal values stored as decimal strings. The
 * confirm button checks the amount against low_money and height_money, a dialog sends MSG_SURE,
 * and requestTaxPlanData posts the figures and returns planrealmoney to the caller with RESULT_OK.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.common_task.ServerTimeThread;
import cn.com.pelveno.fang_com.personal_center.common_task.UserBehaviorStatTask;
import cn.com.pelveno.fang_com.personal_center.protocol.ReqTaxBean;
import cn.com.pelveno.fang_com.personal_center.protocol.TaxPlanningBean;
import cn.com.pelveno.fang_com.personal_center.protocol.TaxPlanningBtnBean;
import cn.com.pelveno.fang_com.utils.CommonDialog;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.SharedPrefUtils;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 税务筹划界面
 */
public class TaxPlanningActivity extends InitActivity implements
		View.OnClickListener {
	private static final String TAG = "TaxPlanningActivity";
	private Context mContext;

	/**
	 * Views that display computed amounts; they are written both by showView after loading and by
	 * the text watcher on every edit of et_plan_wages.
	 */
	private TextView tv_pre_tax_income, tv_total_tax, tv_plan_jieyu,
			tv_plan_real_wage, tv_debit, tv_month_detail, tv_warning,
			tv_plan_tax, tv_year_tax_savings;
	private EditText et_plan_wages;
	private Button tax_plan_btn;

	private ImageView iv_tax_planning_checkbox;
	/**
	 * Local checkbox state kept in step with isTrue by onClick; it is not loaded from preferences,
	 * so the first tap on the checkbox sets isTrue to "true" whatever was stored.
	 */
	private boolean mFlag;

	/**
	 * Every amount is held as a decimal string and parsed again with new BigDecimal for each
	 * calculation, so each must stay parseable; the "0.00" defaults keep the arithmetic valid
	 * before the response arrives. want_wages starts empty, which the confirm button treats as no
	 * amount entered.
	 */
	private String low_money = "0.00", height_money = "0.00",
			push_money = "0.00", taxablemoney = "0.00", allsavemoney = "0.00",
			payborrowment = "0.00", plangetmoney = "0.00", plantax = "0.00",
			planrealmoney = "0.00", savemoney = "0.00",
			un_push_money = "0.00", want_wages = "", total_self_tax = "0.00", // 年总计应纳税
			real_self_total_tax = "0.00", // 年总计实纳税
			real_self_tax_jiekou = "0.00",// 年总计实纳税接口的值
			year_tax_savings_str = "0.00", // 年实节省税务
			year_end_self_tax = "0.00", // 年终预算年应缴税
			mLevelmoney = "";
	/**
	 * Set on the worker thread just before NET_NO_CONNECTION_MSG is sent: "1" means no network and
	 * "2" means the request threw, and the handler picks the toast text from it.
	 */
	private String server_status = "2";
	/** 判断解析json是否失败 */
	private final int ISNOT_ANALYSIS_JSON_MSG = 1;
	/** 判断解析json是否成功 */
	private final int ISOK_ANALYSIS_JSON_MSG = 2;
	/** 无网络连接 */
	private final int NET_NO_CONNECTION_MSG = 3;
	/** 显示对话框 */
	private final int SHOW_DIALOG_MSG = 4;
	/** 关闭对话框 */
	private final int FINISH_DIALOG_MSG = 5;
	private CommonDialog mCommonDialog;

	/**
	 * Progress dialog created lazily by showDialog and reused for both requests.
	 */
	private MyProgressDialog dialog;

	private ImageButton title_left_imageButton, title_right_imageButton;
	private MyTextView name_title_main_textView;
	private LinearLayout ll_tax_planning;

	/**
	 * Replaced by every parse in isParseTaxPlanning on the worker thread, then read on the UI
	 * thread by showView and by the ISNOT_ANALYSIS_JSON_MSG case.
	 */
	private TaxPlanningBean mTaxPlanningBean;
	private TaxPlanningBtnBean mTaxPlanningBtnBean;
	/**
	 * MSG_WHAT is sent when the confirm request succeeds, MSG_SURE by the confirm dialog, and
	 * MSG_WHAT2 by the cancel-auto-withdraw dialog; MSG_WHAT2 has no case in the handler, so that
	 * acknowledgement does nothing.
	 */
	private static final int MSG_WHAT = 100;
	private static final int MSG_SURE = 101;
	private static final int MSG_WHAT2 = 102;
	/**
	 * hrmsalarydetailid comes from the intent and goes into the first request; salaryid and
	 * salarydetailid come back in that response and are sent with the confirm request.
	 */
	private String hrmsalarydetailid, salaryid, salarydetailid;
	/**
	 * The previous toast is cancelled before a new one is shown, so repeated taps replace the
	 * message instead of queuing several.
	 */
	private Toast mToast;
	/**
	 * 1 when the server answered code "0", 2 when it answered "7"; it chooses the fallback toast
	 * only when the response carries no message.
	 */
	private int mParserFailFlag = 0;
	SharedPreferences user_data;
	/**
	 * Sent to the server as isCashAllMoney, as the string "true" or "false".
	 */
	private String isTrue = "false";// 自动确认

	/**
	 * Monthly amount exempt from tax in getTax; initData may replace it according to the isLocal
	 * extra.
	 */
	private String taxThreshold = "3500";

	/**
	 * The handler is created while the activity is being constructed on the main thread, so
	 * handleMessage runs on the UI thread; worker threads send these codes instead of touching
	 * views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ISNOT_ANALYSIS_JSON_MSG:
				// A server-supplied message takes precedence; with no message and mParserFailFlag
				// still 0, no toast is shown.
				if (mTaxPlanningBean != null && mTaxPlanningBean.getMessage() != null) {
					Utils.showCenterToast(mContext,
							mTaxPlanningBean.getMessage());
				} else {
					if (mParserFailFlag == 2) {
						Utils.showCenterToast(mContext, "您的OA账号已在其他设备上登陆，需要重新登陆！");
					} else if (mParserFailFlag == 1) {
						Utils.showCenterToast(mContext, "数据加载失败,请重试！");
					}
				}
				break;
			case ISOK_ANALYSIS_JSON_MSG:
				// Views are filled before the progress dialog closes, so the user never sees the
				// default "0.00" values behind it.
				showView();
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
			// Records the stat event, hands planrealmoney back to the caller and closes the
			// screen.
			case MSG_WHAT:
				new UserBehaviorStatTask("24").execute(); //确认领取
				Utils.showCenterToast(mContext, "您的申请领取成功了！");
				Intent intent = new Intent();
				intent.putExtra("planrealmoney", planrealmoney);
				setResult(RESULT_OK, intent);
				finishDialog();
				finish();
				break;
			// Fetches the server time on a worker thread, which waits until
			// ServerTimeThread ends. The confirm request goes out only when a non-empty
			// "serverTime" is cached, because it is sent as calltime.
			case MSG_SURE:// 提交确定
				new Thread(new Runnable() {
					@Override
					public void run() {
						ServerTimeThread mTimeThread = new ServerTimeThread();
						mTimeThread.start();
						try {
							// join blocks only this extra worker thread, so the UI stays
							// responsive while the server time is fetched.
							mTimeThread.join();
							if (!StringUtils.isEmpty(SharedPrefUtils.getString(
									AppAplication.getContext(), "serverTime", ""))) {
								requestTaxPlanData();// 税务筹划确认请求数据
							} else {
								// Runs off the UI thread, so the toast is posted through mHandler.
								showRetryToast();
							}
						} catch (InterruptedException e) {
							showRetryToast();
							e.printStackTrace();
						}
					}
				}).start();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because requestData's success path reaches showView,
		// which writes into the bound views.
		setContentView(R.layout.activity_tax_planning);
		mContext = this;
		initView();
		initData();
		setListener();
	}

	private void initView() {
		title_left_imageButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		title_left_imageButton
				.setBackgroundResource(R.drawable.back_click_file);
		title_left_imageButton.setVisibility(View.VISIBLE);
		title_left_imageButton.setOnClickListener(this);
		name_title_main_textView = (MyTextView) findViewById(R.id.name_title_main_textView);
		name_title_main_textView.setText(R.string.tax_planning_str);
		name_title_main_textView.setVisibility(View.VISIBLE);
		title_right_imageButton = (ImageButton) findViewById(R.id.title_right_imageButton);
		title_right_imageButton.setBackgroundResource(R.drawable.ic_about);
		title_right_imageButton.setVisibility(View.VISIBLE);
		title_right_imageButton.setOnClickListener(this);

		ll_tax_planning = (LinearLayout) findViewById(R.id.ll_tax_planning);
		tv_pre_tax_income = (TextView) findViewById(R.id.pre_tax_income);
		tv_month_detail = (TextView) findViewById(R.id.month_detail);
		tv_total_tax = (TextView) findViewById(R.id.total_tax);
		et_plan_wages = (EditText) findViewById(R.id.plan_wages);
		tv_plan_tax = (TextView) findViewById(R.id.plan_tax);
		tv_debit = (TextView) findViewById(R.id.debit);
		tv_plan_real_wage = (TextView) findViewById(R.id.plan_real_wage);
		tv_plan_jieyu = (TextView) findViewById(R.id.plan_jieyu);
		tv_year_tax_savings = (TextView) findViewById(R.id.tax_savings);
		tv_warning = (TextView) findViewById(R.id.warning);
		tax_plan_btn = (Button) findViewById(R.id.tax_plan_btn);
		tax_plan_btn.setOnClickListener(this);

		iv_tax_planning_checkbox = (ImageView) findViewById(R.id.tax_planning_checkbox);
		iv_tax_planning_checkbox.setOnClickListener(this);

	}

	private void initData() {
		Intent intent = getIntent();
		String isLocal = intent.getStringExtra("isLocal");
		// 按地区选择个税起征点
		if ("0".equals(isLocal)) {
			taxThreshold = "3500";
		} else if ("1".equals(isLocal)) {
			taxThreshold = "4800";
		}
		// 获取传过来的值
		hrmsalarydetailid = intent.getStringExtra("hrmSalaryDatailId");
		push_money = intent.getStringExtra("planMoney");
		LogManagerControl.ShowLog(TAG, "pushmoney==" + push_money, "V");

		// The request starts before isTrue is loaded; the first request does not send isTrue,
		// while the confirm request reads it later.
		requestData();
		user_data = getSharedPreferences("user_data", MODE_PRIVATE);
		isTrue = user_data.getString("isAutoCashMoney", "false");
	}

	// 显示布局
	private void showView() {
		// A response field that is empty leaves the previous value in place, so the "0.00"
		// defaults stay usable in the arithmetic.
		if (mTaxPlanningBean.getData() != null) {
			TaxPlanningBean.DataBean data = mTaxPlanningBean.getData();
			if (!TextUtils.isEmpty(data.getAllsavemoney())) {
				allsavemoney = getFinalNum(changeStringToBigDecimal(data
						.getAllsavemoney()));
			}
			if (!TextUtils.isEmpty(data.getTaxablemoney())) {
				taxablemoney = getFinalNum(changeStringToBigDecimal(data
						.getTaxablemoney()));
			}
			if (!TextUtils.isEmpty(data.getPayborrowment())) {
				payborrowment = getFinalNum(changeStringToBigDecimal(data
						.getPayborrowment()));
				tv_debit.setText(payborrowment);
			}
			if (!TextUtils.isEmpty(data.getHrmsalaryid())) {
				salaryid = data.getHrmsalaryid();
			}
			if (!TextUtils.isEmpty(data.getHrmsalarydetailid())) {
				salarydetailid = data.getHrmsalarydetailid();
			}

			if (!TextUtils.isEmpty(data.getAllOughtpayment())) {
				total_self_tax = data.getAllOughtpayment(); // 计算年终节余税用的应纳税
			}
			if (!TextUtils.isEmpty(data.getAllTax())) {
				real_self_tax_jiekou = data.getAllTax(); // 计算年终节余税用的实纳税
			}

			if (!TextUtils.isEmpty(data.getLevelmoney())) {
				mLevelmoney = data.getLevelmoney(); // 变更值
			}
			// 税前工资总收入
			tv_pre_tax_income.setText(getFinalNum(changeStringToBigDecimal(
					taxablemoney).add(changeStringToBigDecimal(allsavemoney))));
			// 本月总计应缴
			tv_total_tax.setText(getFinalNum(changeStringToBigDecimal(getTax(
					changeBigDecimalToString(changeStringToBigDecimal(
							taxablemoney).add(
							changeStringToBigDecimal(allsavemoney)))))));
			// Nothing has been requested yet, so the remaining balance first shows the full sum of
			// this month's taxable pay and the accumulated balance.
			tv_plan_jieyu.setText(getFinalNum(changeStringToBigDecimal(
					taxablemoney).add(changeStringToBigDecimal(allsavemoney))));
			// 本月预计节余金额
			savemoney = changeBigDecimalToString(changeStringToBigDecimal(
					taxablemoney).add(changeStringToBigDecimal(allsavemoney)));
			// height_money is the most that can be withdrawn, taxable plus saved, floored at zero;
			// for example, 6000 plus 1500 gives 7500.00.
			if ((changeStringToBigDecimal(taxablemoney)
					.add(changeStringToBigDecimal(allsavemoney)))
					.compareTo(changeStringToBigDecimal("0.00")) >= 0) {
				height_money = getFinalNum((changeStringToBigDecimal(taxablemoney)
						.add(changeStringToBigDecimal(allsavemoney))));
			} else {
				height_money = "0.00";
			}
			// 本月应发 + 累计结余
			tv_month_detail.setText("本月应发  (￥" + taxablemoney + ") +累计结余  (￥"
					+ allsavemoney + ")");

			// Lower bound is the smaller of taxablemoney and mLevelmoney. For example, with
			// taxable 6000 and level 3000, the floor is 3000. Without a level, the floor is
			// taxablemoney.
			if (!TextUtils.isEmpty(mLevelmoney) && (changeStringToBigDecimal(taxablemoney)
					.subtract(changeStringToBigDecimal(mLevelmoney)))
					.compareTo(changeStringToBigDecimal("0.00")) >= 0) {
				low_money = mLevelmoney;
			} else {
				low_money = taxablemoney;
			}
			// The warning text uses the floor computed above, and taxPlanningSure enforces the
			// same value.
			tv_warning.setText("本月想领取金额不能低于￥" + low_money);
			// Yearly saving equals the year's ought-to-pay tax minus the tax already paid minus
			// the year-end tax on the whole balance, without any monthly plan tax yet. For
			// example, total 2000, paid 1200 and savemoney 7500.00 give 625.00 a month, which is
			// the 3% band, so 7500 × 0.03 = 225.00, and 2000 − 1200 − 225 = 575.00.
			year_tax_savings_str = getFinalNum(((changeStringToBigDecimal(total_self_tax)
					.subtract(changeStringToBigDecimal(real_self_tax_jiekou)))
					.subtract(changeStringToBigDecimal(getFinalNum(changeStringToBigDecimal(getYearEndSelfTax(savemoney))))))); // 年实节省税务

			LogManagerControl.ShowLog(TAG, total_self_tax, "V");
			LogManagerControl.ShowLog(TAG,
					"showView()," + getYearEndSelfTax(savemoney), "V");
			tv_year_tax_savings.setText(year_tax_savings_str);

		}

	}

	private void setListener() {
		// 点击屏幕隐藏软键盘
		ll_tax_planning.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard for whichever view has focus; the result of
				// hideSoftInputFromWindow is returned, so the touch counts as consumed only when a
				// keyboard was actually hidden.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean isOpen = imm
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
				return isOpen;
			}
		});
		// 获取焦点时弹出光标
		et_plan_wages.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_plan_wages.setCursorVisible(true);
			}
		});
		// 监听et_plan_wages输入的值
		et_plan_wages.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Cuts the input to two decimals. For "12.345", the dot is at index 2 and 6 − 1 −
				// 2 = 3 > 2, so the text becomes "12.34". setText fires this watcher again with
				// the shortened text.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						et_plan_wages.setText(s);
						et_plan_wages.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." and the cursor is placed after it.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					et_plan_wages.setText(s);
					et_plan_wages.setSelection(2);
				}

				// A leading zero not followed by "." is reset to "0"; for example, "05" becomes
				// "0", so amounts never carry leading zeros.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						et_plan_wages.setText(s.subSequence(0, 1));
						et_plan_wages.setSelection(1);
						return;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 正确的金额
				String rightMondy = s.toString().trim();

				// These inputs are treated as a zero withdrawal.
				if ("0".equals(rightMondy) || "0.00".equals(rightMondy)
						|| "00".equals(rightMondy) || "01".equals(rightMondy)
						|| "02".equals(rightMondy) || "03".equals(rightMondy)
						|| "04".equals(rightMondy) || "05".equals(rightMondy)
						|| "06".equals(rightMondy) || "07".equals(rightMondy)
						|| "08".equals(rightMondy) || "09".equals(rightMondy)) {
					rightMondy = "0.00";
				} else {
					// Normalises partial decimals so BigDecimal can parse them: ".5" becomes
					// "0.5", "12." becomes "12.00", and a third decimal drops the last character.
					if (rightMondy.contains(".")) {
						if (rightMondy.startsWith(".")) {
							rightMondy = "0" + rightMondy;
						}
						if (rightMondy.endsWith(".")) {
							rightMondy = rightMondy + "00";
						}

						if (rightMondy.substring(
								rightMondy.indexOf(".") + 1,
								rightMondy.length()).length() > 2) {
							rightMondy = rightMondy
									.substring(0, rightMondy.length() - 1);
						} else {
							rightMondy = rightMondy.toString();
						}

					} else {
						rightMondy = s.toString();
					}
				}

				// Only a non-empty amount is computed; rightMondy must parse as a decimal, because
				// getTax and getRealWage feed it to new BigDecimal.
				if (!TextUtils.isEmpty(rightMondy)) {
					want_wages = rightMondy;
					// 计算个税
					plantax = getFinalNum(changeStringToBigDecimal(getTax(want_wages))); // 计算个人所得税
					// getRealWage reads the field plantax, so plantax has to be set first, as on
					// the previous line.
					planrealmoney = getFinalNum(changeStringToBigDecimal(getRealWage(want_wages))); // 计算实际收入
					tv_plan_tax.setText(plantax); // 显示预计个税
					tv_plan_real_wage.setText(planrealmoney); // 显示预计实际收入
					// 向服务器发送的数据
					plangetmoney = rightMondy; // 计划领取金额
					LogManagerControl.ShowLog(TAG, "afterTextChanged,wantToReceiveMoney="
							+ plangetmoney, "V");

					// Remaining balance is taxable plus saved minus the requested amount, floored
					// at zero; for example, 6000 + 1500 − 5000 = 2500.00.
					if ((changeStringToBigDecimal(taxablemoney)
							.add((changeStringToBigDecimal(allsavemoney)
									.subtract(changeStringToBigDecimal(plangetmoney)))))
							.compareTo(changeStringToBigDecimal("0.00")) > 0) {
						// 预计结余=（本月应发合计+累计结余-想领取金额）
						savemoney = getFinalNum(changeStringToBigDecimal(taxablemoney)
								.add((changeStringToBigDecimal(allsavemoney)
										.subtract(changeStringToBigDecimal(plangetmoney)))));
						tv_plan_jieyu.setText(savemoney);
					} else {
						savemoney = "0.00";
						tv_plan_jieyu.setText("0.00");
					}
					// 计算年终节余税用的预算年终缴纳税
					year_end_self_tax = getFinalNum(changeStringToBigDecimal(getYearEndSelfTax(savemoney)));
					// 年实节省税务 = 年总共应缴 - (年实际已缴 + 本月预计个税) - 年终缴纳
					year_tax_savings_str = getFinalNum(((changeStringToBigDecimal(total_self_tax)
							.subtract(changeStringToBigDecimal(real_self_tax_jiekou)
									.add(changeStringToBigDecimal(plantax)))
							.subtract(changeStringToBigDecimal(year_end_self_tax)))));
					tv_year_tax_savings.setText(year_tax_savings_str);

				} else {
					// Clearing want_wages makes the confirm button ask for an amount again.
					want_wages = "";
					// 判断网络状态
					if (Utils.isHaveInternet(mContext)) {
						// When online, the balance reverts to the full sum and the saving is
						// recomputed without any plan tax; when offline, the figures show "--" and
						// savemoney keeps its last value.
						savemoney = changeBigDecimalToString(changeStringToBigDecimal(
								taxablemoney).add(
								changeStringToBigDecimal(allsavemoney)));
						et_plan_wages.setCursorVisible(false);

						// 界面显示个税实发工资输入值为空时，默认显示为0
						plantax = "0.00";
						planrealmoney = "0.00";
						tv_plan_tax.setText(plantax);
						tv_plan_real_wage.setText(planrealmoney);
						tv_plan_jieyu.setText(getFinalNum(changeStringToBigDecimal(taxablemoney).add(
										changeStringToBigDecimal(allsavemoney))));
						// 计算年实节余税
						year_tax_savings_str = getFinalNum(((changeStringToBigDecimal(total_self_tax)
								.subtract(changeStringToBigDecimal(real_self_tax_jiekou)))
								.subtract(changeStringToBigDecimal(getFinalNum(changeStringToBigDecimal(getYearEndSelfTax(savemoney))))))); // 年实节省税务

						LogManagerControl.ShowLog("TaxPlanningActivity本年累计节税2",
								total_self_tax, "V");
						LogManagerControl.ShowLog(
								"TaxPlanningActivity本月预计结余2",
								getYearEndSelfTax(savemoney), "V");
						tv_year_tax_savings.setText(year_tax_savings_str);
					} else {
						et_plan_wages.setCursorVisible(false);
						// 界面显示个税实发工资输入值为空时，默认显示为0
						tv_plan_tax.setText("0.00");
						tv_plan_real_wage.setText("0.00");
						tv_plan_jieyu.setText("--");
						tv_year_tax_savings.setText("--");
					}
				}
				et_plan_wages.setCursorVisible(false);
			}
		});

	}

	/**
	 * 税务筹划请求数据
	 */
	private void requestData() {
		// The progress dialog is shown through the handler, then the network work runs on a new
		// thread.
		mHandler.sendEmptyMessage(SHOW_DIALOG_MSG);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				String url = Constant.SERVER_SITE_WALLET
						+ Constant.FANG_TAX_PLANNING_INFO;
				// Missing credentials are read from the "user_data" preferences and written into
				// the static Constant fields, where later requests reuse them.
				if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
					SharedPreferences userInfoShare = null;
					userInfoShare = mContext.getSharedPreferences("user_data",
							Context.MODE_PRIVATE);
					Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
				}
				if (TextUtils.isEmpty(Constant.USER_ID)) {
					SharedPreferences userInfoShare = null;
					userInfoShare = mContext.getSharedPreferences("user_data",
							Context.MODE_PRIVATE);
					Constant.USER_ID = userInfoShare.getString("useId", "");
				}
				if (TextUtils.isEmpty(Constant.DEVICEID)) {
					Constant.DEVICEID = Utils.getDeviceId(mContext);
				}

				map.put("resourceIdRsa", Constant.USER_ID);
				map.put("token", Constant.ACCESSTOKEN);
				map.put("hrmsalarydetailid", hrmsalarydetailid);
				map.put("deviceId", Constant.DEVICEID);

				// The parameters are serialised to JSON with Gson, DES-encrypted with
				// WALLET_DES_KEY, and sent as the single field "encryptPara"; if encryption
				// throws, keyValues stays empty and is still posted.
				UtilsLog.e("xxxx", "-----税务筹划接口-----");
				Gson gson = new Gson();
				String jsonUserName = gson.toJson(map);
				Map<String, String> keyValues = new HashMap<String, String>();

				String EncryptData;
				try {
					EncryptData = DESUtils.encrypt(jsonUserName,
							Constant.WALLET_DES_KEY);
					keyValues.put("encryptPara", EncryptData);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// "NO_CONNECTION" and "CONNECTION_FAIL" are local markers that replace the
				// response body when no request was made or the request threw.
				String result = "";
				if (Utils.isHaveInternet((mContext))) {
					try {
						result = HttpApi.postRequest(url, keyValues);
					} catch (Exception e) {
						e.printStackTrace();
						result = "CONNECTION_FAIL";
					}
				} else {
					result = "NO_CONNECTION";
				}

				LogManagerControl.ShowLog(TAG, result, "V");
				if ("NO_CONNECTION".equals(result)) {
					server_status = "1";
					mHandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					mHandler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "无网络",
							"V");
				} else if ("CONNECTION_FAIL".equals(result)) {
					server_status = "2";
					mHandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					mHandler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "连接服务器失败",
							"V");
				}
				// 解析JSON
				if (!isParseTaxPlanning(result)) {
					mHandler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
					mHandler.sendEmptyMessage(FINISH_DIALOG_MSG);
					LogManagerControl.ShowLog(TAG, "解析JSON失败",
							"V");
				} else {

					mHandler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);

				}
			}
		}).start();
	}

	/**
	 * Maps the server code to a result: "1" succeeds; "0" sets flag 1; "7" sets flag 2, closes the
	 * dialog and calls Utils.userLogined; "-50" opens LoginActivity. Every case except "1",
	 * including unparsable input, returns false. It runs on the worker thread.
	 */
	private boolean isParseTaxPlanning(String json) {
		if (mTaxPlanningBean == null) {
			mTaxPlanningBean = new TaxPlanningBean();
		}
		mTaxPlanningBean = JsonParser.json2Bean(json, TaxPlanningBean.class);
		if (mTaxPlanningBean != null) {
			if ("0".equals(mTaxPlanningBean.getCode())) {
				mParserFailFlag = 1;
				return false;
			} else if ("1".equals(mTaxPlanningBean.getCode())) {
				return true;
			} else if ("7".equals(mTaxPlanningBean.getCode())) {
				mParserFailFlag = 2;
				finishDialog();
				Utils.userLogined(mContext);
				return false;
			} else if ("-50".equals(mTaxPlanningBean.getCode())) {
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
			backToLastActivity();
			break;

		// Turning auto-withdraw off shows a warning dialog whose reply is MSG_WHAT2.
		case R.id.tax_planning_checkbox:// 自动确认发放
			if (!mFlag) {
				isTrue = "true";
				mFlag = true;
				iv_tax_planning_checkbox
						.setImageResource(R.drawable.wallet_tax_planning_checked);
			} else {
				mFlag = false;
				isTrue = "false";
				iv_tax_planning_checkbox
						.setImageResource(R.drawable.wallet_tax_planning_unchecked);
				mCommonDialog = new CommonDialog(mContext, mHandler,
						MSG_WHAT2, "警告", "取消后，工资余额将不自动提现", 1, "知道了",
						"知道了");
				mCommonDialog.show();
			}
			break;

		case R.id.tax_plan_btn:// 税务筹划确认领取 返回结果
			// An empty want_wages means nothing was entered or the field was cleared.
			if ("".equals(want_wages)) {
				if (mToast != null) {
					mToast.cancel();
				}
				mToast = Toast.makeText(mContext, "请输入本月想领取金额", Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
			} else {
				// 判断网络状态
				if (Utils.isHaveInternet(mContext)) {
					// Network availability is checked here, and again inside requestTaxPlanData
					// once the dialog has been confirmed.
					taxPlanningSure();
				} else {
					if (mToast != null) {
						mToast.cancel();
					}
					mToast = Toast.makeText(mContext, "网络连接断开，请检查网络设置",
							Toast.LENGTH_SHORT);
					mToast.setGravity(Gravity.CENTER, 0, 0);
					mToast.show();
				}
			}
			break;
		case R.id.title_right_imageButton:
			Intent intent2 = new Intent();
			intent2.setClass(this,
					MyWalleteExplanationActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}

	}

	/**
	 * Checks the upper bound, then the lower bound; both bounds themselves are accepted. With low
	 * 3000 and high 7500, an amount of 8000 is rejected as too high, 2000 as too low, and 5000
	 * opens the confirm dialog, whose MSG_SURE starts the server-time fetch and submission.
	 */
	private void taxPlanningSure() {
		// 最高的处理方式
		if (changeStringToBigDecimal(want_wages).compareTo(
				changeStringToBigDecimal(height_money)) > 0) {
			if (mToast != null) {
				mToast.cancel();
			}
			mToast = Toast.makeText(mContext, "想领取金额不能高于" + height_money + "元",
					Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
		} else if (changeStringToBigDecimal(want_wages).compareTo(
				new BigDecimal(low_money)) < 0) {
			LogManagerControl.ShowLog("TaxPlanningActivity====", want_wages, "V");
			if (mToast != null) {
				mToast.cancel();
			}
			mToast = Toast.makeText(mContext, "想领取金额不能低于" + low_money + "元",
					Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
		} else {
			mCommonDialog = new CommonDialog(mContext, mHandler, MSG_SURE,
					"警告", "申请领取每月仅限一次,确认提交需谨慎哦~", 3, "已确认", "我再想想");
			mCommonDialog.show();
		}
	}

	/**
	 * 税务筹划确认请求数据
	 */
	private void requestTaxPlanData() {
		// Runs only after MSG_SURE has cached a serverTime, which is sent as calltime.
		mHandler.sendEmptyMessage(SHOW_DIALOG_MSG);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				String url = Constant.SERVER_SITE_WALLET
						+ Constant.FANG_TAX_PLANNING_SURE_INFO;
				if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
					SharedPreferences userInfoShare = null;
					userInfoShare = mContext.getSharedPreferences("user_data",
							Context.MODE_PRIVATE);
					Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
				}
				if (TextUtils.isEmpty(Constant.USER_ID)) {
					SharedPreferences userInfoShare = null;
					userInfoShare = mContext.getSharedPreferences("user_data",
							Context.MODE_PRIVATE);
					Constant.USER_ID = userInfoShare.getString("useId", "");
				}
				if (TextUtils.isEmpty(Constant.DEVICEID)) {
					Constant.DEVICEID = Utils.getDeviceId(mContext);
				}
				String severTime = SharedPrefUtils.getString(
						AppAplication.getContext(), "serverTime", "");

				ReqTaxBean mReqBean = new ReqTaxBean();
				mReqBean.setToken(Constant.ACCESSTOKEN);
				mReqBean.setResourceIdRsa(Constant.USER_ID);
				mReqBean.setDeviceId(Constant.DEVICEID);
				mReqBean.setCalltime(severTime);
				mReqBean.setIsCashAllMoney(isTrue);
				// Optional fields are set only when non-empty, so Gson writes whatever ReqTaxBean
				// holds by default for the rest.
				if (!TextUtils.isEmpty(salaryid)) {
					mReqBean.setHrmsalaryid(salaryid);
				}
				if (!TextUtils.isEmpty(salarydetailid)) {
					mReqBean.setHrmsalarydetailid(salarydetailid);
				}
				if (!TextUtils.isEmpty(plangetmoney)) {
					mReqBean.setPlangetmoney(plangetmoney);
				}
				if (!TextUtils.isEmpty(plantax)) {
					mReqBean.setPlantax(plantax);
				}
				if (!TextUtils.isEmpty(planrealmoney)) {
					mReqBean.setPlanrealmoney(planrealmoney);
				}
				if (!TextUtils.isEmpty(savemoney)) {
					mReqBean.setSavemoney(savemoney);
				}
				if (!TextUtils.isEmpty(year_tax_savings_str)) {
					mReqBean.setAllSavePayment(year_tax_savings_str);
				}
				// The same encryption scheme as requestData is used: Gson JSON, DES with
				// WALLET_DES_KEY, posted as "encryptPara".
				String jsonUserName = new Gson().toJson(mReqBean);

				String EncryptData;// 经过DES加密后的请求参数
				try {
					EncryptData = DESUtils.encrypt(jsonUserName,
							Constant.WALLET_DES_KEY);
					map.put("encryptPara", EncryptData);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				String result = "";
				if (Utils.isHaveInternet(mContext)) {
					try {
						result = HttpApi.postRequest(url, map);
					} catch (Exception e) {
						e.printStackTrace();
						result = "CONNECTION_FAIL";
					}
				} else {
					result = "NO_CONNECTION";
				}
				LogManagerControl.ShowLog(TAG, "json=" + result, "V");

				if ("NO_CONNECTION".equals(result)) {
					server_status = "1";
					mHandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					mHandler.sendEmptyMessage(FINISH_DIALOG_MSG);
				} else if ("CONNECTION_FAIL".equals(result)) {
					server_status = "2";
					mHandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					mHandler.sendEmptyMessage(FINISH_DIALOG_MSG);
				}
				// 解析JSON
				try {
					// 校验返回结果是否为合法JSON
					new JSONObject(result);
					LogManagerControl.ShowLog(TAG, "解密后的result="
							+ result, "V");
					if (!isParseTaxPlanningBtn(result)) {
						mHandler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
						mHandler.sendEmptyMessage(FINISH_DIALOG_MSG);
						LogManagerControl.ShowLog(TAG, "解析JSON失败",
								"V");
					} else {
						mHandler.sendEmptyMessage(MSG_WHAT);
					}
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(FINISH_DIALOG_MSG);
					e.printStackTrace();
				} catch (Exception e) {
					mHandler.sendEmptyMessage(FINISH_DIALOG_MSG);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Uses the same code mapping as isParseTaxPlanning except that "-50" is not handled; it runs
	 * on the worker thread.
	 */
	private boolean isParseTaxPlanningBtn(String json) {
		if (mTaxPlanningBtnBean == null) {
			mTaxPlanningBtnBean = new TaxPlanningBtnBean();
		}
		mTaxPlanningBtnBean = JsonParser.json2Bean(json,
				TaxPlanningBtnBean.class);
		if (mTaxPlanningBtnBean != null) {
			if ("0".equals(mTaxPlanningBtnBean.getCode())) {
				mParserFailFlag = 1;
				return false;
			} else if ("1".equals(mTaxPlanningBtnBean.getCode())) {
				return true;
			} else if ("7".equals(mTaxPlanningBtnBean.getCode())) {
				mParserFailFlag = 2;
				finishDialog();
				Utils.userLogined(mContext);
				return false;
			}
		}
		return false;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean state = false;
		switch (keyCode) {
		// The back key goes through backToLastActivity, so the exit stat, the slide animation and
		// the keyboard hiding all run.
		case KeyEvent.KEYCODE_BACK:
			backToLastActivity();
			state = true;
			break;
		default:
			state = super.onKeyDown(keyCode, event);
			break;
		}
		return state;
	}

	/**
	 * Records stat "23" before leaving, then hides the keyboard.
	 */
	private void backToLastActivity() {
		new UserBehaviorStatTask("23").execute(); //退出
		onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		Utils.hideKeyboard(mContext);
	}

	/**
	 * A single progress dialog is created on first use and shown again for later requests.
	 */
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

	/**
	 * Posts to mHandler so the toast is shown on the UI thread even when called from a worker
	 * thread.
	 */
	private void showRetryToast() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Utils.showCenterToast(mContext, "网络请求失败，请重试！");
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Any exception thrown while dismissing is swallowed, so onDestroy still reaches
		// super.onDestroy.
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {

		}
		Utils.hideKeyboard(mContext);
		super.onDestroy();
	}

	/**
	 * 实际收入
	 * 
	 * @param money
	 * @return
	 */
	private String getRealWage(String money) {
		return changeStringToBigDecimal(money)
				.subtract(changeStringToBigDecimal(plantax))
				.subtract(changeStringToBigDecimal(payborrowment))
				.compareTo(changeStringToBigDecimal("0.00")) > 0 ? changeBigDecimalToString(changeStringToBigDecimal(
				money).subtract(changeStringToBigDecimal(plantax))
				.subtract(changeStringToBigDecimal(payborrowment))) : "0.00";
	}

	/**
	 * Progressive monthly tax on the part of money above taxThreshold, as rate times taxable
	 * part minus a quick deduction. Example with taxThreshold 3500: money 8000 gives 4500 taxable, which
	 * falls in the 10% band, so 4500 × 0.1 − 105 = 345.0. money must parse as a decimal; at or
	 * below taxThreshold the result is "0.00".
	 */
	private String getTax(String money) {
		String selftax;
		// 应纳税所得额
		String shouldTax = changeBigDecimalToString(new BigDecimal(money)
				.subtract(new BigDecimal(taxThreshold)));
		BigDecimal shouldTaxBD = new BigDecimal(shouldTax);
		// The bands are tested only when money exceeds taxThreshold, so shouldTaxBD is always positive
		// inside this branch, and the final else below cannot be reached.
		if (new BigDecimal(money).compareTo(new BigDecimal(taxThreshold)) > 0) {
			BigDecimal rate;
			BigDecimal removeMoney;
			if (shouldTaxBD.compareTo(new BigDecimal("1500.00")) <= 0) {
				rate = new BigDecimal("0.03");
				removeMoney = new BigDecimal("0.00");
			} else if (shouldTaxBD.compareTo(new BigDecimal("1500.00")) > 0
					&& shouldTaxBD.compareTo(new BigDecimal("4500.00")) <= 0) {
				rate = new BigDecimal("0.1");
				removeMoney = new BigDecimal("105.00");
			} else if (shouldTaxBD.compareTo(new BigDecimal("4500.00")) > 0
					&& shouldTaxBD.compareTo(new BigDecimal("9000.00")) <= 0) {
				rate = new BigDecimal("0.2");
				removeMoney = new BigDecimal("555.00");
			} else if (shouldTaxBD.compareTo(new BigDecimal("9000.00")) > 0
					&& shouldTaxBD.compareTo(new BigDecimal("35000.00")) <= 0) {
				rate = new BigDecimal("0.25");
				removeMoney = new BigDecimal("1005.00");
			} else if (shouldTaxBD.compareTo(new BigDecimal("35000.00")) > 0
					&& shouldTaxBD.compareTo(new BigDecimal("55000.00")) <= 0) {
				rate = new BigDecimal("0.3");
				removeMoney = new BigDecimal("2755.00");
			} else if (shouldTaxBD.compareTo(new BigDecimal("55000.00")) > 0
					&& shouldTaxBD.compareTo(new BigDecimal("80000.00")) <= 0) {
				rate = new BigDecimal("0.35");
				removeMoney = new BigDecimal("5505.00");
			} else if (shouldTaxBD.compareTo(new BigDecimal("80000.00")) > 0) {
				rate = new BigDecimal("0.45");
				removeMoney = new BigDecimal("13505.00");
			} else {
				rate = new BigDecimal("0.00");
				removeMoney = new BigDecimal("0.00");
			}
			// The result is not rounded here; each caller passes it through getFinalNum for two
			// decimals.
			selftax = changeBigDecimalToString(shouldTaxBD.multiply(rate).subtract(
					removeMoney));
		} else {
			selftax = "0.00";
		}

		return selftax;
	}

	// 计算年终节余税用的预算年终缴纳税
	private String getYearEndSelfTax(String str) {
		if (!TextUtils.isEmpty(str)) {
			BigDecimal amount = changeStringToBigDecimal(str);
			// divide with only a rounding mode keeps the scale of str, so "7500" gives 625 and
			// "7500.00" gives 625.00.
			BigDecimal monthlyAmount = changeStringToBigDecimal(str).divide(
					changeStringToBigDecimal("12"), 2);
			if (monthlyAmount.compareTo(new BigDecimal("0.00")) > 0) {
				BigDecimal rate;
				BigDecimal removeMoney;
				if (monthlyAmount.compareTo(new BigDecimal("1500.00")) <= 0) {
					rate = new BigDecimal("0.03");
					removeMoney = new BigDecimal("0.00");
				} else if (monthlyAmount.compareTo(new BigDecimal("1500.00")) > 0
						&& monthlyAmount.compareTo(new BigDecimal("4500.00")) <= 0) {
					rate = new BigDecimal("0.1");
					removeMoney = new BigDecimal("105.00");
				} else if (monthlyAmount.compareTo(new BigDecimal("4500.00")) > 0
						&& monthlyAmount.compareTo(new BigDecimal("9000.00")) <= 0) {
					rate = new BigDecimal("0.2");
					removeMoney = new BigDecimal("555.00");
				} else if (monthlyAmount.compareTo(new BigDecimal("9000.00")) > 0
						&& monthlyAmount.compareTo(new BigDecimal("35000.00")) <= 0) {
					rate = new BigDecimal("0.25");
					removeMoney = new BigDecimal("1005.00");
				} else if (monthlyAmount.compareTo(new BigDecimal("35000.00")) > 0
						&& monthlyAmount.compareTo(new BigDecimal("55000.00")) <= 0) {
					rate = new BigDecimal("0.3");
					removeMoney = new BigDecimal("2755.00");
				} else if (monthlyAmount.compareTo(new BigDecimal("55000.00")) > 0
						&& monthlyAmount.compareTo(new BigDecimal("80000.00")) <= 0) {
					rate = new BigDecimal("0.35");
					removeMoney = new BigDecimal("5505.00");
				} else if (monthlyAmount.compareTo(new BigDecimal("80000.00")) > 0) {
					rate = new BigDecimal("0.45");
					removeMoney = new BigDecimal("13505.00");
				} else {
					rate = new BigDecimal("0.00");
					removeMoney = new BigDecimal("0.00");
				}
				return changeBigDecimalToString(amount.multiply(
						rate).subtract(removeMoney));
			}
		}
		return "0";
	}

	// 四舍五入的方法获取最终值
	private String getFinalNum(BigDecimal bd) {
		// Rounds half up to two decimals; for example, 2.345 becomes 2.35 and 345 becomes 345.00.
		return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}

	// 转为Big Decimal
	private BigDecimal changeStringToBigDecimal(String str) {
		// Throws NumberFormatException for an empty or non-numeric string, which is why the
		// callers check with TextUtils.isEmpty first.
		return new BigDecimal(str);
	}

	// 转为String
	private String changeBigDecimalToString(BigDecimal bd) {
		return bd.toString();
	}

}
