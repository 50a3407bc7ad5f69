/*
 * Runs one conversation screen, single or group, keyed by user_key so that database reads,
 * read-state updates and incoming messages all refer to the same conversation. Messages are built
 * by newChat, stored through ChatDbManager, added to the in-memory list shown by
 * ChatMsgViewAdapter and sent as JSON over ZXChat_ChatService.client. Images and locations are
 * stored first and sent only from onPostBack once their upload finishes. Incoming messages arrive
 * through the ChatMessageManager observer in update, and pages opened for pictures, files, cards,
 * reminders and downloads report back through onActivityResult.
 */
package com.solvivo.zxchat.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.zxchat.adapter.ChatMsgViewAdapter;
import com.solvivo.zxchat.adapter.MessageTypeMoreAdapter;
import com.solvivo.zxchat.adapter.MessageTypeMoreAdapter.MessageTypeMore;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.ChatFileCacheManager;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ChatFile;
import com.solvivo.zxchat.entity.ChatLocation;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.entity.PhoneFileInfo;
import com.solvivo.zxchat.fileoption.FilePostDown;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 聊天页：单聊（form 为对方的聊天用户名）或群聊（group_id 为群号）。
 * 显示本地数据库中的会话，经长连接发送文字、图片、位置、文件、名片，收到新消息时刷新，
 * 并处理所打开页面（选图、位置、文件、名片、@人、转发、群设置）的结果。
 */
