/*
 * Base for pages hosted in an Activity. The constructor builds the view, loads data and wires
 * listeners in that order, and every click is passed to the subclass's processClick.
 */
package com.solvivo.zxchat.pager;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.solvivo.chat.comment.ChatConstants;

/**
 * 页卡的基类
 * 
 */
public abstract class BasePager implements View.OnClickListener, AbsListView.OnScrollListener, ChatConstants {

	/** 上下文 */
	public Activity context;
	/** 页卡的view对象 **/
	public View view;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            所属的Activity
	 */
	public BasePager(Activity context) {
		this.context = context;
		// These hooks run inside the superclass constructor, before any subclass field
		// initializers, so they cannot rely on those fields.
		view = initView();
		initData();
		initListener();
	}

	/**
	 * 初始化页卡的view
	 */
	public abstract View initView();

	public abstract void initData();

	/**
	 * 实现处理click事件的抽象方法
	 * 
	 * @param v
	 *            可强转成实际中指定的view类型
	 */
	protected abstract void processClick(View v);

	/** 使用回调的方式,简化监听器接口 */
	public void onClick(View v) {
		processClick(v);
	}

	/** 初始化注册监听器 */
	protected abstract void initListener();

	/** 获得页卡的view对象 */
	public View getRootView() {
		return view;
	}
}
