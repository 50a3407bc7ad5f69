/*
 * Holds a list of DepartContentBean entries; the list is stored and returned by reference and is
 * null until set.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

import java.util.List;

public class DepartMainItemsBean {

	private List<DepartContentBean> mainItems;

	public List<DepartContentBean> getMainItems() {
		return mainItems;
	}

	public void setMainItems(List<DepartContentBean> mainItems) {
		this.mainItems = mainItems;
	}
	
}
