/*
 * An image id and path fixed at construction. The checked flag starts false and changes only when
 * setNegationCheck flips it.
 */
package com.solvivo.zxchat.entity;

/**
 * 相册中的一张图片及是否选中
 */
public class ChooseImage {
	private int id;
	private String path;
	private boolean isCheck;

	public ChooseImage(int id, String path) {
		this.id = id;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public boolean getisCheck() {
		return isCheck;
	}

	/** 切换选中状态 */
	public void setNegationCheck() {
		isCheck = !isCheck;
	}
}
