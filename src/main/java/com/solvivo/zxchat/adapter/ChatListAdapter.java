package com.solvivo.zxchat.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.zxchat.activity.ChatActivity;
import com.solvivo.zxchat.activity.SomebodyNotificationListActivity;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ImChatGroup;
import com.solvivo.zxchat.entity.ImContact;
import com.solvivo.zxchat.manager.ChatDbManager;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.StringUtils;

import java.util.List;

/**
 * 会话列表：每个会话一行（头像、名称、最后一条消息、时间、未读数），
 * 点击进入聊天或通知列表，长按删除会话
 */
public class ChatListAdapter extends BaseListAdapter<Chat> {

	private ChatDbManager mChatDbManager;
	private ImDbManager mImDbManager;

	public ChatListAdapter(Context context, List<Chat> values, ChatDbManager chatDbManager) {
		super(context, values);
		mChatDbManager = chatDbManager;
		mImDbManager = new ImDbManager(context);
	}

	@Override
	public Chat getItem(int position) {
		return mValues.get(position);
	}

	@Override
	protected View getItemView(View convertView, int position) {
		final Chat chat = mValues.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.zxchat_chat_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_left_icon = (ImageView) convertView.findViewById(R.id.iv_left_icon);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final String name = getName(chat);
		viewHolder.tv_name.setText(name);
		if ("notice".equals(chat.command)) {
			viewHolder.iv_left_icon.setImageResource(R.drawable.zxchat_ic_notice_default_head);
		} else if (Tools.isGroupChat(chat)) {
			ImChatGroup group = mImDbManager.getChatGroupByID(chat.houseid);
			ImageUtils.setImage(group == null ? null : group.potrait, R.drawable.zxchat_qun_chat, viewHolder.iv_left_icon);
		} else {
			ImageUtils.setImage(mImDbManager.getphotourlforchat(chat), R.drawable.zxchat_user_avater_default,
					viewHolder.iv_left_icon);
		}
		viewHolder.tv_content.setText(getContent(chat));
		viewHolder.tv_time.setText(Tools.getChatListTime(chat.messagetime));
		if (chat.newcount != null && chat.newcount > 0) {
			viewHolder.tv_unread.setVisibility(View.VISIBLE);
			viewHolder.tv_unread.setText(chat.newcount > 99 ? "99+" : String.valueOf(chat.newcount));
		} else {
			viewHolder.tv_unread.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChat(chat, name);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDeleteDialog(chat);
				return true;
			}
		});
		return convertView;
	}

	/**
	 * 会话名称：群聊取群名，自己发的通知取“我的通知”，通知和单聊取联系人昵称，没有时取对方用户名
	 */
	private String getName(Chat chat) {
		String nickName = null;
		if (Tools.isGroupChat(chat)) {
			ImChatGroup imChatGroup = mImDbManager.getChatGroupByID(chat.houseid);
			if (imChatGroup != null) {
				nickName = imChatGroup.name;
			}
			if (StringUtils.isNullOrEmpty(nickName)) {
				nickName = "群聊";
			}
			return nickName;
		}
		if ("notice".equals(chat.command) && 0 == chat.isComMsg) {
			return "我的通知";
		}
		String other = "notice".equals(chat.command) ? chat.form : chat.tousername;
		ImContact contact = mImDbManager.getAllContact(other);
		if (contact != null) {
			nickName = !StringUtils.isNullOrEmpty(contact.nickname) ? contact.nickname : contact.TrueName;
		}
		if (StringUtils.isNullOrEmpty(nickName)) {
			nickName = chat.nickname;
		}
		if (StringUtils.isNullOrEmpty(nickName)) {
			nickName = other;
		}
		return StringUtils.deleteMH(nickName);
	}

	/**
	 * 最后一条消息：图片、语音等显示类型，通知显示标题
	 */
	private String getContent(Chat chat) {
		String command = chat.command == null ? "" : chat.command.replace("group_", "");
		if ("img".equals(command)) {
			return "[图片]";
		} else if ("voice".equals(command)) {
			return "[语音]";
		} else if ("video".equals(command)) {
			return "[视频]";
		} else if ("location".equals(command)) {
			return "[位置]";
		} else if ("file".equals(command)) {
			return "[文件]";
		} else if ("card".equals(command)) {
			return "[名片]";
		} else if ("livechat".equals(command)) {
			return mContext.getString("voicechat".equals(chat.purpose) ? R.string.audio_chat : R.string.video_chat);
		} else if ("notice".equals(command) && !StringUtils.isNullOrEmpty(chat.housetitle)) {
			return "[通知]" + chat.housetitle;
		}
		return chat.message == null ? "" : chat.message;
	}

	private void openChat(Chat chat, String name) {
		Intent intent;
		if ("notice".equals(chat.command)) {
			intent = new Intent(mContext, SomebodyNotificationListActivity.class);
			intent.putExtra("message", chat);
			intent.putExtra("userkey", chat.user_key);
		} else if (Tools.isGroupChat(chat)) {
			intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("group_id", chat.houseid);
			intent.putExtra("group_name", name);
		} else {
			intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("message", chat);
			intent.putExtra("form", chat.tousername);
			intent.putExtra("sendtowhere", ChatInit.getImusername());
			intent.putExtra("SolvivoName", chat.tousername);
		}
		mContext.startActivity(intent);
	}

	private void showDeleteDialog(final Chat chat) {
		new AlertDialog.Builder(mContext).setMessage("删除该聊天？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if ("notice".equals(chat.command)) {
							mChatDbManager.deleteSomebodyNotices(chat);
						} else {
							mChatDbManager.deleteUserChat(chat.user_key);
						}
						mValues.remove(chat);
						notifyDataSetChanged();
					}
				}).setNegativeButton("取消", null).show();
	}

	class ViewHolder {
		ImageView iv_left_icon;
		TextView tv_name;
		TextView tv_content;
		TextView tv_time;
		TextView tv_unread;
	}
}
