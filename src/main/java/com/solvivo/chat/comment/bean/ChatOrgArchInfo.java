/*
 * One department: id, name and a has-sub-departments flag as text, plus an isSelect flag for
 * selection state that toString leaves out.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;

/**
 * 组织架构中的一个部门
 */
public class ChatOrgArchInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String OrgId;// 部门id
	public String OrgName;// 部门名称
	public String HasSubOrgs;// 是否有下级部门，"1"有
	public boolean isSelect;// 是否选中

	@Override
	public String toString() {
		return "ChatOrgArchInfo [OrgId=" + OrgId + ", OrgName=" + OrgName + ", HasSubOrgs=" + HasSubOrgs + "]";
	}
}
