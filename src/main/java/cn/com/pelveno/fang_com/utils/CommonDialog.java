/*
 * Adds an optional confirm callback to CommonDialogForUpdate. Clicks first go through the parent's
 * handling, and then a click on the confirm view runs the callback if one was given.
 */
package cn.com.pelveno.fang_com.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import cn.com.pelveno.fang_com.R;

/**
 * 通用提示框：即CommonDialogForUpdate，确定后有CallBack时再回调
 */
public class CommonDialog extends CommonDialogForUpdate {

	private CallBack callBack;

	/**
	 * This constructor and the next one leave callBack null, so confirm does only what the parent
	 * does.
	 */
	public CommonDialog(Context context, Handler handler, int what, String title, String content, int buttonStyle,
			String sure, String cancel) {
		super(context, handler, what, title, content, buttonStyle, sure, cancel);
	}

	public CommonDialog(Context context, Handler handler, int what, String title, String content, int buttonStyle) {
		super(context, handler, what, title, content, buttonStyle);
	}

	public CommonDialog(Context context, Handler handler, int what, String title, String content, int buttonStyle,
			CallBack callBack) {
		super(context, handler, what, title, content, buttonStyle);
		this.callBack = callBack;
	}

	@Override
	public void onClick(View v) {
		// The parent's handling runs first, so the callback runs after it.
		super.onClick(v);
		// Only the view with the id confirm triggers the callback; other views do not.
		if (v.getId() == R.id.confirm && callBack != null) {
			callBack.callBack();
		}
	}

	/**
	 * 确定后的回调
	 */
	public interface CallBack {
		void callBack();
	}
}
