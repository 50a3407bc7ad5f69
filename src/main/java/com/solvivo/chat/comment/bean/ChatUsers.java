/*
 * Result of a batch user request: success flag and error message as strings, with the user list in
 * Data, readable only through getData.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 批量获取用户信息的返回结果
 */
public class ChatUsers implements Serializable {

	private static final long serialVersionUID = 1L;
	public String IsSuccess, ErrMsg;
	private List<ChatUser> Data;

	public List<ChatUser> getData() {
		return Data;
	}

	@Override
	public String toString() {
		return "ChatUsers [IsSuccess=" + IsSuccess + ", ErrMsg=" + ErrMsg + ", Data=" + Data + "]";
	}
}
