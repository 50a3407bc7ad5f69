/*
 * Lets the user choose who receives content handed over in the Intent extras: an image path, a
 * location, a chat record, a file or forwarded text. Recipients come from a paged list of recent
 * conversations or from a search over local contacts, groups, two coworker lists and a remote
 * friend search. Startup runs a chain: a coworker fetch on a worker thread, then a message to the
 * handler, which starts the superior/subordinate fetch and loads the first recent page through
 * setChatList. Picking a row opens a confirm dialog. Confirming builds a Chat, stores it with
 * chatManager.insert, sends it through sendMessage and finishes the activity. The handler, list,
 * childList/groupList and the search counters are shared between the UI thread and callbacks from
 * worker threads.
 */
package com.solvivo.zxchat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.ChatInterfaceManager;
import com.solvivo.chat.comment.bean.ChatSearchInfo;
import com.solvivo.chat.comment.manage.ChatLog;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.adapter.BaseListAdapter;
import com.solvivo.zxchat.adapter.ZhuanfaSearchAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.entity.TongshiBean;
import com.solvivo.zxchat.entity.TongshiListResult;
import com.solvivo.zxchat.entity.TransmitInfo;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.ChatListViewInScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 最近聊天列表
 */
public class RecentContactActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Handler message codes for the load chain; each differs from C_SEND_FAIL (0).
	 */
	private static final int TONGSHI = 1;
	private static final int MYSS = 2;
	private static final int INTERFACE = 3;
	/**
	 * setChatList compares the unfiltered page size with this value; a page shorter than 20 hides
	 * the load-more footer, so scrolling stops asking for more pages.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Static, so it is shared by every instance of this activity; initData resets it to 0, and
	 * setChatList passes it to getAllList and advances it only after a non-empty page.
	 */
	private static int PAGE_INDEX = 0;
	// 发送失败
	public static final int C_SEND_FAIL = 0;

	private LinearLayout back_ll;
	private RelativeLayout rl_create_new_chat;
	private ListView lv;
	private ChatListAdapter adapter;
	private ChatDbManager chatManager;
	private View error_view;
	/**
	 * Both come from the "imgPath" and "chatrecord" extras; a non-empty recordMessage makes every
	 * send path use the "batchchat" command.
	 */
	private String imgPath, recordMessage;
	private String msgContent;
	/**
	 * Payload for location messages, and also the message body when command is "file" or
	 * "group_file".
	 */
	private String latlng;
	/**
	 * Picks the message kind: "file"/"group_file" go through the text path,
	 * "location"/"group_location" produce location messages, and anything else on the picture path
	 * produces an image message.
	 */
	private String command;
	private String transmitMessage;
	private String transmitMsgContent;
	/**
	 * footmore is the footer of the search result list and loadmoreView the footer of the recent
	 * list; each is inflated separately because one view can be a footer of only one list.
	 */
	private View footmore;
	private View loadmoreView;
	private TextView tv_loadmore;
	private ProgressBar pb_loading;
	private TextView tv_loadmore2;
	private ProgressBar pb_loading2;
	private TextView tv_nodata;
	private ScrollView listScroll;
	private int screenWidth;
	private ProgressBar progressBar1;
	private ZhuanfaSearchAdapter searchAdapter;
	private ChatListViewInScrollView searchResultListView;
	private EditText et_search;
	/**
	 * Backs the recent-chat adapter. It is refilled on the UI thread, while sendMessage's watcher
	 * thread may replace one entry with list.set.
	 */
	private ArrayList<Chat> list = new ArrayList<Chat>();
	/**
	 * search_index counts the remote result pages already applied and search_count is the total
	 * the server reported; the "click to load" footer shows while search_count exceeds 20 *
	 * search_index.
	 */
	private int search_index = 0;
	private int search_count = 0;

	/**
	 * Replaced as a whole by the worker threads when the server answers with code "1"; otherwise
	 * they stay empty and match nothing in the search.
	 */
	private List<TongshiBean> tongshiList = new ArrayList<TongshiBean>();
	private List<TongshiBean> myssList = new ArrayList<TongshiBean>();

	/**
	 * Reloaded from imDbManager on every setChatList call and scanned by TextListener on each
	 * edit.
	 */
	private List<ImChatGroup> chatGroupList = new ArrayList<ImChatGroup>();
	private List<ImContact> contactList = new ArrayList<ImContact>();
	/**
	 * Parallel lists: groupList.get(i) is the section label for childList.get(i). Both are handed
	 * to ZhuanfaSearchAdapter, so every add to one must be matched by an add to the other.
	 */
	private List<String> groupList = new ArrayList<String>();
	private List<TransmitInfo> childList = new ArrayList<TransmitInfo>();

	/**
	 * Staging list for one remote result page; the INTERFACE handler step moves its entries into
	 * childList and then clears it.
	 */
	private List<TransmitInfo> interfaceL = new ArrayList<TransmitInfo>();
	private LinearLayout ll_recent;
	private TextView tv_header_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.zxchat_activity_recent_contact);
		setLeft("");
		setRight1("");
		setTitle("选择联系人");
		// initView must run first, because initData uses lv, loadmoreView, searchResultListView
		// and listScroll.
		initView();
		initData();
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);
		Drawable drawable = getResources().getDrawable(R.drawable.zxchat_back_small);
		// Shifts the back icon 20 px to the right; for an icon 24 px wide the bounds become
		// 20..44.
		drawable.setBounds(20, 0, drawable.getMinimumWidth() + 20, drawable.getMinimumHeight());
		tv_header_left.setWidth(110);
		tv_header_left.setCompoundDrawables(drawable, null, null, null);
	}

	private void initView() {
		back_ll = (LinearLayout) findViewById(R.id.ll_header_left);
		rl_create_new_chat = (RelativeLayout) findViewById(R.id.rl_create_new_chat);
		lv = (ListView) findViewById(R.id.lv);
		loadmoreView = getLayoutInflater().inflate(R.layout.zxchat_zf_more, null);
		tv_loadmore = (TextView) loadmoreView.findViewById(R.id.tv_more);
		pb_loading = (ProgressBar) loadmoreView.findViewById(R.id.pb_loading);

		footmore = getLayoutInflater().inflate(R.layout.zxchat_zf_more, null);
		tv_loadmore2 = (TextView) footmore.findViewById(R.id.tv_more);
		pb_loading2 = (ProgressBar) footmore.findViewById(R.id.pb_loading);

		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		listScroll = (ScrollView) findViewById(R.id.list_scroll);
		// The recent list stays hidden behind progressBar1 until setChatList finishes its first
		// load and swaps the two.
		listScroll.setVisibility(View.GONE);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar1.setVisibility(View.VISIBLE);

		searchResultListView = (ChatListViewInScrollView) findViewById(R.id.epList);
		// The footer is added before setChatList sets the adapter; older Android versions allow
		// addFooterView only before setAdapter.
		searchResultListView.addFooterView(footmore);
		et_search = (EditText) findViewById(R.id.et_keyword);
		// Every edit in the search box rebuilds the local results and starts a remote search.
		et_search.addTextChangedListener(new TextListener());
		ll_recent = (LinearLayout) findViewById(R.id.ll_recent);

		back_ll.setOnClickListener(this);
		rl_create_new_chat.setOnClickListener(this);
	}

	private void initData() {
		Intent fromIntent = getIntent();
		imgPath = fromIntent.getStringExtra("imgPath");
		recordMessage = fromIntent.getStringExtra("chatrecord");
		msgContent = fromIntent.getStringExtra("msgContent");
		command = fromIntent.getStringExtra("command");
		latlng = fromIntent.getStringExtra("latlng");
		transmitMessage = fromIntent.getStringExtra("transmitMessage");
		transmitMsgContent = fromIntent.getStringExtra("transmitMsgContent");
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Created only once per instance; setChatList reads pages through its own new
		// ChatDbManager instead.
		if (chatManager == null) {
			chatManager = new ChatDbManager(this);
		}
		imDbManager = new ImDbManager(this);
		error_view = findViewById(R.id.error_view);
		error_view.setVisibility(View.GONE);
		// Added as not selectable, so taps on the footer do not reach onItemListener and its
		// position cannot index past list.
		lv.addFooterView(loadmoreView, null, false);
		lv.setOnItemClickListener(onItemListener);
		searchResultListView.setOnItemClickListener(childClickListener);
		adapter = new ChatListAdapter(this, list);
		// The same adapter also drives paging: its onScrollStateChanged calls setChatList when
		// scrolling stops at the bottom.
		lv.setOnScrollListener(adapter);
		lv.setAdapter(adapter);
		listScroll.scrollTo(0, 0);
		// Needed because PAGE_INDEX is static and may still hold the count from an earlier
		// instance of the activity.
		PAGE_INDEX = 0;
		// Starts the load chain; the coworker thread ends by sending TONGSHI to the handler.
		getTongshiList.start();
	}

	/**
	 * Built in a field initializer, so it is bound to the thread that creates the activity and
	 * every case runs on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case C_SEND_FAIL:
					Utils.toast(RecentContactActivity.this, "消息发送失败，请稍后重试！");
					// sendMessage has already put the entry marked with falg "2" into list, so
					// redrawing shows that state.
					adapter.update(list);
					break;
				// There is no break, so TONGSHI starts the superior/subordinate fetch and then
				// also runs setChatList and the INTERFACE step. When MYSS arrives later,
				// setChatList runs again and, because PAGE_INDEX has advanced, reads the next
				// page.
				case TONGSHI:
					getMyssList.start();
				case MYSS:
					setChatList();
				case INTERFACE:
					pb_loading2.setVisibility(View.GONE);
					// Remote hits are merged only when Utils.getType() returns "3"; otherwise the
					// footer is hidden and interfaceL is left as it is.
					if (cn.com.pelveno.fang_com.utils.Utils.getType().equals("3")) {
						for (TransmitInfo transmitInfo : interfaceL) {
							// Every remote hit gets the section label "搜索结果" so that groupList and
							// childList stay paired.
							groupList.add("搜索结果");
							childList.add(transmitInfo);

						}
						interfaceL.clear();
						// Example with a reported count of 45: after page one search_index is 1
						// and 45 > 20, so the footer shows; after page three 45 > 60 is false, so
						// it hides.
						if (search_count > 20 * search_index && childList.size() > 0) {
							footmore.setVisibility(View.VISIBLE);
							tv_loadmore2.setText("点击加载");
						} else {
							footmore.setVisibility(View.GONE);
						}
					} else {
						footmore.setVisibility(View.GONE);
					}
					// searchAdapter is null until the first setChatList call creates it.
					if (searchAdapter != null) {
						searchAdapter.notifyDataSetChanged();
					}
				default:
					break;
			}
		};
	};

	AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Because the footer is not selectable, position always falls within list.
			Chat chat = list.get(position);
			String nickName = null;
			// Resolves the name for the dialog the same way getItemView does: the group name or
			// "群聊" for groups, and the stored contact nickname for one-to-one chats.
			if (Tools.isGroupChat(chat)) {
				ImChatGroup imChatGroup = imDbManager.getChatGroupByID(chat.houseid);
				if (imChatGroup != null) {
					nickName = imChatGroup.name;
				}
				if (StringUtils.isNullOrEmpty(nickName)) {
					nickName = "群聊";
				}
			} else {
				nickName = "";
				if (StringUtils.isNullOrEmpty(nickName)) {
					// The getAllContact result is used without a null check; the call is not
					// inside a try block.
					nickName = imDbManager.getAllContact(chat.tousername).nickname;
				}
			}
			// With no name, form is used. If form is longer than 13 characters, the first 10
			// characters of the deleteMH result plus "..." are shown, so a 16-character form
			// becomes 10 characters and "...".
			if (StringUtils.isNullOrEmpty(nickName)) {
				if (!StringUtils.isNullOrEmpty(StringUtils.deleteMH(chat.form)) && chat.form.length() > 13) {
					nickName = StringUtils.deleteMH(chat.form).substring(0, 10) + "...";
				} else if (!StringUtils.isNullOrEmpty(chat.form)) {
					nickName = StringUtils.deleteMH(chat.form);
				}
			} else {
				try {
					// A name whose getCharCount exceeds 13 is cut with getSubString to 11; if that
					// throws, nickName keeps its previous value.
					if (StringUtils.getCharCount(StringUtils.deleteMH(nickName)) > 13) {
						nickName = StringUtils.getSubString(StringUtils.deleteMH(nickName), 11, true);
					} else {
						nickName = StringUtils.deleteMH(nickName);
					}
				} catch (Exception e) {
				}
			}
			showSendDialog(nickName, chat, position);
		}
	};

	AdapterView.OnItemClickListener childClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer is the last row, so the other positions index childList directly; tapping
			// the footer asks for the next remote page with the current text.
			if (footmore.equals(view)) {
				getInterfaceData(et_search.getText().toString());
			} else {
				TransmitInfo transmitInfo = childList.get(position);
				showSendDialog(transmitInfo, position);
			}
		}
	};

	// 同事列表
	Thread getTongshiList = new Thread(new Runnable() {

		@Override
		public void run() {
			// Network call made off the UI thread; the user name comes from ChatInit.
			TongshiListResult result = ChatInterfaceManager.getWorkMates(ChatInit.getUserInfo().username);
			if (result != null && "1".equals(result.code)) {
				tongshiList = (ArrayList<TongshiBean>) result.data;
			}
			// Sent whether or not the fetch succeeded, so the recent list loads even without
			// coworker data.
			handler.sendEmptyMessage(TONGSHI);
		}
	});

	// 上下级列表
	Thread getMyssList = new Thread(new Runnable() {

		@Override
		public void run() {
			TongshiListResult result = ChatInterfaceManager.getSuperiorsAndSubordinates(ChatInit.getUserInfo().username);
			if (result != null && "1".equals(result.code)) {
				myssList = (ArrayList<TongshiBean>) result.data;
			}
			// Also sent on failure; the handler then runs setChatList and the INTERFACE step.
			handler.sendEmptyMessage(MYSS);
		}
	});

	private void showSendDialog(final String sendtoUser, final Chat chat, final int position) {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.zxchat_dialog_send_confirm, null);
		final Button confirmBtn = (Button) dialogView.findViewById(R.id.dialog_confirm_btn);
		final Button cancelBtn = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);
		TextView sendtoTV = (TextView) dialogView.findViewById(R.id.send_to_user);
		sendtoTV.setText(sendtoUser);

		// The dialog is shown before its window is resized and given its content. The width is 4/5
		// of the screen width read in initData, so a 1080 px screen gives 864 px.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = screenWidth * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(dialogView);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets views inside the dialog take input from the soft
		// keyboard.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first term reduces to "imgPath empty and transmitMessage present". The text
				// path is taken in that case, or when a chat record exists, or when command is a
				// file command. Only an image path, or no payload at all, reaches sendMessage1.
				if (!(!StringUtils.isNullOrEmpty(imgPath) || (StringUtils.isNullOrEmpty(imgPath) && StringUtils.isNullOrEmpty(transmitMessage)))
						|| !StringUtils.isNullOrEmpty(recordMessage) || "file".equals(command) || "group_file".equals(command)) {
					sendTextMessage(chat, position);
				} else {
					sendMessage1(chat, position);
				}
				dialog.dismiss();
			}
		});

	}

	public void sendTextMessage(Chat chat, int position) {
		new Chat();
		// 直接在所选会话对象上组装要发送的消息
		Chat sendtextChat = chat;
		sendtextChat.command = "chat";
		sendtextChat.form = chat.username;
		sendtextChat.sendto = chat.tousername;
		sendtextChat.username = chat.username;
		sendtextChat.tousername = chat.tousername;
		// The message body is chosen in steps: transmitMessage first, then recordMessage as
		// "batchchat", then the file payload; the last one that applies wins.
		sendtextChat.message = transmitMessage;
		sendtextChat.type = "agent";
		sendtextChat.clienttype = "phone";
		sendtextChat.sendtime = Tools.getDate();
		sendtextChat.messagetime = sendtextChat.sendtime;
		sendtextChat.datetime = Tools.getDateTime(sendtextChat.sendtime);
		sendtextChat.state = "0";
		sendtextChat.user_key = chat.user_key;
		sendtextChat.newcount = 0;
		sendtextChat.isComMsg = 0;
		sendtextChat.ip = chat.ip;
		sendtextChat.typeid = chat.typeid;
		sendtextChat.port = chat.port;
		sendtextChat.City = chat.City;
		sendtextChat.token = chat.token;
		sendtextChat.projname = chat.projname;
		sendtextChat.projinfo = chat.projinfo;
		sendtextChat.agentname = ChatInit.getNickname();
		sendtextChat.agentId = ChatInit.getUserInfo().soufunid;
		sendtextChat.agentcity = ChatInit.getUserInfo().cityname;
		sendtextChat.name = chat.name;
		sendtextChat.customerId = chat.customerId;
		sendtextChat.agentId = chat.agentId;
		sendtextChat.saleorLease = chat.saleorLease;
		sendtextChat.shopType = chat.shopType;
		sendtextChat.shopID = chat.shopID;
		sendtextChat.msgPageName = chat.msgPageName;
		sendtextChat.mallName = chat.mallName;
		sendtextChat.housetitle = chat.housetitle;
		sendtextChat.comarea = chat.comarea;
		sendtextChat.houseprice = chat.houseprice;
		sendtextChat.housecity = chat.housecity;
		sendtextChat.purpose = chat.purpose;
		sendtextChat.messagekey = UUID.randomUUID().toString();
		sendtextChat.falg = "0";
		sendtextChat.isdraft = 0;
		sendtextChat.dataname = "";
		sendtextChat.messagetype = "";
		if (!StringUtils.isNullOrEmpty(recordMessage)) {
			sendtextChat.command = "batchchat";
			sendtextChat.message = recordMessage;
		}
		if (!StringUtils.isNullOrEmpty(command) && (command.equals("file") || command.equals("group_file"))) {
			sendtextChat.command = command;
			sendtextChat.message = latlng;
			sendtextChat.msgContent = msgContent;
		}
		// A literal "null" group id is cleared so that forTextGroupChat treats the chat as
		// one-to-one.
		if ("null".equals(chat.houseid)) {
			chat.houseid = null;
		}
		// For a group chat this turns "chat" into "group_chat", "batchchat" into "group_batchchat"
		// and "file" into "group_file", and empties sendto.
		forTextGroupChat(chat, chat.houseid);
		if ("callAgent".equals(sendtextChat.housetype) && StringUtils.isNullOrEmpty(sendtextChat.business_id)) {
			sendtextChat.housetype = "";
		}
		if (!StringUtils.isNullOrEmpty(transmitMsgContent)) {
			sendtextChat.msgContent = transmitMsgContent; // 将msgContent替换为要发送的内容
		}
		// Stored before sending, so the isFail check in sendMessage can find the row by messagekey
		// ten seconds later.
		chatManager.insert(sendtextChat);
		sendMessage(sendtextChat, position);
		// form and sendto are swapped only after sendMessage has built the outgoing map, so the
		// message on the wire keeps the original direction.
		sendtextChat.form = chat.tousername;
		sendtextChat.sendto = chat.username;
		Intent intent = new Intent();
		intent.setClass(this, ChatActivity.class);
		intent.putExtra("message", sendtextChat);
		intent.putExtra("sendtowhere", sendtextChat.form);
		intent.putExtra("fromwhere", sendtextChat.sendto);

		Intent intentBack = new Intent();
		// The caller sees isBack false, and isFile true for file commands, before the activity
		// closes.
		intentBack.putExtra("isBack", false); // 退出传递参数
		if (command != null && (command.equals("file") || command.equals("group_file"))) {
			intentBack.putExtra("isFile", true);
		}
		setResult(RESULT_OK, intentBack);
		finish();
	}

	/**
	 * 发送图片或位置
	 * 
	 * @param chat
	 */
	public void sendMessage1(Chat chat, int position) {
		new Chat();
		// 直接在所选会话对象上组装要发送的消息
		Chat sendChat = chat;
		// Location commands produce a "location" message; everything else on this path produces an
		// "img" message, with the matching messagetype set below.
		if ("group_location".equals(command) || "location".equals(command)) {
			sendChat.command = "location";
		} else {
			sendChat.command = "img";
		}
		sendChat.message = latlng;
		sendChat.form = chat.username;
		sendChat.sendto = chat.tousername;
		sendChat.username = chat.username;
		sendChat.tousername = chat.tousername;
		sendChat.type = "agent";
		sendChat.clienttype = "phone";
		sendChat.sendtime = Tools.getDate();
		sendChat.messagetime = Tools.getDate();
		sendChat.datetime = Tools.getDateTime(Tools.getDate());
		sendChat.state = "0";
		sendChat.user_key = chat.user_key;
		sendChat.newcount = 0;
		sendChat.isComMsg = 0;
		sendChat.ip = chat.ip;
		sendChat.typeid = chat.typeid;
		sendChat.port = chat.port;
		sendChat.City = chat.City;
		sendChat.token = chat.token;
		sendChat.projname = chat.projname;
		sendChat.projinfo = chat.projinfo;
		sendChat.agentname = ChatInit.getNickname();
		sendChat.agentId = ChatInit.getUserInfo().soufunid;
		sendChat.agentcity = ChatInit.getUserInfo().cityname;
		sendChat.name = chat.name;
		sendChat.customerId = chat.customerId;
		sendChat.agentId = chat.agentId;
		sendChat.saleorLease = chat.saleorLease;
		sendChat.shopType = chat.shopType;
		sendChat.shopID = chat.shopID;
		sendChat.msgPageName = chat.msgPageName;
		sendChat.mallName = chat.mallName;
		if (msgContent != null) {
			sendChat.msgContent = msgContent;
		} else {
			sendChat.msgContent = "";
		}
		sendChat.housetitle = chat.housetitle;
		sendChat.comarea = chat.comarea;
		sendChat.houseprice = chat.houseprice;
		sendChat.housecity = chat.housecity;
		sendChat.purpose = chat.purpose;
		sendChat.messagekey = UUID.randomUUID().toString();
		sendChat.falg = "0";

		if ("group_location".equals(command) || "location".equals(command)) {
			sendChat.messagetype = "locationMessage";
		} else {
			sendChat.messagetype = "imgMessage";
		}

		// A chat record overrides the image or location choice: the command becomes "batchchat"
		// and messagetype is emptied.
		if (!StringUtils.isNullOrEmpty(recordMessage)) {
			sendChat.command = "batchchat";
			sendChat.message = recordMessage;
			sendChat.messagetype = "";
		}
		sendChat.dataname = imgPath;
		// falg ends as an empty string on this path, replacing the "0" set above.
		sendChat.falg = "";
		sendChat.isdraft = 0;
		if ("null".equals(chat.houseid)) {
			chat.houseid = null;
		}
		// For groups, "img" becomes "group_img", "location" becomes "group_location" and
		// "batchchat" becomes "group_batchchat"; chat and sendChat are the same object, so both
		// names see the change.
		forGroupChat(chat, chat.houseid);
		chatManager.insert(sendChat);
		sendMessage(chat, position);
		UtilsLog.e("chat", "发送");
		sendChat.form = chat.tousername;
		sendChat.sendto = chat.username;
		Intent intent = new Intent();
		intent.setClass(this, ChatActivity.class);
		intent.putExtra("message", sendChat);
		intent.putExtra("latlng", latlng);
		finish();
	}

	/**
	 * 群聊时为消息命令加上 group_ 前缀并设置群id
	 * 
	 * @param ch
	 * @param houseid
	 */
	public void forGroupChat(Chat ch, String houseid) {
		// Example: command "img" with group id "g1" becomes "group_img" and sendto becomes "". The
		// contains check stops a second prefix, and a null or empty id leaves the Chat unchanged.
		if (!StringUtils.isNullOrEmpty(houseid)) {// 如果houseid非空表示是群聊
			if (!ch.command.contains("group_"))
				ch.command = "group_" + ch.command;// 将chat转换成group_chat
			ch.houseid = houseid;
			ch.sendto = "";
		}
	}

	/**
	 * 群聊时为文字消息命令加上 group_ 前缀并设置群id
	 * 
	 * @param ch
	 * @param houseid
	 */
	public void forTextGroupChat(Chat ch, String houseid) {
		// Same rule as forGroupChat, used by the two text-sending paths.
		if (!StringUtils.isNullOrEmpty(houseid)) {// 如果houseid非空表示是群聊
			if (!ch.command.contains("group_"))
				ch.command = "group_" + ch.command;// 将chat转换成group_chat
			ch.houseid = houseid;
			ch.sendto = "";
		}
	}

	// 组装聊天对象
	private HashMap<String, String> assembleChatMap(Chat c) {
		// Group commands, "card", "file" and "group_house" get the short map of routing fields.
		// Every other command, such as one-to-one "chat", "img", "location" or "batchchat", gets
		// the full map with agent, project, house and shop fields.
		HashMap<String, String> map = new HashMap<String, String>();
		if ("group_chat".equals(c.command) || "group_img".equals(c.command) || "group_location".equals(c.command)
				|| "group_voice".equals(c.command) || "group_video".equals(c.command) || "batchInvite_ret".equals(c.command)
				|| "group_card".equals(c.command) || "group_batchchat".equals(c.command) || "group_file".equals(c.command)
				|| "group_red_packets_cash".equals(c.command) || "card".equals(c.command) || "file".equals(c.command)
				|| "group_house".equals(c.command)) {
			map.put("command", c.command);
			map.put("form", c.form);// 回复人
			map.put("sendto", c.sendto);// 被回复人
			map.put("clienttype", c.clienttype);// 平台名
			map.put("message", c.message);
			map.put("type", c.type);
			map.put("messagekey", c.messagekey);
			map.put("agentname", c.agentname);
			if (!"batchchat".equals(c.command)) {
				map.put("houseid", c.houseid);
			}

			// msgContent is added only when it is non-empty; otherwise the key is left out of the
			// map entirely.
			if (!StringUtils.isNullOrEmpty(c.msgContent)) {
				map.put("msgContent", c.msgContent);
			}
		} else {
			map.put("command", c.command);
			map.put("form", c.form);// 回复人
			map.put("sendto", c.sendto);// 被回复人
			map.put("clienttype", c.clienttype);// 平台名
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Back reports isBack true to the caller.
			case R.id.ll_header_left:
				Intent intentBack = new Intent();
				intentBack.putExtra("isBack", true); // 退出传递参数
				setResult(RESULT_OK, intentBack);
				finish();
				break;
			// Passes on every payload extra. Record and file sends wait for a result under request
			// code 123; other sends hand over to the next screen and close this one at once.
			case R.id.rl_create_new_chat:
				Intent intent = new Intent(RecentContactActivity.this, SelectCumstomerActivity.class); // 选择联系人
				intent.putExtra("imgPath", imgPath);
				intent.putExtra("msgContent", msgContent);
				intent.putExtra("transmitMessage", transmitMessage);
				intent.putExtra("transmitMsgContent", transmitMsgContent);
				intent.putExtra("command", command);
				intent.putExtra("chatrecord", recordMessage);
				intent.putExtra("latlng", latlng);
				if (!StringUtils.isNullOrEmpty(recordMessage) || "file".equals(command) || "group_file".equals(command)) {
					startActivityForResult(intent, 123);
				} else {
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("NNNNNNBBBBBBBBBBBBBB2", "NNNBB");
		// Any RESULT_OK closes this screen with isBack false and isFile true; the request code is
		// not checked.
		if (resultCode == RESULT_OK) {
			Intent intentBack = new Intent();
			intentBack.putExtra("isBack", false); // 退出传递参数
			intentBack.putExtra("isFile", true);
			setResult(RESULT_OK, intentBack);
			finish();
		}
	}

	// 获取 加好友接口数据
	private void getInterfaceData(final String key) {
		// Clears any staged hits and shows the loading footer before the request starts.
		interfaceL.clear();
		tv_loadmore2.setText("正在加载...");
		pb_loading2.setVisibility(View.VISIBLE);
		// The page index is captured now, so the reply is applied as the page that was actually
		// requested.
		final int index = search_index;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The offset is search_index * 20: "0" for the first page, "20" for the second.
				// search_index and search_count are updated on the UI thread when the reply is
				// applied, and only for the text still in the search box.
				ChatSearchInfo chatSearchInfo = ChatInterfaceManager.SearchFriend(key, index * 20 + "", "20");
				// The reply object and its search info are used without null checks.
				final int count = chatSearchInfo.getSearchinfo().count;
				final List<TransmitInfo> hits = new ArrayList<TransmitInfo>();
				for (int i = 0; i < chatSearchInfo.getHits().size(); i++) {
					ChatSearchInfo.ChatSearchInfoUser chatSearchInfoUser = chatSearchInfo.getHits().get(i);
					TransmitInfo transmitInfo = new TransmitInfo();
					// substring(3) is applied to the imusername of each hit, the same way the
					// local contact search builds its ids.
					transmitInfo.id = chatSearchInfoUser.imusername.substring(3);
					transmitInfo.name = chatSearchInfoUser.nickname;
					transmitInfo.logoUrl = chatSearchInfoUser.logourl;
					transmitInfo.isGroup = "0";
					hits.add(transmitInfo);
				}
				// Results are applied on the UI thread, where et_search, the lists and the search
				// counters are also changed.
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The reply is dropped if the search text changed while the request was
						// running, so stale hits never mix with newer results.
						if (!key.equals(et_search.getText().toString())) {
							return;
						}
						search_index = index + 1;
						search_count = count;
						interfaceL.clear();
						interfaceL.addAll(hits);
						// dispatchMessage runs handleMessage immediately on this thread instead of
						// queueing the message, so the merge happens inside this Runnable.
						handler.dispatchMessage(handler.obtainMessage(INTERFACE));
					}
				});
			}
		}).start();
	}

	/**
	 * Binds recent chats to rows and, as the list's scroll listener, asks setChatList for the next
	 * page.
	 */
	class ChatListAdapter extends BaseListAdapter<Chat> implements AbsListView.OnScrollListener {

		public ChatListAdapter(Context context, List<Chat> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			Chat chat = mValues.get(position);
			String nickName = null;
			ViewHolder viewHolder;
			// View-holder pattern: the row's two views are looked up once and cached in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.zxchat_recent_chat_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				// Rows for which Tools.isChat is false are returned without being bound.
				if (!Tools.isChat(chat)) {
					return convertView;
				}

				// The photo URL is looked up for every row but used only for one-to-one chats;
				// groups get the fixed group icon.
				String photourl = imDbManager.getphotourlforchat(chat);
				if (Tools.isGroupChat(chat)) {
					ImageUtils.setImage(null, R.drawable.zxchat_qun_chat, viewHolder.iv_left_icon);
					ImChatGroup imChatGroup = imDbManager.getChatGroupByID(chat.houseid);
					if (imChatGroup != null) {
						nickName = imChatGroup.name;
					}
					if (StringUtils.isNullOrEmpty(nickName)) {
						nickName = "群聊";
					}
				} else {
					ImageUtils.setImage(photourl, R.drawable.zxchat_user_avater_default, viewHolder.iv_left_icon);
					nickName = "";
					if (StringUtils.isNullOrEmpty(nickName)) {
						nickName = imDbManager.getAllContact(chat.tousername).nickname;
					}
				}
				// Same naming rules as onItemListener: a form longer than 13 characters shows its
				// first 10 characters plus "...", and a nickname whose getCharCount exceeds 13 is
				// cut to 11 with getSubString.
				if (StringUtils.isNullOrEmpty(nickName)) {
					if (!StringUtils.isNullOrEmpty(StringUtils.deleteMH(chat.form)) && chat.form.length() > 13) {
						viewHolder.tv_name.setText(StringUtils.deleteMH(chat.form).substring(0, 10) + "...");
					} else if (!StringUtils.isNullOrEmpty(chat.form)) {
						viewHolder.tv_name.setText(StringUtils.deleteMH(chat.form));
					}
				} else {
					try {
						if (StringUtils.getCharCount(StringUtils.deleteMH(nickName)) > 13) {
							viewHolder.tv_name.setText(StringUtils.getSubString(StringUtils.deleteMH(nickName), 11, true));
						} else {
							viewHolder.tv_name.setText(StringUtils.deleteMH(nickName));
						}
					} catch (Exception e) {

					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}

			return convertView;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Paging is checked only when scrolling comes to rest.
			int first = lv.getFirstVisiblePosition();
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getChildCount also counts the footer view, so once it is on screen first +
					// count reaches getCount. Example: first 10, 11 children and 20 chats gives 21
					// >= 20.
					int count = lv.getChildCount();
					int total = getCount();
					if ((first + count) >= total) {
						// Another page is read only when the last visible row reaches the end and
						// the last page read was full, which setChatList marks by leaving the
						// load-more footer visible. A short page hides it, so nothing loads.
						if (loadmoreView.getVisibility() == View.VISIBLE) {
							try {
								setChatList();
							} catch (Exception e) {
							}
						}
					}
					break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	/**
	 * Holds the row's name and icon views, stored in the row's tag.
	 */
	public class ViewHolder {
		public TextView tv_name;
		public ImageView iv_left_icon;
	}

	private class TextListener implements TextWatcher {
		/**
		 * Text before the edit, used to skip the local rescan when only surrounding whitespace
		 * changed.
		 */
		private String s_before;

		public TextListener() {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			s_before = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each edit resets every result list and search_index, so remote paging starts again
			// at offset 0.
			groupList.clear();
			childList.clear();
			interfaceL.clear();
			search_index = 0;
			if (!StringUtils.isNullOrEmpty(s.toString().trim())) {
				searchResultListView.setVisibility(View.VISIBLE);
				ll_recent.setVisibility(View.GONE);
				// If only surrounding whitespace changed, the local results cleared above are not
				// rebuilt; only the remote fetch below refills the list.
				if (!StringUtils.equals(s.toString().trim(), s_before.trim())) {

					// 通讯录搜索结果
					for (ImContact imContact : contactList) {
						// Matching is a case-sensitive substring test with the untrimmed text: by
						// nickname when one exists, otherwise by imusername.
						if (!StringUtils.isNullOrEmpty(imContact.nickname)) {
							if (imContact.nickname.contains(s.toString())) {
								TransmitInfo transmitInfo = new TransmitInfo();
								transmitInfo.id = imContact.imusername.substring(3);
								transmitInfo.name = imContact.nickname;
								transmitInfo.logoUrl = imContact.LogoUrl;
								transmitInfo.isGroup = "0";
								childList.add(transmitInfo);
								groupList.add("通讯录");
							}
						} else {
							if (imContact.imusername.contains(s.toString())) {
								TransmitInfo transmitInfo = new TransmitInfo();
								transmitInfo.id = imContact.imusername.substring(3);
								transmitInfo.name = StringUtils.deleteMH(imContact.imusername);
								transmitInfo.logoUrl = imContact.LogoUrl;
								transmitInfo.isGroup = "0";
								childList.add(transmitInfo);
								groupList.add("通讯录");
							}
						}

					}
					// 群组搜索结果
					for (ImChatGroup chatGroup : chatGroupList) {
						if (chatGroup.name.contains(s.toString())) {
							TransmitInfo transmitInfo = new TransmitInfo();
							transmitInfo.id = chatGroup.serverid;
							transmitInfo.name = chatGroup.name;
							transmitInfo.logoUrl = chatGroup.potrait;
							transmitInfo.isGroup = "1";
							childList.add(transmitInfo);
							groupList.add("群组");
						}

					}
					// 上下级搜索结果
					for (TongshiBean myss : myssList) {
						if (myss.name.contains(s.toString())) {
							TransmitInfo transmitInfo = new TransmitInfo();
							transmitInfo.id = myss.id;
							transmitInfo.name = myss.name;
							transmitInfo.logoUrl = myss.imgUrl;
							transmitInfo.isGroup = "0";
							childList.add(transmitInfo);
							groupList.add("直接上下级");
						}
					}
					// 同事搜索结果
					for (TongshiBean tongshi : tongshiList) {
						if (tongshi.name.contains(s.toString())) {
							TransmitInfo transmitInfo = new TransmitInfo();
							transmitInfo.id = tongshi.id;
							transmitInfo.name = tongshi.name;
							transmitInfo.logoUrl = tongshi.imgUrl;
							transmitInfo.isGroup = "0";
							// Here the label is added before the item, which keeps the two lists
							// paired just as well.
							groupList.add("部门同事");
							childList.add(transmitInfo);
						}
					}
				}

				// The remote search runs on every non-empty edit, including edits that skipped the
				// local rescan.
				getInterfaceData(s.toString());
			} else {
				// Empty text hides the search list and its footer and shows the recent list again.
				footmore.setVisibility(View.GONE);
				searchResultListView.setVisibility(View.GONE);
				ll_recent.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	public void setChatList() {

		// Shows the footer in its loading state; the branches below hide it or reset its text.
		pb_loading.setVisibility(View.VISIBLE);
		tv_loadmore.setText("正在加载...");
		loadmoreView.setVisibility(View.VISIBLE);
		tv_nodata.setVisibility(View.GONE);
		// Contacts and groups are reloaded each time, and a new search adapter is bound to the
		// same groupList and childList objects.
		getFriendAndGroupList();
		searchAdapter = new ZhuanfaSearchAdapter(this, groupList, childList);
		searchResultListView.setAdapter(searchAdapter);
		// Reads page PAGE_INDEX from the database on the calling thread, which is the UI thread.
		ArrayList<Chat> list_temp = new ChatDbManager(this).getAllList(PAGE_INDEX);
		// The size is taken before filtering, so a full page stays "full" after rows are removed.
		// Example: 20 rows read and 3 removed leaves 17 shown with the footer still visible.
		int rawSize = null != list_temp ? list_temp.size() : 0;
		deleteNoChatItem(list_temp);
		lv.setVisibility(View.VISIBLE);
		if (null != list_temp) {

			// A page whose rows were all filtered out also counts as empty. On page 0 this shows
			// the no-data text; later pages just hide the footer.
			if (list_temp.size() == 0) {
				loadmoreView.setVisibility(View.GONE);
				if (PAGE_INDEX == 0) {
					list.clear();
					adapter.update(list);
					tv_nodata.setVisibility(View.VISIBLE);
					tv_nodata.setText("最近您没有联系任何人");
					lv.setVisibility(View.GONE);
				} else {
					pb_loading.setVisibility(View.GONE);
					tv_loadmore.setText("点击加载");
				}
			} else {
				if (rawSize < PAGE_SIZE) {
					loadmoreView.setVisibility(View.GONE);
				}
				// 将查询出来的最新聊天列表复制到当前列表
				if (PAGE_INDEX == 0) {
					if (null != list) {
						list.clear();
						list.addAll(list_temp);
					} else {
						list = new ArrayList<Chat>(list_temp);
					}
				} else {
					list.addAll(list_temp);
				}
				// A new adapter is bound after every page; the scroll listener set in initData
				// stays on the first adapter.
				adapter = new ChatListAdapter(this, list);

				lv.setAdapter(adapter);
				pb_loading.setVisibility(View.GONE);
				tv_loadmore.setText("点击加载");
				// Only a non-empty page advances the index, so an empty page is not skipped past.
				PAGE_INDEX++;
			}
		} else {
			loadmoreView.setVisibility(View.GONE);
			tv_nodata.setVisibility(View.VISIBLE);
			tv_nodata.setText("加载失败...点击屏幕重新加载");
		}
		// Ends the first-load state on every call, whichever branch ran.
		progressBar1.setVisibility(View.GONE);
		listScroll.setVisibility(View.VISIBLE);

	}

	private void deleteNoChatItem(ArrayList<Chat> list) {
		// Removing through the iterator lets rows be dropped while the list is being walked.
		Iterator<Chat> iterator = list.iterator();
		while (iterator.hasNext()) {
			Chat chat = iterator.next();
			// 除去最近聊天，非聊天的item
			if (!Tools.isChat(chat)) {
				iterator.remove();
			}
			// 退出群聊、被踢、删除群聊的 item
			if (chat.command.equals("exitgroup_ret") || chat.command.equals("kick_ret") || chat.command.equals("deletegroup_ret")) {
				iterator.remove();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 真正发送消息的地方，相关socket操作
	 * 
	 * @param c
	 * @param size
	 */
	public void sendMessage(final Chat c, final int size) {
		// The map is sent as JSON through the service's client, and any exception from the send is
		// ignored. Success is judged only by the later database check.
		HashMap<String, String> map = assembleChatMap(c);
		try {
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e1) {
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The watcher waits 10 seconds. It keeps running after the activity finishes,
					// because each send path calls finish right after sendMessage.
					Thread.sleep(10000);
				} catch (Exception e) {
				}
				// If the row stored under this messagekey is still reported as failed, the message
				// is marked with falg "2" and put back into list at the given row index. An index
				// out of range is ignored, and the handler shows the failure toast.
				if (chatManager.isFail(c.messagekey)) {
					c.falg = "2";// 标记为发送失败
					try {
						list.set(size, c);
					} catch (Exception e) {
					}
					handler.sendEmptyMessage(C_SEND_FAIL);
				}
			}
		}).start();
	}

	/**
	 * Created in initData; used by the row binding, the name lookups, the contact inserts and
	 * getFriendAndGroupList.
	 */
	private ImDbManager imDbManager;

	public void getFriendAndGroupList() {
		// Replaces both lists that TextListener searches; called from setChatList.
		contactList = imDbManager.getListContact();
		chatGroupList = imDbManager.getListChatGroup();
	}

	private void showSendDialog(final TransmitInfo transmitInfo, final int position) {
		// Reads the screen width again here instead of using the field set in initData; the dialog
		// width is 4/5 of it.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		View dialogView = LayoutInflater.from(this).inflate(R.layout.zxchat_dialog_send_confirm, null);
		final Button confirmBtn = (Button) dialogView.findViewById(R.id.dialog_confirm_btn);
		final Button cancelBtn = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);
		TextView sendtoTV = (TextView) dialogView.findViewById(R.id.send_to_user);
		sendtoTV.setText(transmitInfo.name);

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = screenWidth * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(dialogView);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before sending starts.
				dialog.dismiss();
				// Same choice as the other dialog, written the other way round: the picture path
				// runs when there is an image path or no forwarded text, with no chat record and
				// no file command. Everything else goes to text.
				if ((!StringUtils.isNullOrEmpty(imgPath) || (StringUtils.isNullOrEmpty(imgPath) && StringUtils.isNullOrEmpty(transmitMessage)))
						&& StringUtils.isNullOrEmpty(recordMessage) && !"file".equals(command) && !"group_file".equals(command)) {
					sendPicMessage(transmitInfo, position);
				} else {
					sendTextMessage(transmitInfo, position);
				}

			}
		});

	}

	public void sendTextMessage(TransmitInfo transmitInfo, int position) {
		UtilsLog.e("forward", "发送文字");
		Chat sendtextChat = new Chat();
		// isGroup "0" means one-to-one: the recipient is getImUserType() + id, and user_key is own
		// imusername + "_" + that recipient + "chat_". For a group the id goes into houseid and
		// user_key is imusername + "_" + id + "chat_".
		if (transmitInfo.isGroup.equals("0")) {
			sendtextChat.sendto = ChatInit.getImUserType() + transmitInfo.id;
			sendtextChat.command = "chat";
			sendtextChat.user_key = ChatInit.getImusername() + "_" + ChatInit.getImUserType() + transmitInfo.id + "chat_";
		} else {
			// Setting houseid is what makes forTextGroupChat add the "group_" prefix and empty
			// sendto later.
			sendtextChat.houseid = transmitInfo.id;
			sendtextChat.housetitle = transmitInfo.name;
			sendtextChat.sendto = transmitInfo.id;
			sendtextChat.command = "chat";
			sendtextChat.user_key = ChatInit.getImusername() + "_" + transmitInfo.id + "chat_";
		}
		sendtextChat.form = ChatInit.getImusername();
		sendtextChat.username = ChatInit.getImusername();
		// tousername is set to getImUserType() + id for groups as well.
		sendtextChat.tousername = ChatInit.getImUserType() + transmitInfo.id;

		sendtextChat.message = transmitMessage;
		sendtextChat.type = "agent";
		sendtextChat.clienttype = "phone";
		sendtextChat.sendtime = Tools.getDate();
		sendtextChat.messagetime = sendtextChat.sendtime;
		sendtextChat.datetime = Tools.getDateTime(sendtextChat.sendtime);
		sendtextChat.state = "0";

		sendtextChat.newcount = 0;
		sendtextChat.isComMsg = 0;
		sendtextChat.agentname = ChatInit.getNickname();
		sendtextChat.agentId = ChatInit.getUserInfo().soufunid;
		sendtextChat.agentcity = ChatInit.getUserInfo().cityname;

		sendtextChat.messagekey = UUID.randomUUID().toString();
		sendtextChat.falg = "0";
		sendtextChat.isdraft = 0;
		sendtextChat.dataname = "";
		sendtextChat.messagetype = "";
		if (!StringUtils.isNullOrEmpty(recordMessage)) {
			sendtextChat.command = "batchchat";
			sendtextChat.message = recordMessage;
		}
		// Both file commands start as "file"; forTextGroupChat turns that into "group_file" when
		// houseid is set.
		if ("file".equals(command) || "group_file".equals(command)) {
			sendtextChat.command = "file";
			sendtextChat.message = latlng;
			sendtextChat.msgContent = msgContent;
		}
		forTextGroupChat(sendtextChat, sendtextChat.houseid);
		if ("callAgent".equals(sendtextChat.housetype) && StringUtils.isNullOrEmpty(sendtextChat.business_id)) {
			sendtextChat.housetype = "";
		}
		if (!StringUtils.isNullOrEmpty(transmitMsgContent)) {
			sendtextChat.msgContent = transmitMsgContent; // 将msgContent替换为要发送的内容
		}
		// Stored before sending, so sendMessage's later isFail check can find it by messagekey.
		chatManager.insert(sendtextChat);

		// A one-to-one recipient who is not yet in "我的好友" is saved as a contact, with the same id
		// used for name, imusername, SolvivoId and SolvivoName. Group recipients are checked but
		// never inserted.
		if (!imDbManager.isMyContact(ChatInit.getImUserType() + transmitInfo.id, "我的好友")) {
			if (transmitInfo.isGroup.equals("0")) {// 单次聊天插入我的好友列表
				ChatLog.e("我的好友name=" + transmitInfo.name + " id=" + ChatInit.getImUserType() + transmitInfo.id);
				ImContact imContact = new ImContact();
				imContact.name = ChatInit.getImUserType() + transmitInfo.id;
				imContact.imusername = ChatInit.getImUserType() + transmitInfo.id;
				imContact.usertype = ChatInit.getImType();
				imContact.SolvivoId = transmitInfo.id;
				imContact.SolvivoName = transmitInfo.id;
				imContact.username = ChatInit.getImusername();
				imContact.nickname = transmitInfo.name;
				imContact.potrait = transmitInfo.logoUrl;
				imContact.LogoUrl = transmitInfo.logoUrl;
				imContact.isdelete = "0";
				imDbManager.insertContact(imContact);
			}
		}

		sendMessage(sendtextChat, position);

		// The swap happens after sendMessage has built the outgoing map, so the sent message keeps
		// the original direction.
		sendtextChat.form = ChatInit.getImUserType() + transmitInfo.id;
		sendtextChat.sendto = ChatInit.getImusername();

		Intent intent = new Intent();
		intent.setClass(this, ChatActivity.class);
		intent.putExtra("message", sendtextChat);
		intent.putExtra("sendtowhere", sendtextChat.form);
		intent.putExtra("fromwhere", sendtextChat.sendto);

		finish();
	}

	/**
	 * 发送图片或位置
	 * 
	 * @param transmitInfo
	 */
	public void sendPicMessage(TransmitInfo transmitInfo, int position) {
		UtilsLog.e("forward", "发送图片");
		Chat sendChat = new Chat();

		sendChat.dataname = imgPath;

		// The command is chosen directly, with the "group_" prefix for groups, instead of going
		// through forGroupChat; for groups sendto keeps the group id.
		if (transmitInfo.isGroup.equals("0")) {
			sendChat.sendto = ChatInit.getImUserType() + transmitInfo.id;
			if ("group_location".equals(command) || "location".equals(command)) {
				sendChat.command = "location";
			} else {
				sendChat.command = "img";
			}
			sendChat.user_key = ChatInit.getImusername() + "_" + ChatInit.getImUserType() + transmitInfo.id + "chat_";
		} else {
			sendChat.houseid = transmitInfo.id;
			sendChat.housetitle = transmitInfo.name;
			sendChat.sendto = transmitInfo.id;
			if ("group_location".equals(command) || "location".equals(command)) {
				sendChat.command = "group_location";
			} else {
				sendChat.command = "group_img";
			}
			sendChat.user_key = ChatInit.getImusername() + "_" + transmitInfo.id + "chat_";
		}

		if ("group_location".equals(command) || "location".equals(command)) {
			sendChat.messagetype = "locationMessage";
		} else {
			sendChat.messagetype = "imgMessage";
		}
		sendChat.form = ChatInit.getImusername();
		sendChat.username = ChatInit.getImusername();
		sendChat.tousername = ChatInit.getImUserType() + transmitInfo.id;

		// Only location messages carry latlng as the body; image messages send an empty body and
		// the image path in dataname.
		sendChat.message = ("group_location".equals(command) || "location".equals(command)) ? latlng : "";
		sendChat.type = "agent";
		sendChat.clienttype = "phone";
		sendChat.sendtime = Tools.getDate();
		sendChat.messagetime = Tools.getDate();
		sendChat.datetime = Tools.getDateTime(Tools.getDate());
		sendChat.state = "0";

		sendChat.newcount = 0;
		sendChat.isComMsg = 0;
		sendChat.agentname = ChatInit.getNickname();
		sendChat.agentId = ChatInit.getUserInfo().soufunid;
		sendChat.agentcity = ChatInit.getUserInfo().cityname;
		if (msgContent != null) {
			sendChat.msgContent = msgContent;
		} else {
			sendChat.msgContent = "";
		}
		sendChat.messagekey = UUID.randomUUID().toString();
		sendChat.falg = "0";

		sendChat.dataname = imgPath;
		// falg ends as an empty string on this path, replacing the "0" set just above.
		sendChat.falg = "";
		sendChat.isdraft = 0;

		// Stored before sending, so sendMessage's failure check can find it by messagekey.
		chatManager.insert(sendChat);

		// Same contact-saving rule as the text path: only one-to-one recipients not already in
		// "我的好友" are added.
		if (!imDbManager.isMyContact(ChatInit.getImUserType() + transmitInfo.id, "我的好友")) {
			if (transmitInfo.isGroup.equals("0")) {// 单次聊天插入我的好友列表
				ChatLog.e("我的好友name=" + transmitInfo.name + " id=" + ChatInit.getImUserType() + transmitInfo.id);
				ImContact imContact = new ImContact();
				imContact.name = ChatInit.getImUserType() + transmitInfo.id;
				imContact.imusername = ChatInit.getImUserType() + transmitInfo.id;
				imContact.usertype = ChatInit.getImType();
				imContact.SolvivoId = transmitInfo.id;
				imContact.SolvivoName = transmitInfo.id;
				imContact.username = ChatInit.getImusername();
				imContact.nickname = transmitInfo.name;
				imContact.potrait = transmitInfo.logoUrl;
				imContact.LogoUrl = transmitInfo.logoUrl;
				imContact.isdelete = "0";
				imDbManager.insertContact(imContact);
			}
		}
		// The watcher thread started here keeps running after finish below.
		sendMessage(sendChat, position);

		// form and sendto are swapped after the message has already been sent.
		sendChat.form = ChatInit.getImUserType() + transmitInfo.id;
		sendChat.sendto = ChatInit.getImusername();

		Intent intent = new Intent();
		intent.setClass(this, ChatActivity.class);
		intent.putExtra("message", sendChat);
		intent.putExtra("sendtowhere", sendChat.form);
		intent.putExtra("fromwhere", sendChat.sendto);
		intent.putExtra("latlng", latlng);

		finish();
	}
}
