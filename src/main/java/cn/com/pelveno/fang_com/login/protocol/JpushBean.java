/*
 * Holds a single activity id string, null until setActiveId is called.
 */
package cn.com.pelveno.fang_com.login.protocol;

public class JpushBean{

	/**
	 * @comment 活动id
	 */
	private String activeId;

	public String getActiveId() {
		return activeId;
	}

	public void setActiveId(String activeId) {
		this.activeId = activeId;
	}
	
	
}
