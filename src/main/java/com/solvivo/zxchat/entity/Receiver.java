/*
 * Mutable bean of five string fields. Each field can be read and written directly or through a
 * plain getter and setter, and the accessors add no checks or conversion.
 */
package com.solvivo.zxchat.entity;

public class Receiver {

	public String emailIds;
	public String subIds;
	public String depIds;
	public String agentType;
	public String resIds;

	public String getEmailIds() {
		return emailIds;
	}

	public void setEmailIds(String emailIds) {
		this.emailIds = emailIds;
	}

	public String getSubIds() {
		return subIds;
	}

	public void setSubIds(String subIds) {
		this.subIds = subIds;
	}

	public String getDepIds() {
		return depIds;
	}

	public void setDepIds(String depIds) {
		this.depIds = depIds;
	}

	public String getAgentType() {
		return agentType;
	}

	public void setAgentType(String agentType) {
		this.agentType = agentType;
	}

	public String getResIds() {
		return resIds;
	}

	public void setResIds(String resIds) {
		this.resIds = resIds;
	}

}
