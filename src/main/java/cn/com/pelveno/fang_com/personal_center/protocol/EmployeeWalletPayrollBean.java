/*
 * Response wrapper that adds one EmployeeWalletPayrollData payload to the shared BaseBean, read
 * and replaced through getData and setData.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

/**
 * 员工工资单钱包
 * @className: EmployeeWalletPayrollBean
 */
public class EmployeeWalletPayrollBean extends cn.com.pelveno.fang_com.login.protocol.BaseBean{

	private EmployeeWalletPayrollData data;

	public EmployeeWalletPayrollData getData() {
		return data;
	}

	public void setData(EmployeeWalletPayrollData data) {
		this.data = data;
	}
	
}
