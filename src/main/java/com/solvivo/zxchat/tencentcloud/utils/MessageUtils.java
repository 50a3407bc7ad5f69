/*
 * Sends chat messages to the chat service's client as JSON, but only after isSend confirms the
 * device has a network connection. sendMessage also saves the Chat in the local database through a
 * shared ChatDbManager that it creates on first use. sendMessageOffStorage sends the same payload
 * without saving anything. assembleChatMap turns a Chat into the string map that both senders
 * serialize. creatMessage separately turns an AVMessage into JSON with a Gson instance that is
 * created once and then reused.
 */
package com.solvivo.zxchat.tencentcloud.utils;

import android.util.Log;

import cn.com.pelveno.fang_com.AppAplication;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.tencentcloud.bean.AVMessage;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;

import java.util.HashMap;

public class MessageUtils {

	/**
	 * Static, so every caller shares one manager; it is null until the first successful
	 * sendMessage creates it.
	 */
	private static ChatDbManager chatDbManager;
	
	private static final String TAG = "MessageUtils";
    private static Gson gosn;

    /**
     * When isSend returns false, nothing is sent or stored. Otherwise the message is sent first
     * and then inserted locally.
     */
    public static void sendMessage(Chat chat){
    	if (isSend()){
    		Log.e("AudioCallActivity", "sendMessage: chat.toString()++++++++++++++++++++++++++++++"+chat.toString());
			HashMap<String, String> map=assembleChatMap(chat);
		ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
	    // Both branches insert the chat. They differ only in whether the manager has to be created
	    // first.
	    if (chatDbManager==null) {
			chatDbManager = new ChatDbManager(AppAplication.getContext());
			Log.e("AudioCallActivity", "sendMessage:123 ____________________________________________________________________________");
			chatDbManager.insert(chat);
		}else {
			chatDbManager.insert(chat);
			Log.e("AudioCallActivity", "sendMessage:456 ____________________________________________________________________________");
		}
		    Log.e(TAG, "sendMessage: Tools.getJsonForMap(map) : " + Tools.getJsonForMap(map) );
			Log.e("AudioCallActivity", "sendMessage: Tools.getJsonForMap(map)发出去的是：====================== : " + Tools.getJsonForMap(map));
			Log.e("AudioCallActivity", "sendMessage: ----------------------------------------------------------------------------------------------------------------");
    	}
	}

    /**
     * Sends the same payload as sendMessage, but the chat is never written to the local database.
     */
    public static void sendMessageOffStorage(Chat chat){
    	if (isSend()){
			HashMap<String, String> map=assembleChatMap(chat);
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
			Log.e(TAG, "onCallEnd: Tools.getJsonForMap(map) : " + Tools.getJsonForMap(map) );
    	}
	}

	/**
	 * Builds the payload with ten keys, or eleven when msgContent is non-empty. agentname comes
	 * from ChatInit's nickname, not from the Chat.
	 */
	private static HashMap<String, String> assembleChatMap(Chat chat){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", chat.command);
		map.put("form", chat.form);
		map.put("sendto", chat.sendto);
		map.put("clienttype", chat.clienttype);
		map.put("message", chat.message);
		map.put("purpose", chat.purpose);
		map.put("isPush", chat.isPush);
		map.put("type", chat.type);
		map.put("messagekey", chat.messagekey);
		map.put("agentname", ChatInit.getNickname());
		if (!StringUtils.isNullOrEmpty(chat.msgContent)) {
        	map.put("msgContent", chat.msgContent);
		}
		return map;
	}

	public static String creatMessage(AVMessage message){
        if (gosn == null) {
            gosn = new Gson();
        }
        return gosn.toJson(message);
    }

    /**
     * Returns true only when the connectivity check passes. Otherwise it shows a toast saying the
     * network is unavailable. An exception thrown by the check leaves the result false.
     */
    public static boolean isSend(){
    	boolean flag=false;
		try {
			if (!Utils.isNetConn(AppAplication.getContext())) {
				Utils.toast(AppAplication.getContext(), "当前网络不可用，无法通话，请检查你的网络配置");
			}else {
				flag=true;
			}
		} catch (Exception e) {
		}
    	return flag;
	}
}
