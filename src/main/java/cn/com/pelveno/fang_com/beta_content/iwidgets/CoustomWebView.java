/*
 * A plain WebView with one addition: enableCrossDomain lets scripts in pages loaded from file URLs
 * reach other file URLs and any origin, and it applies to pages loaded after the call.
 */
package cn.com.pelveno.fang_com.beta_content.iwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 显示流程表单的WebView，可允许表单页面跨域访问
 */
public class CoustomWebView extends WebView {

	public CoustomWebView(Context context) {
		super(context);
	}

	public CoustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 允许本地加载的表单页面中的脚本跨域请求
	 */
	public void enableCrossDomain() {
		getSettings().setAllowFileAccessFromFileURLs(true);
		getSettings().setAllowUniversalAccessFromFileURLs(true);
	}
}
