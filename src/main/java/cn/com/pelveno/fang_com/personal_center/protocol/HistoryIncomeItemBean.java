/*
 * Response holder for the months that have income records. It has an int code, a message, and data
 * that pairs the page count with one item per month.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

import java.util.List;

/**
 * 历史收入月份列表的返回数据
 */
public class HistoryIncomeItemBean {
	private int code;
	private String message;
	private HistoryIncomeData data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public HistoryIncomeData getData() {
		return data;
	}

	/**
	 * 历史收入分页数据
	 */
	public static class HistoryIncomeData {
		private int pagesize; // 总页数
		private List<HistoryIncomeItem> list;

		public int getPagesize() {
			return pagesize;
		}

		public List<HistoryIncomeItem> getList() {
			return list;
		}
	}

	/**
	 * 一个月的收入
	 */
	public static class HistoryIncomeItem {
		/**
		 * The id identifies the month's record and is kept as text.
		 */
		private String id;
		private String item; // 年-月

		public String getId() {
			return id;
		}

		public String getItem() {
			return item;
		}
	}
}
