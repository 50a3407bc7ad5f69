/*
 * Shows the detail of one company rule document, identified by the "docid" intent extra. onCreate
 * starts a background request, and only a response that parses with code 1 and a non-empty
 * document URL leads to binding the views, wiring the click handlers and filling the header
 * fields. The document body is then loaded into a WebView. Before loading, an encrypted token
 * parameter is appended to its URL, and the stored token is pushed into the cookie store before
 * each page load. Two "详情" toggles switch the receiving-organization and copy-to lines between one
 * line and full text, and any failure shows a toast and finishes the activity.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.personal_center.protocol.CompanyRulesBean;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.Utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.widget.RoundImageView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 公司制度的详情界面
 */
public class CompanyRulesDetailActivity extends InitActivity implements
		View.OnClickListener {
	private LinearLayout ll_header_left;
	private TextView tv_notice_detail_name;
	private TextView tv_notice_detail_time;
	private TextView tv_themecategory;
	private TextView tv_documentnum;
	private TextView tv_sendorganization;
	private TextView tv_applydate;
	private TextView tv_beforereceiveorg;
	private TextView tv_beforecopyto;
	private TextView tv_recieveorganization;
	private TextView tv_copyto;
	private TextView tv_details1;
	private TextView tv_details2;
	private RoundImageView iv_notice_detail_head;
	private WebView wv_web_view;
	private LinearLayout ll_copyto;

	private String docid;
	private MyProgressDialog myProgressDialog;
	/**
	 * Message codes posted to mHandler, whose handleMessage switches on the literals 24 and 25, so
	 * these fields must keep those values.
	 */
	private int SHOWPROGRESSDIALOG = 24;
	private int FINISHDIALOG = 25;
	private String pctoken;
	/**
	 * Set in initData: true when the text fits on one line beside its label and toggle, in which
	 * case the toggle is hidden.
	 */
	private boolean isSingleCSR;
	/**
	 * True when the next tap on the copy-to toggle should expand the line; each click flips it.
	 */
	private boolean isMoreCSR;
	private boolean isSingleSWJG;
	/**
	 * True when the next tap on the receiving-organization toggle should expand the line; each
	 * click flips it.
	 */
	private boolean isMoreSWJG;

	// 从网络获取的数据
	private String docno, fabuDate, doctopic, fawenjigou, effectivedate;
	/**
	 * httpUrl is set by callWebView and read by isDocHost to recognise links on the same host as
	 * the loaded document.
	 */
	private String shouwenjigou, chaosongren, topShow, picUrl, docUrl, httpUrl;
	/**
	 * Raw "pctoken" preference value, written unchanged at the front of the cookie string in
	 * synCookies. It is assigned in onCreate after the task starts, but onPostExecute runs on the
	 * main thread only after onCreate returns, so it is set before any cookie sync.
	 */
	private String cookies;
	/**
	 * Cookies the CookieManager reports for the most recently finished page.
	 */
	private String cookieStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_companyrules_detail);
		docid = getIntent().getStringExtra("docid");
		// The views are not looked up here; initView runs only from onPostExecute, so no view
		// field may be touched before a successful response.
		new GetCompanyRulesDetailTask().execute();
		// 获取cookies
		SharedPreferences sp = getSharedPreferences("user_data",
				MODE_PRIVATE);
		cookies = sp.getString("pctoken", null);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
		tv_notice_detail_name = (TextView) findViewById(R.id.tv_notice_detail_name);
		tv_notice_detail_time = (TextView) findViewById(R.id.tv_notice_detail_time);
		tv_themecategory = (TextView) findViewById(R.id.tv_themecategory);
		tv_documentnum = (TextView) findViewById(R.id.tv_documentnum);
		tv_sendorganization = (TextView) findViewById(R.id.tv_sendorganization);
		tv_applydate = (TextView) findViewById(R.id.tv_applydate);
		tv_beforereceiveorg = (TextView) findViewById(R.id.tv_beforereceiveorg);
		tv_beforecopyto = (TextView) findViewById(R.id.tv_beforecopyto);
		tv_recieveorganization = (TextView) findViewById(R.id.tv_recieveorganization);
		tv_copyto = (TextView) findViewById(R.id.tv_copyto);
		tv_details1 = (TextView) findViewById(R.id.tv_details1);
		tv_details2 = (TextView) findViewById(R.id.tv_details2);
		iv_notice_detail_head = (RoundImageView) findViewById(R.id.iv_notice_detail_head);
		wv_web_view = (WebView) findViewById(R.id.wv_web_view);
		ll_copyto = (LinearLayout) findViewById(R.id.ll_copyto);
	}

	/**
	 * 数据填充
	 */
	private void initData() {
		// Each field is written only when non-empty, so layout defaults stay in place for missing
		// values.
		if (!StringUtils.isNullOrEmpty(topShow)) {
			tv_notice_detail_name.setText(topShow);
		}
		if (!StringUtils.isNullOrEmpty(fabuDate)) {
			tv_notice_detail_time.setText(fabuDate);
		}
		ImageUtils.setImage(picUrl, R.drawable.zxchat_chat_default_link_logo,
				iv_notice_detail_head);
		if (!StringUtils.isNullOrEmpty(doctopic)) {
			tv_themecategory.setText("主题分类:" + doctopic);
		}
		if (!StringUtils.isNullOrEmpty(docno)) {
			tv_documentnum.setText("文号:" + docno);
		}
		if (!StringUtils.isNullOrEmpty(fawenjigou)) {
			tv_sendorganization.setText("发文机构:" + fawenjigou);
		}
		if (!StringUtils.isNullOrEmpty(effectivedate)) {
			tv_applydate.setText("生效日期:" + effectivedate);
		}
		if (!StringUtils.isNullOrEmpty(shouwenjigou)) {
			tv_recieveorganization.setText(shouwenjigou);
		}
		if (!StringUtils.isNullOrEmpty(chaosongren)) {
			tv_copyto.setText(chaosongren);
		} else {
			// Without a copy-to value the whole row is hidden, not merely left blank.
			ll_copyto.setVisibility(View.GONE);
		}
		// 获取屏幕的宽
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		// Caps the neighbouring view at the screen width minus the measured document-number text;
		// e.g. a 1080 px screen and 300 px of text gives a maximum of 780 px.
		int themeMaxWidth = (int) (width - measureTextLength(tv_documentnum));
		int senderMaxWidth = (int) (width - measureTextLength(tv_applydate));
		tv_themecategory.setMaxWidth(themeMaxWidth);
		tv_sendorganization.setMaxWidth(senderMaxWidth);
		// The line counts as fitting when the width left after the label and toggle exceeds the
		// text length; e.g. 1080 - 200 - 100 = 780 > 600 keeps it single-line and hides the
		// toggle. INVISIBLE still reserves the toggle's space.
		isSingleSWJG = width - tv_beforereceiveorg.getWidth()
				- tv_details1.getWidth() > measureTextLength(tv_recieveorganization);
		isSingleCSR = width - tv_beforecopyto.getWidth() - tv_details2.getWidth() > measureTextLength(tv_copyto);
		if (isSingleSWJG) {
			tv_details1.setVisibility(View.INVISIBLE);
			tv_recieveorganization.setSingleLine(true);
		} else {
			tv_details1.setVisibility(View.VISIBLE);
			tv_details1.setText("详情");
			// Starts collapsed, so the first tap expands.
			isMoreSWJG = true;
		}
		if (isSingleCSR) {
			tv_details2.setVisibility(View.INVISIBLE);
			tv_copyto.setSingleLine(true);
		} else {
			tv_details2.setVisibility(View.VISIBLE);
			tv_details2.setText("详情");
			isMoreCSR = true;
		}
		try {
			// The map holds only oatoken. It is serialized to JSON, DES-encrypted with APP_CODE
			// and appended as encryptPara. If encryption throws, encryptPara stays empty and the
			// parameter is still appended without a value.
			Map<String, String> map = new HashMap<String, String>();
			String timeStamp = String.valueOf(System.currentTimeMillis());
			map.put("oatoken", Constant.ACCESSTOKEN);
			String params = new Gson().toJson(map);
			String encryptPara = "";
			try {
				encryptPara = DESUtils.encrypt(params, Constant.APP_CODE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Joining with '&' expects docUrl to already carry a query string.
			StringBuilder sb = new StringBuilder(docUrl);
			sb.append("&encryptPara=" + encryptPara);
			docUrl = sb.toString();
			// 设置webView
			setWebView();
			// 加载url
			callWebView();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setListener() {
		ll_header_left.setOnClickListener(this);
		tv_details2.setOnClickListener(this);
		tv_details1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_header_left:
			Intent intent = new Intent();
			intent.putExtra("from", "detail");
			// Hands result code 789 with from=detail back to the caller. The hardware back key
			// goes through onKeyDown's default handling and sets no result here.
			CompanyRulesDetailActivity.this.setResult(789, intent);
			finish();
			break;
		case R.id.tv_details1:
			// 收文机构的详情
			if (isMoreSWJG) {
				tv_details1.setText("隐藏");
				tv_recieveorganization.setSingleLine(false);
				isMoreSWJG = false;
			} else {
				tv_details1.setText("详情");
				tv_recieveorganization.setSingleLine(true);
				isMoreSWJG = true;
			}
			break;
		case R.id.tv_details2:
			// 抄送人的详情
			if (isMoreCSR) {
				tv_details2.setText("隐藏");
				tv_copyto.setSingleLine(false);
				isMoreCSR = false;
			} else {
				tv_details2.setText("详情");
				tv_copyto.setSingleLine(true);
				isMoreCSR = true;
			}

			break;
		}
	}

	/**
	 * Built on the main looper when the activity is constructed. The task shows and dismisses the
	 * dialog through messages instead of touching it directly.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 24:
				showDialog();
				break;
			case 25:
				finishDialog();
				break;
			}
		}
	};

	/**
	 * 显示正在加载框
	 */
	private void showDialog() {
		// Created lazily once and reused for later shows.
		if (myProgressDialog == null)
			myProgressDialog = new MyProgressDialog(this, true, "正在加载，请稍候...");
		myProgressDialog.show();
	}

	/**
	 * 隐藏正在加载框
	 */
	private void finishDialog() {
		// Dismisses only while showing, so a repeated FINISHDIALOG message does nothing.
		if (myProgressDialog != null && myProgressDialog.isShowing())
			myProgressDialog.dismiss();
	}

	/**
	 * 获取公司制度详情
	 */
	private class GetCompanyRulesDetailTask extends
			AsyncTask<Void, Void, String> {

		// 在doInBackground 执行之前调用
		@Override
		protected void onPreExecute() {
			mHandler.sendEmptyMessage(SHOWPROGRESSDIALOG);
		}

		// 在onPreExecute()完成之后在后台执行
		@Override
		protected String doInBackground(Void... params) {
			SharedPreferences sharep = getSharedPreferences("user_data",
					MODE_PRIVATE);
			// The stored value is split on '=' and only the second piece is kept. "k=abc" gives
			// "abc", "k=a=b" gives "a", and text without '=' stays whole. A missing value gives an
			// empty array, so the token stays null.
			pctoken = sharep.getString("pctoken", null);
			String[] strings = pctoken == null ? new String[0] : pctoken.split("=");
			if (strings.length > 1) {
				pctoken = strings[1];
			}
			Map<String, String> requestDataMap = new HashMap<String, String>();
			requestDataMap.put("userid", Constant.USER_ID);
			requestDataMap.put("docid", docid);
			requestDataMap.put("oatoken", pctoken);
			requestDataMap.put("token", Constant.ACCESSTOKEN);
			String urlStr = Constant.PETFINET_TYPE + Constant.COMPANY_RULES_DETAIL;
			// The four fields are serialized to JSON, DES-encrypted and sent as the single form
			// field encryptPara. If encryption throws, objMap stays empty and the request is still
			// sent.
			String objectStr = new Gson().toJson(requestDataMap);
			Map<String, String> objMap = new HashMap<String, String>();
			try {
				String encryptPara = DESUtils.encrypt(objectStr,
						Constant.APP_CODE);
				objMap.put("encryptPara", encryptPara);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String result = "";

			// Offline, the result is the marker "NO_CONNECTION". A request that throws leaves the
			// result empty, which onPostExecute treats as failure.
			if (Utils.isHaveInternet(mContext)) {
				try {
					result = HttpApi.postRequest(urlStr, objMap);
				} catch (Exception e) {
					e.printStackTrace();
					UtilsLog.e("Sunrain", "" + e);
				}
			} else {
				result = "NO_CONNECTION";
			}
			return result;
		}

		// result是doInBackground的返回值
		@Override
		protected void onPostExecute(String result) {
			// Dismissed before any branch, so every outcome closes the dialog.
			mHandler.sendEmptyMessage(FINISHDIALOG);
			if (result == null || StringUtils.isNullOrEmpty(result)
					|| result == "CONNECTION_FAIL" || result == "CONNECTION_TIME_OUT") {
				Toast.makeText(CompanyRulesDetailActivity.this,
						"获取详情失败，请重试", Toast.LENGTH_LONG).show();
				finish();
			} else {
				CompanyRulesBean companyRulesBean = JsonParser.json2Bean(
						result, CompanyRulesBean.class);
				if (companyRulesBean != null) {
					// Code 1 means success, -9 means the rule was deleted, and any other code
					// shows the server's message; each non-success branch finishes the activity.
					if (Integer.parseInt(companyRulesBean.getCode()) == 1) {
						CompanyRulesBean.Data cData = companyRulesBean
								.getData();
						if (cData != null) {
							// 获取从网络中解析的数据
							picUrl = cData.getPicUrl();
							docUrl = cData.getDocUrl();

							docno = cData.getDocno();
							fabuDate = cData.getFabuDate();
							doctopic = cData.getDoctopic();
							topShow = cData.getTopShow();
							chaosongren = cData.getChaosongren();
							fawenjigou = cData.getFawenjigou();
							effectivedate = cData.getEffectivedate();
							shouwenjigou = cData.getShouwenjigou();
							// An empty document URL counts as failure. View setup, listeners and
							// data binding happen only on this path.
							if (!StringUtils.isNullOrEmpty(docUrl)) {
								initView();
								setListener();
								initData();
							} else {
								Toast.makeText(CompanyRulesDetailActivity.this,
										"获取详情失败，请重试", Toast.LENGTH_LONG).show();
								finish();
							}
						} else {
							Toast.makeText(CompanyRulesDetailActivity.this,
									"获取详情失败，请重试", Toast.LENGTH_LONG).show();
							finish();
						}
					} else if(Integer.parseInt(companyRulesBean.getCode()) == -9) {
						Toast.makeText(CompanyRulesDetailActivity.this,
								"该制度已被删除", Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(CompanyRulesDetailActivity.this,
								companyRulesBean.getMessage(),
								Toast.LENGTH_LONG).show();
						finish();
					}
				} else {

					Toast.makeText(CompanyRulesDetailActivity.this,
							"获取详情失败，请重试", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}

	}

	private void setWebView() {
		WebSettings webSettings = wv_web_view.getSettings();
		// JavaScript, DOM storage, file access and wide viewport are enabled for the document
		// pages, and every navigation is routed through ChatWebViewClient.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setSupportZoom(true);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setBlockNetworkImage(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setDomStorageEnabled(true);
		wv_web_view.setWebViewClient(new ChatWebViewClient());
		wv_web_view.setWebChromeClient(new WebChromeClient());
	}

	/**
	 * 自定义webViewClient
	 * 
	 */
	private class ChatWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The cookie is pushed again at each page start, so redirected and navigated pages
			// carry it too.
			synCookies(url);
			LogManagerControl.ShowLog(
					"ChatCommonWebActivity", "onPageStarted,url="
							+ url, "V");
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A download link on the document's own host gets a fresh encrypted parameter with a
			// timestamp, the oatoken after '=' and the access token. The link is then handed to
			// ACTION_VIEW for another app to open. Any other URL is loaded in this WebView after a
			// cookie sync. Returning true in both cases means the WebView never navigates on its
			// own.
			if(url.contains("SysDocByAPPAct.do?method=mobiledownload") && isDocHost(url)) {
				Map<String, String> map = new HashMap<String, String>();
				String timeStamp = String.valueOf(System.currentTimeMillis());
				map.put("currenttimemillis", timeStamp);
				// Defaults to "" here, so split always has a string, unlike the null default in
				// doInBackground.
				String oatoken = getSharedPreferences("user_data", MODE_PRIVATE).getString("pctoken", "");
				String[] tokenParts = oatoken.split("=");
				if (tokenParts.length > 1) {
					oatoken = tokenParts[1];
				}
				map.put("oatoken", oatoken);
				map.put("token", Constant.ACCESSTOKEN);
				String params = new Gson().toJson(map);
				String encryptPara = "";
				try {
					encryptPara = DESUtils.encrypt(params, Constant.APP_CODE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				StringBuilder sb = new StringBuilder(url);
				sb.append("&encryptPara=" + encryptPara);
				
				Uri uri = Uri.parse(sb.toString()); 
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
				startActivity(intent);
			}else {
				synCookies(url);
				view.loadUrl(url);
			}
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			CookieManager aManager = CookieManager.getInstance();
			cookieStr = aManager.getCookie(url);
			LogManagerControl.ShowLog(
					"ChatCommonWebActivity", "读取用户的cookies", "V");
			super.onPageFinished(view, url);
		}
	}

	@SuppressWarnings("deprecation")
	private void synCookies(String url) {
		// createInstance must precede the getInstance().sync() call below. The cookie string has
		// the form token;max-age;Domain;Path.
		CookieSyncManager.createInstance(this);
		CookieManager cookieMgr = CookieManager.getInstance();
		cookieMgr.setAcceptCookie(true);

		StringBuffer sb = new StringBuffer();
		sb.append(cookies + ";");
		// 30 × 24 × 60 × 60 = 2,592,000 seconds, i.e. 30 days.
		sb.append("max-age=" + (30 * 24 * 60 * 60) + ";");
		sb.append("Domain=" + ".fang.com" + ";");
		sb.append("Path=/");
		String fangUrl = ".fang.com/";
		String solvivoUrl = ".solvivo.com/";
		// The cookie is always set for both fixed domains; for the page URL itself, only when its
		// host passes isCookieHost.
		cookieMgr.setCookie(fangUrl, sb.toString());
		cookieMgr.setCookie(solvivoUrl, sb.toString());
		if (isCookieHost(url)) {
			cookieMgr.setCookie(url, sb.toString());
		}
		CookieSyncManager.getInstance().sync();
	}

	private boolean isCookieHost(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		// Lowercased before comparing, so host matching ignores case. A host passes on an exact
		// match of either fixed domain or when it ends with a dot plus that domain.
		host = host.toLowerCase(Locale.US);
		return host.equals("fang.com") || host.endsWith(".fang.com")
				|| host.equals("solvivo.com") || host.endsWith(".solvivo.com");
	}

	private boolean isDocHost(String url) {
		String host = Uri.parse(url).getHost();
		// False until callWebView has set httpUrl, and for URLs without a host.
		return host != null && httpUrl != null && host.equalsIgnoreCase(Uri.parse(httpUrl).getHost());
	}

	private void callWebView() {
		if (docUrl.startsWith("www.") || docUrl.startsWith("WWW.")) {
			docUrl = "http://" + docUrl;
			httpUrl = docUrl;
		} else {
			httpUrl = docUrl;
		}
		synCookies(httpUrl);
		wv_web_view.loadUrl(httpUrl);
	}
}
