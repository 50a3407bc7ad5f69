/*
 * Models a tax-planning response: BaseBean plus one DataBean of string fields. These are a level,
 * a deduction total, two salary ids, an income total, a loan amount, tax paid so far and a
 * remaining-tax figure. Each getter returns its field unchanged. No value is computed from the
 * others, so totals such as allTax come from the payload rather than being derived here.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

public class TaxPlanningBean  extends cn.com.pelveno.fang_com.login.protocol.BaseBean {
	private DataBean data;
	public DataBean getData() {
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}
	/**
	 * Non-static inner class, so creating one with new needs an enclosing TaxPlanningBean.
	 */
	public class DataBean{
		private String levelmoney; // 级别
		private String allsavemoney;//专项附加扣除
		/**
		 * hrmsalaryid and hrmsalarydetailid match the same-named fields of ReqTaxBean, so a
		 * follow-up request can reuse them directly.
		 */
		private String hrmsalaryid;//工资单id
		private String taxablemoney; // 收入总额
		private String payborrowment; //贷款金额
		private String hrmsalarydetailid;//工资项目明细id
		private String allOughtpayment;//累计已交个税
		private String allTax;//剩余年应交纳个税综合测试
		
		public String getLevelmoney() {
			return levelmoney;
		}
		public void setLevelmoney(String levelmoney) {
			this.levelmoney = levelmoney;
		}
		public String getAllsavemoney() {
			return allsavemoney;
		}
		public void setAllsavemoney(String allsavemoney) {
			this.allsavemoney = allsavemoney;
		}
		public String getHrmsalaryid() {
			return hrmsalaryid;
		}
		public void setHrmsalaryid(String hrmsalaryid) {
			this.hrmsalaryid = hrmsalaryid;
		}
		public String getTaxablemoney() {
			return taxablemoney;
		}
		public void setTaxablemoney(String taxablemoney) {
			this.taxablemoney = taxablemoney;
		}
		public String getPayborrowment() {
			return payborrowment;
		}
		public void setPayborrowment(String payborrowment) {
			this.payborrowment = payborrowment;
		}
		public String getHrmsalarydetailid() {
			return hrmsalarydetailid;
		}
		public void setHrmsalarydetailid(String hrmsalarydetailid) {
			this.hrmsalarydetailid = hrmsalarydetailid;
		}
		public String getAllOughtpayment() {
			return allOughtpayment;
		}
		public void setAllOughtpayment(String allOughtpayment) {
			this.allOughtpayment = allOughtpayment;
		}
		public String getAllTax() {
			return allTax;
		}
		public void setAllTax(String allTax) {
			this.allTax = allTax;
		}
		
	}
	
}
