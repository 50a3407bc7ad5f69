/*
 * Response holder for the help center question list. data keeps the raw JSON array as received,
 * dataList holds typed question and answer pairs, and totalPage is text.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

import java.util.List;

import com.google.gson.JsonArray;

/**
 * 帮助中心问答列表；作为整条返回数据时 data 为数组
 */
public class AllQABean {
	private int code;
	private String message;
	private JsonArray data;
	private String totalPage;
	private List<EachQABean> dataList;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public JsonArray getData() {
		return data;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public List<EachQABean> getDataList() {
		return dataList;
	}
}
