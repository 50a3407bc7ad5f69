/*
 * Models a salary response: BaseBean plus a SalaryDetail holding a flat list of SalaryItemBean
 * entries, each a label and an amount.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

import java.util.List;

public class SalaryDetailsBean extends cn.com.pelveno.fang_com.login.protocol.BaseBean{
	
	private SalaryDetail data;
	
	public SalaryDetail getSalaryDetail(){
		return data;
	}
	
	public void setSalaryDetail(SalaryDetail data){
		this.data=data;
	}
	
	public class SalaryDetail{
	
	/**
	 * Read and written through getItemBeanOne and setItemBeanOne; the field itself is named
	 * resultlists.
	 */
	private List<SalaryItemBean> resultlists;

	public List<SalaryItemBean> getItemBeanOne() {
		return resultlists;
	}

	public void setItemBeanOne(List<SalaryItemBean> resultlists) {
		this.resultlists = resultlists;
	}
	
	}
	
	public class SalaryItemBean{
		
		/**
		 * getItem and setItem map to menuName, and getNumber and setNumber map to salaryValue,
		 * which is spelled here unlike salaryVlaue in PayrollFormatItem.
		 */
		public String getItem() {
			return menuName;
		}
		public void setItem(String menuName) {
			this.menuName = menuName;
		}
		public String getNumber() {
			return salaryValue;
		}
		public void setNumber(String number) {
			this.salaryValue = number;
		}
		public String menuName;
		public String salaryValue;
		
	}

}
