/*
 * A HorizontalScrollView with only plain constructors, plus a public static ENLARGE_WIDTH of 80
 * that other code can read or change.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可横向滑出菜单的容器；ENLARGE_WIDTH 为菜单露出的宽度
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {
	public static int ENLARGE_WIDTH = 80;

	public MenuHorizontalScrollView(Context context) {
		super(context);
	}

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
