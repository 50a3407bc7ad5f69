/*
 * Holds wallet payload values as strings: amounts, two URLs, and several flags whose codes are
 * noted beside each field. Flags are compared as text, so a check is written like
 * "1".equals(getIsbanding()), which also yields false when the field is null. Each getter returns
 * the stored value unchanged, and no field is derived from another.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

public class EmployeeWalletPayrollData {
	/**
	 * All amount fields are kept as received strings; no unit or scale conversion happens here.
	 */
	private String unrecvmoney; //未进账金额
	private String webfinancemoney; //财富金额
	private String isagree; // 0 签字 审批 1 不签字审批
	private String isbanding;//财富绑定状态 0 未绑定 1已绑定
	private String financeUrl; // 理财信息
	private String generalMoney; // 普通理财
	private String sfut;//  1 是
	private String financeMoney;// 建行理财
	private String isshow;// 是否显示
	private String leftmoney;// 当前余额
	private String banknum;// 交行银行卡
	private String isautocashmoney;// 是否自动发工资到钱包
	/**
	 * isplanmaxmoney uses "0" for yes, the reverse of isbanding where "1" means bound, so read
	 * each flag by its own convention rather than assuming one for all.
	 */
	private String isplanmaxmoney;// 是否限额操作 0是 1不是
	/**
	 * financeUrl and myMoneyUrl are stored as received; nothing here checks their form.
	 */
	private String myMoneyUrl;// 我的金钱h5地址
	private String iscbs;//是否建行卡
	public String getUnrecvmoney() {
		return unrecvmoney;
	}
	public void setUnrecvmoney(String unrecvmoney) {
		this.unrecvmoney = unrecvmoney;
	}
	public String getWebfinancemoney() {
		return webfinancemoney;
	}
	public void setWebfinancemoney(String webfinancemoney) {
		this.webfinancemoney = webfinancemoney;
	}
	public String getIsagree() {
		return isagree;
	}
	public void setIsagree(String isagree) {
		this.isagree = isagree;
	}
	public String getIsbanding() {
		return isbanding;
	}
	public void setIsbanding(String isbanding) {
		this.isbanding = isbanding;
	}
	public String getFinanceUrl() {
		return financeUrl;
	}
	public void setFinanceUrl(String financeUrl) {
		this.financeUrl = financeUrl;
	}
	public String getGeneralMoney() {
		return generalMoney;
	}
	public void setGeneralMoney(String generalMoney) {
		this.generalMoney = generalMoney;
	}
	public String getSfut() {
		return sfut;
	}
	public void setSfut(String sfut) {
		this.sfut = sfut;
	}
	public String getFinanceMoney() {
		return financeMoney;
	}
	public void setFinanceMoney(String financeMoney) {
		this.financeMoney = financeMoney;
	}
	public String getIsshow() {
		return isshow;
	}
	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}
	public String getLeftmoney() {
		return leftmoney;
	}
	public void setLeftmoney(String leftmoney) {
		this.leftmoney = leftmoney;
	}
	public String getBanknum() {
		return banknum;
	}
	public void setBanknum(String banknum) {
		this.banknum = banknum;
	}
	public String getIsautocashmoney() {
		return isautocashmoney;
	}
	public void setIsautocashmoney(String isautocashmoney) {
		this.isautocashmoney = isautocashmoney;
	}
	public String getIsplanmaxmoney() {
		return isplanmaxmoney;
	}
	public void setIsplanmaxmoney(String isplanmaxmoney) {
		this.isplanmaxmoney = isplanmaxmoney;
	}
	public String getMyMoneyUrl() {
		return myMoneyUrl;
	}
	public void setMyMoneyUrl(String myMoneyUrl) {
		this.myMoneyUrl = myMoneyUrl;
	}
	public String getIscbs() {
		return iscbs;
	}
	public void setIscbs(String iscbs) {
		this.iscbs = iscbs;
	}
	
	
}
