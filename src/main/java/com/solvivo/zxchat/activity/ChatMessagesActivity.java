/*
 * Shows one page of stored chat history, single or group, and lets the user step to earlier or
 * later pages. onCreate wires the views, then initData reads the conversation identity from the
 * Intent and runs getData. getData is an AsyncTask that builds a signed request off the UI thread,
 * then filters and shows the returned page on the UI thread. The page buttons set fn, messageid
 * and flagstr before each new getData run. onPostExecute records the first and last message IDs
 * that the next page turn starts from.
 */
package com.solvivo.zxchat.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatLog;
import com.solvivo.chat.comment.manage.net.ChatHttpApi;
import com.solvivo.zxchat.adapter.ChatMessageAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.entity.ChatMsgHistoryInfo;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatMessagesActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_header_left,tv_header_right;
	private LinearLayout turnPrePage,turnNextPage;
	private ListView chatMessageLV;
	private ChatMessageAdapter chatMessageAdapter;
	private String user_key;//用户标识
	private String chat_type;//聊天类型，chat_single（单聊），chat_group（群聊）
	private String groupid;//群组ID
	private String sendToUser;//对方用户名
	private String fromUser;//发送用户名
	private String messageid;//最后一条消息记录ID或第一条消息记录ID，该字段或空
	/**
	 * Sent with each request, and read again in onPostExecute to decide whether the page is
	 * reversed and which end-of-history toast to show.
	 */
	private String fn = "p";//p(previous)翻页、n(next)翻页，参数messageid为空时，默认为p
	private ArrayList<Chat> mChatMessageList = new ArrayList<Chat>();
	/**
	 * Set only after a non-empty page is displayed. Until then it is null, so a page turn before
	 * any load sends no messageid.
	 */
	private String first_messageid;//每次请求后的第一个messageid
	private String last_messageid;//每次请求后的最后一个messageid
	/**
	 * False for the initial load and true after any page button. It picks between the "no history"
	 * toast and the first/last page toasts.
	 */
	private boolean is_other_page;//是否是翻页的请求
	private String secretKey = "SECRET_KEY_PLACEHOLDER";
	/**
	 * Empty for the initial load, "up" or "down" after a page button; it decides where the list
	 * scrolls after a page arrives.
	 */
	private String flagstr = "";//翻页上下的标志
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.zxchat_activity_chatmessage);
		setTitle("聊天记录");
		setLeft("");
		setRight1("");
		initView();
		
		Drawable drawablePerson = getResources().getDrawable(R.drawable.zxchat_back_small);  
		// The bounds run from x=20 to width+20, so the back icon is drawn inset 20 pixels inside
		// the 110-pixel-wide header view.
		drawablePerson.setBounds(20, 0, drawablePerson.getMinimumWidth()+20, drawablePerson.getMinimumHeight());  
		tv_header_left.setWidth(110);
		tv_header_left.setCompoundDrawables(drawablePerson, null, null, null); 
		
		initData();
		
	}
	
	private void initView(){
		chatMessageLV = (ListView) findViewById(R.id.chatmessage_lv);
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		tv_header_right = (TextView) findViewById(R.id.tv_header_right);
		turnPrePage = (LinearLayout) findViewById(R.id.chatmessage_turn_prepage_iv);
		turnNextPage = (LinearLayout) findViewById(R.id.chatmessage_turn_nextpage_iv);
		
		setRight1Drawable(R.drawable.zxchat_chatmessage_search);
		
		tv_header_right.setOnClickListener(this);
		turnPrePage.setOnClickListener(this);
		turnNextPage.setOnClickListener(this);
		
		tv_header_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	private void initData() {
		is_other_page = false;
		user_key = getIntent().getStringExtra("user_key");
		chat_type = getIntent().getStringExtra("chat_type");
		groupid = getIntent().getStringExtra("groupid");
		// The "from" extra is stored in sendToUser and the "sendto" extra in fromUser; onClick
		// passes them back under the same keys.
		sendToUser = getIntent().getStringExtra("from");
		fromUser = getIntent().getStringExtra("sendto");
		
		chatMessageAdapter = new ChatMessageAdapter(ChatMessagesActivity.this, mChatMessageList);
		chatMessageLV.setAdapter(chatMessageAdapter);
		getData getData = new getData();
		getData.execute();
	}
	
	/**
	 * An AsyncTask instance can execute only once, so every load and every page turn creates a new
	 * getData.
	 */
	class getData extends AsyncTask<Void, Void, ChatMsgHistoryInfo>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ChatMsgHistoryInfo doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			String vc = null;
			// A chat_type other than these two values leaves vc null, so the map then carries only
			// im_username and a null sign.
			if("chat_group".equals(chat_type)){
				map.put("command", "getGroupChatMsgHistory");
				map.put("fn", fn);
				map.put("groupid", groupid);
				
				if(StringUtils.isNullOrEmpty(messageid)){
					// The signed string is the key=value pairs in alphabetical key order with no
					// separators, followed by the public and secret keys. For example, fn "p" and
					// groupid "g1" give "command=getGroupChatMsgHistoryfn=pgroupid=g1" plus the
					// keys. im_username and sign are not part of it.
					vc = StringUtils.getMD5Str("command=getGroupChatMsgHistoryfn="+fn+"groupid="+groupid+ChatInit.publicKey+secretKey);
				}else{
					map.put("messageid", messageid);
					vc = StringUtils.getMD5Str("command=getGroupChatMsgHistoryfn="+fn+"groupid="+groupid+"messageid="+messageid+ChatInit.publicKey+secretKey);
				}
			} else if("chat_single".equals(chat_type)){
				map.put("command", "getChatMsgHistory");
				map.put("fn", fn);
				map.put("from", fromUser);
				map.put("sendto", sendToUser);
				
				if(StringUtils.isNullOrEmpty(messageid)){
					ChatLog.e("command=getChatMsgHistoryfn="+fn+"from="+fromUser+"sendto="+sendToUser);
					vc = StringUtils.getMD5Str("command=getChatMsgHistoryfn="+fn+"from="+fromUser+"sendto="+sendToUser+ChatInit.publicKey+secretKey);
				}else{
					map.put("messageid", messageid);
					// messageid is placed between from and sendto so the concatenation keeps
					// alphabetical key order.
					vc = StringUtils.getMD5Str("command=getChatMsgHistoryfn="+fn+"from="+fromUser+"messageid="+messageid+"sendto="+sendToUser+ChatInit.publicKey+secretKey);
				}
			}
			map.put("im_username", ChatInit.getImusername());
			map.put("sign", vc);
			
			return ChatHttpApi.getChatMsgHistory(map);
		}

		protected void onPostExecute(ChatMsgHistoryInfo result) {
			super.onPostExecute(result);
			// A null result leaves the list and scroll position unchanged with no message.
			if(result != null){
				if(result.ret_code == -1){
					Toast.makeText(ChatMessagesActivity.this, result.msg, Toast.LENGTH_SHORT).show();
				} else {
					if(result.message != null && result.message.size() > 0){
						// Removal goes through the iterator so entries can be dropped while
						// looping. red_packets_cash is dropped only when its purpose is "send".
						Iterator<Chat> it = result.message.iterator();
						while(it.hasNext()){
							Chat string = it.next();
							if("addbuddy_ret".equals(string.command)||"red_packets_cash_ret".equals(string.command)||
									"group_red_packets_cash_ret".equals(string.command)||("red_packets_cash".equals(string.command)&&"send".equals(string.purpose))){
								it.remove();
							}
						}
						// If every entry was filtered out, the page is treated exactly like an
						// empty response.
						if(result.message.size()==0){
							//这里处理上下页已经到来第一页或者最后一页时没有数据的情况
							if(is_other_page){
								if("p".equals(fn)){
									Toast.makeText(ChatMessagesActivity.this, "当前已是第一页", Toast.LENGTH_SHORT).show();
									chatMessageLV.setSelection(0);
								} else if("n".equals(fn)){
									Toast.makeText(ChatMessagesActivity.this, "当前已是最后一页", Toast.LENGTH_SHORT).show();
									chatMessageLV.setSelection(mChatMessageList.size()-1);
								}
							} else {
								Toast.makeText(ChatMessagesActivity.this, "暂无聊天记录", Toast.LENGTH_SHORT).show();
							}
						} else {
							// Each page replaces the displayed list rather than appending to it.
							mChatMessageList.clear();
							mChatMessageList.addAll(result.message);
							if("p".equals(fn)){
								// Only pages fetched with fn "p" have their order reversed before
								// display.
								Collections.reverse(mChatMessageList);
							}
							chatMessageAdapter.notifyDataSetChanged();
							// The initial load and previous-page turns scroll to the last row,
							// while next-page turns scroll to the first row.
							if("".equals(flagstr)||"up".equals(flagstr)){
								chatMessageLV.setSelection(mChatMessageList.size()-1);
							} else if("down".equals(flagstr)){
								chatMessageLV.setSelection(0);
							}
							// Taken after the reversal, so first_messageid is the top row and
							// last_messageid is the bottom row as shown.
							first_messageid = mChatMessageList.get(0).messageid;
							last_messageid = mChatMessageList.get(mChatMessageList.size()-1).messageid;
							if (chatMessageAdapter != null) {
								// Any voice playback is stopped whenever a new page replaces the
								// list.
								chatMessageAdapter.stopVoice();
							}
						}
					} else {
						//这里处理上下页已经到来第一页或者最后一页时没有数据的情况
						if(is_other_page){
							if("p".equals(fn)){
								Toast.makeText(ChatMessagesActivity.this, "当前已是第一页", Toast.LENGTH_SHORT).show();
								chatMessageLV.setSelection(0);
							} else if("n".equals(fn)){
								Toast.makeText(ChatMessagesActivity.this, "当前已是最后一页", Toast.LENGTH_SHORT).show();
								chatMessageLV.setSelection(mChatMessageList.size()-1);
							}
						} else {
							Toast.makeText(ChatMessagesActivity.this, "暂无聊天记录", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * 获取sign
	 */
	private String getSign(Map<String, String> parameters, String publickey, String secretkey) {
		// Entries are sorted by key with String.compareTo, concatenated as key=value with no
		// separators, and then hashed with MD5 together with both keys. A null value throws on
		// toString.
		List<Map.Entry<String, String>> paramList = new ArrayList<Map.Entry<String, String>>(parameters.entrySet());
		// 排序
		Collections.sort(paramList, new Comparator<Map.Entry<String, String>>() {
			public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
				return (o1.getKey()).compareTo(o2.getKey());
			}
		});
		String parameterStr = "";
		for (Map.Entry<String, String> mapping : paramList) {
			parameterStr += mapping.getKey() + "=" + mapping.getValue().toString();
		}
		return StringUtils.getMD5Str(parameterStr + publickey + secretkey);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_header_right:
			Intent intent = new Intent();
			intent.setClass(mContext, ChatRecordSearchResult.class);
			intent.putExtra("user_key", user_key);
			intent.putExtra("chat_type", chat_type);
			intent.putExtra("groupid", groupid);
			// Forwards the same extras this screen received, so the search screen sees the same
			// conversation.
			intent.putExtra("from", sendToUser);
			intent.putExtra("sendto", fromUser);
			startActivity(intent);
			break;
			
		case R.id.chatmessage_turn_prepage_iv:
			flagstr = "up";
			is_other_page = true;
			fn = "p";
			// A previous-page turn is anchored on the top message of the current page, and a
			// next-page turn on the bottom message.
			messageid = first_messageid;
			getData getPreData = new getData();
			getPreData.execute();
			break;
			
		case R.id.chatmessage_turn_nextpage_iv:
			flagstr = "down";
			is_other_page = true;
			fn = "n";
			messageid = last_messageid;
			getData getNextData = new getData();
			getNextData.execute();
			break;

		default:
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops voice playback so it does not continue after the screen closes.
		if (chatMessageAdapter != null) {
			chatMessageAdapter.stopVoice();
		}
	}
	
}
