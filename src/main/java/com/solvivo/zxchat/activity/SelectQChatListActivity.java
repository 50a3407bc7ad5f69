/*
 * Lists the user's group chats from the local database and, once the user confirms a group in a
 * dialog, sends that group a message built from the launching intent's extras: forwarded text, a
 * chat record, a file, an image or a location. initData reads the extras and the groups. The
 * confirm button picks sendPicMessage or sendTextMessage. Both store the Chat through
 * ChatDbManager, push it as JSON through sendMessage and finish the activity. sendMessage starts a
 * thread that, after ten seconds, asks the database whether the message failed and posts
 * C_SEND_FAIL to the handler, which shows a toast.
 */
package com.solvivo.zxchat.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.adapter.QChatListAdapter;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class SelectQChatListActivity extends BaseActivity {

	private ArrayList<ImChatGroup> data;
	private TextView tv_header_left;
	private ListView lv_list;
	private TextView tv_nodata;
	private LinearLayout ll_data;
	private ImDbManager manager;
	/**
	 * Set by initData to the number of loaded groups; onCreate reads it once for the title.
	 */
	private int groupCount;
	private QChatListAdapter adapter;
	/**
	 * Counts calls to initData, so the empty-list branch can tell the first load (1) from the
	 * retry (2).
	 */
	private int index = 0;
	private String mCommand;// 命令--发送文件
	private String mLatlng;// 标记(经度、纬度)--发送文件
	private String recordMessage;// 聊天记录
	public static final int C_SEND_FAIL = 1; // 消息发送失败
	private ChatDbManager chatManager;
	private String imgPath;
	private String msgContent;
	private String transmitMessage;//消息转发内容
	private String transmitMsgContent;//消息转发的msgContent
	/**
	 * Created on the main thread, so messages posted from the failure-check thread run on the UI
	 * thread; what 0 reloads the group list and C_SEND_FAIL shows the failure toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				UtilsLog.e("tt", "第二次取数据前");
				initData();
				UtilsLog.e("tt", "第二次取数据后");
			} else if (msg.what == C_SEND_FAIL) {
				Utils.toast(SelectQChatListActivity.this, "消息发送失败，请稍后重试！");
			}

		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.zxchat_activity_selectqchat);
		setLeft("返回");
		initView();
		initData();
		// The title reflects the first load only; a retry triggered through the handler runs after
		// onCreate returns and does not update it.
		if (groupCount > 0) {
			setTitle("群聊(" + groupCount + ")");
		} else {
			setTitle("群聊");
		}

		addListener();
	}

	private void initView() {
		tv_header_left = (TextView) findViewById(R.id.tv_header_left);

		lv_list = (ListView) findViewById(R.id.lv_list);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		ll_data = (LinearLayout) findViewById(R.id.ll_data);

		Drawable drawable = getResources().getDrawable(R.drawable.zxchat_back_small);
		// / 这一步必须要做，否则不会显示。
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_header_left.setCompoundDrawables(drawable, null, null, null);

	}

	private void initData() {
		if (chatManager == null) {
			chatManager = new ChatDbManager(SelectQChatListActivity.this);
		}
		// Every call rereads all extras from the same intent, so a reload keeps the same pending
		// content.
		mCommand = getIntent().getStringExtra("command");
		mLatlng = getIntent().getStringExtra("latlng");
		recordMessage = getIntent().getStringExtra("chatrecord");
		imgPath = getIntent().getStringExtra("imgPath");
		msgContent = getIntent().getStringExtra("msgContent");
		transmitMessage = getIntent().getStringExtra("transmitMessage");
		transmitMsgContent = getIntent().getStringExtra("transmitMsgContent");
		manager = new ImDbManager(SelectQChatListActivity.this);
		// The cast requires getListChatGroup to return an ArrayList at runtime, otherwise it
		// throws ClassCastException.
		data = (ArrayList<ImChatGroup>) manager.getListChatGroup();
		groupCount = data.size();
		index++;
		// With no groups the first call hides both views and posts message 0, which calls initData
		// again; on that second call index is 2 and the no-data text is shown. Later calls with an
		// empty list change no visibility.
		if (data.size() == 0) {
			UtilsLog.e("tt", "群列表的数目0");
			if (index == 1) {
				UtilsLog.e("tt", "index=1");
				ll_data.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.GONE);
				handler.sendEmptyMessage(0);
			} else if (index == 2) {
				UtilsLog.e("tt", "index=2");
				ll_data.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
			}

		} else {
			ll_data.setVisibility(View.VISIBLE);
			tv_nodata.setVisibility(View.GONE);
			// A new adapter is built over the freshly loaded list, so click positions keep
			// matching data.
			adapter = new QChatListAdapter(SelectQChatListActivity.this, data);
			lv_list.setAdapter(adapter);
		}

	};

	private void addListener() {

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked position, used directly as an index into data, the same list
				// the adapter shows.
				showSendDialog(data.get(arg2));
				
			}
		});

		
	};
	private void showSendDialog(final ImChatGroup group){
		// Used to size the dialog to four fifths of the screen width, e.g. 1080 pixels gives 864.
		int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		//显示确认提示框
		View dialogview = LayoutInflater.from(SelectQChatListActivity.this).inflate(R.layout.zxchat_dialog_send_confirm, null);
		final Button btn_confirm = (Button) dialogview.findViewById(R.id.dialog_confirm_btn);
		final Button btn_cancel = (Button) dialogview.findViewById(R.id.dialog_cancel_btn);
		TextView sendtoTV = (TextView) dialogview.findViewById(R.id.send_to_user);
		sendtoTV.setText(group.name);
		AlertDialog dialog = new AlertDialog.Builder(SelectQChatListActivity.this).create();
		dialog.show();
		// The window attributes and content are changed after show(), and the custom layout
		// replaces the dialog's own content.
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = displayWidth * 4 / 5;
		dialog.getWindow().setAttributes(layoutParams);
		dialog.getWindow().setContentView(dialogview);
		// Clearing this flag lets the dialog window work with the soft keyboard.
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		final AlertDialog mdialog = dialog;
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mdialog.dismiss();
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.dismiss();
				// The picture path is taken when there is an image path or no forwarded text,
				// there is no chat record, and the command is neither file nor group_file.
				// Forwarded text alone goes to sendTextMessage. A location extra with no image and
				// no forwarded text goes to sendPicMessage.
				if ((!StringUtils.isNullOrEmpty(imgPath) || StringUtils
						.isNullOrEmpty(transmitMessage)) && StringUtils.isNullOrEmpty(recordMessage)&& !"file".equals(mCommand)&& !"group_file".equals(mCommand)) {
					sendPicMessage(group.serverid, group.name);
				} else {
					sendTextMessage(group.serverid, group.name);
				}
				
			}
		});
	}
	/**
	 * 发送文本信息
	 */
	public void sendTextMessage(String houseid, String qunName) {

		// 发送方信息
		Chat message = new Chat();
		// group_chat with the forwarded text is the default; the blocks below can override
		// command, message and msgContent.
		message.command = "group_chat";
		message.form = ChatInit.getImusername();
		message.username = ChatInit.getImusername();
		message.message = transmitMessage;
		message.type = "agent";
		message.clienttype = "phone";
		message.sendtime = Tools.getDate();
		message.messagetime = message.sendtime;
		message.datetime = Tools.getDateTime(message.sendtime);
		message.state = "0";
		message.houseid = houseid;
		message.user_key = ChatInit.getImusername() + "_" + message.houseid
				+ "chat_";
		message.newcount = 0;// 未读信息条数
		message.isComMsg = 0;// IsComMsg：0是发送消息1是接收消息
		message.housetitle = qunName;// 为了之后更改聊天列表用
		message.agentname = ChatInit.getNickname();// 发送者的用户名
		message.agentId = ChatInit.getUserInfo().soufunid;
		message.agentcity = ChatInit.getUserInfo().cityname;
		message.messagekey = UUID.randomUUID().toString(); // 用于标识发送失败的
		message.falg = "0";// 用于标识发送失败的
		message.isdraft = 0;
		message.dataname = "";
		message.messagetype = "";
		if (!StringUtils.isNullOrEmpty(recordMessage)) {
			message.command = "group_batchchat";
			message.message = recordMessage;
		}
		// Runs after the chat-record block, so a file command replaces group_batchchat and the
		// record text with the file command and mLatlng.
		if (!StringUtils.isNullOrEmpty(mCommand)) {
			if (mCommand.equals("file")||mCommand.equals("group_file")) {
				message.command = mCommand;
				message.message = mLatlng;
				message.msgContent = msgContent;
			}
		}
		if ("callAgent".equals(message.housetype)
				&& StringUtils.isNullOrEmpty(message.business_id)) {
			message.housetype = "";
		}
		// Applied last, so forwarded msgContent takes precedence over the file's msgContent.
		if(!StringUtils.isNullOrEmpty(transmitMsgContent)){//消息转发
			message.msgContent = transmitMsgContent;
		}
		// Stored before sending so the delayed failure check in sendMessage can find the row by
		// messagekey.
		chatManager.insert(message);

		sendMessage(message);
		// 接收方信息（聊天界面一般信息就要从这儿传递）
		message.form = houseid;
		message.sendto = ChatInit.getImusername();
		final Intent intent = new Intent();
		intent.setClass(SelectQChatListActivity.this, ChatActivity.class);
		intent.putExtra("message", message);
		intent.putExtra("sendtowhere", message.form);
		intent.putExtra("fromwhere", message.sendto);
		// -1 is the value of RESULT_OK.
		if (!StringUtils.isNullOrEmpty(recordMessage)) {
			// 聊天记录发送回传结果
			setResult(-1);
		}
		// Set after the chat-record result, so for a file this result, carrying isFile, is the one
		// that stays.
		if (mCommand != null) {
			if (mCommand.equals("file")||mCommand.equals("group_file")) {
				// 发送文件回调
				Intent intentBack = new Intent();
				intentBack.putExtra("isFile", true);
				setResult(-1, intentBack);
			}
		}
		SelectQChatListActivity.this.finish();
	}
	/**
	 * 发送图片信息
	 * 
	 * @param houseid
	 *            群聊的serverid
	 */
	public void sendPicMessage(String houseid,String qunName) {

		// 发送方信息
		Chat message = new Chat();
		message.dataname = imgPath;
		// 位置信息或图片信息
		if ("group_location".equals(mCommand) || "location".equals(mCommand)) {
			message.command = "group_location";
		} else {
			message.command = "group_img";
		}
		message.form = ChatInit.getImusername();
		message.username = ChatInit.getImusername();
		message.message = mLatlng;
		message.type = "agent";
		message.clienttype = "phone";
		message.sendtime = Tools.getDate();
		message.messagetime = Tools.getDate();
		message.datetime = Tools.getDateTime(Tools.getDate());
		message.state = "0";
		message.housetitle = qunName;
		message.houseid = houseid;
		message.user_key = ChatInit.getImusername() + "_" + message.houseid
				+ "chat_";
		message.newcount = 0;
		message.isComMsg = 0;// IsComMsg：0是发送消息1是接收消息
		message.agentname = ChatInit.getNickname();// 发送者的用户名
		message.agentId = ChatInit.getUserInfo().soufunid;
		message.agentcity = ChatInit.getUserInfo().cityname;
		// A missing msgContent becomes an empty string, so assembleChatMap leaves the field out.
		if (msgContent != null) {
			message.msgContent = msgContent;
		} else {
			message.msgContent = "";
		}
		message.messagekey = UUID.randomUUID().toString();
		message.falg = "0";// 用于标识发送失败的
		if ("group_location".equals(mCommand) || "location".equals(mCommand)) {
			message.messagetype = "locationMessage";
		} else {
			message.messagetype = "imgMessage";
		}
		message.dataname = imgPath;
		message.falg = "";
		message.isdraft = 0;
		// As with text, the row is inserted before sending so the failure check can look it up.
		chatManager.insert(message);
		sendMessage(message);
		// 接收方信息（聊天界面一般信息就要从这儿传递）
		message.form = houseid;
		message.sendto = ChatInit.getImusername();
		final Intent intent = new Intent();
		intent.putExtra("message", message);
		SelectQChatListActivity.this.finish();
	}
	/**
	 * The map is built from c at call time, so later changes the caller makes to c are not sent.
	 */
	public void sendMessage(final Chat c) {
		final HashMap<String, String> map = assembleChatMap(c);

		// A failed send here is silently ignored; failure reaches the user only through the
		// delayed check below.
		try {
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
		}
		// After ten seconds the thread asks the database whether messagekey is marked failed. If
		// so, it sets falg to "2" on the in-memory Chat and posts C_SEND_FAIL for the toast.
		new Thread(new Runnable() {

			public void run() {
				try {
					Thread.sleep(10000);
				} catch (Exception e) {
				}
				if (chatManager.isFail(c.messagekey)) {
					c.falg = "2";
					handler.sendEmptyMessage(C_SEND_FAIL);
				}
			}
		}).start();
	}
	/**
	 * Group, card and file commands send only the basic routing fields plus houseid. Any other
	 * command also sends the agent, house, customer and shop fields. In both cases msgContent is
	 * added only when it is non-empty. Null values are stored as they are.
	 */
	private HashMap<String, String> assembleChatMap(Chat c) {
		HashMap<String, String> map = new HashMap<String, String>();
		// 群聊等命令只发送基本字段，其余命令发送完整字段
		if ("group_chat".equals(c.command) || "group_img".equals(c.command)
				|| "group_location".equals(c.command)
				|| "group_voice".equals(c.command)
				|| "group_video".equals(c.command)
				|| "batchInvite_ret".equals(c.command)
				|| "group_card".equals(c.command)
				|| "group_batchchat".equals(c.command)
				|| "group_red_packets_cash".equals(c.command)
				|| "group_red_packets_cash_ret".equals(c.command)
				|| "card".equals(c.command)
				|| "group_house".equals(c.command)
				|| "file".equals(c.command)
				|| "group_file".equals(c.command)) {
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
}
