/*
 * Adds no fields to BaseBean; its content is only what the superclass holds.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

public class TaxPlanningBtnBean extends cn.com.pelveno.fang_com.login.protocol.BaseBean {
	}
