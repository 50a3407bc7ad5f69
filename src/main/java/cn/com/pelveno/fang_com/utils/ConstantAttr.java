/*
 * String codes for user actions and page visits, numbered "1" to "25". CustomAlertDialog passes
 * GIVEUP_BIND_FANG_ACCOUT to UserBehaviorStatTask when the user cancels a dialog flagged
 * "bind_fang_accout", so each code is a label handed to that task. Each code is unique within the
 * sequence, and no two actions share a value. A new action takes the next free number rather than
 * reusing one. The class has only constants and a private constructor, so it is never
 * instantiated.
 */
package cn.com.pelveno.fang_com.utils;

/**
 * 代表了项目的静态不变量
 * 
 */
public class ConstantAttr {
	
	// 首次阅读某通知的标志常量
	/** 薪税到账详情通知 */
	public static final String READ_NOTIFY_EARNINGS_DETAILS = "1"; 
	/** 个税申报监控提醒 */
	public static final String READ_NOTIFY_TAX_SUPERVISION = "2";
	
	// 访问钱包途径的属性值
	/** 通知模块第一次访问钱包 */
	public static final String VISIT_WALLET_FROM_NOTIFY = "3";
	/** 我的模块第一次访问钱包 */
	public static final String VISIT_WALLET_FROM_MINE = "4";
	
	/** 从钱包访问薪资 */
	public static final String VISIT_SALARY_FROM_WALLET = "5";
	/** 从钱包访问理财页面 */
	public static final String VISIT_MANAGE_FINANCES_FROM_WALLET = "6";
	
	/** 放弃绑定账号 */
	public static final String GIVEUP_BIND_FANG_ACCOUT = "7";
	/** 短信绑定账号 */
	public static final String SMS_BIND_FANG_ACCOUT = "8";
	/** 账号密码绑定账号 */
	public static final String ACCOUT_PWD_BIND_FANG_ACCOUT = "9";
	
	/** 分段提现操作 */
	public static final String SALARY_SECTION_WITHDRAW = "10";
	/** 全额提现操作 */
	public static final String SALARY_ALL_WITHDRAW = "11";
	/** 查看收益详情操作 */
	public static final String SALARY_INCOME_DETAILS = "12";
	/** 查看薪资账本操作 */
	public static final String SALARY_HISTORY_LIST = "13";
	/** 查看薪资账本中的某个月的收益详情操作 */
	public static final String SALARY_HISTORY_INCOME_DETAILS = "14";
	/** 查看薪资账本清单操作 */
	public static final String SALARY_HISTORY_INVENTORY = "15";
	
	/** 从钱包进行问答 */
	public static final String VISIT_QA_FROM_WALLET = "16";
	/** 从薪资问答 */
	public static final String VISIT_QA_FROM_SALARY = "17";
	/** 从避税方案页问答 */
	public static final String VISIT_QA_FROM_TAX_PLAN = "18";
	/** 从提现页进行问答*/
	public static final String VISIT_QA_FROM_WITHDRAW = "19";
	/** 从收益详情进行问答*/
	public static final String VISIT_QA_FROM_INCOME_DETAILS = "20";
	/** 从薪资账本进行问答 */
	public static final String VISIT_QA_FROM_HISTORY = "21";
	
	/** 查看避税方案结果 */
	public static final String VIEW_TAX_PLAN_RESULT = "22";
	/** 查看无避税方案的页面 */
	public static final String VIEW_PAGE_WITHOUT_TAX_PLAN = "23";
	/** 查看有避税方案的页面 */
	public static final String VIEW_PAGE_WITH_TAX_PLAN = "24";
	
	/** 同意钱包服务协议 */
	public static final String AGREE_WALLET_SERVICE_AGREEMENT = "25";
	
    /**
     * These two hold textual key names rather than numbered action codes, so they stand outside
     * the "1" to "25" sequence and don't compete with it for values.
     */
    public static final String FANG_EMAIL_PWD_SHAREDKEY = "fang_email_pwd";
    public static final String FANG_EMAIL_ACCOUT_SHAREDKEY = "fang_email_accout";
    
	/** 禁止外部new常量类 */
	private ConstantAttr() {}

}
