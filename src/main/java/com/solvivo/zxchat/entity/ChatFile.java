/*
 * Pairs a file name with a size, both kept as strings and set only through the constructor.
 */
package com.solvivo.zxchat.entity;

/**
 * 文件消息的 msgContent：文件名和大小（字节数）
 */
public class ChatFile {
	private String filename;
	private String size;

	public ChatFile(String filename, String size) {
		this.filename = filename;
		this.size = size;
	}

	public String getFilename() {
		return filename;
	}

	public String getSize() {
		return size;
	}
}
