/*
 * Serializable response holder for the company rules existence check, made of an int code, a
 * message, and data that carries isnotice as text.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

import java.io.Serializable;

/**
 * 公司制度是否还在（checkdocbyid）的返回：code为1时data.isnotice为"false"表示已删除
 */
public class BaseBean implements Serializable {

	/**
	 * A fixed serial version keeps serialized copies readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private int code;
	private String message;
	private Data data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

	/**
	 * Data must be Serializable too, or serializing a BaseBean with non-null data throws
	 * NotSerializableException.
	 */
	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		private String isnotice;

		public String getIsnotice() {
			return isnotice;
		}
	}
}
