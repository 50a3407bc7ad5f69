/*
 * Wraps a BaseBean with one MattersContentBean payload, returned as stored and null until setData
 * is called.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

import cn.com.pelveno.fang_com.login.protocol.BaseBean;

public class MattersUndoBean extends BaseBean {

	private MattersContentBean data;

	public MattersContentBean getData() {
		return data;
	}

	public void setData(MattersContentBean data) {
		this.data = data;
	}
	
	
}
