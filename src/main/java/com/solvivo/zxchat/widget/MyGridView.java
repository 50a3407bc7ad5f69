/*
 * Puts the app's MyGridView under this package name and exposes only the two-argument constructor
 * that XML inflation calls.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在ScrollView中的GridView，高度展开以显示全部内容
 */
public class MyGridView extends cn.com.pelveno.fang_com.utils.MyGridView {
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
