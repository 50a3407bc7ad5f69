package com.solvivo.zxchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 分页加载的列表：页脚由调用方加入和移除，加载完成后调用 onRefreshComplete
 */
public class NewPullToRefreshListView extends ListView {
	public NewPullToRefreshListView(Context context) {
		super(context);
	}

	public NewPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 加载结束，恢复为可再次加载的状态 */
	public void onRefreshComplete() {
		invalidateViews();
	}
}
