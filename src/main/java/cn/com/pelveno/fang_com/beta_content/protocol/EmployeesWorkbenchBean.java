/*
 * Wraps a BaseBean with one AllWorkbenchsBean, so entries are reached as getData().getItems();
 * data is null until set.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

import cn.com.pelveno.fang_com.login.protocol.BaseBean;

public class EmployeesWorkbenchBean extends BaseBean {

	private AllWorkbenchsBean data;

	public AllWorkbenchsBean getData() {
		return data;
	}

	public void setData(AllWorkbenchsBean data) {
		this.data = data;
	}

}
