/*
 * One step of a withdrawal's progress: when it was handled, its text, and its status. The status
 * is a string, so "1" and "-1" are compared as text and not as numbers.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

/**
 * 提现进度的一步
 */
public class BillingScheduleDataItem {
	private String operatetime;
	private String content;
	private String status; // 1 完成，-1 失败，其他 未完成

	public String getOperatetime() {
		return operatetime;
	}

	public String getContent() {
		return content;
	}

	public String getStatus() {
		return status;
	}
}
