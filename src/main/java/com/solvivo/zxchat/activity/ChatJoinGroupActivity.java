/*
 * Shows a group-chat invitation screen from Intent extras and lets the user ask the chat server to
 * join that group. The extras are read in onCreate, and the integer extra "code" decides which
 * views and messages appear. Pressing the join button shows a progress dialog, registers this
 * activity on the chat event bus under the "invitegroup" command and a fresh message key, then
 * sends a JSON request over the shared WebSocket client. The server reply reaches
 * invitegroupStart, and a background task reads a result code from it. That task then either opens
 * ChatActivity for the group or shows a one-button message dialog that closes the screen.
 */
package com.solvivo.zxchat.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.BaseNewActivity;
import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.utils.XCRoundRectImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.zxchat.chatmanager.WebSocketClient;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.service.ZXChat_ChatService;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.utils.Utils;
import com.solvivo.zxchat.widget.SolvivoDialog;

import java.util.HashMap;
import java.util.UUID;

public class ChatJoinGroupActivity extends BaseNewActivity {
	private Button bt_join_chatgroup;
	private TextView tv_join_chatgroup_show_text;
	private ImageView join_chatgroup_back;
	private String userName;
	private String groupname;
	private String msg;
	private String groupid;
	/**
	 * Member count shown as "(共N人)"; it falls back to 0 when the extra is absent.
	 */
	private int num;
	/**
	 * Group status taken from the "code" extra, not a member count; -2 when absent, which reaches
	 * the default branch in initView.
	 */
	private int num_member;
	private String pic;
	private ImDbManager imDbManager;
	/**
	 * Holds the progress dialog and is later replaced by the result dialog, so checks of
	 * dialog.isShowing() refer to whichever was set last.
	 */
	private Dialog dialog;
	/**
	 * Message for the result dialog, built in the background task and read in onPostExecute.
	 */
	private String tishiyu;
	/**
	 * Join outcome set by EmuAddGroupTask: the server code 1, 0, -1, 2, 3, 4 or 5, or -11 when the
	 * reply could not be parsed.
	 */
	private int emu_jion_group_successful = -1;
	private static ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zxchat_activity_scan_chatgroup_qrcode);
		initDatas();
		initView();
	}

	private void initDatas() {
		if (imDbManager == null) {
			imDbManager = new ImDbManager(mContext);
		}
		groupid = getIntent().getStringExtra("groupid");
		userName = getIntent().getStringExtra("username");
		groupname = getIntent().getStringExtra("groupname");
		num = getIntent().getIntExtra("num", 0);
		// Stored under the key "code" and drives the switch in initView.
		num_member = getIntent().getIntExtra("code", -2);
		pic = getIntent().getStringExtra("pic");
		msg = getIntent().getStringExtra("msg");
		// Because the name is replaced with a default here, the later empty checks on groupname in
		// initView never see an empty value.
		if (TextUtils.isEmpty(groupname)) {
			groupname = "天下交流";
		}
		Log.e("siy", "groupid-->" + groupid);
		Log.e("siy", "userName-->" + userName);
		Log.e("siy", "groupname-->" + groupname);
		Log.e("siy", "num_member-->" + num_member);
		Log.e("siy", "num-->" + num);
		Log.e("siy", "pic-->" + pic);
		Log.e("siy", "msg-->" + msg);
	}

	private void initView() {
		bt_join_chatgroup = (Button) findViewById(R.id.bt_join_chatgroup);
		tv_join_chatgroup_show_text = (TextView) findViewById(R.id.tv_join_chatgroup_show_text);
		join_chatgroup_back = (ImageView) findViewById(R.id.join_chatgroup_back);
		XCRoundRectImageView iv_header_image = (XCRoundRectImageView) findViewById(R.id.iv_header_group_image);
		TextView chatgroup_qrcode_text = (TextView) findViewById(R.id.chatgroup_qrcode_text);
		TextView tv_chatgroup_qrcode_total_person = (TextView) findViewById(R.id.tv_chatgroup_qrcode_total_person);
		if (!TextUtils.isEmpty(pic)) {
			imageLoader.displayImage(pic, iv_header_image);
		}
		if (TextUtils.isEmpty(groupname)) {
			chatgroup_qrcode_text.setText("群聊");
		} else {
			chatgroup_qrcode_text.setText(groupname);
		}
		bt_join_chatgroup.setOnClickListener(this);
		join_chatgroup_back.setOnClickListener(this);

		// Picks the layout for each status. Only 0 and 5 leave the join button visible. Example:
		// code 4 hides the button and the count and shows "该群聊已解散"; an absent extra gives -2 and
		// shows "获取群信息失败".
		switch (num_member) {
		case -1: // 签名验证失败
			bt_join_chatgroup.setVisibility(View.GONE);
			tv_join_chatgroup_show_text.setText("签名验证失败");
			break;
		case 0:// 正常
			bt_join_chatgroup.setVisibility(View.VISIBLE);
			chatgroup_qrcode_text.setText(groupname);
			tv_chatgroup_qrcode_total_person.setText("(共" + num + "人)");
			tv_join_chatgroup_show_text.setVisibility(View.GONE);
			break;
		case 2:// 该群聊人数已达上限
			bt_join_chatgroup.setVisibility(View.GONE);
			chatgroup_qrcode_text.setText(groupname);
			// The count is fixed at 1000 here instead of using num.
			tv_chatgroup_qrcode_total_person.setText("(共" + 1000 + "人)");
			tv_join_chatgroup_show_text.setVisibility(View.VISIBLE);
			tv_join_chatgroup_show_text.setText(R.string.chatgroup_numbers);
			break;
		case 3:// 该用户加入的群聊已达上限
			bt_join_chatgroup.setVisibility(View.GONE);
			chatgroup_qrcode_text.setText(groupname);
			if (num > 0) {
				tv_chatgroup_qrcode_total_person.setText("(共" + num + "人)");
			}
			tv_join_chatgroup_show_text.setVisibility(View.VISIBLE);
			tv_join_chatgroup_show_text.setText("已超过了可加入的群上限");
			break;
		case 4:// 群不存在
			bt_join_chatgroup.setVisibility(View.GONE);
			chatgroup_qrcode_text.setText(groupname);
			tv_chatgroup_qrcode_total_person.setVisibility(View.GONE);
			tv_join_chatgroup_show_text.setVisibility(View.VISIBLE);
			tv_join_chatgroup_show_text.setText("该群聊已解散");
			break;
		case 5:// 该用户已在群聊中
			bt_join_chatgroup.setVisibility(View.VISIBLE);
			if (num > 0) {
				tv_chatgroup_qrcode_total_person.setText("(共" + num + "人)");
			}
			tv_join_chatgroup_show_text.setVisibility(View.GONE);
			break;
		case 6:// 非公开群
			bt_join_chatgroup.setVisibility(View.GONE);
			// Here the group-name view is reused to show the not-public notice, and both the
			// button and the status text are hidden.
			chatgroup_qrcode_text.setText("该群聊不是公开群，请联系管理员加入");
			tv_join_chatgroup_show_text.setVisibility(View.GONE);
			bt_join_chatgroup.setVisibility(View.GONE);
			break;

		default:
			bt_join_chatgroup.setVisibility(View.GONE);
			tv_chatgroup_qrcode_total_person.setVisibility(View.GONE);
			tv_join_chatgroup_show_text.setVisibility(View.VISIBLE);
			tv_join_chatgroup_show_text.setText("获取群信息失败");
			break;
		}
	}

	/**
	 * The button and the back image were given this activity as their click listener in initView,
	 * and both are routed here.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.join_chatgroup_back:
			finish();
			break;
		case R.id.bt_join_chatgroup:
			batchInviteGroup();
			break;
		}
	}

	/**
	 * Dismisses the progress dialog and shows a network error toast, but only while that dialog is
	 * still showing.
	 */
	public void batchInviteCreateEnd(String result) {
		Log.e("aaaa", "end=====" + result);
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
			Utils.toast(mContext, "创建群聊失败，请检查你的网络设置");
		}
	}

	/**
	 * Builds and sends the join request, then waits for the reply on the event bus.
	 */
	private void batchInviteGroup() {
		// The progress dialog is created only while the activity is not finishing. If it is
		// finishing, dialog keeps its old value and onPostExecute may skip all handling.
		if(!isFinishing()){
			dialog = Utils.showProcessDialog(mContext, "准备开始群聊");
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// A random key that identifies this request; the same key is given to the event bus
		// registration below.
		String messagekey = UUID.randomUUID().toString();
		map.put("command", "invitegroup");
		map.put("messagekey", messagekey);
		map.put("form", ChatInit.getImusername());
		map.put("sendto", "");
		map.put("type", "oa");
		map.put("clienttype", "phone");
		map.put("msgContent", groupid); // 群id
		UtilsLog.e("tt", "扫码加群新加入用户------" + ChatInit.getImusername());
		map.put("message", groupid);
		map.put("agentname", ChatInit.getNickname()); // 要加入群的用户名称
		map.put("msgContent", userName); // 二维码来源
		UtilsLog.e("tt", "扫码加群二维码来源------" + userName);
		map.put("purpose", "ewm"); // 分享类型
		// EventBus
		ChatManager.getInstance().geteBus().register(this, "invitegroup", messagekey);
		// Creates the shared client lazily when the chat service has not set it yet.
		if (ZXChat_ChatService.client == null) {
			ZXChat_ChatService.client = WebSocketClient.getInstance();
		}
		ZXChat_ChatService.client.send(Tools.getJsonForMap(map));
	}

	/**
	 * Takes the raw reply for the "invitegroup" command, wraps it in Chat and hands it to
	 * EmuAddGroupTask. Parse errors are only printed.
	 */
	public void invitegroupStart(String content) {
		try {
			Chat chat = new Chat(content);
			Log.e("siy", chat.toString());
			new EmuAddGroupTask().execute(chat);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as batchInviteCreateEnd but with a join-failure toast; once the progress dialog is
	 * dismissed here, onPostExecute does nothing.
	 */
	public void invitegroupEnd(String result) {
		Log.e("aaaa", "end=====" + result);
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
			Utils.toast(mContext, "加入群聊失败，请检查你的网络设置");
		}
	}

	/**
	 * Turns the server reply into an outcome code and prompt text off the UI thread, then acts on
	 * them in onPostExecute.
	 */
	private class EmuAddGroupTask extends AsyncTask<Chat, Void, Void> {

		private Chat mChat;

		@Override
		protected Void doInBackground(Chat... params) {
			try {
				Chat chat = params[0];
				mChat = chat;
				// The reply message is comma separated and the second field is the result code.
				// Example: "g1,3" gives code 3, the group-limit text and outcome 3.
				String[] groupInfo = chat.message.split(",");
				// A message with no comma, or a second field that is not a number, throws and goes
				// to the -11 branch.
				int code = Integer.valueOf(groupInfo[1]);

				StringBuffer failMsg = new StringBuffer();
				StringBuffer refusedMsg = new StringBuffer();
				StringBuffer memberLimitMsg = new StringBuffer();
				StringBuffer groupLimitMsg = new StringBuffer();
				StringBuffer notExistMsg = new StringBuffer();
				StringBuffer alreadyJoinedMsg = new StringBuffer();
				switch (code) {
				case -1: // 失败
					failMsg.append("加入群聊失败");
					emu_jion_group_successful = -1;
					break;
				case 0: // 拒绝加入
					refusedMsg.append("拒绝你加入群聊.");
					emu_jion_group_successful = 0;
					break;
				case 1: // 加入成功
					emu_jion_group_successful = 1;
					break;
				case 2: // 群人数到上限
					memberLimitMsg.append("超出了该群可以加入的人数总数.");
					emu_jion_group_successful = 2;
					break;
				case 3: // 超过保存的群上限
					groupLimitMsg.append("超出了你可以加入的群总数.");
					emu_jion_group_successful = 3;
					break;
				case 4: // 群不存在
					notExistMsg.append("此群不存在.");
					emu_jion_group_successful = 4;
					break;
				case 5: // 已经加入群聊
					alreadyJoinedMsg.append("你已加入群聊.");
					emu_jion_group_successful = 5;
					break;
				}
				// At most one buffer holds text, so the prompt is that one message. For code 1 or
				// an unknown code it is empty, and no dialog follows.
				tishiyu = failMsg.toString() + groupLimitMsg.toString() + memberLimitMsg.toString() + refusedMsg.toString()
						+ notExistMsg.toString() + alreadyJoinedMsg.toString();
			} catch (Exception ex) {
				UtilsLog.e("exception_err_info", "emu_jion_group_successful = -11---" + ex.getMessage());
				emu_jion_group_successful = -11;
				tishiyu = "加入群聊失败";
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Acts only while the current dialog is showing, so a reply that arrives after
			// invitegroupEnd has dismissed it is ignored.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				// Success and "already a member" both open ChatActivity with the group id. The
				// group name is added only when the local database has a non-empty name for it.
				if (emu_jion_group_successful == 1) { // 加入成功调到聊天界面
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("group_id", groupid);
					ImChatGroup imChatGroup = imDbManager.getChatGroupByID(groupid);
					if (imChatGroup != null && imChatGroup.name != null && !"".equals(imChatGroup.name)) {
						intent.putExtra("group_name", imChatGroup.name);
					}
					startActivity(intent);
					finish();
				} else if (emu_jion_group_successful == 5) {  // 已经在群里
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("group_id", groupid);
					ImChatGroup imChatGroup = imDbManager.getChatGroupByID(groupid);
					if (imChatGroup != null && imChatGroup.name != null && !"".equals(imChatGroup.name)) {
						intent.putExtra("group_name", imChatGroup.name);
					}
					startActivity(intent);
					finish();
				} else {                                      // 其他的错误弹框提示
					// An empty prompt, from an unknown code, leaves the user on this screen with
					// the progress dialog already gone.
					if (!StringUtils.isNullOrEmpty(tishiyu) && tishiyu.length() > 0) {
						showResultDialog(tishiyu);
					}
				}
			}
		}

	}

	public void showResultDialog(String message) {
		showDialog_1btn("提示", message);
	}

	/**
	 * Stores the new dialog in the shared field, so later isShowing checks see this dialog instead
	 * of the progress one.
	 */
	public void showDialog_1btn(String title, String message) {
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
		dialog = builder.setTitle(title).setMessage(message)
				.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Closing the message dialog also closes the activity.
						finish();
					}
				}).create();
		dialog.show();
	}
}
