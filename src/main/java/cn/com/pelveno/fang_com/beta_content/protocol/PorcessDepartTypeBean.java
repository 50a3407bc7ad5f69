/*
 * Wraps a BaseBean whose data is a list of ProcessTypeBean entries rather than a single object;
 * the list is null until set.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

import cn.com.pelveno.fang_com.login.protocol.BaseBean;

import java.util.List;

public class PorcessDepartTypeBean extends BaseBean {

	private List<ProcessTypeBean> data;

	public List<ProcessTypeBean> getData() {
		return data;
	}

	public void setData(List<ProcessTypeBean> data) {
		this.data = data;
	}

	
}
