/*
 * Attaches a watcher that rewrites an amount field as the user types. It cuts decimals past two,
 * puts 0 in front of a bare dot, and drops a leading zero before another digit.
 */
package cn.com.pelveno.fang_com.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 金额输入工具
 */
public class Money {

	private Money() {
	}

	/**
	 * 限制输入框只能输入金额：小数点后最多两位，以小数点开头时补 0，整数部分不以多个 0 开头
	 * 
	 * @param editText 金额输入框
	 */
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						// setText re-enters this listener with the trimmed text; for example 1.234
						// becomes 1.23 with the cursor at the end.
						editText.setText(s);
						editText.setSelection(s.length());
					}
				}
				if (s.toString().trim().equals(".")) {
					// Input . becomes 0. with the cursor after the dot.
					s = "0" + s;
					editText.setText(s);
					editText.setSelection(2);
				}
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					// Example: 05 becomes 5, while 0.5 is kept.
					if (!s.toString().substring(1, 2).equals(".")) {
						editText.setText(s.subSequence(1, s.length()));
						editText.setSelection(s.length() - 1);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
