/*
 * Shows a transparent, non-focusable popup with a left image, a right image and a hint text, which
 * static methods switch between states. The constructor stores its three views in static fields,
 * so every static call acts on the most recently built window. A window must be built before any
 * static method runs, or the fields are still null. The change methods differ only in the left
 * background, whether the right image shows, and the hint text.
 */
package com.solvivo.zxchat.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

public class PopWindow extends PopupWindow {
	private View mMenuView;
	public static ImageView im_left, im_right;
	public static TextView tv_tishi;
	public static AnimationDrawable animationDrawable;

	public PopWindow(Activity context, View.OnClickListener itemsOnClick, int width,
			int height) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.zxchat_call_agent_center_pop,
				null);
		im_left = (ImageView) mMenuView.findViewById(R.id.im_left);
		im_right = (ImageView) mMenuView.findViewById(R.id.im_right);
		im_right.setImageResource(R.drawable.zxchat_switchimage);
		tv_tishi = (TextView) mMenuView.findViewById(R.id.tv_tishi);
		this.setContentView(mMenuView);
		this.setWidth(width);
		this.setHeight(height);
		// Not focusable, so focus stays with the window underneath while the popup is showing.
		this.setFocusable(false);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.zxchat_AnimBottom);
		// 透明背景
		ColorDrawable dw = new ColorDrawable(00000000);
		// 00000000 is an octal literal equal to 0, a fully transparent color, used as the popup
		// background.
		this.setBackgroundDrawable(dw);
	}

	public static void changVoice(int voice) {
		// Requires im_right's current drawable to be an AnimationDrawable; otherwise the cast
		// throws ClassCastException.
		animationDrawable = (AnimationDrawable) im_right.getDrawable();
	}

	public static void changeImg() {
		im_left.setBackgroundResource(R.drawable.zxchat_res_time_err);
		im_right.setVisibility(View.GONE);
		tv_tishi.setText("录入时间过短");
	}

	public static void changeImg1() {
		im_left.setBackgroundResource(R.drawable.zxchat_res_pop_say);
		im_right.setVisibility(View.VISIBLE);
		tv_tishi.setText("手指上滑 取消发送");
	}

	public static void changeImg2() {
		im_left.setBackgroundResource(R.drawable.zxchat_res_say_cancle);
		im_right.setVisibility(View.GONE);
		tv_tishi.setText("松开手指 取消发送");
	}

	public static void changeImg3() {
		im_left.setBackgroundResource(R.drawable.zxchat_res_time_err);
		im_right.setVisibility(View.GONE);
		tv_tishi.setText("录入时间超时");
	}
}
