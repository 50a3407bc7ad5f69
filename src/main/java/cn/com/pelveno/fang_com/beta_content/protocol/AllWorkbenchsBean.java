/*
 * Holds one workbench payload: a list of SingleWorkbenchBean items plus four string fields, all
 * null until their setters run. Each setter stores the reference it is given, so later changes a
 * caller makes to the list show through getItems.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

import java.util.List;

public class AllWorkbenchsBean {
	private List<SingleWorkbenchBean> items;
	/**
	 * count is kept as a String and is never checked against items.size().
	 */
	private String count;
	private String oa_token;
	private String isMemCache;
	private String time;
	public List<SingleWorkbenchBean> getItems() {
		return items;
	}
	public void setItems(List<SingleWorkbenchBean> items) {
		this.items = items;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getOa_token() {
		return oa_token;
	}
	public void setOa_token(String oa_token) {
		this.oa_token = oa_token;
	}
	public String getIsMemCache() {
		return isMemCache;
	}
	public void setIsMemCache(String isMemCache) {
		this.isMemCache = isMemCache;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	
}
