/*
 * Serializable account record whose string fields start empty rather than null, so readers can use
 * them without a null check. knowcurrent starts at 0 and isSendCase at false.
 */
package com.solvivo.zxchat.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable as long as the field
	 * set stays compatible.
	 */
	private static final long serialVersionUID = -2875637482826888812L;
	public String agentname = "";
	public String sfut_cookie = "";
	public String cityname = "";
	public String username = "";
	public String verifycode = "";
	public String soufunid = "";
	public String photourl = "";
	public String password = "";
	public int knowcurrent = 0;
	public boolean isSendCase = false;
	public String companyname = "";
	public String mobilecode = "";

	@Override
	public String toString() {
		// Prints all twelve fields in declaration order.
		return "UserInfo [agentname=" + agentname + ", sfut_cookie="
				+ sfut_cookie + ", cityname=" + cityname + ", username="
				+ username + ", verifycode=" + verifycode + ", soufunid="
				+ soufunid + ", photourl=" + photourl + ", password="
				+ password + ", knowcurrent=" + knowcurrent + ", isSendCase="
				+ isSendCase + ", companyname=" + companyname + ", mobilecode="
				+ mobilecode + "]";
	}

}
