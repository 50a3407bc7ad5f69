/*
 * Read-only holder for one sub-menu; the count is a string, so a missing count is null rather than
 * zero.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

/**
 * 分类下的一个子菜单：消息数、菜单ID、菜单名称、类型代码
 */
public class DepartItemBean {
	private String num;
	private String menuId;
	private String menuName;
	private String typeCode;

	public String getNum() {
		return num;
	}

	public String getMenuId() {
		return menuId;
	}

	public String getMenuName() {
		return menuName;
	}

	public String getTypeCode() {
		return typeCode;
	}

}
