package cn.com.pelveno.fang_com.personal_center.protocol;

import java.io.Serializable;

/**
 * 接口返回的公共部分：code（"1"为成功）和message
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
