/*
 * Serves two shapes. One is a submit response with an int code and a message; the other is a
 * permission item with a name and a type.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

/**
 * 一项权限，或一次提交的返回数据
 */
public class SolvivoRightBean {
	private int code;
	private String message;
	private String permissionName;
	private String permissionType;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getPermissionName() {
		return permissionName;
	}

	public String getPermissionType() {
		return permissionType;
	}
}
