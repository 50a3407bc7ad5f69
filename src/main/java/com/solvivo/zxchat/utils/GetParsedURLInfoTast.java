/*
 * Fetches a web page's title, picture and description through ChatHttp.doGetParsedURL with
 * "parserHtml". The result is returned as a small JSON string, or null.
 */
package com.solvivo.zxchat.utils;

import com.google.gson.Gson;
import com.solvivo.chat.comment.manage.net.ChatHttp;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ParsedURLInfo;

/**
 * 通过url地址获取网页标题、图片和描述。
 * @ClassName GetParsedURLInfoTast
 */
public class GetParsedURLInfoTast {

	public static String getParsedURLInfoByURL(String url){

		String  linkContent = null;
		String httpUrl = url;
		if (url.startsWith("www.") || url.startsWith("WWW.")) {
			httpUrl = "http://"+url;
		}else if(!url.startsWith("http") && !url.startsWith("HTTP")){
			if (url.endsWith(".com") || url.endsWith(".COM") || url.endsWith(".cn") ||url.endsWith(".CN") || url.endsWith(".gov") ||url.endsWith(".GOV")
					|| url.endsWith(".net") ||url.endsWith(".NET") || url.endsWith(".edu") ||url.endsWith(".EDU") || url.endsWith(".org")
					|| url.endsWith(".ORG") ||url.endsWith(".com.cn") || url.endsWith(".COM.CN")) {
				httpUrl = "http://"+url;
			}
		}
		try {
			String urlToTextString = ChatHttp.doGetParsedURL("parserHtml",httpUrl);
			if (urlToTextString!=null) {
				ParsedURLInfo parsedURLInfo = new Gson().fromJson(urlToTextString,ParsedURLInfo.class);
				// Returns null when the response is null, when any exception is thrown, or when
				// all three fields are empty. Missing fields become empty strings. Title and desc
				// go through dealSpecialCharToJson before being concatenated; pic is inserted as
				// received.
				if (parsedURLInfo != null && (!StringUtils.isNullOrEmpty(parsedURLInfo.title) || !StringUtils.isNullOrEmpty(parsedURLInfo.pic)
						|| !StringUtils.isNullOrEmpty(parsedURLInfo.desc))) {
					String title = "";
					String pic = "";
					String desc = "";
					if (!StringUtils.isNullOrEmpty(parsedURLInfo.title)) {
						title = Tools.dealSpecialCharToJson(parsedURLInfo.title);
					}
					if (!StringUtils.isNullOrEmpty(parsedURLInfo.pic)) {
						pic = parsedURLInfo.pic;
					}
					if (!StringUtils.isNullOrEmpty(parsedURLInfo.desc)) {
						desc = Tools.dealSpecialCharToJson(parsedURLInfo.desc);
					}
					linkContent = "{\"title\":\""+title+"\",\"pic\":\""+pic+"\",\"desc\":\""+desc+"\"}";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return linkContent;
	}
}
