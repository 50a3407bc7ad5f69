package cn.com.pelveno.fang_com.personal_center.protocol;

/**
 * 基本请求参数
 */
public class BaseRequestBean {

	/**
	 * Field names match the token, resourceIdRsa and deviceId keys that UserBehaviorStatTask puts
	 * in its request map.
	 */
	private static final long serialVersionUID = 1L;
	private String token;
	private String resourceIdRsa;
	private String deviceId;
	/**
	 * recordmoney, calltime and payType are strings with no format check. Each is null until set.
	 */
	private String recordmoney;
	private String calltime;
	
	private String payType;

	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}


	/**
	 * @param token the token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}


	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}


	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}


	/**
	 * @return the resourceIdRsa
	 */
	public String getResourceIdRsa() {
		return resourceIdRsa;
	}


	/**
	 * @param resourceIdRsa the resourceIdRsa to set
	 */
	public void setResourceIdRsa(String resourceIdRsa) {
		this.resourceIdRsa = resourceIdRsa;
	}


	/**
	 * @return the recordmoney
	 */
	public String getRecordmoney() {
		return recordmoney;
	}


	/**
	 * @param recordmoney the recordmoney to set
	 */
	public void setRecordmoney(String recordmoney) {
		this.recordmoney = recordmoney;
	}


	/**
	 * @return the calltime
	 */
	public String getCalltime() {
		return calltime;
	}


	/**
	 * @param calltime the calltime to set
	 */
	public void setCalltime(String calltime) {
		this.calltime = calltime;
	}


	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}


	/**
	 * @return the payType
	 */
	public String getPayType() {
		return payType;
	}


	/**
	 * @param payType the payType to set
	 */
	public void setPayType(String payType) {
		this.payType = payType;
	}


}
