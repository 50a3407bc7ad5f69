/*
 * Shows one workflow item in a WebView, using form HTML sent by the server, and lets the user
 * approve, return, submit a new request or send a reminder. Each server call runs on a new Thread.
 * It fills the shared Constant credentials from the "user_data" preferences when they are empty,
 * turns a map into JSON with Gson and encrypts it with DESUtils under Constant.APP_CODE. It posts
 * the result as the field OAInterEncryptPara, then decrypts the OAInterEncrypt field of the reply.
 * Parsed values go into fields, and a what-code is posted to the main-thread handler, which
 * renders the page, shows toasts or moves to the next item. Opening from InitiateProcessActivity
 * fetches a workflow id before the details. After a successful action, a next request id reloads
 * the screen two seconds later. File inputs in the page are answered through a bottom popup that
 * returns the picked or captured image to the WebView's upload callback.
 */
package cn.com.pelveno.fang_com.beta_content;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.iwidgets.CoustomWebView;
import cn.com.pelveno.fang_com.beta_content.protocol.ApprovalBean;
import cn.com.pelveno.fang_com.beta_content.protocol.DetailsProcessBean;
import cn.com.pelveno.fang_com.beta_content.protocol.PorcessDepartTypeBean;
import cn.com.pelveno.fang_com.beta_content.protocol.ProcessTypeBean;
import cn.com.pelveno.fang_com.beta_content.protocol.SchedulesItemBean;
import cn.com.pelveno.fang_com.login.activity.LoginActivity;
import cn.com.pelveno.fang_com.login.protocol.BaseBean;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.CustomAlertDialog;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.HttpUtils;
import cn.com.pelveno.fang_com.utils.InputSoftKeyboardUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.SharedPrefUtils;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: the title bar buttons, the action buttons and the approval popup's
 * cancel and confirm all reach onClick and are told apart by view id.
 */
public class MattersTodoDetailsActivity extends InitActivity implements View.OnClickListener{
	private final static String TAG = "MattersTodoDetailsActivity";
	private RelativeLayout main_relativeLayout;
	private CoustomWebView mShowWebpageWv;
	private TextView title;
	private LinearLayout mReminderNextNodeLayout;
	private TextView approve;
	private TextView withdraw;
	private TextView createProcessApproveTv;//发起流程返回结果
	private MyTextView mApplyLeaveDescriptionRLayout;
	private RelativeLayout bottom_layout;
	private RelativeLayout show_exception_msg_layout;//异常信息布局
	private TextView show_exception_msg;//异常信息
	private LinearLayout mShadeOfPopLayout;

	private String workflowId;//工作流ID，用于获取流程进度的其他字段
	/**
	 * Id of the item on screen; sent to every endpoint and replaced by mNextRequestId when the
	 * screen moves to the next item.
	 */
	private String requestId;
	/**
	 * Caller name from the intent, "" when absent; "MattersDoneProcessActivity" hides the action
	 * bar, and "InitiateProcessActivity" makes initData fetch a workflow id first.
	 */
	private String source;
	/**
	 * Taken from the detail reply only when nonempty; "true" shows the description button and the
	 * submit path, and any nonempty value registers the JavaScript bridge. Cleared after a
	 * successful action.
	 */
	private String isCreate;
	private String reasonStr;
	private String titleReqName;
	private String titleReqStatus;
	private String mUrl;
	private EditText reason;// 输入框
	private TextView mUserConfirmTv;
	private View mApprovalView;
	private Context mContext;
	private PopupWindow mShowPopwindow;
	private MyProgressDialog myProgressDialog;
	/**
	 * Approval log entries from the last detail reply; replaced on each successful parse and read
	 * by initListView.
	 */
	private List<DetailsProcessBean.ProcessDataBean.ApproveBean> mApprovelistBean;
	/**
	 * Form markup from the detail reply; initDataView loads it into the WebView and then sets it
	 * to null.
	 */
	private String formHtml;
	/**
	 * Chooses the network toast: "1" when no connectivity was found before sending, "2" when the
	 * request failed; written by the worker just before NET_NO_CONNECTION_MSG is posted.
	 */
	private String server_status = "2";
	/**
	 * These button flags keep the server's "true"/"false" strings as they are; only exact matches
	 * are acted on, so a null flag counts as neither true nor false.
	 */
	private String showApproveBtn;
	private String showSubmitBtn;
	private String showPostleBtn;
	/**
	 * Operate code for the approve button, set in parseDetailsJson: a true submit flag gives "2",
	 * a true approve flag overrides it with "0", and a true postle flag overrides both with "1".
	 * With submit and approve both "true" the result is "0"; with all three "true" it is "1". If
	 * none is "true", code keeps its earlier value.
	 */
	private String code;
	/**
	 * Read from the intent and sent unchanged with each detail request; "" when absent.
	 */
	private String nextRequestIds = "";
	/**
	 * Next item id from the last detail reply; null, empty and the literal text "null" all mean
	 * there is no next item.
	 */
	private String mNextRequestId;
	/**
	 * Only "0" lets the reminder button appear when no other action is offered.
	 */
	private String mRequestState;
	/**
	 * Result returned to the caller; becomes RESULT_OK after any successful action, so the caller
	 * sees it even if the user later leaves with back.
	 */
	private int mResultCode = RESULT_CANCELED;
	/**
	 * Workflow id fetched for new requests; sent as workflowid with detail requests and passed to
	 * the description screen. Stays "" when the screen is opened from anywhere else.
	 */
	private String mWorkFlowId = "";
	private String mResponseCode;//返回流程详情成功状态:1,流程处理完毕状态:21

	/**
	 * Chooses the failure message the handler shows: 1 for the server message or a generic retry
	 * text, 2 for a session taken by another device, 3 for the full-screen exception text. Set by
	 * the parse methods before the failure message is posted.
	 */
	private int mParserFailFlag = 0;
	/**
	 * Server message for codes "20" and "21"; shown in the exception layout, or in a dialog after
	 * a finished item loads.
	 */
	private String messages = "";
	/**
	 * Static, so all instances of this screen share it; 0 sends picker results to mUploadMessage
	 * and 1 sends them to mUploadMessageForAndroid5.
	 */
	private static int mCurrentTag = 0;//用来判断应该调用3.0还是5.0

	/**
	 * What-codes for handler; worker threads post them and the handler acts on each one on the
	 * main thread.
	 */
	private final int ISNOT_ANALYSIS_JSON_MSG = 0x0001;
	private final int ISOK_ANALYSIS_JSON_MSG = 0x0002;
	private final int NET_NO_CONNECTION_MSG = 0x0003;
	private final int SHOW_DIALOG_MSG = 0x0004;
	private final int FINISH_DIALOG_MSG = 0x0005;
	/**
	 * Request codes used with startActivityForResult from the picker popup: 1 for any file, 2 for
	 * a camera capture, 3 for an album image; onActivityResult branches on them.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int CAPTURE = 2;
    private static final int ALBUM = 3;
	private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 0;

	private final int ISOK_APPROVAL_JSON_MSG = 0x0006;
	private final int ISNOT_APPROVAL_ANALYSIS_JSON_MSG = 0x0007;
	private final int ISOK_PROCESS_DEPART_WORKFLOWID = 0x0008;
	private final int ISOK_REMIDER_JSON_MSG = 0x0009;

	/**
	 * Created on the main thread, so the workers' results turn into UI changes here. Most branches
	 * read fields that a worker wrote just before it posted.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ISNOT_ANALYSIS_JSON_MSG:
				// The flag was set by the parse method that reported failure; with flag 1, a blank
				// returnMessage falls back to the generic retry text.
				if (mParserFailFlag == 1) {
					if (!StringUtils.isEmpty(returnMessage)) {
						Toast.makeText(MattersTodoDetailsActivity.this, returnMessage, Constant.TOAST_TIME).show();
					} else {
						Toast.makeText(MattersTodoDetailsActivity.this, "数据加载失败,请重试！", Constant.TOAST_TIME).show();
					}
				} else if (mParserFailFlag == 2) {
					Toast.makeText(MattersTodoDetailsActivity.this, "您的OA账号已在其他设备上登陆，需要重新登陆！", Toast.LENGTH_LONG).show();
				} else if (mParserFailFlag == 3) {
					//注释：显示异常信息
					show_exception_msg_layout.setVisibility(View.VISIBLE);
					// Hides the main content so only the server's message for code "20" stays on
					// screen.
					main_relativeLayout.setVisibility(View.GONE);
					show_exception_msg.setText(messages);
				}
				break;
			case ISOK_ANALYSIS_JSON_MSG:
				// Renders first, then dismisses the dialog; on success the loading dialog is
				// dismissed only here, so it stays up until the page is set up.
				initDataView();
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				break;
			case NET_NO_CONNECTION_MSG:
				// server_status was written by the worker just before it posted this message.
				if ("1".equals(server_status)) {
					Toast.makeText(MattersTodoDetailsActivity.this, R.string.no_net_connection, Constant.TOAST_TIME).show();
				} else {
					Toast.makeText(MattersTodoDetailsActivity.this, R.string.connection_fail, Constant.TOAST_TIME).show();
				}
				break;
			case SHOW_DIALOG_MSG:
				showDialog();
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			case ISOK_APPROVAL_JSON_MSG:
				// isCreate is cleared before a possible reload, so the next item is treated as an
				// ordinary approval unless its own reply sets isCreate again.
				isCreate = "";
				LogManagerControl.ShowLog(TAG, "ISOK_APPROVAL_JSON_MSG,mNextRequestId = "+mNextRequestId, "V");
				mResultCode = RESULT_OK;
				// null, empty and the literal text "null" all mean there is no next item, and the
				// screen closes.
				if (!"null".equals(mNextRequestId) && !TextUtils.isEmpty(mNextRequestId) && mNextRequestId != null) {
					//注释：还有下一条流程，延时后加载下一条
					requestId = mNextRequestId;
					Toast.makeText(MattersTodoDetailsActivity.this, "处理成功，正在进入下一条流程,请稍候...", Constant.TOAST_TIME).show();
					// The 2000 ms delay leaves the success toast visible before requestData shows
					// the loading dialog and fetches the item with the new requestId.
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							requestData();
						}
					}, 2000);
				} else {
					Toast.makeText(MattersTodoDetailsActivity.this, returnMessage, Toast.LENGTH_LONG).show();
					// Returns RESULT_OK with ActivitySource set, so the caller can tell which
					// screen sent the result.
					Intent intent = new Intent();
					intent.putExtra("ActivitySource", "MattersTodoDetailsActivity");
					setResult(mResultCode, intent);
					finish();
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
				break;
			case ISNOT_APPROVAL_ANALYSIS_JSON_MSG:
				// Only flags 1 and 2 give a toast here; releasejson fills returnMessage before it
				// sets flag 1.
				if (mParserFailFlag == 1) {
					Toast.makeText(MattersTodoDetailsActivity.this, returnMessage, Constant.TOAST_TIME).show();
				} else if (mParserFailFlag == 2) {
					Toast.makeText(MattersTodoDetailsActivity.this, "您的OA账号已在其他设备上登陆，需要重新登陆！", Toast.LENGTH_LONG).show();
				}
				break;
			case ISOK_PROCESS_DEPART_WORKFLOWID:
				// Reached once the workflow id for a new request is known, so the detail request
				// goes out with workflowid filled in.
				requestData();
				break;
			case ISOK_REMIDER_JSON_MSG:
				// A successful reminder shows the server's message and closes the screen without
				// calling setResult.
				Toast.makeText(MattersTodoDetailsActivity.this, returnMessage, Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Bottom popup offering camera, album, file or cancel for a file input in the page; built once
	 * and reused.
	 */
	private PopupWindow mFileChoosePop;//popWindow
	/**
	 * Pending upload callback for the single-URI chooser path; it should get a value, null on
	 * cancel, so the page's file input is released.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending callback from onShowFileChooser; it gets an array with one URI, or null.
	 */
	public ValueCallback<Uri[]> mUploadMessageForAndroid5;
	private View mRootView;//Activity根视图
	private View mPopView;//popWindow文件视图

