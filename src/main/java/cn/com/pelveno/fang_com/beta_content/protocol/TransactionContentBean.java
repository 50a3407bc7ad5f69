/*
 * Read-only tab data: num is the string TabPageIndicator shows in brackets, and content holds
 * groups of ExecuteItemBean, one inner list per group. A field missing from the reply stays null.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

import cn.com.pelveno.fang_com.login.protocol.ExecuteItemBean;

import java.util.List;

/**
 * 业务二级页面的一个页签（mainItems 元素）：标题、消息数、服务类型ID、类型代码，
 * content 为分组的事项列表
 */
public class TransactionContentBean {
	private String title;
	private String num;
	private String serviceTypeId;
	private String typeCode;
	private List<List<ExecuteItemBean>> content;

	public String getTitle() {
		return title;
	}

	public String getNum() {
		return num;
	}

	public String getServiceTypeId() {
		return serviceTypeId;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public List<List<ExecuteItemBean>> getContent() {
		return content;
	}

}
