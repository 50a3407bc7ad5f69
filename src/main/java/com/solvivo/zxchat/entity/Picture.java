/*
 * Holds one local image path behind a getter; nothing in the class sets it.
 */
package com.solvivo.zxchat.entity;

/**
 * 选择的图片：本地大图路径
 */
public class Picture {
	private String picurl_loacl_big;

	public String getPicurl_loacl_big() {
		return picurl_loacl_big;
	}
}
