/*
 * One product the user can pick when sending feedback, with its id and name fields spelled in
 * upper case.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

import java.io.Serializable;

/**
 * 意见反馈的一个产品
 */
public class ProducesListBean implements Serializable {
	private String PRODUCTID;
	private String PRODUCTNAME;

	public String getPRODUCTID() {
		return PRODUCTID;
	}

	public String getPRODUCTNAME() {
		return PRODUCTNAME;
	}
}
