/*
 * Holds an image address, name, id and OrgName for one entry, and its toString prints all four
 * fields.
 */
package com.solvivo.zxchat.entity;

public class TongshiBean {

	public String imgUrl;
	public String name;
	public String id;
	public String OrgName;

	@Override
	public String toString() {
		return "TongshiBean [imgUrl=" + imgUrl + ", name=" + name + ", id=" + id
				+ ", OrgName=" + OrgName + "]";
	}

}
