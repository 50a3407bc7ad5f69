/*
 * Bridges page JavaScript to Java: once exposed to a WebView, a script call to javaFunction
 * forwards to whichever listener was last registered.
 */
package cn.com.pelveno.fang_com.beta_content;

import android.webkit.JavascriptInterface;

public class JavaInvokeJsFunction {
	
	private WebViewClientClickListener mWvEnventPro = null;

	public void setWvClientClickListener(WebViewClientClickListener wvl) {
		this.mWvEnventPro = wvl;
	}

	@JavascriptInterface
	public void javaFunction() {
		// Calls made before a listener is set are ignored.
		if(mWvEnventPro != null)
		{
			mWvEnventPro.wvHasClickEnvent();
		}
	}
	
	/**
	 * WebViewClient的事件处理回调接口
	 */
	public interface WebViewClientClickListener
	{ 
		/**
		 * webView的点击事件回调
		 */
		public void wvHasClickEnvent();
	}
}
