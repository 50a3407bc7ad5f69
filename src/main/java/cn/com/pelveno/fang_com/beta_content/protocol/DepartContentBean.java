/*
 * Read-only holder: there are getters only, and a field missing from the reply stays null. content
 * lists the DepartItemBean entries under this category.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

import java.util.List;

/**
 * 高管空间的一个分类（mainItems 元素）：消息数、标题、类型代码及其下的子菜单
 */
public class DepartContentBean {
	private String num;
	private String title;
	private String typeCode;
	private List<DepartItemBean> content;

	public String getNum() {
		return num;
	}

	public String getTitle() {
		return title;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public List<DepartItemBean> getContent() {
		return content;
	}

}
