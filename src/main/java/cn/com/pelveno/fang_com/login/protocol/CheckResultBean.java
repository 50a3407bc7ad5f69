/*
 * Adds no fields; callers read only the code and message inherited from BaseBean.
 */
package cn.com.pelveno.fang_com.login.protocol;

/**
 * 校验类接口（验证码、登录密码）的返回结果
 */
public class CheckResultBean extends BaseBean {

	private static final long serialVersionUID = 1L;
}
