package cn.com.pelveno.fang_com.personal_center.protocol;

/**
 * 历史版本列表数据（没有调用者读取其中的字段）
 */
public class VersionsListDataBean {
}
