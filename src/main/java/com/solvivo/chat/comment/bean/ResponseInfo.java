/*
 * Serializable holder for a response's code and message, both kept as strings.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;

/**
 * 接口返回的公共部分
 */
public class ResponseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String code;
	public String message;
}
