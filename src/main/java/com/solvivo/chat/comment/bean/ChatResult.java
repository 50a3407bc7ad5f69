/*
 * Holds the three fields of a chat server response as raw strings, with a toString for logging.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;

/**
 * 聊天，所有返回的结果类
 *
 */
public class ChatResult implements Serializable{
	public String IsSuccess,ErrMsg,Data;

	@Override
	public String toString() {
		return "ChatResult [IsSuccess=" + IsSuccess + ", ErrMsg=" + ErrMsg
				+ ", Data=" + Data + "]";
	}
}
