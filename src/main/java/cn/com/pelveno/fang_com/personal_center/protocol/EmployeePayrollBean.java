/*
 * Response wrapper that adds a single EmployeePayrollData payload to the shared BaseBean, read and
 * replaced through getData and setData.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

/**
 * 员工工资单
 * @className: EmployeePayrollBean
 */
public class EmployeePayrollBean extends cn.com.pelveno.fang_com.login.protocol.BaseBean {

	private EmployeePayrollData data;

	public EmployeePayrollData getData() {
		return data;
	}

	public void setData(EmployeePayrollData data) {
		this.data = data;
	}
	

}
