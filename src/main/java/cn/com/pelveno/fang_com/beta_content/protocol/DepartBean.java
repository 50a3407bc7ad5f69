/*
 * Wraps a BaseBean with one DepartMainItemsBean, reached through getData and null until setData
 * runs.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

import cn.com.pelveno.fang_com.login.protocol.BaseBean;

public class DepartBean extends BaseBean {

	private DepartMainItemsBean data;

	public DepartMainItemsBean getData() {
		return data;
	}

	public void setData(DepartMainItemsBean data) {
		this.data = data;
	}


}
