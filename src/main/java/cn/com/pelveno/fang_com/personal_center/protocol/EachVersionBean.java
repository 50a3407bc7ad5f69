/*
 * One entry in the version history: the version label and its release time, both strings.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

/**
 * 一个历史版本
 */
public class EachVersionBean {
	private String version;
	private String versionTime;

	public String getVersion() {
		return version;
	}

	public String getVersionTime() {
		return versionTime;
	}
}
