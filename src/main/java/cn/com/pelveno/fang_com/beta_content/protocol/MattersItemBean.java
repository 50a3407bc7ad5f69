/*
 * Read-only id and name of one matter; each is null when missing from the reply.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

/**
 * 事项列表中的一条事项（undoRequest、listRequest 返回的 resultlists 元素）
 */
public class MattersItemBean {
	private String requestId;
	private String requestName;

	public String getRequestId() {
		return requestId;
	}

	public String getRequestName() {
		return requestName;
	}

}
