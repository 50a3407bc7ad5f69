/*
 * A ListView that inflates a header layout as row 0 in both constructors, so adapter items start
 * at position 1. onRefreshComplete only redraws the visible rows.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

import cn.com.pelveno.fang_com.R;

/**
 * 分页加载的列表：下拉刷新的页头占第0行，列表项从第1行开始；页脚由调用方加入和移除，加载完成后调用 onRefreshComplete
 */
public class NewPullToRefreshListView extends ListView {
	public NewPullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public NewPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The header is added with no data and as not selectable, so it cannot be clicked as an
		// item. Positions reported to the item listeners still count it.
		addHeaderView(LayoutInflater.from(context).inflate(R.layout.zxchat_xlistview_header, null), null, false);
	}

	/** 加载结束，恢复为可再次加载的状态 */
	public void onRefreshComplete() {
		// invalidateViews rebuilds and redraws the visible rows.
		invalidateViews();
	}
}
