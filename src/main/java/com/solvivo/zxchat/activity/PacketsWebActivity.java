/*
 * Opens a web page for sending a red packet in chat, signed from intent extras and the current
 * user, and closes with RESULT_OK once a matching chat message arrives. onCreate runs initData,
 * which builds urlString, then initView and setWebView, and finishes at once if urlString is still
 * null. Otherwise callWebView resets cookies and loads the page. An Observer on the chat message
 * manager watches incoming Chat objects while the screen lives, and onDestroy removes it after
 * wiping cookies and destroying the WebView.
 */
package com.solvivo.zxchat.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.sharesdk.framework.ShareSDK;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.bean.ChatUserInfo;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.ObserverManager;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.ProgressWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天红包 controller
 */
public class PacketsWebActivity extends BaseActivity {

	public ProgressWebView commonWebView;
	private RelativeLayout rl_nodata;
	/**
	 * Refreshed from CookieManager on each page start and finish, and used only for masked
	 * logging.
	 */
	private String cookieStr;
	/**
	 * Read from the "user_data" preferences under "pctoken" and only logged, in masked form.
	 */
	private String cookies;
	private String groupId;// 群组ID
	private String httpUrl = null;
	private String fromActivity = null;
	private String para;
	private View mSharePopView;
	private View mRootView;
	private View relayView;
	private ChatUserInfo info;
	private TextView tv_header,tv_header_point;
	private Observer observer;
	/**
	 * urlString stays null unless initData reaches one of its two assignments; onCreate finishes
	 * when it is null.
	 */
	public String title,urlString;
	private LinearLayout ll_header_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_webview_common1);
		ShareSDK.initSDK(this);
		initData();
		initView();
		setWebView();
		// This happens when the one-to-one branch of initData returns early for missing user info,
		// or when an encoding error skips the assignment.
		if (urlString == null) {
			finish();
			return;
		}
		callWebView();
		observer = new Observer() {

			@Override
			public void update(Observable observable, Object data) {
				// Acts only on Chat payloads where the current IM user is the receiver
				// (tousername) or the target (sendto) and the command is one of the two cash
				// commands; it then returns RESULT_OK to the caller and closes.
				if (!(data instanceof ObserverManager)) {
					if (data instanceof Chat) {
						Chat tempChat = (Chat) data;
						if (tempChat!=null&&(tempChat.tousername.equals(ChatInit.getImusername()) || tempChat.sendto.equals(ChatInit.getImusername()))) {
							if (tempChat != null && (StringUtils.equals("red_packets_cash", tempChat.command) || StringUtils.equals("group_red_packets_cash", tempChat.command))) {
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					}
				}
			}

		};
		// Registered last in onCreate; onDestroy removes it so the manager stops calling into a
		// finished screen.
		ChatManager.getInstance().getChatMsgManager().addObserver(observer);
	}

	private void setWebView() {

		// 参数设置
		WebSettings webSettings = commonWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true); // 自动加载图片
		webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
		webSettings.setSaveFormData(true);// 保存表单数据
		webSettings.setSavePassword(false); // 不保存密码
		webSettings.setPluginState(PluginState.ON);// 启用或禁用插件
		webSettings.setSupportZoom(true);// 设置是否支持缩放
		webSettings.setSupportMultipleWindows(false);// 是否支持多窗口
		webSettings.setBuiltInZoomControls(true);// 设置是否使用内置的缩放机制
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setBlockNetworkImage(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("UTF-8");// 设置网页文本默认编码
		webSettings.setDomStorageEnabled(true);
		// Pages are always fetched from the network instead of the HTTP cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);

		// 添加自己的代理
		commonWebView.setWebViewClient(new ChatWebViewClient());
	}

	// 清除旧Cookies并写入sfut
	private void synCookies(String url) {
		// createInstance must run before CookieSyncManager.getInstance is used below. All stored
		// cookies are removed first, so the page starts with only the sfut cookie set here on two
		// domains, and sync then flushes them.
		CookieSyncManager.createInstance(this);
		CookieManager cm = CookieManager.getInstance();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();

		String oldCookie = cookieManager.getCookie(url);
		if (oldCookie != null) {
			UtilsLog.e("Nat: webView.syncCookieOutter.oldCookie", "***");
		}

		cm.setAcceptCookie(true);
		String fangUrl = "http://.portal.example/";
		String solvivoUrl = "http://.site.example/";
		cm.setCookie(fangUrl, "sfut=" + Constant.SFUT);
		cm.setCookie(solvivoUrl, "sfut=" + Constant.SFUT);
		CookieSyncManager.getInstance().sync();
	}

	private void callWebView() {
		if (urlString.startsWith("www.") || urlString.startsWith("WWW.")) {
			httpUrl = "http://" + urlString;
		} else {
			httpUrl = urlString;
		}

		// Cookies are written before loadUrl so the first request already carries sfut. Retrying
		// from the no-data view also comes through here, which is why the visibilities are reset.
		synCookies(httpUrl);
		commonWebView.setVisibility(View.VISIBLE);
		rl_nodata.setVisibility(View.GONE);
		CookieManager cookieMgr = CookieManager.getInstance();
		String cookie = cookieMgr.getCookie(httpUrl);
		UtilsLog.e("xxxx", "callWebView :" + (cookie == null ? "null" : "***"));
		commonWebView.loadUrl(httpUrl);

	}

	private void initData() {
		Intent intent = getIntent();
		groupId=intent.getStringExtra("groupId");
		info=(ChatUserInfo)intent.getSerializableExtra("info");
		title = intent.getStringExtra("chatTitle");
		// 取出保存在SharedPreferences里保存的cookies
		SharedPreferences sharedPreferences = getSharedPreferences("user_data", MODE_PRIVATE);
		cookies = sharedPreferences.getString("pctoken", null);
		fromActivity = intent.getStringExtra("fromActivity");
		
		LogManagerControl.ShowLog("ChatCommonWebActivity", "用户的cookies," + (cookies == null ? "null" : "***"), "V");
		// Each pair is URL-encoded as UTF-8 and ends with "&"; vcode comes last, without one.
		para="";
		try {
			// A non-empty groupId selects the group URL; otherwise the one-to-one URL needs the
			// receiver's data from the "info" extra.
			if(!StringUtils.isNullOrEmpty(groupId)){
				// 群红包参数，vcode为参数拼接串的MD5
				para += URLEncoder.encode("zhcity", "utf8") + "=" + URLEncoder.encode(ChatInit.getUserInfo().cityname, "utf8") + "&";
				para += URLEncoder.encode("group", "utf8") + "=" + URLEncoder.encode("控股", "utf8") + "&";
				para += URLEncoder.encode("sendPid", "utf8") + "=" + URLEncoder.encode(Constant.FANG_ID, "utf8") + "&";
				para += URLEncoder.encode("origin", "utf8") + "=" + URLEncoder.encode("OA工作台", "utf8") + "&";
				para += URLEncoder.encode("imSendUname", "utf8") + "=" + URLEncoder.encode(ChatInit.getImusername(), "utf8") + "&";
				// The IM user name must contain a colon: "oa:123" gives "123", while a name
				// without one throws ArrayIndexOutOfBoundsException, which the catch below does
				// not handle.
				para += URLEncoder.encode("sendOAId", "utf8") + "=" + URLEncoder.encode(ChatInit.getImusername().split(":")[1], "utf8") + "&";
				para += URLEncoder.encode("groupid", "utf8") + "=" + URLEncoder.encode(groupId, "utf8") + "&";
				para += URLEncoder.encode("src", "utf8") + "=" + URLEncoder.encode("oaclient", "utf8") + "&";
				// The hash input joins the raw, unencoded values in its own fixed order, not the
				// query order, so changing any part or its order changes vcode.
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(ChatInit.getUserInfo().cityname);
				stringBuilder.append("控股");
				stringBuilder.append(Constant.FANG_ID);
				stringBuilder.append("OA工作台");
				stringBuilder.append("YOUR_VCODE_KEY");
				stringBuilder.append(ChatInit.getImusername());
				stringBuilder.append(ChatInit.getImusername().split(":")[1]);
				stringBuilder.append(groupId);
				
				String vcodes = StringUtils.getMD5Str(stringBuilder.toString());
				para += URLEncoder.encode("vcode", "utf8") + "=" + URLEncoder.encode(vcodes, "utf8");
				urlString = "http://m.portal.example/my/?c=my&a=sendQunRedBag&" + para;
			}else{
			para += URLEncoder.encode("zhcity", "utf8") + "=" + URLEncoder.encode(ChatInit.getUserInfo().cityname, "utf8") + "&";
			para += URLEncoder.encode("group", "utf8") + "=" + URLEncoder.encode("控股", "utf8") + "&";
			para += URLEncoder.encode("sendPid", "utf8") + "=" + URLEncoder.encode(Constant.FANG_ID, "utf8") + "&";
			// Missing receiver data returns with urlString still null, so onCreate finishes the
			// screen.
			if(info==null||info.getData()==null)
				return;
			para += URLEncoder.encode("acceptPid", "utf8") + "=" + URLEncoder.encode(info.getData().fangid, "utf8") + "&";
			para += URLEncoder.encode("origin", "utf8") + "=" + URLEncoder.encode("OA工作台", "utf8") + "&";
			para += URLEncoder.encode("bizId", "utf8") + "=" + URLEncoder.encode("YOUR_BIZ_ID", "utf8") + "&";
			para += URLEncoder.encode("imSendUname", "utf8") + "=" + URLEncoder.encode(ChatInit.getImusername(), "utf8") + "&";
			// The receiver's IM name is built by prefixing "oa:" to SolvivoId, the same form that
			// the sender's name is split from.
			para += URLEncoder.encode("imAcceptUname", "utf8") + "=" + URLEncoder.encode("oa:"+info.getData().SolvivoId, "utf8") + "&";
			para += URLEncoder.encode("sendOAId", "utf8") + "=" + URLEncoder.encode(ChatInit.getImusername().split(":")[1], "utf8") + "&";
			para += URLEncoder.encode("acceptOAId", "utf8") + "=" + URLEncoder.encode(info.getData().SolvivoId, "utf8") + "&";
			
			// The one-to-one hash input differs from the group one because it also covers
			// acceptPid, bizId and both receiver IDs.
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(ChatInit.getUserInfo().cityname);
			stringBuilder.append("控股");
			stringBuilder.append("YOUR_VCODE_KEY");
			stringBuilder.append(Constant.FANG_ID);
			stringBuilder.append("YOUR_VCODE_KEY");
			stringBuilder.append(info.getData().fangid);
			stringBuilder.append("OA工作台");
			stringBuilder.append("YOUR_BIZ_ID");
			stringBuilder.append("YOUR_VCODE_KEY");
			stringBuilder.append(ChatInit.getImusername());
			stringBuilder.append("oa:"+info.getData().SolvivoId);
			stringBuilder.append(ChatInit.getImusername().split(":")[1]);
			stringBuilder.append(info.getData().SolvivoId);
			
			String vcodes = StringUtils.getMD5Str(stringBuilder.toString());
			para += URLEncoder.encode("vcode", "utf8") + "=" + URLEncoder.encode(vcodes, "utf8");
			
			urlString = "http://m.portal.example/my/?c=my&a=sendRedBag&" + para;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}


	private class ChatWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieStr = cookieManager.getCookie(url);
			UtilsLog.e("xxxx", "onPageStarted===" + (cookieStr == null ? "null" : "***"));
			LogManagerControl.ShowLog("ChatCommonWebActivity", "onPageStarted,url=" + url, "V");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean flag = false;
			String cookie;
			CookieManager cookieMgr;
			if (!url.startsWith("http:") && !url.startsWith("https:")) {
				cookieMgr = CookieManager.getInstance();
				cookie = cookieMgr.getCookie(url);
				UtilsLog.e("xxxx", "shouldOverrideUrlLoading  http :" + (cookie == null ? "null" : "***"));
				flag = true;
			} else {
				cookieMgr = CookieManager.getInstance();
				cookie = cookieMgr.getCookie(url);
				UtilsLog.e("xxxx", "shouldOverrideUrlLoading  http :" + (cookie == null ? "null" : "***"));

			}

			return flag;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			CookieManager cookieManager = CookieManager.getInstance();
			cookieStr = cookieManager.getCookie(url);
			UtilsLog.e("xxxx", "onPageFinished===" + (cookieStr == null ? "null" : "***"));
			LogManagerControl.ShowLog("ChatCommonWebActivity", "读取用户的cookies," + (cookieStr == null ? "null" : "***"), "V");

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A load error swaps the page for the no-data view, and tapping that view retries
			// through callWebView.
			rl_nodata.setVisibility(View.VISIBLE);
			commonWebView.setVisibility(View.GONE);
		}
	}

	private void initView() {

		mRootView = LayoutInflater.from(PacketsWebActivity.this).inflate(R.layout.zxchat_webview_common, null);
		
		relayView=findViewById(R.id.ll_header_right);
		tv_header=(TextView)this.findViewById(R.id.tv_header);
		tv_header_point=(TextView)this.findViewById(R.id.tv_header_point);
		findViewById(R.id.tv_header).setVisibility(View.VISIBLE);
		commonWebView = (ProgressWebView) findViewById(R.id.wv_chat_common);
		rl_nodata = (RelativeLayout) findViewById(R.id.chat_group_chat_detail_chat_ll_nodata);

		commonWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Downloads are not handled in the WebView; the URL is passed to whatever app
				// handles ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		ll_header_left = (LinearLayout) findViewById(R.id.ll_header_left);
		tv_header.setVisibility(View.VISIBLE);
		tv_header_point.setVisibility(View.GONE);
		ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard for the tapped view's window, then closes the screen.
				PacketsWebActivity.this.hideSoftInput(v.getWindowToken());
				PacketsWebActivity.this.finish();
			}
		});


		rl_nodata.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callWebView();
			}
		});

		// Sets the first visibility from the network state; callWebView, which onCreate runs
		// afterwards, shows the WebView again.
		if (Utils.isNetworkAvailable(mContext)) {
			commonWebView.setVisibility(View.VISIBLE);
			rl_nodata.setVisibility(View.GONE);
		} else {
			commonWebView.setVisibility(View.GONE);
			rl_nodata.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first and closes the screen only when there is none. Back is
		// always consumed, while other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (commonWebView.canGoBack()) {
				commonWebView.goBack();
			} else {
				PacketsWebActivity.this.finish();
				UtilsLog.e("", "onKeyDown-------------------------");
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// All cookies, including sfut, are wiped and synced so they do not outlive this screen.
		// The WebView is then destroyed and the observer removed before super.onDestroy.
		commonWebView.setVisibility(View.GONE);
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieManager.removeExpiredCookie();
		cookieManager.removeSessionCookie();
		CookieSyncManager.getInstance().sync();
		if (commonWebView != null) {
			commonWebView.removeAllViews();
			commonWebView.destroy();
		}

		ChatManager.getInstance().getChatMsgManager().deleteObserver(observer);
		super.onDestroy();
	}

	private void hideSoftInput(IBinder token) {
		// A null window token is ignored.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
