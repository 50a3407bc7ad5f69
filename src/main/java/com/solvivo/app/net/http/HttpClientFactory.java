/*
 * Builds a new DefaultHttpClient on each call with a 20 s connect timeout, a 30 s socket read
 * timeout and a UTF-8 content charset, adding a default proxy route only when asked.
 */
package com.solvivo.app.net.http;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 生成接口请求用的HttpClient：超时设置，需要时走APN代理
 */
public class HttpClientFactory {

	private static final int CONNECTION_TIMEOUT = 20 * 1000;
	private static final int SO_TIMEOUT = 30 * 1000;

	/**
	 * @param useProxy "true"时使用代理
	 * @param proxyHost 代理ip
	 * @param proxyPort 代理端口
	 */
	public static HttpClient getHttpClient(String useProxy, String proxyHost, String proxyPort) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// The proxy needs useProxy to be exactly "true" (case-sensitive) and a non-empty host; the
		// port must then parse as an int, or Integer.parseInt throws NumberFormatException, a null
		// port included.
		if ("true".equals(useProxy) && proxyHost != null && proxyHost.length() > 0) {
			ConnRouteParams.setDefaultProxy(params, new HttpHost(proxyHost, Integer.parseInt(proxyPort)));
		}
		return new DefaultHttpClient(params);
	}
}
