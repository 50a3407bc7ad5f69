/*
 * Adds nothing to BaseRequestBean, so it carries only what the superclass defines.
 */
package cn.com.pelveno.fang_com.personal_center.protocol;

public class ReqWithdrawBean extends BaseRequestBean {

}
