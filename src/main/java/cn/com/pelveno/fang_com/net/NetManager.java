/*
 * Sends HTTP GET, form POST and multipart POST requests for the app and returns the response body
 * as text. Each request method builds its query string or body from a string map through one of
 * the buildUrl or buildFormEntity helpers. It then copies the Apn headers onto the request with
 * URL-encoded values and executes it on the shared client made in the constructor;
 * postFileOrString uses its own short-lived client instead. A 200 body goes through
 * getUngzippedContent, which may DES-decrypt it. GET methods turn failures into
 * SolviVoNetException, while POST methods return null or a CONNECTION_* marker string.
 */
package cn.com.pelveno.fang_com.net;

import cn.com.pelveno.fang_com.utils.Constant;
import cn.com.pelveno.fang_com.utils.DESUtils;
import cn.com.pelveno.fang_com.utils.JsonParser;
import cn.com.pelveno.fang_com.utils.LogManagerControl;
import cn.com.pelveno.fang_com.utils.StringUtils;

import com.solvivo.chat.comment.bean.ResponseInfo;
import com.solvivo.chat.comment.manage.UtilsLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetManager extends NetConstants {

  private String TAG = "NetManager";
  /**
   * Shared by every request method except postFileOrString; built once from Apn's proxy flag,
   * proxy host and port.
   */
  private HttpClient client;
  private boolean bindFlag;

  public NetManager() {

    // Apn.init runs only when imei is empty, and it runs before the proxy fields are read for the
    // client.
    if (StringUtils.isNullOrEmpty(Apn.imei)) {
      Apn.init();
    }

    client = com.solvivo.app.net.http.HttpClientFactory.getHttpClient(String.valueOf(Apn.M_USE_PROXY),
        Apn.M_APN_PROXY, String.valueOf(Apn.M_APN_PORT));
  }

  /**
   * 根据参数表生成查询的url格式（按键排序）
   *
   * @param pairs
   * @return
   */
  public String buildUrl(Map<String, String> pairs) {
    // Returns "" for a null or empty map; otherwise returns "?k1=v1&k2=v2" with URL-encoded UTF-8
    // values.
    StringBuilder url = new StringBuilder();
    try {
      if (pairs != null && pairs.size() > 0) {
        url.append("?");
        List<Entry<String, String>> mapList = new ArrayList<Entry<String, String>>(pairs.entrySet());
        // Sorting by key gives the same parameter order for the same map, whatever order the map
        // iterates in.
        Collections.sort(mapList, new Comparator<Entry<String, String>>() {
          public int compare(Entry<String, String> mapping1, Entry<String, String> mapping2) {
            return mapping1.getKey().compareTo(mapping2.getKey());
          }
        });
        for (Entry<String, String> item : mapList) {
          String value = item.getValue();

          // Values rejected by isNullOrEmpty (null, blank, "null") are dropped with their key;
          // uppercase "NULL" passes that test and is sent as the key with an empty value. Example:
          // {b="x y", a="NULL", c=""} gives "?a=&b=x+y".
          if (!isNullOrEmpty(value)) {

            if ("NULL".equals(value)) {
              // 无值时加空串
              value = URLEncoder.encode("", "UTF-8");
            } else {
              value = URLEncoder.encode(value, "UTF-8");
            }
            url.append(item.getKey()).append("=").append(value).append("&");
          }
        }
        // Strips the trailing '&'; if every value was dropped, it strips the leading '?' instead,
        // so the result is "".
        url.deleteCharAt(url.length() - 1);

      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return url.toString();
  }

  /**
   * 根据参数表生成追加到已有查询串后的参数（以&开头，不排序）
   */
  public String buildUrl1(Map<String, String> pairs) {
    // Same filtering and encoding as buildUrl, but the result starts with '&' to extend a URL that
    // already has a query, and keys keep the map's iteration order.
    StringBuilder url = new StringBuilder();
    try {
      if (pairs != null && pairs.size() > 0) {
        url.append("&");
        List<Entry<String, String>> mapList = new ArrayList<Entry<String, String>>(pairs.entrySet());
        for (Entry<String, String> item : mapList) {
          String value = item.getValue();

          if (!isNullOrEmpty(value)) {

            if ("NULL".equals(value)) {
              // 无值时加空串
              value = URLEncoder.encode("", "UTF-8");
            } else {
              value = URLEncoder.encode(value, "UTF-8");
            }
            url.append(item.getKey()).append("=").append(value).append("&");
          }
        }
        // Removes the last '&', or the leading '&' when no pair survived, giving "".
        url.deleteCharAt(url.length() - 1);

      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return url.toString();
  }

  /**
   * 根据参数表生成查询的url格式---GBK
   *
   * @param pairs
   * @return
   */
  public String buildUrlByGBK(Map<String, String> pairs) {
    StringBuilder url = new StringBuilder();
    try {
      // Unlike buildUrl, pairs must not be null here. Values are percent-encoded as GBK bytes, so
      // a Chinese character becomes two %XX escapes instead of the three that UTF-8 gives.
      if (pairs.size() > 0) {
        url.append("?");
        List<Entry<String, String>> mapList = new ArrayList<Entry<String, String>>(pairs.entrySet());
        Collections.sort(mapList, new Comparator<Entry<String, String>>() {
          public int compare(Entry<String, String> mapping1, Entry<String, String> mapping2) {
            return mapping1.getKey().compareTo(mapping2.getKey());
          }
        });
        for (Entry<String, String> item : mapList) {
          String value = item.getValue();

          if (!isNullOrEmpty(value)) {

            if ("NULL".equals(value)) {
              // 无值时加空串
              value = URLEncoder.encode("", "GBK");
            } else {
              value = URLEncoder.encode(value, "GBK");
            }
            url.append(item.getKey()).append("=").append(value).append("&");
          }
        }
        url.deleteCharAt(url.length() - 1);

      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return url.toString();
  }

  /**
   * 将参数表转换为提交的参数
   */
  public UrlEncodedFormEntity buildFormEntity(Map<String, String> pairs) {
    try {
      // An empty map gives null, which callers take as "set no body"; a map whose values are all
      // dropped still gives an entity with no parameters. "NULL" has no special case here and is
      // sent literally.
      if (pairs.size() > 0) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Entry<String, String> item : pairs.entrySet()) {
          String value = item.getValue();
          if (!isNullOrEmpty(value)) {
            params.add(new BasicNameValuePair(item.getKey(), value));
          }
        }
        return new UrlEncodedFormEntity(params, "UTF-8");
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 将参数表转换为提交的参数---GBK
   */
  public UrlEncodedFormEntity buildFormEntityByGBK(Map<String, String> pairs) {
    UrlEncodedFormEntity entity = null;
    try {
      // Same as buildFormEntity except the form body is encoded as GBK; pairs must not be null.
      if (pairs.size() > 0) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Entry<String, String> item : pairs.entrySet()) {
          String value = item.getValue();
          if (!isNullOrEmpty(value)) {
            params.add(new BasicNameValuePair(item.getKey(), value));
          }
        }
        entity = new UrlEncodedFormEntity(params, "GBK");
        return entity;
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 将参数表转换为提交的参数（"picture"作为文件上传）
   */
  public MultipartEntity buildFormEntityForFile(Map<String, String> pairs) {
    MultipartEntity entity;
    try {
      if (pairs.size() > 0) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Entry<String, String> item : pairs.entrySet()) {
          String value = item.getValue();
          if (!isNullOrEmpty(value)) {
            params.add(new BasicNameValuePair(item.getKey(), value));
          }
        }
        // Values are first filtered through isNullOrEmpty as in the other builders, then each
        // survivor becomes one multipart part.
        entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        int len = params.size();
        for (int i = 0; i < len; i++) {
          // A "picture" key, in any letter case, holds a local file path whose file is sent as a
          // file part; every other value is sent as a text part.
          if ("picture".equalsIgnoreCase(params.get(i).getName())) {
              FileBody cbFile = new FileBody(new File(params.get(i).getValue()));
              entity.addPart(params.get(i).getName(), cbFile);
          } else {
            entity.addPart(params.get(i).getName(), new StringBody(params.get(i).getValue()));
          }
        }

        return entity;
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 创建GET请求---GBK
   *
   * @param serverURL
   * @param pairs
   * @return
   */
  public String createGetRequestByGBK(String serverURL, final Map<String, String> pairs) {
    if (isNullOrEmpty(serverURL)) {
      return null;
    }
    String reponseDate = null;

    // buildUrlByGBK needs a non-null map, so pairs must not be null here.
    String method = serverURL + buildUrlByGBK(pairs);

    LogManagerControl.ShowLog(TAG, method, "V");

    HttpGet get = new HttpGet(method);
    try {

      // 01 添加头信息
      for (Entry<String, String> item : Apn.getHeads().entrySet()) {
        String value = item.getValue();
        if (!isNullOrEmpty(value)) {
          // Header values are URL-encoded as UTF-8 even in this GBK variant; blank values are
          // added unencoded.
          value = URLEncoder.encode(value, "UTF-8");
        }
        get.addHeader(item.getKey(), value);
      }
      HttpResponse response = client.execute(get);
      // Any status other than 200 aborts the request and leaves the result null.
      switch (response.getStatusLine().getStatusCode()) {
        case HttpStatus.SC_OK:
          reponseDate = getUngzippedContent(response.getEntity());
          break;
        default:
          get.abort();
          break;
      }

    } catch (Exception e) {
      get.abort();
      e.printStackTrace();
      // Every checked or unchecked failure, timeouts included, is rethrown as the unchecked
      // SolviVoNetException, so callers must catch it rather than check for a marker string.
      throw new SolviVoNetException(e.getMessage(), e);
    }

    return reponseDate;
  }

  /**
   * 创建GET请求
   */
  public String createGetRequest(String serverURL, final Map<String, String> pairs) {
    if (isNullOrEmpty(serverURL)) {
      return null;
    }

    String responseData = null;
    String method = serverURL;

    // These endpoints get buildUrl1, which adds the pairs with '&' after a query string already in
    // the URL. All other URLs get a fresh sorted "?..." query from buildUrl.
    if (serverURL.contains("hrmFangRelationBandingAct.do?method=isBind")) {
       method = serverURL + buildUrl1(pairs);
    }else if(serverURL.contains("getAgentRight")){//经纪人确权列表
       method = serverURL + buildUrl1(pairs);
    }else if(serverURL.contains("getSendPermission")){ //权限设置接口
       method = serverURL + buildUrl1(pairs);
    }else if(serverURL.contains("getAgentDetail")){
       method = serverURL + buildUrl1(pairs);
    }else{
       method = serverURL + buildUrl(pairs);
    }

    LogManagerControl.ShowLog(TAG, method, "V");
    HttpGet get = new HttpGet(method);
    try {
      // 01 添加头信息
      for (Entry<String, String> item : Apn.getHeads().entrySet()) {
        String value = item.getValue();
        if (!isNullOrEmpty(value)) {
          value = URLEncoder.encode(value, "UTF-8");
        }
        get.addHeader(item.getKey(), value);
      }
      // 02 提交数据
      HttpResponse response = client.execute(get);
      // A 200 body is read and possibly decrypted by getUngzippedContent; any other status aborts
      // and returns null.
      switch (response.getStatusLine().getStatusCode()) {
        case HttpStatus.SC_OK:

          HttpEntity entity = response.getEntity();
          entity.toString();
          responseData = getUngzippedContent(response.getEntity());
          break;
        default:
          get.abort();
          break;
      }
    } catch (Exception e) {
      get.abort();
      e.printStackTrace();
      throw new SolviVoNetException(e.getMessage(), e);
    }
    return responseData;
  }

  /**
   * 创建POST请求
   */
  public String createPostRequest(String serverURL, final Map<String, String> pairs) {
    if (isNullOrEmpty(serverURL)) {
      return null;
    }
    String responsedata;
    HttpPost post = new HttpPost(serverURL);
    LogManagerControl.ShowLog(TAG, "PostRequest--->start", "V");
    LogManagerControl.ShowLog(TAG, serverURL, "V");

    try {
      // 01 添加头信息
      for (Entry<String, String> items : Apn.getHeads().entrySet()) {
        String value = items.getValue();
        if (!isNullOrEmpty(value)) {
          value = URLEncoder.encode(value, "UTF-8");
        }
        post.addHeader(items.getKey(), value);
      }
      // 02 向服务器设置参数
      UrlEncodedFormEntity entity = buildFormEntity(pairs);

      if (entity != null) {
        post.setEntity(entity);
      }
    } catch (Exception e) {
      e.printStackTrace();

    }
    try {
      // 03 处理Response
      HttpResponse response = client.execute(post);
      LogManagerControl.ShowLog(TAG, "RespondCode=" + response.getStatusLine().getStatusCode(), "V");
      // Results: the body text on 200, null on any other status, "CONNECTION_TIME_OUT" on a
      // connect or read timeout, and "CONNECTION_FAIL" on any other IOException. Unchecked
      // exceptions from execute are not caught.
      switch (response.getStatusLine().getStatusCode()) {
        case HttpStatus.SC_OK:
          responsedata = getUngzippedContent(response.getEntity());
          break;
        default:
          post.abort();
          responsedata = null;
          break;
      }
    } catch (ConnectTimeoutException e) {
      post.abort();
      LogManagerControl.ShowLog(TAG, "ConnectTimeoutException: " + e.toString().trim(), "V");
      responsedata = "CONNECTION_TIME_OUT";
    } catch (SocketTimeoutException e) {
      post.abort();
      LogManagerControl.ShowLog(TAG, "SocketTimeoutException: " + e.toString().trim(), "V");
      e.printStackTrace();
      responsedata = "CONNECTION_TIME_OUT";
    } catch (IOException e) {
      post.abort();
      LogManagerControl.ShowLog(TAG, "IOException: " + e.toString().trim(), "V");
      responsedata = "CONNECTION_FAIL";
    }

    return responsedata;
  }

  /**
   * 创建########POST请求##########---GBK
   */
  public String createPostRequestByGBK(String serverURL, final Map<String, String> pairs) {
    if (isNullOrEmpty(serverURL)) {
      return null;
    }
    String data = null;
    HttpPost post = new HttpPost(serverURL);
    LogManagerControl.ShowLog(TAG, "PostRequestByGBK--->start", "V");
    LogManagerControl.ShowLog(TAG, serverURL, "V");
    try {
      // 01 添加头信息
      for (Entry<String, String> items : Apn.getHeads().entrySet()) {
        String value = items.getValue();
        if (!isNullOrEmpty(value)) {
          // Unlike the GET methods, this variant URL-encodes header values as GBK.
          value = URLEncoder.encode(value, "GBK");
        }
        post.addHeader(items.getKey(), value);
      }
      UrlEncodedFormEntity entity = buildFormEntityByGBK(pairs);
      if (entity != null) {
        post.setEntity(entity);
      }
    } catch (Exception e) {
      e.printStackTrace();
      LogManagerControl.ShowLog(TAG, "Error-->addheader--setEntity", "V");

    }

    try {
      HttpResponse response = client.execute(post);
      LogManagerControl.ShowLog(TAG, "RespondCode=" + response.getStatusLine().getStatusCode(), "V");
      // Non-200 aborts and leaves data null; the catch blocks below set the same marker strings as
      // createPostRequest.
      switch (response.getStatusLine().getStatusCode()) {
        case HttpStatus.SC_OK:
          data = getUngzippedContent(response.getEntity());
          break;
        default:
          post.abort();
          break;
      }
    } catch (ConnectTimeoutException e) {
      post.abort();
      LogManagerControl.ShowLog(TAG, "ConnectTimeoutException: " + e.toString().trim(), "V");
      data = "CONNECTION_TIME_OUT";
    } catch (SocketTimeoutException e) {
      post.abort();
      LogManagerControl.ShowLog(TAG, "SocketTimeoutException: " + e.toString().trim(), "V");
      e.printStackTrace();
      data = "CONNECTION_TIME_OUT";
    } catch (IOException e) {
      post.abort();
      LogManagerControl.ShowLog(TAG, "IOException: " + e.toString().trim(), "V");
      data = "CONNECTION_FAIL";
    }
    return data;

  }

  /**
   * 提交Param和文件
   */
  public String postFileOrString(String serverURL, final Map<String, String> pairs) {
    // Preset to "CONNECTION_FAIL" so the swallowed IOException below returns this marker without
    // assigning it.
    String data = "CONNECTION_FAIL";
    if (isNullOrEmpty(serverURL)) {
      return null;
    }
    LogManagerControl.ShowLog(TAG, "postFileOrString--->start", "V");
    HttpPost post = new HttpPost(serverURL);
    LogManagerControl.ShowLog(TAG, serverURL, "V");
    try {
      // 01 添加头信息
      for (Entry<String, String> items : Apn.getHeads().entrySet()) {
        String value = items.getValue();
        if (!isNullOrEmpty(value)) {
          value = URLEncoder.encode(value, "UTF-8");
        }
        post.addHeader(items.getKey(), value);
      }

      MultipartEntity requestParam = buildFormEntityForFile(pairs);

      if (requestParam != null) {
        post.setEntity(requestParam);
      }
    } catch (Exception e) {

      e.printStackTrace();
      LogManagerControl.ShowLog(TAG, "Error-->addheader--setEntity", "V");
    }

    // A separate client with 60000 ms (60 s) connect and read timeouts is made per upload, in
    // place of the shared client's settings.
    HttpClient myClient = new DefaultHttpClient();
    try {
      HttpContext localContext = new BasicHttpContext();
      org.apache.http.params.HttpConnectionParams.setConnectionTimeout(myClient.getParams(), 60000); // 设置连接时间为60秒
      org.apache.http.params.HttpConnectionParams.setSoTimeout(myClient.getParams(), 60000); // 设置Socket读取数据超时

      HttpResponse response = myClient.execute(post, localContext);

      LogManagerControl.ShowLog(TAG, "RespondCode=" + response.getStatusLine().getStatusCode(), "V");
      switch (response.getStatusLine().getStatusCode()) {
        case HttpStatus.SC_OK:
          data = getUngzippedContent(response.getEntity());
          break;
        default:
          post.abort();
          // A non-200 status replaces the preset marker with null.
          data = null;
          break;
      }

    } catch (IOException e) {
      // 网络异常时返回 CONNECTION_FAIL
    } finally {
      // Shutting down the per-call client in finally releases its connections on success and on
      // failure alike.
      myClient.getConnectionManager().shutdown();
    }

    return data;
  }

  /**
   * 解密详细信息
   *
   * @param entity
   * @return
   * @throws IOException
   */

  public String getUngzippedContent(HttpEntity entity) throws IOException {
    // Reads the whole entity as text; this consumes the entity, so it can be called only once per
    // response.
    String result = EntityUtils.toString(entity);

      UtilsLog.e(TAG+"=======================解密之前的result",result);
      if (result != null) {
        try {
          // The JSON object is parsed from the raw body once, so both lookups below read fields
          // from the original response, not from decrypted text.
          JSONObject jsonObject = new JSONObject(result);
          // When the body mentions "appencrypt", that field's value is DES-decrypted with the
          // wallet key and replaces the result.
          if (result.contains("appencrypt")) {
            String responseDataString = jsonObject.getString("appencrypt");
            result = DESUtils.decrypt(responseDataString,Constant.WALLET_DES_KEY);

          }
          // This test runs on the possibly decrypted text, but it reads the "OAInterEncrypt" field
          // from the original JSON and decrypts it with APP_CODE.
          if (result.contains("OAInterEncrypt")) {
            String responseDataString = jsonObject.getString("OAInterEncrypt");
            result = DESUtils.decrypt(responseDataString,Constant.APP_CODE);
          }
          ResponseInfo responseInfo = JsonParser.json2Bean(result, ResponseInfo.class);

        } catch (JSONException e) {
          // A non-JSON body or a failed decryption is only printed, and the result stays whatever
          // it was at that step, possibly the raw body.
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
        Header header = entity.getContentEncoding();
        if (header != null) {
          header.getValue();
        }
      }

    return result;
  }

  /**
   * 从IO流得到数据
   *
   * @throws IOException
   */
  @Override
  public String getContentByString(InputStream content) throws IOException {
    try {
      // Reads the stream as UTF-8, line by line, and puts "\n" after each line.
      BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"));
      StringBuffer sb = new StringBuffer();
      String line = "";
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }
      // Collapses blank lines left by the reader. Example: lines "a", "", "b" build "a\n\nb\n",
      // which becomes "a\nb\n". Two blank lines in a row leave one.
      return sb.toString().replaceAll("\n\n", "\n");
    } catch (OutOfMemoryError e) {
      // Running out of memory or any other exception gives null instead of a partial string.
      System.gc();
    } catch (Exception e) {
    }
    return null;
  }

  @Override
  public void close() {
    try {
      // Only logs; no connection or client is released here.
      LogManagerControl.ShowLog(TAG, "colse-->=====", "V");

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** 判断字符串是否为null或全部空字符串 */
  public static boolean isNullOrEmpty(String src) {
    // True for null, whitespace-only text and the exact lowercase word "null" after trimming.
    // "NULL" and "Null" count as non-empty, which is what lets buildUrl treat "NULL" as its
    // empty-value marker.
    if (src == null || "".equals(src.trim()) || src.trim().length() == 0 || "null".equals(src.trim())) {
      return true;
    } else {
      return false;
    }
  }

  public static String getMD5Str(String str) {
    MessageDigest messageDigest = null;

    try {
      messageDigest = MessageDigest.getInstance("MD5");

      messageDigest.reset();

      // Hashes the UTF-8 bytes of str; str must not be null.
      messageDigest.update(str.getBytes("UTF-8"));
    } catch (NoSuchAlgorithmException e) {
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    byte[] byteArray = messageDigest.digest();
    StringBuffer md5StrBuff = new StringBuffer();
    for (int i = 0; i < byteArray.length; i++) {
      // Pads single-digit bytes to two hex digits. Example: byte 0x0A gives "a", which becomes
      // "0a", so the digest is always 32 characters.
      if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
        md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
      } else {
        md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
      }
    }
    // The hex digits are uppercased, so callers comparing digests must use the same case.
    return md5StrBuff.toString().toUpperCase();
  }
}
