/*
 * Callback that passes a web page's received title to its listener.
 */
package com.solvivo.interfaces;

public interface WebChromeClientListener {
	/**
	 * @function webview接收标题后更新
	 * */
	public void onReceivedTitle(String title);
}
