/*
 * Holds only a numeric return code, readable through one getter.
 */
package com.solvivo.zxchat.entity;

/**
 * 提交日志文件（submitLog）的返回
 */
public class FileLog {

	private int ret_code;

	public int getRet_code() {
		return ret_code;
	}

}
