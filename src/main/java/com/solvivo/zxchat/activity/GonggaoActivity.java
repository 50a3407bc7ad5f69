/*
 * Lets a user edit and publish a group notice, then announces it to the group. The text comes from
 * the "content" extra, is trimmed, and its byte length is shown and capped at 1000 as the user
 * types. Tapping send opens a confirmation dialog wired to the handler; its confirm code starts
 * setGroupNotice, which registers this activity on the event bus under a fresh messagekey before
 * sending the "setgroupnotice" command. The reply arrives in setgroupnoticeStart or
 * setgroupnoticeEnd, which post a result code back to the handler. On success the handler sends an
 * "@all" group chat, returns the text to the caller and closes the screen.
 */
package com.solvivo.zxchat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.CommonDialog;
import cn.com.pelveno.fang_com.utils.StringUtils;
import cn.com.pelveno.fang_com.utils.Utils;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;

import java.util.HashMap;
import java.util.UUID;

/**
 * 群公告
 */
public class GonggaoActivity extends BaseActivity {
	ChatDbManager chatDbManager;
	private LinearLayout tv_back;// 返回
	private TextView tv_headright;// 发送
	private EditText et_content;// 文本内容
	private ImDbManager mImDbManager;
	private String groupid, groupname;
	private TextView tv_count;// 统计
	private ProgressBar pb;// 进度
	private CommonDialog commonDialog = null;
	/**
	 * These codes are what CommonDialog posts to the handler: 2 starts publishing and 3 only
	 * closes the dialog.
	 */
	private final int LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG = 2;// 确定
	private final int GROUP_NOTICE_OVER = 1;// 结束
	private final int GROUP_NOTICE_ERROR = 0;// 失败
	private final int CANCLE_DIALOG = 3;
	/**
	 * 转发内容
	 */
	private String content;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CANCLE_DIALOG:
				commonDialog.cancel();
				break;