public class ChatActivity extends BaseActivity implements Observer, FileBackDataI,
		ChatMsgViewAdapter.OnChatItemListener {

	private static final String TAG = "ChatActivity";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the transmit
	 * and detail results have no case there, so they pass through with no effect.
	 */
	private static final int REQUEST_ALBUM = 101;
	private static final int REQUEST_CAMERA = 102;
	private static final int REQUEST_LOCATION = 103;
	private static final int REQUEST_FILE = 104;
	private static final int REQUEST_CARD = 105;
	private static final int REQUEST_REMIND = 106;
	private static final int REQUEST_TRANSMIT = 107;
	private static final int REQUEST_DETAIL = 108;
	private static final int REQUEST_DOWNLOAD = 109;

	/**
	 * Type values carried by the MessageTypeMore grid items and switched on in onMoreClick.
	 */
	private static final int MORE_ALBUM = 0;
	private static final int MORE_CAMERA = 1;
	private static final int MORE_LOCATION = 2;
	private static final int MORE_FILE = 3;
	private static final int MORE_CARD = 4;

	/** 发出后10秒仍未收到服务器回执则标记为发送失败 */
	private static final long SEND_TIMEOUT = 10000;

	private ChatDbManager chatDbManager;
	private ImDbManager imDbManager;
	private ListView lv_chat;
	private EditText et_content;
	private TextView tv_header_middle;
	private GridView gv_more;
	private ChatMsgViewAdapter adapter;
	/**
	 * Shared with the adapter, which reads it directly, so each change here is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Chat> list = new ArrayList<Chat>();
	/**
	 * Runs the send timeouts on the main thread; onDestroy clears it so no timeout touches a
	 * closed page.
	 */
	private Handler handler = new Handler();
	private Gson gson = new Gson();

	/** 群号，单聊时为空 */
	private String groupId;
	/** 单聊对方的聊天用户名，如 oa:zhangsan */
	private String tousername;
	/**
	 * Conversation key built in initData from the user's own name and the peer or group; it is
	 * used for database queries and read-state updates and to filter incoming messages.
	 */
	private String user_key;
	private String myName;
	/**
	 * Target file for a camera shot, chosen before the camera opens and checked when its result
	 * returns.
	 */
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView is used instead of setView, so baseLayout stays null and initView wires
		// the header ids itself.
		setContentView(R.layout.zxchat_chat);
		mContext = this;
		chatDbManager = new ChatDbManager(this);
		imDbManager = new ImDbManager(this);
		myName = ChatInit.getImusername();
		initView();
		initData(getIntent());
		// Registered once here and removed in onDestroy; onNewIntent reuses the same registration.
		ChatManager.getInstance().getChatMsgManager().addObserver(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the new conversation, and initData switches
		// groupId, tousername, user_key and the title before reloading.
		setIntent(intent);
		initData(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FilePostDown.currentChatActivity = this;
		// Marks this conversation read each time the page comes to the front, not only when it is
		// created.
		chatDbManager.updateState(user_key);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FilePostDown.currentChatActivity = new android.app.Activity();
	}

	@Override
	protected void onDestroy() {
		// Removing the observer stops update from posting to a destroyed activity; clearing the
		// handler drops pending send timeouts.
		ChatManager.getInstance().getChatMsgManager().deleteObserver(this);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		tv_header_middle = (TextView) findViewById(R.id.tv_header_middle);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_content = (EditText) findViewById(R.id.et_chat_content);
		gv_more = (GridView) findViewById(R.id.gv_message_type_more);
		findViewById(R.id.ll_header_left).setOnClickListener(this);
		findViewById(R.id.ll_header_right).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.ib_chat_add).setOnClickListener(this);
		et_content.setOnClickListener(this);
		et_content.addTextChangedListener(new TextWatcher() {
			// count == 1 means exactly one character was inserted, so typing @ opens the picker
			// while pasting text that contains @ does not.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 群聊中输入@时选择要提醒的人
				if (isGroup() && count == 1 && s.charAt(start) == '@') {
					Intent intent = new Intent(mContext, ChatSelectRemindList.class);
					intent.putExtra("serverid", groupId);
					startActivityForResult(intent, REQUEST_REMIND);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ArrayList<MessageTypeMore> more = new ArrayList<MessageTypeMore>();
		more.add(new MessageTypeMore(MORE_ALBUM, "图片", R.drawable.zxchat_chat_more_pic));
		more.add(new MessageTypeMore(MORE_CAMERA, "拍照", R.drawable.zxchat_chat_more_camera));
		more.add(new MessageTypeMore(MORE_LOCATION, "位置", R.drawable.zxchat_chat_more_location));
		more.add(new MessageTypeMore(MORE_FILE, "文件", R.drawable.zxchat_chat_more_file));
		more.add(new MessageTypeMore(MORE_CARD, "名片", R.drawable.zxchat_chat_more_card));
		gv_more.setAdapter(new MessageTypeMoreAdapter(more, this));
		gv_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hides the grid before acting, so it is closed when the opened page returns.
				gv_more.setVisibility(View.GONE);
				onMoreClick(((MessageTypeMore) parent.getItemAtPosition(position)).type);
			}
		});

		adapter = new ChatMsgViewAdapter(this, list, this, this);
		lv_chat.setAdapter(adapter);
	}

	/** 由 intent 确定会话：群聊 group_id（可带 group_name），单聊 form */
	private void initData(Intent intent) {
		groupId = intent.getStringExtra("group_id");
		String title;
		if (!StringUtils.isNullOrEmpty(groupId)) {
			// Clearing tousername matters when onNewIntent switches from a single chat to a group
			// chat.
			tousername = null;
			// E.g. own name oa:a and group 88 give oa:a_88chat_; a single chat with oa:b gives
			// oa:a_oa:bchat_.
			user_key = myName + "_" + groupId + "chat_";
			title = intent.getStringExtra("group_name");
			if (StringUtils.isNullOrEmpty(title)) {
				ImChatGroup group = imDbManager.getChatGroupByID(groupId);
				// Falls back to the stored group name, then to the fixed title 群聊.
				title = group != null && !StringUtils.isNullOrEmpty(group.name) ? group.name : "群聊";
			}
		} else {
			tousername = intent.getStringExtra("form");
			user_key = myName + "_" + tousername + "chat_";
			ImContact contact = imDbManager.getAllContact(tousername);
			// The title prefers the contact's nickname, then its SolvivoName field, then the
			// username passed through StringUtils.deleteMH.
			if (contact != null && !StringUtils.isNullOrEmpty(contact.nickname)) {
				title = contact.nickname;
			} else if (contact != null && !StringUtils.isNullOrEmpty(contact.SolvivoName)) {
				title = contact.SolvivoName;
			} else {
				title = StringUtils.deleteMH(tousername);
			}
		}
		tv_header_middle.setText(title);
		loadMessages();
	}

	/** 从数据库读取本会话最近的消息，并清零未读数 */
	private void loadMessages() {
		list.clear();
		list.addAll(chatDbManager.getChatList(user_key, Long.MAX_VALUE));
		chatDbManager.updateState(user_key);
		adapter.notifyDataSetChanged();
		// Scrolls to the last row of the list.
		lv_chat.setSelection(list.size() - 1);
	}

	private boolean isGroup() {
		return !StringUtils.isNullOrEmpty(groupId);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Header ids are handled here because baseLayout is null on this page, so
		// BaseActivity.onClick returns early.
		switch (v.getId()) {
		case R.id.ll_header_left:
			finish();
			break;
		case R.id.ll_header_right:
			toDetail();
			break;
		case R.id.btn_send:
			String text = et_content.getText().toString();
			// Only the check trims; the text is sent as typed, leading and trailing spaces
			// included.
			if (StringUtils.isNullOrEmpty(text.trim())) {
				Utils.toast(mContext, "不能发送空白消息");
				return;
			}
			et_content.setText("");
			Chat chat = newChat("chat", text);
			saveAndSend(chat);
			break;
		case R.id.ib_chat_add:
			// The + button toggles the extra-types grid, and tapping the input closes it.
			gv_more.setVisibility(gv_more.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.et_chat_content:
			gv_more.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/** 群聊打开群设置，单聊打开对方资料 */
	private void toDetail() {
		Intent intent;
		if (isGroup()) {
			intent = new Intent(mContext, ChatGroupDetailActivity.class);
			intent.putExtra("serverid", groupId);
			intent.putExtra("user_key", user_key);
		} else {
			intent = new Intent(mContext, ChatUserDetailAgentActivity.class);
			intent.putExtra(ChatUserDetailAgentActivity.INTENT_AGENTNAME, tousername);
		}
		startActivityForResult(intent, REQUEST_DETAIL);
	}

	private void onMoreClick(int type) {
		Intent intent;
		switch (type) {
		case MORE_ALBUM:
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_ALBUM);
			break;
		case MORE_CAMERA:
			// The file name is made before launching the camera, which writes the picture to that
			// path through EXTRA_OUTPUT.
			cameraFile = new File(ChatFileCacheManager.getInstance().getSavePicPath(),
					ChatFileCacheManager.getInstance().createImgFile());
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(intent, REQUEST_CAMERA);
			break;
		case MORE_LOCATION:
			startActivityForResult(new Intent(mContext, LBSSendActivity.class), REQUEST_LOCATION);
			break;
		case MORE_FILE:
			startActivityForResult(new Intent(mContext, ChatFileUploadActivity.class), REQUEST_FILE);
			break;
		case MORE_CARD:
			intent = new Intent(mContext, SelectCumstomerActivity.class);
			intent.putExtra("flagCard", "flagCard");
			startActivityForResult(intent, REQUEST_CARD);
			break;
		default:
			break;
		}
	}

	/** 组装一条自己发出的消息；群聊时命令加 group_ 前缀，群号放在 houseid */
	private Chat newChat(String command, String message) {
		Chat c = new Chat();
		// Group and single chats differ in five fields: a group text has command group_chat, an
		// empty sendto and the group id in both tousername and houseid, while a single text has
		// command chat and the peer in sendto and tousername.
		c.command = isGroup() ? "group_" + command : command;
		c.form = myName;
		c.sendto = isGroup() ? "" : tousername;
		c.username = myName;
		c.tousername = isGroup() ? groupId : tousername;
		c.houseid = isGroup() ? groupId : "";
		c.message = message;
		c.msgContent = "";
		c.type = ChatInit.getImType();
		c.clienttype = "phone";
		c.sendtime = Tools.getDate();
		c.messagetime = c.sendtime;
		c.datetime = Tools.getDateTime(c.sendtime);
		c.state = "0";
		c.user_key = user_key;
		c.newcount = 0;
		// isComMsg 0 marks the message as the user's own, which onPostBack and onHeadClick check.
		c.isComMsg = 0;
		c.agentname = ChatInit.getNickname();
		c.agentId = ChatInit.getUserInfo().soufunid;
		c.agentcity = ChatInit.getUserInfo().cityname;
		c.realsendto = ChatInit.getUserInfo().username;
		// A random UUID is the message's identity for database updates, the send timeout check,
		// list de-duplication and deletion.
		c.messagekey = UUID.randomUUID().toString();
		c.falg = "0";
		c.isdraft = 0;
		c.dataname = "";
		return c;
	}

	/** 存入数据库、加入列表并经长连接发出 */
	private void saveAndSend(Chat chat) {
		// Inserting before sending puts the row keyed by messagekey in place for the timeout check
		// and later state updates.
		chatDbManager.insert(chat);
		addToList(chat);
		send(chat);
	}

	private void addToList(Chat chat) {
		list.add(chat);
		adapter.notifyDataSetChanged();
		lv_chat.setSelection(list.size() - 1);
	}

	/** 发出消息；服务器回执 messagekey 后数据库中标记为已发送，10秒内未回执标记为失败 */
	private void send(final Chat chat) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", chat.command);
		map.put("form", chat.form);
		map.put("sendto", chat.sendto);
		map.put("clienttype", chat.clienttype);
		map.put("message", chat.message);
		map.put("type", chat.type);
		map.put("messagekey", chat.messagekey);
		map.put("agentname", chat.agentname);
		// houseid is sent only for group chats and msgContent only when non-empty, so single text
		// messages carry neither.
		if (isGroup()) {
			map.put("houseid", chat.houseid);
		}
		if (!StringUtils.isNullOrEmpty(chat.msgContent)) {
			map.put("msgContent", chat.msgContent);
		}
		try {
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
			// A send error is only logged; the timeout below is still scheduled and settles the
			// flag from the database.
			UtilsLog.e(TAG, "发送失败" + e);
		}
		// The runnable changes only the in-memory chat; whatever chatDbManager.isFail reports for
		// the key after 10 s chooses falg 2 or 1.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (chatDbManager.isFail(chat.messagekey)) {
					chat.falg = "2";
				} else {
					chat.falg = "1";
				}
				adapter.notifyDataSetChanged();
			}
		}, SEND_TIMEOUT);
	}

	/** 收到本会话的新消息（长连接服务通知）时加入列表并标记已读 */
	@Override
	public void update(Observable observable, final Object data) {
		// Notifications that are not Chat objects, or that belong to another conversation, are
		// ignored.
		if (!(data instanceof Chat)) {
			return;
		}
		final Chat chat = (Chat) data;
		if (!user_key.equals(chat.user_key)) {
			return;
		}
		// Observable calls update on the notifying thread, so list changes are moved to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				chatDbManager.updateState(user_key);
				// Commands whose base ends in _ret, and chat_recall_ret itself, reload the whole
				// list instead of appending.
				if (ChatMsgViewAdapter.getBaseCommand(chat.command).endsWith("_ret")
						|| "chat_recall_ret".equals(chat.command)) {
					// 群通知、撤回等会改写已有记录，重新读取
					loadMessages();
				} else if (!isShown(chat)) {
					// Messages already in the list by messagekey, such as those loaded when the
					// page opened, are not added twice; a message without a key is always added.
					addToList(chat);
				}
			}
		});
	}

	/** 列表中已有这条消息（打开页面时已从数据库读出） */
	private boolean isShown(Chat chat) {
		for (Chat c : list) {
			if (!StringUtils.isNullOrEmpty(chat.messagekey) && chat.messagekey.equals(c.messagekey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 图片上传（自己发的，result 为图片地址）或下载（收到的，result 为本地路径）的回调；object 为该条消息，
	 * 视频下载时为该行的 ViewHolder
	 */
	@Override
	public void onPostBack(String result, boolean isSuccess, Object object) {
		// Video downloads pass the row's ViewHolder, so its chat is taken out before the type
		// check.
		if (object instanceof ChatMsgViewAdapter.ViewHolder) {
			object = ((ChatMsgViewAdapter.ViewHolder) object).chat;
		}
		if (!(object instanceof Chat)) {
			return;
		}
		Chat chat = (Chat) object;
		// Received messages only record the downloaded local path in dataname, or the text fail,
		// and are never resent.
		if (chat.isComMsg != null && chat.isComMsg == 1) {
			if (isSuccess) {
				chat.dataname = result;
				chatDbManager.setDataNameIsNotNull(chat._id, result);
			} else {
				chat.dataname = "fail";
			}
			adapter.notifyDataSetChanged();
			return;
		}
		// A failed upload marks an own message with falg 2 in memory and in the database, and
		// nothing is sent.
		if (!isSuccess) {
			chat.falg = "2";
			chatDbManager.upddateSendState(chat.messagekey, "2");
			adapter.notifyDataSetChanged();
			return;
		}
		// For a location, the uploaded map image URL goes into the pic field of msgContent; for
		// other types the URL replaces message, so the receiver gets the URL instead of the local
		// path.
		if (ChatMsgViewAdapter.getBaseCommand(chat.command).equals("location")) {
			ChatLocation location = gson.fromJson(chat.msgContent, ChatLocation.class);
			location.pic = result;
			chat.msgContent = gson.toJson(location);
			chatDbManager.updateMsgContent(chat, chat.msgContent);
		} else {
			chat.message = result;
			chatDbManager.updateChatColum(chat.messagekey, "message", result);
		}
		chat.falg = "0";
		chatDbManager.upddateSendState(chat.messagekey, "0");
		// Sending only now means an image or location goes out once, after its upload succeeds.
		send(chat);
	}

	/** 发送本地图片：先显示，上传由消息列表在绑定时发起，上传完成后在 onPostBack 中发出 */
	private void sendImage(String path) {
		Chat chat = newChat("img", "");
		chat.dataname = path;
		// An empty falg and no send call leave the message waiting for its upload.
		chat.falg = "";
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Only the bounds are decoded, e.g. an 800×600 image gives {"size":"800*600"}; a file that
		// cannot be decoded gives -1*-1.
		chat.msgContent = "{\"size\":\"" + options.outWidth + "*" + options.outHeight + "\"}";
		chatDbManager.insert(chat);
		addToList(chat);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_ALBUM:
			if (data != null && data.getData() != null) {
				// copyToCache returns null when no readable file could be found or copied, and
				// then nothing is sent.
				String path = copyToCache(data.getData());
				if (path != null) {
					sendImage(path);
				}
			}
			break;
		case REQUEST_CAMERA:
			if (cameraFile != null && cameraFile.exists()) {
				sendImage(cameraFile.getAbsolutePath());
			}
			break;
		case REQUEST_LOCATION:
			// latlng 为“经度;纬度”，title 为“名称;地址”，img 为地图截图
			Chat location = newChat("location", data.getStringExtra("latlng"));
			// Like an image, the location is stored and listed but sent only from onPostBack after
			// the map image upload; message holds the latlng extra.
			location.dataname = data.getStringExtra("img");
			location.falg = "";
			location.msgContent = gson.toJson(new ChatLocation(data.getStringExtra("latlng"), "",
					data.getStringExtra("title"), data.getStringExtra("mylocation")));
			chatDbManager.insert(location);
			addToList(location);
			break;
		case REQUEST_FILE:
			@SuppressWarnings("unchecked")
			ArrayList<PhoneFileInfo> files = (ArrayList<PhoneFileInfo>) data.getSerializableExtra("list");
			if (files != null) {
				for (PhoneFileInfo info : files) {
					// Each chosen file becomes its own message, sent at once with the local path
					// as message and the name and size in msgContent.
					Chat file = newChat("file", info.getPath());
					file.msgContent = gson.toJson(new ChatFile(info.getFileName(), info.getSize()));
					saveAndSend(file);
				}
			}
			break;
		case REQUEST_CARD:
			ImContact contact = (ImContact) data.getSerializableExtra("cardSend");
			if (contact != null) {
				saveAndSend(newChat("card", getCardMessage(contact)));
			}
			break;
		case REQUEST_REMIND:
			// The picked nickname and a space are appended after the @ that opened the picker.
			et_content.append(data.getStringExtra("remindresult_nickname") + " ");
			break;
		case REQUEST_DOWNLOAD:
			Chat downloaded = (Chat) data.getSerializableExtra("chat");
			if (downloaded != null) {
				// Records the downloaded state for the message the download page returns, matched
				// by messagekey.
				chatDbManager.updateFileDownloadState(downloaded.messagekey);
			}
			break;
		default:
			break;
		}
	}

	/** 名片消息：被推荐人的用户名、昵称、头像、部门 */
	private String getCardMessage(ImContact contact) {
		// org.json drops a key whose value is null, so a contact without LogoUrl or OrgName yields
		// a card without that key; any JSON error is swallowed, and the fields added so far are
		// returned.
		JSONObject json = new JSONObject();
		try {
			json.put("username", contact.name);
			json.put("nickname", StringUtils.isNullOrEmpty(contact.nickname) ? StringUtils.deleteMH(contact.name)
					: contact.nickname);
			json.put("LogoUrl", contact.LogoUrl);
			json.put("OrgName", contact.OrgName);
		} catch (Exception e) {
		}
		return json.toString();
	}

	/** 相册返回的图片复制到聊天图片目录 */
	private String copyToCache(Uri uri) {
		String path = null;
		Cursor cursor = null;
		try {
			// First tries the file path that MediaStore records for the picked image.
			cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// An existing file at that path is returned as is, without copying.
		if (path != null && new File(path).exists()) {
			return path;
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			// Otherwise the content stream is copied in 4 KB chunks to a new file in the
			// small-image directory.
			File file = new File(ChatFileCacheManager.getInstance().getSmallImgPath(),
					ChatFileCacheManager.getInstance().createImgFile());
			is = getContentResolver().openInputStream(uri);
			os = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			is.close();
			os.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			UtilsLog.e(TAG, "读取图片失败" + e);
			// Any failure returns null, and the finally block closes whichever streams were
			// opened.
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e2) {
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	/** 点击消息：图片看大图，位置看地图，文件下载打开，名片看资料，聊天记录看详情 */
	@Override
	public void onContentClick(Chat chat, int position) {
		String command = ChatMsgViewAdapter.getBaseCommand(chat.command);
		Intent intent;
		if ("img".equals(command)) {
			intent = new Intent(mContext, ChatSpaceImageDetailActivity.class);
			ArrayList<String> paths = new ArrayList<String>();
			int index = 0;
			// Collects every image in list order and finds the tapped one by identity, e.g. a list
			// of [text, img A, text, img B] tapped on B gives paths [A, B] and position 1.
			for (Chat c : list) {
				if ("img".equals(ChatMsgViewAdapter.getBaseCommand(c.command))) {
					if (c == chat) {
						index = paths.size();
					}
					paths.add(c.dataname);
				}
			}
			intent.putStringArrayListExtra("path", paths);
			intent.putExtra("position", index);
			intent.putExtra("picUrl", chat.message);
			intent.putExtra("msgContent", chat.msgContent);
			intent.putExtra("user_key", user_key);
			startActivity(intent);
		} else if ("location".equals(command)) {
			intent = new Intent(mContext, LBSShowActivity.class);
			ChatLocation location = gson.fromJson(chat.msgContent, ChatLocation.class);
			intent.putExtra("latlng", chat.message);
			// A null parse result leaves pic and title empty rather than failing.
			intent.putExtra("pic", location == null ? "" : location.pic);
			intent.putExtra("title", location == null ? "" : location.title);
			intent.putExtra("command", chat.command);
			intent.putExtra("msgContent", chat.msgContent);
			startActivity(intent);
		} else if ("file".equals(command)) {
			ChatFile file = gson.fromJson(chat.msgContent, ChatFile.class);
			intent = new Intent(mContext, ChatDownLoadFileActivity.class);
			intent.putExtra("filename", file.getFilename());
			intent.putExtra("url", chat.message);
			intent.putExtra("size", file.getSize());
			intent.putExtra("mimetype", "");
			intent.putExtra("chat", chat);
			// Started for a result so that REQUEST_DOWNLOAD can record the download in the
			// database.
			startActivityForResult(intent, REQUEST_DOWNLOAD);
		} else if ("card".equals(command)) {
			try {
				intent = new Intent(mContext, ChatUserDetailAgentActivity.class);
				// The card's username comes from the JSON in message; if it cannot be parsed,
				// nothing opens.
				intent.putExtra(ChatUserDetailAgentActivity.INTENT_AGENTNAME,
						new JSONObject(chat.message).getString("username"));
				startActivity(intent);
			} catch (Exception e) {
			}
		} else if ("batchchat".equals(command)) {
			intent = new Intent(mContext, ChatRecordDetailActivity.class);
			intent.putExtra("recordmessage", chat.message);
			intent.putExtra("isGroup", isGroup());
			intent.putExtra("user_key", user_key);
			intent.putExtra("houseid", groupId);
			startActivity(intent);
		}
	}

	@Override
	public void onHeadClick(Chat chat) {
		Intent intent = new Intent(mContext, ChatUserDetailAgentActivity.class);
		// Own messages (isComMsg 0) open the user's own profile; others open the sender named in
		// form.
		intent.putExtra(ChatUserDetailAgentActivity.INTENT_AGENTNAME, chat.isComMsg == 0 ? myName : chat.form);
		startActivity(intent);
	}

	/** 长按消息：复制（文字）、转发、删除 */
	@Override
	public void onContentLongClick(final Chat chat, int position) {
		final boolean isText = "chat".equals(ChatMsgViewAdapter.getBaseCommand(chat.command));
		// Copy is offered only for plain text; the chosen label, not its index, picks the action,
		// since the two lists differ in length.
		final String[] items = isText ? new String[] { "复制", "转发", "删除" } : new String[] { "转发", "删除" };
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String item = items[which];
				if ("复制".equals(item)) {
					((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(chat.message);
				} else if ("转发".equals(item)) {
					transmit(chat);
				} else {
					// Delete removes the row from the database by messagekey and the same object
					// from the list.
					chatDbManager.deleteChatMsg(chat.messagekey);
					list.remove(chat);
					adapter.notifyDataSetChanged();
				}
			}
		}).show();
	}

	/** 转发：交给最近会话页选择对象 */
	private void transmit(Chat chat) {
		String command = ChatMsgViewAdapter.getBaseCommand(chat.command);
		Intent intent = new Intent(mContext, RecentContactActivity.class);
		intent.putExtra("command", chat.command);
		intent.putExtra("msgContent", chat.msgContent);
		// Text and cards forward message as is, chat records go as chatrecord, and other types
		// send dataname as imgPath with message as latlng.
		if ("chat".equals(command) || "card".equals(command)) {
			intent.putExtra("transmitMessage", chat.message);
		} else if ("batchchat".equals(command)) {
			intent.putExtra("chatrecord", chat.message);
		} else {
			intent.putExtra("imgPath", chat.dataname);
			intent.putExtra("latlng", chat.message);
		}
		startActivityForResult(intent, REQUEST_TRANSMIT);
	}
}
