/*
 * Serializable holder for a parsed web page's title, picture, description and address.
 */
package com.solvivo.zxchat.entity;

import java.io.Serializable;

/**
 * 用于存储解析后的网页信息
 * 
 */
public class ParsedURLInfoRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	// 网页标题
	public String title;
	// 图片
	public String pic;
	// 网页说明
	public String desc;
	// 网页地址
	public String url;

	public ParsedURLInfoRecord() {

	}

	/**
	 * Copies title, pic and desc from info, but takes the address from the url argument rather
	 * than from info.
	 */
	public ParsedURLInfoRecord(ParsedURLInfo info, String url) {
		this.title = info.title;
		this.pic = info.pic;
		this.desc = info.desc;
		this.url = url;
	}

}
