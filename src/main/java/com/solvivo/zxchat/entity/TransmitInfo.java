/*
 * Serializable holder of a reply id and reply target, plus an id, group flag, name and logo
 * address. Only the two reply fields have accessors; the other fields are used directly.
 */
package com.solvivo.zxchat.entity;

import java.io.Serializable;

public class TransmitInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String replyid;
	public String replyto;

	public String id;
	/**
	 * The group flag is kept as a String, not a boolean.
	 */
	public String isGroup;
	public String name;
	public String logoUrl;

	public String getReplyid() {
		return replyid;
	}

	public void setReplyid(String replyid) {
		this.replyid = replyid;
	}

	public String getReplyto() {
		return replyto;
	}

	public void setReplyto(String replyto) {
		this.replyto = replyto;
	}

}
