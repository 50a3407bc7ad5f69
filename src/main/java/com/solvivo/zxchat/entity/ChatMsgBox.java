/*
 * Serializable type with no fields; it declares only its version id.
 */
package com.solvivo.zxchat.entity;

import java.io.Serializable;

/**
 * 会话列表中的一项（IChatDbControl 中使用）
 */
public class ChatMsgBox implements Serializable {
	private static final long serialVersionUID = 1L;
}
