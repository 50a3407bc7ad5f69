/*
 * Adds the HTML data string to the code and message inherited from BaseBean.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

import cn.com.pelveno.fang_com.login.protocol.BaseBean;

/**
 * 流程节点详情，data 为服务器生成的 HTML
 */
public class MattersProcessSchedulesBean extends BaseBean {

	private String data;

	public String getData() {
		return data;
	}

}
