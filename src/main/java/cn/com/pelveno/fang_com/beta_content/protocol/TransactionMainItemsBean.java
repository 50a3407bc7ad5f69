/*
 * Holds a list of TransactionContentBean entries, stored and returned by the same reference, so
 * caller edits show here; it is null until set.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

import java.util.List;

public class TransactionMainItemsBean {

	private List<TransactionContentBean> mainItems;

	public List<TransactionContentBean> getMainItems() {
		return mainItems;
	}

	public void setMainItems(List<TransactionContentBean> mainItems) {
		this.mainItems = mainItems;
	}
	
}
