/*
 * A WebView that puts a horizontal ProgressBar at its top and installs its own WebChromeClient to
 * drive it. setWebChromeClient is overridden to store the caller's client instead of installing
 * it. The internal client then forwards progress, title, file chooser, JavaScript dialogs and
 * permission requests to that stored client. Other chrome callbacks never reach the caller.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的WebView
 */
public class ProgressWebView extends WebView {
	private ProgressBar progressbar;
	/**
	 * This is the caller's client. It may be null, and every forwarding method checks for that.
	 */
	private WebChromeClient chromeClient;

	public ProgressWebView(Context context) {
		this(context, null);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// These are WebView layout params: full width, 6 px high (pixels, not dp) and placed at
		// (0, 0).
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
		addView(progressbar);
		// The call goes through super because this class's own setWebChromeClient only stores the
		// client and would never install this one.
		super.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden once progress reaches 100 and shown for any lower value.
				progressbar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				progressbar.setProgress(newProgress);
				if (chromeClient != null) {
					chromeClient.onProgressChanged(view, newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (chromeClient != null) {
					chromeClient.onReceivedTitle(view, title);
				}
			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
				// With no caller client, the method returns false, which leaves the file chooser
				// or JavaScript dialog to the WebView's default handling.
				return chromeClient != null && chromeClient.onShowFileChooser(view, callback, params);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return chromeClient != null && chromeClient.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return chromeClient != null && chromeClient.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String value, JsPromptResult result) {
				return chromeClient != null && chromeClient.onJsPrompt(view, url, message, value, result);
			}

			@Override
			public void onPermissionRequest(PermissionRequest request) {
				if (chromeClient != null) {
					chromeClient.onPermissionRequest(request);
				} else {
					// With no caller client, the base WebChromeClient handles the request, which
					// denies it by default.
					super.onPermissionRequest(request);
				}
			}
		});
	}

	/** 页面的进度、标题、选文件、脚本对话框和权限请求交给调用方的WebChromeClient，进度条照常更新 */
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		// super is not called, so the internal client stays in place and the progress bar keeps
		// updating. Passing null only stops the forwarding.
		chromeClient = client;
	}
}
