/*
 * Plain holder of three public strings, id, readtimestamp and type.
 */
package com.solvivo.zxchat.entity;

public class MsgRead {
	public String id;
	public String readtimestamp;
	public String type;
	public MsgRead() {
		super();
	}
	public MsgRead(String id, String readtimestamp, String type) {
		super();
		this.id = id;
		this.readtimestamp = readtimestamp;
		this.type = type;
	}
	
}
