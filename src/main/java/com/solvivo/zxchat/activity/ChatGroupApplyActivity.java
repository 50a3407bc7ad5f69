/*
 * Shows a form for requesting a larger member limit for a chat group, filled from the signed-in
 * user's stored profile and from the group id, name and current count passed in the starting
 * Intent. The submit button checks the requested count against 5000 and against the current count,
 * then requestGroupApply builds a nested JSON payload, encrypts it with DESUtils and posts it on a
 * background thread. The worker never touches views: it reports each outcome by posting message
 * codes to handler, which runs on the main thread to show or dismiss the progress dialog and show
 * toasts. server_status and message are written by the worker before the matching message is
 * posted, and read by the handler afterwards.
 */
package com.solvivo.zxchat.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.entity.ChatGroupApplyBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 群扩容申请界面
 * 
 */
public class ChatGroupApplyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * log标签
	 */
	public static final String TAG = "ChatGroupApplyActivity";
	/**
	 * 连接失败标记
	 */
	private final int NET_NO_CONNECTION_MSG = 3;
	/**
	 * 显示对话框标记
	 */
	private final int SHOW_DIALOG_MSG = 4;
	/**
	 * 结束对话框标记
	 */
	private final int FINISH_DIALOG_MSG = 5;
	/**
	 * 申请成功标记
	 */
	private final int ISOK_APPROVAL_JSON_MSG = 6;
	/**
	 * 申请失败标记
	 */
	private final int ISNOT_APPROVAL_ANALYSIS_JSON_MSG = 7;
	/**
	 * 1：网络连接失败，2：服务器连接失败
	 */
	private String server_status = "2";

	/**
	 * Set in onCreate and used both for toasts and for the connectivity check on the worker
	 * thread.
	 */
	private Context mContext;
	/**
	 * groupCount arrives as a string extra and is parsed as an int during validation; message
	 * keeps the server's reply text and is only overwritten when a reply carries a non-null
	 * message.
	 */
	private String groupId,groupName,applyName,message,groupCount;

	private MyProgressDialog myProgressDialog;
	private SharedPreferences sp;
	private TextView tv_header_left;
	private TextView tv_apply_name;
	private TextView tv_group_name;
	private TextView tv_group_id;
	private EditText et_apply_group_number;
	private EditText et_apply_reason;
	private Button btn_apply_submit;
	private LinearLayout ll_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The order matters: initView writes applyName, groupName and groupId, so initData must
		// run first, and initListener attaches to views that initView looks up.
		initData();
		initView();
		initListener();
		// The bounds shift the icon 20 px right inside its own box, e.g. a 24 px wide icon is
		// drawn from x 20 to 44.
		Drawable d = getResources().getDrawable(R.drawable.zxchat_back_small);
		// 调用setBounds设定图片大小
		d.setBounds(20, 0, d.getMinimumWidth() + 20, d.getMinimumHeight());
		tv_header_left.setWidth(110);
		tv_header_left.setCompoundDrawables(d, null, null, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		// The same "user_data" preferences are read again on the worker thread for the token, user
		// id and device id.
		sp = getApplicationContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
		String name = sp.getString("name", "");
		String department = sp.getString("departmentName", "");
		String company = sp.getString("subCompanyName", "");
		// Built as name/department/company; missing keys give empty parts, so a profile with
		// nothing stored shows "//".
		applyName = name + "/" + department + "/" + company;
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		groupName = intent.getStringExtra("groupName");
		groupCount = intent.getStringExtra("groupCount");
	}

	private void initView() {
		// Window features must be requested before the content view is set, so this call has to
		// come before setView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.zxchat_activity_chat_group_apply);
		setLeft("");
		setRight1("");
		setTitle("扩容申请");
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		tv_apply_name = (TextView) findViewById(R.id.tv_apply_name);
		tv_group_name = (TextView) findViewById(R.id.tv_group_name);
		tv_group_id = (TextView) findViewById(R.id.tv_group_id);
		et_apply_group_number = (EditText) findViewById(R.id.et_apply_group_number);
		et_apply_reason = (EditText) findViewById(R.id.et_apply_reason);
		btn_apply_submit = (Button) findViewById(R.id.btn_apply_submit);
		tv_apply_name.setText(applyName);
		tv_group_name.setText(groupName);
		tv_group_id.setText(groupId);
	}

	private void initListener() {
		btn_apply_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each empty field gets its own toast and stops the click, so the reason is only
				// checked once a count is present.
				if("".equals(et_apply_group_number.getText().toString().trim())){
					Utils.showToast(mContext, "请输入调整人数");
					return;
				}
				if("".equals(et_apply_reason.getText().toString().trim())){
					Utils.showToast(mContext, "请输入申请理由");
					return;
				}
				if("".equals(et_apply_group_number.getText().toString().trim())||"".equals(et_apply_reason.getText().toString().trim())){
					return;
				}else{
					// Upper bound of 5000, e.g. a request for 6000 is rejected with a toast and
					// nothing is sent.
					if(Integer.parseInt(et_apply_group_number.getText().toString().trim())>5000){
						Utils.showToast(mContext, "最多可申请5000人群");
						return;
					}
					// The request must be strictly larger than the current count: with groupCount
					// 200, a request of 200 is rejected and 201 goes on to submit.
					if(Integer.parseInt(groupCount)>=Integer.parseInt(et_apply_group_number.getText().toString().trim())){
						Utils.showToast(mContext, "申请扩容人数不大于当前群总人数");
						return;
					}else{
						requestGroupApply();
					}
				}
			}
		});
		et_apply_group_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		et_apply_reason.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Touching the main layout hides the keyboard; the touch counts as consumed only when the
		// keyboard was actually hidden.
		ll_main.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
		        return imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			}
		});
	}
	
	private void requestGroupApply() {
		// Called from a click on the main thread, so the dialog is shown when the handler
		// processes this message on that thread.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Static values are loaded from preferences only when empty, so any value
					// already set elsewhere takes priority.
					if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
						Constant.ACCESSTOKEN = sp.getString("token", "");
					}
					if (TextUtils.isEmpty(Constant.USER_ID)) {
						Constant.USER_ID = sp.getString("useId", "");
					}
					if (TextUtils.isEmpty(Constant.DEVICEID)) {
						Constant.DEVICEID = sp.getString("deviceId", "");
					}
					// The workflow fields are serialized to a JSON string first, and that string
					// becomes the value of "workflowdata" in the outer map, so the field is JSON
					// nested inside JSON.
					Map<String,Object> m_data = new HashMap<String, Object>();
					m_data.put("workflowid", "4236");
					m_data.put("m_sqr", Constant.USER_ID);
					m_data.put("m_maxnum", et_apply_group_number.getText().toString());
					m_data.put("m_imgroupid", groupId);
					m_data.put("m_groupname", groupName);
					m_data.put("m_reason", et_apply_reason.getText().toString());
					String m_data_json = new Gson().toJson(m_data);
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("workflowdata", m_data_json);
					map.put("token", Constant.ACCESSTOKEN);
					map.put("deviceId", Constant.DEVICEID);
					String json = new Gson().toJson(map);
					Map<String, String> fmap = new HashMap<String, String>();
					// The whole outer JSON is encrypted with APP_CODE as key and sent as a single
					// form field.
					String encryptPara = DESUtils.encrypt(json, Constant.APP_CODE);
					fmap.put("OAInterEncryptPara",encryptPara);
					String url = Constant.PETFINET_TYPE + "app/workflow/AppWfReqDetaillAct.do?method=createRequestById";
					String result = "";
					// "NO_CONNECTION" is produced here when there is no network, so the checks
					// below treat it the same way as a matching reply from postRequest.
					if (Utils.isHaveInternet(mContext)) {
						 result = HttpApi.postRequest(url,fmap);
						 UtilsLog.e(TAG+"++++++++",result);
					} else {
						result = "NO_CONNECTION";
					}
					// server_status is set before posting so the handler picks the right toast.
					// Every branch posts its outcome message before FINISH_DIALOG_MSG, and the
					// handler processes them in that order.
					if ("NO_CONNECTION".equals(result)) {
						server_status = "1";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else if ("CONNECTION_FAIL".equals(result)) {
						server_status = "2";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else {
						
						// Any other result is treated as the server's JSON reply.
						if(getGroupApplyJson(result)){
							handler.sendEmptyMessage(ISOK_APPROVAL_JSON_MSG);
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						}else{
							handler.sendEmptyMessage(ISNOT_APPROVAL_ANALYSIS_JSON_MSG);
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ISNOT_APPROVAL_ANALYSIS_JSON_MSG);
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				}
			}
		}).start();
	}

	/**
	 * Returns true only when the reply's code is exactly 1. The message is stored before the code
	 * is checked, so the failure toast can show the server's own text. A malformed reply or a null
	 * bean throws here, and the caller's catch turns that into the failure message.
	 */
	private boolean getGroupApplyJson(String result) {
		Gson gson = new Gson();
		ChatGroupApplyBean mBean = gson.fromJson(result, ChatGroupApplyBean.class);
		if(mBean.getMessage()!=null){
			message = mBean.getMessage();
		}
		if(1!=(mBean.getCode())){
			return false;
		}
		return true;
	}
	
	/**
	 * The dialog is created once and reused for later submissions.
	 */
	private void showDialog() {
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(ChatGroupApplyActivity.this, true, "正在加载，请稍候...");
		}
		myProgressDialog.show();
	}

	/**
	 * The isShowing check makes extra FINISH_DIALOG_MSG messages harmless.
	 */
	private void finishDialog() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch views and dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A server_status of "1" means the device has no network and "2" means the server
			// could not be reached.
			case NET_NO_CONNECTION_MSG:
				if ("1".equals(server_status)) {
					Utils.showToast(mContext, "网络连接失败！");
				} else if ("2".equals(server_status)) {
					Utils.showToast(mContext, "服务器连接失败！");
				}
				break;
			case SHOW_DIALOG_MSG:
				showDialog();
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			// Only success closes the screen; on failure the form stays filled in so the user can
			// try again.
			case ISOK_APPROVAL_JSON_MSG:
				if(!TextUtils.isEmpty(message)){
					Utils.showToast(mContext, message);
				}else{
					Utils.showToast(mContext, "申请扩容成功");
				}
				finish();
				break;
			case ISNOT_APPROVAL_ANALYSIS_JSON_MSG:
				if(!TextUtils.isEmpty(message)){
					Utils.showToast(mContext, message);
				}else{
					Utils.showToast(mContext, "申请扩容失败，请重试！");
				}
				break;
			default:
				break;

			}
		};
	};

}
