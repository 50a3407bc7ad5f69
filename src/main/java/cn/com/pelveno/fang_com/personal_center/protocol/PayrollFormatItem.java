/*
 * Holds one cell of the payroll grid: a label in menuName and an amount in salaryVlaue. Both are
 * strings, with no parsing or validation.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

/**
 * 工资单员工自己使用，8种元素显示，每种元素两个字段属性，分别为{"menuName":字段,
 * "salaryVlaue":金额}，PayrollFormatItem对应mainItems[[伪标题，伪标题],[元素1,元素2],[元
 * 素3,元素4],[…],…]的总节点。
 * 
 * @className: PayrollFormatItem
 */
public class PayrollFormatItem {

	private String salaryVlaue;
	private String menuName;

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
}
