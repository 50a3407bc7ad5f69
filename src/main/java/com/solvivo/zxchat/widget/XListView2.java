/*
 * Extends XListView with constructors only, so refresh, load-more, footer and scroll forwarding
 * are all inherited unchanged.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 分页加载的成员列表（@提醒、群成员、电话会议选人），行为与 XListView 相同：
 * 下拉刷新、上拉加载更多，回调 XListView2.IXListViewListener
 */
public class XListView2 extends XListView {

	public XListView2(Context context) {
		super(context);
	}

	public XListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
