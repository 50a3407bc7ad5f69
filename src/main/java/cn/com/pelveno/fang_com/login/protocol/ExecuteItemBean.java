/*
 * One menu entry. The permission pair and the num, menuId and menuName trio are filled by
 * different replies, so whichever set a reply lacks stays null. There are getters only; nothing
 * here sets the fields.
 */
package cn.com.pelveno.fang_com.login.protocol;

import java.io.Serializable;

/**
 * 领导菜单的一项：名称和类型，与员工菜单权限的条目相同
 */
public class ExecuteItemBean implements Serializable {

	private String permissionName;
	private String permissionType;
	/** 业务二级页面的一个事项：消息数、菜单ID、菜单名称 */
	private String num;
	private String menuId;
	private String menuName;

	public String getPermissionName() {
		return permissionName;
	}

	public String getPermissionType() {
		return permissionType;
	}

	public String getNum() {
		return num;
	}

	public String getMenuId() {
		return menuId;
	}

	public String getMenuName() {
		return menuName;
	}
}
