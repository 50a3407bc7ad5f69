/*
 * One page of matters. page and totalPage are strings that callers must parse before comparing,
 * and resultlists is null when the reply has no list.
 */
package cn.com.pelveno.fang_com.beta_content.protocol;

import java.util.List;

/**
 * 事项列表一页的数据：列表标题、下一批审批事项ID、当前页、总页数和事项列表
 */
public class MattersContentBean {
	private String title;
	private String nextRequestIds;
	private String page;
	private String totalPage;
	private List<MattersItemBean> resultlists;

	public String getTitle() {
		return title;
	}

	public String getNextRequestIds() {
		return nextRequestIds;
	}

	public String getPage() {
		return page;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public List<MattersItemBean> getResultlists() {
		return resultlists;
	}

}
