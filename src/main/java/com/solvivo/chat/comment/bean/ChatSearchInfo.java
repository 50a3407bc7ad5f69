/*
 * Models a user search response: the query conditions in IM_SearchInfo and a list of matched users
 * in ChatSearchInfoUser, all serializable. Both nested types are inner classes, not static ones,
 * so each instance holds a reference to an enclosing ChatSearchInfo and must be created through
 * one.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The outer class declares no serialVersionUID, so Java computes one from the class shape; the
 * annotation only silences the warning.
 */
@SuppressWarnings("serial")
public class ChatSearchInfo implements Serializable {

	/**
	 * 条件
	 * 
	 */
	public IM_SearchInfo searchinfo;

	public IM_SearchInfo getSearchinfo() {
		return searchinfo;
	}

	public void setSearchinfo(IM_SearchInfo searchinfo) {
		this.searchinfo = searchinfo;
	}

	/**
	 * 结果
	 * 
	 */
	private List<ChatSearchInfoUser> hits;

	public List<ChatSearchInfoUser> getHits() {
		return hits;
	}

	public void setHits(List<ChatSearchInfoUser> hits) {
		this.hits = hits;
	}

	@Override
	public String toString() {
		return "ChatSearchInfo [searchinfo=" + searchinfo + ", hits=" + hits
				+ "]";
	}

	/**
	 * 筛选条件以及结果
	 * 
	 */
	public class IM_SearchInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String query; // 关键字
		public String sort; // 默认不选
		public String filter; // 条件
		public int count; // 条数
		public int timeUsed; // 耗时

		@Override
		public String toString() {
			return "IM_SearchInfo [query=" + query + ", sort=" + sort
					+ ", filter=" + filter + ", count=" + count + ", timeUsed="
					+ timeUsed + "]";
		}
	}

	/**
	 * 用户信息
	 * 
	 */
	@SuppressWarnings("serial")
	public class ChatSearchInfoUser implements Serializable {
		public String imusername;// 聊天用户名，如 oa:test1
		public String username;// 用户名
		public String nickname;// 昵称
		public String realname;// 姓名
		public String usertype;// im类型
		public String logourl;// 头像链接
		public String sname; // 用户类型前缀

		@Override
		public String toString() {
			return "ChatSearchInfoUser [imusername=" + imusername
					+ ", username=" + username + ", nickname=" + nickname
					+ ", usertype=" + usertype + ", logourl=" + logourl
					+ ",sname=" + sname+"]";
		}

	}
}
