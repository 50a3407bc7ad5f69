/*
 * Displays one workflow request as a server-supplied HTML form in a WebView and lets the user
 * approve it, return it or, for a draft, submit it, then moves on to the next pending request.
 * onCreate reads the intent extras, then initData either looks up a workflow id first
 * (requestProceessDepartType) or goes straight to requestData. Each request runs on a worker
 * thread, sends JSON encrypted with DESUtils, parses the reply into fields and posts a message
 * code to the main-thread handler, which reads those fields to update the screen. Approval goes
 * through a popup, an operate code kept in SharedPrefUtils, and approvalThread. File inputs in the
 * form are answered through a chooser popup and onActivityResult.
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
import android.net.http.SslError;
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
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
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
 * One OnClickListener implementation serves several views: the title back button, the
 * leave-description link, the approve, withdraw and submit buttons, and the two buttons of the
 * approval popup. onClick tells them apart by view id. Network work runs on plain worker threads
 * that write results into the fields below and then post a message code to handler, so any field
 * read in handleMessage must be assigned before that message is sent.
 */
public class InitiateProcessActivity extends InitActivity implements View.OnClickListener {


	private static final String TAG = "InitiateProcessActivity";
	/**
	 * Request codes handed to startActivityForResult by FileShareClickListener and matched again
	 * in onActivityResult: 1 for the generic file picker, 2 for the camera and 3 for the image
	 * album.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 0;
	private static final int CAPTURE = 2;
	private static final int ALBUM = 3;

	private Context mContext;
	private TextView title;
	private TextView show_exception_msg;// 显示异常的信息
	private RelativeLayout show_exception_msg_layout;// 异常的布局
	private RelativeLayout main_relativeLayout;// 整个布局

	private MyProgressDialog myProgressDialog;

	/**
	 * Set by a worker thread just before it posts NET_NO_CONNECTION_MSG, and read by the handler
	 * to choose the toast: "1" means no network, "3" means timeout, and anything else gets the
	 * generic connection-failure text.
	 */
	private String server_status = "2";// 网络连接状态。默认为2：服务器连接异常。
	private TextView approve;// 审批
	private TextView withdraw;// 退回
	private TextView createProcessApproveTv;// 创建流程审批
	private RelativeLayout bottom_layout;// 包含底部审批和退回等的布局
	private CoustomWebView mShowWebpageWv;// 显示流程表单：采用自定义WebView
	private String source;// 源

	private String formHtml;// 流程表单的静态内容(表单主要内容)
	private String requestId;// 用于获取值的requestId,审批需要requestId
	/**
	 * Sent as the nextRequestIds parameter of every detail request; requestData turns an empty
	 * value into "" before putting it in the request map.
	 */
	private String nextRequestIds = "";// 需要动态变换。

	private String workflowId;// 点击schedule的id值。
	private String titleReqStatus;// 表明该数据是在待办或者已办处请求回来的数据。

	/**
	 * Operate code for the approve button, derived in parseDetailsJson from the button flags in a
	 * fixed order so the last true flag wins: submit gives "2", approve then gives "0", forward
	 * then gives "1". For example, approve "true" and forward "true" leaves "1". onClick saves it
	 * through SharedPrefUtils and approvalThread reads it back as logtype.
	 */
	private String code;// 表示审批意见

	private String titleReqName;// 标题
	private String showRejectBtn = "";// 退回按钮的控制
	private String showApproveBtn;// 同意按钮的控制
	private String showSubmitBtn;// 提交流程按钮的控制
	/**
	 * When "true", initDataView shows the leave-description link and, if submitting is allowed,
	 * the submit button; any non-empty value registers the submitform JavaScript interface. It is
	 * cleared to "" after an approval or a form submission succeeds.
	 */
	private String isCreate;// 是否是提交或者重新编辑该流程。当流程为草稿的时候，我才可以进行提交流程和重新编辑。
	private String showPostleBtn;// 转发按钮的控制
	private String mResponseCode;// 业务逻辑处理类的返回代码
	private String mResponseMsg;// 服务器返回给客户端的异常信息
	private String mUrl;// 审批的urls
	private String mToken;// 获取得到的AccessToken
	private String mResourceIdRsa;// 服务器用于校验身份的用户Id的Rsa加密串
	private String mDeviceId;// 设备Id
	/**
	 * Replaced by the request log list of each accepted detail response; it is null when the
	 * response carries none.
	 */
	private List<DetailsProcessBean.ProcessDataBean.ApproveBean> mApprovelistBean;
	/**
	 * Next request to open after a successful action; null, empty and the text "null" all mean the
	 * current request was the last.
	 */
	private String mNextRequestId;// 审批成功后返回的值
	private MyTextView mApplyLeaveRLayout;// 请假说明
	private View mRootView;

	/**
	 * Filled from the first entry of the process-type reply and sent as workflowid in requestData
	 * and in the leave-description Intent; it stays "" when the screen is opened without that
	 * lookup.
	 */
	private String mWorkFlowId = "";// 工作流Id

