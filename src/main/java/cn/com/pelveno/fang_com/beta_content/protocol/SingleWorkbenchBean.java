/*
 * Mutable holder for one workbench entry. name, group, sid and url are stored exactly as given, so
 * callers must URL-decode them before displaying or loading them.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

/**
 * 工作台的一项业务，各字段为 URL 编码后的文本
 */
public class SingleWorkbenchBean {
	private String name;
	private String group;
	private String sid;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
