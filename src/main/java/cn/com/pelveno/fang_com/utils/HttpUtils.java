/*
 * Sends the app's HTTP requests through Apache DefaultHttpClient and reduces each outcome to a
 * status string, a Bitmap or a saved file. Most string-returning methods first call isOnline and
 * return NO_CONNECTION when no active network is connected. Otherwise they build a request with
 * from and oa_flag headers and execute it on a new client. They return the body on status 200, and
 * CONNECTION_FAIL or CONNECTION_TIME_OUT otherwise. Session state lives in static fields of
 * Constant: COOKIE is sent as the Cookie header and is filled by getCookies, while the two
 * SetCookie posts replace COOKIE_LIST. Several posts also fill USER_ID, DEVICEID and PHONE_SYSTEMS
 * lazily and append pairs to the caller's list, so that list must be mutable.
 */
package cn.com.pelveno.fang_com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * The class is built on the Apache HttpClient API, which Android marks deprecated, so this
 * annotation silences those warnings for every member.
 */
@SuppressWarnings("deprecation")
public class HttpUtils {
	/**
	 * Log tag passed to every LogManagerControl.ShowLog call in this class.
	 */
	private static final String TAG = "HttpUtils";

	/**
	 * Connect timeout in milliseconds, so 40000 is 40 s; getJsonUtils, getImageActutalPath and
	 * getJsonForIM apply it. It is not final, so a change affects all later calls.
	 */
	private static int REQUEST_CONNECTION_TIMEOUT = 40000;
	/**
	 * Holds the last URL built by getPicBitmap or getAkeyPicBitmap and is overwritten on each
	 * call; being static, it is shared by every caller.
	 */
	static URL url;
	/**
	 * Shared by getPicBitmap and getAkeyPicBitmap. A call that throws sets it to null and
	 * returns null.
	 */
	static Bitmap cachedBitmap;