			case LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG:
				pb.setVisibility(View.VISIBLE);
				setGroupNotice(groupid);// 网络设定
				break;
			case GROUP_NOTICE_OVER:
				pb.setVisibility(View.GONE);
				// sendAtMessage and the result intent both read et_content, so they must run
				// before finish().
				sendAtMessage();
				Intent intent = new Intent();
				intent.putExtra("groupnotice", et_content.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
			case GROUP_NOTICE_ERROR:
				pb.setVisibility(View.GONE);
				Toast.makeText(mContext, "设置失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

		;
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxchat_activity_gonggao);
		mImDbManager = new ImDbManager(this);
		chatDbManager = new ChatDbManager(this);
		// The group id and name arrive as the "houseid" and "housetitle" extras and are reused in
		// both outgoing commands.
		groupid = getIntent().getStringExtra("houseid");
		groupname = getIntent().getStringExtra("housetitle");
		content = getIntent().getStringExtra("content");
		tv_back = (LinearLayout) findViewById(R.id.ll_header_back);
		tv_headright = (TextView) findViewById(R.id.tv_header_send);
		et_content = (EditText) findViewById(R.id.et_add_content);
		tv_count = (TextView) findViewById(R.id.tv_send_length);
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		pb.setVisibility(View.GONE);
		et_content.setText(content);
		tv_back.setOnClickListener(this);
		tv_headright.setOnClickListener(this);
		// This local variable hides the field, and the trimmed text replaces what was just set, so
		// leading and trailing blanks from the extra are dropped.
		String content = et_content.getText().toString().trim();
		// The counter shows Utils.getByteLength of the text, not its character count, so the
		// number can differ from what the user sees.
		int cursorPos = Utils.getByteLength(content);
		tv_count.setText(String.valueOf(cursorPos));
		et_content.setText(content);
		et_content.setSelection(content.length());
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int remainingCharacters = Utils.getByteLength(String.valueOf(s));// 智能计算长度
				tv_count.setText(String.valueOf(remainingCharacters));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int sLength = Utils.getByteLength(s.toString());
				// Calling setText here fires this watcher again with the shortened text, and
				// setSelection keeps the cursor at the end.
				if (sLength > 1000) {
					Toast.makeText(mContext, "字数限1000字以内", Toast.LENGTH_SHORT).show();
					String resultStr = Utils.getCutString(s.toString(), 1000);
					et_content.setText(resultStr);
					et_content.setSelection(resultStr.length());
				}
			}
		});
		et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 拦截回车键
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_header_back:
			finish();
			break;
		case R.id.tv_header_send:
			// If the text is blank after trimming, the dialog gets CANCLE_DIALOG as its action
			// code, so its button only closes it.
			if (!StringUtils.isEmpty(et_content.getText().toString().trim())) {
				commonDialog = new CommonDialog(this, handler, LOGOUT_ACTIVITY_AUDIOSERIES_CONFIRMBUTTON_MSG, "",
						"该公告会通知全部群成员，立即发布？", CANCLE_DIALOG);
				commonDialog.show();
			} else {
				commonDialog = new CommonDialog(this, handler, CANCLE_DIALOG, "", "公告内容不能为空", 1);
				commonDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置群公告
	 */
	private void setGroupNotice(String servied) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", "setgroupnotice");
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("clienttype", "phone");
		map.put("type", "oa");
		map.put("housetitle", groupname);
		map.put("houseid", servied);
		map.put("message", et_content.getText().toString());// 群公告
		map.put("agentname", ChatInit.getNickname());
		map.put("msgContent", "");
		// The random key ties the bus registration to this one request, so only the matching reply
		// reaches the callbacks.
		String messagekey = UUID.randomUUID().toString();
		map.put("messagekey", messagekey);
		try {
			// Registering before the send makes sure a listener already exists when the reply
			// comes back.
			ChatManager.getInstance().geteBus().register(this, "setgroupnotice", messagekey);
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
		}
	}

	/**
	 * 设置群公告成功回调
	 * 
	 * @param comment
	 */
	public void setgroupnoticeStart(String comment) {
		try {
			Chat chat = new Chat(comment);
			ImChatGroup hasImChatGroup = mImDbManager.getChatGroupByID(groupid);
			// The server marks success with msgContent "1", and the group must also be cached
			// locally; a null msgContent throws and is reported as an error.
			if (hasImChatGroup != null && chat.msgContent.equals("1")) {
				// The stored description is taken from the server's echoed message rather than
				// from the edit box.
				hasImChatGroup.description = chat.message;// 群公告内容
				mImDbManager.updateChatGroup(hasImChatGroup);
				handler.sendEmptyMessage(GROUP_NOTICE_OVER);
			} else {
				handler.sendEmptyMessage(GROUP_NOTICE_ERROR);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(GROUP_NOTICE_ERROR);
		}
	}

	/**
	 * 设置群公告失败回调
	 * 
	 * @param comment
	 */
	public void setgroupnoticeEnd(String comment) {
		// Any failure reply takes the same path as a local error and only shows a toast.
		handler.sendEmptyMessage(GROUP_NOTICE_ERROR);
	}

	private void sendAtMessage() {
		Chat sendchat = new Chat();
		sendchat.command = "group_chat";
		sendchat.form = ChatInit.getImusername();
		sendchat.username = ChatInit.getImusername();
		sendchat.agentname = ChatInit.getNickname();
		sendchat.sendto = ChatInit.getImusername();
		sendchat.houseid = groupid;
		sendchat.state = "0";
		sendchat.sendtime = Tools.getDate();
		sendchat.messagetime = sendchat.sendtime;
		// messagetime copies sendtime, and datetime is computed from that same value, so all three
		// refer to one moment.
		sendchat.datetime = Tools.getDateTime(sendchat.sendtime);
		sendchat.housetitle = groupname;
		// The body is "@所有人", a line break, then the notice; msgContent carries the matching
		// "@all" atlist.
		sendchat.message = "@所有人" + "\n" + et_content.getText().toString();// 公告内容
		sendchat.messageid = groupid;
		sendchat.msgContent = "{\"atlist\":\"@all\"}";
		sendchat.type = "oa";
		sendchat.clienttype = "phone";
		sendchat.messagekey = UUID.randomUUID().toString();
		sendchat.isdraft = 0;
		// For example, sender "u1" in group "42" gives "u1_42chat_".
		sendchat.user_key = sendchat.form + "_" + groupid + "chat_";
		HashMap<String, String> map = assembleChatMap(sendchat);
		try {
			ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
		} catch (Exception e) {
		}
		// The local insert runs even if the send above threw, because that exception is caught and
		// ignored.
		chatDbManager.insert(sendchat);
	}

	/**
	 * 组装发送消息
	 * 
	 * @param chat
	 * @return
	 */
	private HashMap<String, String> assembleChatMap(Chat chat) {
		// Only these 11 fields go over the wire; username, state, the time fields, messageid,
		// isdraft and user_key reach only the local database insert.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", chat.command);
		map.put("form", chat.form);
		map.put("sendto", chat.sendto);
		map.put("clienttype", chat.clienttype);
		map.put("message", chat.message);
		map.put("type", chat.type);
		map.put("messagekey", chat.messagekey);
		map.put("agentname", chat.agentname);
		map.put("houseid", chat.houseid);
		map.put("housetitle", chat.housetitle);
		map.put("msgContent", chat.msgContent);
		return map;
	}
}
