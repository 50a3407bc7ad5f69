/*
 * Shows a network-error screen: a titled page with a back label and a WebView that loads an HTML
 * page bundled in the app's assets.
 */
package com.solvivo.zxchat.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;

import cn.com.pelveno.fang_com.R;

public class NetErrorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_net_error);
		baseLayout.setLeft("返回");
		setTitle("未能连接到互联网");
		WebView wView = (WebView)findViewById(R.id.wv_1);
		WebSettings wSet = wView.getSettings();
		wSet.setJavaScriptEnabled(true);
		
		wSet.setJavaScriptEnabled(true);
		wSet.setSaveFormData(false);
		wSet.setSavePassword(false);
		wSet.setSupportZoom(false);
		wSet.setRenderPriority(RenderPriority.HIGH);
		wView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wView.loadUrl("file:///android_asset/network_warning.htm");// 本地网络错误页面										
	}
}
