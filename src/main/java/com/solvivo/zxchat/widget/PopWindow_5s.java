/*
 * Builds a popup from its own layout with the given size, a bottom animation style and a
 * transparent background. It keeps one text view in tv_last_time so callers can set its text after
 * construction; unlike PopWindow, that field belongs to each instance.
 */
package com.solvivo.zxchat.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

public class PopWindow_5s extends PopupWindow {
	private View mMenuView;
	public static ImageView im_left, im_right;
	public TextView tv_last_time;

	public PopWindow_5s(Activity context, View.OnClickListener itemsOnClick,
			int width, int height) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.zxchat_call_agent_center_pop_5s,
				null);
		tv_last_time = (TextView) mMenuView.findViewById(R.id.tv_last_5s);
		this.setContentView(mMenuView);
		this.setWidth(width);
		this.setHeight(height);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.zxchat_AnimBottom);
		// 透明背景
		ColorDrawable dw = new ColorDrawable(00000000);
		// 00000000 is octal zero, a fully transparent color.
		this.setBackgroundDrawable(dw);
	}

}
