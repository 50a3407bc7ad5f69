/*
 * Static HTTP helpers on Apache DefaultHttpClient for two backends, chosen by the moved flag: true
 * targets the chat server, and false targets the user-details endpoint, which also gets username
 * and pwd added to the caller's map. Each request method builds its URL or body through a matching
 * build or fill helper. It then runs one request on a new client, using time_out for both connect
 * and read, and shuts the client down. The body is decoded only on status 200; otherwise the
 * method returns its initial value, which is an empty string for the GET methods and null for the
 * POST methods. The GET URL builders sort parameters by key and differ in charset and in how empty
 * values are treated.
 */
package com.solvivo.chat.comment.manage.net;

import android.util.Log;

import com.solvivo.chat.comment.ChatConstants;
import com.solvivo.chat.comment.manage.ChatLog;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ChatHttp implements ChatConstants {
	
	/** 网络访问时发生的异常 **/
	public static String TIME_OUT = "操作超时";
	/**
	 * Milliseconds, used as both the connection timeout and the socket timeout: 10 * 1000 = 10
	 * seconds.
	 */
	public static int time_out = 10 * 1000;	

	/**
	 * get请求
	 * @param map  请求参数列表
	 * @return 返回Json字符串
	 * @throws Exception 
	 */
	public static String doGet(Map<String, String> map) throws Exception{
		// Defaults to moved=false, the user-details endpoint, so the credentials are added.
		return doGet(map,false);
	}
	
	/**
	 * get请求：获取用户信息
	 * @param map  请求参数列表
	 * @param moved   是否使用聊天地址
	 * @return 返回Json字符串
	 * @throws Exception 
	 */
	public static String doGet(Map<String, String> map,boolean moved) throws Exception{
		// The credentials are written into the caller's map, so the map still holds them after the
		// call.
		if(!moved){
			map.put("username", "demo_user");
			map.put("pwd", "YOUR_PASSWORD");
		}
		String URL = buildGetUrl(map, moved);
		if (URL == null || "".equals(URL)) {
			return null;
		}
		// Only the chat-server URL is logged. The other URL carries the pwd parameter.
		if (moved) {
			UtilsLog.e("geturl", URL);
		}
		String responStr = "";
		HttpGet get = new HttpGet(URL);
		HttpParams httpParameters = new BasicHttpParams();// set time out
		HttpConnectionParams.setConnectionTimeout(httpParameters, time_out);
		HttpConnectionParams.setSoTimeout(httpParameters, time_out);
		get.setParams(httpParameters);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		// The finally block shuts the client down even when execute throws, and the exception
		// still reaches the caller.
		try {
			HttpResponse httpResp = httpClient.execute(get);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResp.getEntity();
				// A non-200 status leaves responStr as "", so callers get an empty string rather
				// than null.
				responStr = EntityUtils.toString(entity, "gbk");
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		ChatLog.e(responStr);
		return responStr; 
	}
	
	/**
	 * get请求：获取用户信息
	 * @param map  请求参数列表
	 * @param moved   是否使用聊天地址
	 * @return 返回Json字符串
	 * @throws Exception 
	 */
	public static String doGetUTF8(Map<String, String> map,boolean moved) throws Exception{
		if(!moved){
			map.put("username", "demo_user");
			map.put("pwd", "YOUR_PASSWORD");
		}
		String URL = buildGetUrlUTF8(map, moved);
		if (URL == null || "".equals(URL)) {
			return null;
		}
		if (moved) {
			UtilsLog.e("geturl", URL);
		}
		String responStr = "";
		HttpGet get = new HttpGet(URL);
		HttpParams httpParameters = new BasicHttpParams();// set time out
		HttpConnectionParams.setConnectionTimeout(httpParameters, time_out);
		HttpConnectionParams.setSoTimeout(httpParameters, time_out);
		get.setParams(httpParameters);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		HttpResponse httpResp = httpClient.execute(get);
		if (httpResp.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = httpResp.getEntity();
			responStr = EntityUtils.toString(entity, "utf-8");
		}
		httpClient.getConnectionManager().shutdown();
		ChatLog.e(responStr);
		return responStr; 
	}
	
	/**
	 * get请求：获取用户信息
	 * @param map  请求参数列表
	 * @param moved   是否使用聊天地址
	 * @return 返回Json字符串
	 * @throws Exception 
	 */
	public static String doGet2UTF8(Map<String, String> map,boolean moved) throws Exception{
		if(!moved){
			map.put("username", "demo_user");
			map.put("pwd", "YOUR_PASSWORD");
		}
		String URL = buildGetUrl2UTF8(map, moved);
		if (URL == null || "".equals(URL)) {
			return null;
		}
		if (moved) {
			UtilsLog.e("geturl", URL);
		}
		String responStr = "";
		HttpGet get = new HttpGet(URL);
		HttpParams httpParameters = new BasicHttpParams();// set time out
		HttpConnectionParams.setConnectionTimeout(httpParameters, time_out);
		HttpConnectionParams.setSoTimeout(httpParameters, time_out);
		get.setParams(httpParameters);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		HttpResponse httpResp = httpClient.execute(get);
		if (httpResp.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = httpResp.getEntity();
			responStr = EntityUtils.toString(entity, "utf-8");
		}
		httpClient.getConnectionManager().shutdown();
		ChatLog.e(responStr);
		return responStr; 
	}
	
	/**
     * get请求：外网
     * @param paramCommand
     * @param paramUrl
     * @return
     * @throws Exception
     */
    public static String doGetParsedURL(String paramCommand, String paramUrl) throws Exception{
        StringBuilder sb = new StringBuilder();
        sb.append("http://chat.example/OpenInterface");
        sb.append("?");
        sb.append("command=");
        sb.append(paramCommand);
        sb.append("&");
        sb.append("url=");
        try {
        	paramUrl = URLEncoder.encode(paramUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        sb.append(paramUrl);
        
        String URL = sb.toString();
        if (URL == null || "".equals(URL)) {
        	return null;
		}
        ChatLog.e(URL);
        String responStr = "";
        HttpGet get = new HttpGet(URL);
        HttpParams httpParameters = new BasicHttpParams();// set time out
        HttpConnectionParams.setConnectionTimeout(httpParameters, time_out);
        HttpConnectionParams.setSoTimeout(httpParameters, time_out);
        get.setParams(httpParameters);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        
        HttpResponse httpResp = httpClient.execute(get);
        if (httpResp.getStatusLine().getStatusCode() == 200) {
        	HttpEntity entity = httpResp.getEntity();
        	Log.i("chathttp", "entity:"+entity.toString());
        	responStr = EntityUtils.toString(entity, "gbk");
        	Log.i("chathttp","result:"+responStr);
        }
        httpClient.getConnectionManager().shutdown();
    	ChatLog.e(responStr);
    	return responStr;
    }
	
	/**
	 * Example: {"b":"x y","a":"NULL","c":""} sorts to a, b, c. c is dropped because it is empty,
	 * "NULL" becomes an empty value, and URLEncoder turns the space into "+", giving "?a=&b=x+y".
	 * If every value is null or empty, nothing follows "?", and the final deleteCharAt removes the
	 * "?" itself.
	 */
	public static String buildGetUrl(Map<String, String> map,boolean moved) {
		StringBuilder additionalUrl = new StringBuilder();
		
		if (moved) {
			additionalUrl.append("http://chat.example");
			additionalUrl.append("/ClientInterface");
		} else {
			additionalUrl.append("https://oa.example/platform/app/im/UserDetailsAct.do");
		}
		try {
			if (map != null && map.size() > 0) {
				additionalUrl.append("?");
				// Sorting by key fixes the parameter order no matter which Map implementation the
				// caller passes in.
				List<Map.Entry<String, String>> mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
				Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
					public int compare(Map.Entry<String, String> mapping1, Map.Entry<String, String> mapping2) {
						return mapping1.getKey().compareTo(mapping2.getKey());
					}
				});
				for (Map.Entry<String, String> entry : mapList) {
					String value = entry.getValue();
					if (!StringUtils.isNullOrEmpty(value)) {
						if("NULL".equals(value)){
							// The literal value "NULL" sends the key with an empty value, unlike a
							// null or empty value, which drops the key entirely.
							value = URLEncoder.encode("","gbk");
						}else{
							value = URLEncoder.encode(value,"gbk");
							if (!"pwd".equals(entry.getKey())) {
								ChatLog.e("gbk"+"==========>   "+value);
							}
						}
						additionalUrl.append(entry.getKey()).append("=").append(value).append("&");
					}
				}
				// Removes the trailing "&" added after the last kept parameter.
				additionalUrl.deleteCharAt(additionalUrl.length() - 1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return additionalUrl.toString();
	}
	
	/**
	 * Same logic as buildGetUrl, but values are encoded as UTF-8.
	 */
	private static String buildGetUrlUTF8(Map<String, String> map,boolean moved) {
		StringBuilder additionalUrl = new StringBuilder();
		
		if (moved) {
			additionalUrl.append("http://chat.example");
			additionalUrl.append("/ClientInterface");
		} else {
			additionalUrl.append("https://oa.example/platform/app/im/UserDetailsAct.do");
		}
		try {
			if (map != null && map.size() > 0) {
				additionalUrl.append("?");
				List<Map.Entry<String, String>> mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
				Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
					public int compare(Map.Entry<String, String> mapping1, Map.Entry<String, String> mapping2) {
						return mapping1.getKey().compareTo(mapping2.getKey());
					}
				});
				for (Map.Entry<String, String> entry : mapList) {
					String value = entry.getValue();
					if (!StringUtils.isNullOrEmpty(value)) {
						if("NULL".equals(value)){
							value = URLEncoder.encode("","utf-8");
						}else{
							value = URLEncoder.encode(value,"utf-8");
							if (!"pwd".equals(entry.getKey())) {
								ChatLog.e("utf-8"+"==========>   "+value);
							}
						}
						additionalUrl.append(entry.getKey()).append("=").append(value).append("&");
					}
				}
				additionalUrl.deleteCharAt(additionalUrl.length() - 1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return additionalUrl.toString();
	}
	
	/**
	 * Unlike the other two builders, every key is emitted: {"a":"","b":"x y"} gives "?a=&b=x+y".
	 * The literal "NULL" is encoded as ordinary text. Non-pwd values are logged both before and
	 * after encoding.
	 */
	private static String buildGetUrl2UTF8(Map<String, String> map,boolean moved) {
		StringBuilder additionalUrl = new StringBuilder();
		
		if (moved) {
			additionalUrl.append("http://chat.example");
			additionalUrl.append("/ClientInterface");
		} else {
			additionalUrl.append("https://oa.example/platform/app/im/UserDetailsAct.do");
		}
		try {
			if (map != null && map.size() > 0) {
				additionalUrl.append("?");
				List<Map.Entry<String, String>> mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
				Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
					public int compare(Map.Entry<String, String> mapping1, Map.Entry<String, String> mapping2) {
						return mapping1.getKey().compareTo(mapping2.getKey());
					}
				});
				for (Map.Entry<String, String> entry : mapList) {
					String value = entry.getValue();
					if ( StringUtils.isNullOrEmpty(value)) {
						value = URLEncoder.encode("","utf-8");
					}else{
						boolean loggable = !"pwd".equals(entry.getKey());
						if (loggable) {
							ChatLog.e("utf-8"+"==========>   "+value);
						}
						value = URLEncoder.encode(value,"utf-8");
						if (loggable) {
							ChatLog.e("utf-8"+"==========>   "+value);
						}
					}
					additionalUrl.append(entry.getKey()).append("=").append(value).append("&");
				}
				additionalUrl.deleteCharAt(additionalUrl.length() - 1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return additionalUrl.toString();
	}

	/**
	 * 获取post请求的地址
	 * @param moved  是否使用聊天地址
	 * @return    请求的URL
	 */
	private static String buildPostUrl(boolean moved) {
		StringBuilder additionalUrl = new StringBuilder();
		
		if (moved) {
			additionalUrl.append("http://chat.example");
			additionalUrl.append("/HttpConnection");
		} else {
			additionalUrl.append("https://oa.example/platform/app/im/UserDetailsAct.do");
		}
		return additionalUrl.toString();
	}
	
	/**
	 * post请求
	 * @param map  请求参数集合
	 * @return 返回json字符串
	 * @throws Exception 
	 */
	public static String doPost(Map<String, String> map) throws Exception{
		return doPost(map,false);
	}
	
	/**
	 * post请求：获取用户信息
	 * @param map  请求参数集合
	 * @param moved    true 聊天地址(json请求体)   false 正式服务器(表单请求体)
	 * @return 返回json字符串
	 * @throws Exception 
	 */
	public static String doPost(Map<String, String> map,boolean moved) throws Exception{
		String URL = buildPostUrl(moved);
		if (URL == null || "".equals(URL)) {
			return null;
		}
		ChatLog.e(URL);
		String responStr = null;
		HttpPost post = new HttpPost(URL);
		
		// The chat server gets the map as a UTF-8 JSON body with no credentials. The other
		// endpoint gets a gbk form body, with username and pwd added to the caller's map first.
		if(moved){
			String jsonStr = Tools.getJsonStr(map);
			ChatLog.e("doPost  json=========" + jsonStr);
			StringEntity str = new StringEntity(jsonStr, "UTF-8");
			post.setEntity(str);
		}else{
			map.put("username", "demo_user");
			map.put("pwd", "YOUR_PASSWORD");
			HttpEntity entity = new UrlEncodedFormEntity(fillPostParams(map), "gbk");
			post.setEntity(entity);
		}
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
	    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, time_out);
	    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, time_out);
	  
	    try {
			HttpResponse httpResp = httpClient.execute(post);
			ChatLog.e("StatusCode==" + httpResp.getStatusLine().getStatusCode());
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				ChatLog.e("StatusCode == 200");
				HttpEntity entity = httpResp.getEntity();
				// The body is decoded as gbk in both modes, even though the JSON request is sent
				// as UTF-8.
				responStr = EntityUtils.toString(entity, "gbk");
			}
		} catch (ConnectTimeoutException e) {
			responStr = TIME_OUT;
		}
		httpClient.getConnectionManager().shutdown();
		ChatLog.e("doPost=========" + responStr);
		return responStr;
	}
	
	/**
     * 填装post参数
     * @param params  参数集合
     * @return    NameValuePair集合
     */
	private static List<NameValuePair> fillParams(Map<String, String> params) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			try {
				qparams.add(new BasicNameValuePair(entry.getKey(), URLEncoder.encode(entry.getValue(),"gbk")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		ChatLog.e("params=====>" + qparams.toString());
		return qparams;
	}
	
	/**
	 * Each entry becomes a UTF-8 text part. An entry whose part cannot be built is logged and left
	 * out, so the entity may hold fewer parts than the map.
	 */
	public static MultipartEntity getEntry(Map<String, String> map) {
		MultipartEntity multiEntity = new MultipartEntity();
		List<Map.Entry<String, String>> mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		for (Map.Entry<String, String> entry : mapList) {
			try {
				multiEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return multiEntity;
	}
	
	/** post方式上传通知   */
	public static String doPostNotify(Map<String, String> map) throws Exception{
		String responStr = null;
		HttpPost post = new HttpPost("http://chat.example/ClientInterface");

		MultipartEntity entity = getEntry(map);
		post.setEntity(entity);
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
	    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, time_out);
	    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, time_out);
	  
	    try {
			HttpResponse httpResp = httpClient.execute(post);
			ChatLog.e("StatusCode==" + httpResp.getStatusLine().getStatusCode());
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				ChatLog.e("StatusCode == 200");
				HttpEntity entityRes = httpResp.getEntity();
				responStr = EntityUtils.toString(entityRes, "gbk");
			}
		} catch (ConnectTimeoutException e) {
			responStr = TIME_OUT;
		}
		httpClient.getConnectionManager().shutdown();
		ChatLog.e("doPost=========" + responStr);
		return responStr;
	}
	
	/**
	 * 用get方法发送通知
	 * @param map
	 * @return
	 * @throws Exception
	 */
	public static String doGetNotify(Map<String, String> map) throws Exception{
		String URL = "";
		StringBuilder sb = new StringBuilder();
		String responStr = "";
		sb.append("http://chat.example/ClientInterface");
		try {
			if (map != null && map.size() > 0) {
				sb.append("?");
				List<Map.Entry<String, String>> mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
				for (Map.Entry<String, String> entry : mapList) {
					String value = URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8");
					sb.append(entry.getKey()).append("=").append(value).append("&");
				}
				sb.deleteCharAt(sb.length() - 1);
			}
			URL = sb.toString();
			if (URL == null || "".equals(URL)) {
				return null;
			}
			UtilsLog.e("geturl", URL);
			
			HttpGet get = new HttpGet(URL);
			HttpParams httpParameters = new BasicHttpParams();// set time out
			HttpConnectionParams.setConnectionTimeout(httpParameters, time_out);
			HttpConnectionParams.setSoTimeout(httpParameters, time_out);
			get.setParams(httpParameters);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			HttpResponse httpResp = httpClient.execute(get);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResp.getEntity();
				// No charset is passed, so decoding uses the charset declared by the response, or
				// HttpClient's default when none is declared.
				responStr = EntityUtils.toString(entity);
			}
			httpClient.getConnectionManager().shutdown();
			UtilsLog.e("result", responStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return responStr;
	}
	
	/**
     * 填装post参数
     * @param params  参数集合
     * @return    NameValuePair集合
     */
	private static List<NameValuePair> fillPostParams(Map<String, String> params) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			qparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));// 参数不进行编码
		}
		// 只记录参数名，避免把密码写进日志
		ChatLog.e("params=====>" + params.keySet());
		return qparams;
	}
}
