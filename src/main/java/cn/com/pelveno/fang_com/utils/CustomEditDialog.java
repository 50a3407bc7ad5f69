/*
 * A dialog with a title, two text fields, a clear icon beside each field, and cancel and confirm
 * buttons, all built once in the constructor. The dialog attaches no listeners and never reads the
 * fields. The caller gets the fields and icons through getters and wires behaviour through the
 * set...Listener methods, including clearing text and dismissing. Touching outside the dialog
 * cancels it.
 */
package cn.com.pelveno.fang_com.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

/**
 * 定制编辑对话框
 * 
 */
public class CustomEditDialog extends Dialog {
	
	/** 编辑框 */
	private EditText mEditOneEt, mEditTwoEt;
	/** 取消,确定按钮 */
	private Button mCancelBt, mAllowBt;
	/** 清空输入框 */
	private ImageView mClearOneIv, mClearTwoIv;

	/**
	 * @param kindofCondition 对话框类别
	 * @param title 标题
	 * @param cancelTxt 取消按钮文字
	 * @param okTxt 确定按钮文字
	 */
	public CustomEditDialog(Context context, int kindofCondition, String title,
			String cancelTxt, String okTxt) {
		super(context, R.style.actionSheetdialog);
		initDialogView(context, kindofCondition, title, cancelTxt, okTxt);
	}
	
	/**
	 * 初始化
	 */
	private void initDialogView(Context context, int kindofCondition,String title,
			String cancelTxt,String okTxt) {
		setContentView(R.layout.custom_edit_dialog);
		// Unlike CustomAlertDialog, an outside touch dismisses this dialog, so callers must not
		// rely on a button always being pressed.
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
		TextView dialog_title =(TextView) findViewById(R.id.edit_dialog_title);//标题
		// With an empty title, the layout's own title text stays. The button texts below follow
		// the same rule.
		if(!StringUtils.isEmpty(title)){
			dialog_title.setText(title);
		}
		//编辑框1
		mEditOneEt = (EditText) findViewById(R.id.edit_dialog_et1);
		// The first field takes focus as soon as the dialog is built, so typing goes there first.
		mEditOneEt.requestFocus();
		
		//编辑框2
		mEditTwoEt = (EditText) findViewById(R.id.edit_dialog_et2);
		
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
		
		//清空输入框
		mClearOneIv = (ImageView) findViewById(R.id.show_clear_iv1);
		mClearTwoIv = (ImageView) findViewById(R.id.show_clear_iv2);
		
		switch (kindofCondition) {
		case 1:
			break;
		}
		
	}
	
	/**
	 * 取得输入框1图片
	 */
	public ImageView getImageViewOne(){
		return mClearOneIv;
	}
	
	/**
	 * 取得输入框2图片
	 */
	public ImageView getImageViewTwo(){
		return mClearTwoIv;
	}
	
	/**
	 * 添加输入框1监听器
	 * 
	 * @param listener 输入框1监听器
	 */
	public void setOnClearOneListener(View.OnClickListener listener) {
		// Views are found in the constructor, so these setters work straight after construction.
		// Each call replaces any listener set before.
		mClearOneIv.setOnClickListener(listener);
	}
	
	/**
	 * 添加输入框2监听器
	 * 
	 * @param listener 输入框2监听器
	 */
	public void setOnClearTwoListener(View.OnClickListener listener) {
		mClearTwoIv.setOnClickListener(listener);
	}
	
	/**
	 * 获取输入框1
	 */
	public EditText getEditTextOne(){
		
		return mEditOneEt;
	}
	
	/**
	 * 获取输入框2
	 */
	public EditText getEditTextTwo(){
		
		return mEditTwoEt;
	}
	
	/**
	 * 设置确定按钮的点击监听器
	 * 
	 * @param listener 点击监听器
	 */
	public void setOnPositiveListener(View.OnClickListener listener) {
		// The dialog does not dismiss itself on these clicks, so the listener must call dismiss
		// when it wants the dialog closed.
		mAllowBt.setOnClickListener(listener);
	}
	
	/**
	 * 设置取消按钮的点击监听器
	 * 
	 * @param listener 点击监听器
	 */
	public void setOnNegativeListener(View.OnClickListener listener) {
		mCancelBt.setOnClickListener(listener);
	}
}
