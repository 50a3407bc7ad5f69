/*
 * Holds a reply made of an integer ret_code, a boolean data, a command and a message. The fields
 * are private and change only through the setters.
 */
package com.solvivo.zxchat.entity;

public class UpdateGroupCardBean {

	private int ret_code;
	private boolean data;
	private String command;
	private String msg;

	public void setRet_code(int ret_code) {
		this.ret_code = ret_code;
	}

	public void setData(boolean data) {
		this.data = data;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getRet_code() {
		return ret_code;
	}

	/**
	 * The boolean field is read through isData rather than a get accessor.
	 */
	public boolean isData() {
		return data;
	}

	public String getCommand() {
		return command;
	}

	public String getMsg() {
		return msg;
	}

}
