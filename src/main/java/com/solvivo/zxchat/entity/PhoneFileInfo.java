/*
 * Serializable bean whose four fields are strings with plain getters and setters. Size and time
 * keep whatever text the caller sets, with no parsing or checks.
 */
package com.solvivo.zxchat.entity;

import java.io.Serializable;

/**
 * 可发送的文件：文件名、路径、大小、时间
 */
public class PhoneFileInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fileName;
	private String path;
	private String size;
	private String updateTime;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
