/*
 * A dialog showing a title, two message lines and cancel and confirm buttons, built once in the
 * constructor. Any empty text argument keeps the layout's default. The caller supplies both button
 * listeners and handles dismissal. Touching outside the dialog cancels it.
 */
package cn.com.pelveno.fang_com.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

/**
 * 定制文本对话框
 * 
 */
public class CustomTextDialog extends Dialog {
	/** 取消,确定按钮 */
	private Button mCancelBt, mAllowBt;

	public CustomTextDialog(Context context, int kindofCondition,String title,
			String oneMsg, String twoMsg,String mailNum, String cancelTxt, String okTxt) {
		super(context, R.style.actionSheetdialog);
		initDialogView(context, kindofCondition, title,oneMsg,twoMsg,mailNum, cancelTxt, okTxt);
	}
	private void initDialogView(Context context, int kindofCondition,String title,String oneMsg,
			String twoMsg,String mailNum, String cancelTxt,String okTxt) {
		setContentView(R.layout.custom_text_dialog);
		setCanceledOnTouchOutside(true);
		
		//Window设置
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.windowAnimations = 0;
		params.gravity = Gravity.CENTER;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.6f;
		params.format = PixelFormat.TRANSPARENT;
		
		//标题
		TextView dialog_title =(TextView) findViewById(R.id.text_dialog_title);//标题
		if(!StringUtils.isEmpty(title)){
			dialog_title.setText(title);
		}
		
		//信息1
		TextView dialog_one =(TextView) findViewById(R.id.text_dialog_msg1);
		if(!StringUtils.isEmpty(oneMsg)){
			dialog_one.setText(oneMsg);
		}
		
		//信息2
		TextView dialog_two =(TextView) findViewById(R.id.text_dialog_msg2);
		if(!StringUtils.isEmpty(twoMsg)){
			// Only the marker "from_mailbox_msg" fills the second line. It builds HTML with
			// mailNum in red, so mailNum "3" shows "您有 3 封未读邮件，请注意查收！" with the 3 in red. Any
			// other non-empty twoMsg leaves the layout's text.
			if("from_mailbox_msg".equals(twoMsg)){
				dialog_two.setText(Html.
						fromHtml("您有 "+"<font color=\"#FF0000\">"+
								mailNum+"</font>"+" 封未读邮件，"+"请注意查收！"));
			}
		}
		
		//取消按钮
		mCancelBt = (Button) findViewById(R.id.text_dialog_cancel);
		if (!StringUtils.isEmpty(cancelTxt)) {
			mCancelBt.setText(cancelTxt);
		}
		
		//确定按钮
		mAllowBt = (Button) findViewById(R.id.text_dialog_ok);
		if(!StringUtils.isEmpty(okTxt)){
			mAllowBt.setText(okTxt);
		}
		
		switch (kindofCondition) {
		case 1:
		    break;
		}
	}
	
	/**
	 * 设置确定按钮的点击监听器
	 */
	public void setOnPositiveListener(View.OnClickListener listener) {
		// Replaces any earlier listener. Neither button dismisses the dialog by itself.
		mAllowBt.setOnClickListener(listener);
	}
	
	public void setOnNegativeListener(View.OnClickListener listener) {
		mCancelBt.setOnClickListener(listener);
	}
}
