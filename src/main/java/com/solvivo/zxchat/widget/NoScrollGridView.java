/*
 * A GridView that measures itself to its full content height, so every row is laid out and the
 * grid does not scroll inside its parent.
 */
package com.solvivo.zxchat.widget;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

/**
 * 不滚动的GridView，高度展开以显示全部内容
 * 
 */
public class NoScrollGridView extends GridView {
	public NoScrollGridView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 重写此方法以实现组件在不限制数量的前提下显示布局中所有的内容
		// 具体的测量数值出现在heightMeasureSpec对应的mExpandSpec
		int mExpandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, mExpandSpec);
	}

}
