/*
 * Serializable type with no fields; it declares only its version id.
 */
package com.solvivo.zxchat.entity;

import java.io.Serializable;

/**
 * 讨论组成员（IChatDbControl 中使用）
 */
public class ChatGroupMember implements Serializable {
	private static final long serialVersionUID = 1L;
}
