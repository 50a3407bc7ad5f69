/*
 * Gates entry behind a drawn gesture pattern, with a fallback that checks the account's login
 * password against the server. onCreate reads the launch extras, builds the views and loads a
 * persisted failure count. The pattern listener checks each drawing; a match resets the count and
 * routes onward according to flag, and a miss increments and persists the count, which opens the
 * password dialog at 5. The password path runs checkPwd on a worker thread, which posts message
 * codes to mHandler; the handler shows and dismisses progress and routes on success. flag,
 * mErrorNumber, returnMsgStr and server_status are shared between the listener, the worker thread
 * and the handler.
 */
package cn.com.pelveno.fang_com.login.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.AppAplication;
import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.MainActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.login.protocol.CheckResultBean;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.CustomDialog;
import cn.com.pelveno.fang_com.utils.HttpUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.SharedPrefUtils;
import cn.com.pelveno.fang_com.utils.Utils;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternView;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternView.Cell;
import cn.com.pelveno.fang_com.utils.gesture_utils.LockPatternView.DisplayMode;

import com.solvivo.chat.comment.ChatNotifyManager;

import java.util.HashMap;
import java.util.List;

/**
 * 手势密码验证(新的界面设计)
 * 
 */
public class GestureVerifyNewActivity extends InitActivity implements OnClickListener {
	/**
	 * Intent extra keys read by ObtainExtraData; a missing intent code defaults to 0.
	 */
	public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";

	private RelativeLayout mTopLayout;
	private TextView mTextCancel;
	private TextView mTextTitle;
	private ImageView mImgUserLogo;
	private TextView mTextPhoneNumber;
	private TextView mTextForget;
	private MyTextView mTextOther;
	private MyTextView mTextTip;
	private LockPatternView mLockPatternView;
	private Toast mToast;
	
	private long mExitTime = 0;
	private String mParamPhoneNumber;
	private int mParamIntentCode;
	private Animation mShakeAnim;
	/**
	 * Created only by attemptLockout and cancelled in onDestroy, so a running countdown cannot
	 * touch views after the activity is gone.
	 */
	private CountDownTimer mCountdownTimer = null;
	/**
	 * Loaded and saved through errorNumber under a key chosen by flag, so the count survives
	 * restarts; any value of 5 or more opens the password dialog.
	 */
	private int mErrorNumber = 0;// 错误人次
	private String TAG = "GestureVerifyNewActivity";

	/**
	 * Chooses the prompt texts, the counter key, the progress text and where to go after a
	 * successful check; it defaults to "gestureVerify" when the extra is absent or empty.
	 */
	private String flag;
	private Context context;
	/**
	 * Passed to the lock view in setUpViews, so vibration on each touched cell stays off unless
	 * this is changed before then.
	 */
	private Boolean mTactileFeedback = false;// 是否支持手机震动（默认关闭状态）
    private MyTextView mHeadTextView;
    
