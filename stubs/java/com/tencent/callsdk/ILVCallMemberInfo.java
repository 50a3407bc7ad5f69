/* Stand-in for Tencent callsdk's member of a call: id and whether it has joined. */
package com.tencent.callsdk;

public class ILVCallMemberInfo {
	private final String id;
	private boolean join;

	ILVCallMemberInfo(String id, boolean join) {
		this.id = id;
		this.join = join;
	}

	public String getId() {
		return id;
	}

	public boolean isJoin() {
		return join;
	}

	void setJoin(boolean join) {
		this.join = join;
	}

	@Override
	public String toString() {
		return "ILVCallMemberInfo[id=" + id + ", join=" + join + "]";
	}
}