	/**
	 * Message codes that worker threads post to handler. The handler is created in a field
	 * initializer while the activity is constructed on the main thread, so it is bound to the main
	 * looper and every case below may touch views.
	 */
	private final int ISNOT_ANALYSIS_JSON_MSG = 1;// 服务器数据返回异常或者，解析数据异常
	private final int ISOK_ANALYSIS_JSON_MSG = 2;// 数据可正常加载
	private final int NET_NO_CONNECTION_MSG = 3;// 网络未能连接
	private final int SHOW_DIALOG_MSG = 4;// 显示自定义对话框
	private final int FINISH_DIALOG_MSG = 5;// 关闭对话框
	private final int ISOK_APPROVAL_JSON_MSG = 6;// 审批数据解析数据
	private final int ISNOT_APPROVAL_ANALYSIS_JSON_MSG = 7;// 审批返回的数据异常
	private final int ISOK_PROCESS_DEPART_WORKFLOWID = 8;// 返回正确的部门流程类型ID

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Failure branch chosen by mParserFailFlag as last set by a parser: 1 asks the user to
			// retry, 2 reports a login on another device, and 3 swaps the main layout for the
			// exception layout showing messages. Any other value falls back to the server message
			// in mResponseMsg, then to a generic resource string.
			case ISNOT_ANALYSIS_JSON_MSG:
				if (mParserFailFlag == 1) {
					Toast.makeText(InitiateProcessActivity.this, "数据加载失败,请重试！", Constant.TOAST_TIME).show();
				} else if (mParserFailFlag == 2) {
					Toast.makeText(InitiateProcessActivity.this, "您的OA账号已在其他设备上登陆，需要重新登陆！",
							Toast.LENGTH_LONG).show();
				} else if (mParserFailFlag == 3) {// 人事数据异常，显示异常信息
					show_exception_msg_layout.setVisibility(View.VISIBLE);
					main_relativeLayout.setVisibility(View.GONE);
					show_exception_msg.setText(messages);
				} else if (!StringUtils.isEmpty(mResponseMsg)) {
					Toast.makeText(InitiateProcessActivity.this, mResponseMsg, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, R.string.server_throw_exception, Toast.LENGTH_LONG).show();
				}
				break;
			// The success path of requestData posts only this message, so the progress dialog is
			// dismissed here, after the form has been rendered.
			case ISOK_ANALYSIS_JSON_MSG:
				initDataView();
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				break;
			case NET_NO_CONNECTION_MSG:
				if ("1".equals(server_status)) {
					Toast.makeText(InitiateProcessActivity.this, R.string.no_net_connection, Constant.TOAST_TIME).show();
				} else if ("3".equals(server_status)) {
					Toast.makeText(mContext, R.string.connection_time_out, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(InitiateProcessActivity.this, R.string.connection_fail, Constant.TOAST_TIME).show();
				}
				break;
			case SHOW_DIALOG_MSG:
				showDialog();
				break;
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			// Approval success: mResultCode becomes -1 so the caller refreshes its to-do list. If
			// there is a next request, its id is swapped into requestId and requestData runs on
			// the main thread 2000 ms later through a fresh Handler, which leaves the toast on
			// screen meanwhile. If there is none, the activity returns the result and finishes.
			case ISOK_APPROVAL_JSON_MSG:
				isCreate = "";
				LogManagerControl.ShowLog(TAG, "ISOK_APPROVAL_JSON_MSG,mNextRequestId = " + mNextRequestId, "V");
				mResultCode = -1;// 审批成功，需要刷新一次待办列表
				// TextUtils.isEmpty covers both null and "", and the literal text "null" is also
				// treated as no next request.
				if (!"null".equals(mNextRequestId) && !TextUtils.isEmpty(mNextRequestId) && mNextRequestId != null) {
					requestId = mNextRequestId;
					Toast.makeText(InitiateProcessActivity.this, "处理成功，正在进入下一条流程,请稍候...",
							Constant.TOAST_TIME).show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							requestData();
						}
					}, 2000);
				} else {// 表示审批成功为最后一条流程
					Toast.makeText(InitiateProcessActivity.this, returnMessage, 10).show();
					Intent intent = new Intent();
					// Returned with mResultCode, which is -1 here, the value of
					// Activity.RESULT_OK, plus an ActivitySource extra.
					intent.putExtra("ActivitySource", "MattersTodoDetailsActivity");
					setResult(mResultCode, intent);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
				break;
			// Approval failure: flag 1 shows the server's returnMessage and flag 2 shows the
			// relogin notice; other flag values show nothing here.
			case ISNOT_APPROVAL_ANALYSIS_JSON_MSG:
				if (mParserFailFlag == 1) {
					Toast.makeText(InitiateProcessActivity.this, returnMessage, Constant.TOAST_TIME).show();
				} else if (mParserFailFlag == 2) {
					Toast.makeText(InitiateProcessActivity.this, "您的OA账号已在其他设备上登陆，需要重新登陆！",
							Toast.LENGTH_LONG).show();
				}
				break;
			// mWorkFlowId has just been set by parseProcessTypeJson, so the detail request can now
			// include it.
			case ISOK_PROCESS_DEPART_WORKFLOWID:
				requestData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * -1 equals Activity.RESULT_OK and 0 equals RESULT_CANCELED; the value is passed to setResult
	 * when the screen finishes after success or on the back key.
	 */
	private int mResultCode = 0;// 处理结果的返回码：-1表示处理成功，需要刷新待办列表；默认为0

	private int mParserFailFlag = 0;// 该值默认为0，表示一切都正常。为1表示返回的数据解析失败，需要重新返回刷新，为2表示用户在其他设备上登陆，需要在本设备从新登陆。
	/**
	 * Server text for detail codes "20" and "21". The first is shown in the exception layout
	 * through mParserFailFlag 3, a value beyond those listed above; the second is shown in a
	 * CustomAlertDialog from initDataView.
	 */
	private String messages = "";
	/**
	 * Pending upload callbacks from the WebView: mUploadMessage comes from the openFileChooser
	 * variants and mUploadMessageForAndroid5 from onShowFileChooser. onActivityResult, the chooser
	 * popup and the back key answer them with a Uri, a Uri array or null.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Static, so it is shared by every instance of this activity: 0 routes chooser results to
	 * mUploadMessage and 1 routes them to mUploadMessageForAndroid5.
	 */
	private static int mCurrentTag = 0;
	public ValueCallback<Uri[]> mUploadMessageForAndroid5;
	private PopupWindow mShowPopwindow;
	private PopupWindow mFileChoosePop;
	private View mApprovalView;// 复用该View,避免重复创建该类造成的资源浪费
	private EditText reason;// 审批意见
	private String reasonStr;
	private String returnMessage = "";// 服务器返回的提示信息
	private LinearLayout mShadeOfPopLayout;
	private View mPopView;
	private TextView mUserConfirmTv;
	/**
	 * Time of the last accepted submit click; clicks within 2000 ms of it are ignored.
	 */
	private long mbeforeTime = 0;
	private final String localTempImgDir = "/Solvivo_home/cache/pic_cache";
	private final String localTempImgFileName = "UploadTempImg.jpg";

	/**
	 * initView must run before initData. initData branches on source, which initView reads, and
	 * the requests it starts end in handler code that uses the views initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matters_process_details);
		mContext = this;
		initView();
		initData();
	}

	// 将个布局下面控件赋值
	private void initView() {
		// Anchor view for the file-chooser popup.
		mRootView = findViewById(android.R.id.content);

		// 获取Intent传递过来的requestId
		if (!TextUtils.isEmpty(getIntent().getStringExtra("requestId"))) {
			// Missing or empty extras become "", here and in initData, so request maps and log
			// strings never hold null.
			requestId = getIntent().getStringExtra("requestId");
		} else {
			requestId = "";
		}
		LogManagerControl.ShowLog(TAG, "requestId=" + requestId, "V");
		// 获取Intent传递过来的nextRequestIds
		if (!TextUtils.isEmpty(getIntent().getStringExtra("nextRequestIds"))) {
			nextRequestIds = getIntent().getStringExtra("nextRequestIds");
			LogManagerControl.ShowLog(TAG, "nextRequestIds=" + nextRequestIds, "V");
		} else {
			nextRequestIds = "";
		}

		// 获取源头
		if (!TextUtils.isEmpty(getIntent().getStringExtra("source"))) {
			source = getIntent().getStringExtra("source");
		} else {
			source = "";
		}

		// 返回按钮
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_click_file);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		// 底部审批层
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		// title
		title = (TextView) findViewById(R.id.name_title_main_textView);
		title.setVisibility(View.VISIBLE);
		// 异常的布局
		show_exception_msg_layout = (RelativeLayout) findViewById(R.id.show_exception_msg_layout);
		// 数据布局显示的
		main_relativeLayout = (RelativeLayout) findViewById(R.id.main_relativeLayout);
		// 显示异常的信息
		show_exception_msg = (TextView) findViewById(R.id.show_exception_msg);
		// 显示流程审核或者流程提交表单的webView
		mShowWebpageWv = (CoustomWebView) findViewById(R.id.show_webpage);
		// The title bar's right text view doubles as the leave-description link. initDataView
		// makes it visible for the creator of a draft, and a click on it opens
		// MattersProcessSchedulesActivity with mWorkFlowId.
		mApplyLeaveRLayout = (MyTextView) findViewById(R.id.name_title_right_textView);
		mApplyLeaveRLayout.setText("请假说明");
		mApplyLeaveRLayout.setOnClickListener(this);
		// 审批
		approve = (TextView) findViewById(R.id.approve);
		approve.setOnClickListener(this);
		// 流程提交
		createProcessApproveTv = (TextView) findViewById(R.id.create_process_approve);
		createProcessApproveTv.setOnClickListener(this);
		// 退回
		withdraw = (TextView) findViewById(R.id.withdraw);
		withdraw.setOnClickListener(this);
		// A source of MattersDoneProcessActivity hides the action bar here; a source of
		// InitiateProcessActivity makes initData look up the workflow type first.
		if ("MattersDoneProcessActivity".equals(source)) {// 由我已处理的流程跳进该界面，则底部工具栏不显示
			bottom_layout.setVisibility(View.GONE);
		} else {
			bottom_layout.setVisibility(View.VISIBLE);
		}
		// PopupView投掷到的窗口，用于背景阴影的控制
		mShadeOfPopLayout = (LinearLayout) findViewById(R.id.detail_shade_popwindow);
	}

	// 请求网络数据前先取得接口调用必要的参数
	private void initData() {
		// Credentials sent with every detail and type request come only from the Intent, while the
		// submit and approval paths read Constant and the user_data preferences instead.
		Intent intent = getIntent();
		if (!TextUtils.isEmpty(intent.getStringExtra("token"))) {
			mToken = intent.getStringExtra("token");
		} else {
			mToken = "";
		}
		if (!TextUtils.isEmpty(intent.getStringExtra("resourceIdRsa"))) {
			mResourceIdRsa = intent.getStringExtra("resourceIdRsa");
		} else {
			mResourceIdRsa = "";
		}
		if (!TextUtils.isEmpty(intent.getStringExtra("deviceId"))) {
			mDeviceId = intent.getStringExtra("deviceId");
		} else {
			mDeviceId = "";
		}
		LogManagerControl.ShowLog(TAG, "mResourceIdRsa=" + mResourceIdRsa + ",mDeviceId=" + mDeviceId, "V");
		// 获取请求产生的源头，请求不同的访问接口
		if ("InitiateProcessActivity".equals(source)) {
			// For a new process the workflow id must be known before the detail request, so the
			// type lookup runs first and its success message starts requestData.
			requestProceessDepartType();
		} else {
			requestData();
		}
	}

	// 请求流程类型
	private void requestProceessDepartType() {
		// The dialog message is queued from the calling thread. The network call, encryption and
		// parsing then run on a new thread, and only handler messages reach the UI.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// Parameters are serialized by Gson into a JSON object, encrypted by
					// DESUtils.encrypt with Constant.APP_CODE and sent as the single form field
					// OAInterEncryptPara.
					Map<String, String> pairs = new HashMap<String, String>();
					pairs.put("token", mToken);
					pairs.put("deviceId", mDeviceId);
					pairs.put("resourceIdRsa", mResourceIdRsa);

					UtilsLog.e("xxxx", "-----新增新办事宜接口-----");
					String jsonData = new Gson().toJson(pairs);

					Map<String, String> encryptMap = new HashMap<String, String>();

					try {
						String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
						encryptMap.put("OAInterEncryptPara", encryptData);
					} catch (Exception e) {
						e.printStackTrace();
					}

					LogManagerControl.ShowLog(TAG, "deviceId=" + Constant.DEVICEID + ",resourceIdRsa="
							+ Constant.USER_ID, "V");
					String url = Constant.PETFINET_TYPE + Constant.TYPE_PROCESS_DEPART;
					LogManagerControl.ShowLog(TAG, "url= " + url, "V");
					String json = "";
					// Without connectivity no request is made, and the NO_CONNECTION marker takes
					// the same path as a reply with that text. Replies equal to any of the three
					// marker strings are treated as transport failures rather than parsed.
					if (Utils.isHaveInternet(mContext)) {
						json = HttpApi.postRequest(url, encryptMap);// 获得结果
					} else {// 网络未连接
						json = "NO_CONNECTION";
					}
					LogManagerControl.ShowLog(TAG, "json= " + json, "V");
					// server_status is written before NET_NO_CONNECTION_MSG is posted because the
					// handler reads it only when the message runs; the dialog is dismissed right
					// after the toast.
					if ("NO_CONNECTION".equals(json)) {// 数据请求不到，抛出异常时，告诉客户端网络连接问题
						server_status = "1";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else if ("CONNECTION_FAIL".equals(json)) {// 数据请求后解析异常，为服务器返回数据层面的客户端解析问题
						server_status = "2";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else if ("CONNECTION_TIME_OUT".equals(json)) {// 请求时间超时的范围
						server_status = "3";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else if (!parseProcessTypeJson(json)) {// 解析数据有问题，告诉客户端数据异常
						handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else {// 数据加载正常
						// Queue order matters here. ISOK_PROCESS_DEPART_WORKFLOWID runs
						// requestData, which queues SHOW_DIALOG_MSG behind the FINISH_DIALOG_MSG
						// posted next, so the dialog is dismissed and then shown again for the
						// detail request.
						handler.sendEmptyMessage(ISOK_PROCESS_DEPART_WORKFLOWID);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					}

				} catch (Exception e) {
					// Any exception, including one thrown inside parseProcessTypeJson, only closes
					// the dialog; no message is shown.
					e.printStackTrace();
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);// 关闭对话框。
				}
			}
		}).start();
	}

	/**
	 * 解析流程类型的Json
	 * 
	 * @param json
	 * @return
	 */
	private boolean parseProcessTypeJson(String json) {
		// Parses the process-type reply and returns true only when mWorkFlowId was set. It runs on
		// the worker thread of requestProceessDepartType.
		boolean flag = false;
		try {
			// The reply is a JSON object whose OAInterEncrypt string is decrypted by
			// DESUtils.decrypt with APP_CODE. If this unwrapping fails, json keeps what it last
			// held and that text goes to json2Bean: the raw reply, or the still-encrypted string
			// when only decryption failed.
			JSONObject jsonObject = new JSONObject(json);
			json = jsonObject.getString("OAInterEncrypt");
			json = DESUtils.decrypt(json, Constant.APP_CODE);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		PorcessDepartTypeBean typeBean = null;
		typeBean = new PorcessDepartTypeBean();
		// A null bean returns false without touching mParserFailFlag.
		typeBean = JsonParser.json2Bean(json, PorcessDepartTypeBean.class);
		if (typeBean != null) {
			if ("1".equals(typeBean.getCode())) {
				// Only the first data entry is used. An empty list throws here, and the caller's
				// catch only closes the dialog.
				ProcessTypeBean mProcessTypeBean = typeBean.getData().get(0);
				mWorkFlowId = mProcessTypeBean.getNEWOFFICEID();
				LogManagerControl.ShowLog(TAG, "控股的请假流程还是二手房的请假流程ID = " + mWorkFlowId, "V");
				flag = true;
			} else if ("7".equals(typeBean.getCode())) {
				// Code "7" sets flag 2 and opens the relogin dialog through Utils.userLogined.
				mParserFailFlag = 2;
				flag = false;
				finishDialog();
				Utils.userLogined(InitiateProcessActivity.this);// 跳转用户在其他设备登陆的Dialog
			} else if ("-50".equals(typeBean.getCode())) {
				// Code "-50" opens LoginActivity and returns false with mParserFailFlag unchanged,
				// so the caller still posts ISNOT_ANALYSIS_JSON_MSG.
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);

			} else {
				// Any other code sets flag 1 and keeps the server message in returnMessage.
				mParserFailFlag = 1;
				returnMessage = typeBean.getMessage();
				flag = false;
			}
		}
		return flag;
	}

	// 请求数据
	private void requestData() {
		// Loads the detail of requestId. It is called from initData, after the workflow type is
		// resolved, and after a successful action when a next request exists; each call starts a
		// new thread.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					Map<String, String> pairs = new HashMap<String, String>();
					// Six parameters are sent: requestId, nextRequestIds, workflowid, token,
					// deviceId and resourceIdRsa. They are serialized and encrypted the same way
					// as in the type request.
					pairs.put("requestId", requestId);
					// 判断传递过来的值是否为空，如果是空则，设置为""
					if (StringUtils.isEmpty(nextRequestIds)) {
						nextRequestIds = "";
					}
					pairs.put("nextRequestIds", nextRequestIds);
					pairs.put("workflowid", mWorkFlowId);
					LogManagerControl.ShowLog(TAG, "requestData(),nextRequestIds= " + nextRequestIds + ",requestId="
							+ requestId, "V");
					pairs.put("token", mToken);
					pairs.put("deviceId", mDeviceId);
					pairs.put("resourceIdRsa", mResourceIdRsa);

					UtilsLog.e("xxxx", "-----流程详情接口-----");
					String jsonData = new Gson().toJson(pairs);

					Map<String, String> encryptMap = new HashMap<String, String>();

					try {
						String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
						encryptMap.put("OAInterEncryptPara", encryptData);
					} catch (Exception e) {
						e.printStackTrace();
					}

					String url = Constant.PETFINET_TYPE + "app/workflow/AppWfReqDetaillAct.do?method=toRequestDetail";
					LogManagerControl.ShowLog(TAG, "url= " + url, "V");
					String json = "";
					if (Utils.isHaveInternet(mContext)) {
						json = HttpApi.postRequest(url, encryptMap);// 获得结果
					} else {// 网络未连接
						json = "NO_CONNECTION";
					}
					LogManagerControl.ShowLog(TAG, "json= " + json, "V");
					if ("NO_CONNECTION".equals(json)) {// 数据请求不到，抛出异常时，告诉客户端网络连接问题
						server_status = "1";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else if ("CONNECTION_FAIL".equals(json)) {// 数据请求后解析异常，为服务器返回数据层面的客户端解析问题
						server_status = "2";
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else if ("CONNECTION_TIME_OUT".equals(json)) {// 请求时间超时的范围
						server_status = "3";
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					} else if (!parseDetailsJson(json)) {// 解析数据有问题，告诉客户端数据异常
						handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else {// 数据加载正常
						// No FINISH_DIALOG_MSG is posted here; the handler dismisses the dialog
						// after initDataView has drawn the form.
						handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);// 关闭对话框。
				}
			}
		}).start();
	}

	/**
	 * 解析返回的Json
	 * 
	 * @param json
	 * @return
	 */
	private boolean parseDetailsJson(String json) {
		// Parses the detail reply into the fields initDataView reads and returns true for codes
		// "1" and "21". The envelope is unwrapped as in parseProcessTypeJson. The rest sits in one
		// try block, so any exception while reading the bean returns false.
		boolean flag = false;
		try {
			JSONObject jsonObject = new JSONObject(json);
			json = jsonObject.getString("OAInterEncrypt");
			json = DESUtils.decrypt(json, Constant.APP_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			DetailsProcessBean detailsProcessBean = null;
			detailsProcessBean = new DetailsProcessBean();
			detailsProcessBean = JsonParser.json2Bean(json, DetailsProcessBean.class);
			if (detailsProcessBean != null) {
				mResponseMsg = detailsProcessBean.getMessage();
				mResponseCode = detailsProcessBean.getCode();
				LogManagerControl.ShowLog(TAG, "responseCode=" + mResponseCode, "V");
				// Code "1" is a normal detail and "21" a detail whose template has a newer
				// version; both keep formHtml, the title, the status and the request log.
				if ("1".equals(mResponseCode) || "21".equals(mResponseCode)) {// 表示取得的数据正确
					// A null nextRequestId leaves the previous value in mNextRequestId.
					if (detailsProcessBean.getData().getNextRequestId() != null) {
						mNextRequestId = detailsProcessBean.getData().getNextRequestId();// 获取审批成功后需要的值
					}

					formHtml = detailsProcessBean.getData().getFormHtml();
					titleReqName = detailsProcessBean.getData().getWorkflowInfo().getTitleReqName();
					titleReqStatus = detailsProcessBean.getData().getWorkflowInfo().getTitleReqStatus();// 表明该数据是在待办或者已办处请求回来的数据

					if ("1".equals(mResponseCode)) {
						// Button flags are strings compared against "true" or "false"; any other
						// value, null included, matches neither.
						showApproveBtn = detailsProcessBean.getData().getWorkflowInfo().getShowApproveBtn();
						showSubmitBtn = detailsProcessBean.getData().getWorkflowInfo().getShowSubmitBtn();
						if ("true".equals(showSubmitBtn)) {
							code = "2";// 提交流程
						}
						// 是否是提交或者重新编辑该流程。当流程为草稿的时候，我才可以进行提交流程和重新编辑。
						if (!StringUtils.isEmpty(detailsProcessBean.getData().getWorkflowInfo().getIsCreate())) {
							isCreate = detailsProcessBean.getData().getWorkflowInfo().getIsCreate();// 该流程是我的草稿，我可以进行提交或者删除
							LogManagerControl.ShowLog(TAG, "isCreate=" + isCreate, "V");
						}
						showRejectBtn = detailsProcessBean.getData().getWorkflowInfo().getShowRejectBtn();

						if ("true".equals(showApproveBtn)) {
							code = "0";// 表示同意，状态值为0
						}
						showPostleBtn = detailsProcessBean.getData().getWorkflowInfo().getShowPostleBtn();
						if ("true".equals(showPostleBtn)) {
							code = "1";// 表示转发
						}
						workflowId = detailsProcessBean.getData().getWorkflowInfo().getWorkflowId();
					} else if ("21".equals(mResponseCode)) {// 模板有新版本，通过Dialog来告诉用户
						// Template changed: all four button flags are forced to "false", and the
						// message is kept for the dialog that initDataView shows.
						messages = detailsProcessBean.getMessage();
						showRejectBtn = "false";
						showApproveBtn = "false";
						showSubmitBtn = "false";
						showPostleBtn = "false";
					}

					if (mApprovelistBean == null) {
						mApprovelistBean = new ArrayList<DetailsProcessBean.ProcessDataBean.ApproveBean>();
					}
					// Request log of the workflow, which may be null.
					mApprovelistBean = detailsProcessBean.getData().getWorkflowInfo().getWfReqLogs();
					flag = true;
					LogManagerControl.ShowLog(TAG, "showRejectBtn=" + showRejectBtn + ",showApproveBtn="
							+ showApproveBtn + ",showSubmitBtn=" + showSubmitBtn + ",showPostleBtn=" + showPostleBtn,
							"V");
				} else if ("7".equals(mResponseCode)) {// 用户在其他设备异地登陆
					mParserFailFlag = 2;
					flag = false;
					finishDialog();
					Utils.userLogined(InitiateProcessActivity.this);// 跳转用户在其他设备登陆的Dialog
				} else if ("20".equals(mResponseCode)) { // 人事数据异常
					// Code "20" sets flag 3 but leaves the result false, so the handler replaces
					// the layout with the exception text in messages.
					mParserFailFlag = 3;
					messages = detailsProcessBean.getMessage();
				} else if ("-50".equals(mResponseCode)) {
					// As in parseProcessTypeJson, LoginActivity is started and false is returned
					// with the flag unchanged.
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);

				} else {
					mParserFailFlag = 1;
					flag = false;
				}
			}

		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return flag;
	}

	/**
	 * One MyProgressDialog is created lazily and reused. finishDialog dismisses it only while it
	 * is showing, so extra FINISH_DIALOG_MSG posts have no effect.
	 */
	private void showDialog() {
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this, true, "正在加载，请稍候...");
		}
		myProgressDialog.show();
	}

	// 赋值HtmlFormTv
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initDataView() {
		// Renders the parsed detail on the main thread. It consumes formHtml, so each call needs a
		// fresh parseDetailsJson before it.
		title.setText(titleReqName);// 设置标题
		// 展示底部操作
		if (mResponseCode.equals("21")) {
			// 当有新版本的时候，底部不显示操作
			bottom_layout.setVisibility(View.GONE);
		} else if (mResponseCode.equals("1")) {
			// For the creator of a draft, the leave link appears. If submitting is allowed, the
			// submit button replaces withdraw; otherwise the whole action bar is hidden.
			if ("true".equals(isCreate)) { // 用户是该流程的创建者
				mApplyLeaveRLayout.setVisibility(View.VISIBLE);
				if ("true".equals(showSubmitBtn)) { // 允许该用户进行提交
					withdraw.setVisibility(View.INVISIBLE);
					createProcessApproveTv.setVisibility(View.VISIBLE);
				} else {
					bottom_layout.setVisibility(View.GONE);
				}
			} else {
				// For other users, the bar disappears only when all four flags are exactly
				// "false". A missing flag counts as not false: with showRejectBtn null and the
				// other three "false", the bar stays, approve is invisible and withdraw is
				// visible.
				if ("false".equals(showRejectBtn) && "false".equals(showApproveBtn) && "false".equals(showSubmitBtn)
						&& "false".equals(showPostleBtn)) {
					bottom_layout.setVisibility(View.GONE);
				} else {
					if ("false".equals(showApproveBtn) && "false".equals(showSubmitBtn)
							&& "false".equals(showPostleBtn)) {
						approve.setVisibility(View.INVISIBLE);
					} else {
						approve.setVisibility(View.VISIBLE);
					}
					if ("false".equals(showRejectBtn)) {
						withdraw.setVisibility(View.INVISIBLE);
					} else {
						withdraw.setVisibility(View.VISIBLE);
					}
				}

			}
		}

		// Child views of the WebView are removed before the new form is loaded.
		if (null != mShowWebpageWv) {
			mShowWebpageWv.removeAllViews();
		}

		// 配置WebView的属性
		WebSettings mWebSettings = null;
		if (null == null) {
			mWebSettings = mShowWebpageWv.getSettings();
		}
		if (null == mWebSettings) {
			mWebSettings = mShowWebpageWv.getSettings();
		}
		// 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
		mWebSettings.setJavaScriptEnabled(true);// 允许使用JavaScript
		mWebSettings.setDefaultTextEncodingName("utf-8");
		// 不使用缓存，避免出现数据缓存的问题。
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 开启DomStorage缓存
		mWebSettings.setDomStorageEnabled(false);// 不开启
		// 允许使用js打开windows,设置WebChromeClient类
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 允许使用JavaScript打开新窗口
		mWebSettings.setAllowFileAccess(true); // 允许访问文件
		mWebSettings.setBuiltInZoomControls(false);// 是否支持手势对页面进行缩放
		// 使用WebView加载显示Flash页面如youtube视频
		mWebSettings.setPluginState(WebSettings.PluginState.ON);
		mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 网页渲染的优先级
		mWebSettings.setEnableSmoothTransition(true);// 页面切换时平滑过渡
		mWebSettings.setDatabaseEnabled(false);

		mWebSettings.setAppCacheEnabled(false);
		// 允许webView跨域请求

		mShowWebpageWv.enableCrossDomain();
		// 草稿流程时注册JS接口
		if (!StringUtils.isEmpty(isCreate)) {
			// The submitform interface is added only when isCreate is non-empty.
			JavaInvokeJsFunction mJsFunction = new JavaInvokeJsFunction();
			mShowWebpageWv.addJavascriptInterface(mJsFunction, "submitform");
		}
		if (null != mShowWebpageWv) {
			// Cache and history are cleared so the new form starts without the content or back
			// history of the previous request.
			mShowWebpageWv.clearCache(true);
			mShowWebpageWv.clearHistory();
		}

		// 加载表单内容
		mShowWebpageWv.loadDataWithBaseURL(null, formHtml, "text/html", "utf-8", null);
		// The HTML was loaded with no base URL and is released right after loading.
		formHtml = null;
		// shouldOverrideUrlLoading always returns true, so no link inside the form navigates this
		// WebView.
		mShowWebpageWv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogManagerControl.ShowLog("setWebViewClient()", "shouldOverrideUrlLoading", "V");
				LogManagerControl.ShowLog("setWebViewClient()", "执行了shouldOverrideUrlLoading()，url=" + url, "V");

				// 当用户点击了webView中的连接，并且连接中带有Json数据时，截取Json字串获取数据。
				if (url.indexOf("{") < 0) {
					// Links without "{" carry no JSON and are dropped.
					return true;
				}
				// Everything from the first "{" is taken as JSON after each %22 becomes a quote;
				// other percent escapes stay as they are. For example,
				// ...?x={%22detailid%22:%225%22} yields {"detailid":"5"}, which opens
				// MattersProcessSchedulesActivity with detailid 5 plus the current workflowId and
				// requestId.
				String json = url.substring(url.indexOf("{"), url.length()).replaceAll("%22", "\"");
				LogManagerControl.ShowLog("setWebViewClient()", "json=" + json, "V");
				SchedulesItemBean itemBean = null;
				itemBean = new SchedulesItemBean();
				itemBean = JsonParser.json2Bean(json, SchedulesItemBean.class);
				if (itemBean != null) {
					String detailid = itemBean.getDetailid();
					String detaildataid = itemBean.getDetaildataid();
					String method = itemBean.getDestination();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("destination", method);
					bundle.putString("detailid", detailid);
					bundle.putString("detaildataid", detaildataid);
					bundle.putString("workflowid", workflowId);
					bundle.putString("requestid", requestId);
					bundle.putString("userAction", "requestProcessSchedules");
					intent.putExtras(bundle);
					intent.setClass(mContext, MattersProcessSchedulesActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogManagerControl.ShowLog("setWebViewClient()", "onPageFinished", "V");
			}

			@Override
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				LogManagerControl.ShowLog("setWebViewClient()", "onPageStarted", "V");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				LogManagerControl.ShowLog(TAG, "Error: " + error, "V");
				handler.cancel();// 证书校验失败时不继续加载
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LogManagerControl.ShowLog("setWebViewClient()", "onReceivedError", "V");
				LogManagerControl.ShowLog(TAG, "errorCode: " + errorCode + ",description=" + description + ",failingUrl="
						+ failingUrl, "V");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		// Chrome client that handles file inputs, the database quota and JavaScript dialogs from
		// the form.
		mShowWebpageWv.setWebChromeClient(new WebChromeClient() {

			// Android高版本中，不会调用openFileChooser()
			// 3.0+
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {

				// The openFileChooser variants are matched by signature only; each hides the
				// keyboard and hands its callback to chooseFileMethod.
				mCurrentTag = 0;
				Log.e("TAG", "调用3.0+-->mCurrentTag" + mCurrentTag);

				InputSoftKeyboardUtils.hideKeyboard(mShowWebpageWv, mContext);
				chooseFileMethod(uploadMsg);

			}

			// 3.0--
			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

				mCurrentTag = 0;// 0代表是小于5.0的版本
				Log.e("TAG", "调用3.0+ acceptType-->mCurrentTag" + mCurrentTag);
				InputSoftKeyboardUtils.hideKeyboard(mShowWebpageWv, mContext);
				chooseFileMethod(uploadMsg);// 点击图片上传照片或者自带方式，然后返回选择的文件。路径
			}

			@Override
			// 4.1+
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				// This variant leaves mCurrentTag as it was, so results go to whichever callback
				// the last tagged entry point selected.
				Log.e("TAG", "调用4.1+ acceptType-->mCurrentTag" + mCurrentTag);
				InputSoftKeyboardUtils.hideKeyboard(mShowWebpageWv, mContext);
				chooseFileMethod(uploadMsg);

			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg,
					FileChooserParams fileChooserParams) {
				// Returning true tells the WebView that this activity will answer uploadMsg, which
				// openFileChooserImplForAndroid5 stores for onActivityResult.
				mCurrentTag = 1;// 1代表是大于5.0的版本，调用该方法。
				Log.e("TAG", "调用5.0+-->mCurrentTag" + mCurrentTag);
				InputSoftKeyboardUtils.hideKeyboard(mShowWebpageWv, mContext);
				openFileChooserImplForAndroid5(uploadMsg);
				return true;
			}

			@Override
			@Deprecated
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
					long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Example: an estimate of 5 MB is granted 10 MB.
				quotaUpdater.updateQuota(estimatedDatabaseSize * 2);// 将数据库配额设为预估大小的两倍
			}

			@Override
			public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
				boolean flag = false;
				LogManagerControl.ShowLog("setWebViewClient()", "onJsAlert", "V");
				Log.v("ProcessingWebViewActivity", "JsAlert,message=" + message);
				Log.v("ProcessingWebViewActivity", "JsAlert,result=" + result);
				Log.v("ProcessingWebViewActivity", "JsAlert,url=" + url);
				// An alert reading exactly "操作成功" is taken as success and follows the same steps
				// as ISOK_APPROVAL_JSON_MSG: isCreate is cleared, mResultCode becomes -1, and the
				// screen either finishes or loads the next request after 2000 ms. Returning true
				// keeps the WebView from showing its own dialog.
				if ("操作成功".equals(message)) {
					isCreate = "";
					LogManagerControl.ShowLog(TAG, "ISOK_APPROVAL_JSON_MSG,mNextRequestId = " + mNextRequestId, "V");
					mResultCode = -1;// 审批成功，不用管是否有下一条流程，都是该值为-1，需要刷新一次待办列表
					if ("null".equals(mNextRequestId) || TextUtils.isEmpty(mNextRequestId) || mNextRequestId == null) {// 表示审批成功为最后一条流程
						if(!StringUtils.isEmpty(returnMessage))
							Toast.makeText(InitiateProcessActivity.this, returnMessage, 10).show();
						Intent intent = new Intent();
						intent.putExtra("ActivitySource", "MattersTodoDetailsActivity");
						setResult(mResultCode, intent);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						Toast.makeText(InitiateProcessActivity.this, "处理成功", Constant.TOAST_TIME).show();
					} else {
						Toast.makeText(InitiateProcessActivity.this, "处理成功，正在进入下一条流程,请稍候...",
								Constant.TOAST_TIME).show();
						requestId = mNextRequestId;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								requestData();
							}
						}, 2000);
					}
					flag = true;
				} else {

					LogManagerControl.ShowLog("setWebViewClient()", "自定义框，一致的效果", "V");
					// Any other alert gets the default WebView handling.
					flag = super.onJsAlert(view, url, message, result);
				}
				return flag;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				LogManagerControl.ShowLog("setWebViewClient()", "onJsConfirm", "V");
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				LogManagerControl.ShowLog("setWebViewClient()", "onJsPrompt", "V");
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

		});
		// 判断展示异常提示
		if (!StringUtils.isEmpty(messages) && mResponseCode.equals("21")) {
			// Shown only for code "21" with a message, after the form is loaded; the handler is
			// passed on to the dialog.
			CustomAlertDialog dialog = new CustomAlertDialog(mContext, handler, 21, "", messages, 1);
			dialog.show();
		}
	}

	@SuppressLint("ResourceAsColor")
	private void initListView() {
		if (mApprovelistBean != null) {
			int nodeNum = mApprovelistBean.size();
			if (nodeNum != 0) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				for (int i = 0; i < nodeNum; i++) {
					// ListView中的view
					View subView = inflater.inflate(R.layout.listitem_workflow, null);
					View topView = subView.findViewById(R.id.item_top_view);// 头部视图
					ImageView approveStateIv = (ImageView) subView.findViewById(R.id.approve_state_img);// 审批状态
					View bottomView = subView.findViewById(R.id.item_bottom_view);// 底部视图
					TextView approveNameTv = (TextView) subView.findViewById(R.id.workflow_name);// 审批人+行为
					TextView approveRemarkTv = (TextView) subView.findViewById(R.id.workflow_reason);// 理由，可能没有
					TextView approveTimeTv = (TextView) subView.findViewById(R.id.workflow_time);// 时间
					TextView approveRemideTv = (TextView) subView.findViewById(R.id.workflow_approval_remide);// 提示
					ImageView approveNodeTypeIv = (ImageView) subView.findViewById(R.id.workflow_approval_node_img);// pc端审批和mobile端审批

					DetailsProcessBean.ProcessDataBean.ApproveBean bean = mApprovelistBean.get(i);

					if (bean != null) {
						String subitSign = bean.getLOGTYPE();// 审核流程的签字
						String submitType = bean.getTYPENAME();
						String operateTime = bean.getOPERATEDATE() + " " + bean.getOPERATETIME();
						String operatorName = bean.getOPERATORNAME();
						String approveRemark = bean.getREMARK();
						String approveRemide = bean.getTIPINFO();// 审批提示信息
						String approveNodeType = bean.getISMOBILE();// PC端审批，或者手机端审批
						LogManagerControl.ShowLog("未操作节点getView", "approveRemark=" + approveRemark, "V");
						String nodeMarker = bean.getNODENAME();
						if (nodeNum == 1) {// 只有一个节点的时候，隐藏头部
							topView.setVisibility(View.INVISIBLE);
							approveNameTv.setText(operatorName + "（" + nodeMarker + "）" + submitType);
							if (approveRemark != null) {
								approveRemarkTv.setText(Html.fromHtml(approveRemark));
							} else {
								approveRemarkTv.setVisibility(View.GONE);
							}
							approveTimeTv.setText(operateTime);
							if (!"-1".equals(approveNodeType)) {// 状态未知或者正在操作流程的状态，不显示审批端
								if (!StringUtils.isEmpty(approveRemide)) {
									approveRemideTv.setVisibility(View.VISIBLE);
									approveRemideTv.setText(approveRemide);
								}
								if ("0".equals(approveNodeType)) {// 通过PC端来审批的
									approveNodeTypeIv.setVisibility(View.VISIBLE);
									approveNodeTypeIv.setBackgroundResource(R.drawable.approval_node_pc);
								}
								if ("2".equals(approveNodeType)) {// 通过移动端审批的
									approveNodeTypeIv.setVisibility(View.VISIBLE);
									approveNodeTypeIv.setBackgroundResource(R.drawable.approval_node_mobile);
								}
							}
						} else if (nodeNum > 1 && i == (nodeNum - 1)) {
							bottomView.setVisibility(View.INVISIBLE);
							approveNameTv.setText(operatorName + "（" + nodeMarker + "）" + submitType);
							if (approveRemark != null) {
								approveRemarkTv.setText(Html.fromHtml(approveRemark));
							} else {
								approveRemarkTv.setVisibility(View.GONE);
							}
							approveTimeTv.setText(operateTime);
							if (!StringUtils.isEmpty(approveRemide)) {
								approveRemideTv.setVisibility(View.VISIBLE);
								approveRemideTv.setText(approveRemide);
							}
							if ("0".equals(approveNodeType)) {// 通过PC端来审批的
								approveNodeTypeIv.setVisibility(View.VISIBLE);
								approveNodeTypeIv.setBackgroundResource(R.drawable.approval_node_pc);
							}
							if ("2".equals(approveNodeType)) {// 通过移动端审批的
								approveNodeTypeIv.setVisibility(View.VISIBLE);
								approveNodeTypeIv.setBackgroundResource(R.drawable.approval_node_mobile);
							}
						} else if (nodeNum > 1 && i == 0) {
							topView.setVisibility(View.INVISIBLE);
							if ("-1".equals(subitSign)) { // 当端节点status为-1的时候
								approveStateIv.setBackgroundResource(R.drawable.process_wait_operat);
								approveNameTv.setText("");
								approveNameTv.setTextSize(4);
								// 设置文字大小
								approveRemarkTv.setText(operatorName + "（" + nodeMarker + "）");
								approveRemarkTv.setTextSize(14);
								approveRemarkTv.setSingleLine();
								approveRemarkTv.setTextColor(getResources().getColor(R.color.red_background_df3031));
								approveTimeTv.setText("");
								approveTimeTv.setTextSize(0);
							} else if ("3".equals(subitSign)) { // 设置退回状态：该状态的值为3
								approveStateIv.setBackgroundResource(R.drawable.process_negative_withdraw);
								approveNameTv.setText(operatorName + "（" + nodeMarker + "）" + submitType);
								if (approveRemark != null) {
									approveRemarkTv.setText(Html.fromHtml(approveRemark));
								} else {
									approveRemarkTv.setVisibility(View.GONE);
								}
								approveTimeTv.setText(operateTime);
							} else {
								approveNameTv.setText(operatorName + "（" + nodeMarker + "）" + submitType);
								if (approveRemark != null) {
									approveRemarkTv.setText(Html.fromHtml(approveRemark));
								} else {
									approveRemarkTv.setVisibility(View.GONE);
								}
								approveTimeTv.setText(operateTime);
							}

							if (!"-1".equals(approveNodeType)) {// 状态未知或者正在操作流程的状态，不显示审批端
								if (!StringUtils.isEmpty(approveRemide)) {
									approveRemideTv.setVisibility(View.VISIBLE);
									approveRemideTv.setText(approveRemide);
								}
								if ("0".equals(approveNodeType)) {// 通过PC端来审批的
									approveNodeTypeIv.setVisibility(View.VISIBLE);
									approveNodeTypeIv.setBackgroundResource(R.drawable.approval_node_pc);
								}
								if ("2".equals(approveNodeType)) {// 通过移动端审批的
									approveNodeTypeIv.setVisibility(View.VISIBLE);
									approveNodeTypeIv.setBackgroundResource(R.drawable.approval_node_mobile);
								}
							}
						} else {
							if ("3".equals(subitSign)) { // 设置退回状态：该状态的值为3
								approveStateIv.setBackgroundResource(R.drawable.process_negative_withdraw);
								approveNameTv.setText(operatorName + "（" + nodeMarker + "）" + submitType);
								if (approveRemark != null) {
									approveRemarkTv.setText(Html.fromHtml(approveRemark));
								} else {
									approveRemarkTv.setVisibility(View.GONE);
								}
								approveTimeTv.setText(operateTime);
							} else {
								approveNameTv.setText(operatorName + "（" + nodeMarker + "）" + submitType);
								if (approveRemark != null) {
									approveRemarkTv.setText(Html.fromHtml(approveRemark));
								} else {
									approveRemarkTv.setVisibility(View.GONE);
								}
								approveTimeTv.setText(operateTime);
							}

							if (!StringUtils.isEmpty(approveRemide)) {
								approveRemideTv.setVisibility(View.VISIBLE);
								approveRemideTv.setText(approveRemide);
							}
							if ("0".equals(approveNodeType)) {// 通过PC端来审批的
								approveNodeTypeIv.setVisibility(View.VISIBLE);
								approveNodeTypeIv.setBackgroundResource(R.drawable.approval_node_pc);
							}
							if ("2".equals(approveNodeType)) {// 通过移动端审批的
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
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		LogManagerControl.ShowLog(TAG, "titleReqStatus=" + titleReqStatus, "V");
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			finish();// 当按钮点击后，跳出界面，保持界面的栈里面没有数据
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.withdraw:// 退回
			showPopupWindow("填写退回意见", "");
			// The operate code is stored when the popup opens, before the user confirms: "3" for
			// withdraw here and code for approve below. approvalThread reads whichever was saved
			// last, so opening withdraw, cancelling it and then confirming approve sends code.
			String userCode  = "3";
			SharedPrefUtils.getInstance().saveOperateCode(mContext, userCode);

			break;
		case R.id.approve:// 审批
			showPopupWindow("填写批准意见", "");
			SharedPrefUtils.getInstance().saveOperateCode(mContext, code);
			break;
		case R.id.create_process_approve:// 创建流程审批
			if (!StringUtils.isEmpty(isCreate) && "true".equals(isCreate)) {// 表示流程审批可见。
				// Submit throttle example: with a click accepted at 10000 ms, a click at 11500 ms
				// is ignored (1500 is not above 2000) and one at 12100 ms goes through.
				// mbeforeTime moves only on accepted clicks, and its start value 0 lets the first
				// click pass.
				long currentTime = System.currentTimeMillis();
				if (currentTime - mbeforeTime> 2 * 1000) { // 两次点击间隔大于2秒的时候，程序正常执行。
					SharedPreferences spf = null;
					// Empty Constant values are filled from the user_data preferences (keys token
					// and useId) and from Utils.getDeviceId, and are written back into Constant
					// for later calls.
					if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
						if (spf == null) {
							spf = mContext.getSharedPreferences("user_data",
									android.content.Context.MODE_PRIVATE);
						}
						Constant.ACCESSTOKEN = spf.getString("token", "");
					}

					if (TextUtils.isEmpty(Constant.USER_ID)) {
						if (spf == null) {
							spf = mContext.getSharedPreferences("user_data",
									android.content.Context.MODE_PRIVATE);
						}
						Constant.USER_ID = spf.getString("useId", "");// id
					}
					// 获取用户的设备Id
					if (TextUtils.isEmpty(Constant.DEVICEID)) {
						Constant.DEVICEID = Utils.getDeviceId(mContext);
					}
					// 流程提交的injectJs
					String injectJs = "javascript:submitform('" + Constant.DEVICEID + "','" + Constant.USER_ID + "','"
							+ Constant.ACCESSTOKEN + "')";
					// A javascript: URL passed to loadUrl runs the page's submitform function with
					// the three values as single-quoted arguments.
					LogManagerControl.ShowLog(TAG, ",onClick(),原生调用JS", "V");
					// 执行js代码，开始提交流程--兼容低版本
					mShowWebpageWv.loadUrl(injectJs);
					mbeforeTime = currentTime;
					LogManagerControl.ShowLog(TAG, "mbeforeTime="+ mbeforeTime, "V");
				}
			}
			break;
		case R.id.name_title_right_textView:// 请假说明,进入到请假流程规则。
			LogManagerControl.ShowLog(TAG, "onClick,R.id.apply_leave_descriptions", "V");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("userAction", "requestProcessDescription");
			// mWorkFlowId is "" unless the screen started with the type lookup.
			bundle.putString("workflowid", mWorkFlowId);
			intent.putExtras(bundle);
			intent.setClass(mContext, MattersProcessSchedulesActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.approve_withdraw_cancel: // 取消审批或者退回
			InputSoftKeyboardUtils.hideKeyboard(mApprovalView, mContext);
			hidePopwindowView();
			break;
		case R.id.approve_withdraw_confirm: // 确认审批或者退回
			// Keyboard and popup are closed before the approval request starts.
			InputSoftKeyboardUtils.hideKeyboard(mApprovalView, mContext);
			hidePopwindowView();
			approvalThread();
		}
	}

	/**
	 * 隐藏PopupView
	 */
	private void hidePopwindowView() {
		mShadeOfPopLayout.setVisibility(View.GONE);
		if (mShowPopwindow != null) {
			mShowPopwindow.dismiss();
		}

	}

	/**
	 * 审批的线程
	 */
	private void approvalThread() {
		// Sends the approve, withdraw or forward action for requestId on a new thread. The outcome
		// reaches the UI through ISOK_APPROVAL_JSON_MSG or ISNOT_APPROVAL_ANALYSIS_JSON_MSG.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// The token falls back to the user_data preferences when Constant.ACCESSTOKEN
					// is empty, and the same value is sent as both longTicket and token.
					if (TextUtils.isEmpty(Constant.ACCESSTOKEN)) {
						SharedPreferences spf = null;
						if (spf == null) {
							spf = mContext.getSharedPreferences("user_data",
									android.content.Context.MODE_PRIVATE);
						}
						Constant.ACCESSTOKEN = spf.getString("token", "");
					}
					String longTicket = Constant.ACCESSTOKEN;
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					// 读取SP文件中数据审批和退回的页面
					String operCode = SharedPrefUtils.getInstance().getOperateCode(InitiateProcessActivity.this);
					// With no stored operate code, the dialog is closed and nothing is sent or
					// shown.
					if (StringUtils.isEmpty(operCode)) {
						LogManagerControl.ShowLog("MattersTodoDetailsActivity",
								"Sharepref文件存储的OperateCode为空，operCode=" + operCode, "V");
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					} else {
						list.add(new BasicNameValuePair("logtype", operCode));// 0同意 3 退回 1 转发
						LogManagerControl.ShowLog("MattersTodoDetailsActivity", "logtype=" + operCode, "V");
						list.add(new BasicNameValuePair("workflowId", workflowId));

						list.add(new BasicNameValuePair("requestId", requestId));
						// The remark is URL-encoded as UTF-8 before encryption, so "ok fine" is
						// sent as "ok+fine". reason is the EditText bound by the last
						// showPopupWindow.
						list.add(new BasicNameValuePair("remark", URLEncoder.encode(reason.getText().toString(),
								"UTF-8"))); // 审批意见
						list.add(new BasicNameValuePair("longTicket", longTicket));// atoken和token是同一个值
						list.add(new BasicNameValuePair("token", Constant.ACCESSTOKEN));

						// Unlike the detail requests, the parameters here are a list of name-value
						// pairs serialized by Gson. The list is encrypted into OAInterEncryptPara
						// and posted through HttpUtils.postEncryptParams.
						String jsonData = new Gson().toJson(list);

						List<NameValuePair> mlist = new ArrayList<NameValuePair>();

						try {
							String encryptData = DESUtils.encrypt(jsonData, Constant.APP_CODE);
							mlist.add(new BasicNameValuePair("OAInterEncryptPara", encryptData));
						} catch (Exception e) {
							e.printStackTrace();
						}

						String url = Constant.PETFINET_TYPE + Constant.APPROVAL;
						LogManagerControl.ShowLog(TAG, "url=" + url, "V");
						String json = HttpUtils.postEncryptParams(InitiateProcessActivity.this, url, mlist);
						LogManagerControl.ShowLog(TAG, "json=" + json, "V");
						// Only two marker strings are checked here; any other reply goes to
						// releasejson.
						if ("NO_CONNECTION".equals(json)) {// 数据请求不到，抛出异常时，告诉客户端网络连接问题
							server_status = "1";
							handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						} else if ("CONNECTION_FAIL".equals(json)) {// 数据请求后解析异常，为服务器返回数据层面的客户端解析问题
							server_status = "2";
							handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						} else if (!releasejson(json)) {// 解析数据有问题，告诉客户端数据异常
							handler.sendEmptyMessage(ISNOT_APPROVAL_ANALYSIS_JSON_MSG);
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);
						} else {// 数据加载正常
							// The dialog is dismissed before the success message, which may finish
							// the activity.
							handler.sendEmptyMessage(FINISH_DIALOG_MSG);// 关闭对话框。
							handler.sendEmptyMessage(ISOK_APPROVAL_JSON_MSG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FINISH_DIALOG_MSG);// 关闭对话框。
				}
			}
		}).start();
	}

	/**
	 * 解析审批返回的json
	 * 
	 * @param json
	 * @return
	 */
	private boolean releasejson(String json) {
		// Parses the approval reply and returns true only for code "1", which keeps the server
		// message in returnMessage for the final toast.
		boolean flag = false;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Approval replies wrap their payload under appencrypt rather than OAInterEncrypt;
			// when unwrapping fails, the text falls through to json2Bean as in the other parsers.
			json = jsonObject.getString("appencrypt");
			json = DESUtils.decrypt(json, Constant.APP_CODE);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ApprovalBean bean = null;
		bean = new ApprovalBean();
		bean = JsonParser.json2Bean(json, ApprovalBean.class);
		if (bean != null) {
			// Codes are handled as in the other parsers: "7" gives the relogin dialog with flag 2,
			// "-50" opens LoginActivity with the flag unchanged, and anything else sets flag 1 and
			// keeps the server message.
			if ("1".equals(bean.getCode())) {
				returnMessage = bean.getMessage();
				flag = true;
			} else if ("7".equals(bean.getCode())) {
				mParserFailFlag = 2;
				flag = false;
				finishDialog();
				Utils.userLogined(InitiateProcessActivity.this);// 跳转用户在其他设备登陆的Dialog
			} else if ("-50".equals(bean.getCode())) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);

			} else {
				mParserFailFlag = 1;
				flag = false;
				returnMessage = bean.getMessage();
			}

		}
		return flag;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void showPopupWindow(String title, String content) {

		// The popup view and window are created once and reused. Listeners, title and remark text
		// are rebound on each call, so reason refers to this view's EditText.
		if (mApprovalView == null) {
			mApprovalView = LayoutInflater.from(this).inflate(R.layout.popupwindow_approval_view, null);
		}
		// 申明PopUpWindow
		if (mShowPopwindow == null) {
			mShowPopwindow = new PopupWindow(mApprovalView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		mShadeOfPopLayout.setVisibility(View.VISIBLE);

		// 实现相关控件
		TextView userCancelTv = (TextView) mApprovalView.findViewById(R.id.approve_withdraw_cancel);
		userCancelTv.setOnClickListener(this);

		TextView dlgTitleTv = (TextView) mApprovalView.findViewById(R.id.remind_approve_withdraw);
		// 默认取消审批和批准两种提示语内容
		dlgTitleTv.setText(title);
		mUserConfirmTv = (TextView) mApprovalView.findViewById(R.id.approve_withdraw_confirm);
		mUserConfirmTv.setOnClickListener(this);

		reason = (EditText) mApprovalView.findViewById(R.id.approver_remark);
		// The remark box is reset to content with the cursor at its end; both callers pass "", so
		// it opens empty.
		reason.setText(content);
		reason.setSelection(content.length());
		// Focusable lets the EditText take the keyboard, and ADJUST_RESIZE keeps the popup above
		// it.
		mShowPopwindow.setFocusable(true);
		mShowPopwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mShowPopwindow.setAnimationStyle(R.style.mypopwindow_anim_style); // 设置动画
		mShowPopwindow.setBackgroundDrawable(new BitmapDrawable()); // 使其聚集
		mShowPopwindow.update();
		mShowPopwindow.showAtLocation(mApprovalView, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
		// Touches on the popup's root that no child consumes hide the keyboard and close the popup
		// with its shade; returning false lets the event continue.
		mApprovalView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputSoftKeyboardUtils.hideKeyboard(mApprovalView, mContext);
				if (mShowPopwindow != null && mShowPopwindow.isShowing()) {
					mShadeOfPopLayout.setVisibility(View.GONE);
					mShowPopwindow.dismiss();
				}
				return false;
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key, first press only: an open file chooser is closed and both pending upload
		// callbacks are answered with null so the page is not left waiting. Then the result is set
		// and the screen finishes. Other keys, and repeats, get default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 事件为键盘返回键
			if (mFileChoosePop != null && mFileChoosePop.isShowing()) {
				mFileChoosePop.dismiss();
				if (mUploadMessage != null) {// 点击返回键，直接结束
					mUploadMessage.onReceiveValue(null);
				}
				if (mUploadMessageForAndroid5 != null) {
					mUploadMessageForAndroid5.onReceiveValue(null);
				}
			}
			// 退出本页面
			Intent intent = new Intent();
			setResult(mResultCode, intent);
			mShowWebpageWv.removeAllViews();
			mShowWebpageWv.goBack();
			finish();
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			flag = true;
		} else {// 其他，交给系统执行
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// WebView teardown: cache, history and the WebView database files are cleared, then
		// removeAllView detaches and stops the view, and destroy() comes last.
		if (null != mShowWebpageWv) {
			LogManagerControl.ShowLog(TAG, "excute onDestroy()", "V");
			mShowWebpageWv.clearCache(true);
			mShowWebpageWv.clearHistory();
			mContext.deleteDatabase("webview.db");
			mContext.deleteDatabase("webviewCache.db");
			removeAllView();
			mShowWebpageWv.destroy();
		}
		super.onDestroy();

	}

	// webView的销毁
	private void removeAllView() {
		// 在清除缓存、历史记录、销毁前一定要先停止加载和从父View中移除自己
		ViewGroup parent = (ViewGroup) mShowWebpageWv.getParent();
		// The WebView is removed from its parent first, then every remaining child of that parent
		// is removed too, before loading is stopped.
		if (null != parent) {
			parent.removeView(mShowWebpageWv);
			parent.removeAllViews();
		}
		mShowWebpageWv.stopLoading();
		mShowWebpageWv.removeAllViews();
	}

	// 文件管理、相册与照相的Intent的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Delivers the chooser result to the pending WebView callback selected by mCurrentTag.
		Log.e("TAG", "onActivityResult,intent=" + intent);

		// A cancelled activity with any request code answers both callbacks with null and leaves
		// them set.
		if (resultCode == RESULT_CANCELED) {
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);
			}
			if (mUploadMessageForAndroid5 != null) {
				mUploadMessageForAndroid5.onReceiveValue(null);
			}
			return;
		}

		// File picker result: the picked Uri, or null when no Intent came back, goes to the
		// old-style callback as a single Uri or to the new one as a one-element array.
		if (requestCode == FILECHOOSER_RESULTCODE) { // 文件管理
			if (mCurrentTag == 0) { // 5.0以下
				if (null == mUploadMessage)
					return;
				Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
				LogManagerControl.ShowLog(TAG, "处理上传文件返回结果,result=" + result, "V");

			} else if (mCurrentTag == 1) { // 5.0以上文件管理
				if (null == mUploadMessageForAndroid5)
					return;
				Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				mUploadMessageForAndroid5.onReceiveValue(new Uri[] { result });
				mUploadMessageForAndroid5 = null;
				LogManagerControl.ShowLog(TAG, "处理上传5.0以上文件返回结果,result=" + result, "V");
			}
		} else if (resultCode == RESULT_OK && requestCode == ALBUM) { // 相册返回
			Log.e("lylyly", "111===" + mUploadMessage + "====" + mUploadMessageForAndroid5 + "====" + mCurrentTag);
			// Album result, routed the same way as the file picker result.
			if (mCurrentTag == 0) { // 5.0以下
				if (null == mUploadMessage)
					return;
				Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
				LogManagerControl.ShowLog(TAG, "处理5.0以xia相册返回结果,result=" + result + ",intentData=" + intent.getData()
						+ "", "V");
			} else if (mCurrentTag == 1) { // 5.0以上
				Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				mUploadMessageForAndroid5.onReceiveValue(new Uri[] { result });
				mUploadMessageForAndroid5 = null;
				LogManagerControl.ShowLog(TAG, "处理5.0以上相册返回结果,result=" + result + ",intentData=" + intent.getData(),
						"V");

			}
		} else if (resultCode == RESULT_OK && requestCode == CAPTURE) { // 拍照
			// Camera result: the photo is read from the fixed temp file the camera intent was told
			// to write in FileShareClickListener, corrected, saved again and offered to the page
			// as a MediaStore Uri.
			File imgFile = new File(Environment.getExternalStorageDirectory()
					+ "//Solvivo_home/cache/pic_cache/UploadTempImg.jpg");
			// 调整照相的形式，让上传的图片能够根据实际情况正确显示
			String imgPath = Environment.getExternalStorageDirectory()
					+ "//Solvivo_home/cache/pic_cache/UploadTempImg.jpg";

			Bitmap bitmap = null;

			try {
				Matrix matrix = null;
				try {
					// Only EXIF orientation 6 (ExifInterface.ORIENTATION_ROTATE_90) is corrected,
					// by a 90 degree rotation; if the EXIF data cannot be read, the photo stays as
					// it is.
					final String orientation = new ExifInterface(Environment.getExternalStorageDirectory()
							+ "//Solvivo_home/cache/pic_cache/UploadTempImg.jpg")
							.getAttribute(ExifInterface.TAG_ORIENTATION);
					if ("6".equals(orientation)) {
						matrix = new Matrix();
						matrix.setRotate(90f);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Two-pass decode: the first pass reads only the bounds,
				// ChatFileCacheManager.computeSampleSize picks inSampleSize from them, and the
				// second pass decodes the sampled bitmap.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imgPath, opts);
				opts.inSampleSize = ChatFileCacheManager.getInstance().computeSampleSize(opts, -1, 300 * 1024);
				opts.inJustDecodeBounds = false;

				bitmap = BitmapFactory.decodeFile(imgPath, opts);

				if (matrix != null && bitmap != null) {
					final Bitmap result = bitmap;
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					// The source bitmap is recycled only when createBitmap returned a different
					// object, so the bitmap still in use is never recycled.
					if (result != bitmap) {
						result.recycle();
					}
				}
				// 把图片保存到本地
				FileOutputStream out = null;
				// The bitmap is saved as JPEG at quality 90 under a new name in
				// ChatFileCacheManager's small-image folder; if no name is produced, nothing is
				// delivered.
				String fileName = ChatFileCacheManager.getInstance().createImgFile();
				String filePath = ChatFileCacheManager.getInstance().getSmallImgPath() + File.separator + fileName;
				if (!TextUtils.isEmpty(fileName)) {
					try {
						out = new FileOutputStream(filePath);
						if (null != bitmap) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
						}
						out.flush();
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
						if (out != null) {
							try {
								out.close();
							} catch (IOException ignored) {
							}
						}
						// A write failure returns without answering the callback.
						return;
					}

					// The saved file is inserted into MediaStore, and the returned content Uri is
					// what the page receives.
					Uri result = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
							filePath, null, null));

					if (mCurrentTag == 0) { // 5.0以下
						mUploadMessage.onReceiveValue(result);
						mUploadMessage = null;
						LogManagerControl.ShowLog(TAG, "处理拍照返回结果,u=" + result, "V");
					} else if (mCurrentTag == 1) { // 5.0以上
						mUploadMessageForAndroid5.onReceiveValue(new Uri[] { result });
						mUploadMessageForAndroid5 = null;
						LogManagerControl.ShowLog(TAG, "处理5.0以上拍照返回结果,u=" + result, "V");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Handles the rows of the file-chooser popup. The popup is dismissed first, and its dismiss
	 * listener restores the window alpha.
	 */
	private class FileShareClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (mFileChoosePop.isShowing()) {
				mFileChoosePop.dismiss();
			}
			switch (view.getId()) {
			case R.id.tv_photoGraph:// 图片拍照
				// The camera is offered only when external storage is mounted. The temp folder is
				// created if needed, and the shot goes to UploadTempImg.jpg through EXTRA_OUTPUT,
				// the same path onActivityResult reads back.
				String sdPath = Environment.MEDIA_MOUNTED;
				String state = Environment.getExternalStorageState();
				if (state.equals(sdPath)) {
					try {
						File dir = new File(Environment.getExternalStorageDirectory() + "//Solvivo_home/cache/pic_cache");
						if (!dir.exists()) {
							dir.mkdirs();
						}
						Intent intent_capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						File f = new File(dir, "UploadTempImg.jpg");
						Uri uri = Uri.fromFile(f);
						intent_capture.putExtra("orientation", 0);
						intent_capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 为拍摄的图片设置文件路径
						startActivityForResult(intent_capture, CAPTURE);// 用户点击了从照相机获取
					} catch (ActivityNotFoundException anf) {
						LogManagerControl.ShowLog("", "手机无SD卡,该功能无法使用", "V");
					}
				} else {
					LogManagerControl.ShowLog("", "手机无SD卡,该功能无法使用", "V");
				}

				break;
			case R.id.tv_photoAlbum:// 从相册中获取
				// GET_CONTENT for images returns under ALBUM; a missing chooser target is only
				// logged.
				Intent intent_album = new Intent("android.intent.action.GET_CONTENT");
				intent_album.setType("image/*");
				intent_album.addCategory(Intent.CATEGORY_OPENABLE);
				try {
					startActivityForResult(Intent.createChooser(intent_album, "请选择一个要上传的图片"), ALBUM);
				} catch (android.content.ActivityNotFoundException ex) {
					LogManagerControl.ShowLog(TAG, "处理5.0以上拍照返回结果,ex=" + ex, "V");
				}

				break;
			case R.id.tv_file:// 选择系统文件
				// Any file type returns under FILECHOOSER_RESULTCODE; without a file manager, a
				// toast asks the user to install one.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				try {
					startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"), FILECHOOSER_RESULTCODE);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(InitiateProcessActivity.this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.tv_cancel: // 取消
				// Cancel answers both pending callbacks with null.
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				if (mUploadMessageForAndroid5 != null) {
					mUploadMessageForAndroid5.onReceiveValue(null);
				}
				if (mFileChoosePop.isShowing()) {
					mFileChoosePop.dismiss();
				}
				break;
			default:
				// Unknown rows answer only the old-style callback.
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				break;
			}

		}

	}

	/**
	 * Dims the whole window while the chooser is open: 0.7 on show and 1 on dismiss.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * 打开文件管理器取得文件的选择
	 * 
	 * @param mUploadMessage
	 */
	public void chooseFileMethod(final ValueCallback<Uri> mUploadMessage) {

		// The parameter shadows the field, so this. is needed to keep the callback for
		// onActivityResult.
		this.mUploadMessage = mUploadMessage;
		// The chooser popup and its view are built once and shared with
		// openFileChooserImplForAndroid5; listeners are rebound on each call.
		if (mFileChoosePop == null) {
			mPopView = LayoutInflater.from(this).inflate(R.layout.popupwindow_file_view, null);

			mFileChoosePop = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		FileShareClickListener onClickListener = new FileShareClickListener();

		mPopView.findViewById(R.id.tv_photoGraph).setOnClickListener(onClickListener); // 文件拍照分享
		mPopView.findViewById(R.id.tv_photoAlbum).setOnClickListener(onClickListener);// 相册
		mPopView.findViewById(R.id.tv_file).setOnClickListener(onClickListener);
		mPopView.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);

		mFileChoosePop.setFocusable(true);
		mFileChoosePop.setAnimationStyle(R.style.mypopwindow_anim_style); // 设置动画
		mFileChoosePop.update();
		mFileChoosePop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
		mFileChoosePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);// 恢复亮度
				mFileChoosePop.dismiss();
			}
		});
		backgroundAlpha(0.7f);// 设置屏幕透明度
	}

	/**
	 * 打开文件管理器取得文件的选择(面对android5.0以上)
	 */
	private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
		// Same popup flow as chooseFileMethod, except that the array callback is stored.
		mUploadMessageForAndroid5 = uploadMsg;

		if (mFileChoosePop == null) {
			mPopView = LayoutInflater.from(this).inflate(R.layout.popupwindow_file_view, null);

			mFileChoosePop = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		FileShareClickListener onClickListener = new FileShareClickListener();

		mPopView.findViewById(R.id.tv_photoGraph).setOnClickListener(onClickListener); // 文件拍照分享
		mPopView.findViewById(R.id.tv_photoAlbum).setOnClickListener(onClickListener);// 相册
		mPopView.findViewById(R.id.tv_file).setOnClickListener(onClickListener);
		mPopView.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);

		mFileChoosePop.setFocusable(true);
		mFileChoosePop.setAnimationStyle(R.style.mypopwindow_anim_style); // 设置动画
		mFileChoosePop.update();
		mFileChoosePop.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
		mFileChoosePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);// 恢复亮度
				mFileChoosePop.dismiss();
			}
		});
		backgroundAlpha(0.7f);// 设置屏幕透明度

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
