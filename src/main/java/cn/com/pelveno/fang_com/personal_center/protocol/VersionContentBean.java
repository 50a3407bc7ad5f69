/*
 * Response wrapper that adds one VersionUpdateContentBean payload to BaseBean through getData and
 * setData.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

public class VersionContentBean extends cn.com.pelveno.fang_com.login.protocol.BaseBean {
	private VersionUpdateContentBean data;

	public VersionUpdateContentBean getData() {
		return data;
	}

	public void setData(VersionUpdateContentBean data) {
		this.data = data;
	}
}
