/*
 * Renders a conversation in three row types: the user's own messages on the right, received
 * messages on the left, and any other command as a centered notice that uses only the time row.
 * The type is chosen by stripping the group_ prefix from the command, checking it against a fixed
 * set of message commands, and then testing isComMsg. getView reuses holders per type and sets the
 * time line. For message rows, bindMessage fills the avatar, name, failure icon and one of three
 * areas (text, image/location or video), and wires clicks to OnChatItemListener.
 */
package com.solvivo.zxchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatInit;
import com.solvivo.interfaces.FileBackDataI;
import com.solvivo.zxchat.chatmanager.tools.Chat;
import com.solvivo.zxchat.chatmanager.tools.Tools;
import com.solvivo.zxchat.entity.ChatFile;
import com.solvivo.zxchat.entity.ChatLocation;
import com.solvivo.zxchat.manager.ImDbManager;
import com.solvivo.zxchat.manager.image.ImageUtils;
import com.solvivo.zxchat.utils.StringUtils;
import com.solvivo.zxchat.widget.MM_ImageView;
import com.solvivo.zxchat.widget.MM_VideoImageView;

import java.util.List;

/**
 * 聊天页的消息列表：自己发的在右，别人发的在左，群通知（建群、邀请、移出、改名等）居中显示
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	/** 点击消息内容、头像、长按消息的回调，由聊天页处理 */
	public interface OnChatItemListener {
		void onContentClick(Chat chat, int position);

		void onHeadClick(Chat chat);

		void onContentLongClick(Chat chat, int position);
	}

	/**
	 * These values are recycler indexes, so they must stay in the range 0 to getViewTypeCount() -
	 * 1.
	 */
	private static final int TYPE_LEFT = 0;
	private static final int TYPE_RIGHT = 1;
	private static final int TYPE_NOTICE = 2;

	private Context mContext;
	private List<Chat> list;
	private FileBackDataI fileBack;
	private OnChatItemListener listener;
	private ImDbManager imDbManager;
	private Gson gson = new Gson();

	public ChatMsgViewAdapter(Context context, List<Chat> list, FileBackDataI fileBack, OnChatItemListener listener) {
		this.mContext = context;
		this.list = list;
		this.fileBack = fileBack;
		this.listener = listener;
		imDbManager = new ImDbManager(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of TYPE_ values. ListView recycles a convertView only within its
		// own type, so left and right layouts are never swapped.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Chat chat = list.get(position);
		if (!isMessage(chat)) {
			return TYPE_NOTICE;
		}
		// Only an explicit 0 puts a row on the right. A null or any other value counts as
		// received, e.g. isComMsg 1 gives TYPE_LEFT.
		return chat.isComMsg != null && chat.isComMsg == 0 ? TYPE_RIGHT : TYPE_LEFT;
	}

	/** 普通消息（文字、图片、语音、视频、位置、文件、名片、聊天记录），其余为群通知 */
	private boolean isMessage(Chat chat) {
		// For example, "group_img" becomes "img" and counts as a message. "livechat", or a null
		// command, matches nothing and becomes a notice.
		String command = getBaseCommand(chat.command);
		return "chat".equals(command) || "img".equals(command) || "voice".equals(command) || "video".equals(command)
				|| "location".equals(command) || "file".equals(command) || "card".equals(command)
				|| "batchchat".equals(command);
	}

	/** 去掉群聊命令的 group_ 前缀 */
	public static String getBaseCommand(String command) {
		// Only a leading prefix is removed: "group_chat" becomes "chat", "chat" is unchanged, and
		// null stays null.
		if (command != null && command.startsWith("group_")) {
			return command.substring("group_".length());
		}
		return command;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Chat chat = list.get(position);
		int type = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// 群通知只用左侧布局中的时间行显示文字
			convertView = LayoutInflater.from(mContext).inflate(
					type == TYPE_RIGHT ? R.layout.zxchat_chatting_item_msg_text_right
							: R.layout.zxchat_chatting_item_msg_text_left, null);
			holder.rl_chat = convertView.findViewById(R.id.rl_chat);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_username);
			holder.ll_content = convertView.findViewById(R.id.ll_chatcontent);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.rl_mm_img = convertView.findViewById(R.id.rl_mm_img);
			holder.mmiv_img = (MM_ImageView) convertView.findViewById(R.id.mmiv_img);
			holder.ll_chat_img_pb = convertView.findViewById(R.id.ll_chat_img_pb);
			holder.tv_location_tittle = (TextView) convertView.findViewById(R.id.tv_location_tittle);
			holder.rl_mm_video = convertView.findViewById(R.id.rl_mm_video);
			holder.mm_viv_video = (MM_VideoImageView) convertView.findViewById(R.id.mm_viv_video);
			holder.ll_chat_video_pb = (LinearLayout) convertView.findViewById(R.id.ll_chat_video_pb);
			holder.tv_video_time = (TextView) convertView.findViewById(R.id.tv_video_time);
			holder.tv_video_desrinfo = (TextView) convertView.findViewById(R.id.tv_video_desrinfo);
			holder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);
			holder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The previous row's datetime string is compared for exact equality. The first row always
		// shows its time.
		holder.tv_sendtime.setText(chat.datetime);
		// 与上一条消息同一分钟时不再显示时间
		if (position > 0 && StringUtils.equals(chat.datetime, list.get(position - 1).datetime)) {
			holder.tv_sendtime.setVisibility(View.GONE);
		} else {
			holder.tv_sendtime.setVisibility(View.VISIBLE);
		}
		if (type == TYPE_NOTICE) {
			// 通话记录按 purpose 显示语音/视频通话，其余通知显示原文
			holder.tv_sendtime.setText("livechat".equals(chat.command) ? mContext.getString(
					"voicechat".equals(chat.purpose) ? R.string.audio_chat : R.string.video_chat) : chat.message);
			// Notice rows force the time row visible even when the datetime matched the previous
			// row, because the row now carries the notice text. The bubble block is hidden.
			holder.tv_sendtime.setVisibility(View.VISIBLE);
			holder.rl_chat.setVisibility(View.GONE);
			return convertView;
		}
		// A recycled left-layout view may come from a notice row, so the bubble block must be
		// shown again.
		holder.rl_chat.setVisibility(View.VISIBLE);
		bindMessage(holder, chat, position, type == TYPE_RIGHT);
		return convertView;
	}

	private void bindMessage(final ViewHolder holder, final Chat chat, final int position, boolean isSend) {
		// Overwritten on every bind, so a recycled row never reports the message it showed before.
		holder.chat = chat;
		String command = getBaseCommand(chat.command);
		if (isSend) {
			// Own messages take the logged-in user's logo and nickname from ChatInit instead of
			// from the message.
			ImageUtils.setImage(ChatInit.getLogoUrl(), R.drawable.zxchat_user_avater_default, holder.iv_head);
			holder.tv_name.setText(ChatInit.getNickname());
			// falg：0 发送中，1 已发送，2 发送失败
			holder.iv_fail.setVisibility("2".equals(chat.falg) ? View.VISIBLE : View.GONE);
		} else {
			ImageUtils.setImage(imDbManager.getphotourlforchat(chat), R.drawable.zxchat_user_avater_default,
					holder.iv_head);
			// Group commands prefer groupnickname and fall back to agentname. Direct chats use
			// Tools.getChatNickName. If the name is still empty, the form field is used after
			// deleteMH.
			String name = chat.command != null && chat.command.startsWith("group_")
					? (StringUtils.isNullOrEmpty(chat.groupnickname) ? chat.agentname : chat.groupnickname)
					: Tools.getChatNickName(chat, mContext);
			holder.tv_name.setText(StringUtils.isNullOrEmpty(name) ? StringUtils.deleteMH(chat.form) : name);
		}
		// Every content area is hidden first, because a recycled row keeps the visibility set by
		// its previous message.
		holder.tv_content.setVisibility(View.GONE);
		holder.rl_mm_img.setVisibility(View.GONE);
		holder.tv_location_tittle.setVisibility(View.GONE);
		holder.rl_mm_video.setVisibility(View.GONE);
		// Location messages share the image area and add a title line under it.
		if ("img".equals(command) || "location".equals(command)) {
			holder.rl_mm_img.setVisibility(View.VISIBLE);
			holder.mmiv_img.setImage(position, chat, isSend, holder.ll_chat_img_pb, chat, ChatInit.getUserInfo().cityname,
					fileBack);
			if ("location".equals(command)) {
				holder.tv_location_tittle.setVisibility(View.VISIBLE);
				holder.tv_location_tittle.setText(getLocationTitle(chat));
			}
		} else if ("video".equals(command)) {
			holder.rl_mm_video.setVisibility(View.VISIBLE);
			holder.mm_viv_video.setImage(position, chat, isSend, holder, ChatInit.getUserInfo().cityname, fileBack);
		} else {
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.tv_content.setText(getContentText(chat, command));
		}
		// Listeners are recreated on each bind so the captured chat and position belong to the
		// current row. The listener must not be null.
		holder.ll_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onContentClick(chat, position);
			}
		});
		holder.ll_content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onContentLongClick(chat, position);
				// Returning true consumes the long press, so a click is not also delivered.
				return true;
			}
		});
		holder.iv_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onHeadClick(chat);
			}
		});
	}

	/** 文字、文件、名片、语音、聊天记录在气泡中显示的文字 */
	private String getContentText(Chat chat, String command) {
		if ("file".equals(command)) {
			try {
				// msgContent is parsed as a ChatFile JSON object. A parse failure or null content
				// falls back to the bare file label.
				return "[文件] " + gson.fromJson(chat.msgContent, ChatFile.class).getFilename();
			} catch (Exception e) {
				return "[文件]";
			}
		} else if ("card".equals(command)) {
			try {
				// optString returns an empty string when nickname is missing, so the label is
				// shown with nothing after it. Invalid JSON gives the bare card label.
				return "[名片] " + new org.json.JSONObject(chat.message).optString("nickname");
			} catch (Exception e) {
				return "[名片]";
			}
		} else if ("voice".equals(command)) {
			return "[语音]";
		} else if ("batchchat".equals(command)) {
			return "[聊天记录]";
		}
		// Plain chat and any command not listed above show the message text as-is.
		return chat.message;
	}

	/** 位置消息 msgContent 中的标题，“名称;地址”取名称 */
	private String getLocationTitle(Chat chat) {
		try {
			String title = gson.fromJson(chat.msgContent, ChatLocation.class).title;
			// For example, "Park;1 Main St" gives "Park". A null title or invalid JSON throws and
			// falls back to the location label.
			return title.contains(";") ? title.substring(0, title.indexOf(";")) : title;
		} catch (Exception e) {
			return "[位置]";
		}
	}

	/**
	 * Public and static so MM_VideoImageView, which receives the holder in setImage, can reach its
	 * fields.
	 */
	public static class ViewHolder {
		/** 该行显示的消息：视频下载完成时随 ViewHolder 交回 */
		public Chat chat;
		public TextView tv_sendtime;
		public View rl_chat;
		public ImageView iv_head;
		public TextView tv_name;
		public View ll_content;
		public TextView tv_content;
		public View rl_mm_img;
		public MM_ImageView mmiv_img;
		public View ll_chat_img_pb;
		public TextView tv_location_tittle;
		public View rl_mm_video;
		public MM_VideoImageView mm_viv_video;
		public LinearLayout ll_chat_video_pb;
		public TextView tv_video_time;
		public TextView tv_video_desrinfo;
		public ImageView iv_fail;
	}
}
