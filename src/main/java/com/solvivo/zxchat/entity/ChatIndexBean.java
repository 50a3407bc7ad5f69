/*
 * Pairs a chat message with an index, both fixed at construction. The grid adapter reads the
 * message through getChat.
 */
package com.solvivo.zxchat.entity;

import com.solvivo.zxchat.chatmanager.tools.Chat;

/**
 * 聊天图片/视频及其在会话文件列表中的位置
 */
public class ChatIndexBean {
	private Chat chat;
	private int index;

	public ChatIndexBean(Chat chat, int index) {
		this.chat = chat;
		this.index = index;
	}

	public Chat getChat() {
		return chat;
	}

	public int getIndex() {
		return index;
	}
}
