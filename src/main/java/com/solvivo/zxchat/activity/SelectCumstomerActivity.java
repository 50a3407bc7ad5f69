/*
 * Lets the user pick a contact to forward content to (a message, chat record, image, location or
 * file), or, in card mode, returns the picked contact to the caller as the result. onCreate builds
 * the views and listeners, then a worker thread reads contacts from ImDbManager, drops the one
 * named by currentDia, sorts them by pinyin and posts MESSAGE_OK to myHandler, which binds the
 * adapter on the main thread. Tapping a row either returns the contact or shows a confirm dialog;
 * confirming builds a Chat, stores it through ChatDbManager, sends it as JSON over
 * ZXChat_ChatService.client and finishes. Header tiles open other pickers with the same extras,
 * and onActivityResult passes an OK result back up the chain.
 */
package com.solvivo.zxchat.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.zxchat.adapter.MyFriendAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.MM_FriendList_SideBar_V2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 联系人列表界面
 */
public class SelectCumstomerActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private LinearLayout ll_jiugong;
	private LinearLayout ll_jiugong2;
	private LinearLayout ll_jiugong3;
	private String flagCard;
	private String currentDia;
	private ListView elv_haoyou_menu;
	private MM_FriendList_SideBar_V2 sideBarV2;
	private TextView midLetterTextView;
	private LinearLayout ll_attention_addresslistpager;
	private TextView tv_attention;
	private String mCommand;
	private String mLatlng;
	private String imgPath;
	private String msgContent;
	private String recordMessage;
	private String transmitMessage;
	private String transmitMsgContent ;
	private ChatDbManager chatManager;
	private ImDbManager imDbManager;
	private MyFriendAdapter myFriendAdapter;
	
	/**
	 * Replaced as a whole on the worker thread in getFriendList before MESSAGE_OK is posted; the
	 * item click indexes it with the list position minus one.
	 */
	private List<ImContact> listMyFriend = new ArrayList<ImContact>();
	
	/**
	 * Holds one upper-case letter, or '#', per contact that has a non-empty name, in sorted order;
	 * the adapter gets it together with listMyFriend.
	 */
	private List<Character> pinyin_list = new ArrayList<>();
	// 滚动后的位置
	private int scrollPos; 
	// 滚动后距离顶部的距离
	private int scrollTop;
	public HashMap<String, ImContact> pairs;
	boolean flag = true;

	private static final int MESSAGE_OK = 0;
	public static final int C_SEND_FAIL = 1;
	private static final int SEND_CARD_OK = 1;
	/**
	 * Created in a field initializer with the no-argument constructor, so it is bound to the
	 * looper of the thread that builds the activity, and work posted here runs on the UI thread.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取数据成功
				case MESSAGE_OK:
					// Runs here rather than in getFriendList because that method runs on a worker
					// thread, and the adapter must be set on the UI thread.
					initializeData();
					break;
				case C_SEND_FAIL:
					Utils.toast(SelectCumstomerActivity.this, "消息发送失败，请稍后重试！");
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zxchat_chat_customer_list);
		setTitle("选择联系人");
		setLeft("返回");
		setRight1("");
		initView();
		initListener();
		// Reading and sorting the contacts happens off the UI thread; the result comes back only
		// through myHandler.
		new Thread(){
			public void run() {
				getFriendList();
			};
		}.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView() {
		// The literal "flagCard" selects card mode; currentDia is a contact name that
		// getFriendList drops from the list.
		flagCard = getIntent().getStringExtra("flagCard");
		currentDia = getIntent().getStringExtra("currentDia");
		View viewHeader = View.inflate(mContext,R.layout.zxchat_chat_customer_list_header, null);
		elv_haoyou_menu = (ListView) findViewById(R.id.elv_haoyou_menu);
		elv_haoyou_menu.addHeaderView(viewHeader);
		ll_jiugong = (LinearLayout) viewHeader.findViewById(R.id.ll_jiugong);
		ll_jiugong2 = (LinearLayout) viewHeader.findViewById(R.id.ll_jiugong_2);
		ll_jiugong3 = (LinearLayout) viewHeader.findViewById(R.id.ll_jiugong_3);
		midLetterTextView = (TextView) findViewById(R.id.tv_list_mid_letter);
		sideBarV2 = (MM_FriendList_SideBar_V2) findViewById(R.id.sideBarV2);
		sideBarV2.setTextView(midLetterTextView);
		ll_attention_addresslistpager = (LinearLayout) viewHeader.findViewById(R.id.ll_attention_addresslistpager);
		tv_attention = (TextView) viewHeader.findViewById(R.id.tv_attention);
		ll_attention_addresslistpager.setVisibility(View.VISIBLE);
		tv_attention.setVisibility(View.VISIBLE);
		// In card mode the group-chat tile (ll_jiugong) is hidden; the other tiles stay visible.
		if("flagCard".equals(flagCard)){
			ll_jiugong.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化页面数据
	 */
	private void initializeData() {
		// chatManager is created only here, so the send methods depend on MESSAGE_OK having been
		// handled first.
		if (chatManager == null) {
			chatManager = new ChatDbManager(SelectCumstomerActivity.this);
		}
		mCommand = getIntent().getStringExtra("command");
		mLatlng = getIntent().getStringExtra("latlng");
		recordMessage = getIntent().getStringExtra("chatrecord");
		imgPath = getIntent().getStringExtra("imgPath");
		msgContent= getIntent().getStringExtra("msgContent");
		transmitMessage=getIntent().getStringExtra("transmitMessage");
		transmitMsgContent = getIntent().getStringExtra("transmitMsgContent");
		
		myFriendAdapter = new MyFriendAdapter(mContext, listMyFriend, pinyin_list);
		elv_haoyou_menu.setAdapter(myFriendAdapter);
		elv_haoyou_menu.setSelectionFromTop(scrollPos, scrollTop);
	}

	/**
	 * 读取人脉列表
	 */
	private void getFriendList() {
		imDbManager = new ImDbManager(mContext);
		List<ImContact> child = imDbManager.getListContact();
		
		// Removes every contact whose name equals currentDia; the i-- after remove re-checks the
		// slot the next element shifted into, so adjacent matches at 2 and 3 are both removed.
		if (!StringUtils.isNullOrEmpty(currentDia)) {
			for(int i=0;i<child.size();i++){
				if(currentDia.equals(child.get(i).name)){
					child.remove(i--);
				}
			}
		}
		listMyFriend = new ArrayList<ImContact>(child);
		sortGroupItem(listMyFriend);
		Message msgMessage = new Message();
		msgMessage.what = MESSAGE_OK;
		myHandler.sendMessage(msgMessage);
	}

	/**
	 * The comparator joins nickname and name after StringUtils.deleteMH, turns them into toneless
	 * pinyin and compares the upper-case results. For example, nickname "王" with name "a1" becomes
	 * "WANGA1". The pinyin is rebuilt on every comparison.
	 */
	private void sortGroupItem(List<ImContact> list_member) {
		if (list_member != null) {
			Collections.sort(list_member, new Comparator<ImContact>() {
				public int compare(ImContact lhs, ImContact rhs) {
					String name1 = StringUtils.deleteMH(lhs.nickname) + StringUtils.deleteMH(lhs.name);
					String name2 = StringUtils.deleteMH(rhs.nickname) + StringUtils.deleteMH(rhs.name);
					return getPinyin(name1).toUpperCase().compareTo(getPinyin(name2).toUpperCase());
				}
			});
		}
		// The letter list is cleared and rebuilt from the sorted order, so it follows the same
		// sequence as listMyFriend.
		pinyin_list.clear();
		if (list_member != null) {
			for (ImContact member : list_member) {
				// Contacts with an empty name add no letter to pinyin_list.
				if (StringUtils.isNullOrEmpty(member.name)) {
					continue;
				}
				// The letter comes from the nickname when there is one, otherwise from the name.
				// Any first character outside A to Z, such as a digit in "5abc", becomes '#'.
				if (!StringUtils.isNullOrEmpty(member.nickname)) {
					Character firstLetter = getPinyin(StringUtils.deleteMH(member.nickname)).toUpperCase().charAt(0);
					if (firstLetter > 'Z' || firstLetter < 'A') {
						firstLetter = '#';
					}
					pinyin_list.add(firstLetter);
				} else {
					Character firstLetter = getPinyin(StringUtils.deleteMH(member.name)).toUpperCase().charAt(0);
					if (firstLetter > 'Z' || firstLetter < 'A') {
						firstLetter = '#';
					}
					pinyin_list.add(firstLetter);
				}
			}

		}
	}

	private void initListener() {
		ll_jiugong.setOnClickListener(this);
		ll_jiugong2.setOnClickListener(this);
		ll_jiugong3.setOnClickListener(this);
		ll_attention_addresslistpager.setOnClickListener(this);
		elv_haoyou_menu.setOnScrollListener(this);
		sideBarV2.setOnTouchingLetterChangedListener(new MM_FriendList_SideBar_V2.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// This is null until MESSAGE_OK has been handled, so touches on the side bar
				// before loading are ignored.
				if (myFriendAdapter == null) {
					return;
				}
				// The touched letter is mapped to a list position by the adapter; -1 means no
				// contact has that letter, and the list is left where it is.
				int position = myFriendAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					elv_haoyou_menu.setSelection(position);
				}
			}
		});
		elv_haoyou_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if ("flagCard".equals(flagCard)) {
					Intent intent = new Intent();
					// The index is reduced by one because the header view added in initView takes
					// list position 0.
					ImContact imContact = listMyFriend.get(arg2-1);
					intent.putExtra("cardSend", imContact);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					final ImContact imContact = listMyFriend.get(arg2-1);
					showSendDialog(imContact,arg2);
				}
			}
		});
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}
	private void showSendDialog(final ImContact imContact, final int pos) {
		// The dialog takes four fifths of the display width; for example, 1080 pixels gives 864.
		// The width and content view are applied after show(), on the dialog's window.
		Display dis=getWindowManager().getDefaultDisplay();
		final int displayWidth=dis.getWidth();
		final View viewDialog  =	LayoutInflater.from(this).inflate(R.layout.zxchat_dialog_send_confirm, null);
		final Button btn_dialog_confirm=(Button) viewDialog.findViewById(R.id.dialog_confirm_btn);
		final Button btn_dialog_cancel=(Button) viewDialog.findViewById(R.id.dialog_cancel_btn);
		final TextView tv_send_to_user = (TextView) viewDialog.findViewById(R.id.send_to_user);
		tv_send_to_user.setText(imContact.nickname);
		final AlertDialog add = new AlertDialog.Builder(this).create();
		add.show();
		WindowManager.LayoutParams param = add.getWindow().getAttributes();
		param.width = displayWidth * 4 / 5;
		add.getWindow().setAttributes(param);
		add.getWindow().setContentView(viewDialog);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's window interact with the input method.
		add.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add.dismiss();
			}
		});

		btn_dialog_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				add.dismiss();
				// The text path covers three cases: a forwarded message with no image path, any
				// chat record, and a file or group-file command. Every other case goes to
				// sendPicMessage, which handles images and locations.
				if ((StringUtils.isNullOrEmpty(imgPath) && !StringUtils.isNullOrEmpty(transmitMessage)) || !StringUtils.isNullOrEmpty(recordMessage)
						||"file".equals(mCommand)||"group_file".equals(mCommand)) {
					sendTextMessage(imContact.imusername);
				} else {
					sendPicMessage(imContact.imusername);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// With a chat record the group picker is started for a result (request 0) and this
			// screen waits; otherwise this screen finishes at once.
			case R.id.ll_jiugong:
				Intent intents = new Intent(mContext, SelectQChatListActivity.class);
				intents.putExtra("imgPath", imgPath);
				intents.putExtra("msgContent", msgContent);
				intents.putExtra("transmitMessage",transmitMessage);
				intents.putExtra("chatrecord", recordMessage);
				intents.putExtra("transmitMsgContent", transmitMsgContent);
				intents.putExtra("command", mCommand);
				intents.putExtra("latlng", mLatlng);
				if (!StringUtils.isNullOrEmpty(recordMessage)) {
					startActivityForResult(intents, 0);
				}else{
					startActivity(intents);
					finish();
				}
				
				break;
			
			// Both colleague lists use TongshiListActivity and differ only in the fromWhere value.
			// Card mode and currentDia are passed on only in card mode.
			case R.id.ll_jiugong_3:
				Intent intent_mySS = new Intent(mContext, TongshiListActivity.class);
				intent_mySS.putExtra("fromWhere", "mySS");
				intent_mySS.putExtra("fromZhuanfa", "zhuanfa");
				intent_mySS.putExtra("imgPath", imgPath);
				intent_mySS.putExtra("msgContent", msgContent);
				intent_mySS.putExtra("transmitMessage", transmitMessage);
				intent_mySS.putExtra("chatrecord", recordMessage);
				intent_mySS.putExtra("transmitMsgContent", transmitMsgContent);
				intent_mySS.putExtra("command", mCommand);
				intent_mySS.putExtra("latlng", mLatlng);
				if ("flagCard".equals(flagCard)) {
					intent_mySS.putExtra("flagCard", flagCard);
				}
				if ("flagCard".equals(flagCard) && !StringUtils.isNullOrEmpty(currentDia)) {
					intent_mySS.putExtra("currentDia", currentDia);
				}
				startActivityForResult(intent_mySS, 1);
				// The screen stays open only in card mode or when a chat record is forwarded,
				// since those cases expect a result through onActivityResult.
				if (!"flagCard".equals(flagCard) && StringUtils.isNullOrEmpty(recordMessage)) {
					finish();
				}
				break;
			case R.id.ll_jiugong_2:
				Intent intent_tongshi = new Intent(mContext, TongshiListActivity.class);
				intent_tongshi.putExtra("fromWhere", "tongShi");
				intent_tongshi.putExtra("fromZhuanfa", "zhuanfa");
				intent_tongshi.putExtra("imgPath", imgPath);
				intent_tongshi.putExtra("msgContent", msgContent);
				intent_tongshi.putExtra("transmitMessage", transmitMessage);
				intent_tongshi.putExtra("transmitMsgContent", transmitMsgContent);
				intent_tongshi.putExtra("chatrecord", recordMessage);
				intent_tongshi.putExtra("command", mCommand);
				intent_tongshi.putExtra("latlng", mLatlng);
				if ("flagCard".equals(flagCard)) {
					intent_tongshi.putExtra("flagCard", flagCard);
				}
				if ("flagCard".equals(flagCard) && !StringUtils.isNullOrEmpty(currentDia)) {
					intent_tongshi.putExtra("currentDia", currentDia);
				}
				startActivityForResult(intent_tongshi, 1);
				if (!"flagCard".equals(flagCard) && StringUtils.isNullOrEmpty(recordMessage)) {
					finish();
				}
				break;
			// Opens the attention list with the same extras and the same rule for finishing as the
			// colleague tiles.
			case R.id.ll_attention_addresslistpager:
				Intent intent_attention = new Intent(SelectCumstomerActivity.this, ChatAttentionFriendsListActivity.class);
				intent_attention.putExtra("fromWhere", "mySS");
				intent_attention.putExtra("fromZhuanfa", "zhuanfa");
				intent_attention.putExtra("imgPath", imgPath);
				intent_attention.putExtra("msgContent", msgContent);
				intent_attention.putExtra("transmitMessage", transmitMessage);
				intent_attention.putExtra("chatrecord", recordMessage);
				intent_attention.putExtra("transmitMsgContent", transmitMsgContent);
				intent_attention.putExtra("command", mCommand);
				intent_attention.putExtra("latlng", mLatlng);
				if ("flagCard".equals(flagCard)) {
					intent_attention.putExtra("flagCard", flagCard);
				}
				if ("flagCard".equals(flagCard) && !StringUtils.isNullOrEmpty(currentDia)) {
					intent_attention.putExtra("currentDia", currentDia);
				}
				startActivityForResult(intent_attention, 1);
				if (!"flagCard".equals(flagCard) && StringUtils.isNullOrEmpty(recordMessage)) {
					finish();
				}
				break;
		default:
			break;
		}
	
	}
	
	/**
	 * Each character goes through getCharacterPinyin with tones removed. A character without a
	 * reading, such as a Latin letter or a digit, is appended unchanged, so "王5" becomes "wang5".
	 */
	public static String getPinyin(String chinese) {
		StringBuilder pinyinBuilder = new StringBuilder();
		char[] chinese_cArray = chinese.toCharArray();
		// 转换格式设置
		HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();
		pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < chinese_cArray.length; i++) {
			String tempPinyin = getCharacterPinyin(chinese_cArray[i], pinyinFormat);
			if (tempPinyin == null) {
				pinyinBuilder.append(chinese_cArray[i]);
			} else {
				pinyinBuilder.append(tempPinyin);
			}
		}

		return pinyinBuilder.toString();
	}

	/**
	 * pinyin4j returns null for characters that are not Chinese, and a format exception is printed
	 * and also gives null. For a character with several readings, only the first is used.
	 */
	public static String getCharacterPinyin(char c, HanyuPinyinOutputFormat pinyinFormat) {
		String[] pinyin = null;
		try {
			pinyin = PinyinHelper.toHanyuPinyinStringArray(c, pinyinFormat);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		if (pinyin == null) {
			return null;
		}

		return pinyin[0];
	}
	
	/**
	 * Builds a plain "chat" message from transmitMessage, then applies overrides in order. A chat
	 * record switches it to "batchchat". A file command then wins over that, sending mLatlng as
	 * the message with msgContent. A non-empty transmitMsgContent finally replaces msgContent.
	 */
	public void sendTextMessage(String tousername) {

		Chat newClass = new Chat();
		newClass.command = "chat";
		newClass.form = ChatInit.getImusername();
		newClass.sendto = tousername;
		newClass.username = ChatInit.getImusername();
		newClass.tousername = tousername;
		newClass.message = transmitMessage;
		newClass.type = "agent";
		newClass.clienttype = "phone";
		newClass.sendtime = Tools.getDate();
		newClass.messagetime = newClass.sendtime;
		newClass.datetime = Tools.getDateTime(newClass.sendtime);
		newClass.state = "0";
		// The conversation key is the sender's IM name, an underscore, the target, then "chat_";
		// for example, "a" to "b" gives "a_bchat_".
		newClass.user_key = ChatInit.getImusername() + "_" + tousername+"chat_";
		newClass.newcount = 0;
		newClass.isComMsg = 0;
		newClass.agentname = ChatInit.getNickname();
		newClass.agentId = ChatInit.getUserInfo().soufunid;
		newClass.agentcity = ChatInit.getUserInfo().cityname;
		// A random messagekey is the handle that the failure check in sendMessage uses to look the
		// message up.
		newClass.messagekey = UUID.randomUUID().toString();
		newClass.falg = "0";
		newClass.isdraft = 0;
		newClass.dataname="";
		newClass.messagetype="";
		if (!StringUtils.isNullOrEmpty(recordMessage)) {
			newClass.command = "batchchat";
			newClass.message = recordMessage;
		}
		if(!StringUtils.isNullOrEmpty(mCommand)&&(mCommand.equals("file")||mCommand.equals("group_file"))){
			newClass.command = mCommand;
			newClass.message = mLatlng;
			newClass.msgContent = msgContent;
		}
		// A "callAgent" house type without a business_id is reset to an empty string before
		// storing.
		if ("callAgent".equals(newClass.housetype) && StringUtils.isNullOrEmpty(newClass.business_id)) {
			newClass.housetype = "";
		}
		if (!StringUtils.isNullOrEmpty(transmitMsgContent)) {
			newClass.msgContent = transmitMsgContent;
		}
		// The message is stored before it is sent, so the ten-second check in sendMessage can find
		// the row by messagekey.
		chatManager.insert(newClass);
		sendMessage(newClass);
		newClass.form = tousername;
		newClass.sendto = ChatInit.getImusername();
		Intent intent = new Intent();
		intent.setClass(this, ChatActivity.class);
		// RESULT_OK is set only for a chat record, whose caller started this screen for a result;
		// the screen finishes either way.
		if (!StringUtils.isNullOrEmpty(recordMessage)) {
			setResult(RESULT_OK);
		}
		finish();
	}
	
	// 发送图片或位置
	public void sendPicMessage(String tousername) {
		final Chat sendChat = new Chat();
		sendChat.dataname = imgPath;
		if ("group_location".equals(mCommand) || "location".equals(mCommand)) {
			sendChat.command = "location";
		}else{
			sendChat.command = "img";
		}		
		sendChat.form = ChatInit.getImusername();
		sendChat.sendto = tousername;
		sendChat.username = ChatInit.getImusername();
		sendChat.tousername = tousername;
		sendChat.message = mLatlng;
		sendChat.type = "agent";
		sendChat.clienttype = "phone";
		sendChat.sendtime = Tools.getDate();
		sendChat.messagetime = Tools.getDate();
		sendChat.datetime = Tools.getDateTime(Tools.getDate());
		sendChat.state = "0";
		sendChat.user_key = ChatInit.getImusername() + "_" + tousername+"chat_";
		sendChat.newcount = 0;
		sendChat.isComMsg = 0;
		sendChat.agentname = ChatInit.getNickname();
		sendChat.agentId = ChatInit.getUserInfo().soufunid;
		sendChat.agentcity = ChatInit.getUserInfo().cityname;
		// A null msgContent is stored as an empty string rather than null.
		if(msgContent!=null){
			sendChat.msgContent = msgContent;
		}else{
			sendChat.msgContent = "";
		}
		sendChat.messagekey = UUID.randomUUID().toString();
		sendChat.falg = "0";
		if ("group_location".equals(mCommand) || "location".equals(mCommand)) {
			sendChat.messagetype = "locationMessage";
		}else{
			sendChat.messagetype = "imgMessage";
		}		
		sendChat.dataname = imgPath;
		// falg ends as an empty string here, replacing the "0" set above.
		sendChat.falg = "";
		sendChat.isdraft = 0;
		
		// As in sendTextMessage, the row is inserted before sending so the failure check can look
		// it up.
		chatManager.insert(sendChat);
		sendMessage(sendChat);
		sendChat.form = tousername;
		sendChat.sendto = ChatInit.getImusername();
		new Intent().putExtra("message", sendChat);
		finish();
	}
	/**
	 * The Chat is turned into a map, then JSON, and sent over the service client. Any exception is
	 * swallowed, so a failure shows up only through the delayed check.
	 */
	public void sendMessage(final Chat c) {
			
		HashMap<String, String> map = assembleChatMap(c);
		try {
			String msg = Tools.getJsonForMap(map);
			ZXChat_ChatService.client.send(msg);
		} catch (Exception e) {
		}
		// 发送10秒还没成功，视为失败
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10 * 1000);
				} catch (Exception e) {
				}
				if (chatManager.isFail(c.messagekey)) {
					c.falg = "2";
					myHandler.sendEmptyMessage(C_SEND_FAIL);
				}
			}
		}).start();

	}
	//拼接发送消息的map
	private HashMap<String, String> assembleChatMap(Chat c) {
		HashMap<String, String> map = new HashMap<String, String>();
		if ("group_chat".equals(c.command) || "group_img".equals(c.command) || "group_location".equals(c.command) || "group_voice".equals(c.command)
				|| "group_video".equals(c.command) || "batchInvite_ret".equals(c.command) || "group_card".equals(c.command)
				|| "group_batchchat".equals(c.command) || "card".equals(c.command)||"group_file".equals(c.command)||"file".equals(c.command)
				|| "group_house".equals(c.command)|| "group_red_packets_cash".equals(c.command)|| "group_red_packets_cash_ret".equals(c.command) ) {

			map.put("command", c.command);
			map.put("form", c.form);
			map.put("sendto", c.sendto);
			map.put("clienttype", c.clienttype);
			map.put("message", c.message);
			map.put("type", c.type);
			map.put("messagekey", c.messagekey);
			map.put("agentname", c.agentname);
			map.put("houseid", c.houseid);
			if (!StringUtils.isNullOrEmpty(c.msgContent)) {
				map.put("msgContent", c.msgContent);
			}
		} else {
			map.put("command", c.command);
			map.put("form", c.form);
			map.put("sendto", c.sendto);
			map.put("clienttype", c.clienttype);
			map.put("message", c.message);
			map.put("type", c.type);
			map.put("business_id", c.business_id);
			map.put("messagekey", c.messagekey);
			map.put("agentname", c.agentname);
			map.put("agentId", c.agentId);
			map.put("agentcity", c.agentcity);
			map.put("token", c.token);
			map.put("projname", c.projname);
			map.put("projinfo", c.projinfo);
			map.put("housetype", c.housetype);
			map.put("housecity", c.housecity);
			map.put("houseid", c.houseid);
			map.put("name", c.name);
			map.put("customerId", c.customerId);
			map.put("saleorLease", c.saleorLease);
			map.put("shopType", c.shopType);
			map.put("shopID", c.shopID);
			map.put("msgPageName", c.msgPageName);
			map.put("mallName", c.mallName);
			if (!StringUtils.isNullOrEmpty(c.msgContent)) {
				map.put("msgContent", c.msgContent);
			}
		}
		return map;
	}
	/**
	 * Any OK result from a picker started here, whether request 0 or 1, is passed up unchanged
	 * with its data, and this screen closes so the whole chain returns to the original caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
