/*
 * Makes a ListView measure tall enough to lay out every row rather than only the rows that fit, so
 * that an outer scrolling parent does the scrolling. Only the height spec is replaced; the width
 * spec passes through unchanged.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 放在ScrollView中的ListView，高度展开以显示全部条目
 */
public class ChatListViewInScrollView extends ListView {
	public ChatListViewInScrollView(Context context) {
		super(context);
	}

	public ChatListViewInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting Integer.MAX_VALUE right by two keeps the size within the bits a MeasureSpec can
		// hold. AT_MOST then lets the list take as much height as all of its rows need.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
