/*
 * Loads a web page in a WebView: either the URL from the intent or, when a groupId extra is
 * present, a signed receive URL built from comma-separated fields of that URL string. onCreate
 * reads the extras and stored token, wires the back controls and a retry view, and configures
 * WebSettings with ChatWebViewClient. callWebView then builds the URL, sets an sfut cookie for it
 * and loads it. ChatWebViewClient sets that cookie again at each page start, blocks non-http(s)
 * links, records the page's cookies when it finishes and shows the retry view on errors. onPause
 * may reload based on those cookies, and onDestroy clears all cookies and destroys the WebView.
 */
package com.solvivo.zxchat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.LogManagerControl;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.ProgressWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChatGetPacketsWebActivity extends BaseActivity {

	public LinearLayout backTextView;
	public ProgressWebView commonWebView;
	public LinearLayout ll_header_left;
	private RelativeLayout rl_nodata;
	public String urlString;
	private String groupId;
	public String title;
	public String content;
	private String cookies;
	private String param;
	private String mSfut;
	private String cookieStr;
	private String httpUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packect_web1);
		initData();
		initView();
		setWebView();

		callWebView();
	}

	private void initData() {
		// Token read from the "user_data" preferences; onPause checks whether the page's cookie
		// string contains it.
		cookies = getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("pctoken", null);
		Intent intent = getIntent();
		urlString = intent.getStringExtra("httpUrl");
		groupId=intent.getStringExtra("groupId");
		title = intent.getStringExtra("chatTitle");
		mSfut = Constant.SFUT;
	}

	private void initView() {
		LayoutInflater.from(this).inflate(R.layout.zxchat_webview_common, null);
		commonWebView = (ProgressWebView) findViewById(R.id.wv_chat_common);
		rl_nodata=(RelativeLayout)findViewById(R.id.chat_group_chat_detail_chat_ll_nodata);
		// Downloads are handed to another app through an ACTION_VIEW intent rather than fetched
		// here.
		commonWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		// Both fields resolve to the same view, so the listener set later replaces this one.
		backTextView = (LinearLayout) findViewById(R.id.ll_header_left);
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
		backTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (commonWebView.canGoBack()) {
					// Disables the cache before going back so the previous page is fetched again.
					commonWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					commonWebView.goBack(); // goBack()表示返回WebView的上一页面
				} else {
					finish();
					UtilsLog.e("", "onKeyDown-------------------------");
				}
			}
		});

		ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (commonWebView.canGoBack()) {
					commonWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					commonWebView.goBack();
				} else {
					finish();
				}
			}
		});

		// Retry runs callWebView again, which shows the WebView and reloads the URL.
		rl_nodata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					callWebView();
			}
		});

		// When offline, the retry view is shown in place of the page.
		if (Utils.isNetworkAvailable(mContext)) {
			commonWebView.setVisibility(View.VISIBLE);
			rl_nodata.setVisibility(View.GONE);
		} else {
			commonWebView.setVisibility(View.GONE);
			rl_nodata.setVisibility(View.VISIBLE);
		}

	}

	@SuppressWarnings("deprecation")
	private void setWebView() {
		WebSettings webSettings = commonWebView.getSettings();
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
		// The client is installed before callWebView loads anything, so the first page already
		// gets its cookie handling.
		commonWebView.setWebViewClient(new ChatWebViewClient());
	}

	/**
	 * Only when groupId is set, urlString is read as comma-separated fields: field 0 is the bag
	 * id, field 2 the sender name and field 3 the sender id. The receiver id is the part of the IM
	 * username after ':'. Each key and value is URL-encoded and the pairs are joined with '&'.
	 */
	private void callWebView() {
		String targetUrl = urlString;
		try {
			if(!(StringUtils.isNullOrEmpty(groupId))){
				param="";
				String[] strarr=urlString.split(",");
				param += URLEncoder.encode("sendOAId", "utf8") + "=" + URLEncoder.encode(strarr[3], "utf8") + "&";
				param += URLEncoder.encode("receiveOAId", "utf8") + "=" + URLEncoder.encode(ChatInit.getImusername().split(":")[1], "utf8") + "&";
				param += URLEncoder.encode("redBagId", "utf8") + "=" + URLEncoder.encode(strarr[0], "utf8") + "&";
				param += URLEncoder.encode("acceptPid", "utf8") + "=" + URLEncoder.encode(Constant.FANG_ID, "utf8") + "&";
				param += URLEncoder.encode("groupid", "utf8") + "=" + URLEncoder.encode(groupId, "utf8") + "&";
				param += URLEncoder.encode("imAcceptUname", "utf8") + "=" + URLEncoder.encode(ChatInit.getImusername(), "utf8") + "&";
				param += URLEncoder.encode("imSendUname", "utf8") + "=" + URLEncoder.encode(strarr[2], "utf8") + "&";
				param += URLEncoder.encode("src", "utf8") + "=" + URLEncoder.encode("oaclient", "utf8") + "&";
				// The signed string joins the raw, unencoded values in a fixed order with constant
				// separators; reordering them changes the vcode.
				String mStr=strarr[3]+ChatInit.getImusername().split(":")[1]+strarr[0]+"SIGN_SALT_PLACEHOLDER"+Constant.FANG_ID+groupId+"SIGN_SALT_PLACEHOLDER"+ChatInit.getImusername()+strarr[2];
				String sign = StringUtils.getMD5Str(mStr);
				// vcode is appended last without a trailing '&'.
				param += "vcode=" + sign;
				targetUrl="http://m.redbag.example/my/?c=my&a=receiveQunRedBag&"+param;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (targetUrl.startsWith("www.") || targetUrl.startsWith("WWW.")) {
			httpUrl = "http://" + targetUrl;
		} else {
			httpUrl = targetUrl;
		}
		// 同步cookie
		synCookies(httpUrl);
		commonWebView.setVisibility(View.VISIBLE);
		rl_nodata.setVisibility(View.GONE);
		commonWebView.loadUrl(httpUrl);
		UtilsLog.e("xxxx", "httpUrl====" + httpUrl);
	}

	/**
	 * 同步Cookies
	 * 
	 * @param url
	 */
	private void synCookies(String url) {
		CookieSyncManager.createInstance(this);
		CookieManager cookieMgr = CookieManager.getInstance();
		cookieMgr.setAcceptCookie(true);
		StringBuffer sb = new StringBuffer();
		// Only the sfut value is written; the pctoken held in cookies is not sent.
		sb.append("sfut=" + mSfut);
		cookieMgr.setCookie(url, sb.toString());
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 自定义的webviewClient，只在webView内加载http/https链接，
	 * 并在页面加载时同步cookie
	 */
	private class ChatWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// 同步cookie
			synCookies(httpUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 非http/https链接不加载
			if (!url.startsWith("http:") && !url.startsWith("https:")) {
				// Returning true cancels the load, so links with other schemes do nothing.
				return true;
			}
			// 交给webView自身加载
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) { // 当页面加载完毕时触发
			String CookieStr = null;
			CookieManager cookieManager = CookieManager.getInstance();
			CookieStr = cookieManager.getCookie(url);
			// Kept for onPause, which compares it with the stored token.
			cookieStr = CookieStr;
			LogManagerControl.ShowLog("ChatCommonWebActivity", "读取用户的cookies," + (CookieStr == null ? "null" : "***"), "V");
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// After a failed load the retry view replaces the WebView until the user taps it.
			rl_nodata.setVisibility(View.VISIBLE);
			commonWebView.setVisibility(View.GONE);
		}

	}

	/**
	 * 捕获回退按钮的函数
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 表示按返回键
			// 时的操作
			if (commonWebView.canGoBack()) {
				commonWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				commonWebView.goBack(); // goBack()表示返回WebView的上一页面
			} else {
				finish();
				UtilsLog.e("", "onKeyDown-------------------------");
			}
			// Consuming the key keeps the activity from also handling back.
			return true; // 已处理
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Reloads when no cookies were recorded, or when a stored token exists and the recorded
		// cookies lack it; a null token with recorded cookies skips the reload.
		if (cookieStr == null || (cookies != null && !cookieStr.contains(cookies))) {
			commonWebView.reload();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		commonWebView.setVisibility(View.GONE);
		// 清除Cookies
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();

		// Clears every cookie in the app's WebView cookie store, so the sfut cookie must be set
		// again on the next visit.
		cookieManager.removeAllCookie();
		cookieManager.removeExpiredCookie();
		cookieManager.removeSessionCookie();
		
		CookieSyncManager.getInstance().sync();
		if (commonWebView != null) {
			commonWebView.removeAllViews();
			commonWebView.destroy();
		}
		super.onDestroy();
	}

}
