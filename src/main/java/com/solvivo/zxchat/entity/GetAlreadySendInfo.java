/*
 * Public fields holding a string return code, a message and the sent-notice list.
 */
package com.solvivo.zxchat.entity;

import java.util.List;

/**
 * 已发送通知列表的返回
 */
public class GetAlreadySendInfo {
	public String ret_code;
	public String msg;
	public List<AlreadySendDetailInfo> data;
}