	/**
	 * 发送multiPart/form-data类型post请求
	 * 
	 * @param context
	 * @param urlPath
	 * @param nameValuePairs
	 * @return
	 */
	public static String postFileOrString(Context context, String urlPath,
			List<NameValuePair> nameValuePairs) {
		HttpResponse httpResponse;
		DefaultHttpClient hc;
		String jsonStr;
		HttpContext localContext;
		HttpClient httpClient;

		// Connectivity is checked before any client or request is created, so an offline call
		// costs no network work.
		if (!isOnline(context)) {
			jsonStr = "NO_CONNECTION";
		} else {
			// A new DefaultHttpClient is made per call, so its cookie store starts empty and
			// getCookies later sees only cookies set by this one response.
			hc = new DefaultHttpClient();
			// hc keeps the concrete DefaultHttpClient type because getCookies needs an
			// AbstractHttpClient, while httpClient is used to execute.
			httpClient = hc;
			localContext = new BasicHttpContext();
			// A malformed urlPath throws from the HttpPost constructor, which sits outside the
			// try, so that exception reaches the caller. The setHeader call below replaces any
			// Cookie header with Constant.COOKIE, which can still be empty before a session cookie
			// is captured.
			HttpPost httpPost = new HttpPost(urlPath);
			// *********************HEADER参数***************************
			httpPost.setHeader("Cookie", Constant.COOKIE);
			// *********************HEADER参数***************************
			httpPost.addHeader("from", "Android");
			httpPost.addHeader("oa_flag", "1");

			try {
				// *********************BODY参数***************************
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				// Each pair becomes one multipart part. A name equal to picture in any letter case
				// is read as a file path and sent as a FileBody typed image/jpeg, and every other
				// value is sent as a StringBody. For example, [(picture, /sdcard/a.jpg), (id, 7)]
				// yields one file part and one text part holding 7.
				int nameSize = nameValuePairs.size();
				for (int i = 0; i < nameSize; i++) {
					String paramsKey = nameValuePairs.get(i).getName();
					if ("picture".equalsIgnoreCase(paramsKey)) {
						ContentBody cbFile = new FileBody(new File(nameValuePairs
								.get(i).getValue()), "image/jpeg");
						entity.addPart(paramsKey, cbFile);
					} else {
						StringBody cbStr = new StringBody(nameValuePairs.get(i)
								.getValue());
						entity.addPart(paramsKey, cbStr);
					}
				}
				httpPost.setEntity(entity);
				// *********************BODY参数***************************
				httpResponse = httpClient.execute(httpPost, localContext);
				LogManagerControl.ShowLog(TAG,
						"返回码code=" + httpResponse.getStatusLine().getStatusCode(),
						"V");
				// Only status 200 counts as success; a redirect or a server error both give
				// CONNECTION_FAIL.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					jsonStr = EntityUtils.toString(httpResponse.getEntity());
					// IS_GET_COOKIE works as a one-shot flag: the first successful response that
					// sees it clears it. The cookie string is then captured only if COOKIE is
					// still empty, so an existing session cookie is never overwritten here.
					if (Constant.IS_GET_COOKIE) {
						Constant.IS_GET_COOKIE = false;
						if (TextUtils.isEmpty(Constant.COOKIE)) {
							getCookies(hc);
						}
					}
				} else {
					jsonStr = "CONNECTION_FAIL";
				}
			} catch (IOException e) {
				// Any IOException while building or sending the entity ends here, including the
				// UnsupportedEncodingException that the StringBody constructor declares.
				jsonStr = "CONNECTION_FAIL";
			}

		}
		return jsonStr;
	}

	/**
	 * Follows the same flow as postFileOrString. The only differences are an opening log line and
	 * picture parts built as a FileBody with no explicit image/jpeg type, so the library's default
	 * content type applies.
	 */
	@SuppressWarnings("resource")
	public static String postEncryptParams(Context context, String url,
			List<NameValuePair> list) {
		HttpResponse httpResponse;
		DefaultHttpClient hc;
		String jsonStr;
		HttpContext localContext;
		HttpClient httpClient;

		if (!isOnline(context)) {
			jsonStr = "NO_CONNECTION";
		} else {
			LogManagerControl
					.ShowLog(
							TAG,
							"postHeadBodyParams,start requresting server,please wait...",
							"V");

			hc = new DefaultHttpClient();
			httpClient = hc;
			localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(url);
			// *********************HEADER参数***************************
			httpPost.setHeader("Cookie", Constant.COOKIE);
			// *********************HEADER参数***************************

			httpPost.addHeader("from", "Android");
			httpPost.addHeader("oa_flag", "1");

			try {
				// *********************BODY参数***************************
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				// Uses the same picture-name rule as postFileOrString: a match on picture in any
				// case means the value is a file path.
				int nameSize = list.size();
				for (int i = 0; i < nameSize; i++) {
					String paramsKey = list.get(i).getName();
					if ("picture".equalsIgnoreCase(paramsKey)) {
						FileBody cbFile = new FileBody(new File(list.get(i)
								.getValue()));
						entity.addPart(list.get(i).getName(), cbFile);
					} else {
						StringBody cbStr = new StringBody(list.get(i)
								.getValue());
						entity.addPart(list.get(i).getName(), cbStr);
					}
				}
				httpPost.setEntity(entity);
				// *********************BODY参数***************************
				httpResponse = httpClient.execute(httpPost, localContext);
				LogManagerControl.ShowLog(TAG,
						"返回码code=" + httpResponse.getStatusLine().getStatusCode(),
						"V");
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					jsonStr = EntityUtils.toString(httpResponse.getEntity());
					// Uses the same one-shot cookie capture as postFileOrString; it only applies
					// when COOKIE is still empty.
					if (Constant.IS_GET_COOKIE) {
						Constant.IS_GET_COOKIE = false;
						if (TextUtils.isEmpty(Constant.COOKIE)) {
							getCookies(hc);
						}
					}
				} else {
					jsonStr = "CONNECTION_FAIL";
				}
			} catch (IOException e) {
				jsonStr = "CONNECTION_FAIL";
			}

		}
		return jsonStr;

	}

	/**
	 * Form-encoded POST with 10-second connect and read timeouts. It appends deviceId and
	 * resourceIdRsa to the caller's list before encoding, so reusing the same list sends those
	 * pairs again on each call.
	 */
	public static String postTimedOutParams(Context context, String url,
			List<NameValuePair> list) {
		String jsonStr;
		HttpResponse httpResponse;

		if (!isOnline(context)) {
			jsonStr = "NO_CONNECTION";
		} else {
			LogManagerControl
					.ShowLog(
							TAG,
							"postHeadBodyParams,start requresting server,please wait...",
							"V");
			HttpPost httpPost = new HttpPost(url);
			// USER_ID is loaded lazily from the user_data preferences under key useId, and
			// defaults to an empty string when that key is absent. Once it is non-empty it is not
			// read again.
			if (TextUtils.isEmpty(Constant.USER_ID)) {
				SharedPreferences userInfo = context.getSharedPreferences(
						"user_data", Context.MODE_PRIVATE);
				Constant.USER_ID = userInfo.getString("useId", "");
			}
			// DEVICEID is fetched from Utils.getDeviceId only while it is empty, and later calls
			// reuse the cached value.
			if (TextUtils.isEmpty(Constant.DEVICEID)) {
				Constant.DEVICEID = Utils.getDeviceId(context);
			}

			// These values are sent as stored, unlike postTimedOutSetCookie, which passes them
			// through Utils.getRsaData first.
			list.add(new BasicNameValuePair("deviceId", Constant.DEVICEID));
			list.add(new BasicNameValuePair("resourceIdRsa", Constant.USER_ID));
			httpPost.addHeader("from", "Android");
			httpPost.addHeader("oa_flag", "1");

			// 响应数据
			jsonStr = "CONNECTION_TIME_OUT";
			// jsonStr is preset to CONNECTION_TIME_OUT because the two timeout catches assign
			// nothing and so return that value. Those catches must precede IOException, since both
			// timeout types are subclasses of it.
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
				// 连接和读取数据的超时时间均为10*1000毫秒
				DefaultHttpClient httpclient = new DefaultHttpClient();
				// The connect timeout and the socket read timeout are each 10000 ms.
				HttpConnectionParams
						.setConnectionTimeout(httpclient.getParams(), 10000);
				HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
				// Cookies use browser-compatible parsing. The client is local to this call, so any
				// cookies it receives are discarded when the method returns.
				HttpClientParams.setCookiePolicy(httpclient.getParams(),
						CookiePolicy.BROWSER_COMPATIBILITY);

				httpResponse = httpclient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					LogManagerControl.ShowLog(
							TAG,
							"返回码Code="
									+ httpResponse.getStatusLine()
											.getStatusCode(),
							"V");
					// 获取响应数据
					jsonStr = EntityUtils.toString(httpResponse.getEntity());
				} else {
					jsonStr = "CONNECTION_FAIL";
				}
			} catch (ConnectTimeoutException ex) {
				// 超时错误处理

			} catch (SocketTimeoutException f) {
				// 超时错误处理

			} catch (IOException e) {
				jsonStr = "CONNECTION_FAIL";
			}

		}
		return jsonStr;
	}

	/**
	 * Login-style POST that takes (context, list, url), a different parameter order from
	 * postTimedOutParams. It fills device headers, appends deviceId and resourceIdRsa after
	 * passing both through Utils.getRsaData, and on 200 replaces Constant.COOKIE_LIST with this
	 * response's cookies.
	 */
	public static String postTimedOutSetCookie(Context context,
			List<NameValuePair> list, String url) {
		String jsonStr;
		HttpResponse httpResponse;

		if (!isOnline(context)) {
			jsonStr = "NO_CONNECTION";
		} else {
			LogManagerControl.ShowLog(TAG,
					"postSetCookie,start requresting server,please wait...",
					"V");

			HttpPost httpPost = new HttpPost(url);
			// PHONE_SYSTEMS and LOGIN_IP are filled together, and only while PHONE_SYSTEMS is
			// empty. A manufacturer x and model y give x:y.
			if (TextUtils.isEmpty(Constant.PHONE_SYSTEMS)) {
				Constant.PHONE_SYSTEMS = android.os.Build.MANUFACTURER + ":"
						+ android.os.Build.MODEL;
				Constant.LOGIN_IP = Utils.getLoginIp(context);
			}
			if (TextUtils.isEmpty(Constant.USER_ID)) {
				SharedPreferences userInfo = context.getSharedPreferences(
						"user_data", Context.MODE_PRIVATE);
				Constant.USER_ID = userInfo.getString("useId", "");
			}
			// DEVICEID is cached here, yet the deviceId pair appended below calls
			// Utils.getDeviceId again rather than reading the cached value.
			if (TextUtils.isEmpty(Constant.DEVICEID)) {
				Constant.DEVICEID = Utils.getDeviceId(context);
			}

			// 加密传输;
			list.add(new BasicNameValuePair("deviceId", Utils.getRsaData(
					context, Utils.getDeviceId(context))));
			// 加密传输;
			list.add(new BasicNameValuePair("resourceIdRsa", Utils.getRsaData(
					context, Constant.USER_ID)));

			// The login-ip header calls Utils.getLoginIp on every request instead of reading the
			// cached LOGIN_IP. screen-height and screen-width come straight from Constant.
			httpPost.addHeader("browerinfo", Constant.PHONE_SYSTEMS);
			httpPost.addHeader("screen-height", Constant.HEIGHT);
			httpPost.addHeader("screen-width", Constant.WIDTH);
			httpPost.addHeader("login-ip", Utils.getLoginIp(context));
			httpPost.addHeader("from", "Android");
			httpPost.addHeader("oa_flag", "1");

			// Unlike postTimedOutParams, each timeout catch sets CONNECTION_TIME_OUT itself, so
			// jsonStr needs no preset value before the try.
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpConnectionParams
						.setConnectionTimeout(httpclient.getParams(), 10000);
				HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
				HttpClientParams.setCookiePolicy(httpclient.getParams(),
						CookiePolicy.BROWSER_COMPATIBILITY);
				httpResponse = httpclient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 获取响应数据
					jsonStr = EntityUtils.toString(httpResponse.getEntity());
					// Cookies come from this call's own client store, which started empty, so the
					// list holds only cookies set during this exchange. Each is formatted as
					// name=value; with a trailing semicolon, so sid=abc becomes sid=abc;. A 200
					// response with no cookies produces an empty list.
					List<Cookie> cookies = httpclient.getCookieStore()
							.getCookies();
					int cookiesSize = cookies.size();
					List<String> cookieList = new ArrayList<String>();
					for (int i = 0; i < cookiesSize; i++) {
						String name = cookies.get(i).getName();
						String value = cookies.get(i).getValue();
						cookieList.add(name + "=" + value + ";");
					}
					// The whole list is replaced, not merged, so cookies captured by an earlier
					// call are dropped.
					Constant.COOKIE_LIST = cookieList;
				} else {
					jsonStr = "CONNECTION_FAIL";
				}
			} catch (ConnectTimeoutException ex) {
				// 超时错误处理
				jsonStr = "CONNECTION_TIME_OUT";
			} catch (SocketTimeoutException f) {
				// 超时错误处理
				jsonStr = "CONNECTION_TIME_OUT";
			} catch (IOException e) {
				jsonStr = "CONNECTION_FAIL";
			}

		}
		return jsonStr;
	}

	/**
	 * @param context
	 * @param url
	 * @param list
	 * @return
	 */
	public static String postHeadBodyParams(Context context, String url,
			List<NameValuePair> list) {
		// Works like postTimedOutParams but sets no timeouts of its own and presets
		// CONNECTION_FAIL. Every failure therefore returns CONNECTION_FAIL, never
		// CONNECTION_TIME_OUT.
		String jsonStr;
		HttpResponse httpResponse;

		if (!isOnline(context)) {
			jsonStr = "NO_CONNECTION";
		} else {
			LogManagerControl
					.ShowLog(
							TAG,
							"postHeadBodyParams,start requresting server,please wait...",
							"V");
			HttpPost httpPost = new HttpPost(url);
			if (TextUtils.isEmpty(Constant.USER_ID)) {
				SharedPreferences userInfo = context.getSharedPreferences(
						"user_data", Context.MODE_PRIVATE);
				Constant.USER_ID = userInfo.getString("useId", "");
			}
			if (TextUtils.isEmpty(Constant.DEVICEID)) {
				Constant.DEVICEID = Utils.getDeviceId(context);
			}

			list.add(new BasicNameValuePair("deviceId", Constant.DEVICEID));
			list.add(new BasicNameValuePair("resourceIdRsa", Constant.USER_ID));
			httpPost.addHeader("from", "Android");
			httpPost.addHeader("oa_flag", "1");

			// 响应数据
			jsonStr = "CONNECTION_FAIL";
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpClientParams.setCookiePolicy(httpclient.getParams(),
						CookiePolicy.BROWSER_COMPATIBILITY);
				httpResponse = httpclient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					LogManagerControl.ShowLog(
							TAG,
							"返回码Code="
									+ httpResponse.getStatusLine()
											.getStatusCode(),
							"V");

					// 获取响应数据
					jsonStr = EntityUtils.toString(httpResponse.getEntity());
				} else {
					jsonStr = "CONNECTION_FAIL";
				}
			} catch (IOException e) {
				jsonStr = "CONNECTION_FAIL";
			}

		}
		return jsonStr;
	}

	/**
	 * Uses the same cookie capture and timeouts as postTimedOutSetCookie, but sends the caller's
	 * list unchanged, with no deviceId or resourceIdRsa pairs. It also does not load USER_ID.
	 */
	public static String postSetCookie(Context context,
			List<NameValuePair> list, String url) {
		String jsonStr;
		HttpResponse httpResponse;

		if (!isOnline(context)) {
			jsonStr = "NO_CONNECTION";
		} else {
			LogManagerControl.ShowLog(TAG,
					"postSetCookie,start requresting server,please wait...",
					"V");

			HttpPost httpPost = new HttpPost(url);
			if (TextUtils.isEmpty(Constant.PHONE_SYSTEMS)) {
				Constant.PHONE_SYSTEMS = android.os.Build.MANUFACTURER + ":"
						+ android.os.Build.MODEL;
				Constant.LOGIN_IP = Utils.getLoginIp(context);
			}
			if (TextUtils.isEmpty(Constant.DEVICEID)) {
				Constant.DEVICEID = Utils.getDeviceId(context);
			}
			httpPost.addHeader("browerinfo", Constant.PHONE_SYSTEMS);
			httpPost.addHeader("screen-height", Constant.HEIGHT);
			httpPost.addHeader("screen-width", Constant.WIDTH);
			httpPost.addHeader("login-ip", Utils.getLoginIp(context));
			httpPost.addHeader("from", "Android");
			httpPost.addHeader("oa_flag", "1");
			// If DEVICEID is still empty after the lazy fill, the imei header is left out rather
			// than sent blank.
			if (!TextUtils.isEmpty(Constant.DEVICEID)) {
				httpPost.addHeader("imei", Constant.DEVICEID);
			}

			try {
				httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpConnectionParams
						.setConnectionTimeout(httpclient.getParams(), 10000);
				HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
				HttpClientParams.setCookiePolicy(httpclient.getParams(),
						CookiePolicy.BROWSER_COMPATIBILITY);
				httpResponse = httpclient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					LogManagerControl
							.ShowLog(
									TAG,
									"code="
											+ httpResponse.getStatusLine()
													.getStatusCode(),
									"V");

					// 获取响应数据
					jsonStr = EntityUtils.toString(httpResponse.getEntity());
					// COOKIE_LIST is replaced with this response's cookies in name=value; form,
					// exactly as in postTimedOutSetCookie.
					List<Cookie> cookies = httpclient.getCookieStore()
							.getCookies();
					int cookiesSize = cookies.size();
					List<String> cookieList = new ArrayList<String>();
					for (int i = 0; i < cookiesSize; i++) {
						String name = cookies.get(i).getName();
						String value = cookies.get(i).getValue();
						cookieList.add(name + "=" + value + ";");
					}
					Constant.COOKIE_LIST = cookieList;

				} else {
					jsonStr = "CONNECTION_FAIL";
				}

			} catch (ConnectTimeoutException ex) {
				// 超时错误处理
				jsonStr = "CONNECTION_TIME_OUT";
			} catch (SocketTimeoutException f) {
				// 超时错误处理
				jsonStr = "CONNECTION_TIME_OUT";
			} catch (IOException e) {
				jsonStr = "CONNECTION_FAIL";
			}

		}
		return jsonStr;
	}

	/**
	 * GET或POST请求将返回 String
	 * 
	 * @param context
	 * @param urlpath
	 * @param list
	 * @param requestMethod
	 *            : get or post
	 * @return
	 */
	public static String getJsonUtils(Context context, String urlpath,
			List<NameValuePair> list, String requestMethod) {
		// requestMethod is compared with "GET" and "POST" ignoring case. A 200 body is returned
		// trimmed. Any other method, a non-200 status or any exception returns CONNECTION_FAIL early.
		HttpResponse httpResponse;
		int responseCode;
		HttpPost httpPost;
		// jsonstr is only assigned by the 200 branches or NO_CONNECTION. Every other path returns
		// early, so the trim further down always sees a value read from the response.
		String jsonstr = null;
		HttpGet httpGet;

		if (!isOnline(context)) {
			jsonstr = "NO_CONNECTION";
		} else {
			DefaultHttpClient hc = new DefaultHttpClient();
			try {
				// Only the connect timeout is set, to 40 s; read time is left to the client's own
				// settings.
				hc.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT,
						REQUEST_CONNECTION_TIMEOUT);
				// For GET the list argument is ignored, so any parameters must already be in
				// urlpath.
				if ("GET".equalsIgnoreCase(requestMethod)) {
					httpGet = new HttpGet(urlpath);
					// *********************HEADER参数***************************
					httpGet.setHeader("Cookie", Constant.COOKIE);
					// *********************HEADER参数***************************

					httpGet.addHeader("from", "Android");
					httpGet.addHeader("oa_flag", "1");

					httpResponse = hc.execute(httpGet);
					responseCode = httpResponse.getStatusLine().getStatusCode();
					if (200 == responseCode) {
						jsonstr = EntityUtils.toString(httpResponse
								.getEntity());
					} else {
						return "CONNECTION_FAIL";
					}
				} else if ("POST".equalsIgnoreCase(requestMethod)) {
					httpPost = new HttpPost(urlpath);
					// *********************HEADER参数***************************
					httpPost.setHeader("Cookie", Constant.COOKIE);
					// *********************HEADER参数***************************
					httpPost.addHeader("from", "Android");
					httpPost.addHeader("oa_flag", "1");
					// This inner catch logs POST failures and returns before the outer catch is
					// reached. The result, CONNECTION_FAIL, is the same either way.
					try {
						httpPost.setEntity(new UrlEncodedFormEntity(list,
								HTTP.UTF_8));
						httpResponse = hc.execute(httpPost);
						responseCode = httpResponse.getStatusLine()
								.getStatusCode();
						if (200 == responseCode) {
							jsonstr = EntityUtils.toString(httpResponse
									.getEntity());
						} else {
							return "CONNECTION_FAIL";
						}
					} catch (Exception e) {
						e.printStackTrace();
						return "CONNECTION_FAIL";
					}
				} else {
					return "CONNECTION_FAIL";
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				return "CONNECTION_FAIL";
			}

			// Leading and trailing whitespace is removed, so a body of {} followed by a newline is
			// returned as {}.
			jsonstr = jsonstr.trim();
		}

		return jsonstr;
	}

	/**
	 * get method
	 * 
	 * 获取图片Bitmap
	 * 
	 * @param path
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap getPicBitmap(String path, int width, int height) {
		// The size parameters are appended with an ampersand, so path must already carry a query
		// string. For example, path p?id=3 with width 100 and height 80 gives
		// p?id=3&width=100&height=80.
		String urls = new StringBuffer().append(path).append("&width=")
				.append(width).append("&height=").append(height).toString();
		try {
			url = new URL(urls);

			// openStream goes through the platform URL connection, not HttpClient, so no Cookie,
			// from or oa_flag headers are sent.
			InputStream is = url.openStream();

			// The map is local to this call and receives one entry under key 1. The decoded bitmap
			// is wrapped in a SoftReference and read straight back into cachedBitmap.
			Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

			// decodeStream returns null when the bytes cannot be decoded as an image, so this
			// method can return null without any exception.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			SoftReference<Bitmap> bitmapcache = new SoftReference<Bitmap>(
					bitmap);
			imageCache.put("1", bitmapcache);
			SoftReference<Bitmap> cachedRef = imageCache.get("1");
			cachedBitmap = cachedRef.get();

			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			cachedBitmap = null;
		}
		return cachedBitmap;
	}

	/**
	 * A key version to get bitmap message.
	 * 
	 * @param path
	 * @return cachedBitmap
	 */
	public static Bitmap getAkeyPicBitmap(String path) {
		// Uses path exactly as given, with no width or height parameters; the rest of the flow
		// matches getPicBitmap.
		String urls = new StringBuffer().append(path).toString();
		try {
			url = new URL(urls);
			InputStream is = url.openStream();

			Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			SoftReference<Bitmap> bitmapcache = new SoftReference<Bitmap>(
					bitmap);
			imageCache.put("1", bitmapcache);
			SoftReference<Bitmap> cachedRef = imageCache.get("1");
			cachedBitmap = cachedRef.get();

			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			cachedBitmap = null;
		}
		return cachedBitmap;
	}

	/**
	 * 判断网络连接状态
	 * 
	 * @param context
	 * @return 网络连接可用返回true,不可用返回false
	 */
	public static boolean isOnline(Context context) {
		// getActiveNetworkInfo returns null when no network is active, and isConnected then
		// confirms the active network can carry traffic. The app needs the ACCESS_NETWORK_STATE
		// permission for this query.
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * 下载图片，返回Bitmap
	 * 
	 * @param imageUrl
	 *            下载url
	 * @param requestMethod
	 *            请求类型：get or post
	 * @return
	 */
	public static Bitmap downloadImage1(String imageUrl, String requestMethod) {
		// Returns null on a non-200 status or on any exception. A method other than GET or POST,
		// compared ignoring case, leaves httpRequest null, so execute throws and the exception is
		// logged.
		Bitmap bitmap = null;
		HttpUriRequest httpRequest = null;
		InputStream is = null;
		try {
			if ("GET".equalsIgnoreCase(requestMethod)) {
				httpRequest = new HttpGet(imageUrl);
			} else if ("POST".equalsIgnoreCase(requestMethod)) {
				httpRequest = new HttpPost(imageUrl);
			}
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			// The string key http.connection.timeout names the same parameter as
			// CoreConnectionPNames.CONNECTION_TIMEOUT; here it is 10000 ms.
			defaultHttpClient.getParams().setParameter(
					"http.connection.timeout", 10000);
			HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
				bitmap = BitmapFactory.decodeStream(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the content stream whenever it was obtained, including when
			// decoding throws.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	/**
	 * 请求图片，返回图片实际地址
	 * 
	 * @param imageUrl
	 * @param requestMethod
	 * @return
	 */
	public static String getImageActutalPath(String imageUrl,
			String requestMethod) {
		// Returns the address the request finally reached, read from the execution context after
		// any redirects the client followed. It returns an empty string on a non-200 status or on
		// any exception.
		HttpResponse httpResponse = null;
		DefaultHttpClient httpClient;
		HttpUriRequest httpRequest = null;
		String backResult = "";
		try {
			if ("GET".equalsIgnoreCase(requestMethod)) {
				httpRequest = new HttpGet(imageUrl);
			} else if ("POST".equalsIgnoreCase(requestMethod)) {
				httpRequest = new HttpPost(imageUrl);
			}
			httpClient = new DefaultHttpClient();
			// This context must be passed to execute so that the target host and the final request
			// can be read back from it afterwards.
			HttpContext localContext = new BasicHttpContext();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT,
					REQUEST_CONNECTION_TIMEOUT);
			httpResponse = httpClient.execute(httpRequest, localContext);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpHost targetHost = (HttpHost) localContext
						.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
				HttpUriRequest realRequest = (HttpUriRequest) localContext
						.getAttribute(ExecutionContext.HTTP_REQUEST);
				String uriStr = String.valueOf(realRequest.getURI());
				backResult = targetHost + uriStr;
			} else {
				backResult = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return backResult;
	}

	/**
	 * 下载file，如果文件不存在，先创建再保存
	 * 
	 * @param context
	 * @param urlpath
	 * @param body
	 * @param requestMethod
	 * @param savePath
	 * @param fileName
	 * @return
	 */
	public static String downloadFile(Context context, String urlpath,
			String body, String requestMethod, String savePath, String fileName) {
		// requestMethod is compared case-sensitively here, so get falls into neither branch.
		// httpResponse then stays null, the status check throws into the catch, and the method
		// returns NO_CONNECTION. That result stands for every failure, because no connectivity
		// check is made.
		HttpPost httpPost;
		HttpGet httpGet;
		HttpResponse httpResponse = null;
		InputStream inputStream = null;
		FileOutputStream outPutStream = null;
		String urls = urlpath;
		try {
			// This method sends Constant.SESSION_ID as the Cookie header, not Constant.COOKIE.
			if ("GET".equals(requestMethod)) {
				httpGet = new HttpGet(urls);
				// *********************HEADER参数***************************
				httpGet.setHeader("Cookie", Constant.SESSION_ID);
				// *********************HEADER参数***************************
				httpGet.addHeader("from", "Android");

				httpResponse = new DefaultHttpClient().execute(httpGet);
			} else if ("POST".equals(requestMethod)) {
				httpPost = new HttpPost(urlpath);
				// *********************HEADER参数***************************
				httpPost.setHeader("Cookie", Constant.SESSION_ID);
				// *********************HEADER参数***************************
				httpPost.addHeader("from", "Android");
				httpPost.addHeader("oa_flag", "1");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// For POST, body is sent as the single form field JsonString, UTF-8 encoded.
				params.add(new BasicNameValuePair("JsonString", body));
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				httpResponse = new DefaultHttpClient().execute(httpPost);
			}
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				// savePath is a directory and is joined to fileName by plain concatenation, so it
				// needs a trailing separator: /x/img/ and a.png give /x/img/a.png.
				File fileDirs = new File(savePath);
				if (!fileDirs.exists()) {
					fileDirs.mkdirs();
				}
				File file = new File(savePath + fileName);
				// An existing file is overwritten, because FileOutputStream truncates it on open.
				if (!file.exists()) {
					file.createNewFile();
				}
				outPutStream = new FileOutputStream(file);
				// Copies in 4096-byte chunks. read returns the number of bytes actually filled, or
				// -1 at the end of the stream.
				byte[] buffer = new byte[4096];
				int actulSize = 0;
				while ((actulSize = inputStream.read(buffer)) != -1) {
					outPutStream.write(buffer, 0, actulSize);
				}
				outPutStream.flush();
				// The finally block still runs after this return and closes both streams.
				return "SUCCESS";
			} else {
				return "NO_CONNECTION";
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "NO_CONNECTION";
		} finally {
			try {
				if (outPutStream != null) {
					outPutStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 图片下载
	 * 
	 * @param context
	 * @param urlpath
	 * @param body
	 * @param fileName
	 * @param requestMethod
	 * @return
	 */
	public static String getImage(Context context, String urlpath, String body,
			String fileName, String requestMethod) {
		// Saves into Constant.STORAGE_IMAGE_PATH_STR, which downloadFile concatenates with
		// fileName, so that path must end with a separator.
		return downloadFile(context, urlpath, body, requestMethod,
				Constant.STORAGE_IMAGE_PATH_STR, fileName);
	}

	/**
	 * Unlike downloadFile, savePath is the full file path and no parent directories are created.
	 * GET requests the URL with width and height appended, while POST uses urlpath without them.
	 * It sends Constant.COOKIE, not SESSION_ID.
	 */
	public static String downloadImage(Context context, String urlpath,
			int width, int height, String body, String requestMethod,
			String savePath) {
		HttpPost httpPost;
		HttpGet httpGet;
		HttpResponse httpResponse = null;
		FileOutputStream fileOut = null;
		String urls = new StringBuffer().append(urlpath).append("&width=")
				.append(width).append("&height=").append(height).toString();
		try {
			if ("GET".equals(requestMethod)) {
				httpGet = new HttpGet(urls);
				// *********************HEADER参数***************************
				httpGet.setHeader("Cookie", Constant.COOKIE);
				// *********************HEADER参数***************************

				httpGet.addHeader("from", "Android");

				httpResponse = new DefaultHttpClient().execute(httpGet);
			} else if ("POST".equals(requestMethod)) {
				httpPost = new HttpPost(urlpath);
				// *********************HEADER参数***************************
				httpPost.setHeader("Cookie", Constant.COOKIE);
				// *********************HEADER参数***************************
				httpPost.addHeader("from", "Android");
				httpPost.addHeader("oa_flag", "1");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("JsonString", body));
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				httpResponse = new DefaultHttpClient().execute(httpPost);
			}
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();

				// The whole body is read into memory first, so the file is created and written
				// only after the download completes.
				byte[] bytes = EntityUtils.toByteArray(httpEntity);
				File file = new File(savePath);
				if (!file.exists()) {
					file.createNewFile();
				}
				fileOut = new FileOutputStream(file);
				fileOut.write(bytes);
				fileOut.flush();
				return "SUCCESS";
			} else {
				return "NO_CONNECTION";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "NO_CONNECTION";
		} finally {
			try {
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 回话保持，获取cookie
	 * 
	 * @param httpClient
	 */
	public static final void getCookies(AbstractHttpClient httpClient) {
		// Joins every cookie in the client's store as name=value; with no spaces, so a=1 and b=2
		// give a=1;b=2;. The result replaces Constant.COOKIE, and an empty store sets it to an
		// empty string.
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		int cookiesSize = cookies.size();
		StringBuffer cookieBufferStr = new StringBuffer();
		for (int i = 0; i < cookiesSize; i++) {
			String name = cookies.get(i).getName();
			String value = cookies.get(i).getValue();
			cookieBufferStr.append(name).append("=").append(value).append(";");
		}
		Constant.COOKIE = cookieBufferStr.toString();

	}

	/**
	 * Uses the same formatting as getCookies but writes the result to Constant.NEWCOOKIE, leaving
	 * COOKIE untouched.
	 */
	public static final void getCookiesTest(AbstractHttpClient httpClient) {
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		int cookiesSize = cookies.size();
		StringBuffer cookieBufferStr = new StringBuffer();
		for (int i = 0; i < cookiesSize; i++) {
			String name = cookies.get(i).getName();
			String value = cookies.get(i).getValue();
			cookieBufferStr.append(name).append("=").append(value).append(";");
		}
		Constant.NEWCOOKIE = cookieBufferStr.toString();

	}

	/**
	 * 上传图片
	 * 
	 * @param pic
	 * @param servletName
	 * @return
	 * @throws Exception
	 */
	public static Boolean submitDataByHttpClientDoGet(String pic,
			String servletName) throws Exception {
		// Sends a multipart POST to servletName with the file at pic as part pic. If that file
		// does not exist, the entity has no parts but the request is still sent. It returns true
		// only on 200, and any IO exception propagates to the caller.
		HttpClient hc = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(servletName);
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		File file = new File(pic);
		if (file.exists()) {
			entity.addPart("pic", new FileBody(new File(pic)));
		}
		httpPost.setEntity(entity);
		// *********************HEADER参数***************************
		httpPost.setHeader("Cookie", Constant.COOKIE);
		httpPost.addHeader("from", "Android");
		httpPost.addHeader("oa_flag", "1");
		// *********************HEADER参数***************************
		HttpResponse response = hc.execute(httpPost);
		// 取得HTTP response的状态码，状态码为200为访问页面成功
		if (response.getStatusLine().getStatusCode() == 200) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * A form POST like the POST branch of getJsonUtils, including the 40 s connect timeout and the
	 * trimmed 200 body. It always appends username and pwd taken from Constant to the caller's
	 * list.
	 */
	public static String getJsonForIM(Context context, String urlpath,
			List<NameValuePair> list) {
		HttpResponse httpResponse;
		int responseCode;
		HttpPost httpPost;
		String jsonstr = null;

		if (!isOnline(context)) {
			jsonstr = "NO_CONNECTION";
		} else {
			DefaultHttpClient hc = new DefaultHttpClient();
			try {
				hc.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT,
						REQUEST_CONNECTION_TIMEOUT);
				httpPost = new HttpPost(urlpath);
				// *********************HEADER参数***************************
				httpPost.setHeader("Cookie", Constant.COOKIE);
				// *********************HEADER参数***************************
				httpPost.addHeader("from", "Android");
				httpPost.addHeader("oa_flag", "1");
				// *********************BODY参数***************************
				list.add(new BasicNameValuePair("username",
						Constant.REQUEST_USERNAME));
				list.add(new BasicNameValuePair("pwd", Constant.REQUEST_PWD));
				// *********************BODY参数***************************
				try {
					// The form is encoded as GBK rather than UTF-8, so non-ASCII values are
					// percent-encoded as GBK bytes.
					httpPost.setEntity(new UrlEncodedFormEntity(list, "GBK"));
					httpResponse = hc.execute(httpPost);
					responseCode = httpResponse.getStatusLine().getStatusCode();
					if (200 == responseCode) {
						jsonstr = EntityUtils.toString(httpResponse
								.getEntity());
					} else {
						return "CONNECTION_FAIL";
					}
				} catch (Exception e) {
					e.printStackTrace();
					return "CONNECTION_FAIL";
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				return "CONNECTION_FAIL";
			}
			// Reached only after a 200 response, so jsonstr holds the body when it is trimmed.
			jsonstr = jsonstr.trim();
		}

		return jsonstr;
	}

}
