/*
 * A centered, dimmed, non-animated dialog with three kinds of content: the standard message
 * layout, a caller-supplied view, or a caller-supplied view at a fixed width. In the standard
 * layout, kindofCondition decides which buttons, title and divider show, and both buttons route
 * through onClick. Confirm posts what_confirm with object to handler_confirm, runs the optional
 * CallBack, then dismisses. Cancel posts CANCEL_MSG with the same object, first starting a
 * statistics task when the flag is "bind_fang_accout". The shorter constructors delegate to the
 * full one with empty button texts and flag, then set object or the callback afterwards.
 */
package cn.com.pelveno.fang_com.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.pelveno.fang_com.R;
import cn.com.pelveno.fang_com.personal_center.common_task.UserBehaviorStatTask;

/**
 * 定制对话框
 * 
 */
@SuppressWarnings("deprecation")
public class CustomAlertDialog extends Dialog implements View.OnClickListener {
	
	/** 取消操作  */
	public static final int CANCEL_MSG = -1;
	/** confirm操作的 handler*/
	private Handler handler_confirm;
	/** confirm操作的 what值*/
	private int what_confirm;
	/** 回调函数*/
	private CallBack mCallBack;
	/** 标记值 */
	private String mFlag;
	
	/**
	 * Sent as the message object with both the confirm and the cancel messages. Only the
	 * constructor below assigns it, so every other construction path sends null.
	 */
	private Object object;
	public CustomAlertDialog(Context context, Handler handler_confirm,
			int what_confirm, String title, String message, int kindofCondition,
			Object object) {
		// this(...) must come first in the constructor, so object is assigned only after init has
		// built the views. That order is harmless because object is read only in onClick.
		this(context, handler_confirm, what_confirm, title, message,
				kindofCondition, "", "", "");
		this.object = object;
	}
	
	/**
	 * 带有回调函数的情况
	 */
	public CustomAlertDialog(Context context, Handler handler_confirm,
			int what_confirm, String title, String message, int kindofCondition,
			CallBack callBack) {
		// Empty button texts and flag keep the layout's own button labels and no statistics flag.
		// The callback set below is read only on a confirm click.
		this(context, handler_confirm, what_confirm, title, message,
				kindofCondition, "", "", "");
		mCallBack = callBack;
	}
	
	/**
	 * 对话框
	 */
	public CustomAlertDialog(Context context, Handler handler_confirm,
			int what_confirm, String title, String message, int kindofCondition) {
		this(context, handler_confirm, what_confirm, title, message,
				kindofCondition, "", "", "");
	}

	/**
	 * 对话框(可指定按钮文字及标记值)
	 */
	public CustomAlertDialog(Context context, Handler handler_confirm,
			int what_confirm, String title, String message, int kindofCondition,
			String confirm_btn, String cancel_btn, String flag) {
		super(context, R.style.actionSheetdialog);
		this.handler_confirm = handler_confirm;
		this.what_confirm = what_confirm;
		// onClick compares this flag with "bind_fang_accout" to decide whether a cancel is
		// reported to UserBehaviorStatTask.
		this.mFlag = flag;
		init(title, message, kindofCondition, confirm_btn, cancel_btn);
	}
	
	/**
	 * 自定义布局对话框
	 */
	public CustomAlertDialog(Context context, View view) {
		// The custom-view constructors leave handler_confirm unset and never register this dialog
		// as a click listener, so the caller's view handles its own clicks and dismissal.
		super(context, R.style.actionSheetdialog);
		init(view);
	}
	
	/**
	 * 自定义布局宽度的对话框
	 */
	public CustomAlertDialog(Context context, View view,int width) {
		super(context, R.style.actionSheetdialog);
		init(view,width);
	}

	private void init(View view) {
		setContentView(view);
		setCanceledOnTouchOutside(false);
		
		//设置Window弹出Dialog
		Window window = getWindow();
		// TYPE_SYSTEM_ALERT turns the window into a system overlay, which Android allows only with
		// the overlay permission granted. This is the only path that sets it.
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		//设置window属性
		WindowManager.LayoutParams params = window.getAttributes();
		params.windowAnimations = 0;
		params.gravity = Gravity.CENTER;
		// The flags field is assigned, not OR-ed, so FLAG_DIM_BEHIND replaces whatever flags the
		// attributes held. dimAmount 0.6 then darkens what lies behind the dialog by 60%.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.6f;
		params.format = PixelFormat.TRANSPARENT;
	}
	
	
	private void init(View view,int width) {
		setContentView(view);
		setCanceledOnTouchOutside(false);
		
		Window window = getWindow();

		//设置window属性
		WindowManager.LayoutParams params = window.getAttributes();
		params.windowAnimations = 0;
		params.gravity = Gravity.CENTER;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.6f;
		params.format = PixelFormat.TRANSPARENT;
		// The width is in pixels. Height keeps whatever the window attributes already held.
		params.width= width;
	}

