/*
 * Response holder for withdrawal progress, made of an int code, a message and a
 * BillingScheduleData payload.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

/**
 * 提现进度的返回数据
 */
public class BillingScheduleBean {
	private int code;
	private String message;
	private BillingScheduleData data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public BillingScheduleData getData() {
		return data;
	}
}
