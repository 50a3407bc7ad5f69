/*
 * Shows either a workflow item's progress schedule or its description page inside a WebView,
 * chosen by the "userAction" extra. For a schedule, a worker thread posts the intent's ids, plus
 * the token, user id and device id, to a server method picked by "destination". It parses the JSON
 * reply into a bean and keeps its data as HTML. Results reach the UI thread only as Handler
 * messages, which show toasts, render the HTML and open or close the progress dialog. For a
 * description, a URL carrying the same credentials is loaded directly, with credentials cached in
 * static Constant fields and filled lazily from the "user_data" preferences.
 */
package cn.com.pelveno.fang_com.beta_content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.beta_content.protocol.MattersProcessSchedulesBean;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.MyTextView;
import cn.com.pelveno.fang_com.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class MattersProcessSchedulesActivity extends InitActivity
{

	private static final String TAG = "MattersProcessSchedulesActivity";

	private Context mContext;
	private MyProgressDialog myProgressDialog;
  /**
   * Holds the "userAction" extra; only "requestProcessSchedules" and "requestProcessDescription"
   * lead to any loading.
   */
  private String mResquestType;
	/**
	 * Set from the bean's data when the reply code is "1". It is written on the worker thread
	 * before ISOK_ANALYSIS_JSON_MSG is sent, so loadData on the handler side reads the new value.
	 */
	private String mSchedulesHtmlCode;
	//加载进程的web
	private WebView mWebpageWv;
	/**
	 * The worker thread writes this before posting NET_NO_CONNECTION_MSG, and the handler reads it
	 * to choose between the no-network toast ("1") and the connection-failed toast (anything
	 * else).
	 */
	private String server_status = "2";// 默认为2,表示服务器错误;1表示无网络连接
	//handler的行参
	private final int ISNOT_ANALYSIS_JSON_MSG = 1;
	/**
	 * These codes are matched in handleMessage. SHOW and FINISH only toggle the dialog; the other
	 * three report how a request ended.
	 */
	private final int ISOK_ANALYSIS_JSON_MSG = 2;
	private final int NET_NO_CONNECTION_MSG = 3;
	private final int SHOW_DIALOG_MSG = 4;
	private final int FINISH_DIALOG_MSG = 5;
	//服务器返回的数据错误标识,为0表示数据已经正常，为1表示解析手机端json失败，为2表示需要重新登录
	private int mParserFailFlag = 0;
	//十六进制字符表
	final String digits = "0123456789ABCDEF";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and initView must run before
		// initData because populateView and loadData use mWebpageWv.
		setContentView(R.layout.activity_matters_process_schedules);
		mContext = this;
		initView();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView()
	{
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backButton.setBackgroundResource(R.drawable.back_click_file);
		backButton.setVisibility(View.VISIBLE);
		// The title button and the back key both close the screen with the same right-slide
		// animation.
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		mWebpageWv = (WebView) findViewById(R.id.process_schedules_page);

	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		MyTextView title = (MyTextView) findViewById(R.id.name_title_main_textView);
		title.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mResquestType = bundle.getString("userAction");
		//workflowid,请求参数条
    String workflowid = bundle.getString("workflowid");
		// In the schedule branch all five extras are required, and the first empty one closes the
		// activity before any request or dialog starts.
		if ("requestProcessSchedules".equals(mResquestType))
		{
			title.setText(R.string.detail_schedules_title);

			LogManagerControl.ShowLog(TAG, "workflowid=" + workflowid,
					"V");
			if (TextUtils.isEmpty(workflowid))
			{
				finish();
				return;
			}

			//detailid,请求参数条
	    String detailid = bundle.getString("detailid");
			LogManagerControl.ShowLog(TAG, "detailid=" + detailid,
					"V");
			if (TextUtils.isEmpty(detailid))
			{
				finish();
				return;
			}

			//requestid,请求参数条
	    String requestid = bundle.getString("requestid");
			LogManagerControl.ShowLog(TAG, "requestid=" + requestid,
					"V");
			if (TextUtils.isEmpty(requestid))
			{
				finish();
				return;
			}

			//detaildataid,请求参数条
	    String detaildataid = bundle.getString("detaildataid");
			LogManagerControl.ShowLog(TAG, "detaildataid=" + detaildataid,
					"V");
			if (TextUtils.isEmpty(detaildataid))
			{
				finish();
				return;
			}

			//destination,请求参数条
	    String destination = bundle.getString("destination");
			LogManagerControl.ShowLog(TAG, "destination=" + destination,
					"V");
			if (TextUtils.isEmpty(destination))
			{
				finish();
				return;
			}
			requestData(destination, workflowid, detailid, requestid, detaildataid);
		}
		else if ("requestProcessDescription".equals(mResquestType))
		{
			// Only workflowid is used here and its emptiness is not checked. Any other userAction
			// sets no title text and loads nothing.
			title.setText(R.string.detail_description_title);
			populateView(workflowid);
		}

	}

  /**
	 * 请假描述,提示WEB请去添加填充
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void populateView(String workflowId)
	{
		WebSettings settings = mWebpageWv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");

		//Token,唯一的标识
		SharedPreferences userInfoShare = null;
		// The token and user id are read from preferences only when the static cache is empty, and
		// the preferences object is fetched at most once. Missing keys give "".
		if (TextUtils.isEmpty(Constant.ACCESSTOKEN))
		{
			if (userInfoShare == null)
				userInfoShare = mContext.getSharedPreferences("user_data",
						MODE_PRIVATE);
			Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
		}

		//useId
		if (TextUtils.isEmpty(Constant.USER_ID))
		{
			if (userInfoShare == null)
				userInfoShare = mContext.getSharedPreferences("user_data",
						MODE_PRIVATE);
			Constant.USER_ID = userInfoShare.getString("useId", "");
		}

		if (TextUtils.isEmpty(Constant.DEVICEID))
		{
			Constant.DEVICEID = Utils.getDeviceId(mContext);
		}

		// The URL is the base, then the method path, then four query parameters in fixed order
		// with token last.
		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append(Constant.PETFINET_TYPE);
		sbBuilder.append("app/workflow/AppWfReqDetaillAct.do?method=toRequestCreateTips");
		sbBuilder.append("&").append("resourceIdRsa=").append(Constant.USER_ID);
		sbBuilder.append("&").append("workflowId=").append(workflowId);
		sbBuilder.append("&").append("deviceId=").append(Constant.DEVICEID);
		sbBuilder.append("&").append("token=").append(Constant.ACCESSTOKEN);

		// Token is always appended last, so cutting at the last "&token=" removes only the token
		// from the logged URL.
		String url = sbBuilder.toString();
		// 日志中不输出token
		LogManagerControl.ShowLog(TAG, "请假描述,URL=" + url.substring(0, url.lastIndexOf("&token=")),
				"V");
		mWebpageWv.loadUrl(url);
	}

  /**
	 * 解析服务器返回的HTML网页
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadData()
	{
		// JavaScript and DOM storage are enabled for the returned HTML, and caching is turned off.
		WebSettings settings = mWebpageWv.getSettings();
		settings.setJavaScriptEnabled(true);
		//启用DOM storage API功能
		settings.setDomStorageEnabled(true);
		//设置编码格式
		settings.setDefaultTextEncodingName("utf-8");
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		LogManagerControl.ShowLog(TAG, "mSchedulesHtmlCode="
				+ mSchedulesHtmlCode, "V");
		// Renders the stored HTML string directly with an empty base URL, rather than fetching a
		// page.
		mWebpageWv.loadDataWithBaseURL("", mSchedulesHtmlCode, "text/html",
				"utf-8", "");
    LogManagerControl.ShowLog(TAG, "we are here",
				"V");
		// Each callback only writes a log line and then defers to the default WebViewClient
		// behaviour.
		mWebpageWv.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.v("setWebViewClient", "shouldOverrideUrlLoading");
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
				Log.v("setWebViewClient", "onReceivedError");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				Log.v("setWebViewClient", "onPageStarted");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				Log.v("setWebViewClient", "onPageFinished");
				super.onPageFinished(view, url);
			}
		});

	}

	/**
	 * 防止中文UTF-8编码乱码的
	 * 
	 * @param s
	 * @return
	 */
	public String encode(String s)
	{
		// Letters, digits and ".-*_" are copied as they are. Every other char becomes one %XX
		// group per byte from getBytes in the platform default charset. For example, a space gives
		// byte 0x20, high nibble 2 and low nibble 0, so "%20". The extra 16 of capacity leaves
		// room for some expansion.
		StringBuilder buf = new StringBuilder(s.length() + 16);

		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			if (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z'))
					|| ((ch >= '0') && (ch <= '9')) || (".-*_".indexOf(ch) > -1))
			{
				buf.append(ch);
			}
			else
			{
				// 其他字符转为%XX格式
				byte[] bytes = new String(new char[]
				{ ch }).getBytes();
				for (int j = 0; j < bytes.length; j++)
				{
					buf.append('%');
					// Masking with 0xf0 before the shift keeps only bits 4 to 7, even for negative
					// bytes, so the index into digits stays within 0 to 15.
					buf.append(digits.charAt((bytes[j] & 0xf0) >> 4));
					buf.append(digits.charAt(bytes[j] & 0xf));
				}
			}
		}
		return buf.toString();
	}

	/**
	 * 请求数据
	 * 
	 * @param destination
	 */
	private void requestData(final String destination, final String workflowid,
			final String detailid, final String requestid,final String detaildataid)
	{
		// The dialog request is queued on the handler before the thread starts, so it is handled
		// before any result message from that thread.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					Map<String, String> params = new HashMap<String, String>();
					params.put("workflowid", workflowid);
					params.put("detailid", detailid);
					params.put("requestid", requestid);
					params.put("detaildataid", detaildataid);
					//Token,唯一的标识
					SharedPreferences userInfoShare = null;
					if (TextUtils.isEmpty(Constant.ACCESSTOKEN))
					{
						if (userInfoShare == null)
							userInfoShare = mContext.getSharedPreferences("user_data",
									MODE_PRIVATE);
						Constant.ACCESSTOKEN = userInfoShare.getString("token", "");
					}
					params.put("token", Constant.ACCESSTOKEN);

					//useId
					if (TextUtils.isEmpty(Constant.USER_ID))
					{
						if (userInfoShare == null)
							userInfoShare = mContext.getSharedPreferences("user_data",
									MODE_PRIVATE);
						Constant.USER_ID = userInfoShare.getString("useId", "");
					}

					if (TextUtils.isEmpty(Constant.DEVICEID))
					{
						Constant.DEVICEID = Utils.getDeviceId(mContext);
					}
					params.put("deviceId", Constant.DEVICEID);

					params.put("resourceIdRsa", Constant.USER_ID);
					// If destination matches neither name, urlMethod stays empty and the post goes
					// to the bare base URL.
					String urlMethod = "";
					//根据destination选择请求方法
		      if("getWorkflowDetailInfo".equals(destination)){
		        urlMethod = "app/workflow/AppWfReqDetaillAct.do?method=getWorkflowDetailInfo";
		      }
		      if("getAjaxInfo".equals(destination)){
		        urlMethod = "app/workflow/AppWfReqDetaillAct.do?method=getAjaxInfo";
		      }

					String url = Constant.PETFINET_TYPE + urlMethod;
					LogManagerControl.ShowLog(TAG, "url= " + url,
							"V");

					String json;
					// When offline, the HTTP call is skipped and the same "NO_CONNECTION" marker
					// is used, so a single branch below handles both cases.
					if (Utils.isHaveInternet(mContext))
					{
						json = HttpApi.postRequest(url, params);
					}
					else
					{
						json = "NO_CONNECTION";
					}
					LogManagerControl.ShowLog(TAG, "json= " + json,
							"V");
					// Each failure branch sends its report and then FINISH_DIALOG_MSG. Queue order
					// guarantees the toast is handled before the dialog is closed.
					if ("NO_CONNECTION".equals(json))
					{
						server_status = "1";// 无网络连接标识
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					}
					else if ("CONNECTION_FAIL".equals(json))// 链接失败（一般为服务器错误）
					{
						server_status = "2";// 服务器错误标识
						handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
						handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					}
					else if (!parseSchedulesJson(json))
					{
						handler.sendEmptyMessage(ISNOT_ANALYSIS_JSON_MSG);
						//完成UI操作
			      handler.sendEmptyMessage(FINISH_DIALOG_MSG);
					}
					else
					{
						// Success sends no FINISH here; the handler queues it after loadData has
						// started rendering.
						handler.sendEmptyMessage(ISOK_ANALYSIS_JSON_MSG);
					}
				}
				catch (Exception e)
				{
					// Any exception, including one from parsing, is reported the same way as a
					// server error.
					e.printStackTrace();
					server_status = "2";// 服务器错误标识
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
					//完成UI操作
			    handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				}
			}
		}).start();
	}

	/**
	 * 解析节点数据json
	 * 
	 * @param json
	 * @return
	 */
	private boolean parseSchedulesJson(String json)
	{
		// A null bean returns false and leaves mParserFailFlag unchanged. Code "1" keeps the HTML
		// and returns true. Code "7" sets the flag to 2, closes the dialog and calls
		// Utils.userLogined. Any other code sets the flag to 1.
		boolean isOk = true;
		MattersProcessSchedulesBean schedulesBean = new MattersProcessSchedulesBean();
		schedulesBean = JsonParser.json2Bean(json,
				MattersProcessSchedulesBean.class);
		if (schedulesBean != null)
		{
			if ("1".equals(schedulesBean.getCode()))
			{
				mSchedulesHtmlCode = schedulesBean.getData();
			}
			//表示需要重新登陆
	    else if ("7".equals(schedulesBean.getCode())){
				isOk = false;
				mParserFailFlag = 2;
				finishDialog();
				Utils.userLogined(MattersProcessSchedulesActivity.this);
			}
	    else
			{
				isOk = false;
				mParserFailFlag = 1;
			}
		}
		else
		{
			isOk = false;
		}
		return isOk;
	}

	/**
	 * Created with the activity, so messages posted from the worker thread run on the thread that
	 * built it, where the Toast, dialog and WebView calls are made.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// With mParserFailFlag still 0, as after a null bean, ISNOT_ANALYSIS_JSON_MSG shows no
			// toast and only the following FINISH message has an effect.
			switch (msg.what)
			{
			//Json格式不正确
			case ISNOT_ANALYSIS_JSON_MSG:
				//解析手机端json失败
				if (mParserFailFlag == 1)
				{
					Toast.makeText(mContext, "数据加载失败,请重试！",
							Constant.TOAST_TIME).show();
				}
				//重新登录
	      else if(mParserFailFlag == 2){
					Toast.makeText(mContext, "您的OA账号已在其他设备上登陆，需要重新登陆！",
							Toast.LENGTH_LONG).show();
				}
				break;
			//加载json成功
			case ISOK_ANALYSIS_JSON_MSG:
				loadData();
				//完成UI操作
				handler.sendEmptyMessage(FINISH_DIALOG_MSG);
				break;
			//无网络连接或连接失败
			case NET_NO_CONNECTION_MSG:
				// "1" is set only on the offline path; "2" comes from "CONNECTION_FAIL" or an
				// exception.
				if ("1".equals(server_status))
				{
					Toast.makeText(mContext, R.string.no_net_connection,
							Constant.TOAST_TIME).show();
				}
				else
				{
					Toast.makeText(mContext, R.string.connection_fail,
							Constant.TOAST_TIME).show();
				}
				break;
			//显示Dialog
			case SHOW_DIALOG_MSG:
				showDialog();
				break;
			//完成Dialog操作
			case FINISH_DIALOG_MSG:
				finishDialog();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 显示自定义的dialog
	 */
	private void showDialog()
	{
		// The dialog is built on first use and reused afterwards, so repeated SHOW messages do not
		// stack dialogs.
		if (myProgressDialog == null)
		{
			myProgressDialog = new MyProgressDialog(mContext, true, "正在加载，请稍候...");
		}
		myProgressDialog.show();
	}

	/**
	 * 关闭自定义的dialog
	 */
	private void finishDialog()
	{
		// It dismisses only while showing, so an extra FINISH message, or the early close on code
		// "7", does no harm.
		if (myProgressDialog != null && myProgressDialog.isShowing())
		{
			myProgressDialog.dismiss();
		}
	}

  @SuppressWarnings("deprecation")
	@Override
	protected void onDestroy()
	{
		/*
		 * 销毁WebView
		 */
		if (mWebpageWv != null)
		{
			// Child views are removed before destroy releases the WebView, and super.onDestroy
			// runs last.
			mWebpageWv.removeAllViews();
			mWebpageWv.destroy();
		}
		super.onDestroy();
	}

	/**
	 * 重置keyDown事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the back key, so the default back handling is skipped in favour
		// of finishing with the slide animation.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
}
