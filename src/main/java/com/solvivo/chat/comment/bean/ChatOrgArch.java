/*
 * Holds a success flag, an error message and a list of departments from an organisation-structure
 * request; the list is readable only through getData.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 组织架构的返回结果
 */
public class ChatOrgArch implements Serializable {

	private static final long serialVersionUID = 1L;
	public String IsSuccess, ErrMsg;
	private List<ChatOrgArchInfo> Data;

	public List<ChatOrgArchInfo> getData() {
		return Data;
	}

	@Override
	public String toString() {
		return "ChatOrgArch [IsSuccess=" + IsSuccess + ", ErrMsg=" + ErrMsg + ", Data=" + Data + "]";
	}
}
