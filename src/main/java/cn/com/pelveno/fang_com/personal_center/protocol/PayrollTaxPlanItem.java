/*
 * One payslip entry that may be open to tax planning: its salary detail id, a text flag, and the
 * year and month it belongs to.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

/**
 * 工资明细里的税务筹划项
 */
public class PayrollTaxPlanItem {
	private String hrmsalarydetailid;
	private String isplan; // "true" 可进行税务筹划
	private String month; // 年-月

	public String getHrmsalarydetailid() {
		return hrmsalarydetailid;
	}

	public String getIsplan() {
		return isplan;
	}

	public String getMonth() {
		return month;
	}
}
