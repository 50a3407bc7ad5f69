/*
 * Gives chat screens a shared header. setView stacks an inflated header bar above the page layout
 * in a HeaderLayout and registers the activity as click listener for the back and right areas.
 * onClick then closes the page on back or hands the right button to handleHeaderEventRight1. The
 * setters change the header text and icon and need setView to have run first, since they use
 * baseLayout directly.
 */
package com.solvivo.zxchat.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelveno.fang_com.InitActivity;
import cn.com.pelveno.fang_com.R;

import com.solvivo.zxchat.utils.StringUtils;

/**
 * 聊天模块页面的基类：沿用应用页面基类（版本检查、页面名单、后台重新锁定、极速打卡、必读通知）
 */
public class BaseActivity extends InitActivity {

	/** setView 加上的标题栏和页面布局 */
	protected HeaderLayout baseLayout;

	/**
	 * 页面布局加上标题栏（左侧返回、中间标题、右侧按钮），返回键关闭页面，右侧按钮交给 handleHeaderEventRight1
	 */
	protected void setView(int layoutResID) {
		baseLayout = new HeaderLayout(this, layoutResID);
		setContentView(baseLayout);
		baseLayout.ll_header_left.setOnClickListener(this);
		baseLayout.ll_header_right.setOnClickListener(this);
	}

	protected void setLeft(String text) {
		baseLayout.setLeft(text);
	}

	protected void setTitle(String title) {
		baseLayout.tv_header_middle.setText(title);
	}

	/** 右侧按钮文字，空时隐藏 */
	protected void setRight1(String text) {
		baseLayout.tv_header_right.setText(text);
		// Clearing the icon keeps a text button from also showing an icon set earlier by
		// setRight1Drawable.
		baseLayout.tv_header_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		baseLayout.ll_header_right.setVisibility(StringUtils.isNullOrEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/** 右侧按钮图标 */
	protected void setRight1Drawable(int resId) {
		// Clearing the text leaves only the icon; the right area is made visible even when resId
		// is 0.
		baseLayout.tv_header_right.setText("");
		baseLayout.tv_header_right.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		baseLayout.ll_header_right.setVisibility(View.VISIBLE);
	}

	/** 点击标题栏右侧按钮 */
	protected void handleHeaderEventRight1(View view) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Subclasses that set their content without setView leave baseLayout null, so their header
		// clicks get only the superclass handling and their own onClick.
		if (baseLayout == null) {
			return;
		}
		if (v == baseLayout.ll_header_left) {
			finish();
		} else if (v == baseLayout.ll_header_right) {
			handleHeaderEventRight1(v);
		}
	}

	/** 标题栏加页面布局 */
	public static class HeaderLayout extends LinearLayout {
		public View ll_header_left;
		public TextView tv_header_left;
		public TextView tv_header_middle;
		public View ll_header_right;
		public TextView tv_header_right;

		public HeaderLayout(Activity activity, int layoutResID) {
			super(activity);
			setOrientation(VERTICAL);
			LayoutInflater inflater = LayoutInflater.from(activity);
			// Inflating against this layout without attaching keeps the header's own layout
			// parameters from its XML.
			View header = inflater.inflate(R.layout.zxchat_header, this, false);
			addView(header);
			ll_header_left = header.findViewById(R.id.ll_header_left);
			tv_header_left = (TextView) header.findViewById(R.id.tv_header_left);
			tv_header_middle = (TextView) header.findViewById(R.id.tv_header_middle);
			ll_header_right = header.findViewById(R.id.ll_header_right);
			tv_header_right = (TextView) header.findViewById(R.id.tv_header_right);
			View body = inflater.inflate(layoutResID, this, false);
			// Zero height with weight 1 makes the page take all the vertical space left under the
			// header.
			addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}

		/** 左侧返回按钮的文字 */
		public void setLeft(String text) {
			tv_header_left.setText(text);
		}
	}
}
