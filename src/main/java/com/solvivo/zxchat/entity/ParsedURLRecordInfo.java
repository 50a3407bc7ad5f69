/*
 * Plain holder for a web page's title, picture, description and address, with public fields and no
 * behaviour.
 */
package com.solvivo.zxchat.entity;

public class ParsedURLRecordInfo {
	private static final long serialVersionUID = 1L;
	// 网页标题
	public String title;
	// 图片
	public String pic;
	// 网页说明
	public String desc;
	// 网页地址
	public String url;

}
