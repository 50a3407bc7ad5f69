/*
 * Carries request parameters on top of BaseRequestBean: two salary ids, planned money and tax
 * amounts, a saving amount, an accumulated saving and a cash-all flag, all as strings. The ids
 * share their names and String type with hrmsalaryid and hrmsalarydetailid in
 * TaxPlanningBean.DataBean, so those values can be copied across as they are.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

public class ReqTaxBean extends BaseRequestBean {
	/**
	 * allSavePayment is camel-cased, while EmployeePayrollData spells its field allsavepayment, so
	 * a name-based mapper treats them as different keys.
	 */
	private String allSavePayment;
	private String hrmsalaryid;
	private String hrmsalarydetailid;
	private String plangetmoney;
	private String plantax;
	private String planrealmoney;
	private String savemoney;
	private String isCashAllMoney;
	public String getIsCashAllMoney() {
		return isCashAllMoney;
	}
	public void setIsCashAllMoney(String isCashAllMoney) {
		this.isCashAllMoney = isCashAllMoney;
	}
	public String getHrmsalaryid() {
		return hrmsalaryid;
	}
	public void setHrmsalaryid(String hrmsalaryid) {
		this.hrmsalaryid = hrmsalaryid;
	}
	public String getHrmsalarydetailid() {
		return hrmsalarydetailid;
	}
	public void setHrmsalarydetailid(String hrmsalarydetailid) {
		this.hrmsalarydetailid = hrmsalarydetailid;
	}
	public String getPlangetmoney() {
		return plangetmoney;
	}
	public void setPlangetmoney(String plangetmoney) {
		this.plangetmoney = plangetmoney;
	}
	public String getPlantax() {
		return plantax;
	}
	public void setPlantax(String plantax) {
		this.plantax = plantax;
	}
	public String getPlanrealmoney() {
		return planrealmoney;
	}
	public void setPlanrealmoney(String planrealmoney) {
		this.planrealmoney = planrealmoney;
	}
	public String getSavemoney() {
		return savemoney;
	}
	public void setSavemoney(String savemoney) {
		this.savemoney = savemoney;
	}
	public String getAllSavePayment() {
		return allSavePayment;
	}
	public void setAllSavePayment(String allSavePayment) {
		this.allSavePayment = allSavePayment;
	}
}
