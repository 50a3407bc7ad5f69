/*
 * Common OA reply fields, public and also readable through two plain getters.
 */
package com.solvivo.zxchat.entity;

/**
 * OA接口的通用返回：IsSuccess 为 "1" 表示成功，ErrMsg 为失败原因
 */
public class BaseBean1 {
	public String IsSuccess;
	public String ErrMsg;

	public String getIsSuccess() {
		return IsSuccess;
	}

	public String getErrMsg() {
		return ErrMsg;
	}
}
