/*
 * Shows a work-table web page in a WebView, authenticated by an oa_token appended to a fixed URL.
 * onCreate runs initView, RegistEvent and initData in that order, so the views and the user_data
 * preferences exist before goWorkTable reads the cached token. A cached token that has not reached
 * its stored expiry is used directly. Otherwise goWorkTableOnNet posts the user id and access
 * token on a background thread, caches the returned oa_token for a day and loads the page on the
 * UI thread.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.in.ActivityInterface;
import cn.com.pelveno.fang_com.net.HttpApi;
import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.MyProgressDialog;
import cn.com.pelveno.fang_com.utils.NumberProgressBar;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class BusinessWebActivity extends InitActivity implements
		ActivityInterface, View.OnClickListener {
	
	private String TAG=BusinessWebActivity.class.getSimpleName();
	
	private NumberProgressBar progressBar;
	private WebView webView;
	private Context mContext;
	private MyProgressDialog dialog;
	private SharedPreferences sp;
	/**
	 * Built once per instance, so Constant.USER_ID is read at construction. It ends with an empty
	 * token parameter so the oa_token can simply be appended.
	 */
	private String workUrl=Constant.URL_NEW_LOGIN+Constant.EMPLOYEES_WOKRBENCHS.replace("getWorkplatform", "toGetWorkplatform")+"&resourceIdRsa="+Constant.USER_ID+"&token=";
	
	/**
	 * Appends a viewport meta tag that sets the width to the device width and allows user zoom.
	 */
	private String autoZoomJs = "javascript:(function(){var head = document.getElementsByTagName('head')[0];var e1 = document.createElement('meta');e1.name='viewport';" +
			"e1.content='width=device-width,user-scalable=yes';head.appendChild(e1);})()";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_web);
		mContext = this;
		initView();
		RegistEvent();
		initData();
	}

	@Override
	public void initView() {
		ImageButton back=(ImageButton)findViewById(R.id.title_left_imageButton);
		back.setBackgroundResource(R.drawable.back_click);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title=(TextView)findViewById(R.id.name_title_main_textView);
		title.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.my_worktable_text_title));
		progressBar = (NumberProgressBar)findViewById(R.id.act_personal_worktable_progressbar);
		webView = (WebView)findViewById(R.id.act_personal_worktable_webview);
		dialog=new MyProgressDialog(mContext, true, getResources().getString(R.string.process_loading));
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void RegistEvent()
	{
		if(!CookieManager.getInstance().acceptCookie())
		{
			CookieManager.getInstance().setAcceptCookie(true);
		}
		webView.getSettings().setJavaScriptEnabled(true);
		//set auto layout 
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Support of zoom
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// setDisplayZoomControls is only called above API level 10; pinch zoom stays on while the
		// on-screen zoom buttons are hidden.
		if(Build.VERSION.SDK_INT > 10)
		{
			webView.getSettings().setDisplayZoomControls(false);
		}
		webView.getSettings().setUseWideViewPort(true);

		webView.setWebChromeClient(new ChromeClient());
		webView.setWebViewClient(new ViewClient());
	}

	class ChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 JsResult result) {
			// Turns a JavaScript alert into a short toast. Cancelling the result and returning
			// true marks the alert as handled, so the WebView shows no dialog of its own.
			Toast.makeText(BusinessWebActivity.this, "网页信息："+message,
					Toast.LENGTH_SHORT).show();
			result.cancel();
			return true;
		}
	}

	class ViewClient extends WebViewClient
	{

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs the viewport script on every finished page, including pages reached by links,
			// then hides the bar that onPageStarted showed.
			view.loadUrl(autoZoomJs);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public void initData() {
		sp=getSharedPreferences("user_data", Context.MODE_PRIVATE);
		goWorkTable();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_imageButton:
			// Steps back through page history first. Only when there is none does it close the
			// activity with the slide-out animation.
			if(webView.canGoBack())
			{
				webView.goBack();
			}else{
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			break;
		default:
			break;
		}
	}
	
	private void synCookies(Context context, String cookie, String domin) {
		CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie(domin, cookie);
		 syncManager.sync();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key closes the screen without consulting WebView history, unlike the
		// title button. The event is still passed to the superclass.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goWorkTable()
	{
		// 获取缓存oa_token--> 设置url地址
		String oa_token = sp.getString("oa_token", null);
		if(TextUtils.isEmpty(oa_token))
		{
			goWorkTableOnNet();
		}else
		{
			long expires = sp.getLong("oa_token_expires", 0);
			// Expiry is an absolute time in milliseconds. A missing value defaults to 0, so a
			// token stored without one always counts as expired.
			if(System.currentTimeMillis() > expires)
			{
				LogManagerControl.ShowLog(TAG, "oa_token缓存过期，重新请求", "i");
				goWorkTableOnNet();
			}else
			{
				LogManagerControl.ShowLog(TAG, "sharepreferences:get:url="+workUrl, "i");
				webView.loadUrl(workUrl+oa_token);
			}
		}
	}
	
	private void goWorkTableOnNet()
	{
		// Shown on the UI thread before the worker starts. The finally block below cancels it on
		// every exit path.
		dialog.show();
		final SharedPreferences prefs = sp;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, String> map=new WeakHashMap<String, String>();
					map.put("resourceIdRsa", Constant.USER_ID);
					// The in-memory access token wins. The one saved under "token" is only a
					// fallback, and an empty string is sent when both are missing.
					map.put("token", TextUtils.isEmpty(Constant.ACCESSTOKEN) ? prefs.getString("token", "") : Constant.ACCESSTOKEN);
					String url=Constant.URL_NEW_LOGIN+Constant.EMPLOYEES_WOKRBENCHS;
					String result=HttpApi.postRequest(url, map);
					LogManagerControl.ShowLog(TAG, result, "i");
					if(TextUtils.isEmpty(result)||"CONNECTION_FAIL".endsWith(result))
					{
						//获取工作台失败，弹框提示网络错误
						runOnUiThread(error);
						return;
					}
						
					JSONObject jobj=new JSONObject(result);
					String message=jobj.getString("message");
					// Any other message ends the request with no toast and no page load. Only the
					// finally block hides the dialog.
					if(TextUtils.isEmpty(message) || !"有效".equals(message))
					{
						return;
					}
					JSONObject datajobj=jobj.getJSONObject("data");
					final String oaToken = datajobj.getString("oa_token");
					if (TextUtils.isEmpty(oaToken)) {
						return;
					}
					// 86400000 ms is 24 hours, so a token fetched at time t is reused until t plus
					// one day. commit writes synchronously on this worker thread.
					prefs.edit()
							.putString("oa_token", oaToken)
							.putLong("oa_token_expires", System.currentTimeMillis()+86400000L).commit();
					// 请求成功，更新界面
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(dialog!=null&&dialog.isShowing())
							{
								dialog.cancel();
							}
							LogManagerControl.ShowLog(TAG, "http:get:url="+workUrl, "i");
							webView.loadUrl(workUrl+oaToken);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(error);
				}finally{
					if(dialog!=null&&dialog.isShowing())
					{
						dialog.cancel();
					}
				}
			}
		}, "getWorkTableUrlThread").start();
	}
	
	/**
	 * Shared by both failure paths. It is posted with runOnUiThread because it touches the dialog
	 * and shows a toast.
	 */
	Runnable error=new Runnable() {
		
		@Override
		public void run() {
			if(dialog!=null&&dialog.isShowing())
			{
				dialog.cancel();
			}
			Toast.makeText(mContext, getResources().getString(R.string.process_net_error),Toast.LENGTH_SHORT).show();
		}
	};
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the dialog and clearing the field means a worker that finishes later sees
		// null and skips the dialog. The WebView is destroyed last.
		if(dialog!=null&&dialog.isShowing())
		{
			dialog.cancel();
		}
		dialog=null;
		sp=null;
		if(webView!=null)
		{
			webView.destroy();
		}
	}
}
