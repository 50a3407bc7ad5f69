/*
 * Plain holder of a command, its data, an id and the reply's msg, ret_code and dbnumid, all public
 * strings.
 */
package com.solvivo.zxchat.entity;

public class NotificationSendInfo {
	/** 请求命令字 **/
	public String command;
	/** 数据 **/
	public String data;
	/** 通知id,通知回复ID **/
	public String id;
	/** 错误信息 **/
	public String msg;
	/** 返回码 **/
	public String ret_code;
	/** 数据库表号 **/
	public String dbnumid;

	@Override
	public String toString() {
		// Wraps each string in single quotes, so a null prints as 'null'.
		return "NotificationSendInfo{"
				+ "command='" + command + '\''
				+ ", data='" + data + '\''
				+ ", id='" + id + '\''
				+ ", msg='" + msg + '\''
				+ ", ret_code='" + ret_code + '\''
				+ ", dbnumid='" + dbnumid + '\''
				+ '}';
	}
}
