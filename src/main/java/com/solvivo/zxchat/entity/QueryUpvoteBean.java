/*
 * Plain holder for an upvote query reply: a numeric return code, the upvote count kept as text,
 * and the caller's own liked flag as text.
 */
package com.solvivo.zxchat.entity;

/**
 * 通知点赞查询结果：点赞数和自己是否已赞（"true"/"false"）
 */
public class QueryUpvoteBean {

	private int ret_code;
	private String count;
	private String liked;

	public int getRet_code() {
		return ret_code;
	}

	public void setRet_code(int ret_code) {
		this.ret_code = ret_code;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getLiked() {
		return liked;
	}

	public void setLiked(String liked) {
		this.liked = liked;
	}
}
