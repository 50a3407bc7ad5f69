/*
 * Serializable record of one sent notice. All its fields are public strings, including time, state
 * and content, and none are parsed.
 */
package com.solvivo.zxchat.entity;

import java.io.Serializable;

/**
 * 已发送的通知
 */
public class AlreadySendDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String sendto;
	public String message;
	public String state;
	public String messagetime;
	public String extendS;
	public String msgContent;
	public String title;
}
