package com.solvivo.zxchat.entity;

/**
 * 选择的图片
 */
public class Picture {
	public String path;
}
