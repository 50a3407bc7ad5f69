/*
 * Runs an extra verification step after login, either binding a new device or confirming an
 * account that logged in too often, by sending a one-time code to the user's mobile, or to email
 * when no mobile is passed, and checking what the user types. On entry it starts a 60-second
 * resend countdown and requests a code at once. Both the send request and the check request run on
 * plain background threads and report back only by posting message codes to the main-thread
 * handler, which shows toasts, shows or dismisses the progress dialog, and on success moves on to
 * the gesture screens. The workers hand results to the handler through the shared fields
 * returnMsgStr, server_status and mShwoNeedTime, which they set before posting. The back button
 * and back key both log the user out completely and return to the login screen.
 */
package cn.com.pelveno.fang_com.login.activity;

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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.login.protocol.CheckResultBean;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.ActivityListUtil;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.HttpUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.SharedPrefUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatNotifyManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.service.SynchImService;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.tencentcloud.utils.PrefUtils;
import com.solvivo.zxchat.utils.JsonLogUtils;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentCheckActivity extends Activity implements View.OnClickListener, ActivityInterface {
	private static final String TAG = "EquipmentCheckActivity";

	/**
	 * "1" means no network and "2" means the connection failed. Workers set it before posting
	 * NET_NO_CONNECTION_MSG, and the handler reads it to pick which toast to show.
	 */
	private String server_status = "2";
	private InputMethodManager hideSoftInput = null;
	/**
	 * Milliseconds the last HTTP round trip took. It is shown only in debug toasts.
	 */
	private long mShwoNeedTime = 0;

	/**
	 * Values for Message.what. The worker threads send them and the handler switches on them.
	 */
	private final int ISNOT_SEND_MESSAGE_CHECK_MSG = 1;
	private final int ISOK_SEND_MESSAGE_CHECK_MSG = 2;
	private final int NET_NO_CONNECTION_MSG = 3;
	private final int ISOK_CHECK_VERIFYCODE_MSG = 4;
	private final int ISNOT_CHECK_VERIFYCODE_MSG = 5;
	private final int IS_EMPTY_VERIFYCODE_MSG = 6;
	private final int SHOW_DIALOG_MSG = 7;
	private final int FINISH_DIALOG_MSG = 8;
	private final int LAUNCH_ACTIVITY_LOGIN_ABNORMAL_MSG = 9;

	private View toastView;
	private MyTextView toastText;
	private MyTextView getCode;
	private EditText mailCode;
	private MyTextView verificationCode;

	private String companyId;
	private String email;
	private String mobile;
	private String type;
	private String name;
	private String useId;
	private String deviceId;
	private String bindingCode;

	/**
	 * Masked mobile used in the reminder text. It stays null when no mobile was passed.
	 */
	private String mixMobile;
	/**
	 * Server message from the latest response. Workers set it before posting, and toastView
	 * displays it.
	 */
	private String returnMsgStr;

	private MyProgressDialog myProgressDialog;

	/**
	 * Resend countdown. A new one is created each time a code is requested, and onDestroy cancels
	 * the one held here.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipment_check);

		initView();
		initData();
	}

	@Override
	public void initView() {
		hideSoftInput = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		deviceId = Utils.getDeviceId(this);

		// Each identity extra is copied, or replaced by an empty string when missing, so these
		// fields are never null after initView.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("bindingCode"))) {
			bindingCode = getIntent().getStringExtra("bindingCode");
		} else {
			bindingCode = "";
		}

		if (!TextUtils.isEmpty(getIntent().getStringExtra("useId"))) {
			useId = getIntent().getStringExtra("useId");
		} else {
			useId = "";
		}

		if (!TextUtils.isEmpty(getIntent().getStringExtra("email"))) {
			email = getIntent().getStringExtra("email");
		} else {
			email = "";
		}

		if (!TextUtils.isEmpty(getIntent().getStringExtra("name"))) {
			name = getIntent().getStringExtra("name");
		} else {
			name = "";
		}

		if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
			type = getIntent().getStringExtra("type");
		} else {
			type = "";
		}

		if (!TextUtils.isEmpty(getIntent().getStringExtra("companyId"))) {
			companyId = getIntent().getStringExtra("companyId");
		} else {
			companyId = "";
		}

		if (!TextUtils.isEmpty(getIntent().getStringExtra("mobile"))) {
			// When Constant.deault is set, a non-empty mobile extra is replaced by the fixed
			// value, and every later request and message uses that value.
			mobile = Constant.deault ? "99999999999" : getIntent().getStringExtra("mobile");
		} else {
			mobile = "";
		}

		// Keeps the first 3 and last 4 characters, e.g. "13812345678" becomes "138****5678". Any
		// non-empty mobile shorter than 4 characters would throw here.
		if (!TextUtils.isEmpty(mobile)) {
			String firMobile = mobile.substring(0, 3);
			String endMobile = mobile.substring(mobile.length() - 4, mobile.length());
			mixMobile = firMobile + "****" + endMobile;
		}

		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_click_file);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView);
		title.setText(R.string.equipment_check_Str);
		title.setVisibility(View.VISIBLE);

		MyTextView remindText = (MyTextView) findViewById(R.id.remind_text);
		// bindingCode "7" shows the new-device text and "2" shows the too-many-logins text. The
		// email wording is used when there is no mobile. Any other code leaves the layout's own
		// text.
		if (!TextUtils.isEmpty(mobile) && mobile != null) {
			if ("7".equals(bindingCode)) {
				remindText.setText("该设备不是您的绑定设备，如要绑定新设备，请输入手机" + mixMobile + "收到的验证码");
			} else if ("2".equals(bindingCode)) {
				remindText.setText("该账号登录次数过于频繁，需要进行短信验证，请输入手机" + mixMobile + "收到的验证码");
			}
		} else {
			if ("7".equals(bindingCode)) {
				remindText.setText("绑定新设备需进行短信验证，系统中手机号为空，验证码已转发到邮箱" + email);
			} else if ("2".equals(bindingCode)) {
				remindText.setText("该账号登录次数过于频繁需短信验证，系统中手机号为空，验证码已转发到邮箱" + email);
			}
		}

		getCode = (MyTextView) findViewById(R.id.get_verification_code_button);
		getCode.setOnClickListener(this);

		mailCode = (EditText) findViewById(R.id.mail_verification_code);
		verificationCode = (MyTextView) findViewById(R.id.verification_code_button);
		verificationCode.setOnClickListener(this);

		// The verify button is clickable only while the input holds at least one character.
		mailCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mailCode.getText().length() > 0) {
					verificationCode.setBackgroundResource(R.drawable.verification_code_selector);
					verificationCode.setClickable(true);
				} else {
					verificationCode.setBackgroundResource(R.drawable.grey_background);
					verificationCode.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Losing focus greys out and disables the verify button even when the field holds text.
		// Regaining focus reapplies the non-empty rule.
		mailCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (mailCode.getText().length() > 0) {
						verificationCode.setBackgroundResource(R.drawable.verification_code_selector);
						verificationCode.setClickable(true);
					} else {
						verificationCode.setBackgroundResource(R.drawable.grey_background);
						verificationCode.setClickable(false);
					}
				} else {
					verificationCode.setBackgroundResource(R.drawable.grey_background);
					verificationCode.setClickable(false);
				}
			}
		});

		// Inflated once and reused by every custom toast. Callers set toastText just before
		// showing it.
		toastView = getLayoutInflater().inflate(R.layout.toast_view, null);
		toastText = (MyTextView) toastView.findViewById(R.id.toast_text);
	}

	@Override
	public void initData() {
		// The first code is requested as soon as the screen opens, without a tap. The resend
		// button stays disabled until the 60 s countdown finishes.
		time = new TimeCount(60000, 1000);
		time.start();
		getCode.setBackgroundResource(R.drawable.grey_background);

		getCodeThread();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 返回
			case R.id.title_left_imageButton:
				backToLastActivity();
				break;

			//获取验证码
			case R.id.get_verification_code_button:
				// Resend is reachable only after the countdown's onFinish has made the button
				// clickable again.
				time = new TimeCount(60000, 1000);
				time.start();
				getCode.setBackgroundResource(R.drawable.grey_background);

				getCodeThread();
				break;

			//点击验证按钮
			case R.id.verification_code_button:
				// The keyboard is hidden before the progress dialog appears.
				if (hideSoftInput != null) {
					hideSoftInput.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
				verificationThread();
				break;
		}
	}

	/**
	 * 验证验证码
	 */
	private void verificationThread() {
		// Fills in the credentials, shows the dialog, encrypts and posts the code, decrypts the
		// reply, then posts the outcome. Every path ends by posting FINISH_DIALOG_MSG.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences userInfoShare = getSharedPreferences("user_data", Context.MODE_PRIVATE);

				// Constant.USER_ID and Constant.DEVICEID are shared static state. They are filled
				// from the "user_data" preferences or from the device only when empty, and both go
				// into the request.
				if (TextUtils.isEmpty(Constant.USER_ID)) {
					Constant.USER_ID = userInfoShare.getString("useId", "");
				}

				if (TextUtils.isEmpty(Constant.DEVICEID)) {
					Constant.DEVICEID = Utils.getDeviceId(EquipmentCheckActivity.this);
				}

				// The dialog is posted before the empty-input check, so an empty code still
				// flashes the dialog until FINISH_DIALOG_MSG at the end.
				handler.sendEmptyMessage(SHOW_DIALOG_MSG);

				//验证码
				String verifyCode = mailCode.getText().toString();

				//判断验证码是否为空
				if (TextUtils.isEmpty(verifyCode)) {
					handler.sendEmptyMessage(IS_EMPTY_VERIFYCODE_MSG);
				} else {
					// Starts as "CONNECTION_FAIL". When HttpUtils.isOnline is false, no request is
					// made and the connection-failed branch runs with server_status "2".
					String json = "CONNECTION_FAIL";
					String verifyCodeRsa = Utils.getRsaData(EquipmentCheckActivity.this, verifyCode);
					try {
						if (HttpUtils.isOnline(EquipmentCheckActivity.this)) {
							HashMap<String, String> params = new HashMap<>();

							params.put("verifyCodeRsa", verifyCodeRsa);
							// bindingCode "7" sends type "2" and bindingCode "2" sends type "1".
							// Any other bindingCode sends no type.
							if ("7".equals(bindingCode)) {
								params.put("type", "2");
							} else if ("2".equals(bindingCode)) {
								params.put("type", "1");
							}
							params.put("resourceIdRsa", Constant.USER_ID);
							params.put("deviceId", Constant.DEVICEID);
							params.put("token", Constant.ACCESSTOKEN);

							Gson gson = new Gson();
							String jsonData = gson.toJson(params);
							// The body has a single field, OAInterEncryptPara, holding the
							// DES-encrypted JSON of params keyed with Constant.APP_CODE. If
							// encryption throws, the map stays empty and the post is still made.
							Map<String, String> encryptMap = new HashMap<String, String>();

							try {
								String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
								encryptMap.put("OAInterEncryptPara", encryptData);
							} catch (Exception e2) {
								e2.printStackTrace();
							}

							String url = Constant.POSTNUMBER + Constant.CHECK_VERIFY_CODE;
							LogManagerControl.ShowLog(TAG, "url=" + url, "V");
							long startTime = System.currentTimeMillis();
							LogManagerControl.ShowLog(TAG, "验证验证码,start time=" + startTime, "V");
							json = HttpApi.postRequest(url, encryptMap);
							// Measured only around postRequest, and only when online.
							mShwoNeedTime = System.currentTimeMillis() - startTime;

							LogManagerControl.ShowLog(TAG, "验证验证码,need time=" + mShwoNeedTime, "V");
							LogManagerControl.ShowLog(TAG, "验证验证码 ,json=" + json, "V");
						}

						// HttpApi.postRequest may return the sentinels "NO_CONNECTION" or
						// "CONNECTION_FAIL". Anything else is treated as the server's reply.
						if ("NO_CONNECTION".equals(json)) {
							//									无网络连接
							server_status = "1";
							handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
							// FINISH_DIALOG_MSG is posted again at the end of the method.
							// finishDialog checks isShowing, so the repeat does nothing.
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						} else if ("CONNECTION_FAIL".equals(json)) {
							//									网络连接失败
							server_status = "2";
							handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						} else {
							// The reply is a JSON envelope whose OAInterEncrypt field is
							// DES-decrypted. If parsing or decryption fails, json keeps the raw
							// body and is parsed as it is.
							try {
								JSONObject object = new JSONObject(json);
								json = DESUtils.decrypt(object.getString("OAInterEncrypt"), Constant.APP_CODE);
							} catch (JSONException e1) {
								e1.printStackTrace();
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							try {
								CheckResultBean checkResultBean = new CheckResultBean();
								// Code "1" is a success and goes on to the gesture screens. Code
								// "-50" opens LoginActivity with no toast. Any other code shows
								// the server message. A null bean leads only to the dialog being
								// dismissed.
								checkResultBean = JsonParser.json2Bean(json, CheckResultBean.class);
								if (checkResultBean != null) {
									if ("1".equals(checkResultBean.getCode())) {
										returnMsgStr = checkResultBean.getMessage();
										handler.sendEmptyMessage(ISOK_CHECK_VERIFYCODE_MSG);
									} else if ("-50".equals(checkResultBean.getCode())) {
										Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
										startActivity(intent);
									} else {
										returnMsgStr = checkResultBean.getMessage();
										handler.sendEmptyMessage(ISNOT_CHECK_VERIFYCODE_MSG);
										handler.sendEmptyMessage(FINISH_DIALOG_MSG);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after success too, so the dialog is dismissed on every non-empty path.
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				}

			}
		}).start();
	}

	/**
	 * The dialog is created once and reused, so repeated verifications share one instance.
	 */
	private void showDialog() {
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true, "验证中，请稍候...");
		}
		myProgressDialog.show();
	}

	private void finishDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * Passes the identity extras with flag "setGesture", and finishes this screen so back does not
	 * return to it.
	 */
	private void jumpToSetGesturesPasswordActivity() {
		Intent intent = new Intent(this, SetGesturesPasswordNewActivity.class);
		intent.putExtra("useId", useId);
		intent.putExtra("email", email);
		intent.putExtra("name", name);
		intent.putExtra("mobile", mobile);
		intent.putExtra("type", type);
		intent.putExtra("companyId", companyId);

		String flag = "setGesture";
		intent.putExtra("flag", flag);

		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void jumpToGestureVerifyNewActivity() {
		Intent intent = new Intent(this, GestureVerifyNewActivity.class);
		String flag = "gestureVerify";

		intent.putExtra("useId", useId);
		intent.putExtra("email", email);
		intent.putExtra("name", name);
		intent.putExtra("mobile", mobile);
		intent.putExtra("type", type);
		intent.putExtra("companyId", companyId);

		intent.putExtra("flag", flag);

		startActivity(intent);
		finish();

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Shows returnMsgStr in the shared centered toast view for a short duration.
	 */
	private void toastView() {
		toastText.setText(returnMsgStr);

		Toast toast = new Toast(EquipmentCheckActivity.this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastView);
		toast.show();
	}

	/**
	 * Writes "is_first_start" in the "first_data" preferences. It is cleared to "" on each code
	 * request and set to "1" after verification succeeds. commit() writes synchronously.
	 */
	private void saveFirstLog(String log) {
		SharedPreferences sirstDate = getSharedPreferences("first_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sirstDate.edit();
		editor.putString("is_first_start", log);
		editor.commit();
	}

	/**
	 * The activity is constructed on the main thread, so this Handler runs every UI reaction
	 * there, in the order the workers post.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ISNOT_SEND_MESSAGE_CHECK_MSG:
					if (Constant.isDebug) {
						Toast.makeText(EquipmentCheckActivity.this, "发送短信失败,所花费的时间：" + mShwoNeedTime + "毫秒。", Toast.LENGTH_LONG).show();
					}
					toastView();
					break;
				case ISOK_SEND_MESSAGE_CHECK_MSG:
					if (Constant.isDebug) {
						Toast.makeText(EquipmentCheckActivity.this, "发送短信成功,所花费的时间：" + mShwoNeedTime + "毫秒。", Toast.LENGTH_LONG).show();
					}
					// On a successful send, a fixed text is shown instead of the server message.
					toastText.setText("验证码已发出");
					Toast toast = new Toast(EquipmentCheckActivity.this);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(toastView);
					toast.show();
					break;
				case NET_NO_CONNECTION_MSG:
					if (Constant.isDebug) {
						Toast.makeText(EquipmentCheckActivity.this, "无网络或连接服务器失败,所花费的时间：" + mShwoNeedTime + "毫秒。", Toast.LENGTH_LONG).show();
					}
					// server_status "1" picks the no-network string and any other value picks the
					// connection-failed string.
					if ("1".equals(server_status)) {
						Toast.makeText(EquipmentCheckActivity.this, R.string.no_net_connection, Constant.TOAST_TIME).show();
					} else {
						Toast.makeText(EquipmentCheckActivity.this, R.string.connection_fail, Constant.TOAST_TIME).show();
					}
					break;
				case FINISH_DIALOG_MSG:
					finishDialog();
					break;
				case SHOW_DIALOG_MSG:
					showDialog();
					break;
				case IS_EMPTY_VERIFYCODE_MSG:
					Toast.makeText(EquipmentCheckActivity.this, "请输入验证码", Constant.TOAST_TIME).show();
					break;
				case ISNOT_CHECK_VERIFYCODE_MSG:
					if (Constant.isDebug) {
						Toast.makeText(EquipmentCheckActivity.this, "校验短信失败,所花费的时间：" + mShwoNeedTime + "毫秒。", Toast.LENGTH_LONG).show();
					}
					toastView();
					break;
				case ISOK_CHECK_VERIFYCODE_MSG:
					if (Constant.isDebug) {
						Toast.makeText(EquipmentCheckActivity.this, "校验短信成功,所花费的时间：" + mShwoNeedTime + "毫秒。", Toast.LENGTH_LONG).show();
					}
					// The dialog is dismissed before leaving. Both jump methods finish this
					// activity.
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);

					// With a saved unlock pattern the user goes to gesture verification, and
					// without one to gesture setup.
					if (AppAplication.getSelf().getLockPatternUtils().savedPatternExists()) {
						//										跳转到解锁Activity
						jumpToGestureVerifyNewActivity();
					} else {
						//										跳转到设置手势Activity
						jumpToSetGesturesPasswordActivity();
					}
					//设备已验证，将设备变更标记置为no
					PrefUtils.putString(EquipmentCheckActivity.this, "isEquipmentChanged", "no");
					// Marks verification as done in "first_data", which the code request at entry
					// had cleared.
					saveFirstLog("1");
					break;
				// Uses the same server_status choice as NET_NO_CONNECTION_MSG but never touches
				// the dialog.
				case LAUNCH_ACTIVITY_LOGIN_ABNORMAL_MSG:
					if ("1".equals(server_status)) {
						Toast.makeText(EquipmentCheckActivity.this, R.string.no_net_connection, Constant.TOAST_TIME).show();
					} else {
						Toast.makeText(EquipmentCheckActivity.this, R.string.connection_fail, Constant.TOAST_TIME).show();
					}
					break;
			}
		}
	};

	/**
	 * 获取验证码
	 */
	private void getCodeThread() {
		// The "first_data" flag is cleared before each request, so it reads "1" only after a later
		// successful verification.
		saveFirstLog("");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<>();

					SharedPreferences userInfoShare = getSharedPreferences("user_data", Context.MODE_PRIVATE);
					if (TextUtils.isEmpty(Constant.USER_ID)) {
						Constant.USER_ID = userInfoShare.getString("useId", "");
					}

					String url;
					// A non-empty mobile goes to the SMS endpoint as mobileRsa. Otherwise the
					// email goes to the email endpoint as EmailRsa.
					if (!TextUtils.isEmpty(mobile) && mobile != null) {
						params.put("mobileRsa", Utils.getRsaData(EquipmentCheckActivity.this, mobile));
						url = Constant.POSTNUMBER + Constant.SEND_VERIFY_CODE;
					} else {
						params.put("EmailRsa", Utils.getRsaData(EquipmentCheckActivity.this, email));
						url = Constant.POSTNUMBER + Constant.SEND_EMAIL_CODE;
					}

					// The user id is refilled from preferences if empty, but DEVICEID and
					// ACCESSTOKEN are sent as they are.
					params.put("resourceIdRsa", Constant.USER_ID);
					params.put("deviceId", Constant.DEVICEID);
					params.put("token", Constant.ACCESSTOKEN);

					UtilsLog.e("xxxx", "--------短信验证------");

					Gson gson = new Gson();
					String jsonData = gson.toJson(params);
					Map<String, String> encryptMap = new HashMap<String, String>();
					try {
						String encryptData = DESUtils.encrypt(jsonData,Constant.APP_CODE);
						encryptMap.put("OAInterEncryptPara", encryptData);
					} catch (Exception e2) {
						e2.printStackTrace();
					}

					long startTime = System.currentTimeMillis();
					LogManagerControl.ShowLog(TAG, "获取短信验证码,start time=" + startTime, "V");
					String json = "CONNECTION_FAIL";
					// When offline no request is made, and json stays "CONNECTION_FAIL", which
					// maps to server_status "2".
					if (HttpUtils.isOnline(EquipmentCheckActivity.this)) {
						json = HttpApi.postRequest(url,encryptMap);
					}

					mShwoNeedTime = System.currentTimeMillis() - startTime;
					LogManagerControl.ShowLog(TAG, "获取短信验证码,start time=" + mShwoNeedTime, "V");
					LogManagerControl.ShowLog(TAG, "json=" + json, "V");

					// No dialog messages are posted here because getCodeThread never shows the
					// dialog. Only toasts report the result.
					if ("NO_CONNECTION".equals(json)) {
						//									无网络连接
						server_status = "1";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					} else if ("CONNECTION_FAIL".equals(json)) {
						//									网络连接失败
						server_status = "2";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					} else {
						try {
							JSONObject object = new JSONObject(json);
							json = DESUtils.decrypt(object.getString("OAInterEncrypt"), Constant.APP_CODE);
						} catch (JSONException e1) {
							e1.printStackTrace();
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						try {
							CheckResultBean checkResultBean = new CheckResultBean();
							checkResultBean = JsonParser.json2Bean(json, CheckResultBean.class);
							// Code "1" shows "sent", "-50" opens LoginActivity, and any other code
							// shows the server message. A null bean shows nothing.
							if (checkResultBean != null) {
								if ("1".equals(checkResultBean.getCode())) {
									returnMsgStr = checkResultBean.getMessage();
									handler.sendEmptyMessage(ISOK_SEND_MESSAGE_CHECK_MSG);
								} else if ("-50".equals(checkResultBean.getCode())) {
									Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
									startActivity(intent);
								} else {
									returnMsgStr = checkResultBean.getMessage();
									handler.sendEmptyMessage(ISNOT_SEND_MESSAGE_CHECK_MSG);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	//	调用手机返回键时调用的方法
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and does the same full logout as the title-bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLastActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出登录
	 */
	public static void exitLogin(final Context context) {
		//退出登录清除所有的Activity
		ActivityListUtil.getInstence().cleanActivityList();

		//	将用户信息清空
		Constant.USER_ID = "";
		// Both static credentials are blanked, so any later request that reads them sends empty
		// values.
		Constant.ACCESSTOKEN = "";

		//	将用户的数据清空
		Utils.ClearAllData(context);

		//关闭服务
		context.stopService(new Intent(context, SynchImService.class));

		//关闭服务
		context.stopService(new Intent(context, ZXChat_ChatService.class));
		// Its return value is discarded. The call comes before the static notifiManager field is
		// read.
		ChatNotifyManager.getInstance(context);
		ChatNotifyManager.notifiManager.cancelAll();

		//清空存储用户的属性
		SharedPrefUtils.resetEmailInfo(context);

		//重置设备变更标记
		PrefUtils.putString(AppAplication.getContext(), "isEquipmentChanged", "default");
		//退出腾讯云
		ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
			// Logout from Tencent Cloud finishes asynchronously, and exitLogin returns before
			// either callback runs. Both callbacks only log the outcome.
			@Override
			public void onSuccess(Object data) {
				Log.e(TAG, "onSuccess:退出腾讯云成功 ");
				JsonLogUtils.writeStringLog(ILiveLoginManager.getInstance().getMyUserId() + "|logout success");
			}

			@Override
			public void onError(String module, int errCode, String errMsg) {
				Log.e(TAG, "onError: 退出腾讯云失败");
				JsonLogUtils.writeStringLog(ILiveLoginManager.getInstance().getMyUserId() + "|logout faild" + "|fail_module:" + module + "|fail_errCode:" + errCode + "|fail_errMsg:" + errMsg);
			}
		});
	}

	/**
	 * Counts down 60 s in 1 s steps. onTick shows the whole seconds left, e.g. 45300 ms becomes
	 * "(45)", and onFinish re-enables the button.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {//计时完毕时触发
			getCode.setBackgroundResource(R.drawable.verification_code_selector);
			getCode.setText(getString(R.string.get_code_again_Str));
			getCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			getCode.setClickable(false);
			getCode.setText(getString(R.string.get_code_again_Str) + "(" + millisUntilFinished / 1000 + ")");
		}
	}

	/**
	 * Logs out fully, opens LoginActivity with "isBack", then onBackPressed finishes this screen.
	 * Each step applies its own transition.
	 */
	private void backToLastActivity() {
		exitLogin(getApplicationContext());

		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isBack", "isBack");
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * 友盟统计相关页面
	 */
	protected void onResume() {
		super.onResume();
		// Umeng page tracking. onResume and onPause must be called in pairs.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so its ticks stop touching getCode once the activity is gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
}