	private void init(String title, String message, int kindofCondition,
			String confirm_btn, String cancel_btn) {
		// The layout must provide common_dialog_message, cancel, common_dialog_title and confirm
		// as MyTextView, plus a boundary view. The casts below fail otherwise.
		setContentView(R.layout.custom_alertdialog_layout);
		setCanceledOnTouchOutside(false);
		
		Window window = getWindow();

		//设置window属性
		WindowManager.LayoutParams params = window.getAttributes();
		params.windowAnimations = 0;
		params.gravity = Gravity.CENTER;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.6f;
		params.format = PixelFormat.TRANSPARENT;
		
		MyTextView msg_title = (MyTextView) findViewById(R.id.common_dialog_message);
		msg_title.setText(message);

		// 取消按钮
		MyTextView cancel = (MyTextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		// An empty text keeps the label defined in the layout. The title and confirm checks below
		// follow the same rule.
		if (!TextUtils.isEmpty(cancel_btn)) {
			cancel.setText(cancel_btn);
		}
		
		//标题
		MyTextView common_dialog_title  = (MyTextView) findViewById(R.id.common_dialog_title);
		if (!TextUtils.isEmpty(title)) {
			common_dialog_title.setText(title);
		}

		// 确认按钮
		MyTextView confirm = (MyTextView) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		if (!TextUtils.isEmpty(confirm_btn)) {
			confirm.setText(confirm_btn);
		}

		// 交界线
		View boundary = findViewById(R.id.boundary);

		/**
		 * 1:确定 --- 一个按钮 2:取消 --- 一个按钮 3:两个都有 4:两个都有->带标题 5:确定
		 * -一个按钮->带标题
		 */
		switch (kindofCondition) {
		// Divider visibility follows the buttons: boundary shows only when both buttons do. For
		// example, SHOWALLBUTTON shows both buttons and the divider but hides the title even when
		// title text was given. A kindofCondition matching no case leaves every view as the layout
		// defines it.
		case Constant.SHOWCONFIRMBUTTON:
			cancel.setVisibility(View.GONE);
			confirm.setVisibility(View.VISIBLE);
			boundary.setVisibility(View.GONE);
            common_dialog_title.setVisibility(View.GONE);
			break;
		case Constant.SHOWCANCELBUTTON:
			cancel.setVisibility(View.VISIBLE);
			confirm.setVisibility(View.GONE);
			boundary.setVisibility(View.GONE);
			common_dialog_title.setVisibility(View.GONE);
			break;
		case Constant.SHOWALLBUTTON:
			cancel.setVisibility(View.VISIBLE);
			confirm.setVisibility(View.VISIBLE);
			boundary.setVisibility(View.VISIBLE);
			common_dialog_title.setVisibility(View.GONE);
			break;
		case Constant.SHOWTITLEALLBUTTON:
			cancel.setVisibility(View.VISIBLE);
			confirm.setVisibility(View.VISIBLE);
			boundary.setVisibility(View.VISIBLE);
			common_dialog_title.setVisibility(View.VISIBLE);
			break;
		case Constant.SHOWTITLECONFIRMBUTTON:
			cancel.setVisibility(View.GONE);
			confirm.setVisibility(View.VISIBLE);
			boundary.setVisibility(View.GONE);
			common_dialog_title.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 展示
	 */
	@Override
	public void show() {
		super.show();
	}

	/**
	 * 销毁
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * 是否显示
	 */
	@Override
	public boolean isShowing() {
		return super.isShowing();
	}

	/**
	 * Reached only from the cancel and confirm views of the standard layout, since only they get
	 * this listener.
	 */
	@Override
	public void onClick(View v) {
		UserBehaviorStatTask statTask = null;
		
		switch (v.getId()) {
		case R.id.confirm: // 确认操作
			// sendToTarget only queues the message. When the handler runs on this thread, it
			// processes the message after this click returns, by which time the callback has run
			// and the dialog is dismissed.
			handler_confirm.obtainMessage(what_confirm, object).sendToTarget();
			if (mCallBack != null) {
				mCallBack.callBack();
			}
			dismiss();
			break;
		case R.id.cancel: // 取消操作
			// The statistics task starts before the cancel message is posted, and only for the
			// account-binding flag.
			if ("bind_fang_accout".equals(mFlag)) {
				statTask = new UserBehaviorStatTask(ConstantAttr.GIVEUP_BIND_FANG_ACCOUT);
				statTask.execute();
			}
			// CANCEL_MSG is -1, so handlers tell a cancel apart from what_confirm by the what
			// value. The CallBack is not run on cancel.
			handler_confirm.obtainMessage(CANCEL_MSG, object).sendToTarget();
			dismiss();
			break;
		}
	}
	
	
	/**
	 * 回调函数的接口
	 */
	public interface CallBack {
		
		/**
		 * 回调函数
		 */
		public void callBack();
	}
}