	private String returnMessage = "";
	private String showRejectBtn ="";
	/**
	 * The capture intent and onActivityResult both build the photo path from these two fields, so
	 * a change here moves both sides together.
	 */
	private final String localTempImgDir = "/Solvivo_home/cache/pic_cache";
	private final String localTempImgFileName = "UploadTempImg.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matters_process_details);
		mContext = MattersTodoDetailsActivity.this;
		
		// initView must run before initData, because the request threads read requestId,
		// nextRequestIds and source, which initView copies from the intent.
		initView();
		initData();
	}

	/**
	 * Copies the intent extras into fields, with missing or empty extras stored as "". It also
	 * binds views and click listeners, and hides the action bar for items opened from the done
	 * list.
	 */
	private void initView() {
		// Root content view; the file picker popup is anchored to it.
		mRootView = findViewById(android.R.id.content);
		//注释：接收待阅详情传过来的参数requestId
		if (!TextUtils.isEmpty(getIntent().getStringExtra("requestId"))) {
			requestId = getIntent().getStringExtra("requestId");
		} else {
			requestId = "";
		}
		LogManagerControl.ShowLog(TAG, "requestId=" + requestId, "V");
		// nextRequestIds goes to the server with each detail request, unchanged.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("nextRequestIds"))) {
			nextRequestIds = getIntent().getStringExtra("nextRequestIds");
			LogManagerControl.ShowLog(TAG, "nextRequestIds=" + nextRequestIds, "V");

		} else {
			nextRequestIds = "";
		}

		if (!TextUtils.isEmpty(getIntent().getStringExtra("source"))) {
			source = getIntent().getStringExtra("source");
		} else {
			source = "";
		}

		ImageButton back = (ImageButton) findViewById(R.id.title_left_imageButton);
		back.setBackgroundResource(R.drawable.back_click_file);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		title = (TextView) findViewById(R.id.name_title_main_textView);
		title.setVisibility(View.VISIBLE);

		// 显示异常信息的Layout和TextView
		show_exception_msg_layout = (RelativeLayout) findViewById(R.id.show_exception_msg_layout);
		main_relativeLayout = (RelativeLayout) findViewById(R.id.main_relativeLayout);
		show_exception_msg = (TextView) findViewById(R.id.show_exception_msg);

		// 注释：显示Web页面
		mShowWebpageWv = (CoustomWebView) findViewById(R.id.show_webpage);
		//顶部"请假说明"rlayout
		mApplyLeaveDescriptionRLayout = (MyTextView)findViewById(R.id.name_title_right_textView);
		// The right title button gets its label here; initDataView makes it visible only for new
		// requests.
		mApplyLeaveDescriptionRLayout.setText("请假说明");
		mApplyLeaveDescriptionRLayout.setOnClickListener(this);

		// 注释：同意按钮
		approve = (TextView) findViewById(R.id.approve);
		approve.setOnClickListener(this);

		//发起流程提交审批按钮
		createProcessApproveTv = (TextView) findViewById(R.id.create_process_approve);
		createProcessApproveTv.setOnClickListener(this);

		//发送催办按钮
		mReminderNextNodeLayout = (LinearLayout) findViewById(R.id.reminders_next_node_llayout);
		mReminderNextNodeLayout.setOnClickListener(this);

		// 注释：拒绝/退回按钮
		withdraw = (TextView) findViewById(R.id.withdraw);
		withdraw.setOnClickListener(this);

		//注释：底部layout（"同意""拒绝/退回"）
		if("MattersDoneProcessActivity".equals(source)){
			bottom_layout.setVisibility(View.GONE);
		}else{
			bottom_layout.setVisibility(View.VISIBLE);
		}

		//弹出同意和拒绝的popwindow的背景颜色
		mShadeOfPopLayout = (LinearLayout)findViewById(R.id.detail_shade_popwindow);
	}

	/**
	 * Picks the first call: new requests need the workflow id before the detail request, and all
	 * other sources load the details directly.
	 */
	private void initData() {
		//注释：根据InitiateProcessActivity传来的参数调用不同接口
		if("InitiateProcessActivity".equals(source)){
			requestProceessDepartType();
		}else{
			requestData();
		}
	}

	/**
	 * @注释：部门和流程名称返回属性定义成了数组，现在只用了控股和二手房两个工作流
	 * **/
	private void requestProceessDepartType(){
		// Goes through the handler so the dialog is created and shown on the main thread.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> pairs = new HashMap<String, String>();
					// Fills the app-wide credentials from the "user_data" preferences only when
					// they are empty, so values already held in Constant take precedence.
					if(TextUtils.isEmpty(Constant.ACCESSTOKEN)){
						SharedPreferences userInfoShare = null;
						if(userInfoShare == null){
							userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
						}
						Constant.ACCESSTOKEN = userInfoShare.getString("token","");
					}

					if(TextUtils.isEmpty(Constant.USER_ID)){
						SharedPreferences userInfoShare = null;
						if(userInfoShare == null){
							userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
						}
						Constant.USER_ID = userInfoShare.getString("useId","");
					}

					if(TextUtils.isEmpty(Constant.DEVICEID)){
						Constant.DEVICEID = Utils.getDeviceId(mContext);
					}
					pairs.put("token",Constant.ACCESSTOKEN);
					pairs.put("deviceId",Constant.DEVICEID);
					pairs.put("resourceIdRsa",Constant.USER_ID);
					UtilsLog.e("xxxx","-----新增新办事宜接口-----");
					Gson gson = new Gson();
					String jsonData = gson.toJson(pairs);
					// If encryption throws, this map stays empty and the request is still posted
					// without the parameter.
					Map<String,String> encryptMap = new HashMap<String,String>();
					try {
						String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
						encryptMap.put("OAInterEncryptPara", encryptData);
					} catch (Exception e) {
						e.printStackTrace();
					}

					LogManagerControl.ShowLog(TAG, "deviceId="+Constant.DEVICEID
							+",resourceIdRsa="+Constant.USER_ID, "V");
					String url = Constant.PETFINET_TYPE + Constant.TYPE_PROCESS_DEPART;
					LogManagerControl.ShowLog(TAG, "url= "+url, "V");

					// The reply is compared with two sentinel strings; any other text is handled
					// as a server body.
					String json = "";
					if (Utils.isHaveInternet(mContext)) {
						json = HttpApi.postRequest(url, encryptMap);
					} else {
						// With no connectivity the request is skipped and the same sentinel is
						// used, so one branch handles both cases.
						json = "NO_CONNECTION";
					}
					LogManagerControl.ShowLog(TAG, "json= "+json, "V");
					if ("NO_CONNECTION".equals(json)) {
						server_status = "1";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);

					} else if ("CONNECTION_FAIL".equals(json)) {
						server_status = "2";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);

					} else {
						// On success the dialog stays open: ISOK_PROCESS_DEPART_WORKFLOWID calls
						// requestData, which keeps the dialog until the page renders.
						if (!parseProcessTypeJson(json)) {
							handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						}else{
							handler.sendEmptyMessage(ISOK_PROCESS_DEPART_WORKFLOWID);
						}
					}
				} catch (Exception ex) {
					// Any exception in the thread only dismisses the dialog; no message is shown.
					ex.printStackTrace();
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				}
			}
		}).start();
	}

	/**
	 * Decrypts the reply, parses it into PorcessDepartTypeBean and keeps the NEWOFFICEID of the
	 * first data entry as mWorkFlowId. Returns true only for code "1".
	 */
	private boolean parseProcessTypeJson(String json){
		boolean result = false;
		JSONObject jsonObject;
		// If the reply is not JSON or lacks OAInterEncrypt, json keeps its earlier text and the
		// bean parse below runs on that text.
		try {
			jsonObject = new JSONObject(json);
			json = jsonObject.getString("OAInterEncrypt");
			json = DESUtils.decrypt(json, Constant.APP_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		PorcessDepartTypeBean workFlowIDBean = new PorcessDepartTypeBean();
		workFlowIDBean = JsonParser.json2Bean(json, PorcessDepartTypeBean.class );
		// A null bean returns false and leaves mParserFailFlag unchanged.
		if (workFlowIDBean != null) {
			// Code "1" uses only the first entry of the data list. An empty or null list throws,
			// and the caller's catch then just dismisses the dialog.
			if ("1".equals(workFlowIDBean.getCode())) {
				//注释：控股和二手房两个工作流。
				ProcessTypeBean typeBean=workFlowIDBean.getData().get(0);
				//注释：控股和二手房两个工作流的WorkflowID
				mWorkFlowId = typeBean.getNEWOFFICEID();
				LogManagerControl.ShowLog(TAG, "控股的请假流程还是二手房的请假流程ID = "+mWorkFlowId, "V");
				result = true;

			}  else if ("7".equals(workFlowIDBean.getCode())) {
				// Code "7" dismisses the dialog here, before the handler's own FINISH message, and
				// hands off to Utils.userLogined.
				mParserFailFlag = 2;
				finishDialog();
				Utils.userLogined(this);
				result = false;
			}  else if ("-50".equals(workFlowIDBean.getCode())) {
				// Code "-50" opens the login screen and returns false; the flag is left unchanged.
				Intent intent = new Intent(mContext,LoginActivity.class);
				startActivity(intent);

			}else {
				// Any other code keeps the server's message for the handler's toast.
				mParserFailFlag = 1;
				returnMessage = workFlowIDBean.getMessage();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Fetches the item's details with requestId, nextRequestIds and mWorkFlowId; on success the
	 * handler calls initDataView. This is also the reload path when moving to the next item.
	 */
	private void requestData(){
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> pairs = new HashMap<String, String>();
					pairs.put("requestId",requestId);
					// nextRequestIds is always sent; a null value is changed to "" first.
					if (!StringUtils.isEmpty(nextRequestIds)) {
						pairs.put("nextRequestIds", nextRequestIds);
					} else {
						nextRequestIds = "";
						pairs.put("nextRequestIds", nextRequestIds);
					}
					pairs.put("workflowid", mWorkFlowId);

					LogManagerControl.ShowLog(TAG, "requestData(),nextRequestIds= "+nextRequestIds+",requestId="+requestId, "V");
					if(TextUtils.isEmpty(Constant.ACCESSTOKEN)){
						SharedPreferences userInfoShare = null;
						if(userInfoShare == null){
							userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
						}
						Constant.ACCESSTOKEN = userInfoShare.getString("token","");
					}
					pairs.put("token", Constant.ACCESSTOKEN);
					if(TextUtils.isEmpty(Constant.USER_ID)){
						SharedPreferences userInfoShare = null;
						if(userInfoShare == null){
							userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
						}
						Constant.USER_ID = userInfoShare.getString("useId","");
					}
					if(TextUtils.isEmpty(Constant.DEVICEID)){
						Constant.DEVICEID = Utils.getDeviceId(mContext);
					}
					pairs.put("deviceId",Constant.DEVICEID);
					pairs.put("resourceIdRsa", Constant.USER_ID);
					UtilsLog.e("xxxx","-----流程详情接口-----");
					//使用Google的API，生成加密的json串
					Gson gson = new Gson();
					String jsonData = gson.toJson(pairs);
					Map<String,String> encryptMap = new HashMap<String,String>();
					try {
						String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
						encryptMap.put("OAInterEncryptPara", encryptData);
					} catch (Exception e) {
						e.printStackTrace();
					}

					String url = Constant.PETFINET_TYPE+"app/workflow/AppWfReqDetaillAct.do?method=toRequestDetail";
					LogManagerControl.ShowLog(TAG, "url= "+url, "V");

					String json = "";
					if (Utils.isHaveInternet(mContext)) {
						json = HttpApi.postRequest(url, encryptMap);
					} else {
						json = "NO_CONNECTION";
					}
					LogManagerControl.ShowLog(TAG, "json= "+json, "V");
					if ("NO_CONNECTION".equals(json)) {
						server_status = "1";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);

					} else if ("CONNECTION_FAIL".equals(json)) {
						server_status = "2";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);

					} else {
						// On failure two messages are posted: the handler shows the message picked
						// by the flag, then dismisses the dialog.
						if (!parseDetailsJson(json)) {
							handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						} else {
							handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				}
			}
		}).start();
	}

	/**
	 * Decrypts and parses the detail reply and copies the form, title, next id, button flags and
	 * log into fields for initDataView. Returns true only for codes "1" and "21".
	 */
	private boolean parseDetailsJson(String json){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			json = jsonObject.getString("OAInterEncrypt");
			json = DESUtils.decrypt(json, Constant.APP_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean result = false;
		try {
			DetailsProcessBean detailsProcessBean = new DetailsProcessBean();
			detailsProcessBean = JsonParser.json2Bean(json, DetailsProcessBean.class );
			if (detailsProcessBean != null) {
				mResponseCode = detailsProcessBean.getCode();
				LogManagerControl.ShowLog(TAG, "responseCode="+mResponseCode, "V");
				// Both "1" (actionable) and "21" (already handled) render the form and the log.
				// Only "1" reads the button flags, so for "21" the flags keep the previous item's
				// values.
				if ("1".equals(mResponseCode) || "21".equals(mResponseCode)) {
					if (detailsProcessBean.getData().getNextRequestId() != null) {
						mNextRequestId = detailsProcessBean.getData().getNextRequestId();
					} else {
						mNextRequestId = null;
					}
					formHtml = detailsProcessBean.getData().getFormHtml();
					// 流程走的第几步骤
					titleReqName = detailsProcessBean.getData().getWorkflowInfo().getTitleReqName();
					//流程走到此步骤的状态字段
					titleReqStatus = detailsProcessBean.getData().getWorkflowInfo().getTitleReqStatus();

					//注释：如果是返回成功，进行以一系列相关操作
					if ("1".equals(mResponseCode)) {
						//注释：判断同意，拒绝等是否显示
						showApproveBtn = detailsProcessBean.getData().getWorkflowInfo().getShowApproveBtn();
						showSubmitBtn = detailsProcessBean.getData().getWorkflowInfo().getShowSubmitBtn();
						if("true".equals(showSubmitBtn)){
							code = "2";
						}

						// requestState and isCreate are overwritten only by nonempty values, so an
						// empty field in the reply keeps the previous item's value.
						if(!StringUtils.isEmpty(detailsProcessBean.getData().getWorkflowInfo().getRequestState())){
							mRequestState = detailsProcessBean.getData().getWorkflowInfo().getRequestState();
						}

						if(!StringUtils.isEmpty(detailsProcessBean.getData().getWorkflowInfo().getIsCreate())){
							isCreate = detailsProcessBean.getData().getWorkflowInfo().getIsCreate();
							LogManagerControl.ShowLog(TAG, "isCreate="+isCreate, "V");
						}
						showRejectBtn = detailsProcessBean.getData().getWorkflowInfo().getShowRejectBtn();
						if("true".equals(showApproveBtn)){
							code = "0";
						}
						showPostleBtn = detailsProcessBean.getData().getWorkflowInfo().getShowPostleBtn();
						if("true".equals(showPostleBtn)){
							code = "1";
						}
						// workflowId comes from the detail reply and is what approvalThread and
						// the schedules screen send; it is separate from mWorkFlowId.
						workflowId = detailsProcessBean.getData().getWorkflowInfo().getWorkflowId();

					} else if ("21".equals(mResponseCode)) {//注释：如果是返回"流程已办"

						// Kept for the dialog that initDataView shows for finished items.
						messages = detailsProcessBean.getMessage();

					}

					if(mApprovelistBean == null){
						//注释：审批列表数据
						mApprovelistBean = new ArrayList<DetailsProcessBean.ProcessDataBean.ApproveBean>();
					}
					// The log list is replaced by the reply's list, which may be null;
					// initListView checks for that.
					mApprovelistBean = detailsProcessBean.getData().getWorkflowInfo().getWfReqLogs();
					result = true;
					LogManagerControl.ShowLog(TAG, "showRejectBtn="+showRejectBtn+",showApproveBtn="
							+showApproveBtn+",showSubmitBtn="+showSubmitBtn+",showPostleBtn="+showPostleBtn, "V");

				} else if ("7".equals(detailsProcessBean.getCode())) {
					// Code "7": the toast text tells the user the account was logged in on another
					// device.
					mParserFailFlag = 2;
					finishDialog();
					Utils.userLogined(this);
					result = false;
				} else if ("20".equals(detailsProcessBean.getCode())) {
					// Code "20" sets flag 3, so the handler replaces the screen with this message.
					mParserFailFlag = 3;
					messages = detailsProcessBean.getMessage();
				} else if ("-50".equals(mResponseCode)) {
					// Code "-50" opens the login screen and returns false.
					Intent intent = new Intent(mContext,LoginActivity.class);
					startActivity(intent);
				}else {
					// Other codes set flag 1 without touching returnMessage, so the handler shows
					// the last returnMessage, or the generic retry text if it is blank.
					mParserFailFlag = 1;
					result = false;
				}
			}
		} catch (Exception e) {
			// An exception from a missing nested object leaves result false and the flag
			// unchanged.
			e.printStackTrace();

		}
		return result;
	}

	/**
	 * Sends a reminder for requestId; on success the handler shows the server message and closes
	 * the screen.
	 */
	private void requestReminderData(){
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> pairs = new HashMap<String, String>();
					pairs.put("requestId",requestId);
					
					if(TextUtils.isEmpty(Constant.ACCESSTOKEN)){
						SharedPreferences userInfoShare = null;
						if(userInfoShare == null){
							userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
						}
						Constant.ACCESSTOKEN = userInfoShare.getString("token","");
					}
					pairs.put("token", Constant.ACCESSTOKEN);
					if(TextUtils.isEmpty(Constant.USER_ID)){
						SharedPreferences userInfoShare = null;
						if(userInfoShare == null){
							userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
						}
						Constant.USER_ID = userInfoShare.getString("useId","");
					}
					if(TextUtils.isEmpty(Constant.DEVICEID)){
						Constant.DEVICEID = Utils.getDeviceId(mContext);
					}
					pairs.put("deviceId",Constant.DEVICEID);
					pairs.put("resourceIdRsa", Constant.USER_ID);
					UtilsLog.e("xxxx","-----发送催办接口-----");
					//使用Google的API，生成加密的json串
					Gson gson = new Gson();
					String jsonData = gson.toJson(pairs);
					Map<String,String> encryptMap = new HashMap<String,String>();
					try {
						String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
						encryptMap.put("OAInterEncryptPara", encryptData);
					} catch (Exception e) {
						e.printStackTrace();
					}

					String url = Constant.PETFINET_TYPE+"app/workflow/AppWfReqDetaillAct.do?method=sendReminderNotice";
					LogManagerControl.ShowLog(TAG, "url= "+url, "V");

					String json = "";
					if (Utils.isHaveInternet(mContext)) {
						json = HttpApi.postRequest(url, encryptMap);
					} else {
						json = "NO_CONNECTION";
					}
					LogManagerControl.ShowLog(TAG, "json= "+json, "V");
					if ("NO_CONNECTION".equals(json)) {
						server_status = "1";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);

					} else if ("CONNECTION_FAIL".equals(json)) {
						server_status = "2";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else {
						// Failure uses the shared ISNOT_ANALYSIS_JSON_MSG path, so the toast
						// follows mParserFailFlag as for detail loads.
						if (!isParseReminderJson(json)) {
							handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						} else {
							handler.sendEmptyMessage(ISOK_REMIDER_JSON_MSG);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				}
			}
		}).start();
	}

	/**
	 * Parses the reply with ApprovalBean through the BaseBean type; code "1" stores the message
	 * for the success toast.
	 */
	private boolean isParseReminderJson(String json){
		boolean result = false;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			json = jsonObject.getString("OAInterEncrypt");
			json = DESUtils.decrypt(json, Constant.APP_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		BaseBean bean = new BaseBean();
		bean = JsonParser.json2Bean(json, ApprovalBean.class );
		if (bean != null) {
			if ("1".equals(bean.getCode())) {
				returnMessage = bean.getMessage();
				result = true;
				
			}  else if ("7".equals(bean.getCode())) {
				mParserFailFlag = 2;
				finishDialog();
				Utils.userLogined(this);
				result = false;
			}  else if("-50".equals(bean.getCode())) {
				Intent intent = new Intent(mContext,LoginActivity.class);
				startActivity(intent);
				result = false;
			} else {
				mParserFailFlag = 1;
				returnMessage = bean.getMessage();
				result = false;
			}
		}
		return result;
	}

	private void showDialog() {
		// Created on first use and reused by every request on this screen.
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true,"正在加载，请稍候...");
		}
		myProgressDialog.show();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initDataView() {

		title.setText(titleReqName);

		// 注释：判断底部按钮显不显示及显示内容,
		if (mResponseCode.equals("21")) {
			// Code "21" (already handled) hides every action.
			bottom_layout.setVisibility(View.GONE);

		} else if (mResponseCode.equals("1")) {
			// New request: the description button shows. If submit is allowed, the return button
			// becomes invisible and the submit button appears; otherwise the bar is hidden.
			if("true".equals(isCreate)){
				mApplyLeaveDescriptionRLayout.setVisibility(View.VISIBLE);
				if("true".equals(showSubmitBtn)){
					withdraw.setVisibility(View.INVISIBLE);
					createProcessApproveTv.setVisibility(View.VISIBLE);
				}else{
					bottom_layout.setVisibility(View.GONE);
				}
			}else{
				// All four flags exactly "false": only a pending request keeps the bar, with just
				// the reminder button. For example, four "false" flags with state "0" leave the
				// bar visible, the return button gone and the reminder visible.
				if ("false".equals(showRejectBtn) && "false".equals(showApproveBtn) && "false".equals(showSubmitBtn)
						&& "false".equals(showPostleBtn)) {
					if(!StringUtils.isEmpty(mRequestState)&&"0".equals(mRequestState)){//RequestState为"0"时才显示发送催办
						bottom_layout.setVisibility(View.VISIBLE);//底部的同意按钮，退回按钮都不显示，但是催办的icon需显示，所以显示整个底部布局
						withdraw.setVisibility(View.GONE);
						mReminderNextNodeLayout.setVisibility(View.VISIBLE);
					}else{
						bottom_layout.setVisibility(View.GONE);
					}
					
				}else{
					// Approve shows if any of the approve, submit or postle flags is not exactly
					// "false"; its click sends code, which comes from those same flags.
					if("false".equals(showApproveBtn) && "false".equals(showSubmitBtn) && "false".equals(showPostleBtn)){
						approve.setVisibility(View.INVISIBLE);
					}else{
						approve.setVisibility(View.VISIBLE);
					}
					if("false".equals(showRejectBtn) ){
						withdraw.setVisibility(View.INVISIBLE);
					}else{
						withdraw.setVisibility(View.VISIBLE);
					}
				}
			}
			
		}
		
		if (mShowWebpageWv != null) {
			// Removes child views left in the WebView from an earlier render.
			mShowWebpageWv.removeAllViews();
		}

		WebSettings mWebSettings = null;

		mWebSettings = mShowWebpageWv.getSettings();
		if (mWebSettings == null) {
			mWebSettings = mShowWebpageWv.getSettings();
		}

		// JavaScript runs the page's scripts and the submitform call injected from onClick.
		// Caching is off so each load uses the fresh markup.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDefaultTextEncodingName("utf-8");
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setDatabaseEnabled(false);
		mWebSettings.setAppCacheEnabled(false);

		//注释：将JS方法复写到APP
		if(!StringUtils.isEmpty(isCreate)){
			//注释：JavaScript调用Java
			JavaInvokeJsFunction mJsFunction = new JavaInvokeJsFunction();
			// Exposed to page script under the name "submitform", but only when isCreate is
			// nonempty.
			mShowWebpageWv.addJavascriptInterface(mJsFunction,"submitform");
		}
		if (mShowWebpageWv != null) {

			// Clears what the previous item left behind, so a reload for the next item starts
			// fresh.
			mShowWebpageWv.clearCache(true);
			mShowWebpageWv.clearHistory();
		}

		LogManagerControl.ShowLog(TAG+"HTML========",formHtml, "V");
		// 注释：显示Web页面
		mShowWebpageWv.loadDataWithBaseURL(null, formHtml, "text/html", "utf-8", null);
		//释放formHtml
		formHtml = null;
		// Links in the form carry a JSON object after the first "{", with quotes percent-encoded.
		// The client parses it and opens a native screen instead of navigating.
		mShowWebpageWv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogManagerControl.ShowLog("setWebViewClient()", "shouldOverrideUrlLoading", "V");
				LogManagerControl.ShowLog("setWebViewClient()", "执行了shouldOverrideUrlLoading()，url="+url, "V");
				// 注释：从字符串中截取json

				int braceIndex = url.indexOf("{");
				// A URL without a brace returns false, so the WebView loads it normally.
				if (braceIndex < 0) {
					return false;
				}
				// Example: a URL ending in
				// {%22destination%22:%22getPicUrl%22,%22picurl%22:%22x%22} becomes
				// {"destination":"getPicUrl","picurl":"x"}. Only %22 is decoded; other escapes
				// stay as they are.
				String json = url.substring(braceIndex, url.length());
				// 注释：因为json串中存在" 所以就被WebView编码成%22
				json = json.replaceAll("%22", "\"");

				LogManagerControl.ShowLog("setWebViewClient()", "json="+json, "V");
				SchedulesItemBean itemBean = new SchedulesItemBean();
				itemBean = JsonParser.json2Bean(json, SchedulesItemBean.class);
				if (itemBean != null) {

					String str = itemBean.getDestination();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();//用来存放Url的json串解析成bean
					// getPicUrl opens the photo viewer. The picture URL gets resourceId and
					// deviceId added with "&"; for example, picurl "a?id=1" with user U and device
					// D becomes "a?id=1&resourceId=U&deviceId=D".
					if ("getPicUrl".equals(str)) {

						String picurl = itemBean.getPicurl();
						if(TextUtils.isEmpty(Constant.USER_ID)){
							SharedPreferences userInfoShare = null;
							if(userInfoShare == null){
								userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
							}
							Constant.USER_ID = userInfoShare.getString("useId","");
						}
						if(TextUtils.isEmpty(Constant.DEVICEID)){
							Constant.DEVICEID = Utils.getDeviceId(mContext);
						}

						StringBuilder sb = new StringBuilder();
						sb.append(picurl);
						sb.append("&resourceId=");
						sb.append(Constant.USER_ID);
						sb.append("&deviceId=");
						sb.append(Constant.DEVICEID);
						LogManagerControl.ShowLog(TAG+"========>img",sb.toString(), "V");
						bundle.putString("picurl", sb.toString());
						intent.putExtras(bundle);
						intent.setClass(mContext, MattersDetailsPhotoActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.fade_in,R.anim.fade_out);

					} else {

						// Any other destination opens the schedules screen with the link's detail
						// ids and this item's workflowId and requestId.
						String detailid = itemBean.getDetailid();

						String detaildataid = itemBean.getDetaildataid();

						bundle.putString("destination", str);
						bundle.putString("detailid", detailid);

						bundle.putString("detaildataid", detaildataid);

						bundle.putString("workflowid", workflowId);
						bundle.putString("requestid",requestId);

						bundle.putString("userAction", "requestProcessSchedules");

						intent.putExtras(bundle);
						intent.setClass(mContext, MattersProcessSchedulesActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				}
                // Returns true even when the JSON does not parse, so a URL containing a brace is
                // never loaded in the WebView.
                return true;

			}//注释：shouldOverrideUrlLoading调用结束

			// The page lifecycle callbacks below only log and then call the superclass.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogManagerControl.ShowLog("setWebViewClient()", "onPageFinished", "V");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogManagerControl.ShowLog("setWebViewClient()", "onPageStarted", "V");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogManagerControl.ShowLog("setWebViewClient()", "onReceivedError", "V");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});//注释：WebViewClient()调用结束

		// Sends the page's file inputs to the picker popup; mCurrentTag records which callback
		// type is pending, so onActivityResult answers the right one.
		mShowWebpageWv.setWebChromeClient(new WebChromeClient(){

			//android 3.0之下的调用方法
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mCurrentTag = 0;//置为3.0调用
				LogManagerControl.ShowLog("setWebViewClient()", "调用3.0+-->mCurrentTag" + mCurrentTag, "V");
				// The keyboard is hidden before the popup opens so it does not cover the popup.
				InputSoftKeyboardUtils.hideKeyboard(mShowWebpageWv, mContext);
				chooseFileMethod(uploadMsg);
			}

			//android 3.0到4.1调用的方法
			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				mCurrentTag = 0;//置为3.0调用
				LogManagerControl.ShowLog("setWebViewClient()", "调用3.0+ acceptType-->mCurrentTag" + mCurrentTag, "V");
				InputSoftKeyboardUtils.hideKeyboard(mShowWebpageWv, mContext);
				chooseFileMethod(uploadMsg);
			}

			//android 4.1版本调用的方法
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg,	String acceptType, String capture) {
				LogManagerControl.ShowLog("setWebViewClient()", "调用4.1+ acceptType-->mCurrentTag" + mCurrentTag, "V");
				InputSoftKeyboardUtils.hideKeyboard(mShowWebpageWv, mContext);
				chooseFileMethod(uploadMsg);
			}

			//android 5.0+调用
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
				// Returning true tells the WebView this screen has taken the callback and will
				// answer it later with a value or null.
				mCurrentTag = 1;// 置为5.0调用
				LogManagerControl.ShowLog("setWebViewClient()", "调用5.0+-->mCurrentTag" + mCurrentTag, "V");
				InputSoftKeyboardUtils.hideKeyboard(mShowWebpageWv, mContext);
				openFileChooserImplForAndroid5(uploadMsg);
				return true;
			}

			//网页中调用alert()时触发，"操作成功"时处理结果
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				LogManagerControl.ShowLog("setWebViewClient()", "onJsAlert", "V");
				Log.v("ProcessingWebViewActivity", "JsAlert,message="+message);
				Log.v("ProcessingWebViewActivity", "JsAlert,result="+result);
				Log.v("ProcessingWebViewActivity", "JsAlert,url="+url);
				// A page alert whose text is exactly "操作成功" counts as a successful submit and is
				// handled like ISOK_APPROVAL_JSON_MSG; any other alert gets default handling.
				if ("操作成功".equals(message)) {
					isCreate = "";
					LogManagerControl.ShowLog(TAG, "ISOK_APPROVAL_JSON_MSG,mNextRequestId = "+mNextRequestId, "V");
					mResultCode = RESULT_OK;

					if("null".equals(mNextRequestId)||TextUtils.isEmpty(mNextRequestId) || mNextRequestId == null){
						// returnMessage may still hold text from an earlier action on this screen;
						// it is shown only when nonempty.
						if(!StringUtils.isEmpty(returnMessage)){
							Toast.makeText(MattersTodoDetailsActivity.this,returnMessage, 10).show();
						}

						Intent intent = new Intent();
						intent.putExtra("ActivitySource", "MattersTodoDetailsActivity");
						setResult(mResultCode, intent);
						finish();
				        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				        Toast.makeText(MattersTodoDetailsActivity.this, "处理成功", Constant.TOAST_TIME).show();
					}else{
						// Moves to the next item after the same 2000 ms delay used by the
						// handler's success branch.
						requestId = mNextRequestId;
						Toast.makeText(MattersTodoDetailsActivity.this,"处理成功，正在进入下一条流程,请稍候...", Constant.TOAST_TIME).show();
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								requestData();
							}
						}, 2000);
					}
					// Returning true stops the WebView from showing its own alert dialog.
					return true;

				}else{
					return super.onJsAlert(view, url, message, result);
				}

			}

			//网页中调用confirm()时触发
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				// Confirm and prompt only log and then use the superclass handling.
				LogManagerControl.ShowLog("setWebViewClient()", "onJsConfirm", "V");
				return super.onJsConfirm(view, url, message, result);
			}

			//网页中调用prompt()时触发
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				LogManagerControl.ShowLog("setWebViewClient()", "onJsPrompt", "V");
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

		});//注释：webChromeClient()调用结束

		// For a finished item, the server message is shown in a CustomAlertDialog built with
		// handler and the tag 21.
		if(!StringUtils.isEmpty(messages) && mResponseCode.equals("21")){
			CustomAlertDialog dialog = new CustomAlertDialog(mContext, handler,21,"",messages,1);
			dialog.show();
		}
	}

	@SuppressLint("ResourceAsColor")
	private void initListView() {
		if (mApprovelistBean != null) {
			int nodeNum = mApprovelistBean.size();
			if (nodeNum !=0) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				for (int i = 0; i < nodeNum; i++) {

					View subView = inflater.inflate(R.layout.listitem_workflow, null);

					View topView = subView.findViewById(R.id.item_top_view);
					ImageView approveStateIv = (ImageView) subView.findViewById(R.id.approve_state_img);
					View bottomView = subView.findViewById(R.id.item_bottom_view);
					TextView approveNameTv = (TextView) subView.findViewById(R.id.workflow_name);
					TextView approveRemarkTv = (TextView) subView.findViewById(R.id.workflow_reason);
					TextView approveTimeTv = (TextView) subView.findViewById(R.id.workflow_time);
					TextView approveRemideTv = (TextView) subView.findViewById(R.id.workflow_approval_remide);
					ImageView approveNodeTypeIv = (ImageView) subView.findViewById(R.id.workflow_approval_node_img);

					DetailsProcessBean.ProcessDataBean.ApproveBean approveBean = mApprovelistBean.get(i);
					if (approveBean != null) {

						String subitSign = approveBean.getLOGTYPE();//审批处理状态
						String submitType = approveBean.getTYPENAME();//提交类型
						// Date and time are joined with a space; a null part shows as the text
						// "null".
						String operateTime = approveBean.getOPERATEDATE()+" "+approveBean.getOPERATETIME();//处理时间
						String operatorName = approveBean.getOPERATORNAME();//审批人

						String approveRemark = approveBean.getREMARK();
						String approveRemide = approveBean.getTIPINFO();
						String approveNodeType = approveBean.getISMOBILE();
						LogManagerControl.ShowLog("未操作节点getView", "approveRemark=" + approveRemark, "V");
						String nodeMarker = approveBean.getNODENAME();

						if (nodeNum == 1) {//注释：只有1条记录

							// A single entry has no connector above it. ISMOBILE "-1" skips the
							// tip and the node icon.
							topView.setVisibility(View.INVISIBLE);
							approveNameTv.setText(operatorName+"（"+nodeMarker+"）"+submitType);
							if (approveRemark != null) {
								approveRemarkTv.setText(Html.fromHtml(approveRemark));//注释：此处显示流程内容,approveRemark
							} else {
								approveRemarkTv.setVisibility(View.GONE);
							}
							approveTimeTv.setText(operateTime);
							if("-1".equals(approveNodeType)){

							}else{
								if(!StringUtils.isEmpty(approveRemide)){
									approveRemideTv.setVisibility(View.VISIBLE);
									approveRemideTv.setText(approveRemide);
								}
								// ISMOBILE "0" picks the PC icon and "2" the mobile icon; any
								// other value leaves the icon hidden.
								if("0".equals(approveNodeType)){
									approveNodeTypeIv.setVisibility(View.VISIBLE);
									approveNodeTypeIv.setBackgroundResource(R.drawable.approval_node_pc);
								}
								if("2".equals(approveNodeType)){
									approveNodeTypeIv.setVisibility(View.VISIBLE);
									approveNodeTypeIv.setBackgroundResource(R.drawable.approval_node_mobile);
								}
							}
						} else if (nodeNum >1&& i== nodeNum-1) {//注释:大于等于2条记录

							// The last of several entries has no connector below it and always
							// gets its tip and icon checks.
							bottomView.setVisibility(View.INVISIBLE);
							approveNameTv.setText(operatorName+"（"+nodeMarker+"）"+submitType);
							if (approveRemark != null) {
								approveRemarkTv.setText(Html.fromHtml(approveRemark));//注释：此处显示流程内容,approveRemark
							} else {
								approveRemarkTv.setVisibility(View.GONE);
							}
							approveTimeTv.setText(operateTime);
							//注释：提示信息不为空时才显示
							if (!StringUtils.isEmpty(approveRemide)) {
								approveRemideTv.setVisibility(View.VISIBLE);
								approveRemideTv.setText(approveRemide);
							}
							if("0".equals(approveNodeType)){
								approveNodeTypeIv.setVisibility(View.VISIBLE);
								approveNodeTypeIv.setBackgroundResource(R.drawable.approval_node_pc);
							}
							if("2".equals(approveNodeType)){
								approveNodeTypeIv.setVisibility(View.VISIBLE);
								approveNodeTypeIv.setBackgroundResource(R.drawable.approval_node_mobile);
							}
						} else if (nodeNum > 1 && i == 0) {//注释:大于等于2条记录

							// The first of several has no connector above. A LOGTYPE "-1" entry is
							// drawn as the pending node: the name and time texts are emptied and
							// shrunk, and the operator and node show in red.
							topView.setVisibility(View.INVISIBLE);
							if("-1".equals(subitSign)){//注释：-1表示未审批节点
								approveStateIv.setBackgroundResource(R.drawable.process_wait_operat);
								approveNameTv.setText("");
								approveNameTv.setTextSize(4);
								approveRemarkTv.setText(operatorName+"（"+nodeMarker+"）");
								approveRemarkTv.setTextSize(14);
								approveRemarkTv.setSingleLine();
								approveRemarkTv.setTextColor(getResources().getColor(R.color.red_background_df3031));
								approveTimeTv.setText("");
								approveTimeTv.setTextSize(0);
							}else{
								if("3".equals(subitSign)){//注释：为3表示退回的节点
									approveStateIv.setBackgroundResource(R.drawable.process_negative_withdraw);
								}
								approveNameTv.setText(operatorName+"（"+nodeMarker+"）"+submitType);
								if (approveRemark != null) {
									approveRemarkTv.setText(Html.fromHtml(approveRemark));//注释：此处显示流程内容,approveRemark
								} else {
									approveRemarkTv.setVisibility(View.GONE);
								}
								approveTimeTv.setText(operateTime);
							}
							if("-1".equals(approveNodeType)){

							}else{
								if(!StringUtils.isEmpty(approveRemide)){
									approveRemideTv.setVisibility(View.VISIBLE);
									approveRemideTv.setText(approveRemide);
								}
								if("0".equals(approveNodeType)){
									approveNodeTypeIv.setVisibility(View.VISIBLE);
									approveNodeTypeIv.setBackgroundResource(R.drawable.approval_node_pc);
								}
								if("2".equals(approveNodeType)){
									approveNodeTypeIv.setVisibility(View.VISIBLE);
									approveNodeTypeIv.setBackgroundResource(R.drawable.approval_node_mobile);
								}
							}

						} else {//注释:大于等于2条记录

							// Middle rows: LOGTYPE "3" changes only the state icon; the texts are
							// set the same way in both branches.
							if("3".equals(subitSign)){//注释：为3表示退回的节点
								approveStateIv.setBackgroundResource(R.drawable.process_negative_withdraw);
								approveNameTv.setText(operatorName+"（"+nodeMarker+"）"+submitType);
								if (approveRemark != null) {
									approveRemarkTv.setText(Html.fromHtml(approveRemark));//注释：此处显示流程内容,approveRemark
								} else {
									approveRemarkTv.setVisibility(View.GONE);
								}
								approveTimeTv.setText(operateTime);
							}else{
								approveNameTv.setText(operatorName+"（"+nodeMarker+"）"+submitType);
								if (approveRemark != null) {
									approveRemarkTv.setText(Html.fromHtml(approveRemark));//注释：此处显示流程内容,approveRemark
								} else {
									approveRemarkTv.setVisibility(View.GONE);
								}
								approveTimeTv.setText(operateTime);
							}
							//注释：提示信息不为空时才显示
							if (!StringUtils.isEmpty(approveRemide)) {
								approveRemideTv.setVisibility(View.VISIBLE);
								approveRemideTv.setText(approveRemide);
							}

							if("0".equals(approveNodeType)){
								approveNodeTypeIv.setVisibility(View.VISIBLE);
								approveNodeTypeIv.setBackgroundResource(R.drawable.approval_node_pc);
							}
							if("2".equals(approveNodeType)){
								approveNodeTypeIv.setVisibility(View.VISIBLE);
								approveNodeTypeIv.setBackgroundResource(R.drawable.approval_node_mobile);
							}

						}
					}
				}
			}
		}
	}

	private void finishDialog() {
		// Dismisses only while the dialog is showing, so the repeated FINISH_DIALOG_MSG posts from
		// many paths do nothing more.
		if (myProgressDialog != null&&myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		LogManagerControl.ShowLog(TAG, "titleReqStatus="+titleReqStatus, "V");
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			Intent intent = new Intent();
			// Back in the title bar returns mResultCode, which is RESULT_OK if an action succeeded
			// earlier.
			setResult(mResultCode, intent);

			onBackPressed();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
			
		case R.id.withdraw://退回按钮
			// Return: the popup opens and operate code "3" is stored; on confirm, approvalThread
			// reads it back as logtype.
			showPopupWindow("填写退回意见", "");

			String userCode = "3";
			SharedPrefUtils.getInstance().saveOperateCode(mContext, userCode);
			break;

		case R.id.approve://同意按钮
			showPopupWindow("填写批准意见", "");
			// Approve stores code, which parseDetailsJson derived from the flags.
			SharedPrefUtils.getInstance().saveOperateCode(mContext, code);

			break;
		case R.id.create_process_approve://发起流程提交审批

			// For new requests only: runs the page's submitform function with the device id, user
			// id and token as string arguments. Success later arrives as an alert of "操作成功",
			// handled in onJsAlert.
			if(!StringUtils.isEmpty(isCreate) && "true".equals(isCreate)){
				LogManagerControl.ShowLog(TAG, "onClick(),原生调用JS", "V");
				if(TextUtils.isEmpty(Constant.ACCESSTOKEN)){
					SharedPreferences userInfoShare = null;
					if(userInfoShare == null){
						userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					}
					Constant.ACCESSTOKEN = userInfoShare.getString("token","");
				}
				if(TextUtils.isEmpty(Constant.USER_ID)){
					SharedPreferences userInfoShare = null;
					if(userInfoShare == null){
						userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					}
					Constant.USER_ID = userInfoShare.getString("useId","");
				}
				if(TextUtils.isEmpty(Constant.DEVICEID)){
					Constant.DEVICEID = Utils.getDeviceId(mContext);
				}

				// For example, device D, user U and token T give
				// javascript:submitform('D','U','T').
				String injectJs = "javascript:submitform('"+Constant.DEVICEID+"','"+Constant.USER_ID+"','"+Constant.ACCESSTOKEN+"')";
				mShowWebpageWv.loadUrl(injectJs);
			}
			break;
		case R.id.reminders_next_node_llayout://发送催办按钮

			requestReminderData();
			break;
		case R.id.name_title_right_textView://请假说明

			LogManagerControl.ShowLog(TAG, "onClick,R.id.apply_leave_descriptions", "V");
			Intent descriptionIntent = new Intent();
			Bundle descriptionBundle = new Bundle();

			descriptionBundle.putString("userAction","requestProcessDescription");
			// The description screen gets mWorkFlowId, which is filled only for new requests.
			descriptionBundle.putString("workflowid",mWorkFlowId);
			descriptionIntent.putExtras(descriptionBundle);
			descriptionIntent.setClass(mContext, MattersProcessSchedulesActivity.class);

			this.startActivity(descriptionIntent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
			
		case R.id.approve_withdraw_cancel://同意按钮的取消按钮和退回的取消按钮
			// Cancel hides the keyboard and the popup and sends nothing.
			InputSoftKeyboardUtils.hideKeyboard(mApprovalView, mContext);
			hidePopwindowView();
			break;
		case R.id.approve_withdraw_confirm://同意按钮的确定按钮
			InputSoftKeyboardUtils.hideKeyboard(mApprovalView, mContext);
			// Confirm closes the popup first; the remark stays in reason, which approvalThread
			// reads.
			hidePopwindowView();
			approvalThread();
			break;
		}
	}

	private void hidePopwindowView(){
		mShadeOfPopLayout.setVisibility(View.GONE);
		if (mShowPopwindow != null){
			mShowPopwindow.dismiss();//取消退回窗口
		}
	}

	/**
	 * Posts the approve or return action. It sends logtype from the stored operate code, the
	 * remark URL-encoded as UTF-8, workflowId, requestId and the credentials, through
	 * HttpUtils.postEncryptParams.
	 */
	private void approvalThread(){
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if(TextUtils.isEmpty(Constant.ACCESSTOKEN)){
						SharedPreferences userInfoShare = null;
						if(userInfoShare == null){
							userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
						}
						Constant.ACCESSTOKEN = userInfoShare.getString("token","");
					}
					String longTicket = Constant.ACCESSTOKEN;

					Map<String, String> pairs = new HashMap<String, String>();
					String operCode = SharedPrefUtils.getInstance().getOperateCode(MattersTodoDetailsActivity.this);
					// If no operate code is stored, the dialog is dismissed and nothing is sent.
					if(StringUtils.isEmpty(operCode)){
						LogManagerControl.ShowLog(TAG, "Sharepref文件存储的OperateCode为空，operCode="+operCode, "V");
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					}else{

						if(TextUtils.isEmpty(Constant.DEVICEID)){
							Constant.DEVICEID = Utils.getDeviceId(mContext);
						}
						if(TextUtils.isEmpty(Constant.USER_ID)){
							SharedPreferences userInfoShare = null;
							if(userInfoShare == null){
								userInfoShare = mContext.getSharedPreferences("user_data", Context.MODE_PRIVATE);
							}
							Constant.USER_ID = userInfoShare.getString("useId","");
						}

						pairs.put("logtype", operCode);
						LogManagerControl.ShowLog(TAG, "logtype="+operCode, "V");
						pairs.put("deviceId", Constant.DEVICEID);
						LogManagerControl.ShowLog(TAG, "deviceId="+Constant.DEVICEID, "V");
						pairs.put("resourceIdRsa", Constant.USER_ID);
						LogManagerControl.ShowLog(TAG, "resourceIdRsa="+Constant.USER_ID, "V");
						pairs.put("token", Constant.ACCESSTOKEN);
						pairs.put("workflowId", workflowId);
						LogManagerControl.ShowLog(TAG, "workflowId="+workflowId, "V");
						pairs.put("requestId", requestId);
						LogManagerControl.ShowLog(TAG, "requestId="+requestId, "V");
						// The remark is URL-encoded before it goes into the JSON; for example, "同意
						// ok" becomes "%E5%90%8C%E6%84%8F+ok".
						pairs.put("remark", URLEncoder.encode(reason.getText().toString(), "UTF-8"));
						LogManagerControl.ShowLog(TAG, "remark="+URLEncoder.encode(reason.getText().toString(), "UTF-8"), "V");
						pairs.put("longTicket", longTicket);
						// 注释：url
						String url = Constant.PETFINET_TYPE + Constant.APPROVAL;
						LogManagerControl.ShowLog(TAG, "url="+url, "V");

						//使用Google的API，生成加密的json串
						Gson gson = new Gson();
						String jsonData = gson.toJson(pairs);
						List<NameValuePair> mlist = new ArrayList<NameValuePair>();
						Map<String,String> encryptMap = new HashMap<String,String>();

						try {
							String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
							mlist.add(new BasicNameValuePair("OAInterEncryptPara", encryptData));
						} catch (Exception e) {
							e.printStackTrace();
						}

						String json = HttpUtils.postEncryptParams(MattersTodoDetailsActivity.this, url, mlist);
						LogManagerControl.ShowLog(TAG, "json="+json, "V");
						if ("NO_CONNECTION".equals(json)) {
							server_status = "1";
							handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);

						} else if ("CONNECTION_FAIL".equals(json)) {
							server_status = "2";
							handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);

						} else {

							if (!releasejson(json)) {
								handler.sendEmptyMessage(ISNOT_APPROVAL_ANALYSIS_JSON_MSG);
								handler.sendEmptyMessage(FINISH_DIALOG_MSG);
							} else {
								// On success the dialog is dismissed first; then the handler shows
								// the toast and either moves to the next item or finishes.
								handler.sendEmptyMessage(FINISH_DIALOG_MSG);
								handler.sendEmptyMessage(ISOK_APPROVAL_JSON_MSG);
							}
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				}
			}
		}).start();
	}

	/**
	 * Parses the approval reply. Code "1" stores the message for the success toast; other codes
	 * set the flag and the message used by ISNOT_APPROVAL_ANALYSIS_JSON_MSG.
	 */
	private boolean releasejson(String json){
		boolean result = false;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			json = jsonObject.getString("OAInterEncrypt");
			json = DESUtils.decrypt(json, Constant.APP_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		ApprovalBean approvalBean = new ApprovalBean();
		approvalBean = JsonParser.json2Bean(json, ApprovalBean.class );
		if (approvalBean != null) {
			if ("1".equals(approvalBean.getCode())) {
				returnMessage = approvalBean.getMessage();
				result = true;
			}  else if ("7".equals(approvalBean.getCode())) {
				mParserFailFlag = 2;
				finishDialog();
				Utils.userLogined(this);
				result = false;
			} else if ("-50".equals(approvalBean.getCode())) {
				Intent intent = new Intent(mContext,LoginActivity.class);
				startActivity(intent);
				result = false;
			} else {
				mParserFailFlag = 1;
				returnMessage = approvalBean.getMessage();
				result = false;
			}
		}
		return result;
	}

	/***
	 * 显示popupwindow，让用户填写审批或退回意见
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void showPopupWindow(String title,String defaultContent) {

		// The view and the window are created once. The listeners, title and text are reset on
		// each show, and reason is bound again to the same EditText.
		if (mApprovalView == null) {
			mApprovalView = LayoutInflater.from(this).inflate(R.layout.popupwindow_approval_view, null);
		}
		if (mShowPopwindow == null) {
			mShowPopwindow = new PopupWindow(mApprovalView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// 注释：显示半透明状态
		mShadeOfPopLayout.setVisibility(View.VISIBLE);

		// 注释:取消按钮
		TextView userCancelTv = (TextView) mApprovalView.findViewById(R.id.approve_withdraw_cancel);
		userCancelTv.setOnClickListener(this);
		TextView dlgTitleTv = (TextView) mApprovalView.findViewById(R.id.remind_approve_withdraw);
		dlgTitleTv.setText(title);

		// 注释:确认按钮
		mUserConfirmTv = (TextView) mApprovalView.findViewById(R.id.approve_withdraw_confirm);
		mUserConfirmTv.setOnClickListener(this);

		reason = (EditText) mApprovalView.findViewById(R.id.approver_remark);
		reason.setText(defaultContent);
		// Puts the caret at the end of the default text; both callers pass "".
		reason.setSelection(defaultContent.length());
		
		// Focusable so the EditText can take input; ADJUST_RESIZE keeps the box above the
		// keyboard.
		mShowPopwindow.setFocusable(true);
		mShowPopwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mShowPopwindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		mShowPopwindow.setBackgroundDrawable(new BitmapDrawable());
		mShowPopwindow.update();
		mShowPopwindow.showAtLocation(mApprovalView, Gravity.BOTTOM, 0, 0);
		// Touching the popup's root view hides the keyboard, the popup and the shade; returning
		// false lets the touch go on to other handlers.
		mApprovalView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputSoftKeyboardUtils.hideKeyboard(mApprovalView, mContext);
				if (mShowPopwindow != null&&mShowPopwindow.isShowing()) {
					mShadeOfPopLayout.setVisibility(View.GONE);
					mShowPopwindow.dismiss();
				}
				return false;
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back with the picker popup open cancels the pending upload by passing null to both
		// callbacks, and the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mFileChoosePop != null && mFileChoosePop.isShowing()) {
				mFileChoosePop.dismiss();
				if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
				if (mUploadMessageForAndroid5 != null) {
                    mUploadMessageForAndroid5.onReceiveValue(null);
                }
			} else {
				Intent intent = new Intent();
				// Otherwise the screen leaves with mResultCode, as the title back button does.
				setResult(mResultCode, intent);

				onBackPressed();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
			result = true;
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy(){
		// Deletes the WebView database files, detaches the view from its parent and destroys it,
		// all before super.onDestroy.
		if(mShowWebpageWv!=null){
			LogManagerControl.ShowLog(TAG, "excute onDestroy()", "V");
			//注释：清空数据库
			mContext.deleteDatabase("webview.db");
			mContext.deleteDatabase("webviewCache.db");
			
			//注释：手动从父布局中移除WebView
			ViewGroup parent = (ViewGroup) mShowWebpageWv.getParent(); 
			if (parent != null) { 
				parent.removeView(mShowWebpageWv); 
			}
			//注释：移除WebView
			mShowWebpageWv.removeAllViews();
			//注释：销毁WebView
			mShowWebpageWv.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.e("TAG", "" + intent);
		Uri result = null;
		// A cancel from any picker answers both pending callbacks with null, so the page's file
		// input is released.
		if(resultCode == RESULT_CANCELED) {//取消回传，回传null值
		    if (null != mUploadMessage) {
		        mUploadMessage.onReceiveValue(null);
		    }
		    if (null != mUploadMessageForAndroid5) {
		        mUploadMessageForAndroid5.onReceiveValue(null);
		    }
		}else if (requestCode == FILECHOOSER_RESULTCODE) {
		    // mCurrentTag picks which callback gets the chosen URI; the array callback gets a
		    // one-element array.
		    if (mCurrentTag == 0) {
		        if (null != mUploadMessage) {
					result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
					Log.e("TAG", "处理文件返回结果");
		            mUploadMessage.onReceiveValue(result);
		            mUploadMessage = null;
		        }
		    }else if(mCurrentTag == 1) {
				if (null != mUploadMessageForAndroid5) {
					result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
					Log.e("TAG", "处理5.0以上文件返回结果");
					mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
					mUploadMessageForAndroid5 = null;
				}
			}
		}else if(resultCode == RESULT_OK && requestCode == ALBUM){
			// An album pick follows the same routing as a file pick.
			if (mCurrentTag == 0) {
				if (null != mUploadMessage) {
					result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
					Log.e("TAG", "处理相册返回结果");
					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
				}
			}else if(mCurrentTag == 1){
				result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				Log.e("TAG", "处理5.0以上相册返回结果");
				mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
				mUploadMessageForAndroid5 = null;
			}
		}else if (resultCode == RESULT_OK && requestCode == CAPTURE) {//拍照的回调

			// Reads back the file that the capture intent was told to write.
			File f1 = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName);
			String imgPath_CAPTURE = Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName;
			try {
				Bitmap bitmap_CAPTURE;
				Matrix matrix = null;
				try {
					ExifInterface exifInterface = new ExifInterface(Environment.getExternalStorageDirectory() + "/" + localTempImgDir + "/" + localTempImgFileName);
					String degreeStr = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
					// EXIF orientation 6 gets a 90 degree rotation. Any other value, or a failed
					// read, leaves matrix null and the image unrotated.
					if ("6".equals(degreeStr)) {
						matrix = new Matrix();
						matrix.setRotate(90);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first pass reads only the dimensions, so the sample size is chosen before
				// any pixels are decoded.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imgPath_CAPTURE, opts);
				opts.inSampleSize = ChatFileCacheManager.getInstance().computeSampleSize(opts, -1, 307200);
				opts.inJustDecodeBounds = false;
				bitmap_CAPTURE = BitmapFactory.decodeFile(imgPath_CAPTURE, opts);
				if (matrix != null && bitmap_CAPTURE != null) {
					Bitmap newBitmap = Bitmap.createBitmap(bitmap_CAPTURE, 0, 0, bitmap_CAPTURE.getWidth(), bitmap_CAPTURE.getHeight(), matrix, true);
					// createBitmap can return the source itself, so the source is recycled only
					// when a new bitmap was made.
					if (bitmap_CAPTURE != newBitmap) {
						bitmap_CAPTURE.recycle();
						bitmap_CAPTURE = newBitmap;
					}
				}

				// The copy is written as JPEG at quality 90 into the cache manager's small-image
				// folder; an empty name skips writing and answering.
				String imgName = ChatFileCacheManager.getInstance().createImgFile();
				String imgFilePath = ChatFileCacheManager.getInstance().getSmallImgPath() + File.separator + imgName;

				//用自己提供的文件缓存地址创建imgFile文件
				if (!TextUtils.isEmpty(imgName)) {
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(imgFilePath);

						if (bitmap_CAPTURE!=null) {
							bitmap_CAPTURE.compress(Bitmap.CompressFormat.JPEG, 90 , fos);
						}
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException ignored) {
							}
						}
						// After a write error the method returns before any callback is answered.
						return;
					}
					// insertImage returns a content URI string for the new image, and that URI is
					// what the page callback receives.
					String url = MediaStore.Images.Media.insertImage(getContentResolver(), imgFilePath, null, null);
					Uri u = Uri.parse(url);

					//回传拍照结果
					if (mCurrentTag == 0) {
						Log.e("TAG", "处理拍照返回结果");
						mUploadMessage.onReceiveValue(u);
						mUploadMessage = null;

					} else if (mCurrentTag == 1) {
						Log.e("TAG", "处理5.0以上拍照返回结果");
						mUploadMessageForAndroid5.onReceiveValue(new Uri[]{u});
						mUploadMessageForAndroid5 = null;

					}
				}
			} catch (Exception e3) {
				e3.printStackTrace();
			}

		}
	}

	/**
	 * Keeps the single-URI callback, builds the picker popup once and binds its buttons again. It
	 * then shows the popup at the bottom of the root view and dims the window to 0.7 until
	 * dismissal sets it back to 1.0.
	 */
	public void chooseFileMethod(ValueCallback<Uri> uploadMsg) {
		mUploadMessage = uploadMsg;
		if(mFileChoosePop == null){
			mPopView = LayoutInflater.from(this).inflate(R.layout.popupwindow_file_view, null);
			mFileChoosePop = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		FileShareClickListener onClickListener = new FileShareClickListener();
		mPopView.findViewById(R.id.tv_photoGraph).setOnClickListener(onClickListener);
		mPopView.findViewById(R.id.tv_photoAlbum).setOnClickListener(onClickListener);
		mPopView.findViewById(R.id.tv_file).setOnClickListener(onClickListener);
		mPopView.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);

		mFileChoosePop.setFocusable(true);
		mFileChoosePop.setAnimationStyle(R.style.mypopwindow_anim_style);
		mFileChoosePop.update();
		mFileChoosePop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
		mFileChoosePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
				mFileChoosePop.dismiss();

			}
		});
		backgroundAlpha(0.7f);
	}

	/**
	 * 背景半透明
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// An alpha of 0.7 draws the whole window at 70% opacity behind the popup; 1.0 restores it.
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
		// Same popup as chooseFileMethod, but it keeps the array callback instead.
		mUploadMessageForAndroid5 = uploadMsg;
		if(mFileChoosePop == null){
			mPopView = LayoutInflater.from(this).inflate(R.layout.popupwindow_file_view, null);
			mFileChoosePop = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		FileShareClickListener onClickListener = new FileShareClickListener();
		mPopView.findViewById(R.id.tv_photoGraph).setOnClickListener(onClickListener);
		mPopView.findViewById(R.id.tv_photoAlbum).setOnClickListener(onClickListener);
		mPopView.findViewById(R.id.tv_file).setOnClickListener(onClickListener);
		mPopView.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);

		mFileChoosePop.setFocusable(true);
		mFileChoosePop.setAnimationStyle(R.style.mypopwindow_anim_style);
		mFileChoosePop.update();
		mFileChoosePop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
		mFileChoosePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
		        mFileChoosePop.dismiss();
			}
		});
		backgroundAlpha(0.7f);
	}

	private class FileShareClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Closes the popup first; its dismiss listener sets the window alpha back to 1.0.
			if(mFileChoosePop.isShowing()){
		        mFileChoosePop.dismiss();
		    }
			switch (v.getId()){
			case R.id.tv_photoGraph:
				// The camera needs mounted external storage because the photo goes to
				// localTempImgDir there; without it nothing is launched and the callback stays
				// pending.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        File dir = new File(Environment.getExternalStorageDirectory() + "/" + localTempImgDir);
                        if(!dir.exists()) {
                        	dir.mkdirs();
                        }
                        Intent intent_capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File f = new File(dir,localTempImgFileName);
                        Uri u = Uri.fromFile(f);
                        intent_capture.putExtra("orientation", 0);
                        // EXTRA_OUTPUT makes the camera write the full image to the temp file that
                        // the CAPTURE branch reads.
                        intent_capture.putExtra(MediaStore.EXTRA_OUTPUT, u);
                        startActivityForResult(intent_capture, CAPTURE);
                    } catch(ActivityNotFoundException ex) {
                        LogManagerControl.ShowLog("", "手机无SD卡,该功能无法使用", "V");
                    }
                } else {
                    LogManagerControl.ShowLog("", "手机无SD卡,该功能无法使用", "V");
                }
				break;
			case R.id.tv_photoAlbum:
				Intent intent_album = new Intent(Intent.ACTION_GET_CONTENT);
				intent_album.setType("image/*"); //选择图片
				intent_album.addCategory(Intent.CATEGORY_OPENABLE);
				try {
					startActivityForResult(Intent.createChooser(intent_album, "请选择一个要上传的图片"), ALBUM);
				} catch(ActivityNotFoundException ex) {
				}
				break;
			case R.id.tv_file:

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				try {
					// If no app can handle the request, a toast asks the user to install a file
					// manager.
					startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"), FILECHOOSER_RESULTCODE);
				} catch(ActivityNotFoundException ex) {
	    			Toast.makeText(MattersTodoDetailsActivity.this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
	    		}
				break;
			case R.id.tv_cancel:
				//由于没有调用setResult,所以只需要通过mUploadMessage(ForAndroid5).onReceiveValue,返回null值,
				//Android中的JAVA层就会返回给WEB层一个null.
				if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(null);
                }
				if (null != mUploadMessageForAndroid5) {
                    mUploadMessageForAndroid5.onReceiveValue(null);
                }

				if(mFileChoosePop.isShowing()){
			        mFileChoosePop.dismiss();
			    }
				break;
			default:
				// Any other id answers only the single-URI callback.
				if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(null);
                }
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config){
        // Only calls the superclass; nothing here reloads the page or resets fields.
        super.onConfigurationChanged(config);
    }
}
