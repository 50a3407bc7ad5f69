/*
 * Wraps a BaseBean with one ProcessMsgNumBean of counts; data stays null until setData is called.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

import cn.com.pelveno.fang_com.login.protocol.BaseBean;

public class CommonEmployeeProcessBean extends BaseBean {

	private ProcessMsgNumBean data;

	public ProcessMsgNumBean getData() {
		return data;
	}

	public void setData(ProcessMsgNumBean data) {
		this.data = data;
	}
	
	

}
