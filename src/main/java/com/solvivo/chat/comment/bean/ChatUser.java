/*
 * Serializable value object for a chat user profile, whether oneself, a contact or a detail view.
 * Every attribute is a public String, including flag-like fields such as isSubordinates and
 * IsWorkmate, and toString joins the fields into one line for logging.
 */
package com.solvivo.chat.comment.bean;

import java.io.Serializable;

/**
 * 聊天用的用户，包括 自己，朋友，用户详细等
 * 
 */
public class ChatUser implements Serializable {

	private static final long serialVersionUID = 1L;
	public String SolvivoId;// 聊天用户名
	public String SolvivoName;// 聊天昵称
	public String LogoUrl;// 用户头像
	public String CityName;// 城市
	public String OrgName;// 工作部门
	public String Phone;// 电话
	public String TrueName;// 真实名字
	public String isSubordinates;// 是否为下属
	public String fangid;
	public String Introduction;// 签名
	public String IsWorkmate; //是否是同事
	public String Officeemail;
	public String officephone;

	@Override
	public String toString() {
		return "ChatUser [SolvivoId=" + SolvivoId + ", SolvivoName=" + SolvivoName
				+ ", LogoUrl=" + LogoUrl + ", CityName=" + CityName
				+ ", OrgName=" + OrgName + ", Phone=" + Phone + ", TrueName="
				+ TrueName + ", Introduction=" + Introduction +",isSubordinates=" + isSubordinates
				+",Officeemail=" + Officeemail
				+",IsWorkmate=" + IsWorkmate
				+",officephone=" + officephone+fangid
				+"]";
	}

}
