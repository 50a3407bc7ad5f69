/*
 * Response wrapper that adds one VersionsListDataBean payload to BaseBean, read and replaced
 * through getData and setData.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

public class HistoryVersionsBean extends cn.com.pelveno.fang_com.login.protocol.BaseBean {
	private VersionsListDataBean data;

	public VersionsListDataBean getData() {
		return data;
	}

	public void setData(VersionsListDataBean data) {
		this.data = data;
	}
	
}
