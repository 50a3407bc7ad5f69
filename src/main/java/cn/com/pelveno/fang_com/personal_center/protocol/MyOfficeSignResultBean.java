/*
 * Clock-in response. It extends the login package's BaseBean and adds a data field holding the
 * time at which the clock-in succeeded.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

/**
 * 打卡接口的返回结果，data.successTime为打卡成功的时间
 */
public class MyOfficeSignResultBean extends cn.com.pelveno.fang_com.login.protocol.BaseBean {

	private static final long serialVersionUID = 1L;
	private SignData data;

	public SignData getData() {
		return data;
	}

	public static class SignData {
		private String successTime;

		public String getSuccessTime() {
			return successTime;
		}
	}
}
