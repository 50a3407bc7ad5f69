/*
 * Serializable result wrapper that pairs a code and a message string with a list of TongshiBean
 * entries in data.
 */
package com.solvivo.zxchat.entity;

import java.io.Serializable;
import java.util.List;

public class TongshiListResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public String code;
	public List<TongshiBean> data;
	public String message;

}
