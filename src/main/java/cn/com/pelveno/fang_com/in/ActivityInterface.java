/*
 * An activity implements both methods and calls initView before initData, so initData can fill
 * views that are already found.
 */
package cn.com.pelveno.fang_com.in;

/**
 * 页面的初始化：先找控件，再加载数据
 */
public interface ActivityInterface {

	void initView();

	void initData();
}
