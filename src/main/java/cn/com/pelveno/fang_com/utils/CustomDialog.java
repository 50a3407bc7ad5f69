/*
 * Password prompt dialog built from the custom_dialog layout with the actionSheetdialog style. The
 * constructor looks up the title, the input and both buttons once. The setters below only change
 * those views or attach listeners. The caller supplies the button listeners, and nothing here
 * dismisses the dialog on a click.
 */
package cn.com.pelveno.fang_com.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.pelveno.fang_com.R;

/**
 * 输入密码的对话框：标题、密码输入框、确定和取消
 */
public class CustomDialog extends Dialog {

	private TextView titleText;
	private EditText editText;
	private TextView positiveButton;
	private TextView negativeButton;

	public CustomDialog(Context context) {
		super(context, R.style.actionSheetdialog);
		setContentView(R.layout.custom_dialog);
		titleText = (TextView) findViewById(R.id.custom_dialog_title);
		editText = (EditText) findViewById(R.id.custom_dialog_edit);
		positiveButton = (TextView) findViewById(R.id.custom_dialog_positive);
		negativeButton = (TextView) findViewById(R.id.custom_dialog_negative);
	}

	/**
	 * Returned as a View, so callers must cast it to EditText to read the entered text.
	 */
	public View getEditText() {
		return editText;
	}

	/**
	 * Overrides Dialog.setTitle to write into the layout's own title view instead of a window
	 * title.
	 */
	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	public void setTitleSize(float size) {
		titleText.setTextSize(size);
	}

	/**
	 * GONE also frees the button's space in the layout.
	 */
	public void setCancelButtonVisible(boolean visible) {
		negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * No default listener is set, so a click on a button without a listener does nothing.
	 */
	public void setOnPositiveListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}

	public void setOnNegativeListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}
}
