/*
 * One version's release notes: the version label, its release time and the text of its changes,
 * all strings.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

/**
 * 一个版本的更新内容
 */
public class VersionUpdateContentBean {
	private String version;
	private String versionTime;
	private String versionContent;

	public String getVersion() {
		return version;
	}

	public String getVersionTime() {
		return versionTime;
	}

	public String getVersionContent() {
		return versionContent;
	}
}
