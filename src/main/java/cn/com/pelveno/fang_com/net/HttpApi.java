/*
 * Thin static wrappers that each create a new NetManager, run one GET, POST or file/string upload
 * through it, and turn a null result into the text CONNECTION_FAIL.
 */
package cn.com.pelveno.fang_com.net;

import java.util.Map;

public class HttpApi {
    
    /**
     * 进行GET 请求,返回的结果是UTF-8 编码的。
     */
    public static String getRequest(final String urlPath , Map<String , String> map) throws Exception{
        String response = "";
        NetManager http = new NetManager();
        response = http.createGetRequest(urlPath, map);
        // A null from NetManager becomes the CONNECTION_FAIL sentinel, so callers test for that
        // string instead of null. Exceptions still propagate to the caller.
        if(response == null){
            response = "CONNECTION_FAIL";
        }
        return response ;
    }
    /**
     * 进行GET 请求,返回的结果是GBK编码的。
     */
    public static String getRequestByGBK(final String urlPath , Map<String , String> map) throws Exception{
        String response = "";
        NetManager http = new NetManager();
        // Same flow as getRequest, with only the NetManager method changed.
        response = http.createGetRequestByGBK(urlPath, map);
        if(response == null){
            response = "CONNECTION_FAIL";
        }
        return response ;
    }
    
    /**
     * 通过Http 协议发送 Post 请求 -- 返回的结果是UTF-8
     */
    public static String postRequest(final String urlPath, Map<String, String> map) throws Exception {
    	 String response = "";
         NetManager http = new NetManager();
         // Post variant of the same pattern, with the map passed through unchanged.
         response = http.createPostRequest(urlPath, map);
         if(response == null){
             response = "CONNECTION_FAIL";
         }
         return response ;
    }
    /**
     * 通过Http 协议发送 Post 请求 -- 返回的结果是GBK
     */
    public static String postRequestByGBK(final String urlPath, Map<String, String> map) throws Exception {
    	 String response = "";
         NetManager http = new NetManager();
         response = http.createPostRequestByGBK(urlPath, map);
         if(response == null){
             response = "CONNECTION_FAIL";
         }
         return response ;
    }
    
    /**
     * post file/string
     */
	public static String postFileOrString(final String urlPath,Map<String, String> map) throws Exception {
	    
		String response = "";
        NetManager http = new NetManager();
        // Like every method here, this uses a fresh NetManager and the same
        // null-to-CONNECTION_FAIL rule.
        response = http.postFileOrString(urlPath,map);
        if(response == null){
            response = "CONNECTION_FAIL";
        }
        return response;
	}
    
    
}
