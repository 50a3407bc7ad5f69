/*
 * Result of a single-user request: success flag and error message as strings, with the user in
 * Data, which only getData exposes.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;

/**
 * 获取单个用户详细信息的返回结果
 */
public class ChatUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String IsSuccess, ErrMsg;
	private ChatUser Data;

	public ChatUser getData() {
		return Data;
	}

	@Override
	public String toString() {
		return "ChatUserInfo [IsSuccess=" + IsSuccess + ", ErrMsg=" + ErrMsg + ", Data=" + Data + "]";
	}
}