    /**
     * Reuses one Toast, so rapid messages replace the visible text instead of queueing up one
     * after another.
     */
    private void showToast(CharSequence message) {
        if (null == mToast) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the framework rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gesture_verify_new);
		context = this;
		// Order matters: context is set before setUpViews because errorNumber inside it reads
		// preferences through context, and views must exist before setUpListeners attaches to
		// them.
		ObtainExtraData();
		setUpViews();
		setUpListeners();
	}
	
	@Override
	protected void onResume() {
		// Clears the app-wide flag each time this screen comes to the front.
		AppAplication.getSelf().isGoMainActivity =false;
		super.onResume();
		// getInstance runs before the static notifiManager is used, then every posted notification
		// is cleared while this lock screen is showing.
		ChatNotifyManager.getInstance(this);
		ChatNotifyManager.notifiManager.cancelAll();
	}

	private void ObtainExtraData() {
		mParamPhoneNumber = getIntent().getStringExtra(PARAM_PHONE_NUMBER);
		mParamIntentCode = getIntent().getIntExtra(PARAM_INTENT_CODE, 0);
	}

	private void setUpViews() {
		// Each missing or empty extra becomes an empty string, so the later putExtra calls in the
		// jump methods never forward null.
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
		if (!TextUtils.isEmpty(getIntent().getStringExtra("token"))) {
			token = getIntent().getStringExtra("token");
		} else {
			token = "";
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("username"))) {
			username = getIntent().getStringExtra("username");
		} else {
			username = "";
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("flag"))) {
			flag = getIntent().getStringExtra("flag");
		} else {
			flag = "gestureVerify";
		}
		mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
		final ImageButton mImageButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		mImageButton.setOnClickListener(this);
		mTextTitle = (TextView) findViewById(R.id.text_title);
		mTextCancel = (TextView) findViewById(R.id.text_cancel);
		mImgUserLogo = (ImageView) findViewById(R.id.user_logo);
		mTextPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
		mTextForget = (TextView) findViewById(R.id.text_forget_gesture);
		mTextOther = (MyTextView) findViewById(R.id.text_other_account);
		mTextOther.setOnClickListener(this);
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The lock view is made square at seven eighths of the screen width, e.g. 1080 px gives
        // 1080*7/8 = 945 px per side, centred horizontally.
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int lockpatternwidth=screenWidth*7/8;
        
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(lockpatternwidth, lockpatternwidth);
		mParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        mLockPatternView.setLayoutParams(mParams);
		mLockPatternView.setTactileFeedbackEnabled(mTactileFeedback);
		mHeadTextView = (MyTextView) findViewById(R.id.text_tip);
		// Only "modify" shows the top bar with its cancel text; other recognised flags hide it and
		// share one prompt, and unlisted flags such as "MattersTodoDetails" keep the layout's own
		// texts.
		if ("gestureVerify".equals(flag)) {
			mTopLayout.setVisibility(View.GONE);
			mHeadTextView.setText("请输入手势密码");
			mTextOther.setText("用登录密码登录");
		} else if ("modify".equals(flag)) {
			mTopLayout.setVisibility(View.VISIBLE);
			mHeadTextView.setText("请输入原手势密码");
			mTextOther.setText("验证登录密码");
		} else if ("message".equals(flag)) {
			mTopLayout.setVisibility(View.GONE);
			mHeadTextView.setText("请输入手势密码");
			mTextOther.setText("用登录密码登录");
		} else if ("notification".equals(flag)) {
			mTopLayout.setVisibility(View.GONE);
			mHeadTextView.setText("请输入手势密码");
			mTextOther.setText("用登录密码登录");
		}else if("scheduleTaskTrace".equals(flag)||"scheduleMainActivity".equals(flag)){
			mTopLayout.setVisibility(View.GONE);
			mHeadTextView.setText("请输入手势密码");
			mTextOther.setText("用登录密码登录");
		}
		// Runs after flag and the text views are set, because a stored count of 5 or more opens
		// the password dialog at once.
		errorNumber("get");
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	private void setUpListeners() {
		mTextCancel.setOnClickListener(this);
		mTextForget.setOnClickListener(this);
		mTextOther.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
	}

	/**
	 * Masks the middle digits of an 11-character number, e.g. "13812345678" becomes "138****5678";
	 * shorter or empty input returns "", and characters past the eleventh are dropped.
	 */
	private String getProtectedMobile(String phone) {
		if (TextUtils.isEmpty(phone) || phone.length() < 11) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(phone.subSequence(0, 3)).append("****").append(phone.subSequence(7, 11));
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.text_cancel: // 跳过
			finish();
			break;
		// Has no action; the tap is consumed.
		case R.id.text_forget_gesture: // 忘记手势密码
			break;
		// 跳转到账号密码登录
		case R.id.text_other_account:
			// A new dialog replaces the dialog field on each tap; a non-empty password starts
			// checkPwd and the dialog closes at once, with the outcome reported later through
			// mHandler.
			dialog = new CustomDialog(GestureVerifyNewActivity.this);
			editText = (EditText) dialog.getEditText();
			dialog.setOnPositiveListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final String putPassword = editText.getText().toString().trim();
					if (TextUtils.isEmpty(putPassword)) {
						Toast.makeText(context, "密码不能为空！", Constant.TOAST_TIME).show();
					} else {
						checkPwd(putPassword);
						dialog.dismiss();
					}
				}
			});
			dialog.setOnNegativeListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 验证登录密码
	 */
	private void checkPwd(final String putPassword) {
		// The network call runs off the main thread; every UI change is sent back as a message
		// code to mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
			try{
				mHandler.sendEmptyMessage(SHOW_DIALOG_MSG);
				// Falls back to the stored login id when the shared username is empty, so the
				// request always carries a loginId, possibly "".
				if(TextUtils.isEmpty(Constant.USERNAME)) {
					SharedPreferences sp = getSharedPreferences("user_data", Context.MODE_PRIVATE);
					Constant.USERNAME = sp.getString("loginId", "");
				}
				// Starting with "CONNECTION_FAIL" means an exception inside postRequest leaves
				// this value, which is then reported as a connection failure.
				String returnStr = "CONNECTION_FAIL";
				boolean status = HttpUtils.isOnline(AppAplication.getContext());
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("loginId", Constant.USERNAME);
				// The password is encrypted with Utils.getRsaData before it is put into the
				// request parameters.
				String ciphertextData = Utils.getRsaData(GestureVerifyNewActivity.this, putPassword);
				paramsMap.put("loginPwd", ciphertextData);
				String urlString = Constant.PETFINET_TYPE + Constant.CHECKPWD;
				try {
					if (status) {
						returnStr = HttpApi.postRequest(urlString, paramsMap);
					} else {
						returnStr = "NO_CONNECTION";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogManagerControl.ShowLog(TAG, returnStr, "V");
				if ("NO_CONNECTION".equals(returnStr)) {
					// server_status is written before the message is sent, so the handler picks
					// the matching text: "1" for no network, "2" for a failed request.
					server_status = "1";
					mHandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
				} else if ("CONNECTION_FAIL".equals(returnStr)) {
					server_status = "2";
					mHandler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
				} else {
					// releaseAttestationLogin also stores the server message in returnMsgStr,
					// which the handler shows on failure.
					if (!releaseAttestationLogin(returnStr)) {// 验证登录失败
						mHandler.sendEmptyMessage(ISNOT_ATTESTATION_LOGIN_MSG);
					} else {// 验证登录成功
						mHandler.sendEmptyMessage(ISOK_ATTESTATION_LOGIN_MSG);
					}
				}
				// The progress dialog is closed in both the normal and the exception path, so it
				// never stays up after the thread ends.
				mHandler.sendEmptyMessage(FINISH_DIALOG_MSG);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FINISH_DIALOG_MSG);
				}
			}
		}).start();
	}
	
	/**
	 * Posted 1500 ms after a wrong pattern; the listener removes it when a new drawing starts or
	 * the pattern clears, so a fresh drawing is not wiped halfway.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		@Override
		public void run() {
			mLockPatternView.clearPattern();// 重置密码点
		}
	};
	
	private String returnMsgStr;
	private CustomDialog dialog;
	private EditText editText;
	private String useId;
	private String email;
	private String name;
	private String type;
	private String companyId;
	private String token;
	private String username;
	private MyProgressDialog myProgressDialog;
	/**
	 * Message codes exchanged between checkPwd's worker thread and mHandler.
	 */
	private final int ISNOT_ATTESTATION_LOGIN_MSG = 1;/* 验证登录不成功的消息代码 */
	private final int ISOK_ATTESTATION_LOGIN_MSG = 2;/* 验证登录成功的消息代码 */
	private final int NET_NO_CONNECTION_MSG = 3;/* 联网失败的消息代码 */
	private final int SHOW_DIALOG_MSG = 4;
	private final int FINISH_DIALOG_MSG = 5;
	/**
	 * Written by checkPwd just before NET_NO_CONNECTION_MSG is sent; its starting value "2"
	 * selects the connection-failure text.
	 */
	private String server_status = "2";
	
	/**
	 * Built during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ISNOT_ATTESTATION_LOGIN_MSG:
				// Prefers the server's own message; without one, only "gestureVerify" and "modify"
				// get a fallback text, and other flags show nothing.
				if (!TextUtils.isEmpty(returnMsgStr)) {
					Toast.makeText(GestureVerifyNewActivity.this, returnMsgStr, Constant.TOAST_TIME).show();
				} else if("gestureVerify".equals(flag)) {
					Toast.makeText(GestureVerifyNewActivity.this, "登录失败", Constant.TOAST_TIME).show();
				} else if("modify".equals(flag)) {
					Toast.makeText(GestureVerifyNewActivity.this, "登陆密码验证失败", Constant.TOAST_TIME).show();
				}
				break;
			// A correct login password resets the stored failure count and routes exactly as a
			// correct pattern does in onPatternDetected.
			case ISOK_ATTESTATION_LOGIN_MSG:
				if(null != dialog) {
					dialog.dismiss();
				}
				mErrorNumber = 0;
				errorNumber("put"); // 归0
				if ("gestureVerify".equals(flag)) {
					jumpToMain();
				} else if("modify".equals(flag)) {
					jumpToSetGesture();
				} else if("message".equals(flag)) {
					jumpToTargetWindow(flag);
				} else if("notification".equals(flag)) {
					jumpToTargetWindow(flag);
				} else if("MattersTodoDetails".equals(flag)) {
					jumpToTargetWindow(flag);
				} else if("MattersTodoProcess".equals(flag)||"scheduleTaskTrace".equals(flag)||"scheduleMainActivity".equals(flag)) {
					jumpToTargetWindow(flag);
				}
				break;
			case NET_NO_CONNECTION_MSG:
				if ("1".equals(server_status)) {
					Toast.makeText(GestureVerifyNewActivity.this, R.string.no_net_connection, Constant.TOAST_TIME)
							.show();
				} else {
					Toast.makeText(GestureVerifyNewActivity.this, R.string.connection_fail, Constant.TOAST_TIME).show();
				}
				break;
			case SHOW_DIALOG_MSG:
				// Only these two flags get a progress dialog; for the others, FINISH_DIALOG_MSG
				// finds none showing and does nothing.
				if ("gestureVerify".equals(flag)) {
					showDialog();
				} else if("modify".equals(flag)) {
					showPSDVerfyDialog();
				}
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Clears and disables the lock view for a 30-second countdown shown in the header, then
	 * re-enables drawing in onFinish.
	 */
	Runnable attemptLockout = new Runnable() {
		@Override
		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);
			mCountdownTimer = new CountDownTimer(
					30001L, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// One second is subtracted from the whole seconds left, e.g. the first tick
					// near 30001 ms shows 29, and a tick near 1500 ms gives 0 and restores the
					// drawing prompt.
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining > 0) {
						mHeadTextView.setText(secondsRemaining + " 秒后重试");
					} else {
						mHeadTextView.setText("请绘制手势密码");
                        mHeadTextView.setTextColor(Color.WHITE);
					}
				}
				@Override
				public void onFinish() {
					mLockPatternView.setEnabled(true);
				}
			}.start();
		}
	};
	/**
	 * On Back in the dialog: if the window's soft input mode equals
	 * SOFT_INPUT_IS_FORWARD_NAVIGATION exactly, the keyboard is hidden; otherwise the activity
	 * finishes and the dialog closes. Returning false lets the dialog's default key handling run
	 * as well.
	 */
	private OnKeyListener onKeyListener=new OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (getWindow().getAttributes().softInputMode - WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION == 0) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				} else {
					if (dialog != null) {
						finish();
						dialog.dismiss();
					}
				}
			}
			return false;
		}
	};

	/**
	 * 测试登录是否成功 校验返回的数据，提取数据信息
	 * 
	 * @param returnStr
	 * @return
	 */
	private boolean releaseAttestationLogin(String returnStr) {
		// Success requires a parsed bean whose code is exactly "1"; the message is stored even on
		// success. A null bean or a parse exception yields false and leaves returnMsgStr as it
		// was.
		boolean login = false;
		try {
			CheckResultBean checkResultBean = JsonParser.json2Bean(returnStr, CheckResultBean.class);
			if (null != checkResultBean) {
				if ("1".equals(checkResultBean.getCode())) {
					login = true;
				} else {
					login = false;
				}
				returnMsgStr = checkResultBean.getMessage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return login;
	}
	private void showDialog() {
		// Created once, so the text given at first creation stays for later shows;
		// showPSDVerfyDialog shares the same field.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true, "正在登录，请稍候...");
		}
		myProgressDialog.show();
	}

	private void showPSDVerfyDialog() {
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true, "正在验证密码，请稍候...");
		}
		myProgressDialog.show();
	}

	private void finishDialog() {
		// Does nothing if the progress dialog was never created or is already hidden.
		if (myProgressDialog != null && myProgressDialog.isShowing())
			myProgressDialog.dismiss();
	}
    private void jumpToMain() {
		// Forwards the identity extras read in setUpViews, then finishes so Back from the main
		// screen does not return here.
		Intent intent = new Intent(GestureVerifyNewActivity.this, MainActivity.class);
		intent.putExtra("useId", useId);
		intent.putExtra("email", email);
		intent.putExtra("name", name);
		intent.putExtra("type", type);
		intent.putExtra("companyId", companyId);
		intent.putExtra("token", token);
		intent.putExtra("username", username);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
	private void jumpToSetGesture() {
		Intent intent = new Intent(GestureVerifyNewActivity.this, SetGesturesPasswordNewActivity.class);
		intent.putExtra("useId", useId);
		intent.putExtra("email", email);
		intent.putExtra("name", name);
		intent.putExtra("type", type);
		intent.putExtra("companyId", companyId);
		intent.putExtra("token", token);
		intent.putExtra("username", username);
		// Unlike jumpToMain, flag is also forwarded, so the next screen knows it was reached
		// through "modify".
		intent.putExtra("flag", flag);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
    @SuppressLint("NewApi")
	private void jumpToTargetWindow(String flag) {
		// An empty flag, a missing "targetWindow" extra, or a target that fails
		// resolvesToOwnActivity launches nothing.
		if(!TextUtils.isEmpty(flag)) {
			Intent mIntentWindow = getIntent() == null ? null : (Intent)getIntent().getParcelableExtra("targetWindow");
			if(null != mIntentWindow && resolvesToOwnActivity(mIntentWindow)){
				// MainActivity is started before the target so the target ends up on top of it.
				// "MattersTodoProcess" and the schedule flags open only the target. This activity is
				// not finished here.
				Intent intent = new Intent(GestureVerifyNewActivity.this, MainActivity.class);
				if ("message".equals(flag)) {
					intent.putExtra("flag", flag);
					startActivity(intent);
					startActivity(mIntentWindow);
				} else if ("notification".equals(flag)) {
					intent.putExtra("flag", flag);
					startActivity(intent);
					startActivity(mIntentWindow);
				} else if("MattersTodoDetails".equals(flag)) {
					startActivity(intent);
					startActivity(mIntentWindow);
					
				} else if("MattersTodoProcess".equals(flag)||"scheduleTaskTrace".equals(flag)||"scheduleMainActivity".equals(flag)) {
					startActivity(mIntentWindow);
				}
				// The slide transition is applied only when a target was actually launched.
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		}
	}

	private boolean resolvesToOwnActivity(Intent target) {
		// Resolves the target through the package manager and accepts it only if the resolved
		// activity belongs to this app's package.
		ComponentName component = target.resolveActivity(getPackageManager());
		if (component == null || !getPackageName().equals(component.getPackageName())) {
			return false;
		}
		// Pins the resolved component so the launch goes to that exact activity, and clears the
		// read and write URI grant flags so launching it grants no URI access; the passed intent
		// is changed in place.
		target.setComponent(component);
		target.setFlags(target.getFlags()
				& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes this screen first, then the key still goes to the default handling.
			finish();
		} 
		Log.i("keyCode",""+keyCode);
		return super.onKeyDown(keyCode, event);
	}
	private void showCustomDialog() {
		// Reuses an existing dialog, so the one made by the "other account" tap may be
		// reconfigured here.
		if(null == dialog) {
			dialog = new CustomDialog(GestureVerifyNewActivity.this);
		}
		// No outside-touch cancel and no cancel button; the positive button does not dismiss, so
		// the dialog stays until ISOK_ATTESTATION_LOGIN_MSG closes it, and Back goes through
		// onKeyListener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(getResources().getString(R.string.gesture_password_Str_error));
		dialog.setTitleSize(14);
		dialog.setCancelButtonVisible(false);
		editText = (EditText) dialog.getEditText();
		dialog.setOnPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String putPassword = editText.getText().toString().trim();
				if (TextUtils.isEmpty(putPassword)) {
					Toast.makeText(context, "密码不能为空！", Constant.TOAST_TIME).show();
				} else {
					checkPwd(putPassword);
				}
			}
		});
		dialog.setOnKeyListener(onKeyListener);
		dialog.show();
	}
	/**
	 * "get" loads the count and any other value saves it; "modify" uses its own key, so failures
	 * while changing the pattern are counted apart from login failures. After either, a count of 5
	 * or more shows the password dialog, e.g. the fifth wrong pattern saves 5 and opens it.
	 */
	private void errorNumber(String operationsNumber) {
		if (operationsNumber.equals("get")) {
			if("modify".equals(flag)) {
				mErrorNumber = SharedPrefUtils.getInstance().getInt(context, "errorNumber_modify", 0);
			} else {
				mErrorNumber = SharedPrefUtils.getInstance().getInt(context, "errorNumber", 0);
			}
		} else {
			if("modify".equals(flag)) {
				SharedPrefUtils.getInstance().putInt(context, "errorNumber_modify", mErrorNumber);
			} else {
				SharedPrefUtils.getInstance().putInt(context, "errorNumber", mErrorNumber);
			}
		}
		if (mErrorNumber >= 5) {
			showCustomDialog();
		}
	}

    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {
		@Override
		public void onPatternStart() {
			// Cancels a pending clear from the last wrong attempt so the new stroke is not erased
			// mid-draw.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}
		@Override
		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}
		@Override
		public void onPatternDetected(List<Cell> pattern) {
			// The drawn cells are compared with the stored pattern through the application-wide
			// lock pattern helper.
			if (AppAplication.getSelf().getLockPatternUtils().checkPattern(pattern)) { // 手势密码验证成功
				mLockPatternView.setDisplayMode(DisplayMode.Correct);
				mErrorNumber = 0;
				errorNumber("put");// 登陆失败计数器清0
				if ("gestureVerify".equals(flag)) {
					jumpToMain();
				} else if("modify".equals(flag)) {
					jumpToSetGesture();
				} else if("message".equals(flag)) {
					jumpToTargetWindow(flag);
				} else if("notification".equals(flag)) {
					jumpToTargetWindow(flag);
				} else if("MattersTodoDetails".equals(flag)) {
					jumpToTargetWindow(flag);
				} else if("MattersTodoProcess".equals(flag)||"scheduleTaskTrace".equals(flag)||"scheduleMainActivity".equals(flag)) {
					jumpToTargetWindow(flag);
				}
			} else { // 手势密码验证失败
				mLockPatternView.setDisplayMode(DisplayMode.Wrong);
                // Remaining attempts count down from 5, e.g. the third wrong drawing gives 5 - 3 =
                // 2; both size branches show the same text.
                mErrorNumber = mErrorNumber+1;
                int attemptsLeft = 5-mErrorNumber;
                if (pattern.size() >= 4) {
                    mHeadTextView.setText("密码错误，还可输入"+attemptsLeft+"次");
                    mHeadTextView.setTextColor(Color.RED);
                    mHeadTextView.startAnimation(mShakeAnim);
                } else {
                    mHeadTextView.setText("密码错误，还可输入"+attemptsLeft+"次");
                    mHeadTextView.setTextColor(Color.RED);
                    mHeadTextView.startAnimation(mShakeAnim);
                }
				errorNumber("put");// 登录失败
				// Clear the pattern after a short delay
				if(mErrorNumber != 5) {
					mLockPatternView.postDelayed(mClearPatternRunnable, 1500);
				}
			}
		}

		private void patternInProgress() {
		}

		@Override
		public void onPatternCellAdded(List<Cell> pattern) {
		}
	};

}
