/* Stand-in for xUtils' HTTP client: download fetches a URL into a file for real, over HTTP, on a thread of its own. */
package com.lidroid.xutils;

import java.io.File;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpUtils {
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, autoRename, callback);
		new Thread(handler, "xutils-download").start();
		return handler;
	}
}
