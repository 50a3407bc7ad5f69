/*
 * Serializable group with a numeric id and a string member count. The two-argument constructor
 * leaves _id at zero.
 */
package com.solvivo.zxchat.entity;

import java.io.Serializable;

/**
 * 联系人分组
 */
public class ImContactGroup implements Serializable {
	private static final long serialVersionUID = 1L;
	public int _id;
	public String name;// 分组名称
	public String num_member;// 分组人数

	public ImContactGroup() {
	}

	public ImContactGroup(String name, String num_member) {
		this.name = name;
		this.num_member = num_member;
	}
}
