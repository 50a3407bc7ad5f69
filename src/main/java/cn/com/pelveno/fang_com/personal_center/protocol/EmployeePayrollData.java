/*
 * Holds a payroll payload: money totals and HR contact fields as strings, a grid of
 * PayrollFormatItem rows in mainItems, and a PayrollTaxPlanItem in otherItems. Every field is null
 * until set. Amounts stay as text, so arithmetic on them needs parsing first.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

import java.util.List;

public class EmployeePayrollData {
	private String delaysend; //发放日期
	private String allsavemoney; //累计专项附加扣除：
	private String allsavepayment; //累计节省的个税：
	private String leftmoney; //余额（元）
	private String hrmail; //hr 邮箱
	private String hrphone; //hr 电话
	private String islocal;
	/**
	 * The grid is a list of rows: mainItems.get(1).get(0) is the first item of the second row. The
	 * type allows rows of unequal length.
	 */
	private List<List<PayrollFormatItem>> mainItems;
	/**
	 * A single object, not a list, unlike mainItems.
	 */
	private PayrollTaxPlanItem otherItems;
	public String getDelaysend() {
		return delaysend;
	}
	public void setDelaysend(String delaysend) {
		this.delaysend = delaysend;
	}
	public String getAllsavemoney() {
		return allsavemoney;
	}
	public void setAllsavemoney(String allsavemoney) {
		this.allsavemoney = allsavemoney;
	}
	public String getAllsavepayment() {
		return allsavepayment;
	}
	public void setAllsavepayment(String allsavepayment) {
		this.allsavepayment = allsavepayment;
	}
	public String getIslocal() {
		return islocal;
	}
	public void setIslocal(String islocal) {
		this.islocal = islocal;
	}
	public String getLeftmoney() {
		return leftmoney;
	}
	public void setLeftmoney(String leftmoney) {
		this.leftmoney = leftmoney;
	}
	public List<List<PayrollFormatItem>> getMainItems() {
		return mainItems;
	}
	public void setMainItems(List<List<PayrollFormatItem>> mainItems) {
		this.mainItems = mainItems;
	}
	public String getHrmail() {
		return hrmail;
	}
	public void setHrmail(String hrmail) {
		this.hrmail = hrmail;
	}
	public String getHrphone() {
		return hrphone;
	}
	public void setHrphone(String hrphone) {
		this.hrphone = hrphone;
	}
	
	public PayrollTaxPlanItem getOtherItems() {
		return otherItems;
	}
	public void setOtherItems(PayrollTaxPlanItem otherItems) {
		this.otherItems = otherItems;
	}
}
