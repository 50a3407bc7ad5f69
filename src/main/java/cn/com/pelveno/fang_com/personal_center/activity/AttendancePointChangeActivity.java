/*
 * Runs the screen where the signed-in user asks to move their attendance point. The current
 * point's name, its id and the coordinates arrive in the launching intent, and the new point comes
 * back from AttendancePointSearchActivity under request code 1002. On submit the input is checked,
 * then a background thread builds a JSON payload inside a JSON payload, encrypts it with DESUtils
 * and posts it. The thread stores its result in returnMsgStr or server_status before sending
 * message codes that the main-thread handler turns into the dialog, toasts and closing the screen.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.zxchat.entity.ChatGroupApplyBean;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AttendancePointChangeActivity extends InitActivity implements View.OnClickListener {

	private Context mContext;
	private MyProgressDialog myProgressDialog;
	private TextView tv_applicant,tv_attendance_point,tv_change_attendance_point,tv_submit;
	private RelativeLayout rl_change_attendance_point;
	private EditText et_reason;
	private SharedPreferences userInfo;
	/**
	 * appCoordNameOldId, longitude and latitude come from the launching intent. appCoordId and
	 * appCoordName are set only in onActivityResult, and reason is read from et_reason when submit
	 * is pressed.
	 */
	private String reason,appCoordNameOldId,appCoordId,appCoordName,longitude,latitude;
	/**
	 * Written by the worker thread before it sends ISOK_SUBMIT_MSG or ISNOT_SUBMIT_MSG, so the
	 * handler reads the text for that same message.
	 */
	private String returnMsgStr;
	private static final String TAG = "AttendanceChangeActivity";
	/**
	 * "1" makes the handler show the no-connection toast and any other value shows the
	 * connection-fail toast. The worker sets it just before NET_NO_CONNECTION_MSG.
	 */
	private String server_status = "1";
	/**
	 * Message codes passed from the worker thread to handler; each value must stay distinct for
	 * the switch in handleMessage.
	 */
	private final int SHOW_DIALOG_MSG = 0;
	private final int FINISH_DIALOG_MSG = 1;
	private final int NET_NO_CONNECTION_MSG = 2;
	private final int ISOK_SUBMIT_MSG = 3;
	private final int ISNOT_SUBMIT_MSG = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_point_change);
		mContext = this;
		// initView must run first because initData writes into the text views it looks up.
		initView();
		initData();
	}

	private void initView() {
		ImageButton back = (ImageButton) findViewById(R.id.title_left_imageButton);
		back.setBackgroundResource(R.drawable.back_click_file);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView);
		title.setText("考勤点变更流程");
		title.setVisibility(View.VISIBLE);

		tv_applicant = (TextView) findViewById(R.id.tv_applicant);
		tv_attendance_point = (TextView) findViewById(R.id.tv_attendance_point);
		rl_change_attendance_point = (RelativeLayout) findViewById(R.id.rl_change_attendance_point);
		tv_change_attendance_point = (TextView) findViewById(R.id.tv_change_attendance_point);
		et_reason = (EditText) findViewById(R.id.et_reason);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		rl_change_attendance_point.setOnClickListener(this);
		tv_submit.setOnClickListener(this);

	}

	private void initData() {
		// showApplicant reads userInfo, so userInfo must be assigned before that call.
		userInfo = getSharedPreferences("user_data", Context.MODE_PRIVATE);
		String userName = showApplicant();
		tv_applicant.setText(userName);
		
		Intent intent = getIntent();
		String appCoordNameOld = intent.getStringExtra("appCoordNameOld");
		tv_attendance_point.setText(appCoordNameOld);
		appCoordNameOldId = intent.getStringExtra("appCoordNameOldId");
		longitude = intent.getStringExtra("longitude");
		latitude =  intent.getStringExtra("latitude");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		// The current coordinates are passed on to the search screen, and the chosen point returns
		// through onActivityResult with request code 1002.
		case R.id.rl_change_attendance_point:	
			Intent intent = new Intent(AttendancePointChangeActivity.this, AttendancePointSearchActivity.class);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			startActivityForResult(intent, 1002);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tv_submit:
			// Checks run in order: a point must be picked, it must differ from the current one,
			// and a reason must be given. A reason made only of spaces counts as empty after trim.
			reason = String.valueOf(et_reason.getText()).trim();
			if(StringUtils.isNullOrEmpty(appCoordId)){
				Toast.makeText(mContext, "请先选择考勤点",Constant.TOAST_TIME).show();
				return;
			}
			// appCoordId is known non-empty here because the check above returned otherwise.
			if(appCoordNameOldId.equals(appCoordId)){
				Toast.makeText(mContext, "变更后考勤点不能与当前一致",Constant.TOAST_TIME).show();
				return;
			}
			if(StringUtils.isNullOrEmpty(reason)){
				Toast.makeText(mContext, "请输入更改考勤点理由",Constant.TOAST_TIME).show();
				// Makes the reason field editable by touch so the user can fill it in right after
				// the toast.
				et_reason.setFocusable(true);
				et_reason.setFocusableInTouchMode(true);
				return;
			}
			bindAttendancePointThread();
			break;
		default:
			break;
		}

	}
	/**
	 * 提交
	 */
	private void bindAttendancePointThread() {
		// When Utils.isFastDoubleClick returns true, no thread starts and nothing is sent.
		if(!Utils.isFastDoubleClick()){
			 new Thread(new Runnable() {
		            public void run() {
		            	try{
                    	   // The dialog is shown through the handler because this code runs off
                    	   // the main thread.
                    	   handler.sendEmptyMessage(SHOW_DIALOG_MSG);
                    	   SharedPreferences userInfoShare = null;
                    	   if(userInfoShare == null)
                    		   userInfoShare = mContext.getSharedPreferences("user_data",Context.MODE_PRIVATE);
                    	  // The static Constant values are loaded from preferences only when
                    	  // empty, so values already held in memory take priority.
                    	  if(TextUtils.isEmpty(Constant.ACCESSTOKEN))
                    		  Constant.ACCESSTOKEN =  userInfoShare.getString("token", "");
                    	   if(TextUtils.isEmpty(Constant.USER_ID))
							Constant.USER_ID = userInfoShare.getString("useId", ""); 
						if(TextUtils.isEmpty(Constant.DEVICEID))
							Constant.DEVICEID = userInfoShare.getString("deviceId", ""); 
						
						 // These workflow fields are serialized to a JSON string that becomes the
						 // workflowdata value of the outer map.
						 Map<String, String> params = new HashMap<String, String>();
						 params.put("workflowid", "4296");
						 params.put("m_sqr", Constant.USER_ID);
						 params.put("m_oldkaoqindian", appCoordNameOldId);
						 params.put("m_newkaoqindian", appCoordId);
						 params.put("m_state", reason);
						 params.put("m_lx", "2");
						 String workflowdata = new Gson().toJson(params);
						
						 Map<String, String> param = new HashMap<String, String>();
						 param.put("workflowdata", workflowdata);
						 param.put("token", Constant.ACCESSTOKEN);
						 param.put("deviceId", Constant.DEVICEID);
						 String postData = new Gson().toJson(param);
						 Map<String, String> mapPara = new HashMap<String, String>();
							try {
								// The whole outer JSON is encrypted with Constant.APP_CODE and
								// sent as the single form field OAInterEncryptPara.
								String para = DESUtils.encrypt(postData, Constant.APP_CODE);
								mapPara.put("OAInterEncryptPara", para);
							} catch (Exception e) {
									e.printStackTrace();
							}
	                    	String result = null;
	                    	String url = Constant.PETFINET_TYPE + Constant.BIND_ATTENDANCE_POINT;
	           		        LogManagerControl.ShowLog(TAG,"url= "+url,"V");
	           		        // With no internet, or when postRequest throws, result becomes
	           		        // "NO_CONNECTION", so both cases lead to the same toast.
	           		        if(Utils.isHaveInternet(mContext)){
		    					try {
		    						result = HttpApi.postRequest(url,mapPara);
		    					} catch (Exception e) {
		    						e.printStackTrace();
		    						result = "NO_CONNECTION";
		    					}
	           		        }else
	           		        	result = "NO_CONNECTION";
	           		        LogManagerControl.ShowLog(TAG,result,"V");
		    				// "NO_CONNECTION" sets status "1" and "CONNECTION_FAIL" sets status
		    				// "2". Any other text is parsed as a ChatGroupApplyBean.
		    				if("NO_CONNECTION".equals(result)){//网络无连接
		    					server_status =  "1";
		    					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
		    					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		    				}else if("CONNECTION_FAIL".equals(result)){
		    					server_status =  "2";
		    					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
		    					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		    				}else{
		    					ChatGroupApplyBean  chatapplyber = new ChatGroupApplyBean();
		    					chatapplyber =  JsonParser.json2Bean(result, ChatGroupApplyBean.class);
	      						if(chatapplyber!=null){
	      							int code = chatapplyber.getCode();
	      							// Code 1 is success. In both branches a missing server message
	      							// is replaced by a default success or failure text.
	      							if(1==code){
	      								returnMsgStr = chatapplyber.getMessage();
	      				               	   if(StringUtils.isNullOrEmpty(returnMsgStr)){
	      				               		returnMsgStr = "提交成功！";
	      				               	   }
	      				               	 handler.sendEmptyMessage(ISOK_SUBMIT_MSG);
	      							}else{
	      								returnMsgStr = chatapplyber.getMessage();
	      								   if(StringUtils.isNullOrEmpty(returnMsgStr)){
	      				               			returnMsgStr = "提交失败！";
	      				               	  }
	      				               	handler.sendEmptyMessage(ISNOT_SUBMIT_MSG);
	      							}
	      						}else{
	      							 returnMsgStr = "提交失败！";
	      				               	handler.sendEmptyMessage(ISNOT_SUBMIT_MSG);
	      						}
	    					// Messages are handled in the order sent, so the result toast is
	    					// queued before the dialog is dismissed.
	    					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
	           		}
            	}catch(Exception e){
            		e.printStackTrace();
            	}
		    }
			}).start();
		}
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views and toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				showDialog("提交中，请稍后...");
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			case NET_NO_CONNECTION_MSG:
				if ("1".equals(server_status))
					Toast.makeText(mContext,R.string.no_net_connection,Constant.TOAST_TIME).show();
				else
					Toast.makeText(mContext, R.string.connection_fail,Constant.TOAST_TIME).show();
				break;
			case ISOK_SUBMIT_MSG:
				Toast.makeText(mContext, returnMsgStr,Constant.TOAST_TIME).show();
				// Only a successful submit closes the screen. The failure case shows its toast and
				// leaves the form open for another try.
				finish();
				overridePendingTransition(R.anim.push_right_in,	R.anim.push_right_out);
			 break;
			case ISNOT_SUBMIT_MSG:
				Toast.makeText(mContext, returnMsgStr, Constant.TOAST_TIME).show();
			default:
				break;
			}
		};
	};

	private void showDialog(String str) {
		// The dialog is created once. Its text comes from the first call, and later calls only
		// show it again.
		if (myProgressDialog == null)
			myProgressDialog = new MyProgressDialog(mContext, true, str);
		myProgressDialog.show();
	}

	private void finishDialog() {
		// Dismisses only a dialog that is showing, so an extra FINISH_DIALOG_MSG does no harm.
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. Any return carrying data replaces appCoordId, even when the
		// name is empty and the error toast appears.
		if (requestCode ==1002) {
			if(data!=null){
				appCoordId = data.getStringExtra("appCoordId");
				appCoordName = data.getStringExtra("appCoordName");
				if(!StringUtils.isNullOrEmpty(appCoordName)){
					tv_change_attendance_point.setText(appCoordName);
				}else{
					Toast.makeText(mContext, "考勤点选取错误，请重试",Constant.TOAST_TIME).show();
				}
			}
		}
	}

	/**
	 * Joins the stored name, department and sub-company with "/", skipping empty parts. For
	 * example, name "A", department "B" and no sub-company give "A/B", while an empty name with
	 * department "B" gives "/B".
	 */
	private String showApplicant() {
		String user = "";
		String name = userInfo.getString("name", "");
		String departmentName = userInfo.getString("departmentName", "");
		String subCompanyName = userInfo.getString("subCompanyName", "");
		if (!StringUtils.isNullOrEmpty(name)){
			user = user + name;
		}
		if (!StringUtils.isNullOrEmpty(departmentName)) {
			user = user + "/" + departmentName;
		}
		if (!StringUtils.isNullOrEmpty(subCompanyName)) {
			user = user + "/" + subCompanyName;
		}
		return user;
	}
}
