package cn.com.pelveno.fang_com.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.com.pelveno.fang_com.R;

/**
 * 通用提示框：确定时把what发给handler（有CallBack时再回调），取消只关闭。
 * buttonStyle 1：只有确定，有标题；2：只有取消，无标题；3：两个按钮，无标题；4：两个按钮，有标题
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

	private Handler handler_confirm;
	private int what_confirm;
	private CallBack callBack;

	public CommonDialog(Context context, Handler handler, int what, String title, String content, int buttonStyle,
			String sure, String cancel) {
		super(context, R.style.actionSheetdialog);
		this.handler_confirm = handler;
		this.what_confirm = what;
		init(title, content, buttonStyle, sure, cancel);
	}

	public CommonDialog(Context context, Handler handler, int what, String title, String content, int buttonStyle) {
		this(context, handler, what, title, content, buttonStyle, "", "");
	}

	public CommonDialog(Context context, Handler handler, int what, String title, String content, int buttonStyle,
			CallBack callBack) {
		this(context, handler, what, title, content, buttonStyle, "", "");
		this.callBack = callBack;
	}

	private void init(String title, String content, int buttonStyle, String sure, String cancel) {
		setContentView(R.layout.common_dialog_for_update);
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.gravity = Gravity.CENTER;
		wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wl.dimAmount = 0.6f;

		((MyTextView) findViewById(R.id.common_dialog_message)).setText(content);
		MyTextView titleText = (MyTextView) findViewById(R.id.common_dialog_title);
		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		}
		MyTextView cancelButton = (MyTextView) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		if (!TextUtils.isEmpty(cancel)) {
			cancelButton.setText(cancel);
		}
		MyTextView confirmButton = (MyTextView) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);
		if (!TextUtils.isEmpty(sure)) {
			confirmButton.setText(sure);
		}
		boolean hasCancel = buttonStyle != 1;
		boolean hasConfirm = buttonStyle != 2;
		cancelButton.setVisibility(hasCancel ? View.VISIBLE : View.GONE);
		confirmButton.setVisibility(hasConfirm ? View.VISIBLE : View.GONE);
		findViewById(R.id.boundary).setVisibility(hasCancel && hasConfirm ? View.VISIBLE : View.GONE);
		titleText.setVisibility(buttonStyle == 1 || buttonStyle == 4 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			if (handler_confirm != null) {
				handler_confirm.sendEmptyMessage(what_confirm);
			}
			if (callBack != null) {
				callBack.callBack();
			}
		}
		dismiss();
	}

	/**
	 * 确定后的回调
	 */
	public interface CallBack {
		void callBack();
	}
}
