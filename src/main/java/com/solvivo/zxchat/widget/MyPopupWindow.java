/*
 * A PopupWindow subclass that only passes its Context to the base constructor.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * 详情页的弹出菜单
 */
public class MyPopupWindow extends PopupWindow {
	public MyPopupWindow(Context context) {
		super(context);
	}
}
