/*
 * Binds the user's account by phone number and SMS verification code. The phone field is prefilled
 * from ChatInit user info, and text watchers switch the button states. The shared click listener
 * validates the number and starts worker threads that post DES-encrypted JSON requests. Each
 * thread reports back by sending a code to the Handler, which shows toasts, starts a 60-second
 * resend countdown or closes the screen. returnMsg and the two in-flight flags are shared between
 * the UI thread and the worker threads.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.login.protocol.BaseBean;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.common_task.UserBehaviorStatTask;
import cn.com.pelveno.fang_com.utils.ActivityListUtil;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.HttpUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindPassAccountActivity extends InitActivity {

	private static final String TAG = "BindPassAccountActivity";
	private LinearLayout mDynamicLayout;

	private EditText mPhoneEt;
	private EditText mVerificationCodeEt;
	private ImageView mClearPhoneIv;
	private ImageView mClearVerificationCodeIv;
	private Button mGetVerificationCodeBtn;
	private Button mBindDynamicBtn;

	private MyProgressDialog myProgressDialog;
	/**
	 * Codes the worker threads send to the handler; each value selects one case in handleMessage,
	 * so they must stay distinct.
	 */
	private final int SHOW_DIALOG_MSG = 1;
	private final int FINISH_DIALOG_MSG = 2;
	private final int NET_NO_CONNECTION_MSG = 3;
	private final int CONNECTION_FAIL = 4;
	private final int ISNOT_SEND_MESSAGE_CHECK_MSG = 5;
	private final int ISOK_SEND_MESSAGE_CHECK_MSG = 6;
	private final int ISOK_BIND_PASS_ACOUNT_MSG = 7;
	private final int ISNOT_BIND_PASS_ACOUNT_MSG = 8;

	/**
	 * Written by a worker thread just before it sends a result code, then read by the handler to
	 * build the toast, so the text shown is whatever a thread wrote last.
	 */
	private String returnMsg;
	/**
	 * True whenever the code field is non-empty; checkBindButtonState enables the bind button on
	 * this flag alone, so phone format is checked only when the button is clicked.
	 */
	private boolean mIsVerificationCodeOk = false;
	private Context mContext;

	private InputMethodManager hideSoftInput = null;

	/**
	 * Each flag is set on the UI thread before its request thread starts and cleared in that
	 * thread's finally block, so repeated taps while a request is running are ignored.
	 */
	private boolean mIsRequestingVerificationCode = false;
	private boolean mIsBinding = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_pass_account);
		hideSoftInput = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		mContext = this;
		initView();
		registerListener();
		showSoftInput(mPhoneEt);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes just this screen: it goes through the double-press exit and is
		// reported as consumed. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
			return true;
		}
		return false;
	}

	// 点击两次退出程序
	boolean isExit;
	/**
	 * The first press sets isExit and schedules a timer that clears it after 2000 ms. A second
	 * press inside that window closes the whole app. For example, presses at 0 s and 1.5 s exit,
	 * while presses at 0 s and 2.5 s show the toast twice.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// The TimerTask runs on the Timer's own thread, which resets isExit and then cancels
			// that Timer so its thread ends.
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					tExit.cancel();
				}
			}, 2000);
		} else {
			// Locks on ActivityListUtil.class while walking the shared list, finishing every
			// activity not already finishing. Removal goes through the iterator so the walk
			// survives the list shrinking under it. The process is then ended with System.exit(0).
			synchronized (ActivityListUtil.class) {
				ListIterator<Activity> iterator = ActivityListUtil.activityList.listIterator();
				while (iterator.hasNext()) {
					Activity activity = iterator.next();
					if (!activity.isFinishing()) {
						activity.finish();
					}
					try {
						iterator.remove();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			System.exit(0);
		}
	}

	/**
	 * find控件
	 */
	private void initView() {
		MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView);
		title.setText(R.string.bind_pass_account);
		title.setVisibility(View.VISIBLE);

		mDynamicLayout = (LinearLayout) findViewById(R.id.ll_dynamic);

		mPhoneEt = (EditText) findViewById(R.id.et_phone);
		SharedPreferences userInfoShare = getApplicationContext().getSharedPreferences("user_data", Activity.MODE_PRIVATE);
		String mobile = userInfoShare.getString("mobile", "");
		// This runs before registerListener adds the watchers, so the prefilled number does not
		// change the button colour or show the clear icon.
		mPhoneEt.setText(ChatInit.getUserInfo().mobilecode);
		mPhoneEt.setEnabled(true);

		mVerificationCodeEt = (EditText) findViewById(R.id.et_verification_code);
		mGetVerificationCodeBtn = (Button) findViewById(R.id.btn_get_verification_code);
		mBindDynamicBtn = (Button) findViewById(R.id.btn_bind_dynamic);
		mClearPhoneIv = (ImageView) findViewById(R.id.iv_clear_phone);
		mClearVerificationCodeIv = (ImageView) findViewById(R.id.iv_clear_verification_code);

		// 初始化布局
		mDynamicLayout.setVisibility(View.VISIBLE);
		// The starting look (grey get-code text, grey bind background) matches
		// mIsVerificationCodeOk being false.
		mGetVerificationCodeBtn.setTextColor(getResources().getColor(
				R.color.button_not_get_verification_code_b3b6be));
		mBindDynamicBtn.setBackgroundResource(R.drawable.shape_grey_corner_all);
	}

	/**
	 * 
	 * 注册事件监听
	 */
	private void registerListener() {
		/**
		 * 手机号
		 */
		mPhoneEt.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field greys out and disables the get-code button and hides the clear
				// icon. Any non-empty text enables it, even before 11 digits are typed;
				// validatePhoneNumber checks the length at click time.
				if (s.length() == 0) {
					mGetVerificationCodeBtn.setTextColor(getResources().getColor(
									R.color.button_not_get_verification_code_b3b6be));
					mGetVerificationCodeBtn.setClickable(false);
					if (mClearPhoneIv.isShown()) {
						mClearPhoneIv.setVisibility(View.GONE);
					}
				} else {
					mGetVerificationCodeBtn.setTextColor(getResources().getColor(
									R.color.button_get_verification_code_ff5350));
					mGetVerificationCodeBtn.setClickable(true);
					if (!mClearPhoneIv.isShown()) {
						mClearPhoneIv.setVisibility(View.VISIBLE);
					}
				}
				// Called on phone edits too, but the bind button state depends only on the
				// verification-code flag.
				checkBindButtonState("Dynamic");
			}
		});

		/**
		 * 验证码
		 */
		mVerificationCodeEt.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty code counts as ready; its length or content is not checked here.
				if (s.length() == 0) {
					mIsVerificationCodeOk = false;
					if(mClearVerificationCodeIv.isShown()) {
						mClearVerificationCodeIv.setVisibility(View.GONE);
					}
				} else {
					mIsVerificationCodeOk = true;
					if (!mClearVerificationCodeIv.isShown()) {
						mClearVerificationCodeIv.setVisibility(View.VISIBLE);
					}
				}
				checkBindButtonState("Dynamic");
			}
		});

		/**
		 * 点击事件监听
		 */
		mGetVerificationCodeBtn.setOnClickListener(click);// 获取验证码按钮
		mBindDynamicBtn.setOnClickListener(click);// 绑定按钮
		mClearPhoneIv.setOnClickListener(click);// 清除按钮
		mClearVerificationCodeIv.setOnClickListener(click);// 清除按钮

		// The get-code button starts clickable even though its text was set grey in initView. The
		// bind button stays disabled until a code is typed.
		mGetVerificationCodeBtn.setClickable(true);
		mBindDynamicBtn.setClickable(false);
	}

	/**
	 * Makes the view focusable, moves focus to it and asks the input method to show the keyboard.
	 * The keyboard request is skipped if the service was not obtained in onCreate.
	 */
	private void showSoftInput(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		if (hideSoftInput != null) {
			hideSoftInput.showSoftInput(view, 0);
		}
	}

	/**
	 * Resend countdown started by the handler after a code is sent. While it runs, it locks the
	 * get-code button, the phone field and its clear icon. onFinish unlocks them all again.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			setGetVerificationCodeBtnText();
			mGetVerificationCodeBtn.setClickable(true);
			mPhoneEt.setFocusable(true);
			mPhoneEt.setFocusableInTouchMode(true);
			mClearPhoneIv.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59999 ms left shows as "59s后获取" and the final tick
			// may read 0s.
			mGetVerificationCodeBtn.setText(millisUntilFinished / 1000 + "s后获取");
			mGetVerificationCodeBtn.setTextColor(getResources().getColor(
					R.color.button_not_get_verification_code_b3b6be));
			mGetVerificationCodeBtn.setClickable(false);
			// These locks are reapplied on every tick, so the phone number cannot be edited while
			// the countdown runs.
			mPhoneEt.setFocusable(false);
			mPhoneEt.setFocusableInTouchMode(false);
			mClearPhoneIv.setClickable(false);
		}
	}

	/**
	 * 修改绑定按钮状态
	 * 
	 * @param type
	 */
	private void checkBindButtonState(String type) {
		// Only the "Dynamic" type changes the bind button; any other value leaves it as it is.
		if ("Dynamic".equals(type)) {
			if (mIsVerificationCodeOk) {
				mBindDynamicBtn.setBackgroundResource(R.drawable.verification_code_selector);
				mBindDynamicBtn.setClickable(true);
			} else {
				mBindDynamicBtn.setBackgroundResource(R.drawable.shape_grey_corner_all);
				mBindDynamicBtn.setClickable(false);
			}
		}
	}

	/**
	 * 点击事件监听
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 标题左侧关闭按钮
			case R.id.title_left_imageButton:
				finish();// 返回
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			// 清除手机号
			case R.id.iv_clear_phone:
				mPhoneEt.setText("");
				mClearPhoneIv.setVisibility(View.GONE);
				mGetVerificationCodeBtn.setTextColor(getResources().getColor(
						R.color.button_not_get_verification_code_b3b6be));
				mGetVerificationCodeBtn.setClickable(false);
				break;
			// 获取验证码
			case R.id.btn_get_verification_code:
				// The phone is validated before the in-flight check, so an invalid number shows
				// its toast even while a request is running.
				if (validatePhoneNumber()) {
					if (!mIsRequestingVerificationCode) {
						mIsRequestingVerificationCode = true;
						getVerificationCode();
					}
				}
				break;
			// 清除验证码
			case R.id.iv_clear_verification_code:
				mVerificationCodeEt.setText("");
				mClearVerificationCodeIv.setVisibility(View.GONE);
				break;
			// 绑定动态口令
			case R.id.btn_bind_dynamic:
				// The phone is validated again here because the bind button is enabled by the code
				// field alone.
				if (validatePhoneNumber()) {
					if (!mIsBinding) {
						mIsBinding = true;
						bindPassAccount("Dynamic");
					}
				}
				break;
			// 跳转注册页面
			case R.id.name_title_right_textView:
				Intent it = new Intent(BindPassAccountActivity.this, WebViewActivity.class);
				// WebViewActivity gets the register address and the name of this screen as extras.
				it.putExtra("url", Constant.SERVER_FANG_REGISTER);// 加载的地址
				it.putExtra("fromActivity", "BindPassAccountActivity");
				startActivity(it);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 校验手机号
	 * 
	 * @return
	 */
	private boolean validatePhoneNumber() {
		// Length is checked on the trimmed text, but the pattern is matched against the raw text.
		// So " 13812345678" passes the length check and then fails the format check. The pattern
		// needs a leading 1, a second digit from the listed set and nine more digits. On either
		// failure, focus returns to the phone field.
		String phoneNumber = mPhoneEt.getText().toString();
		Matcher m;
		if (phoneNumber.trim().length() != 11) {
			Toast.makeText(mContext, R.string.bind_phone_length_error, Toast.LENGTH_SHORT).show();
			mPhoneEt.setFocusable(true);
			mPhoneEt.setFocusableInTouchMode(true);
			mPhoneEt.requestFocus();
			return false;
		} else {
			Pattern p = Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$");
			m = p.matcher(phoneNumber);
			if (!m.matches()) {
				Toast.makeText(mContext, R.string.bind_phone_format_error, Toast.LENGTH_SHORT).show();
				mPhoneEt.setFocusable(true);
				mPhoneEt.setFocusableInTouchMode(true);
				mPhoneEt.requestFocus();
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取验证码
	 */
	private void getVerificationCode() {
		// The request runs on a new thread. json stays "CONNECTION_FAIL" when HttpUtils.isOnline
		// is false, so being offline shows the connection-failure toast. The "NO_CONNECTION"
		// branch is reached only if HttpApi.postRequest returns that string.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = "CONNECTION_FAIL";
					if (HttpUtils.isOnline(mContext)) {
						String url = Constant.SERVER_SITE_WALLET + "app/salary/userSalaryAct.do?method=getVerifyCode";
						SharedPreferences userInfoShare = getSharedPreferences("user_data", Activity.MODE_PRIVATE);
						// The static Constant user id, token and device id are filled only when
						// empty: the first two from the "user_data" preferences, the last from
						// Utils.getDeviceId. Once set, they keep that value for the rest of the
						// process.
						if (TextUtils.isEmpty(Constant.USER_ID)) {
							Constant.USER_ID = userInfoShare.getString("useId","");
						}
						if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
							Constant.ACCESSTOKEN = userInfoShare.getString("token","");
						}
						if (TextUtils.isEmpty(Constant.DEVICEID)) {
							Constant.DEVICEID = Utils.getDeviceId(mContext);
						}
						Map<String, String> map = new HashMap<String, String>();
						map.put("resourceIdRsa", Constant.USER_ID);
						map.put("token", Constant.ACCESSTOKEN);
						map.put("deviceId", Constant.DEVICEID);
						UtilsLog.e("xxxx", "-----获取验证码接口-----");
						String phone = mPhoneEt.getText().toString().trim();
						map.put("mobile", phone);
						// The parameter map becomes JSON through Gson and is DES-encrypted with
						// Constant.WALLET_DES_KEY. It is then posted as the single form field
						// "encryptPara". If encryption throws, the post still goes out without
						// that field.
						String jsonData = new Gson().toJson(map);
						Map<String, String> encryptMap = new HashMap<String, String>();
						try {
							String encryptData = DESUtils.encrypt(jsonData,
									Constant.WALLET_DES_KEY);
							encryptMap.put("encryptPara", encryptData);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						json = HttpApi.postRequest(url, encryptMap);
					}
					if ("NO_CONNECTION".equals(json)) {// 没有连接网络
						setGetVerificationCodeBtnText();
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					} else if ("CONNECTION_FAIL".equals(json)) {// 连接异常
						setGetVerificationCodeBtnText();
						handler.sendEmptyMessage(CONNECTION_FAIL);
					} else {
						try {
							BaseBean bean = new BaseBean();
							// Code "1" means sent, and "-50" opens LoginActivity without sending
							// any handler message. Any other code is a failure. The server message
							// is used when present, otherwise a fixed default. A null bean sends
							// nothing.
							bean = JsonParser.json2Bean(json, BaseBean.class);
							if (bean != null) {
								if ("1".equals(bean.getCode())) {
									if (!StringUtils.isNullOrEmpty(bean.getMessage())) {
										returnMsg = bean.getMessage();
									} else {
										returnMsg = "验证码已发送";
									}
									handler.sendEmptyMessage(ISOK_SEND_MESSAGE_CHECK_MSG);
								} else if ("-50".equals(bean.getCode())) {
									// session失效微转时单独处理跳转到登录界面去
									Intent intent = new Intent(mContext, LoginActivity.class);
									startActivity(intent);
								} else {
									if (!StringUtils.isNullOrEmpty(bean.getMessage())) {
										returnMsg = bean.getMessage();
									} else {
										returnMsg = "验证码发送失败";
									}
									handler.sendEmptyMessage(ISNOT_SEND_MESSAGE_CHECK_MSG);
								}
							}
						} catch (Exception e) {
							setGetVerificationCodeBtnText();
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					setGetVerificationCodeBtnText();
					e.printStackTrace();
				} finally {
					// The flag is cleared on every path, including exceptions. After a successful
					// send, the countdown is what keeps the button unclickable.
					mIsRequestingVerificationCode = false;
				}
			}
		}).start();
	}

	/**
	 * 设置获取验证码按钮
	 */
	private void setGetVerificationCodeBtnText() {
		// 也会在请求线程中调用，界面更新放到主线程
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This restores only the label and red colour; clickability is set by the watcher,
				// TimeCount or the clear button.
				mGetVerificationCodeBtn.setText(getResources().getString(
						R.string.bind_retrieve_verification_code));
				mGetVerificationCodeBtn.setTextColor(getResources().getColor(
						R.color.button_get_verification_code_ff5350));
			}
		});
	}

	/**
	 * 绑定(免密)微转账户
	 */
	private void bindPassAccount(final String type) {
		// The dialog is requested first and dismissed in finally, so it closes on every outcome.
		// Identity fields come from the "user_data" preferences and Utils.getUserInfo(). The phone
		// and verification code are added only for the "Dynamic" type.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					handler.sendEmptyMessage(SHOW_DIALOG_MSG);
					String json = "CONNECTION_FAIL";
					if (HttpUtils.isOnline(mContext)) {
						// 微转钱包请求
						SharedPreferences userInfoShare = BindPassAccountActivity.this.getSharedPreferences("user_data", Activity.MODE_PRIVATE);
						if (TextUtils.isEmpty(Constant.USER_ID)) {
							Constant.USER_ID = userInfoShare.getString("useId","");
						}
						if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
							Constant.ACCESSTOKEN = userInfoShare.getString("token","");
						}
						if (TextUtils.isEmpty(Constant.DEVICEID)) {
							Constant.DEVICEID = Utils.getDeviceId(mContext);
						}
						Map<String, String> map = new HashMap<String, String>();
						map.put("resourceIdRsa", Constant.USER_ID);
						map.put("token", Constant.ACCESSTOKEN);
						map.put("deviceId", Constant.DEVICEID);
						map.put("idCardNumber",userInfoShare.getString("certificatenum", ""));
						map.put("cityName", Utils.getUserInfo().cityname);
						map.put("realName", Utils.getUserInfo().agentname);
						// Unlike the verification-code request, this posts to
						// Constant.URL_NEW_LOGIN plus Constant.BINDZHANGHAO, using the same
						// encryption and "encryptPara" field.
						String url = Constant.URL_NEW_LOGIN+ Constant.BINDZHANGHAO;
						// 动态口令
						if ("Dynamic".equals(type)) {
							String phone = mPhoneEt.getText().toString().trim();
							map.put("mobile", phone);
							String verifyCode = mVerificationCodeEt.getText().toString().trim();
							map.put("verifyCode", verifyCode);
						}
						UtilsLog.e("xxxx","-----手机号绑定接口  用户名密码绑定接口-----");
						String jsonData = new Gson().toJson(map);
						Map<String, String> encryptMap = new HashMap<String, String>();
						try {
							String encryptData = DESUtils.encrypt(jsonData,
									Constant.WALLET_DES_KEY);
							encryptMap.put("encryptPara", encryptData);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						json = HttpApi.postRequest(url, encryptMap);
						LogManagerControl.ShowLog(TAG, "Json= " + json, "V");
					}
					if ("NO_CONNECTION".equals(json)) {// 没有连接网络
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					} else if ("CONNECTION_FAIL".equals(json)) {// 连接异常
						handler.sendEmptyMessage(CONNECTION_FAIL);
					} else {
						try {
							BaseBean bean = new BaseBean();
							bean = JsonParser.json2Bean(json, BaseBean.class);
							if (bean != null) {
								if ("1".equals(bean.getCode())) {
									if (!StringUtils.isNullOrEmpty(bean.getMessage())) {
										returnMsg = bean.getMessage();
									} else {
										returnMsg = "绑定成功";
									}
									// A user behaviour statistic is recorded on success: "8" for
									// the dynamic binding and "9" for any other type. This class
									// only ever passes "Dynamic".
									if ("Dynamic".equals(type)) {
										UserBehaviorStatTask statTask = new UserBehaviorStatTask(
												"8");
										statTask.execute();
									} else {
										UserBehaviorStatTask statTask = new UserBehaviorStatTask(
												"9");
										statTask.execute();
									}
									handler.sendEmptyMessage(ISOK_BIND_PASS_ACOUNT_MSG);
								} else if ("-50".equals(bean.getCode())) {
									// session失效微转时单独处理跳转到登录界面去
									Intent intent = new Intent(mContext,LoginActivity.class);
									startActivity(intent);
								} else {
									if (!StringUtils.isNullOrEmpty(bean.getMessage())) {
										returnMsg = bean.getMessage();
									} else {
										returnMsg = "绑定失败";
									}
									handler.sendEmptyMessage(ISNOT_BIND_PASS_ACOUNT_MSG);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// All messages go from one thread to one handler with no delay, so they run in
					// order. The dismiss therefore comes after the result message, even when that
					// result finishes the activity.
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					mIsBinding = false;
				}
			}
		}).start();
	}

	/**
	 * 加载对话框
	 */
	private void showDialog() {
		// One dialog is created lazily and reused for later bindings.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(mContext, true, "验证中，请稍候...");
		}
		myProgressDialog.show();
	}

	/**
	 * 销毁对话框
	 */
	private void finishDialog() {
		// Does nothing if the dialog was never created or is already hidden.
		if (myProgressDialog != null) {
			if (myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Created on the UI thread when the activity is built, so handleMessage runs there. Worker
	 * threads only send codes, and all toasts and view changes happen here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载对话框
			case SHOW_DIALOG_MSG:
				showDialog();
				break;
			// 销毁对话框
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			// 网络错误
			case NET_NO_CONNECTION_MSG:
				Toast.makeText(mContext, R.string.no_net_connection,
						Constant.TOAST_TIME).show();
				break;
			// 连接失败
			case CONNECTION_FAIL:
				Toast.makeText(mContext, R.string.connection_fail,
						Constant.TOAST_TIME).show();
				break;
			// 发送验证码失败
			case ISNOT_SEND_MESSAGE_CHECK_MSG:
				setGetVerificationCodeBtnText();
				Toast.makeText(mContext, returnMsg, Constant.TOAST_TIME)
						.show();
				break;
			// 发送验证码
			case ISOK_SEND_MESSAGE_CHECK_MSG:
				// Each successful send builds a new 60000 ms countdown with 1000 ms ticks. The
				// button stays unclickable while it runs, so a second one is not normally started.
				TimeCount time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
				time.start();
				Toast.makeText(mContext, returnMsg, Constant.TOAST_TIME)
						.show();
				break;
			// 绑定动态口令(绑定静态口令)成功
			case ISOK_BIND_PASS_ACOUNT_MSG:
				Toast.makeText(mContext, returnMsg, Constant.TOAST_TIME)
						.show();
				// A successful binding shows the message, then closes this screen with the same
				// slide-out used by the title close button.
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			// 绑定动(静)口令失败
			case ISNOT_BIND_PASS_ACOUNT_MSG:
				Toast.makeText(mContext, returnMsg, Constant.TOAST_TIME)
						.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The two unused TextWatcher callbacks are left empty, so the anonymous watchers only need to
	 * override onTextChanged.
	 */
	protected abstract class SimpleTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
