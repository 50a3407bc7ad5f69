/*
 * Single callback that passes the chosen definition as a string.
 */
package cn.com.pelveno.fang_com.in;

/**
 * 选择图片清晰度的回调
 */
public interface SelectDefinitionListener {

	void selectDefinition(String selectType);
}
