/*
 * Serializable generic page wrapper. result and count are public string fields, while allcount and
 * the item list use getters and setters. The counts stay strings, so callers must parse them.
 */
package com.solvivo.zxchat.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 分页查询结果：result 为接口返回的成功标记（"1" 成功），allcount 为总条数
 */
public class QueryResult<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	public String result;
	public String count;// 搜索结果总数
	private String allcount;
	private List<T> list;

	public String getAllcount() {
		return allcount;
	}

	public void setAllcount(String allcount) {
		this.allcount = allcount;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
