/*
 * Response to marking a message, holding only the result code as text.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

/**
 * 标记消息的返回数据
 */
public class SignResultBean {
	private String code;

	public String getCode() {
		return code;
	}
}
