/*
 * Extends the login BaseBean with a flat set of string fields. data holds an uploaded file's
 * address. The id/typename, permissionName/permissionType and agentName/agentType pairs let the
 * same class read entries from several option lists.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

/**
 * 上传文件的返回结果（data为文件地址）；也用来解析选项列表的条目（id/typename、permissionName/permissionType、agentName/agentType）
 */
public class UploadBean extends cn.com.pelveno.fang_com.login.protocol.BaseBean {

	private static final long serialVersionUID = 1L;
	private String data;
	private String id;
	private String typename;
	private String permissionName;
	private String permissionType;
	private String agentName;
	private String agentType;

	public String getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public String getTypename() {
		return typename;
	}

	public String getPermissionName() {
		return permissionName;
	}

	public String getPermissionType() {
		return permissionType;
	}

	public String getAgentName() {
		return agentName;
	}

	public String getAgentType() {
		return agentType;
	}
}
