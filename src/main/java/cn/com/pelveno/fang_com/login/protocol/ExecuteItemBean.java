package cn.com.pelveno.fang_com.login.protocol;

/**
 * 领导菜单的一项：名称和类型，与员工菜单权限的条目相同
 */
public class ExecuteItemBean {

	private String permissionName;
	private String permissionType;

	public String getPermissionName() {
		return permissionName;
	}

	public String getPermissionType() {
		return permissionType;
	}
}
