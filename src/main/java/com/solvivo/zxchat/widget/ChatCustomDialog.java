/*
 * Shows a centered, modal two-button dialog. The constructor stores the title, message and button
 * labels, then initDialog copies them into the views once. A click on either button goes through
 * the inner DialogClickListener to the OnCustomDialogClickListener registered with
 * setDialogClickListener, as onLeftClick or onRightClick. The dialog never dismisses itself on a
 * button click, so closing it is left to that listener or the caller.
 */
package com.solvivo.zxchat.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

public class ChatCustomDialog extends Dialog {

	private String mDialogTitleString;// 标题
	private String mDialogMessageString;// 主题内容
	private String mLeftButtonString;// 左边按钮
	private String mRightButtonString;// 右边按钮

	private OnCustomDialogClickListener mDialogClickListener;

	/**
	 * initParam must run before initDialog, because initDialog reads the four fields to fill the
	 * views.
	 */
	public ChatCustomDialog(Context context, String dialogTitleString, String dialogMessageString, String leftButtonString, String rightButtonString) {
		super(context, R.style.zxchat_chat_custom_dialog);
		initParam(dialogTitleString, dialogMessageString, leftButtonString, rightButtonString);
		initDialog();
	}

	private void initDialog() {
		setContentView(R.layout.zxchat_chat_custom_dialog);

		// Touches outside the window do not close the dialog, so it has to end through a button
		// callback or a cancel or dismiss from the caller.
		setCanceledOnTouchOutside(false);
		
		// 设置背景
        Window window = getWindow();
        // The attributes object is edited in place to give no window animation, centered gravity,
        // the content behind dimmed at 0.6, and a transparent pixel format.
        WindowManager.LayoutParams params = window.getAttributes();
        params.windowAnimations = 0;
        params.gravity = Gravity.CENTER;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.6F;
        params.format = PixelFormat.TRANSPARENT;

		TextView mTitle = (TextView) findViewById(R.id.tv_chat_custom_dialog_title);
		TextView mMessage = (TextView) findViewById(R.id.tv_chat_custom_dialog_message);
		TextView mLeftButton = (TextView) findViewById(R.id.tv_chat_custom_dialog_left);
		TextView mRightButton = (TextView) findViewById(R.id.tv_chat_custom_dialog_right);


		// An empty or null title or message hides its view with GONE, so the layout collapses
		// instead of leaving a blank row.
		if (TextUtils.isEmpty(mDialogTitleString)) {
			mTitle.setVisibility(View.GONE);
		} else {
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(mDialogTitleString);
		}
		
		if (TextUtils.isEmpty(mDialogMessageString)) {
			mMessage.setVisibility(View.GONE);
		} else {
			mMessage.setVisibility(View.VISIBLE);
			mMessage.setText(mDialogMessageString);
		}
		
		// An empty or null button label falls back to the default text "取消" (cancel) on the left
		// and "确定" (confirm) on the right.
		if (TextUtils.isEmpty(mLeftButtonString)) {
			mLeftButton.setText("取消");
		} else {
			mLeftButton.setText(mLeftButtonString);
		}
		
		if (TextUtils.isEmpty(mRightButtonString)) {
			mRightButton.setText("确定");
		} else {
			mRightButton.setText(mRightButtonString);
		}
		
		// Each button gets its own listener instance, but both dispatch on the clicked view's id,
		// so the id alone decides which callback fires.
		mLeftButton.setOnClickListener(new DialogClickListener());
		mRightButton.setOnClickListener(new DialogClickListener());
		
	}

	private void initParam(String dialogTitleString, String dialogMessageString, String leftButtonString, String rightButtonString) {
		this.mDialogTitleString = dialogTitleString;
		this.mDialogMessageString = dialogMessageString;
		this.mLeftButtonString = leftButtonString;
		this.mRightButtonString = rightButtonString;
	}

	/**
	 * These setters only change the stored strings. The views are filled once, in the constructor,
	 * so a setter called afterwards does not change what is displayed.
	 */
	public String getmDialogTitleString() {
		return mDialogTitleString;
	}

	public void setmDialogTitleString(String mDialogTitleString) {
		this.mDialogTitleString = mDialogTitleString;
	}

	public String getmDialogMessageString() {
		return mDialogMessageString;
	}

	public void setmDialogMessageString(String mDialogMessageString) {
		this.mDialogMessageString = mDialogMessageString;
	}

	public String getmLeftButtonString() {
		return mLeftButtonString;
	}

	public void setmLeftButtonString(String mLeftButtonString) {
		this.mLeftButtonString = mLeftButtonString;
	}
	
	public String getmRightButtonString() {
		return mRightButtonString;
	}
	
	public void setmRightButtonString(String mRightButtonString) {
		this.mRightButtonString = mRightButtonString;
	}
	
	public interface OnCustomDialogClickListener {
		public void onLeftClick();
		public void onRightClick();
	}
	
	/**
	 * With no listener set, clicks on either button do nothing.
	 */
	public void setDialogClickListener(OnCustomDialogClickListener clickListener) {
		this.mDialogClickListener = clickListener;
	}
	
	private class DialogClickListener implements android.view.View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.tv_chat_custom_dialog_left:
				if (mDialogClickListener != null) {
					mDialogClickListener.onLeftClick();
				}
				break;
			case R.id.tv_chat_custom_dialog_right:
				if (mDialogClickListener != null) {
					mDialogClickListener.onRightClick();
				}
				break;
			default:
				break;
			}
		}
	}
	
}
