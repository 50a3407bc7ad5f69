/*
 * Models an income response: BaseBean plus an IncomeDetail holding a grid of IncomeItemBean rows
 * and one OtherItemsBean. All three are non-static inner classes, so each one created with new
 * needs an enclosing IncomeDetailsBean instance. Some accessor names differ from the field names
 * they use. Code that binds by field name sees data, isplan and hrmsalarydetailid, not the getter
 * names.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

import java.util.List;

public class IncomeDetailsBean extends cn.com.pelveno.fang_com.login.protocol.BaseBean {
	private IncomeDetail data;

	public IncomeDetail getIncomeDetail() {
		return data;
	}

	public void setIncomeDetail(IncomeDetail data) {
		this.data = data;
	}

	public class IncomeDetail {
		private List<List<IncomeItemBean>> mainItems;
		private OtherItemsBean otherItemsBean;
		public List<List<IncomeItemBean>> getMainItems() {
			return mainItems;
		}

		public void setMainItems(List<List<IncomeItemBean>> mainItems) {
			this.mainItems = mainItems;
		}

		public OtherItemsBean getOtherItemsBean() {
			return otherItemsBean;
		}

		public void setOtherItemsBean(OtherItemsBean otherItemsBean) {
			this.otherItemsBean = otherItemsBean;
		}

	}

	/**
	 * Has the same two string fields as PayrollFormatItem, with the same salaryVlaue spelling, but
	 * as an inner class it is a separate type and cannot be assigned in its place.
	 */
	public class IncomeItemBean {
		public String getSalaryVlaue() {
			return salaryVlaue;
		}

		public void setSalaryVlaue(String salaryVlaue) {
			this.salaryVlaue = salaryVlaue;
		}

		public String getMenuName() {
			return menuName;
		}

		public void setMenuName(String menuName) {
			this.menuName = menuName;
		}

		public String salaryVlaue;
		public String menuName;
	}
	public class OtherItemsBean{
		
		private String month;
		private String isplan;
		private String menuName;
		private String hrmsalarydetailid;
		public String getMonth() {
			return month;
		}
		public void setMonth(String month) {
			this.month = month;
		}
		public String getIsPlan() {
			return isplan;
		}
		public void setIsPlan(String isplan) {
			this.isplan = isplan;
		}
		public String getHrmSalaryDetailId() {
			return hrmsalarydetailid;
		}
		/**
		 * setHrmSalaryDetailiId writes the same field that getHrmSalaryDetailId reads.
		 */
		public void setHrmSalaryDetailiId(String hrmsalarydetailid) {
			this.hrmsalarydetailid = hrmsalarydetailid;
		}
		public String getMenuName() {
			return menuName;
		}
		public void setMenuName(String menuName) {
			this.menuName = menuName;
		}
		
	}

}
