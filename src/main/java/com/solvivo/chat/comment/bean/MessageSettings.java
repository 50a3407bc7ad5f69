/*
 * Carries the chat account settings for chat enabled, do-not-disturb, vibration and sound prompts
 * as strings rather than booleans, serializable with a fixed version ID and printable through
 * toString.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;

/**
 * 聊天账号设置，所有的
 *
 */
public class MessageSettings implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String isopen;// 是否开启聊天
	public String dnd; // 是否开启免扰模式
	public String shaketips; // 消息震动提示
	public String voicetips; // 消息语音提示

	@Override
	public String toString() {
		return "MessageSettings [isopen=" + isopen + ", dnd=" + dnd
				+ ", shaketips=" + shaketips + ", voicetips=" + voicetips + "]";
	}

}
