/*
 * Wraps a BaseBean with one TransactionMainItemsBean, so entries are reached through
 * getData().getMainItems(); either step may return null.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

import cn.com.pelveno.fang_com.login.protocol.BaseBean;

public class TransactionBean extends BaseBean {

	private TransactionMainItemsBean data;

	public TransactionMainItemsBean getData() {
		return data;
	}

	public void setData(TransactionMainItemsBean data) {
		this.data = data;
	}

	
}
