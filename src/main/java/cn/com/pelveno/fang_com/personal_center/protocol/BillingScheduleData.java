/*
 * Holds the text fields createtime, payoutstatus, money, payoutto and payoutinstructions plus a
 * processlist of BillingScheduleDataItem entries, with no parsing or validation.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

import java.util.List;

public class BillingScheduleData {

	private String createtime;

	private String payoutstatus;

	/**
	 * money is text; parse it before arithmetic, and expect null when never set.
	 */
	private String money;

	private String payoutto;

	private String payoutinstructions;

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getPayoutstatus() {
		return payoutstatus;
	}

	public void setPayoutstatus(String payoutstatus) {
		this.payoutstatus = payoutstatus;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPayoutto() {
		return payoutto;
	}

	public void setPayoutto(String payoutto) {
		this.payoutto = payoutto;
	}

	public String getPayoutinstructions() {
		return payoutinstructions;
	}

	public void setPayoutinstructions(String payoutinstructions) {
		this.payoutinstructions = payoutinstructions;
	}

	private List<BillingScheduleDataItem> processlist;

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this object; null
	 * until set.
	 */
	public List<BillingScheduleDataItem> getProcesslist() {
		return processlist;
	}

	public void setProcesslist(List<BillingScheduleDataItem> processlist) {
		this.processlist = processlist;
	}
	

}
