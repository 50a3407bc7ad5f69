/*
 * Serializable holder for a page title, picture URL and description, all public strings, printed
 * together by toString.
 */
package com.solvivo.zxchat.entity;

import java.io.Serializable;

/**
 * 返回到页面解析所需信息
 */
public class ParsedURLInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 标题 */
	public String title;
	/** 图片URL */
	public String pic;
	/**
	 * 描述
	 */
	public String desc;

	@Override
	public String toString() {
		return "ParsedURLInfo [title=" + title + ", pic=" + pic + ", desc="
				+ desc + "]";
	}
}
