/*
 * A ScrollView subclass with only the one- and two-argument constructors, so it scrolls exactly
 * like ScrollView.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 聊天文件页的滚动容器
 */
public class StickScrollView extends ScrollView {
	public StickScrollView(Context context) {
		super(context);
	}

	public StickScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
