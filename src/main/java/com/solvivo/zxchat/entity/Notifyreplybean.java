/*
 * Holds one notification reply as public, serializable fields. String fields start empty rather
 * than null, except replyPersonID and comarea. The empty constructor therefore yields mostly blank
 * strings and state 0.
 */
package com.solvivo.zxchat.entity;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.zxchat.chatmanager.tools.Chat;

import java.io.Serializable;

public class Notifyreplybean implements Serializable {
	

	private static final long serialVersionUID = 1L;
	/** 客户id */
	public String customerId = "";
	/** 头像链接 */
	public String logoUrl = "";
	/** 回复人 */
	public String rpname = "";
	/** 回复时间 */
	public String notifyTime = "";
	/** 回复内容 */
	public String message = "";
	/** notify id  */
	public String notifyID ="";

	/** 回复人的ID */
	public String replyPersonID;

	/** 状态 */
	public int state;
	/** 所在板块 */
	public String comarea;

	/**
	 * The time, text, author name, customer id, area and projinfo come from the message, while
	 * logoUrl and replyPersonID are read from ChatInit. notifyID takes projinfo, the same source
	 * NotificationInfo uses for its ID.
	 */
	public Notifyreplybean(Chat chatMessage) {
		super();
		this.customerId = chatMessage.customerId;
		this.logoUrl = ChatInit.getLogoUrl();
		this.rpname = chatMessage.agentname;
		this.notifyTime = chatMessage.messagetime;
		this.message = chatMessage.message;
		this.notifyID = chatMessage.projinfo;
		this.replyPersonID = ChatInit.getImusername();
		this.comarea=chatMessage.comarea;
	}

	public Notifyreplybean() {
		super();
	}

	@Override
	public String toString() {
		return "Notifyreplybean{" +
				"customerId='" + customerId + '\'' +
				", logoUrl='" + logoUrl + '\'' +
				", rpname='" + rpname + '\'' +
				", notifyTime='" + notifyTime + '\'' +
				", message='" + message + '\'' +
				", notifyID='" + notifyID + '\'' +
				", replyPersonID='" + replyPersonID + '\'' +
				", state=" + state +
				", comarea='" + comarea + '\'' +
				'}';
	}
}
