/*
 * Hides the soft keyboard for the window that holds the given view.
 */
package cn.com.pelveno.fang_com.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class InputSoftKeyboardUtils {

	/**
	 * 收起view弹出的软键盘
	 */
	public static void hideKeyboard(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard whether it was shown explicitly or implicitly.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
