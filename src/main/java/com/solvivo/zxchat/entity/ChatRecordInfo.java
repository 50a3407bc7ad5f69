/*
 * One entry of a merged record. All six fields are set together by the full constructor, or left
 * null by the empty one, and each can be read through a getter.
 */
package com.solvivo.zxchat.entity;

/**
 * 合并转发的聊天记录中的一条
 */
public class ChatRecordInfo {

	private String agentname;
	private String messagetime;
	private String icon;
	private String command;
	private String message;
	private String from;

	public ChatRecordInfo() {
	}

	public ChatRecordInfo(String agentname, String messagetime, String icon, String command, String message, String from) {
		this.agentname = agentname;
		this.messagetime = messagetime;
		this.icon = icon;
		this.command = command;
		this.message = message;
		this.from = from;
	}

	public String getAgentname() {
		return agentname;
	}

	public String getMessagetime() {
		return messagetime;
	}

	public String getIcon() {
		return icon;
	}

	public String getCommand() {
		return command;
	}

	public String getMessage() {
		return message;
	}

	public String getFrom() {
		return from;
	}
}
