/*
 * Builds a centered, dimmed dialog that ignores outside touches, either from the bundled update
 * layout or from a view the caller supplies. In the layout case, the constructor fills in the
 * title, message and button labels, and buttonStyle picks which of the cancel button, confirm
 * button, divider and title are shown. A click on confirm posts the caller's what code to the
 * caller's Handler, and a click on cancel posts CANCEL_MSG; both carry the optional object and
 * then dismiss. The view-based constructors set no handler or codes.
 */
package cn.com.pelveno.fang_com.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.pelveno.fang_com.R;

public class CommonDialogForUpdate extends Dialog implements View.OnClickListener{
	/**
	 * Used as the message what for cancel, so a caller's confirm code of -1 could not be told
	 * apart from cancel.
	 */
	public static final int CANCEL_MSG = -1;
	private Handler handler_confirm;
	private int what_confirm;
	/**
	 * Passed as Message.obj for both buttons; it stays null unless the constructor taking an
	 * Object is used.
	 */
	private Object object;
	
	public CommonDialogForUpdate(Context context, Handler handler, int what, String title
			, String content, int buttonStyle, String sure, String cancel ) {
		super(context, R.style.actionSheetdialog);
		this.handler_confirm = handler;
		this.what_confirm = what;
		init(title, content, buttonStyle, sure, cancel);
	}
	
	public CommonDialogForUpdate(Context context,  Handler handler, int what, String title
			, String content, int buttonStyle, Object object ) {
		this(context, handler, what, title, content, buttonStyle,  "", "");
		// Assigned after this(...) has already built the views; it is still set before any click
		// can happen.
		this.object = object;
	}
	
	public CommonDialogForUpdate(Context context,  Handler handler, int what, String title
			, String content, int buttonStyle) {
		this(context, handler, what, title, content, buttonStyle,  "", "");
	}
	
	public CommonDialogForUpdate(Context context, View view){
		super(context, R.style.actionSheetdialog);
		init(view);
	}

	public CommonDialogForUpdate(Context context, View view, int width){
		super(context, R.style.actionSheetdialog);
		init(view, width);
	}

	private void init(View view) {
		setContentView(view);
		this.setCanceledOnTouchOutside(false);
		Window window = getWindow();
		// This is the only init that sets the system alert window type.
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.windowAnimations = 0;
	    wl.gravity = Gravity.CENTER;
	    // Plain assignment replaces every flag already on the window, so only the dim flag
	    // remains; that flag is what makes dimAmount 0.6 take effect.
	    wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    wl.dimAmount = 0.6f;
	    wl.format = PixelFormat.TRANSPARENT;
	}
	
	private void init(View view, int width) {
		setContentView(view);
		this.setCanceledOnTouchOutside(false);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.windowAnimations = 0;
	    wl.gravity = Gravity.CENTER;
	    wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    wl.dimAmount = 0.6f;
	    wl.format = PixelFormat.TRANSPARENT;
	    // The width is a LayoutParams value, so it is either pixels or a constant such as
	    // MATCH_PARENT (-1).
	    wl.width = width;
	}
	
	private void init(String title, String content, int buttonStyle, String sure, String cancel){
		setContentView(R.layout.common_dialog_for_update);
		this.setCanceledOnTouchOutside(false);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.windowAnimations = 0;
	    wl.gravity = Gravity.CENTER;
	    wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    wl.dimAmount = 0.6f;
	    wl.format = PixelFormat.TRANSPARENT;
	    
	    MyTextView contentText = (MyTextView)findViewById(R.id.common_dialog_message);
	    contentText.setText(content);
	    // Lets content longer than the message view scroll inside it.
	    contentText.setMovementMethod(new ScrollingMovementMethod()) ;
	    
	    MyTextView cancelButton = (MyTextView)findViewById(R.id.cancel);
	    cancelButton.setOnClickListener(this);
	    // A null or empty label keeps the layout's default text; the same holds for the title and
	    // the confirm label below.
	    if (!TextUtils.isEmpty(cancel)) {
	    	cancelButton.setText(cancel);
		}
	    MyTextView titletText = (MyTextView)findViewById(R.id.common_dialog_title);
	    if (!TextUtils.isEmpty(title)) {
	    	titletText.setText(title);
		}
	    MyTextView confirmButton = (MyTextView)findViewById(R.id.confirm);
	    confirmButton.setOnClickListener(this);
	    if (!TextUtils.isEmpty(sure)) {
	    	confirmButton.setText(sure);
		}
	    View boundary = findViewById(R.id.boundary);
	    // Style 1 and style 5 show confirm and title only, style 2 shows cancel only, style 3
	    // shows both buttons and the divider without a title, and style 4 shows everything. Any
	    // other value leaves the layout's own visibility.
	    switch (buttonStyle) {
		case 1:
			cancelButton.setVisibility(View.GONE);
			confirmButton.setVisibility(View.VISIBLE);
			boundary.setVisibility(View.GONE);
			titletText.setVisibility(View.VISIBLE);
			break;
		case 2:
			cancelButton.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.GONE);
			boundary.setVisibility(View.GONE);
			titletText.setVisibility(View.GONE);
			break;
		case 3:
			cancelButton.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.VISIBLE);
			boundary.setVisibility(View.VISIBLE);
			titletText.setVisibility(View.GONE);
			break;
		case 4:
			cancelButton.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.VISIBLE);
			boundary.setVisibility(View.VISIBLE);
			titletText.setVisibility(View.VISIBLE);
			break;
		case 5:
			cancelButton.setVisibility(View.GONE);
			confirmButton.setVisibility(View.VISIBLE);
			boundary.setVisibility(View.GONE);
			titletText.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}


	/**
	 * These overrides only delegate to Dialog.
	 */
	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public boolean isShowing() {
		return super.isShowing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 正常退出
		case R.id.confirm:
			// With what_confirm 7, the handler later receives msg.what 7 and msg.obj set to
			// object, on the handler's own thread.
			handler_confirm.obtainMessage(what_confirm, object).sendToTarget();
			dismiss();
			break;
		case R.id.cancel:
			handler_confirm.obtainMessage(CANCEL_MSG, object).sendToTarget();
			dismiss();
			break;

		default:
			break;
		}
	}
}
