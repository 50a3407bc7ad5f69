/*
 * Data for one line of a record detail. It is set all at once by the full constructor, or left
 * null by the empty one, and cannot change afterwards.
 */
package com.solvivo.zxchat.entity;

/**
 * 聊天记录详情的一行
 */
public class ChatRecordALLInfo {
	private String agentname;
	private String messagetime;
	private String icon;
	private String command;
	private String message;
	private String from;
	private String housetitle;

	public ChatRecordALLInfo() {
	}

	/**
	 * Takes all seven fields in one call, in the order they are declared.
	 */
	public ChatRecordALLInfo(String agentname, String messagetime, String icon, String command, String message,
			String from, String housetitle) {
		this.agentname = agentname;
		this.messagetime = messagetime;
		this.icon = icon;
		this.command = command;
		this.message = message;
		this.from = from;
		this.housetitle = housetitle;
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
}
