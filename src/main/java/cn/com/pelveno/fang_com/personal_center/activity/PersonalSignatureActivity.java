/*
 * Edits the user's personal signature, kept to 30 units as measured by Utils.getByteLength, and
 * saves it to the server. initView fills the EditText from the "signature" intent extra, shows a
 * live count and cuts text that goes over the limit. Tapping save runs modifySignature, which
 * rejects emoji and then builds a DES-encrypted request on a worker thread. The worker reports
 * progress by sending messages to the main-thread handler, which owns the dialog, the toasts and
 * the views. On success the handler saves the text under "information" in user_data, returns it as
 * "signatureContent" with RESULT_OK and finishes.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.UploadBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.EmojiUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改个性签名界面
 */
public class PersonalSignatureActivity extends InitActivity implements
		ActivityInterface, View.OnClickListener {

	private String signature;// 个性签名
	private EditText signatureEdittext;
	// "1": no network connection, "2": connection failed
	private String server_status = "2";
	/**
	 * 1 means the server rejected the change and 2 means code "7"; the handler reads it when it
	 * gets ISNOT_ANALYSIS_DATACODE_MSG to pick its toast.
	 */
	private int mParserFailFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_signature);
		initView();
		initData();
	}

	public void initView() {

		// A missing or empty extra leaves signature as "" rather than null, so setText and trim
		// below are safe.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("signature"))) {
			signature = getIntent().getStringExtra("signature");
		}else{
			signature = "" ;
		}
		// 返回按钮
		final ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_click_file);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		// 标题栏文本
		MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView);
		title.setText(R.string.personalized_signature);
		title.setVisibility(View.VISIBLE);

		// 标题栏文本
		MyTextView rightTitle = (MyTextView) findViewById(R.id.name_title_right_textView);
		rightTitle.setText(R.string.saveStr);
		rightTitle.setVisibility(View.VISIBLE);
		rightTitle.setOnClickListener(this);

		signatureEdittext = (EditText) findViewById(R.id.personal_signature_edittext);
		signatureEdittext.setText(signature);

		// 设置文字的个数
		final String countSuffix = "/30";
		String signatureContent = signatureEdittext.getText().toString().trim();

		// The count is taken from the trimmed text and shown as, for example, "12/30".
		int byteLength = Utils.getByteLength(signatureContent);
		final MyTextView contentCount = (MyTextView) findViewById(R.id.signature_contentCount);
		contentCount.setText(String.valueOf(byteLength) + countSuffix);
		// Puts the trimmed text back into the field so that the selection below lands at its end.
		signatureEdittext.setText(signatureContent);

		signatureEdittext.setSelection(signatureContent.length());

		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				int byteLength = Utils.getByteLength(String.valueOf(s));
				contentCount.setText(String.valueOf(byteLength) + countSuffix);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the text measures more than 30, it is cut to 30 and set again. setText
				// calls this watcher again, and as long as the cut text measures 30 or less, that
				// second pass changes nothing and the loop ends.
				int sLength = Utils.getByteLength(s.toString());

				if (sLength > 30) {
					String resultStr = Utils.getCutString(s.toString(), 30);
					signatureEdittext.setText(resultStr);
					signatureEdittext.setSelection(resultStr.length());
				}

			}
		};

		signatureEdittext.addTextChangedListener(watcher);

		signatureEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				/* 判断是否是“回车键”*/
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
	}

	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			// Both title-bar actions hide the keyboard before leaving or saving.
			Utils.hideKeyboard(this);
			backToLastActivity();
			break;
		case R.id.name_title_right_textView:
			Utils.hideKeyboard(this);
			modifySignature();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改个性签名
	 */
	private void modifySignature() {
		// Captured as final so the worker thread below can read it.
		final String signatureContent = signatureEdittext.getText().toString().trim();
		if(EmojiUtils.containsEmoji(signatureContent)){
			 Toast.makeText(mContext, "暂不支持输入表情", Toast.LENGTH_SHORT).show();
		}else{
			new Thread(new Runnable() {
					public void run() {
						try {
							// Dialogs must be shown on the main thread, so the worker asks the
							// handler to do it.
							handler.sendEmptyMessage(SHOW_DIALOG_MSG);
							if (!Utils.isHaveInternet(PersonalSignatureActivity.this)) {
								server_status = "1";
								handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
								handler.sendEmptyMessage(FINISH_DIALOG_MSG);
							} else {
								SharedPreferences userInfoShare = getSharedPreferences("user_data", MODE_PRIVATE);// 获取偏好设置
								String url = Constant.PETFINET_TYPE+ Constant.MODIFY_SIGNATURE;
								// 获取access
								if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
									Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
								}
								// 获取User_id
								if (TextUtils.isEmpty(Constant.USER_ID)) {
									Constant.USER_ID = userInfoShare.getString("useId", "");
								}

								if (TextUtils.isEmpty(Constant.DEVICEID)) {
									Constant.DEVICEID = Utils
											.getDeviceId(PersonalSignatureActivity.this.mContext);
								}

								HashMap<String, String> map = new HashMap<String, String>();
								// The signature is URL-encoded as UTF-8 before being put into the
								// JSON, so the server receives percent-encoded text; for example,
								// a space becomes "+".
								map.put("information", URLEncoder.encode(signatureContent,"UTF-8"));
								map.put("resourceIdRsa", Constant.USER_ID);
								map.put("token", Constant.ACCESSTOKEN);
								map.put("deviceId", Constant.DEVICEID);

								UtilsLog.e("xxxx", "-----修改个性签名-----");
								LogManagerControl.ShowLog("PersonalSignatureActivity", "修改个性签名url="+url,"V");
								String jsonData = new Gson().toJson(map);
								Map<String, String> encryptMap = new HashMap<String, String>();
								String encryptData;
								try {
									// If encryption throws, encryptMap stays empty and the request
									// is still posted.
									encryptData = DESUtils.encrypt(jsonData,Constant.APP_CODE);
									encryptMap.put("OAInterEncryptPara", encryptData);
								} catch (Exception e2) {
									e2.printStackTrace();
								}
								String json = HttpApi.postRequest(url, encryptMap);// 请求接口
								LogManagerControl.ShowLog("PersonalSignatureActivity", "修改个性签名json="+json,"V");
								// Each sentinel sets server_status before NET_NO_CONNECTION_MSG,
								// which reads it to choose the no_net_connection or
								// connection_fail toast.
								if ("NO_CONNECTION".equals(json)) {
									server_status = "1";
									handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
									handler.sendEmptyMessage(FINISH_DIALOG_MSG);
								} else if ("CONNECTION_FAIL".equals(json)) {
									server_status = "2";
									handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
									handler.sendEmptyMessage(FINISH_DIALOG_MSG);
								} else {
									try {
										UploadBean uploadBean = new UploadBean();
										uploadBean = JsonParser.json2Bean(json,UploadBean.class);
										if (uploadBean != null) {
											// Code "1" is success and "7" calls Utils.userLogined;
											// any other code sets flag 1. A null bean sends no
											// result message and only dismisses the dialog.
											if ("1".equals(uploadBean.getCode())) {
												handler.sendEmptyMessage(ISOK_ANALYSIS_DATACODE_MSG);
											} else if ("7".equals(uploadBean.getCode())) {
												mParserFailFlag = 2;
												finishDialog();
												Utils.userLogined(PersonalSignatureActivity.this);
											} else {
												mParserFailFlag = 1;
												handler.sendEmptyMessage(ISNOT_ANALYSIS_DATACODE_MSG);
											}
										}
										// Sent after every parsed outcome, including success, so
										// the dialog is dismissed whatever the result.
										handler.sendEmptyMessage(FINISH_DIALOG_MSG);
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(FINISH_DIALOG_MSG);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						}
					}
			}).start();
		}
	}

	private MyProgressDialog myProgressDialog;
	/**
	 * Message codes sent from the worker thread; the handler's switch tells them apart by these
	 * values.
	 */
	private final int SHOW_DIALOG_MSG = 1;
	private final int FINISH_DIALOG_MSG = 2;
	private final int NET_NO_CONNECTION_MSG = 3;
	private final int ISOK_ANALYSIS_DATACODE_MSG = 4;
	private final int ISNOT_ANALYSIS_DATACODE_MSG = 5;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				showDialog();
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			case NET_NO_CONNECTION_MSG:
				if ("1".equals(server_status)) {
					Toast.makeText(PersonalSignatureActivity.this, R.string.no_net_connection, Constant.TOAST_TIME).show();
				} else {
					Toast.makeText(PersonalSignatureActivity.this, R.string.connection_fail, Constant.TOAST_TIME).show();
				}
				break;
			case ISOK_ANALYSIS_DATACODE_MSG:
				Toast.makeText(PersonalSignatureActivity.this, "修改个性签名成功!", Toast.LENGTH_LONG).show();
				
				// Reads the current field text again rather than the value that was sent; the two
				// match unless the user edited the field while the request was running.
				String signatureContent = signatureEdittext.getText().toString().trim() ;
				SharedPreferences userInfoShare = getApplicationContext().getSharedPreferences("user_data", MODE_PRIVATE);
				SharedPreferences.Editor editor = userInfoShare.edit();
				editor.putString("information", signatureContent);
				editor.commit() ;
				
				Intent intent = new Intent();
				intent.putExtra("signatureContent", signatureContent);
				// Hands the saved text back to the activity that started this one for a result.
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				break;
			case ISNOT_ANALYSIS_DATACODE_MSG:
				if (mParserFailFlag == 1) {
					Toast.makeText(PersonalSignatureActivity.this, "修改失败", Constant.TOAST_TIME).show();
				} else if (mParserFailFlag == 2) {
					Toast.makeText(PersonalSignatureActivity.this, "您的OA账号已在其他设备上登陆，需要重新登陆！", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	private void showDialog() {
		// The dialog is created once and reused by later saves.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true, "保存中，请稍候...");
		}
		myProgressDialog.show();
	}

	private void finishDialog() {
		// Dismisses only a dialog that is showing, so the repeated FINISH_DIALOG_MSG sends on some
		// paths have no extra effect.
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	private void backToLastActivity() {
		onBackPressed();
		// Runs after onBackPressed so the slide-right animation replaces the default transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key goes through backToLastActivity so it gets the same animation, and returns
		// true to consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLastActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
