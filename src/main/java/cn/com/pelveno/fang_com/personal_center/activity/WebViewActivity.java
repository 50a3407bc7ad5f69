/*
 * Base web screen: onCreate sets up the views and the WebView, then loads whatever getUrl returns,
 * and skips the load when that is null or empty. Subclasses override getUrl and getPageTitle. A
 * non-empty title stays fixed; otherwise the page's own title is shown as it arrives. Links open
 * inside the same WebView, and both the back button in the title bar and the back key step back
 * through page history before closing.
 */
package cn.com.pelveno.fang_com.personal_center.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

/**
 * 通用网页：加载 extra "url"（有 "sfut" 时拼在后面），标题取 extra "title"，没有时跟随网页标题；
 * 返回键先在网页历史中后退
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	protected WebView mWebView;
	protected TextView mTitle;
	private ProgressBar mProgressBar;
	/** 调用方给定的标题，为空时显示网页标题 */
	private String mFixedTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		// initView must run first, because it reads getPageTitle and sets up the clients before
		// the load starts.
		initView();
		String url = getUrl();
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		ImageButton backButton = (ImageButton) findViewById(R.id.title_left_imageButton);
		backButton.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.name_title_main_textView);
		mProgressBar = (ProgressBar) findViewById(R.id.web_view_progressbar);
		mWebView = (WebView) findViewById(R.id.web_view);

		// Read once, so a subclass that returns a fixed string keeps it whatever titles the pages
		// report.
		mFixedTitle = getPageTitle();
		mTitle.setText(mFixedTitle);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link in this WebView instead
				// of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// The bar hides at 100 and shows again when a new load reports less.
				mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (TextUtils.isEmpty(mFixedTitle)) {
					mTitle.setText(title);
				}
			}
		});
	}

	/**
	 * 要加载的地址
	 */
	protected String getUrl() {
		String url = getIntent().getStringExtra("url");
		String sfut = getIntent().getStringExtra("sfut");
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(sfut)) {
			// Adds sfut with "&" if the URL already has a query and "?" otherwise, so "a?x=1"
			// becomes "a?x=1&sfut=abc" and "a" becomes "a?sfut=abc".
			url = url + (url.contains("?") ? "&" : "?") + "sfut=" + sfut;
		}
		return url;
	}

	/**
	 * 标题，为空时跟随网页标题
	 */
	protected String getPageTitle() {
		return getIntent().getStringExtra("title");
	}

	/**
	 * 网页能后退时后退，否则关闭
	 */
	private void goBack() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_imageButton) {
			goBack();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key, so it steps back through page history first and closes only when
		// there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
